package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 适配器基类
 */
public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected List<T> mDataList;

    public AbsRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list, not a copy, and redraws every row. A null list counts as 0 items.
     */
    public void setData(List<T> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Tags the row with its item; subclasses bind their own views after calling this.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag lets click handlers read a row's item from its view. This runs only for
        // positions below getItemCount, so a null list is never read.
        holder.itemView.setTag(mDataList.get(position));
    }
}
