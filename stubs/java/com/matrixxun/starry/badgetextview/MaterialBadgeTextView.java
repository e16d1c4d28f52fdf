// Stand-in for MaterialBadgeTextView (com.matrixxun.starry): a TextView that shows a count as a red badge.
package com.matrixxun.starry.badgetextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialBadgeTextView extends TextView {

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(Float.MAX_VALUE);
            setBackground(badge);
            setTextColor(Color.WHITE);
        }
        setGravity(Gravity.CENTER);
    }

    /**
     * Here every count shows in full and only zero hides; the library shows 99+ above 99.
     */
    public void setBadgeCount(int count, boolean goneWhenZero) {
        setVisibility(count == 0 && goneWhenZero ? GONE : VISIBLE);
        setText(String.valueOf(count));
    }
}
