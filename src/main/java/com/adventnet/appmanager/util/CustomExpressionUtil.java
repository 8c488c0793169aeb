/*
 * Evaluates comparison expressions whose $-prefixed tokens, such as $7D_MVA, are replaced by
 * averaged metric values, and reports per resource and attribute whether each expression holds.
 * getAllExpressionsForQuery finds the tokens, and the shared systemoptiondetails table maps each
 * one to an option name that getTimeStamp turns into a time window. getValuesFromDB fetches
 * archived averages for that window, and formExpression substitutes their mean into the expression
 * and runs it in a Rhino script context. returnFinalExpression does this for two expressions, tags
 * each true result with an upper or lower alarm string and merges both per resid_attid key;
 * getValuesForExpression and getGraphAnomaly reshape that merged map into report rows. The
 * remaining methods read and write intro-tab flags in AM_GLOBALCONFIG.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Holds only static members; systemoptiondetails is the one piece of state shared by the token and
 * window methods.
 */
public class CustomExpressionUtil {

    /**
     * Token name to option name; keys are matched as prefixes of the text after each $, and values
     * must equal the option strings tested in getTimeStamp.
     */
    public static Map systemoptiondetails = new HashMap();

    static {
        // Token lookups read this map, so it is filled as soon as the class initializes.
        loadSystemOptions();
    }

    /**
     * Returns the live shared map itself, so any change a caller makes alters token resolution for
     * every method here.
     */
    public static Map getAllSystemOptions() {
        try {
            return systemoptiondetails;

        } catch (Exception ex) {
            ex.printStackTrace();
            return systemoptiondetails;
        }
    }

    //Split the string at the given separator into its parts
    public static List getListOFExpression(String exp, String regex) {
        // Splits at the first occurrence of regex and, when the rest still contains a dot, once
        // more at the next occurrence, giving two or three parts. regex goes to indexOf, not to a
        // pattern, and each cut skips exactly one character, so it must be one character long.
        // Example: "a.b.c" with "." gives [a, b, c], and "a.b" gives [a, b]. If regex is absent,
        // substring(0, -1) throws, the exception is printed and an empty list is returned.
        List parts = new ArrayList();
        try {
            int totalstringlength = exp.length();
            int firstindex = exp.indexOf(regex);
            String first = exp.substring(0, firstindex);
            parts.add(first);
            String nextpart = exp.substring(firstindex + 1, totalstringlength);
            if (nextpart.indexOf(".") != -1) {
                int indexinnextpart = nextpart.indexOf(regex);
                String second = nextpart.substring(0, indexinnextpart);
                parts.add(second);
                String third = nextpart.substring(indexinnextpart + 1, nextpart.length());
                parts.add(third);
            } else {
                String second = exp.substring(firstindex + 1, totalstringlength);
                parts.add(second);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parts;
    }
    //Get the list of all the expressions in a given string
    public static List getSplitedExpression(String exp) {
        // Collects the text between each pair of $ signs, scanning from offset j. Example: for
        // "$A$>$B$" the first pass takes A and moves j to 3, the second takes B from ">$B$" and
        // moves j to 7, and the empty remainder ends the loop with [A, B]. An unpaired $ makes
        // nextindex -1, the substring throws, and the tokens found so far are returned.
        List allexp = new ArrayList();
        try {
            int totalstringlength = exp.length();
            for (int j = 0; j <= totalstringlength;) {
                String remaining = exp.substring(j, totalstringlength);
                if (remaining.indexOf("$") == -1) {
                    break;
                }
                int firstindex = remaining.indexOf("$");
                String nextpart = remaining.substring(firstindex + 1, remaining.length());
                int nextindex = nextpart.indexOf("$");
                String token = remaining.substring(firstindex + 1, firstindex + nextindex + 1);
                allexp.add(token);
                // Moves j past the token just taken: firstindex characters before it, both $ signs
                // and the nextindex characters of the token.
                j = j + nextindex + firstindex + 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return allexp;
    }

    /**
     * Returns the known token name after each $, or "0" where no key of systemoptiondetails is a
     * prefix of the text that follows. Unlike getSplitedExpression, tokens need no closing $; each
     * ends where its matched key ends. Example: "$7D_MVA*1.2>$LastHourValue" moves j to 7 after
     * the first token and to 26, the full length, after the second, giving [7D_MVA,
     * LastHourValue]. An expression with no $ comes back as a one-element list holding the whole
     * string.
     */
    public static List getAllExpressionsForQuery(String exp) {
        List expressions = new ArrayList();
        int j = 0;
        try {
            if (exp.indexOf("$") == -1) {
                expressions.add(exp);
                return expressions;
            }
            int totalstringlength = exp.length();
            while (j <= totalstringlength) {
                String remaining = exp.substring(j, totalstringlength);
                if (remaining.indexOf("$") == -1) {
                    break;
                }
                int firstindex = remaining.indexOf("$");
                int nextstringlength = remaining.length();
                String nextpart = remaining.substring(firstindex + 1, nextstringlength);
                String equivalent = getEquivalentMethodForExpression(nextpart);
                expressions.add(equivalent);
                int nextindex = equivalent.length();
                // Skips the $ and the matched key; with no match the "0" has length one, so the
                // scan resumes one character after the $.
                j = j + firstindex + 1 + nextindex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return expressions;
    }

    /**
     * Returns the first key of systemoptiondetails, in the map's iteration order, that input
     * starts with, or "0" when none does. Example: "10H_MVA*2" returns 10H_MVA. Keys longer than
     * input are skipped, so the substring stays in range.
     */
    public static String getEquivalentMethodForExpression(String input) {
        String result = "0";
        try {
            Collection c = systemoptiondetails.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                int keylength = key.length();
                if (keylength <= input.length()) {
                    String expression = input.substring(0, keylength);
                    if (key.equals(expression)) {
                        result = key;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Maps an option name to a window in milliseconds as [end, start], ending at inputtime or at
     * the current time when inputtime is 0. Each plain Average name gives the same window as its
     * Moving Average name, and a name matching no branch, including null, returns null. Callers
     * read index 1 as the start and index 0 as the end.
     */
    public static long[] getTimeStamp(String options, long inputtime) {
        long[] times = null;
        try {
            if ("Thirty Days Moving Average".equals(options)) {
                times = getThirtydaystime(inputtime);
            } else if ("Thirty Days Average".equals(options)) {
                times = getThirtydaystime(inputtime);
            } else if ("Seven Days Moving Average".equals(options)) {
                times = getSevendaystime(inputtime);
            } else if ("Seven Days Average".equals(options)) {
                times = getSevendaystime(inputtime);
            } else if ("Ten Days Moving Average".equals(options)) {
                times = getTendaystime(inputtime);
            } else if ("Ten Days Average".equals(options)) {
                times = getTendaystime(inputtime);
            } else if ("Ten Hours Moving Average".equals(options)) {
                times = getTenHourstime(inputtime);
            } else if ("Ten Hours Average".equals(options)) {
                times = getTenHourstime(inputtime);
            } else if ("Six Hours Moving Average".equals(options)) {
                times = getSixHourstime(inputtime);
            } else if ("Six Hours Average".equals(options)) {
                times = getSixHourstime(inputtime);
            } else if ("Last Hour Average".equals(options)) {
                times = getLastHourstime(inputtime);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return times;
    }

    //Form an expression for the datatype Map passed and replace the corresponding $ values and execute the final expression
    public static Map formExpression(Map optionValues, String exp, String alarm, boolean isAdaptive) {
        // optionValues maps each token, such as 7D_MVA, to the rows getValuesFromDB returned for
        // that token's window, keyed resid_attid with [resource name, attribute name, average,
        // ...]. The first pass builds one expression per resid_attid by replacing every $token
        // with that key's mean, and the second evaluates each finished expression. Outside
        // adaptive mode each list ends as [resource name, attribute name, expression, result,
        // tag], where the result is 0 with tag alarm when the expression is true and -1 with tag
        // "0_clear" otherwise.
        Map data = new HashMap();
        try {
            Collection c = optionValues.keySet();
            Iterator itr = c.iterator();
            // currentExp starts from the expression already stored for the key, or from exp for a
            // key not yet seen, so each key's tokens are replaced with its own values only.
            String currentExp = exp;
            while (itr.hasNext()) {
                String options = itr.next().toString();
                Map dbValues = (Map) optionValues.get(options);
                Collection c1 = dbValues.keySet();
                Iterator itr1 = c1.iterator();
                while (itr1.hasNext()) {
                    List newList = null;
                    String res_attids = itr1.next().toString();
                    currentExp = data.containsKey(res_attids) ? ((List) data.get(res_attids)).get(2).toString() : exp;
                    List resvals = (List) dbValues.get(res_attids);
                    String resname = resvals.get(0).toString();
                    String attname = resvals.get(1).toString();
                    // The averages from index 2 on, one per archived hour, are combined into one
                    // mean for the window.
                    String avg = getMeanOfAverages(resvals);
                    // Only "$" plus this token is replaced, leaving other tokens for the passes
                    // over other tokens. Example: "$7D_MVA*1.2>$LastHourValue" with means A and B
                    // becomes "A*1.2>B" once both tokens have been handled for the key.
                    if (currentExp.indexOf("$") != -1) {
                        currentExp = currentExp.replace("$" + options, avg);
                    }
                    if (!data.containsKey(res_attids)) {
                        newList = new ArrayList();
                        newList.add(resname);
                        newList.add(attname);
                        newList.add(currentExp);
                        data.put(res_attids, newList);
                    } else {
                        List existing = (ArrayList) data.get(res_attids);
                        // The list holds exactly three entries at this stage, so removing index 2
                        // and adding the new text keeps the expression at index 2.
                        existing.remove(2);
                        existing.add(currentExp);
                        data.put(res_attids, existing);
                    }
                }
            }
            Collection c2 = data.keySet();
            Iterator itr2 = c2.iterator();
            while (itr2.hasNext()) {
                String expres = "";
                String key = itr2.next().toString();
                List details = (ArrayList) data.get(key);
                double result = -1;
                expres = details.get(2).toString();

                // An underscore is left by a "_" mean or by any unreplaced token name such as
                // 7D_MVA, and a $ by any unreplaced token; either way the expression is not run
                // and the result is -1, the same as false.
                if (expres.indexOf("_") != -1 || expres.indexOf("$") != -1) {
                    AMLog.debug("**There is some problem in executing expression =====>" + expres);
                    result = -1;
                } else {
                    String[] temp = new String[1];
                    temp[0] = expres;
                    result = executeExpressionForBoolean(temp, isAdaptive);
                }
                // Adaptive mode stores the number under retrivedValue in this same map, where
                // returnFinalExpressionforAdaptive reads it back.
                if (isAdaptive) {
                    data.put("retrivedValue", result);
                } else {
                    details.add(result);
                    // Non-adaptive results can only be 0 or -1, so exactly one branch adds the tag
                    // at index 4 that formatExpressionMap reads.
                    if (result == 0) {
                        details.add(alarm);
                    } else if (result == -1) {
                        details.add("0_clear");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Averages the values from index 2 on, skipping "_" entries, which getValuesFromDB writes for
     * null averages, and passes the mean to ReportDataUtilities.roundOff with 2. Example: [name,
     * attr, "10", "_", "20"] gives a sum of 30 over 2 values, so 15. When no value is usable it
     * returns "_", which formExpression later treats as a failed expression.
     */
    private static String getMeanOfAverages(List resvals) {
        double sum = 0;
        int count = 0;
        for (int k = 2; k < resvals.size(); k++) {
            String v = resvals.get(k).toString();
            if (!"_".equals(v)) {
                sum = sum + Double.parseDouble(v);
                count++;
            }
        }
        return count == 0 ? "_" : String.valueOf(ReportDataUtilities.roundOff(String.valueOf(sum / count), 2));
    }

    /**
     * Appends each source list's expression, result and tag, indices 2 to 4, to target's list for
     * the same key, so a key in both ends as [resource name, attribute name, expression 1, result
     * 1, tag 1, expression 2, result 2, tag 2]. A key only in source gets a new list of just those
     * three entries, without names. target is changed in place and also returned. Each source list
     * needs at least five entries, as formExpression produces outside adaptive mode.
     */
    public static Map formatExpressionMap(Map target, Map source) {
        try {
            Collection c = source.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List sourceList = (ArrayList) source.get(key);
                String exp2 = "";
                String b = "";
                String alarm = "";
                exp2 = sourceList.get(2).toString();
                b = sourceList.get(3).toString();
                alarm = sourceList.get(4).toString();
                if (target.containsKey(key)) {
                    List targetList = (ArrayList) target.get(key);
                    targetList.add(exp2);
                    targetList.add(b);
                    targetList.add(alarm);
                } else {
                    List newList = new ArrayList();
                    newList.add(exp2);
                    newList.add(b);
                    newList.add(alarm);
                    target.put(key, newList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return target;

    }

    //Split the final string of the expression into its operands followed by the operator sign. Note: The given expression should not contain any $ values. Only the values of the operands should be present, else it will give wrong results
    public static List getExpressionForEdit(String exp) {
        // Tests the six operators in the order shown and, for each one found, appends the pieces
        // of a split on it followed by the operator, so callers read only indices 0 to 2. Because
        // > also matches inside >=, "5>=3" gives [5, 3, >=, 5, =3, >]; the first operator in this
        // order that appears fills the first three entries. split takes a regular expression, but
        // none of these characters is special in one.
        List parts = new ArrayList();
        String[] data = null;
        try {
            if (exp.indexOf(">=") != -1) {
                data = exp.split(">=");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add(">=");
            }
            if (exp.indexOf("<=") != -1) {
                data = exp.split("<=");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add("<=");
            }
            if (exp.indexOf(">") != -1) {
                data = exp.split(">");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add(">");
            }
            if (exp.indexOf("<") != -1) {
                data = exp.split("<");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add("<");
            }
            if (exp.indexOf("==") != -1) {
                data = exp.split("==");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add("==");
            }
            if (exp.indexOf("!=") != -1) {
                data = exp.split("!=");
                for (int i = 0; i < data.length; i++) {
                    parts.add(data[i]);
                }
                parts.add("!=");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parts;
    }

    //Evaluate both operands of the final expression with the script engine and return them rounded, along with the operator sign.
    public static String[] getExecutedExpression(String exp) {
        // Takes the two operands and the operator from getExpressionForEdit, evaluates each
        // operand on its own with executeExpression and passes both to
        // ReportDataUtilities.roundOff with 2. Example: "(10+20)/2>12" yields the values of 15 and
        // 12 and ">". If a step throws, the slots not yet filled stay null.
        String[] result = new String[3];
        try {
            List explist = getExpressionForEdit(exp);
            String firstOperand = explist.get(0).toString();
            String secondOperand = explist.get(1).toString();
            String sep = explist.get(2).toString();

            String expval1 = executeExpression(new String[]{firstOperand});
            String expval2 = executeExpression(new String[]{secondOperand});
            expval1 = String.valueOf(ReportDataUtilities.roundOff(expval1, 2));
            expval2 = String.valueOf(ReportDataUtilities.roundOff(expval2, 2));
            result[0] = expval1;
            result[1] = expval2;
            result[2] = sep;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds one chart row per entry of rangeData: for each row's collection time it reruns
     * returnFinalExpression with windows ending at that time and records [time, this hour value,
     * time again, evaluated right operand, expression, state]. The anomaly settings come from
     * ReportDataUtilities.getAnomalyDataDetailsFromMap by fixed index, with 13 and 14 holding the
     * two expressions and 9 and 10 the alarm values. Rows with no result keep "-" in the last
     * three places, and when several resid_attid keys come back, the values of the last one
     * iterated are kept.
     */
    public static Map getGraphAnomaly(String rangeData, String secondRange, String anomalyid, String resid, String attid, String atable) {
        Map data = new HashMap();
        try {
            List anomalyValues = ReportDataUtilities.getAnomalyDataDetailsFromMap(anomalyid);
            String anoid = anomalyValues.get(1).toString();
            String avgname = anomalyValues.get(6).toString();
            String hourstolookback = anomalyValues.get(7).toString();
            String baselinewindow = anomalyValues.get(8).toString();
            String upperpercentalarm = anomalyValues.get(9).toString();
            String lowerpercentalarm = anomalyValues.get(10).toString();
            String actionid = anomalyValues.get(12).toString();
            String exptype = anomalyValues.get(15).toString();
            String expone = anomalyValues.get(13).toString();
            String exptwo = anomalyValues.get(14).toString();
            Map values = ReportDataUtilities.getValuesInMapFromString(rangeData);
            // The id lists are wrapped in parentheses here; getValuesFromDB strips them again
            // before splitting on commas.
            resid = "(" + resid + ")";
            attid = "(" + attid + ")";
            Collection c = values.keySet();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                String key = itr.next().toString();
                List row = (List) values.get(key);
                String coltime = row.get(0).toString();
                String thishourvalue = row.get(1).toString();
                String basecoltime = coltime;
                String lasthourvalue = "-";
                String baselinerange = "-";
                String message = "-";
                List exps1 = CustomExpressionUtil.getAllExpressionsForQuery(expone);
                List exps2 = CustomExpressionUtil.getAllExpressionsForQuery(exptwo);
                Map finalexp = CustomExpressionUtil.returnFinalExpression(exps1, exps2, resid, attid, atable, upperpercentalarm, lowerpercentalarm, expone, exptwo, coltime);
                if (finalexp.size() > 0) {
                    Collection c1 = finalexp.keySet();
                    Iterator itr1 = c1.iterator();
                    while (itr1.hasNext()) {
                        String key1 = itr1.next().toString();
                        List finalRow = (List) finalexp.get(key1);
                        // Index 2 is the first expression after substitution and index 4 its tag,
                        // per the merged layout from formatExpressionMap; the right operand's
                        // evaluated value becomes the baseline column.
                        baselinerange = finalRow.get(2).toString();
                        String datavalue = finalRow.get(3).toString();
                        message = finalRow.get(4).toString();
                        String[] executed = CustomExpressionUtil.getExecutedExpression(baselinerange);
                        lasthourvalue = executed[1];
                        // Tags have the form value_name, such as 1_upperAlert or 0_clear; the
                        // value before the underscore picks the state: 1 is Critical, 4 is Warning
                        // and anything else, including 0, is Clear. A tag without an underscore is
                        // shown as it is.
                        if (message.indexOf("_") != -1) {
                            String[] temp = message.split("_");
                            if ("1".equals(temp[0])) {
                                message = "Critical";
                            } else if ("4".equals(temp[0])) {
                                message = "Warning";
                            } else {
                                message = "Clear";
                            }
                        }
                    }
                }
                if (!data.containsKey(key)) {
                    List outputRow = new ArrayList();
                    outputRow.add(coltime);
                    outputRow.add(thishourvalue);
                    outputRow.add(basecoltime);
                    outputRow.add(lasthourvalue);
                    outputRow.add(baselinerange);
                    outputRow.add(message);
                    data.put(key, outputRow);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Evaluates expone as a number over windows ending now: each known token gets rows from
     * getValuesFromDB, then formExpression in adaptive mode substitutes the means and runs the
     * expression. Returns the retrivedValue that formExpression stores, or 0 when no token is
     * known or nothing was stored. Entries such as "0" from getAllExpressionsForQuery have no
     * option name and are skipped.
     */
    public static double returnFinalExpressionforAdaptive(List exps1, String resids, String allAttributeid, String atable, String expone) {
        double data = 0;
        long starttime = 0;
        long endtime = 0;
        String ex1 = "";
        String attrbID = "";
        String resid = "";
        Map datadb1 = new HashMap();
        Map firstexp = new HashMap();
        for (int j = 0; j < exps1.size(); j++) {
            ex1 = exps1.get(j).toString();
            if (CustomExpressionUtil.systemoptiondetails.get(ex1) != null) {
                String options = CustomExpressionUtil.systemoptiondetails.get(ex1).toString();
                // An input time of 0 makes the window end at the current time.
                long[] times = getTimeStamp(options, Long.parseLong("0"));
                starttime = times[1];
                endtime = times[0];
                attrbID = "(" + allAttributeid + ")";
                resid = "(" + resids + ")";
                Map values = getValuesFromDB(resid, attrbID, atable, starttime, endtime);
                if (!datadb1.containsKey(ex1)) {
                    datadb1.put(ex1, values);
                }
            }
        }
        if (datadb1.size() > 0) {
            datadb1 = CustomExpressionUtil.formExpression(datadb1, expone, null, true);
        }
        if (datadb1.get("retrivedValue") != null) {
            // formExpression stores the result as an autoboxed double, so this cast unboxes it.
            data = (Double) datadb1.get("retrivedValue");
        }

        return data;
    }

    //Final method to get the anamoly report
    public static Map returnFinalExpression(List exps1, List exps2, String resids, String allAttributeid, String atable, String upperpercentalarm, String lowerpercentalarm, String expone, String exptwo, String starttimeforgraph) {
        // Evaluates expone and exptwo for the given resources and attributes and merges their per
        // resid_attid results, the first expression's entries first. Each known token in exps1 or
        // exps2 gets its own window from getTimeStamp ending at starttimeforgraph, or now when it
        // is "0", and only the first fetch per token is kept. expone's true results are tagged
        // upperpercentalarm_upperAlert and exptwo's lowerpercentalarm_lowerAlert. Returns an empty
        // map when neither list yields rows or a step throws, including a starttimeforgraph that
        // is not a number.
        Map data = new HashMap();
        long starttime = 0;
        long endtime = 0;
        String ex1 = "";
        String ex2 = "";
        try {
            Map datadb1 = new HashMap();
            Map datadb2 = new HashMap();
            Map firstexp = new HashMap();
            Map secondexp = new HashMap();
            for (int j = 0; j < exps1.size(); j++) {
                ex1 = exps1.get(j).toString();
                if (CustomExpressionUtil.systemoptiondetails.get(ex1) != null) {
                    String options = CustomExpressionUtil.systemoptiondetails.get(ex1).toString();
                    long[] times = getTimeStamp(options, Long.parseLong(starttimeforgraph));
                    starttime = times[1];
                    // For chart points the first expression's window starts 300000 ms, five
                    // minutes, later: a Last Hour window ending at T then starts at T minus
                    // 3300000 instead of T minus 3600000, while the second expression keeps the
                    // full window.
                    if (Long.parseLong(starttimeforgraph) > 0) {
                        starttime = starttime + 300000;
                    }
                    endtime = times[0];
                    Map values = getValuesFromDB(resids, allAttributeid, atable, starttime, endtime);
                    if (!datadb1.containsKey(ex1)) {
                        datadb1.put(ex1, values);
                    }
                }
            }
            for (int j = 0; j < exps2.size(); j++) {
                ex2 = exps2.get(j).toString();
                if (CustomExpressionUtil.systemoptiondetails.get(ex2) != null) {
                    String options = CustomExpressionUtil.systemoptiondetails.get(ex2).toString();
                    long[] times = getTimeStamp(options, Long.parseLong(starttimeforgraph));
                    starttime = times[1];
                    endtime = times[0];
                    Map values = getValuesFromDB(resids, allAttributeid, atable, starttime, endtime);
                    if (!datadb2.containsKey(ex2)) {
                        datadb2.put(ex2, values);
                    }
                }
            }
            // Example: an upper alarm value of 1 gives the tag 1_upperAlert, which getGraphAnomaly
            // later shows as Critical.
            String upperalarm = upperpercentalarm + "_" + "upperAlert";
            String loweralarm = lowerpercentalarm + "_" + "lowerAlert";
            if (datadb1.size() > 0) {
                firstexp = CustomExpressionUtil.formExpression(datadb1, expone, upperalarm, false);
            }
            if (datadb2.size() > 0) {
                secondexp = CustomExpressionUtil.formExpression(datadb2, exptwo, loweralarm, false);
            }
            // When firstexp is still empty, formatExpressionMap fills that same empty map from
            // secondexp, giving three-entry lists.
            if (firstexp.size() > 0 || secondexp.size() > 0) {

                data = formatExpressionMap(firstexp, secondexp);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Runs one anomaly configuration against the current time and adds a row per resid_attid to
     * resultMap under the anomaly id. values holds the anomaly id, the archive table name, a
     * second table name, three entries at indices 3 to 5 that must parse as numbers, then
     * resid_attid items from index 6 on. A parse failure or any other exception is printed and
     * leaves resultMap as it was before the rows for this call.
     */
    public static void getValuesForExpression(List values, Map resultMap) {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            String anomalyid = values.get(0).toString();
            List alist = ReportDataUtilities.getAnomalyDataDetailsFromMap(anomalyid);
            String actionid = alist.get(12).toString();
            String snapshottime = alist.get(2).toString();
            String exptype = alist.get(15).toString();
            String expone = alist.get(13).toString();
            String exptwo = alist.get(14).toString();
            String anomalyName = alist.get(1).toString();
            String avgname = alist.get(6).toString();
            String upperpercent = alist.get(7).toString();
            String lowerpercent = alist.get(8).toString();

            String upperpercentalarm = alist.get(9).toString();
            String lowerpercentalarm = alist.get(10).toString();

            String actid = alist.get(11).toString();

            String atable = values.get(1).toString();
            String dttable = values.get(2).toString();
            long previousweekstartime = Long.parseLong(values.get(3).toString());
            long previousweekendtime = Long.parseLong(values.get(4).toString());
            int previousweekhours = Integer.parseInt(values.get(5).toString());
            List aids = new ArrayList();
            List rids = new ArrayList();
            // Each item is split at the underscore into a resource id before it and an attribute
            // id after it, so "10001_205" adds 10001 to rids and 205 to aids.
            for (int j = 6; j < values.size(); j++) {
                String valueItem = values.get(j).toString();
                String[] temp = valueItem.split("_");
                aids.add(temp[1]);
                rids.add(temp[0]);
            }
            String allAttributeid = ReportDataUtilities.getCommaSeparatedIds(aids);
            String resids = ReportDataUtilities.getCommaSeparatedIds(rids);
            List exps1 = CustomExpressionUtil.getAllExpressionsForQuery(expone);
            List exps2 = CustomExpressionUtil.getAllExpressionsForQuery(exptwo);
            // A start time of "0" makes every window end at the current time.
            Map finalexp = CustomExpressionUtil.returnFinalExpression(exps1, exps2, resids, allAttributeid, atable, upperpercentalarm, lowerpercentalarm, expone, exptwo, "0");
            Collection c = finalexp.keySet();
            Iterator itr = c.iterator();
            List outerlist = null;
            while (itr.hasNext()) {
                String key1 = itr.next().toString();
                List entry = (ArrayList) finalexp.get(key1);
                String resourcename = entry.get(0).toString();
                String attributename = entry.get(1).toString();
                String lastweekvalue = entry.get(2).toString();
                // Indices follow the merged layout from formatExpressionMap: 2 and 5 are the two
                // substituted expressions, 4 and 7 their tags.
                String message = entry.get(4).toString();
                String thisweekvalue = entry.get(5).toString();
                // When the upper expression was false, the lower expression's tag is reported
                // instead, which may itself be 0_clear.
                if ("0_clear".equals(message)) {
                    message = entry.get(7).toString();
                }
                // The row key joins resid_attid with the anomaly id, for example 10001_205_7.
                String key = key1 + "_" + anomalyid;

                List anomalydetails = new ArrayList();
                anomalydetails.add(anomalyName);
                anomalydetails.add(resourcename);
                anomalydetails.add(attributename);
                anomalydetails.add(lastweekvalue);
                anomalydetails.add(thisweekvalue);
                anomalydetails.add(upperpercent);
                anomalydetails.add(lowerpercent);
                anomalydetails.add(actid);
                anomalydetails.add(message);
                anomalydetails.add(key);

                // Rows for the same anomaly id accumulate in one list, so calling again with the
                // same resultMap appends rather than replaces.
                if (!resultMap.containsKey(anomalyid)) {
                    outerlist = new ArrayList();
                    outerlist.add(anomalydetails);
                    resultMap.put(anomalyid, outerlist);
                } else {
                    List existingList = (ArrayList) resultMap.get(anomalyid);
                    existingList.add(anomalydetails);
                    resultMap.put(anomalyid, existingList);
                }
            }
            AMLog.debug("**************custom expression util m4 is =====>" + resultMap);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns archived averages per resid_attid key as [resource display name, attribute display
     * name, average, ...], one average per ARCHIVEDTIME in ascending order, for rows with
     * DURATION=1 and ARCHIVEDTIME between startime and endtime inclusive. Both id lists are comma
     * separated, may arrive wrapped in parentheses, and each id must parse as a long. Any failure
     * prints the exception and returns what was collected so far.
     */
    public static Map getValuesFromDB(String resids, String allAttributeid, String atable, long startime, long endtime) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map data = new HashMap();
        List rowList = null;
        AMConnectionPool.getInstance();
        try {
            // Callers such as getGraphAnomaly and returnFinalExpressionforAdaptive wrap the lists
            // in parentheses, which would stop the ids from parsing as numbers.
            allAttributeid = allAttributeid.replaceAll("\\(", "").replaceAll("\\)", "");
            resids = resids.replaceAll("\\(", "").replaceAll("\\)", "");
            String[] attList = allAttributeid.split(",");
            String[] resList = resids.split(",");
            // A table name cannot be a bound parameter, so it is taken from
            // AMSecurityUtil.matchTableNamePattern before being concatenated into the SQL.
            atable = com.adventnet.appmanager.util.AMSecurityUtil.matchTableNamePattern(atable);
            String query = "select AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME,AM_ManagedObject.resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME as DNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(SUM(TOTAL)/SUM(TOTALCOUNT)) as AVG "
                    + "from " + atable + ",AM_ManagedObject,AM_ATTRIBUTES  where  " + atable + ".ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attList.length) + " and " + atable + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid " + DBQueryUtil.getInPreparedStmt(resList.length) + " and AM_ManagedObject.resourceid=resid  and "
                    + "DURATION=1 and ARCHIVEDTIME >= ?  and ARCHIVEDTIME <= ?   " + "group by AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.resourceid,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME  order by AM_ManagedObject.resourceid,ARCHIVEDTIME";
            ps = AMConnectionPool.getPreparedStatement(query);
            // Placeholders are bound in the order they appear in the SQL: all attribute ids, then
            // all resource ids, then start and end time, with i carrying the position across the
            // loops. Example: two attributes and three resources put startime at position 6 and
            // endtime at 7.
            int i = 0;
            for (String att : attList) {
                ps.setLong(i + 1, Long.valueOf(att));
                ++i;
            }
            for (String res : resList) {
                ps.setLong(i + 1, Long.valueOf(res));
                ++i;
            }
            ps.setLong(i + 1, startime);
            ps.setLong(i + 2, endtime);
            AMLog.debug("************the query to be printed for custom expression method to get $ param value is ====>" + ps.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                String resid = rs.getString("RESOURCEID");
                String attid = rs.getString("ATTRIBUTEID");
                String dname = rs.getString("DISPLAYNAME");
                String attname = rs.getString("DNAME");
                String restype = rs.getString("resourcetype");
                String avg = rs.getString("AVG");
                String key = resid + "_" + attid;
                // A null average, from SQL NULL or the text "null", becomes "_" so
                // getMeanOfAverages skips it.
                if ("null".equals(avg) || avg == null) {
                    avg = "_";
                } else {
                    avg = String.valueOf(ReportDataUtilities.roundOff(avg, 2));
                }

                // Rows arrive sorted by resource and time, so later rows for the same key append
                // their averages in time order after the two names.
                if (!data.containsKey(key)) {
                    rowList = new ArrayList();
                    rowList.add(dname);
                    rowList.add(attname);
                    rowList.add(avg);
                    data.put(key, rowList);
                } else {
                    List existing = (ArrayList) data.get(key);
                    existing.add(avg);
                    data.put(key, existing);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

        }
        return data;
    }

    /**
     * Adds up TOTAL/TOTALCOUNT over the grouped archived rows with DURATION=1 for one resource and
     * attribute in [starttime, endtime]; with ismoving the sum is divided by the row count,
     * otherwise the sum is returned. Example: rows 10, 20 and 30 give 20 when moving and 60 when
     * not. Zero rows give 0 when not moving and NaN, from 0.0/0.0, when moving; an id that is not
     * a number returns 0.
     */
    public static double getAvgValue(String resid, String attid, String archivedTableName, long starttime, long endtime, boolean ismoving) {
        double toreturn = 0;
        AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            archivedTableName = AMSecurityUtil.matchTableNamePattern(archivedTableName);
            String query = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from " + archivedTableName + ",AM_ManagedObject,AM_ATTRIBUTES"
                    + " where RESID = ? and " + archivedTableName + ".ATTRIBUTEID = ? and " + archivedTableName + ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  DURATION=1 and ARCHIVEDTIME >= ? and ARCHIVEDTIME <= ? group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resid));
            ps.setLong(2, Long.parseLong(attid));
            ps.setLong(3, starttime);
            ps.setLong(4, endtime);
            rs = ps.executeQuery();
            double avg = 0;
            double i = 0;
            while (rs.next()) {
                avg = avg + rs.getDouble("AVG");
                i = i + 1;
            }
            if (ismoving) {
                toreturn = avg / i;
            } else {
                toreturn = avg;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            } catch (Exception e) {
            }
        }

        return toreturn;
    }

    /**
     * Evaluates arg[0] as a script through eval inside a wrapper function. The class shutter
     * blocks script access to Java classes whose names start with the listed prefixes. Returns the
     * result as a string, "null" if the call fails, or the exception message. Context.enter is
     * matched by Context.exit before returning.
     */
    public static String executeExpression(String[] arg) {

        Context cx = null;
        try {
            Scriptable scope = null;
            Object result = null;
            String functionname = "test";
            if (cx == null) {
                cx = Context.enter();
                cx.setClassShutter(className -> { return (!className.startsWith("java") &&
                        !className.startsWith("javax") &&
                        !className.startsWith("org") &&
                        !className.startsWith("com") &&
                        !className.startsWith("sun") );
                });
                scope = cx.initStandardObjects();

                // The wrapper function is defined in a fresh standard scope on every call, then
                // fetched back by name and called with arg as its arguments, so arg[0] becomes the
                // text given to eval.
                String s = "function " + functionname + "(arg)"
                        + "{return eval(arg); }";
                result = cx.evaluateString(scope, s, "<cmd>", 1, null);
            }
            Object fObj = scope.get(functionname, scope);
            String funcRes = null;
            if (!(fObj instanceof Function)) {
                AMLog.debug(functionname + " is undefined or not a function.");
            } else {
                Object[] functionArgs = arg;
                Function f = (Function) fObj;
                try {
                    // Concatenation turns any result, such as a number or boolean, into text; a
                    // failed call leaves funcRes as a null reference, which is what gets returned.
                    funcRes = "" + f.call(cx, scope, scope, functionArgs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String s = functionname + " = " + funcRes;
            }
            return funcRes;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while setting up the context returns the exception message in place of a
            // value, so callers receive text that is not a number.
            return e.getMessage();

        } finally {
            if (cx != null) {
                Context.exit();
            }
        }

    }

    /**
     * Evaluates arg[0] through the same eval wrapper and class shutter as executeExpression, but
     * returns a double for formExpression. Example outside adaptive mode: "45*1.2>50" is true,
     * since 54 exceeds 50, and gives 0, while "40*1.2>50" is false and gives -1.
     */
    public static double executeExpressionForBoolean(String[] arg, boolean isAdaptive) {

        Context cx = null;
        try {
            Scriptable scope = null;
            Object result = null;
            String functionname = "test";
            if (cx == null) {
                cx = Context.enter();
                cx.setClassShutter(className -> { return (!className.startsWith("java") &&
                        !className.startsWith("javax") &&
                        !className.startsWith("org") &&
                        !className.startsWith("com") &&
                        !className.startsWith("sun") );
                });
                scope = cx.initStandardObjects();

                String s = "function " + functionname + "(arg)"
                        + "{return eval(arg); }";
                result = cx.evaluateString(scope, s, "<cmd>", 1, null);
            }
            Object fObj = scope.get(functionname, scope);
            double funcRes = isAdaptive ? 0 : -1;
            if (!(fObj instanceof Function)) {
                AMLog.debug(functionname + " is undefined or not a function.");
            } else {
                Object[] functionArgs = arg;
                Function f = (Function) fObj;
                try {
                    // Adaptive mode expects a numeric result. Otherwise a boolean true maps to 0
                    // (alarm) and false to -1 (clear). A cast failure leaves the initial value in
                    // place, which is -1 (clear) outside adaptive mode.
                    if (isAdaptive) {
                        funcRes = (Double) f.call(cx, scope, scope, functionArgs);
                    } else {
                        boolean funcRes1 = (Boolean) f.call(cx, scope, scope, functionArgs);
                        if (!funcRes1) {
                            funcRes = -1;
                        } else {
                            funcRes = 0;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String s = functionname + " = " + funcRes;
            }
            return funcRes;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure outside the call returns 0 in adaptive mode and -1 (clear) otherwise.
            return isAdaptive ? 0 : -1;
        } finally {
            if (cx != null) {
                Context.exit();
            }
        }

    }

    /**
     * Turns a numeric alarm type into a label looked up through FormatUtil.getString: 1 gives
     * Critical, 4 gives Warning, and any other number gives Clear, as do null and non-numeric
     * text, after the parse exception is printed.
     */
    public static String getAlarmTypeAsString(String type) {
        String toreturn = FormatUtil.getString("Clear");
        try {
            int t1 = Integer.parseInt(type);
            if (t1 == 1) {
                toreturn = FormatUtil.getString("Critical");
            } else if (t1 == 4) {
                toreturn = FormatUtil.getString("Warning");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Sets the anomalytab flag to false, which getAnomalyIntroTab then returns; a failed update is
     * only printed.
     */
    public static void updateGlobalSettings() {
        AMConnectionPool.getInstance();
        try {
            String query = "update AM_GLOBALCONFIG set VALUE='false' where NAME='anomalytab'";
            AMConnectionPool.executeUpdateStmt(query);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the anomalytab flag, returning "true" when no row exists or the query fails, so the
     * default holds until updateGlobalSettings writes false.
     */
    public static String getAnomalyIntroTab() {
        String toreturn = "true";
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "Select value from AM_GLOBALCONFIG where name='anomalytab'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toreturn = rs.getString("value");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }

            } catch (Exception e) {
            }
        }
        return toreturn;
    }

    /**
     * Writes val as the rbmintro flag through a bound parameter; being an update, it changes only
     * an existing row.
     */
    public static void updateRBMGlobalSettings(String val) {
        AMConnectionPool.getInstance();
        PreparedStatement ps = null;
        try {
            String query = "update AM_GLOBALCONFIG set VALUE=? where NAME='rbmintro'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, val);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }

    }

    /**
     * Reads the rbmintro flag with the same default as getAnomalyIntroTab: "true" when there is no
     * row or the query fails.
     */
    public static String getRBMIntroTab() {
        String toreturn = "true";
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            String query = "Select value from AM_GLOBALCONFIG where name='rbmintro'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toreturn = rs.getString("value");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }

            } catch (Exception e) {
            }
        }

        return toreturn;
    }

    /**
     * Puts six token-to-option entries: keys are the names written after $ in expressions, and
     * values are option names that getTimeStamp recognizes. Running it again only rewrites the
     * same entries.
     */
    public static void loadSystemOptions() {
        try {
            systemoptiondetails.put("30D_MVA", "Thirty Days Moving Average");
            systemoptiondetails.put("7D_MVA", "Seven Days Moving Average");
            systemoptiondetails.put("10D_MVA", "Ten Days Moving Average");
            systemoptiondetails.put("10H_MVA", "Ten Hours Moving Average");
            systemoptiondetails.put("6H_MVA", "Six Hours Moving Average");
            systemoptiondetails.put("LastHourValue", "Last Hour Average");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns [end, start] for a 30-day window, ending now when inputtime is 0. The L makes the
     * product long, since 2,592,000,000 ms exceeds the int maximum of 2,147,483,647.
     */
    public static long[] getThirtydaystime(long inputtime) {
        long times[] = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (30 * 24 * 60 * 60 * 1000L);

        return times;
    }

    /**
     * Same shape as getThirtydaystime with start 7 days, 604,800,000 ms, before end.
     */
    public static long[] getSevendaystime(long inputtime) {
        long[] times = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (7 * 24 * 60 * 60 * 1000L);

        return times;
    }

    /**
     * Same shape with start 10 days, 864,000,000 ms, before end.
     */
    public static long[] getTendaystime(long inputtime) {
        long[] times = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (10 * 24 * 60 * 60 * 1000L);

        return times;
    }

    /**
     * Same shape with start 10 hours, 36,000,000 ms, before end.
     */
    public static long[] getTenHourstime(long inputtime) {
        long[] times = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (10 * 60 * 60 * 1000L);

        return times;
    }

    /**
     * Same shape with start 6 hours, 21,600,000 ms, before end.
     */
    public static long[] getSixHourstime(long inputtime) {
        long times[] = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (6 * 60 * 60 * 1000L);

        return times;
    }

    /**
     * Same shape with start one hour, 3,600,000 ms, before end; used for Last Hour Average and the
     * LastHourValue token.
     */
    public static long[] getLastHourstime(long inputtime) {
        long times[] = new long[2];
        if (inputtime == 0) {
            times[0] = System.currentTimeMillis();
        } else {
            times[0] = inputtime;
        }
        times[1] = times[0] - (1 * 60 * 60 * 1000L);
        return times;
    }
}
