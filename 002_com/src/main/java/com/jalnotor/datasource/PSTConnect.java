package com.jalnotor.datasource;

import com.selbelor.util.Logging;
import com.selbelor.util.ServletLogging;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;

/**
 * Same per-thread caching as PSTAFConnector, with its own pools, driver and URL prefix.
 */
public class PSTConnect {

	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTConnect.java,v 1.2 2005/08/25 14:11:30 jsmith Exp $";

	private static String DRIVER = "com.attunity.jdbc.NvDriver";
	private static String DRIVER_URL = "jdbc:attconnect:";
	public static int POOL_SIZE = 1;
	private static String LAST_USED = "LU";
	private static long EXPIRE = 1 * 1000 * 60; //After 1 minute we should mark the connection for expiery
	private static ServletContext sc = null;

	//Connection Pools
	private static HashMap pools = new HashMap();

	//Default value to expire connections after
	protected static long connectionExpire = EXPIRE;

	private static int debug_level = 1;
	private String archiveGUID = null;

	public PSTConnect() {
	}

	/**
	 * Same URL layout as the PSTAFConnector version, but with this class's prefix.
	 */
	public static Connection getConnection(Thread t, String archiveName, String directory, String archiveGUID, String hostName) {
		String connect = DRIVER_URL;
		String guidPart = "";
		String directoryPart = "";
		String serverPart = "";
		if(archiveGUID != null) guidPart = ";GUID=" + archiveGUID;
		if(directory != null) directoryPart = ";Directory=" + directory;
		if(hostName != null) serverPart = ";SERVER=" + hostName;
		connect += archiveName + guidPart + serverPart + directoryPart;
		return getConnection(t, connect);
	}

	public static Connection getConnection(Thread t, String tdpName, String archiveGUID, String hostName) {
		String connect = DRIVER_URL;
		if(archiveGUID == null) archiveGUID = "";
		if(tdpName == null) tdpName = "";
		String hostPart = (hostName == null) ? "" : hostName + ";";
		connect += "//" + hostPart + "DefTdpName=" + tdpName + ";DsnConfig=" + tdpName + "(ARCV_GUID=" + archiveGUID + ")";
		return getConnection(t, connect);
	}


	public static synchronized Connection getConnection(Thread t, String connect) {
		HashMap connectPool = null;
		Connection con = null;
		connectPool = (HashMap) pools.get(t); //First we check the pool for the Thread
		if(connectPool != null) { //If the Thread is Referenced
			// This is logged whenever the thread has a pool, even if this connect string is not
			// cached yet.
			ServletLogging.log("Reusing Connection", 5);
			con = (Connection) connectPool.get(connect); //Try and get the Archive from the Pool
		} else { //Looks like we haven't got an instance of the Thread Pool so we deal with this
			connectPool = new HashMap(); //Create a Pool for the thread
			HashMap tempMap = new HashMap(); //Create a Context
			connectPool.put(LAST_USED, tempMap); //Put the Context into the Thread Pool (which is the Cache)
			pools.put(t,connectPool); //Put the Pool for the Thread into the Thread Cache
		}
		if(con == null) { //If we have no Archive in the Pool
			ServletLogging.log("Creating a Connection.",4);
			ServletLogging.log("connect =" + connect, 5);
			ServletLogging.log("Creating Connection",5);
			con = makeConnection(connect);
			// A failed makeConnection caches null, which the next call retries.
			connectPool.put(connect, con);
		}
		((HashMap)connectPool.get(LAST_USED)).put(connect, new Date()); //Mark when we used the connection
		return con;
	}

	private static Connection makeConnection(String url) {
		Connection cn = null;
		try {
			Class.forName(DRIVER);
			ServletLogging.log("TIMER Start: PSTConnect creating Connection:" + Logging.getCurrentDate(), 5);
			cn = DriverManager.getConnection(url);
			ServletLogging.log("TIMER Stop: PSTConnect got Connection:" + Logging.getCurrentDate(), 5);
		} catch (SQLException sqle) {
			ServletLogging.log("SQL Exception in PSTConnect.makeConnection.: " + url, sqle);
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

	public static void cleanCache() {
		// connectionExpire is also written directly by PSTConnector.setConnectionExpire.
		cleanCache(connectionExpire);
	}

	public static synchronized void cleanCache(long expire) {
		boolean doGC = false; //Set a flag so Garbage Collection only runs when something was freed
		Iterator tempKeys = pools.keySet().iterator();
		Thread tempThread = null;
		ServletLogging.log("PSTConnect.cleanCache() Called. Expire=" + expire, 5);
		while(tempKeys.hasNext()) {
			ServletLogging.log("PSTConnect got keys", 5);
			tempThread = (Thread) tempKeys.next(); //get the Thread that is a current key object
			HashMap tempPool = (HashMap) pools.get(tempThread); //Get the connection pool for this Thread
			HashMap lastUsed = (HashMap) tempPool.get(LAST_USED); //Get the Last Used list for this pool
			Iterator lastKeys = lastUsed.keySet().iterator();
			while(lastKeys.hasNext()) {
				ServletLogging.log("PSTConnect got last used", 5);
				String tempArchive = (String) lastKeys.next();
				// The entry expires once last use plus expire is before now. For example, 60000 ms
				// after its last use.
				if(((Date) lastUsed.get(tempArchive)).getTime() + expire < new Date().getTime()) {
					ServletLogging.log("PSTConnect Clearing Cached connection for: " + tempArchive + " on thread " + tempThread + ":" + Thread.currentThread());
					Connection c = (Connection) tempPool.get(tempArchive);
					try {
						if (c != null) {
							ServletLogging.log("PSTConnect Closing Connection",2);
							c.close();
						} else {
							ServletLogging.log("PSTConnect Connection was null",2);
						}
					} catch (SQLException sqle) {
						ServletLogging.log(new Date().getTime() + ":" + Thread.currentThread() + ": " + "close connection failed for " + tempArchive,sqle);
						sqle.printStackTrace();
					}
					// Both maps are cleared, the last-used one through its iterator, to avoid
					// ConcurrentModificationException.
					tempPool.remove(tempArchive);
					lastKeys.remove();
					doGC = true;
				}
			}
			// The pool of a thread with no connections left is dropped through the outer iterator.
			if(lastUsed.isEmpty()) tempKeys.remove(); //Drop the pool of a Thread that has no connections left
		}
		if( doGC ) System.gc();//Do Garbage Collection after freeing all ready Archives
	}


}
