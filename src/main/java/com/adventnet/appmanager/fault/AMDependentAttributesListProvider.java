/*
 * Builds lists of the attributes that a parent attribute of a monitored resource can depend on, or
 * already depends on, by reading managed objects, attribute definitions, dependency tables and
 * rule mappings through AMConnectionPool. Each list is a Vector of String arrays: the first
 * element is a display label, usually "name (units)(resource name)", and the second is
 * "resourceId:attributeId" for live resources or a bare attribute id for templates.
 * getAllPossibleDependentAttributes walks the parent and its direct children, picks candidate
 * attributes by child type, and keeps only those that AM_ATTRIBUTESDEPENDENCY lists for the parent
 * attribute. getDependentAttributes reads the saved pairs from AM_RCAMAPPER. The template methods
 * work per resource type, and getDependentAttributesForTemplates falls back to
 * getAllPossibleDependentAttributesForTemplate when no predefined template exists.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no per-call state apart from the pool reference, so one instance can serve repeated calls;
 * the two lookup maps used while walking children are locals of getAllPossibleDependentAttributes.
 */
public class AMDependentAttributesListProvider
{
      /**
       * Pool instance used only by the cached-entry branch of getAllPossibleDependentAttributes;
       * every other query in this class calls AMConnectionPool through its static methods.
       */
      AMConnectionPool pool = AMConnectionPool.getInstance();
      /*
    	   Get list of all dependent attributes of the form resourceid:attributeid required for the given parent attribute.
    	 */
      public Vector getAllPossibleDependentAttributes(long parentResourceID, int parentAttributeID) throws NmsStorageException, UserTransactionException, SQLException
      {
 
          // Cache keyed by child resource type; each value maps attribute id to a display label
          // that has units but not yet the resource name, so a later child of the same type can
          // skip its attribute query.
          HashMap previousEntries = new HashMap();
          // Records the dependency lookup for each pair, keyed
          // "parentAttributeId_childAttributeId", e.g. "2201_2205"; the value is the PARENTID
          // found in AM_ATTRIBUTESDEPENDENCY, or "notpresent" when no row matched.
          HashMap ParentIdMap = new HashMap();
          // Result list; entries are added in walk order, so the parent resource's own attributes
          // come before those of its children.
          Vector dataVector = new Vector();
          // Resource ids to visit; the parent goes in first and children follow without
          // duplicates, so the parent is always visited first.
          Vector childResourceIDs = new Vector();
          
          // A resource id of 0 skips the type lookup. A parent whose type contains "OpManager" or
          // "OpStor" gets an empty list right away, and no child walk happens.
          if (parentResourceID != 0 && (DBUtil.getResourceType(parentResourceID + "").indexOf("OpManager") != -1 || DBUtil.getResourceType(parentResourceID + "").indexOf("OpStor") != -1))
          {
              // An empty Vector is returned rather than null, so callers can iterate the result
              // without a null check.
              return dataVector;
          }
          else
          {

           // Parent attribute 2501 takes its own path: two fixed entries for the parent plus the
           // attributes of its data-collection screens. The method returns from this branch, so
           // the child walk below never runs for it.
           if(parentAttributeID == 2501)
            {

                String parentResDisplayName = null;
                ResultSet chi = null;
                try {
                    // Reads the parent's display name from AM_ManagedObject only; it is used as
                    // the "(name)" suffix in every label this branch produces.
                    chi = AMConnectionPool.executeQueryStmt("select TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID="+parentResourceID);

                    chi.next();
                    parentResDisplayName = chi.getString(2);
                } finally {
                    AMConnectionPool.closeResultSet(chi);
                }

                // Fixed entries use parent attribute ids 2500 and 2502, giving values such as
                // "42:2500" for resource 42.
                dataVector.add(new String[]{"Availability("+parentResDisplayName+")", parentResourceID+":"+"2500"});
                dataVector.add(new String[]{"Response Time (ms)("+parentResDisplayName+")",parentResourceID+":"+2502});


                // Selects screen attributes whose screen CAMID is the parent resource and whose
                // TYPE is 0 to 3, along with the owning resource's id and name. Ordering by
                // TABLEATTRIBUTEID groups table columns; attributes with no mapper row get a null
                // key.
                String oldquery="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID "
                    + "FROM  AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID "
                    + "join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "
                    + "join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID "
                    + "join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID "
                    + "WHERE " +
                    "AM_CAM_SCREEN.CAMID = "+parentResourceID+
                    " "+
                    "AND\t(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)" +
                    "ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";

                String query="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID "
                    + "FROM  AM_CAM_SCREEN join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID  = AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID "
                    + "join AM_CAM_DC_ATTRIBUTES on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  =  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID "
                    + "join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID "
                    + "join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID "
                    + "LEFT OUTER JOIN  AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID "
                    + "WHERE " +
                    "AM_CAM_SCREEN.CAMID = "+parentResourceID+
                    " "+
                    "AND\t(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE =2 OR AM_CAM_DC_ATTRIBUTES.TYPE =3)" +
                    "ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
                // Passes this file's name and both query texts to FormatUtil.printQueryChange
                // before the query runs.
                FormatUtil.printQueryChange("AMDependentAttributesListProvider.java",oldquery,query);

                ResultSet childAttributeIDs = null;
                try {
                    childAttributeIDs = AMConnectionPool.executeQueryStmt(query);

                    // Each row becomes one entry. The resource id comes from the row, not the
                    // parent, so attributes owned by other resources under the same screen are
                    // labelled with their own resource.
                    while(childAttributeIDs.next())
                      {
                          int childAttributeID = childAttributeIDs.getInt(1);
                          // Prefixing "" means a null display name shows as the text "null"
                          // instead of failing.
                          StringBuilder str = new StringBuilder(""+childAttributeIDs.getString(2));
                          try
                          {
                              // Units come from DBUtil.getAttributeDetails at index 2. A failure
                              // there is printed and the label keeps just the name, so one bad
                              // attribute does not stop the list.
                              String[] childAttDet = DBUtil.getAttributeDetails(childAttributeID);
                              String childAttDetAttUnits = childAttDet[2];
                              // Units that are null, blank or the literal text "null" are left
                              // out. For example, a name of "Used Memory" with units "MB" becomes
                              // "Used Memory (MB)".
                              if(childAttDetAttUnits!=null && !"".equals(childAttDetAttUnits.trim()) && !"null".equalsIgnoreCase(childAttDetAttUnits.trim()) && !" ".equalsIgnoreCase(childAttDetAttUnits.trim()))
                              {
                                  str.append(" (").append(childAttDetAttUnits.trim()).append(")");
                              }
                          }
                          catch(Exception ex)
                          {
                              ex.printStackTrace();
                          }
                          String childResDispName  = childAttributeIDs.getString(3);
                          int childResId = childAttributeIDs.getInt(4);
                          // The resource name is appended with no space. With units "MB" on
                          // resource "App1" the label becomes "Used Memory (MB)(App1)" and the
                          // value is "resId:attrId".
                          str.append("(").append(childResDispName).append(")");
                          dataVector.add(new String[]{""+str.toString(), childResId+":"+childAttributeID});
                          // Clears the builder, but the next row creates a new one anyway.
                          str.setLength(0);
                      }
                }finally {
                    AMConnectionPool.closeResultSet(childAttributeIDs);
                }
                return dataVector;
            }          
          }
        /**
         * The code below gets the resourceid and the attribute ids of the parent resource and its associated child resources.
         */
          childResourceIDs.add(new Long(parentResourceID));
          // Only direct children in AM_PARENTCHILDMAPPER are visited; grandchildren are not
          // expanded.
          ResultSet childResourceIDsSet = null;
          try {
          childResourceIDsSet = AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+parentResourceID);
          while (childResourceIDsSet.next())
          {
              long childReID = childResourceIDsSet.getLong(1);
              // The contains check keeps a child listed twice, or one equal to the parent, from
              // being processed twice and emitting duplicate entries.
              if(!childResourceIDs.contains(new Long(childReID)))
              {
                  childResourceIDs.add(new Long(childReID));
              }
          }
          } finally {
              AMConnectionPool.closeResultSet(childResourceIDsSet);
          }

          //For each childresourceid, we get the list of allowed dependent attributes by using the resourcetype and attribute ids mapping.

          for (int i = 0; i < childResourceIDs.size(); i++)
          {
              // Becomes true only when this child's type already has a cached label map. The
              // cached labels are then replayed instead of re-querying the type's attributes.
              Boolean previousEntriesPresent = false;
              long childResID = ((Long)childResourceIDs.get(i)).longValue();
              String childType = "";
              String childResDisplayName = "";
              ResultSet chi = null;
              try {
                  // The table name comes from AMSecondaryManagedObjectUtil.getMOTableName, so a
                  // child can be read from a table other than AM_ManagedObject. Only TYPE and
                  // DISPLAYNAME are needed to choose the branch below.
                  chi = AMConnectionPool.executeQueryStmt("select TYPE,DISPLAYNAME from "+AMSecondaryManagedObjectUtil.getMOTableName(childResID)+" where RESOURCEID="+childResID);
                  // A child id with no managed-object row is logged and skipped. The finally block
                  // still closes the result set before the continue takes effect.
                  if (chi.next())
                  {
                      childType = chi.getString(1);
                      childResDisplayName = chi.getString(2);
                      System.out.println("childType=="+childType);
                      System.out.println("childResDisplayName=="+childResDisplayName);
                  }
                  else
                  {
                      System.out.println("******** Unable to get entry in AM_ManagedObject table for id="+childResID+", This entry is present as a child id in the AM_PARENTCHILDMAPPER table for the parent id="+parentResourceID+" ********");
                      continue;
                  }
              } finally {
                  AMConnectionPool.closeResultSet(chi);
              }
              // Stays empty for the branches that only add fixed entries. In that case the
              // filtering loop further down does nothing and no cache entry is stored for the
              // type.
              ArrayList childAttributeIDs = new ArrayList();
              // The branch is chosen by both child type and parent attribute id, so a SYBASE child
              // contributes only its fixed entry 8576 when the parent attribute is 8501. For any
              // other parent attribute it falls through to the general branches.
              if (childType.equals("SYBASE-DB-server") && parentAttributeID == 8501)
              {
                  dataVector.add(new String[]{"Error("+childResDisplayName+")", childResID+":"+8576});
              }
                    else if (childType.equals("Script Monitor") && parentAttributeID == 2201)
                    {
                    // A cached Script Monitor type skips the query; otherwise the script
                    // attributes mapped to this child resource are fetched. Either way the four
                    // fixed entries below are added for every Script Monitor child.
                    if (previousEntries.get(childType) != null)
                    {
                        previousEntriesPresent = true;
                    }
                    else
                    {
                           // The query is limited to this child's resource id. Because the cache
                           // is keyed only by type, later Script Monitor children replay the
                           // labels stored from the first one.
                           childAttributeIDs = DBUtil.getRows("select AM_ATTRIBUTES.ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where RESOURCETYPE='Script Monitor' and AM_Script_Resource_Attributes_Mapper.resourceid="+childResID+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid");
                    }
                          dataVector.add(new String[]{"Availability("+childResDisplayName+")", childResID+":"+2200});
                          dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+2202});
                          dataVector.add(new String[]{"Error("+childResDisplayName+")", childResID+":"+2204});
                          dataVector.add(new String[]{"Severity control("+childResDisplayName+")", childResID+":"+2205});

              }
              else if(childType.equals("SAP-CCMS") && parentAttributeID == 4001)
              {
                  dataVector.add(new String[]{"Availability("+childResDisplayName+")", childResID+":"+4000});
                  dataVector.add(new String[]{"Connection Time (ms)("+childResDisplayName+")",childResID+":"+4002});
              }
              else if (childType.equals("JMX1.2-MX4J-RMI") && parentAttributeID == 1861)
              {
                  if (previousEntries.get(childType) != null)
                  {
                    previousEntriesPresent = true;
                  }
                  else
                  {
                      // The query uses the parent resource as CAMID, not the child, so the screen
                      // attributes come from the parent's data collection. The same query appears
                      // in the SNMP, RMI and application-server branches.
                      childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                  }
                  dataVector.add(new String[]{"Availability("+childResDisplayName+")", childResID+":"+1860});
                  dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1862});
              }
                    else if (childType.equals("SNMP") && parentAttributeID == 1751)
                    {
  if (previousEntries.get(childType) != null)
                      {
                        previousEntriesPresent = true;
                      }
                      else
                      {
                          childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                      }
                      dataVector.add(new String[]{"Availability("+childResDisplayName+")", childResID+":"+1750});
                      dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1752});
                    }
                    else if (childType.equals("RMI") && parentAttributeID == 1851)
                    {
                          if (previousEntries.get(childType) != null)
                          {
                            previousEntriesPresent = true;
                          }
                          else
                          {
                              childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");
                          }
                          dataVector.add(new String[]{"Availability("+childResDisplayName+")", childResID+":"+1850});
                          dataVector.add(new String[]{"Response Time (ms)("+childResDisplayName+")",childResID+":"+1852});
                    }
                    else if ((childType.equals("WEBLOGIC-server") && parentAttributeID == 218) || (childType.equals("JBOSS-server") && parentAttributeID == 309) || (childType.equals("WebSphere-server") && parentAttributeID == 527)){
                            PreparedStatement ps=null;
                            ResultSet set=null;
                            if (previousEntries.get(childType) != null)
                            {
                                previousEntriesPresent = true;
                            }
                            else
                            {
                               childAttributeIDs = DBUtil.getRows("SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_SCREEN WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID=AM_CAM_SCREEN.SCREENID and AM_CAM_SCREEN.CAMID="+parentResourceID+" and AM_CAM_DC_ATTRIBUTES.TYPE <= 3");                            
                            }
                            // Attribute ids below 10000 with TYPE other than 2 are listed. Each is
                            // labelled with FormatUtil.getString of its display name, optional
                            // units and the child's name.
                            String tmpQuery="select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTEID < 10000 and TYPE!=2";
                            try{
                                ps=AMConnectionPool.getPreparedStatement(tmpQuery);
                                ps.setString(1,childType);
                                set=AMConnectionPool.executeQuery(ps);
                                while(set.next()){
                                    int attrID=set.getInt(1);
                                    StringBuilder childAttrStr = new StringBuilder(""+FormatUtil.getString(set.getString(2)));
                                    try
                                    {
                                        String childAttrUnits = set.getString(3);
                                        // Unlike the other unit checks in this method, this one
                                        // does not test for a single space. Since the value is
                                        // already trimmed, a space-only unit is still caught by
                                        // the empty check.
                                        if(childAttrUnits!=null && !"".equals(childAttrUnits.trim()) && !"null".equalsIgnoreCase(childAttrUnits.trim()))
                                        {
                                            childAttrStr.append(" (").append(childAttrUnits.trim()).append(")");
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    childAttrStr.append("(").append(childResDisplayName).append(")");
                                    dataVector.add(new String[]{""+childAttrStr.toString(), childResID+":"+attrID});
                                    childAttrStr.setLength(0);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }finally{
                                AMConnectionPool.closeResultSetandPrepStmt(set,ps);  
                            }
                    }
                    else if(Constants.resourceTypesEUM.contains(childType)){
                        ResultSet set=null;
                        PreparedStatement ps=null;
                        String tmpQuery="select ATTRIBUTEID,DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=1";
                        try{
                            ps=AMConnectionPool.getPreparedStatement(tmpQuery);
                            ps.setString(1,childType);
                            set=AMConnectionPool.executeQuery(ps);
                            if(set.next()){
                                int attrID=set.getInt(1);
                                String childAttrStr = set.getString(2);
                                // Skips the entry when it would point back at the parent attribute
                                // on the parent resource itself, so an attribute is never offered
                                // as its own dependency.
                                if(!(attrID==parentAttributeID && childResID==parentResourceID)){
                                    dataVector.add(new String[]{""+childAttrStr+"("+childResDisplayName+")", childResID+":"+attrID});
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }finally{
                            AMConnectionPool.closeResultSetandPrepStmt(set,ps);
                        }
                    }
                    else if ( previousEntries.get(childType) != null)
                    {                                                                           //if there are already  dependantAttributes assigned to this resource type then get these dependantattributes .
                      previousEntriesPresent = true;
                    }
                    else
                    {
                       PreparedStatement ps_childAttributeIDs=null;
                       try{
						// A third column, ATTRIBUTE, is selected, so each row list can hold three
						// values. The filtering loop checks the row size for this, but the value
						// does not reach the label.
						ps_childAttributeIDs=AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,DISPLAYNAME,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?");
						ps_childAttributeIDs.setString(1, childType);
						childAttributeIDs = DBUtil.getRows(ps_childAttributeIDs);
                       }
                       catch(Exception e){
						e.printStackTrace();
                       }finally{
						// Only the statement is closed here; DBUtil.getRows is expected to have
						// consumed and released its own result set.
						AMConnectionPool.closePreparedStatement(ps_childAttributeIDs);
                       }
                    }

                    // Applies when the child is a server type and the parent attribute is that
                    // type's health id from Constants.getHealthIDForOS. Each id in
                    // FaultUtil.ERROR_IDS is then added as an entry for the child, and this runs
                    // whichever branch was taken above.
                    if (Constants.serverTypesArray.contains(childType.toLowerCase()) && parentAttributeID == Integer.parseInt(Constants.getHealthIDForOS(childType))) //Add the error attributes when the parent attribute is the health of a server
                    {
                        for (int attributeID : FaultUtil.ERROR_IDS) {

                            try
                            {
                                // getDependentAttributeDisplayName builds "name (units)(child
                                // name)". Names rejected by SecurityUtil.isValid are skipped, and
                                // exceptions are printed per id so the remaining error ids are
                                // still tried.
                                String attName = getDependentAttributeDisplayName(attributeID, childResDisplayName);

                                if (SecurityUtil.isValid(attName)) {
                                    dataVector.add(new String[]{attName, childResID + ":" + attributeID});
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                      // Collects this child's accepted labels, without the resource-name suffix.
                      // It is stored as the type's cache entry at the end of this iteration.
                      HashMap listChildAttributeID = new HashMap();
                      if (previousEntriesPresent)
                      {       //entered if there are already existing dependantattributes.
                          // Replays the labels cached for this type. Each one is re-checked
                          // against the dependency result recorded for the current parent
                          // attribute, so no new queries run when the pair is already in
                          // ParentIdMap.
                          HashMap cachedAttributes = (HashMap)previousEntries.get(childType);
                          Iterator it = cachedAttributes.keySet().iterator();
                          while (it.hasNext())
                          {
                              Boolean ParentIdPresent=false;
                              String attributedisptype="";
                              int childAttributeID = ((Integer)it.next()).intValue();
                              String str = (String)cachedAttributes.get(childAttributeID);
                              // A hit means an earlier child of the same type already looked up
                              // this pair, e.g. "218_305", so the stored PARENTID or "notpresent"
                              // decides. A miss falls back to querying AM_ATTRIBUTESDEPENDENCY.
                              String ParentID = (String)ParentIdMap.get(parentAttributeID+"_"+childAttributeID);
                              if(ParentID != null)
                                  ParentIdPresent=true;
                              System.out.println(ParentID+"ParentID=="+ParentIdPresent);
                              ResultSet allowedAttibs = null;
                              if(ParentID !=null)
                                  ParentIdPresent=true;
                              else
                              {
                                  allowedAttibs = pool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttributeID+" AND CHILDID="+childAttributeID);
                              }
                              // A pair marked "notpresent" is never added, even though its label
                              // is in the cache. The cache stores every label that passed the
                              // exclusion lists, not only the dependent ones.
                              if((ParentIdPresent || allowedAttibs.next()) && !(ParentID.trim()).equals("notpresent"))
                              {
                                // Attributes 17 and 18 are left out only when the child is the
                                // parent resource itself; on other children they are still
                                // offered.
                                if((childAttributeID!=17 || childResID!=parentResourceID) && (childAttributeID!=18 || childResID!=parentResourceID)){
                                  // The cached label gets this child's display name appended, so
                                  // the same attribute on two children of one type yields two
                                  // entries with different suffixes and different resource ids.
                                  dataVector.add(new String[]{str+"("+childResDisplayName+")", childResID+":"+childAttributeID,attributedisptype});
                                }
                              }
                              if(allowedAttibs!= null){
                                  allowedAttibs.close();
                              }
                          }
                      }
                      // Only a freshly queried attribute list reaches this block. Replayed
                      // children skip it, because their childAttributeIDs list stays empty.
                      if (childAttributeIDs.size()>0)
                      {
                            ArrayList<String> attribsToBeExcluded=new ArrayList<>();
                            // Ids 7885 and 7938 are always allowed past the hidden-attribute list
                            // of a configured monitor type. The WDM list below is still applied to
                            // them.
                            List<String> errAttribsToBeIncluded= Arrays.asList("7885", "7938");
                            if (ConfMonitorConfiguration.getInstance().isConfMonitor(childType))
                            {
                                // For configured monitor types, the hidden attribute ids for the
                                // type are excluded; for every other type the exclusion list stays
                                // empty.
                                attribsToBeExcluded=ConfMonitorConfiguration.getInstance().getMonTypeVsHiddenAttids(childType);
                            }
                            for (int z = 0; z < childAttributeIDs.size(); z++)
                            {
                                ArrayList childDet = (ArrayList)childAttributeIDs.get(z);
                                // DBUtil.getRows returns each column as a String, so the id is
                                // parsed here. A non-numeric value throws NumberFormatException
                                // out of the method.
                                int childAttributeID = Integer.parseInt((String)childDet.get(0));
                              /* Skipping attribute 723 for creating dependency for SNMP mode monitor */
                                if(childAttributeID == 723){
                                    boolean isParentSnmpModeMonitor = false;
                                    ResultSet rs = null;

                                    String query = "SELECT AM_PARENTCHILDMAPPER.PARENTID FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND CHILDID="+parentResourceID+" INNER JOIN AM_HOSTINFO ON AM_HOSTINFO.RESOURCEID=AM_ManagedObject.RESOURCEID AND MODE='SNMP'";

                                    try {
                                        rs = AMConnectionPool.executeQueryStmt(query);
                                        if(rs.next()) {
                                            isParentSnmpModeMonitor = true;
                                        }
                                    } catch (SQLException sqe)  {
                                        AMLog.warning("Exception when checking the parent monitor is snmp mode. Message :"+sqe.getMessage());
                                    } finally {
                                        AMConnectionPool.closeResultSet(rs);
                                    }

                                    if(isParentSnmpModeMonitor){    //Only need to skip for SNMP mode monitor.
                                        continue;
                                    }
                                }
                                
                                // An id passes when it is on the always-include list or not on the
                                // hidden list. For example, 7885 passes even when hidden, while a
                                // hidden id such as 9001 is skipped and never reaches the cache.
                                if(errAttribsToBeIncluded.contains(Integer.toString(childAttributeID)) || (!(attribsToBeExcluded.size() >0) || !attribsToBeExcluded.contains(Integer.toString(childAttributeID)))){
                                    StringBuilder  str = new StringBuilder(""+FormatUtil.getString((String)childDet.get(1)));
                                    List<String> attribsToBeExcludedWDM = Arrays.asList("73103", "73107", "73108", "73109", "73110", "73111", "73112", "81521", "81522", "81523", "81524","81526","81527","81528","81529","81530","81531","81557", "81558", "81559");
                                    // Id -1 and the fixed list of ids are dropped outright. They
                                    // are also kept out of listChildAttributeID, so replayed
                                    // children never see them.
                                    if ((childAttributeID != -1) && !(attribsToBeExcludedWDM.contains(Integer.toString(childAttributeID))))
                                    {
                                        try
                                        {
                                            String[] childAttDet = DBUtil.getAttributeDetails(childAttributeID);
                                            String childAttDetAttUnits = childAttDet[2];
                                            if(childAttDetAttUnits!=null && !"".equals(childAttDetAttUnits.trim()) && !"null".equalsIgnoreCase(childAttDetAttUnits.trim()) && !" ".equalsIgnoreCase(childAttDetAttUnits.trim()))
                                            {
                                                str.append(" (").append(childAttDetAttUnits.trim()).append(")");
                                            }
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                        // The label is cached before the resource name is appended
                                        // below; replay then adds each later child's own name.
                                        listChildAttributeID.put(childAttributeID,""+str.toString());

                                        String attributedisptype="";
                                        int colcount =childDet.size();
                                        if( colcount >= 3)
                                        childDet.get(2);
                                        // One query per candidate checks whether
                                        // AM_ATTRIBUTESDEPENDENCY links it to the parent
                                        // attribute. Its result also fills ParentIdMap for later
                                        // children of the same type.
                                        ResultSet allowedAttibs = AMConnectionPool.executeQueryStmt("select PARENTID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+parentAttributeID+" AND CHILDID="+childAttributeID);
                                        Boolean toAdd = true;
                                        // Attribute 40552 is kept only when this child's parent
                                        // Windows host has MODE 'SNMP', or when no such host row
                                        // exists. A failed lookup is printed and leaves the
                                        // attribute allowed.
                                        if(childAttributeID == 40552)
                                        {
                                            ResultSet res = null;
                                            try
                                            {
                                                res = AMConnectionPool.executeQueryStmt("SELECT AM_HOSTINFO.MODE FROM AM_HOSTINFO INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID="+childResID+" INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID WHERE AM_HOSTINFO.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE LIKE 'Windows%'");
                                                if(res.next())
                                                {
                                                    if(!"SNMP".equals(res.getString("MODE")))
                                                    {
                                                        toAdd = false;
                                                    }
                                                }
                                            }
                                            catch(Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                            finally
                                            {
                                                AMConnectionPool.closeResultSet(res);
                                            }
                                        }
                                        try {
                                            // A dependency row combined with toAdd records the
                                            // PARENTID and adds the entry. A missing row, or a
                                            // 40552 rejected by mode, records "notpresent", so
                                            // later children of the same type skip the pair too.
                                            if (allowedAttibs.next() && toAdd)
                                            {
                                                String parentID = allowedAttibs.getString(1);
                                                ParentIdMap.put(parentAttributeID+"_"+childAttributeID,parentID);
                                                if((childAttributeID!=17 || childResID!=parentResourceID) && (childAttributeID!=18 || childResID!=parentResourceID))
                                                {
                                                  str.append("(").append(childResDisplayName).append(")");
                                                  // These entries carry a third element, an empty
                                                  // display-type string, while the fixed entries added
                                                  // above have only two elements. Consumers must not
                                                  // rely on the array length.
                                                  dataVector.add(new String[]{str.toString(), childResID+":"+childAttributeID,attributedisptype});
                                                }
                                            }
                                            else
                                                ParentIdMap.put(parentAttributeID+"_"+childAttributeID,"notpresent");
                                        } finally{
                                            AMConnectionPool.closeResultSet(allowedAttibs);
                                        }
                                        str.setLength(0);
                                    }
                                }
                            }
                            // Stores the type's label map after the first child with queried
                            // attributes, so only later children of the same type replay it. A
                            // type whose first query returned no rows is never cached.
                            previousEntries.put(childType,listChildAttributeID);
                            System.out.println("previousEntries========="+previousEntries);
                      }
                  }
           // The result holds entries for the parent and each direct child in visit order,
           // possibly with several entries for the same attribute on different resources.
           return dataVector;
      }

      /**
       * This function uses the resource_id, resource_attribute_mapper_id columns of AM_RCAMAPPER table to list the dependent attributes in a specific format.
       * 
       * The display format will be, for cpuutilization of a parent resource the childresourcename is also shown.
       * The value will be of the form childresourceid:child_resourceattributemapperid
       * 
       */
      public Vector getDependentAttributes(long parentResourceID, int parentAttributeID) throws NmsStorageException, UserTransactionException, SQLException
      {
          // Entries are built from saved AM_RCAMAPPER rows, not from the candidate lists, so this
          // reflects the dependencies configured for the parent attribute.
          Vector dataVector = new Vector();
          List<String> attribsToBeExcludedWDM = Arrays.asList("73103", "73107", "73108", "73109", "73110", "73111", "73112", "81521", "81522", "81523", "81524","81526","81527","81528","81529","81530","81531","81557", "81558", "81559");
          // Unlike the candidate walk, this list also includes 8576, so a saved 8576 dependency is
          // shown even when the monitor type hides it.
          List<String> errAttribsToBeIncluded= Arrays.asList("7885", "7938", "8576");
          String attUnits ="";
          ResultSet rs=null;

          String resType = DBUtil.getResourceType(Long.toString(parentResourceID));
          ArrayList<String> hiddenAttribList=new ArrayList<>();
          // The hidden list is looked up for the parent resource's type and applied to every child
          // row, whatever the child's own type.
          if(ConfMonitorConfiguration.getInstance().isConfMonitor(resType))
          {
              hiddenAttribList=ConfMonitorConfiguration.getInstance().getMonTypeVsHiddenAttids(resType);

          }
          try
          {
              // For parent attribute 4001 only child attributes 4000 and 4002 are read, and names
              // come from AM_ManagedObject alone.
              if(parentAttributeID == 4001)
              {
                  rs = AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, AM_ManagedObject.DISPLAYNAME  as MANAGEDOBJECT_DISPLAYNAME, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.UNITS as ATTRIBUTE_UNITS, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=CHILDRESOURCEID left outer join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID where PARENTRESOURCEID="+parentResourceID+ " AND PARENT_RESOURCEATTRIBUTEMAPPERID=4001 AND CHILD_RESOURCEATTRIBUTEMAPPERID in (4000,4002)  order by ATTRIBUTE_DISPLAYNAME, MANAGEDOBJECT_DISPLAYNAME");
              }
              else
              {
                  // The general query takes the child's display name from AM_ManagedObject, or
                  // from AM_Secondary_ManagedObject when the first is null. Rows are sorted by
                  // attribute name and then resource name.
                  rs = AMConnectionPool.executeQueryStmt("select CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID, CASE WHEN MO.DISPLAYNAME IS NOT NULL THEN MO.DISPLAYNAME ELSE SEC_MO.DISPLAYNAME END AS MANAGEDOBJECT_DISPLAYNAME,AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE_DISPLAYNAME, AM_ATTRIBUTES.UNITS as ATTRIBUTE_UNITS, AM_ATTRIBUTES.ATTRIBUTE from AM_RCAMAPPER left outer join AM_ManagedObject as MO on MO.RESOURCEID=CHILDRESOURCEID left outer join AM_ATTRIBUTES on AM_ATTRIBUTES.ATTRIBUTEID=CHILD_RESOURCEATTRIBUTEMAPPERID left outer join AM_Secondary_ManagedObject AS SEC_MO ON SEC_MO.RESOURCEID=CHILDRESOURCEID where PARENTRESOURCEID="+parentResourceID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+parentAttributeID+" order by ATTRIBUTE_DISPLAYNAME, MANAGEDOBJECT_DISPLAYNAME");
              }
              StringBuilder attdispNameWithUnits = new StringBuilder("");
              while(rs.next())
              {
                  // A row is kept when its child attribute is on the always-include list or not
                  // hidden, and also is not -1 and not on the fixed exclusion list. The fixed list
                  // wins over the always-include list.
                  if((errAttribsToBeIncluded.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"))) || !(hiddenAttribList.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"))))) && (rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID") != -1 && !(attribsToBeExcludedWDM.contains(Integer.toString(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID")))))){
                    Boolean toAdd = true;
                    // Same check as in the candidate walk, but made against the parent resource's
                    // own Windows host. A non-SNMP mode drops the row.
                    if(rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID") == 40552)
                    {
                        ResultSet res = null;
                        try
                        {
                            res = AMConnectionPool.executeQueryStmt("SELECT AM_HOSTINFO.MODE FROM AM_HOSTINFO INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID="+parentResourceID+" INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID WHERE AM_HOSTINFO.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE LIKE 'Windows%'");
                            if(res.next())
                            {
                                if(!"SNMP".equals(res.getString("MODE")))
                                {
                                    toAdd = false; 
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            AMConnectionPool.closeResultSet(res);
                        }
                    }
                    if(toAdd) {
                        attdispNameWithUnits.append(FormatUtil.getString(rs.getString("ATTRIBUTE_DISPLAYNAME")));
                        attUnits = FormatUtil.getString(rs.getString("ATTRIBUTE_UNITS"));
                        // FormatUtil.getString is applied to units before the check, so an empty
                        // or "null" result leaves the label with no unit part.
                        if(attUnits != null && !"".equals(attUnits.trim()) && !"null".equalsIgnoreCase(attUnits.trim()))
                            attdispNameWithUnits.append(" (").append(attUnits).append(")");

                        // The parent's own Availability row is inserted at index 0 so it heads the
                        // list. If there are several, each later one goes in front of the earlier
                        // ones.
                        if(rs.getLong("CHILDRESOURCEID") == parentResourceID && rs.getString("ATTRIBUTE").equals("Availability")){
                            attdispNameWithUnits.append("(").append(rs.getString("MANAGEDOBJECT_DISPLAYNAME")).append(")");
                            dataVector.insertElementAt(new String[]{""+attdispNameWithUnits.toString(),rs.getLong("CHILDRESOURCEID")+":"+rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"), rs.getString("ATTRIBUTE_DISPLAYNAME")},0);
                        }else{
                            attdispNameWithUnits.append("(").append(rs.getString("MANAGEDOBJECT_DISPLAYNAME")).append(")");
                            // The third element holds the raw attribute display name, before
                            // FormatUtil formatting and without units or the resource suffix.
                            dataVector.add(new String[]{""+attdispNameWithUnits.toString(),rs.getLong("CHILDRESOURCEID")+":"+rs.getInt("CHILD_RESOURCEATTRIBUTEMAPPERID"), rs.getString("ATTRIBUTE_DISPLAYNAME")});
                        }
                        attdispNameWithUnits.setLength(0);
                    }
                  }
              }
          }
          catch(Exception e)
          {
              // Any failure is printed and the entries collected so far are returned, so a partial
              // list looks the same as a complete one to callers.
              e.printStackTrace();
          }
          finally
          {
              AMConnectionPool.closeResultSet(rs);
          }
          return dataVector;
      }

    /**
     * Returns ANYCONDITIONVALUE from the first AM_RCARULESMAPPER row for the resource and
     * attribute.
     */
    public int getAnyConditionCount(int resourceId,int attributeId)
    {
        ResultSet result=null;
        try
        {
            result = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+resourceId+" AND ATTRIBUTE="+attributeId);

            if(result.next())
            {
                // The finally block still runs after this return, so the result is released on the
                // success path too.
                return result.getInt("ANYCONDITIONVALUE");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(result);
        }
        // -1 means either no row was found or the query failed; callers cannot tell the two apart.
        return -1;
    }


    /*
  Get list of all dependent attributes for the given health attribute of a resource type.
 */
      public Vector<String[]> getAllPossibleDependentAttributesForTemplate(int healthAttributeID, String parentResourceType) throws NmsStorageException {
        // Values in these entries are bare attribute ids, because a template is bound to a
        // resource type rather than a resource. The third element is always empty.
        Vector<String[]> dataVector = new Vector<>();
        ArrayList<String> attribsToBeExcluded = new ArrayList<>();
        List<String> attrsToBeExcludedWDM = Arrays.asList("73103", "73107", "73108", "73109", "73110", "73111", "73112", "81521", "81522", "81523", "81524", "81526", "81527", "81528", "81529", "81530", "81531", "81557", "81558", "81559");
        StringBuilder query = new StringBuilder();

        // For configured monitor types the type label comes from the script table that owns the
        // attribute through its CAM group. For other types it is the attribute's RESOURCETYPE.
        if (ConfMonitorConfiguration.getInstance().isConfMonitor(parentResourceType)) {
            query.append("SELECT AM_ATTRIBUTESDEPENDENCY.CHILDID, AM_ATTRIBUTES.DISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS, '') AS UNITS, AM_SCRIPT_TABLES.TABLENAME AS TYPE FROM AM_ATTRIBUTESDEPENDENCY JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTESDEPENDENCY.CHILDID LEFT JOIN AM_CAM_DC_ATTRIBUTES ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTESDEPENDENCY.CHILDID LEFT JOIN AM_SCRIPT_TABLES ON AM_SCRIPT_TABLES.TABLEID = AM_CAM_DC_ATTRIBUTES.GROUPID WHERE AM_ATTRIBUTESDEPENDENCY.PARENTID = ?");
            attribsToBeExcluded = ConfMonitorConfiguration.getMonTypeVsHiddenAttids(parentResourceType);
        } else {
            query.append("SELECT AM_ATTRIBUTESDEPENDENCY.CHILDID, AM_ATTRIBUTES.DISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS, '') AS UNITS, AM_ATTRIBUTES.RESOURCETYPE AS TYPE FROM AM_ATTRIBUTESDEPENDENCY JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_ATTRIBUTESDEPENDENCY.CHILDID WHERE AM_ATTRIBUTESDEPENDENCY.PARENTID = ?");
        }
        // The fixed exclusion list is added only when the hidden list is non-empty, so it is
        // applied only to configured monitor types that hide at least one attribute.
        if (attribsToBeExcluded == null || attribsToBeExcluded.isEmpty()) {
            query.append(" ORDER BY AM_ATTRIBUTESDEPENDENCY.CHILDID ASC");
        } else {
            attribsToBeExcluded.addAll(attrsToBeExcludedWDM);
            // The excluded ids are built into the SQL text by DBUtil.getInConditonQueryfromList;
            // the only bound parameter is the health attribute id.
            query.append(" AND AM_ATTRIBUTESDEPENDENCY.CHILDID NOT IN ").append(DBUtil.getInConditonQueryfromList(attribsToBeExcluded)).append(" ORDER BY AM_ATTRIBUTESDEPENDENCY.CHILDID ASC");
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setInt(1, healthAttributeID);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                int childAttributeID = rs.getInt("CHILDID");
                String attributeName = FormatUtil.getString(rs.getString("DISPLAYNAME"));
                String attributeUnits = rs.getString("UNITS");
                // Units come through COALESCE, so a missing value arrives as an empty string. A
                // stored literal "null" is also skipped. With units "%" and type "Linux", a name
                // becomes "CPU (%) (Linux)".
                if (attributeUnits != null && !attributeUnits.trim().isEmpty() && !"null".equalsIgnoreCase(attributeUnits.trim())) {
                    attributeName += " (" + attributeUnits.trim() + ")";
                }
                String tableName = rs.getString("TYPE");
                if (tableName != null && !tableName.isEmpty()) {
                    attributeName += " (" + tableName + ")";
                }
                dataVector.add(new String[]{attributeName, String.valueOf(childAttributeID), ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the live-resource methods, failures here are rethrown as NmsStorageException,
            // so callers never get a partial template list.
            throw new NmsStorageException("Error while fetching dependent attributes for template", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dataVector;
    }

    public Vector<String[]> getDependentAttributesForTemplates(long id, String resourceType, int parentId) throws NmsStorageException {
         // When AttributesDependencyUtil finds no predefined template for this id, parent
         // attribute and type, the full candidate list is returned instead.
         if(!AttributesDependencyUtil.isAttributesDependencyTemplateAvailable(id, parentId, resourceType))
         {
            return getAllPossibleDependentAttributesForTemplate(parentId, resourceType);
         }
        Vector<String[]> dataVector = new Vector<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Same label rules as the candidate template query, but rows come from
            // AM_PREDEFINED_ATTRIBUTESDEPENDENCY. Because the joins are left joins, a child id
            // with no AM_ATTRIBUTES row is still returned.
            if (ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType)) {
                ps = AMConnectionPool.getPreparedStatement("SELECT AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID, AM_ATTRIBUTES.DISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS, '') AS UNITS, AM_SCRIPT_TABLES.TABLENAME AS TYPE FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY LEFT JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID LEFT JOIN AM_CAM_DC_ATTRIBUTES ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID = AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID LEFT JOIN AM_SCRIPT_TABLES ON AM_SCRIPT_TABLES.TABLEID = AM_CAM_DC_ATTRIBUTES.GROUPID WHERE AM_PREDEFINED_ATTRIBUTESDEPENDENCY.PARENTATTRIBUTEID = ? AND AM_PREDEFINED_ATTRIBUTESDEPENDENCY.ID = ? AND AM_PREDEFINED_ATTRIBUTESDEPENDENCY.RESOURCETYPE = ? ORDER BY AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID ASC");
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID, AM_ATTRIBUTES.DISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS, '') AS UNITS, AM_ATTRIBUTES.RESOURCETYPE AS TYPE FROM AM_PREDEFINED_ATTRIBUTESDEPENDENCY LEFT JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES.ATTRIBUTEID = AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID WHERE AM_PREDEFINED_ATTRIBUTESDEPENDENCY.PARENTATTRIBUTEID = ? AND AM_PREDEFINED_ATTRIBUTESDEPENDENCY.ID = ? AND AM_PREDEFINED_ATTRIBUTESDEPENDENCY.RESOURCETYPE = ? ORDER BY AM_PREDEFINED_ATTRIBUTESDEPENDENCY.CHILDATTRIBUTEID ASC");
            }
            // The parameter order must match the placeholders: parent attribute, template id, then
            // resource type.
            ps.setInt(1, parentId);
            ps.setLong(2, id);
            ps.setString(3, resourceType);
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                int childAttributeID = rs.getInt("CHILDATTRIBUTEID");
                String attributeName = FormatUtil.getString(rs.getString("DISPLAYNAME"));
                String attributeUnits = rs.getString("UNITS");
                if (attributeUnits != null && !attributeUnits.trim().isEmpty() && !"null".equalsIgnoreCase(attributeUnits.trim())) {
                    attributeName += " (" + attributeUnits.trim() + ")";
                }
                String tableName = rs.getString("TYPE");
                if (tableName != null && !tableName.isEmpty()) {
                    attributeName += " (" + tableName + ")";
                }
                // No hidden or fixed exclusion list is applied here; the predefined rows are
                // returned as stored, in child-id order.
                dataVector.add(new String[]{attributeName, String.valueOf(childAttributeID), ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new NmsStorageException("Error while fetching dependent attributes for templates", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dataVector;
      }
    /**
     * Builds "name (units)(resource name)" from DBUtil.getAttributeDetails, where index 1 is the
     * name and index 2 the units.
     */
    public static String getDependentAttributeDisplayName(int attributeId, String childResDisplayName) {
        String[] errDet = DBUtil.getAttributeDetails(attributeId);
        // This sits outside the try, so a failure in DBUtil.getAttributeDetails or a missing name
        // reaches the caller; the server-health loop in getAllPossibleDependentAttributes catches
        // and prints it.
        StringBuilder errDetAttName = new StringBuilder(errDet[1]);
        try {
            String errDetAttUnits = errDet[2];
            if (errDetAttUnits != null && !"".equals(errDetAttUnits.trim()) && !"null".equalsIgnoreCase(errDetAttUnits.trim()) && !" ".equalsIgnoreCase(errDetAttUnits.trim())) {
                errDetAttName.append(" (").append(errDetAttUnits.trim()).append(")");
            }
            errDetAttName.append("(").append(childResDisplayName).append(")");
        } catch (Exception e) {
            // A failure inside the try leads to a null return rather than a partial label.
            errDetAttName = null;
            e.printStackTrace();
        }
        return ((errDetAttName != null) ? errDetAttName.toString() : null);
    }
}
