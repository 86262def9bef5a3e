package me.alnerix.imaging.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * A row of colour choices. Each child radio button carries its colour as its button tint
 * (android:buttonTint).
 */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour of the checked button, white when none is checked.
     */
    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        if (checked instanceof CompoundButton) {
            return colorOf((CompoundButton) checked);
        }
        return Color.WHITE;
    }

    /**
     * Checks the button of this colour, if there is one.
     */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompoundButton && colorOf((CompoundButton) child) == color) {
                check(child.getId());
                return;
            }
        }
    }

    private int colorOf(CompoundButton button) {
        ColorStateList tint = button.getButtonTintList();
        return tint != null ? tint.getDefaultColor() : Color.WHITE;
    }
}
