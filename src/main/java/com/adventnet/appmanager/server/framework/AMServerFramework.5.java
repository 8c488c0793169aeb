package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.RunProcessInterface;
import java.util.Properties;

public class AMServerFramework implements RunProcessInterface
{
    // Seeds the marker rows that reserve this server's id range; returns false when startup should stop.
    private boolean insertDistributionQueries()
    {
        try
        {
            String isIDInserted = DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted");
            AMLog.debug("Value of isIDInserted : " + isIDInserted);
            boolean isDummySecMOInserted = DBUtil.getGlobalConfigValueasBoolean("am.server.dummy.secondary.mo.inserted");
            // Admin servers never get the secondary marker row; the flag is written only after the
            // insert succeeds, so a failed insert is retried on the next start.
            if(!EnterpriseUtil.isAdminServer() && !isDummySecMOInserted)
            {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_Secondary_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values ("+AMSecondaryManagedObjectDao.getSecondaryResourceId()+",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)");
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.dummy.secondary.mo.inserted", "true");
            }
            // The fresh-seed branch runs only when the flag is absent or not "true" and this is
            // not an upgrade from version 6; otherwise the top-up branch below runs.
            if(!EnterpriseUtil.isUpgradeFromVersion6() && (isIDInserted == null || !isIDInserted.trim().equals("true")))
            {
                AMLog.debug("AMServerFramework.insertDistributionQueries * probably fresh installation.  About to insert default values");
                String serverType = EnterpriseUtil.getServerType();
                AMLog.debug("Server Type is " + serverType);
                // Admin servers reserve no range, so they skip seeding and return true without
                // enabling the event manager here.
                if(EnterpriseUtil.isAdminServer())
                {
                    AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
                    return true;
                }
                long distributionStartID = 0L;
                int serverid = EnterpriseUtil.getManagedServerIndex();
                // Each managed server owns a block of 50,000,000 relationship ids; index 3 gives
                // 150000000, the value the mapping-table markers use instead of
                // distributionStartID.
                long minserverid = serverid * 50000000L;
                try
                {
                    distributionStartID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                    AMLog.debug("AMServerFramework.insertDistributionQueries : Distribution ID range before dummy queries insertion = " + distributionStartID);
                    Properties props = AMServerPropertiesUtil.getAMServerProps();
                    // A missing or empty properties file skips the range check and seeding goes on
                    // with the parsed start id.
                    if(props != null && props.size() > 0)
                    {
                        String serverIDRange = props.getProperty("am.server.startresidrange");
                        // "N.A" means no range is configured, so nothing is compared.
                        if(SecurityUtil.isValid(serverIDRange) && !"N.A".equals(serverIDRange))
                        {
                            long startRangeFromProps = Long.parseLong(serverIDRange);
                            String globalRange = System.getProperty("globalRange");
                            // Startup stops when the id range in AMServer.properties differs from
                            // the distribution start id, or when a non-empty globalRange system
                            // property differs from it.
                            if(startRangeFromProps != distributionStartID || SecurityUtil.isValid(globalRange) && !EnterpriseUtil.getDistributedStartResourceId().equals(globalRange))
                            {
                                AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  " + serverIDRange + " and Distribution Id = " + distributionStartID + " does not match and hence quitting the build startup. Globalrange for enterprise edition = " + System.getProperty("globalRange"));
                                return false;
                            }
                            AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  " + serverIDRange + " and Distribution Id = " + distributionStartID + " macthes and proceeding to insert dummy entries.");
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AMLog.fatal("Could not get proper distribution id for Server Type " + serverType);
                    return false;
                }
                AMLog.debug("Distribution StartID for server is " + EnterpriseUtil.getDistributedStartResourceId());
                // One marker row per table at the start id so new ids on this server are generated
                // above it; relationship tables use minserverid instead. The AM_GLOBALCONFIG row
                // sets the flag checked above, so a fully seeded run is not repeated.
                String queriesForDistribution[] = {
                    "insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  (" + distributionStartID + ",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)", "insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES (" + distributionStartID + ",'Marker',-1)", "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values (" + distributionStartID + ",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)", "insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES (" + distributionStartID + ",'DISTR_DUMMY','" + distributionStartID + "',-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)", 
                    "insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES (" + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')", "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + distributionStartID + ",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')", "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values (" + distributionStartID + ",'CAM Marker Screen','Marker Description',0,-1)", "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values(" + distributionStartID + ",'CAM Marker Group',-1)", "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(" + 
                    minserverid + ",-1,-1)", "insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')", "insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values(" + minserverid + ",-1,0)", "insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values(" + minserverid + ",-1,-1)", "insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values(" + minserverid + ",-1,-1,-1,-1,-1)", "insert into AM_MYFIELDS_LABELDATA(RELATIONID,RESOURCEID,VALUEID) values(" + distributionStartID + ",-1,-1)", "insert into AM_MYFIELDS_ENTITYDATA(RELATIONID,RESOURCEID,DATATABLE,VALUEID) values(" + distributionStartID + ",-1,'DUMMY',-1)", 
                    "insert into AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) values(" + distributionStartID + ",-1,-1,-1)", "insert into AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) values(" + distributionStartID + ",-1,-1,'DUMMY')"
                };
                // Queries run in order and stop at the first failure; rows inserted before it
                // stay, and the flag row sits in the middle, so a failure after it leaves the flag
                // set on the next start.
                int i = 0;
                for(; i < queriesForDistribution.length; i++)
                {
                    String query = queriesForDistribution[i];
                    try
                    {
                        AMConnectionPool.executeUpdateStmt(query);
                    }
                    catch(Exception exc)
                    {
                        AMLog.debug("AMServerFramework.insertDistributionQueries : Failed to execute following query, and quitting the startup. Query:: " + query);
                        exc.printStackTrace();
                        return false;
                    }
                }

                AMLog.debug("AMServerFramework.insertDistributionQueries : successfully executed all queries");
                // The marker threshold id becomes the cached threshold profile; intValue()
                // truncates ids above Integer.MAX_VALUE.
                AMCacheHandler.setThresholdProfileinCache((new Long(distributionStartID)).intValue());
                EnterpriseUtil.setEventMgrCanStart(true);
                return true;
            }
            // Top-up branch: on servers already seeded, or upgraded from version 6, re-add the
            // Alert and Event markers if they are missing.
            if(!EnterpriseUtil.isAdminServer())
            {
                // Here the start id is parsed as an int; if parsing fails it stays 0 and markers
                // are inserted with id 0.
                int distributionStartID = 0;
                try
                {
                    distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                String queriesForDistribution[] = {
                    "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)", 
                    "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)"
                };
                int size = queriesForDistribution.length;
                // Failures are ignored here because these markers are best effort and startup
                // should not stop over them.
                for(int i = 0; i < size; i++)
                    try
                    {
                        AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                    }
                    catch(Exception e) { }

            }
            // Reached by both the admin path and the top-up path; the event manager may start once
            // markers are in place.
            EnterpriseUtil.setEventMgrCanStart(true);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


}
