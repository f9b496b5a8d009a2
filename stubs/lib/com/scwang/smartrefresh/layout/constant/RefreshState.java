// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served in that API):
// the states the layout goes through. Constants of a class rather than an enum: the app's
// headers switch (Kotlin `when`) over the few states they show, which Kotlin 1.7 accepts only
// for a subject that is not an enum.
package com.scwang.smartrefresh.layout.constant;

public final class RefreshState {
    public static final RefreshState None = new RefreshState("None");
    public static final RefreshState PullDownToRefresh = new RefreshState("PullDownToRefresh");
    public static final RefreshState ReleaseToRefresh = new RefreshState("ReleaseToRefresh");
    public static final RefreshState Refreshing = new RefreshState("Refreshing");
    public static final RefreshState RefreshFinish = new RefreshState("RefreshFinish");
    public static final RefreshState PullUpToLoad = new RefreshState("PullUpToLoad");
    public static final RefreshState ReleaseToLoad = new RefreshState("ReleaseToLoad");
    public static final RefreshState Loading = new RefreshState("Loading");
    public static final RefreshState LoadFinish = new RefreshState("LoadFinish");

    private final String name;

    private RefreshState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
