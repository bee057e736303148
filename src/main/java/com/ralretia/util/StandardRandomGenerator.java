/*
 * Lazily creates one SecureRandom on first call and returns that same instance afterward.
 */
package com.ralretia.util;

import java.security.SecureRandom;
import java.util.Random;

public class StandardRandomGenerator implements
		RandomGenerator {
	private Random fRnd = null;

	public synchronized Random getGenerator() {
		if (fRnd == null) {
			fRnd = new SecureRandom();
		}
		
		return fRnd;
	}

}
