// Stand-in for the Tencent GDT ad SDK (no registry serves it): asks the user before an ad starts a download.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
