package com.jalnotor.oae.io;

/**
 * XMLIOException is an exception used to wrap other exceptions as well
 * as specify reasons for errors that occur.  The error types are defined as
 * variables for easy reference.  Currently there are three different error
 * types.
 *
 */
public class XMLIOException extends Exception
{
public static final String Sccs = "$Header $";

    /**
     * the message returned by the exception.
     */
    private String message;
    /**
     * unknown reason, file not found, and no output stream are the
     * three currently valid values for error.
     */
    private int error = 0;
    /**
     * Reason code used by the object to specify why the error has occurred.
     */
    public static int FILENOTFOUND = 1;
    public static int NOOUTPUTSTREAM = 3;
    /**
     * Codes 1 and 2 match XMLFileIOException. Code 3 is raised by XMLIO.write when neither a
     * stream nor a file is set.
     */
    public static int UNKNOWNREASON = 2;

    /**
     * empty constructor for the exception
     */
    public XMLIOException()
    {
        this("No message available", UNKNOWNREASON);
    }

    /**
     * the long constructor for the exception
     * @param message The message to be passed back to errors and log files.
     * @param reason The reason for the error (used by programs to handle issues).
     */
    public XMLIOException(String message, int reason)
    {
        // Nothing is passed to the superclass here, so the message lives only in this field and
        // getCause() stays null.
        this.message = message;
        this.error = reason;
    }

    /**
     * Constructor specifying a message.  Assumes an unknown error occurred.
     * @param message The message to be passed back to errors and log files.
     */
    public XMLIOException(String message)
    {
        this.message = message;
        this.error = UNKNOWNREASON;
    }

    /**
     * The XMLIOException can be used to generate XMLIOException objects
     * that mimic other exceptions.
     */
    public XMLIOException(Exception e)
    {
        // The wrapped exception is kept as the cause. The copied message may be null if the
        // wrapped one had none.
        super(e.getMessage(), e);
        this.message = e.getMessage();
        this.error = UNKNOWNREASON;
    }

    /**
     * The XMLIOException can be used to generate XMLIOException objects
     * that mimic other exceptions.
     * @param e The exception to be passed back to error handling objects.
     * @param reason The reason why the exception occurred.
     */
    public XMLIOException(Exception e, int reason)
    {
        super(e.getMessage(), e);
        this.message = e.getMessage();
        this.error = reason;
    }

    /**
     * get the message for the exception overriding the method that already
     * exists in the class.
     */
    public String getMessage()
    {
        // Throwable.toString and getLocalizedMessage rely on this override, so they show the
        // stored message.
        return this.message;
    }

    /**
     * getError() returns a valid error type.
     * @return the error type associated with the exception.
     */
    public int getError()
    {
        return error;
    }

}

// eof
