/*
 * Reads a whitespace-separated key/value settings file into one shared parser and exposes the
 * values through getters. getInstance creates the instance and parses the file once, and
 * refreshDBParams parses again into the same fields. Each non-blank line not starting with "#"
 * goes to getData, which sets fields from keywords and then copies the current URL, driver, user
 * and password into tables keyed by the current AppModules value. setHostName rewrites "localhost"
 * in the main URL and in every table URL.
 */
package com.adventnet.opm.util;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OPMDBParamsParser
{
	private boolean initialized = false;

	private String schemaName = null;
	private String modules = null;
	private String databaseName = null;
	private String url = null;
	private String driverName = null;
	private String userName = null;

	private String password = null ;
	private String instancename = null;
	
	private String domainName = null;// domain name taken from the ";Domain=" part of the URL

   	private String databaseUrlWithDomain = null;// URL with domain name
   	
   	/**
   	 * Keyed by the last AppModules value read. The fields persist across lines, so "url jdbc:a"
   	 * then "AppModules m1" maps m1 to jdbc:a, and a later "url jdbc:b" line maps m1 to jdbc:b.
   	 */
   	private Hashtable urlTable = new Hashtable(5);
	private Hashtable driverNameTable = new Hashtable(5);	
	private Hashtable passwordTable = new Hashtable(5);
	private Hashtable userNameTable = new Hashtable(5);	
	
	/**
	 * Both stay 0 unless a matching line holds a parsable integer; a bad value is ignored and the
	 * previous value is kept.
	 */
	private int transactionalConnections = 0;
	private int nonTransactionalConnections = 0;	
	private int reportConnections = 10; //By default 10 reporting connections are made.
	private int num_be_connections = 6;
        private int restapiConnections = 10;

	/**
	 * Shared by every getInstance caller.
	 */
	private static OPMDBParamsParser parser = null;
		

	/**
	 * Only the first call reads the file; later calls ignore their argument. If parsing throws,
	 * parser is already assigned, so later calls return the partly filled instance.
	 */
	public static OPMDBParamsParser getInstance(File file)throws IOException
	{
		if(parser == null)
		{
		   parser = new OPMDBParamsParser();
                   parser.getDatabaseParams(file);
		}
                return parser;
	}

	/**
	 * Fields are not cleared first, so keys missing from the new file keep their old values and
	 * table entries accumulate.
	 */
	public synchronized void refreshDBParams(File file) throws IOException
	{
		getDatabaseParams(file);
	}

       /*
        * Reads the database parameters from the given file,
        * skipping blank lines and comment lines.
        */
       private synchronized void getDatabaseParams(File file) throws IOException
       {
               String line = null;

               // Under JavaWebStart openFile can return null, and InputStreamReader then throws
               // NullPointerException before any line is read.
               BufferedReader din = new BufferedReader(new InputStreamReader(openFile(file)));

               try
               {
                       while((line=din.readLine())!=null)
                       {
                                if(line.trim().equals(""))continue;
                                // The check uses the untrimmed line, so a "#" after leading spaces
                                // is parsed as data.
                                if (line.startsWith("#")) continue;

                                getData(line);
                       }
               }
               finally
               {
                       // Runs even when a line fails, so the stream is always closed.
                       din.close();
               }

       }

       private void getData(String line)
       {

               String str = null;
               // Splits on whitespace, which is why both "url value" (two tokens) and "url=value"
               // (one token) forms are handled.
               StringTokenizer stok = new StringTokenizer(line);
               while(stok.hasMoreTokens())
               {
                       str = stok.nextToken();
                       if(str.equals("schemaname"))//No I18N
                       {
                               // Each keyword takes the following token; a keyword at the end of a
                               // line throws NoSuchElementException, which propagates out of
                               // getDatabaseParams.
                               schemaName = stok.nextToken();
                       }

					   if(str.equals("databasename"))//No I18N
					   {
							  // Stored in upper case, unlike setDatabaseName.
							  databaseName = stok.nextToken().toUpperCase(); 
					   }
					   if(str.equals("url"))//No I18N
					   {
                               
							   splitUrlAndDomainName(stok.nextToken());							   

					   }
					   if(str.startsWith("url="))//No I18N
					   {
                               // "url=jdbc:x" becomes "jdbc:x".
                               splitUrlAndDomainName(str.replaceFirst("url=",""));								   
					   }
                      	   if(str.equals("AppModules"))//No I18N
                       	   {
							  modules = stok.nextToken();
					   	   }					   
                       	   if(str.equals("drivername"))//No I18N
                       	   {
							  driverName = stok.nextToken();
					   	   }
    				   if(str.equals("username"))//No I18N
                       	   {
							  userName = stok.nextToken();
					   	   }					   
  				   if(str.startsWith("username="))//No I18N
                       	   {
							  userName = str.replaceFirst("username=","");
					   	   }	
                                    if(str.equals("instancename"))//No I18N
                                    {
                                            instancename = stok.nextToken();
                                    }
									if(str.equals("TRANS_CONNECTIONS"))//No I18N
									{
											// str now holds the value, so the later keyword checks
											// compare the value and normally match nothing:
											// "TRANS_CONNECTIONS 5" leaves str as "5".
											str = stok.nextToken();
											try
											{
												transactionalConnections = Integer.parseInt(str);
											}
											catch(NumberFormatException e){ }
									}
									if(str.equals("NON_TRANS_CONNECTIONS"))//No I18N
									{
											str = stok.nextToken();
											try
											{
												nonTransactionalConnections = Integer.parseInt(str);
											}
											catch(NumberFormatException e){ }
									}
									//If user has mentioned this then accordingly take the reportConnections value or set the default to 10.
									if(str.equals("REPORT_CONNECTIONS"))//No I18N
                                                                        {
                                                                                str = stok.nextToken();
                                                                                try
                                                                                {
                                                                                        reportConnections = Integer.parseInt(str);
                                                                                }
                                                                                catch(NumberFormatException nfe){
                                                                                // On failure the default of 10, or the last parsed
                                                                                // value, is kept.
                                                                                NmsLogMgr.MISCERR.fail("Exception in getting the number of report connections from database_params.conf file."+nfe,null);//No i18N
                                                                                }
									}
									if(str.equals("BE_NON_TRANS_CONNECTIONS"))//No I18N
                                                                        {
                                                                                str = stok.nextToken();
                                                                                try
                                                                                {
                                                                                        // On failure the default of 6, or the last parsed
                                                                                        // value, is kept.
                                                                                        num_be_connections = Integer.parseInt(str);
                                                                                }
                                                                                catch(NumberFormatException nfe){
                                                                                NmsLogMgr.MISCERR.fail("Exception in getting the number of be report connections from database_params.conf file."+nfe,null);//No i18N
                                                                                }
                                                                        }

                                                                       //For REST-API
                                                                        if(str.equals("RESTAPI_CONNECTIONS"))//No I18N
                                                                        {
                                                                                str = stok.nextToken();
                                                                                try
                                                                                {
                                                                                        // On failure the default of 10, or the last parsed
                                                                                        // value, is kept.
                                                                                        restapiConnections = Integer.parseInt(str);
                                                                                }
                                                                                catch(NumberFormatException nfe){
                                                                                NmsLogMgr.MISCERR.fail("Exception in getting the number of be restapi connections from database_params.conf file."+nfe,null);//No i18N
                                                                                }
                                                                        }
			}
			// Done after every line, not only on AppModules lines, so any change to these fields
			// re-puts the entry for the current module.
			if(modules!=null)
               		{
				if(url!=null)
				{
					urlTable.put(modules,url);
				}
				if(driverName!=null)
				{
					driverNameTable.put(modules,driverName);
				}
				if(userName!=null)
				{
					userNameTable.put(modules,userName);
				}
				if(password!=null)
				{
					passwordTable.put(modules,password);
				}
			}
       }


       public String getSchemaName(){return schemaName;}

       public String getDatabaseName(){return databaseName;}

		  /**
		   * Not upper-cased, unlike a name read from the file.
		   */
		  public void setDatabaseName(String dbname)
		  {
				databaseName = dbname;
		  }
	


       public String getURL(){return url;}

       public String getDriverName(){return driverName;}

       public String getUserName(){return userName;}
	   
       public String getPassword(){return password;}
       
       public String getDomainName(){return domainName;}
       
       public String getDatabaseUrlWithDomain()
       {
          return databaseUrlWithDomain;
       }

       public String getInstanceName(){return instancename;}
       
	   /**
	    * These return the live tables, so caller changes affect the parser; setHostName swaps in a
	    * new url table, so references taken earlier keep the old URLs.
	    */
	   public Hashtable getURLTable(){return urlTable;}
       public Hashtable getDriverNameTable(){return driverNameTable;}
	   public Hashtable getUserNameTable(){return userNameTable;}
       public Hashtable getPasswordTable(){return passwordTable;}

	   public int getNumberOfTransactionalConnections(){return transactionalConnections;}
	   public int getNumberOfNonTransactionalConnections(){return nonTransactionalConnections;}
/**
 Replaces "localhost" in the URL and in every module URL with the given host name.
**/
public void setHostName(String hostName){
 // A null host leaves every URL unchanged.
 if(hostName==null)
 return ;
 // Change the url.
 url = changeLocalHostToGivenHostName(url,hostName);
 // Do the same for the Hashtables.
 Hashtable newUrlTable = new Hashtable();
 Enumeration en = urlTable.keys();
 String hashKey=null;
 String hashVal=null;
 while(en.hasMoreElements()){
  hashKey = (String)en.nextElement();
  hashVal = (String)urlTable.get(hashKey);
  hashVal = changeLocalHostToGivenHostName(hashVal,hostName);
  newUrlTable.put(hashKey,hashVal);
 }
 // Built as a new table instead of edited while its keys are enumerated.
 urlTable = newUrlTable;

}
private String changeLocalHostToGivenHostName(String url,String hostName){
 int indexvalue = url.indexOf("localhost");
 if(indexvalue>=0){
  url = url.substring(0,indexvalue)
	+hostName + url.substring(indexvalue+9);
 }
 return url;
}

	private static InputStream openFile(File path) throws IOException
	{  
			InputStream ret = null;
			 // With the JavaWebStart property set, only the file name is used and the directory is
			 // ignored; the class loader returns null if no such resource exists.
			 if(System.getProperty("JavaWebStart")!=null)
			{
			String filename=path.getName();
					     ret= OPMDBParamsParser.class.getClassLoader().getResourceAsStream(filename);
					}
			else
				ret = new FileInputStream(path);
			return ret;
	}
	public int getNumberOfReportConnections(){return reportConnections;}
    public int getNumberOfBENonTransConnections(){return num_be_connections;}

   public int getNumberOfRestAPIConnections(){return restapiConnections;}

   /**
    * Stores the URL and takes the domain name from it if present.
   */
   private void splitUrlAndDomainName(String databaseUrl)
   {
        try
        {
            url = databaseUrl;
            // domainName is not reset when a later URL lacks ";Domain=", so the earlier value
            // remains.
            if(databaseUrl.indexOf(";Domain=")!=-1)
            {
                // Takes everything after the last "=", so ";Domain=CORP" gives "CORP", but
                // ";Domain=CORP;user=a" gives "a".
                domainName = databaseUrl.substring(databaseUrl.lastIndexOf("=") + 1, databaseUrl.length()-0);
            }
        }
        catch(Exception e)
        {
            // url is already assigned before anything here can fail, so only the domain is
            // affected.
            e.printStackTrace();
        }
   }
}
