/*
 * Supplies bytes on demand by writing them into a caller's output stream.
 */
package com.lorritia.smartnotice.bitmap;

import java.io.IOException;
import java.io.OutputStream;

public interface ByteProvider {
	public void writeTo(OutputStream output) throws IOException;
}
