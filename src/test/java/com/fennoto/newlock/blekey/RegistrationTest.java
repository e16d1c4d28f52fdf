/*
 * Tests registering keys and locks with RegKeyActivity and RegLockActivity. Keys go through the
 * default key SDK, or through the BleDevice path when the login's wmSdk flag is on. Tests check
 * the number and serial shown once the key has been read, the next factory number from the server,
 * and the JSON body of the registration post. onKeyInfoEvent acts only in the test that registers
 * this class on the EventBus, where it takes the key out of range as soon as its details are read.
 */
package com.fennoto.newlock.blekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.EditText;

import com.fennoto.c.R;
import com.fennoto.newlock.BleCase;
import com.fennoto.newlock.event.KeyInfoEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.x4a574d.bletools.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;
import rayo.blekey.sdk.ble.BleKeySdk;

public class RegistrationTest extends BleCase {

    /**
     * Logs in as the manager and opens the key registration screen on the key at mac.
     */
    private RegKeyActivity newKey(String mac) throws InterruptedException {
        logIn(MANAGER);
        return registering(mac).get();
    }

    /**
     * The manager login with the wmSdk flag turned on, which selects the BleDevice path.
     */
    private static final String WM = MANAGER.replace("\"wmSdk\":false", "\"wmSdk\":true");

    /** The screen on the fingerprint-key path, which takes the key as a BleDevice. */
    private void openWm(Class<? extends Activity> screen, String mac) {
        // The key is passed under ble_device as a BleDevice that wraps the shadowed device.
        Intent intent = new Intent(app, screen).putExtra("ble_device",
                new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)));
        Robolectric.buildActivity(screen, intent).setup();
    }

    /** The key is carried out of range as soon as its details are read. */
    @Subscribe
    public void onKeyInfoEvent(KeyInfoEvent event) {
        // The current login's flag picks which SDK's key goes out of range, so it is always the
        // SDK that read the key.
        if (app.getGuard().getWmSdk()) com.x4a574d.blekey.BleKeySdk.carryAway(event.getBleflag());
        else BleKeySdk.carryAway(event.getBleflag());
    }

    private JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void aNewKeyGetsTheNextNumberAndTheWorkersCodeAndIsRegisteredByName() throws Exception {
        RegKeyActivity reg = newKey("67:67:03:E9:07:D5");
        assertEquals("67:67:03:E9:07:D5", text(reg, R.id.tv_mac));
        // The key read at this address shows number 2005.
        assertEquals("2005", text(reg, R.id.tv_keyid));
        // The serial is the address without its colons.
        assertEquals("676703E907D5", text(reg, R.id.tv_key_serial));
        assertFalse(text(reg, R.id.tv_key_time).isEmpty());

        // The factory-number reply of 2010 replaces the shown number once the dialog is confirmed.
        answer(ok("{\"keyno\":2010,\"lockno\":1005}"));
        reg.findViewById(R.id.ll).performClick();
        confirm();
        assertEquals("2010", text(reg, R.id.tv_keyid));
        reg.findViewById(R.id.btn_set_code).performClick();
        // Setting the code toasts the eight-hour validity.
        String hours8 = app.getString(R.string.hours8_period_of_validity);
        await(() -> hours8.equals(toast()));
        ((EditText) reg.findViewById(R.id.tv_name)).setText("Key E");
        // A successful post with null data closes the screen.
        answer(ok("null"));
        reg.findViewById(R.id.btn_reg).performClick();
        await(reg::isFinishing);

        // The factory-number lookup comes first, then the registration post.
        assertEquals("/api/v1/app/keys/factoryno", server.takeRequest().getPath());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/v1/app/keys HTTP/1.1", post.getRequestLine());
        JsonObject key = body(post);
        assertEquals("2010", key.get("keyno").getAsString());
        assertEquals(2010, key.get("keyid").getAsInt());
        assertEquals("Key E", key.get("keyname").getAsString());
        // The posted factoryno is the shown serial and bleflag is the address, while keyno and
        // keyid both carry the number.
        assertEquals("676703E907D5", key.get("factoryno").getAsString());
        assertEquals("67:67:03:E9:07:D5", key.get("bleflag").getAsString());
    }

    @Test
    public void anEmptyNameANumberOutOfRangeOrARefusalRegisterNothing() throws Exception {
        RegKeyActivity reg = newKey("67:67:03:E9:07:D6");
        answer(ok("{\"keyno\":60001,\"lockno\":1005}"));
        reg.findViewById(R.id.ll).performClick();
        confirm();
        // 60001 lies outside 1 to 60000, so it is refused with a toast and the number stays 2006.
        assertEquals("key id (1..60000)", toast());
        assertEquals("2006", text(reg, R.id.tv_keyid));

        ((EditText) reg.findViewById(R.id.tv_name)).setText("");
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals(app.getString(R.string.please_input_key_name), toast());
        // An empty name stops the screen at a toast, so only the factory-number request has been
        // sent.
        assertEquals(1, server.getRequestCount());

        ((EditText) reg.findViewById(R.id.tv_name)).setText("Key F");
        answer("{\"resultCode\":40001,\"msg\":\"refused\",\"data\":null}");
        reg.findViewById(R.id.btn_reg).performClick();
        // A refusal shows its result code in brackets, and the screen stays open.
        String refused = app.getString(R.string.submit_fail) + "(40001)";
        await(() -> refused.equals(toast()));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aLockReadByARegisteredKeyGetsTheNextNumberAndTheScreenStaysForTheNext() throws Exception {
        // The key is registered first; with the worker's codes it then connects without a fallback.
        logIn(MANAGER);
        registered("67:67:03:EA:07:D7");
        // A pick of type 2 opens RegLockActivity on the registered key.
        ActivityController<RegLockActivity> screen = pickAndOpen(RegLockActivity.class, 2, "67:67:03:EA:07:D7");
        RegLockActivity reg = screen.get();
        // The lock number 1002 is read through the key.
        await(() -> "1002".equals(text(reg, R.id.tv_keyid)));

        answer(ok("{\"keyno\":2010,\"lockno\":1005}"));
        reg.findViewById(R.id.ll).performClick();
        confirm();
        assertEquals("1005", text(reg, R.id.tv_keyid));
        ((EditText) reg.findViewById(R.id.et_name)).setText("East gate");
        answer(ok("null"));
        // After a successful post the screen asks whether to go on collecting lock numbers instead
        // of closing.
        reg.findViewById(R.id.btn_reg).performClick();
        String more = app.getString(R.string.continue_to_collecting_lock_no);
        assertEquals(more, dialog().getContentView().getText().toString());
        confirm();
        assertFalse(reg.isFinishing());

        assertEquals("/api/v1/app/locks/factoryno", server.takeRequest().getPath());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/v1/app/locks HTTP/1.1", post.getRequestLine());
        JsonObject lock = body(post);
        // The lock's number goes out both as the number lockid and as the text lockno.
        assertEquals(1005, lock.get("lockid").getAsInt());
        assertEquals("1005", lock.get("lockno").getAsString());
        assertEquals("East gate", lock.get("lockname").getAsString());
        // Destroyed without finish(), as on a configuration change, the screen leaves the bus.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(reg));
    }

    @Test
    public void aKeyCarriedOffBeforeItTakesTheWorkersCodesIsNotTakenForRegistered() throws Exception {
        // Registering this test turns onKeyInfoEvent on, so each key read here goes out of range
        // at once.
        EventBus.getDefault().register(this);
        String failed = app.getString(R.string.key_registration_failed);
        logIn(MANAGER);
        pickAndOpen(RegKeyActivity.class, 1, "67:67:03:E9:07:DF");
        // The default path reports the failure as plain text.
        await(() -> failed.equals(toast()));
        logIn(WM);
        openWm(RegKeyActivity.class, "67:67:03:E9:07:E0");
        // On the BleDevice path the failure text is followed by a code in brackets.
        await(() -> toast().startsWith(failed + "("));
    }

    @Test
    public void aKeyOutOfRangeLeavesNoSpinnerOnKeyOrLockRegistration() throws Exception {
        logIn(WM);
        // The key is out of range before either screen opens.
        com.x4a574d.blekey.BleKeySdk.carryAway("67:67:03:E9:07:E1");
        for (Class<? extends Activity> screen : Arrays.asList(RegKeyActivity.class, RegLockActivity.class)) {
            openWm(screen, "67:67:03:E9:07:E1");
            Dialog progress = ShadowDialog.getLatestDialog();
            // Each screen toasts the connect failure and closes its progress dialog.
            await(() -> app.getString(R.string.connect_key_fail).equals(toast()) && !progress.isShowing());
        }
    }
}
