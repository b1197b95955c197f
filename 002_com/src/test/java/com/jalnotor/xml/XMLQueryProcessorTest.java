/*
 * Checks that XMLQueryProcessor turns a queryPST request into SQL text and reports the request's
 * attributes, and that PSTRouterFactory passes only documents whose root type is Query to it. Most
 * tests build requests either from REQUEST or through the query helper, which wraps field markup
 * in one filter and one table. The expected strings show how the SQL is built: values of a set
 * operator are joined with ", " inside parentheses, and character and date types are quoted with
 * any single quote doubled. Several fields of one table are joined with "and".
 */
package com.jalnotor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLQueryProcessorTest {
	/**
	 * One filter with GUID G1 and one table ARCHIVE selecting ID and NAME, with a single field.
	 * The field has no type attribute, so its values 1 and 3 stay unquoted in the expected SQL.
	 */
	private static final String REQUEST =
		"<queryPST type=\"Query\" pstdir=\"/pst\" connectString=\"PSTDEMO\" server=\"local\">\n"
		+ "  <filter GUID=\"G1\">\n"
		+ "    <table name=\"ARCHIVE\" select=\"ID, NAME\">\n"
		+ "      <field name=\"ID\" operator=\"in\">\n"
		+ "        <value id=\"1\"/>\n"
		+ "        <value id=\"3\"/>\n"
		+ "      </field>\n"
		+ "    </table>\n"
		+ "  </filter>\n"
		+ "</queryPST>";

	@Test
	public void queryRequestGivesItsQueryAndIsWrittenBack() throws Exception {
		XMLQueryProcessor qp = new XMLQueryProcessor(REQUEST);
		assertEquals("SELECT ID, NAME from ARCHIVE where ID in (1, 3)", qp.getQueries()[0]);
		assertEquals("G1", qp.getGUID());
		assertEquals("/pst", qp.getPSTDir());
		assertEquals("PSTDEMO", qp.getConnectString());
		// A server given as "local" is reported as an empty string, not as the attribute value.
		assertEquals("", qp.getServer());

		// getXML writes the request back out. Parsing that output again must give the same first
		// query, so the written form keeps the filter, table and field data.
		StringWriter out = new StringWriter();
		qp.getXML(out);
		assertEquals(qp.getQueries()[0], new XMLQueryProcessor(out.toString()).getQueries()[0]);
	}

	@Test
	public void compactRequestGivesTheSameValuesAsIndented() throws Exception {
		// The regex removes all whitespace between tags, so the parsed values must not depend on
		// whitespace text nodes.
		XMLQueryProcessor qp = new XMLQueryProcessor(REQUEST.replaceAll(">\\s+<", "><"));
		assertEquals("SELECT ID, NAME from ARCHIVE where ID in (1, 3)", qp.getQueries()[0]);
		assertEquals("G1", qp.getGUID());
		assertEquals("/pst", qp.getPSTDir());
	}

	/**
	 * Builds a minimal request with no server, directory or type attributes, table T selecting A,
	 * and returns only the first query.
	 */
	private static String query(String field) throws Exception {
		return new XMLQueryProcessor("<queryPST><filter GUID=\"G1\"><table name=\"T\" select=\"A\">" + field
			+ "</table></filter></queryPST>").getQueries()[0];
	}

	@Test
	public void setsAndValuesAreQuotedByFieldType() throws Exception {
		// VARCHAR values are quoted, and the apostrophe in O'Neil becomes O''Neil.
		assertEquals("SELECT A from T where N in ('a', 'O''Neil')",
			query("<field name=\"N\" type=\"VARCHAR\" operator=\"in\"><value id=\"a\"/><value id=\"O'Neil\"/></field>"));
		// INTEGER values stay bare, and the two-word operator is copied into the SQL as written.
		assertEquals("SELECT A from T where N not in (1, 2)",
			query("<field name=\"N\" type=\"INTEGER\" operator=\"not in\"><value id=\"1\"/><value id=\"2\"/></field>"));
		// A lower-case "char" type is also quoted, so the type comparison ignores case.
		assertEquals("SELECT A from T where C = 'x'", query("<field name=\"C\" type=\"char\" operator=\"=\"><value id=\"x\"/></field>"));
		assertEquals("SELECT A from T where D = '2007-12-10'",
			query("<field name=\"D\" type=\"DATE\" operator=\"=\"><value id=\"2007-12-10\"/></field>"));
		// With no type attribute the value is left unquoted.
		assertEquals("SELECT A from T where N = 5", query("<field name=\"N\" operator=\"=\"><value id=\"5\"/></field>"));
	}

	@Test
	public void serverIsEmptyWhenLocalOrNotGiven() throws Exception {
		// Any other server name is returned unchanged, "LOCAL" matches without regard to case, and
		// a missing attribute also gives "".
		assertEquals("HOST1", new XMLQueryProcessor(REQUEST.replace("\"local\"", "\"HOST1\"")).getServer());
		assertEquals("", new XMLQueryProcessor(REQUEST.replace("\"local\"", "\"LOCAL\"")).getServer());
		assertEquals("", new XMLQueryProcessor(REQUEST.replace("server=\"local\"", "")).getServer());
	}

	@Test
	public void routerHandsOnlyQueryDocumentsToTheProcessor() throws Exception {
		// The request is parsed into a DOM because routeDocument takes a Document, not text.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(REQUEST)));
		Object routed = PSTRouterFactory.routeDocument(doc);
		assertTrue(routed instanceof XMLQueryProcessor);
		assertEquals("SELECT ID, NAME from ARCHIVE where ID in (1, 3)", ((XMLQueryProcessor)routed).getQueries()[0]);

		// The same document is changed in place: another type gives null, and so does a root with
		// no type attribute.
		doc.getDocumentElement().setAttribute("type", "Archive");
		assertNull(PSTRouterFactory.routeDocument(doc));
		doc.getDocumentElement().removeAttribute("type");
		assertNull(PSTRouterFactory.routeDocument(doc));
	}

	@Test
	public void fieldsOfATableAreJoinedWithAnd() throws Exception {
		// Two fields are joined with " and " in document order, and the quote doubling still
		// applies to the second field.
		assertEquals("SELECT A from T where N = 5 and C = 'it''s'", query("<field name=\"N\" operator=\"=\"><value id=\"5\"/></field>"
			+ "<field name=\"C\" type=\"CHAR\" operator=\"=\"><value id=\"it's\"/></field>"));
	}
}
