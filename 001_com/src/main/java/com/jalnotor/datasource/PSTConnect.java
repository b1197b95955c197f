/*
 * Builds connect strings for a JDBC data-access driver from a data source, an archive GUID, an
 * optional subset and an optional collection, and caches the resulting connections per GUID and
 * connect string. The pool layout, the last-used timestamps and the idle sweep match
 * PSTAFConnector but use their own static maps. The static DRIVER name is shared state: the
 * builder methods switch it on useIBMDriver, and makeConnection loads whichever class was set
 * last.
 */
package com.jalnotor.datasource;

import com.selbelor.util.ServletLogging;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;

public class PSTConnect {
    public final static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTConnect.java,v 1.3 2007/12/10 21:45:16 devuser Exp $";
    
    /**
     * Each builder call with a useIBMDriver flag replaces this; cached connections are reused by
     * connect string, whichever driver was set.
     */
    private static String DRIVER = "com.ibm.optim.connect.jdbc.NvDriver";
    private static String DRIVER_URL  = "jdbc:attconnect:"  ;
    public static int POOL_SIZE= 1;
    private static String LAST_USED="LU";
    private static long EXPIRE = 1000*60*1;
    
    private static ServletContext sc = null;
    
    private static HashMap pools = new HashMap();
    protected static long connectionExpire = EXPIRE;
    private static int debug_level = 1;
    
    private String  archiveGUID = null;
    
    public static Connection getConnection(String dataSrc,String directory,String guid, String server) {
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
    	// As in PSTAFConnector, the pool key is the GUID fragment; this overload leaves DRIVER as
    	// the last builder set it.
    	return getConnection(guid,driverUrl + dataSrc + guid + server + directory);
    }
    
    public static synchronized Connection getConnection(String  dataSrc
                           ,String archiveGUID
            ,String subset
            ,String collection
            ,boolean collectionMode
            ,boolean useIBMDriver){
        String  collectFilter = null;
        String connectStr;
        String archGUID=null;
        String serverName=null;
        String selectedSubset=null;
        String selectedCollection=null;
        if (useIBMDriver)
            DRIVER = "com.ibm.optim.connect.jdbc.NvDriver";
        else 
            DRIVER = "com.attunity.jdbc.NvDriver";
        
        String driverUrl =  DRIVER_URL;

        // Null and empty GUIDs both lead to the same pool key and put an empty value in ARCV_GUID
        // or AF_IN.
        if (archiveGUID==null || archiveGUID.length()==0)
            archGUID = "";
        else
            archGUID = archiveGUID;
        
        if (dataSrc==null || dataSrc.length()==0)
            serverName= "";
        else
        	serverName = dataSrc;

        // Only null drops the subset; an empty subset still puts a lone semicolon after the
        // slashes.
        if (subset==null){
            selectedSubset = "";
        }
        else{
            selectedSubset= subset + ";";
         }
        
        if (collection == null || collection.length()==0)
            selectedCollection = "";
        else
        	selectedCollection = collection;

         //build the server param to connect with attunity
        String serverParm;
        
        if (collectionMode){
            collectFilter= ";DsnConfig=" + serverName +"(COLLECTION=" + selectedCollection + ",PST_AF_SUBSET=AF_IN(" + archGUID+ "))";
           }
        else
            collectFilter= ";DsnConfig=" + serverName + "(ARCV_GUID=" + archGUID + ")";

        serverParm =  "//" + selectedSubset + "DefTdpName=" + serverName + collectFilter;
        
        connectStr = driverUrl + serverParm;
        return getConnection(archGUID, connectStr);
    }
    
    public static synchronized Connection getConnection(String dataSrc, String archiveGUID,String subset,boolean useIBMDriver){
        String archGUID=null;
        if (useIBMDriver)
            DRIVER = "com.ibm.optim.connect.jdbc.NvDriver";
        else 
            DRIVER = "com.attunity.jdbc.NvDriver";
        
        String driverUrl =  DRIVER_URL;
        if (archiveGUID==null || archiveGUID.length()==0)
            archGUID = "";
        else
            archGUID = archiveGUID;
        
        if (dataSrc==null || dataSrc.length()==0)
            dataSrc= "";

        if (subset==null)
            subset = "";
        else    
            subset = subset + ";";
      
        return getConnection (archGUID
                ,driverUrl + "//" + subset + "DefTdpName=" + dataSrc + ";DsnConfig=" + dataSrc + "(ARCV_GUID=" + archGUID +")");
    }

    /**
     * Returns the cached connection for this key and connect string, or makes and caches a new
     * one; a failed connect caches null, so the next call retries.
     */
    public static synchronized Connection getConnection(String userId,String connect) {
        Connection con = null;
        Object key = userId;
        Object connectName = connect;
        
        // Check and see if we already have a connection cached
        HashMap pool = (HashMap)pools.get(key);
        HashMap lastUsed = null;
        
        if(pool != null) {
            // This is logged whenever the pool exists, even if this connect string is not in it
            // yet.
            ServletLogging.log("Reusing Connection",5);
            // Check and see if we already have a connection
        	con = (Connection)pool.get(connectName);
        } else {
            // Create the pool if one is not around
            pool = new HashMap();
            lastUsed = new HashMap();
            pool.put(LAST_USED, lastUsed);
            pools.put(key, pool);
        }
        
        if (con == null) {
            ServletLogging.log("Creating a Connection.", 4);
            ServletLogging.log("connect =" + connect, 5);
            
            ServletLogging.log("Creating Connection", 5);
            con = makeConnection(connect);
            //add the result to cache
            pool.put(connectName, con);        
        }
        //Update the Date
        lastUsed = (HashMap)(pool.get(LAST_USED));
        // Refreshing the timestamp on every hand-out keeps a connection that is fetched at least
        // once per expiry period from being swept.
        lastUsed.put(connectName,new Date());
        return con;
    }
    
    /**
     * Loads the currently selected DRIVER class before connecting; on a SQL or class-loading
     * failure it logs, prints the chained SQL exception as well, and returns null.
     */
    private static Connection makeConnection(String connect) {
    	Connection con =null;
        try {
            Class.forName(DRIVER);
            ServletLogging.log("TIMER Start: PSTConnect creating Connection:"+ ServletLogging.getCurrentDate(), 5);
            con = DriverManager.getConnection(connect);
            ServletLogging.log("TIMER Stop: PSTConnect got Connection:" + ServletLogging.getCurrentDate(), 5);
        } catch(SQLException e) {
            ServletLogging.log("SQL Exception in PSTConnect.makeConnection.: " + connect, e);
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
    
    public static void cleanCache() {
    	cleanCache(connectionExpire);
    }
    
    /**
     * Closes and removes connections idle longer than expire ms by comparing last + expire against
     * now with a strict less-than, so a connection exactly expire ms old is kept.
     */
    public static synchronized void cleanCache(long expire) {
        Object key;
        Iterator itr = pools.keySet().iterator();
        Object connectKey;
        HashMap pool;
        
        boolean found = false;
        HashMap lastUsed = null;
        Date last = null;
        
        //Loop on what pools we have
        while(itr.hasNext()) {
            
            key = itr.next();
            pool = (HashMap)pools.get(key);
            Connection con;
            
            
            lastUsed = (HashMap)pool.get(LAST_USED);
            
            // Loop on the last used list
            Iterator lastUsedItr = lastUsed.keySet().iterator();
            
            while(lastUsedItr.hasNext()) {
                
                ServletLogging.log("PSTConnect got last used", 5);
                
                connectKey = lastUsedItr.next();
                last = (Date)lastUsed.get(connectKey);
                
                // Do we need to expire it
                if(((last.getTime() + expire) < (new Date()).getTime()))   {
                    ServletLogging.log("PSTConnect Clearing Cached connection for: " + connectKey + " :" + Thread.currentThread());
                    // Remove it from the system
                    con = (Connection)pool.get(connectKey);
                    try {
                    	if(con != null) {
                            ServletLogging.log("PSTConnect Closing Connection" ,2 );
                            con.close();
                        } else {
                            // A null entry comes from a failed connect that was cached, and it is
                            // still removed below.
                            ServletLogging.log("PSTConnect Connection was null" ,2);
                        }
                        
                    } catch (SQLException e) {
                        ServletLogging.log((new Date()).getTime() + ":" + Thread.currentThread()+ ": "+ "close connection failed for " + connectKey ,e);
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
            // Garbage collection is requested only after at least one connection was dropped.
            System.gc();
        }

    }
}
