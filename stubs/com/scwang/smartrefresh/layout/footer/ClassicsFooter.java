// Stand-in for SmartRefreshLayout 1.x (no registry serves it): the classic footer, a progress drawable and a title line; no pull gesture drives it in the stand-in.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    protected final ProgressBar progressView;
    protected final TextView titleText;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressView = new ProgressBar(context);
        addView(progressView);
        titleText = new TextView(context);
        titleText.setText("上拉加载更多");
        addView(titleText);
        setDrawableSize(20);
    }

    /** Size of the progress drawable, in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = Math.round(size * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(px, px);
        lp.rightMargin = px / 2;
        progressView.setLayoutParams(lp);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    /** The first colour is the background, the second the text colour. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }
}
