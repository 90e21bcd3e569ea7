/*
 * Drives DefaultDevice against a HeadsetStandIn linked over a socket. It covers connecting, pulled
 * and pushed audio, parameter frames, incoming events, firmware upgrades, latency measurement, the
 * ownership broadcast and per-model restrictions. Each test starts with connect(), which registers
 * a MonitorListener and waits for the connection event and the first frame the headset receives.
 * connect() then clears that frame so later checks see only the test's own traffic. The headset is
 * advanced with run and runUntil, the latter polling a condition against a timeout. Frames it
 * received are rendered by frameOf as command/key/value strings. Listener callbacks append to the
 * shared heard list, and tearDown disconnects after every test.
 */
package com.solvifen.swiss.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solvifen.swiss.api.SdkInitializer;
import com.solvifen.swiss.api.listener.ChannelListener;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.MonitorListener;
import com.solvifen.swiss.api.listener.ParameterSetter;
import com.solvifen.swiss.api.listener.PresetSettings;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.device.LatencyTester;
import com.solvifen.swiss.sdk.core.model.AnsSwitch;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.core.model.DeviceFeature;
import com.solvifen.swiss.sdk.core.model.EffectType;
import com.solvifen.swiss.sdk.core.model.EqParam;
import com.solvifen.swiss.sdk.core.model.PresetType;
import com.solvifen.swiss.sdk.network.PacedStreamPumpThread;
import com.solvifen.swiss.sdk.network.StreamPumpThread;
import com.solvifen.swiss.sdk.network.Worker;
import com.solvifen.swiss.sdk.packet.PacketFactory;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.settings.ActivityBitmap;
import com.solvifen.swiss.settings.Intensity;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.ResultCode;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.SwitchState;
import com.solvifen.swiss.settings.Timbre;
import com.solvifen.swiss.settings.VoiceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import headset.HeadsetStandIn;
import headset.SpeakerShadow;

/**
 * The headset's jobs on the headset stand-in, behind the licence gate: DefaultDevice and what lies
 * below it are built as DefaultDeviceController builds them, and driven without the gated facade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeakerShadow.class)
public class HeadsetJobsTest {

    private HeadsetStandIn headset;
    private DefaultDevice device;
    /**
     * Collects listener callbacks as strings in arrival order. It is synchronized so that
     * callbacks and the test's condition checks can share it.
     */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // The SDK is initialized before the DefaultDevice is built. DeviceSupport is a singleton,
        // so its device name is reset on each setUp rather than carried between tests.
        SdkInitializer.initWithCredentials(RuntimeEnvironment.getApplication(), "key", "secret");
        DeviceSupport.getInstance().setDeviceName("");
        headset = HeadsetStandIn.pair("00:11:22:33:44:55");
        device = new DefaultDevice();
    }

    @After
    public void tearDown() {
        // Also runs after tests that already disconnected.
        device.disconnect();
    }

    private void connect() {
        device.setDeviceListener(new MonitorListener() {
            @Override
            public void onRecordButtonPressed() {
                heard.add("record button");
            }

            @Override
            public void onDeviceChanged(String name, boolean connected) {
                heard.add(name + "/" + connected);
            }
        });
        headset.switchOn();
        // Connected once the version frame is in and the headset got the time sync.
        assertTrue(headset.runUntil(() -> !heard.isEmpty() && !headset.received.isEmpty(), 5000));
        // Clearing here leaves received() holding only frames caused by the test body.
        headset.received.clear();
    }

    /**
     * Reads three big-endian unsigned fields over inclusive byte ranges: 15–16 as the command,
     * 19–20 as the key and 21–22 as the value. A monitor-off frame therefore reads as
     * "MONITOR/0/0".
     */
    private static String frameOf(byte[] f) {
        return ByteUtil.readUnsignedInt(f, 15, 16) + "/" + ByteUtil.readUnsignedInt(f, 19, 20)
                + "/" + ByteUtil.readUnsignedInt(f, 21, 22);
    }

    private String received() {
        List<String> frames = new ArrayList<>();
        // Iterates over an array copy of the received list rather than the live list.
        for (byte[] f : headset.received.toArray(new byte[0][])) {
            frames.add(frameOf(f));
        }
        return frames.toString();
    }

    /**
     * Decodes 16-bit little-endian signed samples. The low byte is masked and the high byte keeps
     * its sign. A sine of amplitude 8000 gives an rms of 8000/√2 ≈ 5657, the value the audio tests
     * expect.
     */
    private static double rms(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += s * s;
        }
        return Math.sqrt(sum / (pcm.length / 2));
    }

    @Test
    public void connectsThroughTheDetectorAndDisconnects() {
        connect();
        assertEquals("[星辰K歌/true]", heard.toString());
        assertTrue(device.isReady());
        // Both version strings come from the version frame handled during connect().
        assertEquals("0.4.8", device.getDeviceInfo().getFirmwareVersion());
        assertEquals("1.0.0", device.getDeviceInfo().getProtocolVersion());

        device.disconnect();
        headset.run(20);
        assertFalse(headset.isSocketOpen());
        assertFalse(device.isReady());
        // Disconnecting reports an empty name with false, after the earlier connected event.
        assertEquals("[星辰K歌/true, /false]", heard.toString());
    }

    /** Pulled, pushed, and pushed paced through the jitter buffer: the headset's 1 kHz tone as PCM. */
    @Test
    public void recordsTheHeadsetsToneByPullAndPush() {
        connect();
        // After startAudio, advancing the headset lets frames arrive before the pull.
        device.startAudio();
        headset.run(60);
        byte[] pcm = device.getFrame();
        // One pulled frame holds 512 stereo 16-bit samples: 512 × 2 × 2 = 2048 bytes.
        assertEquals(512 * 2 * 2, pcm.length);
        assertEquals(8000 / Math.sqrt(2), rms(pcm), 600);
        // The headset's time of the frame (ms from the start of audio) on the SDK's time base.
        long time = device.getTimestamp() - PacketFactory.timestamp;
        // The frame time must fall inside the window the headset was just run for.
        assertTrue(time >= 0 && time < 60);
        device.stopAudio();
        // startAudio and stopAudio each send exactly one frame with zero key and value.
        assertEquals("[3/0/0, 5/0/0]", received());

        // The unpaced pass uses StreamPumpThread with the jitter buffer off. The paced pass turns
        // the jitter buffer on before building a PacedStreamPumpThread, since the flag is set
        // ahead of the pump.
        for (boolean paced : new boolean[]{false, true}) {
            final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
            PresetSettings sink = new PresetSettings() {
                @Override
                public void onAudioData(byte[] data, long bytesSent, long timestamp) {
                    frames.add(data);
                }

                @Override
                public void onStreamEnd() {
                    frames.add(null);
                }
            };
            device.setJitterEnabled(paced);
            Worker pump = paced ? new PacedStreamPumpThread(device, sink) : new StreamPumpThread(device, sink);
            pump.begin();
            assertTrue(headset.runUntil(() -> frames.size() >= 10, 5000));
            pump.halt();
            // halt() ends the stream with onStreamEnd, which the sink records as null, so this
            // waits for the pump to finish.
            assertTrue(headset.runUntil(() -> frames.contains(null), 2000));
            byte[] first = frames.get(0);
            // Paced frames leave the jitter buffer as 3072-byte packets (768 stereo 16-bit
            // samples). Unpaced frames keep the 2048-byte size of a pulled frame.
            assertEquals(paced ? 3072 : 2048, first.length);
            assertEquals(8000 / Math.sqrt(2), rms(frames.get(8)), 600);
        }
    }

    /** Each setter as DefaultDeviceController calls it, and the frame the headset gets for it. */
    @Test
    public void everySetterSendsTheFrameItsKeyNames() {
        // Numeric keys map to frames as follows: 50 timbre, 51 sound mode, 101 scene, 26 voice, 14
        // monitor, 15 noise suppression, 17 music mix, 100 devocal, 8 and 11 left and right
        // volume, 5 reverb, and 16 microphone gain.
        connect();
        device.setParam(LedState.TWINKLE.getValue(), SwitchState.OPEN.getValue());
        device.setWorkMode(ActivityBitmap.BITMAP_BOTH_ACTIVE);
        device.setParam(50, Timbre.CLEAR.getValue());
        device.setParam(51, SoundMode.values()[1].getValue());
        device.setParam(101, ScenePreset.THIRD_MODE.getValue());
        // REVERT sends the previously set scene again, so the expected list holds THIRD_MODE
        // twice.
        device.setParam(101, ScenePreset.REVERT.getValue());
        device.setParam(26, VoiceType.WOMAN.getValue());
        device.setParam(14, SwitchState.CLOSE.getValue());
        // The MEDIUM intensity goes out as ANS_ON_OFF with value 2.
        device.setParam(15, Intensity.MEDIUM.getValue());
        device.setParam(17, 100);
        // An OPEN devocal switch is sent as MUSIC_DEVOCAL with value 16, not as the switch's own
        // value.
        device.setParam(100, SwitchState.OPEN.getValue());
        device.setParam(8, 40);
        device.setParam(11, 40);
        device.setParam(5, 30);
        device.setParam(16, 70);
        // The value 510 passes through unclamped, filling the two-byte value field, just as 70
        // did.
        device.setParam(16, 510);
        int effect = CommandType.EFFECT_PARAM.getValue();
        int mic = CommandType.MIC_PARAM.getValue();
        int spk = CommandType.SPK_PARAM.getValue();
        assertEquals(Arrays.asList(
                CommandType.EXTEND_PARAMTERS.getValue() + "/" + DeviceFeature.LED_PATTERN.getValue() + "/2",
                mic + "/" + PresetType.MIC_SPK_ACTIVEBITMAP.getValue() + "/" + ActivityBitmap.BITMAP_BOTH_ACTIVE.getValue(),
                mic + "/" + PresetType.SYS_PRESET_EQ.getValue() + "/" + Timbre.CLEAR.getValue(),
                spk + "/" + EqParam.SYS_PRESET_EQ.getValue() + "/" + SoundMode.values()[1].getValue(),
                effect + "/" + EffectType.DSP_SIGFLOW_BITMAP.getValue() + "/" + ScenePreset.THIRD_MODE.getValue(),
                effect + "/" + EffectType.DSP_SIGFLOW_BITMAP.getValue() + "/" + ScenePreset.THIRD_MODE.getValue(),
                effect + "/" + EffectType.SOUND_EFFECT.getValue() + "/" + VoiceType.WOMAN.getValue(),
                CommandType.MONITOR.getValue() + "/0/0",
                CommandType.ANS_PARAM.getValue() + "/" + AnsSwitch.ANS_ON_OFF.getValue() + "/2",
                effect + "/" + EffectType.MUSIC_MIXER.getValue() + "/100",
                effect + "/" + EffectType.MUSIC_DEVOCAL.getValue() + "/16",
                spk + "/" + EqParam.SPK_VOLUME_LEFT_CHANNEL.getValue() + "/40",
                spk + "/" + EqParam.SPK_VOLUME_RIGHT_CHANNEL.getValue() + "/40",
                effect + "/" + EffectType.REVB_RATIO.getValue() + "/30",
                mic + "/" + PresetType.MIC_BOTH_CHANNEL_G.getValue() + "/70",
                mic + "/" + PresetType.MIC_BOTH_CHANNEL_G.getValue() + "/510").toString(), received());
    }

    @Test
    public void eachHeadsetEventReachesItsListener() {
        connect();
        device.setBatteryListener(new ChannelListener() {
            @Override
            public void onBatteryLevel(int level) {
                heard.add("battery " + level);
            }
        });
        device.setEffectListener(new EffectListener() {
            @Override
            public void onEffectChanged(int effect) {
                heard.add("effect " + effect);
            }
        });
        device.setReverbListener(new ReverberListener() {
            @Override
            public void onReverberChanged(int level) {
                heard.add("reverb " + level);
            }
        });
        device.setDevocalListener(new DevocalListener() {
            @Override
            public void onDevocalChanged(boolean enabled) {
                heard.add("devocal " + enabled);
            }
        });
        // Clearing drops the connection event, so only the four headset events are counted.
        heard.clear();
        headset.sendBattery(3825);
        headset.pressRecordButton();
        headset.sendEffect(3, true);
        headset.sendReverb(40);
        // The four events produce six callbacks: the effect event and the reverb event each also
        // report a devocal state, true and false respectively.
        assertTrue(headset.runUntil(() -> heard.size() >= 6, 3000));
        assertEquals("[battery 50, record button, effect 3, devocal true, reverb 40, devocal false]",
                heard.toString());
    }

    private byte[] firmwareFile() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("headset-firmware.bin")) {
            return in.readAllBytes();
        }
    }

    private ParameterSetter upgradeListener(final List<Object> results, final long[] progress) {
        return new ParameterSetter() {
            @Override
            public void onResult(ResultCode code) {
                results.add(code);
            }

            @Override
            public void onProgress(long done, long total) {
                // Keeps the largest done value seen and the last total reported.
                progress[0] = Math.max(progress[0], done);
                progress[1] = total;
            }
        };
    }

    @Test
    public void firmwareGoesOutInAcknowledgedChunks() throws Exception {
        connect();
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        long[] progress = new long[2];
        device.upgradeFirmware("headset-firmware.bin", upgradeListener(results, progress));
        // The device is muted as soon as upgradeFirmware returns, before any chunk has been
        // acknowledged.
        assertTrue(device.muted);
        assertTrue(headset.runUntil(() -> !results.isEmpty(), 10000));

        assertEquals("[SUCCESS]", results.toString());
        // The headset receives file bytes 20 to 519, the 500 bytes after the file's first 20.
        assertArrayEquals(Arrays.copyOfRange(firmwareFile(), 20, 520), headset.firmware.toByteArray());
        assertEquals(428, progress[0]);
        assertEquals(500, progress[1]);
        // Muting is lifted once the upgrade reports its result.
        assertFalse(device.muted);
        // DFU_BEGIN with each section's length, DFU_END with its byte sum.
        byte[] file = firmwareFile();
        int first = 0, second = 0;
        // The 500 bytes split into a 300-byte section (bytes 20–319) and a 200-byte section (bytes
        // 320–519). Each section is summed as unsigned bytes.
        for (int i = 20; i < 520; i++) {
            if (i < 320) {
                first += file[i] & 0xFF;
            } else {
                second += file[i] & 0xFF;
            }
        }
        List<String> frames = new ArrayList<>();
        for (byte[] f : headset.received.toArray(new byte[0][])) {
            // Reads the command from bytes 15–16 and a 4-byte value from bytes 21–24, which is
            // wide enough for a byte sum.
            frames.add(ByteUtil.readUnsignedInt(f, 15, 16) + ":" + ByteUtil.readUnsignedInt(f, 21, 24));
        }
        assertEquals("[0:300, 2:" + first + ", 0:200, 2:" + second + "]", frames.toString());
    }

    /** A headset that acknowledges nothing: after 18 s the upgrade times out and is sent once more, paced by time. */
    @Test
    public void anUnacknowledgedUpgradeTimesOutAndIsResentWithoutAcknowledgements() throws Exception {
        connect();
        headset.acknowledgeChunks = false;
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        device.upgradeFirmware("headset-firmware.bin", upgradeListener(results, new long[2]));
        // Waits up to 20 s, longer than the 18 s timeout, so the resend can also finish.
        assertTrue(headset.runUntil(() -> results.size() >= 2, 20000));

        assertEquals("[TIME_OUT, SUCCESS]", results.toString());
        byte[] file = firmwareFile();
        // The first attempt delivered only the first 300-byte section before timing out, and the
        // resend delivered all 500 bytes, giving 300 + 500 = 800.
        byte[] expected = new byte[800];
        System.arraycopy(file, 20, expected, 0, 300);
        System.arraycopy(file, 20, expected, 300, 500);
        assertArrayEquals(expected, headset.firmware.toByteArray());
    }

    /** LatencyTester drives a DeviceController: here one that goes to the device as DefaultDeviceController does, the gate left out. */
    private DeviceController ungated(Runnable onAttempt) {
        final Worker[] pump = new Worker[1];
        return (DeviceController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setMonitorSwitch":
                            device.setParam(14, ((SwitchState) args[0]).getValue());
                            break;
                        case "setMusicMix":
                            device.setParam(17, args[0] == SwitchState.CLOSE ? 0 : 100);
                            break;
                        case "setScenePreset":
                            device.setParam(101, ((ScenePreset) args[0]).getValue());
                            break;
                        case "setReverbLevel":
                            device.setParam(5, (Integer) args[0]);
                            break;
                        case "setMonitorVolume":
                            device.setParam(8, (Integer) args[0]);
                            device.setParam(11, (Integer) args[0]);
                            break;
                        case "startStream":
                            // Runs before each stream starts, letting the caller count the
                            // tester's attempts.
                            onAttempt.run();
                            device.setJitterEnabled((Boolean) args[1]);
                            // The unpaced StreamPumpThread is built whichever jitter flag args[1]
                            // carries.
                            pump[0] = new StreamPumpThread(device, (PresetSettings) args[0]);
                            pump[0].begin();
                            break;
                        case "stopStream":
                            pump[0].halt();
                            break;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                    return null;
                });
    }

    /** A latency test whose echo comes back echoMs late, from the fifth attempt (after four samples) laterEchoMs. */
    private long measureLatency(Activity activity, int echoMs, int laterEchoMs) {
        connect();
        headset.echoDelayMs = echoMs;
        // Long.MIN_VALUE marks "no report yet", because -1 is itself a possible result.
        final long[] latency = {Long.MIN_VALUE};
        final int[] attempts = {0};
        LatencyTester tester = new LatencyTester(activity, device.getDeviceInfo().getDeviceName(), ungated(() -> {
            // The fifth stream start switches the echo delay, so attempts from then on see
            // laterEchoMs.
            if (++attempts[0] == 5) {
                headset.echoDelayMs = laterEchoMs;
            }
        }), ms -> latency[0] = ms);
        // begin() is called before startMeasure().
        tester.begin();
        tester.startMeasure();
        assertTrue(headset.runUntil(() -> latency[0] != Long.MIN_VALUE, 60000));
        return latency[0];
    }

    @Test
    public void theLatencyTestFindsThePlayedToneInTheHeadsetsStream() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        headset.toneLevel = 2000;
        headset.pace = 1;
        // With a 150 ms echo, the reported latency must land between 140 and 250 ms.
        long latency = measureLatency(activity, 150, 150);
        // R.raw.a holds a 100 ms tone burst: its highest sample, the one the tester finds, lies in it.
        assertTrue("latency " + latency, latency >= 140 && latency < 250);
        // the focus the test took is given back
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // The listener abandoned last must be the one from the last focus request.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    /** A later sample far above the first four is no match: the tester measures on and reports the new latency. */
    @Test
    public void aLaterSampleFarFromTheFirstFourIsNoMatch() {
        headset.toneLevel = 2000;
        headset.pace = 1;
        long latency = measureLatency(Robolectric.buildActivity(Activity.class).setup().get(), 150, 600);
        // Switching the echo to 600 ms on the fifth attempt yields a result between 590 and 700
        // ms, not the earlier 150.
        assertTrue("latency " + latency, latency >= 590 && latency < 700);
    }

    /** Silence in all ten attempts (no echo, no tone) measures nothing: -1, not a latency of 0. */
    @Test
    public void tenAttemptsWithoutAPeakReportNoLatency() {
        headset.toneLevel = 0;
        // With no tone and a 60 s echo, every attempt finds nothing.
        assertEquals(-1, measureLatency(Robolectric.buildActivity(Activity.class).setup().get(), 60000, 60000));
    }

    @Test
    public void anotherAppTakingTheHeadsetDropsTheLink() {
        connect();
        Intent intent = new Intent("action_swiss_other_app_connect");
        // An intent carrying the same key the SDK was initialized with leaves the link open. Only
        // a different key drops it.
        intent.putExtra("swiss_intent_key", "key");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        headset.run(20);
        assertTrue(headset.isSocketOpen());

        intent.putExtra("swiss_intent_key", "another app");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        headset.run(20);
        assertFalse(headset.isSocketOpen());
        assertFalse(device.isReady());
    }

    /** A model outside the lists: restricted keys and the upgrade refused, and firmware 0.4.9 starts audio with 0xBE. */
    @Test
    public void restrictedKeysAndUpgradesGoOnlyToTheModelsListed() {
        // The chip value 0x40 and firmware 0x0409 put this headset outside the supported lists.
        headset.soc = 0x40;
        headset.firmwareVersion = 0x0409;
        connect();
        // The hex keys 0x65, 0x64, 0x1a and 0x10 are 101, 100, 26 and 16, the scene, devocal,
        // voice and gain keys. None of them reaches the headset.
        device.setParam(0x65, ScenePreset.THIRD_MODE.getValue());
        device.setParam(0x64, 5);
        device.setParam(0x1a, VoiceType.MAN.getValue());
        device.setParam(0x10, 50);
        device.setWorkMode(ActivityBitmap.BITMAP_BOTH_ACTIVE);
        List<Object> results = new ArrayList<>();
        device.upgradeFirmware("headset-firmware.bin", upgradeListener(results, new long[2]));
        device.startAudio();
        device.stopAudio();

        assertEquals("[NO_SUPPORT]", results.toString());
        int mic = CommandType.MIC_PARAM.getValue();
        // Only the work-mode frame goes out, and the start and stop audio frames carry the value
        // 190.
        assertEquals("[" + mic + "/" + PresetType.MIC_SPK_ACTIVEBITMAP.getValue() + "/"
                + ActivityBitmap.BITMAP_BOTH_ACTIVE.getValue() + ", 3/0/190, 5/0/190]", received());
    }
}
