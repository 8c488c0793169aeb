package com.adventnet.nms.util;

/**
 * Splits a string at a delimiter of one or more characters (StringTokenizer splits at any single
 * character of its delimiter set), for keys such as "agent::period::protocol".
 */
public class TokenizerUtil
{
	private final String str;
	private final String delim;
	private int pos = 0;

	/**
	 * delim must not be empty; with an empty delim the position never moves past the end, so
	 * hasMoreTokens never turns false.
	 */
	public TokenizerUtil(String str, String delim)
	{
		this.str = str;
		this.delim = delim;
	}

	public boolean hasMoreTokens()
	{
		// The position passes the end only after the last token. "a::b::" gives "a", "b" and "",
		// and an empty string gives one empty token.
		return pos <= str.length();
	}

	/** The next token; java.util.NoSuchElementException when none is left. */
	public String nextToken()
	{
		if (!hasMoreTokens()) throw new java.util.NoSuchElementException();
		int i = str.indexOf(delim, pos);
		if (i < 0) i = str.length();
		String tok = str.substring(pos, i);
		pos = i + delim.length();
		if (i == str.length()) pos = str.length() + 1;
		return tok;
	}
}
