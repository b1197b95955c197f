package com.jalnotor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

public class XMLQueryProcessorTest {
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
		assertEquals("", qp.getServer());

		StringWriter out = new StringWriter();
		qp.getXML(out);
		assertEquals(qp.getQueries()[0], new XMLQueryProcessor(out.toString()).getQueries()[0]);
	}

	@Test
	public void compactRequestGivesTheSameValuesAsIndented() throws Exception {
		XMLQueryProcessor qp = new XMLQueryProcessor(REQUEST.replaceAll(">\\s+<", "><"));
		assertEquals("SELECT ID, NAME from ARCHIVE where ID in (1, 3)", qp.getQueries()[0]);
		assertEquals("G1", qp.getGUID());
		assertEquals("/pst", qp.getPSTDir());
	}
}
