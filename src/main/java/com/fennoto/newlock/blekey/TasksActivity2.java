/*
 * Shows the guard's unlock tasks, fetched from the REST service, as a sectioned list and loads a
 * chosen task onto a Bluetooth key. Tapping a row's download icon opens ScanActivity. Its result
 * starts a chain of key SDK callbacks: connect, read key info, set the clock, write user
 * authorization, set online mode and, for some keys, set fingerprints. Each step's callback starts
 * the next one. Progress is posted as StatusEvent through EventBus, so onStatusEvent updates the
 * wait dialog on the main thread and opens LockStatusActivity once the chain is done. The selected
 * task, key info and lock names live in activity fields shared between the click handler, the scan
 * result and the callbacks.
 */
package com.fennoto.newlock.blekey;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Finger;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.event.DownFingerEvent;
import com.fennoto.newlock.event.DownStatusEvent;
import com.fennoto.newlock.event.StatusEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.FingerFea;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.Key;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;
import com.fennoto.newlock.model.Timerange;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.DateSection;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.bean.TimeSection;
import com.x4a574d.blekey.bean.UserKeyInfo;
import com.x4a574d.blekey.callback.BleKeyCallback;
import com.x4a574d.bletools.data.BleDevice;
import com.dalreren.sdk.utils.HexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksActivity2 extends BaseActivity {

    /**
     * Backing list handed to the adapter at creation; later loads swap the list through
     * setNewData.
     */
    private List<TaskSection> mData = new ArrayList<>();
    private TasksAdapter2 tasksAdapter;
    private RecyclerView mRecyclerView;
    private View notDataView;
    private View errorView;

    /**
     * Dialog for the key connection chain; it is set when a connection starts and cleared when the
     * chain completes.
     */
    MaterialDialog waitForDialog;
    MaterialDialog waitTaskDialog;
    /**
     * Filled by onReadKeyInfo; its key type decides whether fingerprints are sent and is passed to
     * LockStatusActivity.
     */
    private KeyInfo mKeyInfo;
    List<TaskSection> taskList = null;
    /**
     * The task objects as the server returned them; getTaskSection stores them so a row click can
     * find the full task by id.
     */
    List<Keydata> keydataList = null;
    /**
     * Task picked by the last row click; the scan result, setUserKey and the completion step all
     * read it.
     */
    Keydata m_keydata = null;
    String m_keyId = "";
    Map<String, String> fingerMap = new HashMap<>();
    /**
     * Lock number to lock name, rebuilt by setUserKey and read by onReport to label records.
     */
    Map<String, String> lockMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        // Paired with the unregister in onDestroy so the subscriber methods below receive events
        // only while the activity exists.
        EventBus.getDefault().register(this);
        setHomeAndTitle();
        mRecyclerView = findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both views are inflated without attaching to the parent, so the adapter can switch
        // between them as the empty view.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the error view retries the load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTasks();
            }
        });
        tasksAdapter = new TasksAdapter2(R.layout.item_task_section, R.layout.item_task_head2, mData);
        mRecyclerView.setAdapter(tasksAdapter);
        tasksAdapter.setEmptyView(notDataView);
        // Only child views of a row with click handling trigger this; the header and lock rows
        // share the handler.
        tasksAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TaskSection taskSection = (TaskSection) adapter.getItem(position);
                // Reset first so a stale task is never used when the lookup below finds nothing.
                m_keydata = null;
                int dataId = taskSection.getKeydata().getId();
                // Rows hold copies of the tasks, so the original object with its unlock and time
                // range lists is found by matching id.
                for (Keydata keydata : keydataList) {
                    if (keydata.getId() == dataId) {
                        m_keydata = keydata;
                        break;
                    }
                }
                if (m_keydata == null) {
                    return;
                }
                // Request code 12 is matched again in onActivityResult, which continues the flow
                // once a key is picked.
                switch (view.getId()) {
                    case R.id.img_down:
                        startActivityForResult(new Intent(TasksActivity2.this, ScanActivity.class).putExtra("type", 12), 12);
                        break;
                    case R.id.img_more:
                        showTimeList(m_keydata);
                        break;
                }
            }
        });
    }

    /**
     * Builds a read-only list whose first line is the task's date range and whose other lines are
     * its daily time ranges, one per Timerange.
     */
    private void showTimeList(Keydata data) {
        List<String> itemList = new ArrayList<>();
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        itemList.add(String.format("%s~%s", ymd.format(data.getBegindate()), ymd.format(data.getEnddate())));
        for (Timerange t : data.getTimerangelist()) {
            itemList.add(String.format("%s~%s", hms.format(t.getBegintime()), hms.format(t.getEndtime())));
        }
        String[] items = new String[itemList.size()];
        itemList.toArray(items);
        new MaterialDialog.Builder(this)
                .title("开锁时间")
                .positiveText("确认")
                .items(items)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen. Android calls onActivityResult before onResume,
        // so a connection started from a scan uses the task chosen before the reload.
        getTasks();
    }

    /**
     * Shows a progress dialog and loads the task list asynchronously. The adapter ends up holding
     * either the sections or an empty view: the no-data view or the error view.
     */
    private void getTasks() {
        waitTaskDialog = new MaterialDialog.Builder(this)
                .content("正在获取任务...")
                .progress(true, -1).canceledOnTouchOutside(false).build();
        waitTaskDialog.show();
        // Captured in a local variable so each callback dismisses the dialog its own call opened,
        // even if a later call has replaced the field.
        final MaterialDialog dialog = waitTaskDialog;
        RestfulClient.getClient().getTasks(JApplication.getInstance().getGuard().getToken(), 1, 200).enqueue(new Callback<Record<Data<List<Keydata>>>>() {
            @Override
            public void onResponse(Call<Record<Data<List<Keydata>>>> call, Response<Record<Data<List<Keydata>>>> response) {
                Log.d("mydebug", "===========");
                // Retrofit gives a null body for unsuccessful HTTP responses, which leads to the
                // error view below.
                Record<Data<List<Keydata>>> bean = response.body();
                Log.d("mydebug", new Gson().toJson(bean));
                // No row of an earlier load stays; the success path sets the new ones.
                tasksAdapter.setNewData(null);
                if (bean != null) {
                    if (bean.getResultCode() == 0) {
                        Data<List<Keydata>> data = bean.getData();
                        // A success result code with a total count of zero shows the no-data view,
                        // not an error.
                        if (data.getTotalcount() > 0) {
                            taskList = getTaskSection(data.getContent());
                            tasksAdapter.setNewData(taskList);
                        } else {
                            tasksAdapter.setEmptyView(notDataView);
                        }
                    } else {
                        tasksAdapter.setEmptyView(errorView);
                    }
                } else {
                    tasksAdapter.setEmptyView(errorView);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<Record<Data<List<Keydata>>>> call, Throwable t) {
                tasksAdapter.setNewData(null);
                tasksAdapter.setEmptyView(errorView);
                dialog.dismiss();
            }
        });
    }

    /**
     * Flattens tasks into sections: one header per task, then one row per distinct lock number in
     * its unlock list. Duplicate lock numbers collapse into one row, and the HashMap makes child
     * order unpredictable.
     */
    private List<TaskSection> getTaskSection(List<Keydata> keydatas) {
        keydataList = keydatas;
        Log.d("mydebug", new Gson().toJson(keydatas));
        List<TaskSection> taskList = new ArrayList<>();
        for (Keydata task : keydatas) {
            // The header holds a new Keydata built from selected fields, so the unlock list is not
            // carried on the header object.
            Keydata keydata = new Keydata(task.getId(), task.getWorkerids(), task.getWorkername(), task.getBegindate(), task.getEnddate(), task.getUuid(), task.getSubject(), task.getRangelist(), task.getKeylist());
            taskList.add(new TaskSection(true, keydata));
            List<Keydatadetail> list = task.getUnlocklist();
            if (list != null) {
                // Keyed by lock number: a later duplicate replaces the earlier entry, so its lock
                // name wins.
                Map<String, Keydatadetail> map = new HashMap<>();
                for (Keydatadetail t : list) {
                    Keydatadetail d = new Keydatadetail(t.getLockno(), 0, t.getLockname(), 0, "");
                    map.put(t.getLockno(), d);
                }
                for (Map.Entry<String, Keydatadetail> entry : map.entrySet()) {
                    taskList.add(new TaskSection(keydata, entry.getValue()));
                }
            }
        }
        return taskList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan started from a row click, with request code 12, is handled. A cancelled
        // scan does nothing.
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    Guard guard = JApplication.getInstance().getGuard();
                    Boolean wmSdk = guard.getWmSdk();
                    // The connection runs only when the guard's wmSdk flag is set; otherwise the
                    // picked key is ignored.
                    if (wmSdk == true) {
                        // The scan hands back the Android device; the key SDK takes it as a BleDevice.
                        Object picked = data.getExtras().get("ble_device");
                        BleDevice device = picked instanceof BleDevice ? (BleDevice) picked : new BleDevice((BluetoothDevice) picked);
                        //判断是否是该任务中的钥匙
                        boolean isOK = false;
                        m_keyId = device.getKeyId();
                        for (Key key : m_keydata.getKeylist()) {
                            if (m_keyId.contains(key.getKeyno()) == true) {
                                isOK = true;
                                break;
                            }
                        }
                        // A key outside the task stops the flow before any dialog or connection.
                        if (isOK == false) {
                            Toast.makeText(TasksActivity2.this, "选择的钥匙不正确", Toast.LENGTH_LONG).show();
                            return;
                        }
                        waitForDialog = new MaterialDialog.Builder(this)
                                .content("正在连接钥匙...")
                                .progress(true, -1).canceledOnTouchOutside(false).build();
                        waitForDialog.show();
                        // The app password sent to the key is derived from the guard's sys code
                        // and app password, then hex-encoded.
                        String appPassword = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
                        // The callback is set before connecting so the first SDK response reaches
                        // KeyCallback.
                        BleKeySdk.getInstance().setBleKeyCallback(new KeyCallback());
                        BleKeySdk.getInstance().connectToKey(device.getMac(), appPassword, 0);
                    }
                    break;
                }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives the key SDK's results and moves the authorization chain forward. It touches the UI
     * only through EventBus posts, so nothing depends on which thread the SDK calls back on.
     */
    private class KeyCallback implements BleKeyCallback {
        @Override
        public void onConnectToKey(Result result) {
            Log.d("SDK", "onConnectToKey.1");
            // A successful connection moves on to reading key info; a failure ends the chain, as
            // StatusEvent 2 disconnects.
            if (result.isRet()) {
                BleKeySdk.getInstance().readKeyInfo();
                EventBus.getDefault().post(new StatusEvent(1, "正在读取钥匙信息..."));
            } else {
                EventBus.getDefault().post(new StatusEvent(2, "连接钥匙失败:" + result.getMsg()));
            }
        }

        @Override
        public void onDisconnectFromKey(Result result) {
            Log.d("SDK", "onDisconnectFromKey.5");
            // Besides ending the dialog flow, a Status row with the disconnect text is posted for
            // any screen showing lock results.
            EventBus.getDefault().post(new StatusEvent(2, "蓝牙已断开!!!"));
            EventBus.getDefault().post(new Status("蓝牙已断开","蓝牙已断开","蓝牙已断开",new Date()));
        }

        @Override
        public void onSetDateTime(Result result) {
            Log.d("SDK", "onSetDateTime.2");
            EventBus.getDefault().post(new StatusEvent(1, "下载工作任务... ..."));
            // setUserKey runs whatever the time-setting result was.
            setUserKey();
        }

        @Override
        public void onReport(Result<RecordInfo> result) {
            RecordInfo recordInfo = result.getObj();
            // Every report also posts an insert event so views listing records can refresh.
            EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
            String message = getString(R.string.close_lock_sucess);
            // Maps the record's flag to a message. A flag not listed keeps the close-lock message
            // set above, and flag 20 splits on the status field.
            switch (recordInfo.getFlag()) {
                case 0:
                    message = getString(R.string.open_lock_sucess);
                    break;
                case 1:
                    message = getString(R.string.close_lock_sucess);
                    break;
                case 20:
                    if (recordInfo.getStatus() == 0) {
                        message = getString(R.string.lock_failed);
                    } else {
                        message = getString(R.string.unlock_failed);
                    }
                    break;
                case 21://无该密码
                    message = getString(R.string.secret_not_match);
                    break;
                case 19://密码错误
                    message = getString(R.string.password_not_match);
                    break;
                case 5://无授权
                    message = getString(R.string.no_auth);
                    break;
                case 6://不在授权时段
                    message = getString(R.string.out_time_range);
                    break;
                case 254://校验失败
                    message = getString(R.string.verification_failed);
                    break;
                case 255://堵转
                    message = getString(R.string.block_key);
                    break;
            }

            // The lock id is looked up in the map from setUserKey and the finger number as a
            // string key; a missing name shows as "-".
            String lockName = lockMap.get(recordInfo.getLockid());
            String fingerName = fingerMap.get("" + recordInfo.getFinger());
            lockName = lockName == null ? "-" : lockName;
            fingerName = fingerName == null ? "-" : fingerName;
            EventBus.getDefault().post(new Status(lockName, fingerName, message, new Date()));
        }


        @Override
        public void onSetUserKey(Result result) {
            Log.d("SDK", "onSetUserKey.3->" + result.isRet());
            if (result.isRet()) {
                EventBus.getDefault().post(new StatusEvent(1, "在线授权... ..."));
                // Online mode is set only after the authorization write succeeds; a failure ends
                // the chain with StatusEvent 2.
                BleKeySdk.getInstance().setOnline();
            } else {
                EventBus.getDefault().post(new StatusEvent(2, "授权任务失败:" + result.getMsg()));
            }
        }

        @Override
        public void onReadKeyInfo(Result<KeyInfo> result) {
            mKeyInfo = result.getObj();
            // The key's clock is set to the phone's current time before any authorization is
            // written.
            BleKeySdk.getInstance().setDateTime(new Date());
            EventBus.getDefault().post(new StatusEvent(1, "正在校验时间..."));
        }

        /**
         * Once online, a key of type 3 also gets the guard's fingerprint ids when the guard has any,
         * and completion is then reported from onSetFingers. A failure, or any other key, reports
         * the online result here.
         */
        @Override
        public void onSetOnline(Result result) {
            Guard guard = JApplication.getInstance().getGuard();
            if (result.isRet() && mKeyInfo != null && mKeyInfo.getKeytype() == 3 && guard.getFingerlist() != null && guard.getFingerlist().size() > 0) {
                List<Integer> fingerIds = new ArrayList<>();
                for (Finger f : guard.getFingerlist()) {
                    fingerIds.add(f.getFingerprintid());
                }
                BleKeySdk.getInstance().setFingers(fingerIds);
            } else {
                if (result.isRet()) {
                    EventBus.getDefault().post(new StatusEvent(3, "授权完成... ..."));
                } else {
                    EventBus.getDefault().post(new StatusEvent(2, "授权失败:" + result.getMsg()));
                }
            }
        }

        @Override
        public void onSetKeySecret(Result result) {

        }

        @Override
        public void onSetFingers(Result result) {
            if (result.isRet()) {
                EventBus.getDefault().post(new StatusEvent(3, "授权完成... ..."));
            } else {
                EventBus.getDefault().post(new StatusEvent(2, "授权指纹失败:" + result.getMsg()));
            }
        }

        @Override
        public void onDeleteFingerprint(Result result) {
            Log.d("mydebug", "on deleteFingerprint ... ");
            if (result.isRet() == false) {
                errCount++;
                if (errCount > 2) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.delfingerfail), 1));
                } else {
                    Log.d("mydebug", "BleKeySdk.getInstance().deleteFingerprint(0)");
                    BleKeySdk.getInstance().deleteFingerprint(0);
                }
            } else {
                errCount = 0;
                fingerIndex = 0;
                downFea();
            }
        }

        @Override
        public void onSetFingerprint(Result result) {
            // A false result or a negative code both count as failure and share errCount with the
            // delete step.
            if (result.isRet() == false || result.getCode() < 0) {
                errCount++;
                if (errCount > 2) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.updatefinger_fail), 1));
                } else {
                    downFea();
                }
            } else {
                errCount = 0;
                // Advances through fingerFeas one per success; with 3 features, the third success
                // makes fingerIndex 3 and reports completion.
                fingerIndex++;
                if (fingerIndex >= fingerFeas.size()) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.updatefinger_success), 2));
                } else {
                    downFea();
                }
            }
        }

        @Override
        public void onSetBlankKey(Result result) {

        }

        @Override
        public void onSetRegisterKey(Result result) {

        }

        @Override
        public void onSetSwitchLockTime(Result result) {

        }

        @Override
        public void onSetEventsKey(Result result) {

        }

        @Override
        public void onReadKeyRecords(Result<RecordBean> result) {

        }

        @Override
        public void onClearRecords(Result result) {

        }

        @Override
        public void onClearBlocklistFlag(Result result) {

        }

        @Override
        public void onSetBlockListKey(Result result) {

        }

        @Override
        public void onSetManagerKey(Result result) {

        }

        @Override
        public void onSetReadLockIdKey(Result result) {

        }
    }

    /**
     * Builds the authorization from the selected task: one date section over the task's begin and
     * end dates holding all its time ranges, plus the lock numbers from its unlock list.
     */
    private void setUserKey() {
        Log.d("mydebug", new Gson().toJson(m_keydata));
        List<DateSection> sections = new ArrayList<>();
        List<TimeSection> times = new ArrayList<>();
        for (Timerange timerange : m_keydata.getTimerangelist()) {
            times.add(new TimeSection(timerange.getBegintime(), timerange.getEndtime()));
        }
        sections.add(new DateSection(m_keydata.getBegindate(), m_keydata.getEnddate(), times));

        // Replaced, not cleared, so names from an earlier task never label records of this one.
        lockMap = new HashMap<>();
        List<Keydatadetail> keydatadetails = m_keydata.getUnlocklist();
        List<String> lockList = new ArrayList<>();
        // With no unlock list, an empty lock list is sent and onReport shows "-" for lock names.
        if (keydatadetails != null) {
            for (Keydatadetail keydatadetail : keydatadetails) {
                lockList.add(keydatadetail.getLockno());
                lockMap.put(keydatadetail.getLockno(), keydatadetail.getLockname());
            }
        }

        UserKeyInfo userKeyInfo = new UserKeyInfo(sections, lockList);
        Log.d("mydebug", new Gson().toJson(userKeyInfo));
        // The result comes back in onSetUserKey, which continues the chain.
        BleKeySdk.getInstance().setUserKey(userKeyInfo, true);
    }

    /**
     * Feature list for the fingerprint upload; it is replaced whenever a DownFingerEvent arrives.
     */
    private List<FingerFea> fingerFeas = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFingerEvent(DownFingerEvent event) {
        this.fingerFeas = event.getFingerFeas();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(StatusEvent event) {
        Log.d("SDK", event.toString());
        switch (event.getWhat()) {
            case 1:
                waitForDialog.setContent(event.getObj());
                break;
            // A failure leaves the dialog open and cancellable so its message can be read, and
            // disconnects only while the dialog is showing.
            case 2:
                if (waitForDialog != null && waitForDialog.isShowing()) {
                    waitForDialog.setCancelable(true);
                    waitForDialog.setCanceledOnTouchOutside(true);
                    waitForDialog.setContent(event.getObj());
                    BleKeySdk.getInstance().disconnectFromKey();
                }
                break;
            case 3:
                waitForDialog.setCanceledOnTouchOutside(true);
                waitForDialog.setCancelable(true);
                waitForDialog.dismiss();
                waitForDialog = null;
                // Passes key type 0 when key info was never read, along with the selected task's
                // id.
                startActivity(new Intent(this, LockStatusActivity.class).putExtra("keyType", mKeyInfo == null ? 0 : mKeyInfo.getKeytype()).putExtra("taskId", m_keydata.getId()));
                break;
        }
    }

    /**
     * Shared retry counter for the delete and upload steps, reset on each success.
     */
    private int errCount = 0;
    private int fingerIndex = 0;

    /**
     * Sends the feature at fingerIndex to the key. onSetFingerprint then advances the index or
     * retries, so each call handles one feature.
     */
    private void downFea() {
        // The progress text counts from 1, e.g. "(2/5)" while fingerIndex is 1 of five features.
        EventBus.getDefault().post(new DownStatusEvent(getString(R.string.downfingering) + "(" + (fingerIndex + 1) + "/" + fingerFeas.size() + ")", 0));
        FingerFea fingerFea = fingerFeas.get(fingerIndex);
        int length = fingerFea.getFea().length();
        // Counts 1000-character blocks rounded up, e.g. 2500 characters give 2 + 1 = 3.
        int block = length / 1000 + (length % 1000 > 0 ? 1 : 0);
        for (int i = 0; i < block; i++) {
        }
        Log.d("mydebug", "fingerFea.getId()=" + fingerFea.getId());
        // The whole feature string is sent in one call along with its id.
        BleKeySdk.getInstance().setFingerprint(fingerFea.getId(), fingerFea.getFea());
    }
}
