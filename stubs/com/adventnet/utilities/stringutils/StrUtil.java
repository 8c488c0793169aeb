// Stand-in for the maker's utility library (com.adventnet.utilities): string replacement and word breaking.
package com.adventnet.utilities.stringutils;

public class StrUtil {

    /** Replaces every occurrence of the text, literally (no regular expression). */
    public static String findReplace(String source, String find, String replace) {
        if (source == null || find == null || find.isEmpty()) {
            return source;
        }
        return source.replace(find, replace == null ? "" : replace);
    }

    /**
     * Breaks every word (run of characters without white space) longer than width into pieces of width
     * characters, putting the separator between the pieces; the rest of the text stays as it is.
     */
    public static String wrapWord(String text, int width, String separator) {
        if (text == null || width <= 0) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int run = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                run = 0;
            } else if (run == width) {
                result.append(separator);
                run = 1;
            } else {
                run++;
            }
            result.append(c);
        }
        return result.toString();
    }
}
