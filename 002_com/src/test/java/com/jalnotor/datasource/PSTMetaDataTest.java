/*
 * Checks PSTMetaData: given a connection and a subset key, it builds a KeyInformation element
 * listing primary and foreign keys, closes every result set it opens through the metadata, and
 * caches the element per subset key.
 */
package com.jalnotor.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

public class PSTMetaDataTest {
	private static Element first(Element parent, String tag) {
		return (Element)parent.getElementsByTagName(tag).item(0);
	}

	/** The connection, keeping in opened each result set that its metadata hands out. */
	private static Connection recording(Connection con, List<ResultSet> opened) {
		// Each call goes straight to the real connection; only a DatabaseMetaData result is
		// wrapped, in a second proxy that records every ResultSet it returns.
		return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class}, (p, m, args) -> {
			Object result = m.invoke(con, args);
			if (!(result instanceof DatabaseMetaData)) {
				return result;
			}
			return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {DatabaseMetaData.class}, (p2, m2, args2) -> {
				Object rs = m2.invoke(result, args2);
				if (rs instanceof ResultSet) {
					opened.add((ResultSet)rs);
				}
				return rs;
			});
		});
	}

	@Test
	public void keysOfTheTablesAreDescribedAndCachedPerSubset() throws Exception {
		Connection con = PSTConnector.getConnector("com.jalnotor.datasource.PSTAFConnector").getConnection(Thread.currentThread(), "METATEST", "/pst", "G1", "");
		con.createStatement().execute("CREATE TABLE PARENT (ID INT PRIMARY KEY)");
		con.createStatement().execute("CREATE TABLE CHILD (ID INT, PARENT_ID INT, CONSTRAINT CHILD_PK PRIMARY KEY (ID),"
			+ " CONSTRAINT CHILD_PARENT FOREIGN KEY (PARENT_ID) REFERENCES PARENT (ID))");

		PSTMetaData metaData = new PSTMetaData();
		List<ResultSet> opened = new ArrayList<ResultSet>();
		Element keys = metaData.getMetaData(recording(con, opened), "S1");
		// More than two result sets were opened, and every one must be closed by the time
		// getMetaData returns.
		assertTrue(opened.size() > 2);
		for (ResultSet rs : opened) {
			assertTrue(rs.isClosed());
		}
		assertEquals("KeyInformation", keys.getTagName());
		Element primary = first(keys, "PrimaryKeys");
		assertEquals(2, primary.getElementsByTagName("Pkey").getLength());
		// Both tables key on a column named ID; only CHILD's constraint is named in the DDL, so
		// only its PK_NAME is checked.
		for (int i = 0; i < 2; i++) {
			Element pkey = (Element)primary.getElementsByTagName("Pkey").item(i);
			assertEquals("ID", first(pkey, "Field").getAttribute("PK_COLUMN"));
			if (pkey.getAttribute("PK_TABLE").equals("CHILD")) {
				assertEquals("CHILD_PK", first(pkey, "Field").getAttribute("PK_NAME"));
			}
		}
		// The single foreign key links CHILD.PARENT_ID to PARENT.ID under its constraint name.
		Element fkey = first(first(keys, "ForeignKeys"), "Fkey");
		assertEquals("CHILD_PARENT", fkey.getAttribute("FK_NAME"));
		Element field = first(fkey, "Field");
		assertEquals("PARENT", field.getAttribute("PKTABLE_NAME"));
		assertEquals("ID", field.getAttribute("PKCOLUMN_NAME"));
		assertEquals("CHILD", field.getAttribute("FKTABLE_NAME"));
		assertEquals("PARENT_ID", field.getAttribute("FKCOLUMN_NAME"));

		// A second call for S1 returns the very same element, even through the unrecorded
		// connection, so the cache is keyed by subset; S2 builds a new one.
		assertSame(keys, metaData.getMetaData(con, "S1"));
		assertNotSame(keys, metaData.getMetaData(con, "S2"));
	}
}
