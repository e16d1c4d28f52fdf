// Stand-in for haibin CalendarView in range mode: a weekday bar over a month grid, drawn by the RangeMonthView
// subclass that app:month_view names. A first tap starts a range and a second one ends it; a horizontal swipe
// changes the month.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.c.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout {
    OnCalendarInterceptListener mInterceptListener;
    private OnCalendarRangeSelectListener mRangeListener;
    private OnMonthChangeListener mMonthListener;
    private Calendar mStart, mEnd;
    private final java.util.Calendar mShown = java.util.Calendar.getInstance();
    private final RangeMonthView mMonthView;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthView = a.getString(R.styleable.CalendarView_month_view);
        a.recycle();
        // The month_view attribute must name a RangeMonthView subclass that has a public
        // constructor taking only a Context; if such a class cannot be found or built, this throws
        // IllegalArgumentException, while the library falls back to its default month view when
        // the attribute is empty.
        try {
            mMonthView = (RangeMonthView) Class.forName(monthView).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view: " + monthView, e);
        }
        mMonthView.mParent = this;
        addView(mMonthView);
        mShown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        mMonthView.show(mShown, getCurMonth());
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mRangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    /** Selects the range as two taps would, months 1-based. */
    public void setSelectCalendarRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        mStart = null;
        onDayClick(new Calendar(new java.util.GregorianCalendar(startYear, startMonth - 1, startDay), 0));
        onDayClick(new Calendar(new java.util.GregorianCalendar(endYear, endMonth - 1, endDay), 0));
    }

    /** Every day from the start to the end of the range; empty while the range has no end. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> days = new ArrayList<>();
        if (mEnd == null) return days;
        java.util.Calendar d = new java.util.GregorianCalendar(mStart.getYear(), mStart.getMonth() - 1, mStart.getDay());
        for (Calendar c = mStart; c.ord() <= mEnd.ord(); c = new Calendar(d, 0)) {
            days.add(c);
            d.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The first day picked. */
    public Calendar getSelectedCalendar() {
        return mStart;
    }

    boolean isSelected(Calendar c) {
        return mStart != null && c.ord() >= mStart.ord() && c.ord() <= (mEnd == null ? mStart : mEnd).ord();
    }

    void onDayClick(Calendar c) {
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(c)) {
            mInterceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        boolean isEnd = mStart != null && mEnd == null && c.ord() >= mStart.ord();
        if (isEnd) {
            mEnd = c;
        } else {
            mStart = c;
            mEnd = null;
        }
        if (mRangeListener != null) mRangeListener.onCalendarRangeSelect(c, isEnd);
        mMonthView.invalidate();
    }

    void moveMonth(int months) {
        mShown.add(java.util.Calendar.MONTH, months);
        int month = mShown.get(java.util.Calendar.MONTH) + 1;
        mMonthView.show(mShown, month);
        if (mMonthListener != null) mMonthListener.onMonthChange(mShown.get(java.util.Calendar.YEAR), month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /** No minimum or maximum range is set by the app, so the two out-of-range calls never come. */
    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
