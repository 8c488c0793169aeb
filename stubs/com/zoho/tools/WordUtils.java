// Stand-in for the maker's update-tool library (com.zoho.tools): line wrapping, handed on to commons-text.
package com.zoho.tools;

public class WordUtils {

    public static String wrap(String text, int width) {
        return org.apache.commons.text.WordUtils.wrap(text, width);
    }
}
