/*
 * Static helpers over SharedPreferences files opened by name from the ApiUtil context in
 * MODE_MULTI_PROCESS, with short set and get forms that use the "sp_umic_default" file. Each call
 * opens the file afresh. Every write goes through EditorCompat, which calls Editor.apply found by
 * reflection and otherwise commit.
 */
package com.torbelio.voice.mobile.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbelio.voice.mobile.base.ApiUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefUtils {

	public static void set(String key, String value) {
		// The short forms (set, setBoolean, get, getBoolean, getInt) all target the
		// "sp_umic_default" file.
		putString("sp_umic_default", key, value);
	}
	
	public static void setBoolean(String key, boolean value) {
		putBoolean("sp_umic_default", key, value);
	}
	
	public static void set(String key, int value) {
		putInt("sp_umic_default", key, value);
	}
	
	/**
	 * 存储字符串类型键值对
	 */
	public static void putString(String fileName, String key, String value) {
		// The same file name and mode are used for reads and writes, so values written here are
		// visible to the getters below.
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// When apply is found the write is queued asynchronously; otherwise it is committed
		// synchronously.
		EditorCompat.apply(editor);
	}

	/**
	 * 存储int类型键值对
	 */
	public static void putInt(String fileName, String key, int value) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		EditorCompat.apply(editor);
	}

	/**
	 * 取出字符串类型键值
	 */
	public static String getStringIn(String fileName, String key,
			String defaultValue) {
		// A null or empty default becomes "", so a missing key gives "" rather than null.
		if (TextUtils.isEmpty(defaultValue)) {
			defaultValue = "";
		}
		SharedPreferences sharedperferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		return sharedperferences.getString(key, defaultValue);
	}

	/**
	 * 存储boolean类型键值对
	 */
	public static void putBoolean(String fileName, String key, boolean value) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		EditorCompat.apply(editor);
	}

	/**
	 * 取出boolean类型键值
	 */
	public static boolean getBooleanIn(String fileName, String key,
									   boolean defaultValue) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	/**
	 * 取出int类型键值
	 */
	public static int getIntIn(String fileName, String key, int defaultValue) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		return sharedPreferences.getInt(key, defaultValue);
	}
	
	public static String get(String key){
		// A missing key gives "".
		return getStringIn("sp_umic_default", key, "");
	}
	
	public static boolean getBoolean(String key, boolean defaultValue){
		return getBooleanIn("sp_umic_default", key, defaultValue);
	}
	
	public static int getInt(String key, int defaultValue){
		return getIntIn("sp_umic_default", key, defaultValue);
	}

	/**
	 * 移除某个键值对
	 */
	public static void remove(String fileName, String key) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removing a key that is not present leaves the file unchanged.
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	/**
	 * 清楚所有数据
	 */
	public static void clear(String fileName) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears every key in the named file, including keys written through the short forms when
		// fileName is "sp_umic_default".
		editor.clear();
		EditorCompat.apply(editor);
	}

	/**
	 * 查询某个key是否存在
	 */
	public static boolean containsIn(String fileName, String key) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		return sharedPreferences.contains(key);
	}

	/**
	 * 返回所有的键值对
	 */
	public static Map<String, ?> getAllIn(String fileName) {
		SharedPreferences sharedPreferences = ApiUtil.getContext()
				.getSharedPreferences(fileName,
						Context.MODE_MULTI_PROCESS);
		// Returns every key and value in the file.
		return sharedPreferences.getAll();
	}

	/**
	 * Uses Editor.apply() when available, otherwise falls back to commit().
	 */
	private static class EditorCompat {
		/**
		 * Looked up once when the nested class is first used and reused for every write.
		 */
		private static final Method APPLY_METHOD = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
				// If Editor has no apply method, getMethod throws, the exception is swallowed and
				// null is returned, which makes apply fall back to commit.
				return clz.getMethod("apply");
			} catch (NoSuchMethodException ex) {
			}
			return null;
		}

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					// The return skips commit; if invoke throws, control falls through to commit
					// so the write is still saved.
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			editor.commit();
		}
	}
}
