/*
 * Holds a user ID and a secret for subclasses that encode and match secrets; createInstance picks
 * the subclass through AssociativeClassFactory by format. Serialization writes the ID as UTF, the
 * encoded secret's length as an int, then its bytes, and readFromStream reads them back in that
 * order.
 */
package com.ralretia.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public abstract class Credential {
	public static final String CLASS_TYPE = "Credential";

	public static Credential createInstance(String format) {
		return (Credential)AssociativeClassFactory.getInstance(CLASS_TYPE, format);
	}

	protected String fUserID;
	protected byte fSecret[];

	public abstract byte[] getEncodedSecret();

	public abstract void setSecret(byte secret[]);
	public abstract void setSecret(byte secret[], boolean encoded);

	public String getClassCode() {
		return getType();
	}
	
	public void readFromStream(DataInput inputStream) throws IOException {
		String userID = inputStream.readUTF();
		setID(userID);
		int secretSize = inputStream.readInt();
		if (secretSize < 0)
			throw new IOException("Invalid secret size: " + secretSize);
		byte secret[] = readBytes(inputStream, secretSize);
		setSecret(secret, true);
	}

	private static byte[] readBytes(DataInput in, int size) throws IOException {
		// Starts with at most 8192 bytes and doubles per chunk, so a large declared size allocates
		// only as data arrives; for size 20000 the buffer goes 8192, 16384, 20000. readFully
		// throws if the stream ends early.
		byte[] buf = new byte[Math.min(size, 8192)];
		int filled = 0;
		while (filled < size) {
			if (filled == buf.length)
				buf = Arrays.copyOf(buf, (int)Math.min(size, buf.length * 2L));
			int n = buf.length - filled;
			in.readFully(buf, filled, n);
			filled += n;
		}
		return buf;
	}

	public void writeToStream(DataOutput outputStream) throws IOException {
		outputStream.writeUTF(getID());
		byte encodedSecret[] = getEncodedSecret();
		outputStream.writeInt(encodedSecret.length);
		outputStream.write(encodedSecret);
	}

	public String getID() {
		return fUserID;
	}
	
	public void setID(String id) {
		fUserID = id;
	}

	public abstract String getType();
	
	public abstract boolean match(Credential other);
}
