// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served in that API):
// the layout's kernel, handed to a header or footer when it is set up.
package com.scwang.smartrefresh.layout.api;

/** Nothing of it is called by the app's headers and footers. */
public interface RefreshKernel {
}
