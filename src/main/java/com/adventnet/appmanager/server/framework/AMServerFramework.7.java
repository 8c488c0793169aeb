package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

public class AMServerFramework implements RunProcessInterface {

    private RunningStateRecorder runningstaterecorder=null;

    long modemCheckInterval= 5*60*1000L;// modem connectivity checker thread scheduler interval
	/**
	 * Instance variable which will hold the jSMSEngine server instance.
	 */
	private SMSServer jsms = null;
	
	/** name of configuration file of jSMSEngine */
	private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

	
	/**
	 * One-time startup migration: retypes the three JOBSPER* load columns to FLOAT and rescales
	 * stored load values by 1/100 for SSH/TELNET hosts, then records completion in global config.
	 * Any failure is logged and swallowed, so the completion flag is not written and the caller
	 * can see the migration as still pending.
	 */
	private void cpuLoadMigration() {
	    try {
	       AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670,705,706,707,1109,1110,1111,1359,1360,1361,1379,1380,1381,1396,1397,1398,1454,1455,1456,9207,9208,9209)");
	       // ALTER syntax differs per database: PostgreSQL needs "TYPE", SQL Server takes the bare
	       // type, and the remaining engines use MODIFY COLUMN.
	       if(DBQueryUtil.isPgsql()) {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN TYPE FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN TYPE FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN TYPE FLOAT");
	       }
	       else if(DBQueryUtil.isMssql()) {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN FLOAT");
               AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN FLOAT");
               AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN FLOAT");
	       }
	       else {
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPERMIN FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER5MIN FLOAT");
	           AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER15MIN FLOAT");
	       }
           // Runs after the column retype so the division keeps its fraction in the JOBSPER*
           // columns; for example a stored 150 becomes 1.5. Running this statement twice would
           // divide again, which is why the global config flag below must only be set after it
           // succeeds.
           AMConnectionPool.executeUpdateStmt("UPDATE HostSysLoadDataCollected SET JOBSPERMIN=JOBSPERMIN/100, JOBSPER5MIN=JOBSPER5MIN/100, JOBSPER15MIN=JOBSPER15MIN/100,AVGLOADPERMIN=AVGLOADPERMIN/100, AVGLOADPER5MIN=AVGLOADPER5MIN/100, AVGLOADPER15MIN=AVGLOADPER15MIN/100 where RESOURCEID IN (select RESOURCEID from AM_HOSTINFO where MODE='SSH' or MODE='TELNET')");

            // Written last so the flag is present only when every statement above completed
            // without an exception.
            DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload.migration", "true"); 
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("StartUp --> AMServerFramework--> CPUload migration error"+e.getMessage());
	    }
	}
	
	/**
	 * Stops the running-state recorder, if one was started, before removing am.lock; an exception
	 * in either step is logged and does not propagate.
	 */
	public void shutDown() {
		try{
		if(runningstaterecorder!=null){			
			   runningstaterecorder.stop();	  
		 }
		
		// Relative path, so the lock file is resolved against the process working directory.
		File f = new File("am.lock");
		if(f.exists()){
			f.delete();
			AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
		}
		}catch(Exception e){
			AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
			e.printStackTrace();
		}	
		
	}
	
	
	
	/**
    * This method will update the apm plugin auth token EAR key details to DBPOLL table. 
    * @return String return the key from DBPOLL if entry exists, else return key after obtaining the EAR key from file.
    */
    private String getAuthtokenEARKey() {
        String earKey = null;
        FileInputStream fis = null;
        File earKeyPropertiesFile = null;
        PreparedStatement ps = null;
        try {
            // The encryption key is loaded lazily here, likely because the DBPOLL read and write
            // below rely on it.
            if(Constants.ENCODEKEY == null) {
                AMLog.logSyncDebug("AMServerFramework :: getAuthtokenEARKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
                Constants.ENCODEKEY = Constants.getDataEncryptionKey();
            }
            ArrayList<ArrayList> earKeyRow = DBUtil.getRows("SELECT "+DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
            // The DBPOLL row takes precedence; the properties file is read only when no row
            // exists.
            if(earKeyRow.size() > 0) {
                earKey = (String) earKeyRow.get(0).get(0); // No I18N
            }
            else {
                AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | No entry found in DBPOLL for key PLUGIN_AUTHTOKEN_EARKEY | Proceeding to obtain EARKey from "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                earKeyPropertiesFile = new File(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                if(earKeyPropertiesFile.exists()) {
                    Properties earKeyProperties = new Properties();
                    fis = new FileInputStream(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                    earKeyProperties.load(fis);
                    earKey = earKeyProperties.getProperty("APM_TAG"); // No I18N
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Successfully read APM_TAG from "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE+" | APM_TAG has any value? : "+(earKey != null));
                    if(earKey != null) {
                        // APM_TAG is stored Base64-encoded in the file and saved decoded in
                        // DBPOLL, so later calls read the plain key from the database.
                        earKey = new String(Base64.getDecoder().decode(earKey));
                        ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES(?, "+DBQueryUtil.encode("?")+")");
                        ps.setString(1, "PLUGIN_AUTHTOKEN_EARKEY");
                        ps.setString(2, earKey);
                        AMConnectionPool.executeUpdateStmt(ps);
                        AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Inserted Plugin EARKey in DBPOLL table using the key PLUGIN_AUTHTOKEN_EARKEY");
                    }
                }
                else {
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | File "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE+" not found");
                    // Only the missing-file case clears this flag; a file without APM_TAG leaves
                    // it unchanged.
                    PluginUtil.isOPMEarKeyReceived = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            try {
                // The stream is closed before deleting the file so the delete is not blocked by an
                // open handle.
                if(fis != null) {
                    fis.close();
                    fis = null;
                }
                // The file is deleted only once a key was obtained, so a file lacking APM_TAG is
                // kept. Deletion also runs if the DBPOLL insert threw, since earKey is already set
                // by then.
                if(earKey != null && earKeyPropertiesFile != null && earKeyPropertiesFile.exists()) {
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | FileInputStream closed | Proceeding to delete the file "+RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
                    boolean fileDeletionStatus = earKeyPropertiesFile.delete();
                    AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | fileDeletionStatus : "+fileDeletionStatus);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return earKey;
    }
    
    /*
     * Generate the plugin AuthToken if it hasn't been generated already, else encrypt the existing AuthToken with the EAR key
     */
    private void generateOrUpdatePluginAuthToken(String earKey) {
        // If a token already exists it is encrypted in place with the EAR key; otherwise a new
        // token is generated. earKey must be non-null on the first branch, since getBytes() is
        // called on it.
        if(DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.generated")) { //AUTHTOKEN_GENERATED
            AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken already generated | Proceeding to encrypt it");
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // Only the first APMPLUGIN row is read and encrypted; with no row the encrypted
                // flag stays unset.
                rs = AMConnectionPool.executeQueryStmt("SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY where TYPE = 'APMPLUGIN'");
                if(rs.next()) {
                    String encryptedToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), rs.getString("AUTHTOKEN"));
                    ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PLUGIN_AUTHKEY SET AUTHTOKEN = ? WHERE TYPE = ?");
                    ps.setString(1, encryptedToken);
                    ps.setString(2, "APMPLUGIN");
                    AMConnectionPool.executeUpdateStmt(ps);
                    AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken is encrypted successfully");
                    // Nothing here checks this flag, so calling this method again would encrypt an
                    // already encrypted token a second time.
                    DBUtil.insertIntoGlobalConfig("am.plugin.authtoken.encrypted", "true"); //AUTHTOKEN_ENCRYPTED
                }
            } catch(Exception e) {
              e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        else {
            try {
                AMLog.logApmPlugin("AMServerFramework | Proceeding to generate APM Plugin Authtoken");
                boolean isGenerated = PluginUtil.generateAndInsertAPMPluginAuthToken(earKey);
                // Both flags are set only when generation reports success, so a failed attempt is
                // retried on the next call.
                if(isGenerated) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.generated", "true");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.encrypted", "true");
                    AMLog.logApmPlugin("AMServerFramework | APM Plugin Authtoken is generated, encrypted and inserted into DB successfully");
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
	 
	
	/**
	 * Periodic check of the SMS modem connection. When the modem is down and a TYPE=5 action
	 * profile exists, the first admin with a usable email is notified once, and it then
	 * reschedules itself and purges stale unsent SMS.
	 */
	class ModemConnectivityChecker implements Runnable{
		private Scheduler schd1;
		String to="";
		public ModemConnectivityChecker(Scheduler ss){
		  this.schd1=ss;
		  
		}
		public void run(){
		    System.out.println("Inside thw modem connectivity checker ++++++++++++++");
		    java.util.Properties prp = new java.util.Properties ();
	         try{
	         prp.load (new FileInputStream(CONFIG_FILE));
             
            String port = prp.getProperty ("serial.port");
            // serial.port must be present in SMSServer.conf; if it is missing, trim() throws and
            // the outer catch skips the reschedule, which ends the periodic checks.
            port = port.trim();
            CMainThread mainThread = null;
		    jsms = SMSServer.getInstance();  
		    mainThread = jsms.getMainThread();
		    CService srv=mainThread.getService();
			if(!srv.getConnected()){	
				// If Modem connection is down verify and send alert to the person having admin rights.
				String actionqry="select * from AM_ACTIONPROFILE where TYPE=5";
				ResultSet rs1 = null;
				try{
			    rs1 = AMConnectionPool.executeQueryStmt(actionqry);	
			    if(rs1.next()){
					ResultSet rs =null;
					String message=" ";
					String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
				    System.out.println("the selectquery:"+selectquery);
					try{	
					 rs = AMConnectionPool.executeQueryStmt(selectquery);
					 if(rs.next()){
			        // The literal string "NULL" is treated the same as a database null. Only the
			        // first admin row is used, and "to" keeps its previous value when no row
			        // qualifies.
			        if(rs.getString("EMAILID") != null && !rs.getString("EMAILID").equals("NULL"))
					  to=rs.getString("EMAILID");
					 }
					System.out.println("the mailid:"+to);
				    AMConnectionPool.closeStatement(rs);
				   }catch(Exception ex){
					  ex.printStackTrace();
				   }
				   // An empty serial port means no GSM modem is configured, so no mail is sent and
				   // the mail status is re-armed.
				   if(!port.equals("")){
					    try{
						  System.out.println("the mail status:"+Constants.getMailstatus());
						  // The mail-status flag acts as a one-shot latch: it is set to "false"
						  // after one mail so repeated checks while the modem is down do not send
						  // duplicates.
						  if(Constants.getMailstatus().equals("true")){
					    	SmtpMailer mailer = new SmtpMailer(to, to,"", FormatUtil.getString("am.webclient.modem.alarm"));
						    mailer.sendMessage("","Success",true,FormatUtil.getString("am.serverdown.modemmessage.text"),0, null);
						    Constants.setMailstatus("false");
						}
					   }catch (ConnectException ce){
								ce.printStackTrace();
					    }catch (UnknownHostException ee){
								message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (NoRouteToHostException nre){
								message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (InterruptedIOException soc){
								message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch(ProtocolException pr){
								message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
								System.out.println("*The Reason is===="+">"+message);
						}catch (EOFException e){
								e.printStackTrace();			   
						}catch (Exception e){
							e.printStackTrace();
							String message1=e.getMessage();
							// The message text is matched because this failure is not raised as a
							// more specific exception type here.
							if(message1!=null && (message1.startsWith("Network is unreachable."))){
								message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
								System.out.println("*The Reason is===="+">"+message);
							}else{
								message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
								System.out.println("*The Reason is===="+">"+message);
							}
						}
			    	}else{
				      //Not Firing Mail,as the GSM port is Empty		
				      Constants.setMailstatus("true");
			    }
				}
				}catch(Exception ex){
				ex.printStackTrace();	
				}
				finally{
					AMConnectionPool.closeStatement(rs1);
				}
  			}
			// reschedule this check after 'modemCheckInterval' milliseconds
			schd1.scheduleTask(this,System.currentTimeMillis()+modemCheckInterval);
			// Runs on every cycle after the reschedule, whether the modem is connected or not.
			delFailedSMS();
		  }catch(Exception e){	
		  System.out.println(e);
		  }
		}
	    /**
	     * Deletes SMS_OUT rows that are still undispatched more than ten minutes (600000 ms) after
	     * CURR_TIME and mails their text to the admin address cached in "to". That address is
	     * empty until a modem-down check finds an admin email.
	     */
	    public void delFailedSMS(){
			ResultSet resdel = null;
		    try{	  
				resdel=AMConnectionPool.executeQueryStmt("select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT");
				while(resdel.next()){
				  int id=resdel.getInt("ID");
				  String msg=resdel.getString("TEXT");
				  String dptime=resdel.getString("DISPATCH_DATE");
				  System.out.println("the dptime:"+dptime);
				  long ctime=resdel.getLong("CURR_TIME");
				  long time = System.currentTimeMillis();
			      long diff = time - ctime;
			      System.out.println("the diff time:"+diff);			
				  // DISPATCH_DATE may hold a database null or the text "null"; both mean the SMS
				  // was never sent.
				  if(diff>(10*60*1000) && (dptime==null || dptime.equals("null"))){
 				    System.out.println("deleted for id:"+id);
					String del="Delete  from SMS_OUT where ID="+id;
					try{
				    AMConnectionPool.executeUpdateStmt(del);					
					 }catch(Exception ex){
					  ex.printStackTrace();
					}
					System.out.println("the query deleted===============");
				    try{
					SmtpMailer mailer = new SmtpMailer(to, to,"", "Alert from Applications Manager - Unsent SMS through Modem");
					mailer.sendMessage("","Success",true,msg,0, null);
					System.out.println("Mail sent to Admin============");
					}catch(Exception e){
					e.printStackTrace();
				    }
				  }
				}
			}catch(Exception ex){
				ex.printStackTrace();
		    }finally{
				AMConnectionPool.closeStatement(resdel);
			}
		}
	   }

	   /**
	    * Applies rebranding defaults only once: the isCustomRebranding entry marks that they were
	    * already written, so later admin changes are not overwritten.
	    */
	   private void updateGlobalConfigOnRebranding(){
	    if(OEMUtil.isCustomRebranded() && !DBUtil.hasGlobalConfigValue("isCustomRebranding")){
	        try{
	            DBUtil.insertOrUpdateGlobalConfigValue("isCustomRebranding","true");
	            DBUtil.insertOrUpdateGlobalConfigValue("SalesForceChatEnabled","false");
	            DBUtil.insertOrUpdateGlobalConfigValue("loginSlider","false");

	            // The license-expiry alert is turned off only for OEM builds that explicitly set
	            // hideLicenseExpireBand to "true".
	            if(OEMUtil.isOEM() && OEMUtil.getOEMString("hideLicenseExpireBand")!=null&&OEMUtil.getOEMString("hideLicenseExpireBand").equals("true")){
	                DBUtil.insertOrUpdateGlobalConfigValue("am.license.expiry.notification.alert.enabled","false");
	            }
	        }
	        catch (Exception e){
	            AMLog.debug("AMServerFramework :: updateGlobalConfigOnRebranding :: "+e.getMessage());
	        }
	    }
	}

	}
