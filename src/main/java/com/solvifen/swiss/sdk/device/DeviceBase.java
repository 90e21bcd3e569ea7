/*
 * Base for device implementations. It holds connection and recording flags, listener references,
 * and the module that reads and writes bytes. The constructor registers device info, statistics
 * and eventHandler with HandlerFactory, then initialises a DefaultModule with a ConnectCallback.
 * Connection changes therefore reach StateHandler, which calls back into the package-private steps
 * here: the init command, ReadLoop, name reporting, ping delays and the periodic sequence request.
 * notifyModule forwards parameters to the module, and keys 3 and 4 also start and stop the
 * sequence request.
 */
package com.solvifen.swiss.sdk.device;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.solvifen.swiss.api.listener.ChannelListener;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.LevelListener;
import com.solvifen.swiss.api.listener.MixListener;
import com.solvifen.swiss.api.listener.MonitorListener;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.api.listener.SettingListener;
import com.solvifen.swiss.api.listener.TuneListener;
import com.solvifen.swiss.device2.DeviceInfo;
import com.solvifen.swiss.sdk.core.bean.AudioStreamListener;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.sdk.dispatch.HandlerFactory;
import com.solvifen.swiss.sdk.module.DefaultModule;
import com.solvifen.swiss.sdk.module.ModuleApi;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;
import com.solvifen.swiss.sdk.command.SequenceFrame;

/********************************************************************
 * description：设备基类
 ********************************************************************/
public abstract class DeviceBase implements SwissDevice {
    /**
     * Set by ConnectCallback. ReadLoop keeps running only while it is true, and getFrame returns
     * null when it is false.
     */
    protected boolean connected = false;

    /**
     * Toggled by notifyModule keys 3 and 4. It changes ReadLoop's polling and gates message 30004.
     */
    protected boolean recording = false;

    /**
     * internal event handler
     */
    @SuppressLint("HandlerLeak")
    protected Handler eventHandler = new StateHandler(this);

    /**
     * Counts ping rounds handled in message 30013; onDeviceConnected resets it to 1.
     */
    int connectAttempts;

    protected ChannelListener batteryListener;

    protected MonitorListener listener;

    protected EffectListener effectListener;

    protected ReverberListener reverbListener;

    protected DevocalListener devocalListener;

    protected LevelListener jackListener;

    protected TuneListener externalMicListener;

    protected SettingListener buttonListener;

    protected MixListener eqPresetListener;

    protected ModuleApi module;

    /**
     * Encodes the periodic sequence request.
     */
    private PacketEncoder serialSource;

    protected int volume = 0;

    /**
     * Last scene preset sent (key 0x65), restored when REVERT is asked for.
     */
    protected int lastScenePreset = 0;

    private Thread readThread;

    protected DeviceInfo deviceInfo = new DeviceInfo();

    protected AudioStreamListener statistics = new AudioStreamListener();

    public DeviceBase(){
        // register the device state with the response dispatcher
        HandlerFactory.getInstance().setListeners(deviceInfo, statistics, eventHandler);
        // The module is created after registration, and its ConnectCallback posts to the
        // eventHandler registered above.
        module = new DefaultModule();
        module.initialize(new ConnectCallback(this));
    }

    /**
     * The encoder is created lazily and one sequence frame is sent. 30004 is then rescheduled 500
     * ms out, and StateHandler only calls back here while recording is true. Requests therefore
     * repeat every half second until key 4 removes the message.
     */
    final void requestMachineCode() {
        if (serialSource == null) {
            serialSource = new SequenceFrame();
        }
        byte[] data = serialSource.encode(null);
        sendBytes(data);
        eventHandler.sendEmptyMessageDelayed(30004, 500L);
    }

    private void sendBytes(byte[] data) {
        if (module != null) {
            module.write(data);
        }
    }

    private void updateRecordingState(int what) {
        // recording started: start the periodic sequence request
        if (3 == what) {
            recording = true;
            eventHandler.sendEmptyMessage(30004);
        }
        // recording stopped: stop the periodic sequence request
        else if (4 == what) {
            recording = false;
            eventHandler.removeMessages(30004);
            // Also zeroes PacketFactory.sequence, a static shared across devices.
            PacketFactory.sequence = 0;
        }
    }

    /**
     * Runs on message 30000 for both connect and disconnect, so the listener hears either state.
     * An empty name stops here. Otherwise PacketFactory.timestamp is stamped and the ping exchange
     * starts through 30012.
     */
    final void onDeviceConnected() {
        String n = deviceInfo.getDeviceName();
        module.setActive(true);
        DeviceSupport.getInstance().setDeviceName(n);
        if (listener != null) {
            listener.onDeviceChanged(n, connected);
        }
        if (TextUtils.isEmpty(n)) {
            return;
        }
        PacketFactory.timestamp = System.currentTimeMillis();
        connectAttempts = 1;
        eventHandler.sendEmptyMessageDelayed(30012, 0L);
    }

    /**
     * Each call starts a new thread.
     */
    final void startReadThread() {
        readThread = new Thread(new ReadLoop(this));
        // With no thread id, this call changes the priority of the calling thread, the one
        // handling 30003. The read thread itself gets Thread.MAX_PRIORITY.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    final void sendInitCommand() {
        // Two slots are overwritten before sending. Index 8 gets ByteUtil.negatedRangeChecksum
        // over range 0 to 8, and the last byte gets it over range 9 to length minus 1.
        byte[] data = new byte[]{-1, 90, 0, 27, 64, 0, 0, 1, 75, 64, 64, 0, 17, -22, 0, 0, 5, 0, 0, 1, 0, 6, 0, 1, 0, 93, 62};
        data[8] = ByteUtil.negatedRangeChecksum(data, 0, 8);
        data[data.length - 1] = ByteUtil.negatedRangeChecksum(data, 9, data.length - 1);
        sendBytes(data);
    }


    @Override
    public long getTimestamp() {
        // Returns 0 when no statistics object is present.
        return statistics == null ? 0 : statistics.getNativeHandle();
    }

    @Override
    public synchronized byte[] getFrame() {
        // Yields null while disconnected or when there is no module.
        return connected && module != null ? module.readData() : null;
    }

    /**
     * Keys pass through updateRecordingState first, so keys 3 and 4 also toggle the sequence
     * request. Without a module nothing happens.
     */
    protected <T> void notifyModule(int i, T value){
        if (module != null) {
            updateRecordingState(i);
            module.setParameter(i, value);
        }
    }
}
