/*
 * Sends log lines to the ServletContext given to setServletContext, or to System.out while none is
 * set. Messages are filtered by the level shared with Logging, and each message is dropped when
 * its level is above Logging.getLevel. The Object and Class overloads build the line with
 * Logging.constructMessage. The other overloads prefix the thread, and the int variant also
 * prefixes the current date.
 */
package com.selbelor.util;

import javax.servlet.ServletContext;

/**
 * @see Logging
 * ServletLogging is a set of static methods to handle simple logging to the ServletContext log
 */
public class ServletLogging extends com.selbelor.util.Logging
{
	  private static final String SCCS =
	  "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/util/ServletLogging.java,v 1.2 2005/08/25 14:12:47 devuser Exp $";

	  protected static ServletContext sc=null;

	  public static void setServletContext(ServletContext servletContext)
	  {
	    sc = servletContext;
	  }

	  public static void log(String str)
	  {
	    log(str, Logging.ALERT);
	  }
	  public static void log(String msg, Throwable t)
	  {
	    // This overload has no level parameter and logs whenever the current level is above EMERG,
	    // so level 0 silences it.
	    if (com.selbelor.util.Logging.getLevel() > Logging.EMERG)
	    {
	    if (sc!=null) {
	    	sc.log(Thread.currentThread()+": " + msg, t);
	    }
	    else {
	    	System.out.println(Thread.currentThread()+": "+msg);
	    }
	    }
	  }
	  public static void log(String msg, int level)
	  {
	    if( com.selbelor.util.Logging.getLevel() >= level )
	    	{
		    if (sc!=null) {
		    	sc.log(Logging.getCurrentDate() +":"+Thread.currentThread()+": " + msg);
		    }
		    else {
		    	System.out.println(Logging.getCurrentDate() +":"+Thread.currentThread()+": "+msg);
		    }
	    }
	  }

	  public  static void log( Object obj, String method, Object msg, int level, Exception e )
	  {
	    if( com.selbelor.util.Logging.getLevel() < level )
	    	return;

  		Class class1 = null;
  		if( obj != null ){
  		   class1 = obj.getClass();
  		}

	    contextLog(com.selbelor.util.Logging.constructMessage( class1, method, msg, e ));
	  }

	public  static void log( Class class1, String method, Object msg, int level, Exception e ){
		if( com.selbelor.util.Logging.getLevel() < level )
			return;
		String messageText = "";
		messageText = com.selbelor.util.Logging.constructMessage(class1,method,msg,e);
	    contextLog(messageText);
	    //print exceptions
	    if (com.selbelor.util.Logging.exceptions && e!=null) {
	    	contextLog(e.getMessage());
	    }
	}

	  private static void contextLog(String msg)
	  {
	    if (sc!=null) {
	    	sc.log(msg);
	    }
	    else {
	    	System.out.println(msg);
	    }
	  }
}
