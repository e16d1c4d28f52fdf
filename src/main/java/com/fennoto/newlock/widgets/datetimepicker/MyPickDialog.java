package com.fennoto.newlock.widgets.datetimepicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * Base of the picker dialogs: keeps the activity that shows the dialog and narrows the number
 * wheels of a picker so that two pickers fit side by side.
 */
public class MyPickDialog {
    protected Activity activity;

    /**
     * Walks the picker's views and gives every NumberPicker a fixed 45dp width with 2dp side
     * margins. A picker without wheels (clock mode) is left as it is.
     */
    protected void resizePicker(ViewGroup picker) {
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof NumberPicker) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                lp.width = (int) (45 * density);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).setMargins((int) (2 * density), 0, (int) (2 * density), 0);
                }
                child.setLayoutParams(lp);
            } else if (child instanceof ViewGroup) {
                resizePicker((ViewGroup) child);
            }
        }
    }
}
