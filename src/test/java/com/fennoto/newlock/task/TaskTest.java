/*
 * Tests the key-request flows end to end under Robolectric: a worker's own list with edit, delete
 * and a new request begun from a key scan; the new-request form's refusals and the body it posts;
 * a manager's approval list with the home badge; and the time-range dialog. The static helpers
 * home, layout, row and pickKey give each step the views a user would tap, and other tests use
 * home as well. Requests are checked by draining the shared mock server in arrival order, so each
 * reply is queued before the action that triggers it.
 */
package com.fennoto.newlock.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.MainActivity;
import com.fennoto.newlock.blekey.ScanActivity;
import com.fennoto.newlock.calendar.CalendarActivity;
import com.fennoto.newlock.home.HomeButton;
import com.fennoto.newlock.widgets.datetimepicker.RangeTimePickDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TaskTest extends AppCase {
    /** A worker whose codes are the factory ones, so a new simulated key connects. */
    static final String WORKER = "{\"id\":2,\"token\":\"t2\",\"ismanager\":0,\"workername\":\"Wang Worker\",\"wmSdk\":false}";

    /**
     * Builds one request as JSON with key 2001, lock 1002 Pump room in Maintenance, a one-week
     * date span and one 08:00–12:00 range. Lists show each such request as a request row plus a
     * lock row, so one request gives 2 items and two give 4.
     */
    static String request(int id, String subject) {
        return "{\"id\":" + id + ",\"subject\":\"" + subject + "\",\"workername\":\"Wang Worker\",\"keyno\":\"2001\","
                + "\"begindate\":\"2024-05-01 00:00:00\",\"enddate\":\"2024-05-08 00:00:00\",\"timerangelist\":"
                + "[{\"begintime\":\"2024-05-01 08:00:00\",\"endtime\":\"2024-05-01 12:00:00\"}],"
                + "\"unlocklist\":[{\"lockno\":\"1002\",\"lockname\":\"Pump room\",\"deptname\":\"Maintenance\"}]}";
    }

    /** Home as the user sees it; taps the button with the given id. */
    public static ActivityController<MainActivity> home(MockWebServer server, int buttonId) throws InterruptedException {
        // Home sends one request while it is set up; this reply and the takeRequest below consume
        // it, so a test's later takeRequest calls start with that test's own requests.
        server.enqueue(new MockResponse().setBody(ok("0")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        server.takeRequest();
        RecyclerView grid = main.get().findViewById(R.id.gridview);
        layout(grid);
        List<?> buttons = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < buttons.size(); i++) {
            // Adapter position 0 is not a button, so data index i sits at position i + 1; if no
            // button has the id, nothing is tapped.
            if (((HomeButton) buttons.get(i)).getId() == buttonId) grid.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
        }
        return main;
    }

    public static void layout(RecyclerView list) {
        // Without a measure and layout pass the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null; a 480 by 3000 frame holds every row these
        // tests read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
    }

    /** The texts of a row's views, joined by spaces. */
    public static String row(RecyclerView list, int position, int... ids) {
        // Laid out again on every call, so rows bound after a reload are found.
        layout(list);
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText());
        return texts.toString();
    }

    /** The key appears in ScanActivity's scan and is tapped. */
    static void pickKey(ScanActivity scan, String mac) {
        // Lets 300 ms of main-looper work run before the registered scan callbacks are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BluetoothDevice key = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(key).setName("B030 key");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every registered callback gets the same simulated key with RSSI -60 and an empty
            // scan record.
            callback.onLeScan(key, -60, new byte[0]);
        }
        // Runs what the callbacks posted to the main thread, so the key appears as the scan list's
        // first row before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = scan.findViewById(R.id.layout_scan);
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void ownRequestsListAreDeletedAfterAConfirmAndEditedAndANewOneStartsWithTheKeyScan() throws Exception {
        logIn(WORKER);
        // Home button 5 starts the worker's own list.
        Intent open = shadowOf(home(server, 5).get()).getNextStartedActivity();
        // Queued before the list is built, since the first page is fetched while the list is set
        // up.
        answer(page(1, request(7, "Pump room check")));
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // The own list asks for page 1 with 100 per page and no approval filter.
        assertEquals("/api/v1/app/keydatas?page=1&pagesize=100", server.takeRequest().getPath());
        assertEquals("Pump room check 2024-05-01~2024-05-08 08:00~12:00", row(rows, 0, R.id.tv_subject, R.id.tv_dates, R.id.tv_times));
        assertEquals("Maintenance Pump room", row(rows, 1, R.id.tv_dept, R.id.tv_lock));

        // Tapping a request edits it: the form is filled from it and saving puts it back.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        answer(ok("\"7\""));
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT /api/v1/app/keydatas/7 HTTP/1.1", put.getRequestLine());
        // The loaded 08:00–12:00 range goes back as pairs with seconds and its end unchanged at
        // 12:00:00, unlike a range picked in the dialog.
        assertTrue(put.getBody().readUtf8().contains("\"timerangelist\":[[\"08:00:00\",\"12:00:00\"]]"));

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_del).performClick();
        answer(ok("\"1 deleted\""));
        // Two replies, in the order they are asked for: the DELETE, then the reload of the list,
        // now empty.
        answer(page(0));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Five requests by now: home's, the first page, the PUT, the DELETE and the reload; after
        // the reload a single row is left.
        waitFor(() -> server.getRequestCount() == 5 && rows.getAdapter().getItemCount() == 1);
        // Takes the DELETE; the reload request stays unread.
        assertEquals("DELETE /api/v1/app/keydatas/7 HTTP/1.1", server.takeRequest().getRequestLine());

        // Menu item 5 opens the key scan for a new request.
        shadowOf(list).clickMenuItem(5);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        pickKey(scan, "00:00:03:E9:07:D1");
        Intent form = shadowOf(scan).getNextStartedActivity();
        assertEquals(TaskEditActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("00:00:03:E9:07:D1", ((BluetoothDevice) form.getParcelableExtra("ble_device")).getAddress());
        assertTrue(scan.isFinishing());
    }

    /**
     * Submits and expects the toast for the first missing field; it does not check the server.
     */
    private void submitRefused(TaskEditActivity edit, int message) {
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals(edit.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormRefusesWhatIsMissingThenPostsKeyLocksDatesTimesAndSubject() throws Exception {
        logIn(WORKER);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("type", 5)).setup().get();
        pickKey(scan, "00:00:03:E9:07:D1");
        TaskEditActivity edit = Robolectric.buildActivity(TaskEditActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // The key number 2001 reaches the form without any server request, as the count of one
        // after the lock pick shows.
        waitFor(() -> "2001".equals(((TextView) edit.findViewById(R.id.tv_key)).getText().toString()));
        // Refusals come in a fixed order (subject, lock, dates, times), so each step fills the
        // field the previous refusal named.
        submitRefused(edit, R.string.task_no_subject);
        ((EditText) edit.findViewById(R.id.et_subject)).setText("Pump room check");
        submitRefused(edit, R.string.task_no_lock);

        answer(page(2, "{\"lockno\":\"1001\",\"lockname\":\"North gate\"}", "{\"lockno\":\"1002\",\"lockname\":\"Pump room\"}"));
        edit.findViewById(R.id.tv_locks).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog locks = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the second lock, 1002 Pump room, which the posted locknos must hold.
        locks.setSelectedIndices(new Integer[]{1});
        locks.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("/api/v1/app/locks/tree", server.takeRequest().getPath());
        submitRefused(edit, R.string.task_no_dates);

        // The calendar's preset range, the last seven days, is committed.
        edit.findViewById(R.id.tv_dates).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
        calendar.findViewById(R.id.tv_commit).performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        submitRefused(edit, R.string.task_no_times);
        // Only the lock list has been fetched; none of the refused submissions sent anything.
        assertEquals(1, server.getRequestCount());

        edit.findViewById(R.id.tv_times).performClick();
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker from = times.findViewById(R.id.fromtimepicker), to = times.findViewById(R.id.totimepicker);
        from.setHour(8);
        from.setMinute(0);
        to.setHour(12);
        to.setMinute(0);
        times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's choice reach the form before submitting.
        shadowOf(Looper.getMainLooper()).idle();
        answer(ok("\"9\""));
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);

        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/v1/app/keydatas HTTP/1.1", post.getRequestLine());
        JsonObject body = JsonParser.parseString(post.getBody().readUtf8()).getAsJsonObject();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals("\"2001\" [\"2001\"] [\"1002\"] \"Pump room check\"", body.get("keyno") + " " + body.get("keynos")
                + " " + body.get("locknos") + " " + body.get("subject"));
        assertEquals("[\"" + day.format(weekAgo.getTime()) + "\",\"" + day.format(new java.util.Date()) + "\"]",
                body.get("daterange").toString());
        // A picked end keeps its minute but gets second 59, so 12:00 goes out as 12:00:59 while
        // the start stays 08:00:00.
        assertEquals("[[\"08:00:00\",\"12:00:59\"]]", body.get("timerangelist").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void approvalsListPendingRequestsRejectAndApproveReloadAndTheHomeBadgeFollows() throws Exception {
        logIn(MANAGER);
        // Home button 6 starts the approval list; the controller is kept so home can be paused and
        // resumed later.
        ActivityController<MainActivity> main = home(server, 6);
        answer(page(2, request(7, "Pump room check"), request(8, "Gate")));
        AuditListActivity audit = Robolectric.buildActivity(AuditListActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = audit.findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Approvals ask for the same first page, filtered by approved=0.
        assertEquals("/api/v1/app/keydatas?page=1&pagesize=100&approved=0", server.takeRequest().getPath());
        // Here the times keep their seconds, and the worker name follows a fixed label.
        assertEquals("2024-05-01~2024-05-08 08:00:00~12:00:00 申请人:Wang Worker", row(rows, 0, R.id.tv_dates, R.id.tv_times, R.id.tv_worker));
        assertEquals("Maintenance Pump room", row(rows, 1, R.id.tv_dept, R.id.tv_lock));

        answer(ok("\"rejected\""));
        answer(page(1, request(7, "Pump room check")));
        // Row 2 is the request row of request 8, since request 7 takes rows 0 and 1; rejecting
        // sends auth=2 and reloads, leaving two rows.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_reject).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("/api/v1/app/keydatas/auth/8?auth=2", server.takeRequest().getPath());
        server.takeRequest();

        answer(ok("\"approved\""));
        answer(page(0));
        layout(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_ok).performClick();
        // Six requests by now: home's, the first page, the rejection, its reload, the approval and
        // its reload.
        waitFor(() -> server.getRequestCount() == 6 && rows.getAdapter().getItemCount() == 1);
        RecordedRequest approve = server.takeRequest();
        assertEquals("PUT /api/v1/app/keydatas/auth/7?auth=1 HTTP/1.1", approve.getRequestLine());
        assertEquals("t1", approve.getHeader("token"));

        // Drains the second reload; the next reply is for home.
        server.takeRequest();
        answer(ok("1"));
        // Pausing and resuming home makes it fetch the count again, and that fetch is answered
        // with 1.
        main.pause().resume();
        RecyclerView grid = main.get().findViewById(R.id.gridview);
        // Position 1 is the first home button; its badge shows the count.
        waitFor(() -> "1".equals(row(grid, 1, R.id.tv_badge)));
    }

    @Test
    public void theTimeRangeKeepsAGivenEndAndTheMinuteOfThePickerMoved() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No start is given and the end is 12:00 (month 4 of GregorianCalendar is May); the
        // missing start shows as 00:00.
        AlertDialog times = new RangeTimePickDialog(activity, null, new GregorianCalendar(2024, 4, 1, 12, 0).getTime())
                .timeRangePickDialog(null);
        assertEquals("00:00 ~ 12:00", shadowOf(times).getTitle());
        TimePicker from = times.findViewById(R.id.fromtimepicker);
        // Moving the start to 13:30, past the 12:00 end, brings the end along, so the title shows
        // 13:30 at both ends.
        from.setMinute(30);
        from.setHour(13);
        assertEquals("13:30 ~ 13:30", shadowOf(times).getTitle());
    }
}
