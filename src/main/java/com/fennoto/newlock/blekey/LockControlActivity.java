/*
 * Runs one lock-opening session over a Bluetooth key. It reads the key numbers, lock numbers and
 * time window from the Intent. It then connects through a BleKeySdk instance when the guard's
 * WmSdk flag is false, or through the x4a574d BleKeySdk singleton otherwise, and leaves the
 * operate callbacks to answer over EventBus. A KeyInfo event sends the key number to the server,
 * and only an enabled key leads to an open command or a user key being written. Status events are
 * listed on screen, and LockDataEvent records go to the local database, some with a camera photo.
 * A server check of the task closes the activity once it is no longer valid, and finish clears or
 * disconnects the key.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.callbacks.BOperateCallback;
import com.fennoto.newlock.callbacks.COperateCallback;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.ConnectEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.event.LockDataEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.ToolKit;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rayo.blekey.sdk.ble.BleKeySdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockControlActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private BluetoothDevice mBluetoothDevice;
    private BleDevice mBleDevice;
    private String mMac;
    private Date mBeginTime,mEndTime;
    /**
     * Starts as "0". It is replaced from the Intent, or by the first keynos entry if none is
     * given, and later by each KeyInfo event. It must parse as an integer on the BleKeySdk path.
     */
    private String keyno="0";
    private String lockno="";
    /**
     * 0 means a single lock from the "lockno" extra. Any other value means the "locknos" list.
     */
    private int openType = 0;
    private BleKeySdk mBleKeySdk;
    private BOperateCallback bOperateCallback;
    private COperateCallback cOperateCallback;
    /**
     * Set by ConnectEvent. finish writes the clearing user key only while this is true.
     */
    private Boolean isConnected = false;
    private String[] keynos;
    private ProgressDialog progressDialog;
    private LockControlAdapter controlAdapter;
    private ArrayList<String> locknos = new ArrayList<>();
    private int taskId = 0;
    private Handler validHandler;
    private RunnableValid runnableValid = new RunnableValid();
    /**
     * 5*60*1000 = 300000 ms, the delay between the repeated validity checks in RunnableValid.
     */
    private static final int time_out = 5*60*1000;
    /**
     * A constant null, passed as the task argument of each BleKeySdk call.
     */
    final String taskID = null;
    /**
     * True when the guard's WmSdk flag is false. It selects the BleKeySdk instance over the
     * x4a574d singleton in onCreate, finish, onDestroy and verifyKey.
     */
    private Boolean is2000B;
    private boolean is_token = false;
    /**
     * Target path of the next photo. It is emptied after each photo so that the next one gets a
     * fresh name.
     */
    private String filename = "";
    /**
     * showStatus skips any status whose name equals this one, ignoring case. While this is null,
     * every status is added.
     */
    Status curStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();
        EventBus.getDefault().register(this);
        is2000B = ! JApplication.getInstance().getGuard().getWmSdk();
        progressDialog=new ProgressDialog(this);
        // The Intent must carry extras. Missing "type" or "taskId" values read as 0.
        openType = getIntent().getExtras().getInt("type");
        taskId = getIntent().getExtras().getInt("taskId");
        // Type 0 opens the single lock named by "lockno". Any other type takes the "locknos" list.
        // In the single-lock case, lockno is added to locknos only on the x4a574d path; the
        // BleKeySdk path passes lockno directly to setOnlineOpen.
        if(openType == 0){
            lockno = getIntent().getExtras().getString("lockno");
            Log.d("mydebug","lockno="+lockno);
            if(!is2000B)
                locknos.add(lockno);
        } else {
            locknos = getIntent().getExtras().getStringArrayList("locknos");
        }
        // Missing times default to 0 milliseconds, the start of the epoch.
        long timeB = getIntent().getLongExtra("begintime",0);
        long timeE = getIntent().getLongExtra("endtime",0);
        keyno = getIntent().getStringExtra("keyno");
        keynos = getIntent().getStringArrayExtra("keynos");
        // When "keyno" is absent, "keynos" must be present and hold at least one entry.
        if(keyno == null)
            keyno = keynos[0];

        mBeginTime = getDateTime(timeB);
        mEndTime = getDateTime(timeE);

        mRecyclerView=(RecyclerView)findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        controlAdapter=new LockControlAdapter(new ArrayList<Status>());
        mRecyclerView.setAdapter(controlAdapter);

        validHandler = new Handler();
        // The first validity check runs at start. A false answer from the server closes the
        // activity.
        isValidTask();

        if(is2000B) {
            // "ble_device" must hold a BluetoothDevice on this path and a BleDevice on the other,
            // matching the cast.
            mBluetoothDevice = (BluetoothDevice) getIntent().getExtras().get("ble_device");
            mMac = mBluetoothDevice.getAddress();
            mBleKeySdk = new BleKeySdk();
            // The callback is built before init so that it is passed to the SDK in the same call
            // that receives the address.
            bOperateCallback = new BOperateCallback(this, progressDialog, mBleKeySdk, keynos);
            mBleKeySdk.init(this, mMac, "", bOperateCallback);
        }
        else
        {
            mBleDevice = (BleDevice)getIntent().getExtras().get("ble_device");
            mMac = mBleDevice.getMac();
            cOperateCallback = new COperateCallback(this, progressDialog, keynos);
            com.x4a574d.blekey.BleKeySdk.getInstance().setBleKeyCallback(cOperateCallback);
            Guard guard = JApplication.getInstance().getGuard();
            // The key secret is derived from the guard's syscode and apppwd by ToolKit.getDecode,
            // then hex-encoded. The log below prints a mask in its place.
            byte[] bytes = ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10);
            String secret = HexUtil.encodeHexStr(bytes);
            Log.d("mydebug","secret=***,"+ (isZh() ? 0 : 1));
            // The last argument is 0 when isZh() is true and 1 otherwise.
            com.x4a574d.blekey.BleKeySdk.getInstance().connectToKey(mMac, secret , isZh() ? 0 : 1);
        }
        if(progressDialog!=null){
            progressDialog.show();
        }

    }


    private Date getDateTime(long millis) {
        return new Date(millis);
    }

    @Override
    public void finish() {
        // Unregistering first means no bus events reach this activity while the key is being
        // cleared.
        EventBus.getDefault().unregister(this);
        // This applies only on the BleKeySdk path, after a ConnectEvent has reported a connection.
        // The callback is marked as finishing before the user key is rewritten with
        // clearUserKeyInfo data.
        if( isConnected && is2000B ){
            bOperateCallback.setFinishing(true);
            mBleKeySdk.setUserKey(Integer.valueOf(keyno), mBeginTime, mEndTime, 0, true, bOperateCallback.clearUserKeyInfo(),taskID);
        }
        if(!is2000B)
            com.x4a574d.blekey.BleKeySdk.getInstance().disconnectFromKey();

        super.finish();

    }

    /**
     * A destroy without finish(), e.g. on a configuration change, also leaves the bus and the key.
     */
    @Override
    protected void onDestroy() {
        // When finishing, finish() has already unregistered and disconnected, so this block runs
        // only for a destroy without finish.
        if (!isFinishing()) {
            EventBus.getDefault().unregister(this);
            if (is2000B)
                mBleKeySdk.disconnect();
            else
                com.x4a574d.blekey.BleKeySdk.getInstance().disconnectFromKey();
        }
        super.onDestroy();
    }

    private void showStatus(final Status status){
        // The adapter change runs on the UI thread whichever thread calls showStatus.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(curStatus == null)
                    controlAdapter.addData(status);
                else
                {
                    if(!status.getName().equalsIgnoreCase(curStatus.getName()))
                        controlAdapter.addData(status);
                }
            }
        });
    }

    /**
     * Only an explicit FALSE data value closes the activity. Null data, an unsuccessful response
     * and a network failure all leave it open. Removing runnableValid stops further repeated
     * checks.
     */
    private void isValidTask(){
        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(),taskId).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if(response.isSuccessful()){
                    Record<Boolean> record=response.body();
                    if(record!=null){
                        if(Boolean.FALSE.equals(record.getData())){
                            validHandler.removeCallbacks(runnableValid);
                            LockControlActivity.this.finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {

            }
        });
    }

    /**
     * A keystatus of 1 leads to writing to the key. Any other status, a missing KeyInfo or a
     * network failure becomes a Status row. A null body is only logged.
     */
    private void verifyKey(final String keyno)
    {
        Guard guard = JApplication.getInstance().getGuard();
        RestfulClient.getClient().getKeyInfo(guard.getToken(),keyno).enqueue(new Callback<Record<KeyInfo>>() {
            @Override
            public void onResponse(Call<Record<KeyInfo>> call, Response<Record<KeyInfo>> response) {
                Record<KeyInfo> record = response.body();
                if(record==null)
                {
                    Log.d("mydebug","i'm is null");
                    return;
                }
                KeyInfo keyInfo = record.getData();
                Gson gson = new Gson();
                Log.d("mydebug",gson.toJson(keyInfo));
                if(keyInfo!=null)
                {
                    int status = keyInfo.getKeystatus();
                    if(status==1)//已开通
                    {
                        if(is2000B) {
                            // Both keyno and lockno must parse as integers. The single lock is
                            // opened directly, with no user-key list.
                            if (openType == 0)
                                mBleKeySdk.setOnlineOpen(Integer.valueOf(keyno), mBeginTime, mEndTime, Integer.valueOf(lockno), 1, taskID);
                            else {
                                // With several locks, a user key is written that covers every lock
                                // in locknos for the begin–end window.
                                mBleKeySdk.setUserKey(Integer.valueOf(keyno), mBeginTime, mEndTime, 0, true, bOperateCallback.setUserKeyInfo(mBeginTime, mEndTime, locknos), taskID);
                            }
                        }
                        else
                            com.x4a574d.blekey.BleKeySdk.getInstance().setUserKey(cOperateCallback.setUserKeyInfo(mBeginTime, mEndTime, locknos), true);
                    } else {
                        // The shown text is the key_status string, a space and the numeric status,
                        // for example the label followed by " 2" for status 2.
                        showStatus(new Status(getString(R.string.key_status) + " " + keyInfo.getKeystatus(), new Date()));
                    }
                } else {
                    showStatus(new Status(getString(R.string.nonexistent_key), new Date()));
                }
            }

            @Override
            public void onFailure(Call<Record<KeyInfo>> call, Throwable t) {
                showStatus(new Status(getString(R.string.netword_error), new Date()));
            }
        });

    }

    /**
     * Delivered on the main thread, and showStatus posts to the UI thread again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(Status event){
        showStatus(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockDataEvent(LockDataEvent event){
        Lockdatas lockdata = event.getLockdatas();
        // The filename is reset so that any record stored without a moved photo carries "".
        lockdata.setFilename("");
        // Event types 13 and 14 open the camera before the record is stored. The record is stored
        // whether the photo is taken or cancelled. All other types, and these two where no camera
        // answers, are stored at once with an empty filename.
        if((lockdata.getEventtype()==13||lockdata.getEventtype()==14) && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager())!=null)
        {
            takePhoto(lockdata);
        } else {
            DataHelper.getInstance().getDaoSession().getLockdatasDao().insert(lockdata);
            EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyInfo(KeyInfo event){
        // keyno is replaced before the server check, so a later finish clears the user key for
        // this number.
        keyno = event.getKeyno();
        verifyKey(event.getKeyno());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnected(ConnectEvent connectEvent){
        isConnected = connectEvent.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fingers,menu);
        // Hides the first item of menu_fingers.
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void takePhoto(final Lockdatas lockdata)
    {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Each photo gets a path of its own: the field is emptied once a record
                        // holds the name.
                        if (filename == null || filename.isEmpty()) {
                            // The path is ToolKit's image directory joined with a name from
                            // ToolKit.getImageName.
                            filename =  new File(ToolKit.getInstance().getImageDir().toString(),ToolKit.getInstance().getImageName()).toString();
                        }
                        File dest = new File(filename);
                        // Only the first result is used. Its real path is the file that gets
                        // moved.
                        File src = new File(result.get(0).getRealPath());
                        Log.d("mydebug", "dest=" + dest.getAbsolutePath());
                        Log.d("mydebug", "result=" + result.get(0).getPath());
                        // The record stores only the file name, and only of a photo that was
                        // moved; the directory comes from ToolKit's image dir.
                        if (src.renameTo(dest))
                            lockdata.setFilename(dest.getName());
                        // Cleared whether or not the move worked, so a failed move does not reuse
                        // this path.
                        filename = "";
                        DataHelper.getInstance().getDaoSession().getLockdatasDao().insert(lockdata);
                        EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
                    }
                    @Override
                    public void onCancel() {
                        // A cancelled photo still stores the record, with an empty filename.
                        DataHelper.getInstance().getDaoSession().getLockdatasDao().insert(lockdata);
                        EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
                    }
                });
    }


    /**
     * Each run checks the task again and reposts itself after time_out ms, until isValidTask's
     * false branch removes it.
     */
    private class RunnableValid implements Runnable {
        @Override
        public void run() {
            isValidTask();
            validHandler.postDelayed(this,time_out);
        }
    }
}
