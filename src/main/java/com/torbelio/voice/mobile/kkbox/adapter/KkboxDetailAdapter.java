/*
 * Binds SongBean tracks into detail rows whose content depends on a mode chosen with setType.
 * Default rows show the album's cover and name. Album rows show a running track number instead of
 * a cover. Song rows show the cover with the track's own name. In each of the three modes the
 * subtitle names the artist, the duration is formatted by DateTimeUtils, and a tap hands the
 * track's url to an ACTION_VIEW intent. The mode is a single field shared by all rows and is read
 * during every bind.
 */
package com.torbelio.voice.mobile.kkbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.base.AbsRecyclerAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.solvifen.alaya.core.DateTimeUtils;
import com.solvifen.solo.R;

public class KkboxDetailAdapter extends AbsRecyclerAdapter<SongBean> {

    /**
     * These are the display modes accepted by setType, and each one selects one branch of
     * onBindViewHolder.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_SONG = 2;

    /**
     * Starts in TYPE_DEFAULT. Any value other than the three constants matches no branch, so the
     * holder's views are left as they were.
     */
    private int type = TYPE_DEFAULT;

    /**
     * Takes effect only at the next bind; rows already on screen keep their look until they are
     * rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public KkboxDetailAdapter(Context context) {
        super(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(View.inflate(mContext, R.layout.item_kkbox_detail_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        super.onBindViewHolder(holder1, position);
        DetailHolder holder = (DetailHolder) holder1;

        // Declared final so the click listeners below can capture this song.
        final SongBean songBean = mDataList.get(position);


        if (type == TYPE_DEFAULT) {
            // Skips the image load when the first album image url is empty, but the album, its
            // images list and a first entry must still exist.
            if (!TextUtils.isEmpty(songBean.getAlbum().getImages().get(0).getUrl())) {
                Picasso.with(mContext).load(songBean.getAlbum().getImages().get(0).getUrl()).into(holder.thumbView);
            }
            holder.trackNameView.setText(songBean.getAlbum().getName());


            // Joins the artist and the album with a hyphen; artist "A" and album "B" give "A-B".
            holder.trackArtistView.setText(songBean.getAlbum().getArtist().getName() + "-" + songBean.getAlbum().getName());

            holder.durationView.setText(DateTimeUtils.formatRecordingTime(songBean.getDuration()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(songBean.getUrl()));
                    mContext.startActivity(intent);
                }
            });

        } else if (type == TYPE_ALBUM) {
            // Album mode swaps the cover for the track number by removing the thumbnail from the
            // layout and showing the number view.
            holder.thumbView.setVisibility(View.GONE);
            holder.trackNumView.setVisibility(View.VISIBLE);
            // The number comes from the list position, not from the trackNumber field: position 0
            // shows "1" and position 4 shows "5".
            holder.trackNumView.setText(String.valueOf(position + 1));

            holder.trackNameView.setText(songBean.getName());
            // Shows only the artist, without the album name that the other two modes append.
            holder.trackArtistView.setText(songBean.getAlbum().getArtist().getName());
            holder.durationView.setText(DateTimeUtils.formatRecordingTime(songBean.getDuration()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(songBean.getUrl()));
                    mContext.startActivity(intent);
                }
            });

        } else if(type == TYPE_SONG){
            if (!TextUtils.isEmpty(songBean.getAlbum().getImages().get(0).getUrl())) {
                Picasso.with(mContext).load(songBean.getAlbum().getImages().get(0).getUrl()).into(holder.thumbView);
            }
            // Song mode differs from the default mode only in its title, which is the track's own
            // name rather than the album name.
            holder.trackNameView.setText(songBean.getName());


            holder.trackArtistView.setText(songBean.getAlbum().getArtist().getName() + "-" + songBean.getAlbum().getName());

            holder.durationView.setText(DateTimeUtils.formatRecordingTime(songBean.getDuration()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(songBean.getUrl()));
                    mContext.startActivity(intent);
                }
            });
        }


    }

    /**
     * Caches all five row views so each mode can fill, show or hide the ones it uses.
     */
    public class DetailHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView trackNumView;
        private TextView trackNameView;
        private TextView trackArtistView;
        private TextView durationView;

        public DetailHolder(View itemView) {
            super(itemView);
            thumbView = ApiUtil.findViewIn(itemView, R.id.track_thumb);
            trackNumView = ApiUtil.findViewIn(itemView, R.id.track_num);
            trackNameView = ApiUtil.findViewIn(itemView, R.id.track_name);
            trackArtistView = ApiUtil.findViewIn(itemView, R.id.track_artist);
            durationView = ApiUtil.findViewIn(itemView, R.id.duration);

        }
    }
}
