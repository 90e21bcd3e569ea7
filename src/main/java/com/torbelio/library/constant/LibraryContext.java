package com.torbelio.library.constant;

import android.content.Context;

/**
 * The application context for the library's classes, set once at start.
 */
public class LibraryContext {

    private static Context context;

    public static void init(Context application) {
        // Keeps the application context, so no Activity is held.
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }
}
