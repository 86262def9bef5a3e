// Stand-in for SmartRefreshLayout 1.x (no registry serves it): a load-more footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
