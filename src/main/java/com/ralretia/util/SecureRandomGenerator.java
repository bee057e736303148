/*
 * Hands out one lazily created random source: the first call, under the instance lock, asks for
 * the "DevRandom" algorithm from the provider of that name and falls back to a default
 * SecureRandom on either lookup failure; later calls return the same object.
 */
package com.ralretia.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

public class SecureRandomGenerator implements RandomGenerator {


	private Random fRnd = null;

	public SecureRandomGenerator() {
	}


	public synchronized Random getGenerator() {
		if (fRnd == null) {
			try {
				fRnd = SecureRandom.getInstance("DevRandom","DevRandom");
			} catch (NoSuchProviderException nspe) {
				// If no DevRandom warn
				Log.logInfo("No DevRandom provider, reverting to SecureRandom: " + nspe.getMessage());
				fRnd = new SecureRandom();
			} catch (NoSuchAlgorithmException nsae) {
				Log.logInfo("No DevRandom, reverting to SecureRandom: " + nsae.getMessage());
				// If no DevRandom warn
				fRnd = new SecureRandom();
			}
		}

		return fRnd;
	}

}
