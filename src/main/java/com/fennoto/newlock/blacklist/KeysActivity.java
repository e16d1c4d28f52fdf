/*
 * Loads the guard's keys from the server into a list and lets the user report a key as lost.
 * getKeys fills the adapter or, on an error, swaps in a tappable error view that retries the load.
 * Tapping a row's button opens a confirm dialog, and addBlackKey sends the key number to the
 * server, then reloads the list on success. As in the other screens, each request replaces the
 * shared progressDialog field.
 */
package com.fennoto.newlock.blacklist;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.http.bean.Record;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeysActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private KeysAdapter keyAdapter;
    /**
     * Starts empty and is handed back to the adapter when the server reports zero keys, so the
     * empty view shows.
     */
    private List<KeyInfo> mData = new ArrayList<>();
    private ProgressDialog progressDialog;

    private View error_view;
    private View empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty_view);

        setHomeAndTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both are inflated once; getKeys chooses which one the adapter shows when it has no rows.
        empty_view = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        error_view = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecyclerView.getParent(), false);

        // Tapping the error view reloads the list, so a failed request can be retried.
        error_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getKeys();
            }
        });

        keyAdapter = new KeysAdapter(mData);
        // Fires for the btn_rm child that KeysAdapter registers on each row.
        keyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final KeyInfo key = keyAdapter.getItem(position);
                new MaterialDialog.Builder(KeysActivity.this)
                        .title(getString(R.string.info_hint))
                        .content(getString(R.string.confirm_to_report_loss_of_the_key) + " " + key.getKeyname())
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancle))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The key number, not its name, identifies the key to report as
                                // lost.
                                addBlackKey(key.getKeyno());
                            }
                        })
                        .show();
            }
        });

        mRecyclerView.setAdapter(keyAdapter);
        keyAdapter.setEmptyView(empty_view);
        getKeys();
    }

    /**
     * Result code 0 with totalcount above 0 shows the returned content; a count of 0 resets to the
     * empty list and empty view; a non-zero code, a null body or a network failure shows the retry
     * view. Every path dismisses the progress dialog.
     */
    private void getKeys() {
        progressDialog = new ProgressDialog(KeysActivity.this);
        progressDialog.show();
        RestfulClient.getClient().getKeys(JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Data<List<KeyInfo>>>>() {
                    @Override
                    public void onResponse(Call<Record<Data<List<KeyInfo>>>> call, Response<Record<Data<List<KeyInfo>>>> response) {
                        Record<Data<List<KeyInfo>>> record = response.body();
                        if (record != null) {
                            if (record.getResultCode() == 0){
                                Data<List<KeyInfo>> keys = record.getData();
                                if (keys.getTotalcount() > 0) {
                                    List<KeyInfo> list = keys.getContent();
                                    keyAdapter.setNewData(list);
                                } else {
                                    keyAdapter.setNewData(mData);
                                    keyAdapter.setEmptyView(empty_view);
                                }
                            } else {
                                keyAdapter.setEmptyView(error_view);
                            }
                        } else {
                            keyAdapter.setEmptyView(error_view);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Record<Data<List<KeyInfo>>>> call, Throwable t) {
                        keyAdapter.setEmptyView(error_view);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Code 0 reloads the list through getKeys, which opens its own dialog. Another code shows a
     * toast with the code, for example "(5)", and a null body or network failure only dismisses
     * the dialog.
     */
    private void addBlackKey(String keyno) {
        progressDialog = new ProgressDialog(KeysActivity.this);
        progressDialog.show();
        RestfulClient.getClient().addBlackKey(JApplication.getInstance().getGuard().getToken(), keyno)
                .enqueue(new Callback<Record<String>>() {
                    @Override
                    public void onResponse(Call<Record<String>> call, Response<Record<String>> response) {
                        progressDialog.dismiss();
                        Record<String> result = response.body();
                        if (result != null) {
                            if (result.getResultCode() == 0) {
                                getKeys();
                            } else {
                                Toast.makeText(KeysActivity.this, getString(R.string.failed_to_report_loss_of_the_key) + "(" + result.getResultCode() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<String>> call, Throwable t) {
                        progressDialog.dismiss();
                    }
                });
    }
}
