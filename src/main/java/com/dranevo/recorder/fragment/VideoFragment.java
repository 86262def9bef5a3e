package com.dranevo.recorder.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The videos tab of the main screen: recordings (LocalVideoFragment) and screenshots
 * (LocalAlbumFragment) in a pager under a tab bar.
 */
public class VideoFragment extends BaseFragment {
    private ViewPager localsPager;
    private LocalVideoFragment localVideoFragment;
    private LocalAlbumFragment localAlbumFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Made once: when the view is made again, the child fragment manager still holds these.
        // After the activity is recreated, the pager shows the pages the manager restored, so use
        // those.
        if (localVideoFragment == null) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof LocalVideoFragment) {
                    localVideoFragment = (LocalVideoFragment) f;
                } else if (f instanceof LocalAlbumFragment) {
                    localAlbumFragment = (LocalAlbumFragment) f;
                }
            }
        }
        if (localVideoFragment == null) {
            localVideoFragment = new LocalVideoFragment();
        }
        if (localAlbumFragment == null) {
            localAlbumFragment = new LocalAlbumFragment();
        }
        final Fragment[] pages = {localVideoFragment, localAlbumFragment};
        final String[] titles = {getString(R.string.tab_local_videos), getString(R.string.tab_local_album)};

        localsPager = rootView.findViewById(R.id.vp_locals);
        localsPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(localsPager);
    }

    /**
     * Back goes to the page on show first; returns true if it used the press (left select mode).
     */
    public boolean handleBackPressed() {
        if (localsPager == null) {
            return false;
        }
        if (localsPager.getCurrentItem() == 0) {
            return localVideoFragment.handleBackPressed();
        }
        return localAlbumFragment.handleBackPress();
    }
}
