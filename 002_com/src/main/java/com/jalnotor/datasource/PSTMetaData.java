/*
 * Builds, caches and returns, per name, a DOM element that describes the primary and foreign keys
 * of every table a JDBC connection reports. getMetaData checks the instance's map first; on a miss
 * it lists table names with getTableList, then getPkeys and getFkeys each append one section under
 * the same document root, and that root is stored under the name. Later calls with the same name
 * return the cached element without using the connection, even if a different one is passed.
 */
package com.jalnotor.datasource;

import com.selbelor.util.Logging;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PSTMetaData {
	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTMetaData.java,v 1.4 2005/08/25 14:11:30 jsmith Exp $";

	/**
	 * Keyed by the name passed to getMetaData, valued by the document's root Element; entries are
	 * never removed.
	 */
	HashMap metaData = null;
	public PSTMetaData() {
		Logging.log(this, "Creating PSTMetaData", Logging.getCurrentDate(), 3);
		metaData = new HashMap();
		Logging.log(this, "Exiting PSTMetaData", Logging.getCurrentDate(), 3);
	}

	public Element getMetaData(Connection con, String name) throws Exception {
		Element el = null;
		Object value = metaData.get(name);
		if(value == null){
		DOMImplementationImpl di = new DOMImplementationImpl();

			// A fresh document per cache miss, so each name gets its own tree rooted at
			// KeyInformation.
			DocumentType doctype = di.createDocumentType("XML",null,null);
			Document doc = di.createDocument(null, "KeyInformation", doctype);
			ArrayList tableList = getTableList(con);
			// Order matters for the output: PrimaryKeys is appended to the root before
			// ForeignKeys.
			getPkeys(tableList, con,doc);
			getFkeys(tableList, con,doc);
			el = doc.getDocumentElement();
			metaData.put(name, el);
		} else {
			el = (Element)value;
		}
		return el;
	}

	private ArrayList getTableList(Connection con) throws Exception {
		String s = "";
		Logging.log(this, "getTableList", Logging.getCurrentDate(), 3);
		DatabaseMetaData dbmd = con.getMetaData();
		ArrayList tables = new ArrayList(); 
		// The "%" pattern with null catalog, schema and types asks for every table; column 3 of
		// each row is the table name.
		ResultSet rs = dbmd.getTables(null, null, "%", null);
		Logging.log(this, "gotTableList", Logging.getCurrentDate(), 3);
		while(rs.next()) {
			s=rs.getString(3);
			System.out.println(s);
		tables.add(s);
		}
		rs.close();
		Logging.log(this, "Returning TableList", Logging.getCurrentDate(), 3);
		return tables; 

	}

	private void getPkeys(ArrayList tables, Connection con, Document doc) throws Exception {
		HashMap elements = new HashMap();
		//Create Elements
		Node pkey = doc.createElement("Pkey");
		// These nodes act only as templates: they are never attached, and shallow clones (no
		// attributes or children) are appended instead.
		Node field = doc.createElement("Field");
		Node keys = doc.createElement("PrimaryKeys");
		Element root = doc.getDocumentElement();
		root.appendChild(keys);
		Logging.log(this, "getPkeys", Logging.getCurrentDate(), 3);
		DatabaseMetaData dbmd = con.getMetaData();
		Iterator ti = tables.iterator();
		ResultSet rs; 
		Logging.log(this, "gotPkeys", Logging.getCurrentDate(), 3);
		while(ti.hasNext()) {
			String tname=(String)ti.next();
			Logging.log(this, "getPkeys for " + tname, Logging.getCurrentDate(), 3);
			rs = dbmd.getPrimaryKeys(null, null, tname);
			rs.getMetaData();
			Logging.log(this, "gotPkeys for " + tname, Logging.getCurrentDate(), 3);
			while(rs.next()) {
				String pk_table=rs.getString(3);
				// Rows are grouped by table name (column 3), so one Pkey holds one Field per key
				// column; a two-column key on ORDERS gives one Pkey with PK_TABLE=ORDERS and two
				// Fields.
				Element o = (Element)elements.get(pk_table);
				if(o == null){
					o=(Element)pkey.cloneNode(false);
					keys.appendChild(o);
					elements.put(pk_table,o);
					o.setAttribute("PK_TABLE", pk_table);
				}
				Element field_elem=(Element)field.cloneNode(false);
				o.appendChild(field_elem);
				field_elem.setAttribute("PK_COLUMN", rs.getString(4));
				field_elem.setAttribute("PK_SEQUENCE", rs.getString(5));
				field_elem.setAttribute("PK_NAME", rs.getString(6));
			}
			rs.close();

		}
		Logging.log(this, "Leaving getPkeys", Logging.getCurrentDate(), 3);

	}
	private void getFkeys(ArrayList tables, Connection con, Document doc) throws Exception {
		//Create Elements
		Node fkey = doc.createElement("Fkey");
		Node field = doc.createElement("Field");
		Node keys = doc.createElement("ForeignKeys");
		HashMap elements = new HashMap();
		Element root = doc.getDocumentElement();
		root.appendChild(keys);
		Logging.log(this, "getFkeys", Logging.getCurrentDate(), 3);
		DatabaseMetaData dbmd = con.getMetaData();
		Iterator ti = tables.iterator();
		ResultSet rs; 
		String tname="";
		String foreign_key="";
		while(ti.hasNext()) {
			tname = (String)ti.next();
			Logging.log(this, "getFkeys for " + tname, Logging.getCurrentDate(), 3);
			// Exported keys are the foreign keys in other tables that point at tname's primary
			// key; column 12 is the foreign key's name.
			rs = dbmd.getExportedKeys(null, null, tname);
			rs.getMetaData();
			Logging.log(this, "gotFkey for " + tname, Logging.getCurrentDate(), 3);
			while(rs.next()) {
				foreign_key = rs.getString(12);
				// The map spans all tables in the loop, so rows sharing a foreign key name merge
				// into one Fkey, one Field per column pair.
				Element o = (Element)elements.get(foreign_key);
				if(o == null){
					o=(Element)fkey.cloneNode(false);
					keys.appendChild(o);
					elements.put(foreign_key,o);
				}
				Element field_elem=(Element)field.cloneNode(false);
				o.appendChild(field_elem);
				o.setAttribute("FK_NAME", foreign_key);
				field_elem.setAttribute("PKTABLE_NAME", rs.getString(3));
				field_elem.setAttribute("PKCOLUMN_NAME", rs.getString(4));
				field_elem.setAttribute("PK_SEQUENCE", rs.getString(9));
				field_elem.setAttribute("FKTABLE_NAME", rs.getString(7));
				field_elem.setAttribute("FKCOLUMN_NAME", rs.getString(8));
			}
			rs.close();
			Logging.log(this, "Created all Elements for " + tname, Logging.getCurrentDate(), 3);
		}
		Logging.log(this, "gotAllFkeys for ", Logging.getCurrentDate(), 3);

	}
}
