package com.lorritia.smartnotice.bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keyed file store. get returns null on a miss, so callers must check before use. put accepts a
 * file, a stream or a ByteProvider. Only put declares IOException; remove and clear declare no
 * checked exceptions.
 */
public interface FileCache
{
	/**
	 * Get cached file.
	 * 
	 * @param key
	 *            Key.
	 * @return Cached file. If there isn't cached, return null.
	 */
	public FileEntry get(String key);

	/**
	 * Put file.
	 * 
	 * @param key
	 *            Key.
	 * @param file
	 *            Content file.
	 * @param isCopy
	 *            Is copy.
	 * 
	 * @throws IOException
	 */
	public void put(String key, File file, boolean isCopy) throws IOException;

	/**
	 * Put input stream.
	 * 
	 * @param key
	 *            Key.
	 * @param input
	 *            Input stream.
	 * 
	 * @throws IOException
	 */
	public void put(String key, InputStream input) throws IOException;

	/**
	 * Put byte provider.
	 * 
	 * @param key
	 *            Key.
	 * @param byteProvider
	 *            Byte provider.
	 * 
	 * @throws IOException
	 */
	public void put(String key, ByteProvider byteProvider) throws IOException;

	/**
	 * Remove file cache.
	 * 
	 * @param key
	 *            Key.
	 */
	public void remove(String key);

	/**
	 * Clear.
	 */
	public void clear();
}
