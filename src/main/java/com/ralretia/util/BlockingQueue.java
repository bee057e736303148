/*
 * Provides a FIFO of objects held in a DOWList and guarded by the queue's own monitor. Producers
 * add at the tail, or at the head with enqueueFirst, and consumers take from the head, waiting
 * through wait and notify. An optional limit, where 0 means unlimited, runs in one of two modes.
 * In soft mode an element is still added when the queue is full, but TBLimitReachedException is
 * thrown anyway. In hard mode the element is rejected, or enqueueAndBlock waits for room. close
 * wakes every waiter, which then throws TBClosedQueueException.
 */
package com.ralretia.util;

import java.util.NoSuchElementException;

public class BlockingQueue {
	
	private DOWList		fElements;
	private  boolean	fClosed;
	private  int		fWaitingThreads;
	private  int		fEnqueingWaitingThreads;
	
	private final int 													fLimit;
	private final TBLimitMode 										fLimitMode;
	private final Object													fBlockingQueuerThreadsLock;
	
	/**
	 * Soft mode is represented by null and modes are compared by identity; since TBLimitMode's
	 * constructor is private, HARD_LIMIT is the only other value.
	 */
	public static final TBLimitMode			SOFT_LIMIT	= null;
	public static final TBLimitMode			HARD_LIMIT	= new TBLimitMode();
	
	public BlockingQueue() {
		this(0, SOFT_LIMIT);
	}
	
	public BlockingQueue(int limit, TBLimitMode softOrHard) {
		super();
		fElements							= new DOWList();
		fClosed								= false;
		fWaitingThreads				= 0;
		fEnqueingWaitingThreads		= 0;
		fLimit								= limit;
		fLimitMode							= softOrHard;
		// The lock object exists only in hard mode and is tested only for non-null, as the
		// hard-mode flag, in enqueueAndBlock and dequeue.
		fBlockingQueuerThreadsLock	= (fLimitMode == HARD_LIMIT) ? new Object() : null;
	}
	
	protected final DOWList inspect() {
		return fElements;
	}
	
	public final synchronized void enqueue(Object element) {
		if (fClosed) {
			throw new TBClosedQueueException();
		}
		// Soft-mode example: with a limit of 10 and 10 elements, the element becomes the 11th and
		// a consumer is woken, yet the caller still gets TBLimitReachedException.
		if (fLimit != 0 && fElements.size() >= fLimit) {
			if (fLimitMode == SOFT_LIMIT) {
				fElements.addLast(element);
				notify();
			}
			throw new TBLimitReachedException();
		}
		fElements.addLast(element);
		notify();
	}
	
	public final synchronized void enqueueFirst(Object element) {
		if (fClosed) {
			throw new TBClosedQueueException();
		}
		if (fLimit != 0 && fElements.size() >= fLimit) {
			if (fLimitMode == SOFT_LIMIT) {
				fElements.addFirst(element);
				notify();
			}
			throw new TBLimitReachedException();
		}
		fElements.addFirst(element);
		notify();
	}
	
	public final synchronized void enqueueAndBlock(Object element) throws InterruptedException{
		if (fClosed) {
			throw new TBClosedQueueException();
		}
		if (fLimit != 0 && fElements.size() >= fLimit) {
			if (fLimitMode == SOFT_LIMIT) {
				fElements.addLast(element);
				notify();
			} else if (fBlockingQueuerThreadsLock != null) {
				fEnqueingWaitingThreads ++;
				// Waits while the queue is full; in hard mode each dequeue calls notify, and close
				// calls notifyAll, which ends the wait with TBClosedQueueException.
				while (fElements.size() >= fLimit) {
					try {
						wait();
					} catch (InterruptedException e) {
						fEnqueingWaitingThreads --;
						throw e;
					}
					if (fClosed) {
						fEnqueingWaitingThreads --;
						throw new TBClosedQueueException();
					}
				}
				fEnqueingWaitingThreads --;
			} else {
				throw new TBLimitReachedException();
			}
		}
		fElements.addLast(element);
		notify();
	}
	
	public  final synchronized Object dequeue(long timeout) throws InterruptedException {
		// A timeout of 0 waits without limit; otherwise it is an absolute deadline, so timeout 500
		// at time 1000 gives 1500. Math.max keeps the wait at least 1, because wait(0) would block
		// forever.
		final long expiration = timeout == 0 ? Long.MAX_VALUE : (Utilities.getTime() + timeout);

		if (fClosed) {
			throw new TBClosedQueueException();
		}

		try {
			if (fElements.size()  <=0) {	
				fWaitingThreads ++;
				while (fElements.size()  <=0) {
					if (timeout != 0) {
						wait(Math.max(1, expiration - Utilities.getTime()));
					} else {
						wait();
					}
					// The deadline is checked before the closed flag, so a timed-out waiter
					// reports a timeout even if the queue was closed meanwhile.
					if (Utilities.getTime() > expiration) {
						fWaitingThreads --;
						throw new TBTimedOutException();
					}
					if (fClosed) {
						fWaitingThreads --;
						throw new TBClosedQueueException();
					}
				}
				fWaitingThreads --;
			}
			// In hard mode, removing an element frees a slot, so one thread blocked in
			// enqueueAndBlock may proceed.
			if (fBlockingQueuerThreadsLock != null) 
			notify();
		return fElements.removeFirst();
		} catch (InterruptedException e) {
			fWaitingThreads --;
			throw e;
		} catch (NoSuchElementException e) {
			throw new Error("Internal error TBBlockingQueue");
		}
	}
	
	public  final synchronized Object dequeue() throws InterruptedException {
		return dequeue(0L);
	}
	
	public final synchronized boolean isEmpty() {
		return (fElements.size()  <= 0);
	}
	
	public final synchronized int size() {
		return fElements.size();
	}
	
	/**
	 * Reads the counter without locking, so the value may already be stale when returned.
	 */
	public final int getWaitingThreadsNb() {
		return fWaitingThreads;
	}
	
	public final int getEnqueueingWaitingThreadsNb() {
		return fEnqueingWaitingThreads;
	}
	
	/**
	 * Empties the queue without closing it; woken consumers find it empty and wait again, and
	 * blocked producers find room.
	 */
	public synchronized void flush() {
		fElements.clear();
		notifyAll();
	}

	/**
	 * Drops the queued elements; after this, enqueue and dequeue throw TBClosedQueueException, and
	 * current waiters do so once woken.
	 */
	public synchronized void close() {
		fClosed				= true;
		fElements.clear();
		notifyAll();
	}
	
	// classes definitions
	public static final class TBLimitMode {
		private TBLimitMode() {}
	}
	
	public static class TBLimitReachedException extends RuntimeException {

		private static final long serialVersionUID = -1119863030441523144L;

		public TBLimitReachedException() {
			super("TBBlockingQueue is full");
		}
	}

	public static class TBTimedOutException extends RuntimeException {

		private static final long serialVersionUID = 7119624310248447678L;

		public TBTimedOutException() {
			super("TBBlockingQueue.enqueue has reached timeout");
		}
	}
	
	public static class TBClosedQueueException extends RuntimeException {

		private static final long serialVersionUID = 1892130673121146887L;

		public TBClosedQueueException() {
			super("TBBlockingQueue queueing while the queue has been closed");
		}
	}
}
