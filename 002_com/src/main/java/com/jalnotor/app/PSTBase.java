package com.jalnotor.app;

/**
 * Base class providing basic error handling functions
 * <code>getErrorCode</code> and <code>getErrorMsg</code> and 
 * related functions <code>setErrorCode</code> and <code>setErrorMsg</code>.
 */
public abstract class PSTBase
   {

   public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/app/PSTBase.java,v 1.2 2005/08/25 14:11:51 devuser Exp $";
   
   private int error_code = 0;   
   
   private String error_text = "";    
   
   public PSTBase()
      {
      }   
      /**
       * Returns the stored error text.
       */
   public String getErrorMsg()
      {
      return(error_text);
      }

   /**
    * Sets the stored error text.
    * @param a_error_text - the error text to set
    */      
   protected void setErrorMsg(String a_error_text)
      {
   	error_text = a_error_text;
      }
   
   /**
    * Returns the stored error code.
    */         
   public int getErrorCode()
      {
      return(error_code);
      }
   
   /**
    * Sets the stored error code.
    * @param a_error_code - the error code to set
    */            
   protected void setErrorCode(int a_error_code)
      {
   	error_code = a_error_code;
      }   
   }
