package com.torbelio.library.ui.views;

/**
 * Called when the list is pulled down and released to refresh.
 */
public interface OnRefreshListener {
    /**
     * Reloading the list's data is left to the implementer.
     */
    void onRefresh();
}
