/*
 * Defers the subclass's loadData until the fragment is both visible to the user and past
 * onActivityCreated, and runs it at most once per instance. Either event may come first, so
 * onActivityCreated and setUserVisibleHint both run the same check.
 */
package com.dranevo.recorder.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseLazyFragment extends Fragment {

    protected View rootView;
    private Unbinder unbinder;

    private boolean activityCreated;
    private boolean dataLoaded;

    public abstract int getLayoutId();

    @UiThread
    public abstract void loadData();

    /**
     * if visible and activity is created, load page data.
     */
    private void loadDataIfVisible() {
        // For example, in a pager the hint can turn true before onActivityCreated; this check then
        // fails on activityCreated, and the load happens when onActivityCreated checks again.
        // dataLoaded is never reset, so hiding and showing the page later does not reload.
        if (getUserVisibleHint() && activityCreated && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //activity created
        activityCreated = true;
        loadDataIfVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        getActivity();
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //set visible
        super.setUserVisibleHint(isVisibleToUser);
        loadDataIfVisible();
    }
}
