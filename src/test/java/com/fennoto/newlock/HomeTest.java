/*
 * Builds MainActivity after a login through AppCase's helpers, then checks what home shows. It
 * covers the guard's name, the count of records stored on the device, the number of grid items for
 * each role, and the badge filled from the server's count reply. The manager case waits for the
 * badge before it reads the recorded request, because the count shows up only after that call
 * returns.
 */
package com.fennoto.newlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.blekey.TasksActivity;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.model.LockdatasDao;
import com.fennoto.newlock.ut.DataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import okhttp3.mockwebserver.RecordedRequest;

public class HomeTest extends AppCase {

    @Test
    public void managerSeesNameRecordCountAllButtonsAndTheTaskBadge() throws Exception {
        logIn(MANAGER);
        LockdatasDao records = DataHelper.getInstance().getDaoSession().getLockdatasDao();
        // Two records are inserted before the screen is built. The later check strips every
        // non-digit from main_tv_data, so only this count, 2, is compared.
        records.insert(new Lockdatas(null, 1, "2001", "1001", 1, 0, new Date(), null));
        records.insert(new Lockdatas(null, 1, "2001", "1002", 1, 0, new Date(), null));
        answer(ok("3"));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.gridview);
        // The badge view may not exist until the grid has bound its items, so the null check comes
        // before reading its text.
        waitFor(() -> grid.findViewById(R.id.tv_badge) != null
                && "3".equals(((TextView) grid.findViewById(R.id.tv_badge)).getText().toString()));

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/app/keydatas/count", request.getPath());
        assertEquals("t1", request.getHeader("token"));
        assertEquals("Li Manager", text(activity, R.id.tv_guard_name));
        assertEquals("2", text(activity, R.id.main_tv_data).trim().replaceAll("\\D", ""));
        // The expected count has the same 1 + n form as the worker case: 12 items for a manager
        // against 6 for a worker.
        assertEquals(1 + 11, grid.getAdapter().getItemCount());
    }

    @Test
    public void workerSeesHisButtonsAndMyTaskOpensTheTasks() {
        logIn(MANAGER.replace("\"ismanager\":1", "\"ismanager\":0"));
        answer(ok("0"));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.gridview);
        assertEquals(1 + 5, grid.getAdapter().getItemCount());
        // Without a measure and layout, the RecyclerView has created no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // The item at position 1 is the one expected to start TasksActivity.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(TasksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
