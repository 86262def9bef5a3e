/*
 * Works out the size a video view should take from the parent's measure specs, the video's pixel
 * size, its sample aspect ratio, its rotation and a layout mode. Callers set those inputs through
 * the setters, call measure, then read getMeasuredWidth and getMeasuredHeight. The getters return
 * only what the last measure call stored. A rotation of 90 or 270 swaps the two specs first, so
 * all later maths runs in the video's own orientation.
 */
package com.dranevo.recorder.media;

import android.view.View;
import android.view.View.MeasureSpec;

import java.lang.ref.WeakReference;

public final class MeasureHelper {
    /**
     * viewWidth and viewHeight hold the video's pixel size from setVideoSize, not the view's.
     * While either is zero, measure keeps the default sizes.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Layout mode: 0 (the default), 4 and 5 fit the video inside the space, 1 fills it, 2 and any
     * unknown value wrap the video size, and 3 passes the specs through.
     */
    private int layoutMode = 0;
    /**
     * Results of the last measure call; both are zero until it runs.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * The sample aspect ratio is applied only when both parts are above zero.
     */
    private int sarNum;
    private int sarDen;
    /**
     * Rotation in degrees; only 90 and 270 change the result.
     */
    private int rotation;

    public MeasureHelper(View view) {
        new WeakReference<>(view);
    }


    public void measure(int widthMeasureSpec, int heightMeasureSpec) {

        // For example, a 1080 width spec and a 600 height spec are measured as 600 by 1080, the
        // space the video fills once it is turned.
        if (this.rotation == 90 || this.rotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // kept as-is while the video size is unknown
        int width = View.getDefaultSize(this.viewWidth, widthMeasureSpec);
        int height = View.getDefaultSize(this.viewHeight, heightMeasureSpec);
        float videoAspectRatio;

        // layout mode 3 hands the measure specs through unchanged
        if (this.layoutMode != 3) {
            if (this.viewWidth > 0 && this.viewHeight > 0) {


                float specRatio;
                // Only when both sides are AT_MOST does the layout mode decide. specRatio is the
                // shape of the free space, compared against the video's ratio below.
                if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                    specRatio = (float) widthSpecSize / heightSpecSize;

                    // 4: fixed 16:9, 5: fixed 4:3, otherwise the video's own ratio
                    if (this.layoutMode == 4) {
                        videoAspectRatio = 1.7777778F;
                        if (this.rotation == 90 || this.rotation == 270) {
                            // When the video is a quarter-turn, the fixed ratio is flipped to 9:16
                            // (and 4:3 to 3:4 below).
                            videoAspectRatio = 0.5625F;
                        }
                    } else if (this.layoutMode == 5) {
                        videoAspectRatio = 1.3333334F;
                        if (this.rotation == 90 || this.rotation == 270) {
                            videoAspectRatio = 0.75F;
                        }
                    } else {
                        // Example: a 1280x720 video with sample aspect 4:3 gives 1.7777778 * 4 / 3
                        // ≈ 2.37.
                        videoAspectRatio = (float) this.viewWidth / (float) this.viewHeight;

                        if (this.sarNum > 0 && this.sarDen > 0) {
                            videoAspectRatio = videoAspectRatio * (float) this.sarNum / (float) this.sarDen;
                        }
                    }

                    // Example: a 1.78 video in a 1000x1000 box (specRatio 1.0) is wider than the
                    // box.
                    boolean shouldBeWider = videoAspectRatio > specRatio;
                    switch (this.layoutMode) {
                        // fit inside the available space
                        case 0:
                        case 4:
                        case 5:
                            // Fit: the longer side touches the box. Example: ratio 1.7777778 in
                            // 1000x1000 gives width 1000 and height (int) 562.5 = 562.
                            if (shouldBeWider) {
                                width = widthSpecSize;
                                height = (int) ((float) widthSpecSize / videoAspectRatio);
                            } else {
                                height = heightSpecSize;
                                width = (int) ((float) heightSpecSize * videoAspectRatio);
                            }
                            break;
                        // fill the available space
                        case 1:
                            // Fill: the shorter side touches the box and the other overflows it.
                            // Example: the same box gives height 1000 and width 1777.
                            if (shouldBeWider) {
                                height = heightSpecSize;
                                width = (int) ((float) heightSpecSize * videoAspectRatio);
                            } else {
                                width = widthSpecSize;
                                height = (int) ((float) widthSpecSize / videoAspectRatio);
                            }
                            break;
                        // wrap the video size
                        case 2:
                        default:
                            // Wrap: never larger than the video. Example: a 640x360 video in a
                            // 1000x1000 box stays 640x360.
                            if (shouldBeWider) {
                                width = Math.min(this.viewWidth, widthSpecSize);
                                height = (int) ((float) width / videoAspectRatio);
                            } else {
                                height = Math.min(this.viewHeight, heightSpecSize);
                                width = (int) ((float) height * videoAspectRatio);
                            }
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = heightSpecSize;
                    if (this.viewWidth * heightSpecSize < widthSpecSize * this.viewHeight) {
                        width = heightSpecSize * this.viewWidth / this.viewHeight;
                    } else if (this.viewWidth * heightSpecSize > widthSpecSize * this.viewHeight) {
                        height = widthSpecSize * this.viewHeight / this.viewWidth;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // Height follows the video ratio from the exact width. If an AT_MOST cap cuts
                    // the height, the width stays and the ratio is not kept.
                    width = widthSpecSize;
                    height = widthSpecSize * this.viewHeight / this.viewWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    height = heightSpecSize;
                    width = heightSpecSize * this.viewWidth / this.viewHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    width = this.viewWidth;
                    height = this.viewHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                        width = heightSpecSize * this.viewWidth / this.viewHeight;
                    }

                    if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                        height = widthSpecSize * this.viewHeight / this.viewWidth;
                    }
                }
            }
        } else {
            // These are the encoded spec ints, mode bits included, not plain pixel sizes. They
            // come after any rotation swap.
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }

        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return this.measuredWidth;
    }

    public int getMeasuredHeight() {
        return this.measuredHeight;
    }

    /**
     * Takes effect on the next measure call.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.viewWidth = videoWidth;
        this.viewHeight = videoHeight;
    }

    public void setRotation(int degree) {
        this.rotation = degree;
    }

    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }
}
