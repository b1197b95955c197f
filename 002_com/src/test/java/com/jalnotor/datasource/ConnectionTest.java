/*
 * Exercises the connection cache of the PSTAFConnector: reuse of a connection per DSN, closing of
 * expired connections by cleanCache and by the FlushPool thread, freeing of results, and locking
 * of the cache. getConnector() without a name returns the connector chosen by the last named call,
 * which connect() makes before each use.
 */
package com.jalnotor.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

public class ConnectionTest {
	private static final String ODBC = "com.jalnotor.datasource.PSTAFConnector";

	private static Connection connect(String dsn) {
		return PSTConnector.getConnector(ODBC).getConnection(Thread.currentThread(), dsn, "/pst", "G1", "local");
	}

	@After
	public void keepConnectionsForAMinute() {
		PSTConnector.getConnector(ODBC).setConnectionExpire(60000);
	}

	@Test
	public void odbcConnectionReadsBackARowItWrote() throws Exception {
		Connection con = connect("CONNTEST");
		con.createStatement().execute("CREATE TABLE T (ID INT, NAME VARCHAR(10))");
		con.createStatement().execute("INSERT INTO T VALUES (1, 'one')");

		// A second request for the same DSN gets back the cached connection, not a new one.
		assertSame(con, connect("CONNTEST"));
		ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM T WHERE ID = 1");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
	}

	@Test
	public void cleanCacheClosesAndDropsExpiredConnections() throws Exception {
		Connection con = connect("CLEANTEST");
		PSTConnector.getConnector().cleanCache(60000);
		assertFalse(con.isClosed());
		assertSame(con, connect("CLEANTEST"));

		// The short sleep makes the connection older than the zero age limit passed next.
		Thread.sleep(5);
		PSTConnector.getConnector().cleanCache(0);
		assertTrue(con.isClosed());
		Connection next = connect("CLEANTEST");
		assertNotSame(con, next);
		assertFalse(next.isClosed());

		PSTConnector.getConnector().setConnectionExpire(0);
		Thread.sleep(5);
		// Without an argument, cleanCache uses the expiry just set, which is zero here.
		PSTConnector.getConnector().cleanCache();
		assertTrue(next.isClosed());
	}

	@Test
	public void flushPoolClosesExpiredConnectionsOnItsCycle() throws Exception {
		Connection con = connect("FLUSHTEST");
		PSTConnector.getConnector().setConnectionExpire(0);
		FlushPool pool = new FlushPool();
		pool.setCacheFlushCycle(20);
		pool.start();
		// Waits up to 100 rounds of 20 ms, about two seconds, for the pool's cycle to close the
		// connection.
		for (int i = 0; i < 100 && !con.isClosed(); i++) {
			Thread.sleep(20);
		}
		pool.quit();
		pool.join();
		assertTrue(con.isClosed());
		assertNotSame(con, connect("FLUSHTEST"));
	}

	@Test
	public void freeResultsClosesTheResultSetAndItsStatement() throws Exception {
		Statement st = connect("FREETEST").createStatement();
		ResultSet rs = st.executeQuery("SELECT 1");
		assertNull(PSTConnector.getConnector().freeResults(rs));
		assertTrue(rs.isClosed());
		assertTrue(st.isClosed());
	}

	/** Starts each call while this thread holds the connector's lock, and sees each wait for it. */
	private static void callsWaitForTheLock(Class connector, Runnable... calls) throws Exception {
		Thread[] threads = new Thread[calls.length];
		// Holding the Class object's monitor blocks any static synchronized method of that class,
		// so a thread stuck in BLOCKED shows that the call takes this lock.
		synchronized (connector) {
			for (int i = 0; i < calls.length; i++) {
				threads[i] = new Thread(calls[i]);
				threads[i].start();
			}
			for (Thread t : threads) {
				// Each thread gets up to 200 polls of 10 ms to reach BLOCKED.
				for (int i = 0; i < 200 && t.getState() != Thread.State.BLOCKED; i++) {
					Thread.sleep(10);
				}
				assertEquals(Thread.State.BLOCKED, t.getState());
			}
		}
		for (Thread t : threads) {
			t.join();
		}
	}

	@Test
	public void requestsAndTheFlushTakeTurnsOnTheCache() throws Exception {
		// For each of the two connectors, a connection request and a cache clean must both wait on
		// the same class lock.
		callsWaitForTheLock(PSTAFConnector.class, () -> connect("LOCKTEST"), () -> PSTAFConnector.cleanCache(60000));
		callsWaitForTheLock(PSTConnect.class, () -> PSTConnect.getConnection(Thread.currentThread(), "LOCKATT", "/pst", "G1", "SRV"), () -> PSTConnect.cleanCache(60000));
	}
}
