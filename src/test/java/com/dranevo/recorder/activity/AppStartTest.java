/*
 * Robolectric tests drive SplashActivity through its privacy dialog and permission request, then
 * MainActivity's bottom bar, checking which activity each step starts and which fragment each tab
 * shows. A local backend server is started once for the class, before any test runs. waitFor pumps
 * the main looper while polling a condition, findText locates a label to click by its exact
 * trimmed text, and show with collect prints the visible text of a view tree. allowPermissions and
 * bindServicesAsTheSystemDoes play the system's part in the permission answer and the service
 * binding.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.fragment.MainFragment;
import com.dranevo.recorder.fragment.MyFragment;
import com.dranevo.recorder.fragment.VideoEditFragment;
import com.dranevo.recorder.fragment.VideoFragment;
import com.dranevo.recorder.service.FloatWindowService;
import com.dranevo.recorder.service.RecService;
import com.dranevo.recorder.utils.StorageUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start as a user meets it: the Application, the splash (backend stand-in, privacy dialog,
 * permissions, no ad filled) and the main screen with its four tabs. Run alone, it is the README's
 * start command; it prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Extra keys of the platform's permission request intent; allowPermissions reads the asked
     * names under NAMES and answers with names and results under the same keys.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Runs once before every test in the class, so the splash screen's HTTP calls find a server
     * from the first test on.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.BackendServer.start();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on OkHttp's threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 800 passes of 25 ms, about 20 s in all; idling the main looper on each pass runs
        // callbacks that other threads posted to it.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static TextView findText(View view, String text) {
        // Depth-first in child order, and the first match wins; trimming lets labels padded with
        // whitespace match. A missing label returns null, so the caller's performClick then fails
        // with a NullPointerException.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints one line per screen, with each visible non-empty text prefixed by " | ".
     */
    private static void show(String what, View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        System.out.println("[screen] " + what + ": " + sb);
    }

    private static void collect(View view, StringBuilder sb) {
        // Returns before visiting children, so nothing inside an invisible or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static Dialog privacyDialogOf(ActivityController<SplashActivity> splash) throws InterruptedException {
        // Waits for the most recently created dialog Robolectric recorded to be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("privacy dialog", dialog.getWindow().getDecorView());
        return dialog;
    }

    /** The system's permission dialog, answered "allow" for each permission asked. */
    private static void allowPermissions(Activity activity) {
        // Takes the permission request from the queue of activities started for result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same request also sits in the plain started-activities queue; popping it here lets
        // the next getNextStartedActivity return the main screen's intent.
        shadowOf(activity).getNextStartedActivity();
        String[] asked = request.intent.getStringArrayExtra(NAMES);
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // asked permission reads as granted.
        int[] results = new int[asked.length];
        // Granted in the application shadow too, so later permission checks agree with the
        // delivered result.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, asked).putExtra(RESULTS, results));
    }

    /** The system binds the app's own services: RecService and the float-window service. */
    private static void bindServicesAsTheSystemDoes(Activity activity) {
        // Each service is created for real and its binder registered for this exact intent and
        // component, so a bind to either service connects to that binder.
        for (Class<? extends android.app.Service> service : java.util.Arrays.asList(RecService.class, FloatWindowService.class)) {
            Intent intent = new Intent(activity, service);
            android.os.IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new android.content.ComponentName(activity, service), binder);
        }
    }

    @Test
    public void firstRunAgreesThenShowsMainScreenAndItsTabs() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = privacyDialogOf(splash);
        findText(dialog.getWindow().getDecorView(), "同意").performClick();
        allowPermissions(splash.get());
        // Peek leaves the intent in the queue, so the next line can take it.
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);

        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(new File(StorageUtils.recordDir).isDirectory());

        // Registered before MainActivity is built, so bindings made while it is set up find these
        // binders.
        bindServicesAsTheSystemDoes(splash.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_viewpager);
        int[] buttons = {R.id.rb_home, R.id.rb_video, R.id.rb_video_edit, R.id.rb_my};
        Class<?>[] tabs = {MainFragment.class, VideoFragment.class, VideoEditFragment.class, MyFragment.class};
        show("main screen, bottom bar", activity.findViewById(R.id.rg_bottom));
        // Runs from the last tab to the first, so every click, including the final one on tab 0
        // after tab 1, moves the pager to a different page.
        for (int i = buttons.length - 1; i >= 0; i--) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // Exact class equality picks the fragment for the current page; a subclass would not
            // match.
            Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass() == tabs[pager.getCurrentItem()]).findFirst().orElse(null);
            assertNotNull(tab);
            assertNotNull(tab.getView());
            show("tab " + i + " (" + tab.getClass().getSimpleName() + ")", tab.getView());
        }
    }

    @Test
    public void tappingSkipBeforeConsentOpensNoMainScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Skip is tapped with real down and up events through the decor view, so the touch goes
        // through normal dispatch and not just performClick.
        View skip = splash.get().findViewById(R.id.skip_view);
        int[] at = new int[2];
        // Window coordinates, since the events are dispatched to the window's decor view.
        skip.getLocationInWindow(at);
        float x = at[0] + skip.getWidth() / 2f, y = at[1] + skip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            splash.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        privacyDialogOf(splash);
        // Even after the tap, the dialog shows and no activity has started.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void refusingClosesTheAppAndASecondStartSkipsTheDialog() throws Exception {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The second button, refusing consent, finishes the splash without starting anything.
        findText(privacyDialogOf(first).getWindow().getDecorView(), "暂不使用").performClick();
        assertTrue(first.get().isFinishing());
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        // A fresh start after refusing shows the dialog again; here the user agrees and grants the
        // permissions.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
        findText(privacyDialogOf(second).getWindow().getDecorView(), "同意").performClick();
        allowPermissions(second.get());
        waitFor(() -> shadowOf(second.get()).peekNextStartedActivity() != null);

        // Clears the recorded dialogs, so the final check sees only what the third start shows.
        ShadowDialog.reset();
        ActivityController<SplashActivity> third = Robolectric.buildActivity(SplashActivity.class).setup();
        // Either a permission request or a started activity proves the third start moved past the
        // dialog stage.
        waitFor(() -> shadowOf(third.get()).getNextStartedActivityForResult() != null
                || shadowOf(third.get()).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
