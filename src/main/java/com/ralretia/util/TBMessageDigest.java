package com.ralretia.util;

public abstract class TBMessageDigest {

    /**
     * Add some more data to the block
     * 
     * @param input
     *            an array containing the data
     * @param offset
     *            the offset of the data in the array
     * @param length
     *            the number of bytes to add
     */
    public abstract void update(byte[] input, int offset, int length);

    /**
     * Add some more data to the block
     * 
     * @param input
     *            an array containing the data
     */
    public void update(byte[] input) {
	update(input, 0, input.length);
    }

    /**
     * Add some more data to the block
     * 
     * @param input
     *            a byte to add to the block
     */
    public void update(byte input) {
	byte single[] = new byte[1];
	single[0] = input;
	update(single, 0, 1);
    }

    /**
     * Gets the digest value of the cumulative update data.
     */
    public abstract byte[] digest();

    /**
     * Gets the digest value, using the given array.
     * 
     * @param input
     *            the data array
     * @return the digest value
     */
    public abstract byte[] digest(byte[] input);

    /**
     * Gets the digest value of the cumulative update data into the given array.
     * 
     * @param input
     *            the array to put the digest value into
     * @param offset
     *            the offset into the given array to put the digest value
     * @param maxLength
     *            the maximum number of bytes to copy
     * @return the number of bytes copied into input
     */
    public abstract int digest(byte[] input, int offset, int maxLength);

    /**
     * Get the length of the binary digest value
     */
    public abstract int getDigestLength();

    /**
     * Resets the block
     */
    public abstract void reset();

    /**
     * Returns a copy of this message digest block.
     */
    @Override
    public abstract Object clone() throws java.lang.CloneNotSupportedException;
}
