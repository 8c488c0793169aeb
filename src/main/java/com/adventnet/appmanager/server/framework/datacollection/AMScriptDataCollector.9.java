package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Collects script-based monitoring data.
 */
public class AMScriptDataCollector implements AMMonitorInf
{
	
    public ExpressionParser eParser = new ExpressionParser();
    public HashMap<String,Properties> previousRawValues = null;

	private boolean checkSeverityIsCriticalOrWarning(Long resourceid, int attributeID, double value) {
        // Checks whether the value is critical or warning for this resource ID and whether that severity differs from the previous one.
        // If both are the same there is no need to execute the script again.
        boolean isCritical = false;
        AMThresholdApplier apply = new AMThresholdApplier();
        boolean iscritical = false;
        boolean iswarning = false;
        int previousSeverity = -1;
        HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_" + attributeID);
        if (latestEvent != null && !latestEvent.isEmpty()) { //should check if latest event is exist or not if not it will return empty hashmap
            previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
        }
        String thresholdId = AMCacheHandler.getThresholdId(String.valueOf(resourceid), String.valueOf(attributeID));
        HashMap<String, String> p = thresholdId != null ? AMCacheHandler.getThresholdProfile(thresholdId) : null;
        if (p != null) {
            // Critical is checked first, so a value matching both conditions is reported as
            // critical.
            if (apply.doesThresholdMatch(value,p.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))) {
                iscritical=true;
            } else if (!iscritical && (apply.doesThresholdMatch(value,
                    p.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(p.get("WARNINGTHRESHOLDVALUE"))))) {
                iswarning = true;
            }
        }
        // 1 = critical, 4 = warning, 5 = clear
        int currentSeverity = (iscritical) ? 1 : ((iswarning) ? 4 : 5);
        // True only for a critical or warning state that differs from the last recorded event
        // severity; clear states always give false.
        if (iscritical || iswarning) {
            if (previousSeverity != currentSeverity) {
                isCritical = true;
            }
        }
        return isCritical;
    }   

	private void addOutputToHtmlReport(String filelist, String coldelimiter, StringBuffer pdfReportmessage, String type) {
        StringTokenizer st_values = new StringTokenizer(filelist, coldelimiter);
        pdfReportmessage.append("<tr>");
        while (st_values.hasMoreTokens()) {
            String value = st_values.nextToken().trim();
            // The pipe placeholder is restored before escaping so the literal "|" appears in the
            // report.
            value = value.replace("$!##pIpESymbol##$", "|");
            value = escapeHtml(value);
            if ("columnname".equals(type)) {
                pdfReportmessage.append("<td width='15%' class='process-util'>" + value + "</td>");
            } else {
                pdfReportmessage.append("<td width='15%' class='whitegrayrightalign-process'>" + value + "</td>");
            }
        }
        pdfReportmessage.append("</tr>");
    }

    /**
     * Escapes the five HTML-special characters so script output cannot alter the report markup.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
	
	/**
     * Computes the value of an attribute from the current raw values according to its data type
     * (expression, per-poll rate or counter/rate), then clamps it to the attribute's min/max.
     */
    public double getProcessedValue(HashMap attrdatamap, Hashtable currentRawValues, int baseid, long row_resid, boolean scalar) {
        double val = -1;
        String dataType = "" + attrdatamap.get("DATATYPE");
        if(dataType.trim().equals("0")) {
            val = evaluateExpression(attrdatamap, currentRawValues, row_resid, scalar);
        }else if("3".equals(dataType)) {
        	String attID = ""+attrdatamap.get("RAWATTRIBUTID");
            String currVal = "";
            int pollInterval = 300;
            boolean calculateDataType = false;
            double tempValue = -1;
            // A baseid of -1 reads the raw value by attribute ID alone; any other baseid keys it
            // by attribute ID plus "_" plus the row resource ID, the same form the non-scalar
            // branch below builds.
            if(baseid == -1){
            	currVal = String.valueOf(currentRawValues.get(attID));
            }else{
            	currVal = String.valueOf(currentRawValues.get(attID+"_"+row_resid));
            }
            if(attrdatamap.containsKey("EXPRESSION")){
            	tempValue = evaluateExpression(attrdatamap, currentRawValues, row_resid,scalar);
            	if(tempValue >= 0 ) {
            			calculateDataType = true;
            	}
            }else if(currVal != null && !("-1".equals(String.valueOf(currVal)) || "-1.0".equals(String.valueOf(currVal)) || "".equals(String.valueOf(currVal)) || "-".equals(String.valueOf(currVal)) || "null".equals(String.valueOf(currVal)) || "N.D".equals(currVal))){
            		tempValue = Double.parseDouble(String.valueOf(currVal));
            		calculateDataType = true;
            }
            // With neither a usable expression result nor a usable raw value, the -1 is returned
            // without the min/max clamp.
            if(!calculateDataType) {
            	return val;
            }
            if(baseid == -1){
            	pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(row_resid));
            }else{
            	pollInterval = NewMonitorUtil.getMonitorPollingIntervalInSec(String.valueOf(row_resid));
            }
            String rateUnit = attrdatamap.get("RATEUNIT").toString();
            // With a MIN rate unit the interval becomes whole minutes by integer division, e.g.
            // 300 s gives 5, so 150 over the poll yields 30 per minute; an interval under 60 s
            // becomes 0 and the division yields infinity or NaN.
            if("MIN".equals(rateUnit)){
            	pollInterval = pollInterval/60;
            }
            // This branch falls through to the min/max clamp like the others.
            val = tempValue/pollInterval;
               
        }else {
            boolean rate = false;
            int rateInterval = 1000;
            if(dataType.trim().equals("1")) {
            	rate = true;
                rateInterval = ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
            }
            String attID = ""+attrdatamap.get("RAWATTRIBUTID");
            if(!scalar){
            	StringBuffer key = new StringBuffer();
			    key.append(attID);
			    key.append("_");
			    key.append(row_resid);
			    attID = key.toString();
            }
            // A missing, "-" or "null" raw value is turned into "-1" so the next check treats all
            // of them as no data.
            String rawVal = (currentRawValues.get(attID) == null || "-".equals(currentRawValues.get(attID)) || "null".equals(currentRawValues.get(attID)))?"-1":""+currentRawValues.get(attID);
            if(rawVal.equals("") || rawVal.equals("-1.0") || rawVal.equals("-1")) {
                val = -1;
                return val;
            }
            val = computeDynamicValue(attID, rawVal, rate, rateInterval);
        }
        val = adjustMinMaxValue(val, attrdatamap);
        return val;
    }
    
   
    /**
     * Evaluates the attribute's expression with the current raw values; returns -1 if any operand is missing.
     */
    private double evaluateExpression(HashMap attrdatamap, Hashtable currentRawValues, long row_resid,boolean scalar) {
        double val = -1;
        String expr = ""+attrdatamap.get("EXPRESSION");
        // special treatment for JBoss success rate stat
        boolean isJBossReqFailedExpr = false;
        // Only this exact expression, compared without case, gets the special handling: a zero
        // denominator (no requests) yields 0.0 instead of -1.
        if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr)) {
            isJBossReqFailedExpr = true;
        }
        String postfix_expr = eParser.convertToPostFix(expr);
        Hashtable h = eParser.getVariablesHash();
        String exprAtts[] = (String[])attrdatamap.get("EXPRATTRIBUTES");
        // Any operand that is missing or holds a no-data marker makes the whole expression -1; the
        // parser's variables are not updated for that call.
        for(String att : exprAtts) {
            String attID = att.substring(1);
            if(!scalar){
            	StringBuffer key = new StringBuffer();
    		    key.append(attID);
    		    key.append("_");
    		    key.append(row_resid);
    		    attID = key.toString();
            }
            if(currentRawValues.get(attID) == null || "-1".equals(String.valueOf(currentRawValues.get(attID))) || "-1.0".equals(String.valueOf(currentRawValues.get(attID))) || "".equals(String.valueOf(currentRawValues.get(attID))) || "-".equals(String.valueOf(currentRawValues.get(attID))) || "null".equals(String.valueOf(currentRawValues.get(attID)))){
                return -1;
            }
            // Variables are put under the name with its leading character, as the expression uses
            // them, while the raw-value lookup uses the name without it.
            h.put(att, ""+currentRawValues.get(attID));
        }
        eParser.setVariablesHash(h);
        try {
            val = eParser.evaluateExpr(postfix_expr);
            if(Double.isInfinite(val) || Double.isNaN(val)) {
                if(isJBossReqFailedExpr) {
                    val = 0.0;
                }else {
                    val = -1;
                }
            }else {
                val = getRoundedValue(val);
            }
        }catch(Exception exc) {
            val = -1;
            exc.printStackTrace();
        }
        return val;
    }
    
    /**
     * Clamps the value to the attribute's MINVALUE and MAXVALUE, if set.
     * @param val
     * @param attrdatamap
     * @return
     */
    private double adjustMinMaxValue(double val, HashMap attrdatamap) {
        if(attrdatamap.get("MINVALUE") == null && attrdatamap.get("MAXVALUE") == null) {
            return val;
        }

        String minVal = null;
        String maxVal = null;
        if(attrdatamap.get("MINVALUE") != null) {
            minVal = ""+attrdatamap.get("MINVALUE");
        }
        if(attrdatamap.get("MAXVALUE") != null) {
            maxVal = ""+attrdatamap.get("MAXVALUE");
        }
        // -1 doubles as "not set", so a real bound of -1 is never applied.
        double minValue = -1;
        double maxValue = -1;
        if(minVal != null && !minVal.trim().equals("")) {
            minValue = Double.parseDouble(minVal);
        }	
        if(maxVal != null && !maxVal.trim().equals("")) {
            maxValue = Double.parseDouble(maxVal);
        }
        // The clamp also raises a -1 no-data result to a positive minimum.
        if(minValue != -1 && val < minValue) {
            val = minValue;
        }
        if(maxValue != -1 && val > maxValue) {
            val = maxValue;
        }
        return val;
    }
    
    /**
     * Rounds the value to two decimal places (half up).
     * @param val
     * @return
     */
    public double getRoundedValue(double val) {
        // Built from the double's exact binary value, so e.g. 2.675 is stored just below and
        // rounds to 2.67.
        BigDecimal roundedValue = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
        return roundedValue.doubleValue();
    }
    
    public double computeDynamicValue(String attributeID, String currValue, boolean rate, int rateInterval){
        double perfValue = -1;

        try {
            double currentValue = Double.parseDouble(currValue);
            double previousValue = 0;
            double previousCollectionTime = 0;
            // The first sample of an attribute has no stored predecessor, so no delta or rate can
            // be formed and -1 is returned; previousRawValues must be set before this is called.
            Properties prevProps = previousRawValues.get(attributeID);
            if(prevProps == null)
            {
            	return perfValue;
            }
            previousValue = Double.parseDouble(prevProps.getProperty("value"));
            previousCollectionTime = Double.parseDouble(prevProps.getProperty("collectiontime"));
            // Elapsed time since the stored sample in rate units, e.g. 30000 ms with a
            // rateInterval of 1000 gives 30.
            double timeinterval = (double)(System.currentTimeMillis() - previousCollectionTime)/rateInterval;
            // Delta never returns below zero, so a counter that wrapped or reset gives 0 rather
            // than a negative value, and the negative branch below is not reached through it.
            double deltaValue = Delta(currentValue, previousValue);
            if(!rate){
            	return deltaValue;
            }else{
            	if(deltaValue <0){
            		perfValue = -1;
            	}else{
            		// E.g. a delta of 600 over 30 units rounds to 20.
            		perfValue = Math.round(deltaValue/timeinterval);
            	}
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Parse failures and any negative result are reported as the uniform -1.
        if (perfValue < 0) {
            perfValue = -1;
        }
        return perfValue;
    }

    // Difference between current and previous value, never below zero
    public double Delta(double current, double pre) {
        current -= pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }
    
    // Overload without display name and updated primary key value
    public Long getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType){
        return getRowResid(mocontainer, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType, null, null);
    }
   
}
