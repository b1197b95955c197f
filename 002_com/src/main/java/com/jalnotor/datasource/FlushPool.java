package com.jalnotor.datasource;

import com.selbelor.util.ServletLogging;

import java.util.Date;

public class FlushPool extends Thread {

	public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/datasource/FlushPool.java,v 1.2 2005/08/25 14:11:30 jsmith Exp $";

	private static volatile boolean isRunning = false;
	private static volatile boolean kill = false;
	/**
	 * Milliseconds between cache cleans: 300000 = 5 * 60 * 1000.
	 */
	private long cacheFlushCycle = 300000; //sleep for 5 minutes

	/**
	 * This thread periodically clears the connection cache.
	 */
	public FlushPool() {
		// A daemon thread does not keep the JVM alive at shutdown.
		setDaemon(true);
	}

	/**
	 * Shutdown the Flush Pool
	 */
	public void quit() {
		kill = true;
	}

	/**
	 * This thread sleeps for a predefined time then wakes up to clear the cache.
	 * Only one started thread runs the loop at a time; it stops after quit() is called.
	 */
	public void run() {
		ServletLogging.log("Starting FlushPool thread:" + Thread.currentThread());
		// The flag is static, so a later FlushPool that finds it set logs and returns without
		// looping.
		if(!isRunning) {
			ServletLogging.log(new Date().getTime() + ":Running FlushPool thread:" + Thread.currentThread());
			isRunning=true;
			while(true) {
				try {
					sleep(cacheFlushCycle);
				} catch (Exception e) {
				}
				// PSTConnector.getConnector(String) must have been called first, otherwise
				// getConnector() throws NullPointerException and this thread ends.
				PSTConnector.getConnector().cleanCache();
	
				// kill is only checked after a sleep and a clean, so quit() takes effect up to one
				// cycle later.
				if(kill) {
					break;
				}
			}
			isRunning=false;
			// Both static flags are reset so a new FlushPool can run after quit().
			kill=false;
		}
		ServletLogging.log("Exiting FlushPool thread:" + Thread.currentThread());
	}

	public void setCacheFlushCycle(long cycle) {
		this.cacheFlushCycle = cycle;
	}


}
