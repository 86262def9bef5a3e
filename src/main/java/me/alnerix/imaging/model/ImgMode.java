package me.alnerix.imaging.model;

/**
 * What a touch on the canvas does: draw a doodle, work on text stickers, work on picture stickers,
 * or nothing.
 */
public enum ImgMode {
    DOODLE, TEXT, PIC, NONE
}
