/*
 * Runs submitted Runnables on worker threads that belong to this ThreadGroup and take work from a
 * shared BlockingQueue. The constructor starts the initial workers and blocks on a one-shot latch
 * until all have registered. execute adds a worker, up to the maximum, when none is waiting for
 * work, then queues the task. Counters shared between callers and workers are guarded by the
 * pool's own monitor, and join waits on it until every worker is idle and nothing is pending.
 */
package com.ralretia.util;

public class ThreadPool extends ThreadGroup {

    public ThreadPool() {
	this(1, 1);
    }
    
    public ThreadPool(int minNbThreads,int maxNbThreads) {

	// Sizes are clamped: non-positive values become 1 and the initial count is capped at the
	// maximum, so (5, 3) starts 3 threads.
	super("ThreadPool"+fGroupNumber++);

	fInitialNbThreads         = minNbThreads>0?minNbThreads:1;
	fMaxThreadsAllowed        = maxNbThreads > 0 ? maxNbThreads : 1;

	if (fInitialNbThreads > fMaxThreadsAllowed) fInitialNbThreads = fMaxThreadsAllowed;

	// Holding the monitor while starting means no worker can register until all have been started.
	synchronized (this) {
	    for (int i = fInitialNbThreads; --i >= 0;)
		new TBPooledThread().start();
	}

	
	// Wait for threads to be ready 
	Object all_running = pooled_threads_all_running;
	// Waits on a local reference because the last registering worker nulls the field after
	// notifying.
	if (all_running!=null) {
	    synchronized (all_running) {
		try {
		    while (pooled_threads_all_running!=null) {
			all_running.wait();
			pooled_threads_all_running = null;
		}
		} catch (InterruptedException ignore) {
		}
	    }

	}
    }
    
    public synchronized void execute(Runnable action) {

	if (fHasClosed)
	    throw new RuntimeException("Pool closed");

	// A new worker is added only while under the limit and no worker is blocked waiting; the
	// condition is rechecked under the queue lock.
	if (fPoolSize < fMaxThreadsAllowed && this.fPool.getWaitingThreadsNb() == 0) {
	    synchronized(fPool) {
		if (activeCount() < fMaxThreadsAllowed && this.fPool.getWaitingThreadsNb() == 0) {
		    new TBPooledThread().start();
		}
	    }
	}

	fPool.enqueue(action);
	fPendingTasks++;
    }

    public synchronized void close() {
	fHasClosed = true;
	fPool.close();
    }

    public synchronized void join() {
	try {
	    // fJoiners lets workers skip notifyAll when nobody waits; interruption ends the wait and
	    // restores the flag.
	    fJoiners++;
	    while (fIdleThreads < fPoolSize || fPendingTasks > 0) wait();
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	} finally {
	    fJoiners--;
	}
    }
    
    public int getIdleThreadNb() {
	return fIdleThreads;
    }

    public int getJoinersThreadNb() {
	return fJoiners;
    }

    public int getPoolSize() {
	return fPoolSize;
    }

    public int getInitialThreadsNb() {
	return fInitialNbThreads;
    }

    public int getMaxThreadsNb() {
	return fMaxThreadsAllowed;
    }

    public synchronized int getQueueSize() {
	return fPool.size();
    }

    private final class TBPooledThread extends Thread {

	public TBPooledThread() {
	    super(ThreadPool.this, "T"+fThreadId++);
	}

	@Override
	public void run() {
	    
	    synchronized(ThreadPool.this) {
		fIdleThreads++;
		fPoolSize++;
		if (pooled_threads_all_running!=null) {
		    // The worker that brings fPoolSize up to the initial count releases the constructor.
		    if (fInitialNbThreads == fPoolSize) {
			synchronized(pooled_threads_all_running) {
			    pooled_threads_all_running.notify();
			    pooled_threads_all_running = null;
			}
		    }
		}
	    }

	    try {
		while (!isInterrupted() && !fHasClosed) {
		    Runnable command = null;
		    try {
			command = (Runnable)fPool.dequeue();
			synchronized(ThreadPool.this) {
			    // The dequeued task is no longer pending, and its worker stays busy until the
			    // finally block below.
			    fIdleThreads--;
			    fPendingTasks--;
			}
			command.run();
		    } catch (InterruptedException e) {
			// Interrupted while waiting for work: stop this thread
			return;
		    } catch (Exception e) {
			// Task exceptions are logged and the worker keeps looping.
			Log.logWarning("Exception while running in ThreadPool: ");
			Log.logDebug(e);
		    } finally {
			synchronized(ThreadPool.this) {
			    if (command != null) fIdleThreads++;
			    if (fJoiners > 0 && fIdleThreads == fPoolSize) {
				ThreadPool.this.notifyAll();
			    }
			}
		    }
		}
	    } finally {
		synchronized(ThreadPool.this) {
		    // Leaving the loop removes the worker from both counts.
		    fIdleThreads--;
		    fPoolSize--;
		}
	    }
	}

    }

    private final BlockingQueue fPool                = new BlockingQueue();
    private int                 fInitialNbThreads    = 0;
    private int                 fMaxThreadsAllowed   = 0;
    private volatile int        fIdleThreads         = 0;
    private volatile int        fPoolSize            = 0;
    private boolean             fHasClosed           = false;
    private int                 fJoiners             = 0;
    private int                 fPendingTasks        = 0;

    private Object              pooled_threads_all_running = new Object();
    
    private static int fGroupNumber = 0;
    private static int fThreadId = 0;
    private static final boolean VERBOSE = false;
}
