package com.jalnotor.app;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class formats the input req* file from an XML request and
 * runs pr0cmnd with it. The archive and restore methods are stubs.
 */
public class Pr0cmnd
   {
   public static final String SCCS = "$Header: /home/CVS/REP/PSTCOMMON/javasrc/com/jalnotor/app/Pr0cmnd.java,v 1.2 2005/08/25 14:11:51 devuser Exp $";
      
   /**
    * The server network identifier that this request will execute on.
    */
   private String server;
   
   /**
    * The name of the database the request will run against.
    */
   private String dbAlias;
   
   private String dbOwner = "sa";
   
   /**
    * The path to the pr0cmnd command.
    */
   private static String commandPath = "C:\\Program Files\\softech\\rt\\bin\\";
   
   /**
    * the path to the input req file needs to be set
    * so the class can determine the new naming file of the req file 
    */
   private static String inputPath;
   
   /**
    * the path to for the output file created for the log
    * file name is appended 
    */
   private static String outputPath;
   
   /**
    * Denotes whether the static values are initialized.
    */
   private static boolean initialized = false;
   
   /**
    * private static value to determine if pr0cmnd(String)
    * should wait till pr0cmnd finishes.
    */
   private static boolean wait = false;
      
   /**
    * the PST directory
    */
   private String pstDir = "";
   
   /**
    * the input file name after dateToString() is added to it
    */   
   private String currentInputFile = "";
      
   /**
    * RETURN_CODE is meant to hold the exit code from pr0cmnd.
    * It is set to -2 on object initialization.
    */

   /* Return Codes */
   public int RETURN_CODE = -2;
      
   /* Constants */
   private final String PR0CMND = "pr0cmnd";

   /**
    * Constructor for the Pr0cmnd class. The <code>init(..)</code> method must have been called
    * or this constructor will throw an exception.
    */
   public Pr0cmnd(String server, String dbAlias, String pstDir)
      throws Exception
      {
      // init must have succeeded at least once before any instance can be built.
      if(initialized)
         {
         setServer(server);
         setDBAlias(dbAlias);
         setPSTDir(pstDir);
         }
      else
         throw new Exception("Static values not initialized");
   }
   
   /**
    * This static method initializes the necessary static values
    * for this class.
    */
   public static boolean init(String aCommandPath, String aInputPath, String aOutputPath, boolean aWait)
      throws Exception
      {
      // An empty string is refused the same way as null. On failure no static value changes, so
      // the previous settings stay in force.
      if(aCommandPath == null || aCommandPath.equals("") || 
				aOutputPath == null || aOutputPath.equals("") ||
				aInputPath == null || aInputPath.equals(""))
			
			throw new Exception("Invalid Path Specified");
		else
		   {
         commandPath = aCommandPath;
         inputPath = aInputPath;
         outputPath = aOutputPath;
         wait = aWait;
         initialized = true;
         }
      return initialized;
      }
   
   /**
    * Archive request (AF 22). This is a non-functional and stubbed out method.
    */
   public void archive(String atimeBase)
      {
      };
   
   /**
    * Restore request (AF 23). This is a non-functional and stubbed out method.
    */
   public void restore(String atimeBase)
      {
      };
   
   /**
    * sets the PST directory
    */
   public void setPSTDir(String directory)
      {
      // An empty directory is rejected with NullPointerException, like null.
      if(directory == null || directory.equals(""))
         throw new NullPointerException();
      else
         {
         pstDir = directory;
         }
      }
   
   /**
    * sets the name of the source database to run the 
    * request against.
    * @param adbAlias-the name of the database to set
    */
   public void setDBAlias(String adbAlias)
      {
      if(adbAlias == null || adbAlias.equals(""))      
         throw new NullPointerException();         
      else
         {       
         dbAlias = adbAlias;
         }
      }
   
   /**
    * sets the name of the database owner for the 
    * request.
    */
     public void setdbOwner(String dbowner)
     {
        if(dbowner == null || dbowner.equals(""))
           throw new NullPointerException();
        else
           {
           dbOwner = dbowner;
           }
     }
   
    /**
     * Sets the network name of the server to run the request against
     * @param aServer the server name to set
     */
   public void setServer(String aServer)
      {
      if(aServer == null || aServer.equals(""))      
         throw new NullPointerException();
      else
         {      
         server = aServer;
         }
      }         
   
   /**
    * Sets the path to the pr0cmnd command and associated executables.
    * @param a_commandPath - the path to set
    */
   public void setCommandPath(String a_commandPath)
      {      
      // commandPath, inputPath and outputPath are static, so these setters change them for every
      // instance, not just this one.
      if(a_commandPath == null || a_commandPath.equals(""))
         throw new NullPointerException();
      else
         {
         commandPath = a_commandPath;
         }
      }      
   
	/**
	 * This method will set the class value inputPath.
	 */      
	public void setInputPath(String a_inputPath)
		{		
		if(a_inputPath == null || a_inputPath.equals(""))
			throw new NullPointerException();
		else
			{
			inputPath = a_inputPath;
			}
		}      
	
	/**
	 * This method will set the class value outputPath.
	 */      
	public void setOutPutPath(String a_outputPath)
		{
		if(a_outputPath == null || a_outputPath.equals(""))
			throw new NullPointerException();
		else
			{
			outputPath = a_outputPath;
			}	
			
		}      	   
	   
   /**
    * method returns the currentInputFile that is set by writeOutput()
    */
   public String getCurrentInputFile()
      {
      return currentInputFile;
      }

   /**
    * method takes the element to be run and translates 
    * it into a pr0cmnd request format which is written to
    * a new request input file
    */
   public void writeOutput(Element XMLinput)
      throws IOException
      {
      String guid = "";
      // The stamp is taken once so the request file and its log file share the same 17-digit
      // stamp.
      String dateStamp = dateToString();
              
      StringBuffer in = new StringBuffer();
      in.append("TYPE=");
      // Every value goes through field, because each request entry must stay on one line.
      in.append(field(XMLinput.getAttribute("type")));            
      in.append(" /REQUEST=");
      in.append(field(XMLinput.getAttribute("name")));
      in.append(" /OUTPUT=");
      // outputPath is joined to the stamp with no separator, so it must end with one.
      in.append(outputPath);
      in.append(dateStamp);
      in.append("_LOG.TXT /OV=*\n");
   
      //Create a list of the node at Req element
      //these are the FILTER nodes.
      NodeList filters = XMLinput.getChildNodes();
   
      //iterate all the filters in the Request
      for(int x = 0; x < filters.getLength(); x++)
         {
         Node filter = filters.item(x);
      
         /* 
            print out each filter and associated
            children
          */
         if(filter.getNodeName().equals("filter"))
            {
            guid = field(((Element)filter).getAttribute("GUID"));
            in.append("[AF");
            in.append(field(((Element)filter).getAttribute("index")));
            in.append("]\n"); //filter number
            in.append("GUID\t"); //GUID of the above filter
            in.append(guid);
            in.append("\n");
      
            //Create a list of the nodes in the filter element
            //these are the nodes that have the table elements that need to processed.
            NodeList tables = filter.getChildNodes();
            // Only child nodes named "table" are used; text and other nodes between elements are
            // skipped.
            for(int y = 0; y < tables.getLength(); y++)
               {
               Node table = tables.item(y);
                              
               if(table.getNodeName().equals("table"))
                  {
                  // Each table becomes one line, with the table name qualified by dbAlias.
                  in.append("LOCSelCrit ");
                  in.append(dbAlias);
                  in.append(".");
                  in.append(field(((Element)table).getAttribute("name")));               
                  in.append(" ");
            
                  /* create a list of the fields from each table
                     in the tables.item(y) node */
                  NodeList fields = table.getChildNodes();
                  for (int z = 0; z < fields.getLength(); z++)
                     {
                                       
                     /* The "=" operator takes the single value attribute;
                        any other operator takes the list of value children.
                     */
                     Node fieldNode = fields.item(z);
                     if(fieldNode.getNodeName().equals("field"))
                        {
                        in.append(field(((Element)fieldNode).getAttribute("name")));
                        in.append(" ");
                        in.append(field(((Element)fieldNode).getAttribute("operator")));                           
                     
                        // Only the exact operator "=" uses the value attribute. Any other operator
                        // builds a list. For example, STATUS with operator IN and values A and O'B
                        // gives "STATUS IN( 'A', 'O''B')".
                        if(!(((Element)fieldNode).getAttribute("operator").equals("=")))
                           {
                           in.append("(");
                           // getElementsByTagName collects value elements at any depth below the
                           // field, in document order.
                           NodeList vals = ((Element)fieldNode).getElementsByTagName("value");
                           for(int vky = 0; vky < vals.getLength(); vky++)
                              {
                              Node val = vals.item(vky);
                              if(val.getNodeName().equals("value"))
                                 {                                                      
                                 in.append(" ");
                                 in.append("'");                         
                                 in.append(literal(((Element)val).getAttribute("id")));
                                 in.append("'");                                                         
                                 // A comma follows each value except the last, which is followed
                                 // by ")" to close the list.
                                 if(vky+1 < vals.getLength())
                                    {
                                    in.append(",");
                                    }
                                 else
                                    {
                                    in.append(")");                                                         
                                    }
                                 }
                              }
                           // With no value elements, the list is still closed, so IN becomes
                           // "IN()".
                           if(vals.getLength() == 0)
                              in.append(")");
                           }
                        else
                           {
                           // For example, field ID with value 7 gives "ID = '7'".
                           in.append(" ");
                           in.append("'");                        
                           in.append(literal(((Element)fieldNode).getAttribute("value")));
                           in.append("'");                                                                                   
                           }
                        }                                                                     
                     }
                  in.append("\n");               
                  }
               }
            }
         }
      in.append("END\n\n");
   
      // This is set only after the whole request has been built. If field throws, currentInputFile
      // keeps its previous value and no file is written.
      currentInputFile = inputPath + "REQ_" + dateStamp + ".txt";
   
      /* 
       * write the request to the file
       */
      writeFile(in,currentInputFile);
   }
      
      
   /**
    * Returns a request value for a single line of the request file.
    */
   private static String field(String value)
      throws IOException
      {
      // A CR or LF would break the value across lines of the request file, so it is refused
      // instead of being stripped.
      if(value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
         throw new IOException("Line break in request value");
      return value;
      }

   /**
    * Returns a request value for use inside single quotes,
    * with embedded quotes doubled.
    */
   private static String literal(String value)
      throws IOException
      {
      // The value is checked for line breaks before quoting. Each single quote is then doubled, so
      // O'B becomes O''B.
      String line = field(value);
      StringBuffer out = new StringBuffer();
      for(int i = 0; i < line.length(); i++)
         {
         char c = line.charAt(i);
         if(c == '\'')
            out.append('\'');
         out.append(c);
         }
      return out.toString();
      }

   /**
    * WriteFile will write the information to an input file
    */
   private void writeFile(StringBuffer in, String path)
      throws IOException
      {   	
      /* 
      * write the request to the file
      */
      FileWriter outPut = new FileWriter(path);
      // FileWriter overwrites any existing file at path and uses the platform default encoding.
      PrintWriter pout = new PrintWriter(outPut);
      pout.write(in.toString());
      pout.flush();
      pout.close();      	
      }
   
   /**
    * Runs pr0cmnd on the given request file, waiting according
    * to the static wait setting.
    */
   public int pr0cmnd(String request)
      throws java.io.IOException, InterruptedException
      {
      // Uses the static wait value from init.
      return(pr0cmnd(request,wait));
      }

   /**
    * This method is responsible for creating the needed 
    * arguments to run the pr0cmnd exe. 
    */
   public int pr0cmnd(String inputFile, boolean wait)
      throws java.io.IOException, java.lang.InterruptedException
      {
      // The initial -1 is always replaced. With wait, the result is the process exit code; without
      // wait, it is 1 whatever the process later does.
      int returnVal = -1;
      
      /* Start PR0CMND */
      String command;
      /* On Windows the command path is quoted as well as the input file */
      if(System.getProperty("os.name").startsWith("Windows"))
         command = "\""+ commandPath + PR0CMND + "\" /R @" + "\"" +inputFile +"\"";      
      else
         command = commandPath + PR0CMND + " /R @" + "\"" +inputFile +"\"";
      // The input file is passed after /R @ in quotes. commandPath is joined directly to the
      // command name, so it must end with a separator.
      Process ph = Runtime.getRuntime().exec(command);
      /* If we are waiting then let's see what happens */
      if(wait)
         {
         // Blocks the calling thread until pr0cmnd exits.
         returnVal = ph.waitFor();
         }
      else
         returnVal = 1;
         
      return returnVal;
      }
   
   /**
    * returns the date in format yyyyMMddHHmmssSSS (24-hour clock). This is
    * used to name the request and log files
    */
   private String dateToString()
      {
      	
   	Calendar cal = new GregorianCalendar();
   		
      StringBuffer date = new StringBuffer();
      
      date.append(cal.get(Calendar.YEAR));
      // MONTH is zero-based, so 1 is added before padding to two digits.
      if (cal.get(Calendar.MONTH) + 1 < 10)
         date.append("0");
      date.append(cal.get(Calendar.MONTH)+1);
      if(cal.get(Calendar.DAY_OF_MONTH) < 10)
         date.append("0");
      date.append(cal.get(Calendar.DAY_OF_MONTH));
      if(cal.get(Calendar.HOUR_OF_DAY) < 10)
         date.append("0");
      date.append(cal.get(Calendar.HOUR_OF_DAY));
      if(cal.get(Calendar.MINUTE) < 10)
         date.append("0");
      date.append(cal.get(Calendar.MINUTE));
      if(cal.get(Calendar.SECOND) < 10)
         date.append("0");
      date.append(cal.get(Calendar.SECOND));
      // Milliseconds are padded to three digits: 5 becomes "005" and 42 becomes "042".
      if(cal.get(Calendar.MILLISECOND) < 10)
         date.append("0");
      if(cal.get(Calendar.MILLISECOND) < 100)
         date.append("0");
      date.append(cal.get(Calendar.MILLISECOND));   	
   	
   	return date.toString();   	
      }
   
   }
