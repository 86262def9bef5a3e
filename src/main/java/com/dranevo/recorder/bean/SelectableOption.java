/*
 * Pairs a display name with an Integer value and a selected flag, as one entry of a choice list;
 * it reports the single item type 0 and is serializable with its state.
 */
package com.dranevo.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * 可被选择的选项
 */
public class SelectableOption implements MultiItemEntity, Serializable {

    private String itemName;

    /**
     * Boxed Integer, so it is null after the no-arg constructor or when null is passed; unboxing
     * it then throws a NullPointerException.
     */
    private Integer itemValue;

    private boolean isSelected;

    public SelectableOption(String itemName, Integer itemValue, boolean isSelected) {
        this.itemName = itemName;
        this.itemValue = itemValue;
        this.isSelected = isSelected;
    }

    public SelectableOption() {

    }

    public String getItemName() {
        return itemName;
    }

    public Integer getItemValue() {
        return itemValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemValue(Integer itemValue) {
        this.itemValue = itemValue;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int getItemType() {
        return 0;
    }

}
