package com.lorritia.smartnotice.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * Memory image cache.
 * 
 * @see ImageCache
 */
public class MemoryImageCache implements ImageCache
{

	private LruCache<String, Bitmap> _lruCache;

	/**
	 * Constructor.
	 * 
	 * @param maxImageCacheCount
	 *            Max image cache count.
	 */
	public MemoryImageCache(int maxImageCacheCount)
	{
		// With the default sizeOf each bitmap counts as 1, so the limit is a count of bitmaps, not
		// bytes. LruCache rejects a limit of zero or less.
		_lruCache = new LruCache<String, Bitmap>(maxImageCacheCount);
	}

	/**
	 * Add lru cache
	 * 
	 * @param key
	 *            Key.
	 * @param bitmap
	 *            Bitmap image.
	 */
	@Override
	public void addBitmap(String key, Bitmap bitmap)
	{
		// LruCache throws on a null value, so a null bitmap is skipped instead of cached. Putting
		// an existing key replaces its bitmap.
		if (bitmap != null)
		{
			_lruCache.put(key, bitmap);
		}
	}

	/**
	 * Add lru cache
	 * 
	 * @param key
	 *            Key.
	 * @param bitmapFile
	 *            Bitmap file.
	 */
	@Override
	public void addBitmap(String key, File bitmapFile)
	{
		if (bitmapFile != null && bitmapFile.exists())
		{
			// Decodes at full resolution with default options.
			Bitmap bitmap = BitmapFactory
					.decodeFile(bitmapFile.getAbsolutePath());

			// decodeFile returns null for undecodable files
			if (bitmap != null)
			{
				_lruCache.put(key, bitmap);
			}
		}
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		// Returns null on a miss. A hit also marks the entry as most recently used, so it is
		// evicted last.
		return _lruCache.get(key);
	}

	@Override
	public void clear()
	{
		_lruCache.evictAll();
	}
}
