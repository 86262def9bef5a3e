/*
 * Extends the platform media controller so that show and hide also show or hide an optional
 * support action bar. Hiding also sets every view in the anchored list to GONE and then empties
 * the list, so each of those views is hidden once per hide call.
 */
package com.dranevo.recorder.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController
        implements MediaControllerOverlay {

    private ActionBar actionBar;
    private ArrayList<View> anchoredViews = new ArrayList<>();

    public AndroidMediaController(Context context) {
        super(context);
        init(context);
    }

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public void hide() {
        // The platform controller hides itself first, then the bar and anchored views follow.
        super.hide();
        if (actionBar != null) {
            actionBar.hide();
        }
        for (View view : anchoredViews) {
            view.setVisibility(View.GONE);
        }
        // Emptying the list means a later hide leaves those views untouched.
        anchoredViews.clear();
    }

    /**
     * Brings the new bar in line with the controller's current state at once; passing null
     * detaches it, so later show and hide calls leave the bar alone.
     */
    public void setSupportActionBar(@Nullable ActionBar actionBar) {
        this.actionBar = actionBar;
        if (actionBar == null) {
            return;
        }
        if (isShowing()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void show() {
        super.show();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
