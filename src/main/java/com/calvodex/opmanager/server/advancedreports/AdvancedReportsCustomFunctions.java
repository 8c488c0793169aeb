/*
 * Turns raw report cell values into display text: timestamps are formatted, category codes and
 * language keys become localized strings, RCA text has its HTML tags handled by FormatUtil, and
 * null admin server names or health values get localized defaults.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

public class AdvancedReportsCustomFunctions {
    /**
     * <p> 
     * Applies the custom report function named by functionName to the column value.
     * </p>
     * @param functionName name of the custom function
     * @param columnValue value of the report column
     * @return the transformed value, or the column value itself for unknown functions
     */
    public static Object customFunctions(String functionName, Object columnValue) {
        // A null functionName makes the String switch throw NullPointerException, so callers must
        // pass a name.
        switch (functionName) {
        case "TIMESTAMP":{
                // String.valueOf turns a null value into the text null before formatting.
                return FormatUtil.formatDT(String.valueOf(columnValue));
            }
        case "CATEGORY": {
                // The code table is rebuilt on each call from localized strings; for example,
                // "DBS" returns the text for the dbserver category key, and a code not in the
                // table returns null.
                Map<String, String> resGroupMap = new HashMap<String, String>();
                resGroupMap.put("-", FormatUtil.getString("am.myfield.allmonitor.text"));
                resGroupMap.put("SYS", FormatUtil.getString("am.webclient.haproxy.server"));
                resGroupMap.put("APP", FormatUtil.getString("am.webclient.monitorgroupsecond.category.appserver"));
                resGroupMap.put("DBS", FormatUtil.getString("am.webclient.monitorgroupsecond.category.dbserver"));
                resGroupMap.put("MOM", FormatUtil.getString("am.webclient.inventory.report.middleware.text"));
                resGroupMap.put("URL", FormatUtil.getString("am.webclient.monitorgroupsecond.category.webservices.title"));
                resGroupMap.put("VIR", FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver"));
                resGroupMap.put("SER", FormatUtil.getString("am.webclient.servicetemplate.upcaseservices"));
                resGroupMap.put("MS", FormatUtil.getString("am.webclient.inventory.report.mail.server.text"));
                resGroupMap.put("CLD", FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
                resGroupMap.put("ERP", FormatUtil.getString("am.webclient.monitorgroupsecond.category.erp"));
                resGroupMap.put("CAM", FormatUtil.getString("am.webclient.monitorgroupsecond.category.custom"));
                resGroupMap.put("EMO", FormatUtil.getString("am.webclient.site24x7.heading"));
                resGroupMap.put("NWD", FormatUtil.getString("am.mypage.infra.snapshot.nwd.text"));
                resGroupMap.put("CIF", FormatUtil.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure"));
                return resGroupMap.get(String.valueOf(columnValue));
            }
        case "RCA":{
                return FormatUtil.findAndReplaceHTMLTags(String.valueOf(columnValue));
            }
           case "LANGUAGEKEY":{
               // The value itself is the language key, so it must not be null.
               return FormatUtil.getString(columnValue.toString());
           }
           case "MASNAME":{
               // Only null gets the fallback; any other value, even empty text, is returned in its
               // string form.
               return (columnValue == null ? FormatUtil.getString("am.webclient.support.systeminformation.adminserver") :  columnValue.toString());
           }
           case "AVAILHEALTH":{
			   // Same pattern, with the unknown discovery status text as the fallback.
			   return (columnValue == null ? FormatUtil.getString("webclient.topo.objectdetails.discoverystatus.unknown") :  columnValue.toString());
		   }
           default:{
                return columnValue;
            }
        }
    }
}
