package com.fennoto.newlock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.blekey.ScanActivity;
import android.content.Context;
import android.os.Looper;

import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.Paramter;
import com.fennoto.newlock.ut.DataHelper;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Shared set-up of the app's tests: the real JApplication with its permissions granted, the database
 * open, and the server address pointing at a MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected static final String MANAGER = "{\"token\":\"t1\",\"ismanager\":1,\"workername\":\"Li Manager\","
            + "\"appusername\":\"admin\",\"wmSdk\":false,\"syscode\":\"8888\",\"apppwd\":\"31323334353637383930\","
            + "\"dept\":{\"deptid\":1,\"deptname\":\"Operations\"}}";
    protected JApplication app;
    protected MockWebServer server;

    /** Robolectric never destroys the screens of earlier tests: each test gets a bus of its own, as after a start. */
    @Before
    public void freshEventBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Before
    public void setUpApp() throws Exception {
        useMainThreadCallbacks();
        app = (JApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        DataHelper.getInstance().initDB(app);
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        Paramter paramter = new Paramter();
        paramter.setServeraddress(url);
        paramter.setCreateAt(new Date());
        DataHelper.getInstance().getDaoSession().getParamterDao().save(paramter);
        app.getSharedPreferences("API_URL", Context.MODE_PRIVATE).edit().putString("API_URL", url).commit();
        RestfulClient.reset();
    }

    @After
    public void tearDownServer() throws Exception {
        server.shutdown();
    }

    /** Retrofit hands its callbacks to the main thread only where the VM says Dalvik, as on a device. */
    static void useMainThreadCallbacks() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected Guard logIn(String json) {
        Guard guard = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, Guard.class);
        app.setGuard(guard);
        return guard;
    }

    protected void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    protected static String ok(String data) {
        return "{\"resultCode\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    /** A page of a paged list: {totalcount, content}. */
    protected static String page(int total, String... rows) {
        return ok("{\"totalcount\":" + total + ",\"content\":[" + String.join(",", rows) + "]}");
    }

    /** The view of a list's row, after the list is laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 10000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs ScanActivity with the caller's intent, the host reports the device at mac to its scan, and its row is tapped. */
    protected ScanActivity pick(Intent scan, String mac, String name) throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
        });
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        RecyclerView list = activity.findViewById(R.id.layout_scan);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).performClick();
        return activity;
    }

    /** Runs the main looper until the condition holds, while background work (HTTP, BLE, jobs) goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
