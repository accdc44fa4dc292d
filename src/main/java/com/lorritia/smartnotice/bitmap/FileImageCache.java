package com.lorritia.smartnotice.bitmap;

import android.graphics.Bitmap;

import java.io.File;

/**
 * File image cache. All operations are no-ops.
 * 
 * @see ImageCache
 */
public class FileImageCache implements ImageCache
{

	/**
	 * Constructor.
	 * 
	 * @param cacheName
	 *            Cache name.
	 */
	public FileImageCache(String cacheName)
	{
	}

	/**
	 * Discards the bitmap, so nothing added here is ever returned.
	 */
	@Override
	public void addBitmap(String key, Bitmap bitmap)
	{
	}

	@Override
	public void addBitmap(String key, File bitmapFile)
	{
	}

	@Override
	public Bitmap getBitmap(String key)
	{
		// Always null, so every lookup is a miss that callers must handle.
		return null;
	}

	@Override
	public void clear()
	{
	}
}
