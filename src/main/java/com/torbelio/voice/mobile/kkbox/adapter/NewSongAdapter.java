/*
 * Shows SongBean items as thumbnail-and-title tiles from layout_new_song and opens the song detail
 * screen for the tapped tile. onCreateViewHolder inflates the tile into a NewSongHolder, which
 * finds its two views once. onBindViewHolder fills those views from the inherited mDataList at the
 * bound position.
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

public class NewSongAdapter extends AbsRecyclerAdapter<SongBean> {
    public NewSongAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewSongHolder(View.inflate(mContext, R.layout.layout_new_song, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        super.onBindViewHolder(holder1, position);
        NewSongHolder holder = (NewSongHolder) holder1;

        // Only the first image is loaded, so each item must carry a non-empty images list, or
        // get(0) throws IndexOutOfBoundsException.
        Picasso.with(mContext).load(mDataList.get(position).getImages().get(0).getUrl()).into(holder.thumbView);
        holder.titleView.setText(mDataList.get(position).getTitle());
        // A new listener replaces the earlier one whenever a recycled view is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song is read at tap time, using the position captured during binding.
                ActKkboxDetail.Companion.startSong(mContext,mDataList.get(position));
            }
        });
    }

    public class NewSongHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView titleView;

        public NewSongHolder(View itemView) {
            super(itemView);
            thumbView = ApiUtil.findViewIn(itemView, R.id.thumb);
            titleView = ApiUtil.findViewIn(itemView, com.facebook.R.id.title);
        }
    }
}
