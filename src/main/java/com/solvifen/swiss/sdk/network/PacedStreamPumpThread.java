/*
 * Pumps audio frames from a SwissDevice to a PresetSettings sink on its own thread, releasing at
 * most one frame per frame duration measured with System.nanoTime. begin() starts device audio and
 * the thread, and halt() asks the loop to stop. When the loop ends, it notifies the sink and stops
 * audio.
 */
package com.solvifen.swiss.sdk.network;

import android.os.Process;

import com.solvifen.swiss.api.listener.PresetSettings;
import com.solvifen.swiss.jni.JitterProvider;
import com.solvifen.swiss.sdk.device.SwissDevice;

/** 定时轮询采集数据泵 — 通过 {@code System.nanoTime()} 对齐下一帧截止时间。 */
public class PacedStreamPumpThread extends Thread implements Worker {
  private PresetSettings sink;
  private SwissDevice source;

  private volatile boolean running = true;

  private long bytesSent = 0;
  private long nextDeadlineNanos = 0L;

  public PacedStreamPumpThread(SwissDevice source, PresetSettings sink) {
    super();
    this.sink = sink;
    this.source = source;
    this.setPriority(Thread.MAX_PRIORITY);
    // setPriority sets this Thread object's Java priority, while Process.setThreadPriority applies
    // to the thread that runs the constructor.
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
  }

  @Override
  public synchronized void begin() {
    if (source != null) {
      source.startAudio();
      start();
    }
  }

  @Override
  public void halt() {
    running = false;
  }

  @Override
  public void run() {
    try {
      nextDeadlineNanos = System.nanoTime();
      while (running) {
        if (source.isReady()) {
          // The deadline advances by a fixed step from the start time, not from now, even when no
          // frame arrives. After a stall lasting three frame durations, the next three passes each
          // take a frame back to back to catch up.
          if (System.nanoTime() >= nextDeadlineNanos) {
            byte[] data = source.getFrame();
            if (data != null && data.length > 0) {
              bytesSent += data.length;
              sink.onAudioData(data, bytesSent, source.getTimestamp());
            }
            nextDeadlineNanos += JitterProvider.FRAME_DURATION_NS;
          }
        } else {
          break;
        }
      }
      bytesSent = 0;
      sink.onStreamEnd();
      source.stopAudio();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
