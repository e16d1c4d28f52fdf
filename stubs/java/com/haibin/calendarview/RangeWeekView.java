// Stand-in for haibin CalendarView's RangeWeekView: one week (the current one) whose days a subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class RangeWeekView extends BaseView {

    public RangeWeekView(Context context) {
        super(context, 1);
    }

    /** Returns whether the scheme is drawn over the selection too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    final void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected,
                    boolean isSelectedPre, boolean isSelectedNext) {
        boolean scheme = !isSelected || onDrawSelected(canvas, calendar, x, hasScheme, isSelectedPre, isSelectedNext);
        if (hasScheme && scheme) onDrawScheme(canvas, calendar, x, isSelected);
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
