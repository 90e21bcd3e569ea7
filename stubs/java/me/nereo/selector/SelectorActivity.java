// Stand-in for the multi-image selector's screen: opens the system picker (ACTION_GET_CONTENT,
// image/*), copies what it returns into files and answers their paths under c_2.EXTRA_RESULT.
package me.nereo.selector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectorActivity extends Activity {
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "select_multi";
    static final String EXTRA_ORIGIN = "default_list";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI, false));
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean multi = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 9);
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);
        ArrayList<String> paths = multi && origin != null ? new ArrayList<>(origin) : new ArrayList<>();
        for (Uri uri : pickedUris(data)) {
            if (paths.size() >= count) {
                if (c_2.callback != null) {
                    c_2.callback.eD(R.string.selector_amount_limit);
                }
                break;
            }
            try {
                String path = toPath(uri);
                // Each copy gets a new file name, so an image picked again, or one already in
                // origin, is added under a second path here; the real selector's paths are the
                // image files' own.
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            } catch (IOException e) {
                // An image that cannot be read is left out.
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(c_2.EXTRA_RESULT, paths));
        finish();
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A file Uri is its own path; other content is copied into the cache. */
    private String toPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "selector");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + "_" + String.valueOf(uri.getLastPathSegment()).replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            in.transferTo(out);
        }
        return file.getPath();
    }
}
