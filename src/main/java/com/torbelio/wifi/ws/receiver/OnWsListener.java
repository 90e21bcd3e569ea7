package com.torbelio.wifi.ws.receiver;

import java.io.File;

/**
 * What a screen hears of the Wi-Fi transfer server, through {@link WSReceiver}, on the main thread.
 */
public interface OnWsListener {

    /** The server listens. */
    void onStarted();

    /** The server has stopped. */
    void onStopped();

    /** The server could not start; the code is one of WebService's ERR_ values. */
    void onError(int errorCode);

    /** Upload progress: bytes of the request read so far, its length, and the part being read. */
    void update(long bytesRead, long contentLength, int items);

    /** A file was uploaded and stored. */
    void uploadedFile(File file);

    /** A file or folder was deleted from a browser; state "0" when it is gone, "1" when it could not be. */
    void delete(File file, String state);

    /** A network and the storage are there again: the server can run. */
    void onServAvailable();

    /** The network or the storage went away: the server cannot run. */
    void onServUnavailable();
}
