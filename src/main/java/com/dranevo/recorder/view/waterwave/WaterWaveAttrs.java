/*
 * Reads the WaterWaveProgress styled attributes once, at construction, into fixed fields that
 * callers read back through getters. No setters exist, so the values keep whatever the layout, the
 * default style or the fallback defaults gave.
 */
package com.dranevo.recorder.view.waterwave;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dranevo.recorder.R;

public class WaterWaveAttrs {
    private int maxProgress;
    private int progress;
    private int waveHeight;
    private int borderWidth;
    //颜色值
    private int backColor;
    private int frontColor;
    private int borderColor;
    private int textColor;
    private int highlightColor;
    //是否有波浪
    private boolean waveVisible;
    //是否显示text
    private boolean textVisible;
    private int padding;

    public int getPadding() {
        return padding;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getFrontColor() {
        return frontColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public boolean isWaveVisible() {
        return waveVisible;
    }


    /**
     * Each attribute is read by its index in the WaterWaveProgress styleable array. Colour
     * fallbacks are full-alpha ARGB values, dimension fallbacks are 0 px, and the progress
     * defaults are 0 out of 100.
     */
    public WaterWaveAttrs(Context context, AttributeSet attrs, int defStyle){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterWaveProgress,
                defStyle, 0);

        // getDimensionPixelOffset truncates the converted pixel size to an integer.
        borderWidth = a.getDimensionPixelOffset(4, 0);

        frontColor = a.getColor(11, 0xff33b5e5);
        backColor = a.getColor(3, 0xffbebebe);

        textColor = a.getColor(9, 0xff4bbdfe);
        borderColor = a.getColor(8, 0xffdddddd);
        waveHeight = a.getDimensionPixelOffset(2, 0);

        waveVisible = a.getBoolean(6, true);

        textVisible = a.getBoolean(5, true);

        padding = a.getDimensionPixelOffset(0, 0);

        highlightColor = a.getColor(7, 0xffffffff); // 默认是白色

        progress = a.getInteger(10, 0);
        maxProgress = a.getInteger(1, 100);

        // The TypedArray must be recycled after the last read; no field can be read from it after
        // this point.
        a.recycle();
    }
}
