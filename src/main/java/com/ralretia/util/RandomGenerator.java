package com.ralretia.util;

import java.util.Random;

/**
 * Interface used to inject an already initialized random generator into objects,
 * so that a generator which is slow to initialize can be reused.
 * 
 *
 */

public interface RandomGenerator {
	public Random getGenerator();
}
