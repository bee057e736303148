/*
 * Keeps a growable byte queue in one array: writes append at fEnd, reads consume from fBegin, and
 * a header of fHeaderSize bytes at the front never holds payload. compact and expand slide live
 * bytes back to just after the header, and expand doubles the array when sliding is not enough.
 */
package com.ralretia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArray {	
	private byte[] fBuffer;  
	/**
	 * Absolute index into fBuffer, header included, so the first payload byte sits at fHeaderSize.
	 */
	private int fBegin;   
	private int fEnd;     
	private int fMarkOffset;
	private int fHeaderSize;

	public ByteArray() {
		this(1024);
	}
	
	public ByteArray(int defaultSize) {
		fBuffer = new byte[defaultSize];
		fEnd = 0;
		fBegin = 0;
		fMarkOffset = -1;
		fHeaderSize = 0;
	}

	public ByteArray(int defaultSize, int headerSize) {
		fBuffer = new byte[defaultSize + headerSize];
		fEnd = headerSize;
		fBegin = headerSize;
		fMarkOffset = -1;
		fHeaderSize = headerSize;
	}

	public ByteArray(ByteArray array) {
		fBuffer = array.fBuffer.clone();
		fBegin = array.fBegin;
		fEnd = array.fEnd;
		fHeaderSize = array.fHeaderSize;
		fMarkOffset = array.fMarkOffset;
	}

	public ByteArray(byte[] array) {
		fBuffer = array.clone();
		fBegin = 0;
		fEnd = array.length;
		fHeaderSize = 0;
		fMarkOffset = -1;
	}

	public void reset() {
		fMarkOffset = -1;
		fBegin = fEnd = fHeaderSize;
	}

	public void write(byte[] in) {
		write(in, 0, in.length);
	}

	public void write(byte in) {
		byte[] b = new byte[1];
		b[0] = in;
		write(b);
	}

	public void write(byte[] in, int off, int len) {
		expand(len);
		System.arraycopy(in, off, fBuffer, fEnd, len);
		fEnd += len;
	}

	public int read() {
		int available = fEnd - fBegin;
		if (available > 0)
			return fBuffer[fBegin++] & 0xFF;
		else
			return -1;
	}

	public int read(byte[] out, int off, int len) {
		int available = fEnd - fBegin;
		if (available <= 0)
			return -1;
		int nbBytes = len > available ? available : len;
		System.arraycopy(fBuffer, fBegin, out, off, nbBytes);
		fBegin += nbBytes;
		if (fBegin == fEnd)
			compact();
		return nbBytes;
	}
	
	public int read(byte[] out) {
		return read(out, 0, out.length);
	}

	// Moves unread data (or data from the mark, if set before the read position) right after the header
	private void compact() {
		if (fBegin != fHeaderSize) {
			// With no mark, or a mark at or after fBegin, only unread bytes are kept; a negative
			// mark is shifted too but stays negative.
			if (fMarkOffset >= fBegin || fMarkOffset < 0) {
				System.arraycopy(fBuffer, fBegin, fBuffer, fHeaderSize, fEnd - fBegin);
				fEnd -= (fBegin - fHeaderSize);
				fMarkOffset -= (fBegin - fHeaderSize);
				fBegin = fHeaderSize;
			} else if (fMarkOffset >= fHeaderSize) {
				System.arraycopy(fBuffer, fMarkOffset, fBuffer, fHeaderSize, fEnd - fMarkOffset);
				fEnd -= (fMarkOffset - fHeaderSize);
				fBegin -= (fMarkOffset - fHeaderSize);
				fMarkOffset = fHeaderSize;
			}
		}
	}
	
	/**
	 * Returns the backing array itself; valid data runs from getOffset() for getLength() bytes,
	 * and expand may replace the array.
	 */
	public byte[] getRawData() {
		return fBuffer;
	}

	public int getLength() {
		return fEnd - fBegin;
	}
	
	public int getHeaderLength() {
		return fHeaderSize;
	}
	
	public int getOffset() {
		return fBegin;
	}

	/**
	 * Loops over short reads until len bytes arrive; if the stream ends first it returns -1, yet
	 * bytes already read stay appended.
	 */
	public int readFromStream(InputStream in, int len) throws IOException {
		expand(len);
		int totalRead = 0;
		int reallyread = 0;
		int toread = len;
		while (totalRead < len) {
			reallyread = in.read(fBuffer, fEnd, toread);
			if (reallyread == -1)
				return -1;
			fEnd += reallyread;
			totalRead += reallyread;
			toread -= reallyread;
		}
		return totalRead;
	}

	public int readFromStreamAvail(InputStream in, int len) throws IOException {
		expand(len);
		int reallyread = in.read(fBuffer, fEnd, len);
		if (reallyread == -1)
			return -1;
		fEnd += reallyread;
		return reallyread;
	}	
	
	public void writeToStream(OutputStream out) throws IOException {
		if (fBegin != fHeaderSize)
			compact();
		// Writes from index 0, so the header bytes precede the payload, which compacting has moved
		// to start at fHeaderSize.
		out.write(fBuffer, 0, fEnd);
	}	
	
	// Ensures room for 'needed' more bytes, compacting or doubling the buffer as needed
	private void expand(int needed) {
		if (needed > (fBuffer.length - fEnd)) {
			// min is the lowest index that must survive: the mark when set and not after fBegin,
			// otherwise fBegin.
			int min =  ((fBegin < fMarkOffset) ? fBegin : ((fMarkOffset < 0) ? fBegin : fMarkOffset));
			if (needed < (fBuffer.length - (fEnd - min + fHeaderSize))) {
				compact();
			} else {
				// Example: length 1024, no header, fBegin 100, fEnd 1000, no mark, needed 200; 200
				// < 1024 - 900 fails, so minLength is 1100, 1024 doubles to 2048, and the 900
				// bytes move to index 0.
				int minLength = fEnd - min + needed + fHeaderSize;
				int newLength = fBuffer.length;
				while (newLength < minLength)
					newLength <<= 1;
				byte[] tempBuffer = new byte[newLength];
				if (fHeaderSize != 0)
					System.arraycopy(fBuffer, 0, tempBuffer, 0, fHeaderSize);
				System.arraycopy(fBuffer, min, tempBuffer, fHeaderSize, fEnd - min);
				fBuffer = tempBuffer;
				fEnd -= (min - fHeaderSize);
				if (fMarkOffset < 0)
					fBegin = fHeaderSize;
				else {
					fMarkOffset -= (min - fHeaderSize);
					fBegin -= (min - fHeaderSize);
				}
			}
		}
	}

	/**
	 * newsize counts payload from the header, not from fBegin; shrinking truncates and pulls
	 * fBegin back if it lies past the new end.
	 */
	public void resize(int newsize) {
		newsize += fHeaderSize;
		if (fEnd == newsize)
			return;
		if (newsize > fEnd) {

			expand(newsize - fEnd);
			fEnd = newsize;
		} else {
			fEnd = newsize;

			if (fBegin > newsize) {
				fBegin = newsize;
			}
		}
	}

	public boolean markSupported() {
		return true;
	}

	public void mark() {
		fMarkOffset = fBegin;
	}
	
	public void position(int pos) {
		if (pos < 0)
			throw new IllegalStateException("pos < 0");
		
		fBegin = pos;
	}

	public void resetMark() {
		fBegin = fMarkOffset;
		fMarkOffset = -1;
	}

	public void skip(int len) {
		if (len < 0)
			return;
		fBegin += len;
		if (fBegin > fEnd)
			fBegin = fEnd;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, comparing only unread bytes regardless of
	 * header or offsets.
	 */
	public boolean equals(ByteArray rhs) {
		if (getLength() != rhs.getLength()) return false;
		for (int i = fBegin; i < fEnd; i++) {
			if (fBuffer[i] != rhs.fBuffer[rhs.fBegin + (i - fBegin)]) return false;
		}
		
		return true;
	}
}
