/*
 * View that paints a vertical gradient shadow over its whole area, built from three colour stops
 * that run upward from the bottom edge.
 */
package com.dranevo.recorder.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

    private Drawable background;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is made once, on the first draw, and then reused; its bounds are reset on
        // every draw so it follows size changes.
        if (background == null) {
            background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                    Integer.MIN_VALUE,
                    0x40000000,
                    0x00000000
            });
        }
        background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        background.draw(canvas);
    }
}
