/*
 * Reads a DOM document from an input stream and writes one through an identity transformer to an
 * output stream or a file. An instance is built either from a filename or from a pair of streams.
 * With a filename, the input stream is opened at once and the output file is opened only when
 * writing. read parses the input with external entities and external DTD loading turned off. write
 * uses the stream if one is set, else the file. showXML is a static helper that prints any
 * document and logs failures instead of throwing them.
 */
package com.jalnotor.oae.io;

import com.selbelor.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLIO  {
  public static String SCCS	= "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/oae/io/XMLIO.java,v 1.1 2005/02/18 14:16:06 devuser Exp $";

  protected InputStream		input_stream	= null;
  protected OutputStream	output_stream	= null;
  protected File		file		= null;

  /**
   * A missing file only logs a warning. input_stream then stays null while file stays set, so read
   * fails but write can still create the file.
   */
  public XMLIO (String filename) {
    try {
      this.file 	= new File (filename);
      this.input_stream = new FileInputStream (this.file);
    } catch (FileNotFoundException e) {
      String msg = "File " + filename + " does not exist: ";
      Logging.warn(this, "constructor", msg + e.getMessage());
    }
  }

  /**
   * file stays null here, so write only flushes these streams and never closes them.
   */
  public XMLIO (InputStream input_stream, OutputStream output_stream) {
    this.input_stream 	=   input_stream;
    this.output_stream	=   output_stream;
  }

  public Document read () throws XMLIOException {
    DocumentBuilder		builder = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // external entities and external DTDs are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder ();
      Document	doc = builder.parse (this.input_stream);
      return doc;
    } catch (SAXParseException e) {
      Logging.log(this, "read", "Could not parse file as XML.", 3, e);
      if (e.getException() != null) {
	Logging.log(this, "read", "stacked exception", 3, e.getException());
      }
      throw new XMLIOException (e);
    } catch (SAXException sxe) {
      Logging.log(this, "read", sxe.getMessage(), 3, sxe);
      if (sxe.getException() != null) {
	 Logging.log(this, "read", "stacked exception", 3, sxe.getException());
      }
      throw new XMLIOException(sxe);
    } catch (Exception e) {
      Logging.log(this, "read", "Could not get file from filesystem.", 3, e);
      throw new XMLIOException (e);
    }
  }

  public void 	write (Document doc) throws XMLIOException {
    Transformer  		transformer = null;
    try {
      // A stream that is already set wins over the file.
      if ((this.output_stream == null) && (this.file != null)) {
        this.output_stream = new FileOutputStream (this.file);
      }
      // Reached with neither a stream nor a file, for example from the stream constructor with a
      // null output. NOOUTPUTSTREAM (3) lets callers tell this case apart from other failures.
      if (this.output_stream == null) {
	throw new XMLIOException ("No output stream or file defined.", XMLIOException.NOOUTPUTSTREAM);
      }
      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.transform (new DOMSource (doc.getDocumentElement()), new StreamResult(this.output_stream));
      this.output_stream.flush ();
      // Closing and nulling the stream makes the next write reopen the file, which rewrites it
      // from the start.
      if (this.file != null) {
        this.output_stream.close ();
	this.output_stream = null;
      }

    } catch (TransformerException e) {
      Logging.log(this, "write", "Could not transform the DOM document into file form.", 3, e);
      throw new XMLIOException (e);
    } catch (IOException e) {
      Logging.log(this, "write", "Could not send XML document to output (File,Stream, etc...).", 3, e);
      throw new XMLIOException (e);
    } catch (XMLIOException e) {
      throw e;
    } catch (Exception e) {
      Logging.log(this, "write", "unknown error", 3, e);
      throw new XMLIOException (e.toString());
    } finally {
      // Covers a transform or flush failure that skipped the close above, so the file handle is
      // not left open.
      if ((this.file != null) && (this.output_stream != null)) {
        try { this.output_stream.close (); } catch (IOException e) {}
        this.output_stream = null;
      }
    }
  }

  /**
   * The stream stays set for later writes. On a filename-built instance, write closes it after
   * writing because file is set.
   */
  public void 	write (Document doc, OutputStream out_stream) throws XMLIOException {
    this.output_stream = out_stream;
    this.write (doc);
  }

  public static void showXML(OutputStream out_stream, org.w3c.dom.Document doc) {
    try {
      Transformer 	transformer = null;

      // Do the Transformations
      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.transform (new DOMSource (doc.getDocumentElement()), new StreamResult(out_stream));
      // The trailing newline separates documents written one after another to the same stream.
      out_stream.write('\n');
    } catch (TransformerException e) {
      Logging.log(null, "showXML", "Could not transform the DOM document into file form.", 3, e);
    } catch (Exception e) {
      Logging.log(null, "showXML", "unknown error", 3, e);
    }
  }
}
