/*
 * Works out the root-cause severity of a resource's health or availability attribute and raises
 * alert events for it. It builds a tree of dependent resource_attribute entities from AM_RCAMAPPER
 * and fills it level by level into the five level vectors held in holder. updateStatus then
 * refreshes each node from its latest event, and the levels are rated from the deepest upward, so
 * each parent is judged by the new severities of its children under its AM_RCARULESMAPPER rule.
 * getTextFor and addLeafLevelText turn the surviving subtree into an HTML message, capped by
 * checkStringBufferLengthandAppend, and generateEvent passes it to FaultUtil.addEvent.
 * Monitor-group attributes 17 and 18 skip the tree and go through processAllRules. The tree, the
 * entity hash, eventQ and textForEvent live in instance fields, so
 * applyRCAforChildMOsNotInHealthDependency makes a new instance for each child it analyses.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.nms.eventdb.Event;
import com.me.apm.forecastalert.util.ForecastAlertUtil;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class AMRCAnalyser {
	
	/**
	 * Used for the availability-dependency lookup and the rule-value update in the node-level
	 * applyRCA; the static AMConnectionPool helpers are used everywhere else.
	 */
	AMConnectionPool pool =null;
	
	/**
	 * Severity codes used throughout: 1 is critical, 4 is warning and 5 is clear, while -1 marks a
	 * node with no alert or no RCA result.
	 */
	private int CRITICAL = 1;
	private int WARNING = 4;
	private int CLEAR = 5;
	
	private Vector level0Vector=new Vector(); // will contain attribute user objects
	private Vector level1Vector=new Vector(); // will contain health user objects
	private Vector level2Vector=new Vector(); // will contain children of health objects
	private Vector level3Vector=new Vector(); // will contain children of children
	private Vector level4Vector=new Vector(); // will contail chidlren of children of children
	/**
	 * The index in holder is the tree level, so holder.get(n) is the vector of level-n nodes; its
	 * size of five limits the tree to the analysed entity plus four levels of descendants.
	 */
	private Vector holder=new Vector(5); // will contain the above 5 vectors
	/**
	 * Invisible parent of the tree; its first child is the analysed entity, and applyRCA returns
	 * that child's severity.
	 */
	private DefaultMutableTreeNode rootNode=null; 	
	private final String SEPARATOR=" --> "; // we use this string to separate each Tree Levels
	/**
	 * System-down message built once per applyRCA call; addEventForSystemDown and the repeat
	 * actions taken while availability is down use it instead of the RCA text.
	 */
	private String textForEvent="";
	/**
	 * Maps resourceID_attributeID to the RCAUserObject made for it. getNewRCAUserObject fills it
	 * and updateStatus drains it, so any entries left over are the nodes that have no event.
	 */
	private Hashtable entityUserObjectHash=null;
	/**
	 * Quoted, comma-terminated entity list such as 'a_b','c_d', built by getNewRCAUserObject in
	 * creation order and split again by updateStatus.
	 */
	private StringBuffer eventQ=null;
	private Connection conn=null;
	/**
	 * Attribute exempted from the maintenance suppression check at the start of the main applyRCA.
	 */
	private static final int VMWARE_ESX_DATASTORE_HEALTH_ATTR = 7731; //DS Health
	/**
	 * Default returned when an entity has no row in the rule map; a node rated with this value
	 * gets no RCA result (-1).
	 */
	private static final int DEFAULT_RCA_MAPPER_CONDITION_VALUE = -5;
        private String parentResourceType = "";
	/**
	 * When true, isEntityValidForRCA keeps unmanaged resources in the tree; when false, an
	 * unmanaged resource stays only if ConfMonitorConfiguration reports it as an unmanaged child.
	 */
	private boolean isFilterUnmanaged = false;
	/**
	 * Largest number of resource IDs put in one IN list. Beyond it the tree query switches to a
	 * temp table or to partitions, and the rule lookup runs in chunks.
	 */
	private static final int MAX_RESOURCEID_COUNT_FOR_RCA_QUERY = 2000;
	private static final String RCA_CONSTRUCTION_TEMP_TABLE_PREFIX = "RCA_CONSTRUCTION";

	/**
	 * Uses the shared pool instance and leaves unmanaged filtering off.
	 */
	public AMRCAnalyser(){
		this(AMConnectionPool.getInstance());
	}
	/**
	 * Same as the default constructor, but sets whether unmanaged resources are kept when the tree
	 * is built.
	 */
	public AMRCAnalyser(boolean filterUnManage){
		this(AMConnectionPool.getInstance());
		isFilterUnmanaged = filterUnManage;
	}
	
	public AMRCAnalyser(AMConnectionPool poolArg){
		try{
			pool= poolArg;	
			// The vectors must be added in level order, because every later lookup uses
			// holder.get(level) to reach a level's nodes.
			holder.add(level0Vector);
			holder.add(level1Vector);
			holder.add(level2Vector);
			holder.add(level3Vector);
			holder.add(level4Vector);
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}

	/**
	 * This is an API for public use.
	 * This method takes the Resource ID and the Resource Attribute ID as the first parameters.
	 * It returns the severity of the Health or Availability in the first level.
	 * If the alert for the health was not generated,then the return value will be <code>-1</code>.
	 * Any further modification in level of the Alert/AlertModification, the calling classes have to take care about.
	 * @param parentResID Resource ID
	 * @param parentAttributeID AttributeID of the Health or Availability
	 * @param dataCollectionTime Time in Milliseconds
	 * @return Severity value of the Alert.<br>
	 * <b>Note: 4</b> --> <b>Warning</b>, <b>1</b> --> <b>Critical</b>, <b>5</b> --> <b>Clear</b>
	 */
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,String downMessage){
		// Health RCA (type 2) without the level-one limit or availability RCA; attribute 18
		// switches on BA-health handling, downMessage becomes the extra event text, and no
		// severity is forced.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, false, false, 2, parentAttributeID == 18, downMessage, -1);
	}	
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,String extEventText,int eventNewSeverity){
		// Like the method above, but eventNewSeverity, when not -1, replaces the computed severity
		// of the level-0 node only.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, false, false, 2, parentAttributeID == 18, extEventText, eventNewSeverity);
	}
	
	/**
	 * This is an API for public use.
	 * This method takes the Resource ID and the Resource Attribute ID as the first parameters.
	 * It returns the severity of the Health or Availability in the first level.
	 * If the alert for the health was not generated,then the return value will be <code>-1</code>.
	 * Any further modification in level of the Alert/AlertModification, the calling classes have to take care about.
	 * @param parentResID Resource ID
	 * @param parentAttributeID AttributeID of the Health or Availability
	 * @param dataCollectionTime Time in Milliseconds
	 * @return Severity value of the Alert.<br>
	 * <b>Note: 4</b> --> <b>Warning</b>, <b>1</b> --> <b>Critical</b>, <b>5</b> --> <b>Clear</b>
	 */
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime) {
		// Defaults to the full tree depth and health attribute type 2; the return value is the
		// severity of the level-0 entity, or -1.
		int output= applyRCA(parentResID,parentAttributeID,dataCollectionTime,false, 2);
		return output;
	} 

	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,boolean stopAtLevel1 , int attributeType) {
		// The single flag controls both the level-one limit and whether availability nodes are
		// rated too.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, stopAtLevel1, stopAtLevel1, attributeType);
	}
	
	/* Calls the applyRCA to construct RCA Tree and determine severity. Individual Erroneous RCA handled by respective methods such as processAllRules */
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType){
		// BA-health mode is derived from the attribute ID, true only for attribute 18.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, stopAtLevel1, shouldApplyRCAForAva, attributeType, parentAttributeID == 18);
	}
	
	//Process BA Health only till Level 2  
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth){
		// No extra event text and no forced severity.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, stopAtLevel1, shouldApplyRCAForAva, attributeType, isBAHealth, null, -1);
	}
	
	public int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth, String extEventText, int eventNewSeverity) {
		// generateEvent false means events go through the maintenance suppression check.
		return applyRCA(parentResID, parentAttributeID, dataCollectionTime, stopAtLevel1, shouldApplyRCAForAva, attributeType, isBAHealth, extEventText, eventNewSeverity, false);
	}
	
	/**
	 * Main entry. Returns -1 when alerts are suppressed for maintenance. It returns CRITICAL early
	 * when the health's own availability is down and mapped as its child. Otherwise it builds and
	 * rates the tree and returns the level-0 node's severity. The level loop evaluates leaves
	 * before their parents, and each rated node may delete alerts, raise an event, reset or raise
	 * its action count, and run repeat actions.
	 */
	public int applyRCA(long parentResID, int parentAttributeID, long dataCollectionTime, boolean stopAtLevel1, boolean shouldApplyRCAForAva, int attributeType, boolean isBAHealth, String extEventText, int eventNewSeverity, boolean generateEvent) {
		long start = System.currentTimeMillis();
		// collectionTime is the only property handed to every AMActionExecuter call made by this
		// method.
		Properties actionProps  = new Properties();
		actionProps.setProperty("collectionTime", String.valueOf(dataCollectionTime));
		// Suppressed resources return -1 with no alert work, unless the attribute is the datastore
		// health constant or the caller forces event generation.
		if((parentAttributeID != VMWARE_ESX_DATASTORE_HEALTH_ATTR) &&
			AMCacheHandler.isSuppressAlertsDuringMaintenance(Long.toString(parentResID)) && !generateEvent) {
			return -1;
		}
		// The finally block clears the thread-local list of affected monitor groups even when the
		// 17/18 branch returns early.
		try{
		// Attributes 17 and 18 are rated by processAllRules rather than by the tree; the result is
		// the severity of the latest event for resource_attribute, or -1 when none exists. An
		// exception is printed and the method falls through to the tree path.
		if(parentAttributeID==17 || parentAttributeID==18)
		{
			try{
				int severity = -1;
				
				
				AMLog.debug("[AMRCAnalyser][applyRCA] before processAllRules for attrib 17/18. ParentResID:"+parentResID);
				processAllRules(parentResID, dataCollectionTime, extEventText);
				HashMap<String, String> eventInfo = FaultUtil.getLatestEvent(parentResID+"_"+parentAttributeID);
				if(eventInfo != null) {
					severity = Integer.parseInt(eventInfo.get("SEVERITY"));
				}
				return severity;
			}catch(Exception e1) {
				e1.printStackTrace();
			}
		}
		} finally {
			MyThreadLocal.removeSeverityAffectedMGroupsList();
		}
		ResultSet res=null ;
		try{
			// Both collections start empty on each call; every getNewRCAUserObject call below,
			// including the availability check, adds to them.
			entityUserObjectHash=new Hashtable(); // For updating the severity value of all the nodes in one hit
			eventQ=new StringBuffer(""); // For updating the severity value of all the nodes in one hit
			String resourceDisplayName="";
			String attributeDisplayName="";
		String resourceType="";

		// Reads the attribute display name, the resource display name and its type. The MO table
		// is chosen by AMSecondaryManagedObjectUtil, and the join on RESOURCETYPE means an
		// attribute of another type yields no row and leaves all three as empty strings.
		String q = "select AM_ATTRIBUTES.DISPLAYNAME,MO.DISPLAYNAME,MO.TYPE from AM_ATTRIBUTES,"+AMSecondaryManagedObjectUtil.getMOTableName(parentResID)+" as MO where MO.RESOURCEID="+parentResID+" AND AM_ATTRIBUTES.ATTRIBUTEID="+parentAttributeID+" and MO.TYPE=AM_ATTRIBUTES.RESOURCETYPE" ;
		try
		{
			res = AMConnectionPool.executeQueryStmt(q);
			if(res.next())
			{
				attributeDisplayName=res.getString(1);
				resourceDisplayName=res.getString(2);
				resourceType=res.getString(3);
				resourceType = processResourceType(resourceType);
			}	
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSet(res);
		}
		// The system-down text names the resource and its processed type; it is formatted even
		// when the availability check below never uses it.
		textForEvent=FaultUtil.getString("am.fault.rca.healthcriticalduetoserverdown.message", new Object[]{AMSecurityUtil.filterHTMLcontent(resourceDisplayName), " "+ FormatUtil.getString("am.common.attribute.resourcetype", new String[]{resourceType})});
		
		// For attribute 7501 the message also carries the text
		// FaultUtil.getVMCountMsgFromLastAlert derives from the last alert of attribute 7500,
		// joined with ". ".
		if(parentAttributeID == 7501) {
			String runningVmInfoMessage = FaultUtil.getVMCountMsgFromLastAlert(parentResID, 7500);
			if(!runningVmInfoMessage.isEmpty()) {
				textForEvent = textForEvent.concat(". "+runningVmInfoMessage);
			}
		}

		// All three flags end up true only when the health belongs to a monitor type, its paired
		// availability is critical, and AM_RCAMAPPER maps that availability as a direct child of
		// the health. The level loop then raises the system-down text instead of RCA text.
		boolean isHealthForMonitor = false;
		boolean isAvailabilityADependency = false;
		boolean isResourceDown = false;
		if(!isBAHealth)
		{
			// allMonitorHealthIDs and allMonitorAvaIDs are read as parallel lists: the index of a
			// health ID gives the matching availability ID.
			// a type present at the start pairs its health and availability here (NewMonitorUtil pairs
			// the types it creates)
			String healthType = AttributesGlobalCache.getResourceType(parentAttributeID);
			// The pair is registered only when the cache says this attribute is the health ID of
			// its own resource type.
			if(healthType != null && AttributesGlobalCache.getHealthId(healthType) == parentAttributeID)
			{
				FaultUtil.singleHealthandAvailId(String.valueOf(AttributesGlobalCache.getAvailabilityId(healthType)), String.valueOf(parentAttributeID));
			}
			// A position of -1 means the attribute is not a known monitor health ID, and the
			// availability check is skipped entirely.
			int indexOfHealthID = FaultUtil.allMonitorHealthIDs.indexOf(""+parentAttributeID);
			if(indexOfHealthID != -1)
			{
				String avaID = FaultUtil.allMonitorAvaIDs.get(indexOfHealthID);
				// Level 10 and shouldUpdateStatus true load the availability's latest event, so
				// its severity is the current alert rather than the -1 set when no event exists.
				RCAUserObject avaUserObject = getNewRCAUserObject(parentResID, Integer.parseInt(avaID), 10, 1, null, null, true, resourceType);
				isHealthForMonitor = true;
				ResultSet hasChildrenRes = null;
				if(avaUserObject.getSeverity() == CRITICAL)
				{
					AMLog.debug("RCAAnalyser:Availability Down:"+parentResID);
					isResourceDown = true;
					try
					{
						// Checks whether this resource's availability is mapped as a direct child
						// of its own health; only then does a down availability force the health
						// critical.
						hasChildrenRes = pool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID="+parentResID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID+" and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID);
						String qq = "select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID from AM_RCAMAPPER where PARENTRESOURCEID="+parentResID+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID+" and CHILDRESOURCEID="+parentResID+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+avaID;
						if(hasChildrenRes.next())
						{
							isAvailabilityADependency = true;
							// Health is read with its latest event so its current severity and
							// message can be compared below.
							RCAUserObject healthUserObject = getNewRCAUserObject(parentResID, parentAttributeID, 10, 2, resourceDisplayName, attributeDisplayName, true, resourceType);
							// Health not yet critical: it is forced critical with textForEvent,
							// repeat actions may run under checkRepeatHealthAction, and CRITICAL
							// is returned without building the tree.
							if(healthUserObject.getSeverity() != CRITICAL)
							{
								AMLog.debug("RCAAnalyser:Availability Down, making Health to Critical from "+healthUserObject.getSeverity()+" for "+parentResID+"_"+parentAttributeID);
								addEventForSystemDown(healthUserObject, dataCollectionTime, extEventText);
								
								boolean shouldRepeatAction = false;
								boolean shouldUpdateCount = false;
								int actionCount = 0;
								try
								{
									// The Properties values are strings, so each flag and the
									// count are parsed back; an exception only skips the actions,
									// and CRITICAL is still returned.
									Properties tmpProp = checkRepeatHealthAction(healthUserObject);
									shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
									actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
									shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));
									if(shouldRepeatAction)
									{
										AMActionExecuter.executeAction(healthUserObject.getResourceID(), (int)healthUserObject.getAttributeID(), CRITICAL, textForEvent, actionProps);
										if(shouldUpdateCount) DBUtil.updateActionCount(healthUserObject.getResourceID(), (int)healthUserObject.getAttributeID(), healthUserObject.getSeverity(), actionCount+1, false);
									}
								}
								catch(Exception ee)
								{
									AMLog.debug("FAULT : Exception when executing repetitive actions");
									ee.printStackTrace();
								}
								
								return CRITICAL;
							}
							else if(healthUserObject.getSeverity() == CRITICAL)
							{
								// Health already critical: the listed availability/health pairs,
								// or a stored message equal to textForEvent, skip the action and
								// fall through to tree building; any other case re-raises the
								// system-down event, runs the action and returns CRITICAL.
								if((Integer.parseInt(avaID) == 400 && parentAttributeID == 401) ||
									(Integer.parseInt(avaID) == 4214 && parentAttributeID == 4215) ||
									(Integer.parseInt(avaID) == 9800 && parentAttributeID == 9801) ||
									(Integer.parseInt(avaID) == 9860 && parentAttributeID == 9861) ||
									(Integer.parseInt(avaID) == 7600 && parentAttributeID == 7601) ||
									(Integer.parseInt(avaID) == 2200 && parentAttributeID == 2201) ||
									healthUserObject.getEventMessage().equals(textForEvent)) // same event text already raised
								{
									AMLog.debug("RCAAnalyser:Availability Down, but health action were not triggered"+parentResID+"_"+parentAttributeID);
								}
								else
								{
									AMLog.debug("RCAAnalyser:Availability Down,  Health is already Critical:"+parentResID+" Hence executing action without checking Repeat Action/Count.");
									addEventForSystemDown(healthUserObject, dataCollectionTime,extEventText);
									AMActionExecuter.executeAction(healthUserObject.getResourceID(), (int)healthUserObject.getAttributeID(), CRITICAL, textForEvent, actionProps);
									return CRITICAL;
								}
							}
							
						}
					}
					catch(Exception n)
					{
						n.printStackTrace();
					}
					finally
					{
						try
						{AMConnectionPool.closeStatement(hasChildrenRes);}
						catch(Exception rsexc)
						{
							rsexc.printStackTrace();
						}
					}
				}
			}
		}
			// A new root per call; the level-0 node for this call is added as its first child by
			// the populate methods.
			rootNode=new DefaultMutableTreeNode(); // this is the root node, invisible always
			
			parentResourceType = resourceType;
			
			// The config flag picks populateTree, which moves more than 2000 parent IDs into a
			// temp table, over populateTreeByPartitions, which splits them into IN lists of at
			// most 2000.
			boolean queryByTempTable = DBUtil.getGlobalConfigValueasBoolean("am.rca.mapper.queryByTempTable");
			
			AMLog.debug("AMRCAnalyser :: applyRCA :: queryByTempTable => "+queryByTempTable);
			
			if(queryByTempTable) {
				populateTree(parentResID,parentAttributeID,rootNode,attributeType,stopAtLevel1, resourceDisplayName, attributeDisplayName, isBAHealth, resourceType); // this will give the RCA tree
			}else {
				populateTreeByPartitions(parentResID,parentAttributeID,rootNode,attributeType,stopAtLevel1, resourceDisplayName, attributeDisplayName, isBAHealth, resourceType);
			}
			
			// Must follow tree building, because it reads eventQ and entityUserObjectHash as
			// filled during construction and sets each node's current severity and message from
			// its latest event.
			updateStatus(); //After populateTree()

			// When the resource matches the am.rca.debug.resourceid config value, the built tree
			// is drawn into the info log.
			if(String.valueOf(parentResID).equals(DBUtil.getGlobalConfigValue("am.rca.debug.resourceid"))) {
				StringBuilder sb = new StringBuilder();
				printTree(rootNode, "", true, sb);
				AMLog.info("RCA Tree constructed for "+parentResID+"_"+parentAttributeID+"\n"+sb.toString());
			}

			HashMap<String,Integer> rcaRuleMappingValues = new HashMap<String,Integer>();
			// Rule values are loaded in one pass before rating, so the node-level applyRCA only
			// looks them up in the map.
			populateRuleMapperValues(holder, rcaRuleMappingValues); // Inserting RCA RULES MAPPER VALUES into resource-attribute hashmap 
			
			// for scanning the levels from down to top
			// we want to do this from LEAFs to ROOT, so we use the holder vector.
			for(int i=holder.size();i>0;i--)	//This will start with level 4, then moving to lower levels.
			{
				// Level: 0 is right under root node
				if(stopAtLevel1 && i!=1)	// If doing only level1 RCA then escape the execution
				{		// we don't want to start the analysis from level 2 [unwanted processing]
					// The loop variable runs from holder.size() down to 1 and reads
					// holder.get(i-1), so levels are rated deepest first. With stopAtLevel1, only
					// i==1, which is the level-0 vector, is processed.
					continue;
				}
				if(isBAHealth && i==2)
				{	//Escaping Level 2
					// Because of the i-1 offset, i==2 skips the level-1 vector, so in BA-health
					// mode the group's direct members are not re-rated.
					continue;
				}
				// Deeper levels are already rated when a parent level runs, so the children's
				// severities that a parent counts are this run's results. For example, a level-2
				// node turns critical before its level-1 parent counts it.
				Vector levelVector=(Vector)holder.get(i-1); // Step by step climb the levels
				for(int levelNodesCount=0;levelNodesCount<levelVector.size();levelNodesCount++) // scan the nodes for each level
				{	
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)levelVector.get(levelNodesCount);
					// Only health nodes (type 2) are rated, plus availability nodes (type 1) when
					// shouldApplyRCAForAva is set; the other attribute nodes keep the severity
					// updateStatus gave them.
					RCAUserObject obj = (RCAUserObject)node.getUserObject();
					if(obj.getAttributeType()==2 || (shouldApplyRCAForAva && obj.getAttributeType()==1)) // either health or availability
					{
						int newSeverity=-1; 
						// The forced severity applies only to the level-0 node; every deeper node
						// is always rated from its children.
						if(eventNewSeverity!=-1 && obj.getLevel()==0){
				            newSeverity= eventNewSeverity;
				        }else{
				        	newSeverity=applyRCA(node,rcaRuleMappingValues);		// THIS IS WHERE THE RCA ALGORITHM IS APPLIED AGAINST		
				        }
				        if(newSeverity!=-1) 
				        {
				        	// previousSeverity and statusChanged change only when the severity
				        	// really changes; these decide below whether an event is raised and
				        	// whether the action count is reset.
				        	if(newSeverity!=obj.getSeverity()) {
				        		obj.setPreviousSeverity(obj.getSeverity());
				        		obj.setSeverity(newSeverity); // setting the newly calculated severity value for the node
				        		obj.setStatusChanged(true); // setting the status changed as true
				        	}
				        } 
				        else 
				        {	// No RCA result: delete the existing alerts of the node and reset its severity
				        	// No rule result: an existing critical, warning or clear alert is
				        	// deleted and the node is set back to -1 with no message; a node
				        	// already at -1 is left alone.
				        	int currSeverity = obj.getSeverity();
				        	if(currSeverity == CRITICAL || currSeverity == WARNING || currSeverity == CLEAR) {
				        		FaultUtil.deleteAlertsForEntity(obj.getEntity());
				        		obj.setPreviousSeverity(currSeverity);
				        		obj.setSeverity(-1);
				        		obj.setEventMessage(null);
				        	}
				        }	// Children with severity different from the parent severity will not be displayed in the RCA Tree
				        // So even if Leaf is Clear, if its parent is Critical, this wont be shown. Hence removing those leaves.
				        for(int i1 = node.getChildCount(); i1>0; i1--) 
			        	{
			        		// Children whose severity differs from the parent are removed, walking
			        		// backwards so removals don't shift the unvisited indexes. For
			        		// example, a critical parent with children critical and clear keeps
			        		// only the critical child, so getTextFor names it alone.
			        		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i1-1);
			        		RCAUserObject childUserObj = (RCAUserObject)childNode.getUserObject();
			        		if(childUserObj.getSeverity() != obj.getSeverity()) {
					        	node.remove(childNode);
					       		childNode.removeFromParent();
					       		childNode = null;
			        		}
			        	}
			        	// Text and events are produced only when the rule gave a severity; a -1
			        	// node ends here after pruning.
			        	if(newSeverity!=-1) /* Optimisation: Don't call generateEvent() if its not needed */
			            {
			        		// getTextFor returns null for a few attribute combinations; the old
			        		// message is then kept, which makes the event count as already
			        		// generated.
			        		String oldText = obj.getEventMessage();
			        		String newText = null;
			        		newText = this.getTextFor(node,isBAHealth,extEventText); // traverse the tree, build the text
			        		if(newText == null) 
			        		{
			        			newText = oldText;
			        		}
			        		boolean eventAlreadyGenerated = newText.equals(oldText);
			        		boolean shouldRepeatAction = false;
			                boolean shouldUpdateCount = false;
			                int actionCount = 0;
			                
			                // The text is kept separately because repeat actions below run with it
			                // after generateEvent has run.
			                String repetitiveActionText = new String(newText); //clone
		
			                //Repeatitive Actions for Common Status
			                if(!obj.isStatusChanged() && oldText!=null) //Scenario for repetitive actions but still care to avoid infinite action cycle
			                {
			                	// Repeat actions are considered only when the severity did not
			                	// change and an earlier message exists: critical or warning health
			                	// uses checkRepeatHealthAction, and critical availability uses the
			                	// global REPEAT_ACTIONS_FOR_AVAILABILITY switch.
			                	if((obj.getSeverity() == CRITICAL || obj.getSeverity() == WARNING) && obj.getAttributeType() == 2)
			                	{	
				                	Properties tmpProp = checkRepeatHealthAction(obj);
				                	shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
				                    actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
				                    shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));
			                	}
			                	else if(obj.getSeverity() == CRITICAL && obj.getAttributeType() == 1)
			                	{
				                	if(FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY)
				                		shouldRepeatAction = true;
			                	}
			                }
  
			                // While the health's own availability is down and mapped as its child,
			                // no RCA event is raised. A node valid for its level gets the
			                // system-down event and an action count reset of 0 only if its old
			                // message differs from textForEvent, then may repeat its action. The
			                // break leaves the rest of this level's nodes unvisited.
			                if(!eventAlreadyGenerated && isHealthForMonitor && isAvailabilityADependency && isResourceDown)
			                {	
			                	// Does not generate the RCA event while availability is down, but repetitive health actions are still allowed
			                	if(isRCAUserObjValidForItsLevel(obj))
			                	{				        		
			                		if(oldText!=null && !oldText.equals(textForEvent)){
				                    	addEventForSystemDown(obj, dataCollectionTime, extEventText);	
				                    	DBUtil.updateActionCount(obj.getResourceID(),(int)obj.getAttributeID(),obj.getSeverity (),0,true);
				                    }
			                		try{
				                		Properties tmpProp = checkRepeatHealthAction(obj);
				                		shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
				                		actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
				                		shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));	
				                		if(shouldRepeatAction)
				                		{
				                			AMActionExecuter.executeAction(obj.getResourceID(), (int)obj.getAttributeID(), CRITICAL, textForEvent, actionProps);	//calls the already configured n instances 
				                			if(shouldUpdateCount)
				                				DBUtil.updateActionCount(obj.getResourceID(),(int)obj.getAttributeID(),obj.getSeverity (),actionCount+1,false);
				                		}
				                	}catch(Exception ee){AMLog.debug("FAULT : Exception when executing repetitive actions");ee.printStackTrace();}
			                	}                
			        			break;
			                }
			                 
			                //Generate Event if status changed or events are not generated 
			                if(obj.isStatusChanged() || !eventAlreadyGenerated){
			                    // A changed attribute-17 node hands its whole group to
			                    // processAllRules instead of raising an event from this tree.
			                    if(obj.getAttributeID()==17){
			                        try{
			                            processAllRules(obj.getResourceID(), dataCollectionTime,extEventText);
			                        }catch(Exception e){
			                            e.printStackTrace();
			                        }
			
			                    }else if(isRCAUserObjValidForItsLevel(obj)){
			                        // The event is raised only when the node passes
			                        // isRCAUserObjValidForItsLevel. A health severity change
			                        // resets the stored action count to 0 before the repeat check,
			                        // and a new clear severity never repeats actions.
			                        generateEvent(node,newText,dataCollectionTime,extEventText,generateEvent);
			                        obj.setStatusChanged(false); // resetting the Status
			                        if(obj.getAttributeType()==2 && obj.getSeverity()!=obj.getPreviousSeverity())
			                        {
			                        	DBUtil.updateActionCount(obj.getResourceID(),(int)obj.getAttributeID(),obj.getSeverity (),0,true);
			                        	Properties tmpProp = checkRepeatHealthAction(obj);
			                			shouldRepeatAction = Boolean.parseBoolean(tmpProp.getProperty("shouldRepeatAction"));
			                			actionCount = Integer.parseInt(tmpProp.getProperty("actionCount"));
			                			shouldUpdateCount = Boolean.parseBoolean(tmpProp.getProperty("shouldUpdateCount"));	
			                			if(obj.getSeverity() == CLEAR)
			                			{
			                				shouldRepeatAction = false;
			                				shouldUpdateCount = false;
			                			}
			                        }
			                    }
			                }
			                // One last gate: repeat actions run with the node's current severity
			                // and the message captured before the event, and the count is
			                // increased only in count-limited mode.
			                if(shouldRepeatAction && isRCAUserObjValidForItsLevel(obj))
			                {
			                	try{
		                			AMActionExecuter.executeAction(obj.getResourceID(), (int)obj.getAttributeID(), obj.getSeverity(), repetitiveActionText, actionProps);	//calls the already configured n instances 
		                			if(shouldUpdateCount)
		                				DBUtil.updateActionCount(obj.getResourceID(),(int)obj.getAttributeID(),obj.getSeverity (),actionCount+1, false);
		                		}catch(Exception ee){AMLog.debug("FAULT : Exception when executing repetitive actions");ee.printStackTrace();}
			                }
			            } // if(newSeverity!=-1)
			        } // health or availability
				} // end of second for loop	
			} // end of main for loop
			} finally {
				// Clears the thread-local list on every exit from the tree path, including
				// exceptions.
				MyThreadLocal.removeSeverityAffectedMGroupsList();
			}
		long end = System.currentTimeMillis();
		AMLog.debug("AMRCAnalyser :: applyRCA :: TimeTaken "+(end-start)+"ms");
		// The first child of rootNode is the level-0 entity; its severity after the rating pass is
		// the method's result.
		return ((RCAUserObject)((DefaultMutableTreeNode)rootNode.getChildAt(0)).getUserObject()).getSeverity();
	}
	
	/**
	 * Draws the subtree as indented text into sb for the debug log. Each node is a bar line, then
	 * a branch line with its user object; non-last children recurse with isTail false, and the
	 * last child recurses with isTail true, which chooses the indent it adds.
	 */
	private static void printTree(DefaultMutableTreeNode node, String prefix, boolean isTail, StringBuilder sb) {
        sb.append(prefix + (isTail ? "|   " : "|   ") + "\n");
        sb.append(prefix + (isTail ? "|---- " : "|---- ") + node.getUserObject() + "\n");

        for (int i = 0; i < node.getChildCount() - 1; i++) {
            printTree((DefaultMutableTreeNode) node.getChildAt(i), prefix + (isTail ? "    " : "\u2502   "), false, sb);
        }

        if (node.getChildCount() > 0) {
            printTree((DefaultMutableTreeNode) node.getChildAt(node.getChildCount() - 1), prefix + (isTail ? "    " : "|   "), true, sb);
        }
    }
	/**
	 * Based on each RCAObj and its level : determines is the Tree-RCA construction or event-drafting is valid
	 * @param obj - RCAUserObject
	 * @return - boolean (if true, is valid)
	 */
	private boolean isRCAUserObjValidForItsLevel(RCAUserObject obj){
		// A node below level 0 is not valid when attrDetails[5] names a top-level resource type;
		// such nodes get no events or repeat actions from applyRCA, but they still take part in
		// their parent's rating.
		String[] attrDetails = DBUtil.getAttributeDetails((int)obj.getAttributeID());
		if(obj.getLevel()!=0 && isTopLevelResource(attrDetails[5])){
			return false;
		}
		return true;
	}
	
	/*
	 * Loads the RCA rule values (resourceid_attributeid -> condition value) for all health and availability nodes of the tree,
	 * querying in partitions of MAX_RESOURCEID_COUNT_FOR_RCA_QUERY resources
	 */
	private void populateRuleMapperValues(Vector holder, HashMap<String,Integer> ruleMapping){
		int queryingPartitionSize = MAX_RESOURCEID_COUNT_FOR_RCA_QUERY;
		HashSet<Long> resIds = new HashSet<>();
		HashSet<Long> attrIds = new HashSet<>();
		// Walks the levels from the deepest up to 0 and collects the resource and attribute IDs of
		// health and availability nodes.
		for(int i=holder.size()-1;i>=0;i--){
			Vector levelVector=(Vector)holder.get(i);
			for(int levelNodesCount=0;levelNodesCount<levelVector.size();levelNodesCount++){							
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)levelVector.get(levelNodesCount);		
				RCAUserObject obj = (RCAUserObject)node.getUserObject();
				if(obj.getAttributeType()==2 || obj.getAttributeType()==1) {

					resIds.add(obj.getResourceID());
					attrIds.add(obj.getAttributeID());

					// The collected IDs are queried when 2000 resources have built up, and again
					// on each level-0 node, which takes the remainder from deeper levels. For
					// example, 4500 deeper resources run as 2000, 2000 and then 500 with the
					// level-0 node.
					if(i == 0 || resIds.size() == queryingPartitionSize) {

						ResultSet rs = null;
						try{
							// Set.toString gives "[1, 2]", so removing the first and last
							// characters leaves "1, 2" for the IN list.
							String resourceIDs = resIds.toString();
							resourceIDs = resourceIDs.substring(1, resourceIDs.length()-1);

							String attributeIDs = attrIds.toString();
							attributeIDs = attributeIDs.substring(1, attributeIDs.length()-1);

							// Resource and attribute IN lists are independent, so rows for any mix
							// of the two can come back; only keys that match a tree entity are
							// ever looked up.
							rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_RCARULESMAPPER WHERE RESOURCEID IN ("+resourceIDs+") AND ATTRIBUTE IN ("+attributeIDs+")");
							while(rs.next()){
								// Columns are read by position: the first two build the
								// resourceid_attributeid key, and the third is the rule's
								// condition value.
								ruleMapping.put(rs.getString(1)+"_"+rs.getString(2),rs.getInt(3));
							}
						}catch(Exception e){e.printStackTrace();}
						finally
						{
							AMConnectionPool.closeResultSet(rs);
						}

						resIds.clear();
						attrIds.clear();
					}

				}
			}
		}
	}
	
	//compute how many times currently executed + should repeat or not
	private Properties checkRepeatHealthAction(RCAUserObject obj)
	{	
		// actionCount stays 1 unless the count-limited branch reads the stored count.
		// shouldUpdateCount is true only in that branch, telling callers to store actionCount+1.
		Properties toRet = new Properties();
		boolean shouldRepeatAction = false;
		int actionCount = 1;
		boolean shouldUpdateCount = false;
		// Repeat-until-picked takes priority: an alarm not yet picked always repeats, with no
		// counting.
		if(FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED && !FaultUtil.isAlarmPicked(obj.getEntity()))
		{
			shouldRepeatAction = true;
		}
		else if(FaultUtil.REPEAT_ACTIONS_FOR_HEALTH && FaultUtil.repeat_UNRESTRICTED_ACTIONS_FOR_HEALTH)
		{
			shouldRepeatAction = true;
		}
		else
		{
			if(FaultUtil.REPEAT_ACTIONS_FOR_HEALTH && FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT!=0)
			{
				// Count-limited mode: with a limit of 3 and a stored count of 2, the action
				// repeats and the caller stores 3; at a count of 3 it stops.
				actionCount = DBUtil.getActionCountForEntity(obj.getResourceID(), (int)obj.getAttributeID(), obj.getSeverity());
				if(actionCount < FaultUtil.repeat_ACTIONS_FOR_HEALTH_COUNT)
				{
					shouldRepeatAction = true;
					shouldUpdateCount = true;
				}
			}
		}
		toRet.setProperty("shouldRepeatAction", ""+shouldRepeatAction);
		toRet.setProperty("actionCount", ""+actionCount);
		toRet.setProperty("shouldUpdateCount", ""+shouldUpdateCount);
		return toRet;
	}

	/**
	 * Runs the default three-argument analysis, then, when showTree is set, opens a Swing window
	 * with a JTree of the level-0 subtree; this needs a graphical display.
	 */
	protected int applyRCA(long parentResID,int parentAttributeID,long dataCollectionTime,boolean stopAtLevel1,boolean shouldApplyRCAForAva, boolean showTree){
		long startTime=0,endTime=0;

		 startTime=System.currentTimeMillis();
		int toReturn= applyRCA(parentResID,parentAttributeID,dataCollectionTime);
		 endTime=System.currentTimeMillis();

		if(showTree)
		{
			DefaultTreeModel treeModel=new DefaultTreeModel((DefaultMutableTreeNode)rootNode.getChildAt(0));
			JTree tree=new JTree(treeModel);
			JFrame frame = new JFrame();
			frame.getContentPane().setLayout(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(tree);
			frame.getContentPane().add(scrollPane,BorderLayout.CENTER);
			frame.setSize(500,500);
			frame.setVisible(true);
		}
		return toReturn;
	}

	/**
	 * Builds the tree breadth-first, one query per level. Each level's parents are the health and
	 * availability children found at the level above, and entityVsRCATreeNode lets each query row
	 * find its parent node by resource_attribute key.
	 */
	private void populateTree(long resourceID,long attributeID,DefaultMutableTreeNode parentNode,int type, boolean stopAtLevel1, String resDispName, String attrDispName, boolean isBAHealth, String resourceType){
		int level=0;
		RCAUserObject object = getNewRCAUserObject(resourceID, attributeID, level, type, resDispName, attrDispName, false, resourceType);

		DefaultMutableTreeNode firstNode=new DefaultMutableTreeNode();
		firstNode.setUserObject(object);
		parentNode.add(firstNode);

		Vector<DefaultMutableTreeNode> level_0_Vector=(Vector)holder.get(level); // level now is 0
		level_0_Vector.add(firstNode);
		
		HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode =  new HashMap<String, DefaultMutableTreeNode>();
		entityVsRCATreeNode.put(resourceID+"_"+attributeID, firstNode);
		
		Set<Long> resourceIds = new HashSet<Long>();
		resourceIds.add(resourceID);
		
		Set<Long> attributeIds = new HashSet<Long>();
		attributeIds.add(attributeID);

		// The bound of holder.size() keeps the tree to levels 0 through 4; level 0 is added before
		// the loop.
		for(int currentLevel = 1; currentLevel < holder.size(); currentLevel++) {
			
			Set<Long> resourceIdsForNextIteration = new HashSet<Long>();
			Set<Long> attrIdsForNextIteration = new HashSet<Long>();

			executeQueryAndPopulateVector(currentLevel, resourceID, resourceIds, attributeIds, 
					resourceIdsForNextIteration, attrIdsForNextIteration, entityVsRCATreeNode);
			
			// Stops when no health or availability child was found to expand, or after level 1
			// when only level-one RCA is wanted.
			if(resourceIdsForNextIteration.isEmpty())
			{	// no children at this level, so there is nothing more to build
				break;
			}
			else if(currentLevel==1 && stopAtLevel1)
			{	// we have children and we have to do from level1
				break;
			}
			
			resourceIds = resourceIdsForNextIteration;
			attributeIds = attrIdsForNextIteration;
			
		} // end of for level	
	}
	
	/**
	 * Adds one level to the tree. Up to 2000 parent resource IDs go directly into the IN list;
	 * more are written into a temporary table on one dedicated connection, which runs the select
	 * and drops the table in finally.
	 */
	private void executeQueryAndPopulateVector(int currentLevel, long monitorID, Set<Long> resourceIds,
			Set<Long> attributeIds, Set<Long> resourceIdsForNextIteration, Set<Long> attrIdsForNextIteration,
			HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode) {
		
		boolean useTempTable = false;
		Connection tempTableConnection = null;
		ResultSet rs=null;
		String tempTableName = null;
		
		Vector<DefaultMutableTreeNode> levelVector=(Vector)holder.get(currentLevel);
		try{
			
			// query to get the child entities of the given parents
			
			String commaSeperatedAttrIds = joinAll(attributeIds);
			
			String commaSeperatedResIds = null;
			if(resourceIds.size() <= MAX_RESOURCEID_COUNT_FOR_RCA_QUERY) {
				
				commaSeperatedResIds = joinAll(resourceIds);
				
			}else {
				
				AMLog.debug("AMRCAnalyser :: populateTree :: temp-table resid size="+resourceIds.size());

				// The monitor ID and the current time keep concurrent temp table names apart.
				tempTableName = RCA_CONSTRUCTION_TEMP_TABLE_PREFIX+"_"+monitorID+"_"+System.currentTimeMillis();
				String createTempTable = "CREATE TEMPORARY TABLE "+tempTableName+" (RESID BIGINT)";
				
				// When DBQueryUtil.isMssql() is true, the table gets a ## global temporary prefix
				// and a plain CREATE TABLE.
				if(DBQueryUtil.isMssql()) {
					//sqlserver temp table creation
					tempTableName = "##"+tempTableName;
					createTempTable = "CREATE TABLE "+tempTableName+" (RESID BIGINT)";
				}

				PreparedStatement insertPS = null;
				Statement createStat = null;
				try{
					
					// The same connection must create, fill, query and drop the table, because a
					// temporary table is normally visible only to its own session.
					tempTableConnection = AMConnectionPool.getConnection();
					createStat = tempTableConnection.createStatement();
					createStat.executeUpdate(createTempTable);
				
					String insertQuery = "INSERT INTO "+tempTableName+" VALUES (?)";
					insertPS = tempTableConnection.prepareStatement(insertQuery);
					for (Long resourceId : resourceIds) {
						insertPS.setLong(1, resourceId);
						insertPS.addBatch();
					}
					insertPS.executeBatch();
					useTempTable = true;
					
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try{
						if(createStat!=null)createStat.close();
						if(insertPS!=null)insertPS.close();
					}catch(SQLException e){
						e.printStackTrace();
					}
				}
				
				// The IN list then becomes a subselect over the temp table instead of literal IDs.
				commaSeperatedResIds = "SELECT RESID FROM "+tempTableName;
			}

			StringBuilder query = new StringBuilder();

			// One row per mapped child, with its attribute type and name. The resource name and
			// type are taken from AM_ManagedObject or, failing that, from
			// AM_Secondary_ManagedObject. DUMMY_ATTRIBUTE ranks availability 0, health 1 and
			// everything else 2 for the optional ordering.
			query.append("SELECT rca.PARENTRESOURCEID, rca.PARENT_RESOURCEATTRIBUTEMAPPERID, rca.CHILDRESOURCEID, rca.CHILD_RESOURCEATTRIBUTEMAPPERID, attr.TYPE,")
			.append(" attr.DISPLAYNAME AS AttributeDisplayName,")
			.append("CASE WHEN mo.DISPLAYNAME is not NULL THEN mo.DISPLAYNAME ELSE smo.DISPLAYNAME END AS ManagedObjectDisplayName,")
			.append("CASE WHEN mo.TYPE is not NULL THEN mo.TYPE ELSE smo.TYPE END AS ManagedObjectType,")
			.append("CASE WHEN attr.TYPE = 2 THEN 1 WHEN attr.TYPE = 1 THEN 0 ELSE 2 END AS DUMMY_ATTRIBUTE FROM AM_RCAMAPPER rca JOIN AM_ATTRIBUTES attr ON rca.CHILD_RESOURCEATTRIBUTEMAPPERID = attr.ATTRIBUTEID ")
			.append("LEFT JOIN AM_ManagedObject AS mo ON rca.CHILDRESOURCEID = mo.RESOURCEID ")
			.append("LEFT JOIN AM_Secondary_ManagedObject AS smo ON rca.CHILDRESOURCEID = smo.RESOURCEID WHERE rca.PARENTRESOURCEID IN (")
			.append(commaSeperatedResIds)
			.append(") AND rca.PARENT_RESOURCEATTRIBUTEMAPPERID IN (")
			.append(commaSeperatedAttrIds)
			.append(")");

			// Sorting is optional and affects only the order of siblings, and so the order of
			// items in the RCA message.
			if(DBUtil.hasGlobalConfigValue("rca_sorting") && DBUtil.getGlobalConfigValueasBoolean("rca_sorting")){
				query.append(" ORDER BY DUMMY_ATTRIBUTE, ATTRIBUTE, ManagedObjectDisplayName, CHILD_RESOURCEATTRIBUTEMAPPERID");
			}
			
			if(useTempTable) {
				rs=tempTableConnection.createStatement().executeQuery(query.toString());
			} else {
				rs=AMConnectionPool.executeQueryStmt(query.toString());
			}

			while(rs.next())
			{
				long parentResourceId = rs.getLong(1); 
				int parentAttrId = rs.getInt(2); 
				long childResourceId = rs.getLong(3); 
				long childAttrId = rs.getLong(4); 
				int attrType = rs.getInt(5);
				String attributeName = rs.getString(6); 
				String moDisplayName = rs.getString(7);
				String moType = rs.getString(8);

				// Rows that isEntityValidForRCA rejects get no node and so are not expanded
				// further.
				if(!isEntityValidForRCA(childResourceId, childAttrId, attrType)) {
					continue;
				}
				
				RCAUserObject rcaObject = getNewRCAUserObject(childResourceId,childAttrId,currentLevel,attrType,moDisplayName,attributeName,false, moType);
				
				DefaultMutableTreeNode nodeForRcaObj=new DefaultMutableTreeNode();
				nodeForRcaObj.setUserObject(rcaObject);
				
				// A child reached from two parents gets a node under each; the map keeps only the
				// last one for attaching its own children.
				entityVsRCATreeNode.put(childResourceId+"_"+childAttrId, nodeForRcaObj);
				
				DefaultMutableTreeNode parentNode = entityVsRCATreeNode.get(parentResourceId+"_"+parentAttrId);
				parentNode.add(nodeForRcaObj);
				levelVector.add(nodeForRcaObj);
				
				// Only health and availability children become parents at the next level; other
				// attributes stay leaves.
				if(attrType==2 || attrType==1)
				{
					resourceIdsForNextIteration.add(childResourceId);
					attrIdsForNextIteration.add(childAttrId);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);

			// The temp table is dropped in finally, so an error while reading the rows still
			// removes it.
			if(useTempTable) {
				Statement dropStat = null;
				try{
					dropStat = tempTableConnection.createStatement();
					dropStat.executeUpdate("DROP TABLE "+tempTableName);
				}catch(SQLException e){
					e.printStackTrace();
				}finally{
					try{
						if(dropStat!=null)dropStat.close();
					}catch(Exception de){
						de.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Partitioned form of populateTree: each level's parents are carried as a list of maps, each
	 * holding at most 2000 resource IDs under "childMOIds" and their attribute IDs under
	 * "childAttributIds", and every map is queried separately. The level-0 node is attached to the
	 * rootNode field.
	 */
	private void populateTreeByPartitions(long resourceID, long attributeID, DefaultMutableTreeNode parentNode, int type, boolean stopAtLevel1, 
			String resDispName, String attrDispName, boolean isBAHealth, String resourceType){
		AMLog.debug("AMRCAnalyser :: populateTree :: by partitions");
		int level=0;
		RCAUserObject object = getNewRCAUserObject(resourceID, attributeID, level, type, resDispName, attrDispName, false, resourceType);

		DefaultMutableTreeNode firstNode=new DefaultMutableTreeNode();
		firstNode.setUserObject(object);
		rootNode.add(firstNode);
		Vector<DefaultMutableTreeNode> level_0_Vector=(Vector)holder.get(level); // level now is 0
		level_0_Vector.add(firstNode);

		HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode = new HashMap<String, DefaultMutableTreeNode>();
		entityVsRCATreeNode.put(resourceID+"_"+attributeID, firstNode);

		Set<Long> childMOIds = new HashSet<Long>();
		Set<Long> childHealthAvailIds = new HashSet<Long>();

		childMOIds.add(resourceID);
		childHealthAvailIds.add(attributeID);

		HashMap<String, Set<Long>> resourceAndAttributeIDs = new HashMap<String, Set<Long>>();
		resourceAndAttributeIDs.put("childMOIds", childMOIds);
		resourceAndAttributeIDs.put("childAttributIds", childHealthAvailIds);

		ArrayList<HashMap<String, Set<Long>>> listOfResourceAndAttributeIDs = new ArrayList<>();
		listOfResourceAndAttributeIDs.add(resourceAndAttributeIDs);

		// The next level's partitions replace the current list; an empty list means nothing is
		// left to expand.
		for(int currentLevel = 1; currentLevel < holder.size(); currentLevel++) {

			ArrayList<HashMap<String, Set<Long>>> nextPartitionedList = new ArrayList<>();
			executeQueryAndPopulateVector(currentLevel, listOfResourceAndAttributeIDs, nextPartitionedList, entityVsRCATreeNode);
			listOfResourceAndAttributeIDs = nextPartitionedList;
			
			if(listOfResourceAndAttributeIDs.isEmpty()) {
				break;
			} else if(currentLevel==1 && stopAtLevel1) {
				break;
			}
		} 
	}

	/**
	 * Queries each current partition and attaches its child rows, gathering the health and
	 * availability children into new partitions of at most 2000 resource IDs for the next level.
	 */
	private void executeQueryAndPopulateVector(int currentLevel, 
			ArrayList<HashMap<String, Set<Long>>> currentPartitionedList,
			ArrayList<HashMap<String, Set<Long>>> nextPartitionedList,
			HashMap<String, DefaultMutableTreeNode> entityVsRCATreeNode) 
	{

		Vector<DefaultMutableTreeNode> levelVector=(Vector)holder.get(currentLevel);

		HashSet<Long> childMOIdsForNextPartition = new HashSet<>();
		HashSet<Long> childHealthAndAvailIdsForNextPartition = new HashSet<>();

		// Next-level ID sets are shared across all current partitions, so a new partition can mix
		// children of several parents.
		for (HashMap<String, Set<Long>> resourceAttributes : currentPartitionedList) {

			HashSet<Long> childMOIds = (HashSet<Long>) resourceAttributes.get("childMOIds");
			HashSet<Long> childHealthAvailIds = (HashSet<Long>) resourceAttributes.get("childAttributIds");

			String commaSeperatedResIds = joinAll(childMOIds);
			String commaSeperatedAttrIds = joinAll(childHealthAvailIds);

			// query to get the child entities of the given parents

			ResultSet rs=null;
			try{

				StringBuilder query = new StringBuilder();

				query.append("SELECT rca.PARENTRESOURCEID, rca.PARENT_RESOURCEATTRIBUTEMAPPERID, rca.CHILDRESOURCEID, rca.CHILD_RESOURCEATTRIBUTEMAPPERID, attr.TYPE,")
				.append(" attr.DISPLAYNAME AS AttributeDisplayName,")
				.append("CASE WHEN mo.DISPLAYNAME is not NULL THEN mo.DISPLAYNAME ELSE smo.DISPLAYNAME END AS ManagedObjectDisplayName,")
				.append("CASE WHEN mo.TYPE is not NULL THEN mo.TYPE ELSE smo.TYPE END AS ManagedObjectType,")
				.append("CASE WHEN attr.TYPE = 2 THEN 1 WHEN attr.TYPE = 1 THEN 0 ELSE 2 END AS DUMMY_ATTRIBUTE FROM AM_RCAMAPPER rca JOIN AM_ATTRIBUTES attr ON rca.CHILD_RESOURCEATTRIBUTEMAPPERID = attr.ATTRIBUTEID ")
				.append("LEFT JOIN AM_ManagedObject AS mo ON rca.CHILDRESOURCEID = mo.RESOURCEID ")
				.append("LEFT JOIN AM_Secondary_ManagedObject AS smo ON rca.CHILDRESOURCEID = smo.RESOURCEID WHERE rca.PARENTRESOURCEID IN (")
				.append(commaSeperatedResIds)
				.append(") AND rca.PARENT_RESOURCEATTRIBUTEMAPPERID IN (")
				.append(commaSeperatedAttrIds)
				.append(")");

				if(DBUtil.hasGlobalConfigValue("rca_sorting") && DBUtil.getGlobalConfigValueasBoolean("rca_sorting")){
					query.append(" ORDER BY DUMMY_ATTRIBUTE, ATTRIBUTE, ManagedObjectDisplayName, CHILD_RESOURCEATTRIBUTEMAPPERID");
				}

				AMLog.debug("AMRCAnalyser :: populateTree :: level:"+currentLevel+", partitioned query residSize="+childMOIds.size());
				rs=AMConnectionPool.executeQueryStmt(query.toString());

				while(rs.next())
				{

					long parentResourceId = rs.getLong(1); 
					int parentAttrId = rs.getInt(2); 
					long childResourceId = rs.getLong(3); 
					long childAttrId = rs.getInt(4); 
					int attrType = rs.getInt(5);
					String attributeName = rs.getString(6); 
					String moDisplayName = rs.getString(7);
					String moType = rs.getString(8);

					if(!isEntityValidForRCA(childResourceId, childAttrId, attrType)) {
						continue;
					}

					RCAUserObject rcaObject = getNewRCAUserObject(childResourceId,childAttrId,currentLevel,attrType,moDisplayName,attributeName,false, moType);

					DefaultMutableTreeNode nodeForRcaObj=new DefaultMutableTreeNode();
					nodeForRcaObj.setUserObject(rcaObject);

					entityVsRCATreeNode.put(childResourceId+"_"+childAttrId, nodeForRcaObj);

					DefaultMutableTreeNode parentNode = entityVsRCATreeNode.get(parentResourceId+"_"+parentAttrId);
					parentNode.add(nodeForRcaObj);
					levelVector.add(nodeForRcaObj);

					if(attrType==2 || attrType==1) {
						childMOIdsForNextPartition.add(childResourceId);
						childHealthAndAvailIdsForNextPartition.add(childAttrId);
					}

					// A full partition is sealed and new sets are started. For example, 4500
					// distinct child resources give partitions of 2000, 2000 and 500, the last one
					// sealed after the loop.
					if(childMOIdsForNextPartition.size() == MAX_RESOURCEID_COUNT_FOR_RCA_QUERY) {
						HashMap<String, Set<Long>> partitionedDetails = new HashMap<String, Set<Long>>();
						partitionedDetails.put("childMOIds", childMOIdsForNextPartition);
						partitionedDetails.put("childAttributIds", childHealthAndAvailIdsForNextPartition);
						nextPartitionedList.add(partitionedDetails);

						childMOIdsForNextPartition = new HashSet<>();
						childHealthAndAvailIdsForNextPartition = new HashSet<>();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}

		// The remainder smaller than 2000 is sealed here; when nothing is left, no partition is
		// added and the caller stops.
		if(!childMOIdsForNextPartition.isEmpty()) {
			HashMap<String, Set<Long>> partitionedDetails = new HashMap<String, Set<Long>>();
			partitionedDetails.put("childMOIds", childMOIdsForNextPartition);
			partitionedDetails.put("childAttributIds", childHealthAndAvailIdsForNextPartition);
			nextPartitionedList.add(partitionedDetails);

			childMOIdsForNextPartition = new HashSet<>();
			childHealthAndAvailIdsForNextPartition = new HashSet<>();
		}
	}

	/**
	 * Joins the IDs with commas and no spaces for use inside an IN list.
	 */
	private String joinAll(Set<Long> values) {
		StringJoiner joiner = new StringJoiner(",");
		values.forEach(value -> joiner.add(value.toString()));
		return joiner.toString();
	}
	
	/**
	 * An entity enters the tree when it is a health attribute or appears in the resource's entity
	 * list. It is then dropped when it holds a forecast alert while health escalation is off, when
	 * it is unmanaged and not kept, or when its resource is under maintenance.
	 */
	private boolean isEntityValidForRCA(long resourceId, long attributeId, int attrType){
		
		String entity = resourceId+"_"+attributeId;
		HashSet<String> entityList = FaultUtil.getAllEntitys(""+resourceId);
		if( (entityList != null && entityList.contains(entity)) || attrType==2) {
			// With forecast health escalation off, an entity whose latest message starts with
			// "Forecast Alert" is left out, so a forecast alone never rates a parent.
			if(!ForecastAlertUtil.isHealthEscalationEnabled()) { //forecast health escalation disabled, but forecast alert exists
				HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(entity);
				if(latestEvent!=null) {
					String eventMessage = latestEvent.get("MESSAGE");
					if(eventMessage!=null && eventMessage.startsWith("Forecast Alert")) {
						AMLog.debug("AMRCAnalyser :: isEntityValidForRCA :: Excluding forecast alert entity "+entity+" from RCA tree as health escalation is disabled.");
						return false;
					}
				}
			}
			// Unmanaged resources stay in the tree when filtering is set, or when
			// ConfMonitorConfiguration reports them as unmanaged children; an exception from that
			// check counts as false.
			if(DBUtil.isUnManaged(""+resourceId) && !isFilterUnmanaged){
				boolean isunmanagedfromParent = false;

				try
				{
					isunmanagedfromParent = ConfMonitorConfiguration.getInstance().isUnManagedChild(Long.toString(resourceId));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				if(!isunmanagedfromParent)
				{
					return false;
				}
			}

			//Incase if MO is in underMaintenance state dont step into this resourceId
			if(AMCacheHandler.underMaintenanceList.contains(String.valueOf(resourceId))) {
				// Maintenance is checked last, so a resource under maintenance is dropped with its
				// whole subtree.
				return false;
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * checks if it is top level resource type or not
	 * @param  resourceType Resource type
	 * @return result  
	 */
	private static boolean isTopLevelResource(String resourceType)
	{
		// Constants.resourceTypes holds single-quoted names, so a type such as Foo is looked for
		// as 'Foo'.
		return Constants.resourceTypes.contains("'"+resourceType+"'");
	}
	
	/**
	 * It returns a new RCAUserObject with the basic information set in it 
	 * @param resourceID
	 * @param attributeID
	 * @param level
	 * @param type
	 * @param resourceName
	 * @param attributeName
	 * @return
	 */
	private RCAUserObject getNewRCAUserObject(long resourceID,long attributeID,int level,int type,String resourceName,String attributeName,boolean shouldUpdateStatus, String resourceType)
	{
		// Every node goes through here, so each one is recorded in entityUserObjectHash and eventQ
		// for updateStatus. A repeated entity overwrites the hash entry but appears twice in
		// eventQ.
		RCAUserObject object= new RCAUserObject();
		object.setResourceID(resourceID);
		object.setAttributeID(attributeID);
		object.setLevel(level); 
		object.setAttributeType(type);
		object.setResourceDisplayName(resourceName);
		// The attribute name is passed through FormatUtil.getString, so a resource key becomes its
		// localized text.
		object.setAttributeName(FormatUtil.getString(attributeName));
		resourceType = processResourceType(resourceType);
		object.setResourceType(resourceType);
		entityUserObjectHash.put(resourceID+"_"+attributeID,object);
		eventQ=eventQ.append("'").append(resourceID).append("_").append(attributeID).append("',");

		// Only the availability check asks for the latest event here; tree nodes get their
		// severity later from updateStatus.
		if(shouldUpdateStatus)
		{
			try{
				HashMap<String,String> eventInfo=FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
				if(eventInfo!=null)
				{
					int severity = Integer.parseInt(eventInfo.get("SEVERITY"));
					object.setSeverity(severity);
					object.setEventMessage(eventInfo.get("MESSAGE"));
				}
				else
				{	//NO Alert yet for this Availability
					object.setSeverity(-1);
					object.setPreviousSeverity(-1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return object;
	}
	
	/** 
	 * Computes the severity of the node from the severities of its children and the RCA rule of the node
	 */
	private int applyRCA(DefaultMutableTreeNode node,HashMap<String,Integer> ruleMapping)
	{
		// Counts the children's severities and applies the node's rule value n. With rule -5
		// (none) or no children the result is -1. With n=-1 every child must match. Otherwise
		// critical is checked first, then warning, then clear, each against n on its own count.
		// For example, n=2 with children critical, warning, warning gives WARNING.
		int valToReturn=-1;
		Vector criticalVector=new Vector();
		Vector warningVector=new Vector();
		Vector clearVector=new Vector();
		Vector allVector=new Vector();
		RCAUserObject mainObj = ((RCAUserObject)node.getUserObject());
		try{
			for(int i=0;i<node.getChildCount();i++)
			{
				RCAUserObject userObj=(RCAUserObject)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
				String childResId=""+userObj.getResourceID();
				String childAttributeID = ""+userObj.getAttributeID();
				
				// A child still at severity 0 takes its severity and message from the cached
				// latest event before it is counted.
				userObj = updateUserObjectWithProperValue(userObj);

				int severity=userObj.getSeverity();
				if(severity==CRITICAL)
				{
					criticalVector.add(childResId+"_"+childAttributeID);			
				}
				else if(severity==WARNING)
				{
					warningVector.add(childResId+"_"+childAttributeID);	
				}
				else if(severity==CLEAR)
				{
					clearVector.add(childResId+"_"+childAttributeID);	
				}
				allVector.add(childResId+"_"+childAttributeID);
			}
			//comparing the size of warning&critical with matching rules
			if(allVector.size() != 0) {

				// Nodes with no rule row give -1, which makes the level loop delete their alerts.
				int rcaVal = ruleMapping.getOrDefault(mainObj.getEntity(), DEFAULT_RCA_MAPPER_CONDITION_VALUE);
				if(rcaVal!=DEFAULT_RCA_MAPPER_CONDITION_VALUE){	//This will allow only those internalNode's RCArule to be Implemented
					
					// The original value is kept so the all-children rule can still be recognised
					// after rcaVal is replaced by the child count.
					int tempRCAValue=rcaVal;
					// for availability/health 17/18 the rule value cannot exceed the number of children
					if((mainObj.getAttributeID()==17|| mainObj.getAttributeID()==18)&& rcaVal>allVector.size()){
						// For groups (17/18), a rule value above the number of children is lowered
						// to 1 and written back to AM_RCARULESMAPPER. For example, rule 5 with 3
						// children becomes 1.
						rcaVal=1;
						pool.executeUpdateStmt("update AM_RCARULESMAPPER set ANYCONDITIONVALUE="+rcaVal+" where RESOURCEID="+mainObj.getResourceID()+" and ATTRIBUTE="+mainObj.getAttributeID());

					}
					mainObj.setRcaVal(rcaVal);
					// The value stored on the object is the rule before -1 is expanded into the
					// child count.
					if(rcaVal==-1){
						rcaVal=allVector.size(); // -1 means all the children have to match
					}
					// Counts are not cumulative: with n=2, one critical and one warning child
					// match no threshold, so for a rule other than -1 the result stays -1.
					if(criticalVector.size()>=rcaVal){
						AMLog.debug("FAULT --> RCAnalyser --> Critical match found for "+mainObj.getResourceID()+" and "+mainObj.getAttributeID());
						valToReturn= CRITICAL;
					}else if(warningVector.size()>=rcaVal){
						AMLog.debug("FAULT --> RCAnalyser --> Warning match found for "+mainObj.getResourceID()+" and "+mainObj.getAttributeID());
						valToReturn= WARNING;
					}else if(clearVector.size()>=rcaVal) {
						AMLog.debug("FAULT --> RCAnalyser --> Clear match found for "+mainObj.getResourceID()+" and "+mainObj.getAttributeID());
						valToReturn = CLEAR;
					}else if(tempRCAValue==-1) { //No matches for the all-children rule => Make the parent clear
						AMLog.debug("FAULT --> RCAnalyser --> No matches found for "+mainObj.getResourceID()+" and "+mainObj.getAttributeID());
						// Under the all-children rule, mixed children such as 2 critical and 1
						// clear out of 3 match nothing, and the parent is made clear.
						valToReturn = CLEAR;
					}
				}
			}
		}catch(Exception e){
			AMLog.fatal("FAULT SQL Exception in RCAnalyser for "+mainObj.getResourceID()+" and "+mainObj.getAttributeID(), e);
		}

		return valToReturn;
	}
	
	private RCAUserObject updateUserObjectWithProperValue(RCAUserObject userObj) {
		// Severity 0 is treated as not yet loaded; the second argument asks FaultUtil for the
		// cached event, and its SEVERITY and MESSAGE replace the node's values.
		if(userObj.getSeverity() == 0) {
			HashMap<String,String> eventFromCache;
			eventFromCache = FaultUtil.getLatestEvent(userObj.getEntity(), true);
			userObj.setSeverity(Integer.parseInt(eventFromCache.get("SEVERITY")));
			userObj.setEventMessage(eventFromCache.get("MESSAGE"));
		}
		return userObj;
	}


	/**
	 * Routes through the five-argument form with generateEvent false.
	 */
	private void generateEvent(DefaultMutableTreeNode nodeToAnalyse,String text,long dataCollectionTime,String extEventText) {
		generateEvent(nodeToAnalyse, text, dataCollectionTime, extEventText, false);
	}
	
	/**
	 * Builds an Event for the node: source is the resource ID, category is the attribute ID,
	 * entity is resource_attribute, plus time, severity and text. The text is stored on the node
	 * first, then passed to FaultUtil.addEvent unless both the previous and current severities are
	 * clear.
	 */
	private void generateEvent(DefaultMutableTreeNode nodeToAnalyse,String text,long dataCollectionTime,String extEventText,boolean generateEvent)	
	{
		try
		{
			RCAUserObject userObj=(RCAUserObject)nodeToAnalyse.getUserObject();
			Properties eventProp=new Properties();
			Event event=new Event();
			eventProp.put("node","");
			eventProp.put("source",""+userObj.getResourceID());
			eventProp.put("category",""+userObj.getAttributeID());
			// All three branches below store the same event group, so extEventText does not change
			// groupName.
			String groupName = FaultUtil.getEventGroup(userObj.getResourceID(), userObj.getAttributeType());
			if(extEventText == null)
			{
				eventProp.put("groupName",groupName);
			}
			else if( userObj.getAttributeType()==2)
			{
				eventProp.put("groupName", groupName);
			}
			else
			{
				eventProp.put("groupName", groupName);
			}
			eventProp.put("entity",userObj.getResourceID()+"_"+userObj.getAttributeID());
			eventProp.put("time",String.valueOf(dataCollectionTime));
			eventProp.put("severity",""+userObj.getSeverity());
			eventProp.put("text",text);

			event.setProperties(eventProp);
			
			int previousSeverity = userObj.getPreviousSeverity();
			int currentSeverity = userObj.getSeverity();
			userObj.setEventMessage(text);
			// A clear following a clear is only logged, so an unchanged clear state does not
			// produce a fresh event.
			if(currentSeverity == CLEAR && previousSeverity == CLEAR) //no need to update when the current and previous severity are both clear
			{
				AMLog.debug("Current RCA Message  : "+text);
				AMLog.debug("Previuos RCA Message  : "+extEventText);
				AMLog.debug("Event Not updated because the current severity and the previuos severity is clear");
			}
			else
			{
				FaultUtil.addEvent(event, -1, null, false, generateEvent);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/** 
	 * Builds the RCA message for the node by walking its children (up to four levels), with level insertions
	 * eg: 112:server1-System(Critical) --> Uptime (Critical) --> CPU Utilization(Critical) --> Uptime(Online)
	 */
	private String getTextFor(DefaultMutableTreeNode nodeToAnalyse, boolean isBAHealth, String extEventText)
	{
		// Builds the HTML message for a node: a header line, then one numbered item per path from
		// a direct child down to a leaf, at most four levels deep, and finally extEventText. Each
		// piece goes through the length cap, and once the cap is hit the partial text is returned.
		// Null is returned for certain parent and level-3 attribute pairs.
		StringBuffer toReturn = new StringBuffer();
		RCAUserObject parentUserObject = (RCAUserObject)nodeToAnalyse.getUserObject();
		String parentUserObjectResourceType = "";
		String lev1UserObjectResourceType = "";
		String lev2UserObjectResourceType = "";
		String lev3UserObjectResourceType = "";
		String parentDisplayname = AMSecurityUtil.filterHTMLcontent(parentUserObject.getResourceDisplayName());
		// The resource-type suffix is added only when the am.enableprints.resourcetype.rcamessage
		// config is on; otherwise it stays empty.
		if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
		{
			parentUserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{parentUserObject.getResourceType()});
		}
		// Availability nodes use the availability header, and every other node uses the
		// health/attribute header.
		if(parentUserObject.getAttributeType()==1)
		{
			if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{parentDisplayname, parentUserObjectResourceType, parentUserObject.getSeverityString()}), false, 0, false))
			{
				return toReturn.toString();
			}
		}
		else
		{
			// With the truncate-for-clear config on, a clear health node gets a single-line
			// message and its children are not listed.
			if(DBUtil.getGlobalConfigValueasBoolean("am.rca.truncate.healthmessage.forclearalert") && parentUserObject.getSeverity()==CLEAR)
			{
				toReturn.append(FormatUtil.getString("am.fault.rca.healthmessage.forclear", new Object[]{parentUserObject.getAttributeName(), parentDisplayname, parentUserObject.getSeverityString()}));
				return toReturn.toString();
			}
			if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{parentUserObject.getAttributeName(), parentDisplayname, parentUserObjectResourceType, parentUserObject.getSeverityString()}), false, 0, false))
			{
				return toReturn.toString();
			}
		}
		// Items are numbered from 1, and the counter advances only when an item is actually built.
		int counter = 1;
		for(int i=0;i<nodeToAnalyse.getChildCount();i++)
		{
			DefaultMutableTreeNode lev1childNode = (DefaultMutableTreeNode)nodeToAnalyse.getChildAt(i);
			RCAUserObject lev1childUserObj = (RCAUserObject)lev1childNode.getUserObject();
			String lev1ChildDisplayName = AMSecurityUtil.filterHTMLcontent(lev1childUserObj.getResourceDisplayName());
			if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
			{
				lev1UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev1childUserObj.getResourceType()});
			}
			// A direct leaf child is templated when it is health or availability. Leaves of types
			// 0, 3, 5, 6, 7, 8, 9 and 19 get addLeafLevelText only when they carry a non-blank
			// message. Other types produce nothing.
			if(lev1childNode.isLeaf())
			{
				if(lev1childUserObj.getAttributeType()!=0 && lev1childUserObj.getAttributeType()!=3 &&
						lev1childUserObj.getAttributeType()!=9 && lev1childUserObj.getAttributeType()!=8 &&
						lev1childUserObj.getAttributeType()!=5 && lev1childUserObj.getAttributeType()!=6 &&
						lev1childUserObj.getAttributeType()!=7 && lev1childUserObj.getAttributeType()!=19)
				{
					if(lev1childUserObj.getAttributeType()==1)
					{
						// When Constants.isIt360 is set, an availability leaf shows its event
						// message in place of its severity word.
						if(Constants.isIt360)
						{
							if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev1ChildDisplayName, lev1UserObjectResourceType, lev1childUserObj.getEventMessage()}), true, counter++, true))
							{
								return toReturn.toString();
							}
						}
						else if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev1ChildDisplayName, lev1UserObjectResourceType, lev1childUserObj.getSeverityString()}), true, counter++, true))
						{
							return toReturn.toString();
						}
					}
					else if(lev1childUserObj.getAttributeType()==2)
					{
						if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1ChildDisplayName, lev1UserObjectResourceType, lev1childUserObj.getSeverityString()}), true, counter++, true))
						{
							return toReturn.toString();
						}
					}
				}
				else if(lev1childUserObj.getEventMessage()!=null && !"".equals(lev1childUserObj.getEventMessage().trim()))
				{
					if(!checkStringBufferLengthandAppend(toReturn, addLeafLevelText(lev1childUserObj), true, counter++, false))
					{
						return toReturn.toString();
					}
				}
			}
			else if(lev1childUserObj.getAttributeType()==1)
			{
				// A non-leaf availability child is described on its own line, and its children are
				// not listed.
				if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1ChildDisplayName, "", lev1childUserObj.getSeverityString()}), true, counter++, true))
				{
					return toReturn.toString();
				}
			}
			else if(isBAHealth)
			{
				// In BA-health mode only the group's direct members are listed, one line each,
				// with no deeper paths.
				if(parentUserObject.getSeverity()==CRITICAL)
				{
					boolean doSpecialHandlingAndManipulateMessageForBAHealth = false;
					try
					{
						// getChildAt(0) throws ArrayIndexOutOfBoundsException for a member with no
						// children; it is caught and the ordinary template is used.
						RCAUserObject ob = (RCAUserObject)((DefaultMutableTreeNode)lev1childNode.getChildAt(0)).getUserObject();
						// the group member is down when its first child is a critical availability
						doSpecialHandlingAndManipulateMessageForBAHealth = FaultUtil.allMonitorAvaIDs.indexOf(""+ob.getAttributeID())!=-1 && ob.getSeverity()==CRITICAL;
					}
					catch(ArrayIndexOutOfBoundsException ee)
					{
						ee.printStackTrace();
					}
					if(doSpecialHandlingAndManipulateMessageForBAHealth)
					{
						if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.specialmessageformonitorgrouphealth", new Object[]{lev1ChildDisplayName}), true, counter++, true))
						{
							return toReturn.toString();
						}
					}
					else if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1ChildDisplayName, "", lev1childUserObj.getSeverityString()}), true, counter++, true))
					{
						return toReturn.toString();
					}
				}
				else if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.doubleleveltemplate", new Object[]{lev1childUserObj.getAttributeName(), lev1ChildDisplayName, "", lev1childUserObj.getSeverityString()}), true, counter++, true))
				{
					return toReturn.toString();
				}
			}
			else
			{
				for(int j=0;j<lev1childNode.getChildCount();j++)
				{
					DefaultMutableTreeNode lev2childNode = (DefaultMutableTreeNode)lev1childNode.getChildAt(j);
					RCAUserObject lev2childUserObj = (RCAUserObject)lev2childNode.getUserObject();
					String lev2ChildDisplayName = AMSecurityUtil.filterHTMLcontent(lev2childUserObj.getResourceDisplayName());
					if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
					{
						lev2UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev2childUserObj.getResourceType()});
					}
					if(lev2childNode.isLeaf())
					{
						// Leaf attribute 3151 is written as an online or offline message, chosen
						// only by whether its severity is critical.
						if(lev2childUserObj.getAttributeID()==3151)
						{
							String db_status = "am.fault.rca.special.dbstatusonline";
							if(lev2childUserObj.getSeverity()==CRITICAL)
							{
								db_status = "am.fault.rca.special.dbstatusoffline";
							}
							if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString(db_status, new Object[]{lev2ChildDisplayName, lev2UserObjectResourceType}), true, counter++, true))
							{
								return toReturn.toString();
							}
						}
						else
						{
							// The counter is written into the text here, so the append below
							// passes appendCounter false.
							String txtToappend = counter++ + ". ";
							if(lev2childUserObj.getAttributeType()==1)
							{
								txtToappend = txtToappend.concat(FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev2ChildDisplayName, lev2UserObjectResourceType, lev2childUserObj.getSeverityString()}));
								// A critical availability leaf at level 2 is written alone and
								// ends the loop over this level-1 child's children. A non-critical
								// one falls through and also gets its leaf text appended.
								if(lev2childUserObj.getSeverity()==CRITICAL)
								{
									if(!checkStringBufferLengthandAppend(toReturn, txtToappend, false, 0, true))
									{
										return toReturn.toString();
									}
									break;
								}
							}
							else
							{
								// Non-availability leaves are prefixed with their level-1
								// ancestor, giving lines such as 2. Server --> CPU Utilization is
								// above threshold.
								txtToappend = txtToappend.concat(lev1ChildDisplayName + lev1UserObjectResourceType + " --> ");
							}
							txtToappend = txtToappend.concat(addLeafLevelText(lev2childUserObj));
							if(!checkStringBufferLengthandAppend(toReturn, txtToappend, false, 0, false))
							{
								return toReturn.toString();
							}
						}
					}
					else
					{
						for(int k=0;k<lev2childNode.getChildCount();k++)
						{
							DefaultMutableTreeNode lev3childNode = (DefaultMutableTreeNode)lev2childNode.getChildAt(k);
							RCAUserObject lev3childUserObj = (RCAUserObject)lev3childNode.getUserObject();
							String lev3ChildDisplayName = AMSecurityUtil.filterHTMLcontent(lev3childUserObj.getResourceDisplayName());
							if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
							{
								lev3UserObjectResourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{lev3childUserObj.getResourceType()});
							}
							if(lev3childNode.isLeaf())
							{
								// For this one chain of attribute IDs, the level-2 node is
								// reported with its severity instead of the level-3 leaf.
								if(parentUserObject.getAttributeID()==405 && lev1childUserObj.getAttributeID()==409 &&
										lev2childUserObj.getAttributeID()==408 && lev3childUserObj.getAttributeID()==411)
								{
									if(!checkStringBufferLengthandAppend(toReturn, FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev2ChildDisplayName, lev2UserObjectResourceType, lev2childUserObj.getSeverityString()}), true, counter++, true))
									{
										return toReturn.toString();
									}
								}
								else
								{
									if((parentUserObject.getAttributeID()==701 ||
											parentUserObject.getAttributeID()==1101 ||
											parentUserObject.getAttributeID()==1371 ||
											parentUserObject.getAttributeID()==1471 ||
											parentUserObject.getAttributeID()==1001 ||
											parentUserObject.getAttributeID()==1201 ||
											parentUserObject.getAttributeID()==1301 ||
											parentUserObject.getAttributeID()==1651 ||
											parentUserObject.getAttributeID()==801 ||
											parentUserObject.getAttributeID()==1351 ||
											parentUserObject.getAttributeID()==1391) && lev3childUserObj.getAttributeID()==403)
									{
										// Null tells applyRCA to keep the node's previous message,
										// so no new event is raised for these parents because of a
										// level-3 attribute 403 leaf.
										return null;
									}
									if(lev3childUserObj.getAttributeType()==1)
									{
										if(!checkStringBufferLengthandAppend(toReturn, lev1ChildDisplayName + " --> " + FaultUtil.getString("am.fault.rca.messsage.singleleveltemplate", new Object[]{lev3ChildDisplayName, lev3UserObjectResourceType, lev3childUserObj.getSeverityString()}), true, counter++, true))
										{
											return toReturn.toString();
										}
									}
									else
									{
										String txtToAppend = counter++ + ". " + lev1ChildDisplayName + lev1UserObjectResourceType + " --> " + lev2ChildDisplayName + lev2UserObjectResourceType + " --> ";
										txtToAppend = txtToAppend.concat(addLeafLevelText(lev3childUserObj));
										if(!checkStringBufferLengthandAppend(toReturn, txtToAppend, false, 0, false))
										{
											return toReturn.toString();
										}
									}
								}
							}
							else
							{
								for(int l=0;l<lev3childNode.getChildCount();l++)
								{
									DefaultMutableTreeNode lev4childNode = (DefaultMutableTreeNode)lev3childNode.getChildAt(l);
									RCAUserObject lev4childUserObj = (RCAUserObject)lev4childNode.getUserObject();
									if(lev4childNode.isLeaf())
									{
										// Level-4 leaves produce the longest path: level 1, level
										// 2 and level 3 names joined by " --> " before the leaf
										// text.
										String txtToAppend = counter++ + ". " + lev1ChildDisplayName + lev1UserObjectResourceType + " --> " + lev2ChildDisplayName + lev2UserObjectResourceType + " --> " + lev3ChildDisplayName + lev3UserObjectResourceType + " --> ";
										txtToAppend = txtToAppend.concat(addLeafLevelText(lev4childUserObj));
										if(!checkStringBufferLengthandAppend(toReturn, txtToAppend, false, 0, false))
										{
											return toReturn.toString();
										}
									}
									else
									{
										// Holder has five levels, so a level-4 node never has
										// children; this branch only logs.
										AMLog.debug(" Fault : PPPPPPPPPPPPPPPPPPPPRRRRRRRROBBBBBBLLLLLEEMM : Level exceeded");
									}
								}
							}
						}
					}
				}
			}
		}
		// External event text becomes the last numbered item; its success or failure changes
		// nothing, since both paths return the buffer.
		if(extEventText != null && !checkStringBufferLengthandAppend(toReturn, extEventText, true, counter++, false))
		{
			return toReturn.toString();
		}
		return toReturn.toString();
	}
	
	private String addLeafLevelText(RCAUserObject levelUserObj)
	{
		// Turns a leaf's event message into one HTML line. Types outside the listed set give just
		// "<br>". Otherwise the line depends on markers found in the message, then on attribute
		// IDs and names, then falls back to "name - message". A null message gives an empty
		// string.
		StringBuffer buffer=new StringBuffer();
		String mess= levelUserObj.getEventMessage();
		long resID = levelUserObj.getResourceID();
		String resType = DBUtil.getResourceType(""+resID);
		
		// Computed before the null check so the custom-text branch can use it; -1 means no marker
		// or no message.
		int indexOfCustomString = mess != null ? mess.indexOf(FaultUtil.customTextSplitterString) : -1;
		String resourceType="";
		String levelUserDisplayName = AMSecurityUtil.filterHTMLcontent(levelUserObj.getResourceDisplayName());
		
		if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
		{
			resourceType = " " + FormatUtil.getString("am.common.attribute.resourcetype", new String[]{levelUserObj.getResourceType()});
		}

		// Any type other than these eight adds only a line break, with no text of its own.
		if(levelUserObj.getAttributeType()!=0 && levelUserObj.getAttributeType()!=3 &&
				levelUserObj.getAttributeType()!=9 && levelUserObj.getAttributeType()!=8 &&
				levelUserObj.getAttributeType()!=5 && levelUserObj.getAttributeType()!=6 &&
				levelUserObj.getAttributeType()!=7 && levelUserObj.getAttributeType()!=19)
		{
			buffer.append("<br>");
		}
		else if(mess!=null)
		{
			// A message carrying the business-hours marker is shown simply as the attribute being
			// Clear.
			if(mess.indexOf(FormatUtil.getString("am.threshold.bushinesshour.rca.splitter"))!=-1) //buissnessHoursCaseIndication for RCA
			{
				buffer.append(levelUserObj.getAttributeName());
				buffer.append(" ");
				buffer.append(FormatUtil.getString("am.webclient.is.text")+" ");
				buffer.append(FormatUtil.getString("Clear"));
				buffer.append(".<br>");
			}
			else if(mess.indexOf(FormatUtil.getString("am.fault.ml.splitterbeginning"))!=-1) //ML Rule indication for RCA
			{
				String actualStr = FormatUtil.getString("am.fault.ml.splitterbeginning");
				int valueStartIndex = mess.indexOf(actualStr);
				// The value starts one character after the end of the marker. For example, a
				// marker of length 5 found at index 10 gives a start of 16, and the value runs to
				// the first ". <br>".
				valueStartIndex = valueStartIndex + actualStr.length()+1;							
				String value = mess.substring(valueStartIndex,mess.indexOf(". <br>"));
				
				actualStr = FormatUtil.getString("am.webclient.rca.ml.type");
				int typeStartIndex = mess.indexOf(actualStr);
				// The type starts one character past the marker's own colon, not past its end, and
				// runs to the next comma.
				typeStartIndex = typeStartIndex + actualStr.indexOf(":") + 1;							
				String type = mess.substring(typeStartIndex,mess.indexOf(",",typeStartIndex));
				
				actualStr = FormatUtil.getString("am.fault.ml.percentsplitterbeginning");
				int percentStartIndex = mess.indexOf(actualStr);
				percentStartIndex = percentStartIndex + actualStr.length()+1;							
				String percentageDeviation = mess.substring(percentStartIndex,mess.indexOf(",",percentStartIndex));
				
				buffer.append(FormatUtil.getString("am.fault.ml.rca.message", 
					new String[]{levelUserObj.getAttributeName(), type.toLowerCase(),value,percentageDeviation }));
				buffer.append(".<br>");
				
			}
			else if(mess.indexOf(FaultUtil.eventTextSplitterString)!=-1){
				// When the current end marker is absent, the older localized end marker bounds the
				// threshold text instead.
				String splitEnd = null;
				if(mess.indexOf(FaultUtil.eventTextSplitterEnd)==-1){
					splitEnd = FormatUtil.getString("am.fault.oldeventtextsplitterend");
				}else{
					splitEnd = FaultUtil.eventTextSplitterEnd;
				}
				// These resource types get the resource display name before the attribute name, so
				// same-named attributes on several files can be told apart.
				if(resType.equals("Data file")||resType.equals("Log file")||resType.equals("MSSQL-AvailabilityDataBase")){
					buffer.append(levelUserDisplayName+" --> ");
				}
				buffer.append(levelUserObj.getAttributeName());
				buffer.append(" ");
				// Only the part between the splitter and the end marker is kept, followed by the
				// threshold-display text.
				buffer.append(mess.substring(mess.indexOf(FaultUtil.eventTextSplitterString)+FaultUtil.eventTextSplitterString.length(),mess.indexOf(splitEnd)));
				buffer.append(" ");
				buffer.append(FaultUtil.getString("am.fault.rca.threshold.display"));
				buffer.append(".<br>");
				// When the message holds a link to an .html page or to DebugInfo.do, the first
				// anchor element is copied onto its own line.
				if(mess.indexOf("href")!= -1 && (mess.indexOf(".html")!=-1 || mess.indexOf("DebugInfo.do")!=-1)){
					buffer.append(mess.substring(mess.indexOf("<a"),mess.indexOf("</a>")+4));
					buffer.append("<br>");
				}
			}else if(levelUserObj.getAttributeID()==19604){
				// The following attribute IDs, resource types containing OpManager and attribute
				// type 9 copy the whole message unchanged.
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==79600){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==45553){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==63217){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==7885){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==7938){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==73103){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==722){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==768){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==999){
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeID()==998){
				buffer.append(mess+"<br>");
			}else if(resType.contains("OpManager"))
			{
				buffer.append(mess+"<br>");
			}else if(levelUserObj.getAttributeType()==9) {
				buffer.append(mess+"<br>");
			}
			else if(levelUserObj.getAttributeID()==3300) //To print User message for UserMessage alert
			{
				// Attribute 3300 is written through the notification template with the attribute
				// name, type suffix and resource name, not its message.
				buffer.append(FaultUtil.getString("am.fault.rca.jmxnotification.text", new Object[]{levelUserObj.getAttributeName(), resourceType, levelUserDisplayName}));
				buffer.append("<br>");
			}
			// only the text after the custom splitter is shown
			else if(indexOfCustomString != -1) 
			{
				// Only the text after the custom splitter is kept, prefixed with the attribute
				// name.
				buffer.append(levelUserObj.getAttributeName());
				buffer.append(" - ");
				buffer.append(mess.substring(indexOfCustomString + FaultUtil.customTextSplitterString.length()));
				buffer.append("<br>");
			}
			else if(levelUserObj.getAttributeName().length() >= 13 && levelUserObj.getAttributeName().substring(0, 13).equalsIgnoreCase("EventLog Rule"))
			{
				// Attributes whose names start with "EventLog Rule" in any case keep only the
				// first line of the message.
				if(mess.indexOf("<br>") != -1)
				{
					buffer.append(mess.substring(0, mess.indexOf("<br>")) + "<br>");
				}
				else
				{
					buffer.append(mess + "<br>");
				}
			}
			else if(levelUserObj.getAttributeName().contains("Trap Received"))
			{
				// Trap messages keep the text before the first <br>.
				buffer.append(mess.substring(0, mess.indexOf("<br>")) + "<br>");
			}
			else if(!(levelUserObj.getAttributeID()==3799 || 
					levelUserObj.getAttributeID()==3156 || 
					levelUserObj.getAttributeID()==3163 || 
					levelUserObj.getAttributeID()==721 || 
					levelUserObj.getAttributeID()==3162 || 
					levelUserObj.getAttributeID()==3171 || 
					levelUserObj.getAttributeID()==6244 ||
					levelUserObj.getAttributeID()==4840 ||
					levelUserObj.getAttributeID()==3790 ||
					levelUserObj.getAttributeID()==3084 ||
					levelUserObj.getAttributeID()==8576 ||
					levelUserObj.getAttributeID()==6016 ||
					levelUserObj.getAttributeID()==78570 ||
					levelUserObj.getAttributeID()==2642))
			{
				// Attributes outside the excluded list get the fallback formats below; those in
				// the list drop to the final else and keep only the first line.
				if(levelUserObj.getAttributeID()==6050)
				{
					buffer.append(FormatUtil.getString("am.queryMonitor.queryfailed")).append(mess+"<br>");
				}
				else if(levelUserObj.getAttributeID()==7503 ||
						levelUserObj.getAttributeID()==7889 ||
						levelUserObj.getAttributeID()==7874 ||
						levelUserObj.getAttributeID()==7875 ||
						levelUserObj.getAttributeID()==7884 ||
						levelUserObj.getAttributeID()==7893 ||
						levelUserObj.getAttributeID()==7823)
				{
				// For these attribute IDs only the first line of the message is kept, or the whole
				// message when it has no <br>.
				if(mess.indexOf("<br>")!=-1)
				{
					buffer.append(mess.substring(0, mess.indexOf("<br>"))+"<br>");
				}
				else
				{
					buffer.append(mess + "<br>");
				}
			}
				else if(levelUserObj.getAttributeID()==77047)
				{
					buffer.append(mess+"<br>");
				}
				else
				{
					// Default form: attribute name, a dash and the full message.
					buffer.append(levelUserObj.getAttributeName());
					buffer.append(" - ");
					buffer.append(mess);
					buffer.append("<br>");
				}
			}
			else
			{
				// Attributes in the excluded list keep only the text before the first <br>, or the
				// whole message.
				if(mess.indexOf("<br>") != -1)
				{
					buffer.append(mess.substring(0, mess.indexOf("<br>"))+"<br>");
				}
				else
				{
					buffer.append(mess).append("<br>");
				}
			}
		}
		return buffer.toString();
	}
	
	/** 
	 * Appends the text (with optional counter and <br>) to the buffer, truncating it when the RCA message limit is enabled.
	 * Returns false once the limit is reached.
	 */
	public boolean checkStringBufferLengthandAppend(StringBuffer toReturn,String txtToAppend,boolean appendCounter,int counter, boolean appendBR)
	{
		// Builds the piece as optional "n. ", the text, and an optional "<br>". When the
		// rcaLimitEnabled config is on, it appends only what fits under rcaLimitValue and returns
		// false once anything is cut or the buffer is already full.
		if(toReturn ==null)
		{
			toReturn = new StringBuffer();
		}
		int bufferStrLength = toReturn.length();
		StringBuffer finaltxtoAppened = new StringBuffer();
		if(appendCounter)
		{
			finaltxtoAppened.append(counter);
			finaltxtoAppened.append(". ");
		}
		finaltxtoAppened.append(txtToAppend);
		if(appendBR)
		{
			finaltxtoAppened.append("<br>");
		}
		int appendStrLength = finaltxtoAppened.length();
		
		// Both limit settings are read on every append.
		int rcaLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("rcaLimitValue"));
		boolean isLimitEnabled = DBUtil.getGlobalConfigValueasBoolean("rcaLimitEnabled");
		
		if(isLimitEnabled) {
			//it it is enabled check the require length
			if((bufferStrLength+appendStrLength) <= rcaLimit){
				toReturn.append(finaltxtoAppened);
				return true;
			}
			else{
				// Partial fit: with a limit of 100, a buffer of 90 and a piece of 20, the first 10
				// characters are added followed by "...", and false tells the caller to stop.
				if(bufferStrLength<rcaLimit)
				{
					toReturn.append(finaltxtoAppened.substring(0, (rcaLimit-bufferStrLength)));
					toReturn.append("...");
					return false;
				}
				else
				{
					// A buffer already at or past the limit gets only "..."; callers return right
					// after false, so this happens once.
					toReturn.append("...");			
					return false;
				}
			}
		}else {
			//no length checking needed simply append
			toReturn.append(finaltxtoAppened);
			return true;
		}
	}
	
	/**
	 * Same as the three-argument form with no external text.
	 */
	private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime ){
		addEventForSystemDown(healthUserObject, dataCollectionTime, null);
	}
	
	private void addEventForSystemDown(RCAUserObject healthUserObject, long dataCollectionTime, String extEventText){
		// The node is temporary and is not attached to the tree; it only carries the object into
		// generateEvent.
		DefaultMutableTreeNode node=new DefaultMutableTreeNode();
		// IF availability is down, just mark health as Critical without any RCA
		healthUserObject.setPreviousSeverity(healthUserObject.getSeverity());	
		// The old severity is saved first, so generateEvent's clear-after-clear check and later
		// action-count logic see the change to critical.
		healthUserObject.setSeverity(CRITICAL);
		node.setUserObject(healthUserObject);
		// The message is always textForEvent; generateEvent uses extEventText only in its group
		// branches and the clear-after-clear log.
		generateEvent(node,textForEvent,dataCollectionTime,extEventText);
	}
	
	/**
	 * Updates the Status for each node, using the value in the EventLog
	 */
	private void updateStatus()
	{
		// Brings every tree node up to date from its latest cached event, and sets the nodes that
		// have no event to -1 for both current and previous severity.
		try
		{
			// The trailing comma gives no empty last element, because String.split drops trailing
			// empty strings; for example 'a_b','c_d', splits into two quoted entities.
			String[] entitys=(eventQ.toString()).split(",");
			for(int i=0;i<entitys.length;i++)
			{
				entitys[i] = entitys[i].replace("'", "");
				Object object=entityUserObjectHash.get(entitys[i]);
				HashMap<String,String> eventFromCache ;
				// The cache lookup runs for every entity, even one whose object was already
				// removed because it appeared earlier in eventQ.
				eventFromCache = FaultUtil.getLatestEvent(entitys[i], true);
				if(object!=null && eventFromCache!=null)
				{
					( (RCAUserObject)object).setSeverity(Integer.parseInt(eventFromCache.get("SEVERITY")));
					(( RCAUserObject)object).setEventMessage(eventFromCache.get("MESSAGE"));
					((RCAUserObject)object).setModTime(eventFromCache.get("TIME"));
					// Matched entities are removed, so only the nodes with no event are left for
					// the reset loop below.
					entityUserObjectHash.remove(entitys[i]);
				}
			}
			// Entities left in the hash have no event yet; reset their severities
			Enumeration enume=entityUserObjectHash.keys();
			
			// The keys left over are the entities with no latest event; setting their severities
			// to -1 makes the node-level applyRCA skip them in its counts.
			while(enume.hasMoreElements())
			{
				String enti=(String)enume.nextElement();	
				((RCAUserObject)entityUserObjectHash.get(enti)).setSeverity(-1);
				((RCAUserObject)entityUserObjectHash.get(enti)).setPreviousSeverity(-1);
			}
		
		}catch(Exception sql){
			sql.printStackTrace();
		}
	}

	/**
	 * Loops through the rules of the monitor group and generates the availability (17) and health (18) events according to them.
	 * @param haid
	 */
	public void processAllRules(long haid,long dataCollectionTime,String extEventText) {
		// Processes both availability (17) and health (18).
		processAllRules(haid, dataCollectionTime, extEventText, false);
	}
	
	/**
	 * Rates a monitor group through RuleAnalyser. Unknown deletes the group's alerts and updates
	 * downtime and parent groups. Down raises availability critical, or clear when alerts are
	 * suppressed, then a separately computed health. Critical or warning clears a down or missing
	 * availability and raises the matching health. Anything else clears both and the rules. Events
	 * are raised only when severity or message changed.
	 */
	public void processAllRules(long haid,long dataCollectionTime,String extEventText, boolean isAvailability){
		HashMap<String,String> result = null;
		RCAUserObject obj = new RCAUserObject();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		obj.setResourceID(haid);
		// Index 0 is the group's display name and index 1 the group-type label such as "
		// (Cluster)"; both are empty when no row is found.
		ArrayList<String> haidDetails = getDisplaynameAndGrpname(haid);
		obj.setResourceDisplayName(haidDetails.get(0));
		String grpName="";
		String objDisplayName = AMSecurityUtil.filterHTMLcontent(obj.getResourceDisplayName());
		// The group-type label is appended to the name in health messages only when resource types
		// are printed in RCA messages.
		if(DBUtil.getGlobalConfigValueasBoolean("am.enableprints.resourcetype.rcamessage"))
		{
			grpName = haidDetails.get(1);
		}
		try
		{	
			AMLog.debug("AMRCAnalyser.processAllRules(): haid:"+haid+"\t\tMonitor group: "+ obj.getResourceDisplayName());
			result =RuleAnalyser.processAllRules(String.valueOf(obj.getResourceID()),dataCollectionTime);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// The result map holds "severity" and optionally "alertMessage"; the severity string
		// chooses the branch below.
		String severityStr = result.get("severity");
		if(severityStr.equalsIgnoreCase("unknown"))
		{
			FaultUtil.deleteAlertsForResource(""+haid);
			//Update AM_MO_DowntimeData - If we find MO is really down we update this column in AM_MO_DowntimeData which would help us to find which group a MO belongs to once it gets deleted.
			DowntimeScheduleUtil.updateAM_MO_DowntimeData_MonitorDown(String.valueOf(haid), dataCollectionTime);

			// After the group's alerts are deleted, the groups above it are rated again, and its
			// RCA exemption is dropped.
			FaultUtil.callMGroupProcessAllRules(String.valueOf(haid),dataCollectionTime);
			
			AMCacheHandler.removeMgRcaExemptOnClear(String.valueOf(haid));
			return;
		}
		HashMap<String,String> lastEventInfo = new HashMap<String,String>();
		String eventStr=null;
		String lastEventMessage = null;
		if(result.get("alertMessage") != null)
			eventStr=result.get("alertMessage");
		
		// Down: the availability message is the availability header followed by the rule message,
		// or the dependent-device clear text when RuleAnalyser.suppressAlerts is 1.
		if (severityStr != null && severityStr.equalsIgnoreCase ("Down")){

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			if(lastEventInfo!=null)
			{
				lastEventMessage = lastEventInfo.get("MESSAGE");
			}
			if(RuleAnalyser.suppressAlerts == 0)
				eventStr = FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{objDisplayName,"",FormatUtil.getString("am.fault.rca.status.down")})+eventStr;
			else
				eventStr = FaultUtil.getString("am.fault.threshold.availability.clear.message",new Object[]{objDisplayName})+FaultUtil.getString("am.webclient.dependentDevice.clear.alert");
			// A new availability event is raised when no previous one exists, its severity differs
			// from the mapped severity, or its message differs.
			if(lastEventInfo == null || 
					(getSeverityInt(severityStr)!=Integer.parseInt(lastEventInfo.get("SEVERITY").toString())) ||
					!(lastEventMessage.equals(eventStr))){
				int availabilityStatus=CRITICAL;			
				// With alert suppression on, a down group is recorded as clear availability.
				if(RuleAnalyser.suppressAlerts == 1)
				{availabilityStatus = CLEAR;}
				obj.setAttributeID(17);
				obj.setAttributeType(1);
				obj.setSeverity(availabilityStatus);
				node.setUserObject(obj);
				generateEvent(node,eventStr,dataCollectionTime,extEventText);
			}
			try{
				// The third argument, 2, asks RuleAnalyser for the health rating; its severity
				// then replaces severityStr for the health event and its message gets the health
				// header.
				result =RuleAnalyser.processAllRules(""+obj.getResourceID(),dataCollectionTime,2);
				severityStr = result.get("severity");
				if(severityStr.equalsIgnoreCase("Clear")){
					result.put("alertMessage", FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"),objDisplayName+grpName,"",FormatUtil.getString(severityStr)}) + FormatUtil.getString("am.fault.rca.healthisclear.text"));
				}else{
					result.put("alertMessage", FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"),objDisplayName+grpName,"",FormatUtil.getString(severityStr)}) + result.get("alertMessage"));
				}
			
			}catch(Exception e){
				e.printStackTrace();
			}
			// The availability-only call stops after the availability event.
			if(!isAvailability) {
				lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
				if(lastEventInfo!=null)
				{
					lastEventMessage = lastEventInfo.get("MESSAGE");
				}

				// Health is compared with the rating from the second RuleAnalyser call, so a down
				// group can still have a warning or clear health.
				if(lastEventInfo == null || 
						(getSeverityInt(severityStr)!=Integer.parseInt(lastEventInfo.get("SEVERITY").toString())) ||
						!(lastEventMessage.equals(result.get("alertMessage")))){
					obj.setAttributeID(18);
					obj.setAttributeType(2);			
					obj.setSeverity(getSeverityInt(severityStr));
					node.setUserObject(obj);
					generateEvent(node,result.get("alertMessage"),dataCollectionTime,extEventText);
				}
			}
		}
		else if (severityStr != null && severityStr.equalsIgnoreCase("Critical")){	

			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			// A critical or missing previous availability is cleared, so a group coming back from
			// down gets an "up" event before its health is raised.
			if(lastEventInfo == null || (Integer.parseInt(lastEventInfo.get("SEVERITY").toString()))==CRITICAL){	//For  Down to UP Scenario
				obj.setAttributeID(17);
				obj.setAttributeType(1);				
				obj.setSeverity(CLEAR);
				node.setUserObject(obj);	
				generateEvent(node,FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{objDisplayName,"",FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"),dataCollectionTime,extEventText);
			}
			
			if(!isAvailability) {
				lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
				if(lastEventInfo!=null)
				{
					lastEventMessage = lastEventInfo.get("MESSAGE");
				}
				// The critical health message is the health header followed by the rule message of
				// the first RuleAnalyser call.
				eventStr=FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"),objDisplayName+grpName,"",FormatUtil.getString("am.fault.rca.status.critical")})+result.get("alertMessage");

				// Unlike the other branches, the message comparison here ignores surrounding
				// spaces and letter case.
				if(lastEventInfo == null || 
						(getSeverityInt(severityStr)!=Integer.parseInt(lastEventInfo.get("SEVERITY").toString())) ||
						!(lastEventMessage.trim().equalsIgnoreCase(eventStr.trim()))){

					obj.setAttributeID(18);
					obj.setAttributeType(2);
					obj.setSeverity(CRITICAL);

					node.setUserObject(obj);
					generateEvent(node,eventStr,dataCollectionTime,extEventText);

				}
			}
		}
		else if (severityStr != null && severityStr.equalsIgnoreCase("Warning")){

			// Down to Up Scenario
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			// Same down-to-up step as the critical branch: availability is cleared first when it
			// was critical or missing.
			if(lastEventInfo == null || (Integer.parseInt(lastEventInfo.get("SEVERITY").toString()))==CRITICAL){
				obj.setAttributeID(17);
				obj.setAttributeType(1);				
				obj.setSeverity(CLEAR);
				node.setUserObject(obj);
				generateEvent(node,FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{objDisplayName,"",FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"),dataCollectionTime,extEventText);
			}

			if(!isAvailability) {
				lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
				if(lastEventInfo!=null)
				{
					lastEventMessage = lastEventInfo.get("MESSAGE");
				}

				// Warning health message: the health header with the warning status, followed by
				// the rule message.
				eventStr=FaultUtil.getString("am.fault.rca.healthorattributemessage.start", new Object[]{FormatUtil.getString("Health"),objDisplayName+grpName,"",FormatUtil.getString("am.fault.rca.status.warning")})+result.get("alertMessage");
				if(lastEventInfo == null || 
						(getSeverityInt(severityStr)!=Integer.parseInt(lastEventInfo.get("SEVERITY").toString())) ||
						!(lastEventMessage.equals(eventStr))){

					obj.setAttributeID(18);
					obj.setAttributeType(2);
					obj.setSeverity(WARNING);
					node.setUserObject(obj);

					generateEvent(node,eventStr,dataCollectionTime,extEventText);
				}
			}
		}
		else {	//Clear Condition - Everything clear
			// In the clear case, events are raised only when the stored severity is not already
			// clear; message text is not compared.
			lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_17");
			if(lastEventInfo == null || (Integer.parseInt(lastEventInfo.get("SEVERITY").toString()))!=CLEAR){
				obj.setAttributeID(17);
				obj.setAttributeType(1);				
				obj.setSeverity(CLEAR);
				node.setUserObject(obj);
				generateEvent(node,FaultUtil.getString("am.fault.rca.availabilitymessage.start", new Object[]{objDisplayName,"",FormatUtil.getString("am.fault.rca.status.up")})+FormatUtil.getString("am.fault.rca.resourceisup.text"),dataCollectionTime,extEventText);
			}

			if(!isAvailability) {
				lastEventInfo = FaultUtil.getLatestEvent(obj.getResourceID()+"_18");
				// Health is raised as clear only when its last severity was something else.
				if(lastEventInfo == null || (Integer.parseInt(lastEventInfo.get("SEVERITY").toString()))!=CLEAR){
					obj.setAttributeID(18);
					obj.setAttributeType(2);
					obj.setSeverity(CLEAR);
					node.setUserObject(obj);
					generateEvent(node,FaultUtil.getString("am.fault.rca.healthorattributemessage.start",new Object[]{FormatUtil.getString("Health"),objDisplayName+grpName,"",FormatUtil.getString("am.fault.rca.status.clear")})+FormatUtil.getString("am.fault.rca.healthisclear.text"),dataCollectionTime,extEventText);
				}
			}
			// Rule state is cleared and the group's RCA exemption removed only in the all-clear
			// case.
			RuleAnalyser.clearRules(""+obj.getResourceID());
			AMCacheHandler.removeMgRcaExemptOnClear(String.valueOf(haid));
		}
		AMLog.debug("AMRCAnalyser.processAllRules(): haid:"+ haid +"   \tprocessAllRules end......");
	}
	
	/**
	 * Down and Critical map to CRITICAL and Warning to WARNING; every other string, including
	 * Clear, maps to CLEAR.
	 */
	private int getSeverityInt(String severityStr){
		if( severityStr.equalsIgnoreCase("Down") || severityStr.equalsIgnoreCase("Critical")){
			return CRITICAL;
		}else if (severityStr.equalsIgnoreCase("Warning")){
			return WARNING;
		}else{
			return  CLEAR;
		}
	}
	
	/*
	 * method to perform string manipulation and retrieve the specific types needed.
	 */
	private String processResourceType(String resourceType)
	{
		// Normalizes a resource type for display. Row types take the second "_"-separated token,
		// and the URL and defacement types get fixed group names. A null type throws inside the
		// try, is logged, and comes back as null.
		try
		{
			if(resourceType.indexOf("_ROW") != -1)
			{
				StringTokenizer str = new StringTokenizer(resourceType);
				// nextToken is called twice, so the first token is skipped and the second
				// returned; for example A_B_ROW gives B, and A_ROW gives ROW.
				resourceType = str.nextToken("_")!=null?str.nextToken("_"):"";
			}
			else if(resourceType.equals("UrlEle") || resourceType.equals("UrlSeq"))
			{
				// Both URL element and URL sequence types are shown under one name.
				resourceType = "URL Sequences";
			}
			else if(resourceType.equals("WebsiteDefacementMonitor") || resourceType.equals("WebpageDefacementMonitor") )
			{
				resourceType = "Website Content Monitor";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMRCAnalyser :: processResourceType() - Error occured, error message is : "+e.getMessage());
		}
		return resourceType;
	}
	/**
		Applies RCA for the child monitors that are not in the health dependency and inserts their availability and health into AM_ManagedObjectData
	*/
	public void applyRCAforChildMOsNotInHealthDependency(int resourceid,int healthAttrib,long dcTime,List<String> childMOTypesToAddMOData){
		// Finds the child monitors of a parent that are not mapped under the parent's health in
		// AM_RCAMAPPER. For those whose type is in childMOTypesToAddMOData, it runs a fresh
		// analysis and stores their availability and health in AM_ManagedObjectData. Errors are
		// printed and stop the remaining inserts.
		ResultSet childMoSet_RCAMapper=null,childMoSet_PCMapper=null;
		Map<Long,Long> childMoDetails = new HashMap<Long,Long>();
		String queryForChildDetails = null;
		long currentMoId = 0;
		try{
			// Children come from AM_PARENTCHILDMAPPER, each paired with a health attribute of its
			// type (attribute type 2), and Script Monitor children are left out; a type with
			// several health attributes keeps the last row read.
			queryForChildDetails = "SELECT ATTRIBUTEID,RESOURCEID FROM AM_ManagedObject,AM_ATTRIBUTES,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ATTRIBUTES.TYPE=2 AND AM_ManagedObject.TYPE <> 'Script Monitor'";
			childMoSet_PCMapper = AMConnectionPool.executeQueryStmt(queryForChildDetails);
			while(childMoSet_PCMapper.next()){
				childMoDetails.put(childMoSet_PCMapper.getLong("RESOURCEID"),childMoSet_PCMapper.getLong("ATTRIBUTEID"));
			}
			// Children already mapped under the parent's health are removed, leaving only those
			// outside the health dependency.
			String query = "SELECT CHILDRESOURCEID FROM AM_RCAMAPPER WHERE PARENTRESOURCEID="+resourceid+" AND PARENT_RESOURCEATTRIBUTEMAPPERID="+healthAttrib;
			childMoSet_RCAMapper = AMConnectionPool.executeQueryStmt(query);
			while(childMoSet_RCAMapper.next()){
				currentMoId = childMoSet_RCAMapper.getLong("CHILDRESOURCEID");
				if(childMoDetails.containsKey(currentMoId)){
					childMoDetails.remove(currentMoId);
				}
			}

			// With a null type list nothing is analysed or inserted.
			if(childMOTypesToAddMOData != null){
				for (Map.Entry<Long, Long> eachMo : childMoDetails.entrySet()) {
					String resourceType = DBUtil.getResourceType(String.valueOf(eachMo.getKey()));
					if(childMOTypesToAddMOData.contains(resourceType)){
						// A new analyser per child keeps the tree and entity state of one child's
						// run separate from the next.
						AMRCAnalyser rca = new AMRCAnalyser();
						int health = rca.applyRCA(eachMo.getKey().intValue(), eachMo.getValue().intValue(), dcTime);
						long availabilityId = AttributesGlobalCache.getAvailabilityId(resourceType);
						// A type with no availability ID (-1) is analysed but no data row is
						// written.
						if(availabilityId!=-1){ //-1. No Availability id  was found
							HashMap<String,String> avail_status = FaultUtil.getLatestEvent(eachMo.getKey()+"_"+availabilityId, true);
							// The row holds the child ID, the availability severity from the
							// cache, the health severity just computed, the constant 1 and the
							// collection time.
							AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+eachMo.getKey()+","+Integer.parseInt(avail_status.get("SEVERITY"))+","+health+",1,"+dcTime+")");
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(childMoSet_PCMapper);
			AMConnectionPool.closeResultSet(childMoSet_RCAMapper);
			childMoSet_PCMapper = null;
			childMoSet_RCAMapper = null;                        
		}
	}
	
	/**
	 * Returns a two-element list: the group's display name and its group-type label wrapped as "
	 * (label)". Both stay empty strings when the group has no row or the query fails, so callers
	 * can always read both indexes.
	 */
	public static ArrayList<String> getDisplaynameAndGrpname(long haid)
	{
		ArrayList<String> toReturn = new ArrayList<String>();
		PreparedStatement qryToGetGrpName = null;
		ResultSet qryToGetGrpNameResultSet = null;
		String name = "";
		String grpName ="";
		try
		{	
			// Joins the group-type table to the holistic application and managed object tables to
			// get both names for one HAID.
			qryToGetGrpName = AMConnectionPool.getPreparedStatement("SELECT MGT.DISPLAYNAME,AM.DISPLAYNAME AS MGNAME FROM AM_MONITORGROUP_TYPES MGT "
						+ "JOIN AM_HOLISTICAPPLICATION HA ON MGT.TYPEID=HA.GROUPTYPE "
						+ "JOIN AM_ManagedObject AM ON AM.RESOURCEID=HA.HAID WHERE HA.HAID=?");
			qryToGetGrpName.setLong(1, haid);
			qryToGetGrpNameResultSet = AMConnectionPool.executeQuery(qryToGetGrpName);
			if(qryToGetGrpNameResultSet.next())
			{
				grpName =qryToGetGrpNameResultSet.getString("DISPLAYNAME");
				name = qryToGetGrpNameResultSet.getString("MGNAME");
				// The subgroup type is shown with the monitor-group label; other types go through
				// getRespectiveGroupTypeNameForI18Displayname.
				if(FormatUtil.getString("am.webclient.monitorgroupdetails.subgroup.text").equals(FormatUtil.getString(grpName)))
				{
					grpName = " ("+FormatUtil.getString("am.monitortab.monitorgroupview.text")+")";
				}
				else
				{
					grpName = getRespectiveGroupTypeNameForI18Displayname(grpName);
				}
			}
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(qryToGetGrpNameResultSet, qryToGetGrpName);
		}
		toReturn.add(name);
		toReturn.add(grpName);
		return toReturn;
	}
	
	/**
	 * This module checks the type of the Monitor Group and
	 * returns the corresponding String formatted.
	 * For other group types it returns the group type name itself
	 *
	 * @return String, corresponding group type name
	 */
	private static String getRespectiveGroupTypeNameForI18Displayname(String grpName) {
		 		
	    // The four listed keys are matched without regard to case and mapped to their specific
	    // labels; any other type is localized as it is, and the result is always wrapped as "
	    // (label)".
	    if("am.webclient.mg.type.vmdatacenter".equalsIgnoreCase(grpName)) {
		    return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.datacenter")+")";
		    
	   } else if("am.webclient.mg.type.vmcluster".equalsIgnoreCase(grpName)) {
		    return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.cluster")+")";
	    
	    } else if("am.webclient.mg.type.vmresourcepool".equalsIgnoreCase(grpName)) {
		    return " ("+FormatUtil.getString("am.webclient.vmware.mg.type.rp")+")";
	} else if("am.webclient.mg.type.xenResourcePool".equalsIgnoreCase(grpName)) {
	    return " ("+FormatUtil.getString("am.webclient.citrix.mg.type.rp")+")";
	}
	    //If the group type is Normal return the group Type name
	    return " ("+FormatUtil.getString(grpName)+")";
	}
}
