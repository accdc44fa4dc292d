package com.lorritia.smartnotice.bitmap;

import java.io.File;

/**
 * One cached file, as returned by FileCache.get.
 */
public class FileEntry
{
	private File _file;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            Cached file.
	 */
	public FileEntry(File file)
	{
		_file = file;
	}

	/**
	 * Get cached file.
	 * 
	 * @return Cached file.
	 */
	public File getFile()
	{
		return _file;
	}
}
