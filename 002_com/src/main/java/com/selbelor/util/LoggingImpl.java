/*
 * Routes log calls to Logging or to ServletLogging, as chosen by init and kept in the static
 * LOG_CLASS. Each log overload tests that field and forwards its arguments to the chosen class.
 * Until init runs, LOG_CLASS matches neither constant, so calls go to ServletLogging.
 */
package com.selbelor.util;

import javax.servlet.ServletContext;

public class LoggingImpl
{
	  private static final String SCCS =
	  "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/util/LoggingImpl.java,v 1.2 2005/09/27 20:28:19 devuser Exp $";

	  
	public static final String DEFAULT_LOG_CLASS    ="com.selbelor.util.Logging";
	public static final String DEFAULT_WEBLOG_CLASS  ="com.selbelor.util.ServletLogging";
		
		private static String LOG_CLASS="";
		
		public static void init() {
			init(DEFAULT_LOG_CLASS, null);
		}
		
		/**
		 * Any logclass other than DEFAULT_WEBLOG_CLASS, null included, selects Logging; only the
		 * web choice stores servletContext.
		 */
		public static void init(String logclass, ServletContext servletContext) {
			
			if (DEFAULT_WEBLOG_CLASS.equals(logclass)) {
				LOG_CLASS = DEFAULT_WEBLOG_CLASS;
		   		//The servlet context
			ServletLogging.setServletContext(servletContext);
			}
			else {
			LOG_CLASS=DEFAULT_LOG_CLASS;
			}
		}
		
		
		public static void log(String msg){
	  	// Comparing strings with == works here because LOG_CLASS is only ever assigned one of the
	  	// two constants themselves.
	  	if (LOG_CLASS== DEFAULT_LOG_CLASS) {
	  		Logging.log(null,null,msg,Logging.ALERT);
	  	}
	  	else {
	  		ServletLogging.log(msg,Logging.ALERT);
	  	}
	  }
	  public static void log(String msg, Throwable t){
	  	if (LOG_CLASS== DEFAULT_LOG_CLASS) {
	  		// Logging.log takes an Exception, so a Throwable that is not one, such as an Error, is
	  		// wrapped in a new Exception; null passes through.
	  		Logging.log(null,null,msg,Logging.ALERT,
	  			(t==null || t instanceof Exception) ? (Exception)t : new Exception(t));
	  	}
	  	else {
	  		ServletLogging.log(msg,t);
	  	}
	  }
	  public static void log(String msg, int i ){
	  	if (LOG_CLASS== DEFAULT_LOG_CLASS) {
	  		Logging.log(null,null, msg, i);
	  	}
	  	else {
	  		ServletLogging.log(msg, i);
	  	}
	  }
	  public static void log( Object obj, String method, Object msg, int level, Exception e ){
	  	if (LOG_CLASS== DEFAULT_LOG_CLASS) {
	  		Logging.log(obj, method, msg, level, e);
	  	}
	  	else {
	  		ServletLogging.log(obj, method, msg, level, e);
	  	}
	  }
	  
	  public static void log( Class class1, String method, Object msg, int level, Exception e ){
	  	if (LOG_CLASS== DEFAULT_LOG_CLASS) {
	  		Logging.log (class1, method, msg, level, e);
	  	}
	  	else {
	  		ServletLogging.log (class1, method, msg, level, e);
	  	}
	  }

}
