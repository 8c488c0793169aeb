/*
 * Builds HTML anchor fragments, most styled with class "bcinactive", that pages join into
 * breadcrumb trails for tabs, monitor groups, monitor types and monitor details. Each static
 * method works on its own and returns one link or a short chain of links. Many of them return ""
 * when Constants.isIt360 is set. Several fall back to AM_ManagedObject or other tables through
 * AMConnectionPool when a name or parent is not passed in. The only shared state is the
 * servletContext field: setInitContext must run before getGlobalConfigValue can read its cached
 * "globalconfig" table.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/*
*this class is used to get the BC for each tab and sub tab
*/
public class BreadcrumbUtil {
    public static String getHomePage(HttpServletRequest request) {

        // Under Constants.isIt360 the home crumb is suppressed by returning "" rather than null,
        // and many builders below open with the same check.
        if (Constants.isIt360) {
            return "";
        }

        String ret = "<a href=\"applications.do\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.hometab.text")+"</a>";

        return ret;
    }

    public static String getHAPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }

        Long haid = AMSecurityUtil.parseLong(request.getParameter("haid"));
        String haName = request.getParameter("name");
        // The "name" request parameter wins, and the group name is read from AM_ManagedObject rows
        // of type 'HAI' only when that parameter is missing or empty. If name is "" and no row
        // matches, haName stays "" and a link with empty text is still returned.
        if (haName == null || haName.equals("")) {
            String query = null;
            ResultSet set = null;
            try {
                query = "select RESOURCENAME from AM_ManagedObject where TYPE='HAI' and RESOURCEID=" + haid;
                set = AMConnectionPool.executeQueryStmt(query);
                if (set.next()) {
                    haName = set.getString("RESOURCENAME");
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
            }
        }

        // Only a null name, from a missing parameter with no matching row or a failed query,
        // suppresses the link.
        if (haName == null) {
            return "";
        }

        String ret = "<a href=\"/showapplication.do?haid="+haid+"&method=showApplication\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(haName)+"</a>";

        return ret;
    }

    /**
     * Overload for callers that already know the group name: it does no database access and parses
     * haid before putting it into the URL.
     */
    public static String getHAPage(String haid,String haName) {

        if (Constants.isIt360) {
            return "";
        }

        String ret = "<a href=\"/showapplication.do?haid="+AMSecurityUtil.parseLong(haid)+"&method=showApplication\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(haName)+"</a>";

        return ret;
    }

    public static String getMonitorsPage() {
        if (Constants.isIt360) {
            return "";
        }

        String ret = "<a href=\"/showresource.do?method=showResourceTypes&monitor_viewtype=categoryview\" class=\"bcinactive\">"
                +FormatUtil.getString("am.webclient.monitorstab.text")+"</a>";

        return ret;
    }

    /**
     * Same link as getMonitorsPage but without the Constants.isIt360 check, so it is produced in
     * either mode.
     */
    public static String getSQLMonitorsPage() {
        String ret = "<a href=\"/showresource.do?method=showResourceTypes&monitor_viewtype=categoryview\" class=\"bcinactive\">"
                +FormatUtil.getString("am.webclient.monitorstab.text")+"</a>";

        return ret;
    }

    public static String getMonitorResourceTypes(String type) {
        if (Constants.isIt360) {
            return "";
        }

        // DisplayName defaults to the raw type, so when no AM_ManagedResourceType row matches or
        // the query fails, the type string itself is used as the message key below.
        String DisplayName = type;
        String query = null;
        PreparedStatement DisplayNamePs = null;
        ResultSet DisplayNameSet = null;

        try {
            query = "select DISPLAYNAME from AM_ManagedResourceType where RESOURCETYPE=?";
            DisplayNamePs = AMConnectionPool.getPreparedStatement(query);
            DisplayNamePs.setString(1, type);
            DisplayNameSet = AMConnectionPool.executeQuery(DisplayNamePs);
            if (DisplayNameSet.next()) {
                DisplayName = DisplayNameSet.getString("DISPLAYNAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(DisplayNameSet, DisplayNamePs);
        }

        // The type is URL-encoded into the query string, while the display name is first resolved
        // through FormatUtil.getString and then HTML-encoded as link text.
        String ret = "<a href=\"/showresource.do?method=showResourceTypes&network="+AMSecurityUtil.encodeURL(type)+"&detailspage=true\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(FormatUtil.getString(DisplayName))+"</a>";

        return ret;
    }

    public static String getServerDetailsPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }

        // Rebuilds the current request's query string so the crumb returns to the same details
        // view.
        String params = "";
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String)paramNames.nextElement();
            // "method" is dropped because the link fixes method=showdetails. For example,
            // ?method=x&resourceid=5&resourcename=db1 yields "resourceid=5&resourcename=db1".
            // Order follows getParameterNames, and only the first value of a repeated parameter is
            // kept.
            if (paramName.equals("method")) {
                continue;
            }
            if (params.length() != 0) {
                params += "&";
            }
            params += AMSecurityUtil.encodeHTMLAttribute(paramName) +"="+ AMSecurityUtil.encodeURL(request.getParameter(paramName));
        }

        // The link text is the resourcename parameter after FormatUtil.decodeSplCharacters and
        // HTML encoding.
        String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML( FormatUtil.decodeSplCharacters(request.getParameter("resourcename")) )+"</a>";

        return ret;
    }

    /**
     * Overload that links by resource id through showResourceForResourceID and needs no request.
     */
    public static String getServerDetailsPage(String resourceid, String resourceName) {
        if (Constants.isIt360) {
            return "";
        }

        String ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid="+AMSecurityUtil.encodeHTMLAttribute(resourceid)+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(resourceName)+"</a>";
        return ret;
    }

    public static String getAdminPage(HttpServletRequest request) {
        if (Constants.isIt360) {
            return "";
        }

        String ret="<a href=\"/showTile.do?TileName=Tile.AdminConf\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.manager.settings.text")+"</a>";
        // On an admin server, as reported by EnterpriseUtil.isAdminServer, the settings crumb
        // points at the enterprise admin tile instead; the text stays the same.
        if(EnterpriseUtil.isAdminServer()){
            ret="<a href=\"/showTile.do?TileName=Tile.EnterpriseAdminConf\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.manager.settings.text")+"</a>";
        }
        return ret;
    }
    public static String getEnterpriseAdminPage(HttpServletRequest request) {

        String ret="<a href=\"/showTile.do?TileName=New.Admin\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.manager.settings.text")+"</a>";

        return ret;
    }
    public static String getManagedServerPage(HttpServletRequest request) {

        String ret="<a href=\"/adminAction.do?method=showManagedServers\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.managedserver.title")+"</a>";

        return ret;
    }
    public static String getUserAdministrationPage(HttpServletRequest request){
         // Delegated admins, identified by the request's remote user, get no user-administration
         // crumb.
         if(Constants.isIt360 || DBUtil.isDelegatedAdmin(request.getRemoteUser())){
            return "";
         }
        String ret="<a href=\"/admin/userconfiguration.do?method=showUsers\" class=\"bcinactive\">"+FormatUtil.getString("am.webclient.useradministration.text")+"</a>";

        return ret;
    }
    /**
     * Unlike most detail links, this one has no Constants.isIt360 check.
     */
    public static String getTomcatDetailsPage(HttpServletRequest request, String type) {
        String params = "";
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String)paramNames.nextElement();
            // Besides method, the context, contextid and redirectto parameters are left out, and
            // type is appended from the argument after the copied parameters.
            if (paramName.equals("method") || paramName.equals("context") || paramName.equals("contextid") || paramName.equals("redirectto")){
                continue;
            }
            if (params.length() != 0){
                params += "&";
            }
            params += AMSecurityUtil.encodeHTMLAttribute(paramName) +"="+ AMSecurityUtil.encodeURL(request.getParameter(paramName));
        }

        String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"&type="+AMSecurityUtil.encodeHTMLAttribute(type)+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(request.getParameter("resourcename"))+"</a>";

        return ret;
    }

    public static String getJBossDetailsPage(HttpServletRequest request, String type, String resourceName) {
        if (Constants.isIt360) {
            return "";
        }

        String params = "";
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String)paramNames.nextElement();
            // type is skipped while copying because it is appended from the argument. The
            // resourcename value is replaced by the resourceName argument rather than the request
            // value.
            if (paramName.equals("method") || paramName.equals("type")) {
                continue;
            }
            if (params.length() != 0) {
                params += "&";
            }
            // The "&" separator has already been added above, so continuing here keeps the joins
            // correct.
            if (paramName.equals("resourcename")) {
                params += paramName +"="+ AMSecurityUtil.encodeHTMLAttribute(resourceName);
                continue;
            }
            params += AMSecurityUtil.encodeHTMLAttribute(paramName) +"="+ AMSecurityUtil.encodeURL(request.getParameter(paramName));
        }

        String ret = "<a href=\"/showresource.do?method=showdetails&"+params+"&type="+AMSecurityUtil.encodeHTMLAttribute(type)+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(resourceName)+"</a>";

        return ret;
    }

    public static String getJBossWebAppPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }

        // Both ids are parsed before they are embedded, and the display name travels as the
        // resourcename parameter.
        Long resourceid = AMSecurityUtil.parseLong(request.getParameter("resourceid"));
        Long haid = AMSecurityUtil.parseLong(request.getParameter("haid"));

        String ret = "<a href=\"/jsp/JBossWebAppDetails.jsp?method=showJ2EEResources&type=JBOSS-server&resourceid="+resourceid+"&resourcename="
                +AMSecurityUtil.encodeHTML(displayName)+"&haid="+haid+"\" class=\"bcinactive\">"
                +FormatUtil.getString("am.webclient.jboss.webapplications.text")+"</a>";

        return ret;
    }

    public static String getMySQLDetailsPage(HttpServletRequest request, String displayName) {
        if (Constants.isIt360) {
            return "";
        }

        String params = "";
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String)paramNames.nextElement();
            // Credential and configuration fields such as username, password and pollinterval are
            // not copied into the link. details is also left out because the link fixes
            // details=Availability.
            if (paramName.equals("details") || paramName.equals("reconfigure") || paramName.equals("configured") || paramName.equals("password") || paramName.equals("instance")|| paramName.equals("configure") || paramName.equals("username") || paramName.equals("displayname") || paramName.equals("pollinterval")) {
                continue;
            }
            if (params.length() != 0) {
                params += "&";
            }
            params += AMSecurityUtil.encodeHTMLAttribute(paramName) +"="+ AMSecurityUtil.encodeURL(request.getParameter(paramName));
        }

        String ret = "<a href=\"/MySql.do?details=Availability&"+params+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(displayName)+"</a>";

        return ret;
    }

    public static String getURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {
        if (Constants.isIt360) {
            return "";
        }

        // Each optional part becomes a query suffix, and a null part leaves its suffix off
        // entirely.
        if (haid == null) {
            haid = "";
        } else {
            haid = "&haid="+ haid;
        }
        if (haName == null) {
            haName = "";
        } else {
            haName = "&name="+haName;
        }

        // The suffixes are appended to parentId and encoded together into the resourceid slot. For
        // example, parentId "7", haid "3" and haName "G" give "7&haid=3&name=G" before encoding.
        // The link text carries a trailing space.
        String ret = "<a href=\"/showresource.do?type="+"UrlSeq&method=showdetails&resourceid="+AMSecurityUtil.encodeHTML(parentId + haid+haName)+"&resourcename="
                +AMSecurityUtil.encodeHTML(parentName)+"\" class=\"bcinactive\">"+AMSecurityUtil.encodeHTML(parentName)+" </a>";

        return ret;
    }

    /**
     * Builds the same kind of link with type RBM, but first fills in a missing parentName.
     */
    public static String getRBMURLSeqDetailsPage(String haid, String parentId, String parentName, String haName) {

        if (Constants.isIt360) {
            return "";
        }

        if (haid == null) {
            haid = "";
        } else {
            haid = "&haid="+ haid;
        }
        if (haName == null) {
            haName = "";
        } else {
            haName = "&name="+haName;
        }

        String query = null;
        ResultSet set = null;
        PreparedStatement ps = null;

        // The name comes from the DISPLAYNAME of the parentId row. A non-numeric parentId makes
        // Long.parseLong throw, which is caught and leaves parentName as it was passed.
        if (parentName == null || parentName.equals("")) {
            try {
                query = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, Long.parseLong(parentId));
                set = AMConnectionPool.executeQuery(ps);
                if (set.next()) {
                    parentName = set.getString("DISPLAYNAME");
                }
            }catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(set, ps);
            }
        }

        String ret = "<a href=\"/showresource.do?type="+"RBM&method=showdetails&resourceid="+AMSecurityUtil.encodeHTML(parentId + haid+haName)+"&resourcename="
                +AMSecurityUtil.encodeHTML(parentName)+"\" class=\"bcinactive\">"+AMSecurityUtil.encodeHTML(parentName)+" </a>";

        return ret;
    }

    public static String getCAMDetailsPage(String camid, String haid, String camname) {
        if (Constants.isIt360) {
            return "";
        }

        String ret = "<a href=\"/ShowCAM.do?method=showCAMApplication&camid="+AMSecurityUtil.encodeHTMLAttribute(camid)+"&haid="+AMSecurityUtil.encodeHTMLAttribute(haid)+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(camname)+"</a>";

        return ret;
    }

    /**
     * Returns the encoded display name of the resource named by the resourceid request parameter,
     * passing that row's TYPE to AMSecurityUtil.encodeHTML as well.
     */
    public static String getDisplayName(HttpServletRequest request) {
        String query = null;
        String resourceName = null;
        String type = null;
        ResultSet set = null;
        PreparedStatement ps = null;

        try {
            query = "select DISPLAYNAME,TYPE from AM_ManagedObject where RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            // A missing or non-numeric resourceid throws here. The exception is caught, and both
            // resourceName and type stay null when they reach the encoder.
            ps.setLong(1, Long.parseLong(request.getParameter("resourceid")));
            set = AMConnectionPool.executeQuery(ps);
            if (set.next()) {
                resourceName = set.getString("DISPLAYNAME");
                type = set.getString("TYPE");
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }

        return AMSecurityUtil.encodeHTML(resourceName, type);
    }

    /**
     * Resolves a setting in three stages: the cached table, then AM_GLOBALCONFIG, then a fixed
     * fallback.
     */
    public static String getGlobalConfigValue(String key){

        if (Constants.isIt360) {
            return "";
        }

        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
                // The cache is the "globalconfig" Hashtable in the servlet context stored by
                // setInitContext. A key absent from it, or mapped to null, falls through to the
                // database.
                Hashtable table = (Hashtable)servletContext.getAttribute("globalconfig");
                if(table != null){
                    String value =  (String)table.get(key);
                    if(value != null)
                        return value;
                }
                String query  = "select VALUE from AM_GLOBALCONFIG where NAME=?";
                String retVal="";
                ps=AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, key);
                rs = AMConnectionPool.executeQuery(ps);
                // A key with no row yields "" rather than the fallback. The finally block still
                // closes the statement after either return.
                if (rs.next())
                    retVal = rs.getString("VALUE");
                return retVal;
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Reached only when an exception was caught, including the one raised when setInitContext
        // was never called and servletContext is null; callers then get "showResourceTypes".
        return "showResourceTypes";
    }

        // Walks up the parent monitor groups recursively; the list is reversed once the top is reached
        public static ArrayList getBCforHAPage(String haid, ArrayList resInfo){
            // Take haid 30 inside group 20, which is inside group 10. The call for 30 adds 20, and
            // the recursive call for 20 adds 10. The call for 10 finds no parent and reverses the
            // shared list to [10, 20], so the outermost caller receives the top group first. Each
            // entry is a map holding an HTML-encoded DISPLAYNAME and a RESOURCEID.
            ResultSet result=null;
            PreparedStatement ps = null;
            HashMap mgInfo = new HashMap();
            // A list passed in by the caller is appended to in place and returned, and the
            // recursion passes that same list object down.
            if(resInfo == null)
                resInfo = new ArrayList();
            String query ;
            try{
                if (haid != null) {
                    haid = String.valueOf(AMSecurityUtil.parseLong(haid));
                }
                query="SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID=? "+
                                 "AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI'";

                ps=AMConnectionPool.getPreparedStatement(query);

                // A null or non-numeric haid makes Integer.parseInt throw; the exception is caught
                // and resInfo is returned unreversed.
                ps.setInt(1, Integer.parseInt(haid));
                result = AMConnectionPool.executeQuery(ps);
                // Only the first parent row of type 'HAI' is followed, so a group with several
                // parents yields a single chain.
                if(result.next()){
                   mgInfo.put("DISPLAYNAME", AMSecurityUtil.encodeHTML(result.getString("DISPLAYNAME")));
                   mgInfo.put("RESOURCEID",result.getString("RESOURCEID"));
                   resInfo.add(mgInfo);
                   // The recursive call's return value is not used because it works on the same
                   // list; this call then falls through to return resInfo.
                   getBCforHAPage(result.getString("RESOURCEID"),resInfo);
                }else {
                    Collections.reverse(resInfo);
                    return resInfo;
                }

            }catch(Exception e){
            e.printStackTrace();
            }
            finally{
                    AMConnectionPool.closeResultSetandPrepStmt(result,ps);
            }


            return resInfo;
     }

     /**
      * Returns null, not "", when ConfMonitorConfiguration knows no parent type for childtype. The
      * parent type string is used unencoded as both the network parameter and the link text.
      */
     public static String getParentType(String childtype){
        String ret = null;
        String parenttype = ConfMonitorConfiguration.getInstance().getParentType(childtype);
        if(parenttype != null){
            ret = "<a href=\"/showresource.do?method=showResourceTypes&network="+parenttype+"&detailspage=true\" class=\"bcinactive\">"+parenttype+"</a>";
        }
        return ret;
     }

    /**
     * A null parentId falls back to finding the parent through AM_PARENTCHILDMAPPER.
     */
    public static String getParentDetailsPage(String childid,String parentId){
        if(parentId == null){
            return getParentDetailsPage(childid);
        }
        String ret = null;
        ResultSet result=null;
        String adminParentdisplay = null;
        try{
            AMConnectionPool.getInstance();
            result = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID="+AMSecurityUtil.parseLong(childid));
            if(result.next()){
                adminParentdisplay = result.getString("DISPLAYNAME");
                // The displayed name is the part of the child's DISPLAYNAME before the first "-",
                // so "srv1-inst" gives "srv1". If there is no "-", substring throws and the
                // exception is caught, leaving the full name already assigned above.
                adminParentdisplay = adminParentdisplay.substring(0,adminParentdisplay.indexOf("-"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(result);
        }
        // The link points at parentId, but its text comes from the child's name; if no row
        // matched, adminParentdisplay is still null here.
        ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid="+AMSecurityUtil.parseLong(parentId)+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(adminParentdisplay)+"</a>";

        return ret;

     }

    public static String getParentDetailsPage(String childid){
        String ret = null;
        ResultSet result=null;
        long parentid = -1L;
        String parentdisplay = null;
        try{
            AMConnectionPool.getInstance();
            // Picks a non-group parent whose TYPE is in Constants.resourceTypes, which is appended
            // as SQL text. Only the first matching row is used.
            result = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.CHILDID="+AMSecurityUtil.parseLong(childid)+
                                                " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE!='HAI' and TYPE in "+Constants.resourceTypes);
            if(result.next()){
                    parentdisplay = result.getString("DISPLAYNAME");
                    parentid = result.getLong("RESOURCEID");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(result);
        }

        // -1 marks that no parent row was found, and the method then returns null instead of a
        // link.
        if(parentid != -1L){
            ret = "<a href=\"/showresource.do?method=showResourceForResourceID&&resourceid="+parentid+"\" class=\"bcinactive\">"
                +AMSecurityUtil.encodeHTML(parentdisplay)+"</a>";
        }

        return ret;

     }
/**
 * Set by setInitContext and read only by getGlobalConfigValue to reach the cached "globalconfig"
 * table.
 */
private static ServletContext servletContext = null;
    public static void setInitContext(ServletContext context) {
        servletContext = context;
    }

    /**
     * Builds the dashboard trail from up to three segments: the heading, the resource type and the
     * severity. They are joined by "&nbsp;&nbsp;&gt;&nbsp;&nbsp;" and styled with "eum-top-head"
     * rather than "bcinactive".
     */
    public static String getEUMDashboardPage(String resType, String typetoShow, String eumSeverity){
        String bcLink = FormatUtil.getString("am.webclient.eumdashboard.heading");
        boolean hasSeverity = false;
        if(eumSeverity != null){
            hasSeverity = true;
        }
        // The heading stays plain text only when resType is "zxy" and no severity is given;
        // otherwise it becomes a link to the snapshot. A null resType throws here.
        if(!resType.equals("zxy") || hasSeverity){
            bcLink = "<a href=\"/showAgent.do?method=showEumSnapshot\" class=\"eum-top-head\" style=\"text-decoration : underline\">"+
                            bcLink+"</a>";
        }
        if(!resType.equals("zxy")){
            // With a severity, the type segment is a link filtered by resTypeValue; without one,
            // it is plain text in a span.
            if(hasSeverity){
               bcLink = bcLink + "&nbsp;&nbsp;&gt;&nbsp;&nbsp;<a href=\"/showAgent.do?method=showEumSnapshot&resTypeValue="+
                                AMSecurityUtil.encodeHTMLAttribute(resType)+"\" class=\"eum-top-head\" style=\"text-decoration : underline\">"+AMSecurityUtil.encodeHTML(typetoShow)+"</a>";
            }
            else{
               bcLink = bcLink + "&nbsp;&nbsp;&gt;&nbsp;&nbsp;<span>"+AMSecurityUtil.encodeHTML(typetoShow)+"</span>";
            }
        }
        if(eumSeverity != null && hasSeverity){
            bcLink = bcLink +"&nbsp;&nbsp;&gt;&nbsp;&nbsp;<span>";
            // Severity 5 maps to the "Clear" key, 1 to "Critical", and any other number to
            // "Warning". For example, resType "A", typetoShow "B" and severity "1" give heading
            // link > B link > Critical. A non-numeric severity throws NumberFormatException out of
            // the method.
            if(Integer.parseInt(eumSeverity) == 5){
                bcLink = bcLink + FormatUtil.getString("Clear");
            }
            else if(Integer.parseInt(eumSeverity) == 1){
                bcLink = bcLink + FormatUtil.getString("Critical");
            }
            else{
                bcLink = bcLink + FormatUtil.getString("Warning");
            }
            bcLink = bcLink + "</span>";

        }

    return bcLink;
    }
}
