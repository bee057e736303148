/*
 * Forward iteration interface; DOWList hands out its node iterator through it.
 */
package com.ralretia.util;

public interface DOWIterator
{
	boolean hasNext();
	
	Object 	next();
	
	void 	remove();
}
