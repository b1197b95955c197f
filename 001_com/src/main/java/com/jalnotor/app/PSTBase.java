package com.jalnotor.app;

/**  
 *<b> Base class holding an error code and an error message for PST classes.</b>
 */
public abstract class PSTBase {
	public static final String SCCS="$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/app/PSTBase.java,v 1.3 2007-12-10 21:45:16 devuser Exp $";	
	private int error_code ;
	private String error_text ;
	/**
	 * 
	 * PSTBase is the base class for other PST classes.
	 * 
	 */
	public PSTBase() {
		error_code = 0;
		error_text = "";	
		
	}
	
	/**
	 * Returns the current error message.
	 */
	public String getErrorMsg() {
		return error_text;
	}
	
	protected void setErrorMsg(String newError) {
		error_text = newError;
	}
	
	/**
	 * Returns the current error code.
	 */
	public int getErrorCode() {
		return error_code;
	}

	protected void setErrorCode(int newError) {
		error_code = newError;
	}
}
