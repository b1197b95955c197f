/*
 * Runs one SQL query on a given connection at construction and holds its statement and result set
 * for the caller.
 */
package com.jalnotor.datasource;

import com.selbelor.util.ServletLogging;
import com.jalnotor.app.PSTBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PSTQueryArchive extends PSTBase{
  public final static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTQueryArchive.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";
   
  Statement stmt = null;
  ResultSet rest = null;      
      
  public PSTQueryArchive(Connection con, String sQuery) throws SQLException{
      if (con == null) throw new SQLException("No Connection Found");
      stmt = con.createStatement();
      try {
        rest = stmt.executeQuery(sQuery); 
      } catch (SQLException e) {
        // Closes the statement when the query fails so it is not left open, then rethrows the
        // original exception.
        stmt.close();
        throw e;
      }
      ServletLogging.log(this, "PSTQueryArchive(Connection con, String sql)", "Statement executed", 7, null); 
  }
   
  /**
   * The result set and its statement stay open; PSTAFConnector.freeResults closes both.
   */
  public ResultSet getResultSet() throws SQLException {
    if (rest == null)
      throw new SQLException("ResultSet is null");
    return rest;
  } 
   
}
