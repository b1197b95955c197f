/*
 * Checks how PSTDocBuilder renders a PSTQueryArchive result as a document: the XML recordset
 * layout, empty results, LOB and null columns, Base64 values, the HTML wrapper with external
 * elements, and the hour offset for timestamps. It also checks how PSTQueryArchive handles a
 * missing connection and a failing query. All tests share one connection and a two-row table made
 * once before the class runs.
 */
package com.jalnotor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnotor.datasource.PSTConnector;
import com.jalnotor.datasource.PSTQueryArchive;
import com.selbelor.util.JettyContext;
import com.selbelor.util.LoggingImpl;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PSTDocBuilderTest {
	private static Connection con;

	@BeforeClass
	public static void archive() throws Exception {
		// Logging goes to the in-memory log of a Jetty context rather than to files.
		LoggingImpl.init(LoggingImpl.DEFAULT_WEBLOG_CLASS, new JettyContext().context);
		con = PSTConnector.getConnector("com.jalnotor.datasource.PSTAFConnector").getConnection(Thread.currentThread(), "DOCTEST", "/pst", "G1", "");
		con.createStatement().execute("CREATE TABLE DOC (ID INT, NAME VARCHAR(10), NOTE CLOB)");
		// Row 2 has NULL in both NAME and NOTE, so the same table also covers null handling.
		con.createStatement().execute("INSERT INTO DOC VALUES (1, 'one', 'long text'), (2, NULL, NULL)");
	}

	private static ResultSet query(String sql) throws SQLException {
		return new PSTQueryArchive(con, sql).getResultSet();
	}

	private static Element field(Document doc, int index) {
		return (Element)doc.getElementsByTagName("field").item(index);
	}

	@Test
	public void queryResultIsWrittenAsXml() throws Exception {
		ResultSet rs = query("SELECT ID, NAME FROM DOC WHERE ID = 1");
		StringWriter out = new StringWriter();
		new PSTDocBuilder(rs, "XML", "G1").getXML(out);
		// getXML closes the result set once it has written it.
		assertTrue(rs.isClosed());

		Element recordset = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
		assertEquals("PST:Recordset", recordset.getTagName());
		assertEquals("G1", recordset.getAttribute("GUID"));
		Element row = (Element)recordset.getElementsByTagName("Row").item(0);
		// Rows are numbered from 1, and the type attribute holds the java.sql.Types code of the
		// column.
		assertEquals("1", row.getAttribute("NUM"));
		// Field 1 is NAME because ID is selected first.
		Element name = (Element)row.getElementsByTagName("field").item(1);
		assertEquals("NAME", name.getAttribute("name"));
		assertEquals(String.valueOf(java.sql.Types.VARCHAR), name.getAttribute("type"));
		assertEquals("one", name.getTextContent());
	}

	@Test
	public void queryWithoutAConnectionIsRefused() {
		try {
			new PSTQueryArchive(null, "SELECT 1");
			fail();
		} catch (SQLException e) {
			assertEquals("No Connection Found", e.getMessage());
		}
	}

	@Test
	public void failedQueryClosesItsStatement() throws Exception {
		List<Statement> made = new ArrayList<Statement>();
		// The proxy passes every call to the shared connection and keeps each Statement it
		// creates.
		Connection recording = (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] {Connection.class},
			(p, m, args) -> {
				Object result = m.invoke(con, args);
				if (result instanceof Statement) {
					made.add((Statement)result);
				}
				return result;
			});
		try {
			new PSTQueryArchive(recording, "SELECT * FROM NOPE");
			fail();
		} catch (SQLException e) {
			// The failed query must have closed its statement before throwing.
			assertTrue(made.get(0).isClosed());
		}
	}

	@Test
	public void emptyResultGivesOneRowNumberedZero() throws Exception {
		Document doc = new PSTDocBuilder(query("SELECT ID, NAME FROM DOC WHERE ID = 0"), "XML", "G1").getDocument();
		// No rows still give one Row numbered 0, whose fields carry the column names with empty
		// text.
		assertEquals(1, doc.getElementsByTagName("Row").getLength());
		assertEquals("0", ((Element)doc.getElementsByTagName("Row").item(0)).getAttribute("NUM"));
		assertEquals("NAME", field(doc, 1).getAttribute("name"));
		assertEquals("", field(doc, 1).getTextContent());
	}

	@Test
	public void lobsNullsAndBase64() throws Exception {
		Document doc = new PSTDocBuilder(query("SELECT NAME, NOTE FROM DOC ORDER BY ID"), "XML", "G1").getDocument();
		// Fields are counted across rows: indexes 0 and 1 belong to row 1, and 2 and 3 to row 2.
		assertEquals("one", field(doc, 0).getTextContent());
		// The CLOB content is not written; the field holds the LOBDATA marker instead.
		assertEquals("LOBDATA", field(doc, 1).getTextContent());
		assertEquals("", field(doc, 2).getTextContent());
		assertEquals("", field(doc, 3).getTextContent());

		// With Base64 as the encoding, the value one comes back encoded as b25l.
		doc = new PSTDocBuilder(query("SELECT NAME FROM DOC WHERE ID = 1"), "XML", "Base64", "G1").getDocument();
		assertEquals("b25l", field(doc, 0).getTextContent());
	}

	@Test
	public void htmlWrapsTheRecordsetAndTakesExternalElements() throws Exception {
		PSTDocBuilder builder = new PSTDocBuilder(query("SELECT ID FROM DOC WHERE ID = 1"), "HTML", "G1");
		Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The element belongs to another Document, so the builder has to bring it into its own
		// before appending it.
		builder.addExternalElement(other.createElement("Extra"));
		Element html = builder.getDocument().getDocumentElement();

		assertEquals("HTML", html.getTagName());
		// The recordset is the first child of the XMP element, and the external element ends up as
		// the last child of HTML.
		Element recordset = (Element)html.getElementsByTagName("XMP").item(0).getFirstChild();
		assertEquals("PST:Recordset", recordset.getTagName());
		assertEquals("G1", recordset.getAttribute("GUID"));
		assertEquals("Extra", html.getLastChild().getNodeName());
	}

	@Test
	public void timestampsAreMovedByTheOffsetInHours() throws Exception {
		String sql = "SELECT TIMESTAMP '2007-12-10 21:45:16.5' AS T FROM DOC WHERE ID = 1";
		assertEquals("2007-12-10 21:45:16.5", field(new PSTDocBuilder(query(sql), "XML", "False", "G1").getDocument(), 0).getTextContent());
		// With False as the encoding, an offset of -5 hours moves 21:45:16.5 to 16:45:16.5.
		assertEquals("2007-12-10 16:45:16.5", field(new PSTDocBuilder(query(sql), "XML", "False", "G1", -5).getDocument(), 0).getTextContent());
	}
}
