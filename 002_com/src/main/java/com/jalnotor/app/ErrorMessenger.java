/*
 * Builds a small XML error report as a DOM tree with an Error root and four child elements holding
 * the message, numeric code, date and request text, and writes it out through an identity
 * transform. The public constructor creates the document first and then fills it. Each setter
 * stores its value and rebuilds the children, so the tree matches the fields after any setter
 * returns.
 */
package com.jalnotor.app;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ErrorMessenger
   {

   String msg = null;
   
   int code = 0;
   
   Document doc = null;
   
   String req = null;
   
   String date = null;
   
   TransformerFactory tf = null;
   
   public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/app/ErrorMessenger.java,v 1.3 2005/08/25 14:11:50 devuser Exp $";

   public ErrorMessenger(String msg, int code, String req, String date)
      {
      // Must run before addErrorData, because the private constructor creates the doc and tf that
      // the rebuild uses.
      this();
      this.code = code;
      this.msg = msg;
      this.req = req;
      this.date = date;
      addErrorData();
      }
      
   private ErrorMessenger()
      {
      DOMImplementationImpl docImp = new DOMImplementationImpl();
      tf = TransformerFactory.newInstance();
      doc = docImp.createDocument(null,"Error",null);
      }
      
   private void addErrorData()
      {
      Element root = doc.getDocumentElement();
      // Setting an element's text content to null removes all of its existing children, so a
      // rebuild from a setter replaces the four elements instead of appending a second set.
      root.setTextContent(null);
      Element errMessage =  doc.createElement("ErrorMessage");
      Element errNum = doc.createElement("ErrorNumber");
      Element dt = doc.createElement("Date");      
      Element rt = doc.createElement("req");
      Text t1 = doc.createTextNode(msg);
      // The code is stored as decimal text, so 404 becomes "404".
      Text t2 = doc.createTextNode(String.valueOf(code));
      Text t3 = doc.createTextNode(date);
      Text t4 = doc.createTextNode(req);
      errMessage.appendChild(t1);
      errNum.appendChild(t2);
      dt.appendChild(t3);      
      rt.appendChild(t4);      
      root.appendChild(errMessage);
      root.appendChild(errNum);
      root.appendChild(dt);
      root.appendChild(rt);
      }
   
   public void getXML(OutputStream os)
         throws TransformerException
      {
      Transformer tfm;
      // A transformer made without a stylesheet copies the tree unchanged, and each call makes a
      // fresh one instead of sharing it.
      tfm = tf.newTransformer();
      tfm.transform(new DOMSource(doc.getDocumentElement()),new StreamResult(os));
      }

   public void getXML(Writer writer)
         throws TransformerException
      {
      Transformer tfm;
      tfm = tf.newTransformer();
      tfm.transform(new DOMSource(doc.getDocumentElement()),new StreamResult(writer));
      }

   public int getCode()
   {
      return code;
   }
   public void setCode(int code)
   {
      this.code = code;
      addErrorData();
   }
   public String getDate()
   {
      return date;
   }
   public void setDate(String date)
   {
      this.date = date;
      addErrorData();
   }
   public String getMsg()
   {
      return msg;
   }
   public void setMsg(String msg)
   {
      this.msg = msg;
      addErrorData();
   }
   }
