package com.dranevo.recorder.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.dranevo.recorder.service.FloatWindowService;
import com.dranevo.recorder.service.RecService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The main screen opened as after the splash, with the user's taps on it. It is left open, as in
 * AppStartTest: MainActivity.onDestroy ends the process (System.exit).
 */
final class MainScreen {
    final MainActivity activity;

    /** The system binds the app's own services, then the main screen opens on its videos tab. */
    MainScreen() {
        for (Class<? extends Service> service : Arrays.asList(RecService.class, FloatWindowService.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), service);
            IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.rb_video).performClick();
        idle();
    }

    <T extends Fragment> T page(Class<T> type) {
        Fragment videos = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFragment).findFirst().get();
        return type.cast(videos.getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (deletes run on a worker thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        TestMedia.waitFor(condition);
    }

    /** A finger on the middle of view (a row or a view in it), held for a long press or not. */
    static void touch(RecyclerView list, View view, boolean hold) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        list.offsetDescendantRectToMyCoords(view, rect);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        idle();
    }
}
