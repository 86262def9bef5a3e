/*
 * Hosts an AgentWeb page inside a FrameLayout, loads the URL from the h5Url extra, and shows
 * either a caller-supplied title resource or the page's own title. The two static starters pack
 * the extras. initViews reads them, builds the web view and loads the page. The lifecycle and key
 * overrides forward pause, resume, destroy and back-key events to AgentWeb. A workType extra other
 * than -1 makes an action view visible, and tapping it runs a network helper only when workType is
 * 1.
 */
package com.dranevo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class AgentWebActivity extends BaseActivity {

    private FrameLayout webContainer;
    private TextView pageTitleView;
    private ImageView backIcon;
    private TextView actionView;

    protected AgentWeb agentWeb;
    /**
     * Read from the workType extra; -1 means the extra was absent, and the action view then keeps
     * its layout visibility.
     */
    private int workType;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to AgentWeb's default handling, so navigation behaves as if no override
            // existed.
            return super.shouldOverrideUrlLoading(view, request);
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title passed in by the caller takes precedence over the page title
            int titleResId = getTitleResId();
            // -1 is the default when the titleResId extra is missing, so only a supplied id
            // replaces the page title. For example, About's service page always shows its fixed
            // title.
            if (titleResId != -1) {
                title = getString(titleResId);
            }
            if (pageTitleView != null) {
                pageTitleView.setText(title);
            }
        }

    };

    /**
     * Omits workType, so the activity reads -1 and the action view stays at its layout default.
     */
    public static void start(Context context, int titleResId, String h5Url) {
        Intent intent = new Intent(context, AgentWebActivity.class);
        intent.putExtra("titleResId", titleResId);
        intent.putExtra("h5Url", h5Url);
        context.startActivity(intent);
    }

    public static void startWithWorkType(Context context, int titleResId, String h5Url, int workType) {
        Intent intent = new Intent(context, AgentWebActivity.class);
        intent.putExtra("titleResId", titleResId);
        intent.putExtra("h5Url", h5Url);
        intent.putExtra("workType", workType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131492932;
    }

    @Override
    public void initViews() {
        webContainer = findViewById(R.id.container);
        pageTitleView = findViewById(2131297279);
        backIcon = findViewById(2131296738);
        actionView = findViewById(2131296640);
        // Stored in a field because the action click reads it again later.
        workType = getIntent().getIntExtra("workType", -1);
        if (workType != -1) {
            actionView.setVisibility(View.VISIBLE);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workType == 1) {
                    NetworkUtils.handleWorkAction(AgentWebActivity.this);
                }
            }
        });
        // Built after pageTitleView is assigned, because the chrome client writes received titles
        // into it.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, -1, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(-1, 3)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .setMainFrameErrorView(2131492933, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getH5Url());
    }

    /**
     * Read from the intent on each call rather than cached; initViews passes the result straight
     * to AgentWeb's go.
     */
    public String getH5Url() {
        return getIntent().getStringExtra("h5Url");
    }

    public int getTitleResId() {
        return getIntent().getIntExtra("titleResId", -1);
    }

    /**
     * Returns true when AgentWeb stepped back in its page history. Otherwise the screen closes and
     * false is returned. The back icon ignores the result.
     */
    public boolean goBack() {
        if (agentWeb.back()) return true;
        finish();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destroy to AgentWeb's lifecycle after the activity's own teardown so the web
        // view is released.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb consumes key events it can handle, such as back with page history left.
        // Otherwise the activity's default handling runs.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own onPause, and onResume resumes it before
        // super in the same way.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
