// Stand-in for AgentWeb (no registry serves it): builds an android.webkit.WebView in the given parent, with a progress bar, a main-frame error view and the handling of links to other apps.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public final class AgentWeb {
    private static final int DEFAULT_INDICATOR_COLOR = Color.parseColor("#1aad19");
    private static final int DEFAULT_INDICATOR_HEIGHT_DP = 2;

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final Activity activity;
    private final FrameLayout frame;
    private final WebView webView;
    private final ProgressBar indicator;
    private final WebLifeCycle webLifeCycle;
    private final int errorLayoutId;
    private final int errorClickViewId;
    private final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    private final boolean interceptUnknownUrl;
    private View errorView;

    private AgentWeb(CommonBuilder b) {
        activity = b.activity;
        errorLayoutId = b.errorLayoutId;
        errorClickViewId = b.errorClickViewId;
        openOtherPageWays = b.openOtherPageWays;
        interceptUnknownUrl = b.interceptUnknownUrl;

        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.useIndicator) {
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            indicator.setProgressTintList(ColorStateList.valueOf(b.indicatorColor));
            int height = Math.round(b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density);
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            indicator.setVisibility(View.GONE);
        } else {
            indicator = null;
        }

        WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        client.agentWeb = this;
        webView.setWebViewClient(client);
        WebChromeClient chromeClient = b.webChromeClient != null ? b.webChromeClient : new WebChromeClient();
        chromeClient.agentWeb = this;
        webView.setWebChromeClient(chromeClient);

        ViewGroup.LayoutParams lp = b.layoutParams != null ? b.layoutParams
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        b.parent.addView(frame, b.index, lp);
        webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        // Only the page history is checked here; the real library's back() first leaves a
        // full-screen video if one is showing, and only then goes back in the history.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back key goes back in the page history when it can. */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    void setProgress(int progress) {
        if (indicator == null) {
            return;
        }
        indicator.setProgress(progress);
        indicator.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    /** Covers the page with the main-frame error view; a click on it reloads. */
    void showErrorView() {
        if (errorView == null) {
            if (errorLayoutId == 0 || errorLayoutId == -1) {
                return;
            }
            errorView = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
            View clickView = errorClickViewId == -1 ? errorView : errorView.findViewById(errorClickViewId);
            if (clickView == null) {
                clickView = errorView;
            }
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    webView.reload();
                }
            });
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Web schemes load in the web view (false). Any other scheme is handled here (true): dropped
     * when no app takes it and unknown URLs are intercepted, else opened, asked or refused by the
     * OpenOtherPageWays setting.
     */
    boolean handleOtherScheme(Uri uri) {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        boolean resolvable = intent.resolveActivity(activity.getPackageManager()) != null;
        if (!resolvable && interceptUnknownUrl) {
            return true;
        }
        switch (openOtherPageWays) {
            case DERECT:
                startOther(intent);
                break;
            case ASK:
                new AlertDialog.Builder(activity)
                        .setMessage("是否允许打开其他应用？")
                        .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startOther(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case DISALLOW:
            default:
                break;
        }
        return true;
    }

    private void startOther(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static final class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return setAgentWebParent(parent, -1, lp);
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            CommonBuilder b = new CommonBuilder(activity);
            b.parent = parent;
            b.index = index;
            b.layoutParams = lp;
            return new IndicatorBuilder(b);
        }
    }

    public static final class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder useDefaultIndicator() {
            return useDefaultIndicator(DEFAULT_INDICATOR_COLOR, DEFAULT_INDICATOR_HEIGHT_DP);
        }

        /** An indicator bar of the given colour and height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.useIndicator = true;
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return builder;
        }
    }

    public static final class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useIndicator;
        private int indicatorColor;
        private int indicatorHeightDp;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private int errorLayoutId = -1;
        private int errorClickViewId = -1;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        /** Kept for the real library's JavaScript-interface checks; the stand-in adds no interfaces. */
        public CommonBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        /** Layout shown over a page whose main frame failed to load; a click on clickViewId (-1: anywhere) reloads. */
        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            this.errorLayoutId = layoutRes;
            this.errorClickViewId = clickViewId;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            this.openOtherPageWays = ways;
            return this;
        }

        /** Links no app on the device can open are dropped. */
        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
