package com.fennoto.newlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoto.c.R;
import com.fennoto.newlock.blekey.RegKeyActivity;
import com.fennoto.newlock.blekey.ScanActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the BLE-key screens' tests: a key found by ScanActivity, list rows, dialogs, toasts.
 */
public abstract class BleCase extends AppCase {
    protected static final String KEY = "B030 key";


    /** A key registered through home's "key registration", the screen then closed: the key holds the worker's codes. */
    protected void registered(String mac) throws InterruptedException {
        ActivityController<RegKeyActivity> reg = registering(mac);
        reg.get().finish();
        reg.pause().stop().destroy();
    }

    /** Home's "key registration" with a new key, up to the fallback's registration of the worker's codes. */
    protected ActivityController<RegKeyActivity> registering(String mac) throws InterruptedException {
        ActivityController<RegKeyActivity> reg = pickAndOpen(RegKeyActivity.class, 1, mac);
        String upgraded = app.getString(R.string.done_to_upgrade_system_code);
        await(() -> upgraded.equals(toast()));
        return reg;
    }

    /** The screen ScanActivity opened for the picked key (types 1 and 2), built with the intent it sent. */
    protected <T extends Activity> ActivityController<T> pickAndOpen(Class<T> screen, int type, String mac) throws InterruptedException {
        ScanActivity scan = pick(new Intent(app, ScanActivity.class).putExtra("type", type), mac, KEY);
        return Robolectric.buildActivity(screen, shadowOf(scan).getNextStartedActivity()).setup();
    }

    /**
     * Hands the caller's scan request (types 7 to 10) to ScanActivity, returns its pick to the caller and builds
     * the screen the caller then starts.
     */
    protected <T extends Activity> T pickFor(Activity caller, Class<T> screen, String mac) throws InterruptedException {
        // The host lists every started screen as started for a result: wait for the caller's scan request itself.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null
                    && ScanActivity.class.getName().equals(next.intent.getComponent().getClassName());
        });
        Intent scan = shadowOf(caller).getNextStartedActivityForResult().intent;
        ScanActivity activity = pick(scan, mac, KEY);
        shadowOf(caller).receiveResult(scan, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Like waitFor, with the main looper's clock moving on, so delayed steps (a retry, the scan's start) run. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Every text the view shows. */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The button in KeyOperateActivity's footer, once it is shown. */
    protected static View footerButton(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        row(list, 0);
        return list.findViewById(R.id.btn_op);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static MaterialDialog dialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void confirm() throws InterruptedException {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }
}
