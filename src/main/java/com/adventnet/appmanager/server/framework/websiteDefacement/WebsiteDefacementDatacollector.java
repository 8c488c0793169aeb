/*
 * Monitors a whole website for defacement and creates child monitors for its selected pages.
 * CheckAuthentication and callMain both point a WebpageDefacementUtil at DomainURL. The first runs
 * its discover step and localizes any error key; the second hands data collection to the util and
 * returns the util's dataCollected text. addChildWebpages turns the selected entries of a JSON
 * link list into new monitors run by WebpageDefacementDatacollector. Each child is tied back
 * through parentId, which that collector uses to read the site's AutoOverwrite and
 * domainsToExclude settings.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsiteDefacementDatacollector implements CustomDCInf{
	
	public static List<Long> childDiscoveredResIds = new ArrayList<Long>();
	
	public WebsiteDefacementDatacollector(){
		
	}

	/**
	 * On failed discovery, error holds a message key that is replaced by localized text.
	 * String.valueOf turns a missing error into "null" before the lookup. Any exception marks
	 * authentication failed with a generic host authentication message.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		WebpageDefacementUtil wdmUtil = null;
		try {
			wdmUtil = new WebpageDefacementUtil();
			props.setProperty("urlToConnect", props.getProperty("DomainURL"));
			props = wdmUtil.discover(props);
			if ((props.get("authentication") != null) && (props.get("authentication").equals("failed"))) {
				String errorStr=String.valueOf(props.get("error"));
				props.put("error",FormatUtil.getString(errorStr));
			}
		}catch (Exception e) {
			AMLog.debug("WebsiteDefacementDatacollector: CheckAuthentication() | Exception=" + e.getMessage() + " | props=");
			ConfMonitorUtil.printConfprops(props);
			e.printStackTrace();
			props.put("authentication", "failed");
            props.put("error",FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
		}
		return props;
	}
	
	/**
	 * There is no connection check here; collection is delegated entirely to the util's
	 * startDatacollection.
	 */
	@Override
	public String callMain(Properties props) {
		WebpageDefacementUtil wdmUtil = new WebpageDefacementUtil();
		props.setProperty("urlToConnect", props.getProperty("DomainURL"));
		wdmUtil.startDatacollection(props);
		return (wdmUtil.dataCollected.toString());
	}

	/**
	 * Expects childNodesForWDM to be a JSON array of objects with selectedChild, href,
	 * textPercent, scriptPercent and an optional displayname. Unparsable input leaves linksToAdd
	 * null, so no monitor is created and the problem is only logged.
	 */
	public void addChildWebpages(Properties props) {
		JSONArray linksToAdd = null;
		try {
			linksToAdd = new JSONArray(props.getProperty("childNodesForWDM"));
		} catch (JSONException e) {
			AMLog.debug("WebsiteDefacementDatacollector: addChildWebpages() | inside parsing JSON Array | linksToAdd=" + linksToAdd + " | Exception=" + e.getMessage());
			e.printStackTrace();
		}
		// The full link list is logged only at log level 4.
		if(AMLog.getLogLevel() == 4){
			AMLog.info("WebsiteDefacementDatacollector: addChildWebpages() | linksToAdd=" + linksToAdd);
		}
		try{
			CreateNewMo inf = new CreateNewMo();
			String montype = "WebpageDefacementMonitor";
			String dcclass = "com.adventnet.appmanager.server.framework.websiteDefacement.WebpageDefacementDatacollector";
			String basetype = "Script Monitor";
			String amcreated = "YES";				
			String dctype = "JAVACLASS";
			String UserName = props.getProperty("UserName");
			String Password = props.getProperty("Password");
			String resourceid = props.getProperty("resourceid");
			String poll_int = props.getProperty("pollintervalinmin");
			String addtoapplication = "";			
			String selMonitorGroups[] = null;
			int baseid = NewMonitorUtil.getBaseId(montype);
			boolean dcsuccess = true;
			// The poll interval arrives in minutes and is stored in seconds, so "15" gives 900. A
			// missing or non-numeric value keeps 3600.
			Integer pollIntervalinSec = 3600;
			try{
				pollIntervalinSec = Integer.parseInt(poll_int)*60;
			}catch(Exception e){
				AMLog.debug("WebsiteDefacementDatacollector: addChildWebpages() | inside Pollinterval conversion block | poll_int=" + poll_int + " | Exception=" + e.getMessage());
				e.printStackTrace();
			}
			if(linksToAdd != null){
				for(int i=0; i<linksToAdd.length() ; i++){
					JSONObject link = (JSONObject)linksToAdd.get(i);
					Properties authres = new Properties();
					Properties childargs = new Properties();
					// Only "true" in any letter case selects a link. A missing selectedChild makes
					// getString throw outside the per-link try, so the outer catch ends the whole
					// loop.
					boolean selectedChild = Boolean.parseBoolean(link.getString("selectedChild"));
					if(selectedChild){
						// A failure inside this block is logged and only skips that link.
						try{
							String href = link.getString("href");
							String textPercent = link.getString("textPercent");
							String scriptPercent = link.getString("scriptPercent");
							String dispName = (href.split("://"))[1];
							if (link.has("displayname")) {
								dispName = link.getString("displayname");
							}
							WebpageDefacementUtil wdmUtil = new WebpageDefacementUtil();
							dispName = wdmUtil.getTruncatedDisplayName(dispName);
							dispName = AMSecurityUtil.filterHTMLcontent(dispName);
								// Credentials are copied from the parent. Each child is marked as
								// not a parent, with parentId set to the site's resourceid,
								// agentId -1 and its authresult preset to passed.
								childargs.put("displayname", dispName);
								childargs.put("montype", montype);
								childargs.put("linkURL", href);
								childargs.put("scriptPercent", scriptPercent);
								childargs.put("textPercent", textPercent);
								childargs.put("pollinterval", String.valueOf(pollIntervalinSec));
								childargs.put("baseid", String.valueOf(baseid));
								childargs.put("basetype", basetype);
								childargs.put("amcreated", amcreated);
								childargs.put("dcclass", dcclass);
								childargs.put("dctype", dctype);
								childargs.put("UserName", UserName);
								childargs.put("Password", Password);
								childargs.put("dcsuccess", String.valueOf(dcsuccess));
								childargs.put("isParent", String.valueOf(false));
								childargs.put("parentId",String.valueOf(resourceid));
								childargs.put("agentId", String.valueOf(-1));
								childargs.put("dcstarted", String.valueOf(2));
								if (addtoapplication != null) {
									childargs.put("addtoapplication", addtoapplication);
								}
								if (selMonitorGroups != null) {
									childargs.put("selectedMonitorGroupsId", selMonitorGroups);
								}								
								authres.put("authentication", "passed");
								if (authres != null) {
									childargs.put("authresult", authres);
								}
		    				// The new child's resource id is only logged.
		    				long resId = inf.createMo(childargs);
		    				AMLog.debug("WebsiteDefacementDatacollector Parent resId=" + resourceid + " | href=" + href + " | Child resId = " + resId);
		    			}catch(Exception ex){
		    				AMLog.debug("WebsiteDefacementDatacollector: addChildWebpages() | inside add Child monitor | linksToAdd=" + linksToAdd.toString() + " | Exception=" + ex.getMessage());
							ex.printStackTrace();
		    			}
					}
				}
			}
		}catch(Exception ex){
			AMLog.debug("WebsiteDefacementDatacollector: addChildWebpages() | Parent resId=" + props.getProperty("resourceid") + " linksToAdd=" + linksToAdd +" | Exception=" + ex.getMessage());
			ex.printStackTrace();
		}
	}
}
