// Stand-in for SmartRefreshLayout 1.x (no registry serves it): the layout as seen by headers, footers and creators.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
