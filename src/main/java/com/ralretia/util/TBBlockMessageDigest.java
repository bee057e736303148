/*
 * Base for block-based digests. update buffers input in fBuffer until getBlockSize() bytes are
 * ready and hands each full block to the subclass's transform. It also keeps running byte and bit
 * totals that subclasses can read while padding in flush. Every digest method finishes through
 * flush. Endian helpers convert between bytes and 32-bit words for transform and flush.
 */
package com.ralretia.util;

public abstract class TBBlockMessageDigest extends TBMessageDigest {

	protected byte[] fBuffer;
	protected int fBufferLength;
	protected int fBlockSize;
	protected int fBlockSizeBit;
	protected long fByteCount;
	protected long fBitCount;
	
	public TBBlockMessageDigest() {
		super();
		fBufferLength = 0;
		// This runs in the superclass constructor before subclass fields are set, so getBlockSize
		// must return a value that does not depend on subclass instance state.
		fBlockSize = getBlockSize();
		fBlockSizeBit = fBlockSize << 3;
		fByteCount = 0;
		fBitCount = 0;

		fBuffer = new byte[fBlockSize];
	}
	
	/**
	 * Takes an implicit super() and clones the buffer, so later updates to one instance do not
	 * change the other's pending bytes.
	 */
	public TBBlockMessageDigest(TBBlockMessageDigest md) {
		fBufferLength = md.fBufferLength;
		fBlockSize = md.fBlockSize;
		fBlockSizeBit = md.fBlockSizeBit;
		fByteCount = md.fByteCount;
		fBitCount = md.fBitCount;
	
		fBuffer = md.fBuffer.clone();
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Override this if you want to support cloning
		throw new CloneNotSupportedException("clone not supported in base class");
	}
	
	protected long getBitCount() {
		return fBitCount;
	}
	
	protected long getByteCount() {
		return fByteCount;
	}
	
	public abstract int getBlockSize();
	public abstract void transform(byte[] block, int offset);
	public abstract int flush(byte[] tail, int offset);
	public abstract byte[] flush();
	public abstract int getDigestLength();
	
	/**
	 * Example with a 64-byte block, 10 bytes buffered and 150 bytes of input: 54 bytes fill the
	 * buffer and are transformed. One 64-byte block is then transformed straight from input, and
	 * the remaining 32 bytes are buffered. When length is below needed, only the final copy runs.
	 */
	public void update(byte[] input, int offset, int length) {
		fByteCount += length;
		fBitCount += length << 3;
		int nb_in_buffer = fBufferLength;
		int needed = (fBlockSize - nb_in_buffer);
    		
		if (length >= needed) {
			System.arraycopy(input, offset, fBuffer, nb_in_buffer, needed);
			transform(fBuffer, 0);
			length -= needed;
			offset += needed;
			fBufferLength = 0;
		}

    	// The test means length >= fBlockSize. Whole blocks are transformed in place from input
    	// without copying.
    	while (length > (fBlockSize - 1)) {
    		transform(input, offset);
    		length -= fBlockSize;
    		offset += fBlockSize;
    	}

    	if (length > 0) {
			System.arraycopy(input, offset, fBuffer, fBufferLength, length);
			fBufferLength += length;
    	}
	}

	public byte [] digest() {
		return flush();
	}

	public byte[] digest(byte [] input) {
		update(input, 0, input.length);
		return digest();
	}

	/**
	 * Delegates to flush(tail, offset), which writes the digest into buf at offset; its return
	 * value is passed back.
	 */
	public int digest(byte [] buf, int offset, int len) {
		return flush(buf, offset);
	}

	/**
	 * Only the counters and buffer length are reset; stale bytes in fBuffer are overwritten by
	 * later updates before they are used.
	 */
	public void internalReset() {
		fByteCount = 0;
		fBitCount = 0;
		fBufferLength = 0;
	}

	/**
	 * Packs n ints from 4n bytes, least significant byte first: bytes 01 02 03 04 give 0x04030201.
	 */
	protected void LE_byte2int(byte[] src, int i, int[] out, int j, int n) {
		while (n-- > 0) {
			out[j++] = (src[i++] & 0xFF)       | ((src[i++] & 0xFF) << 8) | 
				((src[i++] & 0xFF) << 16) | ((src[i++] & 0xFF) << 24);
		}
	}
	
	/**
	 * Inverse of LE_byte2int: writes each int as 4 bytes, low byte first.
	 */
	protected void LE_int2byte(int[] src, int i, byte[] out, int j, int n) {
		int x;
		while (n-- > 0) {
			x = src[i++];
			out[j++] = (byte)x;
			x >>>= 8;
			out[j++] = (byte)x;
			x >>>= 8;
			out[j++] = (byte)x;
			x >>>= 8;
			out[j++] = (byte)x;
		}
	}
	
	/**
	 * Same packing, most significant byte first: bytes 01 02 03 04 give 0x01020304.
	 */
	protected void BE_byte2int(byte[] src, int i, int[] out, int j, int n) {
		while (n-- > 0) {
			out[j++] = ((src[i++] & 0xFF) << 24) | ((src[i++] & 0xFF) << 16) | 
				((src[i++] & 0xFF) << 8)  |  (src[i++] & 0xFF);
		}
	}
	
	protected void BE_int2byte(int[] src, int i, byte[] out, int j, int n) {
		int x;
		while (n-- > 0) {
			x = src[i++];
			out[j++] = (byte)(x >>> 24);
			out[j++] = (byte)(x >>> 16);
			out[j++] = (byte)(x >>> 8);
			out[j++] = (byte)x;
		}
	}
	
}
