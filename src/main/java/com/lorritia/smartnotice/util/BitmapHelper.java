/*
 * Fetches images over HTTP, keeps the raw bytes in named file caches from FileCacheFactory, and
 * decodes them into Bitmaps for image views. The view-facing methods each start a background
 * thread, turn the address into a cache key with Uri.encode, and ask the shared FileCacheFactory
 * singleton whether that key exists. On a miss they fetch the image twice: once into the cache
 * through saveBitmapCache and once to decode it directly. On a hit they decode the cached file.
 * The result is then posted to the UI thread with runOnUiThread. Some paths call initialize first,
 * while others do nothing when getInstance returns null.
 */
package com.lorritia.smartnotice.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bitmap.FileCache;
import com.lorritia.smartnotice.bitmap.FileCacheAleadyExistException;
import com.lorritia.smartnotice.bitmap.FileCacheFactory;
import com.lorritia.smartnotice.bitmap.FileCacheNotFoundException;
import com.lorritia.smartnotice.bitmap.FileEntry;
import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.view.ResizableImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapHelper {
	/**
	 * Decodes the response stream with inSampleSize set to size, so a size of 2 turns a 1600x1200
	 * image into about 800x600. When isResize is set, only the top half is kept: an 800x600 result
	 * is cut from (0,0) to 800x300. Returns null on a malformed address, an IO error, or data the
	 * decoder cannot read.
	 */
	public static Bitmap asyncWithBitmap(final Activity act,
			final String fileurl, final int size, String fname,
			boolean isResize) {
		URL fileUrl = null;
		try {
			fileUrl = new URL(fileurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		Bitmap reImgBit = null;
		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = size;
			reImgBit = BitmapFactory.decodeStream(is, null, options);

			// decodeStream gives null for data that is not an image; the finally block still
			// disconnects on this early return.
			if (reImgBit == null) {
				return reImgBit;
			}
			int height = reImgBit.getHeight();
			LogUtil.w(Global.TAG, "height : " + height);
			if (isResize) {
				reImgBit = Bitmap.createBitmap(reImgBit, 0, 0,
						reImgBit.getWidth(), height / 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return reImgBit;
	}

	// Loads on the caller's thread: the push service calls it from its worker thread.
	public static Bitmap getReplyUserImage(final String fileurl) {
		Bitmap bit = null;
		// A null or empty address returns null without opening a connection.
		if (fileurl != null && !fileurl.equals("")) {
			bit = BitmapHelper.asyncWithBitmap(fileurl);
		}
		return bit;
	}

	/**
	 * Full-resolution variant with no cropping and 30-second timeouts instead of 15.
	 */
	public static Bitmap asyncWithBitmap(final String fileurl) {
		URL fileUrl = null;
		try {
			fileUrl = new URL(fileurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection conn = null;
		Bitmap reImgBit = null;
		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			reImgBit = BitmapFactory.decodeStream(is, null, options);

			if (reImgBit == null) {
				return reImgBit;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return reImgBit;
	}

	/**
	 * The cache size is one eighth of the maximum heap in kilobytes; with a 256 MB heap that is
	 * 262144 / 8 = 32768. A cache named after the key is created first, and then the response body
	 * is stored in it under that same key.
	 */
	public static void saveBitmapCache(String fileurl, String fname) {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		try {
			LogUtil.w(Global.TAG, "Create the FileCache : " + fname);
			LogUtil.w(Global.TAG, "cacheSize : " + cacheSize);
			LogUtil.d(Global.TAG, "fileUrl : " + fileurl);
			// create throws FileCacheAleadyExistException when the name is taken; the catch at the
			// end then skips the download entirely.
			FileCache fileCache = FileCacheFactory.getInstance().create(fname,
					cacheSize);
			URL fileUrl = null;
			try {
				fileUrl = new URL(fileurl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) fileUrl.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(20000);
				conn.connect();

				InputStream is = conn.getInputStream();
				fileCache.put(fname, is);

			} catch (IOException e) {
				e.printStackTrace();
				// Without its file the cache would stand as a hit, so the next load downloads again.
				FileCacheFactory.getInstance().remove(fname);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

		} catch (FileCacheAleadyExistException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Looks up the cache named fname, then the entry with the same key, and decodes its file with
	 * the same sampling and half-height crop as the network path. Returns null when the cache,
	 * entry or file is absent, the file cannot be opened, or decoding fails.
	 */
	public static Bitmap getCacheFile(String fname, int size, boolean isResize) {
		LogUtil.w(Global.TAG, "Use the FileCache : " + fname);
		try {
			FileCache fileCache = FileCacheFactory.getInstance().get(fname);
			FileEntry fileEntity = fileCache.get(fname);
			if (fileEntity == null) {
				return null;
			}
			File cacheFile = fileEntity.getFile();
			if (cacheFile == null) {
				return null;
			}
			LogUtil.d(Global.TAG, "cacheFile : " + cacheFile.getName());
			FileInputStream fis = new FileInputStream(cacheFile);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = size;
			Bitmap reImgBit = BitmapFactory.decodeStream(fis, null, options);

			if (reImgBit == null) {
				return null;
			}

			int height = reImgBit.getHeight();
			LogUtil.i(Global.TAG, "height : " + height);
			if (isResize) {
				reImgBit = Bitmap.createBitmap(reImgBit, 0, 0,
						reImgBit.getWidth(), height / 2);
			}

			return reImgBit;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FileCacheNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing for a null or empty address, leaving the view as it was. Otherwise it ends with
	 * either the decoded image or the basics_photo placeholder.
	 */
	public static void getBitmap(final ImageView img, final String fileurl,
			final Activity act, final int resize, final boolean isResizable) {
		if (fileurl != null && !fileurl.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					Bitmap bit;
					// The cache key is the whole address, encoded as a file name, so a/x/photo.jpg
					// and b/photo.jpg are kept apart.
					String fname = Uri.encode(fileurl);
					// A screen restored in a new process, or opened from a push, can come before
					// the home screen that sets the cache up.
					FileCacheFactory.initialize(act);
					// On a miss, the bytes are written to the cache first, and the bitmap is then
					// decoded from a second download rather than from the cache file.
					if (!FileCacheFactory.getInstance().has(fname)) {
						BitmapHelper.saveBitmapCache(fileurl, fname);
						bit = BitmapHelper.asyncWithBitmap(act, fileurl,
								resize, fname, isResizable);
					} else {
						bit = BitmapHelper.getCacheFile(fname, resize,
								isResizable);
					}
					final Bitmap bitmap = bit;
					// The decode runs on the worker thread, but the view may only be changed on
					// the UI thread, so only the final setter is posted there.
					act.runOnUiThread(new Runnable() {
						public void run() {
							if (bitmap != null) {
								img.setImageBitmap(bitmap);
							} else {
								img.setImageResource(R.drawable.basics_photo);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Unlike the ImageView overload, this does not call initialize. If the factory instance is
	 * null, the thread ends without loading, and a failed load leaves the view unchanged instead
	 * of showing a placeholder.
	 */
	public static void getBitmap(final ResizableImageView img,
			final String fileurl, final Activity act, final int resize,
			final boolean isResizable) {
		if (fileurl != null && !fileurl.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					String fname = Uri.encode(fileurl);
					FileCacheFactory fcf = FileCacheFactory.getInstance();
					if (fcf != null) {
						Bitmap bit;
						if (!fcf.has(fname)) {
							BitmapHelper.saveBitmapCache(fileurl, fname);
							bit = BitmapHelper.asyncWithBitmap(act, fileurl,
									resize, fname, isResizable);
						} else {
							bit = BitmapHelper.getCacheFile(fname, resize,
									isResizable);
						}
						final Bitmap bitmap = bit;
						act.runOnUiThread(new Runnable() {
							public void run() {
								if (bitmap != null) {
									img.setImageBitmap(bitmap);
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Same flow as the ImageView getBitmap, except that a null result leaves the view unchanged.
	 */
	public static void getContentImage(final ImageView img,
			final String fileurl, final Activity act, final int resize,
			final boolean isResizable) {
		if (fileurl != null && !fileurl.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					String fname = Uri.encode(fileurl);
					Bitmap bit;
					FileCacheFactory.initialize(act);
					if (!FileCacheFactory.getInstance().has(fname)) {
						BitmapHelper.saveBitmapCache(fileurl, fname);
						bit = BitmapHelper.asyncWithBitmap(act, fileurl,
								resize, fname, isResizable);
					} else {
						bit = BitmapHelper.getCacheFile(fname, resize,
								isResizable);
					}
					final Bitmap bitmap = bit;
					act.runOnUiThread(new Runnable() {
						public void run() {
							if (bitmap != null) {
								img.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Loads the image at full size without cropping and shows it through a BitmapRoundDrawable
	 * built around the view. The thread returns without touching the view when the factory has no
	 * instance yet.
	 */
	public static void getUserImage(final ImageView img, final String fileurl,
			final Activity act) {
		if (fileurl != null && !fileurl.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap;
					String fname = Uri.encode(fileurl);
					FileCacheFactory fcf = FileCacheFactory.getInstance();
					int resize = 1;
					if (fcf != null) {
						if (!fcf.has(fname)) {
							BitmapHelper.saveBitmapCache(fileurl, fname);
							bitmap = BitmapHelper.asyncWithBitmap(act, fileurl,
									resize, fname, false);
						}else{
							bitmap = BitmapHelper.getCacheFile(fname, resize, false);
						}
					} else {
						return;
					}
					final Bitmap roundBit = bitmap;

					act.runOnUiThread(new Runnable() {
						public void run() {
							if (roundBit != null) {
								BitmapRoundDrawable brd = new BitmapRoundDrawable(
										roundBit, img);
								img.setImageDrawable(brd);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Unlike the other loaders, this one has no guard for a null or empty address. On a miss it
	 * decodes from the network before filling the cache, and when no image results it shows the
	 * time_register resource.
	 */
	public static void getMobileRegister(final ImageView img,
			final String fileurl, final Activity act) {
		LogUtil.d(Global.TAG, "mobileregister fileUrl: " + fileurl);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap;
				String fname = Uri.encode(fileurl);
				int resize = 1;
				FileCacheFactory.initialize(act);
				if (!FileCacheFactory.getInstance().has(fname)) {
					bitmap = BitmapHelper.asyncWithBitmap(act, fileurl, resize,
							fname, false);
					BitmapHelper.saveBitmapCache(fileurl, fname);
				} else {
					bitmap = BitmapHelper.getCacheFile(fname, resize, false);
				}
				final Bitmap bit = bitmap;
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (bit != null) {
							img.setImageBitmap(bit);
						} else {
							Bitmap bit = BitmapFactory.decodeResource(act.getResources(),
									R.drawable.time_register);
							img.setImageBitmap(bit);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reads the source size from options.outWidth and outHeight and returns a power of two. For a
	 * 4000x3000 source and a 1000x750 request, the first loop stops at 2 because 1500/2 is not
	 * above 750. The pixel total is then 12,000,000 / 2 = 6,000,000. That is halved twice to reach
	 * the cap of 1,500,000, so the result is 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 이미지의 높이와 넓이를 가져옴
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// 이미지의 높이나 넓이가 우리가 필요로 하는 곳보다 높다면
		if (height > reqHeight || width > reqWidth) {

			// Comparing halves keeps both sampled sides at or above the request after the first
			// loop, because doubling stops before either half drops to the target.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// inSampleSize의 2승씩 증가 시키면서 가장 근적한 값을 return 한다.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			// The pixel count is divided by inSampleSize once, not by its square, so the second
			// loop usually doubles the factor further.
			long totalPixels = width * height / inSampleSize;

			// 이미지화에 필요한 목표 넓이의 2배의 픽셀 넓이를 초과할 수 없습니다.
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Each pass halves the tracked count and doubles the factor, and the loop stops once
			// the count is no longer above twice the requested area.
			while (totalPixels > totalReqPixelsCap) {
				totalPixels /= 2;
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
