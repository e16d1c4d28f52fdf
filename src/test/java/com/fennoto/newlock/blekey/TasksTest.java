/*
 * Exercises the worker's task flow against the mock HTTP server: TasksActivity loads tasks and
 * checks one before it opens LocksActivity, a lock tap inside today's window starts ScanActivity,
 * and LockControlActivity talks to the key and stores Lockdatas records. task() builds the task
 * JSON, and tapLock parses it into a Keydata and opens LocksActivity directly, so later tests skip
 * the list screen. Each test queues its replies before the requests that consume them, and
 * server.takeRequest shows those requests in the order they were made.
 */
package com.fennoto.newlock.blekey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.blekey.bean.Status;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.event.LockDataEvent;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.model.LockdatasDao;
import com.fennoto.newlock.ut.DataHelper;
import com.fennoto.newlock.ut.ToolKit;
import com.google.gson.GsonBuilder;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

public class TasksTest extends AppCase {
    /** A worker whose key still holds the factory codes (system code 6666, registration code 1111). */
    static final String WORKER = MANAGER.replace("\"ismanager\":1", "\"ismanager\":0")
            .replace("\"syscode\":\"8888\",\"apppwd\":\"31323334353637383930\"", "\"syscode\":\"6666\",\"apppwd\":\"1111\"");
    /** Key 2001; held to no lock of the task (1001), so a record of 1002 is the lock the app names. */
    static final String KEY = "00:45:03:E9:07:D1";

    /** A task as app/keydatas sends it: from yesterday for a month, with today's time ranges. */
    static String task(int id, String keyno, String... times) {
        // today ends in a space so that each time forms "yyyy-MM-dd HH:mm:ss"; LocalDate.toString
        // gives the ISO yyyy-MM-dd.
        String today = LocalDate.now() + " ", ranges = "";
        // times are read as begin/end pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // times[i + 1], and at least one pair is needed because times[0] and times[1] are used
        // below.
        for (int i = 0; i < times.length; i += 2) {
            ranges += (i > 0 ? "," : "") + "{\"begintime\":\"" + today + times[i] + "\",\"endtime\":\"" + today + times[i + 1] + "\"}";
        }
        // The task's own begintime and endtime are the first pair, while timerangelist holds every
        // pair; task(1, "2001", "23:59:59", "23:59:59", "00:00:00", "23:59:58") thus gives two
        // ranges. The unlock list always holds 1002 then 1003, so position 0 is Pump room.
        return "{\"id\":" + id + ",\"subject\":\"Task " + id + "\",\"keyno\":\"" + keyno + "\",\"begindate\":\""
                + LocalDate.now().minusDays(1) + " 00:00:00\",\"enddate\":\"" + LocalDate.now().plusDays(30) + " 00:00:00\","
                + "\"begintime\":\"" + today + times[0] + "\",\"endtime\":\"" + today + times[1] + "\",\"timerangelist\":[" + ranges
                + "],\"keylist\":[{\"keyno\":\"" + keyno + "\"}],\"unlocklist\":[{\"lockno\":\"1002\",\"lockname\":\"Pump room\"},"
                + "{\"lockno\":\"1003\",\"lockname\":\"Cable vault\"}]}";
    }

    static String text(View row, int id) {
        // id 0 means the row's first child, used for the error and empty views; any other id is
        // looked up. Either view must be a TextView or the cast throws.
        return ((TextView) (id == 0 ? ((ViewGroup) row).getChildAt(0) : row.findViewById(id))).getText().toString();
    }

    /** LocksActivity of the task, as TasksActivity opens it, with its rows' first tap. */
    Intent tapLock(String task, int position) {
        // The date format matches the strings task() writes; without it Gson could not parse
        // begindate, enddate or the times into Keydata.
        Keydata keydata = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(task, Keydata.class);
        LocksActivity locks = Robolectric.buildActivity(LocksActivity.class,
                new Intent(app, LocksActivity.class).putExtra("keydata", keydata)).setup().get();
        // position 0 is lock 1002, because task() lists it first.
        row(locks.findViewById(R.id.rv_list), position).performClick();
        // Returns null when the tap started nothing, which the out-of-window check relies on.
        return shadowOf(locks).getNextStartedActivity();
    }

    /** Key answers still on their way end before the next test, so no main-thread delivery is left pending. */
    @After
    public void settle() throws InterruptedException {
        // Background threads get real time to finish, then idle() runs whatever they posted to the
        // paused main looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tasksShowTheErrorViewThatRetriesTheEmptyViewAndTodaysNearestWindow() throws Exception {
        logIn(WORKER);
        // The first request is dropped at connect, so row 0 becomes the load-error view.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ActivityController<TasksActivity> controller = Robolectric.buildActivity(TasksActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_list);
        // Checking the request count as well as the text keeps the wait from passing on a state
        // from before the fetch.
        waitFor(() -> server.getRequestCount() == 1 && text(row(list, 0), 0).equals(app.getString(R.string.lbl_load_error)));

        // Tapping the error text retries the fetch; the empty page that answers it turns row 0
        // into the no-data view.
        answer(page(0));
        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        waitFor(() -> text(row(list, 0), 0).equals(app.getString(R.string.lbl_no_data)));

        answer(page(1, task(1, "2001", "23:59:59", "23:59:59", "00:00:00", "23:59:58")));
        // Pausing and resuming reloads the list, which now receives one task with two ranges.
        controller.pause().resume();
        // Checking tv_subject as well as the count waits until row 0 is a task row, since the
        // empty view also counts as one item.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0).findViewById(R.id.tv_subject) != null);
        assertEquals("Task 1", text(row(list, 0), R.id.tv_subject));
        assertEquals(LocalDate.now().minusDays(1) + "~" + LocalDate.now().plusDays(30), text(row(list, 0), R.id.tv_date));
        // The row shows the second range, 00:00:00~23:59:58, not the task's own zero-length
        // begintime/endtime pair.
        assertEquals("00:00:00~23:59:58", text(row(list, 0), R.id.tv_time));

        // A reload that brings no task leaves none of the earlier rows.
        answer(page(0));
        controller.pause().resume();
        waitFor(() -> row(list, 0).findViewById(R.id.tv_subject) == null && text(row(list, 0), 0).equals(app.getString(R.string.lbl_no_data)));
    }

    @Test
    public void aValidTaskOpensItsLocksFilteredByNameAndAnInvalidOneSaysSo() throws Exception {
        logIn(WORKER);
        answer(page(2, task(1, "2001", "00:00:00", "23:59:59"), task(2, "2001", "00:00:00", "23:59:59")));
        TasksActivity tasks = Robolectric.setupActivity(TasksActivity.class);
        RecyclerView list = tasks.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Opening a task first asks the server whether it still exists; "false" gives the
        // task_not_exist toast and starts nothing.
        answer(ok("false"));
        row(list, 1).performClick();
        waitFor(() -> app.getString(R.string.task_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tasks).getNextStartedActivity());
        answer(ok("true"));
        row(list, 0).performClick();
        waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null);
        // The first request is the task list; the next two are the existence checks in tap order,
        // task 2 and then task 1.
        server.takeRequest();
        assertEquals("/api/v1/app/keydatas/2", server.takeRequest().getPath());
        assertEquals("/api/v1/app/keydatas/1", server.takeRequest().getPath());

        // LocksActivity is built from the exact Intent that TasksActivity started, so its keydata
        // extra is the one under test.
        LocksActivity locks = Robolectric.buildActivity(LocksActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        RecyclerView lockList = locks.findViewById(R.id.rv_list);
        assertEquals(2, lockList.getAdapter().getItemCount());
        SearchView search = (SearchView) shadowOf(locks).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // setQuery without submitting is enough to filter by lock name, which leaves Cable vault
        // alone.
        search.setQuery("Cable", false);
        assertEquals(1, lockList.getAdapter().getItemCount());
        assertEquals("Cable vault", text(row(lockList, 0), R.id.tv_dept));
    }

    @Test
    public void aLockTapInsideTodaysWindowScansForTheKeyAndOutsideItDoesNothing() {
        logIn(WORKER);
        Intent scan = tapLock(task(1, "2001", "00:00:00", "23:59:59"), 0);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(0, scan.getIntExtra("type", -1));
        assertEquals(1, scan.getIntExtra("taskId", 0));
        assertEquals("1002", scan.getStringExtra("lockno"));
        assertEquals("2001", scan.getStringExtra("keyno"));
        assertArrayEquals(new String[]{"2001"}, scan.getStringArrayExtra("keynos"));
        // Both ends of the window are today's date joined with the task's times, read back here in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(LocalDate.now() + " 00:00:00", format.format(scan.getLongExtra("begintime", 0)));
        assertEquals(LocalDate.now() + " 23:59:59", format.format(scan.getLongExtra("endtime", 0)));
        assertEquals(1, ((Keydata) scan.getSerializableExtra("keydata")).getId());

        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        // A window that opens an hour from now excludes the present moment, so the tap starts
        // nothing and tapLock returns null.
        assertNull(tapLock(task(1, "2001", LocalTime.now().plusHours(1).format(hms), LocalTime.now().plusHours(2).format(hms)), 0));
    }

    /** Records the DataChangedEvents posted while it is registered. */
    public static class Changes {
        public final List<ChangedEvent.ChangeStatus> seen = new ArrayList<>();

        @Subscribe
        public void onChange(DataChangedEvent event) {
            seen.add(event.getChangeStatus());
        }
    }

    static List<String> statuses(LockControlActivity control) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's Status list rather than views, so rows not laid out still count, in
        // the order the adapter holds them.
        for (Status status : ((LockControlAdapter) ((RecyclerView) control.findViewById(R.id.rv_list)).getAdapter()).getData()) {
            names.add(status.getName());
        }
        return names;
    }

    @Test
    public void theTasksKeyOpensTheLockAndItsReportIsKeptAsARecord() throws Exception {
        logIn(WORKER);
        // The lock tap's Intent leads to a scan in which the key advertising at KEY is picked; the
        // Intent that pick starts opens the session.
        ScanActivity scan = pick(tapLock(task(1, "2001", "00:00:00", "23:59:59"), 0), KEY, "B030-2001");
        Intent session = shadowOf(scan).getNextStartedActivity();
        // The session uses these replies in order: the task check, then the key lookup, which
        // reports key 2001 in status 1.
        answer(ok("true"));
        answer(ok("{\"keyno\":\"2001\",\"keystatus\":1}"));
        Changes changes = new Changes();
        // Registered before the session opens, so the INSERTED event for the first record is not
        // missed.
        EventBus.getDefault().register(changes);
        LockdatasDao records = DataHelper.getInstance().getDaoSession().getLockdatasDao();

        LockControlActivity control = Robolectric.buildActivity(LockControlActivity.class, session).setup().get();
        // Both the stored record and the success status are awaited, because they may appear in
        // either order.
        waitFor(() -> records.count() == 1 && statuses(control).contains(app.getString(R.string.open_close_lock_sucess)));
        EventBus.getDefault().unregister(changes);

        assertEquals("/api/v1/app/keydatas/1", server.takeRequest().getPath());
        assertEquals("/api/v1/app/keys/2001", server.takeRequest().getPath());
        // The status just before the last one is the open-lock prompt, so the prompt comes before
        // the success.
        assertEquals(app.getString(R.string.open_lock_please), statuses(control).get(statuses(control).size() - 2));
        Lockdatas record = records.loadAll().get(0);
        assertEquals("2001", record.getKeyno());
        assertEquals("1002", record.getLockno());
        assertTrue(changes.seen.contains(ChangedEvent.ChangeStatus.INSERTED));
        // A report of the lock's state (13/14) takes a photo first; with no camera the record is kept without one.
        EventBus.getDefault().post(new LockDataEvent(new Lockdatas(null, 13, "2001", "1002", 0, 0, new Date(), "")));
        waitFor(() -> records.count() == 2);
        // Record 1 is this report, which was kept although no photo was taken.
        assertEquals("", records.loadAll().get(1).getFilename());

        // With a camera, two such reports keep a photo each.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture Intent resolve, so
        // the photo path runs.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        for (byte shot = 1; shot <= 2; shot++) {
            // Each temp file holds one byte, its shot number, so the stored copies can be told
            // apart.
            File taken = File.createTempFile("shot", ".jpg");
            Files.write(taken.toPath(), new byte[]{shot});
            EventBus.getDefault().post(new LockDataEvent(new Lockdatas(null, 14, "2001", "1002", 0, 0, new Date(), "")));
            // Idling lets the posted event be handled up to the point where a picture result is
            // awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LocalMedia photo = new LocalMedia();
            photo.setRealPath(taken.getPath());
            // The selector's result listener receives the taken file as the picked picture for
            // this report.
            SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(photo)));
        }
        for (byte shot = 1; shot <= 2; shot++) {
            // Records 2 and 3 belong to shots 1 and 2; each names a file under the image directory
            // that must hold that shot's byte, so each report kept its own photo.
            String name = records.loadAll().get(1 + shot).getFilename();
            assertArrayEquals(new byte[]{shot}, Files.readAllBytes(new File(ToolKit.getInstance().getImageDir(), name).toPath()));
        }
    }

    /** LockControlActivity as ScanActivity opens it for the key at KEY, on a lock of a task of the given key. */
    ActivityController<LockControlActivity> session(String keyno) {
        Intent scan = tapLock(task(1, keyno, "00:00:00", "23:59:59"), 0);
        // new Intent(scan) keeps the task, lock and key extras; only the target class and
        // ble_device change.
        return Robolectric.buildActivity(LockControlActivity.class, new Intent(scan).setClass(app, LockControlActivity.class)
                .putExtra("ble_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KEY))).setup();
    }

    @Test
    public void aKeyOutsideTheTaskOrATaskNoLongerValidEndsTheSessionAndAnUnknownAnswerDoesNot() throws Exception {
        logIn(WORKER);
        // The task check answers null, neither true nor false, and the key lookup names 2001, so
        // the session stays open and reaches the prompt.
        answer(ok("null"));
        answer(ok("{\"keyno\":\"2001\",\"keystatus\":1}"));
        ActivityController<LockControlActivity> open = session("2001");
        waitFor(() -> statuses(open.get()).contains(app.getString(R.string.open_lock_please)));
        assertFalse(open.get().isFinishing());
        // Destroyed without finish(), as on a configuration change, it leaves the bus.
        open.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(open.get()));

        // The task check says true, but this task names key 2002, so the session ends with the
        // mismatch toast.
        answer(ok("true"));
        LockControlActivity control = session("2002").get();
        waitFor(control::isFinishing);
        assertEquals(app.getString(R.string.keyno_mismatching), ShadowToast.getTextOfLatestToast());

        // A task reported as no longer valid ends the session too.
        answer(ok("false"));
        LockControlActivity stale = session("2001").get();
        waitFor(stale::isFinishing);
    }
}
