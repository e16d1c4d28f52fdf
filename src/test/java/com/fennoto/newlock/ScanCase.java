package com.fennoto.newlock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.blekey.ScanActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/** Tests whose screens pick a device through ScanActivity. */
public abstract class ScanCase extends AppCase {

    /** The host's BLE adapter reports a device by name; it is tapped in the list. Returns the scanner's result. */
    protected static Intent pick(Intent scan, String mac, String name) {
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = scanner.findViewById(R.id.layout_scan);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(scanner).getResultIntent();
    }

    /** Lays the list out and taps the given child view of a row. */
    protected static void tap(RecyclerView list, int position, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        (viewId == 0 ? row.itemView : row.itemView.findViewById(viewId)).performClick();
    }
}
