/*
 * Fetches bitmaps on a shared pool of three daemon threads and hands them to the main thread. load
 * records which source each ImageView expects, clears the view and shows its progress bar. A
 * worker then resolves the source to a file (a local path directly, a URL through the download
 * cache), decodes it within a size limit and posts the result back. The posted step applies the
 * result only if the view still expects that source, so the newest request for a view wins.
 */
package com.gallebex.fileutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the main thread. Remote images are cached as files in the
 * app's cache folder, named by the URL's hash code. With thumbnail true the bitmap is decoded
 * scaled down to a small size; otherwise it is decoded at full size (only halved while a side is
 * over MAX_FULL_SIZE, which a view can't draw).
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final String DEFAULT_FOLDER = "images";
	private static final int THUMBNAIL_SIZE = 150;
	private static final int MAX_FULL_SIZE = 2048;
	private static final int TIMEOUT = 30000;

	/**
	 * Static, so every ImageLoader shares these three threads; daemon threads don't keep the
	 * process alive.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	// The source each ImageView should show last, so a recycled view isn't given an older image.
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this(context, DEFAULT_FOLDER);
	}

	public ImageLoader(Context context, String folder) {
		cacheDir = new File(context.getCacheDir(), folder);
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView, ProgressBar progressBar, boolean thumbnail) {
		load(url, false, imageView, progressBar, thumbnail);
	}

	public void DisplayImageFile(String path, ImageView imageView, ProgressBar progressBar, boolean thumbnail) {
		load(path, true, imageView, progressBar, thumbnail);
	}

	private void load(final String source, final boolean isFile, final ImageView imageView,
			final ProgressBar progressBar, final boolean thumbnail) {
		// Recorded before the task starts, so a later call for the same view replaces this source
		// and the older result is dropped.
		imageViews.put(imageView, source);
		imageView.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = isFile ? new File(source) : getCachedFile(source);
					// decode returns null for a file BitmapFactory cannot read, which leaves the
					// view empty.
					bitmap = decode(file, thumbnail ? THUMBNAIL_SIZE : MAX_FULL_SIZE);
				} catch (IOException e) {
					Log.e(TAG, "Image not loaded: " + source + " " + e);
				}
				final Bitmap result = bitmap;
				// Views may only be changed on the main thread, hence the post through the
				// main-looper handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A stale result neither sets the image nor hides the progress bar, which
						// belongs to the newer request.
						if (source.equals(imageViews.get(imageView))) {
							if (result != null) {
								imageView.setImageBitmap(result);
							}
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	// Returns the cached file for the URL, downloading it first when it is not cached yet.
	private File getCachedFile(String url) throws IOException {
		// The file name is the URL's hashCode, so the same URL maps to the same file on every
		// call.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			return file;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Written to a temporary file first so a broken download never stays in the cache.
		File temp = new File(cacheDir, file.getName() + ".tmp");
		try {
			int code = connection.getResponseCode();
			// Any status other than 200 fails the load without creating the cache file.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		// Only a completed download is renamed into place, so file.exists() above means a whole
		// image.
		if (!temp.renameTo(file)) {
			throw new IOException("Cannot write " + file);
		}
		return file;
	}

	// Decodes the file, halving the size while a side is larger than maxSize.
	private Bitmap decode(File file, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int sampleSize = 1;
		// Example: a 5000x3000 image with maxSize 2048 steps through 1, 2 and 4; at 4 it is
		// 1250x750, so it decodes at a quarter size. A 600x400 thumbnail with 150 also ends at 4,
		// giving 150x100.
		while (bounds.outWidth / sampleSize > maxSize || bounds.outHeight / sampleSize > maxSize) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
