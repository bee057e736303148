/*
 * Exercises three buffer types through their public calls: RingBuffer's wrap-around reads and
 * writes, ByteArray's growth, mark and reset, header room and equality, and the SlabAllocator
 * singleton's size classes, tags, reuse and low-memory mode. SlabAllocator is shared state, so
 * initialize is called first and initializeLowMemory later switches the same instance.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class BufferTest {
	@Test
	void ringBufferWrapsAround() {
		RingBuffer ring = new RingBuffer(8);
		assertEquals(-1, ring.read());
		ring.write(new byte[] {1, 2, 3, 4, 5, 6});
		byte[] out = new byte[4];
		assertEquals(4, ring.read(out));
		// Four of the six bytes were read, so 5 and 6 remain; five more fill 7 of the 8 slots and
		// leave one free.
		assertEquals(5, ring.write(new byte[] {7, 8, 9, 10, 11}, 0, 5));
		assertEquals(7, ring.readAvailable());
		assertEquals(1, ring.writeAvailable());
		// Only one slot is free, so just byte 12 is taken and the count of accepted bytes is 1.
		assertEquals(1, ring.write(new byte[] {12, 13, 14}, 0, 3));
		assertEquals(0, ring.writeAvailable());
		out = new byte[10];
		// The eight bytes come out in write order across the wrap point; the last two slots of out
		// stay untouched.
		assertEquals(8, ring.read(out));
		assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10, 11, 12, 0, 0}, out);
		ring.write((byte) 42);
		ByteBuffer direct = ByteBuffer.allocate(4);
		assertEquals(1, ring.read(direct, 1, 4));
		assertEquals(42, direct.get(1));
		assertThrows(IllegalStateException.class, () -> new RingBuffer(6));
	}

	@Test
	void byteArray() throws Exception {
		ByteArray array = new ByteArray(4);
		array.write("hello world".getBytes());
		assertEquals(11, array.getLength());
		byte[] out = new byte[3];
		array.read(out);
		array.mark();
		assertEquals('l', array.read());
		assertEquals('o', array.read());
		array.resetMark();
		// resetMark puts back the two bytes read after mark, leaving 11 - 3 = 8 unread.
		assertEquals(8, array.getLength());
		array.write("!".getBytes());
		out = new byte[20];
		assertEquals(9, array.read(out));
		assertEquals("lo world!", new String(out, 0, 9));
		assertEquals(-1, array.read(out));
		array.write("again".getBytes());
		array.read(out, 0, 4);
		array.resize(2);
		assertEquals(0, array.getLength());

		// The second argument reserves leading room that getRawData exposes; writeToStream emits
		// those two bytes before the written data.
		ByteArray headed = new ByteArray(2, 2);
		headed.getRawData()[0] = 7;
		headed.getRawData()[1] = 9;
		headed.write("abcdefgh".getBytes());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		headed.writeToStream(stream);
		assertArrayEquals(new byte[] {7, 9, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'}, stream.toByteArray());

		ByteArray given = new ByteArray("abc".getBytes());
		assertEquals(3, given.getLength());
		assertEquals('a', given.read());
		ByteArray same = new ByteArray(8);
		same.write("bc".getBytes());
		// given has had its a consumed, so equality is expected to compare the unread bc against
		// same's bc.
		assertTrue(given.equals(same));
	}

	@Test
	void slabAllocator() throws Exception {
		SlabAllocator slabs = SlabAllocator.getInstance();
		slabs.initialize();
		// Requests are rounded up to a slab size: 100 to 128 and 3 to 16, while 32768 fits exactly
		// and 40000 is refused further down.
		Buffer buffer = slabs.get(100, null);
		assertEquals(128, buffer.capacity());
		assertEquals(16, slabs.get(3, null).capacity());
		assertEquals(32768, slabs.get(32768, null).capacity());
		slabs.tag(buffer, "request");
		String state = slabs.toString();
		assertTrue(state.contains("\t128\t7\t399\t1\t"), state);
		assertTrue(state.contains("tags: [request]"), state);
		slabs.release(buffer);
		assertTrue(!slabs.toString().contains("tags: [request]"));
		// A released buffer is handed out again for a later request of the same slab size.
		assertSame(buffer, slabs.get(120, null));

		String log = Stdout.of(() -> slabs.release(ByteBuffer.allocate(128)));
		assertTrue(log.contains("Putting to pool unknown buffer"), log);
		assertThrows(IllegalStateException.class, () -> slabs.get(40000, null));

		slabs.initializeLowMemory();
		Buffer first = slabs.get(10000, null);
		// In low-memory mode two live requests of 10000 get distinct 16384 buffers.
		Buffer second = slabs.get(10000, null);
		assertNotSame(first, second);
		assertEquals(16384, second.capacity());
		assertTrue(slabs.toString().matches("(?s).*\t16384\t14\t0\t2\t\\d+\t1\n.*"), slabs.toString());

		assertEquals("log2(100) = 7\n", Stdout.of(() -> SlabAllocator.main(new String[] {"100"})));
	}
}
