/*
 * Lists the user's key tasks fetched from the server and lets a tap open one only after the server
 * confirms it is still valid. Each resume calls getTasks, which shows a progress dialog, asks for
 * the first page of tasks, and replaces each task's begin and end time with the range getNear
 * picks. The outcome of that call chooses the list rows, the empty view or the tappable error
 * view. verifyTask and both isValidTask overloads share one pattern: call isValid with the guard
 * token and task id, then start the next screen on true, or show a toast.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;
import com.fennoto.newlock.model.Timerange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TasksActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private View notDataView;
    private View errorView;

    private TaskDataAdapter tasksAdapter;
    /**
     * The adapter is built around this list, and setNewData later swaps in each loaded list.
     */
    private List<Keydata> mData = new ArrayList<Keydata>();
    /**
     * Holds the dialog of the most recent getTasks call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The parent is passed only for layout parameters; with attachToRoot false the adapter,
        // not the parent, shows these views.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the error view retries the load without leaving the screen.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTasks();
            }
        });

        tasksAdapter = new TaskDataAdapter(mData);

        tasksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d("mydebug", "sdfasldfjasdfjalskdfjlaskdjflsakdjflaskdf");
                // The item comes from the adapter's current data, so it is the task row that was
                // tapped.
                Keydata keydata = (Keydata) adapter.getItem(position);
                verifyTask(keydata);
            }
        });
        mRecyclerView.setAdapter(tasksAdapter);
        // The empty view stays visible until the first load in onResume fills the list.
        tasksAdapter.setEmptyView(notDataView);
    }

    /**
     * Only a successful response whose body reports true opens LocksActivity, with the whole task
     * as the extra. A false result gives the task-not-exist toast, a transport failure gives the
     * network toast, and an unsuccessful response or empty body shows nothing.
     */
    private void verifyTask(final Keydata keydata) {
        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(), keydata.getId()).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if(response.isSuccessful()) {
                    Record<Boolean> record = response.body();
                    if(record != null) {
                        if(record.getData()) {
                            Log.d("mydebug", "keydata.getKeyno() = "+keydata.getKeyno());
                            startActivity(new Intent(TasksActivity.this,LocksActivity.class).putExtra("keydata", keydata));
                            return;
                        }
                        Toast.makeText(TasksActivity.this, getString(R.string.task_not_exist), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {
                Toast.makeText(TasksActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Combines the calendar day of the first date with the time of day of the second.
    private Date getDate(Date date, Date time) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        Calendar datetimeCalendar = Calendar.getInstance();
        datetimeCalendar.setTime(time);

        Calendar result = Calendar.getInstance();
        // MILLISECOND is not reset, so the result keeps the current instant's milliseconds. For
        // example, a date on day D at 10:00:00 and a time of 18:30:45 give day D at 18:30:45.
        result.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DATE), datetimeCalendar.get(Calendar.HOUR_OF_DAY), datetimeCalendar.get(Calendar.MINUTE), datetimeCalendar.get(Calendar.SECOND));
        return result.getTime();
    }

    /**
     * Same check as verifyTask, but on success it opens ScanActivity with every lock number from
     * the task's unlock list.
     */
    private void isValidTask(final TaskSection taskSection) {

        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(), taskSection.getKeydata().getId()).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if(response.isSuccessful()) {
                    Record<Boolean> record = response.body();
                    if(record != null) {
                        if(record.getData()) {
                            Keydata keydata = taskSection.getKeydata();
                            ArrayList<Integer> lockNos = new ArrayList<Integer>();
                            for(Keydatadetail keydatadetail : keydata.getUnlocklist()) {
                                // Each lock number is converted with Integer.valueOf so the list
                                // fits putIntegerArrayListExtra.
                                lockNos.add(Integer.valueOf(keydatadetail.getLockno()));
                            }

                            // begintime and endtime go as epoch milliseconds, both placed on the
                            // task's begin date.
                            startActivity(new Intent(TasksActivity.this, ScanActivity.class).putExtra("taskId", keydata.getId()).putExtra("type", 0).putIntegerArrayListExtra("locknos",lockNos).putExtra("keyno", keydata.getKeyno()).putExtra("begintime",getDate(keydata.getBegindate(), keydata.getBegintime()).getTime()).putExtra("endtime",getDate(keydata.getBegindate(), keydata.getEndtime()).getTime()));
                            return;
                        }
                        Toast.makeText(TasksActivity.this, getString(R.string.task_not_exist), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {
                Toast.makeText(TasksActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Variant for a single lock, whose number is passed as a string extra.
     */
    private void isValidTask(final Keydata keydata, final String lockno) {

        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(), keydata.getId()).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if(response.isSuccessful()) {
                    Record<Boolean> record = response.body();
                    if(record != null) {
                        if(record.getData()) {
                            // Unlike the other overload, the scan window is placed on today's
                            // date, not the task's begin date.
                            Date date = Calendar.getInstance().getTime();
                            startActivity(new Intent(TasksActivity.this, ScanActivity.class).putExtra("taskId", keydata.getId()).putExtra("type", 0).putExtra("lockno", lockno).putExtra("keyno", keydata.getKeyno()).putExtra("begintime",getDate(date, keydata.getBegintime()).getTime()).putExtra("endtime",getDate(date, keydata.getEndtime()).getTime()));

                            return;
                        }
                        Toast.makeText(TasksActivity.this, getString(R.string.task_not_exist), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {
                Toast.makeText(TasksActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list when the user returns from LocksActivity or
        // ScanActivity.
        getTasks();
    }

    private void getTasks() {
        Log.d("mydebug", "gettasks ... ...");
        // The field is overwritten on each call, so the callbacks dismiss the dialog of their own call.
        progressDialog = new ProgressDialog(TasksActivity.this);
        progressDialog.show();
        final ProgressDialog dialog = progressDialog;
        // Asks for page 1 with 100 items, so at most the first 100 tasks appear.
        RestfulClient.getClient().getTasks(JApplication.getInstance().getGuard().getToken(),1, 100).enqueue(new Callback<Record<Data<List<Keydata>>>>() {
            @Override
            public void onResponse(Call<Record<Data<List<Keydata>>>> call, Response<Record<Data<List<Keydata>>>> response) {
                // Retrofit returns a null body for non-2xx responses, so those end in the error
                // view below.
                Record<Data<List<Keydata>>> record = response.body();
                Log.d("mydebug", "mk.getResultCode() vv="+record);
                // No row of an earlier load stays; the success path sets the new ones.
                tasksAdapter.setNewData(null);
                if(record != null) {
                    Log.d("mydebug", "mk.getResultCode()="+record.getResultCode());
                    if(record.getResultCode() == 0) {
                        Data<List<Keydata>> data = record.getData();
                        // A total count of zero shows the empty view on the list that was just
                        // cleared.
                        if(data.getTotalcount() > 0) {
                            List<Keydata> list = data.getContent();

                            // The chosen range overwrites each task's begin and end time, so rows
                            // show the window that applies now.
                            for (Keydata item : list) {
                                List<Timerange> timerangelist = item.getTimerangelist();
                                if(timerangelist != null && timerangelist.size() > 0) {
                                    Timerange timerange = getNear(timerangelist);
                                    item.setBegintime(timerange.getBegintime());
                                    item.setEndtime(timerange.getEndtime());
                                }
                            }
                            tasksAdapter.setNewData(list);

                        } else {
                            tasksAdapter.setEmptyView(notDataView);
                        }
                    } else {
                        // A non-zero result code from the server is treated like a failed request.
                        tasksAdapter.setEmptyView(errorView);
                    }
                }else {
                    tasksAdapter.setEmptyView(errorView);
                }
                // Each onResponse branch reaches this dismiss, so the dialog closes whatever the
                // outcome.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<Record<Data<List<Keydata>>>> call, Throwable t) {
                Log.d("mydebug", "xxxxxxxxxxxxx:"+t.toString());
                // Clearing the data first is needed for the error view to show in place of old
                // rows.
                tasksAdapter.setNewData(null);
                tasksAdapter.setEmptyView(errorView);
                dialog.dismiss();
            }
        });
    }

    /**
     * Flattens tasks into one entry flagged true for each task, followed by one entry for each of
     * its unlock details. It applies the same nearest-range override as getTasks. A task whose
     * unlock list is null gets only its own entry.
     */
    private List<TaskSection> getTaskSection(List<Keydata> value) {
        List<TaskSection> taskSections = new ArrayList<TaskSection>();
        for(Keydata keydata : value) {
            List<Timerange> timerangelist = keydata.getTimerangelist();
            if(timerangelist != null && timerangelist.size() > 0) {
                Timerange timerange = getNear(timerangelist);
                keydata.setBegintime(timerange.getBegintime());
                keydata.setEndtime(timerange.getEndtime());
            }
            taskSections.add(new TaskSection(true, keydata));
            List<Keydatadetail> keydatadetails = keydata.getUnlocklist();
            if(keydatadetails != null) {
                for(Keydatadetail keydatadetail : keydatadetails) {
                    taskSections.add(new TaskSection(keydata, keydatadetail));
                }
            }
        }
        return taskSections;
    }

    // Returns the range containing the current time of day, else the next one to start, else the first.
    private Timerange getNear(List<Timerange> list) {
        // Zero-padded 24-hour strings sort in time order, so plain string comparison orders times
        // of day.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String now = format.format(Calendar.getInstance().getTime());
        for(Timerange e : list) {
            final String begintime = format.format(e.getBegintime());
            final String endtime = format.format(e.getEndtime());
            // Both bounds are inclusive. A range whose end is earlier than its start, such as
            // 22:00:00 to 02:00:00, never matches here, because no time is both after the start
            // and before the end.
            if(now.compareToIgnoreCase(begintime) >=0 && now.compareToIgnoreCase(endtime) <= 0){
                return e;
            }
        }

        // With now at 09:15:00 and ranges 08:00:00-09:00:00 and 12:00:00-13:00:00, the first loop
        // finds nothing and this loop returns the 12:00:00 range.
        for(Timerange e : list) {
            final String begintime = format.format(e.getBegintime());
            if(now.compareToIgnoreCase(begintime) <= 0){
                return e;
            }
        }

        // Reached when no range starts later today, for example at 14:00:00 in the case above.
        // Callers pass this method only non-empty lists.
        return list.get(0);
    }
}
