/*
 * Computes MD5 digests, one 64-byte block at a time. Each block handed to transform is unpacked
 * little-endian into the 16-word fMessageBlock. internalTransform then folds those words, in four
 * 16-step rounds, into the four-word chaining state fDigest. finish pushes the 0x80 marker, zero
 * padding and an 8-byte bit count through update, then writes fDigest out as 16 little-endian
 * bytes. reset restores the starting words so the object can hash a new message.
 */
package com.ralretia.util;

/**
 * An object that handles the MD5 algorithm.
 * 
 */

public class TBMD5MessageDigest extends TBBlockMessageDigest {
    /**
     * Loads the four MD5 starting words; reset writes the same values in signed decimal form.
     */
    public TBMD5MessageDigest() {
	fDigest = new int[4];
	fMessageBlock = new int[16];
	fDigest[0] = 0x67452301;
	fDigest[1] = 0xefcdab89;
	fDigest[2] = 0x98badcfe;
	fDigest[3] = 0x10325476;
    }

    /**
     * Both int arrays are cloned, so later transforms on one object do not change the other's
     * words.
     */
    public TBMD5MessageDigest(TBMD5MessageDigest md) {
	super(md);
	fDigest = md.fDigest.clone();
	fMessageBlock = md.fMessageBlock.clone();
    }

    @Override
    public Object clone() throws java.lang.CloneNotSupportedException {
	// Goes through the copy constructor rather than Object.clone, so the arrays are duplicated
	// instead of shared; no CloneNotSupportedException arises here.
	return new TBMD5MessageDigest(this);
    }

    @Override
    public int getBlockSize() {
	// 64 bytes, the unit that transform consumes.
	return DIGEST_BLOCKSIZE;
    }

    @Override
    public void transform(byte[] block, int offset) {
	// Reads exactly 64 bytes, block[offset] through block[offset + 63]; a shorter array throws
	// ArrayIndexOutOfBoundsException. Each word is little-endian: bytes 01 02 03 04 become
	// 0x04030201. The & 0xFF stops sign extension, and += acts like | because the four shifted
	// bytes never overlap.
	int[] words = fMessageBlock;
	words[0] = (block[offset++] & 0xFF);
	words[0] += ((block[offset++] & 0xFF) << 8);
	words[0] += ((block[offset++] & 0xFF) << 16);
	words[0] += ((block[offset++] & 0xFF) << 24);
	words[1] = (block[offset++] & 0xFF);
	words[1] += ((block[offset++] & 0xFF) << 8);
	words[1] += ((block[offset++] & 0xFF) << 16);
	words[1] += ((block[offset++] & 0xFF) << 24);
	words[2] = (block[offset++] & 0xFF);
	words[2] += ((block[offset++] & 0xFF) << 8);
	words[2] += ((block[offset++] & 0xFF) << 16);
	words[2] += ((block[offset++] & 0xFF) << 24);
	words[3] = (block[offset++] & 0xFF);
	words[3] += ((block[offset++] & 0xFF) << 8);
	words[3] += ((block[offset++] & 0xFF) << 16);
	words[3] += ((block[offset++] & 0xFF) << 24);
	words[4] = (block[offset++] & 0xFF);
	words[4] += ((block[offset++] & 0xFF) << 8);
	words[4] += ((block[offset++] & 0xFF) << 16);
	words[4] += ((block[offset++] & 0xFF) << 24);
	words[5] = (block[offset++] & 0xFF);
	words[5] += ((block[offset++] & 0xFF) << 8);
	words[5] += ((block[offset++] & 0xFF) << 16);
	words[5] += ((block[offset++] & 0xFF) << 24);
	words[6] = (block[offset++] & 0xFF);
	words[6] += ((block[offset++] & 0xFF) << 8);
	words[6] += ((block[offset++] & 0xFF) << 16);
	words[6] += ((block[offset++] & 0xFF) << 24);
	words[7] = (block[offset++] & 0xFF);
	words[7] += ((block[offset++] & 0xFF) << 8);
	words[7] += ((block[offset++] & 0xFF) << 16);
	words[7] += ((block[offset++] & 0xFF) << 24);
	words[8] = (block[offset++] & 0xFF);
	words[8] += ((block[offset++] & 0xFF) << 8);
	words[8] += ((block[offset++] & 0xFF) << 16);
	words[8] += ((block[offset++] & 0xFF) << 24);
	words[9] = (block[offset++] & 0xFF);
	words[9] += ((block[offset++] & 0xFF) << 8);
	words[9] += ((block[offset++] & 0xFF) << 16);
	words[9] += ((block[offset++] & 0xFF) << 24);
	words[10] = (block[offset++] & 0xFF);
	words[10] += ((block[offset++] & 0xFF) << 8);
	words[10] += ((block[offset++] & 0xFF) << 16);
	words[10] += ((block[offset++] & 0xFF) << 24);
	words[11] = (block[offset++] & 0xFF);
	words[11] += ((block[offset++] & 0xFF) << 8);
	words[11] += ((block[offset++] & 0xFF) << 16);
	words[11] += ((block[offset++] & 0xFF) << 24);
	words[12] = (block[offset++] & 0xFF);
	words[12] += ((block[offset++] & 0xFF) << 8);
	words[12] += ((block[offset++] & 0xFF) << 16);
	words[12] += ((block[offset++] & 0xFF) << 24);
	words[13] = (block[offset++] & 0xFF);
	words[13] += ((block[offset++] & 0xFF) << 8);
	words[13] += ((block[offset++] & 0xFF) << 16);
	words[13] += ((block[offset++] & 0xFF) << 24);
	words[14] = (block[offset++] & 0xFF);
	words[14] += ((block[offset++] & 0xFF) << 8);
	words[14] += ((block[offset++] & 0xFF) << 16);
	words[14] += ((block[offset++] & 0xFF) << 24);
	words[15] = (block[offset++] & 0xFF);
	words[15] += ((block[offset++] & 0xFF) << 8);
	words[15] += ((block[offset++] & 0xFF) << 16);
	// The final byte needs no increment since offset is not read afterwards.
	words[15] += ((block[offset] & 0xFF) << 24);
	// Mixes the freshly filled words into fDigest; fMessageBlock is overwritten by the next call.
	internalTransform();
    }

    @Override
    public byte[] flush() {
	// Allocates exactly 16 bytes and fills them from index 0.
	byte[] result = new byte[DIGEST_LENGTH];
	finish(result, 0, DIGEST_LENGTH);
	return result;
    }

    @Override
    public int flush(byte[] out, int offset) {
	// Writes 16 bytes starting at offset, so out needs at least offset + 16 elements; returns that
	// count.
	finish(out, offset, DIGEST_LENGTH);
	return DIGEST_LENGTH;
    }

    @Override
    public int getDigestLength() {
	return DIGEST_LENGTH;
    }

    public void finish(byte[] out, int offset, int len) {
	// Little-endian 64-bit bit count, captured before the two update calls below, so the value
	// written is the count as it stood when finish began.
	byte[] lengthBytes = new byte[8];
	for (int i = 0; i < 8; i++)
	    lengthBytes[i] = (byte) (this.fBitCount >>> i * 8 & 0xFF);
	// i is the byte position within the current 64-byte block (count mod 64), and padding brings
	// it to 56 so the 8 length bytes end a block. For example, i = 0 gives 56 and i = 55 gives
	// just the 0x80 byte. From i = 56 on there is no room left, so 120 - i is used: i = 56 gives
	// 64 and i = 60 gives 60, both ending at 128.
	int i = (int) this.fByteCount & 0x3F;
	int padLength = i < 56 ? 56 - i : 120 - i;
	byte[] padding = new byte[padLength];
	// The 0x80 marker comes first; the rest of the array is already zero from allocation.
	padding[0] = (byte) 128;
	update(padding, 0, padding.length);
	update(lengthBytes, 0, lengthBytes.length);
	// Emits each state word low byte first, giving the 16-byte little-endian digest.
	out[offset++] = (byte) (this.fDigest[0] & 0xFF);
	out[offset++] = (byte) (this.fDigest[0] >>> 8 & 0xFF);
	out[offset++] = (byte) (this.fDigest[0] >>> 16 & 0xFF);
	out[offset++] = (byte) (this.fDigest[0] >>> 24 & 0xFF);
	out[offset++] = (byte) (this.fDigest[1] & 0xFF);
	out[offset++] = (byte) (this.fDigest[1] >>> 8 & 0xFF);
	out[offset++] = (byte) (this.fDigest[1] >>> 16 & 0xFF);
	out[offset++] = (byte) (this.fDigest[1] >>> 24 & 0xFF);
	out[offset++] = (byte) (this.fDigest[2] & 0xFF);
	out[offset++] = (byte) (this.fDigest[2] >>> 8 & 0xFF);
	out[offset++] = (byte) (this.fDigest[2] >>> 16 & 0xFF);
	out[offset++] = (byte) (this.fDigest[2] >>> 24 & 0xFF);
	out[offset++] = (byte) (this.fDigest[3] & 0xFF);
	out[offset++] = (byte) (this.fDigest[3] >>> 8 & 0xFF);
	out[offset++] = (byte) (this.fDigest[3] >>> 16 & 0xFF);
	out[offset] = (byte) (this.fDigest[3] >>> 24 & 0xFF);
    }

    @Override
    public void reset() {
	// Calls internalReset for the inherited state, then restores the constructor's starting words.
	// 1732584193 is 0x67452301 and -271733879 is 0xefcdab89 as a signed int, and likewise for the
	// other two.
	super.internalReset();
	this.fDigest[0] = 1732584193;
	this.fDigest[1] = -271733879;
	this.fDigest[2] = -1732584194;
	this.fDigest[3] = 271733878;
    }

    /**
     * Runs the 64 MD5 steps on fMessageBlock using local copies of the state. Each step adds a
     * message word, a 32-bit constant and a round function to one variable. Constants are written
     * as signed decimals, so subtraction equals addition mod 2^32. The variable is then rotated
     * left and its neighbour added, with roles cycling a, d, c, b.
     */
    private void internalTransform() {
	int[] m = fMessageBlock;
	int a = fDigest[0];
	int b = fDigest[1];
	int c = fDigest[2];
	int d = fDigest[3];
	// Round 1 function: & binds tighter than ^, so d ^ (b & (c ^ d)) takes c's bit where b has a 1
	// and d's bit where b has 0; words are taken in order 0 to 15.
	a += m[0] - 680876936 + (d ^ b & (c ^ d));
	// Rotate left: Java masks int shift counts to five bits, so >>> -7 is >>> 25, and 7 + 25 = 32.
	a = (a << 7 | a >>> -7) + b;
	d += m[1] - 389564586 + (c ^ a & (b ^ c));
	d = (d << 12 | d >>> -12) + a;
	c += m[2] + 606105819 + (b ^ d & (a ^ b));
	c = (c << 17 | c >>> -17) + d;
	b += m[3] - 1044525330 + (a ^ c & (d ^ a));
	b = (b << 22 | b >>> -22) + c;
	a += m[4] - 176418897 + (d ^ b & (c ^ d));
	a = (a << 7 | a >>> -7) + b;
	d += m[5] + 1200080426 + (c ^ a & (b ^ c));
	d = (d << 12 | d >>> -12) + a;
	c += m[6] - 1473231341 + (b ^ d & (a ^ b));
	c = (c << 17 | c >>> -17) + d;
	b += m[7] - 45705983 + (a ^ c & (d ^ a));
	b = (b << 22 | b >>> -22) + c;
	a += m[8] + 1770035416 + (d ^ b & (c ^ d));
	a = (a << 7 | a >>> -7) + b;
	d += m[9] - 1958414417 + (c ^ a & (b ^ c));
	d = (d << 12 | d >>> -12) + a;
	c += m[10] - 42063 + (b ^ d & (a ^ b));
	c = (c << 17 | c >>> -17) + d;
	b += m[11] - 1990404162 + (a ^ c & (d ^ a));
	b = (b << 22 | b >>> -22) + c;
	a += m[12] + 1804603682 + (d ^ b & (c ^ d));
	a = (a << 7 | a >>> -7) + b;
	d += m[13] - 40341101 + (c ^ a & (b ^ c));
	d = (d << 12 | d >>> -12) + a;
	c += m[14] - 1502002290 + (b ^ d & (a ^ b));
	c = (c << 17 | c >>> -17) + d;
	b += m[15] + 1236535329 + (a ^ c & (d ^ a));
	b = (b << 22 | b >>> -22) + c;
	// Round 2 selects by d instead: c ^ (d & (b ^ c)) takes b where d is 1 and c where d is 0,
	// with words stepping by 5 mod 16 starting at 1.
	a += m[1] - 165796510 + (c ^ d & (b ^ c));
	a = (a << 5 | a >>> -5) + b;
	d += m[6] - 1069501632 + (b ^ c & (a ^ b));
	d = (d << 9 | d >>> -9) + a;
	c += m[11] + 643717713 + (a ^ b & (d ^ a));
	c = (c << 14 | c >>> -14) + d;
	b += m[0] - 373897302 + (d ^ a & (c ^ d));
	b = (b << 20 | b >>> -20) + c;
	a += m[5] - 701558691 + (c ^ d & (b ^ c));
	a = (a << 5 | a >>> -5) + b;
	d += m[10] + 38016083 + (b ^ c & (a ^ b));
	d = (d << 9 | d >>> -9) + a;
	c += m[15] - 660478335 + (a ^ b & (d ^ a));
	c = (c << 14 | c >>> -14) + d;
	b += m[4] - 405537848 + (d ^ a & (c ^ d));
	b = (b << 20 | b >>> -20) + c;
	a += m[9] + 568446438 + (c ^ d & (b ^ c));
	a = (a << 5 | a >>> -5) + b;
	d += m[14] - 1019803690 + (b ^ c & (a ^ b));
	d = (d << 9 | d >>> -9) + a;
	c += m[3] - 187363961 + (a ^ b & (d ^ a));
	c = (c << 14 | c >>> -14) + d;
	b += m[8] + 1163531501 + (d ^ a & (c ^ d));
	b = (b << 20 | b >>> -20) + c;
	a += m[13] - 1444681467 + (c ^ d & (b ^ c));
	a = (a << 5 | a >>> -5) + b;
	d += m[2] - 51403784 + (b ^ c & (a ^ b));
	d = (d << 9 | d >>> -9) + a;
	c += m[7] + 1735328473 + (a ^ b & (d ^ a));
	c = (c << 14 | c >>> -14) + d;
	b += m[12] - 1926607734 + (d ^ a & (c ^ d));
	b = (b << 20 | b >>> -20) + c;
	// Round 3 is a plain three-way XOR; words step by 3 mod 16 starting at 5.
	a += m[5] - 378558 + (b ^ c ^ d);
	a = (a << 4 | a >>> -4) + b;
	d += m[8] - 2022574463 + (a ^ b ^ c);
	d = (d << 11 | d >>> -11) + a;
	c += m[11] + 1839030562 + (d ^ a ^ b);
	c = (c << 16 | c >>> -16) + d;
	b += m[14] - 35309556 + (c ^ d ^ a);
	b = (b << 23 | b >>> -23) + c;
	a += m[1] - 1530992060 + (b ^ c ^ d);
	a = (a << 4 | a >>> -4) + b;
	d += m[4] + 1272893353 + (a ^ b ^ c);
	d = (d << 11 | d >>> -11) + a;
	c += m[7] - 155497632 + (d ^ a ^ b);
	c = (c << 16 | c >>> -16) + d;
	b += m[10] - 1094730640 + (c ^ d ^ a);
	b = (b << 23 | b >>> -23) + c;
	a += m[13] + 681279174 + (b ^ c ^ d);
	a = (a << 4 | a >>> -4) + b;
	d += m[0] - 358537222 + (a ^ b ^ c);
	d = (d << 11 | d >>> -11) + a;
	c += m[3] - 722521979 + (d ^ a ^ b);
	c = (c << 16 | c >>> -16) + d;
	b += m[6] + 76029189 + (c ^ d ^ a);
	b = (b << 23 | b >>> -23) + c;
	a += m[9] - 640364487 + (b ^ c ^ d);
	a = (a << 4 | a >>> -4) + b;
	d += m[12] - 421815835 + (a ^ b ^ c);
	d = (d << 11 | d >>> -11) + a;
	c += m[15] + 530742520 + (d ^ a ^ b);
	c = (c << 16 | c >>> -16) + d;
	b += m[2] - 995338651 + (c ^ d ^ a);
	b = (b << 23 | b >>> -23) + c;
	// Round 4: x ^ 0xFFFFFFFF is ~x and | binds looser than ^, so this is c ^ (b | ~d); words step
	// by 7 mod 16 starting at 0.
	a += m[0] - 198630844 + (c ^ (b | d ^ 0xFFFFFFFF));
	a = (a << 6 | a >>> -6) + b;
	d += m[7] + 1126891415 + (b ^ (a | c ^ 0xFFFFFFFF));
	d = (d << 10 | d >>> -10) + a;
	c += m[14] - 1416354905 + (a ^ (d | b ^ 0xFFFFFFFF));
	c = (c << 15 | c >>> -15) + d;
	b += m[5] - 57434055 + (d ^ (c | a ^ 0xFFFFFFFF));
	b = (b << 21 | b >>> -21) + c;
	a += m[12] + 1700485571 + (c ^ (b | d ^ 0xFFFFFFFF));
	a = (a << 6 | a >>> -6) + b;
	d += m[3] - 1894986606 + (b ^ (a | c ^ 0xFFFFFFFF));
	d = (d << 10 | d >>> -10) + a;
	c += m[10] - 1051523 + (a ^ (d | b ^ 0xFFFFFFFF));
	c = (c << 15 | c >>> -15) + d;
	b += m[1] - 2054922799 + (d ^ (c | a ^ 0xFFFFFFFF));
	b = (b << 21 | b >>> -21) + c;
	a += m[8] + 1873313359 + (c ^ (b | d ^ 0xFFFFFFFF));
	a = (a << 6 | a >>> -6) + b;
	d += m[15] - 30611744 + (b ^ (a | c ^ 0xFFFFFFFF));
	d = (d << 10 | d >>> -10) + a;
	c += m[6] - 1560198380 + (a ^ (d | b ^ 0xFFFFFFFF));
	c = (c << 15 | c >>> -15) + d;
	b += m[13] + 1309151649 + (d ^ (c | a ^ 0xFFFFFFFF));
	b = (b << 21 | b >>> -21) + c;
	a += m[4] - 145523070 + (c ^ (b | d ^ 0xFFFFFFFF));
	a = (a << 6 | a >>> -6) + b;
	d += m[11] - 1120210379 + (b ^ (a | c ^ 0xFFFFFFFF));
	d = (d << 10 | d >>> -10) + a;
	c += m[2] + 718787259 + (a ^ (d | b ^ 0xFFFFFFFF));
	c = (c << 15 | c >>> -15) + d;
	b += m[9] - 343485551 + (d ^ (c | a ^ 0xFFFFFFFF));
	b = (b << 21 | b >>> -21) + c;
	// Adds the block's result onto the prior state, wrapping mod 2^32, so each block builds on all
	// earlier ones.
	fDigest[0] += a;
	fDigest[1] += b;
	fDigest[2] += c;
	fDigest[3] += d;
    }

    private static final int DIGEST_BLOCKSIZE = 64;
    private static final int DIGEST_LENGTH = 16;
    /**
     * Scratch for the 16 words of the block being processed; only transform fills it.
     */
    private int[] fMessageBlock;
    /**
     * The four chaining words; finish writes them out as the digest.
     */
    private int[] fDigest;
}
