package com.adventnet.nms.webclient.common;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helpers shared by the web client's fault screens: the date format the screens show times in and
 * the formatting of a time in milliseconds with it, the criteria strings of the custom view forms
 * (time ranges, lists, alarm age), severity names, page lengths and the client parameters.
 */
public class WebClientUtil
{
    /** The page lengths the list views offer. */
    private static final int[] PAGE_LENGTHS = {10, 25, 50, 75, 100};

    /** user name to the client parameters read for the user */
    private static Hashtable userParameters = new Hashtable();

    /**
     * The format a user's screens show dates in (the server locale's medium date and time form; no
     * per-user format is stored).
     */
    public static DateFormat getDateFormat(String userName)
    {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    /** The time (milliseconds since 1970) in the user's date format. */
    public static String formatDate(String userName, long time)
    {
        return getDateFormat(userName).format(new Date(time));
    }

    /**
     * The criterion of a time range (milliseconds; 0: open end), "<between>from and to", as the
     * relational criteria read it.
     */
    public static String formDateString(long from, long to)
    {
        return "<between>" + ((from != 0) ? String.valueOf(from) : "") + " and " + ((to != 0) ? String.valueOf(to) : "");
    }

    /**
     * The two ends of a time range criterion made by formDateString, in the user's date format
     * ("" for an open end).
     */
    public static String[] parseTimeValue(String userName, String value)
    {
        String[] ends = {"", ""};
        if(value == null || !value.startsWith("<between>"))
        {
            return ends;
        }
        String range = value.substring("<between>".length());
        int and = range.indexOf("and");
        String from = (and < 0) ? range : range.substring(0, and);
        String to = (and < 0) ? "" : range.substring(and + 3);
        try
        {
            if(!from.trim().equals(""))
            {
                ends[0] = formatDate(userName, Long.parseLong(from.trim()));
            }
            if(!to.trim().equals(""))
            {
                ends[1] = formatDate(userName, Long.parseLong(to.trim()));
            }
        }
        catch(NumberFormatException e)
        {
        }
        return ends;
    }

    /** The values joined with commas (any of them matches); "" for none. */
    public static String convertToString(String[] values)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; values != null && i < values.length; i++)
        {
            if(values[i] == null || values[i].equals(""))
            {
                continue;
            }
            if(sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** The parts of the string between the delimiters. */
    public static String[] copyIntoArray(String value, String delimiter)
    {
        if(value == null)
        {
            return new String[0];
        }
        StringTokenizer st = new StringTokenizer(value, delimiter);
        String[] parts = new String[st.countTokens()];
        for(int i = 0; st.hasMoreTokens(); i++)
        {
            parts[i] = st.nextToken().trim();
        }
        return parts;
    }

    /** The four parts of an age criterion (category, operator, value, period) joined with the separator. */
    public static String appendCriteria(String category, String operator, String value, String period, String separator)
    {
        StringBuffer sb = new StringBuffer(category);
        String[] rest = {operator, value, period};
        for(int i = 0; i < rest.length; i++)
        {
            if(rest[i] != null && !rest[i].equals(""))
            {
                sb.append(separator).append(rest[i]);
            }
        }
        return sb.toString();
    }

    /** The name of the severity whose number is given; the value itself when it is no number. */
    public static String getStringStatus(String severity)
    {
        try
        {
            String name = SeverityInfo.getInstance().getName(Integer.parseInt(severity.trim()));
            return (name == null) ? severity : name;
        }
        catch(Exception e)
        {
            return severity;
        }
    }

    /** The page lengths the user can choose for the module's list views. */
    public static Vector getModuleIncrements(String userName, String moduleName)
    {
        Vector lengths = new Vector();
        for(int i = 0; i < PAGE_LENGTHS.length; i++)
        {
            lengths.addElement(String.valueOf(PAGE_LENGTHS[i]));
        }
        return lengths;
    }

    /**
     * The client parameter of the user (the PARAMETERS attributes of
     * conf/clientparameters.conf); null when it is not set.
     */
    public static String getClientParameter(String userName, String name)
    {
        Hashtable params = (Hashtable) userParameters.get(userName);
        if(params == null)
        {
            params = readClientParameters();
            userParameters.put(userName, params);
        }
        return (String) params.get(name);
    }

    /** Forgets what was read for the user (at logout). */
    public static void cleanUpHash(String userName)
    {
        if(userName != null)
        {
            userParameters.remove(userName);
        }
    }

    private static Hashtable readClientParameters()
    {
        Hashtable params = new Hashtable();
        String file = PureUtils.rootDir + File.separator + "conf" + File.separator + "clientparameters.conf";
        if(!new File(file).exists())
        {
            return params;
        }
        XMLNode root = new XMLDataReader(file, false).getRootNode();
        if(root == null)
        {
            return params;
        }
        for(Enumeration e = root.children(); e.hasMoreElements();)
        {
            XMLNode node = (XMLNode) e.nextElement();
            if(node.getNodeType() != XMLNode.COMMENT && "PARAMETERS".equals(node.getNodeName()) && node.getAttributeList() != null)
            {
                params.putAll(node.getAttributeList());
            }
        }
        return params;
    }
}
