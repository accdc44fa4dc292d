/*
 * Checked exception that logs its message at error level when constructed.
 */
package com.lorritia.smartnotice.bitmap;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.LogUtil;

public class FileCacheAleadyExistException extends Exception
{
	public FileCacheAleadyExistException(String msg)
			throws FileCacheAleadyExistException
	{
		super(msg);
		// Logging happens at creation, before any throw or catch.
		LogUtil.e(Global.TAG, "FileCacheAleadyExistException: " + msg);
	}
}
