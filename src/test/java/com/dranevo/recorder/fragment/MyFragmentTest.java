/*
 * Exercises the my tab through its rows, found by their visible text. Choosing a clarity in the
 * select dialog must then show as the highlighted label on the record tab. Each button of the
 * share dialog must reach its own outcome. Tapping the share row twice must leave a single share
 * dialog. The rows are reached by text and then by walking up to the nearest ancestor that has a
 * click listener.
 */
package com.dranevo.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.dialog.ShareAppDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the my tab: the clarity row (the record tab follows it) and the share-app dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /** The my tab opened from the bottom bar; its row titled title is tapped. */
    private static void tapRow(MainScreen screen, String title) {
        // The my tab is reopened on every call, so tapRow can be called repeatedly after dialogs
        // close.
        screen.activity.findViewById(R.id.rb_my).performClick();
        MainScreen.idle();
        View row = find(screen.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get().getView(), title);
        // The title text view is usually not itself clickable, so the loop climbs to the first
        // ancestor with a click listener. If none has one, the climb leaves the view tree and the
        // cast fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        MainScreen.idle();
    }

    private static View find(View view, String text) {
        // Matches only on exact text, unlike findViewsWithText, and returns the first match found
        // depth first, or null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void clarityChosenOnTheMyTabShowsOnTheRecordTab() {
        MainScreen screen = new MainScreen();
        tapRow(screen, "清晰度");
        // The clarity choices sit in the latest dialog's list, and the chosen option is tapped
        // there.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_select_itemList);
        MainScreen.touch(options, find(options, "超清"), false);
        screen.activity.findViewById(R.id.rb_home).performClick();
        MainScreen.idle();
        // The chosen clarity's label turns white on the record tab, and the other label does not.
        assertEquals(Color.WHITE, ((TextView) screen.activity.findViewById(R.id.text_super_definition)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) screen.activity.findViewById(R.id.text_high_definition)).getCurrentTextColor());
    }

    @Test
    public void eachShareButtonReachesItsCase() {
        MainScreen screen = new MainScreen();
        // Installing these packages lets the matching share buttons find their target apps.
        String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(screen.activity.getPackageManager()).installPackage(info);
        }
        // The first three buttons pair with the packages in order. The fourth starts a chooser,
        // and the fifth closes the dialog without starting anything.
        int[] buttons = {R.id.dlg_share_wechat, R.id.share_qq, R.id.share_weibo, R.id.dlg_share_more, R.id.clode_dialog};
        for (int i = 0; i < buttons.length; i++) {
            tapRow(screen, "分享录屏");
            DialogFragment dialog = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("shareApp");
            dialog.getDialog().findViewById(buttons[i]).performClick();
            MainScreen.idle();
            // getNextStartedActivity consumes the intent, so each pass sees only its own button's
            // launch, and null when nothing was started.
            Intent started = shadowOf(screen.activity).getNextStartedActivity();
            if (i < packages.length) {
                assertEquals(packages[i], started.getPackage());
            } else if (i == packages.length) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            } else {
                assertNull(started);
            }
            // Every button, including close, leaves the dialog no longer added.
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void tappingShareTwiceLeavesOneShareDialog() {
        MainScreen screen = new MainScreen();
        tapRow(screen, "分享录屏");
        tapRow(screen, "分享录屏");
        // Counts the share dialogs among the activity's fragments after two taps; exactly one must
        // remain.
        assertEquals(1, screen.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareAppDlg).count());
    }
}
