// Stand-in for haibin CalendarView's RangeMonthView: a month of six weeks whose days a subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class RangeMonthView extends BaseView {

    public RangeMonthView(Context context) {
        super(context, 6);
    }

    /** Returns whether the scheme is drawn over the selection too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    final void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected,
                    boolean isSelectedPre, boolean isSelectedNext) {
        boolean scheme = !isSelected || onDrawSelected(canvas, calendar, x, y, hasScheme, isSelectedPre, isSelectedNext);
        if (hasScheme && scheme) onDrawScheme(canvas, calendar, x, y, isSelected);
        onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
    }
}
