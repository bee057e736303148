/*
 * Tests the static helpers in Utilities and HexDataLayout: hex dumps and byte packing of integers,
 * rows of hex data, wildcard matching, sorting and shuffling of arrays and lists, interpolation
 * and rectangle parsing. Num supplies the comparable element that the sorts need.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class UtilitiesTest {
	/* An element that the library's sorts can compare */
	record Num(int fValue) implements HasCompare {
		/**
		 * Compares by value; the cast means comparing with anything other than a Num throws
		 * ClassCastException.
		 */
		public int compareTo(Object obj) {
			return Integer.compare(fValue, ((Num) obj).fValue);
		}
	}

	private static Num[] nums(int... values) {
		return Arrays.stream(values).mapToObj(Num::new).toArray(Num[]::new);
	}

	/**
	 * Adds each value as a Num and returns the same list, keeping its static type for chaining.
	 */
	private static <L extends DOWList> L fill(L list, int... values) {
		for (Num n : nums(values)) {
			list.add(n);
		}
		return list;
	}

	@Test
	void hexAndBytePacking() {
		byte[] raw = {0, 1, (byte) 0xAB, (byte) 0xFF, 0x7F};
		// The dump uses two upper-case hex digits per byte, while decoding accepts either case. A
		// bad digit in either position throws.
		assertEquals("0001ABFF7F", Utilities.dumpRawBytes(raw));
		assertArrayEquals(raw, Utilities.decodeRawDump("0001abFF7f"));
		assertThrows(NumberFormatException.class, () -> Utilities.decodeRawDump("0G"));
		assertThrows(NumberFormatException.class, () -> Utilities.decodeRawDump("G0"));

		assertEquals(0xCAFEBABE, Utilities.createInteger(Utilities.splitInteger(0xCAFEBABE)));
		assertEquals(-5L, Utilities.createLong(Utilities.splitLong(-5L)));
		assertEquals(0x1234567890ABCDEFL, Utilities.createLong(Utilities.splitLong(0x1234567890ABCDEFL)));
		byte[] buf = new byte[6];
		// The offset forms write into buf at index 3, and reading back from the same index
		// restores the value.
		Utilities.splitShort((short) 0x1234, buf, 3);
		assertEquals(0x1234, Utilities.createShort(buf, 3));
		assertEquals(0x1234, Utilities.createShort(Utilities.splitShort((short) 0x1234)));
		Utilities.splitInteger(-2, buf, 1);
		assertEquals(-2, Utilities.createInteger(buf, 1));
		BigInteger big = new BigInteger("FF00FF00FF", 16);
		assertEquals(big, Utilities.createBigInteger(Utilities.splitBigInteger(big)));
		assertTrue(Utilities.isPowerOfTwo(64));
		assertFalse(Utilities.isPowerOfTwo(65));
		// 1 is not counted as a power of two here.
		assertFalse(Utilities.isPowerOfTwo(1));
	}

	@Test
	void formatDataLinesOfEight() {
		byte[] data = "ABCDEFGHI\n".getBytes();
		// Ten bytes fill one row of eight and a second row of two; the newline 0A shows as a space
		// in the bracket.
		assertEquals("41 42 43 44 45 46 47 48  [ABCDEFGH]\n49 0A .. .. .. .. .. ..  [I ......]\n",
				HexDataLayout.formatData(data));
		// Offset 2 and length 2 take "CD", with the title on its own line.
		assertEquals("Title:\n43 44 .. .. .. .. .. ..  [CD......]\n", HexDataLayout.formatData("Title", data, 2, 2));
		assertEquals("41 .. .. .. .. .. .. ..  [A.......]\n", HexDataLayout.formatData((byte) 'A'));
	}

	@Test
	void wildcardMatching() {
		assertTrue(Utilities.match("*.txt", "notes.txt"));
		assertFalse(Utilities.match("*.txt", "notes.txt.bak"));
		assertTrue(Utilities.match("a?c", "abc"));
		assertFalse(Utilities.match("a?c", "ac"));
		// "|" separates alternatives, and each alternative must match the whole name, so "docs"
		// fails "doc".
		assertTrue(Utilities.match("*.jpg|*.png", "x.png"));
		assertTrue(Utilities.match("img*|doc", "doc"));
		assertFalse(Utilities.match("img*|doc", "docs"));
		// The array forms return the index in the names of the first match, or -1 when nothing
		// matches.
		assertEquals(2, Utilities.match("*.png", new String[] {"a.txt", "b.jpg", "c.png"}));
		assertEquals(-1, Utilities.match("*.gif", new String[] {"a.txt"}));
		assertEquals(1, Utilities.match(new String[] {"*.gif", "b*"}, new String[] {"a.txt", "b.jpg"}));
		assertEquals(-1, Utilities.match(new String[] {"*.gif"}, new String[] {"a.txt"}));
	}

	@Test
	void sortingAndShuffling() {
		Num[] array = nums(9, 3, 7, 1, 8, 2, 6, 4, 5, 0);
		Utilities.sort(array);
		assertArrayEquals(nums(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), array);

		DOWList list = fill(new DOWList(), 3, 1, 2);
		Utilities.sort(list);
		assertArrayEquals(nums(1, 2, 3), list.toArray());
		// A direction of -1 sorts in descending order.
		Utilities.sort(list, -1);
		assertArrayEquals(nums(3, 2, 1), list.toArray());

		DOWArray dow = fill(new DOWArray(), 4, 9, 1);
		Utilities.sort(dow);
		assertArrayEquals(nums(1, 4, 9), dow.toArray());
		Utilities.sort(dow, -1);
		assertArrayEquals(nums(9, 4, 1), dow.toArray());
		DOWArray range = fill(new DOWArray(), 4, 3, 2, 1);
		// Sorts indexes 1 and 2 only, so the end is exclusive: 4,3,2,1 becomes 4,2,3,1.
		Utilities.sort(range, 1, 3);
		assertArrayEquals(nums(4, 2, 3, 1), range.toArray());

		Object[] shuffled = nums(1, 2, 3, 4, 5, 6, 7, 8);
		// A shuffle is checked only as a permutation: sorting it again must restore the original
		// values.
		Utilities.shuffle(shuffled, new Random(1));
		Utilities.sort(shuffled);
		assertArrayEquals(nums(1, 2, 3, 4, 5, 6, 7, 8), shuffled);
		// Lists of sizes 3 and 7 are used, each with its own seeded Random.
		for (int size : new int[] {3, 7}) {
			DOWList l = new DOWList();
			for (int i = 0; i < size; i++) {
				l.add(new Num(i));
			}
			Utilities.shuffle(l, new Random(2));
			Utilities.sort(l);
			for (int i = 0; i < size; i++) {
				assertEquals(new Num(i), l.get(i));
			}
		}
		int[] ints = {1, 2, 3, 4};
		Utilities.shuffle(ints, new Random(3));
		Arrays.sort(ints);
		assertArrayEquals(new int[] {1, 2, 3, 4}, ints);
	}

	@Test
	void interpolation() {
		assertEquals(5.0, Utilities.interpolate(0.0, 10.0, 0.5), 1e-9);
		// The fraction is clamped: 3 gives the end value 10 and -1 gives the start value 0.
		assertEquals(10.0, Utilities.interpolate(0.0, 10.0, 3.0), 1e-9);
		assertEquals(0.0f, Utilities.interpolate(0f, 10f, -1f), 1e-6);
		// At 0.5 the sine form gives 10·sin(π/4) and the cosine form gives 10·(1−cos(π/4)); past
		// the ends they clamp as well.
		assertEquals(10 * Math.sin(Math.PI / 4), Utilities.sineInterpolate(0f, 10f, 0.5f), 1e-4);
		assertEquals(10f, Utilities.sineInterpolate(0f, 10f, 2f), 1e-4);
		assertEquals(10 * (1 - Math.cos(Math.PI / 4)), Utilities.cosineInterpolate(0f, 10f, 0.5f), 1e-4);
		assertEquals(0f, Utilities.cosineInterpolate(0f, 10f, -2f), 1e-4);
		// Positions 5 and 15 in a cycle of 10 give the same 2.5, while the monotonic form gives
		// 5.0 at 15.
		assertEquals(2.5, Utilities.cyclicInterpolate(0.0, 10.0, 5, 10), 1e-9);
		assertEquals(2.5, Utilities.cyclicInterpolate(0.0, 10.0, 15, 10), 1e-9);
		assertEquals(5.0, Utilities.monotonicInterpolate(0.0, 10.0, 15, 10), 1e-9);
		// A Point is interpolated per coordinate: halfway from (0,0) to (10,20) is (5,10).
		assertEquals(new Point(5, 10), Utilities.interpolate(new Point(0, 0), new Point(10, 20), 0.5f));
		// Reads the first four comma-separated integers, ignoring spaces; the fifth value is not
		// used.
		assertEquals(new Rectangle(1, 2, 3, 4), Utilities.getRectangle("1, 2,3 ,4, 5"));
	}
}
