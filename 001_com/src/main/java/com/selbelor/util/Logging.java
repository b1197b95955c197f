package com.selbelor.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All state here is static, so the threshold, the exception flag and the per-level streams are
 * shared by every caller and every instance. A message is written only when its level is at or
 * below the current threshold.
 */
public class Logging {

    public static final String Sccs = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/selbelor/util/Logging.java,v 1.6 2007-12-10 21:45:16 devuser Exp $";

    // Logging levels based on 0 standard syslog levels.
    protected static boolean exceptions = true;
    /**
     * The default threshold is DEBUG (7), so DEBUG1 and DEBUG2 messages are dropped until the
     * level is raised to 8 or 9.
     */
    protected static int     level      = Logging.DEBUG;
    /**
     * This runs parallel to outputs and holds, for each level, the file name its stream was opened
     * from. It is null when the stream did not come from a file name.
     */
    private static String[]  fileoutputs = new String[Logging.MAX_LEVELS];
    /**
     * There is one stream per level 0 to 9, matching MAX_LEVELS, and every level starts on
     * System.err.
     */
    private static PrintStream[] outputs =
    { System.err, System.err, System.err, System.err, System.err, System.err, System.err, System.err, System.err, System.err };

    public static final int ALERT = 1;

    /**
     * Any level at or below -1 bypasses both the threshold and the outputs array and always goes
     * to System.err.
     */
    public static final int ERRORS = -1;

    public static final int EMERG = 0;

    public static final int CRIT = 2;

    public static final int ERR = 3;

    public static final int WARN = 4;

    public static final int NOTICE = 5;

    public static final int INFO = 6;

    public static final int DEBUG = 7;
    
    public static final int DEBUG1 = 8;
    
    public static final int DEBUG2 = 9;
    
    /**
     * Both arrays are sized by this, so levels passed to getOutput or setOutput must be 0 to 9.
     * Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_LEVELS = 10;

    /**
     * "-version" prints the version chain, "-test" runs the logging self test.
     */
    public static void main(String[] args) {
        // With no arguments, nothing is run.
        if (args.length == 0)
            return;
        if (args[0].equals("-version")) 
            getVersionChain();
        else if (args[0].equals("-test")) 
            new Logging().test();
        
    }

    /**
     * System test of logging
     */
    public void test() {
        // Test basic system
        Logging.emerg(this, "test", "Setting logging level to 0 EMERG.");
        this.test1(Logging.EMERG);
        Logging.emerg(this, "test", "Setting logging level to 1 ALERT.");
        this.test1(Logging.ALERT);
        Logging.emerg(this, "test", "Setting logging level to 2 CRIT.");
        this.test1(Logging.CRIT);
        Logging.emerg(this, "test", "Setting logging level to 3 ERR.");
        this.test1(Logging.ERR);
        Logging.emerg(this, "test", "Setting logging level to 4 WARN.");
        this.test1(Logging.WARN);
        // CRIT and ERR name the same file, so the second call reuses the first stream. If the WARN
        // path cannot be opened, that level falls back to System.err after logging a warning.
        Logging.setOutput(Logging.CRIT, "test.out");
        Logging.setOutput(Logging.ERR, "test.out");
        Logging.setOutput(Logging.WARN, "/root/test.out");
        Logging.emerg(this, "test", "Setting logging level to 5 NOTICE.");
        this.test1(Logging.NOTICE);

        // Test Exceptions
        Logging.emerg(this, "test", "Throwing & logging exception while exceptions is false.");
        try {
            throw new Exception("This Exception intentionally thrown for testing");
        } catch (Exception e) {
            Logging.log(this, "test", "An exception", Logging.ALERT, e);
        }
        Logging.emerg(this, "test", "Setting exceptions to true.");
        Logging.setExceptions(true);
        Logging.emerg(this, "test", "Throwing & logging exception while exceptions is true.");
        try {
            throw new Exception("This Exception intentionally thrown for testing");
        } catch (Exception e) {
            Logging.log(this, "test", "An exception", Logging.ALERT, e);
        }
    }

    /**
     * Itterate through sample messages and output them to screen at each level 
     * of loggin
     * @param level
     */
    private void test1(int level) {
        Logging.setLevel(level);
        Logging.emerg(this, "test", "Logging with level 0");
        Logging.alert(this, "test", "Logging with level 1");
        Logging.crit(this, "test", "Logging with level 2");
        Logging.err(this, "test", "Logging with level 3");
        Logging.warn(this, "test", "Logging with level 4");
        Logging.notice(this, "test", "Logging with level 5");
        Logging.info(this, "test", "Logging with level 6");
        Logging.debug(this, "test", "Logging with level 7");
        Logging.debug1(this, "test", "Logging with level 8");
        Logging.debug2(this, "test", "Logging with level 9");
    }
    /**
     * Create with a specific level to the loggin level
     * @param level 0 - 7 log prefixed with relative level
     */
    public Logging(int level) {
        // This sets the static threshold, so constructing any instance changes logging for the
        // whole JVM.
        Logging.level = level;
    }

    /**
     * Create with default level of debug
     */
    public Logging() {
        this(Logging.DEBUG);
    }

    /**
     * Get handling of exceptions as a boolean (each log call checks)
     * @return
     */
    public static boolean getExceptions() {
        return Logging.exceptions;
    }

    /**
     * Get logging level
     * @return
     */
    public static int getLevel() {
        return Logging.level;
    }

    /**
     * Get the print stream for the level requested.
     * @param level
     * @return
     */
    public static PrintStream getOutput(int level) {
        // There is no bounds check, so level must be 0 to 9.
        return Logging.outputs[level];
    }

    /**
     * Writes a line to System.out with the current version of the
     * java doc
     */
    public static void getVersion()
    {
        System.out.println(Sccs);
    }

    /**
     * This function will return a line output to System.out
     * of the current version of the class.
     * Since logging is a core class, this code does not 
     * execute any loggin but simply output the line to the 
     * console.
     */
    public static void getVersionChain()
    {
        System.out.println(Sccs);
    }

    /**
     * Log a message to the output stream at the specified level, and if exceptions are on 
     * output the stack to the print stream as well. Proprogate the Thread.currentThread for
     * multiple thread identification
     * @param object object to be logged
     * @param level level to log at
     */
    public static void log(Object object, String objectName, Object messageObject, int level, Exception e) {
        PrintStream ps = null;
        Class cls = null;
        // A null stream means the level is above the threshold, and the call does nothing.
        ps = Logging.getOutputStream(level);
        if (ps != null) {
            if (object != null)
                cls = object.getClass();
            ps.println(constructMessage(cls, objectName, messageObject, e));
            // The message line always includes e.toString(). The stack trace is added only when
            // the exceptions flag is on.
            if (Logging.exceptions && e != null) {
                e.printStackTrace(ps);
            }
            ps.flush();
        }
    }
    
    /**
     * The Class overloads let static code log without an instance.
     */
    public static void log(Class cls, String objectName, Object messageObject, int level) {
        Logging.log(cls, objectName, messageObject, level, null);
    }
    
    /**
     * Unlike the Object overload, this one does not flush ps after writing.
     */
    public static void log(Class cls, String objectName, Object messageObject, int level, Exception e) {
        PrintStream ps = null;
       
        ps = Logging.getOutputStream(level);
        if (ps != null) {
            ps.println(constructMessage(cls, objectName, messageObject, e));
            if (Logging.exceptions && e != null) {
                e.printStackTrace(ps);
            }
        }
    }

    public static void log(Object object, String objectName, Object messageObject, int level) {
        Logging.log(object, objectName, messageObject, level, null);
    }

    public static void alert(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.ALERT, null);
    }

    public static void crit(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.CRIT, null);
    }

    public static void debug(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.DEBUG, null);
    }
    
    public static void debug1(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.DEBUG1, null);
    }
    
    public static void debug2(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.DEBUG2, null);
    }

    public static void emerg(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.EMERG, null);
    }

    public static void err(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.ERR, null);
    }

    public static void warn(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.WARN, null);
    }

    public static void info(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.INFO, null);
    }

    public static void notice(Object object, String objectName, Object messageObject) {
        Logging.log(object, objectName, messageObject, Logging.NOTICE, null);
    }

    /**
     * Sets output to System.err for the specified level
     * @param level 0 - 7 assign log prefixed with relative level
     */
    public static void setOutput(int level) {
        // Besides resetting the stream, this also sets the global threshold to level.
        Logging.level = level;
        Logging.outputs[level] = System.err;
        Logging.fileoutputs[level] = null;
    }

    /**
     * Sets output to object for the specified level
     * @param level 0 - 7 assign log prefixed with relative level
     * @param object to sent logging output
     */
    public static void setOutput(int level, PrintStream object) {
        Logging.outputs[level] = object;
        // Clearing the file name stops a later setOutput with a file name from matching and
        // reusing this stream.
        Logging.fileoutputs[level] = null;
    }

    /**
     * Sets output to object for the specified level, opens a FileOutputStream 
     * for each file as needed, new handle overrides existing or default to stderr
     * if error opening filename requested.
     * @param level 0 - 7 assign log prefixed with relative level
     * @param fileName string or full path of file to open
     */
    public static void setOutput(int level, String fileName) {
        // If another level already opened this file, its stream is reused. Opening it again with
        // FileOutputStream would truncate the file and add a second, independent handle.
        PrintStream object = checkFileOutputs(fileName);
        if (object == null) {
            try {
                FileOutputStream fop = new FileOutputStream(fileName);
                object = new PrintStream(fop);
            } catch (Exception e) {
                object = System.err;
                Logging.log(null, "Logging.setOutput: Could not open file: " + fileName, " defaulting to standard error.", Logging.WARN, e);
                // The name is cleared so that System.err is never recorded as a file stream for
                // later reuse.
                fileName = null;
            }
        }
        Logging.fileoutputs[level] = fileName;
        Logging.outputs[level] = object;
    }

    /**
     * Sets logging level to 0 - 7 
     * @param level 0 - 7 assign log prefixed with relative level
     */
    public static void setLevel(int level) {
        Logging.level = level;
    }

    /**
     * Enable/disable handling exceptions within the logging class
     * @param exceptions true of false 
     */
    public static void setExceptions(boolean exceptions) {
        Logging.exceptions = exceptions;
    }

    /**
     * 
     * @param type of date format to return
     * @param date date object to use to tranlate based on the passed type
     * @return the string formated based on the passed type
     */
    public static String getCurrentDate(int type, Date date) {
        // Type 0, or any type not listed below, uses this default pattern.
        String format = "MM/dd/yy HH:mm";
        switch (type) {
        case 1:
            format = "yyyyMMdd HH:mm";
            break;

        case 2:
            format = "yyyy-MM-dd HH-mm-ss.SSS";
            break;

        case 3:
            format = "yyyyMMdd";
            break;

        case 4:
            format = "yyyy-MM-dd HH-mm-ss";
            break;

        case 5:
            format = "yyyy-MM-dd HH:mm:ss";
            break;

        case 6:
            format = "yyyyMMddHHmmss";
            break;

        case 7:
            format = "yyyy-MM-dd";
            break;
        }

        // A new instance is created on each call because SimpleDateFormat must not be shared
        // between threads without synchronization.
        SimpleDateFormat s = new SimpleDateFormat(format);
        return s.format(date);
    }

    /**
     * @param type of date format to return
     * @return the string formated based on the passed type
     */
    public static String getCurrentDate(int type) {
        return Logging.getCurrentDate(type, new Date());
    }

    /**
     * Returns default date to used for logging
     * @return yyyy-MM-dd HH-mm-ss.SSS format of current time
     */
    public static String getCurrentDate() {
        return Logging.getCurrentDate(2, new Date());
    }

    /**
     * return System.err for levels at or below ERRORS, null if the passed level 
     * is above the current logging level, or the PrintStream for the level passed in 
     * @param level
     * @return PrintStream or null if logging is at level less than passed level
     */
    private static PrintStream getOutputStream(int level) {
        PrintStream ps = null;

        // Negative levels are always written, regardless of the threshold.
        if (level <= Logging.ERRORS) {
            ps = System.err;
        } else if (Logging.level >= level) {
            ps = Logging.outputs[level];
        }

        return ps;
    }

    /**
     * Get a reference to PrintStream for the file in fileName
     * @param fileName
     * @return the print stream associated with the passed file name parameter
     */
    private static PrintStream checkFileOutputs(String fileName) {
        PrintStream ps = null;
        // The first level whose file name matches wins.
        for (int i = 0; i < Logging.MAX_LEVELS; i++) {
            if (Logging.fileoutputs[i] != null && Logging.fileoutputs[i].equals(fileName)) {
                ps = Logging.outputs[i];
                break;
            }
        }
        return ps;
    }

    /**
     * Construct the logging message based on the parameters and the static Logging
     * options.
     * @param cls
     * @param objectName
     * @param messageObject
     * @param e
     * @return
     */
    protected static String constructMessage(Class cls, String objectName, 
                    Object messageObject, Exception e) {
        // The line layout is date: thread: class: method: message: Exception(...), with
        // placeholders used when the class or method is absent.
        String message = "";

        message += Logging.getCurrentDate(2) + ": ";
        message += Thread.currentThread().toString() + ": ";
        if (cls == null)
            message += "Class UnKnown: ";
        else
        message += cls.getName() + ": ";
        if (objectName == null || objectName.length() == 0)
            message += "Method UnKnown: ";
        else
            message += objectName + ": ";
        // String concatenation turns a null messageObject into "null".
        message += messageObject + ": ";
        if (e != null) {
            // Only toString() is included here. Callers print the stack trace separately when the
            // exceptions flag is on.
            message += "Exception(" + e.toString() + ")";
        }

        return message;
    }
}
