package com.jalnotor.datasource;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Routes every call to one of two static connector classes. The choice is fixed by the first
 * getConnector(String).
 */
public class PSTConnector {

	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTConnector.java,v 1.3 2005/08/25 14:11:30 jsmith Exp $";

	private static PSTConnector psc = null;
	private static boolean ODBC = false;

	private static final String ODBCCLASS = "com.jalnotor.datasource.PSTAFConnector";

	private PSTConnector(String className) {
	}

	/**
	 * Return the Instance of this class
	 * @param className - The 'full' name of either the class com.jalnotor.datasource.PSTAFConnector for ODBC or 
	 *               com.jalnotor.datasource.PSTConnect for the Attunity driver
	 * @return <code>PSTConnector</code> Instance of this Class
	 * <br><b>Example Use</b><br><code>PSTConnector psc = PSTConnector.getConnector("com.jalnotor.datasource.PSTConnect");</code><br>
	 */
	public static PSTConnector getConnector(String className) {
		// Only the first call's className counts and later names are ignored. It must be non-null
		// on that first call.
		if(psc == null) {
			psc = new PSTConnector(className);
			// Any name other than the exact ODBCCLASS string selects PSTConnect.
			ODBC = className.equals(ODBCCLASS);
		}
		return psc;
	}

	/**
	 * Simply return the instantiated class - otherwise thow a runtimeexception
	 * @return <code>PSTConnector</code>
	 * @throws NullPointerException if the Class hasn't been instantiated before this point throw exception
	 */
	public static PSTConnector getConnector() throws NullPointerException {
		// FlushPool calls this, so the instance must exist before that thread cleans.
		if(psc != null) {
			return psc;
		} else {
			throw new NullPointerException("Must be instialized with method getConnector(String class_name)");
		}
	}


	/**
	 * To ensure that the connections are completely closed, invoke this to close the connection
	 * @param rs <code>ResultSet</code> 
	 * @return ResultSet This will be null if the close is successfull
	 * Note: Recommended that you set the ResultSet here like this: <br>
	 * <code> rs = PSTAFConnector.freeResults(rs); </code>
	 */
	public ResultSet freeResults(ResultSet rs) {
		// Always delegates to PSTAFConnector, whose freeResults uses only the ResultSet and its
		// Statement.
		return PSTAFConnector.freeResults(rs);
	}

	/**
	 * Make a Connection
	 * @param t <code>Thread</code> object of the invocating thread
	 * @param archiveName <code>String</code> name of the Archive
	 * @param directory <code>String</code> directory
	 * @param archiveGUID <code>String</code> hardcoded Archive
	 * @param hostName <code>String</code> hostname
	 */
	public Connection getConnection(Thread t, String archiveName, String directory, String archiveGUID, String hostName) {
		Connection con = null;	
		// The non-ODBC path uses the four-argument builder: directory is dropped and archiveName
		// becomes the tdpName.
		con = (ODBC) ? PSTAFConnector.getConnection(t, archiveName, directory, archiveGUID, hostName) : PSTConnect.getConnection(t, archiveName, archiveGUID, hostName);
		return con;
	}


	/**
	 * Make a Connection
	 * @param t <code>Thread</code> object of the invocating thread
	 * @param connect <code>String</code> The DSN name we are using
	 * @return <code>Connection</code>
	 */
	public Connection getConnection(Thread t, String connect) {
		Connection con = null;	
		con = (ODBC) ? PSTAFConnector.getConnection(t, connect) : PSTConnect.getConnection(t, connect);
		return con;
	}

	/**
	 * Clean the connection cache of expired connections
	 */
	public void cleanCache() {
		if(ODBC) {
			PSTAFConnector.cleanCache();
		} else {
			PSTConnect.cleanCache();
		}
	}

	/**
	 * Clean the connection cache of connections older than a given time
	 * @param expire time in milliseconds
	 */
	public void cleanCache(long expire) {
		if(ODBC) {
			PSTAFConnector.cleanCache(expire);
		} else {
			PSTConnect.cleanCache(expire);
		}
	}

	/**
	 * Set the time after which cached connections expire
	 * @param cycle time in milliseconds
	 */
	public void setConnectionExpire(long cycle) {
		if(ODBC) {
			PSTAFConnector.setConnectionExpire(cycle);
		} else {
			// Writes the field directly, with the same effect as PSTAFConnector's setter.
			PSTConnect.connectionExpire = cycle;
		}
	}

	public static boolean isODBC() {
		return ODBC;
	}

}
