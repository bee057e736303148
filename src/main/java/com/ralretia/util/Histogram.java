/*
 * Declares a counting contract: increment keys, read counts, list keys, and compare or subtract
 * two histograms.
 */
package com.ralretia.util;

import java.util.Set;

public interface Histogram<E> {
	public void increment(E key);

	public void incrementAll(Iterable<E> keys);

	public void clear();

	public Set<E> keys();

	public boolean equivalentHistogram(Histogram<E> another);

	public int getValue(E key);

	public Histogram<E> substractHistorgram(Histogram<E> another);

}
