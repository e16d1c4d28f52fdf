/*
 * Runs LocksActivity on the mock server using BleCase's key helpers. One test replaces a damaged
 * lock with the lock a registered key reads, checking every request down to the PATCH body. The
 * other checks that a list of 21 locks fetches exactly two pages of 20 and ends with the no-more
 * footer.
 */
package com.fennoto.newlock.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.BleCase;
import com.fennoto.newlock.blacklist.KeyOperateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.RecordedRequest;

public class LocksTest extends BleCase {

    /**
     * lockid and lockno share the number; status sets the label, and status 2 shows as damaged in
     * red.
     */
    private static String lock(int lockno, String name, int status) {
        return "{\"lockid\":" + lockno + ",\"lockno\":\"" + lockno + "\",\"lockname\":\"" + name + "\",\"lockstatus\":" + status
                + ",\"dept\":{\"deptname\":\"Maintenance\"},\"updatetime\":\"2024-05-01 08:00:00\"}";
    }

    @Test
    public void aLockIsReplacedByTheLockTheKeyReads() throws Exception {
        logIn(MANAGER);
        registered("67:67:03:E9:07:DD");
        answer(page(1, lock(1002, "Pump room", 2)));
        LocksActivity locks = Robolectric.setupActivity(LocksActivity.class);
        RecyclerView list = locks.findViewById(R.id.rv_list);
        // Waiting for btn_rm as well makes sure row 0 is a lock row and not a loading or empty
        // view.
        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.btn_rm) != null);
        TextView status = row(list, 0).findViewById(R.id.tv_status);
        assertEquals(app.getString(R.string.damaged), status.getText().toString());
        assertEquals(Color.rgb(205, 92, 92), status.getCurrentTextColor());

        row(list, 0).findViewById(R.id.btn_rm).performClick();
        answer(ok(lock(1001, "North gate", 0)));
        // The reply queued before the key is picked answers the GET for lock 1001, as the request
        // order below shows.
        KeyOperateActivity operate = pickFor(locks, KeyOperateActivity.class, "67:67:03:E9:07:DD");
        await(() -> footerButton(operate) != null);
        assertTrue(texts(operate.findViewById(R.id.rv_list)).contains(app.getString(R.string.replace_lock) + " Pump room"));
        footerButton(operate).performClick();
        // The typed reason "2" is what the PATCH body sends as replacereason.
        dialog().getInputEditText().setText("2");
        answer(ok("\"lock 1002 replaced by 1001\""));
        confirm();
        await(operate::isFinishing);

        assertEquals("/api/v1/app/locks?page=1&pagesize=20", server.takeRequest().getPath());
        assertEquals("/api/v1/app/locks/1001", server.takeRequest().getPath());
        RecordedRequest patch = server.takeRequest();
        assertEquals("PATCH /api/v1/app/locks/1002 HTTP/1.1", patch.getRequestLine());
        // The body must list newlockno before replacereason, because the whole string is compared.
        assertEquals("{\"newlockno\":\"1001\",\"replacereason\":\"2\"}", patch.getBody().readUtf8());
    }

    @Test
    public void theLockListLoadsItsLastPage() throws Exception {
        logIn(MANAGER);
        String[] first = new String[20];
        for (int i = 0; i < first.length; i++) first[i] = lock(1100 + i, "Lock " + i, 0);
        // Both pages report 21 in total; the second holds only Lock 20, with status 1.
        answer(page(21, first));
        answer(page(21, lock(1120, "Lock 20", 1)));
        LocksActivity locks = Robolectric.setupActivity(LocksActivity.class);
        RecyclerView list = locks.findViewById(R.id.rv_list);
        // 21 locks and the load-more row, which then says there is no more.
        await(() -> row(list, 20) != null && list.getAdapter().getItemCount() == 22);

        assertTrue(texts(row(list, 20)).startsWith("Lock 20\n"));
        // Position 21 is the footer, which shows load_more_end once all 21 locks are in.
        assertEquals(View.VISIBLE, row(list, 21).findViewById(R.id.load_more_end).getVisibility());
        assertEquals("/api/v1/app/locks?page=1&pagesize=20", server.takeRequest().getPath());
        assertEquals("/api/v1/app/locks?page=2&pagesize=20", server.takeRequest().getPath());
        // Exactly two requests: with 21 of 21 loaded, no third page is asked for.
        assertEquals(2, server.getRequestCount());
    }
}
