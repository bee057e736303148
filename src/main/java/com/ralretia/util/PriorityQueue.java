package com.ralretia.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Priority Queue
 */
public class PriorityQueue {
	//Red-Black balanced tree
	private TreeMap fBinaryTree = new TreeMap();
	
	// hash list to allow removal of elements from the list
	private Map fHashList = new HashMap();
	
	/**
	 * Counts elements across all priority lists; kept in step with every insert and remove.
	 */
	private int fSize;
	
	/*
	 * returns the size of the Priority Queue
	 */
	public synchronized int size() {
		return this.fSize;
	}
	
	/*
	 * returns true if the queue is empty
	 */
	public boolean isEmpty() {
		return size() == 0;
	}
	
	/*
	 * inserts the element with the specified priority.
	 * more than one element can be stored at the same priority
	 */
	public void insert(long priority, Object element) {
		insert(new PriorityElement(priority, element));
	}

	/**
	 * Elements of equal priority keep insertion order. Inserting the same element twice points
	 * fHashList at the last list only.
	 */
	public synchronized void insert(PriorityElement element) {
		LinkedList subList;
		Long p = new Long(element.getPriority());
		if( (subList = (LinkedList) fBinaryTree.get(p)) == null ) {
			subList = new LinkedList();
			fBinaryTree.put(p, subList);
		}
		++fSize;
		subList.add(element.getElement());
		fHashList.put(element.getElement(), subList);
	}
	
	/*
	 * returns the element with the lowest priority
	 */
	public synchronized Object minElement() {
		if( fSize == 0 ) {
			return null;
		}
		Long l = (Long) fBinaryTree.firstKey();
		LinkedList subList = (LinkedList) fBinaryTree.get(l);
		Object element = null;
		if (subList != null) {
		element = subList.getFirst();
		}
		return element;
	}
	
	/*
	 * returns the lowest priority in the queue
	 */
	public synchronized long minPriority() {
		// Throws NoSuchElementException on an empty queue, since TreeMap.firstKey does; check
		// isEmpty() first.
		Long l = (Long) fBinaryTree.firstKey();
		return l.longValue();
	}
	
	/*
	 * returns the element with the highest priority
	 */
	public synchronized Object maxElement() {
		if( fSize == 0 ) {
			return null;
		}
		Long l = (Long) fBinaryTree.lastKey();
		LinkedList subList = (LinkedList) fBinaryTree.get(l);
		Object element = null;
		if( subList != null ) {
			element = subList.getFirst();
		}
		return element;
	}
	
	/*
	 * returns the highest priority in the queue
	 */
	public synchronized long maxPriority() {
		Long l = (Long) fBinaryTree.lastKey();
		return l.longValue();
	}
	
	/**
	 * Inner class, so outside code must create it through a queue instance. Changing its priority
	 * does not reorder an element already queued.
	 */
	public class PriorityElement {
		private long fPriority;
		private Object fElement;
		
		public PriorityElement(long priority, Object element) {
			fPriority = priority;
			fElement = element;
		}
		
		public long getPriority() {
			return fPriority;
		}
		
		public Object getElement() {
			return fElement;
		}
		
		public void setPriority(long priority) {
			fPriority = priority;
		}
	}
	
	/*
	 * removes the min element from the queue
	 * and returns it
	 */
	public synchronized PriorityElement removeMin() {
		if( fSize == 0 ) {
			return null;
		}
		Long l = (Long) fBinaryTree.firstKey();
		LinkedList subList = (LinkedList) fBinaryTree.get(l);
		Object element = null;
		if( subList != null && subList.size() > 0 ) {
			element = subList.removeFirst();
			fHashList.remove(element);
			// An emptied list is dropped so firstKey() and lastKey() always reach a non-empty
			// list.
			if( subList.size() == 0 ) {
				fBinaryTree.remove(l);
			}
			--fSize;
		}
		if( element == null ) {
			return null;
		} else {
			return new PriorityElement(l.longValue(), element);
		}
	}
	
	/*
	 * removes the given element from the queue
	 */
	public synchronized boolean remove(Object element) {
		if( fSize == 0 ) {
			return false;
		}
		// Finds the element's list directly instead of scanning every priority.
		LinkedList subList = (LinkedList) fHashList.remove(element);
		if( subList != null && subList.contains(element) ) {
			Log.logDebug("found sublist...");
			if (subList.remove(element)) {
				Log.logDebug("found element...");
				--fSize;
				// drop the emptied priority slot from the tree
				if( subList.isEmpty() ) {
					fBinaryTree.values().remove(subList);
				}
				return true;
			}
			--fSize;
		}
		return false;
	}
	
	/*
	 * removes the max element from the queue
	 * and returns it
	 */
	public synchronized PriorityElement removeMax() {
		if( fSize == 0 ) {
			return null;
		}
		Long l = (Long) fBinaryTree.lastKey();
		LinkedList subList = (LinkedList) fBinaryTree.get(l);
		Object element = null;
		if( subList != null ) {
			element = subList.removeFirst();
			fHashList.remove(element);
			if( subList.size() == 0 ) {
				fBinaryTree.remove(l);
			}
			--fSize;
		}
		if( element == null ) {
			return null;
		} else {
			return new PriorityElement(l.longValue(), element);
		}
	}
	
	public synchronized void clear() {
		fSize = 0;
		fBinaryTree.clear();
		fHashList.clear();
	}

}
