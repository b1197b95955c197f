package com.jalnotor.app;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * <I>Base interface for pushing out raw LOB data to a <CODE>javax.servlet.http.httpServletResponse</CODE></I>
 * Any class that implements this interface can change the output type of the LOBRetriever. It will most likely
 * be a different type, meaning that the <CODE>getlobject</CODE> method will
 * have to handle differently with the LOB data. FOR EXAMPLE: the LOB data
 * will require conversion into XML, it will push out some fixed length 
 * record format, or it will be treated like a variable length comma delimmited
 * output. All these cases require code inside the implementation class 
 * <CODE> getlobject(OutputStream, .HttpServletResponse)</CODE>
 *	method.
 */
public interface LOBRetriever {
	public static final String SCCS="$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/app/LOBRetriever.java,v 1.4 2007-12-10 21:45:16 devuser Exp $";
	/**
	 * Passes a <CODE>java.sql.Resultset</CODE> into the LOBRetriver.
	 * The result set should be closed when the destroy method called.
	 * 
	 * @param r - a ResultSet containing LOB data
	 * @see java.sql.ResultSet
	 * @see #destroy()
	 */
	public void setResultSet(ResultSet r);
	/**
	 * Sets the servlet context for this LOB
	 * @param c - the ServletContext for this application
	 */
	public void setContext(ServletContext c);
	/**
	 * <I>Method that does the work of the LOB retriever</I>
	 * 
	 * This method does all the work of pushing the LOB data to the output stream.
	 * depending on the types of input, formatting of the output must be handled in this
	 * method 
	 * @param os - an OuputStream that allows for the ouput of binary data 
	 * @param resp - a <CODE>javax.servlet.http.HttpServletResponse</CODE> to be updated
	 * @throws java.sql.SQLException - <CODE>java.sql.SQLException</CODE> - if an error occurred while reading the data.
	 * @throws Exception - <CODE>Exception</CODE> - if irrevocable error happens during the process.
	 * @see javax.servlet.http.HttpServletResponse
	 */
	public void getLOBject(OutputStream os,
			HttpServletResponse resp) throws SQLException, Exception;
	/**
	 * This closes the result set that was bassed to it, and any any other
	 * closing of what it opened.
	 * @throws Exception - if something irrevocable happened 
	 */
	public void destroy() throws Exception;
}
