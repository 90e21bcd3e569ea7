/*
 * Serves GET requests under the root: a file is streamed as a download, and a folder is rendered
 * into view.html as a list of entries. In a folder that is not exposed, only exposed children and
 * folders that lead to an exposed one are listed. That way a browser can walk down to the exposed
 * folders without seeing the rest.
 */
package com.torbelio.wifi.ws.serv;

import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET on a folder lists it (the view.html page, with upload and delete forms where the folder is
 * exposed); GET on a file downloads it.
 */
public class HttpFileHandler extends HttpServHandler {

    public HttpFileHandler(Context context, File root, List<String> dirs) throws IOException {
        super(context, "", root, dirs);
    }

    @Override
    protected boolean mayBrowse() {
        return true;
    }

    @Override
    protected void handle(String path, File file, HttpRequest request, HttpResponse response)
            throws HttpException, IOException {
        if (!file.isDirectory()) {
            response.setStatusCode(HttpStatus.SC_OK);
            // filename* with UTF-8 percent-encoding keeps non-ASCII names intact, and attachment
            // makes the browser save the file rather than show it.
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + Uri.encode(file.getName()));
            response.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));
            return;
        }
        boolean exposed = isExposed(file);
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles gives null on an I/O error; using an empty array lists the folder as
            // empty.
            children = new File[0];
        }
        // Folders first, then by name.
        Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        List<Map<String, Object>> files = new ArrayList<>();
        // At the root, base is empty, so child links come out as /music rather than //music; under
        // /a they are /a/music.
        String base = path.equals("/") ? "" : path;
        for (File child : children) {
            boolean childExposed = isExposed(child);
            if (!exposed && !childExposed && !(child.isDirectory() && leadsToExposed(child))) {
                continue;
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", child.isDirectory() ? child.getName() + "/" : child.getName());
            entry.put("url", url(base + "/" + child.getName()));
            entry.put("size", child.isDirectory() ? "" : Formatter.formatFileSize(context, child.length()));
            entry.put("date", dateFormat.format(new Date(child.lastModified())));
            // Whether an entry gets a delete form depends on the child itself being exposed,
            // whatever its folder is.
            entry.put("deletable", childExposed);
            files.add(entry);
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("path", path);
        variables.put("url", url(path));
        // null at the root, where there is no folder above.
        variables.put("parent", path.equals("/") ? null : url(parentOf(path)));
        // Upload is offered only where the folder itself is exposed.
        variables.put("writable", exposed);
        variables.put("files", files);
        page(response, HttpStatus.SC_OK, "view.html", variables);
    }
}
