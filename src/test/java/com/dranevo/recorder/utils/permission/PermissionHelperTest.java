/*
 * Checks PermissionHelper's runtime permission requests under Robolectric. Only permissions not
 * yet held are put to the system dialog. The callback then hears onGranted when everything ends up
 * granted, or separate denied and granted lists otherwise. answerDialog stands in for the user: it
 * reads the request intent Robolectric recorded, grants the accepted permissions, and feeds the
 * answers back as the activity result.
 */
package com.dranevo.recorder.utils.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job: runtime permissions (PermissionHelper and its headless fragment). */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Extra keys of the platform's permission request intent: the names asked for and the per-name
     * results.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override public void onGranted() { events.add("granted"); }
        @Override public void onPermissionsGranted(List<String> p) { events.add("granted " + p); }
        @Override public void onPermissionsDenied(List<String> p) { events.add("denied " + p); }
    };

    /** The system's permission dialog: shows what was asked, and the user answers each. */
    private String[] answerDialog(int... answers) {
        // Takes the next recorded request; calling this with no request pending gets null and
        // fails here.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = dialog.intent.getStringArrayExtra(NAMES);
        for (int i = 0; i < asked.length; i++) {
            // answers must hold one entry per asked permission, in the same order.
            if (answers[i] == PERMISSION_GRANTED) {
                // Granted answers are also granted in the shadow application, so later permission
                // checks agree with the delivered result.
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            }
        }
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, asked).putExtra(RESULTS, answers));
        return asked;
    }

    @Test
    public void asksOnlyForMissingPermissionsAndReportsDeniedThenGranted() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        new PermissionHelper(activity).requestPermissions(callback, CAMERA, RECORD_AUDIO, READ_PHONE_STATE);
        // CAMERA is already held, so two permissions are asked and get the two answers: audio
        // granted, phone state denied.
        String[] asked = answerDialog(PERMISSION_GRANTED, PERMISSION_DENIED);

        assertArrayEquals(new String[]{RECORD_AUDIO, READ_PHONE_STATE}, asked);
        // The denied list comes first, and the granted list includes CAMERA, held before the
        // request, as well as RECORD_AUDIO.
        assertEquals("[denied [" + READ_PHONE_STATE + "], granted [" + CAMERA + ", " + RECORD_AUDIO + "]]", events.toString());
    }

    @Test
    public void reportsOnGrantedWhenAllAreGrantedBeforeOrInTheDialog() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        new PermissionHelper(activity).requestPermissions(callback, CAMERA);
        // With nothing missing, no dialog is started and onGranted is called at once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[granted]", events.toString());

        new PermissionHelper(activity).requestPermissions(callback, CAMERA, RECORD_AUDIO);
        // Only RECORD_AUDIO is asked. Once it is granted all are held, so onGranted fires rather
        // than onPermissionsGranted.
        answerDialog(PERMISSION_GRANTED);
        assertEquals("[granted, granted]", events.toString());
    }
}
