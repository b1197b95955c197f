/*
 * Caches ODBC bridge connections in a two-level static map: a pool key selects a pool, and the
 * full connect string selects a connection inside it. Each pool also holds, under the LAST_USED
 * key, a map from connect string to the time that connection was last handed out. getConnection
 * refreshes that time, and cleanCache closes and drops connections idle longer than the expiry.
 * Both methods are synchronized on the class, so a sweep cannot run while a connection is being
 * fetched or cached.
 */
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

public class PSTAFConnector {
    public final static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTAFConnector.java,v 1.7 2007/12/10 21:45:16 devuser Exp $";
    private final static String DRIVER= "sun.jdbc.odbc.JdbcOdbcDriver";
    private static String DRIVER_URL  = "jdbc:odbc:";
    public static int POOL_SIZE= 1;
    private static String LAST_USED="LU";
    private static long EXPIRE = 1000*60*1;
    
    private static HashMap pools = new HashMap();
    protected static long connectionExpire = EXPIRE;
    
    private String  archiveGUID = null;
    
    /**
     * Closes the result set and then its statement. It returns null when both close, and returns
     * the argument unchanged when it was null or a close failed, so callers can write rs =
     * freeResults(rs).
     */
    public static ResultSet freeResults(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                Statement  stmt = resultSet.getStatement();
    
                resultSet.close();
                stmt.close();
                resultSet = null;
                ServletLogging.log("freeResults succeeded.", 4);
            } catch (SQLException se) {
                ServletLogging.log("SQL Exception:" + se.getMessage(), se);
            }
        }
        return resultSet;
    }
    
    /**
     * Builds the ODBC connect string and returns a cached or new connection.
     * The userID argument is not used.
     */
    public static Connection getConnection(String dataSrc,String directory,String guid, String server, String userID) {
    	String driverUrl = DRIVER_URL;
    	if(guid != null) {
    		guid = ";GUID=" + guid;
    	} else {
    		guid = "";
    	}
        if(directory != null) {
            directory = ";Directory=" + directory;
        } else {
            directory = "";
        }
        if(server != null) {
        	server = ";SERVER=" + server;
        } else {
        	server = "";
        }
    	// The pool key is the GUID fragment; e.g. dataSrc DS, guid G, server S and directory D
    	// give the connect string jdbc:odbc:DS;GUID=G;SERVER=S;Directory=D, pooled under ;GUID=G.
    	return getConnection(guid,driverUrl + dataSrc + guid + server + directory);
    }
    
    public static synchronized Connection getConnection(String userId,String connect) {
        Connection con = null;
        Object key = userId;
        Object connectName = connect;
        // Check and see if we already have a connection cached
        HashMap pool = (HashMap)pools.get(key);
        HashMap lastUsed = null;
        
        if(pool != null) {
            // Check and see if we already have a connection
        	con = (Connection)pool.get(connectName);
        } else {
            // Create the pool if one is not around
            pool = new HashMap();
            lastUsed = new HashMap();
            pool.put(LAST_USED, lastUsed);
            pools.put(key, pool);
        }
        
        // A null from makeConnection is cached as it is, so the next call for the same string
        // finds null and tries to connect again.
        if (con == null) {
            ServletLogging.log("Creating a Connection.", 4);
            ServletLogging.log("connect =" + connect, 5);
            
            con = makeConnection(connect);
            //add the result to cache
            pool.put(connectName, con);        
        }
        //Update the Date
        lastUsed = (HashMap)(pool.get(LAST_USED));
        // Every hand-out, cached or new, restarts the idle clock that cleanCache checks.
        lastUsed.put(connectName,new Date());
        return con;
    }
    
    public static void cleanCache() {
    	cleanCache(connectionExpire);
    }
    
    /**
     * Closes and removes each connection whose last hand-out is more than expire ms old; e.g. with
     * expire 60000, a connection last used at 1000 ms is kept at 61000 and dropped at 61001.
     */
    public static synchronized void cleanCache(long expire) {
        Object key;
        Iterator itr = pools.keySet().iterator();
        Object connectKey;
        HashMap pool;
        
        boolean found = false;
        HashMap lastUsed = null;
        Date last = null;
        
        ServletLogging.log("ACEConnection.cleanCache() Called. Expire=" + expire, 2);
        
        //Loop on what pools we have
        while(itr.hasNext()) {
            
            key = itr.next();
            pool = (HashMap)pools.get(key);
            Connection con;
            
            
            lastUsed = (HashMap)pool.get(LAST_USED);
            
            // Loop on the last used list
            Iterator lastUsedItr = lastUsed.keySet().iterator();
            
            while(lastUsedItr.hasNext()) {
                connectKey = lastUsedItr.next();
                last = (Date)lastUsed.get(connectKey);
                
                // Do we need to expire it
                if(((last.getTime() + expire) < (new Date()).getTime()))   {
                    ServletLogging.log("Clearing Cached connection for: " + connectKey + " on " + key + ":" + Thread.currentThread());
                    // Remove it from the system
                    con = (Connection)pool.get(connectKey);
                    try {
                    	if(con != null){
                    		con.close();
                    	}
                    } catch (SQLException e) {
                        ServletLogging.log(PSTAFConnector.class,"cleanCache",Logging.getCurrentDate() + ":" + Thread.currentThread() + ": " + "close connection failed for " + connectKey + ":Reason:" + e.getMessage() ,8);
                        e.printStackTrace();
                    }
                    pool.remove(connectKey);
                    //Remove from our loop
                    lastUsedItr.remove();
                    found = true;
                }
            }
        }
        if(found) {
            // Garbage collection is requested only when at least one connection was dropped.
            System.gc();
        }

    }

    public static void setConnectionExpire(long expire) {
        connectionExpire = expire;
    }
    
    /**
     * Loads the bridge driver class on every call; when loading or connecting fails, it logs the
     * error and returns null.
     */
    private static Connection makeConnection(String connect) {
    	Connection con  = null;
        try {
            Class.forName(DRIVER);
            ServletLogging.log("TIMER Start: creating Connection.", 5);
            con = DriverManager.getConnection(connect);
            ServletLogging.log("TIMER Stop: got Connection.", 5);
        } catch(SQLException e) {
            ServletLogging.log("SQL Exception in makeConnection.: " + connect, e);
            e.printStackTrace();
            if(e.getNextException() != null) {
                e.getNextException().printStackTrace();
            }
            con = null;
        } catch(ClassNotFoundException e1) {
            ServletLogging.log("Class not found : " + e1.getMessage(), e1);
            e1.printStackTrace();
            con = null;
        }
        
        return con;
    }
}
