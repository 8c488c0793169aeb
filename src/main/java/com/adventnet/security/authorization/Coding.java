package com.adventnet.security.authorization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The reversible encoding of the user names and passwords that the security tables and tickets
 * carry: convertFromBase gives back what convertToNewBase was given.
 */
public class Coding
{
	public static String convertToNewBase(String text)
	{
		// Base64 of the UTF-8 bytes: "ab" becomes "YWI=".
		return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String convertFromBase(String encoded) throws Exception
	{
		// Trims before decoding. Text that is not Base64 throws IllegalArgumentException.
		return encoded == null ? null : new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
