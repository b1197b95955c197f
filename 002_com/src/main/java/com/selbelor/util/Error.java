/*
 * Groups string codes that name failure kinds for inserts, updates, deletes, queries, bad
 * arguments, bad input data and general exceptions.
 */
package com.selbelor.util;

import org.w3c.dom.Element;

public class Error
{
    public static final String Sccs
		= "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/util/Error.java,v 1.1 2005/02/18 14:05:07 devuser Exp $";

	/**
	 * These code fields are static but not final, so any code can reassign them at run time.
	 */
	public static String CODE_EXCEPTION 	= "EXCEPTION";
	public static String CODE_FAIL_INSERT 	= "FAIL_INSERT";
	public static String CODE_FAIL_UPDATE 	= "FAIL_UPDATE";
	public static String CODE_FAIL_DELETE 	= "FAIL_DELETE";
	public static String CODE_FAIL_QUERY 	= "FAIL_QUERY";
	public static String CODE_BAD_ARGUMENT 	= "BAD_ARGUMENT";
	public static String CODE_BAD_INPUT_DATA= "BAD_INPUT_DATA";
  	
	
  	public static Element getErrorElement( String errorCode, String errorMessage ){
  		return null;
    }

}
