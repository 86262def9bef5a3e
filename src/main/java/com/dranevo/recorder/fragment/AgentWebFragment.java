/*
 * Shows one web page inside the fragment through an AgentWeb instance. initViews reads a title and
 * a URL from the arguments, fills in or hides the title bar, then builds the AgentWeb into the
 * container layout with the two client fields below and loads the URL. The pause, resume and
 * destroy callbacks pass on to the AgentWeb's lifecycle, so they rely on initViews having built it
 * first.
 */
package com.dranevo.recorder.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseFragment;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class AgentWebFragment extends BaseFragment {

    /**
     * Stays empty when the fragment has no arguments, and is then passed to go() unchanged.
     */
    private String pageUrl = "";
    private String pageTitle;
    private LinearLayout webParent;
    private RelativeLayout titleBar;
    private TextView titleText;
    protected AgentWeb agentWeb;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle!=null){
            pageTitle = bundle.getString("h5Title");
            pageUrl = bundle.getString("h5Url");
        }
        webParent = rootView.findViewById(R.id.container);
        titleBar = rootView.findViewById(R.id.titleBar);
        titleText = rootView.findViewById(R.id.titleText);

        // An empty or absent title hides the whole bar, back button included.
        if(!TextUtils.isEmpty(pageTitle)){
            titleText.setText(pageTitle);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agentWeb is assigned later in this method; the listener reads it only when
                // clicked, which is after that assignment.
                agentWeb.back();
            }
        });


        long openTime = System.currentTimeMillis();
        // -1, -1 is MATCH_PARENT for width and height, so the web view fills the container. The
        // client fields are set by their initializers before initViews runs, so they are non-null
        // here.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webParent, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()
                .ready()
                .go(pageUrl);
        // Logs the milliseconds spent building the AgentWeb and starting the load.
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - openTime));
    }

    /**
     * Only logs page starts; URL handling is left to the AgentWeb default.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean result = super.shouldOverrideUrlLoading(view, request);
            return result;
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Info", "requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void onPause() {
        // Each lifecycle callback reaches agentWeb directly, so it must run only after initViews
        // has assigned it.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_agent_web;
    }
}
