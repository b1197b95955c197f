/*
 * Checks XMLFileIO and XMLIO: documents written to a file or stream read back unchanged, and
 * failures surface as exceptions carrying a reason code.
 */
package com.jalnotor.oae.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class XMLIOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a minimal document: a store root with one item holding the text one.
	 */
	private static Document document() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("store")).appendChild(doc.createElement("item"))
			.appendChild(doc.createTextNode("one"));
		return doc;
	}

	private static String item(Document doc) {
		return doc.getDocumentElement().getElementsByTagName("item").item(0).getTextContent();
	}

	@Test
	public void documentsGoToFilesAndStreamsAndComeBack() throws Exception {
		String file = new File(tmp.getRoot(), "a.xml").getPath();
		new XMLFileIO(file).write(document());
		assertEquals("one", item(new XMLFileIO(file).read()));

		String other = new File(tmp.getRoot(), "b.xml").getPath();
		new XMLIO(other).write(document());
		assertEquals("one", item(new XMLIO(other).read()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null input with an output stream gives a write-only XMLIO; the reverse form at the
		// next read can only read.
		new XMLIO(null, out).write(document());
		assertEquals("one", item(new XMLIO(new ByteArrayInputStream(out.toByteArray()), null).read()));

		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		XMLIO.showXML(shown, document());
		// showXML writes the same serialization as write, plus a trailing newline.
		assertEquals(out.toString("UTF-8") + "\n", shown.toString("UTF-8"));
	}

	@Test
	public void failuresCarryTheirReasons() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.xml");
		try {
			new XMLFileIO(missing.getPath()).read();
			fail();
		} catch (XMLFileIOException e) {
			assertEquals(XMLFileIOException.FILENOTFOUND, e.getError());
		}

		File broken = tmp.newFile("broken.xml");
		// The item element is never closed, so the file is not well-formed.
		Files.write(broken.toPath(), "<store><item></store>".getBytes("UTF-8"));
		try {
			new XMLFileIO(broken.getPath()).read();
			fail();
		} catch (XMLFileIOException e) {
			// A parse failure carries no specific code, only UNKNOWNREASON, in both classes.
			assertEquals(XMLFileIOException.UNKNOWNREASON, e.getError());
		}
		try {
			new XMLIO(broken.getPath()).read();
			fail();
		} catch (XMLIOException e) {
			assertEquals(XMLIOException.UNKNOWNREASON, e.getError());
		}

		try {
			// With only an input stream there is nothing to write to, so write fails with
			// NOOUTPUTSTREAM.
			new XMLIO(new ByteArrayInputStream(new byte[0]), null).write(document());
			fail();
		} catch (XMLIOException e) {
			assertEquals(XMLIOException.NOOUTPUTSTREAM, e.getError());
		}
	}
}
