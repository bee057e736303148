package com.ralretia.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Static helpers for big-endian byte packing, hex dumps, wildcard matching, merge sorting,
 * shuffling and interpolation.
 */
public class Utilities
{
    private Utilities()
    {
    }
    /**
    Splits a short into 2 bytes by writing the MSB first.
     **/
    public static byte[] splitShort(short myShort)
    {
	byte[] bytes = new byte[2];
	splitShort(myShort, bytes);
	return bytes;
    }
    /**
    Same as {@link #splitShort(short)} except that it reuses the parameter byte[] to save the result.
    Needs a byte[2] or more.
    **/
    public static void splitShort(short myShort, byte[] bytes)
    {
	Utilities.splitShort(myShort, bytes, 0);
    }

    /**
    Same as {@link #splitShort(short, byte[])} except that it starts putting the
    bytes at the offset position in the array.
    **/
    public static void splitShort(short myShort, byte[] bytes, int offset)
    {
	// The byte cast keeps only the low 8 bits, so a negative short still splits cleanly, e.g. -2
	// (0xFFFE) gives {0xFF, 0xFE}. Needs offset + 2 <= bytes.length or an
	// ArrayIndexOutOfBoundsException is thrown.
	bytes[offset + 0] = (byte)((myShort & 0xFF00) >> 8);
	bytes[offset + 1] = (byte)((myShort & 0xFF) >> 0);
    }
    /**
    Splits an integer into 4 bytes by writing the MSB first.
     **/
    public static byte[] splitInteger(int integer)
    {
	byte[] bytes = new byte[4];
	splitInteger(integer, bytes);
	return bytes;
    }
    /**
    Same as {@link #splitInteger(int)} except that it reuses the parameter
    byte[] to save the result.
    Needs a byte[4] or more.
    **/
    public static void splitInteger(int integer, byte[] bytes)
    {
	splitInteger(integer, bytes, 0);
    }

    /**
    Same as {@link #splitInteger(int, byte[])} except that it starts putting the
    bytes at the offset position in the array.
    **/
    public static void splitInteger(int integer, byte[] bytes, int offset)
    {
	// The most significant byte goes to the lowest index, e.g. 0x12345678 gives {0x12, 0x34, 0x56,
	// 0x78}. Shifting a negative int brings in sign bits, but the byte cast drops them. Needs
	// offset + 4 <= bytes.length.
	bytes[offset + 0] = (byte)((integer & 0xFF000000) >> 24);
	bytes[offset + 1] = (byte)((integer & 0xFF0000) >> 16);
	bytes[offset + 2] = (byte)((integer & 0xFF00) >> 8);
	bytes[offset + 3] = (byte)((integer & 0xFF) >> 0);
    }


    /**
    Splits a long into 8 bytes by writing the MSB first.
     **/
    public static byte[] splitLong(long longInteger)
    {
	byte[] bytes = new byte[8];
	splitLong(longInteger, bytes);
	return bytes;
    }
    /**
    Same as {@link #splitLong(long)} except that it reuses the parameter
    byte[] to save the result.
    Needs a byte[8] or more.
    **/
    public static void splitLong(long longInteger, byte[] bytes)
    {
	splitLong(longInteger, bytes, 0);
    }

    /**
    Same as {@link #splitLong(long, byte[])} except that it starts putting the
    bytes at the offset position in the array.
    **/
    public static void splitLong(long longInteger, byte[] bytes, int offset)
    {
	// Needs offset + 8 <= bytes.length. The L suffix on every mask keeps the arithmetic in long.
	bytes[offset + 0] = (byte)((longInteger & 0xFF00000000000000L) >> 56);
	bytes[offset + 1] = (byte)((longInteger & 0XFF000000000000L) >> 48);
	bytes[offset + 2] = (byte)((longInteger & 0XFF0000000000L) >> 40);
	bytes[offset + 3] = (byte)((longInteger & 0XFF00000000L) >> 32);
	bytes[offset + 4] = (byte)((longInteger & 0XFF000000L) >> 24);
	bytes[offset + 5] = (byte)((longInteger & 0XFF0000L) >> 16);
	bytes[offset + 6] = (byte)((longInteger & 0XFF00L) >> 8);
	bytes[offset + 7] = (byte)((longInteger & 0XFFL) >> 0);
    }

    public static int createInteger(final byte byte4, final byte byte3, final byte byte2, final byte byte1)
    {
	// Masking with 0xFF undoes the sign extension from byte to int; without it a byte of -1 would
	// OR in 0xFFFFFFFF and wipe out the other bytes. Arguments go most significant first.
	return ((byte4 & 0x000000FF) << 24) |
	       ((byte3 & 0x000000FF) << 16) |
	       ((byte2 & 0x000000FF) << 8) |
	       ((byte1 & 0x000000FF));
    }
    /**
     * Only the low 8 bits of each int are used, so 256 counts as 0.
     */
    public static int createInteger(final int byte4, final int byte3, final int byte2, final int byte1)
    {
	return ((byte4 & 0x000000FF) << 24) |
	       ((byte3 & 0x000000FF) << 16) |
	       ((byte2 & 0x000000FF) << 8) |
	       ((byte1 & 0x000000FF));
    }

    public static int createInteger(byte[] bytes)
    {
	return createInteger(bytes, 0);
    }
    public static int createInteger(byte[] bytes, int offset)
    {
	return createInteger(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
    }
    /**
     * The result is unsigned, 0..65535: bytes 0xFF, 0xFF give 65535, not -1. Cast to short to get
     * the signed value back.
     */
    public static int createShort(final byte byte2, final byte byte1)
    {
	return ((byte2 & 0x000000FF) << 8) |
	       ((byte1 & 0x000000FF));
    }
    public static int createShort(final int byte2, final int byte1)
    {
	return ((byte2 & 0x000000FF) << 8) |
	       ((byte1 & 0x000000FF));
    }
    public static int createShort(byte[] bytes)
    {
	return createShort(bytes, 0);
    }
    public static int createShort(byte[] bytes, int offset)
    {
	return createShort(bytes[offset], bytes[offset + 1]);
    }




    public static long createLong(final byte byte8, final byte byte7, final byte byte6, final byte byte5, final byte byte4, final byte byte3, final byte byte2, final byte byte1)
    {
	// Each term is widened to long before shifting; an int shifted by 56 would only move by 56 &
	// 31 = 24 bits.
	return (((long)(byte8 & 0x000000FF)) << 56) |
	       (((long)(byte7 & 0x000000FF)) << 48) |
	       (((long)(byte6 & 0x000000FF)) << 40) |
	       (((long)(byte5 & 0x000000FF)) << 32) |
	       (((long)(byte4 & 0x000000FF)) << 24) |
	       (((long)(byte3 & 0x000000FF)) << 16) |
	       (((long)(byte2 & 0x000000FF)) << 8) |
	       (((long)(byte1 & 0x000000FF)));
    }

    public static long createLong(final int byte8, final int byte7, final int byte6, final int byte5, final int byte4, final int byte3, final int byte2, final int byte1)
    {
	return (((long)(byte8 & 0x000000FF)) << 56) |
	       (((long)(byte7 & 0x000000FF)) << 48) |
	       (((long)(byte6 & 0x000000FF)) << 40) |
	       (((long)(byte5 & 0x000000FF)) << 32) |
	       (((long)(byte4 & 0x000000FF)) << 24) |
	       (((long)(byte3 & 0x000000FF)) << 16) |
	       (((long)(byte2 & 0x000000FF)) << 8) |
	       (((long)(byte1 & 0x000000FF)));
    }

    public static long createLong(byte[] bytes)
    {
	return createLong(bytes, 0);
    }
    public static long createLong(byte[] bytes, int offset)
    {
	return createLong(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3], bytes[offset + 4], bytes[offset + 5], bytes[offset + 6], bytes[offset + 7]);
    }


    public static boolean isPowerOfTwo(int x)
    {
	// x & (x-1) clears the lowest set bit of x,
	// so it is zero only when x has a single bit set
	if (x < 2)
	{
	    // 1 (two to the power zero) is reported false here, as are zero and all negatives
	    // including Integer.MIN_VALUE.
	    return false;
	}

	if ((x & (x - 1)) > 0)
	{
	    return false;
	}

	return true;
    }


    public static String dumpRawBytes(byte[] bytes)
	    {
	return dumpRawBytes(bytes, 0, bytes.length);
    }

	private static char[] fHex = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };

    /**
     * Writes two uppercase hex digits per byte with no separators, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String dumpRawBytes(byte[] bytes, int offset, int length)
    {
		char[] byteString = new char[length << 1];
		int j = 0;
		
		for (int i = offset; i < offset + length; i += 1)
		{
			int value = bytes[i] & 0xFF;
			int hiQuartet = (value & 0xF0) >> 4;
			int loQuartet = value & 0x0F;
			byteString[j++] = fHex[hiQuartet];
			byteString[j++] = fHex[loQuartet];
		}
		
		return new String(byteString);
    }
	
	/**
	 * Reverse of dumpRawBytes; accepts either letter case. An odd-length string fails with
	 * ArrayIndexOutOfBoundsException on the last pair, and any other character throws
	 * NumberFormatException.
	 */
	public static byte[] decodeRawDump(String rawDump)
	{
		byte[] bytes = new byte[rawDump.length() >> 1];
		char[] chars = rawDump.toCharArray();
		
		for (int i = 0; i < chars.length; i +=2)
		{
			// The second digit of each pair is the low nibble.
			char c = chars[i+1];
			byte lo, hi;
			if (c >= '0' && c <= '9')
			{
				lo = (byte)(c - '0');
			}
			else if (c >= 'A' && c<= 'F')
			{
				lo = (byte)(c - 'A' + 10);
			}
			else if (c >= 'a' && c<= 'f')
			{
				lo = (byte)(c - 'a' + 10);
			}
			else
			{
				throw new NumberFormatException("bad figure in Utilities.decodeRawDump: " + rawDump);
			}
			
			c = chars[i];
			if (c >= '0' && c <= '9')
			{
				hi = (byte)(c - '0');
			}
			else if (c >= 'A' && c<= 'F')
			{
				hi = (byte)(c - 'A' + 10);
			}
			else if (c >= 'a' && c<= 'f')
			{
				hi = (byte)(c - 'a' + 10);
			}
			else
			{
				throw new NumberFormatException("bad figure in Utilities.decodeRawDump: " + rawDump);
			}
			bytes[i >> 1] = (byte)((hi << 4) + lo);
		}
		
		return bytes;
	}


    public static String getFormatedBytes(byte[] bytes, int dataColumnSize)
    {
	return getFormatedBytes(bytes, 0, bytes.length, dataColumnSize);
    }
    /**
     * Prints dataColumnSize bytes per line as hex, then the same bytes in brackets as characters,
     * with codes below 32 shown as a space. A short last line is padded with ".. " and '.'. E.g.
     * {0x41, 0x0A} at width 4 gives "41 0A .. ..  [A ..]\n". The loops are do-while, so
     * bytes[offset] is read even when length is 0.
     */
    public static String getFormatedBytes(byte[] bytes, int offset, int length, int dataColumnSize)
    {
	int i;
	int index = offset;
	StringBuffer byteString = new StringBuffer();

	do
	{
	    i = index;
	    /* on traite jusqu'a dataColumnSize elements */
	    do
	    {
		int value = bytes[i++] & 0xFF;
		if (value <= 0x0F)
		{
		    byteString.append("0");
		}
		byteString.append(Integer.toHexString(value).toUpperCase());
		byteString.append(" ");
	    }
	    while ((i < index + dataColumnSize) && (i < offset + length));

	    /* si le tableau est mal rempli on complete */
	    if (i != index + dataColumnSize)
	    {
		int k;
		int padCount = index + dataColumnSize - i;
		for (k = 1; k <= padCount; k++)
		{
		    byteString.append(".. ");
		}
	    }

	    /* affiche le code ASCII correspondant */
	    i = index;
	    byteString.append(" [");
	    {
		int k;
		for (k = 1; k <= dataColumnSize; k++)
		{
		    if (i < offset + length)
		    {
			char asciiByte = (char)bytes[i++];
			if (asciiByte >= 32)
			{
			    byteString.append(asciiByte);
			}
			else
			{
			    byteString.append(" ");
			}
		    }
		    else
		    {
			byteString.append(".");
		    }
		}
	    }
	    byteString.append("]\n");
	    index = i;
	}
	while (index < offset + length);

	return byteString.toString();
    }


    /**
     * Same layout as the untitled version, preceded by a "title:" line.
     */
    public static String getFormatedBytes(String title, byte[] bytes, int offset, int length, int dataColumnSize)
    {
	int i;
	int index = offset;
	StringBuffer byteString = new StringBuffer();

	byteString.append(title);
	byteString.append(':');
	byteString.append('\n');
	do
	{
	    i = index;
	    /* on traite jusqu'a dataColumnSize elements */
	    do
	    {
		int value = bytes[i++] & 0xFF;
		if (value <= 0x0F)
		{
		    byteString.append("0");
		}
		byteString.append(Integer.toHexString(value).toUpperCase());
		byteString.append(" ");
	    }
	    while ((i < index + dataColumnSize) && (i < offset + length));

	    /* si le tableau est mal rempli on complete */
	    if (i != index + dataColumnSize)
	    {
		int k;
		int padCount = index + dataColumnSize - i;
		for (k = 1; k <= padCount; k++)
		{
		    byteString.append(".. ");
		}
	    }

	    /* affiche le code ASCII correspondant */
	    i = index;
	    byteString.append(" [");
	    {
		int k;
		for (k = 1; k <= dataColumnSize; k++)
		{
		    if (i < offset + length)
		    {
			char asciiByte = (char)bytes[i++];
			if (asciiByte >= 32)
			{
			    byteString.append(asciiByte);
			}
			else
			{
			    byteString.append(" ");
			}
		    }
		    else
		    {
			byteString.append(".");
		    }
		}
	    }
	    byteString.append("]\n");
	    index = i;
	}
	while (index < offset + length);
	return byteString.toString();
    }
    /**
     * For a positive value, toByteArray prepends a 0x00 sign byte exactly when bitLength is a
     * multiple of 8; that byte is dropped here. E.g. 255 gives {0xFF}, not {0x00, 0xFF}. Zero
     * gives an empty array, which createBigInteger reads back as zero.
     */
    public static byte[] splitBigInteger(BigInteger p) {
	byte[] bigBytes = p.toByteArray();
	if ( p.bitLength() % 8 != 0) return bigBytes;
	byte[] smallerBytes = new byte[p.bitLength() / 8];
	System.arraycopy(bigBytes, 1, smallerBytes, 0, smallerBytes.length);
	return smallerBytes;
    }
    /**
     * Always reads the bytes as an unsigned big-endian magnitude.
     */
    public static BigInteger createBigInteger(byte[] bytes) {return new BigInteger(1, bytes);}	/* The one is the sign int (0=zero, -1=negative, 1=positive) */

    /**
     * Alternatives are separated by '|'; '?' matches any one character and '*' any run, including
     * none. The whole string must match one alternative. E.g. "*.txt|*.doc" matches "a.doc". An
     * empty pattern matches only the empty string.
     */
    public static boolean match(String pattern, String string) {
	int pIdx = 0;
	int sIdx = 0;
	while(true) {
	    boolean sEnd = sIdx >= string.length();
	    boolean pEnd = pIdx >= pattern.length() || pattern.charAt(pIdx) == '|';
	    if (sEnd && pEnd) return true;
	    // On a mismatch, the next alternative is tried from the start of the string; when none is
	    // left, the match fails.
	    if (sEnd || pEnd) {
		pIdx = pattern.indexOf('|', pIdx);
		if (pIdx == -1) return false;
		pIdx++;
		sIdx = 0;
	    } else if (pattern.charAt(pIdx) == '*') {
		pIdx++;
		// Tries the rest of the pattern against every suffix, starting with the empty one, so '*'
		// takes the longest run first. The rest passed down still holds any later alternatives.
		for (int i = string.length(); i >= sIdx; i--) {
		    if (match(pattern.substring(pIdx), string.substring(i))) return true;
		}
		pIdx = pattern.indexOf('|', pIdx);
		if (pIdx == -1) return false;
		pIdx++;
		sIdx = 0;
	    } else if (pattern.charAt(pIdx) == '?' || pattern.charAt(pIdx) == string.charAt(sIdx)) {
		pIdx++;
		sIdx++;
	    } else {
		pIdx = pattern.indexOf('|', pIdx);
		if (pIdx == -1) return false;
		pIdx++;
		sIdx = 0;
	    }
	}
    }
    /**
     * Returns the index of the first string that matches, or -1.
     */
    public static int match(String pattern, String[] string) {
	for (int i = 0; i < string.length; i++) if (match(pattern, string[i])) return i;
	return -1;
    }
    /**
     * Patterns are tried in order. The result is the index in string of the first match for the
     * earliest pattern that matches anything, or -1.
     */
    public static int match(String[] pattern, String[] string) {
	for (int j = 0; j < pattern.length; j++) for (int i = 0; i < string.length; i++) {
		if (match(pattern[j], string[i])) return i;
	    }
	return -1;
    }

    /**
     * Elements must implement HasCompare. The sorted copy is written back through the list's own
     * iterator.
     */
    public static void sort(DOWList list) {
	Object [] a = list.toArray();
	sort(a);
	DOWListIterator i = list.listIterator();
	for (int j = 0; j < a.length; j++) {
	    i.next();
	    i.set(a[j]);
	}
    }
    /**
     * Writes the ascending sort back in reverse, leaving the list in descending order.
     */
    public static void sort(DOWList list, int direction) {
	Object [] a = list.toArray();
	sort(a);
	DOWListIterator i = list.listIterator();
	for (int j = a.length - 1; j >= 0; j--) {
	    i.next();
	    i.set(a[j]);
	}
    }

    public static void sort(DOWArray list) {
	Object [] a = list.toArray();
	sort(a);
	DOWListIterator i = list.listIterator();
	for (int j = 0; j < a.length; j++) {
	    i.next();
	    i.set(a[j]);
	}
    }
    /**
     * Only positions start to end - 1 are sorted and written back; the rest stay in place.
     */
    public static void sort(DOWArray list, int start, int end) {
	Object [] a = list.toArray();
	sort(a, start, end);
	DOWListIterator i = list.listIterator(start);
	for (int j = start; j < end; j++) {
	    i.next();
	    i.set(a[j]);
	}
    }

    /**
     * The clone gives mergeSort two arrays with equal contents, which it needs in order to swap
     * them between levels.
     */
    public static void sort(Object[] array, int start, int end) {
	Object[] aux = array.clone();
	mergeSort(aux, array, start, end);
    }

    public static void sort(DOWArray list, int dir) {
	Object [] a = list.toArray();
	sort(a);
	DOWListIterator i = list.listIterator();
	for (int j = a.length - 1; j >= 0; j--) {
	    i.next();
	    i.set(a[j]);
	}
    }


    public static void sort(Object[] array) {
	Object[] aux = array.clone();
	mergeSort(aux, array, 0, array.length);
    }
    /**
     * Stable merge sort of dest[low, high). src must hold the same elements in that range on entry
     * and serves as scratch. Every element must implement HasCompare, or a ClassCastException is
     * thrown.
     */
    public static void mergeSort(Object[] src, Object[] dest, int low, int high) {
	int length = high - low;

	// Insertion sort on smallest arrays
	if (length < 7) {
	    for (int i=low; i<high; i++)
	    {
		for (int j=i; j>low && ((HasCompare)dest[j-1]).compareTo(dest[j])>0; j--) swap(dest, j, j-1);
	    }
	    return;
	}

	// Recursively sort halves of dest into src
	int mid = (low + high) >> 1;
	// The arrays swap roles at each level, so each half ends up sorted in src without extra
	// copying.
	mergeSort(dest, src, low, mid);
	mergeSort(dest, src, mid, high);

	// If list is already sorted, just copy from src to dest.  This is an
	// optimization that results in faster sorts for nearly ordered lists.
	if (((HasCompare)src[mid-1]).compareTo(src[mid])<=0) {
	    System.arraycopy(src, low, dest, low, length);
	    return;
	}

	// Merge sorted halves (now in src) into dest
	int p = low;
	int q = mid;
	for (int i = low; i < high; i++)
	{
	    // Taking from the left run on ties keeps equal elements in their original order.
	    if (q >= high || (p<mid && ((HasCompare)src[p]).compareTo(src[q])<=0))
	    {
		dest[i] = src[p++];
	    }
	    else
	    {
		dest[i] = src[q++];
	    }
	}
    } 

    private static void swap(Object[] x, int i, int j)
    {
	Object t = x[i]; x[i] = x[j]; x[j] = t;
    }
    private static void swap(int[] x, int i, int j)
    {
	int t = x[i]; x[i] = x[j]; x[j] = t;
    }
    
    
    public static void swap(DOWList list, int i, int j)
    {
	// set returns the element it replaced, so this one line also moves the old element at j to i.
	list.set(i, list.set(j, list.get(i)));
    }


    /**
     * Fisher-Yates: each slot, from the end, swaps with a random slot at or before it. This gives
     * every order the same chance when rnd is uniform.
     */
    public static void shuffle(Object[] arr, Random rnd)
    {
	int size = arr.length;
	for (int i = size; i>1; i--)
	{
	    swap(arr, i-1, rnd.nextInt(i));
	}
    }
    
    public static void shuffle(int[] arr, Random rnd)
    {
	int size = arr.length;
	for (int i = size; i>1; i--)
	{
	    swap(arr, i-1, rnd.nextInt(i));
	}
    }
    
    public static void shuffle(DOWList list, Random rnd)
    {
	int size = list.size();
	
	// Small lists are swapped in place. Lists of five or more are shuffled in an array copy and
	// written back in one pass.
	if (size < 5)
	{
	    for (int i = size; i>1; i--)
	    {
		swap(list, i-1, rnd.nextInt(i));
	    }
	}
	else
	{
	    Object[] arr = list.toArray();
	    for (int i = size; i>1; i--)
	    {
		swap(arr, i-1, rnd.nextInt(i));
	    }
	    DOWListIterator it = list.listIterator();
	    for (int i = 0; i < arr.length; i++) {
		it.next();
		it.set(arr[i]);
	    }

	}
    }
    
    
    
    

    /**
     * Parses "x, y, width, height". Tokens after the fourth are ignored, missing ones stay 0, and
     * a non-integer token throws NumberFormatException.
     */
    public static Rectangle getRectangle(String line) {
	int i = 0;
	int[] coord = new int[4];
	StringTokenizer tokens = new StringTokenizer(line, ",");
	while(tokens.hasMoreTokens()) {
	    String tok = tokens.nextToken();
	    coord[i++]=Integer.parseInt(tok.trim());
	    if(i==4) break;
	}
	return new Rectangle(coord[0], coord[1], coord[2], coord[3]);
    }

    /**
    Return time in milliseconds since January 1, 1970
    */
    public static long getTime() {
	return System.currentTimeMillis();
    }
    
    /**
    Given a begin and end value, and a ratio (contained between 0.0 and 1.0),
    returns an interpolated value
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise
    */
    public static final float interpolate(float start, float end, float ratio) {
	return (float)interpolate((double)start, (double)end, (double)ratio);
    }
    /**
    Given a begin and end value, and a ratio (contained between 0.0 and 1.0),
    returns an interpolated value
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise
    */
    public static final double interpolate(double start, double end, double ratio) {
	// The ratio is clamped, so values outside 0..1 give exactly start or end.
	if(ratio < 0.0) ratio = 0.0; else if(ratio > 1.0) ratio = 1.0;
	return start + ratio*(end - start);
    }
    /**
    Given a begin and end value, and a ratio (contained between 0.0 and 1.0),
    returns a sine interpolated value
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise according to a sinusoidal function
    */
    public static final float sineInterpolate(float start, float end, float ratio) {
	// Eases out: at ratio 0.5 the weight on end is sin(pi/4), about 0.71.
	if(ratio < 0.0f) ratio = 0.0f; else if(ratio > 1.0f) ratio = 1.0f;
	double sineRatio = Math.PI*ratio/2;
	sineRatio = Math.sin(sineRatio);
        ratio = (float)(
            ( start * (1 - sineRatio) ) +
            ( end * sineRatio )
        );
        return ratio;
    }
    /**
    Given a begin and end value, and a ratio (contained between 0.0 and 1.0),
    returns a cosine interpolated value
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise according to a cosinusoidal function
    */
    public static float cosineInterpolate(float start, float end, float ratio) {
	// Eases in: at ratio 0.5 the weight on end is 1 - cos(pi/4), about 0.29.
	if(ratio < 0.0f) ratio = 0.0f; else if(ratio > 1.0f) ratio = 1.0f;
	double cosRatio = Math.PI*ratio/2;
	cosRatio = 1-Math.cos(cosRatio);
        ratio = (float)(
            ( start * (1 - cosRatio) ) +
            ( end * cosRatio )
        );
        return ratio;
    }

    /**
    Given a begin and end value, a frame and a number of frames, returns a value
    interpolated with the ratio (<i>frame</i>%(2*<i>max</i>))/(2*<i>max</i>).
    The begin and end values are swapped for the second half of the cycle.
    @param start the start value
    @param end the end value
    @param frame the current frame number
    @param max the number of frames of half a cycle
    @return the interpolated value for the current frame
    */
    public static double cyclicInterpolate(double start, double end,
	int frame, int max) {
	// max must be nonzero or the remainder throws ArithmeticException. A negative frame gives a
	// negative remainder, which the clamp turns into start.
	int curframe = frame%(2*max);
	if(curframe>max) {
	    double tmp = start;
	    start = end;
	    end = tmp;
	}
	double ratio = (double)curframe/(2*max);
	if(ratio < 0.0) ratio = 0.0; else if(ratio > 1.0) ratio = 1.0;
	return start + ratio*(end - start);
    }

    /**
    Given a begin and end value, a frame and a total number of frames for
    animation, an interpolated value is returned each time the frame number
    is incremented. Once the end value is reached, the interpolation starts
    over again on the same path, etc.
    @param start the start value
    @param end the end value
    @param frame the current frame number
    @param max the total number of frames until the end value is reached
    @return start + (<i>frame</i>%<i>max</i>)*(end - start)/<i>max</i>
    */
    public static double monotonicInterpolate(double start, double end, int frame, int max) {
	// max must be nonzero. With start 0, end 100 and max 4, frames 0 to 3 give 0, 25, 50 and 75,
	// and frame 4 starts over at 0.
	int curframe = frame%max;
	double ratio = (double)curframe/max;
	if(ratio < 0.0) ratio = 0.0; else if(ratio > 1.0) ratio = 1.0;
	return start + ratio*(end - start);
    }

    /**
    Given a start and end point, and a ratio (contained between 0.0 and 1.0),
    returns an interpolated point
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise
    */
    public static final Point interpolate(Point start, Point end, float ratio)
    {
        return interpolate(start, end, (double)ratio);
    }
    /**
    Given a start and end point, and a ratio (contained between 0.0 and 1.0),
    returns an interpolated point
    @return begin if <i>ratio</i><0.0,
	      end if <i>ratio</i>>1.0
	      begin + <i>ratio</i>*(end - begin) otherwise
    */
    public static final Point interpolate(Point start, Point end, double ratio)
    {
        // The int casts truncate toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
        return new Point((int)interpolate(start.x, end.x, ratio), (int)interpolate(start.y, end.y, ratio));
    }
}
