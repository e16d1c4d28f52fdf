/*
 * Drives ScanActivity under Robolectric by opening it through an Intent, letting its delayed scan
 * start, then feeding fake LE advertisements into the shadow adapter's registered callbacks. Each
 * test then checks the device list and the Intent that a row tap starts. The helpers share the
 * default BluetoothAdapter and the paused main looper, so report only reaches a screen whose scan
 * has already begun, and scan must run first. The tests cover the home grid's two registration
 * routes, the give-back route (type 13), where new rows go, a name lost before rebinding, and the
 * button that stops and restarts scanning.
 */
package com.fennoto.newlock.blekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.MainActivity;
import com.x4a574d.bletools.data.BleDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanActivityTest extends AppCase {

    /** Starts ScanActivity with the caller's Intent and lets its scan begin, 200 ms after opening. */
    static ScanActivity scan(Intent intent) {
        // setup() takes the activity through creation to resume, so its views and adapter exist on
        // return.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // Idling for less than the delay leaves getLeScanCallbacks empty, and report would then
        // reach no callback at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** The host reports a device to every LE scan callback the app registered. */
    static BluetoothDevice report(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BluetoothDevice equality goes by address, so two reports of one MAC give devices that
        // compare equal, which the one-row and extra checks rely on.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Each callback gets RSSI -60 and an empty scan record; with no callback registered the
        // loop does nothing.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        // Work the callbacks posted to the main looper runs here, before the caller asserts on the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    static void tapRow(RecyclerView list, int position) {
        // A RecyclerView that is not in a real window has no children until it is measured and
        // laid out; the 480×800 frame creates holders for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Only positions laid out inside that frame have a holder; a position outside it returns
        // null and this line throws NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homeRegistrationListsAReportedDeviceOnceAndATapOpensTheRoutedScreen() {
        logIn(MANAGER);
        answer(ok("0"));
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = home.findViewById(R.id.gridview);
        // Header first, then: my task, request, approvals, records, lock registration, key registration.
        Object[][] routes = {{6, RegKeyActivity.class}, {5, RegLockActivity.class}};
        // Each pair is a grid position and the class ScanActivity must route to, so one loop
        // checks both registrations.
        for (Object[] route : routes) {
            tapRow(grid, (Integer) route[0]);
            // getNextStartedActivity removes the Intent it returns, so each pass sees only the
            // screen its own tap started.
            ScanActivity activity = scan(shadowOf(home).getNextStartedActivity());
            RecyclerView list = activity.findViewById(R.id.layout_scan);

            BluetoothDevice device = report("00:00:03:E9:07:D1", "B030-2001");
            // A second advertisement from the same address must not add a row, so the count stays
            // 1.
            report("00:00:03:E9:07:D1", "B030-2001");
            assertEquals(1, list.getAdapter().getItemCount());
            tapRow(list, 0);
            // The holder is read after the tap because tapRow has just laid the list out.
            TextView mac = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_adapter_ble_mac);
            assertEquals("00:00:03:E9:07:D1", mac.getText().toString());

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(device, next.getParcelableExtra("ble_device"));
            // Picking a device ends the scan, which leaves the adapter with no registered
            // callback.
            assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        }
    }

    @Test
    public void rowsGoWhereTheyAreAddedANameGoneByBindingIsNoCrashAndAGiveBackPickOpensRetunBack() {
        ScanActivity activity = scan(new Intent(app, ScanActivity.class).putExtra("type", 13));
        RecyclerView list = activity.findViewById(R.id.layout_scan);
        List<Integer> inserted = new ArrayList<>();
        // The observer records where each insertion starts, which shows whether new devices are
        // appended or put at the top.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        BluetoothDevice first = report("00:01:03:E9:07:D2", "B030-2002");
        for (int i = 10; i < 40; i++) report("00:01:03:E9:07:" + i, "B030-20" + i);
        // Only the first three insertions are checked; positions 0, 1, 2 mean each new device goes
        // to the end of the list.
        assertEquals(Arrays.asList(0, 1, 2), inserted.subList(0, 3));
        // Its name is gone when the first row is bound again, as after Bluetooth is turned off.
        shadowOf(first).setName(null);
        // Scrolling back and laying out rebinds row 0 after its name became null; the test passes
        // only if that binding does not throw.
        list.scrollToPosition(0);
        tapRow(list, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RetunBackActivity.class.getName(), next.getComponent().getClassName());
        // On this route the extra is a BleDevice rather than the BluetoothDevice, and its MAC is
        // the first report's.
        assertEquals("00:01:03:E9:07:D2", ((BleDevice) next.getParcelableExtra("ble_device")).getMac());
    }

    @Test
    public void theButtonTogglesTheScanAndARestartClearsTheList() {
        ScanActivity activity = scan(new Intent(app, ScanActivity.class).putExtra("type", 2));
        RecyclerView list = activity.findViewById(R.id.layout_scan);
        report("00:00:03:E9:07:D1", "B030-2001");

        // The first click stops scanning but keeps the row already found.
        activity.findViewById(R.id.btn_scan).performClick();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
        // The second click registers exactly one new callback and empties the list.
        activity.findViewById(R.id.btn_scan).performClick();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
