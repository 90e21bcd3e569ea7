/*
 * Parcelable holder for one recording. It can be built from a database cursor using the
 * ColumnNames keys, from a Parcel, empty, or as a header entry that carries only a title.
 * Parcelling carries id, path, name, mark, duration, order, stereo and release in a fixed order.
 * Size, format, samplingRate, createTime and the header flag are not written, so they come back as
 * defaults after a round trip.
 */
package com.solvifen.alaya.audio.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

/**
 * Description: 录音信息
 */
public class RecorderInfo implements Parcelable {

	private static final long serialVersionUID = 6946603044692578439L;
	private String name;
	private int mId;
	private String path;
	private double size;
	private String format;
	private long samplingRate;
	private long createTime;
	private long mDuration;
	private String mark;
	private int order;
	private String stereo;
	private String release;

	/**
	 * This flag is set only by the String constructor. It is not parcelled, so a header arrives as
	 * a plain entry on the other side.
	 */
	private boolean header = false;// 该数据是否是Header

	public RecorderInfo() {
		super();
	}

	/**
	 * The cursor must sit on a row that has every column read below. Size, format and samplingRate
	 * are not read here and stay at their defaults.
	 */
	public RecorderInfo(Cursor cursor) {
		super();
		mId = cursor.getInt(cursor.getColumnIndex(ColumnNames.COLUMN_ID));
		path = cursor.getString(cursor.getColumnIndex(ColumnNames.PATH));
		name = cursor.getString(cursor.getColumnIndex(ColumnNames.NAME));
		mDuration = cursor.getLong(cursor.getColumnIndex(ColumnNames.DURATION));
		createTime = cursor
				.getLong(cursor.getColumnIndex(ColumnNames.CREATE_TIME));
		mark = cursor.getString(cursor.getColumnIndex(ColumnNames.MARK));
		order = cursor
				.getInt(cursor.getColumnIndex(ColumnNames.RECORDER_ORDER));
		stereo = cursor.getString(cursor
				.getColumnIndex(ColumnNames.RECORDER_STEREO));
		release = cursor.getString(cursor
				.getColumnIndex(ColumnNames.RECORDER_RELEASE));
	}

	/**
	 * Private because only CREATOR rebuilds instances from a Parcel.
	 */
	private RecorderInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Apart from name, every field keeps its default, so a header has no id or path.
	 */
	public RecorderInfo(String headerTitel) {
		this.header = true;
		this.name = headerTitel;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mid) {
		this.mId = mid;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String mName) {
		this.name = mName;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getSamplingRate() {
		return samplingRate;
	}

	public void setSamplingRate(long samplingRate) {
		this.samplingRate = samplingRate;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMark() {
		return mark;
	}

	public void setDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public long getDuration() {
		return mDuration;
	}

	public boolean isHeader() {
		return header;
	}

	public String getStereo() {
		return stereo;
	}

	public void setStereo(String stereo) {
		this.stereo = stereo;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	@Override
	public String toString() {
		// Shows only name and order.
		return "name:" + name + "---order:" + order;
	}

	/**
	 * Android requires this static field to recreate RecorderInfo objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<RecorderInfo> CREATOR = new Creator<RecorderInfo>() {
		public RecorderInfo createFromParcel(Parcel in) {
			return new RecorderInfo(in);
		}

		public RecorderInfo[] newArray(int size) {
			return new RecorderInfo[size];
		}
	};

	/**
	 * The reads must follow the exact type order of writeToParcel: int, string, string, string,
	 * long, int, string, string. Reordering either side shifts every later field.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		path = in.readString();
		name = in.readString();
		mark = in.readString();
		mDuration = in.readLong();
		order = in.readInt();
		stereo = in.readString();
		release = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are parcelled.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(path);
		dest.writeString(name);
		dest.writeString(mark);
		dest.writeLong(mDuration);
		dest.writeInt(order);
		dest.writeString(stereo);
		dest.writeString(release);
	}

	/**
	 * Column keys for the recording table. The private constructor keeps the class from being
	 * instantiated.
	 */
	public static final class ColumnNames implements BaseColumns {
		private ColumnNames() {
		}

		public static final String COLUMN_ID = "_id"; // 条目id
		public static final String PATH = "path"; // 录音文件路径
		public static final String NAME = "name"; // 名称

		public static final String FORMAT = "format"; // 录音格式
		public static final String MARK = "mark"; // 标记
		public static final String SAMPLING_RATE = "samplingRate"; // 采样频率
		public static final String CREATE_TIME = "createTime"; // 创建时间
		public static final String DURATION = "duration"; // 时长
		public static final String RECORDER_ORDER = "recorder_order"; // 排序
		public static final String RECORDER_STEREO = "recorder_stereo"; // 立体声
		public static final String RECORDER_RELEASE = "recorder_release"; // 释放

	}
}
