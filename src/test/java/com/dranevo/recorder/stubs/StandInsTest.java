package com.dranevo.recorder.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dranevo.recorder.ad.AdLoadListener;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.ad.AdSdkManager;
import com.gyf.barlibrary.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tbruyelle.rxpermissions3.RxPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import overlay.permission.util.FloatPermissionUtil;

/**
 * The stand-ins in stubs/ under Robolectric: ads never fill and grant nothing, the adapter library
 * binds rows and reports row and child taps, permissions come back through the framework, and the
 * window and web helpers hand on to the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInsTest {

    public static class TestActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void rewardAdNeverFillsNorRewards() {
        AppCompatActivity activity = activity();
        AdSdkManager.init(activity);
        final boolean[] rewarded = {false};
        new AdLoader(activity).showRewardAd("code", null, new AdLoadListener() {
            @Override
            public void onResult(boolean rewardVerify, int rewardAmount, String rewardName) {
                rewarded[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rewarded[0]);
        assertEquals("广告加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashAdsAnswerNoAd() {
        AppCompatActivity activity = activity();
        final int[] ttError = {0};
        AdSdkManager.getInstance().createAdNative(activity).loadSplashAd(new AdSlot.Builder().setCodeId("c").build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        ttError[0] = code;
                    }

                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        throw new AssertionError("no ad may load");
                    }
                }, 6000);
        final int[] gdtError = {0};
        new SplashAD(activity, "pos", new SplashADListener() {
            @Override
            public void onADDismissed() {
            }

            @Override
            public void onNoAD(AdError error) {
                gdtError[0] = error.getErrorCode();
            }

            @Override
            public void onADPresent() {
                throw new AssertionError("no ad may show");
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }
        }, 0).fetchAndShowIn(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TTAdNative.ERROR_NO_AD, ttError[0]);
        assertEquals(SplashAD.ERROR_NO_AD, gdtError[0]);
    }

    static class RowAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        RowAdapter(List<String> data) {
            super(android.R.layout.simple_list_item_2, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
            helper.setText(android.R.id.text2, "child " + item);
            helper.setGone(android.R.id.text2, item.equals("b"));
            helper.getChildClickViewIds().clear();
            helper.addOnClickListener(android.R.id.text2);
        }
    }

    private static void tap(RecyclerView rv, View target) {
        android.graphics.Rect rect = new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight());
        rv.offsetDescendantRectToMyCoords(target, rect);
        float x = rect.left + 1;
        float y = rect.centerY();
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void adapterBindsRowsAndReportsRowAndChildTaps() {
        AppCompatActivity activity = activity();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        final RowAdapter adapter = new RowAdapter(new ArrayList<>(Arrays.asList("a", "b")));
        rv.setAdapter(adapter);
        TextView header = new TextView(activity);
        header.setText("header");
        adapter.addHeaderView(header, 0);
        final List<String> events = new ArrayList<>();
        rv.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                events.add("item " + position);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter a, View view, int position) {
                events.add("long " + position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                events.add("child " + position + " " + (view.getId() == android.R.id.text2));
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter a, View view, int position) {
            }
        });
        activity.setContentView(rv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getHeaderLayoutCount());
        BaseViewHolder rowA = (BaseViewHolder) rv.findViewHolderForAdapterPosition(1);
        BaseViewHolder rowB = (BaseViewHolder) rv.findViewHolderForAdapterPosition(2);
        assertNotNull(rowA);
        assertEquals("a", ((TextView) rowA.getView(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, rowA.getView(android.R.id.text2).getVisibility());
        assertEquals(View.VISIBLE, rowB.getView(android.R.id.text2).getVisibility());

        tap(rv, rowA.getView(android.R.id.text1));
        tap(rv, rowB.getView(android.R.id.text2));
        tap(rv, header);
        assertEquals(Arrays.asList("item 0", "child 1 true"), events);

        adapter.setNewData(null);
        adapter.setEmptyView(new TextView(activity));
        assertEquals(1, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(0));
    }

    @Test
    public void permissionsComeBackThroughTheFramework() {
        AppCompatActivity activity = activity();
        final List<Boolean> answers = new ArrayList<>();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(answers::add);
        assertEquals(Arrays.asList(true), answers);

        new RxPermissions(activity).request(Manifest.permission.RECORD_AUDIO).subscribe(answers::add);
        assertEquals(1, answers.size());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void immersionBarColoursTheWindow() {
        AppCompatActivity activity = activity();
        ImmersionBar bar = ImmersionBar.with(activity);
        bar.barColor(android.R.color.white);
        bar.navigationBarColor(android.R.color.black);
        bar.init();
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());
        bar.transparentStatusBar();
        bar.init();
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        bar.destroy();
    }

    @Test
    public void overlayPermissionFollowsTheSystemSetting() {
        AppCompatActivity activity = activity();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(FloatPermissionUtil.hasPermission(activity));
        FloatPermissionUtil.requestPermission(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatPermissionUtil.hasPermission(activity));
    }

    @Test
    public void agentWebLoadsIntoAWebViewAndRefusesOtherApps() {
        AppCompatActivity activity = activity();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        com.just.agentweb.WebViewClient client = new com.just.agentweb.WebViewClient();
        AgentWeb agentWeb = AgentWeb.with(activity)
                .setAgentWebParent(parent, -1, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(-1, 3)
                .setWebViewClient(client)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/privacy_agreement.htm");
        ViewGroup frame = (ViewGroup) parent.getChildAt(0);
        WebView webView = (WebView) frame.getChildAt(0);
        assertEquals("file:///android_asset/privacy_agreement.htm", shadowOf(webView).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.invalid/page"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(agentWeb.back());
        agentWeb.getWebLifeCycle().onDestroy();
        assertNull(webView.getParent());
    }
}
