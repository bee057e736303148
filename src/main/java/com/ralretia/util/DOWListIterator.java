/*
 * Extends DOWIterator so a list can be walked backward, indexed, and edited in place.
 */
package com.ralretia.util;

public interface DOWListIterator extends DOWIterator
{
	boolean hasPrevious();

	Object 	previous();

	int 	nextIndex();

	int 	previousIndex();

	void 	set(Object o);

	void 	add(Object o);
}
