// Stand-in for SmartRefreshLayout 1.x (no registry serves it): a refresh header.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
