/*
 * Tests conversion between protobuf messages and JSON. Messages are written pretty, compact by
 * field name or compact by field number, and with gzip. Parsing reads all of these forms back,
 * skips unknown fields, handles extensions through a registry, accepts loosely typed values and
 * reports errors with the field path. A schema command turns a binary descriptor set into a JSON
 * file.
 */
package com.ralretia.util.pbjson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.ralretia.util.PBCache;
import com.ralretia.util.Stdout;

class PB2JSONTest {
	/**
	 * The second entry sets only size, which shows that unset fields are left out of the output.
	 */
	private static final PBCache.Cache CACHE = PBCache.Cache.newBuilder().setKey("k").setPath("p")
			.addEntry(PBCache.Cache.Entry.newBuilder().setPath("e").setSize(3).setWhen(4L).setExpire(5L))
			.addEntry(PBCache.Cache.Entry.newBuilder().setSize(6)).build();

	/**
	 * When byNumber is set, keys are field numbers instead of names.
	 */
	private static String write(Message message, boolean byNumber) throws Exception {
		StringWriter out = new StringWriter();
		if (byNumber) {
			PBJsonWriterImpl.newWriter(out).numberFieldWrite(message);
		} else {
			PB2JSON.protobufToJson(message, out, false);
		}
		return out.toString();
	}

	private static PBCache.Cache parse(String json) throws PBJSONException {
		return PB2JSON.jsonToProtobuf(PBCache.Cache.class, new StringReader(json));
	}

	@Test
	void writtenAndParsedBack() throws Exception {
		StringWriter pretty = new StringWriter();
		PB2JSON.protobufToJson(CACHE, pretty);
		// The default output indents by two spaces and writes " : " between key and value.
		assertTrue(pretty.toString().contains("\n  \"key\" : \"k\",\n"), pretty.toString());
		assertEquals(CACHE, parse(pretty.toString()));

		String byName = write(CACHE, false);
		// Compact output omits unset fields and writes the repeated field as an array.
		assertEquals("{\"key\":\"k\",\"path\":\"p\",\"entry\":[{\"path\":\"e\",\"size\":3,\"when\":4,\"expire\":5},{\"size\":6}]}", byName);
		assertEquals(CACHE, parse(byName));
		String byNumber = write(CACHE, true);
		assertEquals("{\"1\":\"k\",\"2\":\"p\",\"3\":[{\"1\":\"e\",\"2\":3,\"3\":4,\"4\":5},{\"2\":6}]}", byNumber);
		// The parser accepts field numbers as keys as well as names.
		assertEquals(CACHE, parse(byNumber));

		byte[] zipped = PB2JSON.protobufToZipJson(CACHE);
		assertEquals(CACHE, PB2JSON.zipJsonToProtobuf(PBCache.Cache.class, new ByteArrayInputStream(zipped)));
	}

	@Test
	void unknownFieldsSkippedAndListed() throws Exception {
		// Both an unknown name and an unknown number are skipped along with their nested values; a
		// null value leaves the field unset.
		PBJsonParser parser = PBJsonParserImpl.newParser(
				new StringReader("{\"key\":\"k\",\"extra\":{\"a\":[1,{\"b\":2}]},\"9\":[3],\"path\":null}"),
				ExtensionRegistry.getEmptyRegistry());
		assertEquals(PBCache.Cache.newBuilder().setKey("k").build(), parser.parse(PBCache.Cache.newBuilder()));
		// Skipped top-level keys are collected by name.
		assertEquals(Set.of("extra", "9"), parser.getSkippedFields());
	}

	@Test
	void extensionsByFullName() throws Exception {
		BoxProto.Box box = BoxProto.Box.newBuilder().setName("n").setExtension(BoxProto.weight, 7)
				.setInner(BoxProto.Box.newBuilder().setExtension(BoxProto.weight, 8)).build();
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		BoxProto.registerAllExtensions(registry);
		String byName = write(box, false);
		// Extensions are written as "[full name]" after the regular fields, including those in the
		// nested message.
		assertEquals("{\"name\":\"n\",\"inner\":{\"[ralretia.test.weight]\":8},\"[ralretia.test.weight]\":7}", byName);
		assertEquals(box, PB2JSON.jsonToProtobuf(BoxProto.Box.class, new StringReader(byName), registry));
		assertEquals(box, PB2JSON.jsonToProtobuf(BoxProto.Box.class, new StringReader(write(box, true)), registry));
		// Without the registry the extension key cannot be resolved, and an extension of another
		// message type is refused.
		assertThrows(PBJSONException.class, () -> PB2JSON.jsonToProtobuf(BoxProto.Box.class, new StringReader(byName)));
		assertThrows(PBJSONException.class,
				() -> PB2JSON.jsonToProtobuf(PBCache.Cache.class, new StringReader("{\"[ralretia.test.weight]\":1}"), registry));
	}

	@Test
	void valuesReadLeniently() throws Exception {
		// A number where a string is expected, and strings where numbers are expected, are
		// converted rather than refused.
		assertEquals(PBCache.Cache.newBuilder().setKey("12").addEntry(PBCache.Cache.Entry.newBuilder().setSize(3).setWhen(99L)).build(),
				parse("{\"key\":12,\"entry\":[{\"size\":\"3\",\"when\":\"99\"}]}"));
	}

	@Test
	void wrongValuesRefusedWithTheirPath() {
		// The error names the bad field, and getLocation lists the enclosing field "entry".
		PBJSONException nested = assertThrows(PBJSONException.class, () -> parse("{\"key\":\"k\",\"entry\":[{\"size\":\"abc\"}]}"));
		assertTrue(nested.getMessage().contains("size"), nested.getMessage());
		assertEquals(List.of("entry"), nested.getLocation());
		// Refused in turn: an object for a string, an object for a repeated field, a top-level
		// array, trailing content and truncated input.
		assertThrows(PBJSONException.class, () -> parse("{\"key\":{}}"));
		assertThrows(PBJSONException.class, () -> parse("{\"entry\":{}}"));
		assertThrows(PBJSONException.class, () -> parse("[1]"));
		assertThrows(PBJSONException.class, () -> parse("{} {}"));
		assertThrows(PBJSONException.class, () -> parse("{\"key\":"));

		// input that is not gzip, a reader that fails
		assertThrows(PBJSONException.class,
				() -> PB2JSON.zipJsonToProtobuf(PBCache.Cache.class, new ByteArrayInputStream("{}".getBytes())));
		// A reader that fails on first use must also surface as PBJSONException.
		StringReader closed = new StringReader("{}");
		closed.close();
		assertThrows(PBJSONException.class, () -> PB2JSON.jsonToProtobuf(PBCache.Cache.class, closed));
	}

	@Test
	void schemaToJsonCommand(@TempDir Path dir) throws Exception {
		FileDescriptorSet schema = FileDescriptorSet.newBuilder().addFile(PBCache.getDescriptor().toProto()).build();
		Path input = dir.resolve("schema.pb");
		Files.write(input, schema.toByteArray());
		// The command writes outputSchema.json to the working directory; the finally block deletes
		// it so runs do not leave it behind.
		Path output = Path.of("outputSchema.json");
		try {
			PBSchemaToJson.main(new String[] {input.toString()});
			String json = Files.readString(output);
			assertTrue(json.contains("\"name\" : \"PBCache.proto\""), json);
			// The JSON written by the command must parse back into a set equal to the input
			// schema.
			assertEquals(schema, PB2JSON.jsonToProtobuf(FileDescriptorSet.class, new StringReader(json)));
		} finally {
			Files.deleteIfExists(output);
		}
		// Run with no arguments, the command prints its usage to standard error.
		String use = Stdout.err(() -> PBSchemaToJson.main(new String[0]));
		assertTrue(use.startsWith("PBSchemaToJson requires one binary protobuf description file name"), use);
	}
}
