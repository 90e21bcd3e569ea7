/*
 * Shows the album list of a category that arrives as a SongBean in the Intent. Companion.start
 * writes that extra under the same key that initData reads, so both must keep using
 * ActKkboxDetail.KEY_OBJ.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.kkbox.adapter.KkboxAlbumAdapter;
import com.torbelio.voice.mobile.kkbox.model.Album;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.solvifen.solo.R;

import java.util.List;

/**
 * The albums of one KKBOX category (a filter button's item, under "key_obj"); a row opens
 * ActKkboxDetail on its album.
 */
public class ActKkboxAlbum extends BaseActivity {

    private KkboxAlbumAdapter albumAdapter;

    public static class Companion {
        public static void start(Context context, SongBean category) {
            context.startActivity(new Intent(context, ActKkboxAlbum.class).putExtra(ActKkboxDetail.KEY_OBJ, category));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkbox_album);
        initView();
        initData();
    }

    @Override
    public void initView() {
        getTitleBar().showDefaultBack();
        RecyclerView albumList = ApiUtil.findView(mActivity, R.id.album_list);
        // Rows run in one vertical column.
        albumList.setLayoutManager(new LinearLayoutManager(mActivity));
        albumAdapter = new KkboxAlbumAdapter(mActivity);
        albumList.setAdapter(albumAdapter);
    }

    @Override
    public void initData() {
        // Without the extra, the title and the list are left untouched.
        SongBean category = (SongBean) getIntent().getSerializableExtra(ActKkboxDetail.KEY_OBJ);
        if (category != null) {
            getTitleBar().setTitle(category.getTitle());
            // The category holds its albums one level down; a missing wrapper passes null to
            // setData instead of throwing.
            List<Album> albums = category.getAlbums() == null ? null : category.getAlbums().getAlbums();
            albumAdapter.setData(albums);
        }
    }
}
