package com.jalnotor.xml;

import com.selbelor.util.Logging;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is a utility class used to run SQL statements from an XML file. 
 * The document looks like:
 * <pre><xmp>
 * <SQLS>   
 *   <SQL schema="SCHEMA" type="1" name="Cataloged">
 *     <![CDATA[CATALOG SYNCNODE !NODE! ON ! DBORALIAS ! CODEPAGE=819 OSTYPE=HPUX ]]>
 *  </SQL>
 *    </SQLS>
 * </xmp></pre>
 * Each <SQL> tag may hold multiple statements. Statements of one type are
 * committed before the next type is run.
 * <pre><xmp>
 *    <SQL schema="SCHEMA" type="8" name="MREReplicationGateway">
 *      <![CDATA[CREATE ASNCAPTURE]]>
 *      <![CDATA[CAPTURE SERVER !DBORALIAS !]]>
 *      <![CDATA[CAPTURE SCHEMA SIGNAL REMARKS '! PASSWORD !']]>
 *   </SQL>
 *  <SQL schema="SCHEMA" type="9" name="Single Nodegroup Target">
 *    <![CDATA[CREATE ASNSUBSCRIPTION NAME !NODEID!A B]]>
 *    <![CDATA[APPLY SERVER !SQLALIAS !]]>
 *    <![CDATA[APPLY SCHEMA !PASSWORD !]]>
 *    <![CDATA[TARGET SERVER !DBORALIAS !]]>
 *    <![CDATA[REMARK 'A B']]>
 *    <![CDATA[WITH LOAD PHASE AS LOAD SOURCE AS !SQLALIAS !.!SCHEMA !.A FOR FETCH ONLY]]>
 *  </SQL>
 * </xmp></pre>
 */
public class XSQLProcessor
{
  public static final String COPYRIGHT =
    "(C) Copyright Acme Example Inc. 2007";
  public static String Sccs = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/xml/XSQLProcessor.java,v 1.7 2008-01-03 17:44:14 devuser Exp $";

  /** Default Statement types */
  private final static String[] types = { "1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
  /** Reference to the returned document */
  private Document doc = null;
  /** The list of errors as the batches are executed. */
  private Vector errors = null;
  /** The schema the SQL statements are filtered on. */
  private String schema = null;
  /** Reference to a JDBC connection. */
  private Connection con = null;
  /** The SQL statements read from the XML file. */
  private HashMap all_stmts = new HashMap();
  /** A set of values that must be substituted */
  private HashMap replace_values = null;

  /**
   * Runs the SQL statements of an XML file: XSQLProcessor xml-file jdbc-url [schema]
   */
  public static void main(String args[])
  {
    if (args.length < 2)
    {
      System.err.println("Usage: XSQLProcessor <xml-file> <jdbc-url> [schema]");
      System.exit(2);
    }
    boolean success = false;
    Connection con = null;
    try
    {
      con = DriverManager.getConnection(args[1]);
      XSQLProcessor xsql = new XSQLProcessor(args[0], (args.length > 2) ? args[2] : null, con);
      // The types are run in order from "1" to "20". SQL elements whose type attribute is any
      // other string are collected but never executed.
      success = xsql.fire(0, types.length);
      for (Iterator it = xsql.getErrors().iterator(); it.hasNext();)
        System.err.println(it.next());
      // close commits any remaining work before autocommit is switched back on.
      xsql.close();
    }
    catch (Exception e)
    {
      System.err.println(e);
    }
    try
    {
      // The connection is closed whether or not the run succeeded.
      if (con != null) con.close();
    }
    catch (SQLException e) {}
    // Exit status 1 means a statement failed or an exception was thrown. Exit status 2 means the
    // usage was wrong.
    if (!success) System.exit(1);
  }
  
  /**
   * Create the SQL Processor from an XML file.
   * @param xml The name of the XML file to be parsed. It should follow the following format:
   * <pre>
   * <xmp>
   *  <?xml version='1.0' encoding='ISO-8859-1'?>
   *       <SQLS>
   *          <SQL schema="SCHEMA" type="1" name="Groups">
   *     <![CDATA[INSERT INTO SCHEMA.group (GUID, NAME, FILTER1) VALUES('GUID1', 'AllUsers','1=1')]]>
   * </SQL>
   *          </SQLS>
   * </xmp>
   * </pre>
   * @param schema The schema to be used.
   * @param con A database connection.
   */
  public XSQLProcessor(String xml, String schema, Connection con) throws ParserConfigurationException, SAXException, IOException, SQLException
  {
    this(new FileInputStream(xml), schema, con);
  }
  
  /**
   * The default constructor for an XSQLProcessor class. Use this method.
   * @param istream The input stream used to read the XML Document
   * @param schema The schema to connect too.
   * @param con the current database connection.
   */
  public XSQLProcessor(InputStream istream, String schema, Connection con) throws ParserConfigurationException, SAXException, IOException, SQLException
  {
    this(istream,schema,null,con);
  }
  
  /**
   * The default constructor for an XSQLProcessor class. Use this method.
   * @param istream The input stream used to read the XML Document
   * @param schema The schema to connect too.
   * @param con the current database connection.
   * @param replace_vals A set of values that will be replaced.
   */
  public XSQLProcessor(InputStream istream, String schema, HashMap replace_vals, Connection con) throws ParserConfigurationException, SAXException, IOException, SQLException
  {
    // setFile must run first because it also creates the errors vector. Replace values and schema
    // must be set before prepareBatch, because substitution and schema filtering happen while
    // statements are collected.
    Document doc = setFile(istream);
    setReplaceValues(replace_vals);
    setConnection(con);
    setSchema(schema);
    prepareBatch(doc);
  }
  
  /** Commit all work and set auto commit back to true. */
  public void close() throws SQLException
  {
    // Pending statements are committed before autocommit is restored.
    if (con!=null) con.commit();  
    con.setAutoCommit(true);
  }

  /** 
   * Execute the contained type of SQL statements. It requires a start and end. To complete all of the
   * SQL statements use begin=0; end = types.length.
   * 
   * @param begin The starting type of SQL statements.
   * @param end The ending type of SQL statements.
   * 
   * @return TRUE if there were no errors, FALSE if anything was caught.
   * @throws SQLException This is thrown if the connection to the database is NULL.
   */
  public boolean fire(int begin, int end) throws SQLException
  {
	  boolean success = true;
	  Logging.debug1(this,"fire","Entering method");
	  
    // Nothing is executed when there is no connection.
    if (this.con==null) throw new SQLException("Connection does not exist");

    Logging.debug(this,"setSchema", "Schema set to: "+this.schema+" realname: "+substituteArgs(this.schema,this.replace_values));
    // begin and end are indices into types, not type values: index 0 is type "1". end is exclusive
    // and must not exceed types.length, or the lookup throws ArrayIndexOutOfBoundsException.
    for (int i=begin; i < end; i++)
    {
      String type = types[i];
      Vector result = (Vector) all_stmts.get(type);
      // This will be null if there were no SQL statements for this type.
      Logging.debug(this,"fire","executSQL() for "+type);
      // A failed type does not stop the later types from running.
      if (executeSQL(result)==false) success=false;
    }
	  Logging.debug1(this,"fire","Exiting method with "+success);

    return(success);
  }
  
  /**
   * Get the list of errors that was created while the XML statements were run.
   * @return vector with messages 
   */
  public Vector getErrors()
  {
    return(this.errors);
  }
  
  
  
  /**
   * @param v the Vector containing the SQL statements. 
   * @return TRUE if there were not errors, FALSE if anything was caught.
   * @throws SQLException 
   */
  public boolean executeSQL(Vector v) throws SQLException {
	  Statement stmt = null;
	  boolean success = true;
	    String s = null;
	    
	    Logging.debug1(this,"executeSQL","Entering method");

	    // A null vector (a type with no statements) returns true without a commit.
	    if (v != null) {
	      Iterator it = v.iterator();
	      while (it.hasNext()) {
	        s = it.next().toString();
		stmt = null;
		try {
	          // Each statement gets its own Statement object. A failure is recorded and the loop
	          // continues with the next statement.
	          stmt = this.con.createStatement();
	          Logging.debug1(this,"executeSQL", "Execute: "+s);
	          stmt.execute(s);
	        } catch (SQLException es) {
		  Logging.debug1(this,"executeSQL", "Failed: "+es.getMessage());
	          Logging.log(this,"executeSQL", es.getMessage(), 9, es);
	          // Errors are stored as "message:statement".
	          errors.add(es.getMessage() + ":" + s);
		  success = false;
	        }
	        try {
	          if (stmt != null) stmt.close();
	        } catch(SQLException es) {}
	      }
	      // One commit covers every statement of this type that succeeded, even when others in the
	      // same type failed.
	      this.con.commit();
	    }
	    Logging.debug1(this,"fire","Exiting method with "+success);

    return(success);
  }
  
  /**
   *  Collect the SQL statements from the XML file, grouped by type. The format looks like:
   * <pre><xmp>
   *  <SQL schema="SCHEMA" type="1" name="VPNSubnetRule">
   *     <![CDATA[INSERT INTO SCHEMA.group (SUB_ID, GROUP_NM) VALUES ('0', 'AllUsers')]]>
   *   </SQL>
   * </xmp></pre>
   *
   * @param doc The document holding the SQL elements.
   */
  private void prepareBatch(Document doc)
  {
	  Logging.debug1(this,"prepareBatch","Entering method");
    // SQL elements are found at any depth and in document order.
    NodeList nl = doc.getDocumentElement().getElementsByTagName("SQL");
    Vector v = null;
    for (int i=0; nl!=null && i<nl.getLength(); i++) 
    {
      Element el = (Element) nl.item(i);
      switch (el.getNodeType()) 
      {
        case Element.ELEMENT_NODE:
          // Get the information from the SQL element. 
          String type = el.getAttribute("type");
          // on if it matches the same schema.
          String schema = el.getAttribute("schema");
          String name = el.getAttribute("name");
          Logging.debug1(this,"prepareBatch","type: "+type+"| schema: "+schema+" / "+substituteArgs(schema,this.replace_values)+"| name: "+name);

          // The Schema is null as we dont care. Otherwise
          // compare the schemas to ensure the same node.
          if (this.schema==null || this.schema.equalsIgnoreCase(schema))
          {
            // Several SQL elements with the same type append to one vector, keeping document
            // order.
            v = (Vector) all_stmts.get(type);
            // If there are no statements (++) then create a new Vector else just add it.
            if (v==null)  v = new Vector();

            NodeList tnl = el.getChildNodes();
            // Only CDATA sections hold statements.
            for (int j=0; tnl!=null && j<tnl.getLength(); j++) 
            {
              // Only CDATA sections are taken as statements. Plain text inside an SQL element is
              // ignored.
              Node cn = tnl.item(j);
              String s = null;

              switch (cn.getNodeType()) 
              {
                case Node.CDATA_SECTION_NODE:
                s = cn.getNodeValue();
                // Substitution also trims the statement. Without replace values, the statement is
                // kept untrimmed.
                if (replace_values!=null)
                  v.add(substituteArgs(s,this.replace_values));
                else
                  v.add(s);
              }
            }
            // It then must be saved into the correct type because it will be committed later.
            all_stmts.put(type,v);
          }
          break;
      }
    }
	  Logging.debug1(this,"prepareBatch","Exiting method");

  }
  
  /** Set the database connection. 
   * @param con A database connection pointer.
   */
  private void setConnection(Connection con) throws SQLException
  {
    this.con = con;
    // Autocommit is turned off so that executeSQL decides when to commit. The commit ends any
    // transaction already open on the connection.
    this.con.setAutoCommit(false);
    this.con.commit();
  }
  
  /** Create the document from the input stream. */
  private Document setFile(InputStream is) 
    throws ParserConfigurationException, SAXException, IOException
  {
	  Logging.debug1(this,"setFile","Entering method");

    // The errors vector is created here, so every constructor path has one before fire is called.
    this.errors = new Vector();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    this.doc = builder.parse(is);
	    Logging.debug1(this,"setFile","Exiting method with "+this.doc);

    return doc;
  }
  
  /** Set the schema value. */
  private void setSchema(String s)
  {
    this.schema = s;
  }
  
  /** Set the values for variables that MUST be replaced */
  private void setReplaceValues(HashMap v) 
  {
    this.replace_values = v; 
    Logging.debug(this,"setReplaceValues","replace_values: "+this.replace_values);
  }
  
  /** Internal routine used to replace values !VALUE! with whatever you like */
	public static String substituteArgs(String sql, HashMap hm) 
	{
	  String ret = null;
	  
	  // This returns null when either argument is null.
	  if (hm!=null && sql!=null) 
	  {
	    ret = new String(sql.trim());
        // HashMap order is unspecified, so keys whose matches overlap can give different results
        // from run to run.
        for (Iterator it = hm.keySet().iterator(); it.hasNext();) 
        {
          String name = it.next().toString();
          // Every value must be non-null, or toString throws a NullPointerException.
          String value = hm.get(name).toString();
          Logging.debug2(null,"substituteArgs","regex: "+name+" replacement: "+ value);
          // Keys are regular expressions, while values are quoted so that $ and \ stay literal.
          // For example, key !NODE! with value N1 turns "CATALOG SYNCNODE !NODE!" into "CATALOG
          // SYNCNODE N1".
          ret = ret.replaceAll(name, Matcher.quoteReplacement(value));
        }
	  }
	  return ret;
	}
  
}
