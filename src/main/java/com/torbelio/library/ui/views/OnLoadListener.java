package com.torbelio.library.ui.views;

/**
 * Called when the list is scrolled to its end and should load the next page.
 */
public interface OnLoadListener {
    /**
     * Fetching and appending the next page is left to the implementer.
     */
    void loadMore();
}
