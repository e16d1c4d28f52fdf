/*
 * Checks the operation log: the home screen's date pick through CalendarActivity leads to
 * LockDatasActivity, which pages lockdatas ten at a time behind a load-more footer and retries a
 * failed page from that footer. A third test taps a range into the calendar and checks the two
 * days it returns. records() builds pages whose rows differ only in id and name, and TaskTest's
 * layout helper makes the RecyclerView bind rows so that footer state can be read.
 */
package com.fennoto.newlock.calendar;

import static com.fennoto.newlock.task.TaskTest.layout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.fennoto.newlock.AppCase;
import com.fennoto.newlock.MainActivity;
import com.fennoto.newlock.blekey.LockDatasActivity;
import com.fennoto.newlock.task.TaskTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class OperationLogTest extends AppCase {

    /**
     * Ids and names run from first to first+count-1, and total is the server's overall count;
     * records(12, 11, 2) gives Lock 11 and Lock 12 of 12.
     */
    private static String records(int total, int first, int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = "{\"id\":" + (first + i) + ",\"lockname\":\"Lock " + (first + i) + "\",\"deptname\":\"Operations\","
                    + "\"opttime\":\"2024-05-02 09:30:00\",\"eventtype\":13,\"opttype\":0}";
        }
        return page(total, rows);
    }

    @Test
    public void operationLogListsTheLastSevenDaysTenRecordsAPageWithLoadMore() throws Exception {
        logIn(MANAGER);
        MainActivity main = TaskTest.home(server, 1).get();
        // The home screen opened the calendar for a result; its Intent is kept so the result can
        // be matched to it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
        // Committing with no range picked yields the default range, which the request below shows
        // to be the last seven days through today.
        calendar.findViewById(R.id.tv_commit).performClick();
        // receiveResult hands the calendar's result back to MainActivity, which then starts
        // LockDatasActivity.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LockDatasActivity.class.getName(), open.getComponent().getClassName());

        answer(records(12, 1, 10));
        LockDatasActivity log = Robolectric.buildActivity(LockDatasActivity.class, open).setup().get();
        RecyclerView rows = log.findViewById(R.id.rv_list);
        // Ten records plus the load-more footer.
        waitFor(() -> rows.getAdapter().getItemCount() == 10 + 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        assertEquals("/api/v1/app/lockdatas?begintime=" + day.format(weekAgo.getTime()) + "&endtime="
                + day.format(new java.util.Date()) + "&page=1&pagesize=10", server.takeRequest().getPath());

        answer(records(12, 11, 2));
        // Laying out shows the footer, which requests page 2; after that, 12 of 12 are loaded and
        // paging ends.
        layout(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 12 + 1);
        String next = server.takeRequest().getPath();
        assertEquals("&page=2&pagesize=10", next.substring(next.indexOf("&page=")));
        layout(rows);
        // Row 11 is Lock 12, and event type 13 shows as open_lock_sucess.
        assertEquals("Lock 12 Operations 2024-05-02 09:30:00 " + log.getString(R.string.open_lock_sucess),
                TaskTest.row(rows, 11, R.id.tv_lock, R.id.tv_dept, R.id.tv_time, R.id.tv_status));
        // Position 12 is the footer, which shows load_more_end once all 12 records are loaded.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.load_more_end).getVisibility());
        // One request came before the log opened, so exactly two pages were fetched and no third
        // was asked for.
        assertEquals(2, server.getRequestCount() - 1);
    }

    @Test
    public void aLaterPageThatFailsOffersARetryInItsFooter() throws Exception {
        logIn(MANAGER);
        answer(records(12, 1, 10));
        LockDatasActivity log = Robolectric.buildActivity(LockDatasActivity.class, new Intent(app, LockDatasActivity.class)).setup().get();
        RecyclerView rows = log.findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 10 + 1);
        // resultCode 1 is a failed reply; the second page fails and the footer shows
        // load_more_fail.
        answer("{\"resultCode\":1,\"msg\":\"busy\",\"data\":null}");
        // Layout runs inside the condition so the footer is rebound on every check.
        waitFor(() -> {
            layout(rows);
            return rows.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.load_more_fail).getVisibility() == View.VISIBLE;
        });
        answer(records(12, 11, 2));
        // Tapping the failed footer asks for page 2 again, which is answered with the last two
        // records.
        rows.findViewHolderForAdapterPosition(10).itemView.performClick();
        layout(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 12 + 1);
    }

    /**
     * A down and an up at one point with zero times form a click on whatever cell lies under (x,
     * y).
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRangeTappedInTheMonthReturnsItsFirstAndLastDaysAtMidnight() {
        logIn(MANAGER);
        CalendarActivity activity = Robolectric.setupActivity(CalendarActivity.class);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup calendarView = activity.findViewById(R.id.calendarView);
        // A fixed width of 700 makes each of the seven columns 100 wide; the height is left to the
        // view.
        calendarView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
        calendarView.layout(0, 0, 700, calendarView.getMeasuredHeight());
        View month = calendarView.getChildAt(1);
        // Child 1 is the month grid, split into six rows of equal height.
        int cell = month.getHeight() / 6;
        // x 250 falls in column 2 (200 to 300) and y 1.5 cells in row 1, counting from 0; the
        // second tap is row 2, column 4.
        tap(month, 250, cell * 1.5f);
        tap(month, 450, cell * 2.5f);

        // The grid starts on the Sunday of the month's first week: row 1 column 2 and row 2 column 4.
        Calendar first = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        // The shift goes back to the grid's first Sunday, then 7 + 2 days on. If the 1st is a
        // Wednesday (DAY_OF_WEEK 4), it is 1 - 4 + 9 = 6, which gives the 7th, the Tuesday of row
        // 1.
        first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK) + 9);
        Calendar last = (Calendar) first.clone();
        // Row 2, column 4 is 14 + 4 = 18 cells in, which is 9 cells after the first pick at 7 + 2.
        last.add(Calendar.DAY_OF_MONTH, 9);
        assertEquals(last.get(Calendar.YEAR) + "-" + (last.get(Calendar.MONTH) + 1) + "-" + last.get(Calendar.DAY_OF_MONTH),
                ((TextView) activity.findViewById(R.id.tv_right_date)).getText().toString());
        activity.findViewById(R.id.tv_commit).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both ends are at midnight because GregorianCalendar(year, month, day) leaves the time
        // fields at zero.
        assertEquals(first.getTimeInMillis(), result.getLongExtra("begintime", 0));
        assertEquals(last.getTimeInMillis(), result.getLongExtra("endtime", 0));
    }
}
