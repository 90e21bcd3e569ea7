package com.torbelio.wifi.ws.serv;

import android.content.Context;
import android.net.Uri;

import com.torbelio.wifi.ws.util.CommonUtil;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A request on a file or folder below the web root, named by the URL's path after the handler's
 * prefix. Only the exposed folders and what lies in them may be touched: anything else is
 * answered with the 403 page, a missing file with the 404 page, and every request with the 503
 * page while the storage is not mounted.
 */
public abstract class HttpServHandler implements HttpRequestHandler {

    protected final Context context;
    private final String prefix;
    private final File root;
    private final String rootPath;
    private final List<String> exposed = new ArrayList<>();

    protected HttpServHandler(Context context, String prefix, File root, List<String> dirs) throws IOException {
        this.context = context;
        this.prefix = prefix;
        this.root = root;
        // Canonical paths, with links and ".." resolved, are what isExposed and leadsToExposed
        // compare.
        this.rootPath = root.getCanonicalPath();
        for (String dir : dirs) {
            exposed.add(new File(dir).getCanonicalPath());
        }
    }

    /** Answers for a file or folder that exists and may be served; path is its URL path ("/" for the root). */
    protected abstract void handle(String path, File file, HttpRequest request, HttpResponse response)
            throws HttpException, IOException;

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        // Checked first, so every path is answered 503 while storage is unmounted.
        if (!CommonUtil.getSingleton().isExternalStorageMounted()) {
            page(response, HttpStatus.SC_SERVICE_UNAVAILABLE, "503.html", Collections.emptyMap());
            return;
        }
        String uri = request.getRequestLine().getUri();
        int query = uri.indexOf('?');
        // The query is cut before decoding, so an encoded "?" in a name stays in the path. The
        // decoded path must start with prefix. For example, "/dodelete/a%20b?x=1" gives "/a b".
        String path = Uri.decode(query < 0 ? uri : uri.substring(0, query)).substring(prefix.length());
        // "/a/" becomes "/a"; "/" itself is kept.
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // A bare prefix, such as "/doupload", means the root.
        if (path.isEmpty()) {
            path = "/";
        }
        File file = new File(root, path);
        if (!file.exists()) {
            page(response, HttpStatus.SC_NOT_FOUND, "404.html", Collections.emptyMap());
        } else if (!isExposed(file) && !(file.isDirectory() && leadsToExposed(file) && mayBrowse())) {
            page(response, HttpStatus.SC_FORBIDDEN, "403.html", Collections.emptyMap());
        } else {
            handle(path, file, request, response);
        }
    }

    /** Whether folders that only lead to an exposed folder may be asked for (to list them). */
    protected boolean mayBrowse() {
        return false;
    }

    /** The file is an exposed folder or lies in one. */
    protected boolean isExposed(File file) throws IOException {
        String path = file.getCanonicalPath();
        for (String dir : exposed) {
            // The separator is added so that "/x/ab" is not taken as lying inside "/x/a".
            if (path.equals(dir) || path.startsWith(dir + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** The folder is the web root, or lies in it, on the way to an exposed folder. */
    protected boolean leadsToExposed(File folder) throws IOException {
        String path = folder.getCanonicalPath();
        // Outside the web root nothing leads anywhere, even when an exposed folder lies below it.
        if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
            return false;
        }
        for (String dir : exposed) {
            // Only folders strictly above an exposed one count; the exposed folder itself is
            // isExposed's case.
            if (dir.startsWith(path + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** The URL of a path: each of its names percent-encoded. */
    protected static String url(String path) {
        StringBuilder url = new StringBuilder();
        // Empty names from a leading or doubled slash are skipped. "/a b//c" gives "/a%20b/c"; ""
        // and "/" give "/".
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                url.append('/').append(Uri.encode(name));
            }
        }
        return url.length() == 0 ? "/" : url.toString();
    }

    protected void page(HttpResponse response, int status, String template, Map<String, ?> variables)
            throws HttpException, IOException {
        String html;
        try {
            html = new JangodInterpreter(variables).render(TempCacheFilter.getTemplate(template));
        } catch (InterpretException e) {
            // A template that fails to render becomes an HttpException, which the server answers
            // with its own error response.
            throw new HttpException(template + ": " + e.getMessage(), e);
        }
        response.setStatusCode(status);
        response.setEntity(new StringEntity(html, ContentType.create("text/html", "UTF-8")));
    }

    /** Sends the browser to the listing of a folder. */
    protected static void redirect(HttpResponse response, String folderPath) {
        // 303 makes the browser follow with a GET after the POST.
        response.setStatusCode(HttpStatus.SC_SEE_OTHER);
        response.setHeader("Location", url(folderPath));
    }

    protected static String parentOf(String path) {
        // "/a/b" gives "/a"; "/a" and "/" give "/".
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }
}
