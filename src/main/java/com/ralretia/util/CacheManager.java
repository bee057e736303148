package com.ralretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represent a cache manager<br />
 */
public class CacheManager implements Iterable<FileCache> {
	private static final Logger log = LoggerFactory.getLogger(CacheManager.class);
	private HashMap<String, FileCache> caches = new HashMap<String, FileCache>();
	private File root;
	
	public static CacheManager create() {
		return new CacheManager();
	}
		
	/* 
	 * Provide an iterator over the FileCache components
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<FileCache> iterator() {
		return caches.values().iterator();
	}
	
	/**
	 * Add a new cache category
	 * 
	 * @param key name of the category
	 */
	public void add(String key) {
		// An existing category with the same key is replaced. Before setRoot, root is null and the
		// directory resolves against the working directory.
		caches.put(key, new FileCache(key, new File(root, key)));
	}
	
	/**
	 * Provide the total size of the managed cache
	 * 
	 * @return size
	 */
	public int size() {
		int size = 0;
		
		for (Map.Entry<String, FileCache> e : caches.entrySet()) 
			size += e.getValue().size();
		
		return size;
	}
	
	/**
	 * Retrieve the cache for given key category
	 * 
	 * @param key name of the category
	 * @return its associated file cache
	 */
	public FileCache get(String key) {
		return caches.get(key);
	}

	/**
	 * Transforms this component into its protobuf pair
	 * 
	 * @return a protobuf CacheManager
	 * @see #fromProtobuf(PBCache.CacheManager)
	 */
	public PBCache.CacheManager toProtobuf() {
		PBCache.CacheManager.Builder b = PBCache.CacheManager.newBuilder();
		
		for (Map.Entry<String, FileCache> e : caches.entrySet()) 
			b.addCache(e.getValue().toProtobuf());
		
		return b.build();
	}
	
	/**
	 * Update this component with the content of a protobuf
	 * 
	 * @param pbmanager source protobuf 
	 * @see #toProtobuf()
	 */
	public void fromProtobuf(PBCache.CacheManager pbmanager) {
		// Categories missing from the protobuf are dropped. For a repeated key, the last entry
		// wins.
		caches.clear();
		
		for (PBCache.Cache c : pbmanager.getCacheList()) 
			caches.put(c.getKey(), FileCache.fromProtobuf(c));
	}
	
	/**
	 * Persist the current cache to file<br />
	 * cache state is persisted form an external context: root, cache component are flushed as-is
	 */
	public void persist() {
		// Failures are logged, not thrown.
		FileOutputStream out = null;
		
		try {
			out = newCacheFileOutStream();
			toProtobuf().writeTo(out);
		} catch(IOException e) {
			log.error("Can't persist cache", e);
		} finally {
			if (out != null)
				try { out.close(); } catch(IOException e) { log.error("Exception caught", e); }
		}
	}
	
	/**
	 * Reload the persisted cache
	 */
	private void reload() {
		FileInputStream in = null;
		
		try {
			in = newCacheFileInputStream();
			
			// With no index file, the current caches are left as they are. A parse failure also
			// leaves them unchanged, since clearing happens only after parsing.
			if (in != null)
				fromProtobuf(PBCache.CacheManager.parseFrom(in));
			else
				log.debug("Can't reload persisted cache");
		} catch(IOException e) {
			log.error("Can't reload persisted cache", e);
		} finally {
			if (in != null)
				try { in.close(); } catch(IOException e) { log.error("Exception caught", e); }
		}		
	}
	
	/**
	 * Provide a new output stream to the cache index file 
	 * 
	 * @return a FileOutputStream
	 * @throws FileNotFoundException if the index cannot be written
	 */
	protected FileOutputStream newCacheFileOutStream() throws FileNotFoundException {
		// This truncates any existing index file.
		return new FileOutputStream(new File(root, ".cache"));
	}
	
	/**
	 * Provide a new input stream to the cache index file
	 * 
	 * @return cache index FileInputStream if existing, <code>null</code> otherwise.
	 * @throws FileNotFoundException
	 */
	protected FileInputStream newCacheFileInputStream() throws FileNotFoundException {
		File file = new File(root, ".cache");
		
		if (file.exists())
			return new FileInputStream(file);
	
		log.debug("Cache {} does not exist", file.getAbsolutePath());
		return null;
	}	
	
	/**
	 * Set the root location to file cache<br />
	 * this method also reload the cache automatically 
	 * 
	 * @param cache the root directory for files cache
	 */
	public void setRoot(File cache) {
		root = cache;
		// The caches are replaced by the index persisted under the new root, if one exists there.
		reload();
	}

	/**
	 * Purge file cache 
	 * 
	 * @param size max size after purge
	 */
	public void purge(long size) {
		// size() is recomputed for every entry, so later caches see the effect of earlier purges.
		// For example, with a limit of 120, A at 100 and B at 50: A gets 70, and if it drops to
		// 70, B gets 50.
		if (size() > size) {
			// each cache keeps at most the room that the others leave
			for (Map.Entry<String, FileCache> e : caches.entrySet()) 
				e.getValue().purge(Math.max(0, size - (size() - e.getValue().size())));
		}
	}
}
