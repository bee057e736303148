/*
 * Wraps any OutputStream in a DataOutputStream and forwards every call to it, logging each single
 * byte and each typed value at debug level before writing it. Byte-array writes pass through
 * without logging, so size() counts them but the log does not show them. The typed writes go
 * straight to the wrapper, so a value is logged once, not again per byte.
 */
package com.ralretia.util;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
*	This subclass of OutputStream logs every value written, an easy way
*	to debug the stream but with the cost of the performance.
*/
public class LogDataOutputStream extends OutputStream implements DataOutput  {

	private static final Logger log = LoggerFactory.getLogger(LogDataOutputStream.class);
	/**
	 * Close and flush go through this wrapper to the underlying stream.
	 */
	private DataOutputStream out;
	
	public LogDataOutputStream(OutputStream out) {
		this.out = new DataOutputStream(out);
	}
	
	public void close() throws IOException {
		out.close();
	}

	/**
	 * equals, hashCode and toString all answer for the inner DataOutputStream rather than for this
	 * object.
	 */
	public boolean equals(Object obj) {
		return out.equals(obj);
	}

	public void flush() throws IOException {
		out.flush();
	}
	public int hashCode() {
		return out.hashCode();
	}

	/**
	 * Counts bytes written through the wrapper: writeInt and then writeShort give 6. Bytes written
	 * to the underlying stream directly are not counted.
	 */
	public final int size() {
		return out.size();
	}

	public String toString() {
		return out.toString();
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void write(int b) throws IOException {
		log.debug("byte: " + b);
		out.write(b);
	}

	public final void writeBoolean(boolean v) throws IOException {
		log.debug("bool: " + v);
		out.writeBoolean(v);
	}

	public final void writeByte(int v) throws IOException {
		log.debug("Byte: " + v);
		out.writeByte(v);
	}

	public final void writeBytes(String s) throws IOException {
		log.debug("Bytes: " + s);
		// writeBytes keeps only the low byte of each char, so the logged string can differ from
		// the bytes written.
		out.writeBytes(s);
	}

	public final void writeChar(int v) throws IOException {
		log.debug("Chat: " + v);
		out.writeChar(v);
	}

	public final void writeChars(String s) throws IOException {
		log.debug("Chars: " + s);
		out.writeChars(s);
	}

	public final void writeDouble(double v) throws IOException {
		log.debug("Double: " + v);
		out.writeDouble(v);
	}

	public final void writeFloat(float v) throws IOException {
		log.debug("Float: " + v);
		out.writeFloat(v);
	}

	public final void writeInt(int v) throws IOException {
		log.debug("int: " + v);
		out.writeInt(v);
	}

	public final void writeLong(long v) throws IOException {
		log.debug("long: " + v);
		out.writeLong(v);
	}

	public final void writeShort(int v) throws IOException {
		log.debug("short: " + v);
		out.writeShort(v);
	}

	public final void writeUTF(String str) throws IOException {
		log.debug("string: " + str);
		out.writeUTF(str);
	}
}
