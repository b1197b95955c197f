package com.selbelor.util;

import javax.servlet.ServletContext;

/**
 * This class implements static logging methods that output
 * using the ServletContext.log() method.
 * 
 * All methods fall back to System.out when no ServletContext
 * has been set.
 */
public class ServletLogging extends Logging {
	private static final String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/selbelor/util/ServletLogging.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";
	/**
	 * This context is shared by all static calls. While it is null, output goes to System.out.
	 */
	protected static ServletContext sc = null;

	public static void setServletContext(ServletContext sc) {
		ServletLogging.sc = sc;
	}
	/**
	 * Log a message to the output stream at the ALERT level
	 * This to maintain compatibility with the ServletContext.log interface
	 * @param message string that contains the message to output
     */
	public static void log(String message) {
		log(message, Logging.ALERT);
	}
	/**
	 * Log a message to the output stream with the associated exception 
	 * This to maintain compatibility with the ServletContext.log interface
	 * @param message string that contains the message to output
	 * @param e exception to output
     */
	public static void log(String message, Throwable e) {
		// There is no level argument here, so the message is written whenever the threshold is
		// above EMERG. The System.out fallback drops the throwable.
		if (Logging.getLevel() > Logging.EMERG) {
			if (sc != null)
				sc.log(Thread.currentThread() + ": " + message, e);
			else
				System.out.println(Thread.currentThread() + ": " + message);
		}
	}
	/**
	 * Log a message to the output stream at the specified level 
	 * @param message string that contains the message to output
	 * @param level level to output log at (the level is relative, higher number output to a lower lever) 
     */
	public static void log(String message, int level) {
		// This uses the same rule as Logging: the message is written only when level is at or
		// below the threshold.
		if (Logging.getLevel() >= level) {
			if (sc != null)
				sc.log(Logging.getCurrentDate() + ":" + Thread.currentThread() + ": " + 
						 message);
			else
				System.out.println(Logging.getCurrentDate() + ":" + Thread.currentThread() + ": " + 
						 message);
		}
	}
	/**
	 * Log a message to the ServletContext. Proprogate the Thread.currentThread for
	 * multiple thread identification
	 * @param object object to be logged
	 * @param methodName method name to output in trace
	 * @param message additional message string
	 * @param level level to value to log at 
	 * @param e exception to trace
     */
	public static void log(Object object, String methodName, Object message, int level, Exception e) {
		// The per-level streams from Logging are not used here. Everything goes to the context or
		// to System.out.
		if (Logging.getLevel() < level)
			return;
		Class cls = null;
		if (object != null)
			cls = object.getClass();
	    // This overload never writes the exception's message separately, whereas the Class
	    // overload does when the exceptions flag is on.
	    contextLog(Logging.constructMessage(cls, methodName, message, e));
	}
	
	public static void log(Class cls, String methodName, Object message, int level, Exception e) {
		if (Logging.getLevel() < level)
			return;
	    String messageText = "";
	    messageText = Logging.constructMessage(cls, methodName, message, e);
	    contextLog(messageText);
	    if (Logging.exceptions && e != null) { 
	        // Only the exception message is written, not its stack trace.
	        contextLog(e.getMessage());
	    }
	}

	private static void contextLog(String message) {
		if (sc != null)
			sc.log(message);
		else
			System.out.println(message);
	}
}
