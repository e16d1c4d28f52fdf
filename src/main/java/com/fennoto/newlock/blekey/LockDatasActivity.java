/*
 * Lists lock records from the server for a date range, in pages of PAGE_SIZE. The Intent's begin
 * and end times are sent as yyyy-MM-dd strings along with a 1-based page index. Each successful
 * page is appended and the index advanced, and load-more ends once the index passes the page count
 * worked out from the total. initView starts the first load and shows a progress dialog, which the
 * response or failure dismisses. Later pages load as the list scrolls, and a tap on the error view
 * asks again for the current page.
 */
package com.fennoto.newlock.blekey;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Lockdata;
import com.fennoto.newlock.ut.CustomLoadMoreView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockDatasActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private LockDatasAdapter datasAdapter;
    /**
     * Only dates are sent, so times within a day are dropped. For example, 10:30 and 23:59 on the
     * same day give the same string.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    private String mBeginTime,mEndTime;
    private View notDataView,errorView;
    private static final int PAGE_SIZE=10;
    /**
     * The 1-based next page to request. Only setData advances it.
     */
    private int mPageindex=1;
    /**
     * Stays 1 until a response with a positive total sets it.
     */
    private int mPageCount=1;
    private List<Lockdata> mData=new ArrayList<>();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();
        long timeB = getIntent().getLongExtra("begintime",0);
        long timeE = getIntent().getLongExtra("endtime",0);
        mBeginTime = simpleDateFormat.format(new Date(timeB));
        mEndTime = simpleDateFormat.format(new Date(timeE));
        initView();
    }

    private void initView() {
        mRecyclerView=(RecyclerView)findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Inflated against the RecyclerView's parent so that its layout params fit, without being
        // attached there.
        notDataView=getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(),false);
        errorView =getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(),false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPageindex has not advanced after a failure, so a retry asks for the same page.
                loadMore();
            }
        });
        datasAdapter =new LockDatasAdapter(mData);
        mRecyclerView.setAdapter(datasAdapter);
        datasAdapter.setLoadMoreView(new CustomLoadMoreView());
        datasAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        },mRecyclerView);
        loadMore();

        progressDialog=new ProgressDialog(this);
        progressDialog.show();
    }

    private void loadMore(){
        RestfulClient.getClient().getData(JApplication.getInstance().getGuard().getToken(),mBeginTime,mEndTime,mPageindex,PAGE_SIZE).enqueue(new Callback<Record<Data<List<Lockdata>>>>() {
            @Override
            public void onResponse(Call<Record<Data<List<Lockdata>>>> call, Response<Record<Data<List<Lockdata>>>> response) {
                Record<Data<List<Lockdata>>> record=response.body();
                if(record!=null){
                    Gson gson = new Gson();
                    Log.d("mydebug",gson.toJson(record));
                    // A resultCode of 0 means success. Any other code shows errorView and marks
                    // the load as failed.
                    if(record.getResultCode()==0){
                        Data<List<Lockdata>> data=record.getData();
                        // A zero total shows the empty view instead. A page with null content
                        // skips setData, so the index and the load-more state stay as they were.
                        if(data.getTotalcount()>0){ //有列表
                            mPageCount=getPageCount(data.getTotalcount());
                            if(data.getContent()!=null){
                                setData(data.getContent());
                            }
                        }else {
                            datasAdapter.setEmptyView(notDataView);
                        }
                    }
                    else {
                        datasAdapter.setEmptyView(errorView);
                        datasAdapter.loadMoreFail();
                    }
                }else{
                    // A null body, for example from an unsuccessful HTTP response, is handled like
                    // an error code.
                    datasAdapter.setEmptyView(errorView);
                    datasAdapter.loadMoreFail();
                }
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Record<Data<List<Lockdata>>>> call, Throwable t) {
                // On a network failure the index is kept, so the next load asks for the same page.
                datasAdapter.loadMoreFail();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }


    /**
     * Rounds up: a total of 25 gives 25/10 = 2 plus 1 for the remainder, so 3 pages. A total of 20
     * gives exactly 2.
     */
    private int getPageCount(int totalCount){
        int pageCount=totalCount/PAGE_SIZE;
        if(totalCount%PAGE_SIZE!=0){
            pageCount+=1;
        }
        return pageCount;
    }

    private void setData(List data){
        // The index advances even for an empty page, so the end check below still progresses.
        mPageindex++;
        int size=data==null?0:data.size();
        if(size>0){
            datasAdapter.addData(data);
        }
        // mPageindex is now the next page to request
        if(mPageindex > mPageCount){
            datasAdapter.loadMoreEnd();
        }else{
            datasAdapter.loadMoreComplete();
        }
    }
}
