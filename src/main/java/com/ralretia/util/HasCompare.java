/*
 * Declares a single compareTo that takes any Object and returns an int.
 */
package com.ralretia.util;

public interface HasCompare {
	public int compareTo(Object obj);
}
