package com.dranevo.recorder.media;

import android.view.View;
import android.widget.MediaController;

public interface MediaControllerOverlay {
    /**
     * Shows the controller on screen. It will go away
     * automatically if 'timeout' milliseconds have passed since the last
     * call to show.
     */
    public void show(int timeout);

    /**
     * Shows the controller on screen.
     */
    public void show();

    /**
     * Hide the controller from screen.
     */
    public void hide();

    /**
     * Determine if the controller is showing
     */
    public boolean isShowing();

    /**
     * Enable the controller, or disable it
     */
    public void setEnabled(boolean enabled);

    /**
     * Sets the media player to be controlled.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Set the view to which the overlay is anchored.
     */
    public void setAnchorView(View view);
}
