/*
 * Matches strings against regular expressions and returns their capture groups, with a fixed
 * pattern for numeric threshold expressions such as "GT10ORLT5". When asked, the threshold reader
 * turns the operator codes into symbols. Each method compiles its pattern on every call and turns
 * compile or match failures into false or null after logging, rather than throwing. joiner
 * separately concatenates an iterator's elements.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMRegexUtil {

	/**
	 * Needs an operator code and a signed number, then at least one OR/AND clause, so a lone
	 * "GT10" does not match. Group 4 holds the whole last clause and groups 5-7 only its parts, so
	 * with several clauses only the last one's pieces are captured.
	 */
	public static final String NUMERIC_THRESHOLD_PATTERN = "(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+";
	

	/**
	 * Used through valueOf to recognise operator groups; OR and AND have no case in the switch
	 * below, so they pass through unchanged.
	 */
	private enum NUMERICTHRESHOLDCONDITION
	{
		LT,GT,EQ,LE,GE,NE,OR,AND
	}
	
	public static boolean matches(String regex, String input) {

		try {

			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(input);

			return matcher.matches();
		} catch (Exception exc) {
			exc.printStackTrace();
			AMLog.debug("Unable to Pattern match for pattern " + regex + " for expression " + input);
		}
		return false;
	}
	
	public static List<String> getGroups(String regex, String input)
	{
		List<String> groupList = new ArrayList<String>();
		try
		{
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(input);
			int gcount = matcher.groupCount();
			// Null signals no full match; a match always yields a non-empty list.
			if(!(matcher.matches()))
			{
				return null;
			}
			// Group 0 is the whole match, so the list has groupCount()+1 entries, and unmatched
			// optional groups are added as null.
			for(int i=0;i<=gcount;i++)
			{
				groupList.add(matcher.group(i));
			}
			 return groupList;	
			
		}
		catch(Exception exc)
		{
			 exc.printStackTrace();
			 AMLog.debug("Unable to Pattern match for pattern " + regex + " for expression " + input);
			 return null;
		}

	}
	
	public static List<String> getThresholdGroups(String input)
	{
		return getThresholdGroups(input, false);
	}
	
	public static List<String> getThresholdGroups(String input, boolean convert)
	{
		List<String> groupList = new ArrayList<String>();
		try
		{
			Pattern pattern = Pattern.compile(NUMERIC_THRESHOLD_PATTERN);
			Matcher matcher = pattern.matcher(input);
			int gcount = matcher.groupCount();
			if(!(matcher.matches()))
			{
				return null;
			}
			// Starts at 1, skipping the whole match. Tracing "GT10ORLT5" with convert gives ">",
			// "10", null, "ORLT5", "OR", "<", "5", null: numeric and clause groups make valueOf
			// throw and are kept as captured.
			for(int i=1;i<=gcount;i++)
			{
				String conversionStr = matcher.group(i);
				try
				{
					
					if(convert)
					{
						if(conversionStr != null)
						{
							switch(NUMERICTHRESHOLDCONDITION.valueOf(matcher.group(i)))
							{
								case LT:
									conversionStr = "<";
									break;
								case GT:
									conversionStr = ">";
									break;
								case EQ:
									conversionStr = "=";
									break;
								case LE:
									conversionStr = "<=";
									break;
								case GE:
									conversionStr = ">=";
									break;
								case NE:
									conversionStr = "!=";
									break;
							}	
						}
					}
					groupList.add(conversionStr);
				}
				catch(IllegalArgumentException notfound)
				{
					
					groupList.add(conversionStr);
				}
			}
			 return groupList;
			
		}
		catch(Exception exc)
		{
			 exc.printStackTrace();
			 AMLog.debug("Unable to Pattern match for pattern " + NUMERIC_THRESHOLD_PATTERN + " for expression " + input);
			 return null;
		}

	}
	
	public static String joiner(Iterator itr, String separator)
	{
		StringBuilder returnSb  = new StringBuilder(512);
		try
		{
			// The separator goes only between elements, so [1, null, 3] with "," gives "1,null,3"
			// and an empty iterator gives "".
			if(itr.hasNext())
			{
				returnSb.append(String.valueOf(itr.next()));
			}
			while(itr.hasNext())
			{
				returnSb.append(separator);
				returnSb.append(String.valueOf(itr.next()));
			}
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		return returnSb.toString();
	}
	
	public static void main(String[] args)
	{
		String numeric = "102", floatval=args[0];
	}

}
