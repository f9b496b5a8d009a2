// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served in that API):
// the refresh layout as its header, footer and listeners see it.
package com.scwang.smartrefresh.layout.api;

/** Implemented by SmartRefreshLayout; handed to listeners, headers and footers. */
public interface RefreshLayout {
}
