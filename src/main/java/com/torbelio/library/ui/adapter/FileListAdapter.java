package com.torbelio.library.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvifen.alaya.bean.FileBean;
import com.solvifen.solo.R;
import com.torbelio.library.media2.VideoThumbCache;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseListAdapter;

import java.util.List;

/**
 * Media file rows: thumbnail (a frame for videos, the music icon otherwise), name, size in MB,
 * date and duration. Thumbnails and durations load in the background through VideoThumbCache.
 * One row can be selected; positions are the list's own, 0 for the first file.
 */
public class FileListAdapter extends BaseListAdapter<FileBean> {

    /**
     * ARGB with alpha 0x33 (51 of 255, about 20% opacity), so the row shows through the color.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#3300A0E9");

    private final VideoThumbCache thumbCache;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    /**
     * Keeps the caller's list, so files it removes or adds show after notifyDataSetChanged.
     */
    public FileListAdapter(Context context, List<FileBean> fileList) {
        super(context);
        items = fileList;
        thumbCache = new VideoThumbCache(context, fileList);
    }

    public void setSelectedPosition(int position) {
        // Any index is stored. One out of range highlights no row, and getSelectedPath returns "".
        selectedPosition = position;
        // Redraws every row so the old selection loses its color.
        notifyDataSetChanged();
    }

    /**
     * The selected file's path, or "" when no row is selected.
     */
    public String getSelectedPath() {
        if (items == null || selectedPosition < 0 || selectedPosition >= items.size()) {
            return "";
        }
        return items.get(selectedPosition).getFilePath();
    }

    public void cancelLoadTask() {
        thumbCache.cancelLoadTask();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_file_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileBean file = items.get(position);
        String path = file.getFilePath();
        holder.nameView.setText(file.getName());
        // getSize wins when set; getFileSize is the fallback.
        String size = file.getSize() != null ? file.getSize() : file.getFileSize();
        holder.sizeView.setText(size + "M");
        holder.dateView.setText(file.getDate());

        // The cache only fills a view whose tag is still the path it loaded.
        holder.iconView.setTag(path);
        holder.durationView.setTag(path);
        // Cleared so a recycled row doesn't show the last file's duration while this one loads.
        holder.durationView.setText("");
        // Only names ending in lower-case ".mp4" count as video; every other file gets the music
        // icon.
        if (path.endsWith(".mp4")) {
            // Cleared so a recycled view doesn't show another file's frame while this one loads.
            holder.iconView.setImageBitmap(null);
            thumbCache.loadThumbnail(path, holder.iconView);
        } else {
            holder.iconView.setImageResource(R.mipmap.home_icon_accompany);
        }
        thumbCache.loadDuration(path, holder.durationView, position);

        // Set on every bind, because a recycled view keeps the color of the row it showed before.
        convertView.setBackgroundColor(position == selectedPosition ? COLOR_SELECTED : Color.TRANSPARENT);
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        TextView durationView;

        ViewHolder(View view) {
            iconView = ApiUtil.findViewIn(view, R.id.iv_icon);
            nameView = ApiUtil.findViewIn(view, R.id.tv_file_name);
            sizeView = ApiUtil.findViewIn(view, R.id.tv_file_size);
            dateView = ApiUtil.findViewIn(view, R.id.tv_create_time);
            durationView = ApiUtil.findViewIn(view, R.id.tv_duration);
        }
    }
}
