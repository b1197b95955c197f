package com.jalnotor.xml;

import com.selbelor.util.Logging;
import com.jalnotor.app.PSTBase;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;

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

/**
 * Reads the DOM created from the XMLCommand and gathers information needed to run the query.
 * 
 */
public class XMLQueryProcessor extends PSTBase
{
	/** The Document used to build the Query (<query...> </query>... */
	private Document doc = null;
	/** This is the document Root Element */
	private Element rootEl = null;
	/** This is the PST directory */
	private String pstDir = null;
	/** This is the database connection string. */
	private String connectString = null;
	/** This is the GUID ID to be searched */
	private String guid = null;
	/** This is the server to be queried. */
	private String server = null;
	/** This is the list of queries to be run (currently a single query). */
	private String[] queries = null;
	/** This contains the partial SQL statement. */
	private final String SELECT = "SELECT ";
	/** The factory used to write the Document to an output stream or writer */
	private TransformerFactory tf = TransformerFactory.newInstance();

	/** Standard Logging  class variable. Stores the CMVC/SCCS version information. */
	public static final String SCCS = 
		"$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/xml/XMLQueryProcessor.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";

	/** 
	 * Create the query based on the following schema:
	 * <pre><xmp>
	 * <?xml version='1.0' encoding='ISO-8859-1'?>
	 * <queryPST 
	 *   derivedVersion ="1" 
	 *   schema="PST" 
	 *   serverType="0" 
	 *   server="" 
	 *   connectString="jdbc:db2:newpst" 
	 *   mimeType="text/xml">
	 *   <filter type="SQL" GUID="XXXZZZYYY" GUID2="ZZZYYYXXX">
	 *      <table name="META" select="ID">
	 *         <field name="RSKO_NODE" operator="=">040100</field>
	 *         <field name="PATH" operator="like">07</field>
	 *         <field name="GUID" operator="=">IxZXKRGSZop1cUYCktO0https</field>
	 *      </table>
	 *   </filter>
	 *  </queryPST>
	 * <pre><xmp>
	 * @param xml The queryPST tagged string.
	 * @throws IOException The string cannot be read
	 * @throws SAXException The the string is not valid XML.
	 */
	public XMLQueryProcessor(String xml) throws IOException, SAXException 
	{
		// The whole document is parsed here, so a string that is not well-formed XML fails
		// construction with a SAXException before any field is set.
		setDocument(createDocumentFrom(xml));
	}
	
	/** Create the XMLQueryProcessor using a DOM Document */
	public XMLQueryProcessor(Document doc) 
	{
		setDocument(doc);
	}
	
	/**
	 * Set the Document that will be processed. 
	 * @param doc The document with the XML files to be used.
	 */
	public void setDocument(Document doc)
	{
		this.doc = doc;
		// rootEl must be set before setReturnValues runs, because every value is read from the
		// root element's attributes and children.
		rootEl = doc.getDocumentElement();
		setReturnValues();
	}
	/** You MUST clear the Document to make the query processor usable again */
	public void clearDocument()
	{
		connectString = null;
		server        = null;
		guid          = null;
		doc           = null;
		queries       = null;
		pstDir        = null;
	}
	/** Create the DOM Document from a XML string. */
	protected Document  createDocumentFrom(String xml) throws IOException, SAXException
	{
		Document doc = null;
		StringReader sr = new StringReader(xml);
		DOMParser p = new DOMParser();
		// Do not resolve external entities or DTDs
		p.setFeature("http://xml.org/sax/features/external-general-entities", false);
		p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		p.parse(new InputSource(sr));
		doc = p.getDocument();
		return doc;
	}
	/** 
	 * Write the XML object to the given output stream.
	 * <pre><xmp>
	 * 	FileOutputStream fos = new FileOutputStream("myxmlfile.xml");
	 *  processor.getXML(fos);
	 * </xmp></pre>
	 * @param o The OutputStream the XML is written to. 
	 * @throws TransformerException Thrown if the XML cannot be written.
	 */
	public void getXML(OutputStream o) throws  TransformerException
	{
		// Error code 105 is left in place if the transform throws, because the reset to 0 below is
		// then skipped.
		setErrorCode(105);
		tf.newTransformer().transform(new DOMSource(doc.getDocumentElement()), new StreamResult(o));
		setErrorCode(0);
	}   
	/** 
	 * Write the XML object to the given Writer.
	 * <pre><xmp>
	 *  processor.getXML(myFileWriter);
	 * </xmp></pre>
	 * @param r The Writer the XML is written to. 
	 * @throws TransformerException Thrown if the XML cannot be written.
	 */
	public void getXML(Writer r) throws  TransformerException
	{
		// As with the stream version, 105 stays set when the transform fails.
		setErrorCode(105);
		tf.newTransformer().transform(new DOMSource(doc.getDocumentElement()), new StreamResult(r));
		setErrorCode(0);
	}   
	/** Return the PST directory for the client. */
	public String getPSTDir()
	{
		return(this.pstDir);
	}
	/** Get the GUID that will be searched for in all of the
	 * PST databases that are part of the query.
	 * @return The GUID string
	 */
	public String getGUID()
	{
		return(this.guid);
	}
	/** Return the database connect string. */
	public String  getConnectString()
	{
		// This reads the root attribute on every call rather than the cached field. A missing
		// attribute gives an empty string, as DOM getAttribute does.
		return rootEl.getAttribute("connectString");
	}
	/** Return the server. This corrosponds to a DB2 instance. */
	public String  getServer()
	{
		String server = "";
		String fromXML = rootEl.getAttribute("server");
		// An absent, empty or "local" server (in any case) becomes the empty string.
		if (fromXML!=null && !fromXML.equals("") && !fromXML.equalsIgnoreCase("local")) server = fromXML;
		return(server);
	}
	/** Return the User queries. These are the query strings for EACH PST database that are going to be searched. */
	public String[] getQueries()
	{
		return this.queries;
	}
	/**
	 * Get the attributes and child elements.
	 */
	private void setReturnValues()
	{
		// ----
		this.pstDir         = rootEl.getAttribute("pstdir");
		this.connectString  = rootEl.getAttribute("connectString");
		Logging.log(this,"setReturnValues",rootEl.getTagName()+this.connectString+this.pstDir,6);
		
		// Every filter child is processed, and each one overwrites guid and queries, so the last
		// filter wins.
		NodeList nl = rootEl.getChildNodes();
		// Filter element.
		for (int i=0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			// This should only be a single "Filter" tag
			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals("filter"))
			{
				this.guid = ((Element)node).getAttribute("GUID");
				Logging.log(this,"setReturnValues",this.guid,6);
				NodeList children = node.getChildNodes();
				// There will be 1 or more tables and the "select" attrib AND
				// n fields.
				String sql = null;
				// There is only one slot. Each table rebuilds sql from SELECT and overwrites
				// queries[0], so the last table with child nodes wins. A table with no child nodes
				// leaves the slot null.
				queries = new String[1];
				for (int x = 0; x < children.getLength(); x++)
				{
					// sql is reset for every child node, including whitespace text between
					// elements.
					sql = SELECT;
					node = children.item(x);
					if (node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals("table"))
					{
						// Get the select option "ID", "GUID", "ID, GUID" and 
						// build add it to the select statement.
						sql = sql + ((Element)node).getAttribute("select")+ " from ";                
						// add the table name to the SQl statement.
						sql = sql + ((Element)node).getAttribute("name")+ " where " ;  
						// Now we compile the fields into a valid clause (OWNER = VALUE)
						NodeList query = node.getChildNodes();
						// and is empty for the first field, so the clause does not start with "
						// and ". Each later field is prefixed with it.
						String and = "";
						for (int j = 0; j < query.getLength(); j++)
						{
							node = query.item(j);
							if (node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals("field"))
							{
								// This uses the attributes to build the clause
								String type = ((Element)node).getAttribute("type");
								boolean isString = false;
								// A missing type attribute counts as numeric, and its values are
								// inserted without quotes.
								if (type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("DATE")) isString = true;
								else isString = false;
								// Build the operator part now "=" 
								sql = sql + and + ((Element)node).getAttribute("name") + " " + ((Element)node).getAttribute("operator") + " ";
								boolean builtSet = false;
								// Only the exact lowercase operators "in" and "not in" produce a
								// parenthesised list. Other operators use the single-value path.
								// For example, name PATH, operator in, type CHAR, and values 07
								// and 08 give "PATH in ('07', '08')".
								if (((Element)node).getAttribute("operator").equals("in")||((Element)node).getAttribute("operator").equals("not in")) builtSet =true;
								sql = sql + this.buildSet(node,builtSet,isString);
								and = " and ";
							}
							// This runs once per child node of the table, so queries[0] always
							// holds the clause built so far.
							queries[0] = sql;
							Logging.log(this,"setReturnValues","The Query is:"+queries[0],7);
						}// Field loop
					}   
				}
			}
		}
	}
	/** This routine deals with the <value> elements */
	private String buildSet(Node el,boolean isSet,boolean isString)
	{
		// Values come from the id attribute of value child elements. The element's own text is
		// never read.
		NodeList nl = el.getChildNodes();
		// Now process the value tags.
		String value = "";
		if (isSet) 
		{
			String set = "(";
			for (int i=0; i < nl.getLength(); i++)
			{
				Node node = nl.item(i);
				// Quoted values double any single quote, so it's becomes 'it''s'.
				if (node.getNodeType() == Node.ELEMENT_NODE && ((Element)node).getTagName().equals("value")  )
						if (isString==false)                                          
							set = set + ((Element)node).getAttribute("id") + ", ";
						else                                                          
							set = set + "'" + ((Element)node).getAttribute("id").replace("'", "''") + "', ";
			}
			// This strips the trailing ", ". With no value elements, set is just "(" and substring
			// throws StringIndexOutOfBoundsException.
			value = set.substring(0,set.length()-2)+")";
		} else
		{
			// Every value element is appended with no separator. With none, the operand after the
			// operator is empty.
			for (int i=0; i < nl.getLength(); i++)
			{
				Node node = nl.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("value"))
				{
					if (isString==false)  
						value = value + ((Element)node).getAttribute("id");
					else    
						value = value + "'" + ((Element)node).getAttribute("id").replace("'", "''") + "'";
				}
			}
		}
		return(value);
	}
}
