package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class NewMonitorUtil {	
	
	/**
	 * Index 0 of argsDetailsList holds the argument names and index 6 maps each name to its
	 * default. An unknown name gives "".
	 */
	public static  String getDefaultValueForArgs(String paramName,ArrayList argsDetailsList){
		String defaultValue="";
		ArrayList<String> argsNameList=(ArrayList)argsDetailsList.get(0);
		HashMap<String,String> defaultValueList=(HashMap)argsDetailsList.get(6);
				
		int i=0;
		for(String argName:argsNameList){
			if(paramName.equals(argName)){
				defaultValue=defaultValueList.get(argName);
				break;
			}
			i++;
		}
		return defaultValue;
	}
	
	public static String getPortNameForConfType(String resourceType) {
		
		ArrayList<Properties> resourceTypeProps = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(resourceType);
		if(resourceTypeProps != null) {
			
			for(Properties props: resourceTypeProps) {
				String name = props.getProperty("Name");
				// The name is matched case-insensitively against "port" or "port no", and returned
				// in its configured spelling. A property set without Name throws here.
				if("port".equals(name.toLowerCase()) || "port no".equalsIgnoreCase(name.toLowerCase())) {
					return name;
				}
			}
		}
		
		return null;
	}
	
	public static ArrayList getListOfTablesToAlter(String monitorType,String tName){
		ArrayList tablesList=new ArrayList();
		try{
			ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
			// Daily monitor types get time units 0 to 7 with periodicity 2. Other types get 0 to 1
			// with periodicity 1. Because the loop bound is inclusive, that gives 8 or 2 table
			// names.
			int dcTablePeriod = (monTypesDaily !=null && monTypesDaily.contains(monitorType)) ? 7 : 1;
			int periodicity = (monTypesDaily !=null && monTypesDaily.contains(monitorType)) ? 2 : 1; 
			for(long timeunit=0;timeunit<=dcTablePeriod;timeunit++){
				String tableName="";
				// A blank or null table name selects the scalar tables.
				if(tName!=null && !tName.trim().equals("")){
					tableName=ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName,periodicity);
				}
				else{
					tableName=ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType,periodicity);
				}
				tablesList.add(tableName);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return tablesList;
	}
	
	/**
	 * Returns -1 when no row matches or the query fails. Only the first matching row is read.
	 */
	public static int  getResourceIdforResourceName(String type,String resourcename){
		PreparedStatement ps=null;
		ResultSet rs = null;
		int resourceid=-1;
		try{
			String qry="select resourceid from AM_ManagedObject where type=? and resourcename=?";
			ps=AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, type);
			ps.setString(2,resourcename );
			rs =AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				resourceid=rs.getInt(1);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return resourceid;
	}
	
	/**
	 * Attributes present in oldAtts but missing from oldAtts_list are sorted into lists. TYPE 0 or
	 * 6 goes to the numeric lists, any other TYPE to the string lists. TYPE 5 or 6 also goes to
	 * the config ids. REPORTS equal to "1" adds the attribute to the archival list whether it is
	 * new or not.
	 */
	public static void updateAttributesTables(String type,ArrayList oldAtts_list,Hashtable oldAtts){
		try{			
			Enumeration en_new=oldAtts.keys();
			ArrayList str_list=new ArrayList();
			ArrayList num_list=new ArrayList();
			ArrayList str_id_list=new ArrayList();
			ArrayList num_id_list=new ArrayList();
			ArrayList str_list_disp=new ArrayList();
			ArrayList num_list_disp=new ArrayList();
			ArrayList config_id_list=new ArrayList();
			ArrayList num_units=new ArrayList();
			ArrayList monTypes = new ArrayList();
			ArrayList str_list_shortname=new ArrayList();
			ArrayList num_list_shortname=new ArrayList();
			ArrayList addArchival=new ArrayList();
			ArrayList alterAndAddStringAttributes=new ArrayList();
			ArrayList alterAndAddNumericAttributes=new ArrayList();
			while(en_new.hasMoreElements()){
				// Errors are caught per attribute, so one bad entry does not stop the others.
				try{
					String element=(String)en_new.nextElement();
					Properties props=(Properties)oldAtts.get(element);
					if(!oldAtts_list.contains(element)){
						if(props.getProperty("TYPE").equals("0") || props.getProperty("TYPE").equals("6")){
							num_list.add(element);
							num_list_disp.add(props.getProperty("DISPLAYNAME"));
							num_units.add(props.getProperty("UNITS"));
							num_id_list.add(props.getProperty("ATTRIBUTEID"));
							num_list_shortname.add(props.getProperty("SHORTNAME"));
							if(props.getProperty("TYPE").equals("0")){
								alterAndAddNumericAttributes.add(element);
							}
					    }
						else{
							str_list.add(element);
							str_list_disp.add(props.getProperty("DISPLAYNAME"));
							str_id_list.add(props.getProperty("ATTRIBUTEID"));
							str_list_shortname.add(props.getProperty("SHORTNAME"));
							if(props.getProperty("TYPE").equals("3")){
								alterAndAddStringAttributes.add(element);
							}
						}
						if(props.getProperty("TYPE").equals("5") || props.getProperty("TYPE").equals("6")){
							config_id_list.add(props.getProperty("ATTRIBUTEID"));
						}
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element);
							
	                    }
					}
					else{						
						if(props.getProperty("REPORTS").equals("1")){
							addArchival.add(element); //If attribute already exists and new attribute is set for report_enabled the add archival table
	                    }				
					}
				}
				catch(Exception exc){
					exc.printStackTrace();
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();}
	}

	
	/**
	 * Result is in milliseconds, so the default of 300 seconds becomes 300000.
	 */
	public static long getPollingInterval(String resourceid){		
		int pi=300;
		try{
			
			pi = getPollingIntervalInSec(resourceid);
		}
		
		catch(Exception exc){
			exc.printStackTrace();
		}
		return pi*1000;
		
	}
	
	
	
	/**
	 * Falls back to 300 seconds when no row exists or the id does not parse as a long.
	 */
	public static int getPollingIntervalInSec(String resourceid){
		int pi=300;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
		String poll_interval_qry="select pollinterval from AM_ScriptArgs where resourceid=?";
		ps=AMConnectionPool.getPreparedStatement(poll_interval_qry);
		ps.setLong(1, Long.parseLong(resourceid));
		rs  =AMConnectionPool.executeQuery(ps);
		if(rs.next()){
			pi=rs.getInt(1);
		}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return pi;
		
	}
	/**
	 * Reads the interval stored for the parent of the given child resource. Only the first
	 * matching row is used.
	 */
	public static int getMonitorPollingIntervalInSec(String resourceid){
		int pi=300;
		PreparedStatement ps=null;
		ResultSet rs = null;
		try{
		String poll_interval_qry="select pollinterval from AM_ScriptArgs s join AM_PARENTCHILDMAPPER p on s.resourceid=p.PARENTID and p.CHILDID=?";
		ps=AMConnectionPool.getPreparedStatement(poll_interval_qry);
		ps.setLong(1, Long.parseLong(resourceid));
		rs  =AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				pi=rs.getInt(1);
		}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return pi;
		
	}
	
	
	public static void updateDataType(String monitorType){
		ConfMonitorUtil.updateDataType(monitorType);
	}	
	
	/**
	 * Removes alarms of attributes not supported by the current configuration,
	 * for the monitor and for the resources of its child types.
	 * @param argsProps Properties
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps){
		doActivitiesWhenConfigurationChanged(argsProps, false);
	}
	
	/**
	 * Handles the monitor first, then every resource of each comma-separated child type that has
	 * REMOVE_ALARM enabled. Any Throwable ends the processing.
	 */
	public static void doActivitiesWhenConfigurationChanged(Properties argsProps,boolean fromEditMonitorPage){
		try{
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			boolean isRemoveAlarmEnabled = isRemoveAlarmsForNotSupportedAttrbEnabled(resourceType);
			
			AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+resourceId+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
			
			
			  if(isRemoveAlarmEnabled){
				  removeAlarmsForNotSupportedAttrb(argsProps,fromEditMonitorPage);
			  }
			  if(ConfMonitorConfiguration.getInstance().getChildType(resourceType) !=null){
				  AMLog.debug("Child Types : "+ConfMonitorConfiguration.getInstance().getChildType(resourceType));
				  StringTokenizer st = new StringTokenizer(ConfMonitorConfiguration.getInstance().getChildType(resourceType),",");
				  String childType = "";
				  Properties childProps = null;
				  while(st.hasMoreTokens()){
					  childType = st.nextToken();
					  isRemoveAlarmEnabled = isRemoveAlarmsForNotSupportedAttrbEnabled(childType);
					  AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():  isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
					  if(isRemoveAlarmEnabled){
						  // One childProps object is reused, and its values are overwritten for
						  // each child resource. The same argsProps is passed to every call, so
						  // values merged into it for one child remain for the next.
						  childProps = new Properties();
						  ArrayList <String> childResIds = getResourceIds(childType);
						  AMLog.debug("Child resoureids : "+childResIds);
						  for(int i=0;i<childResIds.size();i++){						  
						  	  AMLog.debug("NewMonitorUtil.doActivitiesWhenConfigurationChanged():   resourceId::::"+childResIds.get(i)+"   isRemoveAlarmEnabled::::"+isRemoveAlarmEnabled);
						  	childProps.setProperty("childType", childType);
						  	childProps.setProperty("childId", childResIds.get(i));
						  	removeAlarmsForNotSupportedAttrb(argsProps,fromEditMonitorPage, childProps);
						  	
						  }
					  }	  
				  }		  
			  }
			
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	/**
	 * This method will remove alarms for not supported attributes
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps,boolean fromEditMonitorPage) {
		removeAlarmsForNotSupportedAttrb(argsProps, fromEditMonitorPage, null);
	}
	
	/**
	 * Collects the entities for the unsupported attributes, deletes their alerts and then reruns
	 * RCA on the health attribute. RCA runs only after the deletions, so it sees the cleared
	 * state. Any failure is caught, including a non-numeric resource id, and stops the rest of the
	 * work.
	 */
	public static void removeAlarmsForNotSupportedAttrb(Properties argsProps,boolean fromEditMonitorPage, Properties childProps){
		try{

			boolean applyRCA = true;
			ArrayList entitysList = new ArrayList();
			String resourceType = argsProps.getProperty("montype");
			String resourceId = argsProps.getProperty("resourceid");
			if(childProps !=null && !childProps.isEmpty()){
				resourceType = childProps.getProperty("childType");
				resourceId = childProps.getProperty("childId"); 
			}
			String healthAttrbId = AMAttributesCache.getHealthId(resourceType);
			HashMap notSupportedAttrbList = getNotSupportedAttributesList(argsProps,fromEditMonitorPage, childProps);
			
			if(notSupportedAttrbList == null || notSupportedAttrbList.size() == 0){
				return;
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   notSupportedAttrbList::::"+notSupportedAttrbList);
			
			// Only the exact value "false" turns RCA off. A missing property keeps it on.
			if(argsProps.getProperty("applyRCA") != null && argsProps.getProperty("applyRCA").equals("false")){
				applyRCA = false;
			}
			
			ArrayList al = new ArrayList();
			HashMap typeVsResourceId = new HashMap();
			al.add(resourceId);
			// The monitor's own id always serves the SCALAR type. Resource ids of the other types
			// are looked up only when more than one type is listed.
			typeVsResourceId.put("SCALAR",al);
			
			if(notSupportedAttrbList.size() > 1){
				
				String[] moTypes =(String[]) notSupportedAttrbList.keySet().toArray(new String[0]);
				HashMap h1 = AppManagerUtil.getResourceIdsForMoTypes(resourceType,moTypes);
				typeVsResourceId.putAll(h1);
				
			}
			
			AMLog.debug("NewMonitorUtil.removeAlarmsForNotSupportedAttrb():   resourceId::::"+resourceId+"   typeVsResourceId::::"+typeVsResourceId);
			
			
			
			Iterator itr1 = notSupportedAttrbList.keySet().iterator();
			while(itr1.hasNext()){
				
				String moType = (String)itr1.next();
				ArrayList attributeList = (ArrayList)notSupportedAttrbList.get(moType);
				ArrayList resourceIdList = (ArrayList)typeVsResourceId.get(moType);
							
				formEntityToClearAlarm(resourceIdList,attributeList, entitysList);
				
			}
			
					   
			if(entitysList == null || entitysList.size() == 0){
				return;
			}
		
			for(int i =0;i <entitysList.size();i++){
				
				String  entity = (String)entitysList.get(i);
				FaultUtil.deleteAlertsForEntity(entity);
				
			}
			
			
			if(applyRCA){
				  new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId),Integer.parseInt(healthAttrbId),System.currentTimeMillis());
			  }
			
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
	
	public static HashMap getNotSupportedAttributesList(Properties argsProps,boolean fromEditMonitorPage){
		return getNotSupportedAttributesList(argsProps, fromEditMonitorPage, null);
	}
    /**
     * Returns a map from type to the attribute ids to clear. It is empty when the type has no
     * mapping configuration, and may be partial after an error. Child properties, when given,
     * replace the monitor type and id.
     */
    public static HashMap getNotSupportedAttributesList(Properties argsProps,boolean fromEditMonitorPage, Properties childProps){
    	
		HashMap attributeList = new HashMap();
    
		try{
			
		String resourceType = argsProps.getProperty("montype");
		String resourceId = argsProps.getProperty("resourceid");
		if(childProps !=null && !childProps.isEmpty()){
			resourceType = childProps.getProperty("childType");
			resourceId = childProps.getProperty("childId"); 
		}
		
		Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);	
		
		if(mappingDetails == null || mappingDetails.size() == 0){
			return attributeList;
		}
		
		String action = (String)mappingDetails.get("Action");
		String delimiter = (String)mappingDetails.get("Delimiter");
		  
		HashMap notSupportedAttrbDetails = ConfMonitorConfiguration.getInstance().getArgumentVsNotSupportedAttrbMapping(resourceType);
		 
		if(notSupportedAttrbDetails == null || notSupportedAttrbDetails.size() == 0 ){
			return attributeList;
		}
		
		Properties configProps = getArgsasProps(resourceType,resourceId,false); //NO I18N
		
		// Outside the edit page, the stored configuration is merged into the caller's argsProps,
		// which changes that object. On the edit page argsProps keeps the submitted values, so
		// they can be compared with the stored ones.
		if(!fromEditMonitorPage){
			argsProps.putAll(configProps);
		}
		
		Iterator argsItr = notSupportedAttrbDetails.keySet().iterator();  
		while(argsItr.hasNext()){
			
			String mappingArguments = (String)argsItr.next();
			AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   mappingArguments::::"+mappingArguments);
			// On the edit page, an argument group whose values did not change is skipped. This
			// keeps alarms of unchanged arguments in place.
			if(fromEditMonitorPage){
				boolean updated = checkIfArgumentsUpdated(resourceType, resourceId, mappingArguments,delimiter, argsProps, configProps);
				if(!updated){
					continue;
				}
			}
			ArrayList tagNameUsedList = new ArrayList();
			StringTokenizer tokens = new StringTokenizer(mappingArguments,delimiter);
			
			while(tokens.hasMoreTokens()){
				
				String argumentName = tokens.nextToken();
				String argumentValue = argsProps.getProperty(argumentName);
				// Each argument in the group adds one level to the combined tag keys. These keys
				// are then looked up in this group's attribute details.
				tagNameUsedList = formTagNameUsed(tagNameUsedList,argumentValue,delimiter);
				
			}
			
			HashMap attrbDetailsForThisArgs = (HashMap)notSupportedAttrbDetails.get(mappingArguments);			
			if(attrbDetailsForThisArgs == null || attrbDetailsForThisArgs.size() == 0){
				continue;
			}
			
			for(int j=0;j<tagNameUsedList.size();j++){
				
				String tagNameUsed = (String)tagNameUsedList.get(j);
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   tagNameUsed::::"+tagNameUsed);
					
				HashMap result = (HashMap)attrbDetailsForThisArgs.get(tagNameUsed);
				if(result == null || result.size() == 0){
					continue;
				}
				AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   result::::"+result);
				Iterator itr = result.keySet().iterator();
				while(itr.hasNext()){
										
					String type = (String)itr.next();
					
					ArrayList al = (ArrayList)result.get(type);
					ArrayList existsList = (ArrayList)attributeList.get(type);
					
					if(existsList != null && existsList.size() > 0){
										
						existsList.addAll(al);
						existsList = removeDuplicatesAttribute(existsList);
						
					}
					else{
						
						existsList = al;
						
					}
					
					attributeList.put(type, existsList);
					
					
				}
							
			}
				
		}
	
		}catch(Throwable t){
			t.printStackTrace();
		}
		return attributeList;
	}
	
	/**
	 * Appends one entity per resource and attribute pair to the shared entitysList. For example,
	 * ["101","102"] with ["7"] adds "101_7" and "102_7". A null or empty resource list adds
	 * nothing.
	 */
	private static void formEntityToClearAlarm(ArrayList resourceIdList,ArrayList attributeList,ArrayList entitysList){
		
		try{
			if(resourceIdList == null || resourceIdList.size() == 0){
				return;
			}
			
			for(int i=0;i<resourceIdList.size();i++){
		
				String resId = (String)resourceIdList.get(i);
				for(int j=0;j<attributeList.size();j++){
					
					String attrbId = (String)attributeList.get(j);
					entitysList.add(resId+"_"+attrbId);
					
				}
				
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same substring test as the remove-alarm check, here for LIST_SUPPORTED_ATTRIBUTES.
	 */
	public static boolean isListingOnlySupportedAttrbEnabled(String resourceType){
	
		try{
			
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){
				return false;
			}
			
			String action = (String)mappingDetails.get("Action");
			
			if(action == null || action.indexOf("LIST_SUPPORTED_ATTRIBUTES") == -1){
				return false;
			}
			
			return true;
					
		
		}catch(Throwable t){
			
			t.printStackTrace();
					
		}
		
		return false;
	}
	
	/**
	 * Action is matched as a substring. One Action value can therefore enable both this check and
	 * LIST_SUPPORTED_ATTRIBUTES. A missing configuration or any error gives false.
	 */
	public static boolean isRemoveAlarmsForNotSupportedAttrbEnabled(String resourceType){
		
		try{
			
			Properties mappingDetails = ConfMonitorConfiguration.getInstance().getArgumentUsedForAttributeMapping(resourceType);
			if(mappingDetails == null || mappingDetails.size() == 0){
				return false;
			}
			
			String action = (String)mappingDetails.get("Action");
			
			if(action == null || action.indexOf("REMOVE_ALARM") == -1){
				return false;
			}
			
			return true;
					
		
		}catch(Throwable t){
			
			t.printStackTrace();
					
		}
		
		return false;
		
	}


	

	/**
	 * Keeps the first occurrence of each id, in the original order. If the result comes out empty,
	 * the list passed in is returned instead. That happens for empty input or an error on the
	 * first element.
	 */
	private static ArrayList removeDuplicatesAttribute(ArrayList list){
		
		ArrayList resultList = new ArrayList();
		try{
			
		for(int i =0;i <list.size();i++){
			String attrbId = (String)list.get(i);
			if(!resultList.contains(attrbId)){
				resultList.add(attrbId);
			}
			
		}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(resultList.size() == 0){
			return list;
		}
		return resultList;
		
	}
	
	/**
	 * Expands tag combinations one argument at a time. The first call splits the value on commas,
	 * so "a,b" gives [a, b]. Each later call pairs every existing tag with every comma token,
	 * joined by the mapping delimiter. With "|" as delimiter, [a, b] and "x" give [a|x, b|x]. A
	 * null value or an error returns whatever was collected so far. An empty earlier result makes
	 * the next argument start over as if it were first.
	 */
	private static ArrayList formTagNameUsed(ArrayList tagNameUsedList,String argumentValue,String delimiter){
		
		ArrayList resultList = new ArrayList();
		try{
			
			if(tagNameUsedList.size() == 0){
				StringTokenizer tokenObj = new StringTokenizer(argumentValue,",");
				while(tokenObj.hasMoreTokens()){
					resultList.add(tokenObj.nextToken());
				}
				return resultList;
			}
			
			for(int i=0;i<tagNameUsedList.size();i++){
				String eachTag = (String)tagNameUsedList.get(i);
				

				StringTokenizer tokenObj = new StringTokenizer(argumentValue,",");
				while(tokenObj.hasMoreTokens()){
					
					String value = tokenObj.nextToken();
					resultList.add(eachTag+delimiter+value);
				}
				
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultList;
		
	}
	
	/**
	 * Builds one string per side by joining the mapped argument values, each followed by the
	 * delimiter, and compares the two strings. A value missing on both sides is appended as "null"
	 * on both, so it counts as unchanged. Any exception leaves the result true, so the arguments
	 * are treated as updated.
	 */
	private static boolean checkIfArgumentsUpdated(String resourceType,String resourceId,String mappingArguments,String delimiter,Properties currProps,Properties prevProps){
		boolean updated = true;
		try{
		
		StringBuilder prevConfiguarion = new StringBuilder();
		StringBuilder currConfiguarion = new StringBuilder();
		
		StringTokenizer tokens = new StringTokenizer(mappingArguments,delimiter);
		
		while(tokens.hasMoreTokens()){
			
			String argName = tokens.nextToken();
			String prevValue = prevProps.getProperty(argName);
			String currValue = currProps.getProperty(argName);
			
			prevConfiguarion.append(prevValue).append(delimiter);
			currConfiguarion.append(currValue).append(delimiter);
			
		} 
		
		
		AMLog.debug("NewMonitorUtil.getNotSupportedAttributeList():   resourceId::::"+resourceId+"   prevConfiguarion::::"+prevConfiguarion+"   currConfiguarion::::"+currConfiguarion);
		if(prevConfiguarion.toString().equals(currConfiguarion.toString())) 
			updated = false;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return updated;
		
	}
	
}
