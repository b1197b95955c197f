package com.selbelor.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging is a set of static methods to handle simple logging to standard output streams.
 *
 * Levels are defined as follows:
 * Emergency(0) 	- System is unusable, logged even if logging level is set to zero.
 * ALERT(1) 		- Action must be taken immediately.
 * CRITICAL(2) 		- Critical conditions, such as hard device errors.
 * ERROR(3)			- Error conditions.
 * WARNUNG(4) 		- Warning conditions, such as deprecated usage.
 * NOTICE (5) 		- Normal but significant condition.
 * INFO(6) 			- Informational messages, such as: Method a() called by class Abc.
 * DEBUG(7) 		- Debug level messages.
 * DEBUG1(8) 		- General data tracking messages.
 * DEBUG2(9)	 	- Fine grained data tracking messages, such as: method a() variable var1= x.
 * <p>
 * To use & output to a different stream, call setOutput and pass:
 * System.err, System.out, PrintStream, or a file name, for example:
 * Logging.setOutput(Logging.NOTICE, "Notice.out");
 * <p>
 * Non-static methods are included to conform with the general "logger" style use case.
 * To use: Create an instance of Logging and optionally set the default level,
 * then call emerg, alert, crit, or err etc.
 * Example level 6 usage of a non static instance:
 * Logging log = new Logging(6);
 * log.info(this,"myMethod",someMsgObj);
 * <p>
 * log can be used in other non static methods of "this" object at the level originally set.
 * ex. Call log.emerg in a main without calling setLevel and the default level of 7 will be used.
 * <p>
 * The static methods can be called directly for more ad hoc uses, for example:
 * Logging.debug2("myclassname","myclassmethod1","Method myclassmethod1 start.");
 */
public class Logging {
	public static final String Sccs =
		"$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/util/Logging.java,v 1.4 2005/08/05 20:10:07 devuser Exp $";

	/**
	 * Println exceptions and stack traces
	 */
	protected static boolean exceptions	= true;
	
	/**
	 * Current logging level see Level definitions
	 */
	protected static int level 			= Logging.DEBUG;

	/**
	 * Keep track of file based output streams
	 */
	private static String fileoutputs[]	= new String[Logging.MAX_LEVELS];
	
	/**
	 * Default is all System.err, output streams may be set individually.
	 */
	private static PrintStream outputs[]= { System.err,
											System.err,
											System.err,
											System.err,
											System.err,
											System.err,
											System.err,
											System.err,
											System.err,
											System.err };
	/**
	 * Alert level logging, action must be taken immediately.
	 */
	public static final int ALERT 		= 1;
	/**
	 * Messages at this level or below always go to System.err, whatever the current level.
	 */
	public static final int ERRORS 		= -1;
	/**
	 * Emergency level logging, system is unusable.
	 */
	public static final int EMERG 		= 0;
	/**
	 * Critical conditions, such as hard device errors.
	 */
	public static final int CRIT		= 2;
	/**
	 * Error level logging.
	 */
	public static final int ERR 		= 3;
	/**
	 * Warning conditions, such as deprecated usage.
	 */
	public static final int WARN 		= 4;
	/**
	 * Notice level logging.
	 */
	public static final int NOTICE 		= 5;
	/**
	 * Informational level logging.
	 */
	public static final int INFO 		= 6;
	/**
	 * Debug level logging.
	 */
	public static final int DEBUG 		= 7;
	/**
	 * General data tracking
	 */
	public static final int DEBUG1 		= 8;
	/**
	 * Fine grained data tracking
	 */
	public static final int DEBUG2 		= 9;
	/**
	 * Number of logging levels.
	 */
	public static final int MAX_LEVELS	= 10;
	
	/**
	 * Test code, note setLevel does NOT affect outputs.
	 */
	public static void main( String[] argv ){
		// With no arguments, or with an unknown first argument, main does nothing.
		if( argv.length == 0 )
			return;
		if( argv[0].equals("-version") ) 
			Logging.getVersionChain();
		else if(argv[0].equals("-test") )
			new Logging().test();
	}
	/**
	 * Test by logging to methods above the current level
	 */
	public void test(){

		// Test for each logging level.
		Logging.emerg( this, "test", "Setting logging level to 0 EMERG.");
		// test1 changes the shared level. The emerg lines between calls still print, since
		// EMERG(0) passes any level of 0 or more.
		test1(Logging.EMERG);
		Logging.emerg( this, "test", "Setting logging level to 1 ALERT.");
		test1(Logging.ALERT);
		Logging.emerg( this, "test", "Setting logging level to 2 CRIT.");
		test1(Logging.CRIT);
		Logging.emerg( this, "test", "Setting logging level to 3 ERR.");
		test1(Logging.ERR);
		Logging.emerg( this, "test", "Setting logging level to 4 WARN.");
		test1(Logging.WARN);
		// CRIT and ERR name the same file, so ERR reuses the stream opened for CRIT. If
		// /root/test.out can't be opened, WARN stays on System.err and a warning is logged
		// instead.
		this.setOutput(   Logging.CRIT,   "test.out" );
		this.setOutput(   Logging.ERR,    "test.out" );
		this.setOutput(   Logging.WARN,   "/root/test.out" );
		Logging.emerg( this, "test", "Setting logging level to 5 NOTICE.");
		test1(Logging.NOTICE);

		Logging.emerg( this, "test", "Throwing & logging exception while exceptions is false.");
		try{
			throw new java.lang.Exception("This Exception intentionally thrown for testing");
		}
		catch(java.lang.Exception e){
			Logging.log( this, "test", "An exception", Logging.ALERT, e );
		}
		Logging.emerg( this, "test", "Setting exceptions to true.");
		setExceptions(true);
		Logging.emerg( this, "test", "Throwing & logging exception while exceptions is true.");
		try{
			throw new java.lang.Exception("This Exception intentionally thrown for testing");
		}
		catch(java.lang.Exception e0){
			Logging.log( this, "test", "An exception", Logging.ALERT, e0 );
		}
	}

	/** Test setting log levels */
	private void test1(int testlevel){
			// setLevel changes filtering only. Streams set with setOutput stay as they are.
			setLevel(testlevel);
			Logging.emerg   ( this, "test", "Logging with level 0" );
			Logging.alert   ( this, "test", "Logging with level 1" );
			Logging.crit    ( this, "test", "Logging with level 2" );
			Logging.err     ( this, "test", "Logging with level 3" );
			Logging.warn    ( this, "test", "Logging with level 4" );
			Logging.notice  ( this, "test", "Logging with level 5" );
			Logging.info    ( this, "test", "Logging with level 6" );
			Logging.debug   ( this, "test", "Logging with level 7" );
			Logging.debug1   ( this, "test", "Logging with level 8" );
			Logging.debug2   ( this, "test", "Logging with level 9" );
	}
	
	/**
	 * Instantiate this Logging object with a particular logging level.
	 * @param newlevel New level to use.
	 */
	public Logging(int newlevel ){
		// This sets the shared static level, so creating any instance changes filtering for every
		// caller, static or not.
		Logging.level = newlevel;
	}
	/**
	 * Instantiate this Logging object.
	 */
	public Logging(){
		// The default level, DEBUG(7), drops DEBUG1 and DEBUG2 messages.
		this(Logging.DEBUG);
	}
	public static boolean getExceptions(){
		return exceptions;
	}
	public static int  getLevel( ){
		return level;
	}
	/**
	 * Returns the PrintStream that this Class is using at the Level passed in.
	 * @param level 	Level to return the stream of.
	 */
	public static PrintStream getOutput( int level ){
		// level must be 0 to MAX_LEVELS-1. The configured stream is returned even when that level
		// is currently filtered out.
		return outputs[level];
	}
	/**
	 * Prints the version string.
	 */
	public static void getVersion(){
		System.out.println(Logging.Sccs);
	}
	/**
	 * Prints the version string.
	 */
	public static void getVersionChain(){
		System.out.println(Logging.Sccs);
	}
	/**
	 * Log a message at the given level along with an Exception and exception text.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 * @param level Level to log at.
	 * @param e Exception to be logged.
	 */
	public static void log(Object obj, String method, Object message, int level, Exception e ){
		Class	class1 		= null;

		// A null stream means the level is filtered out, and nothing is printed.
		PrintStream ps  = getOutputStream(level);
		if(ps != null ){
			// A null obj is logged as "Class UnKnown".
			if( obj != null )
				class1 = obj.getClass();
			
			ps.println( constructMessage( class1, method, message, e ) );
			/** Print Exceptions */
			if( exceptions && e != null ){
				// The stack trace goes to the same stream, right after the message line, which
				// already holds e.toString().
				e.printStackTrace(ps);
			}
			ps.flush();
		}
	}
	/**
	 * Log a message at the given level.
	 * @param class1 Class to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 * @param level Level to log at.
	 */
	public static void log( Class class1, String method, Object message, int level ){
		// The null literal selects the five-argument Class overload.
		Logging.log( class1, method, message, level, null );
	}
	/**
	 * Log a message at the given level along with an Exception and exception text.
	 * @param class1 Class to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 * @param level Level to log at.
	 * @param e Exception to be logged.
	 */
	public static void log( Class class1, String method, Object message, int level, Exception e ){
		PrintStream ps  = getOutputStream(level);
		if(ps != null ){
			ps.println( constructMessage( class1, method, message, e ) );
			/** Print Exceptions */
			if( exceptions && e != null ){
				e.printStackTrace(ps);
			}
		}
	}
	/**
	 * Log a message at the given level.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 * @param level Level to log at.
	 */
	public static void log(Object obj, String method, Object message, int level ){
		Logging.log(obj, method, message, level, null);
	}

	/**
	 * Log an alert level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void alert(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.ALERT, null);
	}
	/**
	 * Log a critical level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void crit(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.CRIT, null);
	}
	/**
	 * Log a debug level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void debug(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.DEBUG, null);
	}
	/**
	 * Log a debug1 level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void debug1(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.DEBUG1, null);
	}
	/**
	 * Log a debug2 level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void debug2(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.DEBUG2,null);
	}
	/**
	 * Log an emergency level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void emerg(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.EMERG,null);
	}
	/**
	 * Log an error level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void err(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.ERR,null);
	}
	/**
	 * Log a warn level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void warn(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.WARN,null);
	}
	/**
	 * Log an info level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void info(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.INFO,null);
	}
	/**
	 * Log a notice level message.
	 * @param obj Object to get the class name from.
	 * @param method Method name of the method makeing the call.
	 * @param message Message text.
	 */
	public static void notice(Object obj, String method, Object message ){
		Logging.log(obj, method, message, Logging.NOTICE,null);
	}
	/**
	 * Set the logging level and reset that level's output stream to System.err,
	 * note this does NOT affect Exception output.
	 * @param i the level to which to set the default System.err output.
	 */
	public static void setOutput(int i ){
		// Besides resetting the stream, this also sets the global logging level to i.
		Logging.level = i;
		outputs[i] = System.err;
		// Clearing the name keeps checkFileOutputs from matching this slot to its old file.
		fileoutputs[i] = null;
	}
	/**
	 * Set a particular level to a specific PrintStream
	 */
	public static void setOutput(int level, PrintStream ps ){
		outputs[level] = ps;
		// A stream passed in directly is not tracked by file name, so later file lookups never
		// return it.
		fileoutputs[level] = null;
	}
	/**
	 * Set a particular level to send output to a specific file.
	 * @param level
	 * @param filename
	 */
	public static void setOutput(int level, String filename ){
		
		// Check to see if we alread have a PrintStream for this file.
		PrintStream ps = checkFileOutputs( filename );
		
		// Levels naming the same file share one PrintStream. A second FileOutputStream on that
		// name would truncate the file and give it two independent writers.
		if( ps == null ){
			try{
				// NO Make a new one.
				FileOutputStream fos = new FileOutputStream( filename );
				ps = new PrintStream( fos );
			}
			catch( Exception e ){
				ps = System.err;
				// The null first argument resolves to the Class overload, the more specific type,
				// so the entry reads "Class UnKnown". This warning passes the WARN filter, so it
				// is dropped when the level is below 4.
				Logging.log(null,"Logging.setOutput: Could not open file: "+filename, " defaulting "
					        +"to standard error.",Logging.WARN,e );
				// A name that failed to open is not registered, so a later call with that name
				// tries to open it again instead of matching System.err.
				filename = null;
			} 
		}
		// fileoutputs and outputs stay paired by index. checkFileOutputs returns outputs[i] for a
		// name found at fileoutputs[i].
		fileoutputs[level] = filename;				// Register the name.
		outputs[level]     = ps;					// Register the PrintStream.
	}
	/**
	 * Set the logging level
	 */
	public static void setLevel( int newlevel ){
		level = newlevel;
	}
	/**
	 * True -> print exceptions to output stream
	 */
	public static void setExceptions( boolean whether ){
		exceptions = whether;
	}
	/**
	 * Return a human readable date string for the given date.
	 * @param dfmt Date format flag, 1 to 7, any other value gives "MM/dd/yy HH:mm"
	 * @param d Date to format.
	 */
	public static String getCurrentDate( int dfmt, Date d){
	    // SimpleDateFormat uses the JVM's default time zone and locale. A fresh formatter is built
	    // on each call, because that class is not meant to be shared across threads.
	    String pattern = "MM/dd/yy HH:mm";
		switch( dfmt ){
			case 1:
				pattern = "yyyyMMdd HH:mm";
				break;
			case 2:
				pattern = "yyyy-MM-dd HH-mm-ss.SSS";
				break;
			case 3:
				pattern = "yyyyMMdd";
				break;
			case 4:
				pattern = "yyyy-MM-dd HH-mm-ss";
				break;
			case 5:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
			case 6:
				pattern = "yyyyMMddHHmmss";
				break;
			case 7:
				pattern = "yyyy-MM-dd";
				break;
			default:
				pattern = "MM/dd/yy HH:mm";
				break;
		}
  
		// Create the formatter with the formatting pattern
		SimpleDateFormat formatter = new SimpleDateFormat( pattern );

		// Format the date according to the transformer's pattern.
		return formatter.format(d);
	}
	/**
	 * Return a human readable date string for *NOW*
	 * @param dfmt Date format flag, see getCurrentDate(int, Date)
	 */
	public static String getCurrentDate( int dfmt ){
		return getCurrentDate(dfmt, new Date());
	}
	
	/**
	 * Return a human readable date string for *NOW* in the "yyyy-MM-dd HH-mm-ss.SSS" format.
	 */
    public static String getCurrentDate() {
        // Format 2 uses dashes in the time part and includes milliseconds. constructMessage uses
        // the same format.
        return getCurrentDate(2, new Date() );
    }

    /**
     * Return the PrintStream to use for the output level passed.
     * @param level Level to use.
     * @return Returns a PrinTStream for the given level.
     */
	private static PrintStream getOutputStream( int level ){
        PrintStream ps = null;
		// Levels at or below ERRORS (-1) skip both the level filter and the outputs array, and
		// always go to System.err.
		if( level <= Logging.ERRORS ){
			ps = System.err;
		}
		else{
			// Is the level being requested higher(lower in value) then the
			// current level?  If so then print to stream.
			if( Logging.level >= level ){
				ps = outputs[level];
			}
		}
		return ps;
	}
	/**
	 * Check the incomming filename for this class, have we already opened
	 * an output stream to this file?
	 * If the filename sent had previously been passed then return the PrintStream
	 * for that filename, otherwise return a null.
	 */
	private static PrintStream checkFileOutputs( String filename ){
		
		PrintStream ps = null;
		for( int i=0; i<Logging.MAX_LEVELS; i++ ){
			if( fileoutputs[i] != null ){
				// Only an exact string match counts, so "test.out" and "./test.out" open separate
				// streams. The first matching level wins.
				if( fileoutputs[i].equals(filename) ){
					ps = outputs[i];
					// No need to continue further.
					break;
				}
			}
		}
		return ps;
	}
	/**
	 * Construct the Log Message String.
	 * @param class1 The class whose name will be logged
	 * @param method The method name of the calling method.
	 * @param message Logging message String
	 * @param e Exception to be logged, may be null
	 */
	protected static String constructMessage( Class class1, String method, Object message, Exception e ){
		String messageText    = "";
  		
  		// Each entry has the shape date (format 2), thread, class, method and message, each
  		// followed by ": ", with "Exception(...)" appended when e is set. With a null class and an
  		// empty method, the middle reads "Class UnKnown: Method UnKnown: ".
  		messageText = getCurrentDate(2);
  		messageText += ": ";
  		// Thread.toString adds the thread name, priority and group, so lines from different
  		// threads can be told apart.
  		messageText += Thread.currentThread().toString();
  		messageText += ": ";
  		
  		// Build the log message to print
  		if( class1 == null ){
   			messageText += "Class UnKnown: ";
		}
		else{
  		   messageText += class1.getName();
  		   messageText += ": ";
		}
  		// Null and empty method names are both reported as unknown.
  		if( (method == null) || (method.length() == 0) ){
  			messageText += "Method UnKnown: ";
  		}
  		else{
  		   messageText += method;
  		   messageText += ": ";
		}
    	// String concatenation turns a null message into "null". The ": " after it is always
    	// added, even with no exception.
    	messageText += message;
    	messageText += ": ";
		if( e != null )
    	messageText += "Exception("+e.toString()+")";
    	
    	return messageText;
	}
}
