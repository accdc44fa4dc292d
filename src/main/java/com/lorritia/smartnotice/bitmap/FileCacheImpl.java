/*
 * Stores each entry as a file named by its key in one directory. After each put, it deletes files
 * by oldest modification time until their total size is within the limit. get returns a FileEntry
 * that wraps the file, or null if no file exists. remove and clear only delete files and do not
 * trim.
 */
package com.lorritia.smartnotice.bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache kept in one directory, one file per key. When the files together exceed the size
 * limit, the oldest are deleted first.
 * 
 * @see FileCache
 */
public class FileCacheImpl implements FileCache
{
	private File _cacheDir;
	private long _maxBytes;

	/**
	 * Constructor.
	 * 
	 * @param cacheDir
	 *            Cache directory.
	 * @param maxKbSizes
	 *            Max size in kilobytes.
	 */
	public FileCacheImpl(File cacheDir, int maxKbSizes)
	{
		_cacheDir = cacheDir;
		// The cast to long comes before the multiply, so large limits do not overflow int; for
		// example, 2,097,152 KB times 1024 is 2^31, one past Integer.MAX_VALUE.
		_maxBytes = (long) maxKbSizes * 1024;
		if (!_cacheDir.exists())
		{
			// If mkdirs fails, the constructor still succeeds, and the failure shows up later as
			// an IOException from put.
			_cacheDir.mkdirs();
		}
	}

	@Override
	public FileEntry get(String key)
	{
		// The key is used as the file name as it stands, and existence is checked at call time, so
		// a later trim or remove can still delete the file behind a returned entry.
		File file = new File(_cacheDir, key);
		if (!file.exists())
		{
			return null;
		}
		return new FileEntry(file);
	}

	@Override
	public void put(String key, File file, boolean isCopy) throws IOException
	{
		File target = new File(_cacheDir, key);
		// When not copying, a cheap rename is tried first. If renameTo fails (for example across
		// file systems), the bytes are copied and the source is deleted, so the caller sees a move
		// either way.
		if (isCopy || !file.renameTo(target))
		{
			InputStream input = new FileInputStream(file);
			try
			{
				write(target, input);
			}
			finally
			{
				input.close();
			}
			if (!isCopy)
			{
				file.delete();
			}
		}
		// Trimming runs after the new file is written, so the new file counts toward the limit; it
		// is the newest, so it is deleted only if older files alone cannot bring the total under
		// the limit.
		trim();
	}

	@Override
	public void put(String key, InputStream input) throws IOException
	{
		write(new File(_cacheDir, key), input);
		trim();
	}

	@Override
	public void put(String key, ByteProvider byteProvider) throws IOException
	{
		// The caller's ByteProvider writes into the stream, and the stream is closed here even if
		// writeTo throws.
		OutputStream output = new FileOutputStream(new File(_cacheDir, key));
		try
		{
			byteProvider.writeTo(output);
		}
		finally
		{
			output.close();
		}
		trim();
	}

	@Override
	public void remove(String key)
	{
		new File(_cacheDir, key).delete();
	}

	@Override
	public void clear()
	{
		File[] files = _cacheDir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			file.delete();
		}
	}

	private void write(File target, InputStream input) throws IOException
	{
		OutputStream output = new FileOutputStream(target);
		try
		{
			// Copies in 8 KB chunks and writes only the bytes each read returned, so a short final
			// read writes no stale bytes.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, read);
			}
		}
		finally
		{
			output.close();
		}
	}

	/**
	 * Deletes the oldest files until the total fits the size limit.
	 */
	private void trim()
	{
		File[] files = _cacheDir.listFiles();
		if (files == null)
		{
			return;
		}
		long total = 0;
		for (File file : files)
		{
			total += file.length();
		}
		// Example: with a 100 KB limit and files of 60, 50 and 30 KB (oldest first), the total of
		// 140 drops to 80 after the 60 KB file is deleted, and the loop stops.
		while (total > _maxBytes)
		{
			File oldest = null;
			for (File file : files)
			{
				// The files array is a snapshot, so exists() skips files already deleted in
				// earlier passes of the loop.
				if (file.exists() && (oldest == null || file.lastModified() < oldest.lastModified()))
				{
					oldest = file;
				}
			}
			if (oldest == null)
			{
				// Nothing is left to delete, so it stops here to keep the loop from running
				// forever.
				return;
			}
			total -= oldest.length();
			oldest.delete();
		}
	}
}
