/*
 * Names five character classes, each holding a fixed string of characters; Alphabetical puts the
 * 26 upper-case letters before the 26 lower-case ones.
 */
package com.zoho.updatemanager.toolkit.commons.password.generator;

public enum EnglishCharacterData
{
	UpperCase("ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
	LowerCase("abcdefghijklmnopqrstuvwxyz"),
	Alphabetical("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"),
	Digit("0123456789"),
	SpecialCharacter("!#$%()*/:;?@[\\]^_{|}");

	private final String characters;

	EnglishCharacterData(String characters)
	{
		this.characters = characters;
	}

	public String getCharacters()
	{
		return characters;
	}
}
