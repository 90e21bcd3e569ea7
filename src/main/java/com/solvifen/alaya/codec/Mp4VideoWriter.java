/*
 * Writes RGB pictures to an MP4 file as a single H.264 video track, overriding the sequence
 * encoder's frame and finish steps. Each frame is converted to the encoder's colour space, encoded
 * into a reusable buffer, stripped of its SPS/PPS parameter sets, converted to MOV packet form and
 * appended to the track. finish must follow the last frame: it builds the track's sample entry
 * from the parameter sets saved from the final frame, writes the container header and closes the
 * file channel.
 */
package com.solvifen.alaya.codec;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.SeekableByteChannel;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.TrackType;

public class Mp4VideoWriter extends org.jcodec.api.SequenceEncoder {

  private SeekableByteChannel outputChannel;
  private MP4Muxer muxer;

  private H264Encoder encoder;
  private org.jcodec.scale.Transform colorTransform;
  private Picture picture;

  private ArrayList<ByteBuffer> spsList;
  private ArrayList<ByteBuffer> ppsList;
  private ByteBuffer frameBuffer;

  private org.jcodec.containers.mp4.muxer.FramesMP4MuxerTrack videoTrack;

  private int frameNumber;
  private int trackNumber = 1;
  public Mp4VideoWriter(File out) throws Exception {
    super(out);
    this.outputChannel = NIOUtils.writableFileChannel(out);
    this.muxer = new MP4Muxer(outputChannel, org.jcodec.containers.mp4.Brand.MP4);
    this.videoTrack = muxer.addTrack(TrackType.VIDEO, trackNumber);
    // room for one 3840x2160 frame at 1.5 bytes per pixel
    this.frameBuffer = ByteBuffer.allocate(3840 * 2160 * 3 / 2);
    this.encoder = new H264Encoder();
    this.colorTransform = org.jcodec.scale.ColorUtil.getTransform(ColorSpace.RGB, encoder.getSupportedColorSpaces()[0]);
    this.spsList = new ArrayList<ByteBuffer>();
    this.ppsList = new ArrayList<ByteBuffer>();
  }

  @Override
  public void encodeNativeFrame(Picture pic) throws IOException {
    // The target picture is created from the first frame's dimensions and reused for every later
    // frame.
    if (picture == null) {
      picture = Picture.create(pic.getWidth(), pic.getHeight(), encoder.getSupportedColorSpaces()[0]);
    }

    this.colorTransform.transform(pic, picture);
    ((Buffer) this.frameBuffer).clear();
    ByteBuffer result = encoder.encodeFrame(picture, this.frameBuffer);
    // Clearing on every frame leaves only the latest frame's parameter sets, which finish uses.
    spsList.clear();
    ppsList.clear();
    H264Utils.wipePS(result, spsList, ppsList);
    H264Utils.encodeMOVPacket(result);
    // The frame index serves as both timestamp and frame number, with duration 1, and every frame
    // is flagged as a key frame.
    videoTrack.addFrame(new MP4Packet(result, frameNumber, trackNumber, 1L, frameNumber, true, null, frameNumber, 0));
    frameNumber++;
  }

  @Override
  public void finish() throws IOException {
    videoTrack.addSampleEntry(H264Utils.createMOVSampleEntry(spsList, ppsList, 4));
    // The header is written only after all frames are added, because it describes the complete
    // sample table.
    muxer.writeHeader();
    NIOUtils.closeQuietly(outputChannel);
  }
}
