/*
 * Runs one SQL query on a given connection at construction and keeps the statement and result set
 * for the caller to read.
 */
package com.jalnotor.datasource;

import com.selbelor.util.ServletLogging;
import com.jalnotor.app.PSTBase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PSTQueryArchive extends PSTBase {
	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTQueryArchive.java,v 1.2 2005/08/25 14:11:30 jsmith Exp $";

	Statement stmt=null;
	ResultSet rest=null;

	public PSTQueryArchive(Connection con, String sql) throws SQLException {

		if(con == null) throw new SQLException("No Connection Found");
		stmt = con.createStatement();
		try {
			rest = stmt.executeQuery(sql);
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
		ServletLogging.log(this, "PSTQueryArchive(Connection con, String sql)", "Statement executed", 7, null);
	}

	/**
	 * Throws rather than returning null, so callers get an exception instead of a null result set.
	 */
	public ResultSet getResultSet() throws SQLException {
		if(rest == null) throw new SQLException("ResultSet is null");
		return rest;
	}

}
