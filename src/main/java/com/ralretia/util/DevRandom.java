package com.ralretia.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.ProviderException;
import java.security.SecureRandomSpi;

/**
 * The SecureRandom service that RandomProvider registers as "DevRandom":
 * random bytes and seeds are read from the /dev/urandom device.
 */
public class DevRandom extends SecureRandomSpi {
	private static final long serialVersionUID = 1L;

	private static final File DEVICE = new File("/dev/urandom");

	public static boolean isAvailable() {
		return DEVICE.canRead();
	}

	public DevRandom() {
	}

	@Override
	protected void engineSetSeed(byte[] seed) {
		// the device seeds itself
	}

	@Override
	protected synchronized void engineNextBytes(byte[] bytes) {
		try {
			if (fIn == null) {
				fIn = new DataInputStream(new FileInputStream(DEVICE));
			}
			fIn.readFully(bytes);
		} catch (IOException e) {
			throw new ProviderException("Cannot read " + DEVICE, e);
		}
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		engineNextBytes(seed);
		return seed;
	}

	private transient DataInputStream fIn;
}
