/*
 * Tests the FSU registration screen and the FSU SDKs under Robolectric, against a shadowed
 * Bluetooth stack and the mock HTTP server that AppCase provides. offerFsu plays the device: it
 * waits for the app's GATT client, gives it the vendor service and reports the link up, and the
 * app then reads the device details. recorder turns an SDK callback interface into a map of
 * results keyed by method name, so a test can wait for a name and then inspect its bean. The last
 * test drives the main looper by hand to check the scan timeout timer.
 */
package com.fennoto.newlock.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalreren.sdk.bean.FsuBasicBean;
import com.dalreren.sdk.bean.ResultBean;
import com.dalreren.sdk.ble.BleScanCallback;
import com.dalreren.sdk.ble.BluetoothGattAttributes;
import com.dalreren.sdk.ble.BluetoothLeControl;
import com.dalreren.sdk.ble.BluetoothLeScan;
import com.dalreren.sdk.data.FsuPppInfo;
import com.dalreren.sdk.data.FsuUserInfo;
import com.dalreren.sdk.sdk.BleGeneraFsuSdkCallback;
import com.dalreren.sdk.sdk.BleGeneralFsuSdk;
import com.dalreren.sdk.sdk.BleSimpleFsuSdkCallback;
import com.dalreren.sdk.sdk.BleSimpleSimpleFsuSdk;
import com.fennoto.c.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.newlock.AppCase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.RecordedRequest;

public class RegActiveLockActivityTest extends AppCase {
    /**
     * The expected device id, 00000BB9, matches the last two bytes of this address padded to eight
     * hex digits.
     */
    private static final String FSU = "00:11:00:00:0B:B9";

    /** The host's GATT plays the FSU: once the app has opened its connection, it offers the vendor service and connects. */
    private static BluetoothGatt offerFsu() throws InterruptedException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FSU);
        // The device's shadow lists each GATT connection opened on it, so the wait ends once the
        // app has started connecting.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // The newest connection is taken, so any older one left on the same address is ignored.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BluetoothGattAttributes.TST_VCOMService),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic is where the client sends data to the device.
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeControl.UUID_TST_VCOM,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // A notify characteristic needs the client characteristic configuration descriptor,
        // because a client writes that descriptor to turn notifications on.
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeControl.UUID_RST_VCOM,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // The service is made discoverable before the connection is reported, so it is already
        // there if the app discovers services on connect.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(FSU);
        return gatt;
    }

    /** A callback of an SDK's interface that keeps each result by method name. */
    private static <T> T recorder(Class<T> type, Map<String, ResultBean> got) {
        // Each call stores its first argument under the method name when that argument is a
        // ResultBean, so a repeated callback replaces the earlier result. Calls with no arguments,
        // or with another first argument, are dropped, and every call returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (args != null && args[0] instanceof ResultBean) got.put(method.getName(), (ResultBean) args[0]);
            return null;
        }));
    }

    @Test
    public void collectsTheFsuReadOverGattAndRegistersItsId() throws Exception {
        logIn(MANAGER);
        SelectActivity select = Robolectric.setupActivity(SelectActivity.class);
        // Tapping the first row starts the scanner for a result with type 12. Feeding back the FSU
        // picked under the name rd070-A makes the select screen start the registration screen.
        row(select.findViewById(R.id.rv_list), 0).performClick();
        Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(12, scan.getIntExtra("type", 0));
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, shadowOf(pick(scan, FSU, "rd070-A")).getResultIntent());

        RegActiveLockActivity reg = Robolectric.buildActivity(RegActiveLockActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        // The progress dialog opens during setup and must stay up until the FSU has answered.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        offerFsu();
        TextView id = reg.findViewById(R.id.tv_keyid);
        // The id appears only after the device has been read over GATT, and the dialog closes with
        // it.
        waitFor(() -> "00000BB9".equals(id.getText().toString()) && !progress.isShowing());
        assertEquals(FSU, ((TextView) reg.findViewById(R.id.tv_key_serial)).getText().toString());

        EditText name = reg.findViewById(R.id.et_name);
        // The name field is filled in from the name the scan reported.
        assertEquals("rd070-A", name.getText().toString());
        name.setText("");
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals(reg.getString(R.string.input_lock_name), ShadowToast.getTextOfLatestToast());
        // With an empty name the screen stops at a toast, before any HTTP request goes out.
        assertEquals(0, server.getRequestCount());

        name.setText("East door");
        // The reply is queued before the tap because the mock server hands out replies in queue
        // order.
        answer(ok("{}"));
        reg.findViewById(R.id.btn_reg).performClick();
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/v1/app/locks", post.getMethod() + " " + post.getPath());
        JsonObject lock = JsonParser.parseString(post.getBody().readUtf8()).getAsJsonObject();
        // 3001 is 0x0BB9, the shown id read as hexadecimal. It is sent both as the number lockid
        // and as the text lockno.
        assertEquals(3001, lock.get("lockid").getAsInt());
        assertEquals("3001", lock.get("lockno").getAsString());
        assertEquals("East door", lock.get("lockname").getAsString());
        waitFor(() -> reg.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        reg.finish();
    }

    @Test
    public void theRowWritesTheServersLockNumberThroughAKeyWithTheFactoryCodes() throws Exception {
        // The manager's syscode and apppwd are swapped for other values, so the device is reached
        // with those codes instead of the manager's.
        logIn(MANAGER.replace("\"syscode\":\"8888\",\"apppwd\":\"31323334353637383930\"", "\"syscode\":\"6666\",\"apppwd\":\"1111\""));
        // The screen is opened directly with the device in EXTRA_BLE_DEVICE, which skips the
        // select and scan screens.
        Intent intent = new Intent(app, RegActiveLockActivity.class)
                .putExtra(RegActiveLockActivity.EXTRA_BLE_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:00:00:0B:BA"));
        RegActiveLockActivity reg = Robolectric.buildActivity(RegActiveLockActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // This reply, queued before tapping the ll row, supplies the lock number 1005 that the row
        // fetches.
        answer(ok("{\"keyno\":2010,\"lockno\":1005}"));
        reg.findViewById(R.id.ll).performClick();
        TextView id = reg.findViewById(R.id.tv_keyid);
        // The id reads 0 until a number is written, and a MaterialDialog asks to confirm the
        // write.
        waitFor(() -> "0".equals(id.getText().toString()) && ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirmation the id shows the server's 1005 and the progress dialog closes.
        waitFor(() -> "1005".equals(id.getText().toString()) && !progress.isShowing());
        reg.finish();
    }

    @Test
    public void aConnectFillsTheBasicBeanAndALostLinkReportsAnEmptyResult() throws Exception {
        Map<String, ResultBean> got = new ConcurrentHashMap<>();
        BleSimpleSimpleFsuSdk sdk = new BleSimpleSimpleFsuSdk();
        sdk.init(app, FSU, "", recorder(BleSimpleFsuSdkCallback.class, got));
        // init reports its result before returning, so it is checked without waiting.
        assertTrue(got.get("init").isRet());
        // The connect result arrives only once offerFsu has served the connection.
        sdk.connect("8888".getBytes(), false);
        BluetoothGatt gatt = offerFsu();
        waitFor(() -> got.containsKey("connect"));

        assertTrue(got.get("connect").isRet());
        // The connect result carries an FsuBasicBean filled from the device: its id, MAC and
        // software and hardware versions.
        FsuBasicBean basic = (FsuBasicBean) got.get("connect").getObj();
        assertEquals("00000BB9", basic.getDeviceId());
        assertEquals(FSU, basic.getMac());
        assertEquals("V1.001", basic.getSwVersion());
        assertEquals("V1.0HW1", basic.getHwVersion());

        shadowOf(gatt).notifyDisconnection(FSU);
        // The result is read without waiting, so the disconnect callback must be recorded before
        // notifyDisconnection returns. A lost link reports failure with an empty message and no
        // object.
        ResultBean lost = got.get("disConnect");
        assertFalse(lost.isRet());
        assertEquals("", lost.getMsg());
        assertNull(lost.getObj());
    }

    @Test
    public void theReadPppAndTheWrittenCardUserComeBack() throws Exception {
        Map<String, ResultBean> got = new ConcurrentHashMap<>();
        BleSimpleSimpleFsuSdk simple = new BleSimpleSimpleFsuSdk();
        simple.init(app, FSU, "", recorder(BleSimpleFsuSdkCallback.class, got));
        simple.getPpp();
        BleGeneralFsuSdk general = new BleGeneralFsuSdk();
        // Both SDKs are started on one address and report into one map. This works because getPpp
        // and setCardUser are different method names.
        general.init(app, FSU, "", recorder(BleGeneraFsuSdkCallback.class, got));
        FsuUserInfo user = new FsuUserInfo();
        general.setCardUser(user);
        // Both requests are pending at once, and the wait ends only when each of them has
        // answered.
        waitFor(() -> got.containsKey("getPpp") && got.containsKey("setCardUser"));
        assertEquals(FsuPppInfo.PPP_NORMAL, ((FsuPppInfo) got.get("getPpp").getObj()).getStatus());
        // The card-user result returns the very object that was passed in, not a copy.
        assertSame(user, got.get("setCardUser").getObj());
    }

    @Test
    public void aScanStartedAgainIsNotEndedByTheStoppedScansTimer() {
        // A one-element array lets the anonymous callback count finishScan calls.
        int[] finished = {0};
        // The scan times out after 10000 ms.
        BluetoothLeScan scan = new BluetoothLeScan(BluetoothAdapter.getDefaultAdapter(), 10000, new BleScanCallback() {
            public void openBluetooth() { }
            public void finishScan() { finished[0]++; }
            public void findBle(BluetoothDevice device, int rssi, byte[] record) { }
        });
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        scan.startReceiver();
        main.idleFor(Duration.ofSeconds(6));
        // The stop comes 6 s in, before the first timer's 10 s have elapsed, and the scan is
        // started again at once.
        scan.stopReceiver();
        scan.startReceiver();
        main.idleFor(Duration.ofSeconds(6));
        // At 12 s the first timer would have fired, but only 6 s of the new scan have passed, so
        // nothing has finished.
        assertEquals(0, finished[0]);
        main.idleFor(Duration.ofSeconds(4));
        // 4 s later the restarted scan has run its full 10 s and finishes exactly once.
        assertEquals(1, finished[0]);
    }
}
