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
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**This Class builds either an HTML page or an XML document out of a ResultSet.
 *  */
public class PSTDocBuilder extends PSTBase {
	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/xml/PSTDocBuilder.java,v 1.9 2005/09/27 20:27:26 devuser Exp $"; 
	private ResultSet rst = null;//Result set pass in at construction
	private ResultSetMetaData rsmd = null;//Rsmd created from the rs
	private DocumentBuilderFactory dbf = null;//main XML factory method
	private DocumentBuilder db = null;//document builder
	private Document doc = null;//Document being built
	private final String ROOT_ELEMENT = "Recordset";//Constants
	private final String SCHEMA = "Schema";//Constants
	private final String ROW_ELEMENT = "Row";//Constants
	private final String FIELD = "field";//Constants
	private final String NAME = "name";//Constants
	private TransformerFactory tf = null;//Transformer 
	private String enc = "False";//Encoding type
	private boolean converttime = false;//Do i need 2 translate a time stamp
  private int offset = 0;
  private java.util.TimeZone zone = null;
  private static java.util.TimeZone GMT = java.util.TimeZone.getTimeZone("GMT");
	
	
	/**Constructor 
	 * @param rst - Rsultset to convert
	 * @param type - type of document to return
	 * @param enc - encoding type
	 * @param guid - TC guid
	 * @throws SQLException*/
	public PSTDocBuilder(ResultSet rst, String type, String enc,String guid) throws SQLException{
		// An offset of 0 means timestamps are written unchanged.
		this(rst,type,enc,guid,0);//pass through
	}

	/**Constructor 
	 * @param rst - Rsultset to convert
	 * @param type - type of document to return
	 * @param guid - TC guid
	 * @throws SQLException*/
	public PSTDocBuilder(ResultSet rst, String type, String guid) throws SQLException{
		this(rst,type,"False",guid);//pass through
	}
	
	/**main Constructor builds the document
	 * @param rst - Resultset to convert
	 * @param type - type of document to return
	 * @param enc - encoding type
	 * @param guid - TC guid
	 * @param offset - Time Zone offset in hours, added to each timestamp
	 * @throws SQLException*/
	public PSTDocBuilder(
		ResultSet rst,
		String type,
		String enc,
		String guid,
		int offset
		) throws SQLException{
      // Only a nonzero offset turns conversion on. The offset is in whole hours and may be
      // negative.
      if(offset !=0) {
        this.offset=offset;
        this.converttime = true;
      }
      LoggingImpl.log(this, "PSTDocBuilder", "TimeZone:"+offset,6,null);
		  // enc and the offset are set before the document is built, because every field is
		  // encoded and converted while this constructor runs. A null enc keeps "False", meaning
		  // no encoding.
		  if(enc!=null)this.enc=enc;
      LoggingImpl.log(this, "PSTDocBuilder", "Encoding:"+enc,6,null);
			//catch all
			setErrorCode(101);
			// Each stage sets its own error code and resets it to 0 only at its end. So a code
			// left after an exception shows which stage failed: 101 here, and 102 or 104 in the
			// steps below.
			LoggingImpl.log(this, "PSTDocBuilder", "BuildingDoc",6,null);
			this.rst = rst;//attach rst
      
			// The whole result set is read inside this constructor. It is freed only by getXML,
			// through cleanUp.
			this.rsmd = rst.getMetaData();//Grab the rsmd			
			
			//create the doc
			Element rs = this.createDocument(
				new DOMImplementationImpl(),
        type);
			//create the rows element
			Element rows = doc.createElement("ROWS");
			
			//add the rows to the recordset element
			rs.appendChild(rows);		
			// The GUID goes on the Recordset element, which in HTML is nested inside XMP rather
			// than being the document root.
			rs.setAttribute("GUID",guid);		
			
			//build the transformer
			tf = TransformerFactory.newInstance();
			this.addArchiveElement(rows);	
			setErrorCode(0);
	}
	
	/**creates a doc based on type
	 * @param impl - DOM implementation used to create the document
	 * @param type - Type of document to return - "XML" or "HTML"
	 * @return - returns the Recordset element that is used for holding the recordset*/
	private Element createDocument(
		DOMImplementationImpl impl,
		String type){
			LoggingImpl.log(this, "createDocument", "Creating Document",5,null);
			setErrorCode(102);
			Element rs = null;
			// type must be exactly "HTML" or "XML", and case matters. Any other value leaves doc
			// and the returned element null, and the constructor then fails with a
			// NullPointerException. A null type fails right here.
			if(type.equals("HTML")){//is HTML
				doc = impl.createDocument(
					null,"HTML",
						impl.createDocumentType
							("HTML","-//W3C//DTD HTML 4.01//EN",null));
				//add a head elemnt
				Element head = doc.createElement("HEAD");
				doc.getDocumentElement().appendChild(head);
				// doc is assigned just above, and createElement needs it. encode is false, so the
				// title is never Base64 encoded.
				head.appendChild(this.createElement("TITLE","Result of Query",false));
				Element meta = doc.createElement("META");
				meta.setAttribute("name","servlet");
				meta.setAttribute("description","ACEQUERY");
				head.appendChild(meta);
        meta = doc.createElement("META");
        meta.setAttribute("name","version");
        meta.setAttribute("description","$Revision: 1.9 $");
        head.appendChild(meta);
				meta = doc.createElement("META");
				meta.setAttribute("name","creatorobject");
				meta.setAttribute("description","DocBuilder");
				head.appendChild(meta);				
				//add the body garbage
				Element body = doc.createElement("BODY");
				doc.getDocumentElement().appendChild(body);
				Element rawXML = doc.createElement("XMP");
				body.appendChild(rawXML);
				// In HTML the Recordset is nested as HTML, BODY, XMP, Recordset. In XML it is the
				// document element itself.
				rs = (Element)rawXML.appendChild(doc.createElementNS(
					"http://www.xmlns.example","PST:Recordset"));								
			}else
			if(type.equals("XML")){//XML
				doc = impl.createDocument(
					"http://www.xmlns.example","PST:Recordset",
						impl.createDocumentType("XML",null,null));
				rs = doc.getDocumentElement();			
			}
			setErrorCode(0);
			return rs;
	}
	
	/**Creates a schema from the resultset 
	 * @param element - the root element to add the schema to
	 * @throws SQLException - Throws SQL Exception */
	private void addSchemaElement(Element element) throws SQLException{
		setErrorCode(103);
		LoggingImpl.log(this, "addSchemaElement", "Adding Schema",5,null);
		// JDBC numbers columns from 1. Each label becomes an element name, so a label that is not
		// a valid XML name makes createElement throw.
		int columns = this.rsmd.getColumnCount();
		
		//One element for each col.
		for(int x=1;x <= columns;x++){
			//create element
			element.appendChild(
				this.createElement(this.rsmd.getColumnLabel(x),this.rsmd.getColumnTypeName(x),false));
		}
		setErrorCode(0);
		LoggingImpl.log(this, "addSchemaElement", "Done Adding Schema",5,null);
	}
	
	/**adds the archive element to the doc
	 * @param rows - the element to add the rows to
	 * @throws SQLException - throws sql exception
	 * <br>NOTE: LOB columns are written as "LOBDATA" (or empty when null). When the
	 * resultset has no rows a single row numbered 0 with empty fields is added*/
	private void addArchiveElement(Element rows) throws SQLException{
		setErrorCode(104);
		// rc gives the 1-based NUM of each row, while row only tells whether any row was read.
		// Three rows get NUM 1, 2 and 3.
		int rc = 1;//row start
		int row = 0;//row count
		Element rowElement = null;//Row element for looping
			
		LoggingImpl.log(this, "addArchiveElement", "Adding Archive",6,null);		
		Element field =null;//field element
		//loop through the resultset
		while(this.rst.next()){		
			row++;
			rowElement = doc.createElement(this.ROW_ELEMENT);
			rowElement.setAttribute("NUM",String.valueOf(rc));
			rows.appendChild(rowElement);//add to the bottom
				
				
			//columns
			int cols = this.rsmd.getColumnCount();						

			for(int i=1;i <=cols;i++){
				String colName = this.rsmd.getColumnLabel(i);
				String colType = this.rsmd.getColumnTypeName(i);
				int type = rsmd.getColumnType(i);
				LoggingImpl.log(
					this,
					"addArchiveElement",
					"Formatting"+colType+"|0"+this.converttime,
					8,
					null);
				try{
          // Timestamps are read with getObject to test for null. A null one gives an empty field
          // and is never shifted.
          if(type == java.sql.Types.TIMESTAMP){
            Object ts = this.rst.getObject(i);
            if(ts==null) ts="";
            else if(this.converttime){
              java.sql.Timestamp t = this.rst.getTimestamp(i);
              // The offset in hours becomes milliseconds: an offset of 2 adds 7,200,000. The long
              // literal keeps the product from overflowing int beyond 596 hours. The nanos are
              // copied back because the millisecond constructor keeps only millisecond precision,
              // and whole hours leave the fraction unchanged.
              ts = new java.sql.Timestamp(t.getTime() + this.offset * 3600000L);
              ((java.sql.Timestamp)ts).setNanos(t.getNanos());
            }
            field=createElement(
              this.FIELD,
              ts.toString(),
              true);
          }else
          if((type != java.sql.Types.BLOB) &&
            (type != java.sql.Types.CLOB) &&
            (type != java.sql.Types.LONGVARBINARY)){            
            String str=this.rst.getString(i);
            if((str!=null)&&(str!="")){              
              field=createElement(this.FIELD,str,true);            
            }else{
              field=createElement(this.FIELD,"",true);            
            }
          }else{
            //check for null on lobs
            String dat = "";
            Object val = this.rst.getObject(i);
            if (val == null) {
              dat = "";
            }else{
              dat="LOBDATA";
            }
            field=createElement(this.FIELD, dat, true);
          }  
          // type holds the numeric java.sql.Types code, not the type name.
          field.setAttribute("type",String.valueOf(type));
          field.setAttribute("name",colName);        
				}catch (NullPointerException e){ 
					// After a NullPointerException the field is named by the column label and has
					// no type or name attribute.
					LoggingImpl.log(this, "addArchiveElement", "NULL:"+e.getMessage(), 0, null);					
					field=createElement(colName,"",true);
				}catch (Exception e){ 
          LoggingImpl.log(this, "addArchiveElement", "GENERAL:"+e.getMessage(), 0, null);
					// Only the message is carried into the SQLException.
					throw new SQLException(e.getMessage());
				}
				rowElement.appendChild(field);				
			}
			rc++;
			LoggingImpl.log(this, "addArchiveElement", "Done Adding Archive",8,null);							
		}				
		//no rows: add one empty row that still describes the columns
		if(row == 0){
			rowElement = doc.createElement(this.ROW_ELEMENT);
			row = 0;
			// The placeholder row is numbered 0, while real rows start at 1.
			rowElement.setAttribute("NUM",String.valueOf(row));
			rows.appendChild(rowElement);//add to the bottom
			//columns
			int cols = this.rsmd.getColumnCount();
			for(int i=1;i <=cols;i++){
				String colName = this.rsmd.getColumnLabel(i);
				String colType = this.rsmd.getColumnTypeName(i);
        int type = rsmd.getColumnType(i);
        LoggingImpl.log(
          this,
          "addArchiveElement",
          "Formatting"+colType+"|0"+this.converttime,
          8,
          null);
				// The empty text still passes through createElement. With Base64, an empty string
				// encodes to an empty string.
				field = this.createElement(this.FIELD,"",true);
				field.setAttribute("type",String.valueOf(type));
				field.setAttribute("name",colName);
				rowElement.appendChild(field);				
			}
		}
		LoggingImpl.log(this, "addArchiveElement", "Done Row Count",5,null);				
		setErrorCode(0);
	}

	/**This function creates an element out of a String value.
	 * @param name - name of Element  
	 * @param encode - will encode for base64 if base64 is type set
	 * @param value - Value of Element
	 * @return Element - returns an Element for attatchment to a document */
	private Element createElement(String name,String value,boolean encode){
    LoggingImpl.log(this, "createElement", "Creating Element "+name+" for "+ value,7,null);
    // The code is raised by 50 while an element is made and lowered again in finally, so 104 reads
    // 154 while a field is being built.
    setErrorCode(getErrorCode()+50);

    Element el = null;
    el = this.doc.createElement(name);
      try{        
        if(!this.enc.equals("False")){
          // Only enc exactly "Base64" with encode true changes the value, so "abc" becomes "YWJj".
          // getBytes uses the platform default charset, and any other enc leaves the text as it
          // is.
          if(this.enc.equals("Base64")&& encode){ //encode data                       	     
            Base64 b64 = new Base64();
      	  value = new String(b64.encode(value.getBytes()));
          }
        }
      }catch(EncoderException e){
      LoggingImpl.log(this, "createElement", e.getMessage(), 3, null);
      }finally{
        // The text node is added in finally, so the element gets its text even when encoding
        // fails; the text is then unencoded.
        el.appendChild(this.doc.createTextNode(value));	
      	setErrorCode(getErrorCode()-50);		      	      
      }    
  	return el;
	}
    
	
	/**This function creates an element out of a byte array value.
	 * @param name - name of Element  
	 * @param encode - will encode for base64 if base64 is type set
	 * @param value - Value of Element
	 * @return Element - returns an Element for attatchment to a document */
	private Element createElement(String name,byte[] value,boolean encode){
	LoggingImpl.log(this, "createElement", "Creating Element "+name+" for "+new String(value),5,null);
	setErrorCode(getErrorCode()+50);
	String s=null;
	Element el = null;
	el = this.doc.createElement(name);
	//check the type
	try{
		// Only "False", or "Base64" with encode set, produce text here. Any other case leaves s
		// null.
		if(this.enc.equals("False")){
			s = new String(value);
		}else
		if(this.enc.equals("Base64")&& encode){ //encode data                       	     			
			Base64 b64 = new Base64();
			s = new String(b64.encode(value));
		}
	}catch(EncoderException e){
	LoggingImpl.log(this, "createElement", e.getMessage(), 3, null);
	}finally{
		el.appendChild(this.doc.createTextNode(s));	
		setErrorCode(getErrorCode()-50);		      	      
	}
	return el;
	}
	
	/**This function writes the doc to the specified stream
	 * @param os - OutputStream that the doc goes to
	 * @throws TransformerException */
	public void getXML(OutputStream os) throws TransformerException{
		setErrorCode(105);
		try{
			// Only the document element is serialized, so the document type made in createDocument
			// is not written.
			tf.newTransformer().
				transform(new DOMSource(this.doc.getDocumentElement()),new StreamResult(os));	
			setErrorCode(0);
		}finally{
			// cleanUp nulls doc and frees the result set, so getXML works once per builder.
			// getDocument and addExternalElement must be called before it.
			this.cleanUp();
		}
	}	
	
	/**This function writes the doc to the specified writer
	 * @param wr - Writer that the doc goes to
	 * @throws TransformerException */
	public void getXML(Writer wr) throws TransformerException{    
		LoggingImpl.log(this, "createElement", "Generationg output",6,null);
		setErrorCode(105);
		try{
			tf.newTransformer().
				transform(new DOMSource(this.doc.getDocumentElement()),new StreamResult(wr));	
			setErrorCode(0);
		}finally{
			this.cleanUp();
		}
	}	
	
	/**Reads all bytes from a stream
	 * @param is - stream to read
	 * @return the bytes read up to the end of the stream; a read error ends the reading */
	private byte[] getBytes(InputStream is) {		
		// Bytes are read one at a time until -1. Any exception ends the reading silently and
		// returns the bytes read so far. An empty stream gives an empty array, and the stream is
		// not closed.
		ArrayList<Byte> b1 = new ArrayList<Byte>();
		boolean loop = true;
		int i = 0;
		try{
			while(loop){
				int c = is.read();
				if(c != -1){
					// i always equals the list size, so this appends.
					b1.add(i++,Byte.valueOf((byte)c));
				}else{
					loop = false;
				}
			}
		}catch(Exception e){}
		b1.trimToSize();
		byte[] b = new byte[b1.size()];
		for(int j=0;j < b1.size();j++){
			b[j] = b1.get(j).byteValue();
		}
		return b;
	}
  
  /**
   * Add an XML element that comes from another document
   * @param ele external element to add to our doc uses doc.import
   */
  public void  addExternalElement(Element ele){
    LoggingImpl.log(this, "createElement", ele.getTagName(), 7, null);
    // importNode makes a deep copy owned by this document and leaves the original as it was. The
    // copy is appended to the document element, which for HTML is the HTML root after BODY, not
    // the Recordset.
    Node n = this.doc.importNode(ele,true);
    this.doc.getDocumentElement().appendChild(n);
  }
  
  /**
   * returns the Document
   * @return Document generated from the Resultset
   */
  public Document getDocument(){
    return this.doc;
  }

  /**
   * Nulls out objects and frees the resultset
   */
  private void cleanUp(){
    this.db=null;
    this.dbf=null;
    this.doc=null;
    this.rsmd=null;
    // The result set is freed only here. This builder owns it from construction on.
    PSTAFConnector.freeResults(rst);
    this.tf=null;
  }
  

}
