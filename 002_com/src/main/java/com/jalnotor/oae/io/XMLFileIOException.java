package com.jalnotor.oae.io;

/**
  *  This is a general exception class for the XMLFileIO object
 */ 
public class XMLFileIOException extends Exception {
 /** 
    *  This contains SCCS Header information
  */
  public static final String Sccs = "$Header $";
  /**
   * The message is kept here because the String constructors never pass it to super. getMessage
   * returns this field, so both kinds of constructor report their text.
   */
  private String	message;
  private int		error = 0;
  /**
   * These are the codes read back through getError: 1 for file not found and 2 for any other
   * reason. Every constructor sets one, so the initial 0 never shows.
   */
  static public int	FILENOTFOUND	=	1;
  static public int	UNKNOWNREASON	=	2;
 /** 
    *  Default constructor for XMLFileIOException objects
  */
 public XMLFileIOException ()  {
   this ("No message available", UNKNOWNREASON);
 } 
/**
  * 
  * @param 	_mes  Message to describe why the object is being thrown off
  * @param 	_code  Error code
  */
 public XMLFileIOException (String _mes, int _code)  {
   this.message = _mes ;
   this.error = _code ;
 } 
/**
  * 
  * @param 	_mes  Message to describe why the object is being thrown off
  */
 public XMLFileIOException (String _mes)  {
   this.message = _mes ;
   this.error = UNKNOWNREASON ;
 } 
/**
  * 
  * @param 	e  Exception whose message describes why the object is being thrown off
  */
 public XMLFileIOException (Exception e)  {
    super (e.getMessage(), e);
    this.message = e.getMessage() ;
    this.error = UNKNOWNREASON ;
 } 
/**
  * 
  * @param 	e  Exception whose message describes why the object is being thrown off
  * @param 	_code  Error code
  */
 public XMLFileIOException (Exception e, int _code)  {
    super (e.getMessage(), e);
    this.message = e.getMessage() ;
    this.error = _code ;
 } 
 public String getMessage() {
   return this.message;
 }
 
 public int getError() {
   return this.error;
 }
}
