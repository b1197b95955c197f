package com.jalnotor.app;

import com.selbelor.util.LoggingImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** <b>A Java package used by a Java Servlet to generate a Group Extract.
 * <br>
 * The Pr0cmnd class enables the user to perform the functions available to the user
 * of PR0CMND.EXE by hooking into existing functionallity. 
 * This class needs to know the location of PR0CMND.EXE and manaually 
 * creates a pr0cmnd command structure that is executed as a process.
 * 
 * 
 *<br><b> REQUIREMENTS:</b>
 *<br> pr0cmnd must be runnable on the machine that is running the servlet.
 *<br> 
 *					System.getProperty("os.name") is used to determine how the command is quoted.
 */
public class  Pr0cmnd {
	public static final String SCCS="$Header: /users1/aa/cvsroot/PSTCOMMON/javasrc/com/jalnotor/app/Pr0cmnd.java,v 1.5 2007/12/10 21:45:16 devuser Exp $";
	private static final String WINDOWS="Windows";
	private static String outputPath ;
	private static String inputPath;
	private static String refTables;
	private static boolean initialized = false;
	private static boolean wait=false;
	private String server;
	private String dbAlias;
	private String dbOwner="sa";
	public int RETURN_CODE =-2;
	private final String PR0CMND		="pr0cmnd"			;
	private static String commandPath	="C:\\Program Files\\softech\\rt\\bin\\" ;
	private String pstDir = "";
	private String currentInputFile = "";
	private String table="";
	private String filter_value		="";
	private String filter_field		="";
	private String guid				="";
	private String row_id			="";
	private String logfilename		="";
	
	
	
	/**Creates a Procmnd object using specified RT details and PST directory
	 * @param server		The database server location
	 * @param alias			RT Database alias
	 * @param dir			The PST Directory 
	 */
	 
	public Pr0cmnd(	String server, String alias, String dir)throws Exception{
		// init must have succeeded before any instance can be built; otherwise this logs and
		// throws.
		if(initialized ) {
			setServer(server);
			setDBAlias(alias);
			setPSTDir(dir);
		}
		else {
			Exception e = new Exception("Static values not initialized");
			LoggingImpl.log(this, "Procmnd(String server, String alias, String dir)", 
						"Static vals not Inited", 
						7, e);
			throw e;
		}
	}
	/** Used to intialize static values that are used in the physical commands of
	 *  this class.<br>
	 * This must be executed before the objects of this class can be created.
	 * 
	 * @param cp command Path name
	 * @param ip command input path
	 * @param op command output path
	 * @param wait whether pr0cmnd(String) waits for the process to finish
	 * @param refTables tables to be used as refernece tables
	 * @return boolean true if initialized is started
	 */
	public static boolean init(String cp, String ip, String op,boolean wait, String refTables) throws Exception{
		LoggingImpl.init();
		LoggingImpl.log(Pr0cmnd.class, "init()", "Intializing", 7, null);
		
		// Only null and empty paths are rejected. Each path is later joined directly to a file
		// name, so it has to end with a separator.
		if(cp == null || cp.equals("") || 
				op == null || op.equals("") ||
					ip == null || ip.equals("")) {
			throw new Exception("Invalid Path Specified");
		}
		commandPath 	= cp;
		inputPath 		= ip;
		outputPath 		= op;
		// refTables may be null or blank, in which case writeOutput writes no REF lines.
		Pr0cmnd.refTables		= refTables;
		Pr0cmnd.wait=wait;
		initialized = true;
		return initialized;
		
	}
	/**archive current snaphot of the database in a cms file */
	public void archive(String name) {
		
		
		
		
	}
	/**restores a cms snaphot to the database*/
	public void restore(String cmsName) {
		
	}
	/** sets the absolute path for the group extract.
	 * <br>
	 * The absolute path is for the local machine. 
	 * The application must be able tp access this path in order to be used.
 	 */
	public void setPSTDir(String newDir)	{ 
		// These setters throw NullPointerException for an empty string as well as for null.
		if( newDir != null && !newDir.equals("") )  {
			pstDir = newDir; 
		}
		else throw new NullPointerException();

	}
	/** Sets the database alias used to generate the table extract for the group extract 
	 * 
	 * */
	public void setDBAlias(String newDBALias) { 
		if( newDBALias != null && !newDBALias.equals("") )  {
			dbAlias = newDBALias; 
		}
		else throw new NullPointerException();

	}
	public void setdbOwner(String newOwner)	{ 
		if( newOwner != null && !newOwner.equals("") )  {
			dbOwner = newOwner; 
		}
		else throw new NullPointerException();

	}
	public void setServer(String newServer)		{ 
		if( newServer != null && !newServer.equals("") )  {
			server = newServer; 
		}
		else throw new NullPointerException();

	}
	
	/**
	 * The command, input and output paths are static, so changing one on any instance affects
	 * every instance, and a later init overwrites them.
	 */
	public void setCommandPath(String newPath)	{ 
		if( newPath != null && !newPath.equals("") )  {
			commandPath = newPath; 
		}
		else throw new NullPointerException();
	}
	
	public void setInputPath(String newPath)		{ 
		if( newPath != null && !newPath.equals("") )  {
			inputPath = newPath; 
		}
		else throw new NullPointerException();
	}
	public void setOutPutPath(String newPath)	{ 
		if( newPath != null && !newPath.equals("") )  {
			outputPath = newPath; 
		}
		else throw new NullPointerException();
	}
	

	/**Used to retrieve the current input file.
	 * @return the path to the request file last written by writeOutput
	 */
	public String getCurrentInputFile() {
		return currentInputFile;
	}
	
	/**Creates a valid Prism Request from the attribute and XML data generated from the Hypetext Page.
	 * The XML is composed of the following structure :
	 * <pre><code>
	 * <req type = "" name = "">
	 * 		<filter GUID = "" index = "">
	 * 			<table name = "" index = "">
	 * 				<field name = "" operator = "" value = ""/>
	 * 			<table>
	 * 		</filter>
	 * </req>
	 * 
	 * </code></pre>
	 * This method builds the request and writes it to disk.
	 * 
	 * 
	 * */
	public void writeOutput(Element rep) throws IOException{
		LoggingImpl.log(this, "writeOutput()",null, 7, null);
		// One timestamp names both the log file and the request file, so the two can be matched,
		// as in T_LOG.TXT and REQ_T.txt.
		String timestamp = dateToString();
		StringBuffer requestBuffer = new StringBuffer("TYPE=");
		
			requestBuffer.append(field(rep.getAttribute("type"))); // Type=CMS
			requestBuffer.append(" /REQUEST=");
			requestBuffer.append(field(rep.getAttribute("name")));  // /REQUEST=Test
			requestBuffer.append(" /PST=");
			requestBuffer.append(pstDir);   // /PST=<pst directory>
			requestBuffer.append(" /OUTPUT=");
			logfilename =(outputPath + timestamp +"_LOG.TXT");
			requestBuffer.append(logfilename); // /OUTPUT=<output path><timestamp>_LOG.TXT
			requestBuffer.append(" /OV=*\n");		 // /OV=*
			NodeList filters = rep.getChildNodes();
			for(int i=0; i < filters.getLength(); i++){
				Node n = filters.item(i);
				if(n.getNodeName().equals("filter")){
					Element filter = (Element)n;
					// guid, table, row_id, filter_field and filter_value keep only the last value
					// seen, and that is what the getters return.
					guid=field(filter.getAttribute("GUID"));
					
					requestBuffer.append("[AF");
					requestBuffer.append(field(filter.getAttribute("index")));
					requestBuffer.append("]\n");	
					requestBuffer.append("GUID\t");
					requestBuffer.append(guid);
					requestBuffer.append("\n");
					
					
					
					NodeList tables = n.getChildNodes();
					for(int j=0; j < tables.getLength(); j++){
						n = tables.item(j);
						
						if(n.getNodeName().equals("table")){
							requestBuffer.append("LOCSelCrit ");									//LOCSelCrit   
							requestBuffer.append(dbAlias);									//LOCSelCrit   alias
							requestBuffer.append(".");										//LOCSelCrit   alias.
							
							table=field(((Element) n).getAttribute("name"));
							row_id = ((Element)n).getAttribute("index");
							requestBuffer.append(table);// LOCSelCrit   alias.table
							requestBuffer.append(" ");										
							NodeList fields = n.getChildNodes();
							
							for(int k=0; k < fields.getLength(); k++){
								Node fieldnode = fields.item(k);							
								
								if(fieldnode.getNodeName().equals("field")){
									
									filter_field = field(((Element)fieldnode).getAttribute("name"));
									requestBuffer.append(filter_field); // LOCSelCrit   alias.table ADDRESS1
									requestBuffer.append(" ");
									requestBuffer.append(field(((Element)fieldnode).getAttribute("operator"))); // LOCSelCrit   alias.table ADDRESS1 =									
									// The raw operator decides the form. Exactly "=" writes one
									// quoted value; any other operator writes a parenthesised list
									// of value ids.
									if(((Element)fieldnode).getAttribute("operator").equals("=")){
										requestBuffer.append(" '");
										filter_value=((Element)fieldnode).getAttribute("value");
										requestBuffer.append(literal(filter_value));
										requestBuffer.append("'");// LOCSelCrit   alias.table ADDRESS1 = 'a' 	
										

									}
									else{ // LOCSelCrit   alias.table ADDRESS1 IN ( 'a', 'b', 'c')
										
										// Ids a and b give "( 'a', 'b')"; an empty list gives
										// "()".
										requestBuffer.append("(");
										NodeList values = ((Element)fieldnode).getElementsByTagName("value");
										
										for (int l=0; l<values.getLength(); l++)
										{
											Node vnode = values.item(l);
											if(vnode.getNodeName().equals("value")){
												requestBuffer.append(" '");
												requestBuffer.append(literal(((Element)vnode).getAttribute("id")));
												requestBuffer.append("'");
												if(l+1<values.getLength()){
													requestBuffer.append(",");
												}
												else{requestBuffer.append(")");}
											
											}
										}
										// Without this, an empty value list would leave the
										// parenthesis open.
										if(values.getLength()==0){requestBuffer.append(")");}
									}
								}
								
							}
							// Each table element gets its own line, even one with no fields.
							requestBuffer.append("\n");
						}
						
					}
				}
				
			}
			
			
			
			requestBuffer.append("STARTTAB\t");									
			requestBuffer.append(dbAlias);
			requestBuffer.append(".");
			// STARTTAB uses the last table name read across all filters, or an empty name if the
			// request had no table.
			requestBuffer.append(table);
			requestBuffer.append("\n");
						
			if(refTables != null && !refTables.trim().isEmpty())
			{
				// Tokens are not trimmed. "A,B" gives REF lines for alias.A and alias.B, while "A,
				// B" would give " B".
				StringTokenizer st = new StringTokenizer(refTables,",");
				while(st.hasMoreTokens())
				{				
					requestBuffer.append("REF\t");	
					requestBuffer.append(dbAlias);
					requestBuffer.append(".");
					requestBuffer.append(st.nextToken()+"\t N");
					requestBuffer.append("\n");
				}		
			}
			
			requestBuffer.append("END\n");
			requestBuffer.append("\n");
			currentInputFile = (inputPath + "REQ_" + timestamp+".txt");
			writeFile(requestBuffer,(currentInputFile));
	}
	/**Returns a request value for a single line of the request file.
	 * */
	private static String field(String value) throws IOException{
		// The request file is read line by line, so a line break inside a value would start a new
		// request line. Such values are rejected instead.
		if(value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
			throw new IOException("Line break in request value");
		return value;
	}
	/**Returns a request value for use inside single quotes, with embedded quotes doubled.
	 * */
	private static String literal(String value) throws IOException{
		// Quotes are doubled after the line check, so it's becomes it''s inside the surrounding
		// quotes.
		return field(value).replace("'", "''");
	}
	/**Writes the final buffer to disk.
	 * */
	private void writeFile(StringBuffer request, String filename)throws IOException{
		FileWriter fwriter = new FileWriter(filename);
		PrintWriter writer = new PrintWriter(fwriter);
		writer.write(request.toString());
		writer.flush();
		writer.close();
	}
	
	/**Executes the local pr0cmnd process */
	public int pr0cmnd(String inputFile)throws IOException, InterruptedException{
		// Uses the static wait flag set by init.
		return pr0cmnd(inputFile,wait);
	}



	public int pr0cmnd(String inputFile, boolean blocking)throws IOException, InterruptedException{
		/*
		 * Sets defaut Exit value to -1;
		 * Sets defaut process to -null
		 * Resolves OS name
		 */
		int exitValue = -1;
		Process cmnd = null;	
		String osName = "";
		
		try {
		 // Only the first seven characters are compared, the length of "Windows". A shorter
		 // os.name makes substring throw; the exception is ignored and osName stays empty, so the
		 // non-Windows form is used.
		 osName = (System.getProperty("os.name")).substring(0,7);
		}
		catch(Exception e) {
		}

		String command;
		// On Windows the command path is quoted as well as the input file
		if (osName.equalsIgnoreCase(WINDOWS))
			command = "\"" + commandPath + PR0CMND + "\" /R @\"" + inputFile + "\""; 
		else		
			command = commandPath + PR0CMND + " /R @\"" + inputFile+  "\""; 
		LoggingImpl.log(this, "pr0cmnd()", command, 7, null);
		Runtime rt = Runtime.getRuntime();
		cmnd = rt.exec(command);

		
		// When not blocking, the process is not awaited and 1 is returned rather than an exit
		// value.
		if(blocking){
			exitValue = cmnd.waitFor();
		}
		else {exitValue = 1;}
		
		return exitValue;
	}
	
	/**Formats date and exact time of method call
	 * 
	 * @return formated date String 
	 */
	private String dateToString() {
		// Produces yyyyMMddHHmmssSSS with zero padding, 17 digits for a four-digit year. For
		// example, month index 2 gives "03" and millisecond 45 gives "045".
		GregorianCalendar d = new GregorianCalendar();
		StringBuffer date = new StringBuffer();
		
		// Date
		date = date.append(d.get(Calendar.YEAR));
		// Month	/* 0-11 */
		if (((d.get(Calendar.MONTH))+1) < 10 ) 			
			date = date.append("0");
		date = date.append((d.get(Calendar.MONTH)) + 1);
		// Day		/* 1-31 */
		if (d.get(Calendar.DAY_OF_MONTH) < 10) 			
			date = date.append("0");
		date = date.append(d.get(Calendar.DAY_OF_MONTH));
		
		// Time		Hour    
		if (d.get(Calendar.HOUR_OF_DAY) < 10) 				
			date = date.append("0");
		date = date.append(d.get(Calendar.HOUR_OF_DAY));   /*  0-23						*/
		// Minute
		if (d.get(Calendar.MINUTE) < 10) 				
			date = date.append("0");
		date = date.append(d.get(Calendar.MINUTE)); /* 0-59						*/
		// Second
		if (d.get(Calendar.SECOND) < 10 ) 		 		
			date = date.append("0");
		date = date.append(d.get(Calendar.SECOND)); /* 0-59						*/
		// millisecond
		if (d.get(Calendar.MILLISECOND) < 10) 			
			date = date.append("0");
		// The two checks add up to two zeros: 5 becomes "005", 45 becomes "045", and 450 is left
		// as is.
		if (d.get(Calendar.MILLISECOND) < 100) 
				date = date.append("0");
		date = date.append(d.get(Calendar.MILLISECOND));
		return date.toString();



	}
	
	public String getTableName(){
		return table;
	}
	
	public String getFieldName(){
		return filter_field;
	}
	
	public String getFieldValue(){
		return filter_value;
	}

	public String getGUID(){
		return guid;
	}
	

	public String getLogfileName(){
		return logfilename;
	}
	
	public String getRowId(){
		return row_id;
	}



}
