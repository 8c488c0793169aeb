/*
 * Collects one poll for a single webpage under defacement monitoring and returns the result as
 * newline-separated key=value text. callMain sets the target address from linkURL and runs
 * startDatacollection only if the WebpageDefacementUtil instance connects. startDatacollection
 * reads the fetched HTML from that instance's hm map, stores it, and compares it with the stored
 * Original content. It then writes pageSize, the modified percentages, three show flags or an
 * error into the instance's dataCollected buffer. Site-level settings come from the parent
 * monitor, and a threshold is applied to mark the page as defaced or not.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class WebpageDefacementDatacollector implements CustomDCInf {

	/**
	 * Authentication is reported as passed without any check, and the same Properties object is
	 * returned.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
        props.put("authentication", "passed");
		return props;
    }

	@Override
	public String callMain(Properties props) {
		WebpageDefacementUtil wdmUtil = new WebpageDefacementUtil();
		// urlToConnect is the key the util connects to, while a webpage monitor keeps its own
		// address under linkURL.
		props.setProperty("urlToConnect", props.getProperty("linkURL"));
		// When the connection fails, collection is skipped and the returned text is dataCollected
		// as getConnection left it.
		if (wdmUtil.getConnection(props)) {
			startDatacollection(props, wdmUtil);
		}
		return (wdmUtil.dataCollected.toString());
	}

	/**
	 * Expects wdmUtil to be already connected, so that hm holds "htmlresponse". Any failure is
	 * caught and reported in the output rather than thrown.
	 */
	public void startDatacollection(Properties props, WebpageDefacementUtil wdmUtil) {
		AMThresholdApplier apply = new AMThresholdApplier();
		Properties parentProps= new Properties();
		ArrayList<String> paramAutoOverwrite = new ArrayList<String>();
		File fileForComparison=null;
		String comparisonContent=null;
		String originalContent=null;
		String resId = null;
		String showScript = "No";
		String showText = "No";
		String showOther = "No";
		try {
			resId = props.getProperty("resourceid");
			try {
				paramAutoOverwrite.add("AutoOverwrite");
				paramAutoOverwrite.add("domainsToExclude");
				// Both settings are read from the first parent's WebsiteDefacementMonitor
				// configuration, not from this webpage's own.
				parentProps = DBUtil.getConfArgumentsValuesForID("WebsiteDefacementMonitor",DBUtil.getFirstParentId(resId),paramAutoOverwrite);		
				// Auto-overwrite stays on unless the parent value is "false" in any letter case. A
				// missing value gives null, which equalsIgnoreCase does not match, so it also
				// counts as enabled.
				if(!"false".equalsIgnoreCase((String)parentProps.get("AutoOverwrite"))){
					if(wdmUtil.isDefacedandOneHourElapsed(resId)){
						wdmUtil.overwriteOriginalContentWDM(Long.parseLong(resId));
					}
				}
				if(StringUtils.isNotEmpty(parentProps.getProperty("domainsToExclude"))){
					props.setProperty("domainsToExclude", parentProps.getProperty("domainsToExclude"));
				}
			} catch (Exception e) {
				AMLog.debug("WebpageDefacementDatacollector | startDatacollection() | inside AutoOverwrite"
						+ " | child resId=" + resId
						+ " | parentResId=" + DBUtil.getFirstParentId(resId)
						+ " | Exception= " + e.getMessage()
						+ " | parentProps=");
				ConfMonitorUtil.printConfprops(parentProps);
				e.printStackTrace();
			}
			comparisonContent = (String)wdmUtil.hm.get("htmlresponse");
			wdmUtil.insertCollectedData(resId,comparisonContent,System.currentTimeMillis());
			originalContent = StringEscapeUtils.unescapeHtml4(wdmUtil.getContentForResource(resId,"Original"));
			fileForComparison = wdmUtil.writeToFile(comparisonContent, AMSecurityUtil.AMFolders.WDM_FOLDER, resId, "forComparison");
			// The status check must run before the scriptPercentModified, textPercentModified and
			// modificationDetails fields are read below.
			wdmUtil.findWebpageDefacementStatus(comparisonContent, originalContent,props);
			double pageSize =0;
			// The file length is a long, so the division drops the remainder: 2500 bytes gives 2.0
			// and anything under 1024 bytes gives 0.0.
			if (fileForComparison.exists() && (fileForComparison.length()) > 0) {
				pageSize = fileForComparison.length()/1024;
			}
			wdmUtil.dataCollected.append("pageSize=").append(pageSize).append("\n");
			wdmUtil.dataCollected.append("scriptPercent=").append(wdmUtil.scriptPercentModified).append("\n");
			wdmUtil.dataCollected.append("textPercent=").append(wdmUtil.textPercentModified).append("\n");
			// Any entry at all in modificationDetails counts as defaced.
			if(wdmUtil.modificationDetails.length()>0){//Website defaced
			    String healthMessage = FormatUtil.getString("am.webclient.WDM.defacedMessage").concat(" "); 
			    if(wdmUtil.modificationDetails.has("scriptElements")){
			        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.script").concat(","));
			        showScript = "Yes";
			    }
			    if(wdmUtil.modificationDetails.has("textElements")){
			        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.text").concat(","));
			        showText = "Yes";
			    }
			    // Anchor, image, link and iframe changes each add their own name to the message,
			    // but together they set only the single showOther flag.
			    if(wdmUtil.modificationDetails.has("anchorElements") || wdmUtil.modificationDetails.has("imgElements") || wdmUtil.modificationDetails.has("linkElements") || wdmUtil.modificationDetails.has("iframeElements")){
				    if(wdmUtil.modificationDetails.has("anchorElements")){
				        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.anchor").concat(","));
				    }
				    if(wdmUtil.modificationDetails.has("imgElements")){
				        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.image").concat(","));
				    }
				    if(wdmUtil.modificationDetails.has("linkElements")){
				        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.link").concat(","));
				    }
				    if(wdmUtil.modificationDetails.has("iframeElements")){
				        healthMessage = healthMessage.concat(FormatUtil.getString("am.webclient.WDM.iframe").concat(","));
				    }
				    showOther = "Yes";
			    }
			    // The substring drops the last character, normally the trailing comma, so "Defaced
			    // script,text," becomes "Defaced script,text". If only unlisted keys exist, it
			    // drops the trailing space instead. The call passes 1 here and 5 in the else
			    // branch.
			    apply.applyThreshold(Integer.parseInt(resId), 73103, 1L, System.currentTimeMillis(),healthMessage.substring(0, healthMessage.length()-1));
			}
			else{//Website not defaced
				apply.applyThreshold(Integer.parseInt(resId), 73103, 5L, System.currentTimeMillis());
			}
			// These flags are appended on both branches, so a successful run always reports all
			// three.
			wdmUtil.dataCollected.append("showScript=").append(showScript).append("\n");
			wdmUtil.dataCollected.append("showText=").append(showText).append("\n");
		    wdmUtil.dataCollected.append("showOther=").append(showOther).append("\n");
		} catch (Exception e) {
			AMLog.debug("WebpageDefacementDatacollector | startDatacollection() | Exception= " + e.getMessage() + " | props=");
			ConfMonitorUtil.printConfprops(props);
			AMLog.debug("WebpageDefacementDatacollector | startDatacollection() |  wdmUtil.modificationDetails= " + wdmUtil.modificationDetails.toString());
			e.printStackTrace();
			// Keys appended before the failure stay in the output, followed by the error message.
			wdmUtil.dataCollected.append("custom_dc_error_message=").append(e.getMessage()).append("\n");
		}finally{
			// The comparison file is removed after every poll, whether collection succeeded or
			// not; errors while deleting are only logged.
			try{
				if(fileForComparison.exists()){
					fileForComparison.delete();
				}
			}catch(Exception e){
				AMLog.debug("WebpageDefacementDatacollector | startDatacollection()  | Deleting the files inside finallly block | Exception= " + e.getMessage() + " | props=");
				ConfMonitorUtil.printConfprops(props);
				e.printStackTrace();
			}
		}
	}

	
}
