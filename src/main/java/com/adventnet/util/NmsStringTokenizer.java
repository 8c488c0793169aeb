package com.adventnet.util;

import java.util.NoSuchElementException;

public class NmsStringTokenizer 
{
	private String parseString = null;
	private String delimiter = null;
	private int startPointer = 0;
	private int previousPointer = 0;
	private int length = 0;

    private static int count = 0;


	/**
	 * Constructs a NmsStringTokenizer with the specified input and delimiter.
	 * @param 
	 * inputString Input string to be Tokenized.<BR>
 	 * @param
	 * delimiterString String which specifies the character(s) 
	 * where tokenizing should happen<BR>
 	 */

	public NmsStringTokenizer(String inputString,String delimiterString)
	{
		this.parseString = inputString;
		this.delimiter = delimiterString;
		// A null input string throws NullPointerException here.
		length = this.parseString.length();
	}

	/**
	 * Checks whether the tokenizer has tokens still to be found.<BR>
	 * @return
	 * true- If it has more tokens.<BR>
 	 * false- It has no more tokens.<BR>
	 */
	public boolean hasMoreTokens()
	{
		// Empty fields between delimiters come back as empty strings, but a delimiter at the very
		// end adds no empty last token.
		if (startPointer < length)
			return true;
		else
			return false;
	}

	/**
	 * Returns the next token in the tokenizer<BR>
	 * @return  
	 * Next token <BR>
 	 * @exception 
	 * NoSuchElementException- If the tokenizer does not have 
	 * any more tokens.<BR>
 	 */
	public String nextToken()
	{
		int delimIndex;

		if (startPointer >= length)
		{
                throw new NoSuchElementException();
		}

		if((delimIndex = parseString.indexOf(delimiter,startPointer))<0)
		{
			String outString = null;
			outString = parseString.substring(startPointer);
			startPointer = length; //Nothing more left to be parsed
			return outString;
		}

		String outputString = null;
		outputString = parseString.substring(startPointer,delimIndex);
		// The delimiter is matched as a whole string, not a set of characters, so the next token
		// starts after all of its characters.
		startPointer = delimIndex+delimiter.length(); 
		return outputString;
	}
}
