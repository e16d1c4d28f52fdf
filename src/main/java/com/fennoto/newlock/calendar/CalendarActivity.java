/*
 * Shows a range calendar preselected from seven days ago through today. When the commit view is
 * tapped, it returns the first and last chosen days as millisecond timestamps under "begintime"
 * and "endtime" with RESULT_OK, then finishes. The calendar view calls back into this activity for
 * range picks, month paging and intercept checks, and days carrying a scheme are intercepted so
 * they cannot be picked.
 */
package com.fennoto.newlock.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.haibin.calendarview.CalendarView;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends BaseActivity implements CalendarView.OnCalendarInterceptListener,
        CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener, View.OnClickListener {

    CalendarView mCalendarView;

    TextView mTextLeftDate;
    TextView mTextRightDate;
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range);

        // initView must run first, because initData reads the calendar view and title view that
        // initView looks up.
        initView();
        initData();
    }

    protected void initView() {
    	setHomeAndTitle();
    	tv_title = findViewById(R.id.tv_title);
        mTextLeftDate = (TextView) findViewById(R.id.tv_left_date);
        mTextRightDate = (TextView) findViewById(R.id.tv_right_date);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnCalendarRangeSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnCalendarInterceptListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
    }

    protected void initData() {

        final int year = mCalendarView.getCurYear();
        final int month = mCalendarView.getCurMonth();
        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added to match the one-based months the
        // calendar view takes.
        int todayMonth = 1 + today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        // Going back seven days can cross into the previous month or year; Calendar rolls those
        // fields, which is why all three reads below come after the add.
        today.add(Calendar.DAY_OF_MONTH, -7);
        int weekAgoYear = today.get(Calendar.YEAR);
        int weekAgoMonth = 1+today.get(Calendar.MONTH);
        int weekAgoDay= today.get(Calendar.DAY_OF_MONTH);
        tv_title.setText(year + "-" + month);
//		year, month, day, year, month, day
        mCalendarView.setSelectCalendarRange(weekAgoYear, weekAgoMonth, weekAgoDay, todayYear, todayMonth, todayDay);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_commit:
        	// With no range picked, the single selected day stands in, so begin and end come out
        	// equal.
        	List<com.haibin.calendarview.Calendar> select = mCalendarView.getSelectCalendarRange();
            if (select == null || select.size() == 0) {
                select = new ArrayList<>();
                select.add(mCalendarView.getSelectedCalendar());
            }
            Intent intent = new Intent();
            // The list runs in date order, so its first entry is the start and its last is the
            // end; a one-day list gives the same value twice.
            intent.putExtra("begintime", select.get(0).getTimeInMillis())
            .putExtra("endtime", select.get(select.size() - 1).getTimeInMillis());
            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }

    /**
     * Converts dp to pixels, adding 0.5 so the int cast rounds: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Returning true blocks the day; here only days that carry a scheme are blocked.
     */
    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        return calendar.hasScheme();
    }

    /**
     * The toast text differs depending on whether the blocked day was tapped or only marked
     * invalid.
     */
    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        Toast.makeText(this, calendar.toString() + (isClick ? "拦截不可点击" : "拦截设定为无效日期" ), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMonthChange(int year, int month) {
        tv_title.setText(year + "-" + month);
    }

    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendar, boolean isOutOfMinRange) {
        Toast.makeText(this, calendar.toString() + (isOutOfMinRange?"小于最小选择范围":"超过最大选择范围"), Toast.LENGTH_SHORT).show();
    }

    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendar, boolean isEnd) {
        // The first tap of a range fills both labels with the start day, the right one with a
        // trailing day character, until the end tap overwrites the right label.
        if (!isEnd) {
            mTextLeftDate.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
            mTextRightDate.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay() + "日");
        } else {
            mTextRightDate.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());

        }
    }
}
