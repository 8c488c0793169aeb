/*
 * Builds a random password as a char array from one GeneratePasswordRules, drawing from a
 * SecureRandom. generatePassword() first places one character of the start class. It then fills
 * the required minimum of each class in the order upper, lower, digit, special. The remaining
 * slots get random characters from letters, digits and the rule's special set, keeping only
 * classes whose minimum is above zero. Finally it shuffles every position after the first, so the
 * required characters are spread out while the first keeps its class.
 */
package com.zoho.updatemanager.toolkit.commons.password.generator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PasswordGenerator
{
	private final GeneratePasswordRules passwordRules;
	/**
	 * Replaced at the start of each generatePassword() call with letters, digits and the rule's
	 * own special set; its first 52 characters are always the letters, which getRandomAlphabet()
	 * depends on.
	 */
	private String word = EnglishCharacterData.Alphabetical.getCharacters() + EnglishCharacterData.Digit.getCharacters() + EnglishCharacterData.SpecialCharacter.getCharacters();
	private final String specialCharacters = String.valueOf(EnglishCharacterData.SpecialCharacter.getCharacters());
	private final String digits = String.valueOf(EnglishCharacterData.Digit.getCharacters());
	/**
	 * One generator serves every character pick and the shuffle.
	 */
	private final SecureRandom random = new SecureRandom();

	public static PasswordGenerator fromPasswordRules(GeneratePasswordRules passwordRules)
	{
		return new PasswordGenerator(passwordRules);
	}

	/**
	 * Uses the default rules from builder(): 16 characters, at least one of each class, and a
	 * letter first.
	 */
	public static PasswordGenerator fromPasswordRules()
	{
		return new PasswordGenerator(GeneratePasswordRules.builder().build());
	}

	// Shuffles every character except the first, which holds the "starts with" character
	private char[] shuffleString(char[] password)
	{
		List<Character> characterList = new ArrayList<>();
		for (int i = 1; i < password.length; i++)
		{
			characterList.add(password[i]);
		}
		Collections.shuffle(characterList, random);
		char[] passwordArray = new char[password.length];
		// The first character is copied back unchanged, so the start class chosen in
		// generatePassword() survives the shuffle.
		passwordArray[0] = password[0];
		for (int i = 0; i < characterList.size(); i++)
		{
			passwordArray[i+1] = characterList.get(i);
		}
		return passwordArray;
	}

	private char getRandomAlphabet()
	{
		// An index from 0 to 51 always lands in the letter part of word, whatever special set
		// follows it.
		return word.charAt(random.nextInt(52));
	}

	public char[] generatePassword()
	{
		int countLower = passwordRules.minNoOfLowerCase();
		int countUpper = passwordRules.minNoOfUpperCase();
		int countDigits = passwordRules.minNoOfDigits();
		int countSplChars = passwordRules.minNoOfSpecialCharacters();
		int passwordLength = passwordRules.length();
		String splChars = passwordRules.specialCharacters();
		char[] password = new char[passwordLength];
		word = EnglishCharacterData.Alphabetical.getCharacters() + EnglishCharacterData.Digit.getCharacters() + splChars;
		int i = 0;
		// The start class is written at index 0. If that class's count is already zero, nothing is
		// written and i stays 0, so the fill loop starts there instead.
		if (passwordRules.startsWith() == EnglishCharacterData.Alphabetical)
		{
			char randomWord = getRandomAlphabet();
			// A drawn letter is kept in lower case only if lower case is still needed; otherwise
			// it is upper-cased when upper case is needed. For example, with a lower minimum of 0,
			// a drawn 'q' becomes 'Q'.
			if (Character.isLowerCase(randomWord) && countLower > 0)
			{
				countLower--;
				password[i] = randomWord;
				i++;
			}
			else if (countUpper > 0)
			{
				countUpper--;
				password[i] = Character.toUpperCase(randomWord);
				i++;
			}
		}
		else if (passwordRules.startsWith() == EnglishCharacterData.UpperCase)
		{
			char randomWord = Character.toUpperCase(getRandomAlphabet());
			if (countUpper > 0)
			{
				countUpper--;
				password[i] = randomWord;
				i++;
			}
		}
		else if (passwordRules.startsWith() == EnglishCharacterData.LowerCase)
		{
			char randomWord = Character.toLowerCase(getRandomAlphabet());
			if (countLower > 0)
			{
				countLower--;
				password[i] = randomWord;
				i++;
			}
		}
		else if (passwordRules.startsWith() == EnglishCharacterData.Digit)
		{
			char randomWord = digits.charAt(random.nextInt(digits.length()));
			if (countDigits > 0)
			{
				countDigits--;
				password[i] = randomWord;
				i++;
			}
		}
		else if (passwordRules.startsWith() == EnglishCharacterData.SpecialCharacter)
		{
			char randomWord = splChars.charAt(random.nextInt(splChars.length()));
			if (countSplChars > 0)
			{
				password[i] = randomWord;
				countSplChars--;
				i++;
			}
		}

		while (true)
		{
			// Same as i < length, so the loop runs until every slot is filled.
			if (passwordRules.length() >= i+1)
			{
				char randomWord;
				// Required counts are used up in a fixed order: upper, lower, digit, special. With
				// the defaults and a lower-case first letter, indices 1 to 3 get an upper-case
				// letter, a digit and a special character.
				if (countUpper > 0)
				{
					randomWord = Character.toUpperCase(getRandomAlphabet());
					password[i] = randomWord;
					countUpper--;
					i++;
				}
				else if (countLower > 0)
				{
					randomWord = Character.toLowerCase(getRandomAlphabet());
					password[i] = randomWord;
					countLower--;
					i++;
				}
				else if (countDigits > 0)
				{
					randomWord = digits.charAt(random.nextInt(digits.length()));
					password[i] = randomWord;
					countDigits--;
					i++;
				}
				else if (countSplChars > 0)
				{
					randomWord = splChars.charAt(random.nextInt(splChars.length()));
					password[i] = randomWord;
					countSplChars--;
					i++;
				}
				else
				{
					// Beyond the minimums, a character drawn from the whole pool is kept only if
					// its class has a nonzero minimum; otherwise i does not move and the loop
					// draws again. At most one test below matches, since build() keeps letters and
					// digits out of the special set.
					randomWord = word.charAt(random.nextInt(word.length()));
					if (Character.isLowerCase(randomWord) && passwordRules.minNoOfLowerCase() > 0)
					{
						password[i] = randomWord;
						i++;
					}
					if (Character.isUpperCase(randomWord) && passwordRules.minNoOfUpperCase() > 0)
					{
						password[i] = randomWord;
						i++;
					}
					if (Character.isDigit(randomWord) && passwordRules.minNoOfDigits() > 0)
					{
						password[i] = randomWord;
						i++;
					}
					// This test uses the rule's special set splChars.
					if (splChars.contains(String.valueOf(randomWord)) && passwordRules.minNoOfSpecialCharacters() > 0)
					{
						password[i] = randomWord;
						i++;
					}
				}

			}
			else
			{
				break;
			}
		}
		// With the defaults, all 16 slots are filled, and the 15 after the first are shuffled so
		// the required characters are not left at the front.
		return shuffleString(password);
	}
}
