/*
 * Runs a status-poll test against a monitored network service and records the outcome in the
 * database. test() looks up the resource id in AM_ManagedObject, stores per-type attribute ids as
 * user properties on the managed object, and skips resources that are under maintenance or
 * unmanaged. For the rest, it builds test properties from the status-poll XML, adding mail-server
 * configuration rows for MAIL-server, fills in $ placeholders from the service's discovery
 * properties, then creates and runs the configured TestData class. The result drives the threshold
 * calls for each attribute, a root-cause health value, a row in AM_ManagedObjectData and, for web
 * servers, a data-collection status message.
 */
package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.statuspoll.server.StatusPollXmlParser;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class invokes appropriate testClass for a given ManagedObject
 */

public class ApplicationStatusPoller implements UserTester{

	/**
	 * Returns the Clear severity when the object is not an InetService, its type is null, no
	 * matching resource row exists, the lookup fails or no test properties exist. Every other path
	 * returns -1, including a completed poll, a maintenance or unmanaged skip, and any Throwable
	 * caught at the end.
	 */
	@Override
    public int test(ManagedObject mobject, TopoAPI tapi) {

		String resourceType = mobject.getType();
		String targetAddress = "";
		InetService iservice = null;
		
		Properties eventProps = new Properties();
		eventProps.setProperty("time", new Long(System.currentTimeMillis()).toString() );
		eventProps.setProperty("source", mobject.getName() );
		eventProps.setProperty("entity", mobject.getName() );
		eventProps.setProperty("category", "statusPoll");


		// Only InetService objects carry a target address and port, so any other object is
		// reported Clear without running a test.
		if( !(mobject instanceof com.adventnet.nms.applnfw.discovery.server.model.InetService) ) {
			return SeverityInfo.getInstance().getValue("Clear");
		}

		iservice = (com.adventnet.nms.applnfw.discovery.server.model.InetService) mobject;
		targetAddress = iservice.getTargetAddress();
		eventProps.setProperty("node", iservice.getTargetName());

		if( resourceType == null ) {
			return SeverityInfo.getInstance().getValue("Clear");
		}


		// Severities outside 1..5 are normalised to -1. For example, both 0 and 7 become -1.
		int previousSeverity = NmsWrapperUtil.getSeverityForEntity(mobject.getName());
		if( previousSeverity < 1 || previousSeverity > 5 ) {
			previousSeverity = -1;
		}
        String temp = null;
        int resID = -1;
		try{
			// only validates the property; the id is always looked up below
			Integer.parseInt(mobject.getUserProperty("RESID"));
		}catch(Exception e){
			AMLog.debug( "Resource ID for " + mobject.getName() + " is not set as UserProperty");
		}
		int responseTimeID = -1;
		int healthID = -1;
		int availabilityID = -1;

		if(resID == -1){
			//Resid not yet set
			String name = mobject.getName();
			ResultSet set = null;
			try{
				// Single quotes are doubled so that a name such as O'Hare becomes O''Hare inside
				// the SQL literal. Only the first row matching both name and type is used.
				set = AMConnectionPool.getInstance().executeQueryStmt("select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+name.replace("'", "''")+"' and TYPE='"+resourceType.replace("'", "''")+"'");
				if(set.next()){
					resID = set.getInt("RESOURCEID");
				}
				else{
					try {
			            set.close(); 
			        }
			        catch (Exception nullexc) {  
						nullexc.printStackTrace();
			        } 
					// With no row for this name and type there is no id to record data against, so
					// the poll ends as Clear.
					return SeverityInfo.getInstance().getValue("Clear");
				}

			}
			catch( Exception e ){
				// Any query failure also yields Clear, so a database error is not reported as a
				// failed service.
				return SeverityInfo.getInstance().getValue("Clear");
			} finally{
                try {
                    set.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the WEB-server and MAIL-server types get attribute ids and RESID written here.
            // For any other type, AVAILABILITYID stays unset unless something else provides it,
            // and the maintenance check below then uses -1 as the attribute id.
            if(resourceType.equals("WEB-server")){
                mobject.setUserProperty("RESPONSETIMEID", "1402");
                mobject.setUserProperty("HEALTHID", "1401");
                mobject.setUserProperty("AVAILABILITYID", "1400");
                mobject.setUserProperty("RESID", ""+resID);
            }
            else if(resourceType.equals("MAIL-server")){
                mobject.setUserProperty("RESPONSETIMEID", "1902");
                mobject.setUserProperty("HEALTHID", "1901");
                mobject.setUserProperty("AVAILABILITYID", "1900");
                mobject.setUserProperty("RESID", ""+resID);
            }

            //update the objects
			try{
				// A failed update is only printed. The user properties set above stay on the
				// in-memory object and are still read below in this call.
				tapi.updateObject(mobject, true, false);
			}catch(Exception e){
				e.printStackTrace();
			}

		}

		//check if the resource is under maintenace
        temp = mobject.getUserProperty("AVAILABILITYID");
        // This parse sits outside the try block below, so a non-numeric AVAILABILITYID throws
        // straight out of test.
        if(DataCollectionControllerUtil.underMaintenance(resID, temp != null ? Integer.parseInt(temp) : -1, System.currentTimeMillis())) {
			// Records an informational message whose end time is 5*60*1000 = 300000 ms after now.
			// Returning here means no test is run and no data row is written.
			Constants.updateErrors(resID, "information", "am.datacollection.maintenance", System.currentTimeMillis(), System.currentTimeMillis()+5*60*1000, -1, System.currentTimeMillis());
            return -1;
        }
        //check if the resource is marked unmanaged
        else if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resID))) {
            Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", System.currentTimeMillis(), System.currentTimeMillis()+5*60*1000, -1, System.currentTimeMillis());
            return -1;
        }

		// Any id that is absent stays -1. Each threshold or root-cause call below checks for -1
		// and is skipped when the id is missing.
		temp = mobject.getUserProperty("RESPONSETIMEID");
		if(temp != null){
			responseTimeID = Integer.parseInt(temp);
		}
		temp = mobject.getUserProperty("HEALTHID");
		if(temp != null){
			healthID = Integer.parseInt(temp);
		}
		temp = mobject.getUserProperty("AVAILABILITYID");
		if(temp != null){
			availabilityID = Integer.parseInt(temp);
		}
		try {
			// For MAIL-server, the database configuration is merged over the XML properties with
			// putAll, so a key from the database, such as targetAddress, replaces the XML value of
			// the same name.
			Properties testProps = StatusPollXmlParser.getInstance().getTestProperties(resourceType);
			if(resourceType.equals("MAIL-server")){
				Properties resourceSpecificProps = getResourceSpecificProps(resID);
				testProps.putAll(resourceSpecificProps);
			}
            if ( testProps == null ) {
                return SeverityInfo.getInstance().getValue("Clear");
            }

            // Substitution and the extra keys below are applied to this copy, which leaves
            // testProps unchanged.
            Properties propsToSet = ((Properties)testProps.clone());
            String propertyStr = propsToSet.toString();

            // The check scans the whole map's text, keys included. substituteDiscArgs then
            // rewrites only the values that contain $.
            if ( propertyStr.indexOf("$") != -1 ) {
                //if there are any dollar values in the test properties then substitute them by
                //values from the discovery arguments
                propsToSet = substituteDiscArgs(propsToSet, iservice.getProperties() );
            }

            String testClassName = (String) propsToSet.get("testClassName");
			TestData testData ;
            // testClassName must name a TestData class with a public no-argument constructor. If
            // the key is missing or the class cannot be loaded, the exception lands in the final
            // catch and the method returns -1.
            testData = (TestData)(Class.forName(testClassName).newInstance());
            testData.setTargetAddress(targetAddress);
            // These three keys are added after substitution, so their values are never treated as
            // $ placeholders.
            propsToSet.setProperty("resourceType", resourceType);
			propsToSet.setProperty("resourceName", mobject.getName());
			propsToSet.setProperty("portNo" , "" + iservice.getPortNo());

            testData.setProperties(propsToSet);

			TestResult testResult = testData.test();

			// The manager message is normalised: null becomes "", and two mail exception class
			// names, matched by substring, are replaced with readable text.
			String errMsg = testResult.getMessageToMgr();
			if(errMsg == null){
				errMsg = "";
			}
			else if(errMsg.indexOf("jakarta.mail.AuthenticationFailedException") != -1){
				errMsg = "SMTP Authentication failed";
			}
			else if(errMsg.indexOf("jakarta.mail.NoSuchProviderException") != -1){
				errMsg = FormatUtil.getString("am.webclient.mailserver.POPfailed");
			}
			int health = -1;
            int availability = -1;
			int responseTime = -1;

            AMThresholdApplier threshold = new AMThresholdApplier();
			long collectionTime = System.currentTimeMillis();

			if( testResult == null )
				return -1;
			// On success, availability is 1. Response time is passed to its threshold only when it
			// is non-negative and its attribute id is known.
			if(testResult.getTestSucceded()){
				availability = 1;
				//Availability
				testResult.getTestSeverity();
				responseTime = testResult.getResponseTime();
				if(responseTime>=0){
					if(responseTimeID != -1){
						threshold.applyThreshold(resID, responseTimeID, responseTime, collectionTime);
					}
				}
				if(availabilityID != -1){
					threshold.applyThreshold(resID, availabilityID, availability, collectionTime);
				}
				if(resourceType.equals("MAIL-server")){
					//store the errors only for mailserver
					AMConnectionPool.getInstance();
					// If the insert throws, the same message is written with an update instead. If
					// the update also fails, the exception reaches the outer catch and the data
					// row below is not written.
					String query = "insert into AM_RESOURCECONFIG(RESOURCEID,ERRORMSG) values("+resID+",'"+errMsg.replace("'", "''")+"')";
					try{
						AMConnectionPool.executeUpdateStmt(query);
					}
					catch(Exception exc){
						query = "update AM_RESOURCECONFIG set ERRORMSG='"+errMsg.replace("'", "''")+"' where RESOURCEID="+resID;
						AMConnectionPool.executeUpdateStmt(query);
					}
				}
			}
			else{
				availability = 0;
				int testSeverity = testResult.getTestSeverity();
				responseTime = testResult.getResponseTime();
				// Only web servers get a further check on the test severity. Every other type that
				// fails is treated as unavailable in the else branch.
				if(resourceType.equals("WEB-server")){
					if(responseTime<0){
						responseTime = -1;
					}
					// For a web server, test severities 2, 3, 4 or -1 still count as available.
					// For example, severity 3 with a response time of 120 gives availability 1 and
					// takes health from the response-time threshold. Severity 5 gives availability
					// 0, health 1 and response time -1.
					if((testSeverity == 2) || (testSeverity == 4) || (testSeverity == 3) || (testSeverity == -1) ){
						availability = 1;
						if(responseTime>=0){
							if(responseTimeID != -1){
								health = threshold.applyThreshold(resID, responseTimeID, responseTime, collectionTime);
							}
							if(availabilityID != -1){
								threshold.applyThreshold(resID, availabilityID, availability, collectionTime);
							}
						}else{
							if(availabilityID != -1){
								threshold.applyThreshold(resID, availabilityID, availability, collectionTime);
							}
						}
					}
					else{
						availability = 0;
						health = 1;
						responseTime = -1;
						if(availabilityID != -1){
							// The unavailable case passes errMsg along with the availability
							// value.
							threshold.applyThreshold(resID, availabilityID, availability, collectionTime, errMsg);
						}
					}
				}
				else{
					// Any non-web type that fails gets health 1 and availability 0, and its error
					// text goes to the availability threshold.
					health = 1;
					if(availabilityID != -1){
                        threshold.applyThreshold(resID, availabilityID, availability,collectionTime,errMsg);
                    }
					if(resourceType.equals("MAIL-server")){
						//store the errors only for mail server
						AMConnectionPool.getInstance();
						String query = "insert into AM_RESOURCECONFIG(RESOURCEID,ERRORMSG) values("+resID+",'"+errMsg.replace("'", "''")+"')";
						try{
							AMConnectionPool.executeUpdateStmt(query);
						}
						catch(Exception exc){
							query = "update AM_RESOURCECONFIG set ERRORMSG='"+errMsg.replace("'", "''")+"' where RESOURCEID="+resID;
							AMConnectionPool.executeUpdateStmt(query);
						}
					}
				}
			}

			// When a health attribute id exists, the root-cause result replaces any health set
			// above, such as the value from the response-time threshold.
			if(healthID != -1){
				health = new AMRCAnalyser().applyRCA(resID, healthID, collectionTime);
			}
			// Any negative response time is stored as -1.
			if(responseTime < 0){
					responseTime = -1;
			}
			// The insert lists no columns, so the values must follow the table's column order:
			// resource id, availability, health, response time, collection time.
			AMConnectionPool.getInstance().executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responseTime+","+collectionTime+")");
			if(availability == 1 && resourceType.equals("WEB-server"))
                    {
                        Constants.updateErrors(resID,"information","am.datacollection.success", System.currentTimeMillis(), System.currentTimeMillis()+5*60*1000, -1, collectionTime);
                    }
            else if(availability ==0 && resourceType.equals("WEB-server"))
                    {
                        // An empty message is replaced by the generic failure message key.
                        errMsg = (errMsg != null && !"".equals(errMsg)) ? errMsg : "am.datacollection.failure";
                        Constants.updateErrors(resID,"error",errMsg, System.currentTimeMillis(), System.currentTimeMillis()+5*60*1000, -1, collectionTime);
                    }

			return -1;
        }
		catch(Throwable th){
			th.printStackTrace();
			return -1;
		}
    }
	/**
	 * Gathers mail-server test settings in three steps. First it reads the config row joined to
	 * AM_ManagedObject, which gives the test message and the POP and SMTP ids. Then it reads the
	 * POP row, with the password decoded inside the SQL, and finally the SMTP row. If no config
	 * row matches, both ids stay -1 and the later queries run with id -1. Errors only stop
	 * collection, and whatever was gathered is returned.
	 */
	private final Properties getResourceSpecificProps(int id){
		String query = "select AM_MailServerConfig.*  from AM_MailServerConfig,AM_ManagedObject where AM_MailServerConfig.RESID=AM_ManagedObject.RESOURCEID  and RESID="+id;
		ResultSet res = null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		Properties props = new Properties();
		int popid = -1;
		int smtpid = -1;
		try{
			res = pool.executeQueryStmt(query);
			if(res.next()){
				// Properties rejects null values, so a null TESTMESSAGE throws before POPID and
				// SMTPID are read. That exception is printed and both ids stay -1.
				props.setProperty("message", (res.getString("TESTMESSAGE")));
				popid = res.getInt("POPID");
				smtpid = res.getInt("SMTPID");
			}
		}
		catch(Exception exp){
			exp.printStackTrace();
			//do nothing
		}
		finally{
			try{
				 if(res!=null)res.close();
			}
			catch(Exception ex){
			    ex.printStackTrace();
			}

		}
		try{
			query = "select ID,HOST,PORT,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_POPServerConfig where id="+popid;
			res = pool.executeQueryStmt(query);
			// popHost is set before the query so the key exists even when no POP row matches. A
			// matching row replaces it with HOST.
			props.setProperty("popHost", "###");
			if(res.next()){
				props.setProperty("popPort", String.valueOf(res.getInt("PORT")));
				props.setProperty("userName", res.getString("USERNAME"));
				props.setProperty("password", res.getString("PASSWORD"));
				props.setProperty("popHost", res.getString("HOST"));
			}
			try{
				res.close();
			}
			catch(Exception e){
				//do nothing
			}
			query = "select * from AM_SMTPServerConfig where id="+smtpid;
			res = pool.executeQueryStmt(query);
			if(res.next()){
				props.setProperty("smtpPort", String.valueOf(res.getInt("PORT")));
				// The SMTP HOST fills both targetName and targetAddress. In test() these override
				// any same-named keys from the XML properties.
				props.setProperty("targetName", (res.getString("HOST")));
				props.setProperty("targetAddress", (res.getString("HOST")));
			}
		}
		catch(Exception e){
			//return whatever has been collected so far
		}
		finally{
			try{
				res.close();
			}
			catch(Exception e){
				//do nothing
			}
		}
		return props;
	}

    /**
     * Wraps the given properties in a new Event and hands it to the shared EventMgr.
     */
    private void generateEvent(Properties eventProps ) {
		Event ev = new Event();
		ev.setProperties( eventProps );
		EventMgr.emgr.addEvent( ev );
	}

	/**
	 * Walks values() and keys() side by side and relies on both returning entries in the same
	 * order. A value such as "$port" is replaced by the service property "port". If that property
	 * is absent, the value is left as it is and a warning is logged. Putting a value under an
	 * existing key adds no entry to the table.
	 */
	private Properties replaceDollarValues(Properties testProps, InetService service) {
		Collection dollarValues = testProps.values();
		Enumeration keys = testProps.keys();
		Iterator itr = dollarValues.iterator();
		while (itr.hasNext()) {
			String dollarValue = (String) itr.next();
			String origKey = (String) keys.nextElement();
			if(dollarValue.startsWith("$")) {
				dollarValue = dollarValue.substring(1 , dollarValue.length());
				String origValue = (String)service.getProperties().get(dollarValue);
				if (origValue != null) {
					testProps.put(origKey, origValue);
				} else {
					ApplnLogManager.APPLNOUT.log(NmsUtil.GetString("The Dollar value for the key ")+origKey+
										NmsUtil.GetString(" is not present."), 2);
					ApplnLogManager.APPLNOUT.log(NmsUtil.GetString("May cause fatal error during test."), 2);
				}
			}
		}
		return testProps;

	}

	/**
	 * replaces any dollar values in the property by the corresponding value from the discovery properties
	 */
	private Properties substituteDiscArgs(Properties prop, Properties serviceProp) {

		// Each put replaces the value of a key that already exists, so the enumeration sees no new
		// keys.
		Enumeration en = prop.keys();
		while ( en.hasMoreElements() ) {
			String currKey = (String) en.nextElement();
			String value = prop.getProperty(currKey);
			if ( value.indexOf("$") != -1 ) {
				value = substituteFields( value, serviceProp );
				prop.put(currKey, value);
			}
		}
		return prop;
	}

	/**
	 * replaces the $value by the value in properties
	 */
	private String substituteFields(String value, Properties properties) {
		StringBuffer retStr = new StringBuffer(value.length());
		StringTokenizer st = new StringTokenizer(value,"$\\\t\n :;/",true);
		if (!st.hasMoreTokens())
			return retStr.toString();
		String next;
		next = st.nextToken();
		for (;;) {
			if (next.equals("\\")) {
				if (!st.hasMoreTokens()) break;
				retStr.append(st.nextToken());
			}
			else if (next.equals("$")) {
				// A $ or backslash at the very end of the string is dropped, because the loop ends
				// with no token left to read.
				if (!st.hasMoreTokens()) break;
				next = st.nextToken();
				String replaceValue = properties.getProperty(next);
				if ( replaceValue != null ) {
					retStr.append(replaceValue);
				}
				else {
					// An unknown key is copied without its $, so $foo becomes foo and a warning is
					// logged.
					retStr.append(next);
					ApplnLogManager.APPLNOUT.log(NmsUtil.GetString("The Dollar value for the key ")+next+
										NmsUtil.GetString(" is not present."), 2);
					ApplnLogManager.APPLNOUT.log(NmsUtil.GetString("May cause fatal error during test."), 2);
				}
			}
			else
				retStr.append(next);
			if (!st.hasMoreTokens()) break;
			next = st.nextToken();
		}
		return retStr.toString();
	}

	/**
	 * A Clear severity emits the event and resets the failure count. Any other severity increments
	 * the count and emits only when the count equals the threshold exactly. With a threshold of 3,
	 * the event fires on the third failure in a row but not the fourth. The object is stored only
	 * when the threshold is above 1.
	 */
	private void generateEvent(ManagedObject obj, int severity,
							   Properties eventProps, TopoAPI topoApi ) {
		ApplnLogManager.APPLNOUT.log(NmsUtil.GetString("Generating the event for the ManagedObject ")+obj.getName()+
										" with the severity "+severity, 4 );
		eventProps.setProperty("severity",Integer.toString(severity));
		if( SeverityInfo.getInstance().isClear(severity) ) {
			generateEventAndUpdateObject(obj, severity, eventProps);
		}
		else {
			obj.setFailureCount(obj.getFailureCount() + 1);
			if( obj.getFailureCount() == obj.getFailureThreshold() ) {
				generateEventAndUpdateObject(obj, severity, eventProps);
			}
		}
		if( obj.getFailureThreshold() > 1 )
			updateObject(obj, topoApi );
	}

	public void generateEventAndUpdateObject(ManagedObject obj, int severity, Properties eventProps) {
		// The count is reset before the event is added, so the next failure starts counting again
		// from 1.
		obj.setFailureCount(0);
		Event ev = new Event();
		ev.setProperties(eventProps);
		EventMgr.emgr.addEvent(ev);
	}

	/**
	 * Stores the object under a topology lock. After a storage or other error, an unlock is
	 * attempted and its RemoteException is logged. A timeout is logged only, with no unlock call.
	 * A null TopoAPI skips storing entirely.
	 */
	private void updateObject(ManagedObject obj, TopoAPI topoApi) {
		if( topoApi == null ) {
			return;
		}
		try {
			topoApi.lock(obj, 3, DBServer.topodb.getLockTimeout());
			topoApi.updateObject(obj, true, true);
			topoApi.unlock(obj);
		} catch( TimeoutException te ) {
			ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("TimeOut Exception while checking out ") +
				      obj.getName() + NmsUtil.GetString(" in pollStatus ") + te, null);
		} catch( NmsStorageException nse ) {
			ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("Storage Exception while updating FailureCount in pollStatus for ") +
				      obj.getName() + NmsUtil.GetString(" ") + nse, null);
			try {
				topoApi.unlock(obj);
			} catch( RemoteException e ) {
				ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("Excpetion while unlocking object ") +
					obj.getKey() + NmsUtil.GetString(" ") + e, null);
			}
		} catch( Exception ex ) {
			ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("Exception while updating FailureCount in pollStatus for ") +
				  obj.getName() + NmsUtil.GetString(" ") + ex, null);
			try {
				topoApi.unlock(obj);
			} catch( RemoteException e ) {
				ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("Excpetion while unlocking object ") +
					obj.getKey() + NmsUtil.GetString(" ") + e, null);
			}
		}
	}

    /**
     * Looks up the named ThresholdData and returns its value for the given severity. It returns -1
     * when the name is empty, no handler exists, the data is missing or the lookup throws, logging
     * a failure in the last two cases.
     */
    public int getValuesForMessage( String thresholdName, int severity ) {
			ThresholdHandler th = ThresholdHandler.getInstance();
			int valueToBeReturned = -1;
			if ( ! thresholdName.equals( "" ) && th!=null ) {
				try {
					ThresholdData threshDat =th.getThresholdData( thresholdName );
					if ( threshDat == null ) {
						ApplnLogManager.APPLNERR.fail( NmsUtil.GetString( "Problem while getting the ThresholdData object" ), null );
					}
					else {
						threshDat.getThresholdType();
						valueToBeReturned = threshDat.getThresholdValue( severity );
					}
				} catch(Exception e) {
					ApplnLogManager.APPLNERR.fail( NmsUtil.GetString("Problem while getting the ThresholdData object"), null );
					}
			}
			return valueToBeReturned;
		}



}
