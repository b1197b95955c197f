/*
 * Describes the primary and foreign keys of every table a JDBC connection reports as a DOM element
 * tree, and caches that tree per subset name. getMetaData builds a document whose KeyInformation
 * root gets a PrimaryKeys child and then a ForeignKeys child, filled from DatabaseMetaData queries
 * run once per table. The cache key is only the subset, so a later call with the same subset gets
 * the stored element, whatever connection it passes.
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
import org.w3c.dom.Element;

public class PSTMetaData {
    /**
     * Revision tag.
     */
    public final static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTMetaData.java,v 1.5 2007-12-10 21:45:16 devuser Exp $";
    
    /**
     * Maps each subset to its cached root element; the map belongs to the instance, so each
     * PSTMetaData starts empty.
     */
    HashMap metaData = null;
    /**
     * Constructor.
     */
    public PSTMetaData() {
        Logging.log(this, "Creating PSTMetaData", Logging.getCurrentDate(), 3);
        metaData = new HashMap();
        Logging.log(this, "Exiting PSTMetaData", Logging.getCurrentDate(), 3);
    }
    
    public Element getMetaData(Connection con, String subset) throws Exception{
    	Object key = subset;
        Element ele = null;
        Object tmp = metaData.get(key);
        
        if(tmp == null) {
            
            DOMImplementationImpl di = new DOMImplementationImpl();
            // The root element is KeyInformation, with no namespace and a doctype named XML.
            Document document = di.createDocument(null,"KeyInformation",di.createDocumentType("XML",null,null));
            ArrayList tableList = getTableList(con);
            getPkeys(tableList, con, document);
            getFkeys(tableList, con, document);
            ele = document.getDocumentElement();
            // The element is stored only after both key passes finish, so a thrown exception
            // leaves nothing cached and the next call rebuilds.
            metaData.put(key, ele);
        } else {
            ele = (Element)tmp;
        }
               
        return ele;
    }
    
    private ArrayList getTableList(Connection con) throws Exception {
    	Logging.log(this, "getTableList", Logging.getCurrentDate(), 3);
        DatabaseMetaData dmd = con.getMetaData();
        ArrayList tableList = new ArrayList();
        String tempStr = "";
        // A null catalog, schema and types with the pattern % ask for all tables; column 3 of the
        // result is TABLE_NAME.
        ResultSet rs = dmd.getTables(null, null,"%", null);
        Logging.log(this, "gotTableList", Logging.getCurrentDate(), 3);
        while (rs.next()){
            tempStr = rs.getString(3);
            System.out.println(tempStr);
            tableList.add(tempStr);
        }
        rs.close();
        
        Logging.log(this, "Returning TableList", Logging.getCurrentDate(), 3);
        return tableList;
    }

    private void getPkeys(ArrayList tableList, Connection con, Document document) throws Exception {
        HashMap pkeyHash = new HashMap();
        Element prtEle = null;
        
        // These template elements are never attached; each group and field is a shallow clone of
        // them, which carries no attributes or children.
        Element pkeyElement = document.createElement("Pkey");
        Element pkfieldElement = document.createElement("Field");
        prtEle = document.createElement("PrimaryKeys");
        document.getDocumentElement().appendChild(prtEle);
        Logging.log(this, "getPkeys", Logging.getCurrentDate(), 3);
        DatabaseMetaData dmd = con.getMetaData();
        Iterator iter = tableList.iterator();
        ResultSet rs = null;
        Logging.log(this, "gotPkeys", Logging.getCurrentDate(), 3);
        while ( iter.hasNext()){
            String table = (String) iter.next();
            
            Logging.log(this, "getPkeys for " + table, Logging.getCurrentDate(), 3);
            // getPrimaryKeys columns used here: 3 TABLE_NAME, 4 COLUMN_NAME, 5 KEY_SEQ, 6 PK_NAME.
            rs = dmd.getPrimaryKeys(null, null, table);
            rs.getMetaData();
            Logging.log(this, "gotPkeys for " + table, Logging.getCurrentDate(), 3);
            while(rs.next()){
                String tempstr = rs.getString(3);
                Element ele2 = (Element)pkeyHash.get(tempstr);
                // Rows are grouped by table name, so a table with a two-column key yields one Pkey
                // element with PK_TABLE set and two Field children.
                if (ele2 == null) {
                    // new prtKey table
                    ele2 = (Element) pkeyElement.cloneNode(false);
                    prtEle.appendChild(ele2);
                    pkeyHash.put(tempstr, ele2);
                    ele2.setAttribute("PK_TABLE", tempstr);
                }
                Element pktmp = (Element)pkfieldElement.cloneNode(false);
                ele2.appendChild(pktmp);
                pktmp.setAttribute("PK_COLUMN", rs.getString(4));
                pktmp.setAttribute("PK_SEQUENCE",rs.getString(5));
                pktmp.setAttribute("PK_NAME",rs.getString(6));
            }
            rs.close();
        }
        Logging.log(this, "Leaving getPkeys", Logging.getCurrentDate(), 3);
    }
    
    private void getFkeys(ArrayList tableList, Connection con, Document document) throws Exception {
        Element fkeyElement = document.createElement("Fkey");
        Element fkfieldElement = document.createElement("Field");
        Element frtEle = document.createElement("ForeignKeys");
        String tempstr = "";
        HashMap fkeyHash = new HashMap();
        document.getDocumentElement().appendChild(frtEle);
        Logging.log(this, "getFkeys", Logging.getCurrentDate(), 3);
        DatabaseMetaData dmd = con.getMetaData();
        Iterator iter = tableList.iterator();
        ResultSet rs = null;
        while ( iter.hasNext()){
           String table = (String)iter.next();
            Logging.log(this, "getFkeys for " + table, Logging.getCurrentDate(), 3);
            // Exported keys are those that reference this table's primary key; columns used: 3
            // PKTABLE_NAME, 4 PKCOLUMN_NAME, 7 FKTABLE_NAME, 8 FKCOLUMN_NAME, 9 KEY_SEQ, 12
            // FK_NAME.
            rs = dmd .getExportedKeys(null, null, table);
            rs.getMetaData();
            Logging.log(this, "gotFkey for " + table, Logging.getCurrentDate(), 3);
           while(rs.next()){
                tempstr = rs.getString(12);
                // Groups by foreign-key name across all tables, since fkeyHash is shared for the
                // whole pass; each row adds one Field to its group.
                Element ele3 = (Element)fkeyHash.get(tempstr);
                if (ele3 == null){
                     ele3 = (Element)fkeyElement.cloneNode(false);
                     frtEle.appendChild(ele3);
                     fkeyHash.put(tempstr, ele3);
                }
                Element fktmp = (Element)fkfieldElement.cloneNode(false);
                ele3.appendChild(fktmp);
                // FK_NAME is set again on every row of the group, with the same value each time.
                ele3.setAttribute("FK_NAME",tempstr);
                fktmp.setAttribute("PKTABLE_NAME",rs.getString(3));
                fktmp.setAttribute("PKCOLUMN_NAME",rs.getString(4));
                fktmp.setAttribute("PK_SEQUENCE", rs.getString(9));
                fktmp.setAttribute("FKTABLE_NAME", rs.getString(7));
                fktmp.setAttribute("FKCOLUMN_NAME", rs.getString(8));
               
           }
            rs.close();
            Logging.log(this, "Created all Elements for " + table, Logging.getCurrentDate(), 3);
        }
        Logging.log(this, "gotAllFkeys for ", Logging.getCurrentDate(), 3);
    }
}
