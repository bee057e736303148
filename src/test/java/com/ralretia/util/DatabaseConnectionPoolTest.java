/*
 * Runs one check-out and check-in scenario against both DatabaseConnectionPool implementations on
 * in-process H2 databases, plus two cases for the Java pool: a closed connection being replaced,
 * and a failed reopen not using up the only slot. Each test names its own memory database, so they
 * share no data. setup comes before any checkOut, and each path ends with shutdown.
 */
package com.ralretia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class DatabaseConnectionPoolTest {
	/* On H2 in process: the pool grows to its maximum of two, then a third check-out waits for a check-in */
	private static void checkOutAndIn(DatabaseConnectionPool pool, String database) throws Exception {
		// Arguments are maxIdle 2, minIdle 1, maxActive 2 and maxWait 1000 ms, so at most two
		// connections are out at once.
		pool.setup("jdbc:h2:mem:" + database, "sa", "", 2, 1, 2, 1000);
		try {
			Connection first = pool.checkOut();
			ResultSet rs = first.createStatement().executeQuery("SELECT 41 + 1");
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
			Connection second = pool.checkOut();
			assertEquals(2, pool.busyConnectionCount());
			assertEquals(0, pool.freeConnectionCount());

			CompletableFuture<Connection> third = CompletableFuture.supplyAsync(pool::checkOut);
			// The third request must still be waiting after 200 ms, since both connections are
			// busy.
			assertThrows(TimeoutException.class, () -> third.get(200, TimeUnit.MILLISECONDS));
			pool.checkIn(first);
			// Checking in first frees the waiter, and busy stays 2 because that connection went
			// straight to it.
			Connection handed = third.get(5, TimeUnit.SECONDS);
			assertFalse(handed.isClosed());
			assertEquals(2, pool.busyConnectionCount());
			// still exhausted: a check-out gives up after maxWait
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(RuntimeException.class, pool::checkOut));
			pool.checkIn(second);
			pool.checkIn(handed);
			assertEquals(0, pool.busyConnectionCount());
			assertEquals(2, pool.freeConnectionCount());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void javaPool() throws Exception {
		checkOutAndIn(new JavaDatabaseConnectionPool(), "javapool");
	}

	@Test
	void dbcpPool() throws Exception {
		checkOutAndIn(DBCPDatabaseConnectionPool.getInstance(), "dbcppool");
	}

	@Test
	void closedConnectionIsReplaced() throws Exception {
		JavaDatabaseConnectionPool pool = new JavaDatabaseConnectionPool();
		pool.setup("jdbc:h2:mem:replaced", "sa", "", 1, 1, 1, 1000);
		Connection connection = pool.checkOut();
		pool.checkIn(connection);
		// With a single connection, a check-in followed by a check-out gives back the same object.
		assertSame(connection, pool.checkOut());
		pool.checkIn(connection);
		connection.close();
		// The pooled connection was closed after check-in, so the pool is expected to open a new
		// one.
		Connection replaced = assertTimeoutPreemptively(Duration.ofSeconds(5), pool::checkOut);
		assertNotSame(connection, replaced);
		assertFalse(replaced.isClosed());
		pool.checkIn(replaced);
		pool.shutdown();
	}

	@Test
	void connectionThatCannotBeReopenedLeavesRoom() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the memory database alive after its connections close, so the
		// password change persists.
		String url = "jdbc:h2:mem:reopen;DB_CLOSE_DELAY=-1";
		JavaDatabaseConnectionPool pool = new JavaDatabaseConnectionPool();
		pool.setup(url, "sa", "", 1, 1, 1, 1000);
		Connection connection = pool.checkOut();
		connection.createStatement().execute("ALTER USER SA SET PASSWORD 'changed'");
		pool.checkIn(connection);
		connection.close();
		// Reopening with the old empty password fails, and checkOut is expected to throw rather
		// than hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(RuntimeException.class, pool::checkOut));
		try (Connection admin = DriverManager.getConnection(url, "sa", "changed")) {
			admin.createStatement().execute("ALTER USER SA SET PASSWORD ''");
		}
		// Once the password is restored a check-out succeeds, so the failed reopen did not keep
		// the only slot taken.
		Connection reopened = assertTimeoutPreemptively(Duration.ofSeconds(5), pool::checkOut);
		assertFalse(reopened.isClosed());
		pool.checkIn(reopened);
		pool.shutdown();
	}
}
