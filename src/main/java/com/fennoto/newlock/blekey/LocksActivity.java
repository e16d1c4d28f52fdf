/*
 * Lists the locks of one key task passed in the intent. Tapping a lock inside the task's allowed
 * period opens ScanActivity with that lock, the task's key numbers and today's time window. A
 * search box narrows the list by lock name and always filters the full list kept in mData. The two
 * isValidTask variants ask the server whether a task still exists before they open ScanActivity.
 * getTaskSection and getNear build header-and-lock sections after choosing the nearest daily time
 * range for each task.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.http.RestfulClient;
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

public class LocksActivity extends BaseActivity{

    private RecyclerView mRecyclerView;
    private LocksAdapter tasksAdapter;
    private ProgressDialog progressDialog;
    private View notDataView;
    private View errorView;
    /**
     * Task received as a Serializable extra; its unlock list is the full lock list shown here.
     */
    private Keydata keydata;
    /**
     * Full, unfiltered lock list; search results go to the adapter through setNewData, which does
     * not reassign this field.
     */
    private List<Keydatadetail> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        keydata = (Keydata) getIntent().getExtras().getSerializable("keydata");
        Log.d("mydebug", new Gson().toJson(keydata));


        // Inflated against the list's parent without attaching; notDataView becomes the adapter's
        // empty view, so it shows whenever the list or a search result is empty.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mData = keydata.getUnlocklist();
        tasksAdapter = new LocksAdapter(mData);
        tasksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Keydatadetail item = (Keydatadetail) adapter.getItem(position);
                // First check: now must lie between the begin date at begin time and the end date
                // at end time, both ends inclusive. A tap outside that span returns without any
                // message.
                long beginTime = getDate(keydata.getBegindate(), keydata.getBegintime()).getTime();
                long endTime = getDate(keydata.getEnddate(), keydata.getEndtime()).getTime();
                long now = Calendar.getInstance().getTime().getTime();
                if (now < beginTime || now > endTime) {
                    return;
                }

                // The current time must also lie within today's allowed time window
                long todayBegin = getDate(Calendar.getInstance().getTime(), keydata.getBegintime()).getTime();
                long todayEnd = getDate(Calendar.getInstance().getTime(), keydata.getEndtime()).getTime();
                // Example: with a window of 08:00:00 to 18:00:00, a tap at 19:00 on a day inside
                // the task's dates passes the first check but fails here, because todayEnd is
                // 18:00 today.
                if (now < todayBegin || now > todayEnd) {
                    return;
                }

                Log.d("mydebug1", new Gson().toJson(keydata));
                Date today = Calendar.getInstance().getTime();

                // keynos keeps the order of keylist.
                String[] keynos = new String[keydata.getKeylist().size()];
                for (int i = 0; i < keydata.getKeylist().size(); i++) {
                    keynos[i] = keydata.getKeylist().get(i).getKeyno();
                }

                // begintime and endtime carry today's window as epoch milliseconds, lockno names
                // the single tapped lock, and the whole task travels as the keydata extra.
                startActivity(new Intent(LocksActivity.this, ScanActivity.class)
                        .putExtra("taskId", keydata.getId())
                        .putExtra("type", 0)
                        .putExtra("lockno", item.getLockno())
                        .putExtra("keyno", keydata.getKeyno())
                        .putExtra("keynos", keynos)
                        .putExtra("begintime", getDate(today, keydata.getBegintime()).getTime())
                        .putExtra("endtime", getDate(today, keydata.getEndtime()).getTime())
                        .putExtra("keydata", keydata)
                );
            }
        });

        mRecyclerView.setAdapter(tasksAdapter);
        tasksAdapter.setEmptyView(notDataView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchmenu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every change of the query text. An empty query matches every lock,
                // because a string always contains the empty string, and that restores the full
                // list.
                List<Keydatadetail> filterList = filter(newText);
                tasksAdapter.setNewData(filterList);
                return false;
            }
        });

        // Hides the second item of searchmenu on this screen.
        menu.getItem(1).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Case-sensitive substring match on lock name, kept in mData order; mData itself is not
     * modified.
     */
    private List<Keydatadetail> filter(String text){
        List<Keydatadetail> filteredModelList = new ArrayList<>();
        for (Keydatadetail model : mData) {
            final String name = model.getLockname();
            if (name.contains(text)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    // Combines the calendar day of date with the time of day of time
    private Date getDate(Date date, Date time) {
        // The result starts from the current instant, and only year through second are
        // overwritten, so it keeps the current milliseconds rather than zero. Example: a day from
        // date and 14:30:05 from time give that day at 14:30:05 in the default time zone.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);

        Calendar result = Calendar.getInstance();
        result.set(dateCalendar.get(Calendar.YEAR),dateCalendar.get(Calendar.MONTH),dateCalendar.get(Calendar.DAY_OF_MONTH),
                timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), timeCalendar.get(Calendar.SECOND));
        return result.getTime();
    }

    private void isValidTask(TaskSection section) {
        // Asks the server, using the guard's token, whether the task id is still valid. Only a
        // successful HTTP response with a body whose data is true opens ScanActivity. A false
        // value shows task_not_exist, and any other response shows nothing.
        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(), section.getKeydata().getId()).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if (response.isSuccessful()) {
                    Record<Boolean> record = response.body();
                    if (record != null) {
                        if (record.getData()) {
                            Keydata keydata = section.getKeydata();
                            ArrayList<Integer> locknos = new ArrayList<>();
                            for (Keydatadetail keydatadetail : keydata.getUnlocklist()) {
                                // Each lock number must be decimal integer text, since it is
                                // parsed with Integer.valueOf.
                                locknos.add(Integer.valueOf(keydatadetail.getLockno()));
                            }
                            startActivity(new Intent(LocksActivity.this, ScanActivity.class)
                                    .putExtra("taskId", keydata.getId())
                                    .putExtra("type", 0)
                                    .putIntegerArrayListExtra("locknos", locknos)
                                    .putExtra("keyno", keydata.getKeyno())
                                    .putExtra("begintime", getDate(keydata.getBegindate(), keydata.getBegintime()).getTime())
                                    .putExtra("endtime", getDate(keydata.getBegindate(), keydata.getEndtime()).getTime())
                            );

                        } else {
                            Toast.makeText(LocksActivity.this, getString(R.string.task_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {
                // Any transport failure shows the generic network error toast, without the
                // failure's detail.
                Toast.makeText(LocksActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same server check as above, but for a single lock. On success it opens ScanActivity with
     * that lockno, today's window and the task itself, the same extras a tap sends except keynos.
     */
    private void isValidTask(Keydata keydata, String lockno) {
        RestfulClient.getClient().isValid(JApplication.getInstance().getGuard().getToken(), keydata.getId()).enqueue(new Callback<Record<Boolean>>() {
            @Override
            public void onResponse(Call<Record<Boolean>> call, Response<Record<Boolean>> response) {
                if (response.isSuccessful()) {
                    Record<Boolean> record = response.body();
                    if (record != null) {
                        if (record.getData()) {
                            Date today = Calendar.getInstance().getTime();
                            startActivity(new Intent(LocksActivity.this, ScanActivity.class)
                                    .putExtra("taskId", keydata.getId())
                                    .putExtra("type", 0)
                                    .putExtra("lockno", lockno)
                                    .putExtra("keyno", keydata.getKeyno())
                                    .putExtra("begintime", getDate(today, keydata.getBegintime()).getTime())
                                    .putExtra("endtime", getDate(today, keydata.getEndtime()).getTime())
                                    .putExtra("keydata", keydata)
                            );
                        } else {
                            Toast.makeText(LocksActivity.this, getString(R.string.task_not_exist), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Boolean>> call, Throwable t) {
                Toast.makeText(LocksActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Flattens tasks into sections: one header per task, then one entry for each lock in its
     * unlock list; a null unlock list leaves only the header. For a task with time ranges, begin
     * and end time are overwritten in place, so the passed objects change.
     */
    private List<TaskSection> getTaskSection(List<Keydata> list) {
        List<TaskSection> taskSections = new ArrayList<>();
        for (Keydata keydata : list) {
            if (keydata.getTimerangelist() != null && keydata.getTimerangelist().size() > 0) {
                Timerange nearTime = getNear(keydata.getTimerangelist());
                keydata.setBegintime(nearTime.getBegintime());
                keydata.setEndtime(nearTime.getEndtime());
            }

            taskSections.add(new TaskSection(true, keydata));

            List<Keydatadetail> keylocks = keydata.getUnlocklist();
            if (keylocks != null) {
                for (Keydatadetail keylock : keylocks) {
                    taskSections.add(new TaskSection(keydata, keylock));
                }

            }
        }
        return taskSections;
    }

    // Picks the range containing the current time, else the next upcoming one, else the first
    private Timerange getNear(List<Timerange> timeranges) {
        // HH:mm:ss is zero-padded 24-hour text, so string order matches time-of-day order.
        // Example: at 12:00:00, ranges 08:00-10:00 and 13:00-15:00 match nothing in the first
        // loop, so the second loop returns 13:00-15:00. At 16:00:00 neither loop matches and the
        // first range is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String nowString = simpleDateFormat.format(Calendar.getInstance().getTime());
        for (Timerange timerange : timeranges) {
            String begin = simpleDateFormat.format(timerange.getBegintime());
            String end = simpleDateFormat.format(timerange.getEndtime());

            // Both ends are inclusive; when ranges overlap, the first one in list order wins.
            if (nowString.compareToIgnoreCase(begin) >= 0 && nowString.compareToIgnoreCase(end) <= 0) {
                return timerange;
            }
        }

        for (Timerange timerange : timeranges) {
            String begin = simpleDateFormat.format(timerange.getBegintime());
            if (nowString.compareToIgnoreCase(begin) <= 0) {
                return timerange;
            }
        }

        // The list must be non-empty; getTaskSection checks that before calling.
        return timeranges.get(0);
    }

}
