package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gathers archived performance data for the anomaly dashboard, builds the related
 * query results, and runs the anomaly steps.
 */
public class ReportDataUtilities {

	/**
	 * Builds the anomaly dashboard data for every archived table named as a key of firstlevelmap.
	 * On success the returned list holds eight maps in a fixed order: attribute rows per resource,
	 * resources per type, last-hour chart series, segment chart series, attribute id mapping,
	 * seven-hour averages, preliminary anomalies and formatted anomaly ids. Callers read them by
	 * position. Any exception is printed and whatever was added so far is returned, which can be
	 * an empty list.
	 */
	public static List getArchivedDataValues(Map firstlevelmap, String allResourceIds, Map datatablemap, long[] timestamps, String iscustom) {
		List data = new ArrayList();
		AMConnectionPool db = AMConnectionPool.getInstance();
		List valueList = null;
		Map attributeValueMapping = new HashMap();
		Map twelveMap = new HashMap();
		Map sevenMap = new HashMap();
		Map sdMap = new HashMap();
		Map sdResMap = new HashMap();
		Map resourceIdVsAttributeId = new HashMap();
		Map tempWindowsAttributeidMapping = new HashMap();
		List attRes = null;
		// This is never set to true here, so every isCustomTime branch below is skipped and the
		// default queries always run.
		boolean isCustomTime=false;
		List onlyids = new ArrayList();
		// 7*24*60*60*1000 is 604800000 ms. That fits in an int, so the int arithmetic does not
		// overflow before widening to long.
		long sevendays = 7*24*60*60*1000;
		ResultSet rs = null;
		try {
			Collection firstCollection = firstlevelmap.keySet();
			Iterator firstIterator = firstCollection.iterator();
			while(firstIterator.hasNext()) {
				String archivedTableName = firstIterator.next().toString();
				List firstVector = (List)firstlevelmap.get(archivedTableName);
				List onlyAttributeids = new ArrayList();
				List onlyWinodwsAttributeids = new ArrayList();
				boolean isWinodws = false;
				List resList = null;
				for(int i=0;i<firstVector.size();i++) {
					List row = (List)firstVector.get(i);
					String attributeId = row.get(0).toString();
					if(attributeId.indexOf("@")!=-1) {
						isWinodws = true;
						String[] parts = attributeId.split("@");
						for(int j=0;j<parts.length;j++) {
							String part = parts[j];
							onlyAttributeids.add(part);
							// For a compound id such as "5@6", every row after the first gets its
							// first part marked with a leading "#". The hash-joined list then
							// separates compound groups, and the row matching below splits on that
							// "#".
							if(i > 0 && j==0) {
								part = "#"+part;
							}
							onlyWinodwsAttributeids.add(part);
						}
					} else {
						onlyAttributeids.add(attributeId);
						onlyWinodwsAttributeids.add(attributeId);
					}
					String resourceId = row.get(1).toString();
					String monitor = row.get(2).toString();
					String dataTable = row.get(3).toString();
					String valueColumn = row.get(4).toString();
					String attributecolumn = row.get(5).toString();
					String collectiontimeColumn  = row.get(6).toString();
					// The key joins the attribute id, the three column names and the table with
					// "#". It is appended to datatablemap under the data table, so the caller's
					// map is changed in place, and repeated calls keep appending.
					String attributeIDPlusColumn = attributeId+"#"+valueColumn+"#"+attributecolumn+"#"+collectiontimeColumn+"#"+ archivedTableName;
					if(!datatablemap.containsKey(dataTable)) {
						valueList = new ArrayList();
					} else {
						valueList = (List)datatablemap.get(dataTable);
					}
					valueList.add(attributeIDPlusColumn);
					datatablemap.put(dataTable,valueList);
				}
				String allAttributeid = getCommaSeparatedIds(onlyAttributeids);
				String allWinodwsAttributeid = getHashSeparatedIds(onlyWinodwsAttributeids);
				String tempWindowsAttributeID = allWinodwsAttributeid;
				String replaceparam = DBQueryUtil.getHourForDifferentBackend();
				
				// Parentheses are stripped and the ids are passed through getLongArrayasString
				// before being wrapped again. The query concatenates these lists directly into
				// SQL.
				allAttributeid = allAttributeid.replaceAll("[()]","");
				allAttributeid = AMSecurityUtil.getLongArrayasString(allAttributeid);
				allAttributeid = "("+allAttributeid+")";
				// allResourceIds is reassigned on each table iteration. Stripping the parentheses
				// first keeps repeated wrapping from nesting them.
				allResourceIds = allResourceIds.replaceAll("[()]","");
				allResourceIds = AMSecurityUtil.getLongArrayasString(allResourceIds);
				allResourceIds = "("+allResourceIds+")";
				
				String query = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and "+
				replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[1]+					
				" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
				if(isCustomTime ) {
					if(timestamps[8] > 12){
						query="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
						" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid  and "+
						"DURATION=4 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+					
						" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
					}else{
						query="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
						" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and  "+
						replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[1]+					
						" group by AM_ManagedObject.DISPLAYNAME,AM_ATTRIBUTES.ATTRIBUTEID,resid,(TOTAL/TOTALCOUNT),AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME order by AM_ATTRIBUTES.resourcetype";
						
					}
				}
				AMLog.debug("*************the query for the Last 7 Days in Archived data values for Anomaly dashboard view  is ======>"+query);
				rs = db.executeQueryStmt(query);
				List onlyResIds = null;
				while(rs.next()) {
					String resid = rs.getString("RESID");
					// This resets to the full hash-joined list for each row, because the matching
					// below narrows allWinodwsAttributeid to one candidate.
					allWinodwsAttributeid = tempWindowsAttributeID;
					String attid = rs.getString("ATTRIBUTEID");
					String resourcetype = rs.getString("resourcetype");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					List a1 = new ArrayList();
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							a1.add(allWinodwsAttributeid);
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							// The loop scans every "#" part and keeps the last one containing
							// attid as a substring. With ids like "1" and "12", the match can land
							// on the wrong part. An empty part, from a leading "#", would throw in
							// substring.
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								// This drops a trailing "@" left by joining the parts of a
								// compound id.
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
								}
							}
							allWinodwsAttributeid = compareid;
							a1.add(compareid);
						}
					} else {
						a1.add(attid);
					}
					// Each entry starts as [attribute id, resource name, average]. The last-hour
					// pass appends further averages to these same lists.
					a1.add(resname);
					a1.add(avgval);
					if(!attributeValueMapping.containsKey(resid)) {
						resList = new ArrayList();
					} else {
						resList = (List)attributeValueMapping.get(resid);
					}
					resList.add(a1);
					attributeValueMapping.put(resid,resList);
					if(!resourceIdVsAttributeId.containsKey(resourcetype)) {
						onlyResIds = new ArrayList();
						resourceIdVsAttributeId.put(resourcetype,onlyResIds);
					} else {
						onlyResIds = (List)resourceIdVsAttributeId.get(resourcetype);
					}
					// The resource id is added once per result row, so a resource type can list
					// the same resid many times.
					onlyResIds.add(resid);
				}
				db.closeResultSet(rs);
				String lastonehourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
				"DURATION=1 and ARCHIVEDTIME >="+timestamps[4]+" and ARCHIVEDTIME <="+timestamps[5]+
				" group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
				if(isCustomTime) {
					lastonehourQuery="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
					"DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					" group by RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT),AM_ManagedObject.DISPLAYNAME  order by AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME desc";
				}
				AMLog.debug("***********the last 1 hour Query in Archived data values for Anomaly dashboard view is=========>"+lastonehourQuery);
				rs = db.executeQueryStmt(lastonehourQuery);
				while(rs.next()) {
					allWinodwsAttributeid = tempWindowsAttributeID;
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					
					// A resid absent from the first pass gets a fresh list that stays empty. The
					// new list is still stored, so the map gains a key with no entries.
					if(!attributeValueMapping.containsKey(resid)) {
						resList = new ArrayList();
					} else {
						resList = (List)attributeValueMapping.get(resid);
					}
					List firstEntry = null;
					String aid = null;
					String attrValue = null;
					// Every matching entry of the resource receives the current row's average.
					// Rows come in descending ARCHIVEDTIME order within a resource type, so
					// appended values run newest first.
					for(int i=0;i<resList.size();i++) {
						firstEntry = (List)resList.get(i);
						aid = firstEntry.get(0).toString();
						String attname = firstEntry.get(1).toString();
						attrValue = "-";
						if(firstEntry.get(2) != null) {
							attrValue = firstEntry.get(2).toString();
						}
						if(isWinodws) {
							// When the joined id list holds no "#" or "@", nothing is appended for
							// Windows-style ids.
							if(allWinodwsAttributeid.indexOf("#") != -1 || allWinodwsAttributeid.indexOf("@") != -1) {
								String[] hashParts = allWinodwsAttributeid.split("#");
								String arrayelem = null;
								String lastchar = null;
								String candidate = null;
								String compareid = aid;
								for(int j=0;j<hashParts.length;j++) {
									arrayelem = hashParts[j];
									lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
									if("@".equals(lastchar)) {
										candidate = arrayelem.substring(0,arrayelem.length()-1);
									} else {
										candidate = arrayelem;
									}
									if(candidate.indexOf(attid) != -1) {
										compareid = candidate;
									}
								}
								if(aid.equals(compareid)) {
									firstEntry.add(avgval);
								}
							}
						} else {
							if(aid.equals(attid)){
								firstEntry.add(avgval);
							}
						}
						
					}
					attributeValueMapping.put(resid,resList);
					
				}
				db.closeResultSet(rs);
				String twelveHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
				"DURATION=1 and ARCHIVEDTIME >="+timestamps[4]+" and ARCHIVEDTIME <="+timestamps[5]+
				" order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";
				if(isCustomTime) {
					twelveHourQuery="select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid  and AM_ManagedObject.resourceid=resid and  "+
					"DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					" order by AM_ATTRIBUTES.resourcetype,AM_ATTRIBUTES.Attributeid,ARCHIVEDTIME desc";
				}
				AMLog.debug("***********the last 12 hour Query for GRAPH in Archived data values for Anomaly dashboard view is=========>"+twelveHourQuery);
				rs = db.executeQueryStmt(twelveHourQuery);
				List dataList = null;
				while(rs.next()) {
					allWinodwsAttributeid = tempWindowsAttributeID;
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
					String atime = rs.getString("ARCHIVEDTIME");
					String avgval = "-";
					if(rs.getString("AVG") != null) {
						// Chart points are stored as "time#average". A null average stores only
						// "-", with no time.
						avgval = atime+"#"+rs.getString("AVG");
					}
					
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							 // The first attribute id seen wins for each key. Later rows never
							 // overwrite it.
							 if(!tempWindowsAttributeidMapping.containsKey(allWinodwsAttributeid)) {
								tempWindowsAttributeidMapping.put(allWinodwsAttributeid,attid);
							 }
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
									if(!tempWindowsAttributeidMapping.containsKey(compareid)) {
										tempWindowsAttributeidMapping.put(compareid,attid);
									}
								}
							}
						}
					} else {
						if(!tempWindowsAttributeidMapping.containsKey(attid)) {
							tempWindowsAttributeidMapping.put(attid,attid);
						}
					}
					
					if(!twelveMap.containsKey(resid+"#"+attid)) {
						dataList = new ArrayList();
					} else {
						dataList = (List)twelveMap.get(resid+"#"+attid);
					}
					dataList.add(avgval);
					twelveMap.put(resid+"#"+attid,dataList);
				}
				db.closeResultSet(rs);
                                
				String segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
				" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
				".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and  "+
				replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[2]+" and ARCHIVEDTIME <="+timestamps[3]+
				"  order by AM_ATTRIBUTES.resourcetype";
				if(isCustomTime) {
                                    if(timestamps[8] > 12){
				    segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
					" and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
					".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid  and "+
					"DURATION=4 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
					"  order by AM_ATTRIBUTES.resourcetype";

                                }else{
                                    segmentHourQuery = "select AM_ManagedObject.DISPLAYNAME AS  DISPLAYNAME,RESID,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.resourcetype,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+",AM_ManagedObject,AM_ATTRIBUTES  where RESID IN "+allResourceIds+
                                     " and "+archivedTableName+".ATTRIBUTEID IN "+allAttributeid+" and "+archivedTableName+
                                     ".ATTRIBUTEID=AM_ATTRIBUTES.attributeid and AM_ManagedObject.resourceid=resid and "+
                                      replaceparam+"="+timestamps[0]+" and DURATION=1 and ARCHIVEDTIME >="+timestamps[1]+" and ARCHIVEDTIME <="+timestamps[3]+
                                      "  order by AM_ATTRIBUTES.resourcetype";
                                }
				}
				AMLog.debug("******the segement hour query in archived data value method  is ====>"+segmentHourQuery);
				rs = db.executeQueryStmt(segmentHourQuery);
				List segmentList = null;
				while(rs.next()) {
					String resid = rs.getString("RESID");
					String attid = rs.getString("ATTRIBUTEID");
					String resname = rs.getString("DISPLAYNAME");
					resname = EnterpriseUtil.decodeString(resname);
					String resourcetype = rs.getString("resourcetype");
				    String archivedtime = rs.getString("ARCHIVEDTIME");
				    String avgval = "-";
					if(rs.getString("AVG") != null) {
						avgval = rs.getString("AVG");
					}
					
					// allWinodwsAttributeid is not reset in this loop. It keeps whatever the
					// previous passes left it narrowed to.
					if(isWinodws) {
						if(allWinodwsAttributeid.indexOf("#") == -1 && allWinodwsAttributeid.indexOf("@") == -1) {
							 if(!tempWindowsAttributeidMapping.containsKey(allWinodwsAttributeid)) {
								tempWindowsAttributeidMapping.put(allWinodwsAttributeid,attid);
							 }
						} else {
							String[] hashParts = allWinodwsAttributeid.split("#");
							String arrayelem = null;
							String lastchar = null;
							String candidate = null;
							String compareid = attid;
							for(int i=0;i<hashParts.length;i++) {
								arrayelem = hashParts[i];
								lastchar = arrayelem.substring(arrayelem.length()-1,arrayelem.length());
								if("@".equals(lastchar)) {
									candidate = arrayelem.substring(0,arrayelem.length()-1);
								} else {
									candidate = arrayelem;
								}
								if(candidate.indexOf(attid) != -1) {
									compareid = candidate;
									if(!tempWindowsAttributeidMapping.containsKey(compareid)) {
										tempWindowsAttributeidMapping.put(compareid,attid);
									}
								}
							}
						}
					} else {
						if(!tempWindowsAttributeidMapping.containsKey(attid)) {
							tempWindowsAttributeidMapping.put(attid,attid);
						}
					}
					
					if(!sevenMap.containsKey(resid+"#"+attid)) {
						segmentList = new ArrayList();
					} else {
						segmentList = (List)sevenMap.get(resid+"#"+attid);
					}
					// Unlike the chart series above, a null average still keeps its time here, as
					// "time#-".
					String temp = archivedtime+"#"+avgval;
					segmentList.add(temp);
					sevenMap.put(resid+"#"+attid,segmentList);
				}
				db.closeResultSet(rs);
				
				// here the resource details for calculation of anomaly
				
				
					String sdQuery = "select RESID,ATTRIBUTEID,ARCHIVEDTIME,(TOTAL/TOTALCOUNT) as AVG from "+archivedTableName+" where RESID In "+allResourceIds+" and "+archivedTableName+".ATTRIBUTEID in "+allAttributeid+" and "+
					" DURATION=1 and ARCHIVEDTIME <="+timestamps[1]+"  and  ARCHIVEDTIME >="+(timestamps[1]-sevendays)+"  order by resid,attributeid,ARCHIVEDTIME,(TOTAL/TOTALCOUNT)";
					rs=db.executeQueryStmt(sdQuery);
					String resid1 = null;
					String attid1 = null;
					String archivedtime = null;
					String avgval = null;
					List sdDataList = null;
					while(rs.next()) {
                                                // The ids are normalized through parseLongtoStr so
                                                // the keys match the form used by the anomaly
                                                // helpers.
                                                resid1 = AMSecurityUtil.parseLongtoStr(rs.getString("RESID"));
                                                attid1 = AMSecurityUtil.parseLongtoStr(rs.getString("ATTRIBUTEID"));
						archivedtime = rs.getString("ARCHIVEDTIME");
					    avgval = "-";
						if(rs.getString("AVG") != null) {
							avgval = rs.getString("AVG");
						}
						
						if(!sdMap.containsKey(resid1+"#"+attid1)) {
							sdDataList = new ArrayList();
							// onlyids records each key once, in first-seen order, across all
							// tables.
							onlyids.add(resid1+"#"+attid1);
						} else {
							sdDataList = (List)sdMap.get(resid1+"#"+attid1);
						}
						sdDataList.add(avgval);
						sdMap.put(resid1+"#"+attid1,sdDataList);
					}
					db.closeResultSet(rs);
			}
			// The anomaly steps run once, after all tables, on the combined sdMap. The preliminary
			// check is anchored at timestamps[1].
			Map lastSevenHourMap = getLastSevenHourAverage(sdMap);
			Map firstAnomalyMap = getPreliminaryAnamoly(lastSevenHourMap,timestamps[1]);
			Map anomalyIds = getAnomalyResids(onlyids);
			Map anomalyResids = calculateAndAlert(anomalyIds);
			Map theFormat = getFormattedAnomalyIds(anomalyResids);
			data.add(attributeValueMapping);//resid vs [ attid,resource name,values]
			data.add(resourceIdVsAttributeId);//resource type vs resids
			data.add(twelveMap);//resid#attid vs values for chart
			data.add(sevenMap);//resid#attid vs values for chart
			data.add(tempWindowsAttributeidMapping);// attribute id vs attribute id
			data.add(lastSevenHourMap);
			data.add(firstAnomalyMap);
			data.add(theFormat);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				if(rs != null) {
					// Only the last result set's statement is closed here. Earlier ones were
					// closed in the loop through closeResultSet.
					db.closeStatement(rs);
				}
			} catch(Exception exception1) {}
		}
		return data;
	}

}
