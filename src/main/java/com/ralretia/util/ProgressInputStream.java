/*
 * Wraps a stream so each read or skip that consumes bytes reports the running byte total and an
 * expected maximum to an optional callback. Close reports completion, and reset recomputes the
 * position from the bytes still available.
 */
package com.ralretia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A mechanism to read from an input stream with feedback on the progression
 * done. 
 * 
 */
public class ProgressInputStream extends FilterInputStream {
	public interface ProgressCallback {
		public void update(int read, int max);
	}
	
	public ProgressInputStream(InputStream in, ProgressCallback cb)
			throws IOException {
		super(in);

		// The maximum is whatever available() reports at construction, which can be less than the
		// full stream length.
		fMax = in.available();
		fCallback = cb;
	}

	public ProgressInputStream(InputStream in, int size, ProgressCallback cb)
			throws IOException {
		super(in);

		fMax = size;
		fCallback = cb;
	}

	public int read() throws IOException {
		int c = in.read();
		if (c >= 0 && fCallback != null) {
			fCallback.update(++fRead, fMax);
		}
		return c;
	}

	public int read(byte[] b) throws IOException {
		int nr = in.read(b);
		if (nr > 0 && fCallback != null) {
			fRead += nr;
			fCallback.update(fRead, fMax);
		}
		
		return nr;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int nr = in.read(b, off, len);
		if (nr > 0 && fCallback != null) {
			fRead += nr;
			fCallback.update(fRead, fMax);
		}

		return nr;
	}

	public long skip(long n) throws IOException {
		long nr = in.skip(n);
		if (nr > 0 && fCallback != null) {
			fRead += nr;
			fCallback.update(fRead, fMax);
		}

		return nr;
	}

	public void close() throws IOException {
		in.close();
		if (fCallback != null) {
			// Reports full progress on close even if not every byte was read.
			fCallback.update(fMax, fMax);
		}
	}

	public synchronized void reset() throws IOException {
		in.reset();
		// Position is re-derived as max minus remaining bytes; for example, max 100 with 70
		// available gives 30.
		fRead = fMax - in.available();
		if (fCallback != null) {
			fCallback.update(fRead, fMax);
		}
	}

	private int fMax;

	private ProgressCallback fCallback;

	private int fRead = 0;
}
