package com.jalnotor.oae.io;

/**
 * XMLFileIOException is an exception used to wrap other exceptions as well
 * as specify reasons for errors that occur.  The error types are defined as
 * variables for easy reference.  Currently there are two different error
 * types.
 *
 */
public class XMLFileIOException extends Exception
{
public static final String Sccs = "$Header $";
public static final String COPYRIGHT = "(C) Copyright Sample Software Ltd. 2007";

    /**
     * the message returned by the exception.
     */
    private String message;
    /**
     * unknown reason and file not found are the currently valid values for error.
     */
    private int error = 0;
    /**
     * Reason code used by the object to specify why the error has occurred.
     */
    public static int FILENOTFOUND = 1;
    /**
     * Callers compare getError() with these codes. XMLIOException uses the same numbers for the
     * two codes it shares.
     */
    public static int UNKNOWNREASON = 2;

    /**
     * empty constructor for the exception
     */
    public XMLFileIOException()
    {
        this("No message available", UNKNOWNREASON);
    }

    /**
     * the long constructor for the exception
     * @param message The message to be passed back to errors and log files.
     * @param reason The reason for the error (used by programs to handle issues).
     */
    public XMLFileIOException(String message, int reason)
    {
        // These String constructors pass nothing to the superclass, so the message lives only in
        // this field and getCause() stays null.
        this.message = message;
        this.error = reason;
    }

    /**
     * Constructor specifying a message.  Assumes an unknown error occurred.
     * @param message The message to be passed back to errors and log files.
     */
    public XMLFileIOException(String message)
    {
        this.message = message;
        this.error = UNKNOWNREASON;
    }

    /**
     * The XMLFileIOException can be used to generate XMLFileIOException objects
     * that mimic other exceptions.
     */
    public XMLFileIOException(Exception e)
    {
        // The wrapped exception is kept as the cause so stack traces chain. The copied message may
        // be null if the wrapped one had none.
        super(e.getMessage(), e);
        this.message = e.getMessage();
        this.error = UNKNOWNREASON;
    }

    /**
     * The XMLFileIOException can be used to generate XMLFileIOException objects
     * that mimic other exceptions.
     * @param e The exception to be passed back to error handling objects.
     * @param reason The reason why the exception occurred.
     */
    public XMLFileIOException(Exception e, int reason)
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
        // Throwable.toString and getLocalizedMessage go through this method, so they show the
        // stored message too.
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
