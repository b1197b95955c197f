package com.jalnotor.datasource;

import com.selbelor.util.Logging;
import com.selbelor.util.ServletLogging;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches ODBC connections per thread: pools maps Thread to a map of connect string to Connection,
 * and that map also holds a LAST_USED map of connect string to Date.
 */
public class PSTAFConnector {

	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTAFConnector.java,v 1.6 2005/08/25 14:11:30 jsmith Exp $";

	//Driver is JDBC/ODBC driver
	private static final String DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";
	//Driver URL is JDBC/ODBC URL
	private static String DRIVER_URL = "jdbc:odbc:";

	public static int POOL_SIZE = 1;
	/**
	 * This shares a key space with connect strings, which always start with DRIVER_URL and so
	 * never equal it.
	 */
	private static String LAST_USED = "LU";

	//After 1 minute we should mark the connection for expiery
	private static long EXPIRE = 1 * 1000 * 60;

	//Connection Pools
	private static HashMap pools = new HashMap();

	//Default value to expire connections after
	protected static long connectionExpire = EXPIRE;

	private String archiveGUID = null; 

	public PSTAFConnector() {
	}

	/**
	 * To ensure that the connections are completely closed, invoke this to close the connection
	 * @param rs
	 * @return ResultSet This will be null if the close is successfull
	 * Note: Recommended that you set the ResultSet here like this: 
	 * <code> rs = PSTAFConnector.freeResults(rs); </code>
	 *
	 */
	public static ResultSet freeResults(ResultSet rs) {

		Statement st = null;

		// A non-null return means a close threw SQLException, so the caller can tell whether the
		// resources were released.
		try {
			if (rs != null) {
				st = rs.getStatement();
				rs.close();
				st.close();
				rs = null;
				ServletLogging.log("freeResults succeeded.", 4);
			}
		} catch (SQLException sqlex) {
			ServletLogging.log("SQL Exception:" + sqlex.getMessage(), sqlex);
		}
		return rs;
	}

	/**
	 * Get a Connection for ODBC
	 * @param t Thread object of the invocating thread
	 * @param archiveName name of the Archive
	 * @param directory the directory
	 * @param archiveGUID hardcoded Archive
	 * @param hostName optional hostname
	 * @return <code>Connection</code>
	 */
	public static Connection getConnection(Thread t, String archiveName, String directory, String archiveGUID, String hostName) {
		String connect = DRIVER_URL;
	
		String guidPart = "";
		String directoryPart = "";
		String serverPart = "";
		
		if(archiveGUID != null) guidPart = ";GUID=" + archiveGUID;
		if(directory != null) directoryPart = ";Directory=" + directory;
		if(hostName != null) serverPart = ";SERVER=" + hostName;
	
		// Example: archiveName "A", directory "D", GUID "G", host "H" gives
		// "jdbc:odbc:A;GUID=G;SERVER=H;Directory=D". A null part is left out.
		connect += archiveName + guidPart + serverPart + directoryPart;
	
		return getConnection(t, connect);
	}

	/**
	 * Get a Connection for ODBC
	 * @param t Thread object of the invocating thread
	 * @param connect the DSN name we are using
	 * @return <code>Connection</code>
	 */
	public static synchronized Connection getConnection(Thread t, String connect) {
		HashMap connectPool = null;
	
		Connection con = null;
		// Pools are keyed by the Thread object, and an entry stays until cleanCache drops it.
		connectPool = (HashMap) pools.get(t);
		
		//First we check the pool for the Thread
		if(connectPool != null) {//If the Thread is Referenced
			//Try and get the Archive from the Pool
			con = (Connection) connectPool.get(connect);
		} else {
			//Looks like we haven't got an instance of the Thread Pool so we deal with this
			//Create a Pool for the thread
			connectPool = new HashMap();
			//Create a Context
			HashMap tempMap = new HashMap();
			//Put the Context into the Thread Pool (which is the Cache)
			connectPool.put(LAST_USED, tempMap);
			//Put the Pool for the Thread into the Thread Cache
			pools.put(t,connectPool);
		}
		
		//If we have no Archive in the Pool
		if(con == null) {
			ServletLogging.log("Creating a Connection.",4); 
			ServletLogging.log("connect =" + connect, 5); 
			// makeConnection returns null on failure. The null is cached and returned, and the
			// next call treats it as a miss and retries.
			con = makeConnection(connect);
			connectPool.put(connect, con);
		}
	
		((HashMap)connectPool.get(LAST_USED)).put(connect, new Date()); //Mark when we used the connection
		return con;
	}

	/**
	 * Remove old Connections from the Thread Pools
	 *
	 */
	public static void cleanCache() {
		cleanCache(connectionExpire);
	}
	
	/**
	 * Remove Old Connections from the Thread Pools
	 * @param expire - Number of Milleseconds to wait before Expiring a connection
	 *
	 */
	public static synchronized void cleanCache(long expire) {
		boolean doGC = false; //Set a flag so Garbage Collection only runs when something was freed
		Iterator tempKeys = pools.keySet().iterator();
		Thread tempThread = null;
		ServletLogging.log("ACEConnection.cleanCache() Called. Expire=" + expire, 2);
		while(tempKeys.hasNext()) {
			tempThread = (Thread) tempKeys.next(); //get the Thread that is a current key object
			HashMap tempPool = (HashMap) pools.get(tempThread); //Get the connection pool for this Thread
			HashMap lastUsed = (HashMap) tempPool.get(LAST_USED); //Get the Last Used list for this pool
			Iterator lastKeys = lastUsed.keySet().iterator();
			while(lastKeys.hasNext()) {
				String tempArchive = (String) lastKeys.next();
				// Example: last used at 0 with expire 60000 means the connection is closed by the
				// first clean after 60000 ms. Whether the owning thread still holds it is not
				// checked.
				if(((Date) lastUsed.get(tempArchive)).getTime() + expire < new Date().getTime()) {
					ServletLogging.log("Clearing Cached connection for: " + tempArchive + " on thread " + tempThread + ":" + Thread.currentThread());
	
					Connection c = (Connection) tempPool.get(tempArchive);
					try {
						if (c != null) {
							c.close();
						}
					} catch (SQLException sqle) {
						Logging.log(PSTAFConnector.class, "cleanCache", Logging.getCurrentDate() + ":" + Thread.currentThread() + ": " + "close connection failed for " + tempArchive + ":Reason:" + sqle.getMessage(), 8);
						sqle.printStackTrace();
					}
					// Entries are removed from both maps, the last-used one through its iterator,
					// to avoid ConcurrentModificationException.
					tempPool.remove(tempArchive);
					lastKeys.remove();
					doGC = true;
				}
			}
			// The thread's pool is removed through the outer iterator for the same reason.
			if(lastUsed.isEmpty()) tempKeys.remove(); //Drop the pool of a Thread that has no connections left
		}
	
		if( doGC ) {
			System.gc();//Do Garbage Collection after freeing all ready Archives
		}
	}

	public static void setConnectionExpire(long expire) {
		connectionExpire = expire;
	}

	private static Connection makeConnection(String url) {
		Connection cn = null;
		try {
			// Loading the driver class lets it register with DriverManager.
			Class.forName(DRIVER);
			ServletLogging.log("TIMER Start: creating Connection.", 5);
			cn = DriverManager.getConnection(url);
			ServletLogging.log("TIMER Stop: got Connection.", 5);
		} catch (SQLException sqle) {
			ServletLogging.log("SQL Exception in makeConnection.: " + url, sqle);
			sqle.printStackTrace();
			if (sqle.getNextException() != null)
				sqle.getNextException().printStackTrace();
			cn = null;
		} catch (ClassNotFoundException cnfe) {
			ServletLogging.log("Class not found : " + cnfe.getMessage(), cnfe);
			cnfe.printStackTrace();
			cn = null;
		}
		return cn;
	}

}
