/*
 * Checks that ErrorMessenger turns a message, a code, a request text and a date into an Error
 * document, and that its stream and Writer outputs give identical text.
 */
package com.jalnotor.app;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class ErrorMessengerTest {
	@Test
	public void errorDocumentHoldsMessageCodeDateAndRequest() throws Exception {
		ErrorMessenger em = new ErrorMessenger("No table", 42, "<queryPST/>", "2026-01-02 03-04-05.006");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		em.getXML(out);
		Element error = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();

		assertEquals("Error", error.getTagName());
		assertEquals("No table", error.getElementsByTagName("ErrorMessage").item(0).getTextContent());
		assertEquals("42", error.getElementsByTagName("ErrorNumber").item(0).getTextContent());
		assertEquals("2026-01-02 03-04-05.006", error.getElementsByTagName("Date").item(0).getTextContent());
		// The request is kept as text content, not parsed markup, so its angle brackets come back
		// unchanged.
		assertEquals("<queryPST/>", error.getElementsByTagName("req").item(0).getTextContent());

		StringWriter writer = new StringWriter();
		em.getXML(writer);
		// The stream output is decoded as UTF-8 for the comparison.
		assertEquals(out.toString("UTF-8"), writer.toString());
	}
}
