package com.jalnotor.oae.io;

import com.selbelor.util.Logging;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads and writes one DOM document at the file path fixed at construction. Every failure is
 * logged and then rethrown as XMLFileIOException.
 */
public class XMLFileIO
{
	// cvs getid info
	public static String	SCCS		= "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/oae/io/XMLFileIO.java,v 1.2 2007-12-10 21:45:16 jdoe Exp $";
	public static final String	COPYRIGHT	= "(C) Copyright Sample Software Ltd. 2007";

	protected String filename = null;		///< hosts the name of the file
	/**
	 * The XMLFileIO constructor takes the name of the file that is read
	 * from and written to.
	 */
	public XMLFileIO(String filename)
	{
		this.filename = filename;
	}

	/**
	 * read() will return a document of the XML based on the file passed into the 
	 * XMLFileIO object.
	 */
	public Document read()
		throws XMLFileIOException
	{
		Document returnDocument = null;
		try
		{
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();
			// no external entities or external DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file is reopened by path on each call, so a read after a write sees the new
			// content.
			returnDocument = db.parse(new File(filename));
		}
		catch(org.xml.sax.SAXParseException e)
		{
			Logging.log(this,
				"read",
				"Could not parse file as XML.",
				3,
				e);

			// if this is a stacked exception, log it as well
			if(e.getException() != null)
				Logging.log(this,
					"read",
					"stacked exception",
					3,
					e.getException());

			// SAXParseException extends SAXException, so this branch must stay above the
			// SAXException one.
			throw new XMLFileIOException(e);
		}
		catch(org.xml.sax.SAXException e)
		{
			Logging.log(this,
				"read",
				e.getMessage(),
				3,
				e);

			// if this is a stacked exception, log it as well
			if(e.getException() != null)
				Logging.log(this,
					"read",
					"stacked exception",
					3,
					e.getException());

			throw new XMLFileIOException(e);
		}
		catch(java.io.FileNotFoundException e)
		{
			String message = "File " + filename + " does not exist: ";
			Logging.warn(this,
				"read",
				message + e.getMessage());

			// Only a missing file gets FILENOTFOUND. Every other failure is reported as
			// UNKNOWNREASON.
			throw new XMLFileIOException(
				e,
				XMLFileIOException.FILENOTFOUND);
		}
		catch(Exception e)
		{
			Logging.log(this,
				"read",
				"Could not get file from filesystem.",
				3,
				e);

			throw new XMLFileIOException(e);
		}

		return returnDocument;
	}
	/**
	 * Write the document to the filename provided in the constructor
	 */
	public void write(Document doc)
		throws XMLFileIOException
	{
		FileOutputStream out = null;

		try
		{
			File outFile = new File(filename);
			// Opening truncates an existing file before the transform runs, so a failed transform
			// leaves it empty or partly written.
			out = new FileOutputStream(outFile);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			// Only the document element is serialized, so a doctype or top-level nodes outside it
			// are not written.
			t.transform(
				new DOMSource(doc.getDocumentElement()),
				new StreamResult(out));
			out.close();
		}
		catch(javax.xml.transform.TransformerException e)
		{
			Logging.log(this,
				"write",
				"Could not transform the DOM document into file form.",
				3,
				e);

			throw new XMLFileIOException(e);
		}
		catch(java.io.IOException e)
		{
			Logging.log(this,
				"write",
				"Could not write file to filesystem.",
				3,
				e);

			throw new XMLFileIOException(e);
		}
		catch(Exception e)
		{
			Logging.log(this,
				"write",
				"unknown error",
				3,
				e);

			// This is built from the string form, so getCause() is null here, unlike the branches
			// above.
			throw new XMLFileIOException(e.toString());
		}
		finally
		{
			try { if(out != null) out.close(); } catch(java.io.IOException e) {}
		}
	}

}	// end of class
