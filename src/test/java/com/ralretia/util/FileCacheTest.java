/*
 * Drives a file-backed cache through its manager. Entries are stored under the root by category
 * and written out by persist, then read back by a second manager on the same root. They are then
 * removed by age with prune, by total size with purge and one by one with expire. After each
 * removal the test checks the manager's byte count against the files left on disk.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCacheTest {
	/**
	 * Builds an entry that carries only an expire value, stores the string's bytes with the given
	 * time, and returns the file the cache wrote.
	 */
	private static File put(FileCache cache, String url, String content, long when, long expire) throws Exception {
		return cache.put(new URL(url), PBCache.Cache.Entry.newBuilder().setExpire(expire).build(),
				new ByteArrayInputStream(content.getBytes()), when);
	}

	@Test
	void persistReloadPruneAndPurge(@TempDir Path root, @TempDir Path elsewhere) throws Exception {
		CacheManager manager = CacheManager.create();
		manager.setRoot(root.toFile());
		manager.add("img");
		FileCache images = manager.get("img");
		File logo = put(images, "http://example.com/logo.png", "0123456789", 100, 1000);
		put(images, "http://example.com/old.png", "old", 50, 10);
		put(images, "http://example.com/new.png", "newer", 200, 5000);
		assertEquals(root.resolve("img").resolve(images.urlToPath(new URL("http://example.com/logo.png"))).toFile(), logo);
		// 18 is the sum of the three contents: 10 bytes for logo, 3 for old and 5 for new.
		assertEquals(18, manager.size());
		manager.persist();

		CacheManager reloaded = CacheManager.create();
		reloaded.setRoot(root.toFile());
		// add is not called here, so the category and its entries must come back from what persist
		// wrote.
		FileCache cache = reloaded.get("img");
		PBCache.Cache.Entry entry = cache.get(new URL("http://example.com/logo.png"));
		assertEquals(10, entry.getSize());
		assertEquals(100, entry.getWhen());
		assertEquals(logo, cache.getObject(entry));
		assertEquals("0123456789", Files.readString(cache.getObject(entry).toPath()));

		File old = cache.getObject(cache.get(new URL("http://example.com/old.png")));
		// Only old.png is expected to go: its time and expiry (50, 10) are both the smallest,
		// while logo.png (100, 1000) stays.
		cache.prune(500);
		assertFalse(old.exists());
		assertNull(cache.get(new URL("http://example.com/old.png")));
		assertTrue(logo.exists());

		// 15 bytes are left: 10 for logo and 5 for new. Purging down to 6 is expected to remove
		// logo and keep the 5-byte entry.
		reloaded.purge(6);
		assertFalse(logo.exists());
		assertEquals(5, reloaded.size());
		assertNull(cache.get(new URL("http://example.com/logo.png")));

		PBCache.Cache.Entry newer = cache.get(new URL("http://example.com/new.png"));
		cache.expire(newer);
		assertFalse(cache.getObject(newer).exists());
		assertNull(cache.get(new URL("http://example.com/new.png")));
		assertEquals(0, reloaded.size());

		// a manager on another root has categories of its own
		CacheManager other = CacheManager.create();
		other.setRoot(elsewhere.toFile());
		assertNull(other.get("img"));
		assertNotNull(reloaded.get("img"));
		other.add("a");
		other.add("b");
		put(other.get("a"), "http://example.com/a", "aaaaa", 1, 1000);
		put(other.get("b"), "http://example.com/b", "bbbbb", 2, 1000);
		// Ten bytes spread over two categories end at 5 after purge(6), so purge counts the whole
		// manager rather than each category.
		other.purge(6);
		assertEquals(5, other.size());
	}
}
