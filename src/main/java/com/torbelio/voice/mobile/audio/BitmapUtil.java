package com.torbelio.voice.mobile.audio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.view.View;

import com.solvifen.alaya.core.BitmapScaler;
import com.solvifen.alaya.core.LogUtils;
import com.solvifen.alaya.views.AudioWave;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 封面图：视频截帧、视图截图与保存
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * A frame near the start of the video, cropped and scaled to width by height; null when the
     * file has no readable frame.
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // OPTIONS_RECYCLE_INPUT frees the full frame once it is cropped, so only the thumbnail
            // stays in memory.
            return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "createVideoThumbnail: " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "release: " + e.getMessage());
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG, making the folder first; false when it could not be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // If the folder cannot be made, opening the stream fails and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, so any transparency in the bitmap is lost.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveBitmap: " + e.getMessage());
            return false;
        }
    }

    /**
     * Draws the view as it is laid out now, scaled to the given width, and saves it. A view not
     * laid out yet has nothing to draw and saves nothing.
     */
    public static boolean saveViewBitmap(View view, String path, int width) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws what the view shows now, at its current size. Scaling to the width comes
        // afterwards.
        view.draw(new Canvas(bitmap));
        return saveBitmap(path, BitmapScaler.scale(bitmap, width));
    }

    /**
     * The wave of an audio work as its cover.
     */
    public static boolean saveWaveImage(AudioWave waveView, String path, int width) {
        return saveViewBitmap(waveView, path, width);
    }
}
