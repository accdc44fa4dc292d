package com.lorritia.smartnotice.bitmap;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Keyed bitmap cache. getBitmap can return null on a miss. The implementations here either keep
 * bitmaps in memory or keep nothing.
 */
public interface ImageCache
{
	/**
	 * Add bitmap image.
	 * 
	 * @param key
	 *            Key.
	 * @param bitmap
	 *            Bitmap image.
	 */
	public void addBitmap(String key, Bitmap bitmap);

	/**
	 * Add bitmap image.
	 * 
	 * @param key
	 *            Key.
	 * @param bitmapFile
	 *            Bitmap image file.
	 */
	public void addBitmap(String key, File bitmapFile);

	/**
	 * Get bitmap.
	 * 
	 * @param key
	 *            Key.
	 * @return Bitmap.
	 */
	public Bitmap getBitmap(String key);

	/**
	 * Clear all entries.
	 */
	public void clear();
}
