/*
 * Runs a daemon thread that sleeps for one flush cycle, then asks the shared PSTConnector to sweep
 * idle cached connections, and repeats until quit() is called. PSTConnector.getConnector(String)
 * must have been called before the first sweep, or getConnector() throws and ends the thread.
 */
package com.jalnotor.datasource;

import com.selbelor.util.ServletLogging;

import java.util.Date;

public class FlushPool extends Thread {
	public static final String COPYRIGHT = "(C) Copyright Example Software 2007";
	public static final String SCCS="$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/datasource/FlushPool.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";
	private static volatile boolean isRunning = false;
    private static volatile boolean kill = false;
    /**
     * The default is 5 * 60000 ms, which is five minutes between sweeps.
     */
    private long cacheFlushCycle = 5 * 60000;
    
	public FlushPool() {
        this.setDaemon(true);
    }
	
    public void quit() {
        kill = true;
    }
    
    public void run() {
        ServletLogging.log("Starting FlushPool thread:" + Thread.currentThread());
        // The static flag lets only one loop run at a time; a second thread started while one runs
        // just logs and exits.
        if (!isRunning) {
            ServletLogging.log(new Date().getTime() + ":Running FlushPool thread:" + Thread.currentThread());

            isRunning = true;
            // The thread sleeps before it cleans, so the first sweep comes one cycle after start,
            // and an interrupt only cuts the current sleep short.
            do {
                try {
                    sleep(cacheFlushCycle);
                } catch (Exception e) {
                	//ignore
                }
                PSTConnector.getConnector().cleanCache();
            } while (!kill);
            // Both flags are reset, so a later FlushPool can start a fresh loop.
            isRunning = false;
            kill = false;
        }
        ServletLogging.log("Exiting FlushPool thread:" + Thread.currentThread());

    }
    
    public void setCacheFlushCycle(long cacheFlushCycle) {
        this.cacheFlushCycle = cacheFlushCycle;
    }
}
