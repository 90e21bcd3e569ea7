/*
 * Saves one content id and attach string into the SharedPreferences file named by PREFERENCE_NAME
 * and reads each back on its own. saveMediaSet writes both keys, and each getter passes an empty
 * string to PrefsHelper as the default for an unset key.
 */
package com.torbelio.library.media.mediaset;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelio.library.media2.PrefsHelper;

public class MediaSetPreferences {
    public static final String PREFERENCE_NAME = "com.solvifen.mediaset.tab_list";

    public static final String ATTACH_KEY = "media_set_attach";
    public static final String CONTENT_ID = "media_set_content_id";

    public MediaSetPreferences() {
    }

    public static void saveMediaSet(Context context, String contentID, String attach) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, 0);
        PrefsHelper.putString(settings, CONTENT_ID, contentID);
        PrefsHelper.putString(settings, ATTACH_KEY, attach);
    }

    public static String getContentId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, 0);
        return PrefsHelper.getString(settings, CONTENT_ID, "");
    }

    public static String getAttach(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, 0);
        return PrefsHelper.getString(settings, ATTACH_KEY, "");
    }
}
