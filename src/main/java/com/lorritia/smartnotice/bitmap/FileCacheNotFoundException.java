/*
 * Checked exception that logs its message under the shared app tag when constructed, before it is
 * thrown.
 */
package com.lorritia.smartnotice.bitmap;

import com.lorritia.smartnotice.common.Global;
import com.lorritia.smartnotice.util.LogUtil;

public class FileCacheNotFoundException extends Exception
{
	public FileCacheNotFoundException(String msg)
			throws FileCacheNotFoundException
	{
		super(msg);
		LogUtil.e(Global.TAG, "FileCacheNotFoundException: " + msg);
	}
}
