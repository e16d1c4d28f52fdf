/*
 * Lists the guard's unlock tasks from the server and writes a chosen task onto a Bluetooth key.
 * getTasks fetches the tasks, and getTaskSection flattens each one into a header row plus one row
 * per lock. The download button stores the task in m_keydata and opens a scan screen;
 * onActivityResult checks the returned key against the task and connects through BleKeySdk.
 * KeyCallback then starts each SDK step from the previous step's reply (read info, set time, write
 * task, set online, optionally set fingers), posting StatusEvents that onStatusEvent handles on
 * the main thread to drive the progress dialog. Lock reports from the key are stored locally and
 * rebroadcast as Status events.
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
import com.fennoto.newlock.model.Keydata4;
import com.fennoto.newlock.model.Keydatadetail;
import com.fennoto.newlock.model.Lock4;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.model.LockdatasDao;
import com.fennoto.newlock.model.Timerange4;
import com.fennoto.newlock.model.UnLock4;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.ToolKit;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.blekey.bean.DateSection;
import com.x4a574d.blekey.bean.KeyInfo;
import com.x4a574d.blekey.bean.LockInfo4;
import com.x4a574d.blekey.bean.RecordBean;
import com.x4a574d.blekey.bean.RecordInfo;
import com.x4a574d.blekey.bean.Result;
import com.x4a574d.blekey.bean.TimeSection;
import com.x4a574d.blekey.bean.UserKeyInfo4;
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

public class TasksActivity3 extends BaseActivity {


    /**
     * 数据源
     */
    private List<TaskSection> mData = new ArrayList<>();

    // 视图相关
    private RecyclerView mRecyclerView;
    /**
     * Built over mData in init; every later load replaces its rows through setNewData rather than
     * editing mData.
     */
    private TasksAdapter2 tasksAdapter;
    private View notDataView;
    /**
     * Shown instead of notDataView when a load fails or the server returns a non-zero result code;
     * tapping it reloads.
     */
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        // Must be registered before any key connection, because KeyCallback reports progress only
        // by posting events that this activity receives; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setHomeAndTitle();
        init();
    }

    private void init() {

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // 改善性能
        mRecyclerView.setHasFixedSize(true);
        // 设置管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 空视图与错误视图
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTasks();
            }
        });
        // 绑定数据源
        tasksAdapter = new TasksAdapter2(R.layout.item_task_section, R.layout.item_task_head2, mData);
        mRecyclerView.setAdapter(tasksAdapter);
        // The empty view is set before the first load, so the list shows it rather than nothing
        // while getTasks is running.
        tasksAdapter.setEmptyView(notDataView);
        tasksAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are TaskSection items: header rows wrap a Keydata, and lock rows built in
                // getTaskSection wrap a Keydatadetail in t.
                TaskSection ts = (TaskSection)adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.imageView2: {
                        // The cast expects a lock row, whose t is the Keydatadetail holding the
                        // UnLock4 that showTimeList reads.
                        Keydatadetail kdd = (Keydatadetail) (ts.t);
                        showTimeList(kdd);
                        break;
                    }
                    case R.id.img_down: {
                        // Cleared first so a task picked on an earlier click cannot remain; the
                        // row's task id is looked up in keydataList, the raw list kept by the last
                        // load, and m_keydata stays null if no id matches.
                        m_keydata = null;
                        int taskId = ts.getKeydata().getId();
                        for (Keydata4 k : keydataList) {
                            if (k.getId()==taskId) {
                                m_keydata = k;
                                break;
                            }
                        }
                        // Request code 12 is the one onActivityResult checks; the "type" extra of
                        // 12 is passed on to ScanActivity.
                        startActivityForResult(new Intent(TasksActivity3.this, ScanActivity.class).putExtra("type",12),12);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Builds one dialog line for the date span of the lock's UnLock4 (yyyy-MM-dd), then one line
     * per time range (HH:mm:ss); an entry with two time ranges gives three lines.
     */
    private void showTimeList(Keydatadetail kdd) {
        List<String> timeset = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        UnLock4 unlock = kdd.getUnLock4();
        timeset.add(String.format("%s~%s", dateFormat.format(unlock.getBegindate()), dateFormat.format(unlock.getEnddate())));
        List<Timerange4> timeRanges = unlock.getTimelist();
        for (Timerange4 r : timeRanges) {
            timeset.add(String.format("%s~%s", timeFormat.format(r.getBegintime()), timeFormat.format(r.getEndtime())));
        }
        String[] items = new String[timeset.size()];
        timeset.toArray(items);
        new MaterialDialog.Builder(this)
                .title("开锁时间")
                .positiveText("确认")
                .items(items)
                .show();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the foreground, including coming back from ScanActivity or
        // LockStatusActivity, so the list is reloaded from the server each time.
        getTasks();
    }

    /**
     * waitForDialog follows the key connection: created in onActivityResult, updated and closed by
     * onStatusEvent, and set to null after success.
     */
    MaterialDialog waitForDialog;
    MaterialDialog waitTaskDialog;
    private void getTasks() {
        waitTaskDialog = new MaterialDialog.Builder(this)
                .content("正在获取任务...")
                .progress(true, -1)
                .canceledOnTouchOutside(false)
                .build();
        waitTaskDialog.show();
        // The callback closes this local reference, so it dismisses the dialog it showed even if a
        // later call has replaced waitTaskDialog.
        final MaterialDialog dialog = waitTaskDialog;
        // The guard's token is sent with the fixed arguments 1 and 200; the reply is handled on
        // Retrofit's callback.
        Call<Record<Data<List<Keydata4>>>> callTasks = RestfulClient.getClient().getTasks4(JApplication.getInstance().getGuard().getToken(), 1, 200);
        callTasks.enqueue(new Callback<Record<Data<List<Keydata4>>>>() {
            @Override
            public void onResponse(Call<Record<Data<List<Keydata4>>>> call, Response<Record<Data<List<Keydata4>>>> response) {
                Log.d("mydebug","===========****===========");
                Record<Data<List<Keydata4>>> record = response.body();
                Gson gs = new Gson();
                Log.d("mydebug",gs.toJson(record));
                // No row of an earlier load stays; the success path sets the new ones.
                tasksAdapter.setNewData(null);
                if (record != null) {
                    if (record.getResultCode() == 0) {
                        Data<List<Keydata4>> task = record.getData();
                        // totalcount decides between filling the list and showing notDataView;
                        // content is read only when the count is positive.
                        if (task.getTotalcount() > 0) {
                            taskList = getTaskSection(task.getContent());
                            tasksAdapter.setNewData(taskList);
                        } else {
                            tasksAdapter.setEmptyView(notDataView);
                        }
                    } else {
                        // A non-zero result code is treated like a network failure: the error view
                        // appears, and tapping it retries.
                        tasksAdapter.setEmptyView(errorView);
                    }
                } else {
                    tasksAdapter.setEmptyView(errorView);
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<Record<Data<List<Keydata4>>>> call, Throwable t) {
                Log.d("mydebug",t.toString());
                tasksAdapter.setNewData(null);
                tasksAdapter.setEmptyView(errorView);
                dialog.dismiss();
            }
        });
    }

    /**
     * taskList holds the rows last given to the adapter; keydataList holds the raw tasks that the
     * download click searches by id.
     */
    List< TaskSection> taskList = null;
    List<Keydata4> keydataList = null;
    /**
     * For each task, adds a header row and then one row per distinct lock number across all of its
     * unlock entries. Locks are keyed by lockno in a HashMap, so a lock listed under two UnLock4
     * entries appears once, tied to the later entry: lock L in entries U1 then U2 gives one row
     * showing U2's times. Lock rows within a task follow HashMap order, not server order.
     */
    private List<TaskSection> getTaskSection(List<Keydata4> keydatas) {
        keydataList = keydatas;
        Gson gs = new Gson();
        Log.d("mydebug",gs.toJson(keydatas));
        List<TaskSection> tasks = new ArrayList<>();
        for (Keydata4 k : keydatas) {
            // One header object is shared by the task's header row and all of its lock rows.
            Keydata header = new Keydata(k.getId(), k.getWorkerids(), k.getWorkername(), k.getUuid(), k.getSubject(), k.getKeylist());
            TaskSection ts = new TaskSection(true, header);
            tasks.add(ts);
            List<UnLock4> unlocks = k.getUnlocklist();
            if (unlocks != null) {
                Map<String,Keydatadetail> allLocks = new HashMap<>();
                for (UnLock4 r : unlocks) {
                    List<Lock4> locks = r.getLocklist();
                    if (locks != null) {
                        for (Lock4 l : locks) {
                            Keydatadetail kdd = new Keydatadetail(l.getLockno(), 0, l.getLockname(), 0, "");
                            kdd.setUnLock4(r);
                            allLocks.put(l.getLockno(), kdd);
                        }
                    }
                }
                for (Map.Entry<String,Keydatadetail> m : allLocks.entrySet()) {
                    ts = new TaskSection(header, m.getValue());
                    tasks.add(ts);
                }
            }
        }
        return tasks;
    }

    /**
     * m_keydata is the task chosen for download, and m_keyId is the connected key's id, written
     * into every stored report. onReport reads names from fingerMap and from lockMap, which
     * setUserKeyInfo4 fills.
     */
    Keydata4 m_keydata = null;
    String m_keyId = "";
    Map<String,String> fingerMap = new HashMap<>();
    Map<String,String> lockMap = new HashMap<>();
    /**
     * Filled by onDownFingerEvent and read by downFea and onSetFingerprint by index.
     */
    private List<FingerFea> fingerFeas=new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            // Any other result, or a guard whose getWmSdk is false, leaves the screen unchanged
            // without connecting.
            if (resultCode == RESULT_OK) {
               if (JApplication.getInstance().getGuard().getWmSdk()) {
                   Bundle b = data.getExtras();
                   // The scan hands back the Android device; the key SDK takes it as a BleDevice.
                   BleDevice bd = b.get("ble_device") instanceof BleDevice ? (BleDevice) b.get("ble_device") : new BleDevice((BluetoothDevice) b.get("ble_device"));
                   m_keyId = bd.getKeyId();
                   boolean findMatch = false;
                   // The key counts as right if its id contains any key number of the task, for
                   // example a key id ending in 123 matches key number 123.
                   for (Key k : m_keydata.getKeylist()) {
                       if (m_keyId.contains(k.getKeyno())) {
                           findMatch = true;
                       }
                   }
                   if (findMatch) {
                       //连接
                       waitForDialog = new MaterialDialog.Builder(TasksActivity3.this)
                               .content("正在连接钥匙...")
                               .progress(true, -1)
                               .canceledOnTouchOutside(false)
                               .build();
                       waitForDialog.show();
                       Guard guard = JApplication.getInstance().getGuard();
                       // The secret is the hex form of getDecode applied to the guard's syscode
                       // and apppwd with 10, and it is sent with the MAC to connectToKey.
                       String secret = HexUtil.encodeHexStr(ToolKit.getInstance().getDecode(guard.getSyscode(), guard.getApppwd(), 10));
                       // A new callback is installed before connecting so that the first SDK
                       // reply, onConnectToKey, reaches this activity's chain.
                       BleKeySdk.getInstance().setBleKeyCallback(new KeyCallback());
                       BleKeySdk.getInstance().connectToKey(bd.getMac(), secret,0);
                   } else {
                       Toast.makeText(this,"选择的钥匙不正确",Toast.LENGTH_LONG).show();
                       return;
                   }
               }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private KeyInfo mKeyInfo;
    /**
     * Converts m_keydata into the SDK's task format. Each UnLock4 entry becomes one DateSection,
     * and each of its locks gets that entry's 1-based position: entries U1 with locks A, B and U2
     * with lock C give A→1, B→1, C→2, matching the first and second DateSection.
     */
    private void setUserKeyInfo4() {
        // Rebuilt on each write so that onReport resolves names only for the locks of the task now
        // on the key.
        lockMap = new HashMap<>();
        List<LockInfo4> locks = new ArrayList<>();
        List<DateSection> datesections = new ArrayList<>();
        int index = 1;
        List<UnLock4> unlocks = m_keydata.getUnlocklist();
        if (unlocks != null) {
            for (UnLock4 r : unlocks) {
                List<Lock4> lockList = r.getLocklist();
                if (lockList != null) {
                    for (Lock4 lock : lockList) {
                        locks.add(new LockInfo4(lock.getLockno(), index));
                        lockMap.put(lock.getLockno(),lock.getLockname());
                    }
                }
                List<TimeSection> timeSections = new ArrayList<>();
                for (Timerange4 timesec : r.getTimelist()) {
                    timeSections.add(new TimeSection(timesec.getBegintime(), timesec.getEndtime()));
                }
                datesections.add(new DateSection(r.getBegindate(), r.getEnddate(), timeSections));
                // Increments once per entry, even for entries without locks, so lock indexes stay
                // aligned with datesections.
                index++;
            }
        }
        UserKeyInfo4 uki = new UserKeyInfo4(datesections,locks);
        Gson g = new Gson();
        Log.d("mydebug",g.toJson(uki));
        // The SDK replies in onSetUserKey.
        BleKeySdk.getInstance().setUserKey4(uki,true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFingerEvent(DownFingerEvent e) {
        // Replaces the feature list outright; fingerIndex is not reset here but in
        // onDeleteFingerprint.
        fingerFeas = e.getFingerFeas();
    }

    /**
     * Receives the StatusEvents that KeyCallback posts: 1 updates the dialog text, 2 ends the run
     * with a message, and 3 ends it with success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(StatusEvent e) {
        Log.d("SDK", e.toString());
        switch (e.getWhat()){
            case 1:
                waitForDialog.setContent(e.getObj());
                break;
            case 2:
                // Guarded because onDisconnectFromKey also posts code 2, possibly after the dialog
                // is gone or closed; the dialog becomes dismissable and keeps the failure text.
                if(waitForDialog!=null && waitForDialog.isShowing()){
                    waitForDialog.setCancelable(true);
                    waitForDialog.setCanceledOnTouchOutside(true);
                    waitForDialog.setContent(e.getObj());
                    // SDK方法链接断开钥匙
                    BleKeySdk.getInstance().disconnectFromKey();
                }
                break;
            case 3:
                waitForDialog.setCanceledOnTouchOutside(true);
                waitForDialog.setCancelable(true);
                // On success the dialog is closed and cleared, then the status screen opens with
                // the key type (0 if key info was never read) and the task id.
                waitForDialog.dismiss();
                waitForDialog = null;
                startActivity(new Intent(TasksActivity3.this, LockStatusActivity.class).putExtra("keyType", mKeyInfo==null?0:mKeyInfo.getKeytype()).putExtra("taskId", m_keydata.getId()));
                break;
            default:
                break;
        }
    }
    /**
     * errCount counts consecutive failures of the current fingerprint step and is reset on
     * success, so a third failure in a row gives up. fingerIndex is the next feature to send.
     */
    private int errCount=0;
    private int fingerIndex=0;
    /**
     * Sends the feature at fingerIndex through setFingerprint after posting progress;
     * onSetFingerprint advances the index or retries.
     */
    private void downFea(){
        // Progress is 1-based: index 0 of three features shows (1/3).
        EventBus.getDefault().post(new DownStatusEvent(getString(R.string.downfingering) + "(" + (fingerIndex + 1) + "/" + fingerFeas.size() + ")", 0));
        FingerFea fingerFea = fingerFeas.get(fingerIndex);
        String finger = fingerFea.getFea();
        int len = finger.length();
        int more = len/1000;
        if(len%1000>0){
            more+=1;
        }
        for (int i=0;i<more;i++){
        }
        Log.d("mydebug","fingerFea.getId()="+fingerFea.getId());
        BleKeySdk.getInstance().setFingerprint(fingerFea.getId(),finger);
    }
    /**
     * Receives the SDK's replies, one per request. Every request in the authorization chain is
     * made from the reply to the previous one, so the order is fixed: connect, read info, set
     * time, write task, set online, set fingers.
     */
    private class KeyCallback implements BleKeyCallback {
        @Override
        public void onConnectToKey(Result result) {
            Log.d("SDK", "onConnectToKey.1");
            // Progress stays on the same dialog; a failure posts code 2, which lets the user
            // dismiss the dialog.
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
            // Two events go out: the StatusEvent updates the connection dialog, and the Status
            // entry reaches listeners of lock results.
            EventBus.getDefault().post(new StatusEvent(2, "蓝牙已断开!!!"));

            EventBus.getDefault().post(new Status("蓝牙已断开","蓝牙已断开","蓝牙已断开",new Date()));
        }

        @Override
        public void onSetDateTime(Result result) {
            Log.d("SDK", "onSetDateTime.2");
            // Moves on to writing the task.
            EventBus.getDefault().post(new StatusEvent(1, "下载工作任务... ..."));
            setUserKeyInfo4();
        }
        @Override
        public void onSetUserKey(Result result) {
            Log.d("SDK", "onSetUserKey.3->"+result.isRet());
            if (result.isRet()) {
                EventBus.getDefault().post(new StatusEvent(1, "在线授权... ..."));
                // The reply arrives in onSetOnline.
                BleKeySdk.getInstance().setOnline();
            } else {
                EventBus.getDefault().post(new StatusEvent(2, "授权任务失败:" + result.getMsg()));
            }
        }
        @Override
        public void onReadKeyInfo(Result<KeyInfo> result) {
            // Kept for the key type check in onSetOnline and for LockStatusActivity. The key clock
            // is then set to the phone's current time.
            mKeyInfo = result.getObj();
            BleKeySdk.getInstance().setDateTime(new Date());
            EventBus.getDefault().post(new StatusEvent(1, "正在校验时间..."));
        }
        @Override
        public void onSetOnline(Result result) {
            Guard guard = JApplication.getInstance().getGuard();
            // Once online, key type 0x03 also gets the guard's fingerprint ids when there are any,
            // and completion is then reported from onSetFingers instead of here.
            if (result.isRet() && mKeyInfo != null && mKeyInfo.getKeytype() == 0x03 && guard.getFingerlist() != null && guard.getFingerlist().size() > 0) {
                List<Integer> fingerIds = new ArrayList<>();
                for(Finger f :guard.getFingerlist()){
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
        public void onReport(Result<RecordInfo> result) {
            // Saves one report from the key to the local database, notifies listeners, and posts a
            // readable Status line.
            RecordInfo recordInfo = result.getObj();
            LockdatasDao lockdatasDao = DataHelper.getInstance().getDaoSession().getLockdatasDao();
            // isOpen is the status, plus one when the flag is neither 0 nor 1, and only its parity
            // is stored: status 1, flag 0 stores 1; status 1, flag 6 gives 2 and stores 0.
            int isOpen = recordInfo.getStatus();
            if (recordInfo.getFlag() != 0 && recordInfo.getFlag() != 1) {
                isOpen += 1;
            }
            Lockdatas lockdatas =null;
            lockdatas = new Lockdatas(null, recordInfo.getFlag(), m_keyId, recordInfo.getLockid(), isOpen % 2, recordInfo.getFinger(), recordInfo.getTime(), "");
            lockdatasDao.insert(lockdatas);
            // Tells listeners that a row was inserted.
            EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.INSERTED));
            // This text stays for any flag without a case below.
            String openStatus = getString(R.string.close_lock_sucess);
            switch (recordInfo.getFlag()) {
                case 0x00:
                    openStatus = getString(R.string.open_lock_sucess);
                    break;
                case 0x01:
                    openStatus = getString(R.string.close_lock_sucess);
                    break;
                case 6: //超出时间范围
                    openStatus = getString(R.string.out_time_range);
                    break;
                case 5: //未授权
                    openStatus = getString(R.string.no_auth);
                    break;
                case 19: //秘码不正确
                    openStatus = getString(R.string.password_not_match);
                    break;
                case 20: //20 开门失败
                    openStatus = recordInfo.getStatus()==0?getString(R.string.lock_failed):getString(R.string.unlock_failed);
                    break;
                case 21: //21 秘码不匹配
                    openStatus = getString(R.string.secret_not_match);
                    break;
                case 255: //255 钥匙被锁住
                    openStatus = getString(R.string.block_key);
                    break;
                case 254: //验证失败
                    openStatus = getString(R.string.verification_failed);
                    break;
                default:
                    break;
            }
            // Falls back to "-" when the lock is not in the current task or the finger id has no
            // entry in fingerMap.
            String lockname = lockMap.get(recordInfo.getLockid());
            String finger = fingerMap.get(""+recordInfo.getFinger());
            EventBus.getDefault().post(new Status(lockname==null?"-":lockname,finger==null?"-":finger,openStatus,new Date()));
        }

        @Override
        public void onReadKeyRecords(Result<RecordBean> result) {

        }

        @Override
        public void onClearRecords(Result result) {

        }

        @Override
        public void onSetBlockListKey(Result result) {

        }

        @Override
        public void onClearBlocklistFlag(Result result) {

        }

        @Override
        public void onSetKeySecret(Result result) {

        }

        @Override
        public void onSetEventsKey(Result result) {

        }

        @Override
        public void onSetManagerKey(Result result) {

        }

        @Override
        public void onSetRegisterKey(Result result) {

        }

        @Override
        public void onSetSwitchLockTime(Result result) {

        }

        @Override
        public void onSetReadLockIdKey(Result result) {

        }

        @Override
        public void onSetBlankKey(Result result) {

        }

        @Override
        public void onSetFingers(Result result) {
            // For fingerprint keys, this is the end of the chain and reports completion or
            // failure.
            if (result.isRet()) {
                EventBus.getDefault().post(new StatusEvent(3, "授权完成... ..."));
            } else {
                EventBus.getDefault().post(new StatusEvent(2, "授权指纹失败:" + result.getMsg()));
            }
        }
        /**
         * On success, restarts feature sending from index 0. On failure, reissues
         * deleteFingerprint(0), giving up on the third consecutive failure.
         */
        @Override
        public void onDeleteFingerprint(Result result) {
            Log.d("mydebug", "on deleteFingerprint ... ");
            if (result.isRet()) {
                errCount = 0;
                fingerIndex = 0;
                downFea();
            } else {
                errCount++;
                if (errCount > 2) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.delfingerfail), 1));
                } else {
                    Log.d("mydebug", "BleKeySdk.getInstance().deleteFingerprint(0)");
                    BleKeySdk.getInstance().deleteFingerprint(0);
                }
            }
        }

        @Override
        public void onSetFingerprint(Result result) {
            // Success requires both isRet and a non-negative code.
            if (result.isRet() && result.getCode() >= 0) {
                errCount = 0;
                fingerIndex += 1;
                // With three features, the third success makes fingerIndex 3 and posts the success
                // status (code 2).
                if (fingerIndex >= fingerFeas.size()) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.updatefinger_success), 2));
                } else {
                    downFea();
                }
            } else {
                errCount++;
                if (errCount > 2) {
                    EventBus.getDefault().post(new DownStatusEvent(getString(R.string.updatefinger_fail), 1));
                } else {
                    // fingerIndex is unchanged, so the same feature is sent again.
                    downFea();
                }
            }
        }
    }


}
