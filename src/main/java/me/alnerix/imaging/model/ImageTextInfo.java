package me.alnerix.imaging.model;

import java.io.Serializable;

/**
 * A text watermark made in IMGTextEditActivity: the text and its colour, a grid of rowCount x
 * rowCount tiles spread over an area of areaWidth x areaHeight px, each tile itemWidth x itemHeight
 * px drawn at scale, vertical or horizontal text, and the spacing factor the scale was fitted with.
 */
public class ImageTextInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private int color;
    private int rowCount;
    private float scale;
    private int areaWidth;
    private int areaHeight;
    private boolean vertical;
    private float space;
    private float itemWidth;
    private float itemHeight;

    public ImageTextInfo(String text, int color, int rowCount, float scale, int areaWidth, int areaHeight,
                         boolean vertical, float space, float itemWidth, float itemHeight) {
        this.text = text;
        this.color = color;
        this.rowCount = rowCount;
        this.scale = scale;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.vertical = vertical;
        this.space = space;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public int getRowCount() {
        return rowCount;
    }

    public float getScale() {
        return scale;
    }

    public int getAreaWidth() {
        return areaWidth;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public boolean isVertical() {
        return vertical;
    }

    public float getSpace() {
        return space;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }
}
