/*
 * Declares a contract for objects that take a JDBC result set and servlet context, then stream a
 * large object to an HTTP response.
 */
package com.jalnotor.app;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

public interface LOBRetriever
   {

   public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/app/LOBRetriever.java,v 1.3 2005/08/25 14:11:50 devuser Exp $";

   public abstract void setResultSet(ResultSet resultset);

   public abstract void setContext(ServletContext servletcontext);

   /**
    * Writes the object's content to out, with the response also supplied.
    */
   public abstract void getLOBject(OutputStream out, HttpServletResponse response)
      throws SQLException, Exception;
   
   /**
    * Ends the retriever's use and may throw any exception.
    */
   public abstract void destroy()
      throws Exception;   
   }
