package com.selbelor.util;

import javax.servlet.ServletContext;

/**
 * This class implements a static logging method that will 
 * forward each log call either to Logging or to ServletLogging.
 * 
 * Which class is used depends on the STATIC setting of the
 * LOG_CLASS variable, which is set through init().
 */
public class LoggingImpl {
	private static final String SCCS = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/selbelor/util/LoggingImpl.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";
	public static final String DEFAULT_LOG_CLASS = "com.selbelor.util.Logging";
	public static final String DEFAULT_WEBLOG_CLASS = "com.selbelor.util.ServletLogging";
	
	// This is a switch matter to determine which class we will 
	// call to utilize for logging; set by init()
	private static String LOG_CLASS = "";

	/**
	 * With no arguments, init selects plain Logging.
	 */
	public static void init() {
		init(DEFAULT_LOG_CLASS,null);
	}

	/**
	 * Any className other than the servlet class, including null, selects Logging. The context is
	 * stored only for the servlet choice.
	 */
	public static void init(String className, ServletContext sv) {
		if (DEFAULT_WEBLOG_CLASS.equals(className)) {
			LOG_CLASS = DEFAULT_WEBLOG_CLASS;
			ServletLogging.setServletContext(sv);
		} else {
			LOG_CLASS = DEFAULT_LOG_CLASS;
		}
	}
	
	/**
	 * Log a message to the output stream at the basic level 
	 * @param message string that contains the message to output
	 */
	public static void log(String message) {
		// The == comparison works because LOG_CLASS only ever holds one of the two constants or
		// the initial "". Before init() is called, every call therefore goes to ServletLogging.
		if (LOG_CLASS == DEFAULT_LOG_CLASS) {
		    // ALERT (1) is written at any threshold above EMERG.
		    Logging.log(null, null, message, Logging.ALERT);
		} else {
		    ServletLogging.log(message, Logging.ALERT);
		}
	}
	/**
	 * Log a message to the output stream at the basic level with return exception
	 * @param message string that contains the message to output
	 * @param exception to output to log for review
	 */
	public static void log(String message, Throwable exception) {
		if (LOG_CLASS == DEFAULT_LOG_CLASS) {
		    // Logging.log takes an Exception, so any other Throwable is wrapped in one. A null
		    // value passes through as null.
		    Logging.log(null, null, message, Logging.ALERT,
		        (exception == null || exception instanceof Exception) ? (Exception) exception : new Exception(exception));
		} else {
		    ServletLogging.log(message, exception);
		}
	}
	/**
	 * Log a message to the output stream at the specified level 
	 * @param message string that contains the message to output
	 * @param level level to output log at (the level is relative, higher number output to a lower lever) 
     */
	public static void log(String message, int level) {
		if (LOG_CLASS == DEFAULT_LOG_CLASS) {
		    Logging.log(null, null, message, level);
		} else {
		    ServletLogging.log(message, level);
		}
	}
	/**
	 * Log a message to the output stream at the specified level. Propagate the Thread.currentThread for
	 * multiple thread identification
	 * @param object object to be logged
	 * @param methodName method name to output in trace
	 * @param message additional message string
	 * @param level level to value to log at 
	 * @param e exception to trace
     */
	public static void log(Object object, String methodName, Object message, int level, Exception e) {
		if (LOG_CLASS == DEFAULT_LOG_CLASS) {
		    Logging.log(object, methodName, message, level, e);
		} else {
		    ServletLogging.log(object, methodName, message, level, e);
		}
	}
	
	public static void log(Class cls, String methodName, Object message, int level, Exception e) {
	    if (LOG_CLASS == DEFAULT_LOG_CLASS) {
	        Logging.log(cls, methodName, message, level, e);
	    } else {
	        ServletLogging.log(cls, methodName, message, level, e);
	    }
	}
}
