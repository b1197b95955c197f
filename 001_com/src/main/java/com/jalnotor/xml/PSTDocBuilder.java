/*
 * Turns a JDBC ResultSet into a DOM document, all during construction. createDocument makes either
 * an HTML page that wraps a namespaced PST:Recordset element, or a plain PST:Recordset document.
 * addArchiveElement then fills a ROWS child with one Row per result row and one field per column.
 * Values pass through createElement, which can Base64-encode them, and timestamps can be shifted
 * by an hour offset. getXML serializes the tree and always calls cleanUp, which drops the document
 * and frees the result set, so output can be taken once per builder.
 */
package com.jalnotor.xml;

import com.selbelor.util.LoggingImpl;
import com.jalnotor.app.PSTBase;
import com.jalnotor.datasource.PSTAFConnector;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a XML Document object from a ResultSet object.
 */
public class PSTDocBuilder extends PSTBase
{
	public static final String	SCCS		= "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/xml/PSTDocBuilder.java,v 1.10 2007-12-10 21:45:16 jdoe Exp $";
	private ResultSet			rst			= null;
	private ResultSetMetaData	rsmd		= null;
	private DocumentBuilderFactory	dbf			= null;
	private DocumentBuilder		db			= null;
	private Document			doc			= null;
	private final String		ROOT_ELEMENT= "Recordset";
	private final String		SCHEMA		= "Schema";
	private final String		ROW_ELEMENT	= "Row";
	private final String		FIELD		= "field";
	private final String		NAME		= "name";
	private TransformerFactory	tf			= null;
	/**
	 * Only the exact value "Base64" turns on encoding in createElement. Any other string,
	 * including the default "False", leaves values as plain text.
	 */
	private String	enc 					= "False";	//Default = False (false). Can also be Base64.
	private boolean converttime				= false;	//Default = No date conversion
	/**
	 * Hours added to every non-null TIMESTAMP value. Only a nonzero offset sets converttime, so
	 * zero means no shift.
	 */
	private int offset						= 0;	//Offset in hours for date translation
	private TimeZone	zone 				= null;
	private static TimeZone	GMT				= TimeZone.getTimeZone("GMT");

	/**
	 * Constructor generates document using ResultSet object field names as element values.
	 * @param rst ResultSet object to format into XML
	 * @param schemaType Document type, "HTML" or "XML"
	 * @param encoding Value encoding, "False" or "Base64"
	 * @param guid GUID attribute of the top element
	 * @throws SQLException
	 */
	//Non-Offset Constructor
	public PSTDocBuilder(ResultSet rst, String schemaType, String encoding, String guid) throws SQLException
	{
		// Passes offset 0, so timestamps are written unchanged.
		this(rst, schemaType, encoding, guid, 0);
	}

	//Constructor defaults to null encoding
	public PSTDocBuilder(ResultSet rst, String schemaType, String guid) throws SQLException
	{
		this(rst, schemaType, "False", guid);
	}

	//Offset Constructor
	public PSTDocBuilder(ResultSet rst, String schemaType, String encoding, String guid, int offset) throws SQLException
	{
		// Example: offset -5 turns on conversion, so a stored 10:00:00 is written as 05:00:00.
		if (offset != 0) 
		{
			this.offset		= offset;
			this.converttime=true;
		}//Setup date modifier for correct GMT tranmlation

		LoggingImpl.log (this,"PSTDocBuilder","TimeZone:"+offset, 6,null);

		// A null encoding keeps the "False" default, so createElement's equals calls never run on
		// null.
		if (encoding != null) this.enc=encoding;
		LoggingImpl.log (this,"PSTDocBuilder","Encoding:"+encoding, 6,null);
		// build the document
		setErrorCode(101);

		LoggingImpl.log (this,"PSTDocBuilder","BuildingDoc", 6,null);
		// The result set and its metadata must be in place before addArchiveElement, which reads
		// both for every row.
		this.rst=rst;
		rsmd = rst.getMetaData();

		// The returned element is the PST:Recordset element in both modes. In HTML mode it sits
		// inside BODY/XMP, not at the document root, so ROWS and GUID go there.
		Element topElement = createDocument(new DOMImplementationImpl(), schemaType);
		Element rowsElement = doc.createElement("ROWS");
		topElement.appendChild(rowsElement);
		topElement.setAttribute("GUID", guid);
		tf = TransformerFactory.newInstance();
		// Calls next until the result set is exhausted, so the cursor is at the end once
		// construction returns.
		addArchiveElement(rowsElement);

		// Reached only when every step succeeded. An SQLException skips it and leaves the last
		// code that was set.
		setErrorCode(0);
	}

	private Element createDocument(DOMImplementationImpl dib, String type) 
	{
		LoggingImpl.log (this,"createDocument","Creating Document", 5,null);
		setErrorCode(102);
		DocumentType dt = null;
		Element el=null;
		// Types other than exactly "HTML" or "XML" match neither branch, so null is returned and
		// doc is not assigned.
		if(type.equals("HTML"))
		{
			dt = dib.createDocumentType("HTML","-//W3C//DTD HTML 4.01//EN",null);
			doc = dib.createDocument(null,"HTML",dt);
			Element el1 = doc.createElement("HEAD");
			doc.getDocumentElement().appendChild(el1);
			el=createElement("TITLE","Result of Query",false);
			el1.appendChild(el);
			el=doc.createElement("META");
			el.setAttribute(NAME,"servlet");
			el.setAttribute("description","ACEQUERY");
			el1.appendChild(el);
			el=doc.createElement("META");
			el.setAttribute(NAME,"version");
			el.setAttribute("description","$Revision: 1.10 $");
			el1.appendChild(el);
			el=doc.createElement("META");
			el.setAttribute(NAME,"creatorobject");
			el.setAttribute("description","DocBuilder");
			el1.appendChild(el);
			el1=doc.createElement("BODY");
			doc.getDocumentElement().appendChild(el1);
			el = doc.createElement("XMP");
			el1.appendChild(el);
			// appendChild returns the appended node, so el becomes the namespaced recordset
			// element that the caller fills.
			el = (Element)el.appendChild(doc.createElementNS("http://www.vendor.example","PST:Recordset"));
		}
		else if(type.equals("XML"))
		{
			dt = dib.createDocumentType("XML",null,null);
			doc = dib.createDocument("http://www.vendor.example","PST:Recordset",dt);
			el = doc.getDocumentElement();
		}
		setErrorCode(0);
		return el;
	}

	private void addSchemaElement(Element ise) throws SQLException
	{
		setErrorCode(103);
		LoggingImpl.log (this,"addSchemaElement","Adding Schema", 5,null);
		// JDBC columns are numbered from 1, so the loop runs from 1 to count inclusive. Each
		// column becomes an element named by its label, with its database type name as text.
		int count = rsmd.getColumnCount();
		Element e = null;
		String tl = null;
		for(int j=1; j <= count; j++)
		{
			tl = rsmd.getColumnLabel(j);
			e=createElement(tl,rsmd.getColumnTypeName(j),false);
			ise.appendChild(e);
		}
		setErrorCode(0);
		LoggingImpl.log (this,"addSchemaElement","Done Adding Schema", 5,null);
	}

	private void addArchiveElement(Element ise) throws SQLException
	{
		setErrorCode(104);
		int rowCount=0;
		int countrow = 1;
		String tl = null;
		String tt = null;

		Element	ea = null;
		Element e  = null;
		LoggingImpl.log (this,"addArchiveElement","Adding Archive", 6,null);

		Object temp=null;

		// countrow gives NUM values from 1 upward. The value 0 is used only for the placeholder
		// row written when no rows exist.
		while(rst.next())
		{
			rowCount++;
			ea = doc.createElement(ROW_ELEMENT);
			ea.setAttribute("NUM", String.valueOf(countrow));
			ise.appendChild(ea);

			for(int attCount=1; attCount<=rsmd.getColumnCount(); attCount++)
			{
				tl	= rsmd.getColumnLabel(attCount);
				tt	= rsmd.getColumnTypeName(attCount);
				int tv	= rsmd.getColumnType(attCount);

				LoggingImpl.log (this,"addArchiveElement","Formatting"+tt+"|"+"0"+this.converttime, 8,null);

				temp=null;
				try
				{
					if(tv==java.sql.Types.TIMESTAMP) 
					{ 
						// getObject is read first only to test for SQL NULL, which becomes an
						// empty field.
						temp = rst.getObject(attCount);

						if(temp==null)
						{
							temp="";
						}
						else if(converttime)
						{
							java.sql.Timestamp ts = rst.getTimestamp(attCount);
							// Hours become milliseconds: offset 2 adds 7200000 ms. A Timestamp
							// built from millis keeps only millisecond precision, so setNanos
							// restores the original fraction.
							temp = new java.sql.Timestamp(ts.getTime() + offset * 3600000L);
							((java.sql.Timestamp)temp).setNanos(ts.getNanos());
						}

						e	= createElement(FIELD, temp.toString(), true);
					}
					else if(tv==java.sql.Types.CLOB || tv==java.sql.Types.BLOB || tv==java.sql.Types.LONGVARBINARY ) //clob|blob|longvarbinary
					{
						// Large-object contents are not copied into the XML. A non-null value is
						// written as the text LOBDATA, and a null one as empty.
						temp = rst.getObject(attCount);
						if(temp==null)
						{
							temp="";
						}
						else if(tv==java.sql.Types.LONGVARBINARY)
						{
							temp="LOBDATA";
						}
						else
						{
							temp="LOBDATA";
						}
						e	= createElement(FIELD, temp.toString(), true);
					}
					else
					{
						temp = rst.getString(attCount);

						if(!(temp==null) && !(temp==""))
						{
							e	= createElement(FIELD, temp.toString(), true);
						}
						else
						{
							e	= createElement(FIELD, "", true);
						}
					}

					// type holds the java.sql.Types integer and name holds the column label, so
					// each field can be mapped back to its column.
					e.setAttribute("type", String.valueOf(tv));
					e.setAttribute(NAME, tl);
				}
				catch(NullPointerException npe)
				{
					LoggingImpl.log (this,"addArchiveElement","NULL:"+npe.getMessage(), 0,null);
					// On a NullPointerException the element is named after the column label and
					// gets no type or name attributes, unlike the normal field element.
					e	= createElement(tl,"", true);
				}
				catch(Exception gne)
				{
					LoggingImpl.log (this,"addArchiveElement","GENERAL:"+gne.getMessage(), 0,null);
					// Any other failure is rethrown as an SQLException carrying only the message,
					// which ends construction.
					throw new SQLException(gne.getMessage());
				}

				ea.appendChild(e);
			}//FOR(Cols)
			countrow++;
			LoggingImpl.log (this,"addArchiveElement","Done Adding Archive", 8,null);
		}
		// With no rows, one Row with NUM=0 and empty fields is still written, so column names and
		// types appear in the output.
		if(rowCount==0)//Add Empty Row
		{
			ea = doc.createElement(ROW_ELEMENT);
			ea.setAttribute("NUM", "0");
			ise.appendChild(ea);
			for(int attCount=1; attCount<=rsmd.getColumnCount(); attCount++)
			{
				tl	= rsmd.getColumnLabel(attCount);
				tt	= rsmd.getColumnTypeName(attCount);
				int tv	= rsmd.getColumnType(attCount);

				LoggingImpl.log (this,"addArchiveElement","Formatting"+tt+"|"+"0"+this.converttime, 8,null);

				temp=null;
				e	= createElement(FIELD, "", true);

				e.setAttribute("type", String.valueOf(tv));
				e.setAttribute(NAME, tl);

				ea.appendChild(e);
			}
		}

		LoggingImpl.log (this,"addArchiveElement","Done Row Count", 5,null);
		setErrorCode(0);

	}

	private Element createElement(String nm, String vl, boolean enc) 
	{
		LoggingImpl.log (this,"createElement","Creating Element "+nm+" for "+vl, 7,null);
		// Adds 50 while the element is built and subtracts it in finally. For example, 104 reads
		// 154 during the call and 104 again after it.
		setErrorCode(50+getErrorCode());
		Element e1 = doc.createElement(nm);
		try
		{

			if (!this.enc.equals("False"))
			{
				if (this.enc.equals("Base64") && (enc))
				{
					// getBytes uses the platform default charset, so the encoded text depends on
					// it.
					vl=new String(new Base64().encode(vl.getBytes()));
				}
			}
		}
		catch(org.apache.commons.codec.EncoderException eex)
		{
			LoggingImpl.log (this,"createElement",eex.getMessage(), 3,null);
		}
		finally
		{
			// The text node is appended in finally, so the unencoded value is still written if
			// encoding throws.
			e1.appendChild(doc.createTextNode(vl));
			setErrorCode(getErrorCode()-50);
		}
		return e1;
	}

	private Element createElement(String nm, byte[] vl, boolean encode) 
	{
		LoggingImpl.log (this,"createElement","Creating Element "+nm+" for "+ new String(vl), 5,null);
		setErrorCode(50+getErrorCode());
		String encoded_vl = null;
		Element e1 = doc.createElement(nm);
		try
		{
				// With "False" the bytes become text directly, and with "Base64" plus encode set
				// they are encoded. Any other combination leaves encoded_vl null.
				if (this.enc.equals("False"))
				{
					//Default
					encoded_vl = new String(vl);
				}
				else if(this.enc.equals("Base64") && encode)
				{
					encoded_vl=new String(new Base64().encode(vl));
				}
		}
		catch(org.apache.commons.codec.EncoderException eex)
		{
			LoggingImpl.log (this,"createElement",eex.getMessage(), 3,null);
		}
		finally
		{
			e1.appendChild(doc.createTextNode(encoded_vl));
			setErrorCode(getErrorCode()-50);
		}
		return e1;
	}

	public void getXML(OutputStream os) throws TransformerException
	{
		setErrorCode(105);
		try
		{
			Transformer t = tf.newTransformer();
			// Only the document element is given to the transformer, so the doctype node created
			// for either mode is not passed in.
			t.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(os));
			setErrorCode(0);
		}
		finally
		{
			// cleanUp runs even after a failed transform and clears doc and tf. A second getXML
			// call on the same builder therefore finds them null.
			cleanUp();
		}
	}

	public void getXML(Writer os) throws TransformerException
	{
		LoggingImpl.log (this,"createElement","Generationg output", 6,null);

		setErrorCode(105);
		try
		{
			Transformer t = tf.newTransformer();
			t.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(os));
			setErrorCode(0);
		}
		finally
		{
			cleanUp();
		}
	}

	private byte[] getBytes(InputStream in)
	{
		//BSTREAM BLOB->Store data in byte ARRAY
		boolean control = true;
		int h =0;
		int pos=0;
		ArrayList bytalst = new ArrayList();

		try
		{
			while(control)
			{
			 	// Reads one byte at a time until -1, boxing each one into the list. Any exception
			 	// ends the loop and keeps the bytes read so far.
			 	h = in.read();
				if(!(h==-1))
				{
					bytalst.add(pos, new Byte((byte)h));
					pos++;
				}
				else
				{
					control=false;
					break;
				}
			}
		}
		catch(Exception e)
		{
		}
		bytalst.trimToSize();
		byte [] btary = new byte[bytalst.size()];
		for(int f=0; f<bytalst.size(); f++)
		{
			btary[f]=((Byte)bytalst.get(f)).byteValue();
		}

		return btary;
	}

	public void addExternalElement(Element el)
	{
		LoggingImpl.log (this,"createElement",el.getTagName(), 7,null);

		// importNode makes a deep copy owned by this document, which a node from another document
		// needs before it can be appended. In HTML mode the copy lands under the HTML root, beside
		// HEAD and BODY.
		Node n = doc.importNode(el, true);
		doc.getDocumentElement().appendChild(n);
	}

	public Document getDocument()
	{
		// Returns null once getXML has run, since cleanUp clears doc.
		return doc;
	}

	private void cleanUp()
	{
		db=null;
		dbf=null;
		doc=null;
		rsmd=null;
		PSTAFConnector.freeResults(rst);
		tf=null;
	}
}
