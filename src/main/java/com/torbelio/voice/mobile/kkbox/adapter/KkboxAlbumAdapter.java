/*
 * Lists Album items in the shared detail-row layout, showing the cover, the album name and the
 * artist, and opens the album detail screen on tap. onCreateViewHolder inflates
 * item_kkbox_detail_list into an AlbumHolder that caches the row's views. onBindViewHolder fills
 * those views from the inherited mDataList at the bound position.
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
import com.torbelio.voice.mobile.kkbox.model.Album;
import com.torbelio.voice.mobile.ui.ActKkboxDetail;
import com.solvifen.solo.R;

public class KkboxAlbumAdapter extends AbsRecyclerAdapter<Album> {
    public KkboxAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumHolder(View.inflate(mContext, R.layout.item_kkbox_detail_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        super.onBindViewHolder(holder1, position);
        AlbumHolder holder = (AlbumHolder) holder1;

        // Loads only the first cover image, so an album with an empty images list throws here.
        Picasso.with(mContext).load(mDataList.get(position).getImages().get(0).getUrl()).into(holder.thumbView);
        holder.nameView.setText(mDataList.get(position).getName());
        // Each album needs a non-null artist, because its name is read directly.
        holder.artistView.setText(mDataList.get(position).getArtist().getName());
        // The row layout also carries a duration field, and album rows hide it.
        holder.durationView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The album is read at tap time, using the position captured during binding.
                ActKkboxDetail.Companion.startAlbum(mContext,mDataList.get(position));


            }
        });


    }

    /**
     * Holds the row's four views, found once per inflated row, so binding reads fields instead of
     * searching the view tree again.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView nameView;
        private TextView artistView;
        private TextView durationView;

        public AlbumHolder(View itemView) {
            super(itemView);
            thumbView = ApiUtil.findViewIn(itemView, R.id.track_thumb);
            nameView = ApiUtil.findViewIn(itemView, R.id.track_name);
            artistView = ApiUtil.findViewIn(itemView, R.id.track_artist);
            durationView = ApiUtil.findViewIn(itemView, R.id.duration);

        }
    }
}
