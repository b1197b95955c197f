package com.jalnotor.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class ConnectionTest {
	private static final String ODBC = "com.jalnotor.datasource.PSTAFConnector";

	@Test
	public void odbcConnectionReadsBackARowItWrote() throws Exception {
		PSTConnector psc = PSTConnector.getConnector(ODBC);
		Connection con = psc.getConnection("CONNTEST", "/pst", "G1", "local", false);
		con.createStatement().execute("CREATE TABLE T (ID INT, NAME VARCHAR(10))");
		con.createStatement().execute("INSERT INTO T VALUES (1, 'one')");

		assertSame(con, psc.getConnection("CONNTEST", "/pst", "G1", "local", false));
		ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM T WHERE ID = 1");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
	}
}
