package com.selbelor.util;

import org.w3c.dom.Element;

/**
 * Class to manage errors, standardizing the output of them both 
 * to the front end (XML), and to java code that may be using this class
 */
public class Error
{

    // ================================================================================
    // Miscellaneous Constants
    // ================================================================================
    public static final String 
    Sccs                             = "$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/selbelor/util/Error.java,v 1.3 2007-12-10 21:45:16 devuser Exp $",
    COPYRIGHT                        = "(C) Copyright Sample Company 2007";


    // ================================================================================
    // Error Code Constants
    // ================================================================================

    /** Error code for generic exceptions, to be used as a last resort */
    public static String CODE_EXCEPTION        = "EXCEPTION";
    /** Error Code for Insert Error, for BEAN calls */
    public static String CODE_FAIL_INSERT      = "FAIL_INSERT";
    /** Error Code for Update Error, for BEAN calls */
    public static String CODE_FAIL_UPDATE      = "FAIL_UPDATE";
    /** Error Code for Delete Error, for BEAN calls*/
    public static String CODE_FAIL_DELETE      = "FAIL_DELETE";
    /** Error Code for Query Error, for BEAN calls */
    public static String CODE_FAIL_QUERY       = "FAIL_QUERY";
    /** Error code for failed validation, when entered parameters are not correct. */
    public static String CODE_BAD_ARGUMENT     = "BAD_ARGUMENT";
    /** Error code for invalid data */
    public static String CODE_BAD_INPUT_DATA   = "BAD_INPUT_DATA";

    /**
     * Intended to create and return an XML ERROR Element
     * to be appended to the parent element.
     * Not implemented yet; always returns null.
     * @param exceptionName
     * @param ex
     * @return null
     */
    static public Element getErrorElement(String exceptionName, String ex) 
    {
        // TODO: implement logic. 
        // need option to take string, or an Exception 
        return null;
    }
}
