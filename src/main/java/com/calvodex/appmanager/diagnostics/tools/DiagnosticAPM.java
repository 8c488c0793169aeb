/*
 * Runs self-diagnostic checks on the monitoring server and turns each result into DiagnosticsData
 * entries. diagonise reads the check name, threshold type, critical value and consecutive poll
 * count from the configuration and sends control to one check method, depending on whether this is
 * the admin server. Each check reads the database or cached collection state, compares the counts
 * or percentages it derives with the configured threshold, and adds an entry built by
 * SelfDiagnosticUtil.constructDiagData with localized text from FormatUtil. Most checks catch
 * their own exceptions, print them and return whatever entries were added before the failure,
 * which can be an empty vector.
 */
package com.calvodex.appmanager.diagnostics.tools;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsAPIUtil;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Class for doing diagnostic on APM
 * 
 */
public class DiagnosticAPM extends AbstractDiagnosticTool {
	/**
	 * Shared threshold evaluator. In this class only the polling-stops check consults it, passing
	 * the check name and consecutive poll count along with the percentage.
	 */
	private DiagnosticThresholdApplier threshApplier = DiagnosticThresholdApplier.getInstance();
	private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	
	/**
	 * Initializes all fields necessary for performing diagnostics on APM
	 * @throws Exception
	 */
	public DiagnosticAPM(DiagnosticsConf diagConf) throws Exception {
		// The configuration handed to the parent is what diagonise later reads through
		// getDiagonisticConf.
		super(diagConf);
	}
	
	/**
	 * Action performed by this diagnostic tool is constructed and invoked
	 */
	@Override
	public Vector<DiagnosticsData> diagonise() throws Exception{
		Vector<DiagnosticsData> diagnosticDataVector = null;
		String diagnosticName = this.getDiagonisticConf().getDiagonisticName();
		String thresholdType = this.getDiagonisticConf().getThresholdType();
		String threshold = this.getDiagonisticConf().getCriticalValue();
		// Every check receives this count, but only the polling-stops check passes it on, to the
		// threshold applier.
		int consecPollsCount = this.getDiagonisticConf().getConsecutivePollCount();
		// Starts empty so that an unknown check name, or a check skipped because of the server
		// role, returns an empty vector rather than null.
		diagnosticDataVector = new Vector<DiagnosticsData>();
		
			// Names match case-insensitively. SYNCINGDELAY runs only on the admin server, and
			// every other check runs only on a server that is not the admin server.
			if(diagnosticName.equalsIgnoreCase("POLLINGDELAY")){
	            if(!EnterpriseUtil.isAdminServer()){
	               diagnosticDataVector = getPollingDelayPercentage(this,diagnosticName,thresholdType,threshold, consecPollsCount);  
	            }
	        } else if(diagnosticName.equalsIgnoreCase("POLLINGSTOPS")){
	            if(!EnterpriseUtil.isAdminServer()){
	               diagnosticDataVector = getPollingStopsPercentage(this, diagnosticName, thresholdType, threshold, consecPollsCount);
	            }
	        }else if(diagnosticName.equalsIgnoreCase("SYNCINGDELAY")){
	            if(EnterpriseUtil.isAdminServer()){
	                diagnosticDataVector = masSyncingCheck(this,diagnosticName,thresholdType,threshold, consecPollsCount);
	            }
	        }else if(diagnosticName.equalsIgnoreCase("IDOUTOFRANGE")){
	            if(!EnterpriseUtil.isAdminServer()){
	                diagnosticDataVector = checkIDOutOfRange(this,diagnosticName,thresholdType,threshold, consecPollsCount);
	            }
	        } else if(diagnosticName.equalsIgnoreCase("DCEXCEEDPOLLINT")){
	            if(!EnterpriseUtil.isAdminServer()){
	               diagnosticDataVector = checkDCExceedPollInt(this,diagnosticName,thresholdType,threshold, consecPollsCount);
	            }
	        } else if(diagnosticName.equalsIgnoreCase("CHILDMOUSAGE")){
				if(!EnterpriseUtil.isAdminServer()){
					diagnosticDataVector = checkChildMOUsage(this, diagnosticName, thresholdType, threshold, consecPollsCount);
				}
			}
		
		return diagnosticDataVector;
	}
	
	/**
	 * Reports the enabled managed servers that have not synced within the threshold (in minutes).
	 */
	public Vector<DiagnosticsData> masSyncingCheck(AbstractDiagnosticTool diagnostic,String diagnosticName, String thresholdType,String criticalThreshold, int consecPollsCount) throws Exception{
	        // When the query succeeds, one entry is added: a failure entry listing the delayed
	        // servers, or a success entry. If the query fails, the vector stays empty.
	        Vector<DiagnosticsData> diagData = new Vector<>();
	        try{
				log(TEST, "------ Managed Server Syncing Check------ ");
                long currentTime=System.currentTimeMillis();
                // The cutoff defaults to now. When the threshold type is not NUMERIC, every
                // matching server whose LASTDC is earlier than this moment is listed.
                long lastSynchtime = System.currentTimeMillis();
                if("NUMERIC".equals(thresholdType)){
                    int criticalValue = 0;
                    try
                    {
                        // A value that fails to parse is printed and leaves criticalValue at 0,
                        // which also makes the cutoff the current time.
                        criticalValue = Integer.valueOf(criticalThreshold);
                    }catch(NumberFormatException nfe)
                    {
                        nfe.printStackTrace();
                    }
                    // Converts minutes to milliseconds before subtracting. For example, a
                    // threshold of 15 puts the cutoff 900,000 ms before now, so a server last
                    // synced 20 minutes ago is reported.
                    lastSynchtime = currentTime - (criticalValue * 1000 * 60);
                }
                Statement stmt = null;
                ResultSet rs = null;
                String description = null;
                try{
                    ArrayList<String> arr=new ArrayList<String>();
                    // A fresh statement per run. It and its result set are closed in the finally
                    // below.
                    stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    // Keeps only rows with STATE 1000 and ENABLE 'TRUE' whose LASTDC is older than
                    // the cutoff, and collects their display names.
                    String query = "select ID,DISPLAYNAME from AM_MAS_SERVER where LASTDC < "+ lastSynchtime +" and STATE = 1000 and ENABLE='TRUE'";
                    rs = stmt.executeQuery(query);
                    while(rs.next()){
                        arr.add(rs.getString("DISPLAYNAME"));
                    }
					log(RESULT,"Syncing delayed servers"+arr);
                    int arrSize = arr.size();
                    if(arrSize>0){
                        final StringBuilder build = new StringBuilder();
                        // Numbers the names from 1, each on its own HTML line. For two servers A
                        // and B this gives "<br>1. A<br>2. B".
                        for(int i=1;i<=arrSize;i++){
                        	build.append("<br>").append(i).append(". ").append(arr.get(i-1));
                        }
                        // The description receives the raw threshold string and the numbered list
                        // as its two arguments.
                        description = FormatUtil.getString("am.webclient.diagnostic.syncing.failure.description", new Object[]{criticalThreshold, build.toString()});
                        // The entry key is the check name plus "_SYNCINGDELAY". The failure entry
                        // carries code 1 and the success entry below carries code 5, the same
                        // pairing the other checks use.
                        diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"SYNCINGDELAY", FormatUtil.getString("am.webclient.diagnostic.syncing.failure.message"),description,1,System.currentTimeMillis(),null,null));
                    }else{
                        description = FormatUtil.getString("am.webclient.diagnostic.syncing.success.description");
                        diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"SYNCINGDELAY", FormatUtil.getString("am.webclient.diagnostic.syncing.success.message"),description,5,System.currentTimeMillis(),null,null));
                    }
					log(TEST, "------ End of Managed Server Syncing------ ");
                }catch (Exception ex){
                    ex.printStackTrace();
                }finally{
                    try{
                        if(rs!=null){
                            rs.close();
                        }
                        if(stmt!=null){
                            stmt.close();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                
            }catch (Exception ex){
                ex.printStackTrace();
            }
	        return diagData;
	    }

	
	
	/**
	 * This method calculates how much time (in percentage)  the monitors took to poll the data.
	 * For example,a monitor has polled the data at least once per every 30min and the number of data points received is 15 because of delayed polling(for example CPU Burden).
	 * 15 in 1hr is 50% , which is greater than 30 in 1hr. By this method we can inform the DC Delays to customer. 
	 * @param diagnostic
	 * @param diagnosticName
	 * @param thresholdType
	 * @param criticalThreshold
	 * @throws Exception
	 */
	public Vector<DiagnosticsData> getPollingDelayPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception{
		// Delegates with HTML output, so monitors are listed through getDisplaynameString rather
		// than the plain-text variant.
		return getPollingDelayPercentage(diagnostic, diagnosticName,thresholdType, criticalThreshold, consecPollsCount, true);
	}
	
	/**
	 * The boolean picks between an HTML and a plain-text monitor list. The plain-text list also
	 * includes the resource type, through getMultipleDisplaynamesWithResourceType.
	 */
	public Vector<DiagnosticsData> getPollingDelayPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount, boolean messageContentWithHtml) throws Exception{
		log(TEST, "------ Polling Delay Percentage Check ------ ");
		Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
		Statement stmt = null;
		Vector<Integer> delayMonitors = new Vector<Integer>();
		try{
			long dcchecktime = Constants.getDcStartTime();
			long currenttime = System.currentTimeMillis();
			// Until the time returned by Constants.getDcStartTime is reached, the check adds
			// nothing and returns an empty vector, so callers see neither a success nor a failure
			// entry.
			if(currenttime  < dcchecktime){
				log(TEST, "Polling Delay check will happen after 1 hr when the build has started");
				log(TEST, "--------- POLLING DELAY END ---------");
				return diagData;
			}
			// Candidate IDs come from getDCDelayResourceids and are then narrowed by
			// getMonitorPollInterval. The keys of its map drive the loop, so only monitors with a
			// known poll interval are examined.
			Vector<Integer> resids = DiagnosticsAPIUtil.getDCDelayResourceids(0);
			log(TEST, "Data Collection Delay resourceids count = "+resids.size());
			// One scrollable statement serves every per-monitor query. Scrolling is needed for
			// rs.first() and rs.last() below. Each result set is closed per iteration, and the
			// statement once at the end.
			stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			String query = null;
			LinkedHashMap<Integer,Integer> pollIntervals = DiagnosticsAPIUtil.getMonitorPollInterval(resids);
			log(TEST, "Monitors taken for polling Delay percentage = "+pollIntervals.size());
			Iterator<Integer>  it = pollIntervals.keySet().iterator();
			while(it.hasNext()){
				int resId = it.next();
				int pollInterval = pollIntervals.get(resId);
				// Rows are ordered by collection time, so the first row is the oldest sample and
				// the last row is the newest.
				query = "select COLLECTIONTIME AS DCTIME from AM_ManagedObjectData where resId="+resId+" ORDER BY COLLECTIONTIME";
				// These stay 0 when the monitor has no rows or the query fails.
				// firstCollectionTime < beforeOneHr is then false, so the monitor is skipped.
				long firstCollectionTime = 0, recentCollectionTime  = 0;
				long beforeOneHr = 0;
				try{
					rs = stmt.executeQuery(query);
					if(rs.first()){
						firstCollectionTime = rs.getLong("DCTIME");
					}
					if(rs.last()){
						recentCollectionTime = rs.getLong("DCTIME");
						// The window is the hour before the newest sample, not the hour before
						// now.
						beforeOneHr = recentCollectionTime - 3600000L;
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}finally{
					try{
						if(rs!=null){
							rs.close();
						}
					}catch (Exception ex){
						log(TEST, "Debug: unable to close polling delay result set: "+ ex.getMessage());
					}
				}
				// Defaults to 30 percent unless the threshold type is NUMERIC. The value is parsed
				// inside the loop, so a non-numeric critical value throws to the outer catch,
				// which leaves no entry at all.
				int thresholdValue = 30;
				if("NUMERIC".equals(thresholdType)){
					thresholdValue = Integer.valueOf(criticalThreshold);
				}
				// Requires a sample older than the window start, which means more than an hour of
				// history. Samples from 10:00 to 12:00 give a window starting at 11:00, and 10:00
				// is earlier, so that monitor is measured. Samples from 11:30 to 12:00 are
				// skipped.
				if(firstCollectionTime < beforeOneHr){
					// The percentage comes from DiagnosticsAPIUtil.monitorLoadPercentage over the
					// one-hour window. A monitor is flagged only when it is strictly above the
					// threshold, so 30 against the default of 30 passes.
					int loadPercentage = DiagnosticsAPIUtil.monitorLoadPercentage(resId, pollInterval, beforeOneHr, recentCollectionTime);
					if(loadPercentage > thresholdValue){
						log(TEST,"Polling delay % for resourceid "+resId+" with poll interval "+pollInterval+" is "+loadPercentage);
						delayMonitors.add(resId);
					}
				}
			}
			int delaySize = delayMonitors.size();
			log(TEST, "Polling delay monitors count =  "+delaySize);
			String description = null;
			// Display names are looked up only when at least one monitor was flagged.
			if(delayMonitors.size()>0){
			    String details = null;
		        if(messageContentWithHtml){
			       HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynames(delayMonitors);
				   log(TEST, "Polling delay monitors =  "+displayNames);
				   details = DiagnosticsAPIUtil.getDisplaynameString(displayNames);
		        }else{
		        	HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynamesWithResourceType(delayMonitors);
					log(TEST, "Polling delay monitors =  "+displayNames);
					details = DiagnosticsAPIUtil.getDisplaynameStringWithoutHtmlTag(displayNames);
			    }
				// The formatted monitor list is the only argument of the failure description.
				description = FormatUtil.getString("am.webclient.diagnostic.polling.delay.failure.description", new String[]{details});
				// The key is the check name plus "_POLLINGDELAY", with code 1 for failure and 5
				// for success.
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"POLLINGDELAY", FormatUtil.getString("am.webclient.diagnostic.polling.delay.failure.message"),description,1,System.currentTimeMillis(),null,null));
			}else{
				description = FormatUtil.getString("am.webclient.diagnostic.polling.delay.success.description");
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"POLLINGDELAY", FormatUtil.getString("am.webclient.diagnostic.polling.delay.success.message"),description,5,System.currentTimeMillis(),null,null));
			}
			log(TEST, "--------- POLLING DELAY END ---------");
		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(stmt != null){
					stmt.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return diagData;
	}
	
	
	/**
	 * This method examines the Data collection stops for all the monitors and alerts you when the stopped percentage crosses the threshold
	 * @param diagnostic
	 * @param diagnosticName
	 * @param thresholdType
	 * @param criticalThreshold
	 * @throws Exception
	 */
	public Vector<DiagnosticsData> getPollingStopsPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception{
		// Delegates with HTML output enabled.
		return getPollingStopsPercentage(diagnostic, diagnosticName, thresholdType, criticalThreshold, consecPollsCount, true);
	}
	
	public Vector<DiagnosticsData> getPollingStopsPercentage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount, boolean messageContentWithHtml) throws Exception{
		Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
		try{
			log(TEST, "------ Data Collection stops details ------ ");
			// The map carries "resids" as a Vector of failing monitors, plus "errorCount" and
			// "totalCount" as strings. A missing count stays 0.
			HashMap errorDetails = DiagnosticsAPIUtil.getErrorMonitorCount();
			log(TEST, " Error Monitor Details "+errorDetails);
			int errorCount = 0,totalMonitorCount = 0;
			String description = null;
			Vector resids = (Vector) errorDetails.get("resids");
			if(errorDetails.get("errorCount")!=null ){
				errorCount = Integer.valueOf((String)errorDetails.get("errorCount"));
			}
			if(errorDetails.get("totalCount")!=null){
				totalMonitorCount = Integer.valueOf((String)errorDetails.get("totalCount"));
			}
			// A total of 0 adds no entry and returns, which also keeps the division below from
			// dividing by zero.
			if(totalMonitorCount == 0){
				log(WARN," Problem in getting total monitor count or this check will happen after half an hour when build has started "+totalMonitorCount);
				log(TEST, "------ End of Datacollection stops ------ ");
				return diagData;
			}
			// With no errors, the check goes straight to the success entry without calling the
			// threshold applier.
			if(errorCount==0){
				description =  FormatUtil.getString("am.webclient.diagnostic.datacollection.success.description");
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"POLLINGSTOPS", FormatUtil.getString("am.webclient.diagnostic.datacollection.success.message"),description,5,System.currentTimeMillis(),null,null));
				log(TEST, "------ End of Datacollection stops ------ ");
				return diagData;
			}
			//calculating the data collection stop percentage
			double dcStopPercentage = (errorCount*100)/Double.valueOf(totalMonitorCount);
			log(RESULT,"DiagnosticAPM.getPollingStopsPercentage():\tdata collection(%) ===> "+dcStopPercentage);
			//comparing the percentage with the threshold
			int status = this.threshApplier.applyThreshold(diagnosticName, dcStopPercentage, thresholdType,Double.parseDouble(criticalThreshold), consecPollsCount);
			if(status == 1){
			    String details = "";
			    // An empty resids vector leaves details as an empty string, so the failure
			    // description still renders.
			    if(resids.size()>0){
			    	if(messageContentWithHtml){
			    		HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynames(resids);
			    		details = DiagnosticsAPIUtil.getDisplaynameString(displayNames);
			    	}else{
			    		HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynamesWithResourceType(resids);
			    		details = DiagnosticsAPIUtil.getDisplaynameStringWithoutHtmlTag(displayNames);
			    	}
			    }
			    // The description receives the unrounded double percentage, such as 7.5, and the
			    // monitor list.
			    description = FormatUtil.getString("am.webclient.diagnostic.datacollection.failure.description", new Object[]{dcStopPercentage, details});
			    diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"POLLINGSTOPS", FormatUtil.getString("am.webclient.diagnostic.datacollection.failure.message"),description,1,System.currentTimeMillis(),null,null));
			}else{
				description =  FormatUtil.getString("am.webclient.diagnostic.datacollection.success.description");
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"POLLINGSTOPS", FormatUtil.getString("am.webclient.diagnostic.datacollection.success.message"),description,5,System.currentTimeMillis(),null,null));
			}
			log(TEST, "------ End of Datacollection stops ------ ");
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	
	
	/**
	 * This method examines the resourceid and alerts you when it reached critical range.
	 * @param diagnostic
	 * @param diagnosticName
	 * @param thresholdType
	 * @param criticalThreshold
	 * @throws Exception
	 */
	
	public Vector<DiagnosticsData> checkIDOutOfRange(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception{
		log(TEST, "------ checkIDOutOfRange started ------ ");
		// List order matters. AM_ManagedObject is checked first, and a critical result on it ends
		// the loop, so the other three tables are then reported through clear entries instead of
		// their own checks.
		List<String> tables = new ArrayList<String>();
		long threshold = 0;
		tables.add("AM_ManagedObject");
		tables.add("Alert");
		tables.add("Event");
		tables.add("AM_PARENTCHILDMAPPER");
		String maxID = null, tableID = null, status = null,description=null; 
		Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
		try{
			// A whole percentage at or above 99 is critical whatever value is configured.
			int critical = 99;
			// The index picks this server's block of IDs within the ranges computed below.
			int index = EnterpriseUtil.getManagedServerIndex();
			boolean synchStatus = EnterpriseUtil.isAdminSyncEnabled();
			boolean sendDisableSynch=false;
			for(String table : tables){
				// The ID column for each table: RELATIONSHIPID for AM_PARENTCHILDMAPPER,
				// RESOURCEID for AM_ManagedObject, and ID for Alert and Event.
				tableID = "AM_PARENTCHILDMAPPER".equalsIgnoreCase(table)?"RELATIONSHIPID":("AM_ManagedObject".equalsIgnoreCase(table)?"RESOURCEID":"ID");
				maxID = DBUtil.getSingleDataFromDB("select max("+tableID+") from "+table);
				// A table with no rows yields a null maximum and gets no entry at all, not even a
				// clear one.
				if (maxID == null) {
					continue;
				}
				if ("AM_PARENTCHILDMAPPER".equals(table)) {
					// Each table gets one block of IDs from EnterpriseUtil.RANGE * index upward,
					// and this gives how much of that block is used, as a whole percent.
					// AM_PARENTCHILDMAPPER gets a block five times as wide. For example, with
					// RANGE 10,000,000, index 2 and max RESOURCEID 29,900,000, the result is
					// (29,900,000 - 20,000,000) * 100 / 10,000,000 = 99, which is CRITICAL.
					// subtractExact throws on long overflow. That lands in the outer catch and
					// ends the loop for all later tables. A table with no rows is skipped above.
					threshold = Math.subtractExact(Long.parseLong(maxID), ((long)EnterpriseUtil.RANGE * index * 5))*100/(EnterpriseUtil.RANGE * 5);
				}else {
					// Integer division truncates, so a block that is 98.9 percent used yields 98,
					// which is below the fixed critical value of 99.
					threshold = Math.subtractExact(Long.parseLong(maxID), ((long)EnterpriseUtil.RANGE * index))*100/(EnterpriseUtil.RANGE);
				}				
				// Critical is tested first, then the configured warning value. With
				// criticalThreshold "80", a threshold of 85 gives WARNING and 75 gives CLEAR. A
				// non-numeric criticalThreshold throws here into the outer catch, ending the check
				// with only the entries already added.
				status = critical<=threshold?"CRITICAL":Integer.parseInt(criticalThreshold.trim())<=threshold?"WARNING":"CLEAR";
				log(TEST," checkIDOutOfRange : "+table+" maxID :"+maxID+" status : "+status+" threshold : "+threshold+" status : "+status+" criticalThreshold : "+criticalThreshold+" synchStatus : "+synchStatus);
				
				if("CRITICAL".equalsIgnoreCase(status)){
					String supportMailID = UserUtil.getSupportMailID();
					String productName = OEMUtil.getOEMString("product.name");
					// AM_ManagedObject gets a message with the table and the support mail ID. The
					// other tables get a message that also names the product from OEMUtil.
					description = "AM_ManagedObject".equals(table)?FormatUtil.getString("am.webclient.diagnostic.idoutofrange.message", new Object[]{table,supportMailID}):FormatUtil.getString("am.webclient.diagnostic.idoutofrange.message.alerttable", new Object[]{table,productName,supportMailID});
					// Each entry key is IDOUTOFRANGE_ plus the table name, so every table has its
					// own entry. The critical entry carries code 1.
					diagData.add(SelfDiagnosticUtil.constructDiagData("IDOUTOFRANGE_"+table, description, description, 1,System.currentTimeMillis(), null, null));
					
					//A managed server with sync enabled asks the admin server to disable its sync
					if(EnterpriseUtil.isManagedServer() && synchStatus){
						sendDisableSynch = true;
					}
					
					// A critical alert, event or mapper table only adds its own entry, and the
					// loop moves on to the next table.
					if(!"AM_ManagedObject".equals(table))continue;
				
					// Starts at 1 to skip AM_ManagedObject itself. It adds a code 5 entry for each
					// remaining table, with text naming both tables, and then the loop stops.
					for(int i = 1; i < tables.size(); i++){
						description = FormatUtil.getString("am.webclient.diagnostic.idoutofrange.message.clear.alerttable", new Object[]{table,tables.get(i)});
						diagData.add(SelfDiagnosticUtil.constructDiagData("IDOUTOFRANGE_"+tables.get(i), description, description, 5,System.currentTimeMillis(), null, null));
					}
					
					break;
				}
				else if("WARNING".equalsIgnoreCase(status)){
					// The warning text receives the table, the used percentage, the configured
					// value and the remaining percentage. At 85 percent used it shows 15 left.
					// Code 4.
					description = FormatUtil.getString("am.webclient.diagnostic.idsinwarningrange.message", new Object[]{table,threshold,criticalThreshold,100-threshold});
					diagData.add(SelfDiagnosticUtil.constructDiagData("IDOUTOFRANGE_"+table, description, description, 4,System.currentTimeMillis(), null, null));
				}
				else if("CLEAR".equalsIgnoreCase(status)){
					description = FormatUtil.getString("am.webclient.diagnostic.idsinclearrange.message", new Object[]{table});
					diagData.add(SelfDiagnosticUtil.constructDiagData("IDOUTOFRANGE_"+table, description, description, 5,System.currentTimeMillis(), null, null));
				}
				
			}
			
			// The request is sent at most once per run, after all tables, even if several tables
			// were critical.
			if(sendDisableSynch){
				String requestUri = "/AppManager/json/ApmAdminServices/syncDisableforManagedserver";
				Map<String,String> paramMap = new HashMap<>();
				paramMap.put("syncdisable", "false");
				// The range sent is the start of this server's block, RANGE times index, as a
				// string.
				paramMap.put("ALLOTED_GLOBAL_RANGE",EnterpriseUtil.RANGE * index+"");
				// A failed request is logged and swallowed, so the entries already built are still
				// returned.
				try {
					new EnterpriseConnectionUtil().initializeConnection(requestUri, paramMap).getCentralServerResponse();
				}catch (Exception e) {e.printStackTrace();
	            log(ERROR, "Exception occured while disabling managed server sync | Error msg - "+e.getMessage());
	         }
			}
			
			log(TEST, "------ End of checkIDOutOfRange ------ ");	
		}catch (Exception ex){
			ex.printStackTrace();
			log(ERROR, "Exception occured while checking resourceid range | Error msg - "+ex.getMessage());
		}
		return diagData;	
	}
	
	/**
	 * This method calculates the number of monitors whose data collection time reached or exceeded the configured poll interval.
	 * @param diagnostic
	 * @param diagnosticName
	 * @param thresholdType
	 * @param criticalThreshold
	 * @throws Exception
	 */
	public Vector<DiagnosticsData> checkDCExceedPollInt(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception{
		log(TEST, "------ DC Exceed PollInterval Check started------ ");
		Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
		Vector<Integer> dcExceedMonitors = new Vector<Integer>();
		try{
			// Keys are the monitors to examine. Values are compared with the poll interval times
			// 1000 and are printed divided by 1000, so they are treated as milliseconds.
			HashMap<Integer, Long> resIdTime = Constants.getDCDelayResids();
			Vector<Integer> resids = new Vector<>(resIdTime.keySet());
			log(TEST,"DC Exceed pollinterval resourceids count = "+(resids.size()) + (" resIdTime count = "+(resIdTime.size())) + (" resIdTime = "+resIdTime));
			// Only monitors for which getMonitorPollInterval returns an interval are checked.
			// Other keys of the map are dropped.
			LinkedHashMap<Integer,Integer> pollIntervals = DiagnosticsAPIUtil.getMonitorPollInterval(resids);
			log(TEST, "Monitors taken for DC Exceed Poll check = "+pollIntervals.size()+" pollIntervals = "+pollIntervals);
			Iterator<Integer>  it = pollIntervals.keySet().iterator();
			long pollTime=0, dcTime=0;
			StringBuilder dcExceedMsg = new StringBuilder();
			while(it.hasNext()){
				int resId = it.next();
				int pollInterval = pollIntervals.get(resId);
				// Converts the poll interval from seconds to milliseconds, so 300 becomes 300,000.
				pollTime = Integer.toUnsignedLong(pollInterval*1000);
				// A monitor with no recorded time counts as 0, which is below any positive poll
				// time.
				dcTime = (resIdTime != null && resIdTime.get(resId) != null) ? resIdTime.get(resId) : 0;
				// Reaching the interval exactly counts as exceeding it. For example, 320,000 ms
				// against 300 seconds appends "Name (320>300 secs), " with the display name
				// HTML-encoded.
				if(dcTime >=  pollTime){
					dcExceedMsg.append(AMSecurityUtil.encodeHTML(DBUtil.getDisplaynameforResourceID(String.valueOf(resId)))).append(" (").append(dcTime/1000).append(">").append(pollInterval).append(" secs), ");
					log(TEST, "Resourceid = "+resId + " DataCollection Time(secs) = "+dcTime/1000 + " Poll Interval(secs) = "+pollInterval);
					dcExceedMonitors.add(resId);
				}
			}
			int dcExceedSize = dcExceedMonitors.size();
			log(TEST, "DC Exceed PollInterval monitors count =  "+dcExceedSize);
			String description = null;
			if(dcExceedSize > 0){
				HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynames(dcExceedMonitors);
				String message = FormatUtil.getString("am.webclient.diagnostic.dcexceedpollint.failure.message");
				log(TEST, "DC Exceed PollInterval monitors =  "+displayNames);
				// The substring drops the trailing ", " after the last item. This branch runs only
				// when at least one item was appended, so the builder holds at least two
				// characters.
				description = FormatUtil.getString("am.webclient.diagnostic.dcexceedpollint.failure.description", new String[]{DiagnosticsAPIUtil.getDisplaynameString(displayNames),dcExceedMsg.toString().substring(0, dcExceedMsg.length()-2)});
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"DCEXCEEDPOLLINT", message,description,1,System.currentTimeMillis(),null,null));
			}else{
				String message = FormatUtil.getString("am.webclient.diagnostic.dcexceedpollint.success.message");
				// The success entry uses "-" as its description.
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"DCEXCEEDPOLLINT", message,"-",5,System.currentTimeMillis(),null,null));
			}
			log(TEST, "--------- End of DC Exceed PollInterval Check ---------");
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return diagData;
	}
	
	/**
	 * Lists the monitors whose child monitor count exceeds the critical threshold, grouped by monitor type.
	 */
	public Vector<DiagnosticsData> checkChildMOUsage(AbstractDiagnosticTool diagnostic, String diagnosticName, String thresholdType, String criticalThreshold, int consecPollsCount) throws Exception{
		log(TEST, "------ CHILDMOUSAGE Check started------ ");
		Vector<DiagnosticsData> diagData = new Vector<DiagnosticsData>();
		Statement stmt = null, stmt1 = null;
		ResultSet rs = null, rs1 = null;
		Map<String, String> childMOCount;
		
		try{
			// This statement runs the summary query. It and its result set are closed in the
			// finally at the end of the method.
			stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			Vector childMOMonitors = new Vector();
			String resId = null, resourceType = null, childMO = null, childMonitor = null, query = null, tableMOQuery = null, childMonitorQuery = null;
			childMOCount = new HashMap<String, String>();
			String commDelim = ", ";
			// The critical value must be an integer. Otherwise parseInt throws into the outer
			// catch and the method returns no entry.
			int moCount = 0, secondaryMOCount = 0, tmoCount = 0, sTmoCount = 0, tabularMOCount = 0, criticalCount = Integer.parseInt(criticalThreshold);
			
			// For each monitor except those of type HAI, Network and Node, this returns four child
			// counts: direct children in AM_ManagedObject and in AM_Secondary_ManagedObject, plus
			// third-level counts from the nested joins. Each RIGHT JOIN with WHERE MT.RESOURCETYPE
			// IS NULL keeps only child rows whose TYPE has no row in AM_ManagedResourceType. The
			// LEFT JOINs give NULL counts to monitors without such children.
			query = "SELECT MO.RESOURCEID, MO.DISPLAYNAME, MT.DISPLAYNAME AS MONITORTYPE, MT.RESOURCETYPE, CM.MOCOUNT, SCM.SecondaryMOCOUNT, CTM.THIRDMOCOUNT, SCTM.SecondaryThirdMOCOUNT FROM AM_ManagedObject MO "
					+ "INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE "
					+ "Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS MOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID) AS CM ON CM.PARENTID=MO.RESOURCEID "
					+ "Left JOIN (SELECT CT2.PARENTID, COUNT(*) AS SecondaryMOCOUNT FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL GROUP BY CT2.PARENTID ) AS SCM ON SCM.PARENTID=MO.RESOURCEID "
					+ "LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS THIRDMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID GROUP BY PTMO.PARENTID) AS CTM ON CTM.PARENTID=MO.RESOURCEID "
					+ "LEFT JOIN (SELECT PTMO.PARENTID, COUNT(*) AS SecondaryThirdMOCOUNT FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID GROUP BY PTMO.PARENTID) AS SCTM ON SCTM.PARENTID=MO.RESOURCEID "
					+ "WHERE MO.TYPE NOT IN ('HAI','Network','Node')";
			
			log(TEST, "checkChildMOUsage: query = "+ query);		
			
			try {
				rs = stmt.executeQuery(query);
				while(rs.next()){
					// A failure on one row is printed, and the loop goes on to the next monitor.
					try {
						resId = rs.getString("RESOURCEID");
						resourceType = rs.getString("RESOURCETYPE");
						// NULL counts from the LEFT JOINs become 0.
						moCount = rs.getString("MOCOUNT") != null ? Integer.parseInt(rs.getString("MOCOUNT")) : 0;
						secondaryMOCount = rs.getString("SecondaryMOCOUNT") != null ? Integer.parseInt(rs.getString("SecondaryMOCOUNT")) : 0;
						tmoCount = rs.getString("THIRDMOCOUNT") != null ? Integer.parseInt(rs.getString("THIRDMOCOUNT")) : 0;
						sTmoCount = rs.getString("SecondaryThirdMOCOUNT") != null ? Integer.parseInt(rs.getString("SecondaryThirdMOCOUNT")) : 0;
						  
						// For VMWare ESX/ESXi only the two direct counts are added, and
						// third-level counts are left out.
						if(!"VMWare ESX/ESXi".equals(resourceType)) {
							tabularMOCount = (moCount+secondaryMOCount+tmoCount+sTmoCount);
						}else {
							tabularMOCount = (moCount+secondaryMOCount);
						} 
						
							// A monitor is flagged only when its total is strictly above the
							// critical value, for example 501 against 500.
							if(tabularMOCount > 0 && tabularMOCount > criticalCount){
								childMO = rs.getString("DISPLAYNAME").trim().replaceAll("\\s+"," ");
								childMonitor = FormatUtil.getString(rs.getString("MONITORTYPE")).trim().replaceAll("\\s+"," ");
								// Items for QueryMonitor monitors are labelled as rows.
								final String qmRowMsg = "QueryMonitor".equals(resourceType)?" rows":"";
								String tableName;
								int childCount;
								ArrayList<String> monitorTableList = new ArrayList<>(), childMonitorList = new ArrayList<>();
								String monitorType = null;
								Long resourceId = Long.parseLong(resId);
								// Breaks the flagged monitor's children down by type, with
								// third-level types suffixed " (Third level)", largest count
								// first. In MessageFormat a doubled single quote yields one
								// literal quote, so the SQL gets ' (Third level)'. The ID is
								// passed as a String so MessageFormat inserts it without locale
								// number grouping.
								tableMOQuery = MessageFormat.format("SELECT CT.TABLENAME, CT.MOCOUNT  FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT MO.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where PCM.PARENTID={0} GROUP BY MO.TYPE) AS CT ON CT.TABLENAME=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL "
										+ " union SELECT Concat(CTMO.TYPE , '' (Third level)'') AS TABLENAME, COUNT(*) AS MOCOUNT  FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID, TMO.TYPE FROM AM_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID, CT2.TYPE FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL ) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID WHERE PTMO.PARENTID = {0} GROUP BY PTMO.PARENTID,CTMO.TYPE "
										+ "UNION ALL SELECT CT.TABLENAME, CT.MOCOUNT  FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT MO.TYPE AS TABLENAME, COUNT(*) AS MOCOUNT FROM AM_PARENTCHILDMAPPER PCM INNER JOIN AM_Secondary_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where PCM.PARENTID={0} GROUP BY MO.TYPE) AS CT ON CT.TABLENAME=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL "
										+ " union SELECT Concat(CTMO.TYPE , '' (Third level)'') AS TABLENAME, COUNT(*) AS MOCOUNT  FROM AM_PARENTCHILDMAPPER AS PTMO RIGHT JOIN (SELECT TMO.PARENTID AS TABLEID, TMO.TYPE FROM AM_Secondary_ManagedObject MO INNER JOIN AM_ManagedResourceType MT ON MO.TYPE= MT.RESOURCETYPE RIGHT JOIN (SELECT CT2.PARENTID, CT2.TYPE FROM AM_ManagedResourceType MT RIGHT JOIN (SELECT PCM2.PARENTID,MO2.TYPE FROM AM_PARENTCHILDMAPPER PCM2 INNER JOIN AM_Secondary_ManagedObject MO2 ON MO2.RESOURCEID=PCM2.CHILDID ) AS CT2 on CT2.TYPE=MT.RESOURCETYPE WHERE MT.RESOURCETYPE IS NULL ) AS TMO ON TMO.PARENTID = MO.RESOURCEID  WHERE MO.RESOURCEID IS NULL ) AS CTMO ON PTMO.CHILDID = CTMO.TABLEID WHERE PTMO.PARENTID = {0} GROUP BY PTMO.PARENTID,CTMO.TYPE "
										+ "ORDER BY MOCOUNT DESC", String.valueOf(resourceId));
								
								// Counts children whose type is registered in
								// AM_ManagedResourceType, grouped by the type's display name.
								childMonitorQuery = MessageFormat.format("SELECT MT.DISPLAYNAME  AS CHILDMONITOR , COUNT(*) AS CHILDCOUNT FROM AM_ManagedResourceType MT, AM_PARENTCHILDMAPPER PCM INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID=PCM.CHILDID where MT.RESOURCETYPE=MO.TYPE and PCM.PARENTID={0} GROUP BY MT.DISPLAYNAME ORDER BY CHILDCOUNT DESC", String.valueOf(resourceId));
								
								monitorType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resId));
								// A new statement is opened for each of the two sub-queries, and
								// each is closed in its own finally block before the next is
								// opened.
								stmt1 = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
								try {
									rs1 = stmt1.executeQuery(tableMOQuery);
									while(rs1.next()){
										try {
											tableName = rs1.getString("TABLENAME");
											childCount = rs1.getString("MOCOUNT") != null ? Integer.parseInt(rs1.getString("MOCOUNT")) : 0;
											
											// Only types above the critical value are listed.
											if(childCount > criticalCount){
												// Strips the monitor's type prefix or a SCRIPT_
												// prefix, then the _ROW suffix. With monitor type
												// "ABC", "ABC_SESSIONS_ROW" becomes "SESSIONS" and
												// "ABC_SESSIONS_ROW (Third level)" becomes "SESSIONS
												// (Third level)".
												tableName = tableName.startsWith(monitorType+"_")?tableName.replaceAll(monitorType+"_", ""):(tableName.startsWith("SCRIPT_")?tableName.replaceAll("SCRIPT_", ""):tableName);
												tableName = tableName.endsWith("_ROW")?tableName.replaceAll("_ROW", ""):tableName.endsWith("_ROW (Third level)")? tableName.replace("_ROW (Third level)", " (Third level)"): tableName;
											
												// Items look like "SESSIONS(620)", or "SESSIONS(620
												// rows)" for QueryMonitor.
												monitorTableList.add(tableName +"("+childCount+qmRowMsg+")");
											}
											
										} catch(Exception ex) {
											ex.printStackTrace();
										}
									}
								}catch (Exception ex){
									ex.printStackTrace();
								}finally{
									try{
										if(rs1!=null){
											rs1.close();
										}
									}catch (Exception e ) {}
									
									try{
										if(stmt1!=null){
											stmt1.close();
										}
									}catch (Exception e ) {}
								}
								
								stmt1 = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
								try {
									rs1 = stmt1.executeQuery(childMonitorQuery);
									while(rs1.next()){
										try {
											String childMoName = rs1.getString("CHILDMONITOR");
											int childMoCount = rs1.getString("CHILDCOUNT") != null ? Integer.parseInt(rs1.getString("CHILDCOUNT")) : 0;
											
											if(childMoCount > criticalCount){
												childMonitorList.add(childMoName +"("+childMoCount+qmRowMsg+")");
											}
											
										} catch(Exception ex) {
											ex.printStackTrace();
										}
									}
								}catch (Exception ex){
									ex.printStackTrace();
								}finally{
									try{
										if(rs1!=null){
											rs1.close();
										}
									}catch (Exception e ) {}
									
									try{
										if(stmt1!=null){
											stmt1.close();
										}
									}catch (Exception e ) {}
								}
								
								log(TEST, "checkChildMOUsage: monitorTableList = "+ monitorTableList +" childMonitorList = "+childMonitorList);
								// A monitor whose total passed the threshold but which has no
								// single type above the critical value is not reported.
								if((monitorTableList.size() > 0) || (childMonitorList.size() > 0)) {
									childMOMonitors.add(resId);
									
									ArrayList<String> childMOList = new ArrayList<>();
									// The per-type table list is preferred. The registered child
									// monitor list is used only when the table list is empty.
									childMOList.addAll(monitorTableList.size() > 0? monitorTableList :childMonitorList);
									
									// Builds a string such as "Name [A(620), B(540)]", with the
									// monitor name HTML-encoded.
									StringBuilder childMOStr = new StringBuilder(AMSecurityUtil.encodeHTML(childMO));
									
									childMOStr.append(" [").append(String.join(commDelim, childMOList)).append("]"); 
									
									// Groups by resource type. The first monitor of a type creates
									// the entry, and later ones are appended after ", ".
									if((childMOCount.isEmpty()) || (childMOCount != null && !childMOCount.containsKey(resourceType))) {
										childMOCount.put(resourceType, childMOStr.toString());
									}else if(childMOCount != null && childMOCount.containsKey(resourceType)) {
										childMOCount.put(resourceType, childMOCount.get(resourceType)+commDelim+childMOStr.toString());
									} 
								}
								log(TEST, "checkChildMOUsage: childMOCount = "+ childMOCount +" childMOMonitors = "+childMOMonitors);
							}
						
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			
			int childMOSize =   childMOMonitors.size();
			log(TEST, "checkChildMOUsage: childMOCount = "+childMOSize+" childMO = "+childMOCount);
			if(childMOSize>0){
				// Types in this list, plus the comma-separated types in Constants.serverResTypes,
				// go to the performance polling section even without a performance data collection
				// map.
				ArrayList perfTypes = new ArrayList(Arrays.asList("MSSQL-DB-server","QueryMonitor","Script Monitor","WEBLOGIC-server"));
				perfTypes.addAll(new ArrayList(Arrays.asList((Constants.serverResTypes).split(","))));
				HashMap<String,String> displayNames = DiagnosticsAPIUtil.getMultipleDisplaynames(childMOMonitors);
				String message = FormatUtil.getString("am.webclient.diagnostic.childmousage.failure.message", new String[]{criticalThreshold});
				StringBuilder descMoDet = new StringBuilder("");
				StringBuilder descMoPerf = new StringBuilder("");
				StringBuilder descMoOpt = new StringBuilder("");
				Iterator<String> it = childMOCount.keySet().iterator();
				while(it.hasNext()){
					String parentType = it.next();
					String childTypeVal = childMOCount.get(parentType);
					// A type with neither a performance data collection map nor a place in
					// perfTypes goes to the optimize section; all other types go to the configure
					// section. The groups come from a HashMap, so their order is not fixed.
					LinkedHashMap perfDCMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(parentType);
					log(TEST, "parentType::" + parentType + " perfTypes::" + perfTypes);
					if(perfDCMap == null && !perfTypes.contains(parentType)){
						descMoOpt.append("<b>").append(parentType).append("</b>").append(" ==>> ").append(childTypeVal).append("<br /><br />");
					}else{
						log(TEST, "parentType::" + parentType + " perfDCMap::" + perfDCMap);
						descMoPerf.append("<b>").append(parentType).append("</b>").append(" ==>> ").append(childTypeVal).append("<br /><br />");
					}
				}
				
				if(descMoOpt.length()>0){
					// The optimize section comes first and the configure section second, each
					// preceded by its localized heading.
					descMoDet.append(FormatUtil.getString("am.webclient.diagnostic.childmousage.optimize.perfpoll")).append(descMoOpt);
				}
				if(descMoPerf.length()>0){
					descMoDet.append(FormatUtil.getString("am.webclient.diagnostic.childmousage.config.perfpoll")).append(descMoPerf);
				}
				
				// The description arguments are the flagged monitor names and the grouped details.
				// If both sections are empty, it falls back to the map's own text.
				String description = FormatUtil.getString("am.webclient.diagnostic.childmousage.failure.description", new String[]{DiagnosticsAPIUtil.getDisplaynameString(displayNames),(descMoDet.length() > 0?descMoDet.toString():childMOCount.toString()) });
	
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"CHILDMOUSAGE", message, description, 1, System.currentTimeMillis(), null, null));
			}else{
				String message = FormatUtil.getString("am.webclient.diagnostic.childmousage.success.message");
				diagData.add(SelfDiagnosticUtil.constructDiagData(diagnosticName+"_"+"CHILDMOUSAGE", message,"-",5,System.currentTimeMillis(),null,null));
			}
			log(TEST, "--------- End of CHILDMOUSAGE ---------");
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			try{
				if(rs!=null){
					rs.close();
				}
			}catch (Exception e ) {}
			
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch (Exception e ) {}
		}
		
		return diagData;
	}
}
