/*
 * Relays the transfer server's events to screens. The static send methods turn each event into a
 * broadcast limited to this app's package, and each registered receiver maps the action back to
 * one OnWsListener call with the extras it carries. A static map keeps one receiver per Context,
 * so register replaces an earlier registration of the same Context and unregister finds the
 * receiver to remove. Each register needs a later unregister on the same Context; otherwise the
 * map keeps holding that Context and its receiver stays registered.
 */
package com.torbelio.wifi.ws.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the Wi-Fi transfer server's events, as broadcasts to this package, to the
 * {@link OnWsListener} a screen registered.
 */
public class WSReceiver extends BroadcastReceiver {

    private static final String ACTION_STARTED = "com.torbelio.wifi.ws.STARTED";
    private static final String ACTION_STOPPED = "com.torbelio.wifi.ws.STOPPED";
    private static final String ACTION_ERROR = "com.torbelio.wifi.ws.ERROR";
    private static final String ACTION_UPDATE = "com.torbelio.wifi.ws.UPDATE";
    private static final String ACTION_UPLOADED = "com.torbelio.wifi.ws.UPLOADED";
    private static final String ACTION_DELETE = "com.torbelio.wifi.ws.DELETE";
    private static final String ACTION_AVAILABLE = "com.torbelio.wifi.ws.SERV_AVAILABLE";
    private static final String ACTION_UNAVAILABLE = "com.torbelio.wifi.ws.SERV_UNAVAILABLE";

    /**
     * Keyed by Context and holding at most one receiver per Context, because register removes any
     * earlier one first.
     */
    private static final Map<Context, WSReceiver> receivers = new HashMap<>();

    private final OnWsListener listener;

    private WSReceiver(OnWsListener listener) {
        this.listener = listener;
    }

    public static void register(Context context, OnWsListener listener) {
        // Clears an earlier registration from this Context, so registering twice never delivers
        // each event twice.
        unregister(context);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_STARTED, ACTION_STOPPED, ACTION_ERROR, ACTION_UPDATE,
                ACTION_UPLOADED, ACTION_DELETE, ACTION_AVAILABLE, ACTION_UNAVAILABLE}) {
            filter.addAction(action);
        }
        WSReceiver receiver = new WSReceiver(listener);
        // From API 33, a receiver registered at run time must state whether other apps may reach
        // it; NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        receivers.put(context, receiver);
    }

    public static void unregister(Context context) {
        WSReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static void sendStarted(Context context, boolean started) {
        // One method covers both states: false sends STOPPED.
        send(context, new Intent(started ? ACTION_STARTED : ACTION_STOPPED));
    }

    public static void sendError(Context context, int errorCode) {
        send(context, new Intent(ACTION_ERROR).putExtra("code", errorCode));
    }

    public static void sendUpdate(Context context, long bytesRead, long contentLength, int items) {
        send(context, new Intent(ACTION_UPDATE).putExtra("bytesRead", bytesRead)
                .putExtra("contentLength", contentLength).putExtra("items", items));
    }

    public static void sendUploaded(Context context, File file) {
        send(context, new Intent(ACTION_UPLOADED).putExtra("file", file.getPath()));
    }

    public static void sendDelete(Context context, File file, String state) {
        send(context, new Intent(ACTION_DELETE).putExtra("file", file.getPath()).putExtra("state", state));
    }

    public static void sendAvailable(Context context, boolean available) {
        send(context, new Intent(available ? ACTION_AVAILABLE : ACTION_UNAVAILABLE));
    }

    private static void send(Context context, Intent event) {
        // setPackage makes the broadcast explicit to this app, so no other app receives the
        // events.
        context.sendBroadcast(event.setPackage(context.getPackageName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_STARTED:
                listener.onStarted();
                break;
            case ACTION_STOPPED:
                listener.onStopped();
                break;
            case ACTION_ERROR:
                // Numeric extras fall back to 0 if absent; the send methods here always put them.
                listener.onError(intent.getIntExtra("code", 0));
                break;
            case ACTION_UPDATE:
                listener.update(intent.getLongExtra("bytesRead", 0), intent.getLongExtra("contentLength", 0),
                        intent.getIntExtra("items", 0));
                break;
            case ACTION_UPLOADED:
                // Paths travel as strings and become File objects again here.
                listener.uploadedFile(new File(intent.getStringExtra("file")));
                break;
            case ACTION_DELETE:
                // The state is passed on as it was sent: "0" for deleted, "1" for not deleted.
                listener.delete(new File(intent.getStringExtra("file")), intent.getStringExtra("state"));
                break;
            case ACTION_AVAILABLE:
                listener.onServAvailable();
                break;
            case ACTION_UNAVAILABLE:
                listener.onServUnavailable();
                break;
        }
    }
}
