/*
 * Looks up one audio file's metadata in the Android media store by its path, once, in the
 * constructor, and keeps it in mutable fields with getters and setters. The title is first taken
 * from the file name, so it survives a failed lookup. Any exception during the lookup is printed
 * and swallowed, which leaves the defaults in place. On a match, the first row fills the fields
 * through helpers that turn empty strings into null and zero longs into -1.
 */
package com.solvifen.alaya.audio.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Description: 媒体库信息
 */
public class MediaInfo {

	private Uri contentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

	private String mId = "";
	private String filePath = "";
	private String title = "";
	private String artist = "";
	private String album = "";
	private String genre = "";
	private String displayName = "";
	private String dataPath = "";
	private String contentType = "";
	private long mDuration = 0;
	private int mSize = 0;
	private int year = -1;
	private long dateAdded = 0L;

	private Context context;

	public MediaInfo(Context ctx, String filepath) {
		this.context = ctx;
		filePath = filepath;
		// The path needs a '.' after its last '/', or the substring throws. This call sits outside
		// the try, so that failure escapes the constructor. "/a/b" is one such case.
		title = getFileNameWithoutExt(filepath);
		try {
			loadMediaInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMediaInfo() {
		// Picks the media-store audio table that matches the storage volume of the path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
		Cursor c = context.getContentResolver().query(
				uri,
				new String[] { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns._ID,
						MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
						MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA,
						MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.DURATION,
						MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DATE_ADDED,
						MediaStore.Audio.AudioColumns.MIME_TYPE },
				MediaStore.Audio.AudioColumns.DATA + " LIKE ?",
				new String[] { filePath }, null);

		if (c.getCount() == 0) {
			title = getFileNameWithoutExt(filePath);
			artist = "";
			album = "";
			year = -1;
			mId = "";
			contentType = "";
		} else {
			// When several rows match, only the first is used.
			c.moveToFirst();
			title = getString(c, MediaStore.Audio.AudioColumns.TITLE);
			if (title == null || title.length() == 0) {
				title = getFileNameWithoutExt(filePath);
			}
			mId = getString(c, MediaStore.Audio.AudioColumns._ID);
			artist = getString(c, MediaStore.Audio.AudioColumns.ARTIST);
			album = getString(c, MediaStore.Audio.AudioColumns.ALBUM);
			displayName = getString(c,
					MediaStore.Audio.AudioColumns.DISPLAY_NAME);
			dataPath = getString(c, MediaStore.Audio.AudioColumns.DATA);
			year = getInt(c, MediaStore.Audio.AudioColumns.YEAR);
			mDuration = getLong(c, MediaStore.Audio.AudioColumns.DURATION);
			mSize = getInt(c, MediaStore.Audio.AudioColumns.SIZE);
			dateAdded = getLong(c, MediaStore.Audio.AudioColumns.DATE_ADDED);
			contentType = getString(c, MediaStore.Audio.AudioColumns.MIME_TYPE);
			// The media store keeps DATE_ADDED in seconds, so this converts it to milliseconds. A
			// missing date was already mapped to -1 by getLong and so becomes -1000.
			dateAdded *= 1000;
		}
		c.close();
	}

	private String getString(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		String string = c.getString(columnIndex);
		// Empty values become null, so artist or album can be null after a match even though their
		// defaults are "".
		if (string == null || string.length() <= 0) {
			string = null;
		}
		return string;
	}

	private int getInt(Cursor c, String columnName) {
		int columnIndex = c.getColumnIndexOrThrow(columnName);
		Integer value = c.getInt(columnIndex);
		return value != null ? value : -1;
	}

	private long getLong(Cursor c, String columnName) {
		int columIndex = c.getColumnIndexOrThrow(columnName);
		long value = c.getLong(columIndex);
		// A stored 0, such as an unknown duration, is reported as -1.
		if (value == 0) {
			value = -1;
		}
		return value;
	}

	private String getFileNameWithoutExt(String filename) {
		// "/sdcard/Music/song.mp3" gives "song".
		return filename.substring(filename.lastIndexOf('/') + 1,
				filename.lastIndexOf('.'));
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String mFilePath) {
		this.filePath = mFilePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String mArtist) {
		this.artist = mArtist;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String mAlbum) {
		this.album = mAlbum;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String mGenre) {
		this.genre = mGenre;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.displayName = mDisplayName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String mContentType) {
		this.contentType = mContentType;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int mSize) {
		this.mSize = mSize;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int mYear) {
		this.year = mYear;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}
}
