package com.solvifen.swiss.sdk.core.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream helpers for the Bluetooth socket, the asset streams and the HTTP connection.
 */
public class IoUtil {

    /**
     * Closes a stream or socket, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failed close is only logged, so callers can close in a finally block without
                // another try.
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes and flushes the whole array; a null stream or array writes nothing.
     */
    public static void write(OutputStream out, byte[] data) {
        if (out != null && data != null) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // A write error is logged, not thrown; the caller can't tell that the data did not
                // go out.
                e.printStackTrace();
            }
        }
    }
}
