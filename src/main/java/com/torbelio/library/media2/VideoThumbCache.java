/*
 * Caches per-path video thumbnails and formatted durations for list rows, and fills cache misses
 * with AsyncTasks that load the data in the background and post it to the row's view. A hit sets
 * the view at once. A miss starts a task that stores its result with first-write-wins puts, then
 * updates the view only if the view's tag still equals the path. Callers must tag each view with
 * its path before loading, because that check reads the tag.
 */
package com.torbelio.library.media2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvifen.alaya.bean.FileBean;

import java.io.IOException;
import java.util.List;

public class VideoThumbCache {
	
	private List<FileBean> videoList;
	private Context context;
	private LruCache<String, String> durationCache;
    private LruCache<String, String> titleCache;
    private LruCache<String, String> sizeCache;
    private LruCache<String, Bitmap> thumbCache;
    private LruCache<String, Integer> intCache;
	private ThumbnailTask thumbTask;
	private DurationTask durationTask;
	private String path;
	private ImageView thumbView;
	
	/**
	 * Cancels only the latest thumbnail and duration tasks, because each load replaces these
	 * fields; earlier tasks keep running and may still update their views.
	 */
	public void cancelLoadTask() {
		if (thumbTask != null && !thumbTask.isCancelled()) {
			thumbTask.cancel(true);
			thumbTask = null;
		}
		
		if (durationTask != null && !durationTask.isCancelled()) {
			durationTask.cancel(true);
			durationTask = null;
		}
	}
	
	@SuppressLint("NewApi") 
	public VideoThumbCache(Context context, List<FileBean> videoList) {
		this.videoList = videoList;
		this.context = context;
		
		// One-eighth of the heap limit is every cache's budget; a 256 MB limit gives 33,554,432.
		// The unit depends on sizeOf: bytes for bitmaps, characters for strings and a flat 4 for
		// each Integer.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
		thumbCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}
			
			@SuppressLint("NewApi") 
			protected int bitmapSize(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		
		durationCache = new LruCache<String, String>(cacheSize) {
			@Override
			protected int sizeOf(String key, String value) {
				return stringLength(key, value);
			}
			
			protected int stringLength(String key, String value) {
				return value.length();
			}
		};
		
		titleCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                return stringLength(key, value);
            }
            
            protected int stringLength(String key, String value) {
                return value.length();
            }
        };
        
        sizeCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                return stringLength(key, value);
            }
            
            protected int stringLength(String key, String value) {
                return value.length();
            }
        };
        
        intCache = new LruCache<String, Integer>(cacheSize) {
            @Override
            protected int sizeOf(String key, Integer value) {
                return intSize(key, value);
            }
            
            protected int intSize(String key, Integer value) {
                return 4;
            }
        };
	}
	
	/**
	 * The first bitmap stored for a path wins; later puts, null paths and null bitmaps are
	 * ignored, since LruCache rejects null keys and values.
	 */
	public void putThumbnail(String path, Bitmap bitmap) {
		if(getThumbnail(path) == null && 
				thumbCache != null && 
				path != null && bitmap != null) {
			thumbCache.put(path, bitmap);
		}
	}
	
	public void putDuration(String path, String duration) {
		if(getDuration(path) == null) {
			durationCache.put(path, duration);
		}
	}
	
	public String getDuration(String path) {
		return durationCache.get(path);
	}
	
	public Bitmap getThumbnail(String path) {
		return thumbCache.get(path);
	}
	
	/**
	 * A hit sets the bitmap on the calling thread; a miss starts a ThumbnailTask, which replaces
	 * the tracked thumbTask.
	 */
	public void loadThumbnail(String path, ImageView imgview) {
		if(getThumbnail(path) == null) {
			thumbTask = new ThumbnailTask(imgview, path);
			thumbTask.execute(path);
		} else {
			imgview.setImageBitmap(getThumbnail(path));
		}
	}
	
	public void loadDuration(String path, TextView showDurationTv, int position) {
		if(getDuration(path) == null) {
			durationTask = new DurationTask(showDurationTv, path, position);
			durationTask.execute(path);
		} else {
			showDurationTv.setText(getDuration(path));
		}
	}
	
    /**
     * Prepares a MediaPlayer synchronously to read the length in milliseconds. An IOException
     * gives 0, and the finally block releases the player on both paths.
     */
    public static long getVideoDuration(String mUri) {  
        MediaPlayer mediaPlayer = new MediaPlayer();  
        try {  
            mediaPlayer.setDataSource(mUri);  
            mediaPlayer.prepare();  
            return mediaPlayer.getDuration(); 
        } catch (IOException e) { 
            e.printStackTrace();  
        } finally{  
                mediaPlayer.release();  
       } 
		return 0;
    } 
	
	/**
	 * Converts milliseconds to hours'minutes'seconds with at least two digits per field; 3,725,000
	 * ms is 3725 s, or 1 h 2 min 5 s, giving "01'02'05". Hours are not wrapped.
	 */
	public static String formatDuration(long totalTime) {
    	long realTime = totalTime / 1000;
    	long hour = realTime / 3600;
    	long minute = realTime % 3600 / 60;
    	long second = realTime % 60;
		return String.format("%1$02d'%2$02d'%3$02d",
    			hour, minute, second);
	}
	
	class DurationTask extends AsyncTask<String, Void, String> {
		
		private String path;
		private TextView showDurationTv;
		private int position;
		
		public DurationTask(TextView showDurationTv, String path, int position) {
			this.showDurationTv = showDurationTv;
			this.path = path;
			this.position = position;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread; the cache check keeps a value already put by another
			// task for the same path.
			String durationTime = formatDuration(getVideoDuration(path));
			if(durationTime != null && getDuration(params[0]) == null) {
				putDuration(path, durationTime);
			}
			return durationTime;
		}
		
		protected void setDurationText(String duration) {
			// Writes only if the TextView still belongs to this path, so a recycled row does not
			// show another video's duration; the tag must be non-null.
			if(showDurationTv.getTag().equals(path)) {
				showDurationTv.setText(duration);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			setDurationText(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView thumbView;
		private String path;
		
		public ThumbnailTask(ImageView imageView, String path) {
			thumbView = imageView;
			this.path = path;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// A null bitmap is not cached, because putThumbnail skips it, so a later load tries
			// again.
			Bitmap bitmap = createThumbnail(params[0], 336, 190, 
					MediaStore.Video.Thumbnails.MINI_KIND);
			if(getThumbnail(params[0]) == null) {
				putThumbnail(path, bitmap);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Same tag check as in DurationTask; a null result clears the image.
			if(thumbView.getTag().equals(path)) {
				thumbView.setImageBitmap(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Extracts a frame, then crops and scales it to the given size, recycling the first bitmap
	 * through OPTIONS_RECYCLE_INPUT. Exceptions are printed, and whatever the variable then holds,
	 * possibly null, is returned.
	 */
	private static Bitmap createThumbnail(String videoPath, 
			int width, int height, int kind) {
		Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        	bitmap =ThumbnailUtils.extractThumbnail(bitmap, width, height,
        	        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    
    	return bitmap;
    }

}
