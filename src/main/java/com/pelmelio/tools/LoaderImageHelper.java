/*
 * Loads Drawables by URL, trying a soft-reference memory cache first, then a decodable file in
 * ViewUtil's image directory, then a network download that is saved back to that directory. File
 * reads and downloads run on a five-thread pool owned by the instance. Each call creates Handlers
 * on the calling thread, so listener callbacks arrive on that thread's looper after the call has
 * returned. The two listener interfaces differ only by an extra listPosition. Two of the four
 * entry points also record pending URLs in urls and drop repeats, and shutdownPool ends the pool
 * for every later call.
 */
package com.pelmelio.tools;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderImageHelper {

	/**
	 * Entries are stored under the local file path when the image was read from or saved to a
	 * file, and under the URL otherwise. Soft references let entries be collected under memory
	 * pressure. The pool's threads write it while the caller reads it, so it is synchronized.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	/**
	 * Fixed pool of POOL_SIZE threads that runs every file decode and download; runInPool lets
	 * outside work share the same threads and queue.
	 */
	private ExecutorService executorService;
	/**
	 * URLs with a request pending in the two deduplicating entry points; entries are added in the
	 * entry point and removed in handleMessage on the caller's looper, and the set is a plain
	 * HashSet.
	 */
	private HashSet<String> urls;
	private static final int POOL_SIZE = 5;
	private String tag;

	public LoaderImageHelper(String tag) {
		this.tag = tag;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		urls = new HashSet<String>();
		// One pool per instance, whose threads stay alive until shutdownPool is called.
		executorService = Executors.newFixedThreadPool(POOL_SIZE);
	}

	/**
	 * Reads the stream to its end into memory in 1024-byte chunks, so the whole encoded image is
	 * held at once before decoding; a 2500-byte body takes reads of 1024, 1024 and 452 bytes, then
	 * -1 ends the loop. The input stream is left open for the caller to close.
	 */
	private byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			return out.toByteArray();
		} finally {
			out.close();
		}

	}

	/**
	 * Runs on a pool thread: fetches the whole body from the URL, then passes the bytes and
	 * widthHeight to BitmapUtil.decodeImage. Any Throwable, including a malformed URL, an I/O
	 * failure or an OutOfMemoryError, is printed and turned into a null return, which the callers
	 * route to the error handler.
	 */
	private Drawable loadImageFromUrl(String imageUrl, int widthHeight) {
		InputStream inputStream = null;
		try {
			URL url = new URL(imageUrl);
			inputStream = url.openStream();
			return BitmapUtil.decodeImage(getBytes(inputStream), widthHeight);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The null check covers a failure before openStream returned.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null both when no entry exists and when the soft reference has been cleared. Keys
	 * are what the workers stored: the image file path, or the URL when no file was written.
	 */
	public Drawable getImageCacheDrawable(String key) {
		SoftReference<Drawable> drawableReference = imageCache.get(key);
		if (drawableReference != null) {
			return drawableReference.get();
		} else {
			return null;
		}
	}

	/**
	 * Tasks share the queue and five threads with image loading, so long tasks delay image
	 * callbacks.
	 */
	public void runInPool(Runnable run) {
		executorService.execute(run);
	}

	/**
	 * Queued tasks still run, but the executor rejects any later execute, including those from the
	 * load methods, because this instance never creates a new pool.
	 */
	public void shutdownPool() {
		executorService.shutdown();
	}

	/**
	 * Deduplicating variant for OnHierarchyImageLoadListener. A null or empty URL returns with no
	 * callback at all.
	 */
	public void startService(final String imageUrl, final int widthHeight, final int position,
			final int listPosition, final OnHierarchyImageLoadListener onImageLoadListener) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		// While a request for this URL is pending, a second call returns without scheduling work
		// or ever calling its own listener; only the first caller's position values get a
		// callback.
		if (urls.contains(imageUrl)) {
			return;
		} else {
			urls.add(imageUrl);
		}
		try {
			// Created with the no-argument constructor, so it binds to the calling thread's
			// Looper, and a thread without a Looper throws here. Because sendMessage always
			// queues, even a memory hit reaches the listener only after this method returns.
			final Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (onImageLoadListener != null) {
						ImageResult result = (ImageResult) msg.obj;
						// The URL is released before the listener runs, so the listener may
						// request the same URL again.
						urls.remove(imageUrl);
						onImageLoadListener.onImageLoad(result.drawable, result.path, position, listPosition);
					}
				}
			};
			final Handler mErrorHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					// msg.obj is the requested URL, which onError receives as its path argument.
					String error = msg.obj.toString();
					urls.remove(imageUrl);
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(error, position, listPosition);
					}
				}
			};
			// Looked up by URL, while workers store under the file path whenever a file was
			// written; a hit therefore comes only from a URL string that equals a stored key, such
			// as a download whose save failed.
			SoftReference<Drawable> drawableReferece = imageCache.get(imageUrl);
			final String imageDir = ViewUtil.getImageDirectory();
			// Remote URLs get the widthHeight value as a prefix, because it changes how BitmapUtil
			// decodes them. If getImageName gives "a.jpg" and widthHeight is 2, the file is "2a.jpg". A
			// URL already inside the image directory keeps its name.
			final String imageName = (imageUrl.indexOf(imageDir) == -1) ? widthHeight + ViewUtil.getImageName(imageUrl) : ViewUtil.getImageName(imageUrl);
			if (drawableReferece != null && drawableReferece.get() != null) {
				mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawableReferece.get(), imageUrl)));
			} else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDir + imageName)) {
				runInPool(new Runnable() {
					public void run() {
						String imagePath = imageDir + imageName;
						Drawable drawable = null;
						try {
							// createFromPath returns null for a file it cannot decode, and a
							// caught OutOfMemoryError also leaves drawable null, so both reach the
							// error handler.
							drawable = BitmapDrawable.createFromPath(imagePath);
						} catch (OutOfMemoryError oome) {
							oome.printStackTrace();
						}
						if (drawable != null) {
							// Stored under the file path, which is the key getImageCacheDrawable
							// callers must use for this image.
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			} else {
				// Network branch, taken when there is no memory hit and either no SD card or no
				// existing file.
				runInPool(new Runnable() {
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, widthHeight);
						if (drawable != null) {
							String imagePath = null;
							if (ViewUtil.isSdCardExist()) {
								// The decoded drawable is turned back into a Bitmap and written as
								// imageName; a null return means no file was saved.
								imagePath = ViewUtil.saveImageFile(imageDir, BitmapUtil.drawableToBitmap(drawable),
										imageName);
							}
							// Without a saved file the URL becomes both the cache key and the path
							// reported to the listener, so the next request for that URL can be a
							// memory hit.
							if (imagePath == null) {
								imagePath = imageUrl;
							}
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Same lookup order as the method above, for OnImageLoadListener, but without urls tracking:
	 * every call for the same URL schedules its own task and gets its own callback.
	 */
	public void startService(final String imageUrl, final int widthHeight, final int position,
			final OnImageLoadListener onImageLoadListener) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		try {
			final Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (onImageLoadListener != null) {
						ImageResult result = (ImageResult) msg.obj;
						onImageLoadListener.onImageLoad(result.drawable, result.path, position);
					}
				}
			};
			final Handler mErrorHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					String error = msg.obj.toString();
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(error, position);
					}
				}
			};
			SoftReference<Drawable> drawableReferece = imageCache.get(imageUrl);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (imageUrl.indexOf(imageDir) == -1) ? widthHeight + ViewUtil.getImageName(imageUrl) : ViewUtil.getImageName(imageUrl);
			if (drawableReferece != null && drawableReferece.get() != null) {
				mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawableReferece.get(), imageUrl)));
			} else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDir + imageName)) {
				runInPool(new Runnable() {
					public void run() {
						String imagePath = imageDir + imageName;
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(imagePath);
						} catch (OutOfMemoryError oome) {
							oome.printStackTrace();
						}
						if (drawable != null) {
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			} else {
				runInPool(new Runnable() {
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, widthHeight);
						if (drawable != null) {
							String imagePath = null;
							if (ViewUtil.isSdCardExist()) {
								imagePath = ViewUtil.saveImageFile(imageDir, BitmapUtil.drawableToBitmap(drawable),
										imageName);
							}
							if (imagePath == null) {
								imagePath = imageUrl;
							}
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Same lookup order for OnHierarchyImageLoadListener without the pending-URL check, so
	 * repeated calls for one URL each load and each receive a callback.
	 */
	public void startSynchronizedService(final String imageUrl, final int widthHeight,
			final int position, final int listPosition, final OnHierarchyImageLoadListener onImageLoadListener) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		try {
			final Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (onImageLoadListener != null) {
						ImageResult result = (ImageResult) msg.obj;
						onImageLoadListener.onImageLoad(result.drawable, result.path, position, listPosition);
					}
				}
			};
			final Handler mErrorHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					String error = msg.obj.toString();
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(error, position, listPosition);
					}
				}
			};
			SoftReference<Drawable> drawableReferece = imageCache.get(imageUrl);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (imageUrl.indexOf(imageDir) == -1) ? widthHeight + ViewUtil.getImageName(imageUrl) : ViewUtil.getImageName(imageUrl);
			if (drawableReferece != null && drawableReferece.get() != null) {
				mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawableReferece.get(), imageUrl)));
			} else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDir + imageName)) {
				runInPool(new Runnable() {
					public void run() {
						String imagePath = imageDir + imageName;
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(imagePath);
						} catch (OutOfMemoryError oome) {
							oome.printStackTrace();
						}
						if (drawable != null) {
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			} else {
				runInPool(new Runnable() {
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, widthHeight);
						if (drawable != null) {
							String imagePath = null;
							if (ViewUtil.isSdCardExist()) {
								imagePath = ViewUtil.saveImageFile(imageDir, BitmapUtil.drawableToBitmap(drawable),
										imageName);
							}
							if (imagePath == null) {
								imagePath = imageUrl;
							}
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Uses the same lookup order with the in-flight check. A duplicate URL is dropped until its
	 * success or error message is handled.
	 */
	public void startSynchronizedService(final String imageUrl, final int widthHeight, final int position, final OnImageLoadListener onImageLoadListener) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return;
		}
		if (urls.contains(imageUrl)) {
			return;
		} else {
			urls.add(imageUrl);
		}
		try {
			final Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (onImageLoadListener != null) {
						ImageResult result = (ImageResult) msg.obj;
						urls.remove(imageUrl);
						onImageLoadListener.onImageLoad(result.drawable, result.path, position);
					}
				}
			};
			final Handler mErrorHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					String error = msg.obj.toString();
					// Released before onError, so a retry made from the listener is not dropped.
					urls.remove(imageUrl);
					if (onImageLoadListener != null) {
						onImageLoadListener.onError(error, position);
					}
				}
			};
			SoftReference<Drawable> drawableReferece = imageCache.get(imageUrl);
			final String imageDir = ViewUtil.getImageDirectory();
			final String imageName = (imageUrl.indexOf(imageDir) == -1) ? widthHeight + ViewUtil.getImageName(imageUrl) : ViewUtil.getImageName(imageUrl);
			if (drawableReferece != null && drawableReferece.get() != null) {
				mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawableReferece.get(), imageUrl)));
			} else if (ViewUtil.isSdCardExist() && ViewUtil.existFile(imageDir + imageName)) {
				runInPool(new Runnable() {
					public void run() {
						String imagePath = imageDir + imageName;
						Drawable drawable = null;
						try {
							drawable = BitmapDrawable.createFromPath(imagePath);
						} catch (OutOfMemoryError oome) {
							oome.printStackTrace();
						}
						if (drawable != null) {
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			} else {
				runInPool(new Runnable() {
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, widthHeight);
						if (drawable != null) {
							String imagePath = null;
							if (ViewUtil.isSdCardExist()) {
								imagePath = ViewUtil.saveImageFile(imageDir, BitmapUtil.drawableToBitmap(drawable),
										imageName);
							}
							if (imagePath == null) {
								imagePath = imageUrl;
							}
							imageCache.put(imagePath, new SoftReference<Drawable>(drawable));
							mHandler.sendMessage(mHandler.obtainMessage(0, new ImageResult(drawable, imagePath)));
						} else {
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage(0, imageUrl));
						}
					}
				});
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Callbacks for callers that place an image by both an item position and a list position; both
	 * values come back unchanged from the request.
	 */
	public interface OnHierarchyImageLoadListener {
		/**
		 * path is the cache key of the delivered image: the file path, or the URL when no file was
		 * written or the memory hit was keyed by URL.
		 */
		void onImageLoad(Drawable drawable, String path, int position, int listPosition);
		/**
		 * Here path carries the requested URL rather than a file path.
		 */
		void onError(String path, int position, int listPosition);
	}

	public interface OnImageLoadListener {
		void onImageLoad(Drawable drawable, String path, int position);
		void onError(String path, int position);
	}

	/**
	 * Carries the drawable and its key from a pool thread to the success handler in Message.obj.
	 */
	class ImageResult {
		public Drawable drawable;
		public String path;

		public ImageResult(Drawable drawable, String path) {
			this.drawable = drawable;
			this.path = path;
		}
	}
}
