/*
 * Dispatches a parsed XML document by its root element's "type" attribute: "Query" yields an
 * XMLQueryProcessor built on that document, while any other value, or none, yields null.
 */
package com.jalnotor.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class	PSTRouterFactory {
	public static final String	SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/xml/PSTRouterFactory.java,v 1.2 2005/08/25 14:11:00 devuser Exp $";

	public static Object routeDocument(Document doc) {
	Element		topElement = doc.getDocumentElement();

		// DOM getAttribute returns an empty string for a missing attribute, so a root element
		// without "type" takes the final null return.
		if (!topElement.getAttribute("type").equals ("") && topElement.getAttribute("type") != null) {
			if (topElement.getAttribute("type").equals("Query")) {
				return PSTRouterFactory.getQuery(doc);
			}
			return null;
		}
		return null;
	}

	private static Object getArchive() {
		return null;
	}

	private static Object getRestart() {
		return null;
	}

	private static Object getRestore() {
		return null;
	}

	private static Object getQuery(Document doc) {
		return new XMLQueryProcessor(doc);
	}

	public static Object getDelete() {
		return null;
	}

}
