/*
 * Keeps a fixed-size circular byte queue: writes copy bytes in at the write index and advance it
 * through skip, and reads copy bytes out at the read index and advance it through seek. Both
 * indexes count modulo twice the capacity and are masked to the capacity only to address the
 * array, so their difference is the stored byte count. Each transfer is clamped to the free or
 * stored bytes, and one that passes the array end is split into two copies.
 */
package com.ralretia.util;

import java.nio.ByteBuffer;

public class RingBuffer {

    private byte[] fBuffer = null;
    private volatile int fWriteIndex = 0;
    private volatile int fReadIndex = 0;
    private int fBigMask;
    private int fSmallMask;

    private int fSize;

    public RingBuffer() {
        this(1024);
    }

    public RingBuffer(int defaultSize) {
        // A power of two has a single bit set, so 1024 gives 1023 & 1024 = 0 and passes, while
        // 1000 gives 999 & 1000 = 992 and throws.
        if ((defaultSize -  1 & defaultSize) != 0) {
            throw new IllegalStateException("RingBuffer waits of Power of Two buffer size : " + defaultSize);     
        }

        this.fBuffer = new byte[defaultSize];
        this.fSize = defaultSize;
        flush();

        // Indexes run over twice the size so that a full buffer can be told from an empty one
        this.fBigMask = defaultSize * 2 - 1;
        this.fSmallMask = defaultSize - 1;
    }


    public void flush() {
        this.fReadIndex = 0;
        this.fWriteIndex = 0;        
    }

    public int readAvailable() {
        // With capacity 8 the mask is 15, so read index 14 and write index 3 give (3 - 14) & 15 =
        // 5 stored bytes; a difference of 8 means full and 0 means empty.
        return (this.fWriteIndex - this.fReadIndex) & fBigMask;
    }

    public int writeAvailable() {
        return this.fSize - readAvailable();
    }


    private void getReadRegions() {

    }

    /**
     * Moves only the write index, by n modulo twice the capacity, without checking free space;
     * write calls it after copying.
     */
    public int skip(int n) {
        this.fWriteIndex = (this.fWriteIndex + n) & fBigMask;
        return this.fWriteIndex;
    }

    public int seek(int n) {
        this.fReadIndex = (this.fReadIndex + n) & fBigMask;
        return this.fReadIndex;
    }

    public void write(byte[] in) {
        write (in, 0, in.length);
    }

    /**
     * The count from the array write is dropped, so a byte written to a full buffer is lost
     * without notice.
     */
    public void write(byte in) {
        byte b[] = new byte[1];
        b[0] = in;
        write(b);
    }

    public int write(byte[] in, int off, int len) {

        int[] offs = null;
        int[] lens = null;

        int numBytes = len;        
        int available = writeAvailable();

        if (numBytes > available) {
            numBytes = available;
        }

        int index = this.fWriteIndex & fSmallMask;
        // With capacity 8, array index 6 and 5 bytes, the copy splits into 2 bytes at 6..7 and 3
        // bytes at 0..2.
        if ((index + numBytes) > this.fSize) {
            // Wrap around
            int firstHalf = this.fSize - index;
            offs = new int[2];
            lens = new int[2];
            offs[0] = index;
            lens[0] = firstHalf;
            offs[1] = 0;
            lens[1] = numBytes - firstHalf;
        } else {
            offs = new int[1];
            lens = new int[1];
            offs[0] = index;
            lens[0] = numBytes;
        }

        for (int i = 0; i < offs.length; i++) {
            System.arraycopy(in,off, this.fBuffer, offs[i], lens[i]);
            off += lens[i];
        }

        skip (numBytes);

        return numBytes;

    }

    /**
     * Returns -1 when nothing is stored, otherwise the byte masked with 0xFF, giving 0..255 so it
     * never collides with -1.
     */
    public int read() {
        byte b[] = new byte[1];
        int n= read(b);
        if (n == 0) {
            return -1;
        } else {
            return b[0] & 0xFF;
        }
    }


    public int read(byte[] out, int off, int len) {

        int[] offs = null;
        int[] lens = null;

        int numBytes = len;        
        int available = readAvailable();

        if (numBytes > available) {
            numBytes = available;
        }

        int index = fReadIndex & fSmallMask;
        if ((index + numBytes) > this.fSize) {
            // Wrap around
            int firstHalf = this.fSize - index;
            offs = new int[2];
            lens = new int[2];
            offs[0] = index;
            lens[0] = firstHalf;
            offs[1] = 0;
            lens[1] = numBytes - firstHalf;
        } else {
            offs = new int[1];
            lens = new int[1];
            offs[0] = index;
            lens[0] = numBytes;
        }


        for (int i = 0; i < offs.length; i++) {
            System.arraycopy(this.fBuffer, offs[i], out, off, lens[i]);
            off += lens[i];
        }

        seek(numBytes);

        return numBytes;

    }


    public int read(ByteBuffer out, int off, int len) {

        int[] offs = null;
        int[] lens = null;

        int numBytes = len;
        int available = readAvailable();

        if (numBytes > available) {
            numBytes = available;
        }

        int index = fReadIndex & fSmallMask;
        if ((index + numBytes) > this.fSize) {
            // Wrap around
            int firstHalf = this.fSize - index;
            offs = new int[2];
            lens = new int[2];
            offs[0] = index;
            lens[0] = firstHalf;
            offs[1] = 0;
            lens[1] = numBytes - firstHalf;
        } else {
            offs = new int[1];
            lens = new int[1];
            offs[0] = index;
            lens[0] = numBytes;
        }


        for (int i = 0; i < offs.length; i++) {
            // Setting the position before each put makes the second region land right after the
            // first; a put past the remaining space throws before seek, so the read index stays
            // unchanged.
            out.position(off);

            out.put(this.fBuffer, offs[i], lens[i]);
            off += lens[i];
        }

        seek(numBytes);

        return numBytes;

    }


    public int read(byte[] out) {
        return read (out, 0, out.length);
    }
}
