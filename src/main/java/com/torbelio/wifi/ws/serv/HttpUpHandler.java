/*
 * Stores the files of a multipart POST in a folder below the web root. The base class strips the
 * "/doupload" prefix and checks the target before calling handle, so only existing, permitted
 * targets arrive here. handle streams each file part through commons-fileupload into the folder
 * and reports progress and each stored file through WSReceiver. It then answers 303 to the
 * folder's listing, or 400 with a text message. EntityContext adapts the HttpCore request body to
 * the UploadContext the parser reads.
 */
package com.torbelio.wifi.ws.serv;

import android.content.Context;

import com.solvifen.solo.R;
import com.torbelio.wifi.ws.receiver.WSReceiver;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.util.Streams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * POST /doupload/folder with a multipart form: each file part is stored in the folder under its own
 * name. The listener hears the progress and each stored file; the browser is sent back to the
 * folder's listing, or answered 400 when the request held no file.
 */
public class HttpUpHandler extends HttpServHandler {

    public HttpUpHandler(Context context, File root, List<String> dirs) throws IOException {
        // Requests under /doupload reach this handler, and the rest of the URL path names the
        // target folder: /doupload/Music gives path /Music.
        super(context, "/doupload", root, dirs);
    }

    @Override
    protected void handle(String path, File folder, HttpRequest request, HttpResponse response)
            throws HttpException, IOException {
        // Stays 0 when the target is a plain file, the request has no body, or every part is a
        // form field or nameless, and 0 means a 400 answer.
        int stored = 0;
        if (folder.isDirectory() && request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            FileUpload upload = new FileUpload();
            upload.setProgressListener(new ProgressListener() {
                private long lastPercent = -1;

                @Override
                public void update(long bytesRead, long contentLength, int items) {
                    // Told once per percent, not for each buffer read.
                    long percent = contentLength > 0 ? bytesRead * 100 / contentLength : 0;
                    // bytesRead 512 of contentLength 2048 gives 25. An unknown, negative length
                    // keeps percent at 0, so only the first update is sent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        WSReceiver.sendUpdate(context, bytesRead, contentLength, items);
                    }
                }
            });
            try {
                FileItemIterator items = upload.getItemIterator(new EntityContext(entity));
                while (items.hasNext()) {
                    FileItemStream item = items.next();
                    // Keeps only the last name of the client's file name, so "a/b.txt" is stored
                    // as "b.txt". A missing name becomes empty and the part is skipped.
                    String name = item.getName() == null ? "" : new File(item.getName()).getName();
                    if (item.isFormField() || name.isEmpty()) {
                        continue;
                    }
                    File file = new File(folder, name);
                    // Creates or overwrites the file of that name, and the true flag makes
                    // Streams.copy close the output stream. An IOException here leaves the loop
                    // and reaches the caller.
                    Streams.copy(item.openStream(), new FileOutputStream(file), true);
                    WSReceiver.sendUploaded(context, file);
                    stored++;
                }
            } catch (FileUploadException e) {
                // A malformed body answers 400 even when files were stored before the failure, and
                // those files stay in the folder.
                stored = 0;
            }
        }
        if (stored == 0) {
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            response.setEntity(new StringEntity(context.getString(R.string.ws_up_fail),
                    ContentType.create("text/plain", "UTF-8")));
        } else {
            // Sends a 303 to the folder's own path, percent-encoded name by name.
            redirect(response, path);
        }
    }

    /** The request's body as commons-fileupload reads it. */
    private static class EntityContext implements UploadContext {
        private final HttpEntity entity;

        EntityContext(HttpEntity entity) {
            this.entity = entity;
        }

        @Override
        public String getCharacterEncoding() {
            // The charset parameter of the Content-Type, or null when the type or its charset is
            // absent.
            ContentType type = ContentType.get(entity);
            return type == null || type.getCharset() == null ? null : type.getCharset().name();
        }

        @Override
        public String getContentType() {
            return entity.getContentType() == null ? null : entity.getContentType().getValue();
        }

        @Override
        @Deprecated
        public int getContentLength() {
            // The entity's length, negative when unknown, narrowed to int for the older API;
            // contentLength below gives the full value.
            return (int) entity.getContentLength();
        }

        @Override
        public long contentLength() {
            return entity.getContentLength();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return entity.getContent();
        }
    }
}
