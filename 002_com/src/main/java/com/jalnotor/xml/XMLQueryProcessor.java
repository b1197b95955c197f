package com.jalnotor.xml;

import com.selbelor.util.Logging;
import com.jalnotor.app.PSTBase;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLQueryProcessor
extends PSTBase
{
	private Document doc=null;
	private Element rootEl=null;
	private String pstDir=null;
	private String connectString=null;
	private String guid=null;
	private String server=null;
	
	private String queries[]=null;
	
	
	private final String SELECT="SELECT ";
	
	// The TransformerFactory, used in the getXml methods
	private TransformerFactory tf=null;
	
	public static final String SCCS="$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/xml/XMLQueryProcessor.java,v 1.2 2005/08/25 14:11:00 devuser Exp $";
	
	/**
	 * Create an XMLQueryProcessor object from an xml string
	 *
	 * @param xml The XML String
	 */
	public XMLQueryProcessor(String xml)
	throws IOException, SAXException
	{
		/*
		 * Create an xerces DOMParser and parse the string.
		 *
		 * Set the document using setDocument 
		 * method
		 */
		setDocument(createDocumentFrom(xml));
	}
	
	/**
	 * Create an XMLQueryProcessor from a Document
	 * object.
	 *
	 * @param d The Document
	 */
	public XMLQueryProcessor(Document d)
	{
		setDocument(d);
	}
	
	public void setDocument(Document d)
	{
		/*
		 * Set the document and retrieve
		 * the rootElement of the document
		 */
		doc=d;
		// d must not be null and must have a root element, or this throws.
		rootEl=doc.getDocumentElement();
		/*
		 * Fill in various attributes
		 */
		setReturnValues();
	}
	
	public void clearDocument()
	{
		// rootEl and the factory are kept, so getConnectString and getServer still read the old
		// root.
		connectString=null;
		server=null;
		guid=null;
		doc=null;
		queries=null;
		pstDir=null;
	}
	
	
	/**
	 * Create a Document object from the given xml string
	 *
	 * @param xml The XML string
	 * @return a Document created from the xml string
	 *
	 * @exception SAXException if the xml cannot be parsed
	 */
	protected Document createDocumentFrom(final String xml)
	throws IOException, SAXException
	{
		StringReader sr=new StringReader(xml);
		
		DOMParser parser=new DOMParser();
		
		/*
		 * Do not resolve external entities or load external DTDs
		 */
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		parser.parse(new InputSource(sr));
		
		return parser.getDocument();
	}
	
	
	/**
	 * Write this object as xml to the given OutputStream
	 *
	 * @param os the OutputStream to write to
	 * @exception TransformerException if the transform fails
	 */
	public void getXML(OutputStream os)
	throws TransformerException
	{
		/*
		 * In case an error is not detected
		 * by the return code from this 
		 * transformer, assume an error by
		 * default
		 */
		setErrorCode(105);
		// The factory is made once and reused, but each call gets its own Transformer.
		if(tf==null)
			tf=TransformerFactory.newInstance();
		StreamResult sr= new StreamResult(os);
		Transformer transform = tf.newTransformer();	

		// If the transform throws, the error code stays at 105.
		transform.transform(new DOMSource(doc.getDocumentElement()), sr);			
		
		/*
		 * In case we haven't returned before the set method below
		 * unset the error
		 */
		setErrorCode(0);		
	}
	
	/**
	 * Write this object as xml to the given Writer
	 *
	 * @param w the Writer to write to
	 *
	 * @exception TransformerException if the transform fails
	 */
	public void getXML(Writer w)
	throws TransformerException
	{
		/*
		 * In case an error is not detected
		 * by the return code from this 
		 * transformer, assume an error by
		 * default
		 */
		setErrorCode(105);
		if(tf==null)
			tf=TransformerFactory.newInstance();
		
		StreamResult sr= new StreamResult(w);
		Transformer transform = tf.newTransformer();	
		transform.transform(new DOMSource(doc.getDocumentElement()), sr);			
		/*
		 * In case we haven't returned before the set method below
		 * unset the error
		 */
		setErrorCode(0);		
	}
	
	public String getPSTDir()
	{
		return pstDir;
	}
	
	public String getGUID()
	{
		return guid;
	}
	
	public String getConnectString()
	{
		return (rootEl.getAttribute("connectString"));
	}
	
	public String getServer()
	{
		String ret="";
		String serv=rootEl.getAttribute("server");
		// A missing attribute reads as "", so missing, empty and "local" (any case) all give "".
		if( serv!=null && !serv.equals("") && !serv.equalsIgnoreCase("local") )
			ret=serv;
			
		return ret;
	}
	public String[] getQueries()
	{
		return (queries);
	}
	
	
	/*
	* Get various return values from the query document
	*/
	private void setReturnValues()
	{
		Node n=null;
		
		pstDir=rootEl.getAttribute("pstdir");
		connectString=rootEl.getAttribute("connectString");
		Logging.log(this,"setReturnValues",rootEl.getTagName()+connectString+pstDir,6);
		NodeList children=rootEl.getChildNodes();
		
		
		for(int z=0;  z<children.getLength(); ++z)
		{
			n=children.item(z);
			// Only direct children of the root are searched; with several filters the last one
			// sets the GUID.
			if ( n.getNodeType() == Node.ELEMENT_NODE && ((Element)n).getTagName().equals("filter"))
			{
				guid=((Element)n).getAttribute("GUID");
				Logging.log(this,"setReturnValues",guid,6);
				NodeList tablev=n.getChildNodes();
				// A new one-slot array for each filter, so a later filter drops the query of an
				// earlier one.
				queries=new String[1];	
				for(int x=0;  x<tablev.getLength(); ++x)
				{
					String q=SELECT;				
					n=tablev.item(x);
				
					if ( n.getNodeType() == Node.ELEMENT_NODE  && ((Element)n).getTagName().equals("table"))
					{
						// For select="a", name="t" and one CHAR field x with operator "=" and
						// value id O'B, the result is SELECT a from t where x = 'O''B'.
						q+=((Element)n).getAttribute("select")+" from ";
						q+=((Element)n).getAttribute("name")+" where ";		

						NodeList fields=n.getChildNodes();
						// Empty before the first field, so the clause does not start with " and ".
						String and="";
						for( int y=0; y<fields.getLength(); ++y)
						{
							n=fields.item(y);
					
							if ( n.getNodeType() == Node.ELEMENT_NODE  && ((Element)n).getTagName().equals("field"))
							{
								String type=((Element)n).getAttribute("type");
								// These types have each value quoted, with single quotes doubled
								// inside.
								boolean charval=
									   (type.equalsIgnoreCase("VARCHAR") 
									|| type.equalsIgnoreCase("CHAR")
									|| type.equalsIgnoreCase("DATE"));
								q+=and+((Element)n).getAttribute("name")+" "; 
								q+=((Element)n).getAttribute("operator");
								q+=" ";
								// Only the exact lower-case operators "in" and "not in" get
								// brackets; "IN" falls to the unbracketed branch.
								boolean opSet=((Element)n).getAttribute("operator").equals("in")
								|| ((Element)n).getAttribute("operator").equals("not in");
								q+=buildSet(n,opSet,charval);
								and=" and ";
							}
						
							// This runs after every child of the table, so the last run holds all
							// its fields. A table with no children leaves queries[0] null, and
							// each later table overwrites it, so only the last table under the
							// last filter is kept.
							queries[0]=q;
							Logging.log(this, "setReturnValues", "The Query is:"+queries[0],7);
						}
					}
				}	
			}	
		}
	}
	
	/*
	 * Build a set from the given field node
	 *
	 * @param fieldN the field node to construct set from
	 * @param opSet true to put brackets around set, false to ignore brackets
	 * @param charval true to quote each value
	 *
	 * @return a String containing the set
	 */
	private String buildSet(final Node fieldN, final boolean opSet, final boolean charval)
	{
		/*
		 * Get the children of the field node
		 */
		NodeList values=fieldN.getChildNodes();
		Node n;
		String atval="";
		/*
		 * If we have an operator like 'in' or 'not in' we need to
		 * surround the values with brackets
		 */
		if(opSet)
		{
			String value="(";
			/*
			 * Step through the children and append each value to the String
			 */
			for(int x=0;  x<values.getLength(); ++x)
			{
				n=values.item(x);
				if ( n.getNodeType() == Node.ELEMENT_NODE && ((Element)n).getTagName().equals("value"))
				if(charval==false)
					value+=((Element)n).getAttribute("id")+", ";
					else value+="'"+((Element)n).getAttribute("id").replace("'", "''")+"', ";
			}
			/*
			 * Chop off the last , and add the ) if there was at least 1 child
			 */
			if(value.length()>1)
				value=value.substring(0,value.length()-2);
			value+=")";
			return(value);
		}
	
		/*
		 * Build the set without bracket surrounds.
		 *
		 * Cycle through children and append value.
		 */
		for(int x=0;  x<values.getLength(); ++x)
		{
			// Several values are joined with no separator here.
			n=values.item(x);
			if ( n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("value"))
			{
				if(charval==false)
					atval+=((Element)n).getAttribute("id");
				else
					atval+="'"+((Element)n).getAttribute("id").replace("'", "''")+"'";
			}
		}
		return(atval);
	}
	

}
