/*
 * Covers random generator wrappers and password credentials. A seeded generator repeats, the
 * standard one is a SecureRandom, and a registered provider supplies the "DevRandom" algorithm. A
 * credential database read from a properties file keeps hex MD5 digests, matches typed secrets,
 * round-trips through data streams and refuses a negative count.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityTest {
	@Test
	void randomGenerators() {
		// Two generators built with the same seed 42 must yield the same first long.
		Random first = new ConstantRandomGenerator(42).getGenerator();
		Random again = new ConstantRandomGenerator(42).getGenerator();
		assertEquals(first.nextLong(), again.nextLong());
		assertInstanceOf(SecureRandom.class, new StandardRandomGenerator().getGenerator());

		// Registering RandomProvider is what lets SecureRandomGenerator obtain an algorithm named
		// "DevRandom".
		Security.addProvider(new RandomProvider());
		Random random = new SecureRandomGenerator().getGenerator();
		assertEquals("DevRandom", ((SecureRandom) random).getAlgorithm());
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		// ORs the first eight bytes, so the check fails only if all of them are zero.
		assertNotEquals(0, bytes[0] | bytes[1] | bytes[2] | bytes[3] | bytes[4] | bytes[5] | bytes[6] | bytes[7]);
		assertEquals(16, ((SecureRandom) random).generateSeed(16).length);
	}

	@Test
	void passwordCredentials(@TempDir Path dir) throws Exception {
		AssociativeClassFactory.init();
		Path users = dir.resolve("users.properties");
		// Each line of the file is user=hex dump of the MD5 digest of the password in US-ASCII.
		String md5 = Utilities.dumpRawBytes(new TBMD5MessageDigest().digest("secret".getBytes(StandardCharsets.US_ASCII)));
		Files.writeString(users, "alice=" + md5 + "\n");
		CredentialDatabase database = new PropertyFileCredentialDatabase(users.toString(), "PSWD");
		assertEquals(1, database.getCredentialCount());
		assertEquals("alice", database.getAllCredentials().nextElement());
		Credential stored = database.getCredential("alice");
		assertInstanceOf(PasswordCredential.class, stored);
		assertNull(database.getCredential("bob"));

		// The typed credential holds the raw password, while the stored one holds the digest from
		// the file; match is expected to succeed only for the right password.
		Credential typed = Credential.createInstance("PSWD");
		typed.setSecret("secret".getBytes(StandardCharsets.US_ASCII));
		assertTrue(stored.match(typed));
		typed.setSecret("wrong".getBytes(StandardCharsets.US_ASCII));
		assertFalse(stored.match(typed));

		// A stored credential written to a stream and read back keeps its ID and still matches the
		// original.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		stored.writeToStream(new DataOutputStream(bytes));
		Credential read = Credential.createInstance("PSWD");
		read.readFromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("alice", read.getID());
		assertTrue(read.match(stored));

		// A UTF id followed by the int -1 must be refused with an IOException.
		ByteArrayOutputStream negative = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(negative);
		out.writeUTF("bob");
		out.writeInt(-1);
		assertThrows(IOException.class, () -> read.readFromStream(new DataInputStream(new ByteArrayInputStream(negative.toByteArray()))));
		// An unknown type name yields null rather than an exception.
		assertNull(Credential.createInstance("NONE"));
	}
}
