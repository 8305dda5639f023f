/*
 * LinearLayout that stays square by measuring its height with its width spec, so height follows
 * width.
 */
package com.belnetro.dailyquote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: with an exact width spec of 300px the height is also exactly 300px, whatever height
     * spec the parent passed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the height with the width spec so the layout stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
