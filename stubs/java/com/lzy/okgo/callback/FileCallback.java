// Stand-in for OkGo 2.x's FileCallback (com.lzy.okgo.callback.FileCallback): writes the response
// body to destFileDir/destFileName, reporting downloadProgress on the main looper.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long PROGRESS_INTERVAL_MS = 200;
    private final String destFileDir;
    private final String destFileName;

    /**
     * This stub uses both names as given, so a null name fails. OkGo 2.x instead falls back to a
     * default download folder and to a name taken from the response when either is empty.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convert(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        long current = 0;
        Handler handler = OkGo.getHandler();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= PROGRESS_INTERVAL_MS || current == total) {
                    lastReport = now;
                    final long size = current;
                    final float fraction = total > 0 ? (float) size / total : 0;
                    final long speed = size * 1000 / Math.max(1, now - start);
                    handler.post(() -> downloadProgress(size, total, fraction, speed));
                }
            }
        }
        return file;
    }
}
