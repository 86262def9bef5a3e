package com.dranevo.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One tool of the video-edit grid. An icon of -1 or an empty text leaves that side as the layout
 * has it; type is the tool the tap opens (1 to 6).
 */
public class EditItem implements MultiItemEntity {
    public int leftIcon;
    public int rightIcon;
    public String leftText;
    public String rightText;
    public int type;

    public EditItem(int leftIcon, int rightIcon, String leftText, String rightText, int type) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.leftText = leftText;
        this.rightText = rightText;
        this.type = type;
    }

    /** The grid has one row layout, view type 0; type is the tool, not the view type. */
    @Override
    public int getItemType() {
        return 0;
    }
}
