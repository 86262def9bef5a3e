/*
 * Abstract screen base built on the toolbar activity: onCreate registers the instance with
 * ActivityRegistry, sets the subclass layout from getLayoutId, binds views with ButterKnife and
 * then calls initViews, and onDestroy undoes those steps. It holds one progress dialog and two
 * message dialogs that are built on first use and then reused. It reports each page to
 * MobclickAgent on resume and pause and can queue runnables on the main thread. openRecordFile
 * shares whichever recording AppConfig currently holds.
 */
package com.dranevo.recorder.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dranevo.recorder.dialog.MessageDlg;
import com.dranevo.recorder.utils.ActivityRegistry;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RxBus;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Base Activity that sets up a toolbar and basic loading.
 */
public abstract class BaseActivity extends BaseToolBarActivity {
    /**
     * Set by binding in onCreate and released in onDestroy; progressDialog, errorDialog,
     * retryDialog and mainHandler stay null until their first use.
     */
    private Unbinder unbinder;
    private SweetAlertDialog progressDialog;
    private MessageDlg errorDialog;
    private MessageDlg retryDialog;
    private HandlerThread workerThread;
    private Handler handler;
    private Handler mainHandler;


    public abstract int getLayoutId();
    public abstract void initViews();

    /**
     * Reads progressDialog without a null check, so it expects showProgressDialog to have run at
     * least once; dismissProgressDialog tests for null before calling it.
     */
    public boolean isProgressShowing(){
        return progressDialog.isShowing();
    }

    /**
     * Start another activity.
     */
    protected void openActivity(Class cls) {
        // Explicit intent with no extras or flags; this activity is not finished, so it stays
        // under the new one.
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
    /**
     * Only retitles a dialog that is already on screen; with no dialog, or a dismissed one, the
     * message is dropped and nothing is opened.
     */
    public void updateProgressMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.setTitleText(message);
        }
    }

    /**
     * The dialog is built once and kept in errorDialog, so later calls reuse the same instance
     * with its fixed title, message and buttons; both buttons only dismiss it.
     */
    public void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new MessageDlg(this);
            errorDialog.setTitle(2131755402);
            errorDialog.setMessageRes(2131755382);

            errorDialog.setPositiveButtonRes(2131755107, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            errorDialog.setNegativeButtonRes(2131755355, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
        }
        // The isShowing check keeps repeated calls from showing the same dialog twice.
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * Built and reused the same way as the error dialog; only the negative button differs,
     * dismissing the dialog and then posting the integer 102 on the shared RxBus for whatever
     * subscribes to it.
     */
    public void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = new MessageDlg(this);
            retryDialog.setTitle(2131755402);
            retryDialog.setMessageRes(2131755148);

            retryDialog.setPositiveButtonRes(2131755107, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                }
            });
            retryDialog.setNegativeButtonRes(2131755314, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryDialog.dismiss();
                    RxBus.getInstance().post(102);
                }
            });
        }
        if (!retryDialog.isShowing()) {
            retryDialog.show();
        }
    }
   /**
    * Acts only when exactly one source is set: with only currentRecordFile set, its file path is
    * shared with the flag true; with only recordConfig set, its path value is shared with false;
    * with both or neither set, the call does nothing.
    */
   public void openRecordFile(){
       if (AppConfig.currentRecordFile != null&&AppConfig.recordConfig==null) {
           MediaUtils2.shareFile(this, new File(AppConfig.currentRecordFile.getFilePath()),true);
       } else if(AppConfig.recordConfig!=null&&AppConfig.currentRecordFile==null){
           MediaUtils2.shareFile(this, new File(AppConfig.recordConfig.getFilePathValue()),false);
       }
   }

    /**
     * Show a loading dialog.
     */
    public void showProgressDialog(String message) {
        // Each call closes any earlier dialog before creating a new one, so only one is ever
        // on screen.
        dismissProgressDialog();
        progressDialog = new SweetAlertDialog(this, 5);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText(message);
        // Not cancelable, so back presses and outside touches leave it up until
        // dismissProgressDialog runs or another showProgressDialog replaces it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        // super.onCreate has already installed the toolbar layout, so this call reaches the branch
        // of BaseToolBarActivity.setContentView that inflates the subclass layout into its
        // container.
        setContentView(getLayoutId());

        // Binding must follow setContentView so the views exist, and initViews runs after binding
        // so subclasses can use the bound fields.
        unbinder = ButterKnife.bind(this);
        initViews();
    }
    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy: views are unbound and the progress dialog is
        // closed so it does not outlive the window.
        unbinder.unbind();
        dismissProgressDialog();
        ActivityRegistry.removeActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        // Dropping pending main-thread posts keeps delayed runnables from running after the
        // activity is gone.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the runtime subclass's simple name, so each subclass is reported as its
        // own page; the end call comes before onPause, the reverse of the order in onResume.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * The main-thread handler is made on first use; a negative delay is clamped to 0, so
     * postMainDelayed(r, -50) queues r to run as soon as the main looper reaches it.
     */
    public void postMainDelayed(@NonNull Runnable runnable, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (delay < 0) delay = 0;
        mainHandler.postDelayed(runnable, delay);
    }
    public void dismissProgressDialog(){
        // The null check lets this run before any dialog exists; a dismissed dialog stays in the
        // field until the next showProgressDialog replaces it.
        if (progressDialog != null&& isProgressShowing()) {
            progressDialog.dismiss();
        }
    }
}
