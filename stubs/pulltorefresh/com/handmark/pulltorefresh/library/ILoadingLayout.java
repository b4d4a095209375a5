package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh list's labels: shown while pulling, once pulled far enough to
 * refresh on release, and while refreshing.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
