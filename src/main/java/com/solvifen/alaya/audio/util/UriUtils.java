package com.solvifen.alaya.audio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked Uri.
 */
public class UriUtils {

    /**
     * A file Uri gives its path; a content Uri the data column of its row; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path, including the returns inside the
            // block.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex gives -1 when the row has no DATA column, and that case
                    // returns null as well.
                    return column < 0 ? null : cursor.getString(column);
                }
            } catch (Exception e) {
                // Any failure of the query or the read gives null, the same result as an unknown
                // scheme.
                return null;
            }
        }
        return null;
    }
}
