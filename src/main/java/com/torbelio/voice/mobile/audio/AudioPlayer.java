/*
 * Plays an AAC file into an AudioWave view, reading decoded frames on a background thread until
 * playback is stopped. setup must run first: it stores the context, file path and view and creates
 * the reader. play stops any running thread, then opens the file, prepares the view with the
 * channel count and sample rate, and starts a new thread. That thread seeks if asked, then passes
 * each frame to the view through writePcm while the static state is START. stopPlayback clears the
 * thread and releases the view, and stops or closes the reader.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.os.SystemClock;

import com.solvifen.alaya.audioreader.AacRandomAccessReader;
import com.solvifen.alaya.views.AudioWave;

import java.io.IOException;

public class AudioPlayer {

    /**
     * Static, so every instance shares it: stop() on any player ends the loop of whichever thread
     * is running.
     */
    public static PlayState state = PlayState.STOP;
    private AacRandomAccessReader decoder;
    private AudioWave waveForm;
    private int duration;
    private int sampleRate;
    /**
     * Set by play and read once when the thread starts; only values above 1 cause a seek.
     */
    private int seekPos = 0;
    private String filePath;
    /**
     * Volatile so the loop sees at once when stopPlayback clears this field or a later play
     * replaces it.
     */
    private volatile Thread playThread;
	private Context context;
	
    public void setup(Context cx, String filepath, AudioWave wav) {
    	context = cx;
    	waveForm = wav;
    	filePath = filepath;
    	// Without this reader, openAndStart does nothing, so play before setup starts no thread.
    	decoder = new AacRandomAccessReader();
    }

    /**
     * Holds the same lock as the thread's exit block, so a new play and an ending thread never
     * clean up at the same time.
     */
    public synchronized void play(int pos) {
    	if (playThread != null) {
    		// Stop current play firstly, also when stop() was called but its thread has not ended.
    		stopPlayback(false);
		}
        state = PlayState.START;
        seekPos = pos;
        openAndStart();
    }

    public void stop() {
        // Only flips the flag; the play thread sees it on its next loop check and runs
        // stopPlayback itself.
        state = PlayState.STOP;
    }


    private void openAndStart() {
    	if (decoder != null) {
    		boolean result = decoder.openFile(filePath);
    		// If openFile returns false, no thread starts and the view is not prepared.
    		if (result) {
				// init time
				duration = (int) decoder.getDuration();
				sampleRate = decoder.getSampleRate();
				waveForm.setShowTimeProgress(false);
				waveForm.prepare(decoder.getChannelCount(), sampleRate);
				// After stopPlayback in play this is null, so each successful play gets a fresh
				// thread.
				if (playThread == null) {
		            playThread = new Thread(playRunnable);
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		            playThread.setPriority(5);
		            playThread.start();
		        }
			}
		}
    	
    }
    
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {

        	// Positions 0 and 1 skip the seek, so reading starts wherever the reader already is.
        	if (seekPos > 1){
        		decoder.seek(seekPos);
        	}

            // Loops until state leaves START, either through stop() or another call to
            // stopPlayback, or until a newer play has taken over; only the current thread cleans up.
            while (PlayState.START == state && playThread == Thread.currentThread()) {
            	feedWaveform();
			}
            
            // If play has already installed another thread, that thread owns the reader and view,
            // so this one leaves without cleanup.
            synchronized (AudioPlayer.this) {
                if (playThread == Thread.currentThread()) {
                    stopPlayback(false);
                }
            }
        }
    };

    /**
     * Reads one frame per call; a null or empty frame sleeps 5 ms so the loop does not spin, and
     * any exception is printed and the loop goes on.
     */
    private void feedWaveform() {
		try {
			byte[] data = decoder.readNextFrame();
			if (data != null && data.length > 0) {
				if (waveForm != null) {
					waveForm.writePcm(data);
				}
			}
			else {
                // no decoded data available, wait briefly
                SystemClock.sleep(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The flag is set first so a running loop ends; destory=true closes the reader for good, false
     * only stops it so a later play can reopen it.
     */
    private void stopPlayback(boolean destory) {
		state = PlayState.STOP;
    	if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
    	if (waveForm != null) {
			waveForm.release();
		}
    	
		try {
			if(decoder!=null){
				if(destory){
					decoder.close();
				}else{
					decoder.stop();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    
    
    public void release() {
        stopPlayback(true);
    }

    /**
     * 播放状态
     */
    public enum PlayState {
        START,
        STOP
    }
}
