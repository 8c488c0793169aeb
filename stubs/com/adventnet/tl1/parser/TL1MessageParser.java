// Stand-in for the maker's TL1 library (com.adventnet.tl1): TL1 messages (GR-831 text form), their parsing, and sessions over TCP.
package com.adventnet.tl1.parser;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutoID;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1Header;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ParamBlock;
import com.adventnet.tl1.message.TL1ResponseID;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.message.TL1TextBlock;

/**
 * Parses the text of any TL1 message: an acknowledgment ("IP 12" ending in "<"), a response (a
 * header line, then "M ctag COMPLD"), an autonomous message (a header line, then "*C atag VERB
 * MOD") or an input message ("VERB:TID:AID:CTAG...;").
 */
public class TL1MessageParser {

    private static final String ACK_CODES = " IP PF OK NA NG RL ";

    public TL1Message createTL1Message(String text) throws TL1ParserException {
        if (text == null || text.trim().isEmpty()) {
            throw new TL1ParserException("Empty TL1 message");
        }
        String t = text.trim();
        String[] first = t.split("\\s+");
        if (first.length >= 2 && ACK_CODES.contains(" " + first[0] + " ") && t.endsWith("<")) {
            return new TL1AckMessage(text, first[0], first[1].replace("<", ""));
        }
        List<String> lines = lines(t);
        String[] head = lines.get(0).trim().split("\\s+");
        if (lines.size() >= 2 && head.length >= 3 && head[1].matches("\\d{2,4}-\\d{1,2}-\\d{1,2}")) {
            return parseOutput(text, lines);
        }
        return parseInput(text);
    }

    static TL1InputMessage parseInput(String text) throws TL1ParserException {
        String t = text.trim();
        if (!t.endsWith(";")) {
            throw new TL1ParserException("TL1 input message does not end with ';': " + text);
        }
        List<String> f = split(t.substring(0, t.length() - 1), ':');
        if (f.size() < 4 || f.get(0).trim().isEmpty()) {
            throw new TL1ParserException("TL1 input message needs VERB:TID:AID:CTAG : " + text);
        }
        String payload = null;
        if (f.size() > 5) {
            payload = String.join(":", f.subList(5, f.size()));
        }
        return new TL1InputMessage(text, f.get(0).trim(), empty(f.get(1)), empty(f.get(2)), empty(f.get(3)),
                f.size() > 4 ? empty(f.get(4)) : null, payload);
    }

    static TL1Message parseOutput(String text, List<String> lines) throws TL1ParserException {
        String[] h = lines.get(0).trim().split("\\s+");
        if (h.length < 3) {
            throw new TL1ParserException("TL1 header needs SID DATE TIME: " + lines.get(0));
        }
        TL1Header header = new TL1Header(h[0], h[1], h[2]);
        String id = lines.get(1);
        String last = lines.get(lines.size() - 1).trim();
        char terminator = last.endsWith(">") ? '>' : last.endsWith(";") ? ';' : 0;
        if (terminator == 0) {
            throw new TL1ParserException("TL1 output message does not end with ';' or '>'");
        }
        TL1TextBlock block = textBlock(lines.subList(2, lines.size()));
        String[] tok = id.trim().split("\\s+");
        if (tok.length >= 3 && tok[0].equals("M")) {
            return new TL1ResponseMessage(text, header, new TL1ResponseID(tok[1], tok[2]), block, terminator);
        }
        String line = id.replaceFirst("^\\s+", "");
        if (line.length() >= 2 && (line.startsWith("*") || line.startsWith("A"))) {
            String code = line.substring(0, 2);
            String[] rest = line.substring(2).trim().split("\\s+");
            if (rest.length >= 2) {
                String output = String.join(" ", java.util.Arrays.copyOfRange(rest, 1, rest.length));
                return new TL1AutonomousMessage(text, header, new TL1AutoID(code, rest[0], output), block, terminator);
            }
        }
        throw new TL1ParserException("Neither a response nor an autonomous message: " + id);
    }

    private static TL1TextBlock textBlock(List<String> lines) {
        TL1TextBlock block = new TL1TextBlock();
        for (String raw : lines) {
            String l = raw.trim();
            if (l.equals(";") || l.equals(">")) {
                continue;
            }
            if (l.startsWith("/*")) {
                block.getTL1LineList().addElement(l);
            } else if (l.startsWith("\"") && l.length() >= 2) {
                int end = l.lastIndexOf('"');
                String body = end > 0 ? l.substring(1, end) : l.substring(1);
                TL1Line line = new TL1Line(body);
                for (String b : split(body, ':')) {
                    TL1ParamBlock pb = new TL1ParamBlock();
                    for (String p : split(b, ',')) {
                        int eq = p.indexOf('=');
                        pb.addElement(eq > 0 ? new TL1Param(p.substring(0, eq).trim(), unquote(p.substring(eq + 1).trim()))
                                : new TL1Param(null, unquote(p.trim())));
                    }
                    line.getBlock().addElement(pb);
                }
                block.getTL1LineList().addElement(line);
            }
        }
        return block;
    }

    private static List<String> lines(String text) {
        List<String> out = new ArrayList<>();
        for (String l : text.split("[\\r\\n]+")) {
            if (!l.trim().isEmpty()) {
                out.add(l);
            }
        }
        return out;
    }

    /** Splits at sep outside of \"quoted\" parts. */
    private static List<String> split(String s, char sep) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                cur.append(c).append(s.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == sep && !quoted) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    private static String unquote(String v) {
        String s = v.startsWith("\\\"") && v.endsWith("\\\"") && v.length() >= 4 ? v.substring(2, v.length() - 2) : v;
        return s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2 ? s.substring(1, s.length() - 1) : s;
    }

    private static String empty(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }
}
