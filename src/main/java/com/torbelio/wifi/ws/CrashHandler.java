package com.torbelio.wifi.ws;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Becomes the default handler of uncaught exceptions: it appends the stack trace to crash.log in
 * the app's files folder, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // The application context is kept, so no activity is held for the life of the process.
        this.context = context.getApplicationContext();
        // The previous handler is saved before this one takes over, so crashes still reach it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is opened in append mode, so crash.log grows with each crash and is never
        // trimmed here.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(new Date() + " " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException ignored) {
            // Nothing more can be done here; the previous handler still gets the exception.
        }
        // The log is written before handing on, since the previous handler may end the process.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
