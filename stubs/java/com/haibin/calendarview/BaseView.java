// Part of the haibin CalendarView stand-in: the day grid that RangeMonthView (six weeks) and RangeWeekView
// (one week) share; it measures the cells, draws each day through the subclass hooks and reports taps.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

abstract class BaseView extends View {
    protected int mItemWidth, mItemHeight;
    protected float mTextBaseLine;
    protected Paint mSelectedPaint = paint(0xFF42A5F5), mSchemePaint = paint(0xFF42A5F5),
            mSelectTextPaint = paint(Color.WHITE), mSchemeTextPaint = paint(0xFF333333),
            mCurDayTextPaint = paint(0xFFE53935), mCurMonthTextPaint = paint(0xFF333333),
            mOtherMonthTextPaint = paint(0xFFBBBBBB);
    CalendarView mParent;
    private final int mRows;
    private java.util.Calendar mFirst;
    private int mMonth;
    private float mDownX;

    BaseView(Context context, int rows) {
        super(context);
        mRows = rows;
        mItemHeight = (int) (56 * getResources().getDisplayMetrics().density);
        show(java.util.Calendar.getInstance(), 0);
    }

    private Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(15 * getResources().getDisplayMetrics().density);
        return p;
    }

    /** Shows the weeks from the one holding day; month (1-based) is the month shown, 0 for a week. */
    void show(java.util.Calendar day, int month) {
        mFirst = (java.util.Calendar) day.clone();
        mFirst.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - mFirst.get(java.util.Calendar.DAY_OF_WEEK));
        mMonth = month;
        invalidate();
    }

    private Calendar day(int index) {
        java.util.Calendar d = (java.util.Calendar) mFirst.clone();
        d.add(java.util.Calendar.DAY_OF_MONTH, index);
        return new Calendar(d, mMonth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mRows * mItemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
    }

    protected void onPreviewHook() {
    }

    /** Draws one day: its selection (with whether its neighbours are selected too), its scheme and its text. */
    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected,
                       boolean isSelectedPre, boolean isSelectedNext);

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mRows * 7; i++) {
            Calendar c = day(i);
            drawDay(canvas, c, i % 7 * mItemWidth, i / 7 * mItemHeight, c.hasScheme(), mParent.isSelected(c),
                    mParent.isSelected(day(i - 1)), mParent.isSelected(day(i + 1)));
        }
    }

    /** The app sets no minimum or maximum date, so every day is in range. */
    protected boolean isInRange(Calendar calendar) {
        return true;
    }

    protected boolean onCalendarIntercept(Calendar calendar) {
        return mParent.mInterceptListener != null && mParent.mInterceptListener.onCalendarIntercept(calendar);
    }

    /** A tap picks a day; a horizontal swipe of more than a cell moves a month. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > mItemWidth) {
                mParent.moveMonth(dx < 0 ? 1 : -1);
            } else {
                int col = Math.min(6, (int) (event.getX() / mItemWidth));
                int row = Math.min(mRows - 1, (int) (event.getY() / mItemHeight));
                mParent.onDayClick(day(row * 7 + col));
            }
        }
        return true;
    }
}
