package com.adventnet.nms.fault;

import com.adventnet.nms.severity.SeverityInfo;

import java.util.Vector;

public class FaultUtil
{
        /**
        * Returns the Severity as a String for an Integer.
        * @param severity the integer severity
        */
        static public String severityStr(int severity) 
        {
		// A severity that is not registered gives an empty string rather than null.
		if ( !((SeverityInfo.getInstance()).contains(severity)) )
		{
			return "";
		}

		String sevStr = (SeverityInfo.getInstance()).getName(severity);
		// A registered severity with no name is reported as "All".
		if ( sevStr == null )
		{
			sevStr = "All";
		}

		return sevStr;
        }

        /**
        * Returns the Severity as an int for a given String.
        * @param str The String severity
        */
        static public int severityInt(String str) 
        {
		return (SeverityInfo.getInstance()).getValue(str);
        }

	/**
	 * <P>This method is used map the first character.</P>
	 * @param str String which the first character to be mapped.
	 * @param reverse flag 
	 * @return mapped string.
	 */
	public static String mapSpecialCharacter(String str, boolean reverse)
	{
		// Only the first character is mapped. A null string fails here, and an empty string fails
		// at charAt(0).
		StringBuffer strBuf = new StringBuffer(str);
		// The pairs are % and _, @ and -, $ and :. A true reverse flag undoes the forward mapping,
		// so "%abc" becomes "_abc" and back again.
		if ( !reverse )
		{
			if ( str.charAt(0) == '%' )
			{
				strBuf.setCharAt(0, '_');
				return strBuf.toString();
			}
			else if ( str.charAt(0) == '@' )
			{
				strBuf.setCharAt(0, '-');
				return strBuf.toString();
			}
			else if ( str.charAt(0) == '$' )
			{
				strBuf.setCharAt(0, ':');
				return strBuf.toString();
			}
		}
		else
		{
			if ( str.charAt(0) == '_' )
			{
				strBuf.setCharAt(0, '%');
				return strBuf.toString();
			}
			else if ( str.charAt(0) == '-' )
			{
				strBuf.setCharAt(0, '@');
				return strBuf.toString();
			}
			else if ( str.charAt(0) == ':' )
			{
				strBuf.setCharAt(0, '$');
				return strBuf.toString();
			}
		}

		return str;
	}

	/**
	 * <P>This method is used for replacing new line by underscore.</P>
	 * @param str String in which new line to be replaced.
	 * @return replaced string.
	 */
	public static String replaceNewlineByUnderscore(String str)
	{
		StringBuffer buf = new StringBuffer(str);
		// Each newline becomes two underscores. Replacing the newline first means the loop ends
		// once none are left, so "a\nb" gives "a__b".
		for (int lastIndex=-1; (lastIndex = buf.toString().indexOf('\n')) != -1;)
		{
			buf.setCharAt(lastIndex, '_');
			buf.insert(lastIndex, "_");
		}
		return buf.toString();
	}

	/**
	 * <P>This method is used for replacing underscore by newline.</P>
	 * @param str String in which underscore to be replaced by new line.
	 * @return replaced string.
	 */
	public static String replaceUnderscoreByNewline(String str)
	{
		StringBuffer buf = new StringBuffer(str);
		int lastIndex=-1;
		// Each "__" becomes a space followed by a newline, so "a__b" gives "a \nb". A run of three
		// underscores, "___", gives " \n_".
		while ( (lastIndex = (buf.toString()).indexOf("__")) != -1 )
		{
			buf.setCharAt(lastIndex, ' ');
			buf.setCharAt((lastIndex + 1), '\n');
		}
		return buf.toString();
	}

	/**
	 * <P>This method is used for getting the inheritence hierarcheye for the class.<P>
	 * @param clzName The class name need for which inheritence hierarchy is returned.
	 * @return String[] the inheritence hirarchy.
	 */
	public static String[] getHierarchyForClass(String clzName) throws java.lang.ClassNotFoundException, java.lang.IllegalAccessException , java.lang.InstantiationException 
	{
		// The literal text "null" in any case is treated like a null reference.
		if ( clzName == null || clzName.equalsIgnoreCase("null") )
		{
			return null ;
		}
		Vector inhryList = new Vector() ;
		Class clzObj = null;
		String inhryName =null;
		try 
		{
			clzObj = Class.forName(clzName);
			inhryName = clzObj.getName();
			// The list runs from the class itself up to its topmost superclass below
			// java.lang.Object. A class that extends Object directly yields a one-element array.
			while ( !(inhryName.startsWith("java.lang.Object")) )
			{
				inhryList.addElement(inhryName);
				clzObj = Class.forName( inhryName );
				inhryName = clzObj.getSuperclass().getName();
			}
			String [] resultArray = new String[inhryList.size()];
		inhryList.copyInto(resultArray);
		return resultArray;	
		}
		catch ( ClassNotFoundException cnfEx )
		{
			throw new ClassNotFoundException("Please check whether the classname specified is present" ,  cnfEx );
		}
	}

}
