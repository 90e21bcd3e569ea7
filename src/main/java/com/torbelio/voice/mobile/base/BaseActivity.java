package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.torbelio.voice.mobile.login.SocialLoginManager;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.torbelio.voice.mobile.widget.TitleBarHelper;
import com.solvifen.ABSActivity;
import com.solvifen.alaya.core.CustomToast;
import com.solvifen.swiss.api.DeviceFacade;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.ReverberListener;

/**
 * Base of the app's screens: the sign-in manager, the KKBOX token, the title bar, and the devocal,
 * effect and reverb states the headset reports, handed on to the one listener a screen sets.
 */
public abstract class BaseActivity extends ABSActivity {

    /**
     * Name of the system property holding the KKBOX Open API access token; without it there is
     * no token.
     */
    public static final String KKBOX_TOKEN_PROPERTY = "kkbox.access_token";

    public Activity mActivity;
    public SocialLoginManager mLoginManager;
    public String kkboxAccessToken;
    public Gson gson = new Gson();

    /**
     * Last devocal state, effect and reverb level, as the headset reported them or the app sent
     * them.
     */
    public static boolean isDevocalOpen = true;
    /**
     * Static, so every screen reads the same last state.
     */
    private static int effectParam;
    private static int reverberValue;

    /**
     * There is one listener of each kind across all screens, and setting one replaces the last.
     */
    private static DevocalListener devocalListener;
    private static EffectListener effectListener;
    private static ReverberListener reverberListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mLoginManager = SocialLoginManager.getInstance();
        mLoginManager.initialize(this);
        DeviceFacade facade = DeviceFacade.getInstance();
        // The state is stored before the listener is told, so a screen with no listener can still
        // read it later.
        facade.setOnDevocalListener(open -> {
            isDevocalOpen = open;
            if (devocalListener != null) {
                devocalListener.onDevocalChanged(open);
            }
        });
        facade.setOnEffectListener(effect -> {
            effectParam = effect;
            if (effectListener != null) {
                effectListener.onEffectChanged(effect);
            }
        });
        facade.setOnReverberListener(level -> {
            reverberValue = level;
            if (reverberListener != null) {
                reverberListener.onReverberChanged(level);
            }
        });
    }

    @Override
    public void initData() {
        // System.getProperty gives null when the property is not set.
        kkboxAccessToken = System.getProperty(KKBOX_TOKEN_PROPERTY);
    }

    public TitleBarHelper getTitleBar() {
        // Each call makes a new helper over the window's whole view tree.
        return new TitleBarHelper(this, getWindow().getDecorView());
    }

    /**
     * @param name the connected device's name, empty or null when it went away
     */
    @Override
    public void onDeviceModify(String name) {
        // Kept non-null, so an absent device reads as an empty name.
        deviceName = name == null ? "" : name;
    }

    @Override
    public void jumpToRecordActivity() {
        Intent intent = new Intent(this, RecordActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing record screen to the front and closes the
        // screens above it, instead of opening a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean isRecordAudio(String clsName) {
        // Compares full class names, so only this exact class matches.
        return RecordActivity.class.getName().equals(clsName);
    }

    @Override
    public void onLowBattery(String tip) {
        CustomToast.showMessage(tip);
    }

    @Override
    public void onLackStorage(String tip) {
        CustomToast.showMessage(tip);
    }

    public static void setOnDevocalListener(DevocalListener listener) {
        devocalListener = listener;
    }

    public static void setOnEffectListener(EffectListener listener) {
        effectListener = listener;
    }

    public static void setOnReverberListener(ReverberListener listener) {
        reverberListener = listener;
    }

    public static int getEffectParam() {
        return effectParam;
    }

    public static void setEffectParam(int effect) {
        effectParam = effect;
    }

    public static void setReverberValue(int level) {
        reverberValue = level;
    }
}
