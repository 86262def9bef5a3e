/*
 * A ListView whose height is measured against an almost unbounded AT_MOST limit, for use inside
 * another scrolling container.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //测量时让列表按全部内容的高度展开
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size clear of the two mode bits that MeasureSpec packs into
        // the int.
        int heightMeasureSpecCustom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
    }
}
