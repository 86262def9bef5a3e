package com.dranevo.recorder.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Overlay view for the delete window of FloatWindowManager. The manager only removes it from the
 * WindowManager; nothing creates or shows it.
 */
public class FloatDeleteWindowView extends FrameLayout {

    public FloatDeleteWindowView(Context context) {
        super(context);
    }
}
