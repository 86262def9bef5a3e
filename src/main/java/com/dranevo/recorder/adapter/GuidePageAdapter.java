/*
 * Pages a fixed list of prebuilt views in a ViewPager and gives each page the background at the
 * same index. backgroundResIds needs at least as many entries as there are pages.
 */
package com.dranevo.recorder.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter {
    private List<View> pages;
    private int[] backgroundResIds; // 背景图

    public GuidePageAdapter(List<View> pages, int[] backgroundResIds) {
        this.pages = pages;
        this.backgroundResIds = backgroundResIds;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view object, so it can be added again when the user pages back.
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each instantiation resets the background and match-parent params. The view itself is
        // returned as the page key, which isViewFromObject matches by identity.
        View view = pages.get(position);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setBackgroundResource(backgroundResIds[position]);
        view.setLayoutParams(lp);
        container.addView(view, 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
