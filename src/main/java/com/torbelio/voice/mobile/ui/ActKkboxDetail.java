/*
 * Shows one song or one album that is handed over as a Serializable Intent extra. Companion's two
 * typed starters both go through one private start that stores the item under KEY_OBJ. initData
 * then picks the case by the item's runtime type and passes a picture list, a name and an info
 * line to show.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.kkbox.model.Album;
import com.torbelio.voice.mobile.kkbox.model.Image;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.solvifen.solo.R;

import java.io.Serializable;
import java.util.List;

/**
 * One KKBOX song or album, as the list that opens it hands it over under "key_obj": its picture,
 * its name, and the song's description or the album's artist.
 */
public class ActKkboxDetail extends BaseActivity {

    /**
     * ActKkboxAlbum also puts its category under this key.
     */
    public static final String KEY_OBJ = "key_obj";

    private ImageView thumbView;
    private TextView nameView;
    private TextView infoView;

    public static class Companion {
        public static void startSong(Context context, SongBean song) {
            start(context, song);
        }

        public static void startAlbum(Context context, Album album) {
            start(context, album);
        }

        private static void start(Context context, Serializable item) {
            context.startActivity(new Intent(context, ActKkboxDetail.class).putExtra(KEY_OBJ, item));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkbox_detail);
        initView();
        initData();
    }

    @Override
    public void initView() {
        getTitleBar().showDefaultBack();
        thumbView = ApiUtil.findView(mActivity, R.id.kkbox_thumb);
        nameView = ApiUtil.findView(mActivity, R.id.kkbox_name);
        infoView = ApiUtil.findView(mActivity, R.id.kkbox_info);
    }

    @Override
    public void initData() {
        Serializable item = getIntent().getSerializableExtra(KEY_OBJ);
        // Any other type, or no extra at all, matches neither branch and leaves the views as the
        // layout has them.
        if (item instanceof SongBean) {
            SongBean song = (SongBean) item;
            show(song.getImages(), song.getTitle(), song.getDescription());
        } else if (item instanceof Album) {
            Album album = (Album) item;
            // An album without an artist gives a null info line rather than throwing.
            show(album.getImages(), album.getName(), album.getArtist() == null ? null : album.getArtist().getName());
        }
    }

    private void show(List<Image> images, String name, String info) {
        // The name is used both as the title bar text and as the name view's text.
        getTitleBar().setTitle(name);
        nameView.setText(name);
        infoView.setText(info);
        // Only the first picture is loaded, and Picasso sets it once it is fetched; with no
        // pictures the thumb keeps what the layout gives it.
        if (images != null && !images.isEmpty()) {
            Picasso.with(mActivity).load(images.get(0).getUrl()).into(thumbView);
        }
    }
}
