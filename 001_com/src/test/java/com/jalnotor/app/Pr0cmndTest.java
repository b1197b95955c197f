/*
 * Drives Pr0cmnd from its static init to a written and executed command file: a request element
 * becomes a first line of command switches, then a bracketed section, the GUID, a selection line,
 * table and REF lines, and END. Tests run in name order because the first expects the static
 * values unset. Every later test calls init again, with its own temporary directory, before
 * building an instance.
 */
package com.jalnotor.app;

import com.selbelor.util.LoggingImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Sorted by name: the first test needs Pr0cmnd not yet initialized. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Pr0cmndTest {
	/**
	 * Gives each test its own directory, used for both the second and third path passed to init.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private Pr0cmnd initialized() throws Exception {
		String dir = tmp.getRoot().getPath() + File.separator;
		// The first path is resolved against the working directory, and REF1,REF2 becomes the two
		// REF lines written after STARTTAB.
		Pr0cmnd.init(new File("../stubs").getCanonicalPath() + File.separator, dir, dir, true, "REF1,REF2");
		return new Pr0cmnd("SRV", "ALIAS", "/pst");
	}

	/**
	 * Writes the request, then reads back the file it produced, so index 0 is the command line and
	 * index 3 the selection line.
	 */
	private List<String> requestLines(Pr0cmnd p, String req) throws Exception {
		p.writeOutput(parse(req));
		return Files.readAllLines(new File(p.getCurrentInputFile()).toPath());
	}

	@Test
	public void constructorNeedsInitAndInitNeedsEveryPath() throws Exception {
		LoggingImpl.init();
		try {
			new Pr0cmnd("SRV", "ALIAS", "/pst");
			fail();
		} catch (Exception e) {
			assertEquals("Static values not initialized", e.getMessage());
		}
		try {
			// An empty second path is refused even though the other paths are given.
			Pr0cmnd.init("/bin/", "", "/tmp/", true, "");
			fail();
		} catch (Exception e) {
			assertEquals("Invalid Path Specified", e.getMessage());
		}
	}

	@Test
	public void requestIsWrittenAndRunByPr0cmnd() throws Exception {
		Pr0cmnd p = initialized();
		List<String> lines = requestLines(p, "<req type=\"EXTRACT\" name=\"R1\"><filter GUID=\"G1\" index=\"1\">"
			+ "<table name=\"CUST\" index=\"7\"><field name=\"ID\" operator=\"=\" value=\"7\"/></table></filter></req>");
		assertEquals("TYPE=EXTRACT /REQUEST=R1 /PST=/pst /OUTPUT=" + p.getLogfileName() + " /OV=*", lines.get(0));
		assertTrue(p.getLogfileName().startsWith(tmp.getRoot().getPath()));
		assertEquals("[AF1]", lines.get(1));
		assertEquals("GUID\tG1", lines.get(2));
		assertEquals("LOCSelCrit ALIAS.CUST ID = '7'", lines.get(3));
		assertEquals("STARTTAB\tALIAS.CUST", lines.get(4));
		assertEquals("REF\tALIAS.REF1\t N", lines.get(5));
		assertEquals("REF\tALIAS.REF2\t N", lines.get(6));
		assertEquals("END", lines.get(7));

		// Running the written file returns 0 and puts the request name into the log, while a
		// missing input file returns 8.
		assertEquals(0, p.pr0cmnd(p.getCurrentInputFile(), true));
		assertTrue(new String(Files.readAllBytes(new File(p.getLogfileName()).toPath())).contains("request R1"));
		assertEquals(8, p.pr0cmnd(tmp.getRoot().getPath() + File.separator + "missing.txt", true));
	}

	@Test
	public void valueListIsTheSameWrittenCompactOrIndented() throws Exception {
		Pr0cmnd p = initialized();
		String req = "<req type=\"EXTRACT\" name=\"R\"><filter GUID=\"G1\" index=\"1\"><table name=\"CUST\">\n"
			+ "<field name=\"ST\" operator=\"IN\">\n  <value id=\"x\"/>\n  <value id=\"y\"/>\n</field>\n"
			+ "</table></filter></req>";
		assertEquals("LOCSelCrit ALIAS.CUST ST IN( 'x', 'y')", requestLines(p, req).get(3));
		// Removing whitespace between tags must leave the IN list unchanged, so text between the
		// value elements is not taken as a value.
		assertEquals("LOCSelCrit ALIAS.CUST ST IN( 'x', 'y')", requestLines(p, req.replaceAll(">\\s+<", "><")).get(3));
	}

	@Test
	public void valuesAreQuotedAndLineBreaksRefused() throws Exception {
		Pr0cmnd p = initialized();
		// The quote in O'Neil is doubled inside the single-quoted value.
		assertEquals("LOCSelCrit ALIAS.CUST NAME = 'O''Neil'", requestLines(p, "<req type=\"EXTRACT\" name=\"R\"><filter GUID=\"G1\" index=\"1\">"
			+ "<table name=\"CUST\"><field name=\"NAME\" operator=\"=\" value=\"O'Neil\"/></table></filter></req>").get(3));
		try {
			// The name holds an encoded line feed followed by a switch, and writeOutput throws
			// rather than let a value start a new line in the command file.
			p.writeOutput(parse("<req type=\"EXTRACT\" name=\"R&#10;/OV=*\"/>"));
			fail();
		} catch (IOException e) {
			assertEquals("Line break in request value", e.getMessage());
		}
	}
}
