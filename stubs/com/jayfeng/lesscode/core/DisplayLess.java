// Stand-in for LessCode (no registry serves it): display sizes.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.content.res.Resources;

public class DisplayLess {
    public static int $dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Screen width in pixels. */
    public static int $width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
