package com.ralretia.util;

/**
 * An engine to use for all clients of this archi that want to run specific
 * tasks at a given time.
 */
public class TimeoutEngine extends Thread {
    private static final String CLASSNAME = "TimeoutEngine";

    private static final int debuglevel = Debug.getLevel(CLASSNAME);

    private static final boolean DEBUG = true;

    private static void debug(String s) {
        if (DEBUG) {
            Log.logDebug("(" + Thread.currentThread().getName() + ") " + CLASSNAME, s);
        }
    }

    private static void debug(byte[] s) {
        if (DEBUG) {
            Log.logDebug(CLASSNAME, s);
        }
    }

    private static void debug(Throwable e) {
        if (DEBUG) {
            Log.logDebug("(" + Thread.currentThread().getName() + ") " + CLASSNAME, e);
        }
    }

    /**
     * Handler for timeouts
     */
    public static abstract class TimeoutHandler {
        public abstract void run();

        public abstract void release();

        private boolean fAborted;

        protected void abort() {
            fAborted = true;
            release();
        }

        protected boolean isAborted() {
            return fAborted;
        }
    }

    private PriorityQueue fTimeoutQueue = new PriorityQueue();

    private volatile boolean fContinue = false;

    private ThreadPool fPool;

    // maximums
    private static final int MAX_THREADS = 5;

    /**
     * Sets fContinue before the thread starts, so queue calls made before start() are accepted
     * rather than dropped. As a daemon thread it does not keep the JVM alive.
     */
    public TimeoutEngine() {
        super("Timeout Thread");
        fContinue = true;
        setDaemon(true);

    }

    public void run() {
        Log.logInfo("Timeout thread launched");
        // The pool is created under the lock and only while running. A shutdown() that races with
        // startup therefore finds either no pool or a pool it can close.
        synchronized (this) {
            if (fContinue)
                fPool = new ThreadPool(1, TimeoutEngine.MAX_THREADS);
        }
        PriorityQueue.PriorityElement p;
        long w = 0;
        long n;

        while (fContinue) {
            try {
                p = null;

                // wait until something in the queue has timed out
                p = dequeue();
                // remove() only flags a handler, so an aborted entry stays queued until it reaches
                // the top and is dropped here without running.
                if (p != null && !((TimeoutHandler) p.getElement()).isAborted()) {
                    if (debuglevel > 1)
                        debug("dequeued task for: " + p.getPriority());

                    // A deadline in the future means the thread woke early. The entry is put back
                    // without notify, since this same thread is about to wait on it.
                    if ((p.getPriority()) <= System.currentTimeMillis()) {
                        if (debuglevel > 1)
                            debug("executing");
                        // Handlers run on fPool, so a slow handler never delays the next due
                        // timeout.
                        fPool.execute(new TimeoutHandlerRunner((TimeoutHandler) p.getElement()));
                        // Skips the wait so that several entries already due are handed to the
                        // pool back to back.
                        continue;
                    } else {
                        if (debuglevel > 1)
                            debug("false alert silently qeueing");
                        queue(p, false);
                    }
                } else if (p != null && ((TimeoutHandler) p.getElement()).isAborted()) {
                    if (debuglevel > 1)
                        debug("aborted timeout");
                    p = null;
                }

                // figure next waiting time
                w = 0;
                // w is the absolute deadline in milliseconds of the entry just put back. 0 means
                // nothing is pending, so the thread waits for a notify.
                if (p != null) {
                    w = p.getPriority();
                }

                synchronized (this) {
                    // at this point, check in case something was greedily
                    // added by another thread (or no timeout on p)
                    n = System.currentTimeMillis();

                    // just to make double sure we're not over waiting
                    // or waiting on some time due to accuracy loses.
                    // if the JVM doesn't set to this correctly that's
                    // ok, it will just wake up one or two more time
                    if (debuglevel > 1)
                        debug("before while: " + (w - n) + " w= " + w + " n= " + n + " tq.size()= "
                              + fTimeoutQueue.size());
                    // Re-checks after every wakeup, spurious ones included. For example, w = 1000
                    // and n = 400 gives wait(600).
                    while (w - n > 0 || fTimeoutQueue.isEmpty()) {
                        // w == 0 means there is no pending timeout
                        if (w != 0) {
                            if (w - n > 0) {
                                if (debuglevel > 1)
                                    debug("waiting until: " + (w - n) + " w= " + w + " n= " + n + " tq.size()= "
                                          + fTimeoutQueue.size());
                                wait(w - n); // will wake up when interval ended
                            } else {
                                if (debuglevel > 1)
                                    debug("no need to wait, task is ready  w= " + w + " n= " + n + " tq.size()= "
                                          + fTimeoutQueue.size());
                            }
                        } else {
                            if (debuglevel > 1)
                                debug("waiting until notification");
                            wait(); // will wake up after notification
                        }

                        if (debuglevel > 1)
                            debug("got notification at " + System.currentTimeMillis());

                        // abort
                        if (p != null && ((TimeoutHandler) p.getElement()).isAborted()) {
                            if (debuglevel > 1)
                                debug("handler was aborted... " + System.currentTimeMillis());
                            break;
                        }

                        // a timeout queued for an earlier time ends the wait
                        if (!fTimeoutQueue.isEmpty() && fTimeoutQueue.minPriority() < w) {
                            break;
                        }

                        // Refreshes n so the loop test uses the time after waking, not before.
                        n = System.currentTimeMillis();
                    }

                    if (debuglevel > 1)
                        debug("after while: " + (w - n) + " w= " + w + " n= " + n + " tq.size()= "
                              + fTimeoutQueue.size());

                }

            } catch (InterruptedException ie) {
                // shutdown() interrupts this thread. The loop then ends because fContinue is
                // already false.
                Log.logWarning("Timeout thread interrupted");
            } catch (Exception error) {
                // Any other failure is logged and the loop goes on, so one bad entry does not stop
                // the engine.
                Log.logDebug(error);

            }
        }
        Log.logInfo("Timeout thread finished");

    }

    // Specialized dequeue that takes out the element
    // in the same block of code
    synchronized private PriorityQueue.PriorityElement dequeue() throws InterruptedException {
        // After shutdown this returns null, and run() then only waits.
        if (!fContinue)
            return null;

        return fTimeoutQueue.removeMin();

    }

    synchronized private void queue(PriorityQueue.PriorityElement element, boolean notify) {
        if (debuglevel > 1)
            debug("internal queueing: ");
        if (!fContinue)
            return;

        fTimeoutQueue.insert(element);

        // what if what was previously at top was just taken so this waiting
        // time gets called EXACTLY when w = 0
        if (notify)
            notify();
    }

    /**
     * Queue in a new timeout.
     *
     * @param p
     * @param e
     */
    synchronized public void queue(long p, TimeoutHandler e) {

        if (debuglevel > 1)
            debug("queueing at " + p + " " + e);
        if (!fContinue)
            return;

        fTimeoutQueue.insert(p, e);

        // what if what was previously at top was just taken so this waiting
        // time gets called EXACTLY when w = 0
        notify();
    }

    /**
     * remove timeout previously queued
     *
     * @param e
     */
    synchronized public void remove(TimeoutHandler e) {

        if (debuglevel > 1)
            debug("remove: " + e);
        if (!fContinue)
            return;

        // do minimum to make sure handler, if ever runs, does nothing
        e.abort();
        // Wakes the timeout thread so that, if this handler is the one being waited on, it leaves
        // the wait early.
        notify();
    }

    public synchronized void queueNow(TimeoutHandler h) {
        if (debuglevel > 1)
            debug("external queueing of: " + h);
        if (!fContinue)
            return;

        // Stamped with the current time, so it runs at the next dequeue.
        fTimeoutQueue.insert(System.currentTimeMillis(), h);

        notify();
    }

    public synchronized void shutdown() {
        Log.logInfo("shutdowning ");
        // Cleared under the lock before waking anyone, so woken code already sees the stop.
        // notifyAll ends wait() and interrupt ends any other blocking call.
        fContinue = false;
        if (fPool != null) {
            fPool.interrupt();
            fPool.close();
        }
        notifyAll();
        interrupt();
    }

    /**
     * Runs a timeout handler on the thread pool
     */
    private static class TimeoutHandlerRunner implements Runnable {
        public TimeoutHandlerRunner(TimeoutHandler h) {
            fHandler = h;
        }

        public void run() {
            fHandler.run();
        }

        TimeoutHandler fHandler;
    }
}
