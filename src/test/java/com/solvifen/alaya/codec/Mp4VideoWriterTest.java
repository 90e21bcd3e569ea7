/*
 * Encodes three 64x48 RGB pictures with Mp4VideoWriter and reads the file back with the external
 * ffprobe tool, which has to be on the PATH for the test to pass.
 */
package com.solvifen.alaya.codec;

import static org.junit.Assert.assertEquals;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class Mp4VideoWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Three RGB frames go in; ffprobe reads an H.264 stream of three 64x48 frames back. */
    @Test
    public void writesFramesIntoPlayableMp4() throws Exception {
        File out = tmp.newFile("clip.mp4");
        Mp4VideoWriter writer = new Mp4VideoWriter(out);
        for (int f = 0; f < 3; f++) {
            Picture pic = Picture.create(64, 48, ColorSpace.RGB);
            int[] rgb = pic.getPlaneData(0);
            for (int i = 0; i < rgb.length; i++) {
                // With three values per pixel, i % 3 picks a channel, so each frame lights a
                // different channel at full value.
                rgb[i] = (i % 3 == f) ? 255 : 0;
            }
            writer.encodeNativeFrame(pic);
        }
        writer.finish();

        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "default=nw=1",
                out.getPath()).redirectErrorStream(true).start();
        String info = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Standard error is merged into the output, so any ffprobe warning also breaks the exact
        // string match below.
        assertEquals(0, p.waitFor());
        assertEquals("codec_name=h264\nwidth=64\nheight=48\nnb_read_frames=3\n", info);
    }
}
