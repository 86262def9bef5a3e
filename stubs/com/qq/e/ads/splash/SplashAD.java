// Stand-in for the Tencent GDT ad SDK (no registry serves it): a splash ad. No ad ever fills: fetchAndShowIn answers onNoAD on the main thread and shows nothing.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAD {
    /** GDT's "no ad" error code. */
    public static final int ERROR_NO_AD = 5004;

    private final String posId;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "no ad (stand-in SDK)"));
                }
            }
        });
    }

    public Map<String, String> getExt() {
        return null;
    }

    public String getECPMLevel() {
        return null;
    }

    public int getECPM() {
        return -1;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }
}
