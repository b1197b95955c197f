/*
 * Writes a text-output stylesheet into a temporary folder and points the static
 * XSLTransformer.doc_root at it. The tests check transforms from a Reader into a byte stream and
 * from a DOMSource into a Writer, and how the static cache_is_on switch affects loading
 * stylesheets. Both fields are static, so each test sets the ones it depends on itself.
 */
package com.selbelor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class XSLTransformerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The stylesheet prints each name followed by a semicolon, which gives "ann;bob;".
	 */
	private static final String XML = "<names><name>ann</name><name>bob</name></names>";

	private void stylesheet(String name) throws IOException {
		Files.write(new File(tmp.getRoot(), name).toPath(), ("<xsl:stylesheet version=\"1.0\""
			+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
			+ "<xsl:template match=\"/\"><xsl:for-each select=\"names/name\"><xsl:value-of select=\".\"/>;"
			+ "</xsl:for-each></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
	}

	@Test
	public void stylesheetUnderDocRootTransformsReadersAndDocuments() throws Exception {
		// doc_root is set with a trailing separator, and stylesheet names are then passed relative
		// to it.
		XSLTransformer.doc_root = tmp.getRoot().getPath() + File.separator;
		stylesheet("names.xsl");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XSLTransformer.transformStream(new StringReader(XML), "names.xsl", out);
		assertEquals("ann;bob;", out.toString("UTF-8"));

		DOMSource source = new DOMSource(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(XML))));
		StringWriter writer = new StringWriter();
		XSLTransformer.transformStream(source, "names.xsl", writer);
		assertEquals("ann;bob;", writer.toString());
	}

	@Test
	public void cachedStylesheetsOutliveTheirFilesAndMissingOnesFail() throws Exception {
		XSLTransformer.doc_root = tmp.getRoot().getPath() + File.separator;
		stylesheet("cached.xsl");
		// With the cache on, the first transform loads the stylesheet. The second transform still
		// succeeds after the file is deleted, so the compiled stylesheet is kept in memory.
		XSLTransformer.cache_is_on = true;
		XSLTransformer.transformStream(new StringReader(XML), "cached.xsl", new StringWriter());
		new File(tmp.getRoot(), "cached.xsl").delete();
		StringWriter writer = new StringWriter();
		XSLTransformer.transformStream(new StringReader(XML), "cached.xsl", writer);
		assertEquals("ann;bob;", writer.toString());
		// Even for a cached stylesheet, each getTransformer call returns a distinct Transformer
		// object.
		assertNotSame(XSLTransformer.getTransformer("cached.xsl"), XSLTransformer.getTransformer("cached.xsl"));

		// With the cache off, a name that has no file under doc_root must make transformStream
		// throw IOException, and fail() catches the case where it returns normally.
		XSLTransformer.cache_is_on = false;
		try {
			XSLTransformer.transformStream(new StringReader(XML), "missing.xsl", new ByteArrayOutputStream());
			fail();
		} catch (IOException e) {
			// the stylesheet could not be read
		}
	}
}
