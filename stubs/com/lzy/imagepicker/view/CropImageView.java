// Stand-in for the lzy ImagePicker (no registry serves it): the crop view, here only its frame shapes.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
