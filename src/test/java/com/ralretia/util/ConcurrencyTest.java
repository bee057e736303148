/*
 * Tests the blocking queue, thread pool, timeout engine, locks and asynchronous helpers, each of
 * which blocks or hands work to another thread. background runs a blocking call on its own daemon
 * thread and returns a future holding either the string done or the throwable. waitFor polls a
 * condition until the five-second LIMIT, so a test can be sure a thread is parked before acting on
 * it. All waits are bounded by that limit, so a hang fails the test instead of stalling the build.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ConcurrencyTest {
	private static final Duration LIMIT = Duration.ofSeconds(5);

	/* Runs the action on a thread of its own and gives what it returned or threw */
	private static CompletableFuture<Object> background(Stdout.Action action) {
		CompletableFuture<Object> result = new CompletableFuture<Object>();
		Thread t = new Thread(() -> {
			try {
				action.run();
				result.complete("done");
			} catch (Throwable e) {
				// Completing with the exception instead of completeExceptionally lets tests check
				// its type straight from get.
				result.complete(e);
			}
		});
		// Daemon, so a thread still blocked after a failed test cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return result;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + LIMIT.toMillis();
		while (!condition.getAsBoolean()) {
			// Fails with a message once LIMIT has passed; otherwise sleeps 5 ms between checks.
			assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
			Thread.sleep(5);
		}
	}

	@Test
	void blockingQueue() throws Exception {
		BlockingQueue fifo = new BlockingQueue();
		fifo.enqueue("a");
		fifo.enqueue("b");
		// enqueueFirst puts z ahead of a and b, so it comes out first.
		fifo.enqueueFirst("z");
		assertEquals("z", fifo.dequeue());
		assertEquals("a", fifo.dequeue());
		assertEquals("b", fifo.dequeue(100));
		// The queue is empty, so a 30 ms wait is expected to end in TBTimedOutException.
		assertThrows(BlockingQueue.TBTimedOutException.class, () -> fifo.dequeue(30));

		BlockingQueue hard = new BlockingQueue(1, BlockingQueue.HARD_LIMIT);
		hard.enqueue("a");
		// With HARD_LIMIT the second item is refused and not stored, so the size stays 1.
		assertThrows(BlockingQueue.TBLimitReachedException.class, () -> hard.enqueue("b"));
		assertEquals(1, hard.size());
		CompletableFuture<Object> blocked = background(() -> hard.enqueueAndBlock("c"));
		// Waits until the producer is counted as blocked, so that the dequeue below is what frees
		// it.
		waitFor(() -> hard.getEnqueueingWaitingThreadsNb() == 1);
		assertFalse(blocked.isDone());
		assertEquals("a", hard.dequeue());
		assertEquals("done", blocked.get(5, TimeUnit.SECONDS));
		assertEquals("c", hard.dequeue());

		BlockingQueue soft = new BlockingQueue(1, BlockingQueue.SOFT_LIMIT);
		soft.enqueue("a");
		assertThrows(BlockingQueue.TBLimitReachedException.class, () -> soft.enqueue("b"));
		// With SOFT_LIMIT the exception is still thrown but the item is kept, so the size is 2.
		assertEquals(2, soft.size());
	}

	@Test
	void closeRefusesAndWakesWaiters() throws Exception {
		BlockingQueue queue = new BlockingQueue();
		CompletableFuture<Object> waiter = background(() -> queue.dequeue());
		// The consumer must be parked in dequeue before close, so the test covers waking a waiter
		// and not only refusing new calls.
		waitFor(() -> queue.getWaitingThreadsNb() == 1);
		queue.close();
		assertInstanceOf(BlockingQueue.TBClosedQueueException.class, waiter.get(5, TimeUnit.SECONDS));
		assertThrows(BlockingQueue.TBClosedQueueException.class, () -> queue.enqueue("a"));
		assertThrows(BlockingQueue.TBClosedQueueException.class, () -> queue.dequeue());
	}

	@Test
	void threadPool() throws Exception {
		ThreadPool pool = new ThreadPool(1, 3);
		Set<Thread> threads = ConcurrentHashMap.newKeySet();
		AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < 20; i++) {
			pool.execute(() -> {
				threads.add(Thread.currentThread());
				sleep(20);
				done.incrementAndGet();
			});
		}
		assertTimeoutPreemptively(LIMIT, pool::join);
		assertEquals(20, done.get());
		// Twenty 20 ms tasks must have been run by no more than the three threads the pool allows.
		assertTrue(threads.size() <= 3, threads.toString());
		// With no work pending, a second join is expected to return at once.
		assertTimeoutPreemptively(LIMIT, pool::join);
		pool.close();
		// Once closed, the pool is expected to refuse new work with a RuntimeException.
		assertThrows(RuntimeException.class, () -> pool.execute(() -> { }));

		ThreadPool plain = new ThreadPool();
		CompletableFuture<Object> ran = new CompletableFuture<Object>();
		plain.execute(() -> ran.complete("ran"));
		assertEquals("ran", ran.get(5, TimeUnit.SECONDS));
	}

	@Test
	void threadPoolJoiners() throws Exception {
		// The single worker is held on the latch, so both joiners stay blocked until it is counted
		// down.
		ThreadPool pool = new ThreadPool(1, 1);
		CountDownLatch go = new CountDownLatch(1);
		pool.execute(() -> await(go));
		CompletableFuture<Object> first = background(pool::join);
		CompletableFuture<Object> second = background(pool::join);
		waitFor(() -> pool.getJoinersThreadNb() == 2);
		go.countDown();
		assertEquals("done", first.get(5, TimeUnit.SECONDS));
		assertEquals("done", second.get(5, TimeUnit.SECONDS));

		// workers interrupted while idle leave the pool; a new one takes the next task and join waits for it
		pool.interrupt();
		// activeCount reaching 0 shows every worker has gone before the next execute is called.
		waitFor(() -> pool.activeCount() == 0);
		AtomicInteger done = new AtomicInteger();
		pool.execute(() -> {
			sleep(200);
			done.incrementAndGet();
		});
		assertTimeoutPreemptively(LIMIT, pool::join);
		assertEquals(1, done.get());
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag the catch cleared, so the calling pool thread can still
			// see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/* A handler that notes when it ran or was released */
	private static class Noted extends TimeoutEngine.TimeoutHandler {
		private final String fName;
		private final List<String> fRuns;
		private final CountDownLatch fLatch;
		/**
		 * volatile since run and release are called on the engine's thread and read on the test
		 * thread.
		 */
		volatile long fRanAt;
		volatile boolean fReleased;

		Noted(String name, List<String> runs, CountDownLatch latch) {
			fName = name;
			fRuns = runs;
			fLatch = latch;
		}

		public void run() {
			fRanAt = System.currentTimeMillis();
			fRuns.add(fName);
			fLatch.countDown();
		}

		public void release() {
			fReleased = true;
		}
	}

	@Test
	void timeoutsRunInTimeOrder() throws Exception {
		TimeoutEngine engine = new TimeoutEngine();
		engine.start();
		try {
			List<String> runs = new CopyOnWriteArrayList<String>();
			CountDownLatch latch = new CountDownLatch(3);
			long start = System.currentTimeMillis();
			Noted late = new Noted("late", runs, latch);
			Noted early = new Noted("early", runs, latch);
			Noted now = new Noted("now", runs, latch);
			Noted removed = new Noted("removed", runs, latch);
			// late is queued first and early 50 ms later, so early running first shows the engine
			// orders by due time rather than by arrival.
			engine.queue(start + 400, late);
			Thread.sleep(50);
			engine.queue(start + 150, early);
			engine.queueNow(now);
			engine.queue(start + 250, removed);
			// A removed handler is expected to get release instead of run, which is why the latch
			// counts only three.
			engine.remove(removed);
			assertTrue(latch.await(5, TimeUnit.SECONDS));
			assertEquals(List.of("now", "early", "late"), runs);
			assertTrue(now.fRanAt < start + 150, "now ran at +" + (now.fRanAt - start));
			// early is due at +150; the window up to +350 allows for scheduling delay while still
			// ruling out a run near late's +400.
			assertTrue(early.fRanAt >= start + 150 && early.fRanAt < start + 350, "early ran at +" + (early.fRanAt - start));
			assertTrue(late.fRanAt >= start + 400);
			assertTrue(removed.fReleased);
			// Running a handler is not expected to call release on it.
			assertFalse(late.fReleased);
		} finally {
			engine.shutdown();
		}
		// The engine is a thread, so after shutdown it must end within 5 s.
		engine.join(5000);
		assertFalse(engine.isAlive());
	}

	@Test
	void locks() throws Exception {
		Lock mutex = new Mutex();
		assertTrue(mutex.attempt(0));
		// The mutex is held even against the thread that took it, so a second attempt times out.
		assertFalse(mutex.attempt(20));
		mutex.release();
		mutex.acquire();
		CompletableFuture<Object> waiting = background(() -> {
			if (!mutex.attempt(5000)) {
				throw new AssertionError("not acquired");
			}
		});
		Thread.sleep(50);
		assertFalse(waiting.isDone());
		mutex.release();
		assertEquals("done", waiting.get(5, TimeUnit.SECONDS));

		CondVar condition = new CondVar();
		AtomicReference<Thread> waiter = new AtomicReference<Thread>();
		CompletableFuture<Object> released = background(() -> {
			waiter.set(Thread.currentThread());
			condition.aquire();
		});
		// Waits until the thread is in WAITING, so release comes after aquire has blocked and not
		// before.
		waitFor(() -> waiter.get() != null && waiter.get().getState() == Thread.State.WAITING);
		condition.release();
		assertEquals("done", released.get(5, TimeUnit.SECONDS));
	}

	@Test
	void asyncCallsAndContinuations() throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<Object>();
		CompletableFuture<Object> failure = new CompletableFuture<Object>();
		AsyncExecutor.AsyncHandler handler = new AsyncExecutor.AsyncHandler() {
			public void handleResult(String method, Object value) {
				result.complete(method + "=" + value);
			}

			public void handleException(String method, Throwable exception) {
				failure.complete(method + ":" + exception.getMessage());
			}
		};
		// The handler receives the given method name with the function's value, here twice=42; a
		// thrown exception goes to handleException under the same name.
		AsyncExecutor.getInstance().execute("twice", method -> 21 * 2, handler);
		AsyncExecutor.getInstance().execute("fail", method -> {
			throw new IllegalStateException("no");
		}, handler);
		assertEquals("twice=42", result.get(5, TimeUnit.SECONDS));
		assertEquals("fail:no", failure.get(5, TimeUnit.SECONDS));

		AtomicReference<Integer> got = new AtomicReference<Integer>();
		// map applies String::length first and passes its result on to got::set.
		Continuation<String> length = Continuations.map(got::set, String::length);
		length.complete("abcd");
		assertEquals(4, got.get());
	}
}
