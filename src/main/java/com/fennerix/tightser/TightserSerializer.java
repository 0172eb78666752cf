package com.fennerix.tightser;

import java.nio.ByteBuffer;

/**
 * Writes a value that Tightser has no type tag for.
 */
public interface TightserSerializer {
	/** Returns the number of bytes written. */
	int write(Object obj, ByteBuffer bb);
}
