/*
 * Abstract fragment base: onCreateView inflates the layout from getLayoutId, keeps the host
 * activity as context, binds views with ButterKnife and then calls initViews with the saved state.
 * Runnables can be queued on the main looper or on a single background HandlerThread.
 * onDestroyView clears both queues and stops the thread so queued work does not outlive the view.
 * Resume and pause are reported to MobclickAgent against the host activity.
 */
package com.dranevo.recorder.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;

    private Unbinder unbinder;
    private SweetAlertDialog progressDialog;
    private HandlerThread workerThread;
    private Handler handler;
    private Handler mainHandler;


    public abstract  int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public void dismissProgressDialog(){
        if (progressDialog != null&& isProgressShowing()) {
            progressDialog.dismiss();
        }
    }
    public boolean isProgressShowing(){
        return progressDialog.isShowing();
    }
    /**
     * Shorthand for a zero delay: the runnable is queued behind what the main looper already
     * holds, not run inline, even when called on the main thread.
     */
    public void postMain(@NonNull Runnable runnable) {
        postMainDelayed(runnable, 0);
    }
    public void postMainDelayed(@NonNull Runnable runnable, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (delay < 0) delay = 0;
        mainHandler.postDelayed(runnable, delay);
    }
    public void postWorker(@NonNull Runnable runnable) {
        postWorkerDelayed(runnable, 0);
    }
    /**
     * The worker thread starts on the first call and is then reused until the view is destroyed.
     * Everything posted here runs one task at a time, in posting order, on that single thread.
     */
    public void postWorkerDelayed(@NonNull Runnable runnable, long delay) {
        if (handler == null) {
            workerThread = new HandlerThread("worker");
            workerThread.start();
            handler = new Handler(workerThread.getLooper());
        }
        // The main-thread handler is prepared here too, though the runnable itself goes to the
        // worker looper.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (delay < 0) delay = 0;
        // The delay has been clamped to 0 above, so postWorkerDelayed(r, -10) runs r as soon as
        // earlier worker tasks finish.
        handler.postDelayed(runnable, delay);
    }

    public void updateProgressMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.setTitleText(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // context is the host activity at this point and is kept for subclasses; binding follows
        // so initViews can use the bound views.
        context=getActivity();
        unbinder = ButterKnife.bind(this, rootView);
        initViews(savedInstanceState);
        return rootView;


    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (handler != null) {
            // Queued worker tasks are removed before the thread quits; a task already running is
            // not interrupted and finishes on its own.
            handler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
            // Clearing both fields lets a later postWorkerDelayed, after the view is recreated,
            // start a fresh thread instead of posting to a stopped looper.
            workerThread = null;
            handler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());

    }
}
