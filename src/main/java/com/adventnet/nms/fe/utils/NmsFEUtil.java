/*
 * Holds process-wide static settings for the front end: the host and web server port, a resource
 * bundle used to translate keys, and boolean database flags derived from a database name.
 * GetString and setDatabaseName are the two entry points, and callers read the public flags
 * directly once setDatabaseName has run.
 */
package com.adventnet.nms.fe.utils;

import com.adventnet.management.i18n.AdventNetResourceBundle;

import java.util.MissingResourceException;

public class NmsFEUtil{

    private NmsFEUtil(){}

    public static String FEHost = "localhost";
    public static String WEBSERVER_PORT = "9090";
    private static AdventNetResourceBundle bundle;
    public static void setResourceBundle( AdventNetResourceBundle resourceBundle ) 
    {	
		bundle = resourceBundle;
    }

    private static boolean firstTime = true;

    /**
     * Translates key through the bundle. The very first call replaces any bundle given earlier to
     * setResourceBundle with AdventNetResourceBundle.getInstance(). If there is no bundle, the key
     * is missing, or the lookup throws a NullPointerException, the key itself is returned.
     */
    public static String GetString( String key ) 
    {
		if( firstTime ) 
		{
	   		firstTime = false;
	    	setResourceBundle(AdventNetResourceBundle.getInstance());
		}
		
		if( bundle == null ) 
		{
	    	return key;
		}
	
		try 
		{	
	    	return bundle.getString( key );
		} 
		catch (MissingResourceException e) 
		{  	
			 return key;
		}
		catch(NullPointerException ne)
		{
			return key;
		}
    }

    public static boolean UNSUPPORTED_DATABASE = true, ORACLE = false, MYSQL = false, MSSQL = false, HSQL = false, SYBASE = false, SOLID = false,TIMESTEN = false,INFORMIX=false,POSTGRESQL=false;
    private static String dbName = null;

    public static String getDatabaseName()
	{
		return dbName;
	}
	
    public static void setDatabaseName( String databaseName )
    {
		dbName = databaseName;
		// A null databaseName throws here, after dbName has already been stored. Matching is a
		// case-insensitive substring test, so any name containing "oracle" in any case sets
		// ORACLE. Only the first matching branch sets a flag, and flags set by an earlier call are
		// not cleared here.
		String lowerDbName = databaseName.toLowerCase();
		UNSUPPORTED_DATABASE = false;
		if( lowerDbName.indexOf("oracle") != -1)
		{
			ORACLE = true;
		}
		else if( lowerDbName.indexOf("mssql") != -1)
		{
			MSSQL = true;
		}
		else if( lowerDbName.indexOf("mysql") != -1)
		{
			MYSQL = true;
		}
		else if( lowerDbName.indexOf("hypersonicsql") != -1)
		{
			HSQL = true;
		}
		else if( lowerDbName.indexOf("sybase") != -1 )
		{
			SYBASE = true;
		}
		else if( lowerDbName.indexOf("solid") != -1 )
		{
			SOLID = true;
		}
		else if( lowerDbName.indexOf("timesten") != -1 )
		{
			TIMESTEN = true;
		}
		else if( lowerDbName.indexOf("informix") != -1 )
		{
			INFORMIX = true;
		}
		else if( lowerDbName.indexOf("postgresql") != -1 )
		{
			POSTGRESQL = true;
		}
		else 
		{
			UNSUPPORTED_DATABASE = true;
		}
    }

}
