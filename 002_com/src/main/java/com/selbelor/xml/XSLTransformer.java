/*
 * Applies XSLT stylesheets to XML read from a character stream or a DOM tree, and writes the
 * result to a byte stream or a character writer. Each stylesheet is found by joining a shared root
 * prefix to its name. Every transform goes through getTransformer, which by default compiles each
 * stylesheet once into a Templates object, keeps it in a static map, and hands out a fresh
 * Transformer from it per call. Both settings are public static fields shared by every caller.
 * Transform failures reach callers as IOException carrying the message and location text.
 */
package com.selbelor.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformer 
   implements com.selbelor.core.VersionInfo
 
   {

   public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/selbelor/xml/XSLTransformer.java,v 1.1 2005/02/18 14:05:15 devuser Exp $";

   /**
    * Prepended as plain text to each stylesheet name, so it needs its own trailing separator:
    * "/xsl/" with "a.xsl" gives "/xsl/a.xsl".
    */
   public static String doc_root = "";
   
   /**
    * When false, each call compiles the stylesheet from its path again, and the map is neither
    * read nor filled.
    */
   public static boolean cache_is_on = true;
   
   /**
    * Keyed by the stylesheet name alone, not the joined path, so changing doc_root later does not
    * reload a name that is already cached.
    */
   private final static HashMap STYLESHEETS = new HashMap();
   
   private final static TransformerFactory FACTORY = 
                                TransformerFactory.newInstance();
   
   public static void transformStream (Reader r, String stylesheetName, 
                              OutputStream out) throws IOException
      {
      try
         {
         getTransformer(stylesheetName).transform(new StreamSource(r),
                                                  new StreamResult(out));
         } // end of try
      catch (javax.xml.transform.TransformerConfigurationException tce)
         {
         // TransformerConfigurationException is a subclass of TransformerException, so this
         // narrower catch has to stay before the general one or the class will not compile.
         throw(new IOException(tce.getMessageAndLocation()));                 
         } // end of catch
      catch (javax.xml.transform.TransformerException te)
         {
         throw(new IOException(te.getMessageAndLocation()));
         } // end of catch
      }
   
   public static void transformStream (Reader r, String stylesheetName, 
                              Writer w) throws IOException
      {
      try
         {
         getTransformer(stylesheetName).transform(new StreamSource(r),
                                                  new StreamResult(w));
         } // end of try
      catch (javax.xml.transform.TransformerConfigurationException tce)
         {
         throw(new IOException(tce.getMessageAndLocation()));                 
         } // end of catch
      catch (javax.xml.transform.TransformerException te)
         {
         throw(new IOException(te.getMessageAndLocation()));
         } // end of catch
      }

   public static void transformStream (DOMSource source, String stylesheetName, 
                              OutputStream out) throws IOException
      {
      try
         {
         getTransformer(stylesheetName).transform(source,
                                                  new StreamResult(out));
         } // end of try
      catch (javax.xml.transform.TransformerConfigurationException tce)
         {
         throw(new IOException(tce.getMessageAndLocation()));                 
         } // end of catch
      catch (javax.xml.transform.TransformerException te)
         {
         throw(new IOException(te.getMessageAndLocation()));
         } // end of catch
      }
   
   public static void transformStream (DOMSource source, String stylesheetName, 
                              Writer w) throws IOException
      {
      try
         {
         getTransformer(stylesheetName).transform(source,
                                                  new StreamResult(w));
         } // end of try
      catch (javax.xml.transform.TransformerConfigurationException tce)
         {
         throw(new IOException(tce.getMessageAndLocation()));                 
         } // end of catch
      catch (javax.xml.transform.TransformerException te)
         {
         throw(new IOException(te.getMessageAndLocation()));
         } // end of catch
      }

   /**
    * Synchronized on the class so that concurrent callers cannot race on the unsynchronized map or
    * use the shared factory while a stylesheet compiles. The returned Transformer belongs to the
    * caller alone.
    */
   public static synchronized javax.xml.transform.Transformer getTransformer(
             String stylesheetName) throws 
          javax.xml.transform.TransformerConfigurationException,
          javax.xml.transform.TransformerException
      {
      javax.xml.transform.Transformer transformer = null;
      String path = doc_root + stylesheetName;
      if (cache_is_on)
         {
         
         javax.xml.transform.Templates templates =
                    (javax.xml.transform.Templates) STYLESHEETS.get(
                    stylesheetName);
         if (templates == null)
            {
            templates = FACTORY.newTemplates(
                           new StreamSource(path));
            STYLESHEETS.put(stylesheetName,templates);
            } // end of if
         // Templates is the reusable compiled form, and a new Transformer per call keeps
         // per-transform state apart between callers.
         transformer = templates.newTransformer();
         } // end of if
      else
         {
         transformer = FACTORY.newTransformer(
                           new StreamSource(path));
         } // end of else
      return(transformer);
      }
         

   /**
    * Prints the revision header to standard output instead of returning it.
    */
   public void getVersion()
      {
   	System.out.println(SCCS);
      }

	public void getVersionChain() 
		{
		System.out.println(SCCS);
		}

   }
