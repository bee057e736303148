package com.ralretia.util;

/**
 * This class implements a basic mutex lock.
 * Mutexes are intended to be used solely for protecting objects
 * by restricting the sharing of access or operation
 */
public class Mutex implements Lock {
	/**
	 * Is use is true, the mutex is locked, and threads
	 * waiting to get access wait until the mutex is released.
	 */
	protected boolean fInUse = false;
	
	/**
	 * Construct a new Mutex.
	 */
	public Mutex() {}
	
	public void acquire() throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}

		synchronized (this) {
			try {
				while (fInUse) {
					wait();
				}
				fInUse = true;
			} catch (InterruptedException ex) {
				// Propagate the notification:
				// There could be other threads waiting as well and we
				// woke this one up by mistake!
				notify();
				throw ex;
			}
		}
	}
	
	synchronized public void release() {
		fInUse = false;
		// There may be other threads waiting to acquire this mutex
		// so we must notify them
		notify();
	}

	public boolean attempt(long msecs) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		
		synchronized (this) {
			// Easy case: not locked
			if (!fInUse) {
				fInUse = true;
				return true;
			}
			
			// Don't want to wait: fail
			if (msecs <= 0) {
				return false;
			}
			
			// Need to block
			else {
				// A bit of subtlety here: waiting a given timeout
				// will not guarantee that the wait will timeout.
				// Some external factors might wake this thread
				// up (ping, etc.) before the timeout expired.
				// When this occurs, the thread should go back
				// to waiting for what remains to wait (timeout
				// minus elapsed time).
				long waitTime = msecs;
				long start = Utilities.getTime();

				try {
					for (;;) {
						wait(waitTime);
						if (!fInUse) {
							fInUse  = true;
							return true;
						}
						else {
							waitTime = msecs - (Utilities.getTime() - start);
							
							if (waitTime <= 0) {
								return false;
							}
						}
					}
				} catch (InterruptedException ex) {
					notify();  // propagate
					throw ex;
				}
			}
		}
	}
}
