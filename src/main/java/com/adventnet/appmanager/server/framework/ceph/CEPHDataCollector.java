/*
 * Collects Ceph storage cluster metrics by running ceph CLI commands on a remote host over Telnet
 * or SSH and turning their JSON output into key=value lines and pipe-separated tables in one
 * StringBuilder. callMain goes through startDatacollection to getPerformanceData.
 * getPerformanceData first runs the version command, uses the major version to choose between the
 * five-command list and the status-only list, and runs the chosen list in one getProcessDetails
 * call. The parse methods then write cluster-wide keys straight into the builder. They also fill
 * shared monitor and OSD maps keyed by name or id, and the two table writers emit those maps last.
 * CheckAuthentication runs only the version command and reports the outcome through the
 * authentication and error properties.
 */
package com.adventnet.appmanager.server.framework.ceph;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEPHDataCollector implements CustomDCInf {
	
	private static final String NEW_LINE = "\n";
	/**
	 * Every command is wrapped in the same echo start and end markers, and the full command text
	 * is the key under which getProcessDetails returns its output. Any lookup into that result
	 * must use exactly the same string.
	 */
	private static final String VERSION_CMD = "echo CEPH_CMD_OP_ST;ceph version -f json-pretty;echo CEPH_CMD_OP_END";
	private static final String STATUS_CMD = "echo CEPH_CMD_OP_ST;ceph -s -f json-pretty;echo CEPH_CMD_OP_END";
	/**
	 * Its output is the osd df response that getOsdDetails reads for used, available and
	 * utilization values per OSD.
	 */
	private static final String OSDDISK_CMD = "echo CEPH_CMD_OP_ST;ceph osd df -f json-pretty;echo CEPH_CMD_OP_END";
	/**
	 * Despite the constant name, this runs time-sync-status, and its output feeds
	 * getUpdatedTimeCheckDetails for monitor skew, latency and health.
	 */
	private static final String OSDHEALTH_CMD = "echo CEPH_CMD_OP_ST;ceph time-sync-status -f json-pretty;echo CEPH_CMD_OP_END";
	/**
	 * Despite the constant name, this runs osd dump, whose osd_xinfo and osds arrays supply each
	 * OSD's down stamp and up flag.
	 */
	private static final String OSDTIME_CMD = "echo CEPH_CMD_OP_ST;ceph osd dump -f json-pretty;echo CEPH_CMD_OP_END";
	/**
	 * The node ls output maps host names to OSD ids and supplies the Osd Monitor Name column.
	 */
	private static final String OSDNAME_CMD = "echo CEPH_CMD_OP_ST;ceph node ls all;echo CEPH_CMD_OP_END";
	/**
	 * Returns the whole collected text. When the run fails partway, the text holds only what was
	 * appended before the failure, including any script_* error lines.
	 */
	@Override
	public String callMain(Properties props) {

		StringBuilder sb = new StringBuilder();
		long t = System.currentTimeMillis();
		AMLog.info("CEPHDataCollector : Datacollection started for host : "+props.get("HostName")+" at "+System.currentTimeMillis());
		startDatacollection(props,sb);
		AMLog.debug("CEPHDataCollector : Datacollection completed for host :"+props.get("HostName")+" after "+(System.currentTimeMillis()-t)+" ms");
		return sb.toString(); 
	}

	/**
	 * Mutates and returns the same Properties object, with authentication set to passed or failed
	 * and, on failure, an error text.
	 */
	@Override
	public Properties CheckAuthentication(Properties props){
		
		try {
			
			ArrayList Commands = new ArrayList();
			Commands.add(VERSION_CMD);
			 // A null builder is acceptable here because getProcessDetails only appends to the
			 // builder when isCheckAuthentication is false.
			 getProcessDetails(props,Commands,true,null);

		} catch (Exception exc) {
			exc.printStackTrace();
			// This handles only exceptions that escape getProcessDetails, for example a null
			// timeout or port rejected by Properties.setProperty; failures inside its own try are
			// recorded by getProcessDetails itself.
			props.put("authentication", "failed");			
			props.put("error", FormatUtil.getString("am.webclient.discovery.agent.unabletoconnect.message")+exc.getMessage());
		}
		// Whichever path marked the failure, the stored error is passed through
		// FormatUtil.getString once more. When no error is stored, the generic unable-to-connect
		// message is used.
		if (props.get("authentication")!=null && "failed".equals((String)props.get("authentication"))){
			String errMsg = props.get("error")!=null ? FormatUtil.getString((String)props.get("error")) : FormatUtil.getString("am.webclient.discovery.agent.unabletoconnect.message");
			props.put("error", errMsg);
		}
	return props;
}
	/**
	 * Whitelist for getPGStatus: a placement-group state is reported only when its upper-cased,
	 * underscore-joined name appears here.
	 */
	private static ArrayList<String> pgStatesList = new ArrayList<String>();
	/**
	 * Column order of the monitor table. getOverAllMonitorDetails writes its values in this exact
	 * order, so adding or reordering a header requires the same change there.
	 */
	private static ArrayList<String> monitorHeader = new ArrayList<String>();
	/**
	 * Column order of the OSD table, which getOverAllOsdDetails must follow value for value.
	 */
	private static ArrayList<String> osdHeader = new ArrayList<String>();
	static{
		
		pgStatesList.add("ACTIVE");
		pgStatesList.add("ACTIVE_CLEAN");
		pgStatesList.add("ACTIVE_REMAPPED");
		pgStatesList.add("ACTIVE_DEGRADED");
		pgStatesList.add("ACTIVE_CLEAN_SCRUBBING_DEEP");
		pgStatesList.add("DOWN");
		pgStatesList.add("DOWN_REMAPPED_PEERING");
		pgStatesList.add("DEGRADED");
		pgStatesList.add("PEERING");
		pgStatesList.add("INCOMPLETE");
		pgStatesList.add("STALE");
				
		monitorHeader.add("Monitor Name");
		monitorHeader.add("Monitor Address");
		monitorHeader.add("Rank");
		monitorHeader.add("Skew");
		monitorHeader.add("Latency");
		monitorHeader.add("TimeCheckSeverity");
		monitorHeader.add("Total");
		monitorHeader.add("Used");
		monitorHeader.add("Available");
		monitorHeader.add("Available in");
		monitorHeader.add("Last Updated");
		monitorHeader.add("Severity");
		
		osdHeader.add("Osd Id");
		osdHeader.add("Osd Monitor Name");
		osdHeader.add("Used");
		osdHeader.add("Available");
		osdHeader.add("Total");
		osdHeader.add("Available in");
		osdHeader.add("Last Down Stamp");
		
		// The two custom_row columns are added last in both lists because the table writers end
		// every row with an availability value and an up or down message.
		monitorHeader.add("custom_row_availability");
		monitorHeader.add("custom_row_message");
		osdHeader.add("custom_row_availability");
		osdHeader.add("custom_row_message");
		
	}
	
	/**
	 * Every exception is swallowed here, so callMain always returns whatever the builder holds at
	 * that point.
	 */
	public void startDatacollection(Hashtable props,StringBuilder sb) {
		try
		{
			getPerformanceData(props,sb);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * This method is used to get the version of the ceph
	 * Command executed to get the version
	 * ceph version -f json-pretty
	 * @param props
	 * @param sb
	 * @return Version
	 * @throws JSONException 
	 */
	private String getVersion(Hashtable props,StringBuilder sb) throws JSONException{
		
		Hashtable poutput = new Hashtable();
		ArrayList<String> Commands = new ArrayList<String>();
		String version = null;
		try {
			Commands.add("echo CEPH_CMD_OP_ST;ceph version -f json-pretty;echo CEPH_CMD_OP_END");
			poutput = getProcessDetails(props,Commands,false,sb);
			// The version output runs through its own CLI session, separate from the later metrics
			// session. If the key is absent, cmdOutput gets null and throws, which the catch turns
			// into a null return.
			version = cmdOutput((List) poutput.get("echo CEPH_CMD_OP_ST;ceph version -f json-pretty;echo CEPH_CMD_OP_END"));
				// When the JSON has no version field, the raw joined output is returned unchanged,
				// and getPerformanceData then tries to read the version number from it.
				JSONObject jsonVersionObj = new JSONObject(version);
				if(jsonVersionObj.has("version")){
					version = jsonVersionObj.getString("version");
				}
		} catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("CEPHDataCollector |getVersion  : Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" version "+version);
		}
		return version;
	}
	
	/**
	 * Joins the trimmed lines of a command output into one string
	 * @param list
	 * @return
	 */
	private String cmdOutput(List list){
		
		 // Lines are trimmed and joined with no separator. This keeps pretty-printed JSON
		 // parseable, since JSON needs no whitespace between tokens. A null list throws, and every
		 // caller relies on its surrounding catch for that case.
		 StringBuilder strBuild = new StringBuilder(); 
		 for(int i = 0 ; i < list.size(); i++){
		strBuild.append(list.get(i).toString().trim());
		 }
		return strBuild.toString();
		 
	}
	
	/**
	 * This method is used to get the monitor details and osd details
	 * Commands executed to get the details
	 * ceph -s -f json-pretty                 : To get the overall status,Monitor rank,osd details
	 * ceph osd df -f json-pretty             : To get the free space available for osd
	 * ceph time-sync-status -f json-pretty   : To get skew and latency for the monitors
	 * ceph osd dump -f json-pretty           : To get the osd up status and last down stamp
	 * ceph node ls all                       : To get osd monitor name and osd id
	 */
	
	private void getPerformanceData(Hashtable props,StringBuilder sb){
		try{
		Hashtable<String,String> poutput = new Hashtable();
		ArrayList<String> commands = new ArrayList<String>();
		// Starts true, so any failure while reading the version falls back to the full
		// five-command list.
		boolean IsLatestVersion = true;
		try{
		String version = getVersion(props,sb);
		// Expects the number as the third space-separated word. For example, "ceph version 10.2.5
		// (...)" yields "10.2.5", then major 10, which is below 12, so only the status command is
		// run. A major of 12 or higher keeps the full list.
		String versionnum[] = version.split(" ");
		String number = versionnum[2];
		String firstnum[] = number.split("\\.");
		int vnum =  Integer.parseInt(firstnum[0]);
		if(version!=null && !(vnum>= 12)){
			IsLatestVersion = false;
		}
		commands = getCommand(IsLatestVersion);
		}catch(Exception e){
		e.printStackTrace();
		// Reached when the version is null, has fewer than three words or is not numeric;
		// IsLatestVersion is still true at this point.
		commands = getCommand(IsLatestVersion);
		AMLog.debug("CEPHDataCollector | getPerformancedata: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" commands :"+commands);
		}
		String statusInput = null;
		  JSONObject statusObject = null;
		  JSONObject monitorObject = null;
          // All chosen commands run in one session. On success this also appends
          // script_availability and script_responsetime lines.
          poutput = getProcessDetails(props,commands,false,sb);
          HashMap<String,HashMap<String,String>> monitorDetails = new HashMap<String,HashMap<String,String>>();
          Object Temp = poutput.get("echo CEPH_CMD_OP_ST;ceph -s -f json-pretty;echo CEPH_CMD_OP_END");
          // A missing status output combined with a script_message already written by
          // getProcessDetails means the session failed. Returning here keeps that error from being
          // overwritten by parsing errors.
          if(Temp == null && sb.indexOf("script_message=") != -1){
        	  return;
          }
          statusInput = cmdOutput((List) Temp);
          // An absent or non-JSON status output throws a JSONException here, which the outer catch
          // reports as the no-output error.
          statusObject = new JSONObject(statusInput);
          // monitorObject stays null when there is no health section; the health parsers below
          // check for null and then write nothing.
          if(statusObject!=null && statusObject.has("health")){
          String tempString = statusObject.getString("health");
           monitorObject = new JSONObject(tempString.toString());
          }
          // These four parsers read the ceph -s response, whose layout both command paths share.
          // getMonitorDetails seeds monitorDetails with rank and address before the
          // version-specific methods add skew, latency and disk data for the same names.
          getOverAllStatus(monitorObject,sb,props);
          getOSDStatus(statusObject,sb,props);
          getPGStatus(statusObject,sb,props);
          getMonitorDetails(statusObject,monitorDetails,sb,props);
          // The newer path reads disk, time and name data from the four extra commands. The older
          // path reads the same facts from sections nested inside the health object of the status
          // response.
          if(IsLatestVersion){
          String osdInput = null;
          String osdHealthInput = null;
          String osdTimeInput = null;
          String osdNameInput = null;
          JSONObject osdDiskObject = null;
          JSONObject osdHealthObject = null;
          JSONObject osdTimeObject = null;
          JSONObject osdNameObject = null;
          HashMap<String,HashMap<String,String>> osddetails = new HashMap<String,HashMap<String,String>>();
          // The four extra outputs are parsed here without null checks. If any of them is missing,
          // the resulting exception skips every remaining step and ends in the outer catch.
          Object Temp1 = poutput.get("echo CEPH_CMD_OP_ST;ceph osd df -f json-pretty;echo CEPH_CMD_OP_END");
          osdInput = cmdOutput((List) Temp1);
          osdDiskObject = new JSONObject(osdInput);
          Object Temp2 = poutput.get("echo CEPH_CMD_OP_ST;ceph time-sync-status -f json-pretty;echo CEPH_CMD_OP_END");
          osdHealthInput = cmdOutput((List) Temp2);
          osdHealthObject = new JSONObject(osdHealthInput);
          Object Temp3 = poutput.get("echo CEPH_CMD_OP_ST;ceph osd dump -f json-pretty;echo CEPH_CMD_OP_END");
          osdTimeInput = cmdOutput((List) Temp3);
          osdTimeObject = new JSONObject(osdTimeInput);
          Object Temp4 = poutput.get("echo CEPH_CMD_OP_ST;ceph node ls all;echo CEPH_CMD_OP_END");
          osdNameInput = cmdOutput((List) Temp4);
          osdNameObject = new JSONObject(osdNameInput);
          getUpdatedSummaryData(monitorObject,sb,props);
          getOsdDetails(osdDiskObject,osdTimeObject,osdNameObject,osddetails,sb,props);
          getUpdatedTimeCheckDetails(osdHealthObject,monitorDetails,sb,props);
          getOverAllOsdDetails(osddetails,sb,props);
          // The VERSION line records which parsing path produced the output.
          sb.append("VERSION=luminous"+NEW_LINE);
          }else
              {
           getSummaryData(monitorObject,sb,props);
           getHealthDetails(monitorObject,monitorDetails,sb,props);
           getTimeCheckDetails(monitorObject,monitorDetails,sb,props);
          sb.append("VERSION=v0.71"+NEW_LINE);
              }
          // The monitor table is written on both paths, after the version-specific methods have
          // finished merging into monitorDetails.
          getOverAllMonitorDetails(monitorDetails,sb,props);
	}catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("CEPHDataCollector | getPerformancedata: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage());
		// Classifies the failure into script_* lines. In the first two branches the message
		// becomes a resource key, while the last branch keeps the raw exception text.
		String errMsg = e.getMessage();
		// A message that mentions 6789 and fault is treated as a monitor communication failure.
		if (errMsg != null && (errMsg.indexOf("6789")!=-1) && (errMsg.indexOf("fault")!=-1)){
			errMsg = "am.webclient.monitor.ceph.error.communication";
			sb.append("script_health=1"+NEW_LINE);
			sb.append("script_health_message="+errMsg+NEW_LINE);
			sb.append("script_availability=0"+NEW_LINE);
		}else if(e instanceof JSONException && errMsg != null && (errMsg.trim().equals("") || errMsg.indexOf("A JSONObject text must begin with '{' at character") != -1)){
			errMsg = "am.webclient.monitor.ceph.error.nooutput";
	    	sb.append("script_health=1"+NEW_LINE);
			sb.append("script_health_message="+errMsg+NEW_LINE);
			sb.append("script_availability=0"+NEW_LINE);
	    }else{
			e.printStackTrace();
	    	// Unrecognised failures set availability to 1 and keep the exception's own message.
	    	sb.append("script_availability=1"+NEW_LINE);
	    }
	        // A null exception message falls back to the localized installation error text.
	        if(errMsg==null){
	        errMsg = FormatUtil.getString("am.webclient.monitor.ceph.error.install");
	        }
		sb.append("script_responsetime=-1"+NEW_LINE);
		// Unlike the other lines, this one ends with a tab instead of a newline.
		sb.append("script_message="+errMsg+"\t");
	}
	}
	
	/**
	 * Writes the OSD table as a header row, then one row per OSD id, in the HashMap's unspecified
	 * iteration order. Missing values are shown as "-".
	 */
	private void getOverAllOsdDetails(HashMap<String,HashMap<String,String>> osddetails,StringBuilder sb,Hashtable props)
	{
         sb.append("<--table Osd Details starts-->"+NEW_LINE);
         for(String header : osdHeader){
         sb.append(header+"\t|");	
         }
         sb.append(NEW_LINE);
         if(osddetails !=null && !osddetails.isEmpty()){
         Iterator it = osddetails.keySet().iterator();
         while(it.hasNext()){
        	 try{
         // Each row has its own try, so a failing entry leaves a partial row but still gets its
         // newline, and the remaining OSDs are still written.
         String OsdId = (String) it.next();
         HashMap Osdvalues = osddetails.get(OsdId);
         sb.append(OsdId+"\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Osd Monitor Name")?(String) Osdvalues.get("Osd Monitor Name"):"-"):"-");
         sb.append("\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Used")?(String) Osdvalues.get("Used"):"-"):"-");
         sb.append("\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Available")?(String) Osdvalues.get("Available"):"-"):"-");
         sb.append("\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Total")?(String) Osdvalues.get("Total"):"-"):"-");
         sb.append("\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Available in")?(String) Osdvalues.get("Available in"):"-"):"-");
         sb.append("\t|");
         sb.append(Osdvalues!=null?(Osdvalues.containsKey("Last Down Stamp")?(String) Osdvalues.get("Last Down Stamp"):"-"):"-");
         sb.append("\t|");
         // An OSD is marked down only when osd dump supplied its id and its up flag is "0". The
         // availability column repeats that flag value.
         if(Osdvalues.containsKey("Osd Id") && "0".equals((String) Osdvalues.get("Osd Status"))){
        	 sb.append((String) Osdvalues.get("Osd Status"));
        	 sb.append("\t|");
        	 sb.append("Osd Down");
        	 sb.append("\t|");
        	 
         }
         else{
        	 // This branch also covers OSDs seen only in osd df or node ls. They have no status
        	 // entry, so the status column receives the text "null" and the row says Osd Up.
        	 sb.append((String) Osdvalues.get("Osd Status"));
        	 sb.append("\t|");
        	 sb.append("Osd Up");
        	 sb.append("\t|");
        	 
         }
        	 }catch (Exception e) {
        		 e.printStackTrace();
        		 AMLog.debug("CEPHDataCollector |getOverAllosddetails : Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"Table Details"+osddetails);
			}
         sb.append(NEW_LINE);
         }
         }
         sb.append("<--table Osd Details ends-->"+NEW_LINE);
	}
	
	
	/**
	 * Fills the osd details map from the osd df, osd dump and node ls responses
	 */
	private void getOsdDetails(JSONObject osdHealthObject,JSONObject osdTimeObject,JSONObject osdNameObject,HashMap<String,HashMap<String,String>> osddetails,StringBuilder sb,Hashtable props)
	{
		// Merges four sources into osddetails, each step getting or creating the per-id map.
		// Values line up only if every source produces the same id string for an OSD. Despite the
		// parameter names, osdHealthObject holds the osd df response.
		try{
			String tempString = null;
		// Step one: each entry in the df nodes array that has kb_used, kb_avail and id contributes
		// Used, Available and the utilization value stored as Available in.
		if(osdHealthObject!=null && osdHealthObject.has("nodes")){
			tempString = osdHealthObject.getString("nodes");
			 JSONArray jsonArrTemp = new JSONArray(tempString);
			if(tempString!=null){
			jsonArrTemp = new JSONArray(tempString);
			String utilization = null;
			String usedStr = null;
			String availStr = null;
				for (int i = 0; i < jsonArrTemp.length(); i++) {
					 // Per-entry errors are caught inside the loop, but an element that cannot be
					 // turned into an object throws outside it and ends the whole df step.
					 JSONObject osdTemp = new JSONObject(jsonArrTemp.getString(i));
					 try{
						if(osdTemp.has("kb_used") && osdTemp.has("kb_avail") && osdTemp.has("id")){
							String osdId = osdTemp.getString("id");
							HashMap<String,String> Osdvalues = null;
							if(osddetails.containsKey(osdId)){
								Osdvalues = osddetails.get(osdId);	
							}else{
									Osdvalues = new HashMap<String,String>();
									osddetails.put(osdId,Osdvalues);
							}
							utilization = osdTemp.getString("utilization");
							usedStr = osdTemp.getString("kb_used");
							availStr = osdTemp.getString("kb_avail");
							Osdvalues.put("Used",usedStr);
							Osdvalues.put("Available",availStr);
							Osdvalues.put("Available in",utilization);
							
						}
					 }catch (Exception e) {
						 e.printStackTrace();
						 AMLog.debug("CEPHDataCollector | getosddetails: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"\tvalues : "+utilization+" : "+usedStr+" : "+availStr);
					}
				}
			}
			
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The remaining steps share one outer try. Their guards test the df object, while the dump
		// and node ls objects are expected to be non-null, as getPerformanceData always builds
		// them.
		try
		{
			
		// Step two: osd_xinfo from osd dump supplies each OSD's last down stamp.
		if(osdHealthObject!=null && osdTimeObject.has("osd_xinfo")){
			String jsonTemp = osdTimeObject.getString("osd_xinfo");
			JSONArray jsonArrTemp = new JSONArray(jsonTemp);
			if(jsonTemp!=null){
				jsonArrTemp = new JSONArray(jsonTemp);
				for (int i = 0; i < jsonArrTemp.length(); i++) {
					 JSONObject osdTemp = new JSONObject(jsonArrTemp.getString(i));
					 try{
						if(osdTemp.has("osd")){
							String osdId = osdTemp.getString("osd");
							HashMap<String,String> Osdvalues = null;
							if(osddetails.containsKey(osdId)){
								Osdvalues = osddetails.get(osdId);	
							}else{
								
									Osdvalues = new HashMap<String,String>();
									osddetails.put(osdId,Osdvalues);
								
							}
							String lastUpdatedStr = osdTemp.getString("down_stamp");
							StringTokenizer lastUpdatedIgnoreMS = new StringTokenizer(lastUpdatedStr,".");
							// Keeps only the text before the first dot, which drops fractional
							// seconds; for example, "12:30:45.678" becomes "12:30:45".
							lastUpdatedStr = lastUpdatedIgnoreMS.nextToken();
							Osdvalues.put("Last Down Stamp",lastUpdatedStr);

						}
					 }catch (Exception e) {
						 e.printStackTrace();
						 AMLog.debug("CEPHDataCollector Error in Osd downstamp: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" OSD LastDownStamp :"+osdTimeObject);
					}
				}
				}
		}
		// Step three: the osds array supplies the Osd Id and the up flag that getOverAllOsdDetails
		// uses for the up or down decision.
		if(osdHealthObject!=null && osdTimeObject.has("osds")){
			String jsonTemp = osdTimeObject.getString("osds");
			JSONArray jsonArrTemp = new JSONArray(jsonTemp);
			if(jsonTemp!=null){
				jsonArrTemp = new JSONArray(jsonTemp);
			// Here the try wraps the whole loop, so one failing entry stops the rest of the osds
			// array from being processed.
			try{
				for (int i = 0; i < jsonArrTemp.length(); i++) {
					 JSONObject osdTemp = new JSONObject(jsonArrTemp.getString(i));
					 
						if(osdTemp.has("osd")){
							
							String osdId = osdTemp.getString("osd");
							HashMap<String,String> Osdvalues = null;
							if(osddetails.containsKey(osdId)){
								Osdvalues = osddetails.get(osdId);	
							}else{
								
									Osdvalues = new HashMap<String,String>();
									osddetails.put(osdId,Osdvalues);
								
							}
							String osdStatus = osdTemp.getString("up");
							Osdvalues.put("Osd Id",osdId);
							Osdvalues.put("Osd Status",osdStatus);
							
						}
					 
				}
			}catch (Exception e) {
				 e.printStackTrace();
				 AMLog.debug("CEPHDataCollector Error in Osd Health status: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" OSD HealthObject :"+osdHealthObject);
			}
				} 
		}
		
		// Step four: the node ls osd object maps each host name to an array of OSD ids.
		if(osdHealthObject!=null && osdNameObject.has("osd")){
		try{
			String tempString1 = osdNameObject.getString("osd");
			JSONObject jsonObject = new JSONObject(tempString1.trim());
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				String OsdId = null;
				try{
				String key = keys.next();
				JSONArray jsonArray = new JSONArray(jsonObject.getString(key));
				// Only the first id in each host's array receives the host name. Other OSDs on the
				// same host keep "-" in the Osd Monitor Name column.
				Object temp = jsonArray.get(0);
				OsdId = temp.toString();
				HashMap<String,String> Osdvalues = null;
				if(osddetails.containsKey(OsdId)){
					Osdvalues = osddetails.get(OsdId);	
				}else{
					
						Osdvalues = new HashMap<String,String>();
						osddetails.put(OsdId,Osdvalues);
					
				}
				Osdvalues.put("Osd Monitor Name",key);
				
			}catch (Exception e) {
				e.printStackTrace();
				 AMLog.debug("CEPHDataCollector Error in Osd Monitor name: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" OSD Id :"+OsdId);
			}	
			}
		}catch (Exception e) {
			e.printStackTrace();
			 AMLog.debug("CEPHDataCollector Error in Osd Monitor name: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" OSD HealthObject :"+osdHealthObject);
		}
	}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector Error in Osd Name: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage());
		}
	}
	
	/**
	 * true returns the status command followed by the four detail commands, and false returns the
	 * status command alone. The status command comes first either way because getPerformanceData
	 * reads it before anything else.
	 */
	private ArrayList<String> getCommand(boolean result){
		ArrayList<String> commandList = new ArrayList<String>();
		if(result){
		commandList.add(STATUS_CMD);
		commandList.add(OSDDISK_CMD);
		commandList.add(OSDHEALTH_CMD);
		commandList.add(OSDTIME_CMD);
		commandList.add(OSDNAME_CMD);
		}else{
		commandList.add(STATUS_CMD);
		}
		return commandList;
	}
	/**
	 * Writes the monitor details as a table, one row per monitor, followed by the monitor availability
	 * @param monitorDetails
	 * @param sb
	 */
	
	private void getOverAllMonitorDetails(HashMap monitorDetails,StringBuilder sb,Hashtable props)
	{
         // Each row ends with availability 0 and Monitor Down, or 1 and Monitor Up.
         sb.append("<--table Monitor Details starts-->"+NEW_LINE);
         for(String header : monitorHeader){
         sb.append(header+"\t|");	
         }
         sb.append(NEW_LINE);
         // Iteration follows HashMap order, so the row order is unspecified.
         if(monitorDetails !=null && !monitorDetails.isEmpty()){
         Iterator it = monitorDetails.keySet().iterator();
         while(it.hasNext()){
        	try{	 
         String monName = (String) it.next();
         HashMap values = (HashMap) monitorDetails.get(monName);
         sb.append(monName+"\t|");
         sb.append(values!=null?(values.containsKey("Monitor Address")?(String) values.get("Monitor Address"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Rank")?(String) values.get("Rank"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Skew")?(String) values.get("Skew"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Latency")?(String) values.get("Latency"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("TimeCheckSeverity")?(String) values.get("TimeCheckSeverity"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Total")?(String) values.get("Total"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Used")?(String) values.get("Used"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Available")?(String) values.get("Available"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Available in")?(String) values.get("Available in"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Last Updated")?(String) values.get("Last Updated"):"-"):"-");
         sb.append("\t|");
         sb.append(values!=null?(values.containsKey("Severity")?(String) values.get("Severity"):"-"):"-");
         sb.append("\t|");
         // A monitor counts as down when the monmap listed it, giving it a Rank, but neither the
         // time check nor the health data mentioned it. Entries created only by those later
         // sources have no Rank and are always reported up.
         if(values.containsKey("Rank") && !values.containsKey("TimeCheckSeverity") && !values.containsKey("Severity")){
        	 sb.append("0");
        	 sb.append("\t|");
        	 sb.append("Monitor Down");
        	 sb.append("\t|");
        	 
         }
         else{
        	 sb.append("1");
        	 sb.append("\t|");
        	 sb.append("Monitor Up");
        	 sb.append("\t|");
        	 
         }
        	}catch (Exception e) {
        		e.printStackTrace();
        		AMLog.debug("CEPHDataCollector | getOverAllMonitorDetails: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" TableDetails :"+monitorDetails);
			}
         sb.append(NEW_LINE);
         }
         }
         sb.append("<--table Monitor Details ends-->"+NEW_LINE);
	}
	
	/**
	 * This method is to get the monitor details from the monitor mon map and store the values in the hash map
	 * @param statusObject
	 * @param monitorDetails
	 * @param sb
	 */
	
	private void getMonitorDetails(JSONObject statusObject,HashMap monitorDetails,StringBuilder sb,Hashtable props)
	{
		// Reads monmap.mons from the status response. Only entries that have name, rank and addr
		// are recorded, keyed by monitor name.
		if(statusObject!=null && statusObject.has("monmap")){
		try{
		String tempString = statusObject.getString("monmap");
		JSONObject monitorObject = new JSONObject(tempString.toString());
		if(monitorObject.has("mons")){
				String tempString1 = monitorObject.getString("mons");
				 JSONArray jsonArrTemp = new JSONArray(tempString1);
				String monName = null;
				String monRank = null;
				String monAddress = null;
				 for (int i = 0; i < jsonArrTemp.length(); i++) {
					 try{
					 JSONObject monTemp = new JSONObject(jsonArrTemp.getString(i));
					 if(monTemp.has("name") && monTemp.has("rank") && monTemp.has("addr")){
					 monName = monTemp.getString("name");
					 monRank = monTemp.getString("rank");
					 monAddress = monTemp.getString("addr");
					 HashMap values = null;
					 // Reuses an existing map when the name is already present, so later sources
					 // add fields to it instead of replacing it.
					 if(monitorDetails.containsKey(monName)){
						values = (HashMap) monitorDetails.get(monName);	
					 }else{
							 values = new HashMap();
							 monitorDetails.put(monName,values);
					 		}
					 values.put("Rank",monRank);
					 values.put("Monitor Address",monAddress);
				}
				 }catch (Exception e) {
					 e.printStackTrace();
					 AMLog.debug("CEPHDataCollector | getMonitor Details: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" MonitorName :"+monName+" : "+monRank+" + "+monAddress);
				}
			}
		  }
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector | getMonitor Details: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"JsonObject : "+statusObject);
		}
	}
}
	/**
	 * This method acquire all the health summary details
	 * @param monitorObject
	 * @param sb
	 */
	private void getSummaryData(JSONObject monitorObject,StringBuilder sb,Hashtable props)
	{
		JSONArray jsonArrTemp;
		// Used only on the pre-12 path: health.summary is an array of severity and summary pairs.
		if(monitorObject!=null && monitorObject.has("summary")){
			try{
				String tempString = monitorObject.getString("summary");
				jsonArrTemp = new JSONArray(tempString);
				StringBuffer healthSummary = new StringBuffer();
				String healthSum = null;
				String sevStr = null;
				String sumStr = null;
				try{
					if(jsonArrTemp!=null){
						for (int i = 0; i < jsonArrTemp.length(); i++) {
							 JSONObject sumTemp = new JSONObject(jsonArrTemp.getString(i));
							 if(sumTemp.has("severity") && sumTemp.has("summary")){
								 sevStr = sumTemp.getString("severity");
								 sumStr = sumTemp.getString("summary");
								 // Only warning and error items are kept. For example, items "x"
								 // with HEALTH_WARN and "y" with HEALTH_ERR give "x
								 // (HEALTH_WARN),y (HEALTH_ERR)" once the trailing comma is
								 // removed.
								 if (sevStr.contains("HEALTH_ERR") || sevStr.contains("HEALTH_WARN")){
									 healthSummary.append(sumStr+" ("+sevStr+"),");
								 }
							}
						}
						healthSum = healthSummary.toString();
						// The length check protects the charAt call when no item qualified, in
						// which case the line is written as "SUMMARY=" with an empty value.
						if(healthSum.length() > 0 && healthSum.charAt(healthSum.length()-1) == ','){
							healthSum = healthSum.substring(0, healthSum.length()-1);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("CEPHDataCollector | getSummary data: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" severity and summary "+sevStr+" : "+sumStr);
				}
				sb.append("SUMMARY="+healthSum+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
			AMLog.debug("CEPHDataCollector | getSummary data: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"JsonObject :"+monitorObject);	
			}
		}
	}
	
	/**
	 * This Method is to get monitor map details like osd health status,OSD count(total,up,in out) from ceph -s Command response
	 * Sample JSON Response
	 	"osdmap": {
	        "osdmap": {
	            "epoch": 207,
	            "num_osds": 3,
	            "num_up_osds": 3,
	            "num_in_osds": 3,
	            "full": false,
	            "nearfull": false,
	            "num_remapped_pgs": 3
	        }
	    },
	 * @param statusObject
	 * @param sb
	 */
	private void getOSDStatus(JSONObject statusObject,StringBuilder sb,Hashtable props)
	{
		// Reads the doubly nested osdmap.osdmap object, writes the raw counts and flags, and
		// derives two clamped differences from them.
		if(statusObject!=null && statusObject.has("osdmap")){
			
		try{
		String tempString = statusObject.getString("osdmap");
		JSONObject monitorObject = new JSONObject(tempString.toString());
		  JSONObject osdJson = null;	
		if(monitorObject!=null && monitorObject.has("osdmap")){
			String tempString1 = monitorObject.getString("osdmap");
			 osdJson = new JSONObject(tempString1.toString());
			String jsonTemp4 = null;
			long osdup = 0;
			long osdIn = 0;
			long osdDiff = 0;
			long osdOut = 0;
			long totOSD = 0;
			// A count that fails to parse stays 0 while its raw text is still written, so the
			// derived values below use 0 for it.
			try{
			if(osdJson!=null && osdJson.has("num_osds")){
				jsonTemp4 = osdJson.getString("num_osds");
				sb.append("OSDS="+jsonTemp4+NEW_LINE);
				try{
					totOSD = Long.parseLong(jsonTemp4);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(osdJson!=null && osdJson.has("num_up_osds")){
				jsonTemp4 = osdJson.getString("num_up_osds");
				sb.append("OSDUP="+jsonTemp4+NEW_LINE);
				try{
					osdup = Long.parseLong(jsonTemp4);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(osdJson!=null && osdJson.has("num_in_osds")){
				jsonTemp4 = osdJson.getString("num_in_osds");
				sb.append("OSDIN="+jsonTemp4+NEW_LINE);
				try{
					osdIn = Long.parseLong(jsonTemp4);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(osdJson!=null && osdJson.has("full")){
				jsonTemp4 = osdJson.getString("full");
				sb.append("ISFULL="+jsonTemp4+NEW_LINE);
			}
			if(osdJson!=null && osdJson.has("nearfull")){
				jsonTemp4 = osdJson.getString("nearfull");
				sb.append("NEARFULL="+jsonTemp4+NEW_LINE);
			}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getOSDstatus: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"OSD json :"+osdJson);
			}
			try{
			// OSDOUT is total minus in, with a floor of 0. For example, 5 total and 4 in give 1,
			// and 3 total with 4 in gives 0.
			if(osdIn >= totOSD){
				osdOut = 0;
			}
			else
				osdOut = totOSD - osdIn;
			sb.append("OSDOUT="+osdOut+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getOSDstatus: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"OSDOut :"+osdOut);
			}
			try{
			// OSDDiff counts OSDs that are in but not up, with a floor of 0. For example, 4 in and
			// 3 up give 1.
			if(osdIn <= osdup){
				osdDiff = 0;
			}
			else
				osdDiff = osdIn - osdup;
			sb.append("OSDDiff="+osdDiff+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getOSDstatus: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"OSDDiff :"+osdDiff);
			}
			
		}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector | getOsd Status: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage());
		}
		}
	}
	private void getPGStatus(JSONObject statusObject,StringBuilder sb,Hashtable props) {
		
        
		// Reads pgmap from the status response: per-state counts filtered by pgStatesList, byte
		// totals, I/O rates and derived space percentages.
		if(statusObject!=null && statusObject.has("pgmap")){
		try{
			String tempString = statusObject.getString("pgmap");
			JSONObject monitorObject = new JSONObject(tempString.toString());
			String tempString1 = null;
		try{	
                
		if(monitorObject.has("pgs_by_state")){
			tempString1 = monitorObject.getString("pgs_by_state");
			JSONArray jsonArrTemp = new JSONArray(tempString1);
			String pgStr = null;
			String pgVal = null;
			for (int i = 0; i < jsonArrTemp.length(); i++) {
				 JSONObject pgTemp = new JSONObject(jsonArrTemp.getString(i));
				 if(pgTemp.has("state_name") && pgTemp.has("count")){
					 pgStr = pgTemp.getString("state_name");
					 pgVal = pgTemp.getString("count");
					 // Turns a compound state into a key. For example, "active+clean" becomes
					 // "active_clean", then "ACTIVE_CLEAN", which is on the whitelist, so
					 // "ACTIVE_CLEAN=<count>" is written.
					 String pgStr_New = pgStr.replaceAll("\\+", "_");
					 try{
					 if(pgStatesList.contains(pgStr_New.toUpperCase())){
					 sb.append(pgStr_New.toUpperCase()+"="+pgVal+NEW_LINE);
					 }
					 }catch (Exception e) {
						e.printStackTrace();				}
				 }
				 
			}
		}
		if(monitorObject.has("num_pgs")){
			 tempString1 = monitorObject.getString("num_pgs");
		sb.append("PGs="+tempString1+NEW_LINE);	
		}
		if(monitorObject.has("data_bytes")){
			tempString1 = monitorObject.getString("data_bytes");
			sb.append("DATABYTES="+tempString1+NEW_LINE);
		}
		if(monitorObject.has("bytes_used")){
			tempString1 = monitorObject.getString("bytes_used");
		sb.append("BYTESUSED="+tempString1+NEW_LINE);	
		}
		String bytesAvail = null;
		if(monitorObject.has("bytes_avail")){
			tempString1 = monitorObject.getString("bytes_avail");
			bytesAvail = tempString1;
		sb.append("BYTESAVAIL="+tempString1+NEW_LINE);	
		}
		String bytesTotal = null;
		if(monitorObject.has("bytes_total")){
			 tempString1 = monitorObject.getString("bytes_total");
			 bytesTotal = tempString1;
		sb.append("BYTESTOTAL="+tempString1+NEW_LINE);	
		}
		// Bytes per second take precedence. Only when they are absent is the operation rate
		// written, and that fallback uses the key READBYTESEC.
		if(monitorObject.has("read_bytes_sec")){
			 tempString1 = monitorObject.getString("read_bytes_sec");
		sb.append("READBYTESSEC="+tempString1+NEW_LINE);	
		}else if(monitorObject.has("read_op_per_sec")){
			tempString1 = monitorObject.getString("read_op_per_sec");
			sb.append("READBYTESEC="+tempString1+NEW_LINE);
		}
		if(monitorObject.has("write_bytes_sec")){
			 tempString1 = monitorObject.getString("write_bytes_sec");
		sb.append("WRITEBYTESSEC="+tempString1+NEW_LINE);	
		}
		else if(monitorObject.has("write_op_per_sec")){
			tempString1 = monitorObject.getString("write_op_per_sec");
			sb.append("WRITEBYTESSEC="+tempString1+NEW_LINE);
		}
		
		// Integer percentage, truncated. For example, 250 available of 1000 total gives 25, so
		// used is 75. A missing avail or total makes parseLong throw, and a total of 0 throws
		// ArithmeticException. The catch then skips both percentage lines. The product overflows
		// once available bytes exceed about 9.2e16.
		long availPerc = (Long.parseLong(bytesAvail)*100)/Long.parseLong(bytesTotal);
			sb.append("BYTESAVAILPERCENTAGE="+availPerc+NEW_LINE);	
		long usedPerc = 100 - availPerc;
			sb.append("BYTESUSEDPERCENTAGE="+usedPerc+NEW_LINE);	
		}catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("CEPHDataCollector |getPg status: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"tempstring :"+tempString1);	
              }
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector |getPg status: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage());
		}
	}
	}
	
	/**
	 * This method is to get the disk usage, last update time and health of each monitor
	 * from the health services section of the health response
	 * @param monitorObject
	 * @param monitorDetails
	 * @param sb
	 */
	private void getHealthDetails(JSONObject monitorObject,HashMap monitorDetails,StringBuilder sb,Hashtable props){
		
		// Pre-12 path: finds health.health_services inside the health object and records disk
		// usage, last update and health per monitor.
		if(monitorObject!=null && monitorObject.has("health")){
			
			try{
			String tempString1 = monitorObject.getString("health");
			JSONObject osdDiskObject = new JSONObject(tempString1);
			if(osdDiskObject.has("health_services")){
			String jsonTemp4 = osdDiskObject.getString("health_services");
			JSONArray jsonArrTemp = new JSONArray(jsonTemp4);
			 String tempString = null;
			 for (int i = 0; i < jsonArrTemp.length(); i++) {
				 JSONObject healthTemp = new JSONObject(jsonArrTemp.getString(i));
				// When several service entries carry mons, the last one found is the one used.
				if(healthTemp.has("mons")){
					tempString  = healthTemp.getString("mons");
				}
			 }
			 if(tempString!=null){
			 jsonArrTemp = new JSONArray(tempString);
			 String totStr = null;
			 String usedStr = null;
			 String availStr = null;
			 String lastUpdatedStr = null;
			 for (int i = 0; i < jsonArrTemp.length(); i++) {
				 JSONObject monsTemp = new JSONObject(jsonArrTemp.getString(i));
				 try{
					 // Only entries that have all seven fields are recorded. Their health value
					 // becomes Severity, which marks the monitor as up in the table.
					 if(monsTemp.has("name") && monsTemp.has("kb_total") && monsTemp.has("kb_used") && monsTemp.has("kb_avail") && monsTemp.has("avail_percent") && monsTemp.has("last_updated") && monsTemp.has("health")){
					 String monName = monsTemp.getString("name");
					 HashMap values = null;
					 if(monitorDetails.containsKey(monName)){
						values = (HashMap) monitorDetails.get(monName);	
					 }else{
							 values = new HashMap();
							 monitorDetails.put(monName,values);
					  }
					 totStr = monsTemp.getString("kb_total");
					 usedStr = monsTemp.getString("kb_used");
					 availStr = monsTemp.getString("kb_avail");
					 values.put("Total",totStr);
					 values.put("Used",usedStr);
					 values.put("Available",availStr);
					 values.put("Available in",monsTemp.getString("avail_percent"));
					 lastUpdatedStr = monsTemp.getString("last_updated");
					 // Drops everything after the first dot of the update time, the same way the
					 // OSD down stamp is trimmed.
					 StringTokenizer lastUpdatedIgnoreMS = new StringTokenizer(lastUpdatedStr,".");
					 lastUpdatedStr = lastUpdatedIgnoreMS.nextToken();
					 values.put("Last Updated",lastUpdatedStr);
					 values.put("Severity",monsTemp.getString("health"));
				 }
				 }catch (Exception e) {
					 e.printStackTrace();
					 AMLog.debug("CEPHDataCollector | getMonitor Health DataCollection: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+"values :"+totStr+" , "+usedStr+" , "+availStr+" , "+lastUpdatedStr);
				}
				 }
			 }
			}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getMonitor Health: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage());
			}
		}
	}
	
	/**
	 * This method is to get the skew and latency for the running monitors 
	 * from the timechecks section of the health response
	 * @param monitorObject
	 * @param monitorDetails
	 * @param sb
	 */
	private void getTimeCheckDetails(JSONObject monitorObject,HashMap monitorDetails,StringBuilder sb,Hashtable props)
	{
		// Pre-12 path: timechecks.mons supplies skew, latency and the TimeCheckSeverity that marks
		// a monitor as up in the table.
		if(monitorObject!=null && monitorObject.has("timechecks")){
		try{	
		String tempString1 = monitorObject.getString("timechecks");
		JSONObject osdDiskObject = new JSONObject(tempString1);
		if(osdDiskObject.has("mons")){
			String jsonTemp4 = osdDiskObject.getString("mons");
			JSONArray jsonArrTemp = new JSONArray(jsonTemp4);
			if(jsonArrTemp!=null){
				for (int i = 0; i < jsonArrTemp.length(); i++) {
					 JSONObject monsTemp = new JSONObject(jsonArrTemp.getString(i));
					 try{
						 if(monsTemp.has("name") && monsTemp.has("skew") && monsTemp.has("latency") && monsTemp.has("health")){
						 String monName = monsTemp.getString("name");
						 HashMap values = null;
						 if(monitorDetails.containsKey(monName)){
							values = (HashMap) monitorDetails.get(monName);	
						 }else{
						 values = new HashMap();
						 monitorDetails.put(monName,values);
						 	}
						 values.put("Skew",monsTemp.getString("skew"));
						 values.put("Latency",monsTemp.getString("latency"));
						 values.put("TimeCheckSeverity",monsTemp.getString("health"));
					 }
					 }catch (Exception e) {
						 e.printStackTrace();
						 AMLog.debug("CEPHDataCollector | get timeChecks: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" jsonArray :"+jsonArrTemp);
					}
				} 
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector | get timeChecks: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" jsonObject :"+monitorObject);
		}
		}
	}
	
	/**
	 * This method is to get the skew, latency and health of each monitor
	 * from the ceph time-sync-status response
	 * @param osdHealthObject
	 * @param monitorDetails
	 * @param sb
	 */
	private void getUpdatedTimeCheckDetails(JSONObject osdHealthObject,HashMap<String,HashMap<String,String>> monitorDetails,StringBuilder sb,Hashtable props)
	{
		// Newer path: time_skew_status is an object keyed by monitor name, and each value holds
		// skew, latency and health.
		if(osdHealthObject!=null && osdHealthObject.has("time_skew_status")){
		try{	
			String contents = osdHealthObject.getString("time_skew_status");
			JSONObject jsonObject = new JSONObject(contents.trim());
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				try{
				String key = keys.next();
				String monName = null;
				 // Keys whose value is not an object are skipped.
				 if (jsonObject.get(key) instanceof JSONObject) {
					 JSONObject jsonObj2 = new JSONObject(jsonObject.getString(key));
					 if(jsonObj2.has("skew") && jsonObj2.has("latency") && jsonObj2.has("health")){
					 monName = key;
					 }
					HashMap<String,String> values = null;
					 if(monitorDetails.containsKey(monName)){
						values = monitorDetails.get(monName);	
					 }else{
						 values = new HashMap<String,String>();
						 monitorDetails.put(monName,values);
					 	}
					 // A missing field makes getString throw, and the per-key catch then moves on
					 // to the next monitor.
					 values.put("Skew",jsonObj2.getString("skew"));
					 values.put("Latency",jsonObj2.getString("latency"));
					 values.put("TimeCheckSeverity",jsonObj2.getString("health"));
					 // Both severity fields are set from the same health value, so every monitor
					 // listed here is reported as up in the monitor table.
					 values.put("Severity",jsonObj2.getString("health"));
				 	}
				}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector |get Updated Timecheck Details: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" contents :"+contents);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CEPHDataCollector |get Updated Timecheck Details: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" jsonObject :"+osdHealthObject);
		}
		}
	}
	
	/**
	 * This method is to get the overall status of health status from Ceph -s Commands 
	 * sample output
	 * 	
	 * "health": {

		        "checks": {
		            "PG_AVAILABILITY": {
		                "severity": "HEALTH_WARN",
		                "summary": {
		                    "message": "Reduced data availability: 384 pgs stale"
		                }
		            },
		            "MDS_DAMAGE": {
		                "severity": "HEALTH_ERR",
		                "summary": {
		                    "message": "1 mds daemon damaged"
		                }
		            }
		        },
		        "status": "HEALTH_ERR"
		    },
	

	 * @param monitorObject
	 * @param sb
	 */
	private void getOverAllStatus(JSONObject monitorObject,StringBuilder sb,Hashtable props){
		String tempString = null;
		// The status field is preferred over overall_status when both are present.
		if(monitorObject!=null && monitorObject.has("overall_status") && !monitorObject.has("status")){
			try{
				tempString = monitorObject.getString("overall_status");
				sb.append("HEALTHSTATUS="+tempString+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getOverAllStatus: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" Overall_status :"+tempString);
			}
		}else if(monitorObject!=null && monitorObject.has("status")){
			try{
				tempString = monitorObject.getString("status");
				sb.append("HEALTHSTATUS="+tempString.toString()+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getOverAllStatus: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" Overall_status :"+tempString);
			}	
		}
	}
	
	/**
	 * This method is to get the summary details from the ceph -s commands Response
	 * sample output
	 * 	"health": {
	        "checks": {},
	        "status": "HEALTH_OK"
	    },
	
	 * @param monitorObject
	 * @param sb
	 */
	private void getUpdatedSummaryData(JSONObject monitorObject,StringBuilder sb,Hashtable props) {
		 String jsonTemp6 = null;
		 String jsonTemp4 = null;
		// Newer path: health.checks is an object keyed by check name. Each check contributes its
		// severity, then its summary message.
		if(monitorObject!=null && monitorObject.has("checks")){
			try{
			String tempString = monitorObject.getString("checks");
			StringBuffer healthSummary = new StringBuffer();	
			JSONObject jsonObject = new JSONObject(tempString.trim());
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				String key = keys.next();
                 if (jsonObject.get(key) instanceof JSONObject) {
            	JSONObject keyvalue = new JSONObject(jsonObject.getString(key));
            	if(keyvalue!=null && keyvalue.has("severity")){
            		jsonTemp6 = keyvalue.getString("severity");
            	healthSummary.append(jsonTemp6);
            	}
            	if(keyvalue!=null && keyvalue.has("summary")){
            	 jsonTemp4 = keyvalue.getString("summary");
            	JSONObject jsonobj3 = new JSONObject(jsonTemp4);
            	if(jsonobj3!=null && jsonobj3.has("message")){
            	String tempString1 = jsonobj3.getString("message");
            	// For example, the PG_AVAILABILITY check in the sample above contributes
            	// "HEALTH_WARN  Reduced data availability: 384 pgs stale" followed by two tabs. An
            	// empty checks object writes an empty SUMMARY.
            	healthSummary.append("  "+tempString1+"\t\t");
            	}
            	}
                }
                }
			sb.append("SUMMARY="+healthSummary.toString()+NEW_LINE);
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("CEPHDataCollector | getUpdatedSummary: Host Name : "+props.get("HostName")+" Error message : "+e.getMessage()+" Summary\t:"+jsonTemp6+":"+jsonTemp4);
			}
		}
	}

	
/**
 * Opens one CLI session, runs every command and returns the output keyed by command text. In
 * authentication mode the outcome goes into props. Otherwise script_availability,
 * script_responsetime and, on failure, script_message lines are appended to the builder.
 */
private Hashtable getProcessDetails(Hashtable props, ArrayList commands, boolean isCheckAuthentication,StringBuilder sb) {
		
		 String host = (String) props.get("HostName");
		 // Copies username into a userName property as well, and the whole props table is later
		 // copied into the CLI properties.
		 if(props.get("username") != null){
           	 String username = (String) props.get("username");
           	 props.put("userName",username);
        } 
 
		 String modeName = (String) props.get("mode");
		 String timeOut = (String) props.get("timeout");
		 
		 Properties cliProps = new Properties();
	        String mode;
	        	    
		    // Transport choice: Telnet, then key-based SSH when sshPKAuth is "Yes" or "true", and
		    // otherwise the default mode "1".
		    if ("Telnet".equalsIgnoreCase(modeName)) {
	            mode = "TELNET";
	        } else if(props.get("sshPKAuth") != null && ((props.get("sshPKAuth").equals("Yes") || props.get("sshPKAuth").equals("true")))) {
	        	
	        	mode = "2";
	        	cliProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
	        	
	          	// Key-based SSH requires passphrase and description to be present; a missing one
	          	// throws here, before the try block.
	          	String passphrase = props.get("passphrase").toString();
	            props.put("password",passphrase);
	            String privateKey = props.get("description").toString();
	            props.put("privateKey",privateKey);
	           
	        } else {
	        	mode = "1";
	        }
		    String port = (String) props.get("snmptelnetport");
		    // The copy comes before the explicit settings, so these fixed keys override any
		    // same-named entries in props. Properties.setProperty throws on a null value, so
		    // timeout and snmptelnetport must be set.
		    cliProps.putAll(props);
			cliProps.setProperty("targetAddress", host);
	        cliProps.setProperty("MODE", mode);
	        cliProps.setProperty("TIMEOUT", timeOut);
	        cliProps.setProperty("port", port);
	        cliProps.setProperty("MONITORTYPE","Ceph Storage");
	        String debugEnaServers = HostUtil.getDebugEnabledServers();
	        // A substring match against the debug server list turns on CLI debug output for this
	        // host.
	        if(debugEnaServers!=null && debugEnaServers.contains(host)){
	         	cliProps.setProperty("debug","true");
	         }
	        Hashtable result = new Hashtable();
	        String errorMsg = "";
	        long startTime = System.currentTimeMillis();
	        try{
	        	 // Each command starts with an empty Vector as its output slot.
	        	 Hashtable commandsList = new Hashtable();
	        	 Iterator it = commands.iterator();
	        	  while(it.hasNext()){
	        	      String command = (String) it.next();
	        	    commandsList.put(command, new Vector());
	        	  }
	        	  CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
	        	  cliDC.initialize(cliProps);
	        	  result = cliDC.doAndGetResult(cliProps,commandsList);
	        	  if (result != null) {
	        		  	Iterator itr = commands.iterator();
	        		  	 while(itr.hasNext()){
	        		  	      String command = (String) itr.next();
	        		  	      // When any command's output contains the missing-keyring text, the
	        		  	      // run stops with that text as the error. A missing output stops it
	        		  	      // only when the result carries ErrorMsg.
	        		  	      if(result.get(command) != null){
	        			  	  String oput = result.get(command).toString();
	        			  	if(oput.indexOf("ERROR: missing keyring, cannot use cephx for authentication") != -1){
	        			  	errorMsg = oput;
	        			  	throw new IOException(errorMsg);
	        			  		}
	        		  	      }else if(result.get("ErrorMsg")!=null){
	        		  	     errorMsg  = (String) result.get("ErrorMsg");
	        		  	     throw new IOException(errorMsg);
	        		  }   
	        		  // These two lines are appended once for each command whose output passed the
	        		  // checks. The response time is measured from before the session was
	        		  // initialized, so it grows with each command.
	        		  if(!isCheckAuthentication){
	        			  sb.append("script_availability=0"+NEW_LINE);
	        			  long responseTime = System.currentTimeMillis()-startTime;
	        			  if(responseTime < 0){
	        			  sb.append("script_responsetime=0"+NEW_LINE);
	        			  }else
	        			  sb.append("script_responsetime="+responseTime+NEW_LINE);
	        		  } 
	        		  		 }
	        	  	}
	        	  // This is set on success in both modes, including data collection.
	        	  props.put("authentication", "passed");
	        	}catch(Exception exc){
	        		exc.printStackTrace();
	        		// Without a captured error, the generic unable-to-connect text is combined
	        		// with the exception message. A captured error is passed to
	        		// FormatUtil.getString as a key instead.
	        		String errMsgToReturn = errorMsg.trim().equals("") ? FormatUtil.getString("am.webclient.discovery.agent.unabletoconnect.message")+exc.getMessage() : FormatUtil.getString(errorMsg);
	        		AMLog.debug("CEPHDataCollector | getProcessDetails: Host Name : "+props.get("HostName")+" Error message : "+exc.getMessage()+" Commands :"+commands+" : "+isCheckAuthentication);
	        		if (errMsgToReturn.indexOf("exception during logging")!=-1){
		        		errMsgToReturn = FormatUtil.getString("am.webclient.monitor.ceph.error.logging");	
		        	}	
	        		if(!isCheckAuthentication){
	        			// A login failure sets availability 0 with the authentication message. A
	        			// keyring problem sets availability 0 with the permission message. Any
	        			// other error sets availability 1.
	        			if(result.get("ErrorClass") !=null && ((String) result.get("ErrorClass")).indexOf("com.adventnet.cli.transport.LoginException")!=-1){
	        			sb.append("script_availability=0"+NEW_LINE);
	        			errMsgToReturn = FormatUtil.getString("am.webclient.monitor.ceph.error.authentication");
	        		}
	        		else if(errMsgToReturn.indexOf("ERROR: missing keyring, cannot use cephx for authentication") != -1){
	        			sb.append("script_availability=0"+NEW_LINE);
	        			errMsgToReturn = FormatUtil.getString("am.webclient.monitor.ceph.error.permission");
	        		}
	        		else{
	        			sb.append("script_availability=1"+NEW_LINE);
	        		}
	        		if(errMsgToReturn.equals(null)){
	        			errMsgToReturn = FormatUtil.getString("am.webclient.monitor.ceph.error.installation");
	        		}
	        		// These two lines are what getPerformanceData checks for before deciding to
	        		// stop when the status output is missing.
	        		sb.append("script_responsetime=-1"+NEW_LINE);
	        		sb.append("script_message="+errMsgToReturn+NEW_LINE);
	        	}else{
	        		// In authentication mode nothing goes to the builder; CheckAuthentication
	        		// reads these two properties instead.
	        		props.put("authentication", "failed");			
	     			props.put("error", errMsgToReturn);
	        	}
	        }
	        // On failure this is either the partial result returned by the CLI or the empty table
	        // created above, so callers must handle missing command keys.
	        return result;
}
	
	}
