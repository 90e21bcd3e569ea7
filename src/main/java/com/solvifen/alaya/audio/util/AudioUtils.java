/*
 * Static helpers for Android audio: taking or dropping transient music focus, reading a media
 * file's duration, and reshaping 16-bit little-endian PCM byte arrays. The array helpers assume
 * interleaved samples of two bytes each, low byte first. They convert to and from shorts, swap,
 * split or merge stereo channels, and estimate each channel's level in decibels. The methods share
 * no state.
 */
package com.solvifen.alaya.audio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

/**
 * Description: 音频工具
 */
public class AudioUtils {
	/**
	 * A true bMute requests transient gain focus on STREAM_MUSIC, and a false one abandons focus.
	 * Both use a null listener. Returns true only when the result is AUDIOFOCUS_REQUEST_GRANTED.
	 * Returns false for a null context, API level 7 or lower, or any exception.
	 */
	public static boolean setAudioFocus(Context ctx, boolean bMute) {
		boolean bRet = false;
		if (ctx != null && Build.VERSION.SDK_INT > 7) {
			try {
				AudioManager am = (AudioManager) ctx
						.getSystemService(Context.AUDIO_SERVICE);
				if (bMute) {
					int result = am
							.requestAudioFocus(
									null,
									AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						bRet = true;
					} else {
						bRet = false;
					}

				} else {
					int result = am.abandonAudioFocus(null);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						bRet = true;
					} else {
						bRet = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return bRet;
	}

	/**
	 * Returns the duration that MediaPlayer reports after a synchronous prepare, or 0 on
	 * IOException. The finally block releases the throwaway player on every path.
	 */
	public static int getDuration(String mUri) {
		int duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mUri);
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mediaPlayer.release();
		}
		return duration;
	}

	public static short[] bytesToShorts(byte[] data) {
		short[] shortValues = new short[data.length / 2];
		for (int i = 0; i < shortValues.length; i++) {
			// Low byte first: bytes 0x34, 0x12 give 0x1234. 0xFF, 0xFF give 65535, which the short
			// cast wraps to -1. An odd trailing byte is dropped by length / 2.
			double sample = ((data[2 * i] & 0xFF) | (data[2 * i + 1] & 0xFF) << 8);
			shortValues[i] = (short) sample;
		}
		return shortValues;
	}

	public static byte[] shortsToBytes(short[] data) {
		byte[] byteValues = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			byteValues[2 * i] = (byte) (data[i] & 0xFF);
			// The mask and shift keep the high byte, so -1 (0xFFFF) becomes 0xFF, 0xFF.
			byteValues[2 * i + 1] = (byte) ((data[i] & 0xFF00) >> 8);
		}
		return byteValues;
	}

	/**
	 * 交换左右声道数据<br>
	 * 每4字节中前后两个16位采样互换，直接修改原数组
	 */
	public static byte[] reorderBytes(byte[] src) {
		if ((src == null) || (src.length == 0)) {
			return null;
		}

		int desPos = 0;
		// Each pass consumes four bytes, so the length must be a multiple of four. For example, L0
		// L1 R0 R1 becomes R0 R1 L0 L1.
		for (int posIndex = 0; posIndex < src.length;) {
			byte val1, val2;
			val1 = src[posIndex++];
			val2 = src[posIndex++];
			src[desPos++] = src[posIndex++];
			src[desPos++] = src[posIndex++];
			src[desPos++] = val1;
			src[desPos++] = val2;
		}
		return src;
	}

	/**
	 * 从双声道16位数据中分离出单声道数据
	 * 
	 * @param src
	 *            byte[]
	 * @param pos
	 *            指定保留通道 0:左声道 1:右声道
	 * @return byte[]
	 */
	public static byte[] splitChannel(byte[] src, int pos) {
		if ((src == null) || (src.length == 0)) {
			return null;
		}
		byte[] result = new byte[src.length / 2];

		int desPos = 0;
		// A pos of 0 keeps the first 16-bit sample of every four-byte frame, and a pos of 1 keeps
		// the second. Any other pos returns null. The input length must be a multiple of four.
		if (pos == 0) {
			for (int posIndex = 0; posIndex < src.length;) {
				result[desPos++] = src[posIndex++];
				result[desPos++] = src[posIndex++];
				posIndex++;
				posIndex++;
			}
		} else if (pos == 1) {
			for (int posIndex = 0; posIndex < src.length;) {
				posIndex++;
				posIndex++;
				result[desPos++] = src[posIndex++];
				result[desPos++] = src[posIndex++];
			}
		} else {
			result = null;
		}
		return result;
	}

	public static byte[] mergeChannels(byte[] one, byte[] two) {
		if ((one == null) || (one.length <= 0) || (two == null)
				|| (two.length <= 0)) {
			return null;
		}
		byte[] result = new byte[one.length + two.length];
		int i = 0;
		int j = 0;
		int resindex = 0;
		// Interleaves two bytes from one with two bytes from two, so one = [a0,a1] and two =
		// [b0,b1] give [a0,a1,b0,b1]. Both arrays must have the same even length.
		while (resindex < result.length) {
			result[resindex++] = one[i++];
			result[resindex++] = one[i++];
			result[resindex++] = two[j++];
			result[resindex++] = two[j++];
		}
		return result;
	}

	/**
	 * 根据byte数组，计算音量<br>
	 * 注意：这里pcmAudioByteData必须是双声道交替的数据
	 * 
	 * @param pcmAudioByteData
	 * @param bitDepth
	 * @param channels
	 * @return int[]
	 */
	public static int[] getVolumes(byte[] pcmAudioByteData, int bitDepth,
			int channels) {
		int[] dbValue = new int[channels];
		double[] sumOfSquares = new double[channels];

		int readSize = 0;
		double temp = 0;
		short val = 0;
		// nSize counts frames. For stereo 16-bit data, 4096 bytes give 4096 / 4 = 1024. Indexing
		// below always steps two bytes per sample, whatever bitDepth is.
		int nSize = pcmAudioByteData.length / (channels * bitDepth / 8);

		for (int i = 0; i < channels; i++) {
			dbValue[i] = 0;
		}

		for (readSize = 0; readSize < nSize; readSize++) {
			for (int i = 0; i < channels; i++) {
				val = (short) ((pcmAudioByteData[readSize * 2 * channels + i * 2] & 0xff) | (pcmAudioByteData[readSize
						* 2 * channels + i * 2 + 1] & 0xff) << 8);
				temp = val * val;
				sumOfSquares[i] += temp;
			}
		}

		for (int i = 0; i < channels; i++) {
			temp = sumOfSquares[i] / nSize;
			// The mean square becomes 10·log10 and is rounded by +0.5 then truncated. A mean
			// square of 10000 gives 40. Silence gives -Infinity, which the int cast and clamp turn
			// into 0.
			dbValue[i] = (int) (10.0 * Math.log10(temp) + 0.5);
			if (dbValue[i] < 0)
				dbValue[i] = 0;
		}

		return dbValue;
	}
}
