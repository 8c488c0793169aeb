/*
 * Describes the rules for a password: the minimum count of each character class, which characters
 * count as special, the total length and the class of the first character. builder() returns a
 * builder with every value preset, so callers override only what differs. build() checks the
 * values against each other and then hands off to autoBuild(), which checks for missing values and
 * makes the immutable object.
 */
package com.zoho.updatemanager.toolkit.commons.password.generator;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class GeneratePasswordRules
{
	/**
	 * Defaults are 16 characters, at least one of each class, the special set from
	 * EnglishCharacterData, and a letter first. Because all seven values are set here, build() on
	 * this builder never reports a missing value.
	 */
	public static Builder builder()
	{
		return new AutoValue_GeneratePasswordRules.Builder()
				.length(16)
				.minNoOfUpperCase(1)
				.minNoOfLowerCase(1)
				.minNoOfDigits(1)
				.minNoOfSpecialCharacters(1)
				.specialCharacters(EnglishCharacterData.SpecialCharacter.getCharacters())
				.startsWith(EnglishCharacterData.Alphabetical);
	}

	public abstract int minNoOfUpperCase();

	public abstract int minNoOfLowerCase();

	public abstract int minNoOfDigits();

	public abstract int minNoOfSpecialCharacters();

	public abstract String specialCharacters();

	public abstract int length();

	public abstract EnglishCharacterData startsWith();

	@AutoValue.Builder
	public static abstract class Builder
	{

		public abstract Builder minNoOfUpperCase(int minNoOfUpperCase);

		public abstract Builder minNoOfLowerCase(int minNoOfLowerCase);

		public abstract Builder minNoOfDigits(int minNoOfDigits);

		public abstract Builder minNoOfSpecialCharacters(int minNoOfSpecialCharacters);

		public abstract Builder specialCharacters(String specialCharacters);

		public abstract Builder startsWith(EnglishCharacterData startsWith);

		public abstract Builder length(int length);

		/**
		 * These package-private getters let build() read values already set; each throws
		 * IllegalStateException if its value was never set.
		 */
		abstract int length();

		abstract int minNoOfUpperCase();

		abstract int minNoOfLowerCase();

		abstract int minNoOfDigits();

		abstract int minNoOfSpecialCharacters();

		abstract String specialCharacters();

		abstract EnglishCharacterData startsWith();

		public GeneratePasswordRules build()
		{
			// The minimums must fit in the length: 5+5+5+5 = 20 against a length of 16 throws,
			// while 4+4+4+4 = 16 passes.
			if (minNoOfLowerCase() + minNoOfUpperCase() + minNoOfDigits() + minNoOfSpecialCharacters() > length())
			{
				throw new IllegalArgumentException("Characters count does not meet the required length");
			}
			else if (minNoOfDigits() == 0 && startsWith() == EnglishCharacterData.Digit)
			{
				// Only the first failing check throws. A start class with a zero minimum is
				// rejected because the generator places the first character only while that
				// class's count is above zero.
				throw new IllegalArgumentException("Conflict rules : Starts with - " + startsWith() + " and no of digits = " + minNoOfDigits());
			}
			else if (minNoOfLowerCase() == 0 && startsWith() == EnglishCharacterData.LowerCase)
			{
				throw new IllegalArgumentException("Conflict rules : Starts with - " + startsWith() + " and no of lowercase = " + minNoOfLowerCase());
			}
			else if (minNoOfUpperCase() == 0 && startsWith() == EnglishCharacterData.UpperCase)
			{
				throw new IllegalArgumentException("Conflict rules : Starts with - " + startsWith() + " and no of uppercase = " + minNoOfUpperCase());
			}
			else if (minNoOfSpecialCharacters() == 0 && startsWith() == EnglishCharacterData.SpecialCharacter)
			{
				throw new IllegalArgumentException("Conflict rules : Starts with - " + startsWith() + " and no of specialcharacter = " + minNoOfSpecialCharacters());
			}
			// Only letters and digits are refused, so other characters such as spaces or symbols
			// outside the default set are accepted, and an empty string passes.
			if (!specialCharacters().isEmpty())
			{
				for (char c : specialCharacters().toCharArray())
				{
					if (Character.isAlphabetic(c) || Character.isDigit(c))
					{
						throw new IllegalArgumentException("Special Characters array contains non-special character : " + c);
					}
				}
			}

			// By now every getter has been called, so an unset value has already thrown
			// IllegalStateException above rather than here.
			return autoBuild();
		}

		abstract GeneratePasswordRules autoBuild();
	}
}
