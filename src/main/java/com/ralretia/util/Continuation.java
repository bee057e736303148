package com.ralretia.util;

/**
 * Represent a function waiting for a result as input.
 * As this function is waiting for result, it is
 * continued with the result as input once completed
 */
public interface Continuation<T> {
	/**
	 * Callback method used when the result is completed
	 * 
	 * @param result input to the first function
	 */
	public void complete(T result);
}
