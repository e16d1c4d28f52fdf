/*
 * Shows pending key requests fetched from the REST client and lets the user approve or reject each
 * one. onCreate builds the list, its empty and error views and the button handler, then calls
 * getTasks. getTasks loads the requests, flattens them into head and detail rows with
 * getTaskSection, and swaps those rows into the adapter. audit sends the decision for one request
 * and, on success, calls getTasks again so the list matches the server. Both requests share one
 * progress dialog, which is shown before each call and dismissed in each callback.
 */
package com.fennoto.newlock.task;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.TaskSection;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuditListActivity extends BaseActivity {
    private AuditAdapter tasksAdapter;
    private RecyclerView mRecyclerView;
    private ProgressDialog progressDialog;
    /**
     * Backing list given to the adapter at construction; later loads replace the adapter's rows
     * through setNewData.
     */
    private List<TaskSection> mData = new ArrayList<>();

    private View notDataView;
    private View errorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both views are inflated against the list's parent without being attached, so the adapter
        // can show either one as its empty view and tell "no requests" apart from "load failed".
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);

        // Tapping the error view retries the load.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTasks();
            }
        });

        tasksAdapter = new AuditAdapter(R.layout.item_task_section, R.layout.item_task_audit_head, mData);

        tasksAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TaskSection t = (TaskSection) adapter.getItem(position);
                // Only the head's btn_ok and btn_reject have listeners, so t is always a head
                // section here; 1 approves and 2 rejects.
                switch (view.getId()) {
                    case R.id.btn_ok:
                        audit(t, 1);
                        break;
                    case R.id.btn_reject:
                        audit(t, 2);
                        break;
                }

            }
        });

        mRecyclerView.setAdapter(tasksAdapter);
        tasksAdapter.setEmptyView(notDataView);

        getTasks();
    }


    private void getTasks() {
        // The dialog is created once and reused, and the isShowing check keeps a second show from
        // stacking when the dialog is already up.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
        RestfulClient.getClient().getTasks(JApplication.getInstance().getGuard().getToken()
                , 1, 100, "0")
                .enqueue(new Callback<Record<Data<List<Keydata>>>>() {
                    @Override
                    public void onResponse(Call<Record<Data<List<Keydata>>>> call, Response<Record<Data<List<Keydata>>>> response) {
                        Record<Data<List<Keydata>>> rx = response.body();
                        Data<List<Keydata>> d;
                        // A null body, which Retrofit returns for non-2xx responses, or a nonzero
                        // result code both show the error view.
                        if (rx != null) {
                            if (rx.getResultCode() == 0) {
                                d = rx.getData();
                                // With a count of zero, the old rows are cleared so that an
                                // already audited request disappears, and the no-data view is
                                // shown.
                                if (d.getTotalcount() > 0) {
                                    tasksAdapter.setNewData(getTaskSection(d.getContent()));
                                } else {
                                    tasksAdapter.setNewData(new ArrayList<TaskSection>());
                                    tasksAdapter.setEmptyView(notDataView);
                                }
                            } else {
                                tasksAdapter.setEmptyView(errorView);
                            }
                        } else {
                            tasksAdapter.setEmptyView(errorView);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<Data<List<Keydata>>>> call, Throwable t) {
                        tasksAdapter.setEmptyView(errorView);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Each Keydata becomes a head section followed by one row per unlock entry. For example,
     * requests with 3 and 0 entries give 5 rows: head, three details, head. A null unlock list
     * yields only the head. The method is static and uses no activity state.
     */
    static List<TaskSection> getTaskSection(List<Keydata> lists) {
        List<TaskSection> taskSections = new ArrayList<>();
        for (Keydata k : lists) {
            taskSections.add(new TaskSection(true, k));
            List<Keydatadetail> details = k.getUnlocklist();
            if (details != null) {
                for (Keydatadetail detail : details) {
                    taskSections.add(new TaskSection(k, detail));
                }
            }
        }
        return taskSections;
    }


    /**
     * Sends the status for the request that owns the tapped head.
     */
    private void audit(final TaskSection t, int status) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing())
            progressDialog.show();
        RestfulClient.getClient().auditTask(JApplication.getInstance().getGuard().getToken()
                , t.getKeydata().getId()
                , status)
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        Record<String> r = response.body();
                        if (r != null) {
                            if (r.getResultCode() == 0) {
                                // On success the whole list is reloaded from the server instead of
                                // being edited locally.
                                getTasks();
                            } else {
                                // A nonzero result code shows the server's message in a long
                                // toast. A null body shows nothing and only closes the dialog.
                                Toast.makeText(AuditListActivity.this, "fail->" + r.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        // Network or parsing failures are reported through the throwable's text.
                        Toast.makeText(AuditListActivity.this, "fail->" + t.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }
}
