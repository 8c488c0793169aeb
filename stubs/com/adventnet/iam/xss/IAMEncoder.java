// Stand-in for the maker's output-encoding library (com.adventnet.iam.xss.IAMEncoder): URL encoding.
package com.adventnet.iam.xss;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class IAMEncoder {

    /** UTF-8 percent-encoding; a space becomes '+' when spaceAsPlus is set, else "%20". */
    public static String encodeURL(String value, boolean spaceAsPlus) {
        if (value == null) {
            return null;
        }
        String encoded = URLEncoder.encode(value, StandardCharsets.UTF_8);
        return spaceAsPlus ? encoded : encoded.replace("+", "%20");
    }
}
