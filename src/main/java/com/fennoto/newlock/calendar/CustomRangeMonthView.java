/*
 * Draws each day cell of the month grid for range selection. A selected day gets a filled circle
 * and, depending on its two range flags, a bar toward one or both cell edges. Scheme days get an
 * outlined ring, and day numbers get a paint chosen by selection, today, month and range state.
 * The radius is computed once in onPreviewHook and shared by all three drawing methods.
 */
package com.fennoto.newlock.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class CustomRangeMonthView extends RangeMonthView {

    private int mRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Two fifths of the shorter cell side, dividing first in integers: an 80-pixel side gives
        // 80 / 5 * 2 = 32.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;

        // Stroke style makes scheme days show a ring instead of a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Both flags true draws one bar across the whole cell with no circle. The start flag alone
     * draws a bar from the left edge to the centre plus the circle, the end flag alone a bar from
     * the centre to the right edge plus the circle, and neither flag draws the circle alone.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isRangeStart, boolean isRangeEnd) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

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
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // mTextBaseLine is measured within a cell, so the cell's top y is added.
        final float baselineY = mTextBaseLine + y;
        final int cx = x + mItemWidth / 2;

        final boolean isInRange = isInRange(calendar);
        final boolean isEnable = !onCalendarIntercept(calendar);

        // Paint priority: selected first, then today, then an enabled in-range day of the shown
        // month; everything else gets the other-month paint.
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
