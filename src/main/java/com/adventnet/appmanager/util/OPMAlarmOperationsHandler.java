/*
 * Builds a Properties set describing an alarm change for a resource and passes it to the shared
 * MGActionNotifier on a new thread. The set holds request cookies, the user, the event type, the
 * resource name and an entity value. The resource id is the part of the entity string before the
 * first underscore. The entity value is parsed from the ALARMLINK column stored for that resource.
 * doAlertChangesInOPM returns right after starting the thread, so notification happens
 * asynchronously.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class OPMAlarmOperationsHandler {

    /**
     * Passes a null user name, so only the request principal can supply the user.
     */
    public void doAlertChangesInOPM(HttpServletRequest request, String entity, String eventType){
        doAlertChangesInOPM(request, entity, eventType, null);
    }

    public void doAlertChangesInOPM(HttpServletRequest request, String entity, String eventType, String uName)
    {  
        try {
        	Properties toNotifier = new Properties();
            String user = null;
            if(request != null) {
                // Cookies and the user are taken from the request only when it carries them.
                if(request.getCookies() != null) {
                    toNotifier.put("cookies", request.getCookies().clone());
                }
                if(request.getUserPrincipal() != null) {
                    user = request.getUserPrincipal().getName();
                }
            }

            // An explicit user name overrides the principal's name.
            if(uName != null) {
                user = uName;
            }

            if(user != null) {
                toNotifier.put("userName", user);
            }
            
            AMLog.debug("doAlertChangesInOPM.eventType- "+eventType);
            
            if(eventType != null && !eventType.equals("")){
            	toNotifier.put("EventType", eventType);
            }

            // A null entity throws here, and the outer catch prints it, so no notification is
            // sent.
            String resId = getResIdFromEntity (entity);
            String resName = ExtProdUtil.getResName(resId);
            if(resName != null && !resName.equals("")){
            	toNotifier.put("source", resName);
            }
            
            String opmEntity = getOPMEntity(resId);
            if(opmEntity != null && !opmEntity.equals("")){
            	toNotifier.put("Entity", opmEntity);
            }

            if(uName != null) {
                user = uName;
            }    

            if(user != null) {
                toNotifier.put("userName", user);
            }
            if(request != null && request.getCookies() != null) {
                toNotifier.put("cookies", request.getCookies().clone());
            }
        
        // The notifier is a shared instance whose properties are replaced on every call, so the
        // new thread sets this call's properties and notifies under the notifier's lock.
        MGActionNotifier notifyConsole = MGActionNotifier.getInstance();
        // Exceptions inside this thread are not covered by the surrounding try, and the caller has
        // already returned by the time it runs.
        Thread t = new Thread(() -> {
            synchronized (notifyConsole) {
                notifyConsole.setProperties(toNotifier);
                notifyConsole.run();
            }
        });
        t.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public String getResIdFromEntity(String entity) {
        // Example: "10000123_Critical" gives "10000123". A string without an underscore is
        // returned whole, and "_x" gives "".
        String entityArray[] = entity.split("_");
        String resId = "";
        if(entityArray.length > 0) {
            resId = entityArray[0];
        }
        return resId;
    }

    public String getOPMEntity(String resId) {
        String entity = "";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            AMConnectionPool.getInstance();
            String query="select ALARMLINK from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceDetails.NAME where RESOURCEID= ?";
            String alarmLink = "";
            ps=AMConnectionPool.getPreparedStatement(query);
            // A non-numeric or empty id throws NumberFormatException, which the catch prints
            // before returning "".
            ps.setLong(1,Long.parseLong(resId));

            rs=AMConnectionPool.executeQuery(ps);
            // Only the first matching row is read; no row leaves alarmLink empty, so "" is
            // returned.
            if(rs.next())
            {
                alarmLink=rs.getString("alarmlink");
            }

            if(alarmLink == null || alarmLink.equals("")){
                return entity;
            }
            // Example: "a=1&entity=Router&x=2" yields "Router". Every token containing "entity"
            // overwrites the result, so the last match wins.
            StringTokenizer st = new StringTokenizer (alarmLink, "&");
                
            while(st.hasMoreTokens()){
                String nextToken = st.nextToken();
                    if(nextToken.contains("entity")){
                    String entityArray[] = nextToken.split("=");
                    // Takes the text between the first and second '='; a matching token without
                    // '=' throws and returns the value set so far.
                    entity = entityArray[1];
                    AMLog.debug("entity from nextToken >>> "+entity);
                }
            }

        } catch(Exception ex){
            ex.printStackTrace();
        } finally {
            // Both resources are released on every path, including the early return for an empty
            // link.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return entity; 
    } 
}
