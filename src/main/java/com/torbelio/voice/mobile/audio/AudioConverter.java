package com.torbelio.voice.mobile.audio;

import android.app.Activity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.e;
import com.solvifen.alaya.core.LogUtils;
import com.torbelio.voice.mobile.widget.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频转视频：an AAC work becomes an MP4 that shows one still picture, the work's cover (its wave
 * image) or a black frame when it has none, for the share targets that take only video.
 */
public class AudioConverter {

    private static final String TAG = "AudioConverter";

    /**
     * Runs in the background; the callback hears onStart, then onFinish when outputPath is
     * written or onError with ffmpeg's last line, after which no partial file is left.
     */
    public static void convert(Activity activity, String inputPath, final String outputPath,
                               final ProgressListener callback) {
        File output = new File(outputPath);
        // A bare file name has no parent folder to make.
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        File cover = new File(FileUtils.getThumbPath(inputPath));
        // -loop 1 repeats the still picture without end. The -shortest option below ends the video
        // when the audio ends.
        if (cover.exists()) {
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-i");
            cmd.add(cover.getPath());
        } else {
            // Without a cover, lavfi supplies an endless black 640x360 source instead.
            cmd.add("-f");
            cmd.add("lavfi");
            cmd.add("-i");
            cmd.add("color=c=black:s=640x360");
        }
        // The audio is the second input. -c:a copy keeps its AAC as it is, with no re-encoding.
        cmd.add("-i");
        cmd.add(inputPath);
        // H.264 needs even sides; the cover is scaled to a width, so its height may be odd.
        String[] encode = {"-c:v", "libx264", "-tune", "stillimage", "-pix_fmt", "yuv420p",
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:a", "copy", "-shortest", outputPath};
        for (String arg : encode) {
            cmd.add(arg);
        }

        FFmpeg.getInstance(activity).execute(cmd.toArray(new String[0]), new e() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void o(String message) {
                callback.onFinish();
            }

            @Override
            public void q(String message) {
                LogUtils.e(TAG, "convert failed: " + message);
                // Deleted before the callback hears of the failure, so no partial file is left by
                // then.
                new File(outputPath).delete();
                // ffmpeg ends its output with the reason it stopped.
                String[] lines = message.trim().split("\n");
                callback.onError(lines[lines.length - 1]);
            }
        });
    }
}
