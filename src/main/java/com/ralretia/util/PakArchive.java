/*
 * Reads and writes a simple archive format: an int entry count, then a UTF name and int size per
 * entry, then every entry's bytes back to back in directory order. Reading fills a directory array
 * and a name table, loads all content into memory and calls an optional callback after each entry.
 * Writing works from a separate list of files queued with add, so written entries never appear in
 * get or entries. Both lookups reflect only the most recent read.
 */
package com.ralretia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class is very similar to a Zip archive: a directory of named entries
 * with their sizes, followed by the content of each entry.
 */
public class PakArchive {
	/**
	 * Entries from a read carry name, size, offset and loaded content; entries from add wrap a
	 * File, take name and size from it, and keep a zero offset and null content.
	 */
	public static class Entry {
		private String fName;
		private int fSize;
		private int fOffset;
		private byte[] fContent;
		private File fFile;
		
		public Entry(String name, int size, int offset) {
			fName = name;
			fSize = size;
			fOffset = offset;
		}
		
		protected Entry(File file) {
			fFile = file;
			fName = fFile.getName();
			fSize = (int) fFile.length();
		}
		
		public byte[] getContent() {
			return fContent;
		}
		
		protected void setContent(byte[] content) {
			fContent = content;
		}
		
		public String getName() {
			return fName;
		}

		public int getSize() {
			return fSize;
		}
		
		protected int getOffset() {
			return fOffset;
		}
		
		protected File getFile() {
			return fFile;
		}
	}
	
	public interface ReadEntryCallback {
		public void loaded(Entry entry, int index, int total);
	}
	
	public PakArchive() {
	}
	
	public void read(URL archive, ReadEntryCallback cb) throws IOException {
		if (debuglevel > 1) {
			debug("reading from " + archive);
		}
		URLConnection conn = archive.openConnection();
		conn.setDefaultUseCaches(true);
		conn.setUseCaches(true);
		if (debuglevel > 2) {
			debug("reading from  conn " + conn);
		}
		read(conn.getInputStream(), cb);
	}
	
	public void read(InputStream archive, ReadEntryCallback cb) throws IOException {
		BufferedInputStream bufin = new BufferedInputStream(archive);
		DataInputStream datain = new DataInputStream(bufin);
		
		// first, get the directory
		if (debuglevel > 3) {
			debug("begin to read");
		}
		int nbEntries = datain.readInt();
		if (debuglevel > 3) {
			debug("found " + nbEntries + " members");
		}
		// Rejecting a negative count here keeps the array allocation below from failing with an
		// unchecked exception.
		if (nbEntries < 0) {
			throw new IOException("Corrupted archive");
		}
		// Each offset is 4 plus the sizes of the entries before it, so sizes 10 and 20 give
		// offsets 4 and 14.
		int offset = 4; // 4 bytes for array size
		fDirectory = new Entry[nbEntries];
		for (int i = 0; i < nbEntries; i++) {
			String name = datain.readUTF();
			int size = datain.readInt();
			if (debuglevel > 3) {
				debug("-->" + name + " = " + size + " @ " + offset);
			}
			fDirectory[i] = new Entry(name, size, offset);
			// With a duplicate name the later entry replaces the earlier one in the name table,
			// while both stay in the directory array.
			fEntries.put(name, fDirectory[i]);
			offset += size;
		}
		
		for (int i = 0; i < nbEntries; i++) {
			Entry e = fDirectory[i];
			if (debuglevel > 3) {
				debug("reading: " + e.getName());
			}
			byte[] buffer = new byte[e.getSize()];
			// readFully throws EOFException if the stream ends before the declared size is read.
			datain.readFully(buffer);
			e.setContent(buffer);
			if (cb != null) {
				cb.loaded(e, i, nbEntries);
			}
		}
		
		datain.close();
		bufin.close();
		archive.close();
	}
	
	public void write(OutputStream out) throws IOException {
		BufferedOutputStream bufout = new BufferedOutputStream(out);
		DataOutputStream outdata = new DataOutputStream(bufout);
		
		// Sizes are the lengths recorded when add was called, while the copy below streams
		// whatever each file holds at write time.
		outdata.writeInt(fWriteDirectory.size());
		for (int i = 0; i < fWriteDirectory.size(); i++) {
			Entry e = (Entry) fWriteDirectory.elementAt(i);
			outdata.writeUTF(e.getName());
			outdata.writeInt(e.getSize());
			System.out.println(e.getName() + " = " + e.getSize());
		}
		
		byte[] buffer = new byte[4096];
		for (int i = 0; i < fWriteDirectory.size(); i++) {
			Entry e = (Entry) fWriteDirectory.elementAt(i);
			InputStream in = new BufferedInputStream(new FileInputStream(e.getFile()));
			
			try {
				for (;;) {
					int nbByteRead = in.read(buffer);
					if (nbByteRead == -1) {
						break;
					}
					outdata.write(buffer, 0, nbByteRead);
				}
			} finally {
				in.close();
			}
			
			// Flushing after each entry pushes its bytes out before the next file is opened.
			outdata.flush();
		}
		
		outdata.close();
		bufout.close();
	}
	
	public void add(File file) {
		// Missing, unreadable or non-regular files are skipped without any signal to the caller.
		if (!file.exists() || !file.canRead() || !file.isFile()) {
			return;
		}
		
		Entry e = new Entry(file);
		fWriteDirectory.addElement(e);
	}
	
	public Entry get(String name) {
		return (Entry) fEntries.get(name);
	}
	
	public Enumeration entries() {
		return new Enumeration() {
			private int i = 0;

			public boolean hasMoreElements() {
				// The field is read on each call, so a read during iteration switches the
				// enumeration to the new directory.
				return i < fDirectory.length;
			}

			public Object nextElement() throws NoSuchElementException {
				if (i >= fDirectory.length) {
					throw new NoSuchElementException();
				}
				return fDirectory[i++];
			}
		};
	}
	
	private Entry[] fDirectory = new Entry[0];
	private Hashtable fEntries = new Hashtable();
	private Vector fWriteDirectory = new Vector();
	
	// Debugging stuff
	private static final String CLASSNAME = "PakArchive";
	private static final boolean DEBUG = true;
	/**
	 * Read logs its source above level 1, the connection above 2, and each step above 3.
	 */
	private static final int debuglevel = Debug.getLevel(CLASSNAME);
	
	protected static void debug(String message) {
		Log.logDebug(CLASSNAME, message);
	}
	
	protected static void debug(Throwable exception) {
		Log.logDebug(CLASSNAME, exception);
	}
}
