package com.dranevo.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One reward task of the task center. id is the task's index in the saved done flags; selected
 * marks a task already done.
 */
public class TaskItem implements MultiItemEntity {
    public int type;
    public int iconRes;
    public String title;
    public String subtitle;
    public String time;
    public int count;
    public int id;
    public boolean selected;

    public TaskItem(int iconRes, String title, String subtitle, String time, int id) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.time = time;
        this.id = id;
    }

    public void setDone(boolean done) {
        this.selected = done;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
