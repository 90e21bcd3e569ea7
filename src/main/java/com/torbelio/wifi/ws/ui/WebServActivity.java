package com.torbelio.wifi.ws.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.wifi.ws.service.WebService;

/**
 * A screen that runs the Wi-Fi transfer server over its folders while it holds the service bound.
 */
public abstract class WebServActivity extends BaseActivity {

    /**
     * The bound service; null until the binding is made and after it ends.
     */
    protected WebService webService;
    /**
     * Holds what bindService returned; unbindService throws for a connection that was never bound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's own LocalBinder, as it runs in this process.
            webService = ((WebService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webService = null;
        }
    };

    /**
     * Binds the service, which serves root with only exposedDirs reachable from a browser.
     */
    protected void doBindService(String root, String[] exposedDirs) {
        bound = bindService(WebService.bindIntent(this, root, exposedDirs), connection, Context.BIND_AUTO_CREATE);
    }

    protected void doUnbindService() {
        if (bound) {
            unbindService(connection);
            bound = false;
            // Our own unbind brings no onServiceDisconnected, so the reference is cleared here.
            webService = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding on destroy releases the connection and stops the server serving this screen's
        // folders.
        doUnbindService();
        super.onDestroy();
    }
}
