/*
 * Week-row counterpart of the month range view, with the same circle, bar and ring drawing and the
 * same paint choice. Cells lie in a single row, so every vertical position is measured from the
 * row top rather than from a cell's y. The radius set in onPreviewHook is shared by the drawing
 * methods.
 */
package com.fennoto.newlock.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

public class CustomRangeWeekView extends RangeWeekView {

    private int mRadius;

    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Two fifths of the shorter cell side, with integer division first: a 50-pixel side gives
        // 50 / 5 * 2 = 20.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;

        // Stroke style makes scheme days a ring, not a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Both flags true give a full-width bar without a circle. The start flag alone adds a
     * left-half bar, the end flag alone a right-half bar, and with neither flag only the circle is
     * drawn.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isRangeStart, boolean isRangeEnd) {
        final int cx = x + mItemWidth / 2;
        // No y offset here: the row is one cell high, so the centre is half the item height.
        final int cy = mItemHeight / 2;

        if (isRangeStart) {
            if (isRangeEnd) {
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            } else {
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            }
        } else {
            if (isRangeEnd) {
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);

        }
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Used unshifted because every cell shares the row's baseline.
        final float baselineY = mTextBaseLine;
        final int cx = x + mItemWidth / 2;

        final boolean isInRange = isInRange(calendar);
        final boolean isEnable = !onCalendarIntercept(calendar);

        // Selected text wins, then today, then an enabled in-range current-month day; everything
        // else uses the other-month paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentDay() ?
                    		mCurDayTextPaint:
                        calendar.isCurrentMonth() && isInRange && isEnable ?
                        		mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentDay() ?
                    		mCurDayTextPaint:
                        calendar.isCurrentMonth() && isInRange && isEnable ?
                        		mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

}
