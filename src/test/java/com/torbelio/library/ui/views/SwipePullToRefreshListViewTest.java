package com.torbelio.library.ui.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipePullToRefreshListViewTest {

    /** Loading switched on keeps the load-more footer; switched off it goes, and comes back when loading is on and not full. */
    @Test
    public void theFooterFollowsLoading() {
        SwipePullToRefreshListView list = new SwipePullToRefreshListView(RuntimeEnvironment.getApplication(), null);
        // One footer while loading is on; switching it off must remove it, not just hide it.
        list.setLoadEnable(true);
        assertEquals(1, list.getFooterViewsCount());
        list.setLoadEnable(false);
        assertEquals(0, list.getFooterViewsCount());
        list.setLoadEnable(true);
        // The footer is counted again only after the list is marked as not full.
        list.setLoadFull(false);
        assertEquals(1, list.getFooterViewsCount());
    }
}
