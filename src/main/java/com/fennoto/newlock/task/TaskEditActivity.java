package com.fennoto.newlock.task;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.calendar.CalendarActivity;
import com.fennoto.newlock.callbacks.BKeyInfoCallback;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Keydatas;
import com.fennoto.newlock.http.bean.LockInfo2;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;
import com.fennoto.newlock.model.Timerange;
import com.fennoto.newlock.widgets.datetimepicker.RangeTimePickDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rayo.blekey.sdk.ble.BleKeySdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unlock request form. Started by ScanActivity type 5 with the picked key ("ble_device", whose id
 * is read over BLE), or by TaskListActivity with the request to edit ("keydata"). It sends the key,
 * the locks chosen from the lock tree, a date range from CalendarActivity, the time ranges and the
 * subject: POST app/keydatas for a new request, PUT app/keydatas/{id} for an edited one.
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_DATE = 1;

    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");

    /** The request being edited; null for a new one. */
    private Keydata keydata;
    private String keyno;
    private Date beginDate, endDate;
    private ArrayList<String> locknos = new ArrayList<>();
    private ArrayList<String> locknames = new ArrayList<>();
    private List<List<String>> timeranges = new ArrayList<>();
    /** The lock tree, fetched on the first tap on the lock field. */
    private List<LockInfo2> locks;

    private EditText et_subject;
    private TextView tv_key, tv_locks, tv_dates, tv_times;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit);
        setHomeAndTitle();

        tv_key = findViewById(R.id.tv_key);
        et_subject = findViewById(R.id.et_subject);
        tv_locks = findViewById(R.id.tv_locks);
        tv_dates = findViewById(R.id.tv_dates);
        tv_times = findViewById(R.id.tv_times);
        tv_locks.setOnClickListener(this);
        tv_dates.setOnClickListener(this);
        tv_times.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // A long press clears the time ranges picked so far.
        tv_times.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                timeranges.clear();
                showForm();
                return true;
            }
        });
        progressDialog = new ProgressDialog(this);

        keydata = (Keydata) getIntent().getSerializableExtra("keydata");
        if (keydata != null) {
            keyno = keydata.getKeyno();
            et_subject.setText(keydata.getSubject());
            beginDate = keydata.getBegindate();
            endDate = keydata.getEnddate();
            if (keydata.getUnlocklist() != null) {
                for (Keydatadetail d : keydata.getUnlocklist()) {
                    locknos.add(d.getLockno());
                    locknames.add(d.getLockname());
                }
            }
            if (keydata.getTimerangelist() != null) {
                for (Timerange t : keydata.getTimerangelist()) {
                    timeranges.add(Arrays.asList(sfTime.format(t.getBegintime()), sfTime.format(t.getEndtime())));
                }
            }
        } else {
            // The dialog stays up until the key's id arrives; a failed read closes the screen.
            EventBus.getDefault().register(this);
            BluetoothDevice device = getIntent().getParcelableExtra("ble_device");
            BleKeySdk bleKeySdk = new BleKeySdk();
            progressDialog.show();
            bleKeySdk.init(this, device.getAddress(), "", new BKeyInfoCallback(this, progressDialog, bleKeySdk));
        }
        showForm();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyInfoEvent(KeyInfoEvent event) {
        keyno = event.getKeyId();
        progressDialog.dismiss();
        showForm();
    }

    private void showForm() {
        tv_key.setText(keyno == null ? "" : keyno);
        tv_locks.setText(TextUtils.join(", ", locknames));
        tv_dates.setText(beginDate == null ? "" : sfDate.format(beginDate) + " ~ " + sfDate.format(endDate));
        StringBuilder times = new StringBuilder();
        for (List<String> t : timeranges) {
            if (times.length() > 0) times.append('\n');
            times.append(t.get(0)).append(" ~ ").append(t.get(1));
        }
        tv_times.setText(times);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_locks) {
            if (locks == null) getLocks();
            else pickLocks();
        } else if (id == R.id.tv_dates) {
            startActivityForResult(new Intent(this, CalendarActivity.class), REQUEST_DATE);
        } else if (id == R.id.tv_times) {
            // Each pick adds one range.
            new RangeTimePickDialog(this, null, null, new RangeTimePickDialog.OnRangeTimeSetListener() {
                @Override
                public void onRangeTimeSet(Date fromDate, Date toDate) {
                    timeranges.add(Arrays.asList(sfTime.format(fromDate), sfTime.format(toDate)));
                    showForm();
                }
            }).timeRangePickDialog(null);
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DATE && resultCode == RESULT_OK) {
            beginDate = new Date(data.getLongExtra("begintime", 0));
            endDate = new Date(data.getLongExtra("endtime", 0));
            showForm();
        }
    }

    private void getLocks() {
        progressDialog.show();
        RestfulClient.getClient().locks(JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Data<List<LockInfo2>>>>() {
                    @Override
                    public void onResponse(Call<Record<Data<List<LockInfo2>>>> call, Response<Record<Data<List<LockInfo2>>>> response) {
                        progressDialog.dismiss();
                        Record<Data<List<LockInfo2>>> r = response.body();
                        if (r != null && r.getResultCode() == 0) {
                            locks = r.getData().getContent() == null ? new ArrayList<LockInfo2>() : r.getData().getContent();
                            pickLocks();
                        } else {
                            Toast.makeText(TaskEditActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<Data<List<LockInfo2>>>> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(TaskEditActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Multi-choice list of the lock tree, with the locks already chosen ticked. OK replaces the
     * choice.
     */
    private void pickLocks() {
        List<String> names = new ArrayList<>();
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < locks.size(); i++) {
            names.add(locks.get(i).getLockname());
            if (locknos.contains(locks.get(i).getLockno())) selected.add(i);
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.task_locks))
                .items(names)
                .itemsCallbackMultiChoice(selected.toArray(new Integer[0]), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        locknos.clear();
                        locknames.clear();
                        for (Integer i : which) {
                            locknos.add(locks.get(i).getLockno());
                            locknames.add(locks.get(i).getLockname());
                        }
                        showForm();
                        return true;
                    }
                })
                .positiveText(getString(R.string.ok))
                .negativeText(getString(R.string.cancle))
                .show();
    }

    /**
     * Refuses with its message when the key, subject, locks, date range or time ranges are
     * missing; otherwise sends the request and closes the screen on success.
     */
    private void submit() {
        String subject = et_subject.getText().toString().trim();
        int msg = 0;
        if (keyno == null) msg = R.string.read_key_information_failed;
        else if (subject.isEmpty()) msg = R.string.task_no_subject;
        else if (locknos.isEmpty()) msg = R.string.task_no_lock;
        else if (beginDate == null) msg = R.string.task_no_dates;
        else if (timeranges.isEmpty()) msg = R.string.task_no_times;
        if (msg != 0) {
            Toast.makeText(this, getString(msg), Toast.LENGTH_LONG).show();
            return;
        }
        Keydatas k = new Keydatas(null, keyno, Collections.singletonList(keyno), null, locknos,
                Arrays.asList(sfDate.format(beginDate), sfDate.format(endDate)), timeranges, subject);
        String token = JApplication.getInstance().getGuard().getToken();
        Call<Record<String>> call = keydata == null ? RestfulClient.getClient().createTask(token, k)
                : RestfulClient.getClient().editTask(token, keydata.getId(), k);
        progressDialog.show();
        call.enqueue(new Callback<Record<String>>() {
            @Override
            public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                progressDialog.dismiss();
                Record<String> r = response.body();
                if (r != null && r.getResultCode() == 0) {
                    Toast.makeText(TaskEditActivity.this, getString(R.string.submit_success), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(TaskEditActivity.this, getString(R.string.submit_fail) + "(" + (r == null ? response.code() : r.getResultCode()) + ")", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Record<String>> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(TaskEditActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
