/*
 * Single shared entry point that forwards connection fetching, result freeing and cache sweeping
 * to either the ODBC connector or the data-access connector. The choice is made once, by the first
 * getConnector(String) call. Passing PSTAFConnector's full class name selects ODBC, any other name
 * selects PSTConnect, and later names are ignored. FlushPool and other callers then use
 * getConnector(), which throws until that first call has happened.
 */
package com.jalnotor.datasource;

import java.sql.Connection;
import java.sql.ResultSet;

public class PSTConnector {
    public final static String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/PSTConnector.java,v 1.4 2007/12/10 21:45:16 devuser Exp $";
    
    private static PSTConnector psc = null;
    private static boolean ODBC = false;
    
    private final static String ODBCCLASS = "com.jalnotor.datasource.PSTAFConnector";
    
    private PSTConnector(String className) {
        //Do Nothing
    }
    
    /**
     * For use in a Servlet to Specify the Driver to be Used
     */
    public static PSTConnector getConnector(String className) {
        // The first call fixes both the instance and the ODBC flag; a null className on that first
        // call throws from equals.
        if(psc == null) {
            psc = new PSTConnector(className);
            ODBC = className.equals(ODBCCLASS);
        }
        return psc;
    }

    /**
     * Returns the connector set up by getConnector(String); throws if it was not set up yet.
     */
    public static PSTConnector getConnector() throws NullPointerException {
        if(psc != null) {
            return psc;
        }
        
        throw new NullPointerException("Must be instialized with method getConnector(String class_name)");
    }
    
    /**
     * This always delegates to PSTAFConnector, whichever connector is selected.
     */
    public ResultSet freeResults(ResultSet piResults) {
        return PSTAFConnector.freeResults(piResults); 
    }
    
    public Connection getConnection(String  dataSrc
                              ,String directory
                              ,String archiveGUID
                              ,String subset
                              ,String collection
            ,boolean collectionMode
            ,boolean useIBMDriver) {
        
        Connection con = null;
    
        if(ODBC) {
            // The ODBC path has no collection mode or driver choice: subset goes in the server
            // position and collection in the ignored user-ID position.
            con = PSTAFConnector.getConnection(dataSrc, directory, archiveGUID, subset, collection);
        } else {
            con = PSTConnect.getConnection(dataSrc, archiveGUID, subset, collection, collectionMode, useIBMDriver);
        }
        
        return con;
    }
    
    public Connection getConnection(String  dataSrc
            ,String directory
            ,String archiveGUID
            ,String subset
            ,boolean useIBMDriver) {
        
        Connection con = null;
    
        if(ODBC) {
            // Subset again fills the server slot, and the directory is used only on the ODBC path.
            con = PSTAFConnector.getConnection(dataSrc, directory, archiveGUID, subset, null);
        } else {
            con = PSTConnect.getConnection(dataSrc, archiveGUID, subset, useIBMDriver);
        }
        
        return con;
    }
    
    public Connection getConnection(String userId, String connect) {
        Connection con = null;
        
        if(ODBC) {
            con = PSTAFConnector.getConnection(userId, connect);
        } else {
            con = PSTConnect.getConnection(userId, connect);
        }
        
        return con;
    }
    
    public void cleanCache() {
        
        if(ODBC) {
            PSTAFConnector.cleanCache();
        } else {
            PSTConnect.cleanCache();
        }
        
    }
    
    public void cleanCache(long expireTime) {
        
        if(ODBC) {
            PSTAFConnector.cleanCache(expireTime);
        } else {
        	PSTConnect.cleanCache(expireTime);
        }
        
    }

    public void setConnectionExpire(long expire) {
        
        // Writes the selected connector's expiry field directly; the no-argument cleanCache reads
        // it.
        if(ODBC) {
            PSTAFConnector.connectionExpire = expire;
        } else {
        	PSTConnect.connectionExpire = expire;
        }
        
    }
    
    public static boolean isODBC() {
        return ODBC;
    }

}
