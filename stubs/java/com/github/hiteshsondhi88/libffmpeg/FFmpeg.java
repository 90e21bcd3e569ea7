// Stand-in for FFmpeg for Android (com.github.hiteshsondhi88.libffmpeg.FFmpeg): runs Debian's
// ffmpeg binary with the given arguments and reports through the response handler.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Runs ffmpeg with cmd on its own thread; exit code 0 ends in o, anything else in q. */
    public void execute(String[] cmd, e handler) {
        List<String> command = new ArrayList<>();
        // This runs whatever ffmpeg is on PATH. The library instead runs the binary that it
        // installs for the app.
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            String output;
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // No input: ffmpeg's prompts (overwrite?) read end of input and answer no.
                process.getOutputStream().close();
                output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException ex) {
                output = ex.toString();
                success = false;
            }
            final String message = output;
            final boolean ok = success;
            mainHandler.post(() -> {
                if (ok) {
                    handler.o(message);
                } else {
                    handler.q(message);
                }
                handler.onFinish();
            });
        }).start();
    }
}
