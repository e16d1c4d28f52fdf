/*
 * Home screen fragment: a header with the guard's name and the local lock-record count sits above
 * a three-column grid of function buttons. onCreate builds the button list once, choosing buttons
 * by the current guard's manager flag, and onCreateView hands that list to the adapter. Each click
 * maps a button id to an activity. The count label stays current through an EventBus subscription
 * made in onCreate and removed in onDestroy, and the task badge is fetched from the server again
 * on every onResume. The host activity must implement OnFragmentInteractionListener, as onAttach
 * checks.
 */
package com.fennoto.newlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.active.SelectActivity;
import com.fennoto.newlock.blacklist.BlackKeysActivity;
import com.fennoto.newlock.blacklist.KeysActivity;
import com.fennoto.newlock.blekey.LockDatasActivity;
import com.fennoto.newlock.blekey.ScanActivity;
import com.fennoto.newlock.calendar.CalendarActivity;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.home.HomeAdapter;
import com.fennoto.newlock.home.HomeButton;
import com.fennoto.newlock.home.LockData;
import com.fennoto.newlock.home.MultiItem;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.locks.LocksActivity;
import com.fennoto.newlock.model.Lockdata;
import com.fennoto.newlock.task.AuditListActivity;
import com.fennoto.newlock.task.TaskListActivity;
import com.fennoto.newlock.ut.DataHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment3.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment3#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment3 extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView homeGridView;
    private HomeAdapter homeGridAdapter;
    /**
     * Raw list shared with the adapter. The span lookup casts each entry to MultiItem and the
     * click handler casts it to HomeButton, so every entry must be both.
     */
    private List buttonList = new ArrayList();
    /**
     * Assigned when the header is inflated. It stays null until onCreateView, which is why
     * setLabelText checks for null.
     */
    private BootstrapLabel main_tv_data;

    private boolean isManager =true;
    /**
     * Saved for initView, which inflates the header after the grid is set up.
     */
    private LayoutInflater mInflater;

    public HomeFragment3() {
        // Required empty public constructor
    }
    public static HomeFragment3 newInstance(String param1, String param2) {
        return new HomeFragment3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the list is complete by the time the adapter is built.
        // getString works here because the fragment is already attached.
        initHomeButtonList();
        // Registration lasts until onDestroy, so onDataChange can also fire while the view is torn
        // down.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_home3, container, false);
        // initView uses mInflater, so it must be assigned first, as the line above does.
        initView(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, so the badge reflects tasks
        // changed in other screens.
        refreshTaskCount();
    }

    /**
     * Number of leading adapter entries refreshList keeps; any entries past this index are removed
     * before new lock rows are added.
     */
    private int maxId = 5;

    /**
     * Only the label with id main_tv_data is updated; any other label passed in is left as is.
     */
    private void setLabelText(BootstrapLabel btn,long count){
        if(btn==null) return;
        if(btn.getId()==R.id.main_tv_data){
            btn.setMarkdownText("{fa_lock} " + count);
        }
    }
    private void initGuardProperty(View topView){
        TextView guardName= topView.findViewById(R.id.tv_guard_name);
        guardName.setText(JApplication.getInstance().getGuard().getWorkername());

        main_tv_data= topView.findViewById(R.id.main_tv_data);
        // Shows how many lock records are stored locally through the DAO, not a server value.
        setLabelText(main_tv_data,DataHelper.getInstance().getDaoSession().getLockdatasDao().count());
    }
    private void initView(View view){
        homeGridView=view.findViewById(R.id.gridview);
        // A row has 3 spans, and each item takes the number of spans its getSpanSize returns.
        homeGridView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        homeGridAdapter =new HomeAdapter(buttonList);
        // Looks up buttonList by position, so the adapter positions this lookup receives must
        // index buttonList directly.
        homeGridAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                MultiItem item = (MultiItem)buttonList.get(position);
                return item.getSpanSize();
            }
        });
        homeGridView.setAdapter(homeGridAdapter);
        homeGridAdapter.openLoadAnimation();

        // Inflated against the grid's parent but not attached (false), because the adapter adds it
        // as a header.
        View headerView=mInflater.inflate(R.layout.home_top_view, (ViewGroup) homeGridView.getParent(), false);
        homeGridAdapter.addHeaderView(headerView);
        // Must run after the header is inflated, because it looks up the header's views and stores
        // main_tv_data.
        initGuardProperty( headerView);

        homeGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatches on the button's id, not its position, so manager-only buttons can be
                // missing without shifting the mapping. Ids with no case, such as 11, do nothing.
                int buttonId = ((HomeButton)buttonList.get(position)).getId();
                switch (buttonId){
                    case 0://任务管理
                        // Opened by class name through showActivity rather than by a class
                        // literal.
                        showActivity("com.fennoto.newlock.blekey.TasksActivity");
                        break;
                    case 1://开门记录
                        // The request code 0x1000 must match the one checked in onActivityResult.
                        startActivityForResult(new Intent(getContext(), CalendarActivity.class), 0x1000);
                        break;
                    case 2://钥匙登记
                        // ScanActivity serves both registrations: type 1 here for keys and type 2
                        // below for locks.
                        startActivity(new Intent(getContext(), ScanActivity.class).putExtra("type",1));
                        break;
                    case 3://系统设置
                        showActivity("com.fennoto.newlock.others.ParamterActivity");
                        break;
                    case 4://锁登记
                        startActivity(new Intent(getContext(), ScanActivity.class).putExtra("type",2));

                        break;
                    case 5://开锁申请
                        startActivity(new Intent(getContext(), TaskListActivity.class));
                        break;
                    case 6://开锁审批
                        startActivity(new Intent(getContext(), AuditListActivity.class));
                        break;
                    case 7://黑名单
                        startActivity(new Intent(getContext(), BlackKeysActivity.class));
                        break;
                    case 8://钥匙挂失
                        startActivity(new Intent(getContext(), KeysActivity.class));
                        break;
                    case 9://锁更换
                        startActivity(new Intent(getContext(), LocksActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(getContext(), SelectActivity.class));
                        break;
                    case 12:
                        // Opens the address in an external app through ACTION_VIEW rather than
                        // inside this app.
                        Uri uri = Uri.parse("https://station.example");
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(uri);
                        startActivity(it);
                        break;

                }
            }
        });
    }

    /**
     * Only handles the calendar request; other request codes go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0x1000) {
            // The calendar's result extras are forwarded unchanged
            // to LockDatasActivity.
            if(resultCode==Activity.RESULT_OK){
                startActivity(new Intent(getContext(), LockDatasActivity.class).putExtras(data.getExtras()));
            }
        }
    }
    /**
     * Asynchronous request authorised with the guard's token. The badge changes only when a body
     * arrives with result code 0. Failures and other codes are only logged.
     */
    private void refreshTaskCount(){
        Call<Record<Integer>> call = RestfulClient.getClient().getTaskCount(JApplication.getInstance().getGuard().getToken());
        call.enqueue(new Callback<Record<Integer>>() {
            @Override
            public void onResponse(Call<Record<Integer>> call, Response<Record<Integer>> response) {
                Log.d("mydebug", "" + response.code());
                Record<Integer> record = response.body();
                if (record != null) {
                    if (record.getResultCode() == 0) {
                        // On Android, Retrofit delivers callbacks on the main thread, so the
                        // adapter can be touched here directly.
                        homeGridAdapter.setTaskBadge(record.getData());
                        homeGridAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Record<Integer>> call, Throwable t) {
                Log.d("mydebug", t.toString());
            }
        });

    }
    /**
     * Resolves the activity class by its fully qualified name at run time, using reflection.
     */
    private void showActivity(String activityName) {
        Intent intent = null;
        try {
            intent = new Intent(getContext(),Class.forName(activityName));
        } catch (ClassNotFoundException e) {
            Log.d("mydebug",e.toString());
            e.printStackTrace();
        }
        startActivity(intent);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement the listener
     * interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate. Without it the bus would keep a reference to this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the label can be updated here even
     * if the event was posted elsewhere. The count is read again from the DAO; the event's
     * contents are not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangedEvent event) {
        long count= DataHelper.getInstance().getDaoSession().getLockdatasDao().count();
        setLabelText(main_tv_data,count);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * The order of the calls sets the grid order. Ids 6, 4, 2, 7, 8 and 9 are added only when
     * getIsmanager() is greater than 0. Each id must match a case in the click switch.
     */
    private void initHomeButtonList() {

        buttonList.add(new HomeButton(0, getString(R.string.my_task),R.drawable.task_128));
        buttonList.add(new HomeButton(5,getString(R.string.unlock_request),R.drawable.shenqing_128));
        if(JApplication.getInstance().getGuard().getIsmanager()>0)
            buttonList.add(new HomeButton(6,getString(R.string.unlock_Approvals),R.drawable.shenhe_128));
        buttonList.add(new HomeButton(1, getString(R.string.operation_log), R.drawable.worklogs_128));
        if(JApplication.getInstance().getGuard().getIsmanager()>0) {
            buttonList.add(new HomeButton(4, getString(R.string.lock_registration), R.drawable.reglock_128));
            buttonList.add(new HomeButton(2, getString(R.string.key_registration), R.drawable.key_128));
            buttonList.add(new HomeButton(7, getString(R.string.blacklist), R.drawable.ctl_key_blacklist_128));
            buttonList.add(new HomeButton(8, getString(R.string.report_loss_of_key), R.drawable.ctl_key_loss_128));
            buttonList.add(new HomeButton(9, getString(R.string.replace_lock), R.drawable.ctl_lock_replace_128));
        }
        buttonList.add(new HomeButton(12, "Verify station", R.drawable.ble_lock_128));
        buttonList.add(new HomeButton(3, getString(R.string.system_parameters), R.drawable.setting_128));
    }

    /**
     * Trims the adapter down to its first maxId entries, removing from the end, then appends the
     * given records as LockData rows. For example, with 8 entries and maxId 5, it removes indices
     * 7, 6 and 5. Nothing is appended when the list is empty.
     */
    private void refreshList(List<Lockdata> list) {
        int dCount=homeGridAdapter.getData().size();
        if(dCount>maxId) {
            for (int s = dCount; s >maxId; s--) {
                homeGridAdapter.remove(s - 1);
            }
        }
        List<LockData> lds = new ArrayList<LockData>();
        for(Lockdata item:list){
            lds.add(new LockData(item.getId().intValue(),item.getLockname(),item.getOpttime()));

        }
        if (lds.size() > 0)
            homeGridAdapter.addData(lds);
    }
    /**
     * Requests page 1 with a page size of 5, from a fixed start date through today formatted as
     * yyyy-MM-dd. The result reaches refreshList only when the result code is 0 and totalcount is
     * positive.
     */
    private void getLastLockData() {
        Date d = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(d);
        Call<Record<Data<List<Lockdata>>>> call = RestfulClient.getClient().getData(JApplication.getInstance().getGuard().getToken(), "2019-04-01", dateStr, 1, 5);

        call.enqueue(new Callback<Record<Data<List<Lockdata>>>>() {
            @Override
            public void onResponse(Call<Record<Data<List<Lockdata>>>> call, Response<Record<Data<List<Lockdata>>>> response) {
                Record<Data<List<Lockdata>>> record = response.body();
                if (record != null) {
                    if (record.getResultCode() == 0) {
                        Data<List<Lockdata>> data = record.getData();
                        if (data.getTotalcount() > 0) {
                            // Assumes getData() is non-null once the result code is 0; a null
                            // value would throw a NullPointerException here.
                            refreshList(data.getContent());
                        }
                    }
                }
            }

            // Failures are ignored, leaving the current grid unchanged.
            @Override
            public void onFailure(Call<Record<Data<List<Lockdata>>>> call, Throwable t) {
            }
        });
    }


}
