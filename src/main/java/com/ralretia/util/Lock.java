/*
 * Declares blocking acquire, a timed attempt in milliseconds, and release.
 */
package com.ralretia.util;

public interface Lock {
	public void acquire() throws InterruptedException; 
	public boolean attempt(long msecs) throws InterruptedException; 
	public void release(); 
}
