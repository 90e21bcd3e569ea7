/*
 * Pumps frames like the paced variant but without timing: while running and the device is ready,
 * it pulls frames as fast as getFrame returns and hands each non-empty one to the sink.
 */
package com.solvifen.swiss.sdk.network;

import android.os.Process;

import com.solvifen.swiss.api.listener.PresetSettings;
import com.solvifen.swiss.sdk.device.SwissDevice;

/** 采集数据泵 */
public class StreamPumpThread extends Thread implements Worker {
  private PresetSettings sink;
  private SwissDevice source;

  /**
   * Volatile, so the loop sees halt() called from another thread.
   */
  private volatile boolean running = true;

  private long bytesSent = 0;

  /**
   * 音频数据泵
   */
  public StreamPumpThread(SwissDevice source, PresetSettings sink) {
    super();
    this.sink = sink;
    this.source = source;

    this.setPriority(Thread.MAX_PRIORITY);
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
  }

  @Override
  public synchronized void begin() {
    // Calling begin() a second time makes start() throw IllegalThreadStateException after
    // startAudio has already run again.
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
    try{
      while (running) {
        if(source.isReady()){
          byte[] data = source.getFrame();
          if (data != null && data.length > 0) {
            // The sink receives a running total: two 640-byte frames give 640, then 1280. The
            // total is reset after the loop ends.
            bytesSent += data.length;
            sink.onAudioData(data, bytesSent, source.getTimestamp());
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
