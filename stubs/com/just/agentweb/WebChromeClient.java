// Stand-in for AgentWeb (no registry serves it): the chrome client; hands on to android.webkit.WebChromeClient and drives the progress indicator.
package com.just.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.setProgress(newProgress);
        }
    }
}
