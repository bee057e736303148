/*
 * Tests stream and loading helpers: version strings from a manifest, a pak archive written and
 * read back, a class loader over a directory, progress callbacks from an input stream, a logging
 * DataOutputStream whose bytes must equal the JDK's, and a thread dump printed to standard output.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsTest {
	@Test
	void versionFromManifest() {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, "2.3");
		// With a 40-character build id, the full version appends its first six characters: "2.3"
		// becomes "2.3-012345".
		attributes.putValue("Implementation-Build", "0123456789abcdef0123456789abcdef01234567");
		ProjectVersion version = new JDKProjectVersion(manifest);
		assertEquals("2.3", version.getVersion());
		assertEquals("2.3-012345", version.getFullVersion());
		// A build value that is not in that form is returned unchanged as the build number.
		attributes.putValue("Implementation-Build", "build-42");
		assertEquals("build-42", new JDKProjectVersion(manifest).getBuildNumber());

		// This test class has no manifest values of its own, so the version is expected to be
		// "1.0" with no build suffix.
		ProjectVersion none = JDKProjectVersion.newVersion(StreamsTest.class);
		assertEquals("1.0", none.getVersion());
		assertEquals("1.0", none.getFullVersion());
	}

	@Test
	void pakArchive(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("one.txt"), "first");
		Files.writeString(dir.resolve("two.bin"), "second file");
		PakArchive writer = new PakArchive();
		writer.add(dir.resolve("one.txt").toFile());
		writer.add(dir.resolve("two.bin").toFile());
		// The absent file is added too, but the read below lists only two entries. The write
		// prints to standard output, which is captured only to keep it quiet.
		writer.add(dir.resolve("absent").toFile());
		Path pak = dir.resolve("archive.pak");
		Stdout.of(() -> writer.write(new FileOutputStream(pak.toFile())));

		PakArchive reader = new PakArchive();
		List<String> loaded = new ArrayList<String>();
		// The callback receives each entry with its zero-based index and the total count.
		reader.read(pak.toUri().toURL(), (entry, index, total) -> loaded.add(entry.getName() + " " + index + "/" + total));
		assertEquals(List.of("one.txt 0/2", "two.bin 1/2"), loaded);
		assertEquals("second file", new String(reader.get("two.bin").getContent()));
		assertNull(reader.get("absent"));
		Enumeration entries = reader.entries();
		assertEquals("one.txt", ((PakArchive.Entry) entries.nextElement()).getName());
		// 11 is the length of "second file".
		assertEquals(11, ((PakArchive.Entry) entries.nextElement()).getSize());

		ByteArrayOutputStream corrupted = new ByteArrayOutputStream();
		// A stream whose first int is -2 must fail with IOException; the null callback is never
		// reached.
		new DataOutputStream(corrupted).writeInt(-2);
		assertThrows(IOException.class, () -> new PakArchive().read(new ByteArrayInputStream(corrupted.toByteArray()), null));
	}

	@Test
	void pathClassLoader(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("Hello.java");
		Files.writeString(source, "package greet; public class Hello { public String toString() { return \"hello\"; } }");
		// Compiles Hello into dir/greet; 0 means the compiler succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		Files.writeString(dir.resolve("greet/data.txt"), "data");
		PathClassLoader loader = new PathClassLoader(dir.toFile(), StreamsTest.class.getClassLoader());
		Class<?> hello = loader.loadClass("greet.Hello");
		// The parent loader cannot see dir, so the class must be defined by this loader.
		assertEquals(loader, hello.getClassLoader());
		assertEquals("hello", hello.getDeclaredConstructor().newInstance().toString());
		assertNotNull(loader.getResource("greet/data.txt"));
		assertTrue(loader.getResources("greet/data.txt").hasMoreElements());
		assertNull(loader.getResource("greet/none.txt"));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("greet.Missing"));
	}

	@Test
	void progressInputStream() throws Exception {
		List<String> updates = new ArrayList<String>();
		// Trace: read() gives 1, read of 3 gives 4, skip(2) gives 6, and the last read gets the
		// remaining 4 for 10. A fifth 10/10 comes from the end-of-stream read or the close.
		ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[10]),
				(read, max) -> updates.add(read + "/" + max));
		in.read();
		in.read(new byte[3]);
		in.skip(2);
		in.read(new byte[10], 0, 10);
		assertEquals(-1, in.read());
		in.close();
		assertEquals(List.of("1/10", "4/10", "6/10", "10/10", "10/10"), updates);
	}

	@Test
	void logDataOutputStream() throws Exception {
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Every write goes through both streams, so the counts and the byte arrays must be equal;
		// write(bytes, 1, 2) emits only 2 and 3.
		LogDataOutputStream out = new LogDataOutputStream(logged);
		DataOutputStream expected = new DataOutputStream(plain);
		out.writeBoolean(true);
		expected.writeBoolean(true);
		out.writeByte(7);
		expected.writeByte(7);
		out.writeShort(-2);
		expected.writeShort(-2);
		out.writeChar('z');
		expected.writeChar('z');
		out.writeInt(123456);
		expected.writeInt(123456);
		out.writeLong(-9L);
		expected.writeLong(-9L);
		out.writeFloat(1.5f);
		expected.writeFloat(1.5f);
		out.writeDouble(2.25);
		expected.writeDouble(2.25);
		out.writeUTF("caf\u00e9");
		expected.writeUTF("caf\u00e9");
		out.writeBytes("ab");
		expected.writeBytes("ab");
		out.writeChars("cd");
		expected.writeChars("cd");
		out.write(new byte[] {1, 2, 3}, 1, 2);
		expected.write(new byte[] {1, 2, 3}, 1, 2);
		out.write(9);
		expected.write(9);
		out.flush();
		assertEquals(expected.size(), out.size());
		assertArrayEquals(plain.toByteArray(), logged.toByteArray());
	}

	@Test
	void threadDump() throws Exception {
		ThreadDumper.Thread dumper = new ThreadDumper14();
		// The dump starts with a heading and names each group as "group: name". Each thread is
		// indented four spaces and shows its Id.
		String out = Stdout.of(dumper::dump);
		assertTrue(out.startsWith("Full Java thread dump\n"), out);
		assertTrue(out.contains("group: main\n"), out);
		assertTrue(out.contains("    " + Thread.currentThread().getName() + " Id=" + Thread.currentThread().getId() + "\n"), out);
	}
}
