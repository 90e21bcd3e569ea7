/*
 * Checks two players the latency test can sound through. The first test hand-builds a small WAV
 * file with an extra LIST chunk before its data, then runs WavePlayer's reader task on the test
 * thread and inspects what it parsed and queued. The second test drives Robolectric's SoundPool
 * shadow with load notifications, one resource at a time, and checks that SoundPlayer plays
 * nothing until both resources have loaded.
 */
package com.solvifen.swiss.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvifen.swiss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The players the latency test can sound through: WavePlayer's reader and SoundPlayer. */
@RunWith(RobolectricTestRunner.class)
public class LatencyPlayersTest {

    /** A LIST chunk whose text holds a 'd' comes before the data, as many tools write it. */
    @Test
    public void aWaveWithAListChunkBeforeItsDataIsRead() {
        // The 80 bytes are a 12-byte RIFF header, a 24-byte fmt chunk, a 28-byte LIST chunk and a
        // 16-byte data chunk. The RIFF size of 72 is the total minus its first 8 bytes.
        // Little-endian order matches the WAV field layout.
        ByteBuffer wav = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt fields are PCM format 1, 2 channels and 44100 Hz. The byte rate is 176400 =
        // 44100 × 2 channels × 2 bytes, the block align is 4 and there are 16 bits per sample. The
        // LIST size of 20 covers "INFO", "INAM", a 4-byte length and 8 text bytes.
        wav.put("RIFF".getBytes()).putInt(72).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400)
                .putShort((short) 4).putShort((short) 16)
                .put("LIST".getBytes()).putInt(20).put("INFOINAM".getBytes()).putInt(8).put("Second\0\0".getBytes())
                .put("data".getBytes()).putInt(8).putLong(0x0102030405060708L);
        WavePlayer player = new WavePlayer();
        // The stream and running flag are set by hand, and run() is called directly rather than on
        // a thread, so the assertions follow the parse synchronously.
        player.waveStream = new DataInputStream(new ByteArrayInputStream(wav.array()));
        player.running = true;
        new WaveReaderTask(player).run();
        // The data chunk's declared size of 8 is read as is, and its eight bytes reach the queue
        // as a single entry.
        assertEquals(8, player.dataSize);
        assertEquals(1, player.pcmQueue.size());
    }

    @Test
    public void soundsPlayOnlyOnceAllHaveLoaded() throws Exception {
        SoundPlayer player = new SoundPlayer(RuntimeEnvironment.getApplication(),
                new int[]{R.raw.a, R.raw.swiss_tone}, 0);
        ShadowSoundPool pool = shadowOf(player.soundPool);
        player.start();
        pool.notifyResourceLoaded(R.raw.a, true);
        // The 200 ms pause gives a premature play time to show up before asserting it did not
        // happen.
        Thread.sleep(200);
        assertFalse(pool.wasResourcePlayed(R.raw.a));

        pool.notifyResourceLoaded(R.raw.swiss_tone, true);
        // Polls for up to 100 × 20 ms = 2 s, because the play is not observed immediately after
        // the last load notification.
        for (int i = 0; i < 100 && !pool.wasResourcePlayed(R.raw.swiss_tone); i++) {
            Thread.sleep(20);
        }
        assertTrue(pool.wasResourcePlayed(R.raw.a));
        assertTrue(pool.wasResourcePlayed(R.raw.swiss_tone));
    }
}
