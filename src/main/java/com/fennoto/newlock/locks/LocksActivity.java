/*
 * Shows the paged list of locks from the server and lets the user pick one to operate with a
 * Bluetooth key. onCreate wires the adapter, the empty and error views and the load-more listener,
 * then fetches the first page. Each loadMore requests page mPageindex, and setData appends the
 * results and advances the index until all pages are shown. Tapping an item's button stores the
 * lock in selectLock and opens the scanner with request code 9; the scanned device comes back in
 * onActivityResult, which opens the key operation screen for that lock.
 */
package com.fennoto.newlock.locks;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blacklist.KeyOperateActivity;
import com.fennoto.newlock.blekey.ScanActivity;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.LockInfo;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.ut.CustomLoadMoreView;
import com.x4a574d.bletools.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocksActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private LocksAdapter locksAdapter;
    private List<LockInfo> mData = new ArrayList<>();
    private View errorView,notDataView;
    /**
     * mPageindex is the next 1-based page to request; mPageCount is the total page count,
     * recomputed from each successful response.
     */
    private int mPageindex=1,mPageCount=1;
    private static final int PAGE_SIZE = 20;
    private LockInfo selectLock;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();
        mRecyclerView=findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        notDataView=getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView=getLayoutInflater().inflate(R.layout.error_view,(ViewGroup) mRecyclerView.getParent(),false);
        // Tapping the error view retries the same page, since mPageindex only advances in setData.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        locksAdapter=new LocksAdapter(mData);
        locksAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored for onActivityResult, which reads its number and name after the scan
                // returns.
                selectLock=locksAdapter.getItem(position);
                // Request code 9 is later forwarded as the "type" extra to KeyOperateActivity.
                startActivityForResult(new Intent(LocksActivity.this, ScanActivity.class).putExtra("type",9),9);
            }
        });

        mRecyclerView.setAdapter(locksAdapter);
        locksAdapter.setEmptyView(notDataView);
        locksAdapter.setLoadMoreView(new CustomLoadMoreView());
        locksAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){

            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        },mRecyclerView);

        loadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // The guard's flag selects which device type the scanner returned, so the "ble_device"
            // extra is cast to BleDevice here and to BluetoothDevice below.
            if(JApplication.getInstance().getGuard().getWmSdk()){
                BleDevice bleDevice=(BleDevice)data.getExtras().get("ble_device");
                startActivity(new Intent(this,KeyOperateActivity.class)
                        .putExtra("lockno",selectLock.getLockno())
                        .putExtra("lockname",selectLock.getLockname())
                        .putExtra("type",requestCode)
                        .putExtra("ble_device",bleDevice)
                );
            }else {
                BluetoothDevice bluetoothDevice=(BluetoothDevice)data.getExtras().get("ble_device");
                startActivity(new Intent(this,KeyOperateActivity.class)
                        .putExtra("lockno",selectLock.getLockno())
                        .putExtra("lockname",selectLock.getLockname())
                        .putExtra("type",requestCode)
                        .putExtra("ble_device",bluetoothDevice)
                );
            }
        }
    }

    private void loadMore(){
        // A new dialog is created for each request and dismissed in both onResponse and onFailure.
        progressDialog=new ProgressDialog(this);
        progressDialog.show();
        RestfulClient.getClient().getLocks(JApplication.getInstance().getGuard().getToken(),
                mPageindex,PAGE_SIZE)
                .enqueue(new Callback<Record<Data<List<LockInfo>>>>() {
                    @Override
                    public void onResponse(Call<Record<Data<List<LockInfo>>>> call, Response<Record<Data<List<LockInfo>>>> response) {
                        Record<Data<List<LockInfo>>> record= response.body();
                        if(record!=null){
                            if(record.getResultCode()==0){
                                Data<List<LockInfo>> data=record.getData();
                                // A zero total shows the empty view; a non-zero result code or a
                                // null body, as Retrofit returns for error statuses, shows the
                                // error view instead.
                                if(data.getTotalcount()>0){
                                    mPageCount=getPageCount(data.getTotalcount());
                                    if(data.getContent()!=null) setData(data.getContent());
                                }else {
                                    locksAdapter.setEmptyView(notDataView);
                                }
                            }else {
                                locksAdapter.setEmptyView(errorView);
                            }
                        }else {
                            locksAdapter.setEmptyView(errorView);
                        }
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<Data<List<LockInfo>>>> call, Throwable t) {
                        // Lets the adapter show its retry state; the page index is unchanged, so
                        // the next attempt asks for the same page.
                        locksAdapter.loadMoreFail();
                        if(progressDialog.isShowing()) progressDialog.dismiss();
                    }
                });
    }

    /**
     * Rounds up: 45 locks give 45/20 = 2 full pages plus 1 for the remaining 5, so 3 pages.
     */
    private int getPageCount(int count){
        int pageCount;
        pageCount=count/PAGE_SIZE;
        if(count%PAGE_SIZE!=0) pageCount=pageCount+1;
        return pageCount;
    }

    private void setData(List data){
        // The index is advanced before the check, so loading ends once the next index passes
        // mPageCount.
        mPageindex++;
        int size = data == null ? 0 : data.size();
        if (size > 0) {
            locksAdapter.addData(data);
        }
        // With 3 pages, mPageindex becomes 4 after the third page arrives, which is above 3, so
        // loadMoreEnd stops further requests.
        if (mPageindex > mPageCount) {
            locksAdapter.loadMoreEnd();
        } else {
            locksAdapter.loadMoreComplete();
        }
    }
}
