/*
 * Shows a running list of key and lock status messages for one task and, for one key type, lets
 * the user replace the fingerprint data on the key. The list starts with one connected-key entry,
 * and each Status posted on EventBus is appended to it. Each DownStatusEvent instead updates a
 * shared progress dialog, and its status code decides whether the dialog can be cancelled. The
 * fingerprint flow downloads features from the server, posts them as a DownFingerEvent and asks
 * the key SDK to delete fingerprints; later progress arrives as events. Leaving through finish
 * also disconnects from the key.
 */
package com.fennoto.newlock.blekey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.DownFingerEvent;
import com.fennoto.newlock.event.DownStatusEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.FingerFea;
import com.x4a574d.blekey.BleKeySdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockStatusActivity extends BaseActivity {

    private List<Status> statusList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private LockStatusAdapter controlAdapter;
    private MaterialDialog materialDlg;
    /**
     * Read from the launching intent in onCreate; only the value 3 shows the fingerprint menu
     * item.
     */
    private int keyType = 0;
    private int taskId = 0;
    private List<FingerFea> fingerFeas = new ArrayList<>();
    private MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();
        // The subscription is removed in finish(), or in onDestroy when the screen is destroyed
        // without finishing, so events keep arriving for as long as the screen is open.
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // This first row is added here rather than by an event, so the list is not empty when the
        // screen opens.
        statusList.add(new Status(getString(R.string.connect_key_sucess), "", getString(R.string.please_switch_the_lock), new Date()));
        controlAdapter = new LockStatusAdapter(statusList);
        mRecyclerView.setAdapter(controlAdapter);

        // getExtras() must be non-null; a missing int extra reads as 0. Both values are read
        // before the system builds the options menu, which depends on keyType.
        keyType = getIntent().getExtras().getInt("keyType");
        taskId = getIntent().getExtras().getInt("taskId");



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fingers, menu);
        menuItem = menu.getItem(0);
        // The first item of menu_fingers is shown only when keyType is 3.
        menuItem.setVisible(keyType ==3);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_fingers) {
            // Asks for confirmation first; only the positive button starts doFingers.
            materialDlg = new MaterialDialog.Builder(this)
                    .title(getString(R.string.info_hint))
                    .content(getString(R.string.update_finger_confirm))
                    .positiveText(getString(R.string.yes))
                    .negativeText(getString(R.string.cancle))
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                doFingers();
                            }
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void doFingers() {

        // Replaces materialDlg with a non-cancelable, indeterminate progress dialog that
        // showMessage then reuses for every later status line.
        materialDlg = new MaterialDialog.Builder(this)
                .title(getString(R.string.info_hint))
                .content(R.string.downfingering)
                .progress(true, -1)
                .cancelable(false)
                .build();

        materialDlg.show();

        RestfulClient.getClient().getFingers(JApplication.getInstance().getGuard().getToken(), taskId)
                .enqueue(new Callback<Record<List<FingerFea>>>() {
                    @Override
                    public void onResponse(Call<Record<List<FingerFea>>> call, Response<Record<List<FingerFea>>> response) {
                        Record<List<FingerFea>> record = response.body();
                        if (record != null) {
                            if (record.getResultCode() == 0) {
                                // A non-empty list is posted as a DownFingerEvent, then the SDK's
                                // deleteFingerprint is called with 0. The one-argument showMessage
                                // leaves the dialog non-cancelable, so the user waits for the next
                                // DownStatusEvent.
                                fingerFeas = record.getData();
                                if (fingerFeas != null && fingerFeas.size() > 0) {
                                    EventBus.getDefault().post(new DownFingerEvent(fingerFeas));
                                    BleKeySdk.getInstance().deleteFingerprint(0);
                                    showMessage(getString(R.string.delfingering));
                                } else {
                                    // An empty list, a non-zero result code, a missing body and a
                                    // network failure all end with status 1, which lets the user
                                    // dismiss the dialog.
                                    showMessage(getString(R.string.nofinger), 1);
                                }

                            } else {
                                showMessage("error:" + record.getStatusCode(), 1);
                            }
                        } else {
                            showMessage("error:" + response.code(), 1);
                        }
                    }

                    @Override
                    public void onFailure(Call<Record<List<FingerFea>>> call, Throwable t) {
                        showMessage(getString(R.string.netword_error) + "  " + t.getMessage(), 1);
                    }
                });

    }

    /**
     * Reuses materialDlg, reopening it if it was closed, and replaces its text; materialDlg must
     * already exist.
     */
    private void showMessage(String msg) {
        if (!materialDlg.isShowing()) {
            materialDlg.show();
        }

        materialDlg.setContent(msg);
    }


    /**
     * Status 0 keeps the dialog open, and 1 lets the user cancel it with the back key or an
     * outside touch. Any other value closes it right after its text is set.
     */
    private void showMessage(String msg, int status) {
        showMessage(msg);
        switch (status) {
            case 0:
                materialDlg.setCancelable(false);
                break;
            case 1:
                materialDlg.setCancelable(true);
                materialDlg.setCanceledOnTouchOutside(true);
                break;
            default:
                materialDlg.dismiss();
                break;
        }
    }


    @Override
    public void finish() {
        // Only this path disconnects from the key; a destroy without finish leaves the connection
        // as it is.
        EventBus.getDefault().unregister(this);
        BleKeySdk.getInstance().disconnectFromKey();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish may already have unregistered, so registration is checked first.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownStatusEvent(DownStatusEvent event) {
        showMessage(event.getMsg(), event.getStatus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(Status status) {
        showStatus(status);
    }


    /**
     * The subscriber already runs on the main thread, where runOnUiThread runs the block at once;
     * scrolling to the last index keeps the newest status in view.
     */
    private void showStatus(final Status status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlAdapter.addData(status);
                mRecyclerView.scrollToPosition(controlAdapter.getItemCount() - 1);
            }
        });
    }
}
