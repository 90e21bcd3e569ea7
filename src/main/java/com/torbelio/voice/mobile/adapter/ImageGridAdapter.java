/*
 * Grid adapter that shows up to nine image paths, followed by an add tile while fewer than nine
 * are present. Tapping the add tile passes the current list, the number nine, the activity and
 * ActFeedBack.REQUEST_IMAGES into a call chain on c_2. Tapping an image opens an action sheet
 * whose choice removes that image or clears the whole list. getCount sets showAddButton, and
 * getItemViewType reads it, so the count must be computed before view types are asked for.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.ui.ActFeedBack;
import com.torbelio.voice.mobile.widget.dialog.ActionSheetDialog;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.solo.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.selector.c_2;

public class ImageGridAdapter extends BaseListAdapter<String> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    boolean showAddButton = false;

    public ImageGridAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setItems(List<String> items) {
        // A null list is replaced by an empty one, so getCount, getView and the add-tile callback
        // always work on a real list.
        if (items == null) {
            items = new ArrayList<>();
        }
        super.setItems(items);
    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        // Example: 4 images give 5 cells, with the last one as the add tile; 9 images give exactly
        // 9 cells and no add tile.
        showAddButton = count < 9;
        return showAddButton ? count + 1 : count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (!showAddButton) {
            return TYPE_IMAGE;
        }
        // Only the last position is the add tile; with 4 images, position 4 is TYPE_ADD and
        // positions 0 to 3 are images.
        return (position == getCount() - 1) ? TYPE_ADD : TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (TYPE_ADD == getItemViewType(position)) {
            // The add tile is inflated fresh on every call rather than reusing convertView.
            convertView = ApiUtil.inflateView(R.layout.item_gridview_add_view);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a call chain on c_2 with false, a callback, 9, the current items, the
                    // activity and the feedback request code. The callback shows whatever resource
                    // id it receives as a toast.
                    c_2.SW().
                            cc(false).
                            a(new c_2.a_2() {

                                @Override
                                public void eD(int resId) {
                                    CustomToast.show(resId);
                                }
                            }).
                            ie(9).
                            SY().
                            c((ArrayList<String>) items).h((Activity) mContext, ActFeedBack.REQUEST_IMAGES);
                }
            });
        } else {
            final ImageViewHolder vh;
            if (convertView == null) {
                vh = new ImageViewHolder();
                convertView = ApiUtil.inflateView(R.layout.item_gridview_select_image);
                vh.iconView = convertView.findViewById(R.id.iv_icon);
                vh.deleteButton = convertView.findViewById(R.id.iv_delete);
                convertView.setTag(vh);
            } else {
                vh = (ImageViewHolder) convertView.getTag();
            }
            // The path is captured by value for the click listener, so removal targets this path
            // rather than a position; if the same path appears twice, remove drops only the first
            // match.
            final String imagePath = items.get(position);
            vh.deleteButton.setVisibility(View.VISIBLE);
            ApiUtil.loadImageFromPath(vh.iconView, imagePath, 150, 150);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheetDialog.showSelectDialog((Activity) mContext, ActionSheetDialog.TYPE_FEEDBACK, 0, new ActionSheetDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int selectPos, String selectMsg) {
                            // Choice 0 removes only this image and any other choice empties the
                            // list. notifyDataSetChanged then recounts, which brings back the add
                            // tile.
                            if (selectPos == 0) {
                                items.remove(imagePath);
                            } else {
                                items.clear();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        return convertView;
    }

    class ImageViewHolder {
        ImageView iconView;
        ImageView deleteButton;
    }

}
