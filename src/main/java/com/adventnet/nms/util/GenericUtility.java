package com.adventnet.nms.util;

import com.adventnet.security.authorization.AuthorizationEngine;

import java.awt.Color;
import java.util.Vector;

/**
 * Helpers shared by the web client and the front-end sessions: the operations a user may do, a
 * permission check by operation name and the HTML form of a colour.
 */
public class GenericUtility
{
    /**
     * Returns the operations the user is authorized for, separated by commas (callers test a single
     * operation with contains/indexOf), or null when the authorization engine cannot be reached.
     */
    public static String getOperationsForUser(String userName)
    {
        AuthorizationEngine authEngine = (AuthorizationEngine) NmsUtil.getAPI("NmsAuthEngineAPI");
        // null means the check could not be made; an empty string means the user may do nothing.
        if (authEngine == null)
        {
            NmsLogMgr.MISCUSER.fail(NmsUtil.GetString("Nms Authorization API is null. Not able to authorize ") + userName, null);
            return null;
        }
        try
        {
            Vector operations = authEngine.getOperationsForUser(userName);
            // E.g. operations "Clear Alerts" and "Pick Up Alert" give "Clear Alerts,Pick Up
            // Alert"; a null list gives "".
            StringBuffer sb = new StringBuffer();
            if (operations != null)
            {
                for (int i = 0; i < operations.size(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(',');
                    }
                    sb.append(operations.elementAt(i));
                }
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // Any failure of the engine is logged and reported as null, like a missing engine.
            NmsLogMgr.MISCUSER.fail(NmsUtil.GetString("Exception while trying to authorize ") + userName, e);
            return null;
        }
    }

    /** Whether the user may do the named operation (e.g. "Clear Alerts"). */
    public static boolean isAuthorized(String userName, String operation)
    {
        return NmsUtil.checkAuthorization(userName, operation);
    }

    /** The colour as an HTML colour value, e.g. #ff0000. */
    public static String getHtmlColor(Color color)
    {
        if (color == null)
        {
            return null;
        }
        // Two lower-case hex digits a component, alpha dropped: new Color(255, 128, 0) gives
        // "#ff8000".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
