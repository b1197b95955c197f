package com.jalnotor.oae.io;

import com.selbelor.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * The XMLIO class is used to translate DOM Document objects into different
 * forms for output.  They will read and write XML files to and from the 
 * filesystem.
 */
public class XMLIO
{
	// cvs getid info
	public static String	SCCS		= "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/oae/io/XMLIO.java,v 1.2 2007-12-10 21:45:16 jdoe Exp $";
	public static final String	COPYRIGHT	= "(C) Copyright Sample Software Ltd. 2007";

	protected InputStream input_stream = null;	///< hosts the input stream of the XML
	protected OutputStream output_stream = null;	///< hosts the output stream of the XML
	protected File file = null;			///< hosts name of the file

	/**
	 * This XML IO constructor takes the name of a file that is read from
	 * and written to.
	 */
	public XMLIO(String filename)
	{
		// A missing file is only logged. input_stream stays null and file stays set, so read()
		// fails but write() can still create the file.
		try
		{
			this.file = new File(filename);
			// The input stream is opened here at construction, not in read().
			this.input_stream = new FileInputStream(this.file);
		}
		catch(java.io.FileNotFoundException e)
		{
			String message = "File " + filename + " does not exist: ";
			Logging.warn(this,
				"constructor",
				message + e.getMessage());
		}
	}

	/**
	 * The XML IO constructor takes an input stream and output stream to allow
	 * for different formats to be passed in, such as File objects, streams,
	 * or ByteArrayOutputStreams.
	 */
	public XMLIO(InputStream is, OutputStream os)
	{
		this.input_stream = is;
		this.output_stream = os;
	}

	/**
	 * read() will return a document of the XML stored in the InputStream 
	 * passed to the constructor.
	 */
	public Document read()
		throws XMLIOException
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
			// A null stream makes parse throw IllegalArgumentException, which lands in the generic
			// branch below.
			returnDocument = db.parse(this.input_stream);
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

			// SAXParseException extends SAXException, so this branch must stay first.
			throw new XMLIOException(e);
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

			throw new XMLIOException(e);
		}
		catch(Exception e)
		{
			Logging.log(this,
				"read",
				"Could not get file from filesystem.",
				3,
				e);

			throw new XMLIOException(e);
		}

		return returnDocument;
	}
	/**
	 * Write the document to the OutputStream provided in the XMLIO constructor,
	 * or to the file if no OutputStream was given.
	 * @param doc The DOM Document object to write out to file or output stream.
	 */
	public void write(org.w3c.dom.Document doc)
		throws XMLIOException
	{
		try
		{
			// For a file-backed object the stream is opened lazily on each write and truncates the
			// file every time.
			if((this.output_stream == null) && (this.file != null))
			{
				this.output_stream = new FileOutputStream(this.file);
			}

			if(this.output_stream == null)
			{
				// This is thrown inside the try. The XMLIOException branch below rethrows it so
				// NOOUTPUTSTREAM is not rewrapped as unknown.
				throw new XMLIOException(
					"No output stream or file defined.",
					XMLIOException.NOOUTPUTSTREAM);
			}

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.transform(
				new DOMSource(doc.getDocumentElement()),
				new StreamResult(this.output_stream));
			// Flushing lets caller-supplied streams, which are left open, hold the full output.
			// Only file streams are closed and cleared, so the next write reopens the file.
			this.output_stream.flush();
			if(this.file != null)
			{
				this.output_stream.close();
				this.output_stream = null;
			}
		}
		catch(javax.xml.transform.TransformerException e)
		{
			Logging.log(this,
				"write",
				"Could not transform the DOM document into file form.",
				3,
				e);

			throw new XMLIOException(e);
		}
		catch(java.io.IOException e)
		{
			Logging.log(this,
				"write",
				"Could not send XML document to output (File,Stream, etc...).",
				3,
				e);

			throw new XMLIOException(e);
		}
		catch(XMLIOException e)
		{
			// This must precede catch(Exception), or the reason code set above would be lost.
			throw e;
		}
		catch(Exception e)
		{
			Logging.log(this,
				"write",
				"unknown error",
				3,
				e);

			throw new XMLIOException(e.toString());
		}
		finally
		{
			// After a failure a file stream is closed and cleared so the next write starts fresh.
			// A caller's stream is left open.
			if((this.file != null) && (this.output_stream != null))
			{
				try { this.output_stream.close(); } catch(java.io.IOException e) {}
				this.output_stream = null;
			}
		}
	}

	/**
	 * Write the document to the OutputStream provided as an argument
	 * @param doc The DOM Document object to write out to file or output stream.
	 */
	public void write(org.w3c.dom.Document doc, OutputStream os)
		throws XMLIOException
	{
		// The stream stays stored for later write(doc) calls. When a file was also given, write
		// closes this caller's stream and clears it.
		this.output_stream = os;
		this.write(doc);
	}

	/**
	 * Writes the document element and then a newline byte (10). Errors are only logged and never
	 * thrown to the caller.
	 */
	public static void showXML(OutputStream os, org.w3c.dom.Document doc)
	{
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.transform(
				new DOMSource(doc.getDocumentElement()),
				new StreamResult(os));
			os.write(10);
		}
		catch(javax.xml.transform.TransformerException e)
		{
			Logging.log(null,
				"showXML",
				"Could not transform the DOM document into file form.",
				3,
				e);
		}
		catch(Exception e)
		{
			Logging.log(null,
				"showXML",
				"unknown error",
				3,
				e);
		}
	}

}	// end of class
