/*
 * Builds syslog-style lines for SIEM forwarding and turns SIEM settings into database-ready row
 * maps. formatMessageToRFC takes priority from the format model, with the SIEMConstants custom
 * values overriding it for non-alarm logs. It then stamps an RFC 5424 or short timestamp and
 * appends key/value pairs from the caller's map, filtered by log type. maskSensitiveParams hides
 * selected bracketed values before the message reaches the debug log. modelToList and
 * propertyToMap flatten a SIEMFormatModel into PROPERTY/VALUE rows keyed by the audit id, and
 * auditCriteriaModelToList flattens audit groups into module keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.util;

import com.adventnet.me.opmanager.service.tpiservice.constants.SIEMConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMAuditModule;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SIEMUtil {

    private static SIEMUtil instance;

    public static SIEMUtil getInstance() {
        if (instance == null) {
            instance = new SIEMUtil();
        }
        return instance;
    }


    // This function is used to get message format
    public String formatMessageToRFC(String log_type, SIEMFormatModel formatModel, HashMap map) throws UnknownHostException {
        TPIConstants.getDebugLogger().debugLog(" SIEMUtil | formatToRFC5464message() started for " + log_type);
        StringBuilder messageBuider = new StringBuilder();
        try {
            // Defaults are facility 13 and severity 5. Model values above zero replace them, and
            // for every log type except ALARM_EVENT, positive SIEMConstants custom values replace
            // those in turn.
            int severity = 5, facility = 13;
            if (formatModel.getSeverity() > 0) {
                severity = formatModel.getSeverity();
            }

            if (!log_type.equalsIgnoreCase("ALARM_EVENT")) {
                if (SIEMConstants.customSeverity > 0) {
                    severity = SIEMConstants.customSeverity;
                }
            }

            if (formatModel.getFacility() > 0) {
                facility = formatModel.getFacility();
            }

            if (!log_type.equalsIgnoreCase("ALARM_EVENT")) {
                if (SIEMConstants.customFacility > 0) {
                    facility = SIEMConstants.customFacility;
                }
            }

            // Syslog priority is facility times 8 plus severity; with the defaults, 13*8+5 gives
            // 109, written as <109>.
            int priority = (facility * 8) + severity;
            int formatVersion = 1;
            String version = formatModel.getFormat();
            String hostname = InetAddress.getLocalHost().getHostName();
            String processid = "-";
            String messageid = "-";


            // Now lets get start with formatting
            messageBuider.append("<").append(priority).append(">");
            // Format "5424" gets an ISO timestamp with milliseconds and zone offset; any other
            // format gets the short month-day-time form with no year or zone.
            String dateFormatPattern = (version.equals("5424")) ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "MMM dd HH:mm:ss";
            SimpleDateFormat sdfDate = new SimpleDateFormat(dateFormatPattern);
            Calendar cal = new GregorianCalendar();
            String time = sdfDate.format(cal.getTime());


            if (version.equals("5424")) {
                messageBuider.append(formatVersion).append(" "); // syslog protocol version, RFC 5424 only
            }

            messageBuider.append(time);
            messageBuider.append(" ").append(hostname); //Local host name
            messageBuider.append(" ").append(SIEMConstants.hostName); // updating Host Name
            // Format 5424 fills the process id and message id slots with "-"; other formats end
            // the header with a colon instead.
            if (version.equalsIgnoreCase("5424")) {
                messageBuider.append(" ").append(processid).append(" ").append(messageid).append(" ");
            } else {
                messageBuider.append(":");
            }

            // These defaults are used only by the ALARM_EVENT branch below; audit and access log
            // fields read the model's delimiters directly.
            String keyStarter = "[";
            String keyValueSeparator = "=";
            String valueEnder = "]";
            if (formatModel.getKey_starter() != null) {
                keyStarter = formatModel.getKey_starter();
            }

            if (formatModel.getKeyValueSeparator() != null) {
                keyValueSeparator = formatModel.getKeyValueSeparator();
            }

            if (formatModel.getValue_ender() != null) {
                valueEnder = formatModel.getValue_ender();
            }


            // Pairs are written in the map's iteration order.
            Iterator keys = map.keySet().iterator();
            // Collects RAW_MESSAGE values for alarms and is appended after all key/value pairs,
            // separated by one space, so a raw text ends up as "MESSAGE : <text>".
            StringBuilder rawMessage = new StringBuilder("MESSAGE : ");
            while (keys.hasNext()) {
                String key = (String) keys.next();

                // Audit and access logs include only keys listed in their SIEMConstants field
                // sets, while alarms include every key except RAW_MESSAGE. CRLF pairs in values
                // become a space so each record stays on one line.
                if (log_type.equals("AUDIT_LOG") && SIEMConstants.AUDIT_LOG_FIELDS.contains(key)) {
                    messageBuider.append(formatModel.getKey_starter()).append(key).append(formatModel.getKeyValueSeparator()).append(map.get(key).toString().replace("\r\n", " ")).append(formatModel.getValue_ender());
                } else if (log_type.equals("ACCESS_LOG") && SIEMConstants.ACCESS_LOG_FIELDS.contains(key)) {
                    messageBuider.append(formatModel.getKey_starter()).append(key).append(formatModel.getKeyValueSeparator()).append(map.get(key).toString().replace("\r\n", " ")).append(formatModel.getValue_ender());
                } else if (log_type.equals("ALARM_EVENT")) {
                    if (!key.equalsIgnoreCase("RAW_MESSAGE")) {
                        messageBuider.append(keyStarter).append(key).append(keyValueSeparator).append(map.get(key).toString().replace("\r\n", " ")).append(valueEnder);
                    }
                }

                if (log_type.equals("ALARM_EVENT") && key.equalsIgnoreCase("RAW_MESSAGE")) {
                    rawMessage.append(map.get(key).toString());
                }

            }

            if (log_type.equals("ALARM_EVENT")) {
                messageBuider.append(" ");
                messageBuider.append(rawMessage);
            }

            // Only this debug copy is masked; the returned string is not.
            TPIConstants.getDebugLogger().debugLog(" SIEMUtil | formatToRFC5464message() message " + maskSensitiveParams(messageBuider.toString()));

        } catch (Exception e) {
            // For ALARM_EVENT the error is rethrown. For other types it is only logged, and the
            // partly built message, possibly empty, is returned.
            TPIConstants.getDebugLogger().log("SIEMUtil | formatToRFC5464message() | Error while formatting message for " + log_type + " : " + e);
            if (log_type.equalsIgnoreCase("ALARM_EVENT")) {
                throw e;
            }
        }
        return messageBuider.toString();
    }


    // This function is used to format data from SIEMFormatModel
    public List<HashMap<String, Object>> modelToList(Long auditID, SIEMFormatModel model) {
        // Produces eight rows in a fixed order, one per format property, with the boolean and
        // integer settings stored as strings.
        List<HashMap<String, Object>> list = new ArrayList<>();
        list.add(propertyToMap(auditID, "FORMAT", model.getFormat()));
        list.add(propertyToMap(auditID, "IS_STRUCTURED", String.valueOf(model.isStructured())));
        list.add(propertyToMap(auditID, "SEVERITY", String.valueOf(model.getSeverity())));
        list.add(propertyToMap(auditID, "FACILITY", String.valueOf(model.getFacility())));
        list.add(propertyToMap(auditID, "PROTOCOL", model.getProtocol()));
        list.add(propertyToMap(auditID, "KEY_VALUE_SEPARATOR", model.getKeyValueSeparator()));
        list.add(propertyToMap(auditID, "KEY_STARTER", model.getKey_starter()));
        list.add(propertyToMap(auditID, "VALUE_ENDER", model.getValue_ender()));
        return list;
    }


    // This function is used to format SIEM Properties
    public HashMap<String, Object> propertyToMap(Long auditId, String property, String value) {
        // Row shape for one SIEM property: TPISIEMID holds the audit id, PROPERTY the name and
        // VALUE the text value, which may be null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("TPISIEMID", auditId);
        map.put("PROPERTY", property);
        map.put("VALUE", value);
        return map;
    }


    // This function is used to format SIEM Audit Criteria
    public ArrayList<String> auditCriteriaModelToList(TPIModelList<SIEMAuditGroup> auditGroup) {
        ArrayList<String> moduleArray = new ArrayList<>();

        // Flattens modules across all groups in order and keeps duplicates. A module without a key
        // contributes its module id converted with String.valueOf.
        for (TPIModelInterface group : auditGroup) {
            SIEMAuditGroup auditGroup1 = (SIEMAuditGroup) group;
            for (TPIModelInterface module : auditGroup1.getModule()) {
                SIEMAuditModule auditModule = (SIEMAuditModule) module;
                String moduleKey;
                if (auditModule.getModuleKey() == null) {
                    moduleKey = String.valueOf(auditModule.getModuleId());
                } else {
                    moduleKey = auditModule.getModuleKey();
                }
                moduleArray.add(moduleKey);
            }
        }
        return moduleArray;
    }

    // we are making custom patterns for masking required parameters alone
    public static String maskSensitiveParams(String string) {
        // Each pattern keeps the "[Name=" prefix through a lookbehind and replaces the value up to
        // the next "]", so "[UserName=abc]" becomes "[UserName=*****]". Only values written with
        // "[" as starter and "=" as separator match.
        string = string.replaceAll("(?<=\\[ClientAddress=)[^\\]]+", "*****");
        string = string.replaceAll("(?<=\\[UserName=)[^\\]]+", "*****");
        string = string.replaceAll("(?<=\\[Description=)[^\\]]+", "*****");
        string = string.replaceAll("(?<=\\[DeviceName=)[^\\]]+", "*****");
        string = string.replaceAll("(?<=\\[MESSAGE=)[^\\]]+", "*****");
        return string;
    }


}
