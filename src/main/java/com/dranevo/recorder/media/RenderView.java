/*
 * Contract for a view that renders player video. Setters pass in the video size, rotation, sample
 * aspect and aspect mode. Registered RenderCallbacks are told when the surface is created, changed
 * or destroyed, and each call carries a SurfaceHolderHandle. The handle can bind that surface to
 * an IMediaPlayer and leads back to its RenderView.
 */
package com.dranevo.recorder.media;

import android.view.View;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    void setAspectRatio(int aspectRatio);

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoRotation(int degree);

    void setSampleAspectRatio(int num, int den);

    View getView();

    boolean shouldWaitForResize();

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);


    interface SurfaceHolderHandle {

        void bindToPlayer(IMediaPlayer mediaPlayer);


        @NonNull
        RenderView getRenderView();
    }

    interface RenderCallback {
        void onSurfaceCreated(@NonNull SurfaceHolderHandle handle, int width, int height);

        void onSurfaceChanged(@NonNull SurfaceHolderHandle handle, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull SurfaceHolderHandle handle);
    }
}
