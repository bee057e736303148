/*
 * Doubly linked list of objects built as a ring around one sentinel node, fHead, whose fNext is
 * the first element and whose fPrev is the last; an empty list is the sentinel linked to itself.
 * Every insertion goes through addBefore and every deletion through the private remove(Node), and
 * both keep fSize in step with the ring. Index lookups walk from whichever end is nearer.
 * NodeIterator sits between two nodes: fNext is the node next() returns and fNextIndex is its
 * position, while fLastReturned equal to fHead means no element may be removed or set.
 */
package com.ralretia.util;

import java.util.NoSuchElementException;

public class DOWList
{
	private class NodeIterator implements DOWListIterator
	{
			NodeIterator(int index)
			{
					// Starts from the nearer end: for size 6 and index 4 it steps back twice from
					// the sentinel to the node at index 4, and when index equals size fNext stays
					// on the sentinel.
					if (index < (fSize >> 1))
					{
							fNext = fHead.fNext;
							for (fNextIndex = 0; fNextIndex < index; ++fNextIndex)
							{
									fNext = fNext.fNext;
							}
					}
					else
					{
							fNext = fHead;
							for (fNextIndex = fSize; fNextIndex > index; --fNextIndex)
							{
									fNext = fNext.fPrev;
							}
					}
			}

			// DOWIterator Interface
			public boolean hasNext()
			{
					return fNextIndex != fSize;
			}

			public Object next()
			{
					if (fNextIndex == fSize) throw new NoSuchElementException();
					fLastReturned = fNext;
					fNext = fNext.fNext;
					++fNextIndex;
					return fLastReturned.fObject;
			}

			// DOWListIterator Interface
			public boolean hasPrevious()
			{
					return fNextIndex != 0;
			}

			public Object previous()
			{
					if (fNextIndex == 0) throw new NoSuchElementException();
					// Stepping back makes one node both the next and the last returned, so a
					// following remove must move fNext past it instead of lowering the index.
					fLastReturned = fNext = fNext.fPrev;
					--fNextIndex;
					return fLastReturned.fObject;
			}

			public int nextIndex()
			{
					return fNextIndex;
			}

			public int previousIndex()
			{
					return fNextIndex - 1;
			}

			public void remove()
			{
					try
					{
							// Removing the sentinel throws, which happens when nothing was
							// returned since the last add or remove; that case is reported as
							// IllegalStateException.
							DOWList.this.remove(fLastReturned);
					}
					catch (NoSuchElementException e)
					{
							throw new IllegalStateException();
					}
					if (fNext == fLastReturned)
					{
							fNext = fLastReturned.fNext;
					}
					else
					{
							--fNextIndex;
					}
					// Resetting to the sentinel blocks a second remove or set until next or
					// previous is called again.
					fLastReturned = fHead;
			}

			public void set(Object o)
			{
					if (fLastReturned == fHead) throw new IllegalStateException();
					fLastReturned.fObject = o;
			}

			public void add(Object o)
			{
					fLastReturned = fHead;
					// Inserting before fNext means a later next() still returns the same element
					// it would have before the add.
					addBefore(o, fNext);
					++fNextIndex;
			}

			// Member Data
			private Node fLastReturned = fHead;
			private Node fNext;
			private int fNextIndex;
	}    // NodeIterator

	private static class Node
	{
			Node() { }

			Node(Object object, Node next, Node prev)
			{
					fObject = object;
					fNext = next;
					fPrev = prev;
			}

			Object	fObject;
			Node		fNext;
			Node		fPrev;
	}

	public DOWList()
	{
			// The sentinel links to itself, so first and last lookups both reach fHead.
			fHead.fNext = fHead.fPrev = fHead;
	}

	public DOWList(DOWList l)
	{
		this();
		addAll(l);
	}

	// Direct access to first/last element
	public Object getFirst()
	{
			if (fSize == 0) throw new NoSuchElementException();
			return	fHead.fNext.fObject;
	}

	public Object getLast()
	{
			if (fSize == 0) throw new NoSuchElementException();
			return fHead.fPrev.fObject;
	}

	public Object removeFirst()
	{
			// On an empty list this reads the sentinel's empty value, and remove(Node) then throws
			// NoSuchElementException.
			Object first = fHead.fNext.fObject;
			remove(fHead.fNext);
			return first;
	}

	public Object removeLast()
	{
			Object last = fHead.fPrev.fObject;
			remove(fHead.fPrev);
			return	last;
	}

	public void addFirst(Object o)
	{
			addBefore(o, fHead.fNext);
	}

	public void addLast(Object o)
	{
			addBefore(o, fHead);
	}

	public boolean contains(Object o)
	{
			return indexOf(o) != -1;
	}                         

	public int size()
	{
			return	fSize;
	}

	public boolean add(Object o)
	{
			addBefore(o, fHead);
			return true;
	}

	public void add(int index, Object element)
	{
			// An index equal to size appends before the sentinel; any other index must name an
			// existing node, or getNode throws.
			addBefore(element, (index == fSize ? fHead : getNode(index)));
	}

	public boolean remove(Object o)
	{
		for (Node n = fHead.fNext; n != fHead; n = n.fNext)
		{
				// The argument's equals is called, so on a non-empty list a null argument throws
				// NullPointerException.
				if (o.equals(n.fObject))
				{
						remove(n);
						return true;
				}
		}
		return false;
	}

	public boolean removeByIdentity(Object o)
	{
		for (Node n = fHead.fNext; n != fHead; n = n.fNext)
		{
				if (o == n.fObject)
				{
						remove(n);
						return true;
				}
		}
		return false;
	}

	public boolean addAll(DOWList l)
	{
		int numNew = l.size();
		if (numNew == 0) return false;

		// New nodes are threaded onto the current last node in order, and the ring is closed once
		// after the loop.
		Node successor = fHead;
		Node predecessor = successor.fPrev;
		DOWIterator it = l.iterator();

		// The count is taken before the walk, so adding a list to itself copies only its original
		// elements.
		for (int i = 0; i < numNew; ++i)
		{
				Node n = new Node(it.next(), successor, predecessor);
				predecessor.fNext = n;
				predecessor = n;
		}

		successor.fPrev = predecessor;

		fSize += numNew;

		return true;
	}

	public Object get(int index)
	{
			return getNode(index).fObject;
	}

	public Object set(int index, Object element)
	{
			Node n = getNode(index);
			Object oldVal = n.fObject;
			n.fObject = element;
			return oldVal;
	}

	public Object remove(int index)
	{
			Node n = getNode(index);
			if (n != null)
			{
					Object o = n.fObject;
					remove(n);
					return o;
			}
			return null;
	}

	public void clear()
	{
			// Relinking the sentinel to itself empties the list without visiting any nodes.
			fHead.fNext = fHead.fPrev = fHead;
			fSize = 0;
	}

	public int indexOf(Object o)
	{
		int index = 0;
		for (Node n = fHead.fNext; n != fHead; n = n.fNext)
		{
				if (o.equals(n.fObject))
						return index;
				index++;
		}
		// Unsuccessful Search
		return -1;
	}

	public DOWListIterator listIterator(int index)
	{
			return new NodeIterator(index);
	}

	public DOWListIterator listIterator()
	{
			return new NodeIterator(0);
	}

	public DOWIterator iterator()
	{
			return new NodeIterator(0);
	}

	// Private utility functions
	private Node addBefore(Object o, Node n)
	{
		Node newNode = new Node(o, n, n.fPrev);
		newNode.fPrev.fNext = newNode;
		newNode.fNext.fPrev = newNode;
		fSize++;
		return newNode;
	}

	private void remove(Node n)
	{
			if (n == fHead) throw new NoSuchElementException();
			// The removed node keeps its own links, so an iterator standing on it can still step
			// onward.
			n.fPrev.fNext = n.fNext;
			n.fNext.fPrev = n.fPrev;
			fSize--;
	}

	public Object[] toArray()
	{
			Object[] result = new Object[fSize];
			int i = 0;
			for (Node n = fHead.fNext; n != fHead; n = n.fNext)
					result[i++] = n.fObject;
			return result;
	}

	private Node getNode(int index)
	{
			if (index >= 0 && index < fSize)
			{
					Node n = fHead;
					// For size 5 and index 3, 3 is not below 2, so the walk goes back from the
					// sentinel twice and lands on index 3.
					if (index < (fSize >> 1))
					{
						for ( int i=0 ; i<=index ; i++ )
							{
									n = n.fNext;
							}
					}
					else
					{
						for ( int i=fSize ; i>index ; i-- )
							{
									n = n.fPrev;
							}
					}
					return n;
			}
			throw new IndexOutOfBoundsException("Index: " + index +
													", Size: " + fSize);
	}

	private Node 	fHead = new Node();
	private int 	fSize = 0;
}
