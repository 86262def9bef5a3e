/*
 * Sizes a TextureView to the video through MeasureHelper and passes the life of its SurfaceTexture
 * on to the registered RenderCallbacks. The listener installed in the constructor stores the
 * current texture and its size in fields that addRenderCallback and the handle class also read. A
 * late callback therefore still gets onSurfaceCreated, and each handle's bindToPlayer uses
 * whatever texture is current at that moment. The video setters store their values in
 * MeasureHelper and request a layout, and onMeasure then adopts the helper's result.
 */
package com.dranevo.recorder.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * RenderView on a TextureView. It sizes itself through MeasureHelper and reports its
 * SurfaceTexture to the registered callbacks. A listener set with setSurfaceTextureListener takes
 * the place of those callbacks.
 */
public class TextureRenderView extends TextureView implements RenderView {
    private final MeasureHelper measureHelper;
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and a callback may add or remove
     * callbacks while being notified without a ConcurrentModificationException.
     */
    private final List<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Non-null from onSurfaceTextureAvailable until onSurfaceTextureDestroyed, and
     * addRenderCallback uses it as the test for an existing texture.
     */
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        measureHelper = new MeasureHelper(this);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback callback : callbacks) {
                    // Handles hold no state of their own; they read the outer fields when bound,
                    // so creating a new one per call is harmless.
                    callback.onSurfaceCreated(new TextureSurfaceHandle(), width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                surfaceWidth = width;
                surfaceHeight = height;
                for (RenderCallback callback : callbacks) {
                    callback.onSurfaceChanged(new TextureSurfaceHandle(), 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Callbacks run before the field is cleared, so they still see the texture while
                // handling the loss; any bind after the clear hands the player a null surface.
                for (RenderCallback callback : callbacks) {
                    callback.onSurfaceDestroyed(new TextureSurfaceHandle());
                }
                surfaceTexture = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // The helper works from the parent's specs plus the stored video size, rotation and mode;
        // its result must be set here, or the view keeps its old size.
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setLayoutMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored and the last valid size stays in effect: for example, (0,
        // 720) changes nothing.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    /**
     * Turns the picture by the given degrees; MeasureHelper then measures with the sides swapped
     * for 90 and 270.
     */
    @Override
    public void setVideoRotation(int degree) {
        measureHelper.setRotation(degree);
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            measureHelper.setSampleAspectRatio(num, den);
            requestLayout();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        // Always false, so callers never hold off for a resize of this view.
        return false;
    }

    /**
     * A callback added while the texture already exists is told about it at once.
     */
    @Override
    public void addRenderCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        if (surfaceTexture != null) {
            // Reports the size from the most recent available or size-changed event.
            callback.onSurfaceCreated(new TextureSurfaceHandle(), surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void removeRenderCallback(@NonNull RenderCallback callback) {
        callbacks.remove(callback);
    }

    private class TextureSurfaceHandle implements SurfaceHolderHandle {
        @Override
        public void bindToPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer == null) {
                return;
            }
            // Each bind wraps the current texture in a new Surface; with no texture the player is
            // given null, which takes its output away.
            mediaPlayer.setSurface(surfaceTexture != null ? new Surface(surfaceTexture) : null);
        }

        @NonNull
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }
    }
}
