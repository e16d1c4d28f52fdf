/*
 * Manages a Bluetooth LE link to one device, addressed by MAC string, through the Android GATT
 * API, and exchanges 20-byte frames over two characteristics found during service discovery. init
 * resets the shared maps, connect opens a BluetoothGatt, and mGattCallback then discovers
 * services: displayGattServices stores the TST_VCOM characteristic for writes and turns on
 * notifications for RST_VCOM. send and sendStrPenetrate run on the caller's thread and busy-poll
 * volatile flags and buffers that onCharacteristicChanged fills on the GATT callback thread. When
 * no send is running, incoming frames become reports or multi-frame payloads handed to
 * BleControlCallback. onDestroy closes every GATT and signals the callback.
 */
package com.dalreren.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dalreren.sdk.utils.HexUtil;
import com.dalreren.sdk.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every field except transKey and reference is static, so all instances share one connection
 * table, one target address, one set of flags and one callback.
 */
public class BluetoothLeControl {

    private final static String TAG = BluetoothLeControl.class.getSimpleName();

    private static BluetoothManager mBluetoothManager;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * BluetoothGatt per MAC address; connect adds entries, and disconnect, close and the
     * disconnected-state callback remove them.
     */
    private static HashMap<String, BluetoothGatt> mGattMap;
    /**
     * Write characteristic per MAC address, stored by addCharacteristic during discovery; the
     * write methods do nothing for an address without an entry here.
     */
    private static HashMap<String,BluetoothGattCharacteristic> mCharacteristicHashMap;
    /**
     * Target address for the no-argument public methods; notifications from any other address are
     * ignored.
     */
    private static String mMac;
    private  byte[] transKey;
    /**
     * Frame that an incoming notification must equal byte for byte to count as an acknowledgement;
     * send sets it to null once all frames are written, so that every later frame is treated as
     * data.
     */
    private static byte[] ack;
    /**
     * Single-slot mailbox for one 20-byte frame from the callback to send; the callback only fills
     * it while it is null, and send empties it after each frame.
     */
    private static byte[] tempbuffer;
    private static volatile String tempStr;
    /**
     * True while no send is in progress; while false, notifications are routed to the ack/data
     * mailbox instead of being reported as unsolicited frames.
     */
    private static volatile boolean isData;
    /**
     * Set by the callback when a frame matching ack arrives; send clears it before each write.
     */
    private static volatile boolean isAckBack;
    private static volatile boolean isDataBack;
    /**
     * While true, the callback takes the next notification of any length as a string reply for
     * sendStrPenetrate.
     */
    private static volatile boolean isPenetrate;
    /**
     * Acknowledgement template for unsolicited frames. The callback points ack at this very array
     * and overwrites index 0, so the array keeps the last marker it sent.
     */
    private static final byte DEFINE_ACK[] = {
            (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA,
            (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA,
            (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA,
            (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA,
            (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA,
    };

    public static final UUID UUID_TST_VCOM = UUID.fromString(BluetoothGattAttributes.TST_VCOM);
    public static final UUID UUID_RST_VCOM = UUID.fromString(BluetoothGattAttributes.RST_VCOM);


    private static BleControlCallback mBleControlCallback = null;
    /**
     * Milliseconds send waits for each frame's acknowledgement.
     */
    private static long TIME_OUT = 3000;
    /**
     * 19-byte payload chunks of a multi-frame message that arrives while no send is running,
     * joined once the closing frame comes in.
     */
    private static List<byte []> nbiotBuffer = new ArrayList<>();
    private Context reference;

    public BluetoothLeControl(){
        Log.isPrint = true;
    }

    /**
     *
     * @Title init
     * @Description 初始化蓝牙设备
     * @param context activity或service引用
     * @param devMac 设备的蓝牙MAC地址
     * @param cb 蓝牙消息回调
     * @return void
     */
    public void init(Context context,String devMac, BleControlCallback cb){

        reference = context;
        mMac = devMac;
        mBleControlCallback = cb;

        // initialize closes any existing GATT and creates new maps; its boolean result is not
        // checked, so onServiceConnected runs even if no adapter was found.
        initialize();
        mBleControlCallback.onServiceConnected();

    }

    /**
     *
     * @Title connect
     * @Description 连接对应的蓝牙模块
     * @return boolean
     */
    public boolean connect(){
        boolean ret = connect(mMac);
        // Set after the request, so frames arriving from then on are handled as unsolicited
        // reports until send clears the flag.
        isData = true;
        Log.d(TAG, "Connect request result=" + ret);
        return ret;
    }

    /**
     *
     * @Title disconnect
     * @Description 断开和蓝牙模块的连接
     * @return boolean
     */
    public boolean disconnect(){

        // Always returns true, whatever the map held; the callback's onDisconnect is not triggered
        // from here.
        disconnect(mMac);

        return true;
    }

    /**
     *
     * @Title onResume
     * @Description 仅输出日志
     */
    public void onResume(){
        Log.d(TAG, "reconnect request result");
    }

    /**
     *
     * @Title onPause
     * @Description 暂时未使用
     */
    public void onPause(){
    }

    /**
     *
     * @Title onDestroy
     * @Description 销毁activity或service时，释放蓝牙模块资源
     */
    public void onDestroy(){
        close();
        mBleControlCallback.onServiceDisconnected();
    }

    /**
     *
     * @Title send
     * @Description 数据通信接口
     * @param sendStr 发送数据
     * @param ackFrame 确认帧
     * @param outTime 超时时间值
     * @return byte[] 返回的数据
     */
    private byte[] send(byte[] sendStr,byte[] ackFrame, int outTime){


            // Sends sendStr as 20-byte frames. After each frame it waits up to TIME_OUT ms for an
            // acknowledgement: ackFrame with byte 0 replaced by that frame's byte 0. It then
            // collects reply frames, keeping bytes 1 to 19 of each and echoing ackFrame back.
            // Example: 40 input bytes give 2 frames; 3 reply frames give 57 returned bytes.
            try {
                Thread.sleep(10);
                byte[] btBuffer = new byte[0];

                // A length such as 25 returns null at once. A zero-length array passes, sends no
                // frames and goes straight to waiting for reply data.
                if(sendStr.length%20 != 0)
                {
                    return null;
                }

                int writeNum = sendStr.length/20;

                // From here the callback puts each notification into ack matching or the
                // tempbuffer mailbox instead of reporting it.
                isData = false;
                isDataBack = false;

                //设置ACK帧参考值
                ack = new byte[ackFrame.length];
                // Copies ackFrame so that the per-frame changes to ack[0] below leave the caller's
                // array untouched during the write phase.
                System.arraycopy(ackFrame, 0, ack, 0, ackFrame.length);

                long start = System.nanoTime()/1000000;

                //通过确认帧每帧确认写入帧，直到写入帧全部发送
                for(int sendCount = 0; sendCount < writeNum; sendCount++)
                {
                    byte[] frame = new byte[20];

                    System.arraycopy(sendStr, sendCount*20, frame, 0, 20);
                    // The device is expected to echo the frame's first byte at index 0; the other
                    // 19 bytes must equal ackFrame.
                    ack[0] = frame[0];
                    // Cleared before the write so that an acknowledgement left over from the
                    // previous frame cannot end this wait.
                    isAckBack = false;

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    writeCharacteristic(mMac, frame);

                    long ackStart = System.nanoTime()/1000000;

                    boolean isNormal = true;
                    tempbuffer = null;

                    // Spins without sleeping until the callback sets isAckBack, or until TIME_OUT
                    // ms (3000) pass, which makes the whole send return null.
                    while(true)
                    {
                        if(TIME_OUT <= System.nanoTime()/1000000 - ackStart)
                        {
                            isNormal = false;
                            break;
                        }
                        if(!isData && ack!=null && isAckBack)
                        {
                            break;
                        }
                    }
                    if(!isNormal)
                    {
                        return null;
                    }
                }

                //设定当所有写入帧发送完毕后，等到模块回送数据帧
                ack = null;
                // With ack null, no frame can match as an acknowledgement, and an empty mailbox
                // lets the callback store the first reply frame.
                tempbuffer = null;
                long dataStart = System.nanoTime()/1000000;
                // outTime limits the idle gap, not the total time, because dataStart is reset
                // after each frame; with outTime 2000 and frames 500 ms apart, collection keeps
                // going until a 0xff marker arrives or the frames stop.
                while(outTime > System.nanoTime()/1000000 - dataStart)
                {
                    if(!isData && isDataBack)
                    {
                        // The callback only stores 20-byte frames, so this check normally passes
                        // once isDataBack is set.
                        if(tempbuffer!=null && tempbuffer.length == 20)
                        {
                            // Grows the result by 19 bytes and appends bytes 1 to 19 of the frame;
                            // byte 0 is the marker. For example, 19 collected bytes become 38.
                            int k = btBuffer.length;
                            byte[] newBuffer = new byte[k];

                            System.arraycopy(btBuffer,0,newBuffer,0,k);
                            btBuffer = new byte[newBuffer.length + 19];
                            System.arraycopy(newBuffer,0,btBuffer,0,newBuffer.length);
                            System.arraycopy(tempbuffer,1,btBuffer,newBuffer.length,19);

                            // ackFrame is the caller's array. Its first byte is overwritten with the
                            // received marker before it is echoed back, so the caller sees the
                            // last marker afterwards.
                            ackFrame[0] = tempbuffer[0];
                            writeCharacteristic(mMac,ackFrame);

                            // A frame whose marker is 0xff ends collection right after its echo.
                            // Otherwise the loop only ends on idle timeout, and the bytes gathered
                            // so far are returned, possibly an empty array rather than null.
                            if(ackFrame[0] == (byte)0xff)
                            {
                                break;
                            }

                            // Restarts the idle timer and reopens the mailbox so the callback can
                            // store the next frame.
                            dataStart = System.nanoTime()/1000000;
                            isDataBack = false;
                            tempbuffer = null;
                        }
                    }
                }
                // Restores unsolicited-report routing in the callback after the reply phase ends.
                isData = true;
                Log.d(TAG, "back data:" + HexUtil.encodeHexStr(btBuffer));
                return btBuffer;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     *
     * @Title sendStrPenetrate
     * @Description AT透传接口
     * @param sendStr 发送字符串
     * @param outTime 超时时间
     * @return string 返回字符串
     */
    public String sendStrPenetrate(String sendStr, int outTime){
        // Set before the write so the reply, whatever its length, bypasses frame handling in the
        // callback.
        isPenetrate = true;

        try {
            Thread.sleep(10);
            long start = System.nanoTime()/1000000;
            tempStr = null;
            // Sent as a string through the stored write characteristic, not split into 20-byte
            // frames.
            writeCharacteristic(mMac, sendStr);

            long atStart = System.nanoTime()/1000000;
            // Polls until the callback stores a non-empty reply, or until outTime ms pass. On
            // timeout, null is returned and isPenetrate is cleared, so later frames take the
            // framed path again.
            while(outTime > System.nanoTime()/1000000 - atStart)
            {
                if(tempStr!=null && tempStr.length() >0)
                {
                    break;
                }
            }
            isPenetrate = false;
            Log.d(TAG, "back data:" + tempStr);
            return tempStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @Title getRssi
     * @Description 获取模块的RSSI
     */
    public void getRssi(){
        // Throws if mMac is null, since init has not set it. The RSSI value arrives later through
        // onReadRssi, only when the read succeeds.
        if(!mMac.isEmpty()){
            readRssi(mMac);
        }
    }

    /**
     *
     * @Title isConnect
     * @Description 返回模块的连接状态
     * @return boolean 连接状态
     */
    public boolean isConnect(){
        // Asks the system BluetoothManager rather than mGattMap, so a GATT still in the map but
        // dropped by the system reports false.
        if(!mMac.isEmpty()){
            return isConnect(mMac);
        }
        return false;
    }

    /**
     *
     * @Title readRssi
     * @Description 获取模块的RSSI
     */
    public void readRssi(){
        if(!mMac.isEmpty()){
            readRssi(mMac);
        }
    }

    /**
     * Scans the TST_VCOMService service. It stores its TST_VCOM characteristic as the write target
     * and enables notifications on RST_VCOM when that characteristic supports them. The result is
     * true only when both were found; isTst and isRst are not reset between services.
     */
    private boolean displayGattServices(String mac, List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return false;
        String uuid = null;

        boolean isRst = false;
        boolean isTst = false;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.d(TAG, uuid);
            if(uuid.equals(BluetoothGattAttributes.TST_VCOMService))
            {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid().toString();
                    Log.d(TAG, uuid);
                    if(uuid.equals(BluetoothGattAttributes.TST_VCOM)) {
                        addCharacteristic(mac, gattCharacteristic);
                        isTst = true;
                    }

                    if(uuid.equals(BluetoothGattAttributes.RST_VCOM)) {
                        int charaProp = gattCharacteristic.getProperties();
                        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                            setCharacteristicNotification(mac, gattCharacteristic, true);
                            isRst = true;
                        }
                    }
                    // Stops scanning characteristics of this service once both targets are found.
                    if(isTst && isRst)
                        break;
                }
            }
        }
        if(isTst && isRst)
            return true;
        else
            return false;
    }

    /**
     * Runs on the Bluetooth callback thread, separate from the thread polling in send and
     * sendStrPenetrate; the shared flags are volatile for this reason.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Reports the connection first, then starts discovery; discovery results come back in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                mBleControlCallback.onConnected(gatt.getDevice().getAddress());
                Log.i(TAG, "Connected to GATT server.");

                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery:" +
                        gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                mBleControlCallback.onDisconnect(gatt.getDevice().getAddress());
                // Closes and drops the GATT so the next connect(address) creates a new connectGatt
                // instead of reusing this one.
                mGattMap.get(gatt.getDevice().getAddress()).close();
                mGattMap.remove(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // If the required characteristics are missing, the callback gets false and the
                // device is disconnected; in either case the callback hears the outcome.
                if(displayGattServices(gatt.getDevice().getAddress(), getSupportedGattServices(gatt.getDevice().getAddress())))
                    mBleControlCallback.onDisplayGattServices(gatt.getDevice().getAddress(), true);
                else
                {
                    mBleControlCallback.onDisplayGattServices(gatt.getDevice().getAddress(), false);
                    disconnect(gatt.getDevice().getAddress());
                }
            } else {
                // A failed discovery is only logged; the callback is not told.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                if(characteristic.getValue()!=null)
                    Log.i(TAG, "ble write--> " + HexUtil.encodeHexStr(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // This branch handles 20-byte frames from mMac outside penetrate mode. Other lengths
            // outside penetrate mode are dropped, and frames from other addresses are always
            // dropped.
            if(characteristic.getValue() != null && gatt.getDevice().getAddress().equals(mMac) && characteristic.getValue().length ==20 && !isPenetrate)
            {
                byte[] value = characteristic.getValue();
                // The ack/data path is taken only while send runs and the mailbox is empty. When
                // no send runs, or a stored frame is still unread, the frame goes to the
                // unsolicited branch below.
                if(!isData && tempbuffer == null)
                {
                    if(ack != null && Arrays.equals(ack, characteristic.getValue()))
                    {
                        Log.i(TAG, "ack data:" + HexUtil.encodeHexStr(characteristic.getValue()));
                        isAckBack = true;
                    }
                    else
                    {
                        tempbuffer = new byte[20];
                        System.arraycopy(characteristic.getValue(),0,tempbuffer,0,characteristic.getValue().length);
                        isDataBack = true;
                        Log.i(TAG, "read data:" + HexUtil.encodeHexStr(characteristic.getValue()));
                    }
                }
                else
                {

                    // First bytes 0xd0 to 0xef inclusive mark a multi-frame message. 0xd0 starts a
                    // new list, 0xef completes it, and anything between appends. For example,
                    // frames d0, d1 and ef deliver 3 × 19 = 57 bytes to onNbIoTReceive.
                    if((value[0] & 0x0ff) >= 0xd0 && (value[0] & 0x0ff) <= 0xef) {
                        Log.d(TAG, "nbiot read data:" + HexUtil.encodeHexStr(characteristic.getValue()));

                        byte[] temp = new byte[19];
                        System.arraycopy(value, 1, temp, 0, 19);

                        // Each such frame is acknowledged at once with the template carrying its
                        // marker; ack stays pointed at DEFINE_ACK afterwards.
                        ack = DEFINE_ACK;
                        ack[0] = value[0];
                        writeCharacteristic(mMac, ack);

                        if((value[0] & 0x0ff) == 0xd0) {
                            nbiotBuffer = new ArrayList<>();
                            nbiotBuffer.add(temp);
                        }
                        else if((value[0] & 0x0ff) == 0xef)
                        {
                            if(nbiotBuffer == null)
                                nbiotBuffer = new ArrayList<>();

                            nbiotBuffer.add(temp);
                            // Joins the 19-byte chunks in arrival order into one array of size
                            // chunks × 19.
                            byte[] ret = new byte[nbiotBuffer.size()*19];
                            for(int i=0; i<nbiotBuffer.size(); i++)
                                System.arraycopy(nbiotBuffer.get(i),0,ret,i*19,19);
                            // Emptied after delivery so the next message starts from nothing, even
                            // if it does not begin with 0xd0.
                            nbiotBuffer.clear();
                            Log.d(TAG, "nbiot read all data:" + HexUtil.encodeHexStr(ret));
                            mBleControlCallback.onNbIoTReceive(gatt.getDevice().getAddress(),ret);
                        }
                        else
                        {
                            nbiotBuffer.add(temp);
                        }
                    }
                    else
                    {
                        // Any other first byte is a single-frame report. It is kept in tempbuffer,
                        // acknowledged with its marker in the template, and passed whole, all 20
                        // bytes, to onReport.
                        tempbuffer = new byte[20];
                        System.arraycopy(characteristic.getValue(),0,tempbuffer,0,characteristic.getValue().length);
                        ack = DEFINE_ACK;
                        ack[0] = value[0];
                        writeCharacteristic(mMac, ack);

                        mBleControlCallback.onReport(gatt.getDevice().getAddress(), tempbuffer);
                    }
                }
            }
            else if(characteristic.getValue() != null && gatt.getDevice().getAddress().equals(mMac) && isPenetrate)
            {
                // Decoded with the platform default charset. Clearing isPenetrate means only the
                // first notification is kept as the reply.
                tempStr = new String(characteristic.getValue());
                isPenetrate = false;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reports whether the notification-enable descriptor write from
                // setCharacteristicNotification succeeded.
                mBleControlCallback.onDescriptorWrite(gatt.getDevice().getAddress(), true);
            } else {
                mBleControlCallback.onDescriptorWrite(gatt.getDevice().getAddress(), false);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed RSSI reads are dropped without a callback.
            if (status == BluetoothGatt.GATT_SUCCESS)
                mBleControlCallback.onReadRssi(gatt.getDevice().getAddress(), rssi);
        }
    };


    private byte[] getTransKey() {
        return transKey;
    }

    public void setTransKey(byte[] transKey) {
        this.transKey = transKey;
    }

    /**
     * Static, so setting it through setmMac changes the target for every instance and for the
     * callback's address filter.
     */
    public static String getmMac() {
        return mMac;
    }

    public static void setmMac(String mac) {
        BluetoothLeControl.mMac = mac;
    }

    /**
     * The manager is looked up once and cached across calls, while the adapter is fetched each
     * time. On success, all existing GATTs are closed and both maps replaced; on failure the maps
     * are left as they were.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) reference.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        close();
        mGattMap = new HashMap<>();
        mCharacteristicHashMap = new HashMap<>();
        return true;
    }

    /**
     * Reuses a GATT already in the map by calling its connect(); otherwise it opens a new one.
     * true only means a request was made; the real connection is reported later through
     * onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (mGattMap.containsKey(address)) {
            if (mGattMap.get(address).connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothGatt bluetoothGatt = device.connectGatt(reference, false, mGattCallback);
        mGattMap.put(address, bluetoothGatt);
        Log.d(TAG, "Trying to create a new connection.");
        return true;
    }

    /**
     * Closes the GATT and drops both its map entries, so a later connect starts a fresh
     * connectGatt and rediscovers the write characteristic.
     */
    public void disconnect(String address) {
        if (mBluetoothAdapter == null || address == null || mGattMap == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (mGattMap.containsKey(address)) {
            mGattMap.get(address).close();
            mGattMap.remove(address);
            mCharacteristicHashMap.remove(address);
        }
    }

    /**
     * Closes every GATT and empties both maps but keeps the map objects, so the write and lookup
     * methods still find non-null maps.
     */
    private void close() {
        if (mGattMap == null) {
            return;
        }
        for (Map.Entry<String, BluetoothGatt> entry : mGattMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().close();
                entry.setValue(null);
            }
        }
        mGattMap.clear();
        mCharacteristicHashMap.clear();
    }

    private void readCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mGattMap.get(address).readCharacteristic(characteristic);
    }

    /**
     * Blocks the calling thread for 500 ms, which is the GATT callback thread when called from
     * discovery. It then enables notifications locally and, for RST_VCOM, writes the client
     * configuration descriptor; completion arrives in onDescriptorWrite.
     */
    private void setCharacteristicNotification(String address, BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mGattMap.get(address).setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = null;

        try {
            if(UUID_RST_VCOM.equals(characteristic.getUuid())){
                descriptor = characteristic.getDescriptor(UUID.fromString(BluetoothGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mGattMap.get(address).writeDescriptor(descriptor);

            }
        }
        catch (NullPointerException exc){
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            for(BluetoothGattDescriptor x : descriptors){
                x.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
    }

    /**
     * Writes to the characteristic stored at discovery. It silently does nothing before discovery,
     * for unknown addresses or for null data. The write is asynchronous and is confirmed in
     * onCharacteristicWrite.
     */
    public void writeCharacteristic(String address, byte[] buf) {
        if (mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if(buf == null)
            return;

        if(mGattMap.containsKey(address) && mCharacteristicHashMap.containsKey(address))
        {
            BluetoothGattCharacteristic characteristic = mCharacteristicHashMap.get(address);
            characteristic.setValue(buf);
            mGattMap.get(address).writeCharacteristic(characteristic);
        }

    }

    /**
     * Same as the byte overload, but setValue(String) turns the text into bytes, so no hex parsing
     * happens despite the parameter name.
     */
    public void writeCharacteristic(String address, String hex) {
        if (mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if(hex == null)
            return;

        if(mGattMap.containsKey(address) && mCharacteristicHashMap.containsKey(address))
        {
            BluetoothGattCharacteristic characteristic = mCharacteristicHashMap.get(address);
            characteristic.setValue(hex);
            mGattMap.get(address).writeCharacteristic(characteristic);
        }
    }

    private void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic, byte[] buf) {
        if (mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if(buf == null)
            return;

        if(UUID_TST_VCOM.equals(characteristic.getUuid())){
            characteristic.setValue(buf);
            mGattMap.get(address).writeCharacteristic(characteristic);
        }
    }

    private void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic, String hex) {
        if (mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        if(UUID_TST_VCOM.equals(characteristic.getUuid())){
            characteristic.setValue(hex);
            mGattMap.get(address).writeCharacteristic(characteristic);
        }
    }


    /**
     * Returns the services cached by the last discovery on this GATT; the list may be empty before
     * discovery completes.
     */
    private List<BluetoothGattService> getSupportedGattServices(String address) {
        if (mGattMap == null || !mGattMap.containsKey(address) || mGattMap.get(address) == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }
        return mGattMap.get(address).getServices();
    }

    /**
     * true only means the request was issued; the value comes back through onReadRssi.
     */
    public boolean readRssi(String address) {
        if (mGattMap != null && mGattMap.containsKey(address) && mGattMap.get(address) != null) {
            mGattMap.get(address).readRemoteRssi();
            return true;
        }
        return false;
    }

    private void addBluetoothGatt(String address, BluetoothGatt gatt) {
        if (mGattMap != null && !mGattMap.containsKey(address)) {
            mGattMap.put(address, gatt);
        }
    }

    private BluetoothGatt getBluetoothGatt(String address) {
        if (mGattMap != null)
            return mGattMap.get(address);
        else
            return null;
    }

    /**
     * Keeps the first characteristic stored for an address; a later discovery does not replace it
     * until disconnect removes the entry.
     */
    private void addCharacteristic(String address, BluetoothGattCharacteristic characteristic)
    {
        if(mCharacteristicHashMap != null && !mCharacteristicHashMap.containsKey(address))
        {
            mCharacteristicHashMap.put(address, characteristic);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(String address)
    {
        if(mCharacteristicHashMap != null)
            return mCharacteristicHashMap.get(address);
        else
            return null;
    }

    /**
     * Needs initialize to have set mBluetoothManager. Matching is by exact address string against
     * the system's list of connected GATT devices.
     */
    public boolean isConnect(String address)
    {
        final List<BluetoothDevice> connectedDevices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        for (BluetoothDevice connectedDevice : connectedDevices) {
            if(address.equals(connectedDevice.getAddress()))
                return true;
        }
        return false;
    }
}
