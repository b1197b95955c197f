package com.jalnotor.oae.io;

import com.selbelor.util.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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

/**
*  This class was written to handle simple 1 way reading and writting of XML documents
*  from/to a file on the local file system
*/ 

public class XMLFileIO  {
   /**
   *  SCCS header
  */
  public static String	SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/oae/io/XMLFileIO.java,v 1.1 2005/02/18 14:16:06 devuser Exp $";
  /** 
  *  Filename used when reading or writting XML documents from/to the file system
  */
  protected String      	filename = null;


  /** 
  *  Constructor
  *  @param	_filename		The filename thats used when reading or writting XML documents from/to the file system
  */
  public XMLFileIO (String _filename) { 
    super();
    this.filename 			   = _filename;
  }

   /**
   *  Reads the XML file from the filesystem and turns it into a Doc
   *  @return 		Doc object that represents the file that was read in
   *  @exception	XMLFileIOException if some thing couldn't be read an exception with appropriate exception message will be thrown
  */
  public Document 	read () throws XMLFileIOException {
    DocumentBuilder		builder = null;
    try {
      // Features are set before newDocumentBuilder, because a builder takes only the settings its
      // factory had when it was made.
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // external entities and external DTDs are not resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      builder = factory.newDocumentBuilder ();
      File 		docfile = new File (this.filename);
      // A null filename fails at new File and ends in the last catch with code UNKNOWNREASON. A
      // missing file ends with FILENOTFOUND.
      return builder.parse (docfile);
    } catch (SAXParseException e) { 
      // SAXParseException must be caught before its parent SAXException, or this branch could not
      // be reached. A wrapped inner exception is logged on its own.
      Logging.log(this, "read", "Could not parse file as XML.", 3, e);
      if (e.getException() != null) {
	Logging.log(this, "read", "stacked exception", 3, e.getException());
      }
      throw new XMLFileIOException(e);
    } catch (SAXException sxe) {
       Logging.log(this, "read", sxe.getMessage(), 3, sxe);
       if (sxe.getException() != null) {
	 Logging.log(this, "read", "stacked exception", 3, sxe.getException());
       }
       throw new XMLFileIOException(sxe);
    } catch (FileNotFoundException e) { 
      String	userMesg = "File " + this.filename + " does not exist: ";
      Logging.warn(this, "read", userMesg + e.getMessage());
      throw new XMLFileIOException(e, XMLFileIOException.FILENOTFOUND);
    } catch (Exception e) { 
      Logging.log(this, "read", "Could not get file from filesystem.", 3, e);
      throw new XMLFileIOException(e);
    }
  }


   /**
   *  Writes the XML document to the filesystem
   *  @exception	XMLFileIOException if some thing couldn't be written to File an exception with appropriate exception message will be thrown
  */
  public void 	write (Document doc) throws XMLFileIOException {
    Transformer  		transformer = null;
    File 				docfile = null;
    FileOutputStream 	fos = null;

    try {
      docfile = new File (this.filename);
      // Opening the stream creates or empties the file, so a failed transform below still leaves
      // an empty or partly written file.
      fos = new FileOutputStream (docfile);
      transformer = TransformerFactory.newInstance().newTransformer();
      // Only the document element is serialized, so a document type node is not written. A null
      // doc fails here and ends as unknown error.
      transformer.transform (new DOMSource (doc.getDocumentElement()), new StreamResult(fos));
      fos.close ();
    } catch (TransformerException e) {
      Logging.log(this, "write", "Could not transform the DOM document into file form.", 3, e);
      throw new XMLFileIOException (e);
    } catch (IOException e) {
      Logging.log(this, "write", "Could not write file to filesystem.", 3, e);
      throw new XMLFileIOException (e);
    } catch (Exception e) {
      Logging.log(this, "write", "unknown error", 3, e);
      // Only the text of the exception is kept, with no cause attached, and the code is
      // UNKNOWNREASON.
      throw new XMLFileIOException (e.toString());
    } finally {
      // On success the stream was already closed above, and a second close has no effect. This
      // close covers the failure paths.
      try { if (fos != null) fos.close (); } catch (IOException e) {}
    }
  }
}
