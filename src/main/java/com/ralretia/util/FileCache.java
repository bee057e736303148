/*
 * Stores the content fetched for each URL as a file under one directory. An in-memory map tracks
 * each file by a name derived from the URL and holds a PBCache.Cache.Entry with that name, the
 * byte size and the time stored. put writes the file and records the entry, and get finds it again
 * by the same name. prune and purge remove both the file and its entry. toProtobuf and
 * fromProtobuf save and rebuild the map and the directory.
 */
package com.ralretia.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCache {
	private static Logger log = LoggerFactory.getLogger(FileCache.class);
	
	/**
	 * Keyed by the name urlToPath gives, which is also each entry's path and its file name under
	 * cacheDir.
	 */
	private Map<String, PBCache.Cache.Entry> cache;
	private File cacheDir;
	private String key;
	
	public FileCache(String key, File cacheDir) {
		this.cache = new HashMap<String, PBCache.Cache.Entry>();
		this.key = key;
		this.cacheDir = cacheDir;
		mkdir();
		
	}
	
	public PBCache.Cache.Entry get(URL url) {
		return cache.get(urlToPath(url));
	}

	public File put(URL url, PBCache.Cache.Entry entry, InputStream content, long when) throws IOException {
		PBCache.Cache.Entry outEntry = entry;
		String path = urlToPath(url);
		File object = newFile(path);
		// Both branches overwrite the file and replace any map entry for the same path.
		if (object.createNewFile()) {
			// New file
			int size = writeContent(content, object);
			// The caller's entry is copied with path, size and when set, so other fields such as
			// expire pass through unchanged.
			outEntry = PBCache.Cache.Entry.newBuilder(entry).setPath(path).setSize(size).setWhen(when).build();
			cache.put(path, outEntry);
		} else {
			int size = writeContent(content, object);
			outEntry = PBCache.Cache.Entry.newBuilder(entry).setPath(path).setSize(size).setWhen(when).build();
			cache.put(path, outEntry);
		}
		return object;
	}

	/**
	 * Copies in 8192-byte chunks and returns the byte count. Both streams are closed even when a
	 * read or write fails, so content cannot be reused afterwards.
	 */
	public int writeContent(InputStream content, File object) throws FileNotFoundException, IOException {
		OutputStream out = newFileStream(object);
		int size = 0;
		try {
			byte [] buffer = new byte[8192];
			int nbByteRead;
			while ((nbByteRead = content.read(buffer)) != -1) {
				out.write(buffer, 0, nbByteRead);
				size += nbByteRead;
			}
			out.flush();
		} finally {
			out.close();
			content.close();
		}
		return size;
	}

	protected OutputStream newFileStream(File object) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(object));
	}
	
	/**
	 * Digests the URL's ASCII bytes with TBMD5MessageDigest and renders them with
	 * Utilities.dumpRawBytes, so equal URL strings always map to the same file name.
	 */
	public String urlToPath(URL url) {
		byte [] b = null;
		try {
			b = url.toString().getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.logDebug(e);
		}
		TBMD5MessageDigest md5 = new TBMD5MessageDigest();
		return Utilities.dumpRawBytes(md5.digest(b));
	}

	public void expire(PBCache.Cache.Entry entry) {
		File object = new File(cacheDir, entry.getPath());
		if (object.exists()) {
			object.delete();
		}
		cache.remove(entry.getPath());
	}
	
	protected File newFile(String path) {
		return new File(cacheDir, path);
	}
	
	protected void mkdir() {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public PBCache.Cache toProtobuf() {
		PBCache.Cache.Builder b = PBCache.Cache.newBuilder();
		for (Map.Entry<String, PBCache.Cache.Entry> entry : cache.entrySet()) {
			b.addEntry(entry.getValue());
		}
		return b.setKey(key).setPath(cacheDir.getPath()).build();
	}

	public static FileCache fromProtobuf(PBCache.Cache c) {
		FileCache cache = new FileCache(c.getKey(), new File(c.getPath()));
		for (PBCache.Cache.Entry e : c.getEntryList()) { 
			cache.cache.put(e.getPath(), e);
		}
		return cache;
	}

	public int size() {
		int size = 0;
		for (PBCache.Cache.Entry e : cache.values()) {
			size += e.getSize();
		}
		return size;
	}

	/**
	 * Deletes the file and the entry for each entry whose expire is below now. Removal goes
	 * through the iterator because changing the map inside the loop would fail.
	 */
	public void prune(long now) {
		Iterator<Map.Entry<String, PBCache.Cache.Entry>> it = cache.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, PBCache.Cache.Entry> entry = it.next();
			if (entry.getValue().getExpire() < now) {
				purge(entry.getValue());
				it.remove();
			}
		}
	}

	/**
	 * size() is recomputed on each pass. For example, entries of 300 and 500 bytes with maxsize
	 * 600 lose only the one with the smaller when.
	 */
	public void purge(long maxsize) {
		while (size() > maxsize) {
			purgeEldest();
		}
	}
	
	private void purgeEldest() {
		long minwhen = Long.MAX_VALUE;
		PBCache.Cache.Entry eldest = null;
		for(PBCache.Cache.Entry e : cache.values()) {
			if (e.getWhen() < minwhen) {
				minwhen = e.getWhen();
				eldest = e;
			}
		}
		if (eldest != null) {
			cache.remove(eldest.getPath());
			// The map entry is already gone, and this overload only deletes the file.
			purge(eldest);
		}
	}


	public void purge(PBCache.Cache.Entry entry) {
		File object = newFile(entry.getPath());
		object.delete();
	}

	public File getObject(PBCache.Cache.Entry entry) {
		return newFile(entry.getPath());
	}
}
