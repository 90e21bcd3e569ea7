/*
 * Application subclass that, when the process starts, sets recording options, copies bundled web
 * assets, registers template tags and cache filters, initializes networking and library contexts,
 * and starts the recording service. It also keeps static process state: the application context, a
 * firmware-updating flag and a pending app update, which other components read and write through
 * static accessors. A second service, addressed by an action string restricted to this package, is
 * started and stopped on demand through startWsService and stopWsService.
 */
package com.torbelio.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.facebook.FacebookSdk;
import com.lzy.okgo.OkGo;
import com.torbelio.record.RecordApp;
import com.torbelio.voice.mobile.bean.DownloadInfo;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.wifi.jangod.lib.tag.ResColorTag;
import com.torbelio.wifi.jangod.lib.tag.ResStrTag;
import com.torbelio.wifi.jangod.lib.tag.UUIDTag;
import com.torbelio.wifi.ws.Constants;
import com.torbelio.wifi.ws.CrashHandler;
import com.torbelio.wifi.ws.serv.TempCacheFilter;
import com.torbelio.wifi.ws.util.CopyUtil;
import com.solvifen.alaya.core.ScreenUtils;
import com.solvifen.service.SWRecordService;

import java.io.IOException;

import net.asfun.jangod.lib.TagLibrary;

public class KsongApplication extends ApiApplication {

    public static final boolean enabledFlag = true;
    public static final boolean disabledFlag = false;

    private static KsongApplication instance;
    private static Context context;

    private Intent serviceIntent;
    private static boolean firmwareUpdating = false;
    public static boolean needUpdate = false;
    private static DownloadInfo appUpdate = null;

    public static boolean fullScreen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        context = getApplicationContext();
        instance = this;
        // Debug is forced on here, and setDebug also passes the flag on to the SDK initializer.
        RecordApp.setDebug(true);
        com.torbelio.voice.mobile.common.AppConstants.DeviceVersion.firmwareVersion = "0.4.10";
        // Has to run before any recording path is built, because RecordApp.getRecordPath reads the
        // folder name when it is called.
        RecordApp.setRecordFolder("sabineSolo");
        fullScreen = ScreenUtils.isFullScreen();
        serviceIntent = new Intent("org.join.service.WS");
        // Setting the package limits the implicit action intent to this app's own service, which
        // newer Android versions require for startService.
        serviceIntent.setPackage(getPackageName());
        // Assets are copied before the tags and filters are registered. An IOException is only
        // printed, so startup continues without the copied files.
        copyAssets();
        addTemplateTags();
        addCacheFilters();
        /**初始化OkGo*/
        OkGo.init(this);

        com.torbelio.library.constant.LibraryContext.init(this);
        Intent recordService = new Intent(context, SWRecordService.class);
        // From API 26 on, background service starts are restricted, so the foreground variant is
        // used; the platform then expects the service to call startForeground within its deadline.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(recordService);
        } else {
            startService(recordService);
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        new CrashHandler(this);
    }

    public static synchronized KsongApplication getInstance() {
        if (null == instance) {
            instance = new KsongApplication();
        }
        return instance;
    }

    public void startWsService() {
        startService(serviceIntent);
    }

    public void stopWsService() {
        stopService(serviceIntent);
    }

    private void copyAssets() {
        CopyUtil copyUtil = new CopyUtil(getApplicationContext());
        try {
            copyUtil.assetsCopy("ws", Constants.Config.SERV_ROOT_DIR, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addTemplateTags() {
        TagLibrary.addTag(new ResStrTag());
        TagLibrary.addTag(new ResColorTag());
        TagLibrary.addTag(new UUIDTag());
    }

    private void addCacheFilters() {
        // Registers the three error page names with the cache filter.
        TempCacheFilter.addCacheTemps("403.html", "404.html", "503.html");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public static boolean isFirmwareUpdating() {
        return firmwareUpdating;
    }

    public static void setFirmwareUpdating(boolean _firmwareUpdating) {
        firmwareUpdating = _firmwareUpdating;
    }

    public static DownloadInfo getAppUpdate() {
        return appUpdate;
    }

    public static void setAppUpdate(DownloadInfo _appUpdate) {
        appUpdate = _appUpdate;
    }

    public static Context getContext() {
        return context;
    }
}
