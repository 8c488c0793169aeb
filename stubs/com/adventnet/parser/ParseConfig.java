// Stand-in for the maker's parser library (com.adventnet.parser): reads keyword conf files (a keyword, then attribute value pairs).
package com.adventnet.parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads a file of lines such as {@code addpolicy classname com.x.Y display_name "My Policy"}: each
 * line that starts with one of the keywords is an entry of attribute value pairs. '#' starts a
 * comment, a value may be quoted, and a line ending in '\' goes on on the next line.
 */
public class ParseConfig {

    private final Hashtable<String, Vector<Hashtable<String, String>>> entries = new Hashtable<>();
    private final Hashtable<String, Vector<Vector<String>>> attrKeys = new Hashtable<>();

    public ParseConfig(String fileName, String[] keywords, boolean ignoreCase, boolean allowQuotes) {
        for (String k : keywords) {
            entries.put(k, new Vector<>());
            attrKeys.put(k, new Vector<>());
        }
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            StringBuilder line = new StringBuilder();
            for (String l; (l = in.readLine()) != null; ) {
                if (l.endsWith("\\")) {
                    line.append(l, 0, l.length() - 1).append(' ');
                    continue;
                }
                line.append(l);
                addLine(line.toString(), keywords, ignoreCase, allowQuotes);
                line.setLength(0);
            }
            if (line.length() > 0) {
                addLine(line.toString(), keywords, ignoreCase, allowQuotes);
            }
        } catch (IOException e) {
            System.err.println("ParseConfig: cannot read " + fileName + ": " + e.getMessage());
        }
    }

    private void addLine(String line, String[] keywords, boolean ignoreCase, boolean allowQuotes) {
        List<String> tokens = tokens(line, allowQuotes);
        if (tokens.isEmpty()) {
            return;
        }
        for (String k : keywords) {
            if (ignoreCase ? k.equalsIgnoreCase(tokens.get(0)) : k.equals(tokens.get(0))) {
                Hashtable<String, String> values = new Hashtable<>();
                Vector<String> keys = new Vector<>();
                for (int i = 1; i + 1 < tokens.size(); i += 2) {
                    values.put(tokens.get(i), tokens.get(i + 1));
                    keys.add(tokens.get(i));
                }
                entries.get(k).add(values);
                attrKeys.get(k).add(keys);
                return;
            }
        }
    }

    private static List<String> tokens(String line, boolean allowQuotes) {
        List<String> out = new ArrayList<>();
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '#') {
                break;
            } else if (allowQuotes && c == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? n : end;
                out.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                out.add(line.substring(start, i));
            }
        }
        return out;
    }

    /** One Hashtable (attribute to value) for each entry of the keyword, in file order. */
    public Vector getKeyWordVector(String keyword) {
        Vector<Hashtable<String, String>> v = entries.get(keyword);
        return v != null ? v : new Vector<>();
    }

    /** One Vector of attribute names, in the order written, for each entry of the keyword. */
    public Vector getAttrKeysVector(String keyword) {
        Vector<Vector<String>> v = attrKeys.get(keyword);
        return v != null ? v : new Vector<>();
    }
}
