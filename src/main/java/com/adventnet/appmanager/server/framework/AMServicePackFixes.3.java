package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class AMServicePackFixes {

    AMConnectionPool pool = AMConnectionPool.getInstance();

    /**
     * Retypes AS400 disk monitors and their attributes from the generic disk type to AS400_disk.
     * Each part logs its own failure and does not stop the other.
     */
    public void alterAS400Disk() {
        ResultSet rs=null;
        try{
            try{
            AMLog.debug("In  alterAS400Disk : Disk Ids");
            // Selects AS400 children mapped through attribute 2702 to 2745 whose type is not yet
            // AS400_disk, so rerunning updates nothing already converted.
            rs=pool.executeQueryStmt("select rca.PARENTRESOURCEID,rca.CHILDRESOURCEID from AM_RCAMAPPER rca,AM_ManagedObject mo where rca.PARENT_RESOURCEATTRIBUTEMAPPERID=2702 and rca.CHILD_RESOURCEATTRIBUTEMAPPERID=2745 and (rca.CHILDRESOURCEID=mo.RESOURCEID and mo.TYPE<>'AS400_disk')");
            while(rs.next()){
                pool.executeUpdateStmt("update AM_ManagedObject set TYPE='AS400_disk' where RESOURCEID="+rs.getLong("CHILDRESOURCEID"));
                AMLog.debug("Updated as400 disk type for disk: "+rs.getString("CHILDRESOURCEID")+" for AS400: "+rs.getString("PARENTRESOURCEID"));
            }
            }
            catch(Exception e){
                e.printStackTrace();
                AMLog.debug("Updating as400 disk type failed due to error: "+e.getMessage());
            }
            try{
                AMLog.debug("In  alterAS400Disk: Disk Attributes");
                // The query only checks whether any of these attributes is still typed Disk. The
                // update then retypes all seven IDs together.
                rs=pool.executeQueryStmt("select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in (" + 2745 + "," + 2746 + "," + 2747 + "," + 2748 + "," + 2755 + "," + 2756 + "," + 2835 +") and RESOURCETYPE='Disk'");
                if(rs.next()){
                    pool.executeUpdateStmt("update AM_ATTRIBUTES set RESOURCETYPE='AS400_disk' where ATTRIBUTEID in (" + 2745 + "," + 2746 + "," + 2747 + "," + 2748 + "," + 2755 + "," + 2756 + "," + 2835 +")");
                    AMLog.debug("Updated as400 disk type for as400 disk attributes");
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
                AMLog.debug("Updating as400 disk type in AM_ATTRIBUTES failed due to error: "+ee.getMessage());
            }
            }
            catch(Exception e){
                e.printStackTrace();
        }
        finally{
            // Only the result set of the second query is closed here; the first one is overwritten
            // by the second assignment and stays open.
            pool.closeResultSet(rs);
        }
    }
    /**
     * Appends default AS400 keys to ../conf/AS400Server.properties when they are missing. Each
     * block is added at most once, as long as its marker key stays in the file.
     */
    public void updateAs400ServerProps(){
        AMLog.debug("In  updateAs400ServerProps:");
        FileOutputStream fos=null;
        boolean key1Present=false;
        boolean key2Present=false;
        int i=0;
        try{
            File f=new File(".."+File.separator+"conf"+File.separator+"AS400Server.properties");
            // A File from a constructor is never null; a missing file makes the FileReader throw,
            // and that is logged below.
            if(f!=null){
                String curLine=null;
                BufferedReader readprops=new BufferedReader(new FileReader(f));
                StringBuffer buffer=new StringBuffer();
                // Reading stops at the first line holding the message type key
                while((curLine=readprops.readLine())!=null){
                    // This is a substring match, so a commented-out key also counts as present.
                    if(curLine.indexOf("am.as400.jobs.limit")!=-1)
                        key1Present=true;
                    // The loop breaks here, so a jobs.limit line that comes after this key is not
                    // seen, and the first block would be appended again.
                    if(curLine.indexOf("am.as400.historylog.omit.msgtypes")!=-1){
                        key2Present=true;
                        break;
                    }
                    i++;
                }
                if(!key1Present){
                    buffer.append("\n#Default data collection limits for AS400 modules,\n");
                    buffer.append("am.as400.jobs.limit=100\n");
                    buffer.append("am.as400.messages.limit=100\n");
                    buffer.append("am.as400.spool.limit=100\n");
                    buffer.append("am.as400.printer.limit=100\n");
                    buffer.append("am.as400.problem.limit=100\n");
                    buffer.append("am.as400.subsystem.limit=100\n");
                    buffer.append("am.as400.historylog.limit=100\n");
                    buffer.append("#Default Message Queue used, user can change by set a fully qualified integrated file system path name of the message queue.To support multiple message queues specify the queue names as comma separated values. \n");
                    buffer.append("\nam.as400.messagequeue=/QSYS.LIB/QSYSOPR.MSGQ\n");
                    buffer.append("\n#History Log is not supported for V5R4 or earlier systems, so we will monitor messages from the message queue specified in the below key  (specify a fully qualified integrated file system path name of the message queue and remove the comment'#')\n");
                    buffer.append("#am.as400.historylogalternative=/QSYS.LIB/QSYSOPR.MSGQ\n");
                }
                if(!key2Present){
                    buffer.append("\n#Specified Message types are excluded from monitoring in history logs. Please specify the values from the supported message types such as, [ *COMP (TYPE_COMPLETION), *COPY (TYPE_COPY), *DIAG (TYPE_DIAGNOSTIC), *ESCAPE (TYPE_ESCAPE), *INFO (TYPE_INFORMATIONAL), *ING (TYPE_INQUIRY), *NOTIFY (TYPE_NOTIFY), *RPY (TYPE_REPLY), *RQS (TYPE_REQUEST) ]\n");
                    buffer.append("#am.as400.historylog.omit.msgtypes=*COMP,*INFO\n");
                    buffer.append("\n#Specified Message Ids are  excluded from monitoring in history logs.\n");
                    buffer.append("#am.as400.historylog.omit.msgids=CPF1124,CPF1164\n");
                    buffer.append("\n#Specify the minimum severity of the history log messages to be listed. Possible values are 0 through 99.\n");
                    buffer.append("#am.as400.historylog.severity.min=0\n");
                    buffer.append("\n#Specify the job attribute and it's sort order to sort on, for retrieving jobs details. Supported job attributes are [CPU_TIME_USED,JOB_NUMBER,JOB_NAME,USER_NAME,JOB_TYPE] and its sort order [ASC,DESC]. For eq, JOB_TYPE:ASC or JOB_NUMBER:DESC\n");
                    buffer.append("am.as400.jobs.sort.attribute=CPU_TIME_USED:DESC\n");
                    buffer.append("\n#Default socket read time out in seconds for a module in iSeries\n");
                    buffer.append("am.as400.socket.timeout=300\n");
                }
                if(key1Present && key2Present){
                    AMLog.debug("AS400 Server properties keys present at line "+i+" "+key1Present+" "+key2Present);

                }
                else{
                    // Opened in append mode, so the existing content is kept and the new block
                    // goes at the end.
                    fos=new FileOutputStream(f,true);
                    // getBytes uses the platform default charset.
                    byte[] b=buffer.toString().getBytes();
                    if(fos!=null)
                        fos.write(b);
                    AMLog.debug("AS400 Server properties added. Key not present till line:"+i);
                }
                // The reader is closed only on the success path; an exception before this point
                // leaves it open.
                readprops.close();


            }

        }
        catch(Exception e){
            AMLog.debug("Exception while updating the AS400Server.properties:"+e.getMessage());
            e.printStackTrace();
        }
        finally{
            try{
             if(fos!=null)
                fos.close();
            }
            catch(Exception fos1){
                fos1.printStackTrace();
            }
        }

    }

    /**
     * Normalizes response-time attribute names to ResponseTime and resets display expressions. The
     * updates are idempotent and safe to run on every start.
     */
    public void updateAttribTablesForGlanceReport()
        {
            try
            {
            	String query1 = "update AM_ATTRIBUTES set ATTRIBUTE='ResponseTime' where ATTRIBUTE='Response Time' or ATTRIBUTE='responseTime' or ATTRIBUTE = 'Average Response Time '";
            	pool.executeUpdateStmt(query1);
            	
                String query2="update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID=712";
                pool.executeUpdateStmt(query2);
                
                // Covers attribute IDs 3608 to 3619; the expression divides the raw value by
                // 1024*1024 = 1048576.
                String query3 = "update AM_ATTRIBUTES_EXT set EXPRESSION='/(1024*1024)' where ATTRIBUTEID >3607 and ATTRIBUTEID <3620";
                pool.executeUpdateStmt(query3);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    /**
     * Turns off service discovery for web-server types once, then records the global config flag
     * so it is not done again.
     */
    private void disableAutoDiscovery() {
        ResultSet checkDisabledRs = null;
        try {
            String checkDisabledQry = "select value from AM_GLOBALCONFIG where name='am.autodiscovery.disabled'";
            checkDisabledRs = pool.executeQueryStmt(checkDisabledQry);
            // Runs when the flag row is missing or holds "false"; a row with "false" still gets a
            // second insert, which may fail on a unique key.
            if (!checkDisabledRs.next() || checkDisabledRs.getString(1).equalsIgnoreCase("false")) {
                String disableAutoDiscovery = "update AM_SERVICE_DISCOVERY set ENABLEDISCOVERY=0 where RESOURCETYPE in ('WEB-server','Apache-server','IIS-server','PHP')";
                pool.executeUpdateStmt(disableAutoDiscovery);
                String updateDisableStatus = "insert into AM_GLOBALCONFIG values('am.autodiscovery.disabled','true')";
                pool.executeUpdateStmt(updateDisableStatus);;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (checkDisabledRs != null) {
                    checkDisabledRs.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
    * On servers other than the admin server, shifts the maintenance task IDs
    * by the distributed start ID, once.
    */
    private void updateMaintenanceConfigID() {
        if (!EnterpriseUtil.isAdminServer()) {
            if (!DBUtil.hasGlobalConfigValue("am.maintenance.updated")) {
                ResultSet rs = null;
                String query1 = null;
                boolean insertDummy = true;
                boolean updateID = false;
                // Throws NumberFormatException for a non-numeric start ID, which is not caught
                // here and leaves the config flag unset.
                int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                // The actual starting ID for maintenance will be 10000000, so
                // dont touch the maintenances having taskID greater than or equal
                // to 10000000
                try {
                    query1 = "select * from AM_MAINTENANCECONFIG where TASKID=" + distributionStartID;
                    rs = pool.executeQueryStmt(query1);
                    if (rs.next()) {
                        insertDummy = false;
                    }
                    // The DUMMY row at the start ID marks that the shift has run; when it already
                    // exists the shift is skipped, so IDs are never shifted twice.
                    if (insertDummy) {
                        pool.executeUpdateStmt("insert into AM_MAINTENANCECONFIG VALUES (" + distributionStartID + ",'DUMMY','DUMMY',-1,-1,null,0)");
                        try {
                            query1 = "select TASKID from AM_MAINTENANCECONFIG where TASKID<10000000";
                            rs = pool.executeQueryStmt(query1);
                            if (rs.next()) {
                                updateID = true;
                            }
                            if (updateID) {
                                // Adds the start ID to every task below 10000000 in each table;
                                // the DUMMY row inserted at the start ID is at or above that bound
                                // only when the start ID is, so it is then left unshifted.
                                String updateQuery = "update AM_MAINTENANCECONFIG set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_DAILYMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID),EFFECTFROMTIME=EFFECTFROMTIME where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_WEEKLYMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_CUSTOMMAINTENANCE set TASKID=(" + distributionStartID + " + TASKID),STARTTIME=STARTTIME where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                                updateQuery = "update AM_TASKIDRESOURCEIDMAPPER set TASKID=(" + distributionStartID + " + TASKID) where TASKID<10000000";
                                pool.executeUpdateStmt(updateQuery);
                            }
                        }
                        catch (Exception ee) {
                            ee.printStackTrace();
                        }
                        finally {
                            pool.closeResultSet(rs);
                        }
                    }
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    // Written even when the shift failed, so a failed run is not retried on the
                    // next start.
                    DBUtil.insertOrUpdateGlobalConfigValue("am.maintenance.updated", "true");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addDefaultDashboard() {
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='default.dashboard.inserted'";
        ResultSet rs = null;
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        try {
            rs = pool.executeQueryStmt(query);
            // An existing marker row, whatever its value, means the dashboards were added before.
            if (rs.next()) {
                return;
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        finally {
            if (rs != null) {
                pool.closeResultSet(rs);
            }
        }
        try {
            Vector<String> defPageNames = new Vector<String>();
            defPageNames.add(FormatUtil.getString("am.mypage.defaulthome.text"));
            defPageNames.add(FormatUtil.getString("am.mypage.businessview.widget.text"));
            defPageNames.add(FormatUtil.getString("am.webclient.dasboard.availabilitytab.title"));
            if (Constants.isIt360) {
                defPageNames.add(FormatUtil.getString("am.webclient.monitorgroupsecond.category.serversdashboard"));
                defPageNames.add(FormatUtil.getString("am.webclient.monitorgroupsecond.category.appsdashboard"));
            }
            for (int i = 0; i < defPageNames.size(); i++) {
                String defPageName = defPageNames.elementAt(i);
                // Page names come from localized strings, so a name with a quote changes the SQL
                // text.
                String getMyPages = "select PAGEID from AM_MYPAGES where PAGENAME='" + defPageName + "'";
                rs1 = pool.executeQueryStmt(getMyPages);
                if (rs1.next()) {
                    String pageId = rs1.getString("PAGEID");
                    // Inserts the page ID only if it is absent. The outer SELECT DISTINCT reads
                    // from the same table, so when AM_DEFAULT_DASHBOARDS is empty it yields no row
                    // and nothing is inserted.
                    String insertQuery = "insert into AM_DEFAULT_DASHBOARDS(DASHBOARDID) SELECT DISTINCT ? FROM AM_DEFAULT_DASHBOARDS WHERE NOT EXISTS (SELECT DASHBOARDID FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID = ?)";
                    // Each pass opens a new statement and result set, and only the last of each is
                    // closed in the finally block.
                    ps = pool.getPreparedStatement(insertQuery);
                    ps.setString(1, pageId);
                    ps.setString(2, pageId);
                    pool.executeUpdateStmt(ps);
                }
            }

            // The marker is inserted even when none of the page names matched, so the method runs
            // only once.
            String insQuery = "INSERT INTO AM_GLOBALCONFIG VALUES('default.dashboard.inserted','true')";
            pool.executeUpdateStmt(insQuery);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            pool.closeResultSetandPrepStmt(rs1, ps);
        }
    }
    private void updateAMResourceGroupDescTable()
        {
            try {
                // The localized text is put straight into SQL, so a quote in the translation
                // breaks the statement.
                String updateQry = "update AM_RESOURCEGROUP_DESCRIPTION set DESCRIPTION='"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps")+"' where RESOURCEGROUP='CLD'";
                  pool.executeUpdateStmt(updateQry);
                  updateQry = "update AM_RESOURCEGROUP_DESCRIPTION set DESCRIPTION='"+FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver")+"' where RESOURCEGROUP='VIR'";
                  pool.executeUpdateStmt(updateQry);
                  // The in-memory map is refreshed too, so the new descriptions show without a
                  // restart.
                  if(Constants.resourceGroupsandDesc != null){
                  Constants.resourceGroupsandDesc.put("CLD",FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps"));
                  Constants.resourceGroupsandDesc.put("VIR",FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver"));
                  }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        /**
         * Adds RCA links from each Windows Vista monitor to its Service children, once, and
         * guarded by the global config flag.
         */
        private void fixVistaServiceHealthEscalation()
        {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='vista.servicehealth.dependency'";
            ResultSet rset = null;
            ResultSet rs = null;
            try
            {
                rs = pool.executeQueryStmt(query);
                if(rs.next())
                {
                    pool.closeResultSet(rs);
                    return;
                }
                String parentvistachildserviceQry="select PARENTID,CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc , AM_ManagedObject amochild where amo.RESOURCEID=PARENTID and amo.TYPE='Windows Vista' and amochild.RESOURCEID=CHILDID and amochild.TYPE='Service'";
                rset=pool.executeQueryStmt(parentvistachildserviceQry);
                while(rset.next())
                {
                    int vistamonitorid=rset.getInt(1);
                    int childserviceid=rset.getInt(2);
                    // Links parent attribute 1951 to child attribute 731; rows already present are
                    // not checked and will be inserted again.
                    String query1="insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+vistamonitorid+",1951,"+childserviceid+",731)";
                    pool.executeUpdateStmt(query1);
                }
                // Written only after every link insert has succeeded; any failure skips it, and
                // the next run inserts the links again.
                String updateGConfig = "insert into AM_GLOBALCONFIG values('vista.servicehealth.dependency','true')";
                pool.executeUpdateStmt(updateGConfig);
            }catch(Exception exc)
            {
                exc.printStackTrace();
            } finally {
                pool.closeResultSet(rset);
                pool.closeResultSet(rs);
            }
        }
        public void removeAllInvalidEntriesFromDownTimeDataTable() {
        	// This local pool shadows the field; both refer to the same singleton instance.
        	AMConnectionPool  pool = AMConnectionPool.getInstance();
			try {
				// The window is five minutes in milliseconds, 1000 * 60 * 5 = 300000; rows stamped
				// later than now plus this are deleted.
				long delayTime = 1000l * 60 * 5;
				// Rows with UPTIME 0 are kept even when DOWNTIME is larger, since 0 marks an
				// outage with no recorded end yet.
				String cleanupQuery = "delete from AM_MO_DowntimeData where DOWNTIME>UPTIME and UPTIME<>0";
				AMLog.debug("DataCorrection from AMServicePackFixes : correctAllInconsistentDataForAvailability : "+cleanupQuery);
				// Each delete has its own catch, so a failure in the first one does not block the
				// second.
				try{
					pool.executeUpdateStmt(cleanupQuery);
                }catch(Exception e){
                    e.printStackTrace();
                }
				// Removes the entries that have an uptime/downtime greater than now + threshold.
				cleanupQuery = "delete from AM_MO_DowntimeData where (uptime > "+(System.currentTimeMillis() + delayTime)+" OR downtime > "+(System.currentTimeMillis() + delayTime)+")";
				AMLog.debug("DataCorrection from AMServicePackFixes : correctAllInconsistentDataForAvailability : "+cleanupQuery);
				try{
					pool.executeUpdateStmt(cleanupQuery);
                }catch(Exception e){
                    e.printStackTrace();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
