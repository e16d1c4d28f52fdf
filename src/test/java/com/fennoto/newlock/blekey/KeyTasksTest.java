/*
 * Runs the worker's task screens: a task list loaded from the mock server, a download of a task to
 * a key picked in the scanner, the status screen that follows, and a key return. Every task is
 * dated today with a whole-day time range, so the tasks are current whenever the tests run.
 * download and reloadEmpty wrap the steps the list tests share. The status test then opens
 * LockStatusActivity with the intent that download returns.
 */
package com.fennoto.newlock.blekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.model.LockdatasDao;
import com.fennoto.newlock.ut.DataHelper;
import com.x4a574d.blekey.BleKeySdk;
import com.x4a574d.bletools.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class KeyTasksTest extends AppCase {
    /**
     * The replace takes effect only if MANAGER holds "wmSdk":false exactly as written. Otherwise
     * WORKER is the unchanged manager login.
     */
    private static final String WORKER = MANAGER.replace("\"wmSdk\":false", "\"wmSdk\":true,\"fingerlist\":[{\"fingerprintid\":1}]");
    /**
     * Today's date, taken once when the class loads.
     */
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * A JSON fragment for a time range covering all of that day.
     */
    private static final String ALL_DAY = "\"begintime\":\"" + DAY + " 00:00:00\",\"endtime\":\"" + DAY + " 23:59:59\"";

    /** Taps the task's download button, picks the key in the scanner and waits for the status screen. */
    private Intent download(Activity tasks, String keyMac) throws InterruptedException {
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        // The download button of the first row starts the scanner for a result.
        row(list, 0).findViewById(R.id.img_down).performClick();
        Intent scan = shadowOf(tasks).getNextStartedActivityForResult().intent;
        shadowOf(tasks).receiveResult(scan, Activity.RESULT_OK, shadowOf(pick(scan, keyMac, "rd070-K")).getResultIntent());
        // The list starts the status screen only after the download has finished, so the test
        // waits for it.
        waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        Intent status = shadowOf(tasks).getNextStartedActivity();
        assertEquals(LockStatusActivity.class.getName(), status.getComponent().getClassName());
        return status;
    }

    /** A reload on resume that brings no task: no row of the earlier load stays, and the empty view shows. */
    private void reloadEmpty(ActivityController<?> screen) throws InterruptedException {
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        // The empty page is queued before pause and resume, so the reload on resume receives it.
        answer(page(0));
        screen.pause().resume();
        // Row 0 must lose its download button and become the no-data row, which proves no row from
        // the earlier load stays.
        waitFor(() -> row(list, 0).findViewById(R.id.img_down) == null
                && TasksTest.text(row(list, 0), 0).equals(app.getString(R.string.lbl_no_data)));
    }

    @Test
    public void tasksActivity3ShowsARangeAndDownloadsItsTaskToThePickedKey() throws Exception {
        logIn(WORKER);
        // This task nests its locks, dates and time list under unlocklist.
        answer(ok("{\"totalcount\":1,\"content\":[{\"id\":7,\"subject\":\"Inspection\",\"workername\":\"Li\","
                + "\"keylist\":[{\"keyno\":\"2001\"}],\"unlocklist\":[{\"begindate\":\"" + DAY + " 00:00:00\",\"enddate\":\""
                + DAY + " 00:00:00\",\"timelist\":[{" + ALL_DAY + "}],\"locklist\":[{\"lockno\":\"1001\",\"lockname\":\"Gate\"}]}]}]}"));
        ActivityController<TasksActivity3> screen = Robolectric.buildActivity(TasksActivity3.class, new Intent(app, TasksActivity3.class)).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        // The single task fills two rows, and the second holds the button that lists its time
        // ranges.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        row(list, 1).findViewById(R.id.imageView2).performClick();
        MaterialDialog times = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the date range first and then the time range.
        assertEquals("[" + DAY + "~" + DAY + ", 00:00:00~23:59:59]", times.getItems().toString());

        Intent status = download(screen.get(), "00:01:03:E9:07:D1");
        assertEquals(1, status.getIntExtra("keyType", 0));
        assertEquals(7, status.getIntExtra("taskId", 0));
        LockdatasDao records = DataHelper.getInstance().getDaoSession().getLockdatasDao();
        // The download stores one Lockdatas record for the task's lock and key, with event type 0.
        waitFor(() -> records.count() == 1);
        Lockdatas opened = records.loadAll().get(0);
        assertEquals("1001 2001 0", opened.getLockno() + " " + opened.getKeyno() + " " + opened.getEventtype());
        reloadEmpty(screen);
        screen.destroy();
    }

    @Test
    public void tasksActivity2DownloadsATaskWithNoLocksAndAnEmptyReloadLeavesNoRow() throws Exception {
        logIn(WORKER);
        // In this task the dates and timerangelist sit on the task itself, and it has no locks.
        answer(ok("{\"totalcount\":1,\"content\":[{\"id\":9,\"subject\":\"Walk\",\"begindate\":\"" + DAY + " 00:00:00\",\"enddate\":\""
                + DAY + " 00:00:00\",\"keylist\":[{\"keyno\":\"2001\"}],\"timerangelist\":[{" + ALL_DAY + "}]}]}"));
        ActivityController<TasksActivity2> tasks = Robolectric.buildActivity(TasksActivity2.class, new Intent(app, TasksActivity2.class)).setup();
        RecyclerView list = tasks.get().findViewById(R.id.rv_list);
        waitFor(() -> row(list, 0).findViewById(R.id.img_down) != null);
        assertEquals(9, download(tasks.get(), "00:01:03:E9:07:D1").getIntExtra("taskId", 0));
        reloadEmpty(tasks);
        tasks.destroy();
    }

    @Test
    public void lockStatusWritesTheTaskFingersToTheFingerprintKeyAndShowsLiveRows() throws Exception {
        logIn(WORKER);
        // Here unlocklist holds a lock directly, which gives the task a second row.
        answer(ok("{\"totalcount\":1,\"content\":[{\"id\":8,\"subject\":\"Night\",\"workername\":\"Li\",\"begindate\":\"" + DAY
                + " 00:00:00\",\"enddate\":\"" + DAY + " 00:00:00\",\"keylist\":[{\"keyno\":\"2001\"}],\"timerangelist\":[{" + ALL_DAY
                + "}],\"unlocklist\":[{\"lockno\":\"1001\",\"lockname\":\"Gate\"}]}]}"));
        ActivityController<TasksActivity2> tasks = Robolectric.buildActivity(TasksActivity2.class, new Intent(app, TasksActivity2.class)).setup();
        RecyclerView list = tasks.get().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Intent intent = download(tasks.get(), "05:04:03:E9:07:D1");
        // A key at this address yields keyType 3, where the keys in the earlier tests yielded 1.
        assertEquals(3, intent.getIntExtra("keyType", 0));

        LockStatusActivity status = Robolectric.buildActivity(LockStatusActivity.class, intent).setup().get();
        RecyclerView rows = status.findViewById(R.id.rv_list);
        // The status screen starts with a single row.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(shadowOf(status).getOptionsMenu().findItem(R.id.action_fingers).isVisible());
        shadowOf(status).clickMenuItem(R.id.action_fingers);
        // The menu item asks for confirmation, and the two-fingerprint reply is queued before the
        // confirm.
        answer(ok("[{\"id\":1,\"fea\":\"0A1B2C\"},{\"id\":2,\"fea\":\"3D4E5F\"}]"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The progress dialog is not dismissed at the end. It stays open and shows the success
        // text.
        assertEquals(status.getString(R.string.updatefinger_success), progress.getContentView().getText().toString());
        server.takeRequest();
        // The first request is the task list. The fingerprints are then fetched with the task id 8
        // as keydataid.
        assertEquals("/api/v1/app/keydatas/fingerprints?keydataid=8", server.takeRequest().getPath());
        // A refused request (an HTTP error) says so and lets the user close the dialog.
        shadowOf(status).clickMenuItem(R.id.action_fingers);
        server.enqueue(new MockResponse().setResponseCode(500));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        // On an HTTP 500 the dialog shows the status code in its content.
        waitFor(() -> "error:500".equals(refused.getContentView().getText().toString()));
        assertTrue(shadowOf(refused).isCancelable());

        BleKeySdk.getInstance().disconnectFromKey();
        // A disconnect from the key adds a second row while the screen is still open.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        status.finish();
        tasks.destroy();
        // Destroyed without finish(), as on a configuration change, the screen leaves the bus.
        ActivityController<LockStatusActivity> rotated = Robolectric.buildActivity(LockStatusActivity.class, intent).setup();
        rotated.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(rotated.get()));
    }

    @Test
    public void retunBackReadsTheKeyAndGivesItBack() throws Exception {
        logIn(WORKER);
        // The give-back reply carries a JSON string as its data.
        answer(ok("\"\""));
        BleDevice key = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:01:03:E9:07:D2"));
        RetunBackActivity back = Robolectric.buildActivity(RetunBackActivity.class,
                new Intent(app, RetunBackActivity.class).putExtra("ble_device", key)).setup().get();
        RecyclerView rows = back.findViewById(R.id.rv_list);
        // Three status rows appear, and the last reports the return.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        RecordedRequest giveback = server.takeRequest();
        // The key is given back by a POST naming key 2002.
        assertEquals("POST /api/v1/app/keydatas/2002", giveback.getMethod() + " " + giveback.getPath());
        assertEquals(back.getString(R.string.give_back_key_successfully), ((Status) ((LockControlAdapter) rows.getAdapter()).getItem(2)).getName());
    }
}
