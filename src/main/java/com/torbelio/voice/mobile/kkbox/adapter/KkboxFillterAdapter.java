/*
 * Shows each SongBean as a button labelled with its title, and pressing the button opens the album
 * list screen for that item. onCreateViewHolder delegates to createHolder, which inflates the
 * button layout into a FillterHolder. onBindViewHolder then sets the label and the click action
 * from the inherited mDataList.
 */
package com.torbelio.voice.mobile.kkbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbelio.voice.mobile.base.AbsRecyclerAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.kkbox.model.SongBean;
import com.torbelio.voice.mobile.ui.ActKkboxAlbum;
import com.solvifen.solo.R;

public class KkboxFillterAdapter extends AbsRecyclerAdapter<SongBean> {

    public KkboxFillterAdapter(Context context) {
        super(context);
    }

    /**
     * Ignores parent and viewType and always builds a FillterHolder from the same layout.
     */
    public FillterHolder createHolder(ViewGroup parent, int viewType) {
        return new FillterHolder(View.inflate(mContext, R.layout.layout_kkbox_fillter, null));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        super.onBindViewHolder(holder1, position);
        FillterHolder holder = (FillterHolder) holder1;

        SongBean fillterBean = mDataList.get(position);
        holder.filterButton.setText(fillterBean.getTitle());

        // The listener is set on the button rather than on the row, so only presses on the button
        // open the screen.
        holder.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole SongBean, read at tap time using the position captured when
                // binding.
                ActKkboxAlbum.Companion.start(mContext, mDataList.get(position));

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }


    /**
     * Holds the single button of one row, found once when the row is inflated.
     */
    class FillterHolder extends RecyclerView.ViewHolder {

        public Button filterButton;

        public FillterHolder(View itemView) {
            super(itemView);
            filterButton = ApiUtil.findViewIn(itemView, R.id.fillter_str);
        }
    }
}
