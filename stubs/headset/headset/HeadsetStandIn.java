package headset;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth karaoke headset, on Robolectric's Bluetooth and AudioTrack shadows:
 * paired and connected (HEADSET profile), it takes the app's RFCOMM socket and plays the
 * headset's side of the FF 5A ... 'S''S' frame protocol. Time is Robolectric's clock: run(ms).
 */
public class HeadsetStandIn {

    static {
        System.loadLibrary("headset-sbc");
    }

    /** Joint-stereo SBC, 44.1 kHz, 16 blocks, 8 subbands, of 16-bit little-endian stereo PCM. */
    private static native byte[] encodeSbc(byte[] pcm);

    private static final int RATE = 44100;
    /** Samples per audio frame: four SBC frames of 128. */
    private static final int FRAME_SAMPLES = 512;

    public final BluetoothDevice device;
    /** Every 'S''S' frame the app sent, except the firmware chunks. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Firmware bytes received in DFU_DATA chunks, in order. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile boolean acknowledgeChunks = true;
    /** Level of the 1 kHz tone the microphone picks up. */
    public int toneLevel = 8000;
    /** What the app plays comes back in the microphone this much later. */
    public int echoDelayMs = 150;
    /** Model (SoC id) and firmware the version frame reports. */
    public int soc = 0x32;
    public int firmwareVersion = 0x0408;
    /** Robolectric's clock runs this many times faster than real time in run(). */
    public int pace = 10;

    private final ToApp toApp = new ToApp();
    private volatile boolean socketOpen = true;
    private volatile boolean streaming;
    private long streamStart;
    private long streamed;
    private int dfuReceived;
    /** Played audio as heard by the microphone: start time (ms) and left-channel samples. */
    private final List<double[]> played = new ArrayList<>();
    private Object track;
    private double trackStart;
    private long trackSamples;

    private HeadsetStandIn(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        try {
            // Robolectric hands the same socket to every caller: the stand-in takes its two ends.
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            Object shadow = Shadow.extract(socket);
            ReflectionHelpers.setField(shadow, "inputStream", toApp);
            ReflectionHelpers.setField(shadow, "outputStream", new FromApp());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speak(track, data));
    }

    /** A headset paired with this phone, its HEADSET profile connected. */
    public static HeadsetStandIn pair(String mac) {
        return new HeadsetStandIn(mac);
    }

    /** The system's broadcast that the headset's audio link (A2DP) is up. */
    public void switchOn() {
        Intent intent = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intent.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    public boolean isSocketOpen() {
        return socketOpen;
    }

    /**
     * Lets ms of Robolectric's clock pass, at pace times real time in 1 ms steps, streaming the
     * audio due as it goes.
     */
    public void run(long ms) {
        long realStart = System.nanoTime();
        long done = 0;
        while (done < ms) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            long target = Math.min(ms, (System.nanoTime() - realStart) / 1_000_000L * pace);
            if (target > done) {
                ShadowLooper.idleMainLooper(target - done, java.util.concurrent.TimeUnit.MILLISECONDS);
                done = target;
            }
            stream();
        }
    }

    /** Runs the clock until the condition holds or realMs of real time went by. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long realMs) {
        long end = System.nanoTime() + realMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            run(10);
        }
        return true;
    }

    public void sendBattery(int millivolts) {
        byte[] body = new byte[12];
        body[10] = (byte) (millivolts >> 8);
        body[11] = (byte) millivolts;
        send(frame(9 /* STATUS_INFO */, body));
    }

    public void pressRecordButton() {
        send(frame(8 /* BUTTON_PRESSED */, new byte[]{0, 0, 0, 1 /* RECORD_BUTTON */, 0, 0}));
    }

    /** An effect-parameter frame with the voice effect and the mic bits (01: devocal on). */
    public void sendEffect(int effect, boolean devocal) {
        byte[] body = new byte[24];
        body[17] = (byte) (devocal ? 0x40 : 0);
        body[21] = 0x06; // SOUND_EFFECT
        body[23] = (byte) effect;
        send(frame(0x11 /* EFFECT_PARAM */, body));
    }

    public void sendReverb(int level) {
        byte[] body = new byte[24];
        body[3] = 0x01; // REVB_RATIO
        body[5] = (byte) level;
        send(frame(0x11 /* EFFECT_PARAM */, body));
    }

    private static int u16(byte[] f, int at) {
        return ((f[at] & 0xFF) << 8) | (f[at + 1] & 0xFF);
    }

    /** Frame header (9 bytes, checksum last), 'S''S' extension header with the command, body, checksum. */
    static byte[] frame(int command, byte[] body) {
        int length = 17 + body.length + 1;
        byte[] f = new byte[length];
        f[0] = (byte) 0xFF;
        f[1] = 0x5A;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = 0x40;
        f[8] = checksum(f, 0, 8);
        f[11] = 'S';
        f[12] = 'S';
        f[13] = (byte) ((body.length + 6) >> 8);
        f[14] = (byte) (body.length + 6);
        f[15] = (byte) (command >> 8);
        f[16] = (byte) command;
        System.arraycopy(body, 0, f, 17, body.length);
        f[length - 1] = checksum(f, 9, length - 1);
        return f;
    }

    private static byte checksum(byte[] f, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += f[i];
        }
        return (byte) -sum;
    }

    private void send(byte[] frame) {
        toApp.feed(frame);
    }

    /** One frame as the app wrote it; a frame with a wrong checksum is dropped. */
    private void onFrame(byte[] f) {
        if (f.length < 10 || checksum(f, 9, f.length - 1) != f[f.length - 1]) {
            return;
        }
        if (f.length < 17 || f[11] != 'S' || f[12] != 'S') {
            // The init frame asks for the current version (command 6).
            if (f.length > 21 && u16(f, 20) == 6) {
                byte[] body = new byte[42];
                body[5] = (byte) soc;
                body[10] = 0x10; // protocol 1.0.0
                body[16] = (byte) (firmwareVersion >> 8);
                body[17] = (byte) firmwareVersion;
                send(frame(6, body));
            }
            return;
        }
        switch (u16(f, 15)) {
            case 0: // DFU_BEGIN: a section starts
                dfuReceived = 0;
                break;
            case 1: // DFU_DATA: a chunk, acknowledged with the section's byte count
                firmware.write(f, 17, f.length - 18);
                dfuReceived += f.length - 18;
                if (acknowledgeChunks) {
                    send(frame(1, new byte[]{(byte) (dfuReceived >> 24), (byte) (dfuReceived >> 16),
                            (byte) (dfuReceived >> 8), (byte) dfuReceived}));
                }
                return;
            case 3: // AUDIO_BEGIN
                synchronized (this) {
                    streamStart = SystemClock.uptimeMillis();
                    streamed = 0;
                    streaming = true;
                }
                break;
            case 5: // AUDIO_END
                streaming = false;
                break;
            default:
                break;
        }
        received.add(f);
    }

    /** Sends the audio frames due by now: the tone plus what the speaker played, echoDelayMs later. */
    private synchronized void stream() {
        long due = (SystemClock.uptimeMillis() - streamStart) * RATE / 1000;
        while (streaming && streamed + FRAME_SAMPLES <= due) {
            byte[] pcm = new byte[FRAME_SAMPLES * 4];
            for (int i = 0; i < FRAME_SAMPLES; i++) {
                long n = streamed + i;
                double v = toneLevel * Math.sin(2 * Math.PI * 1000 * n / RATE)
                        + heard(streamStart + n * 1000.0 / RATE - echoDelayMs);
                short s = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
                pcm[4 * i] = pcm[4 * i + 2] = (byte) s;
                pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (s >> 8);
            }
            byte[] sbc = encodeSbc(pcm);
            int ms = (int) (streamed * 1000 / RATE);
            byte[] body = new byte[4 + sbc.length];
            body[0] = (byte) (ms >> 24);
            body[1] = (byte) (ms >> 16);
            body[2] = (byte) (ms >> 8);
            body[3] = (byte) ms;
            System.arraycopy(sbc, 0, body, 4, sbc.length);
            send(frame(0x104 /* AUDIO_STREAM_VER */, body));
            streamed += FRAME_SAMPLES;
        }
    }

    /** What the speaker played at time ms (left channel). */
    private double heard(double ms) {
        double v = 0;
        synchronized (played) {
            for (double[] p : played) {
                int k = (int) Math.floor((ms - p[0]) * RATE / 1000);
                if (k >= 0 && k < p.length - 1) {
                    v += p[k + 1];
                }
            }
        }
        return v;
    }

    /** The speaker plays what the app writes to an AudioTrack (16-bit stereo), from its first write on. */
    private void speak(Object writer, byte[] data) {
        double[] p = new double[data.length / 4 + 1];
        for (int i = 0; i + 1 < p.length; i++) {
            p[i + 1] = (short) ((data[4 * i] & 0xFF) | (data[4 * i + 1] << 8));
        }
        synchronized (played) {
            if (writer != track) {
                track = writer;
                trackStart = SystemClock.uptimeMillis();
                trackSamples = 0;
            }
            p[0] = trackStart + trackSamples * 1000.0 / RATE;
            trackSamples += p.length - 1;
            played.add(p);
        }
    }

    /** What the app reads from its socket. */
    private final class ToApp extends InputStream {
        private byte[] data = new byte[0];
        private int pos;

        synchronized void feed(byte[] b) {
            if (!socketOpen) {
                return;
            }
            byte[] next = new byte[data.length - pos + b.length];
            System.arraycopy(data, pos, next, 0, data.length - pos);
            System.arraycopy(b, 0, next, data.length - pos, b.length);
            data = next;
            pos = 0;
            notifyAll();
        }

        @Override
        public synchronized int available() {
            return data.length - pos;
        }

        @Override
        public synchronized int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            while (available() == 0) {
                if (!socketOpen) {
                    return -1;
                }
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            int n = Math.min(len, available());
            System.arraycopy(data, pos, b, off, n);
            pos += n;
            return n;
        }

        @Override
        public synchronized void close() {
            socketOpen = false;
            streaming = false;
            notifyAll();
        }
    }

    /** What the app writes to its socket: one frame a write. */
    private final class FromApp extends OutputStream {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            byte[] f = new byte[len];
            System.arraycopy(b, off, f, 0, len);
            onFrame(f);
        }

        @Override
        public void close() {
            toApp.close();
        }
    }
}
