/*
 * Maps each response command type to a new handler object and passes it listeners and an Android
 * Handler that are stored in one shared instance. Each handler gets these references when it is
 * built, so setListeners and setTimestampListener must be called before createHandler. Handlers
 * built earlier keep the references they were given. createHandler builds a fresh handler on every
 * call and returns null for any type it does not list.
 */
package com.solvifen.swiss.sdk.dispatch;

import android.os.Handler;

import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.sdk.core.bean.AudioStreamListener;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.dispatch.handler.AudioStreamHandler;
import com.solvifen.swiss.sdk.dispatch.handler.EffectHandler;
import com.solvifen.swiss.sdk.dispatch.handler.EqPresetHandler;
import com.solvifen.swiss.sdk.dispatch.handler.HeadsetEventHandler;
import com.solvifen.swiss.sdk.dispatch.handler.IntValueHandler;
import com.solvifen.swiss.sdk.dispatch.handler.NtpDelayHandler;
import com.solvifen.swiss.sdk.dispatch.handler.SerialNumberHandler;
import com.solvifen.swiss.sdk.dispatch.handler.PresetEqHandler;
import com.solvifen.swiss.sdk.dispatch.handler.BatteryLevelHandler;
import com.solvifen.swiss.sdk.dispatch.handler.VersionInfoHandler;
import com.solvifen.swiss.sdk.module.parser.TimestampListener;

/** Builds a {@link ResponseHandler} for a command type. */
public class HandlerFactory {

    /**
     * Last battery level BatteryLevelHandler saw; public and mutable.
     */
    public static int lastBatteryLevel = 0;
    /**
     * Created when the class loads, so getInstance needs no locking and always returns the same
     * object.
     */
    private static HandlerFactory instance = new HandlerFactory();

    public static HandlerFactory getInstance() {
        return instance;
    }

    private DeviceInfo versionListener;
    private AudioStreamListener audioListener;
    private TimestampListener intListener;
    /**
     * Every handler type except the audio-stream and DFU_DATA ones receives this Handler.
     */
    private Handler handler;

    private HandlerFactory() {
    }

    public void setListeners(DeviceInfo versionListener,
                             AudioStreamListener audioListener,
                             Handler handler) {
        this.versionListener = versionListener;
        this.audioListener = audioListener;
        this.handler = handler;
    }

    public void setTimestampListener(TimestampListener intListener) {

        this.intListener = intListener;
    }

    /**
     * A null type throws NullPointerException at the switch. Both audio types share one handler
     * class, and so do both auth types.
     */
    public ResponseHandler createHandler(CommandType type) {

        ResponseHandler h = null;

        switch (type) {
            case AUDIO_STREAM:
            case AUDIO_STREAM_VER:
                h = new AudioStreamHandler(audioListener);
                break;
            // DFU_DATA reports its value to the timestamp listener instead of posting to the
            // Handler.
            case DFU_DATA:
                h = new IntValueHandler(intListener);
                break;
            case CUR_VERSION:
                h = new VersionInfoHandler(versionListener, handler);
                break;
            case EFFECT_PARAM:
                h = new EffectHandler(handler);
                break;
            case STATUS_INFO:
                h = new BatteryLevelHandler(handler);
                break;
            case BUTTON_PRESSED:
                h = new HeadsetEventHandler(handler);
                break;
            case SN_AUTH_CHALLENGE:
            case SN_AUTH_RESPONSE:
                h = new SerialNumberHandler(handler);
                break;
            case NTP_DELAY_REQ:
                h = new NtpDelayHandler(handler);
                break;
            case MIC_PARAM:
                h = new EqPresetHandler(handler);
                break;
            case SPK_PARAM:
                h = new PresetEqHandler(handler);
                break;

            // Unlisted types leave h null, so callers must check for null before calling handle.
            default:
                break;
        }

        return h;
    }
}
