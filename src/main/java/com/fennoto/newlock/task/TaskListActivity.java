package com.fennoto.newlock.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.ScanActivity;
import com.fennoto.newlock.blekey.TaskSection;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Keydata;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The worker's own unlock requests as sections. Tapping a request edits it, its button deletes it
 * after a confirm, and the menu starts a new one by picking the key in ScanActivity (type 5, which
 * opens TaskEditActivity). The list reloads on every onResume.
 */
public class TaskListActivity extends BaseActivity {
    private TaskAdapter tasksAdapter;
    private ProgressDialog progressDialog;

    private View notDataView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTasks();
            }
        });

        tasksAdapter = new TaskAdapter(new ArrayList<TaskSection>());
        tasksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TaskSection t = (TaskSection) adapter.getItem(position);
                startActivity(new Intent(TaskListActivity.this, TaskEditActivity.class).putExtra("keydata", t.getKeydata()));
            }
        });
        // Only headers register btn_del.
        tasksAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final Keydata k = ((TaskSection) adapter.getItem(position)).getKeydata();
                new MaterialDialog.Builder(TaskListActivity.this)
                        .title(getString(R.string.info_hint))
                        .content(getString(R.string.confirm_delete_request) + " " + k.getSubject())
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancle))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                delTask(k.getId());
                            }
                        })
                        .show();
            }
        });

        mRecyclerView.setAdapter(tasksAdapter);
        tasksAdapter.setEmptyView(notDataView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTasks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 5, 0, R.string.new_request).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 5) {
            startActivity(new Intent(this, ScanActivity.class).putExtra("type", 5));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is created once and shown only if it is not already up.
     */
    private void showProgress() {
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void getTasks() {
        showProgress();
        RestfulClient.getClient().getTasks(JApplication.getInstance().getGuard().getToken(), 1, 100)
                .enqueue(new Callback<Record<Data<List<Keydata>>>>() {
                    @Override
                    public void onResponse(Call<Record<Data<List<Keydata>>>> call, Response<Record<Data<List<Keydata>>>> response) {
                        Record<Data<List<Keydata>>> rx = response.body();
                        if (rx != null && rx.getResultCode() == 0) {
                            Data<List<Keydata>> d = rx.getData();
                            if (d.getTotalcount() > 0 && d.getContent() != null) {
                                tasksAdapter.setNewData(AuditListActivity.getTaskSection(d.getContent()));
                            } else {
                                tasksAdapter.setNewData(new ArrayList<TaskSection>());
                                tasksAdapter.setEmptyView(notDataView);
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

    private void delTask(int id) {
        showProgress();
        RestfulClient.getClient().delTask(JApplication.getInstance().getGuard().getToken(), String.valueOf(id))
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        Record<String> r = response.body();
                        if (r != null && r.getResultCode() == 0) {
                            // getTasks keeps the dialog up and dismisses it.
                            getTasks();
                            return;
                        }
                        Toast.makeText(TaskListActivity.this, "fail->" + (r == null ? response.code() : r.getMsg()), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        Toast.makeText(TaskListActivity.this, getString(R.string.netword_error), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }
}
