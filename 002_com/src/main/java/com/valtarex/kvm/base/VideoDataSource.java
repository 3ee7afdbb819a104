/*
 * Describes a source of video bytes: whether it can stream, and its input stream.
 */
package com.valtarex.kvm.base;

import java.io.InputStream;

public interface VideoDataSource
{
	boolean isStreamable();

	InputStream getVideoInputStream();
}
