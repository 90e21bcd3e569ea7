package com.solvifen.alaya.codec;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.a.d.c.c_2;
import org.a.d.c.d_2;
import org.a.e.d.d;
import org.a.e.d.g;
import org.a.e.u;
import org.a.e.y;
import org.a.f.b.c.c;
import org.a.f.b.f;
import org.a.f.b.j;

public class Mp4VideoWriter extends org.a.b.a.b {

  private y outputChannel;
  private c muxer;

  private c_2 encoder;
  private org.a.i.g colorTransform;
  private g picture;

  private ArrayList<ByteBuffer> spsList;
  private ArrayList<ByteBuffer> ppsList;
  private ByteBuffer frameBuffer;

  private org.a.f.b.c.b videoTrack;

  private int frameNumber;
  private int trackNumber = 1;
  public Mp4VideoWriter(File out) throws Exception {
    super(out);
    this.outputChannel = u.W(out);
    this.muxer = new c(outputChannel, org.a.f.b.a_2.MP4);
    this.videoTrack = muxer.a(j.VIDEO, trackNumber);
    // room for one 3840x2160 frame at 1.5 bytes per pixel
    this.frameBuffer = ByteBuffer.allocate(3840 * 2160 * 3 / 2);
    this.encoder = new c_2();
    this.colorTransform = org.a.i.b.a(d.cvM, encoder.Ua()[0]);
    this.spsList = new ArrayList<ByteBuffer>();
    this.ppsList = new ArrayList<ByteBuffer>();
  }

  @Override
  public void a(g pic) throws IOException {
    // Sized from the first frame, and later frames reuse it.
    if (picture == null) {
      picture = g.a(pic.getWidth(), pic.getHeight(), encoder.Ua()[0]);
    }

    this.colorTransform.c(pic, picture);
    ((Buffer) this.frameBuffer).clear();
    ByteBuffer result = encoder.a(picture, this.frameBuffer);
    // The lists are refilled on every frame, so finish uses only the values taken from the last
    // frame.
    spsList.clear();
    ppsList.clear();
    d_2.a(result, spsList, ppsList);
    d_2.n(result);
    // frameNumber starts at 0 and goes up once per frame.
    videoTrack.b(new f(result, frameNumber, trackNumber, 1L, frameNumber, true, null, frameNumber, 0));
    frameNumber++;
  }

  @Override
  public void finish() throws IOException {
    // This needs at least one earlier frame, or the lists are empty.
    videoTrack.b(d_2.d(spsList, ppsList, 4));
    muxer.writeHeader();
    u.c(outputChannel);
  }
}
