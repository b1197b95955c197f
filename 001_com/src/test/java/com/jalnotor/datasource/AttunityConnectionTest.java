/*
 * Opens a connection through the PSTConnect connector, creates and fills a table, then checks that
 * the longer getConnection overload and the static PSTConnect.getConnection each read back that
 * row.
 */
package com.jalnotor.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class AttunityConnectionTest {
	private static String name(Connection con) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT NAME FROM T");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void attunityConnectionsOfEachFormReachTheirDataSource() throws Exception {
		PSTConnector psc = PSTConnector.getConnector("com.jalnotor.datasource.PSTConnect");
		assertFalse(PSTConnector.isODBC());
		Connection ibm = psc.getConnection("ATT", "/pst", "G1", "SUB", true);
		ibm.createStatement().execute("CREATE TABLE T (NAME VARCHAR(10))");
		ibm.createStatement().execute("INSERT INTO T VALUES ('att')");

		assertEquals("att", name(psc.getConnection("ATT", "/pst", "G1", "SUB", "C1", true, false)));
		// Even with GUID G2 and null optional arguments, the same row is found.
		assertEquals("att", name(psc.getConnection("ATT", "/pst", "G2", null, null, false, false)));
		assertEquals("att", name(PSTConnect.getConnection("ATT", "/pst", "G1", "SRV")));
	}
}
