/*
 * Hands out a new Random built from a stored seed, so every generator repeats the same sequence
 * until setSeed changes the seed.
 */
package com.ralretia.util;

import java.util.Random;

public class ConstantRandomGenerator implements RandomGenerator {

	private int fSeed;
	
	public ConstantRandomGenerator() {
		fSeed = 0;
	}

	public void setSeed(int seed) {
		fSeed = seed;
	}
	
	public ConstantRandomGenerator(int seed) {
		fSeed = seed;
	}
	
	public Random getGenerator() {
		return new Random(fSeed);
	}
}
