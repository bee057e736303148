/*
 * Counts occurrences per key in a HashMap and stores only nonzero counts, so an absent key reads
 * as zero through getValue. Increments, comparison and subtraction all read counts through
 * getValue, and subtraction builds a new histogram over the union of both key sets.
 */
package com.ralretia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HistogramImpl<E> implements Histogram<E> {
	private final Map<E, Integer> fHisto = new HashMap<E, Integer>();
	
	public void clear() {
		fHisto.clear();
	}
	
	public void increment(E key) {
		incrementBy(key, 1);
	}
	
	private void incrementBy(E key, int value) {
		int newValue = getValue(key) + value;
		// Dropping a count that reaches zero keeps keys() limited to nonzero counts, while
		// negative counts stay stored.
		if (newValue == 0) {
			fHisto.remove(key);
		} else {
			fHisto.put(key, newValue);
		}
	}
	
	public void incrementAll(Iterable<E> keys) {
		for(E e : keys) {
			increment(e);
		}
	}
	
	public Set<E> keys() {
		Set<E> keySet = new HashSet<E>(fHisto.keySet());
		return Collections.unmodifiableSet(keySet);
	}
	
	public int getValue(E key) {	
		final Integer value = fHisto.get(key);
		int result;
		if (value != null) {
			result = value;
		} else {
			result = 0;
		}
		return result;
	}
	
	public boolean equivalentHistogram(Histogram<E> other) {
		Set<E> keySet = new HashSet<E>(keys());
		keySet.addAll(other.keys());
		for (E key: keySet) {
			final int myValue = getValue(key);
			final int otherValue = other.getValue(key);
			if (myValue != otherValue) {
				return false;
			}
		}
		return true;
	}

	public Histogram<E> substractHistorgram(Histogram<E> operand) {
		Set<E> keySet = new HashSet<E>(keys());
		keySet.addAll(operand.keys());
		HistogramImpl<E> result = new HistogramImpl<E>();
		for (E key: keySet) {
			int myValue = getValue(key);
			final int operandValue = operand.getValue(key);
			// Adding this count and then the negated operand count stores the difference: 5 minus
			// 3 leaves 2, and 3 minus 3 passes through zero and leaves no entry.
			result.incrementBy(key, myValue);
			result.incrementBy(key, -operandValue);
		}
		return result;
	}

	@Override
	public String toString() {
		return fHisto.toString();
	}
	
	
}
