// Stand-in for SmartRefreshLayout 1.x (no registry serves it): what headers and footers share.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    void setPrimaryColors(int... colors);
}
