package com.lorritia.smartnotice.bitmap;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Creates and hands out named FileCaches, each in its own directory under the app's cache
 * directory. getInstance returns null until initialize has been called.
 */
public class FileCacheFactory
{
	private static FileCacheFactory _instance;

	private File _cacheBaseDir;
	private HashMap<String, FileCache> _cacheMap = new HashMap<String, FileCache>();

	/**
	 * Initialize. Later calls keep the first instance.
	 * 
	 * @param context
	 *            Context.
	 */
	public static synchronized void initialize(Context context)
	{
		if (_instance == null)
		{
			_instance = new FileCacheFactory(context);
		}
	}

	public static synchronized FileCacheFactory getInstance()
	{
		return _instance;
	}

	private FileCacheFactory(Context context)
	{
		_cacheBaseDir = new File(context.getCacheDir(), "filecache");
	}

	/**
	 * Create file cache.
	 * 
	 * @param cacheName
	 *            Cache name.
	 * @param maxKbSizes
	 *            Max size in kilobytes.
	 * @return File cache.
	 * @throws FileCacheAleadyExistException
	 *             If a cache with this name was already created.
	 */
	public synchronized FileCache create(String cacheName, int maxKbSizes)
			throws FileCacheAleadyExistException
	{
		if (_cacheMap.containsKey(cacheName))
		{
			throw new FileCacheAleadyExistException("FileCache[" + cacheName
					+ "] already exists");
		}
		FileCache fileCache = new FileCacheImpl(new File(_cacheBaseDir,
				cacheName), maxKbSizes);
		_cacheMap.put(cacheName, fileCache);
		return fileCache;
	}

	/**
	 * Get file cache.
	 * 
	 * @param cacheName
	 *            Cache name.
	 * @return File cache.
	 * @throws FileCacheNotFoundException
	 *             If no cache with this name was created.
	 */
	public synchronized FileCache get(String cacheName)
			throws FileCacheNotFoundException
	{
		FileCache fileCache = _cacheMap.get(cacheName);
		if (fileCache == null)
		{
			throw new FileCacheNotFoundException("FileCache[" + cacheName
					+ "] not found");
		}
		return fileCache;
	}

	public synchronized boolean has(String cacheName)
	{
		return _cacheMap.containsKey(cacheName);
	}

	/**
	 * Forget a file cache, so that create makes it anew.
	 * 
	 * @param cacheName
	 *            Cache name.
	 */
	public synchronized void remove(String cacheName)
	{
		_cacheMap.remove(cacheName);
	}
}
