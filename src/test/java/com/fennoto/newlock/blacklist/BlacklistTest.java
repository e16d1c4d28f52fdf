/*
 * Tests the key list, the blacklist and the key operations reached from it. Reporting a key lost
 * and recovering it go through KeyOperateActivity, whose type extra selects the operation. Each
 * test queues mock-server replies with answer before the action that sends the matching request,
 * since the server serves them in queue order. Afterwards the test reads the recorded requests
 * back in the same order. Helpers such as registered, pickFor, footerButton and texts come from
 * BleCase.
 */
package com.fennoto.newlock.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.BleCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import rayo.blekey.sdk.ble.BleKeySdk;

public class BlacklistTest extends BleCase {

    /**
     * Builds one key record with a fixed department, worker, update time and create time. The key
     * list row shows the update time and the blacklist row the create time, which tells the two
     * rows apart in the assertions.
     */
    private static String key(String keyno, String name) {
        return "{\"keyno\":\"" + keyno + "\",\"keyname\":\"" + name + "\",\"workername\":\"Wang Worker\","
                + "\"dept\":{\"deptname\":\"Maintenance\"},\"updatetime\":\"2024-05-01 08:00:00\",\"createtime\":\"2024-05-02 09:00:00\"}";
    }

    @Test
    public void aLostKeyIsReportedThenTheListReloadsAndTheErrorViewRetries() throws Exception {
        logIn(MANAGER);
        // The first load is refused with a business error code, so the list shows only the
        // load-error row.
        answer("{\"resultCode\":40001,\"msg\":\"refused\",\"data\":null}");
        KeysActivity keys = Robolectric.setupActivity(KeysActivity.class);
        RecyclerView list = keys.findViewById(R.id.rv_list);
        await(() -> texts(row(list, 0)).contains(app.getString(R.string.lbl_load_error)));
        answer(page(2, key("2001", "Key A"), key("2002", "Key B")));
        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        // A key list row shows the name, department, worker, update time and the report-loss
        // button, each text ending in a newline.
        assertEquals("Key A\nMaintenance\nWang Worker\n2024-05-01 08:00:00\n" + app.getString(R.string.report_loss_of_key) + "\n",
                texts(row(list, 0)));

        row(list, 0).findViewById(R.id.btn_rm).performClick();
        answer(ok("\"key 2001 blacklisted\""));
        answer(page(1, key("2002", "Key B")));
        // The remove button opens a confirmation. Both replies, for the blacklist post and for the
        // reload after it, are queued before confirming.
        confirm();
        await(() -> list.getAdapter().getItemCount() == 1 && texts(row(list, 0)).startsWith("Key B"));

        assertEquals("/api/v1/app/keys", server.takeRequest().getPath());
        assertEquals("/api/v1/app/keys", server.takeRequest().getPath());
        assertEquals("POST /api/v1/app/keys/blacklists/2001 HTTP/1.1", server.takeRequest().getRequestLine());
        // The requests in order are the refused load, the retry, the blacklist post for key 2001
        // and the reload.
        assertEquals("/api/v1/app/keys", server.takeRequest().getPath());
    }

    @Test
    public void aBlankKeyBecomesABlackKeyWithTheWholeBlacklist() throws Exception {
        logIn(MANAGER);
        // The key's address is set up before the screen opens, so the scanner can pick it later.
        registered("67:67:03:E9:07:D9");
        answer(page(2, key("2004", "Lost key"), key("2008", "Old key")));
        BlackKeysActivity blacks = Robolectric.setupActivity(BlackKeysActivity.class);
        RecyclerView list = blacks.findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() >= 2);
        // The blacklist row puts the key number in brackets after the name and ends with the
        // recover button.
        assertEquals("Lost key (2004)\nMaintenance\nWang Worker\n2024-05-02 09:00:00\n" + app.getString(R.string.recover_from_loss) + "\n",
                texts(row(list, 0)));

        // This reply serves the blacklist fetched again for the menu action, which is the
        // page=1&pagesize=20 request checked below.
        answer(page(2, key("2004", "Lost key"), key("2008", "Old key")));
        // Menu item 7 leads to a KeyOperateActivity of type 7 that carries the number of each
        // blacklisted key.
        shadowOf(blacks).clickMenuItem(7);
        // The key's lookup answers number 2009 with keystatus 0, and only then does the screen
        // offer its footer button.
        answer(ok("{\"keyno\":\"2009\",\"keystatus\":0}"));
        KeyOperateActivity operate = pickFor(blacks, KeyOperateActivity.class, "67:67:03:E9:07:D9");
        assertEquals(7, operate.getIntent().getIntExtra("type", 0));
        assertEquals(Arrays.asList("2004", "2008"), operate.getIntent().getStringArrayListExtra("keys"));
        await(() -> footerButton(operate) != null);
        answer(ok("\"key 2009 flag 1\""));
        footerButton(operate).performClick();
        await(operate::isFinishing);

        // The first request is the screen's initial list load, so it is skipped.
        server.takeRequest();
        assertEquals("/api/v1/app/keys/blacklists?page=1&pagesize=20", server.takeRequest().getPath());
        assertEquals("/api/v1/app/keys/2009", server.takeRequest().getPath());
        // Writing the key ends with a PUT that sets keyflag 1 on key 2009.
        assertEquals("PUT /api/v1/app/keys/2009?keyflag=1 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void aKeyThatIsNotBlankGetsNoButtonForAWhiteKey() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:D1");
        answer(page(0));
        BlackKeysActivity blacks = Robolectric.setupActivity(BlackKeysActivity.class);
        // This wait lets the initial load take its empty page first, so the next queued reply goes
        // to the key lookup.
        await(() -> server.getRequestCount() == 1);
        shadowOf(blacks).clickMenuItem(8);
        answer(ok("{\"keyno\":\"2001\",\"keystatus\":1}"));
        KeyOperateActivity operate = pickFor(blacks, KeyOperateActivity.class, "67:67:03:E9:07:D1");
        assertEquals(8, operate.getIntent().getIntExtra("type", 0));
        String status = app.getString(R.string.key_status) + " 1";
        await(() -> texts(operate.findViewById(R.id.rv_list)).contains(status));
        // A key with keystatus 1 is listed with its status, and no footer button is offered.
        assertNull(footerButton(operate));
    }

    @Test
    public void aRecoveredKeyIsResetAndTakenOffTheBlacklist() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:DB");
        answer(page(1, key("2011", "Lost key")));
        BlackKeysActivity blacks = Robolectric.setupActivity(BlackKeysActivity.class);
        RecyclerView list = blacks.findViewById(R.id.rv_list);
        // The recover button exists only once the row has been bound.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btn_recover) != null);
        row(list, 0).findViewById(R.id.btn_recover).performClick();
        KeyOperateActivity operate = pickFor(blacks, KeyOperateActivity.class, "67:67:03:E9:07:DB");
        assertEquals("2011", operate.getIntent().getStringExtra("keyno"));
        await(() -> footerButton(operate) != null);
        answer(ok("\"key 2011 recovered\""));
        footerButton(operate).performClick();
        await(operate::isFinishing);

        server.takeRequest();
        // Only after the key has been reset is the key taken off the blacklist with a DELETE.
        assertEquals("DELETE /api/v1/app/keys/blacklists/2011 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void aKeyThatIsNotTheRowsIsNotRecovered() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:DC");
        Intent recover = new Intent(app, KeyOperateActivity.class).putExtra("type", 10).putExtra("keyno", "2011")
                .putExtra("ble_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("67:67:03:E9:07:DC"));
        KeyOperateActivity operate = Robolectric.buildActivity(KeyOperateActivity.class, recover).setup().get();
        String mismatch = app.getString(R.string.keyno_mismatching);
        // The screen is opened directly with type 10 and key number 2011, and the key at this
        // address is not 2011.
        await(() -> texts(operate.findViewById(R.id.rv_list)).contains(mismatch));
        assertNull(footerButton(operate));
        // On a mismatch the screen offers no button and sends nothing to the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aKeyThatFailsItsResetStaysOnTheBlacklist() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:DE");
        Intent recover = new Intent(app, KeyOperateActivity.class).putExtra("type", 10).putExtra("keyno", "2014")
                .putExtra("ble_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("67:67:03:E9:07:DE"));
        KeyOperateActivity operate = Robolectric.buildActivity(KeyOperateActivity.class, recover).setup().get();
        await(() -> footerButton(operate) != null);
        // Taking the key out of range before the tap makes its reset fail.
        BleKeySdk.carryAway("67:67:03:E9:07:DE");
        footerButton(operate).performClick();
        String failed = app.getString(R.string.failed_to_recover_from_loss);
        await(() -> failed.equals(toast()) && operate.isFinishing());
        // The failure toasts and closes the screen without any request, so the key stays on the
        // blacklist.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aKeyOrLockLookupThatTheServerFailsShowsANetworkError() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:E2");
        String error = app.getString(R.string.netword_error);
        for (int type : new int[]{8, 9}) {
            // The lookup for both type 8 and type 9 gets an HTTP 500.
            server.enqueue(new MockResponse().setResponseCode(500));
            Intent lookup = new Intent(app, KeyOperateActivity.class).putExtra("type", type).putExtra("lockno", "1002")
                    .putExtra("ble_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice("67:67:03:E9:07:E2"));
            KeyOperateActivity operate = Robolectric.buildActivity(KeyOperateActivity.class, lookup).setup().get();
            await(() -> texts(operate.findViewById(R.id.rv_list)).contains(error));
            assertNull(footerButton(operate));
            // Each screen is finished before the next type opens.
            operate.finish();
        }
    }
}
