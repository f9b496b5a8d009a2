// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served in that API):
// a load-more footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Returns whether the footer shows a no-more-data state itself. */
    boolean setNoMoreData(boolean noMoreData);
}
