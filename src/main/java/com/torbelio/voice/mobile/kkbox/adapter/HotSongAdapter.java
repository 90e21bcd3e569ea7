/*
 * Shows SongBean items as tiles with a thumbnail and a title, and opens the song detail screen
 * when a tile is tapped. onCreateViewHolder inflates the tile layout into a HotSongHolder, which
 * finds its two views once. onBindViewHolder then fills those views from the inherited mDataList
 * at the bound position.
 */
package com.torbelio.voice.mobile.kkbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.base.AbsRecyclerAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.torbelio.voice.mobile.ui.ActKkboxDetail;
import com.solvifen.solo.R;

public class HotSongAdapter extends AbsRecyclerAdapter<SongBean> {
    public HotSongAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotSongHolder(View.inflate(mContext, R.layout.layout_hot_song, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        super.onBindViewHolder(holder1, position);
        HotSongHolder holder = (HotSongHolder) holder1;
        // Only the first image is loaded, so every item needs a non-empty images list; get(0) on
        // an empty list throws IndexOutOfBoundsException.
        Picasso.with(mContext).load(mDataList.get(position).getImages().get(0).getUrl()).into(holder.thumbView);
        holder.titleView.setText(mDataList.get(position).getTitle());
        // Setting a new listener replaces the earlier one on a recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time, using the position captured when the row was
                // bound.
                ActKkboxDetail.Companion.startSong(mContext,mDataList.get(position));
            }
        });
    }

    public class HotSongHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView titleView;

        public HotSongHolder(View itemView) {
            super(itemView);
            thumbView = ApiUtil.findViewIn(itemView, R.id.thumb);
            titleView = ApiUtil.findViewIn(itemView, com.facebook.R.id.title);
        }
    }
}
