/*
 * Checks TBMD5MessageDigest against known digests of fixed ASCII strings, shown as uppercase hex
 * by Utilities.dumpRawBytes. It then shows that chunked updates, clone, reset and digest into an
 * offset all give the same values as a one-shot digest.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DigestTest {
	private static String md5(String s) {
		return Utilities.dumpRawBytes(new TBMD5MessageDigest().digest(s.getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	void rfc1321Values() {
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", md5(""));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", md5("abc"));
		assertEquals("F96B697D7CB7938D525A2F31AAF161D0", md5("message digest"));
		assertEquals("57EDF4A22BE3C955AC49DA2E2107B67A", md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
	}

	@Test
	void chunkedUpdatesCloneResetAndOffset() throws Exception {
		byte[] data = "12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes(StandardCharsets.US_ASCII);
		TBMD5MessageDigest md = new TBMD5MessageDigest();
		// Ten 7-byte updates cover bytes 0 to 69; the clone then carries that state forward on its
		// own.
		for (int i = 0; i < 70; i += 7) {
			md.update(data, i, 7);
		}
		TBMessageDigest copy = (TBMessageDigest) md.clone();
		md.update(data, 70, 10);
		assertEquals("57EDF4A22BE3C955AC49DA2E2107B67A", Utilities.dumpRawBytes(md.digest()));
		for (int i = 70; i < 80; i++) {
			copy.update(data[i]);
		}
		byte[] out = new byte[20];
		// Writes the 16 digest bytes at offsets 2 to 17; the surrounding bytes must stay zero.
		assertEquals(16, copy.digest(out, 2, 16));
		assertEquals("57EDF4A22BE3C955AC49DA2E2107B67A", Utilities.dumpRawBytes(out, 2, 16));
		assertEquals(0, out[0] | out[1] | out[18] | out[19]);

		// reset discards the finished state, so abc hashes as if the digest were new.
		md.reset();
		md.update("abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Utilities.dumpRawBytes(md.digest()));
	}
}
