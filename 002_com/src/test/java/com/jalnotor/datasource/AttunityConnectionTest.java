/*
 * Checks that the Attunity connector, for which isODBC() reports false, reaches one data source
 * through each way of asking for a connection: instance and static calls, a null server, and a
 * full attconnect URL. A table created through the first connection is read through every other,
 * although each uses a different GUID.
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
		Thread t = Thread.currentThread();
		Connection con = psc.getConnection(t, "ATT", "/pst", "G1", "HOST");
		con.createStatement().execute("CREATE TABLE T (NAME VARCHAR(10))");
		con.createStatement().execute("INSERT INTO T VALUES ('att')");

		assertEquals("att", name(psc.getConnection(t, "ATT", "/pst", "G2", null)));
		assertEquals("att", name(PSTConnect.getConnection(t, "ATT", "/pst", "G1", "HOST")));
		assertEquals("att", name(psc.getConnection(t, "jdbc:attconnect://DefTdpName=ATT;DsnConfig=ATT(ARCV_GUID=G3)")));
	}
}
