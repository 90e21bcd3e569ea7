package com.solvifen.swiss.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvifen.swiss.api.listener.ChannelListener;
import com.solvifen.swiss.api.listener.DevocalListener;
import com.solvifen.swiss.api.listener.EffectListener;
import com.solvifen.swiss.api.listener.MixListener;
import com.solvifen.swiss.api.listener.MonitorListener;
import com.solvifen.swiss.api.listener.ReverberListener;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.core.config.FirmwareVersion;
import com.solvifen.swiss.sdk.core.model.CommandType;
import com.solvifen.swiss.sdk.core.model.EffectType;
import com.solvifen.swiss.sdk.core.model.PresetType;
import com.solvifen.swiss.sdk.dispatch.HandlerFactory;
import com.solvifen.swiss.sdk.packet.PacketFactory;
import com.solvifen.swiss.sdk.util.ByteUtil;
import com.solvifen.swiss.settings.ActivityBitmap;
import com.solvifen.swiss.settings.ScenePreset;
import com.solvifen.swiss.settings.SoundMode;
import com.solvifen.swiss.settings.Timbre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultDeviceTest {

    private DefaultDevice device;
    private HeadsetLink link;
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SDKHelper.setContext(RuntimeEnvironment.getApplication());
        DeviceSupport.getInstance().setDeviceName("");
        device = new DefaultDevice();
        link = HeadsetLink.attach(device);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int value(byte[] frame, int from, int to) {
        return ByteUtil.readUnsignedInt(frame, from, to);
    }

    @Test
    public void aParameterGoesOutInTheFrameLayoutTheParserReadsBack() {
        device.setOnCompleteListener(new MixListener() {
            @Override
            public void onTimbreChanged(Timbre timbre) {
                heard.add(timbre);
            }

            @Override
            public void onSoundModeChanged(SoundMode mode) {
            }
        });
        device.setParam(50, Timbre.CLEAR.getValue());
        device.setParam(7, 1);

        assertEquals(1, link.written.size());
        byte[] out = link.written.get(0);
        assertEquals(out.length, out[3]);
        assertEquals('S', out[11]);
        assertEquals('S', out[12]);
        assertEquals(CommandType.MIC_PARAM.getValue(), value(out, 15, 16));
        assertEquals(PresetType.SYS_PRESET_EQ.getValue(), value(out, 19, 20));
        assertEquals(Timbre.CLEAR.getValue(), value(out, 21, 22));
        assertTrue(ByteUtil.verifyChecksum(out, 0, 8, out[8]));
        assertTrue(ByteUtil.verifyChecksum(out, 9, out.length - 1, out[out.length - 1]));

        // The headset reports the timbre in the same frame; it comes back through the parser.
        link.receive(device, out);
        idle();
        assertEquals(Timbre.CLEAR, heard.get(0));
    }

    @Test
    public void theVersionFrameFillsDeviceInfoAndPicksTheAudioStartValue() {
        device.connected = true;
        device.setOnVersionListener(new MonitorListener() {
            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onDeviceChanged(String name, boolean connected) {
                heard.add(name + "/" + connected);
            }
        });
        int[] body = new int[42];
        body[5] = 0x32 /* MI_SOLO */;
        body[10] = 0x10;            // protocol 1.0.0
        body[16] = 0x04;            // firmware 0.4.9
        body[17] = 0x09;
        link.receive(device, HeadsetLink.frame(CommandType.CUR_VERSION, body));
        idle();

        assertEquals("星辰K歌", device.getDeviceInfo().getDeviceName());
        assertEquals("1.0.0", device.getDeviceInfo().getProtocolVersion());
        assertEquals("0.4.9", device.getDeviceInfo().getFirmwareVersion());
        assertEquals("星辰K歌/true", heard.get(0));
        assertTrue(device.isSupportedDevice());

        link.written.clear();
        device.startAudio();
        byte[] begin = link.written.get(0);
        assertEquals(CommandType.AUDIO_BEGIN.getValue(), value(begin, 15, 16));
        assertEquals(0xBE, value(begin, 21, 22));
        assertTrue(device.recording);
    }

    /** Four joint-stereo SBC frames (44.1 kHz, 128 samples each) of a 1 kHz tone, as the headset streams them. */
    @Test
    public void aStartedStreamComesOutAsPcmWithItsTimestamp() throws Exception {
        byte[] sbc;
        try (InputStream in = getClass().getResourceAsStream("tone-1khz-44100-joint-stereo.sbc")) {
            sbc = in.readAllBytes();
        }
        device.connected = true;
        device.getDeviceInfo().setFirmwareVersion("0.4.8");
        device.startAudio();        // before 0.4.9: key 3 with 0, the SBC codec
        assertEquals(0, value(link.written.get(0), 21, 22));

        int[] body = new int[4 + sbc.length];
        body[3] = 250;              // headset time in ms
        for (int i = 0; i < sbc.length; i++) {
            body[4 + i] = sbc[i];
        }
        link.queue(HeadsetLink.frame(CommandType.AUDIO_STREAM_VER, body));
        byte[] pcm = device.getFrame();

        assertEquals(4 * 128 * 2 * 2, pcm.length);
        long energy = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            energy += Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
        }
        assertTrue(energy / (pcm.length / 2) > 1000);
        assertEquals(PacketFactory.timestamp + 250, device.getTimestamp());
    }

    @Test
    public void restrictedKeysGoOnlyToTheModelsListed() {
        DeviceSupport support = DeviceSupport.getInstance();
        support.setDeviceName(FirmwareVersion.getProductName(0x40 /* M_MIKE */));
        device.setParam(0x65, ScenePreset.THIRD_MODE.getValue());
        device.setParam(0x63, ActivityBitmap.BITMAP_BOTH_ACTIVE.getValue());
        assertEquals(1, link.written.size());
        assertEquals(PresetType.MIC_SPK_ACTIVEBITMAP.getValue(), value(link.written.get(0), 19, 20));
        assertTrue(support.isDfuUnsupported());

        support.setDeviceName(FirmwareVersion.getProductName(0x33 /* XIAO_MAN */));
        assertFalse(support.isFeatureUnsupported(0x65));
        support.setDeviceName(FirmwareVersion.getProductName(0x32 /* MI_SOLO */));
        assertFalse(support.isDfuUnsupported());
        link.written.clear();
        device.setParam(0x64, 5);
        device.setParam(0x65, ScenePreset.THIRD_MODE.getValue());
        device.setParam(0x65, ScenePreset.DEVOCAL_OPEN.getValue());
        device.setParam(0x65, ScenePreset.REVERT.getValue());
        assertEquals(4, link.written.size());
        assertEquals(0x50, value(link.written.get(0), 21, 22));
        assertEquals(EffectType.DSP_SIGFLOW_BITMAP.getValue(), value(link.written.get(3), 19, 20));
        assertEquals(ScenePreset.THIRD_MODE.getValue(), value(link.written.get(3), 21, 22));
    }

    @Test
    public void eventFramesReachTheirListenersThroughStateHandler() {
        device.setOnErrorListener(new ChannelListener() {
            @Override
            public void onBatteryLevel(int level) {
                heard.add("battery " + level);
            }
        });
        device.setOnVersionListener(new MonitorListener() {
            @Override
            public void onConnectFailed() {
                heard.add("record button");
            }

            @Override
            public void onDeviceChanged(String name, boolean connected) {
            }
        });
        device.setOnDataListener(new EffectListener() {
            @Override
            public void onEffectChanged(int effect) {
                heard.add("effect " + effect);
            }
        });
        device.setOnEventListener(new ReverberListener() {
            @Override
            public void onReverberChanged(int level) {
                heard.add("reverb " + level);
            }
        });
        device.setOnStateListener(new DevocalListener() {
            @Override
            public void onDevocalChanged(boolean enabled) {
                heard.add("devocal " + enabled);
            }
        });
        HandlerFactory.state = 0;

        int[] battery = new int[12];
        battery[10] = 3825 >> 8;    // 3825 mV is 50 %
        battery[11] = 3825 & 0xFF;
        link.receive(device, HeadsetLink.frame(CommandType.STATUS_INFO, battery));
        link.receive(device, HeadsetLink.frame(CommandType.BUTTON_PRESSED, 0, 0, 0, 1, 0, 0));
        int[] effect = new int[24];
        effect[3] = EffectType.REVB_RATIO.getValue();
        effect[5] = 40;
        effect[17] = 0x40;          // byte 34: mic bits 01
        effect[21] = EffectType.SOUND_EFFECT.getValue();
        effect[23] = 3;
        link.receive(device, HeadsetLink.frame(CommandType.EFFECT_PARAM, effect));
        idle();

        assertEquals("[battery 50, record button, effect 3, reverb 40, devocal true]", heard.toString());
    }
}
