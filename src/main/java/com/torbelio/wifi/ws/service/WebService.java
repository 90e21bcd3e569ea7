package com.torbelio.wifi.ws.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.receiver.WSReceiver;
import com.torbelio.wifi.ws.serv.HttpDelHandler;
import com.torbelio.wifi.ws.serv.HttpFileHandler;
import com.torbelio.wifi.ws.serv.HttpUpHandler;
import com.torbelio.wifi.ws.util.CommonUtil;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Wi-Fi transfer service (action "org.join.service.WS"). Started by the application, it
 * follows the network and the storage and tells the screens when the server can or cannot run.
 * Bound by a screen with {@link #bindIntent}, it runs the HTTP server on {@link Constants.Config#PORT}
 * over that screen's folders until the screen unbinds.
 */
public class WebService extends Service {

    /**
     * Codes passed to WSReceiver.sendError.
     */
    public static final int ERR_UNEXPECT = 0x101;
    public static final int ERR_PORT_IN_USE = 0x102;

    private final IBinder binder = new LocalBinder();
    private HttpServer server;
    private Uri serving;
    private BroadcastReceiver watcher;
    private boolean available;

    public class LocalBinder extends Binder {
        public WebService getService() {
            return WebService.this;
        }
    }

    /**
     * The Intent to bind with: the web root and the folders a browser may reach. They are held in
     * the Intent's data, not its extras, because the system tells bindings apart by the Intent's
     * data and hands a later binding with other extras the first one's binder.
     */
    public static Intent bindIntent(Context context, String root, String[] exposedDirs) {
        Uri.Builder folders = Uri.fromFile(new File(root)).buildUpon();
        for (String dir : exposedDirs) {
            folders.appendQueryParameter("dir", dir);
        }
        return new Intent(context, WebService.class).setData(folders.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs for every start; the watcher is registered only the first time.
        if (watcher == null) {
            // The baseline is taken first. The sticky connectivity broadcast delivered on
            // registering then announces nothing unless the state differs.
            available = isAvailable();
            watcher = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent event) {
                    // Only flips are announced, since connectivity broadcasts also arrive for
                    // changes that keep the answer the same.
                    if (isAvailable() != available) {
                        available = !available;
                        WSReceiver.sendAvailable(WebService.this, available);
                    }
                }
            };
            IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            media.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry file: data; a filter without that scheme would match none of
            // them.
            media.addDataScheme("file");
            for (IntentFilter filter : new IntentFilter[]{new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), media}) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(watcher, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(watcher, filter);
                }
            }
        }
        // START_STICKY: after being killed, the service is restarted with a null Intent, which is
        // not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind once per distinct Intent data, so each new set of folders
        // restarts the server.
        startServer(intent.getData());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A screen whose folders were replaced by a later binding unbinds without stopping the
        // later server.
        if (intent.getData().equals(serving)) {
            stopServer();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The server is stopped first. The watcher may be null when the service was only bound and
        // never started.
        stopServer();
        if (watcher != null) {
            unregisterReceiver(watcher);
        }
        super.onDestroy();
    }

    public boolean isRunning() {
        return server != null;
    }

    private boolean isAvailable() {
        CommonUtil util = CommonUtil.getSingleton();
        return util.isNetworkAvailable() && util.isExternalStorageMounted();
    }

    /** Serves the folders in the Uri, in place of any the server served before: there is one port. */
    private void startServer(Uri folders) {
        // The old server must release the port before the new one binds it.
        stopServer();
        File root = new File(folders.getPath());
        List<String> dirs = folders.getQueryParameters("dir");
        try {
            // SO_REUSEADDR lets the port be bound again while the old server's connections linger.
            // The two longer patterns win over "*".
            HttpServer started = ServerBootstrap.bootstrap()
                    .setListenerPort(Constants.Config.PORT)
                    .setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
                    .registerHandler("/doupload*", new HttpUpHandler(this, root, dirs))
                    .registerHandler("/dodelete*", new HttpDelHandler(this, root, dirs))
                    .registerHandler("*", new HttpFileHandler(this, root, dirs))
                    .create();
            started.start();
            // Fields are set only once start succeeds, so a failed start leaves isRunning false.
            server = started;
            serving = folders;
            WSReceiver.sendStarted(this, true);
        } catch (IOException e) {
            // BindException means something else holds the port.
            WSReceiver.sendError(this, e instanceof BindException ? ERR_PORT_IN_USE : ERR_UNEXPECT);
        }
    }

    private void stopServer() {
        if (server != null) {
            // Open exchanges get up to one second to finish.
            server.shutdown(1, TimeUnit.SECONDS);
            server = null;
            serving = null;
            WSReceiver.sendStarted(this, false);
        }
    }
}
