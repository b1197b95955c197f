package com.jalnotor.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	PSTRouterFactory - This class takes in an XML document<br>
 *		deliminated by <b>type</b> characteristics and routes
 *		it to the appropriate processor.<br>
 *
 *	PSTRouterFactory
 *	public routeDocument(Document doc)<br>
 *		Matches up document with processor based on<br>
 *		Document Element properties
 *	private getQuery()<br>
 *		returns XMLQueryProccessor object
 *
 *	private getArchive()
 *	private getRestore()
 *	private getRestart()
 */

public class PSTRouterFactory
{
	public static final String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/xml/PSTRouterFactory.java,v 1.3 2007-12-10 21:45:16 jdoe Exp $";

	public static Object routeDocument(Document doc)
	{
		Object bin = null;
		Element el = doc.getDocumentElement();

		//Get type attribute
		if(!(el.getAttribute("type").equals("")) && (el.getAttribute("type")!=null))
		{
			if(el.getAttribute("type").equals("Query"))
			{
				bin = getQuery(doc);
			}
		}
		return bin;
	}

	private static Object getArchive()
	{
		return null;
	}

	private static Object getRestart()
	{
		return null;
	}

	private static Object getRestore()
	{
		return null;
	}

	private static Object getQuery(Document XMLDoc)
	{
		return new XMLQueryProcessor(XMLDoc);
	}

	public static Object getDelete()
	{
		return null;
	}

}
