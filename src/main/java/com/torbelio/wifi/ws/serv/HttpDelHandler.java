package com.torbelio.wifi.ws.serv;

import android.content.Context;

import com.torbelio.wifi.ws.receiver.WSReceiver;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * POST /dodelete/path deletes that file, or that folder with all it holds. The listener hears the
 * file with "0" when it is gone, "1" when it could not be deleted; the browser is sent back to
 * the listing of the folder it was in.
 */
public class HttpDelHandler extends HttpServHandler {

    public HttpDelHandler(Context context, File root, List<String> dirs) throws IOException {
        super(context, "/dodelete", root, dirs);
    }

    @Override
    protected void handle(String path, File file, HttpRequest request, HttpResponse response) {
        // The listener is told before the redirect is sent.
        WSReceiver.sendDelete(context, file, deleteAll(file) ? "0" : "1");
        // For example, deleting "/a/b.txt" returns the browser to "/a".
        redirect(response, parentOf(path));
    }

    /**
     * Depth first: a folder can only be deleted once it is empty. The result is only for the file
     * itself, so a child that stays makes its folder fail too. listFiles is null for a plain file.
     */
    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }
}
