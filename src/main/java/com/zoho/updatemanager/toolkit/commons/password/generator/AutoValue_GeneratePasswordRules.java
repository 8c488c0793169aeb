/*
 * Holds one immutable set of password rules and builds it. The builder takes each value through a
 * setter. It records which of the five int values were set in a bit mask, and treats the string
 * and enum as set once they are non-null. It makes the immutable object only when all seven values
 * are present. The rules class's own build() runs its checks first and then calls autoBuild().
 * Equality and hashing take every value into account.
 */
package com.zoho.updatemanager.toolkit.commons.password.generator;

/**
 * Every field is final and is set once in the private constructor, which only autoBuild() calls.
 */
final class AutoValue_GeneratePasswordRules extends GeneratePasswordRules {

  private final int minNoOfUpperCase;

  private final int minNoOfLowerCase;

  private final int minNoOfDigits;

  private final int minNoOfSpecialCharacters;

  /**
   * Never null here, since the builder rejects null and autoBuild() refuses to build while this is
   * unset.
   */
  private final String specialCharacters;

  private final int length;

  private final EnglishCharacterData startsWith;

  private AutoValue_GeneratePasswordRules(
      int minNoOfUpperCase,
      int minNoOfLowerCase,
      int minNoOfDigits,
      int minNoOfSpecialCharacters,
      String specialCharacters,
      int length,
      EnglishCharacterData startsWith) {
    this.minNoOfUpperCase = minNoOfUpperCase;
    this.minNoOfLowerCase = minNoOfLowerCase;
    this.minNoOfDigits = minNoOfDigits;
    this.minNoOfSpecialCharacters = minNoOfSpecialCharacters;
    this.specialCharacters = specialCharacters;
    this.length = length;
    this.startsWith = startsWith;
  }

  @Override
  public int minNoOfUpperCase() {
    return minNoOfUpperCase;
  }

  @Override
  public int minNoOfLowerCase() {
    return minNoOfLowerCase;
  }

  @Override
  public int minNoOfDigits() {
    return minNoOfDigits;
  }

  @Override
  public int minNoOfSpecialCharacters() {
    return minNoOfSpecialCharacters;
  }

  @Override
  public String specialCharacters() {
    return specialCharacters;
  }

  @Override
  public int length() {
    return length;
  }

  @Override
  public EnglishCharacterData startsWith() {
    return startsWith;
  }

  @Override
  public String toString() {
    return "GeneratePasswordRules{"
        + "minNoOfUpperCase=" + minNoOfUpperCase + ", "
        + "minNoOfLowerCase=" + minNoOfLowerCase + ", "
        + "minNoOfDigits=" + minNoOfDigits + ", "
        + "minNoOfSpecialCharacters=" + minNoOfSpecialCharacters + ", "
        + "specialCharacters=" + specialCharacters + ", "
        + "length=" + length + ", "
        + "startsWith=" + startsWith
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Matches any GeneratePasswordRules, not just this class, by comparing each value through the
    // other object's accessors; the ints use ==, and the string and enum use equals().
    if (o == this) {
      return true;
    }
    if (o instanceof GeneratePasswordRules) {
      GeneratePasswordRules that = (GeneratePasswordRules) o;
      return (this.minNoOfUpperCase == that.minNoOfUpperCase())
           && (this.minNoOfLowerCase == that.minNoOfLowerCase())
           && (this.minNoOfDigits == that.minNoOfDigits())
           && (this.minNoOfSpecialCharacters == that.minNoOfSpecialCharacters())
           && (this.specialCharacters.equals(that.specialCharacters()))
           && (this.length == that.length())
           && (this.startsWith.equals(that.startsWith()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each value in declaration order, multiplies by 1000003 and then XORs in
    // the value, ints as they stand and objects by their hashCode(); int overflow simply wraps.
    // Equal objects get equal hashes because equals() compares the same seven values.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= minNoOfUpperCase;
    h$ *= 1000003;
    h$ ^= minNoOfLowerCase;
    h$ *= 1000003;
    h$ ^= minNoOfDigits;
    h$ *= 1000003;
    h$ ^= minNoOfSpecialCharacters;
    h$ *= 1000003;
    h$ ^= specialCharacters.hashCode();
    h$ *= 1000003;
    h$ ^= length;
    h$ *= 1000003;
    h$ ^= startsWith.hashCode();
    return h$;
  }

  /**
   * A mutable builder whose getters let the rules class's build() read values before autoBuild();
   * each getter throws IllegalStateException for a value not yet set.
   */
  static final class Builder extends GeneratePasswordRules.Builder {
    private int minNoOfUpperCase;
    private int minNoOfLowerCase;
    private int minNoOfDigits;
    private int minNoOfSpecialCharacters;
    private String specialCharacters;
    private int length;
    private EnglishCharacterData startsWith;
    /**
     * Bit mask of which int values were set: 1 upper, 2 lower, 4 digits, 8 special count, 16
     * length. A mask is needed because zero is a valid setting for an int, so the field value
     * alone cannot show whether it was set.
     */
    private byte set$0;
    @Override
    public GeneratePasswordRules.Builder minNoOfUpperCase(int minNoOfUpperCase) {
      this.minNoOfUpperCase = minNoOfUpperCase;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    int minNoOfUpperCase() {
      if ((set$0 & 1) == 0) {
        throw new IllegalStateException("Property \"minNoOfUpperCase\" has not been set");
      }
      return minNoOfUpperCase;
    }
    @Override
    public GeneratePasswordRules.Builder minNoOfLowerCase(int minNoOfLowerCase) {
      this.minNoOfLowerCase = minNoOfLowerCase;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    int minNoOfLowerCase() {
      if ((set$0 & 2) == 0) {
        throw new IllegalStateException("Property \"minNoOfLowerCase\" has not been set");
      }
      return minNoOfLowerCase;
    }
    @Override
    public GeneratePasswordRules.Builder minNoOfDigits(int minNoOfDigits) {
      this.minNoOfDigits = minNoOfDigits;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    int minNoOfDigits() {
      if ((set$0 & 4) == 0) {
        throw new IllegalStateException("Property \"minNoOfDigits\" has not been set");
      }
      return minNoOfDigits;
    }
    @Override
    public GeneratePasswordRules.Builder minNoOfSpecialCharacters(int minNoOfSpecialCharacters) {
      this.minNoOfSpecialCharacters = minNoOfSpecialCharacters;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    int minNoOfSpecialCharacters() {
      if ((set$0 & 8) == 0) {
        throw new IllegalStateException("Property \"minNoOfSpecialCharacters\" has not been set");
      }
      return minNoOfSpecialCharacters;
    }
    @Override
    public GeneratePasswordRules.Builder specialCharacters(String specialCharacters) {
      // Null is refused up front, so null can later serve as the unset marker in the getter and in
      // autoBuild().
      if (specialCharacters == null) {
        throw new NullPointerException("Null specialCharacters");
      }
      this.specialCharacters = specialCharacters;
      return this;
    }
    @Override
    String specialCharacters() {
      if (specialCharacters == null) {
        throw new IllegalStateException("Property \"specialCharacters\" has not been set");
      }
      return specialCharacters;
    }
    @Override
    public GeneratePasswordRules.Builder length(int length) {
      this.length = length;
      set$0 |= (byte) 16;
      return this;
    }
    @Override
    int length() {
      if ((set$0 & 16) == 0) {
        throw new IllegalStateException("Property \"length\" has not been set");
      }
      return length;
    }
    @Override
    public GeneratePasswordRules.Builder startsWith(EnglishCharacterData startsWith) {
      if (startsWith == null) {
        throw new NullPointerException("Null startsWith");
      }
      this.startsWith = startsWith;
      return this;
    }
    @Override
    EnglishCharacterData startsWith() {
      if (startsWith == null) {
        throw new IllegalStateException("Property \"startsWith\" has not been set");
      }
      return startsWith;
    }
    @Override
    GeneratePasswordRules autoBuild() {
      // 31 is 1+2+4+8+16, so the mask passes only when all five int setters have run; for example,
      // a mask of 15 means length is missing.
      if (set$0 != 31
          || specialCharacters == null
          || startsWith == null) {
        // Names every missing value, in declaration order, in one message, such as "Missing
        // required properties: length startsWith".
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" minNoOfUpperCase");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" minNoOfLowerCase");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" minNoOfDigits");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" minNoOfSpecialCharacters");
        }
        if (specialCharacters == null) {
          missing.append(" specialCharacters");
        }
        if ((set$0 & 16) == 0) {
          missing.append(" length");
        }
        if (startsWith == null) {
          missing.append(" startsWith");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GeneratePasswordRules(
          this.minNoOfUpperCase,
          this.minNoOfLowerCase,
          this.minNoOfDigits,
          this.minNoOfSpecialCharacters,
          this.specialCharacters,
          this.length,
          this.startsWith);
    }
  }

}
