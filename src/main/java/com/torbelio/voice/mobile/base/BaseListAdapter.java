/*
 * Base adapter that holds a caller-supplied list and reports its size as the row count; subclasses
 * provide getView.
 */
package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> items;

    public BaseListAdapter(Context content) {
        this.mContext = content;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        this.items = list;
        // The list is kept by reference, not copied, and notifyDataSetInvalidated tells attached
        // views the old data is no longer valid.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot fetch rows through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void filter(List<T> list, String filter) {

    }
}
