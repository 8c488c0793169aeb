/*
 * Reads descriptive details of IBM i objects over an already connected AS400 session and returns
 * them as string-keyed maps or lists of maps for the data collection code. Object lists and
 * attributes come from ObjectList and ObjectDescription, output queues from OutputQueue, and data
 * and job queues from system API programs run through ProgramCall, whose 150-byte receivers are
 * decoded at fixed byte offsets. Every method is static and shares no state. Apart from the two
 * isObjectExists overloads, failures are printed and logged, and an empty or partly filled result
 * is returned instead of an exception. Two helpers also read the server clock and a stored SSL
 * flag from the database.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ErrorCodeParameter;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ObjectList;
import com.ibm.as400.access.OutputQueue;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SystemValue;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *This is the AS400Util class which fetches the parameters of AS400 Objects, data queues, job queues and out queues from as400.
 * Data queue and job queue parameters are fetched by calling the QMHQRDQD and QSPRJOBQ programs of the QSYS library through the programcall class.
 *
 */
public class AS400Util {
    
    /**
     * Builds one map per matching object, with the keys OBJECTNAME, LIBRARY, TYPE and IFSPATH,
     * filtered by library, object name and type. It never returns null; when the list cannot be
     * loaded, the list comes back empty.
     */
    public static List<Map<String, String>> listAS400Objects(AS400 as400, String library, String object, String type) {
        
        List<Map<String, String>> as400Objects = new ArrayList<>();
        try {
            AMLog.debug("AS400 Action: List As400 Objects in library:" + library + " type:" + type + " object:" + object);
            ObjectList objList = new ObjectList(as400, library, object, type);
            objList.load();
            Enumeration objects = objList.getObjects();
            objList.close();
            
            // The loop ends after 1000 passes, so for 1500 matching objects only the first 1000
            // are examined. An entry that throws still uses up one of those 1000 passes.
            for (int cnt = 0; objects.hasMoreElements() && cnt != 1000; cnt++) {
                try {
                    Map<String, String> obj = new HashMap<>();
                    ObjectDescription objDesc = (ObjectDescription) objects.nextElement();
                    obj.put("OBJECTNAME", objDesc.getName());
                    obj.put("LIBRARY", objDesc.getLibrary());
                    obj.put("TYPE", objDesc.getType());
                    obj.put("IFSPATH", objDesc.getPath());
                    as400Objects.add(obj);
                }catch(Exception obj){
                    // A single bad entry is printed and skipped so that the remaining entries are
                    // still collected.
                    obj.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when loading or iterating fails; whatever was added before the failure,
            // possibly nothing, is still returned.
            AMLog.debug("AS400 Util : Problem while retrieveing object list in as400 " + as400.getSystemName() + " for object " + library+"-"+object+"-"+type + " due to " + e.getMessage());
        }
        AMLog.info("AS400 Util: listAS400Objects for object " + object + " in library " + library + " of type "+type+" for as400 " + as400.getSystemName() + " is " + as400Objects);
        return as400Objects;
    }
    
   /**
    * The parameter order here is object then library, which differs from listAS400Objects. The
    * values stored are the raw objects returned by getValue, under the key names shown.
    */
   public static Map<String, Object> getAs400ObjectAttributes(AS400 as400, String object, String library, String type) {
        
        Map<String, Object> map = new HashMap<>();
        try {
            ObjectDescription objDesc = new ObjectDescription(as400, library, object, type);
            // A missing object leaves the map empty, and so does an exception, so callers see the
            // same result in both cases; only the log tells them apart.
            if(objDesc.exists()) {
                
                map.put("OBJECT_SIZE", objDesc.getValue(701));
                map.put("DAYS_USED", objDesc.getValue(603));
                map.put("CHANGE_DATE", objDesc.getValue(305));
                map.put("ASP_NUMBER", objDesc.getValue(301));
                map.put("DESCRIPTION", objDesc.getValue(203));
            } else {
                AMLog.debug("AS400 Util : No attributes retrieved due to object does not exists in as400 " + as400.getSystemName() + " for object " + library+"-"+object+"-"+type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AS400 Util : Problem while retrieveing object details in as400 " + as400.getSystemName() + " for object " + library+"-"+object+"-"+type + " due to " + e.getMessage());
        }
        AMLog.info("AS400 Util: getAs400ObjectAttributes for object " + object + " in library " + library + " of type "+type+" for as400 " + as400.getSystemName() + " is " + map);
        return map;
    }
   
    /**
     * Unlike the attribute readers, both existence checks pass any exception on to the caller.
     */
    public static boolean isObjectExists(AS400 as400, QSYSObjectPathName ifspath) throws Exception {
        
        ObjectDescription objDesc = new ObjectDescription(as400, ifspath);
        return objDesc.exists();
    }
    
    /**
     * Builds the QSYS path from library, object and type, then delegates to the path-based
     * overload.
     */
    public static boolean isObjectExists(AS400 as400, String object, String library, String type) throws Exception {
        
        QSYSObjectPathName ifspath= new QSYSObjectPathName(library,object,type);
        return isObjectExists(as400,ifspath);
    }
    
    /**
     * Runs the data queue description program with format RDQD0100 and decodes its receiver into a
     * map. The map is empty when the program call fails, and partly filled if decoding throws
     * midway.
     */
    public static Map<String, Object> getDataQueueAttributes(AS400 as400, String dataQueue, String library) {

        Map<String, Object> map = new HashMap<>();
        try {
                QSYSObjectPathName ifspath = new QSYSObjectPathName("QSYS", "QMHQRDQD", "PGM");
                QSYSObjectPathName ifspath_dtaq = new QSYSObjectPathName();
                ifspath_dtaq.setLibraryName(library);
                ifspath_dtaq.setObjectName(dataQueue);
                ifspath_dtaq.setObjectType("DTAQ");
        //MYDTAQ MYLIB *DTAQ

                ProgramCall pgmCall = new ProgramCall(as400);

        //Parameter list
                ProgramParameter[] paramlist = new ProgramParameter[4];
                // The slots are filled below in the order the called program reads them: receiver,
                // receiver length, format name and qualified queue name.
                pgmCall.setParameterList(paramlist);
    
        //receiver variable, retrieved later
                paramlist[0] = new ProgramParameter(150);
        
        //receiver variable length 
                AS400Bin4 bin4 = new AS400Bin4();
                // The length sent in slot 1 must match the 150 bytes requested for the receiver in
                // slot 0. Every offset read later falls inside those 150 bytes; the furthest read
                // is the 4-byte integer at offset 108, which ends at byte 111.
                Integer receiverVar = new Integer(150);
                byte[] receiverVarLen = bin4.toBytes(receiverVar);
                paramlist[1] = new ProgramParameter(receiverVarLen);
        
        //format name
                AS400Text formattext = new AS400Text(8,as400);
                byte[] descFormat = formattext.toBytes("RDQD0100");
                paramlist[2] = new ProgramParameter(descFormat);

        //qualified data queue name
                AS400Text qualDTAQ = new AS400Text(20,as400);
                // The qualified object name is converted into a 20-character text field in the
                // server's code page, as set up for the AS400Text above.
                byte[] qualDTAQname = qualDTAQ.toBytes(ifspath_dtaq.toQualifiedObjectName()); 
                
                paramlist[3] = new ProgramParameter(qualDTAQname);
        
                pgmCall.setProgram(ifspath.getPath());

        //Although possible, we are not expecting the command to run and then go into MSGW.  
        //If it is possible that the command could go MSGW, be sure to run the command on 
        //another thread so that the possible MSGW can be handled by another job.
                if (pgmCall.run() != true) {
                    AS400Message[] msgList = pgmCall.getMessageList();
                    AMLog.debug("AS400 Util: The Data Queue program did not run.  Server messages:");
                    for (int i = 0; i < msgList.length; i++) {
                        AMLog.debug("AS400 Util: Data Queue Failure Message " + msgList[i].getText());
                    }
                } else {

                        AS400Bin4 as400bin4 = new AS400Bin4();
                        AS400Text as400text = new AS400Text(50,as400);
                        AS400Text as400text1 = new AS400Text(1,as400);
                        // All fields below are read out of this one receiver buffer by their byte
                        // offset.
                        byte[] as400Data = paramlist[0].getOutputData();
                        map.put("DATAQUEUE", dataQueue);
                        map.put("LIBRARY", library);
                        map.put("TYPE", "DTAQ");
                        map.put("IFSPATH", ifspath_dtaq.getPath());
                        // Reads one character at offset 16. "F" becomes *FIFO, "L" becomes *LIFO
                        // and "K" becomes *KEYED; any other character is stored unchanged.
                        String sequence = (""+as400text1.toObject(as400Data,16));
                        sequence = ("F".equals(sequence)? "*FIFO" : ("L".equals(sequence) ? "*LIFO" : ("K".equals(sequence) ? "*KEYED" : sequence))) ;
                        map.put("SEQUENCE", sequence);
                        map.put("MESSAGES", as400bin4.toObject(as400Data,72));
                        map.put("ENTRIES_ALLOCATED", as400bin4.toObject(as400Data,76));
                        map.put("MAX_ENTRIES", as400bin4.toObject(as400Data,100));
                        map.put("INITIAL_ENTRIES", as400bin4.toObject(as400Data,104));
                        // The integer at offset 108 is turned into a string. -2 becomes *MAX2GB
                        // and -1 becomes *MAX16MB, while any other number, such as 5000, stays as
                        // the text "5000".
                        String maxEntriesSpec = (""+as400bin4.toObject(as400Data,108));
                        if(maxEntriesSpec.equals("-2")) {
                            maxEntriesSpec = "*MAX2GB";
                        } else if(maxEntriesSpec.equals("-1")) {
                            maxEntriesSpec = "*MAX16MB";
                        }
                        // This character at offset 69 replaces the TYPE value "DTAQ" stored
                        // earlier. "0" becomes *STD, "1" becomes *DDM, and any other character is
                        // kept as is.
                        String type = (""+as400text1.toObject(as400Data,69));
                        if(type.equals("0")) {
                            type = "*STD";
                        } else if(type.equals("1")) {
                            type = "*DDM";
                        } 
                        map.put("TYPE", type);
                        map.put("MAX_ENTRIES_SPECIFIED", maxEntriesSpec);
                        // The description is the 50-character text that starts at offset 19,
                        // covering bytes 19 to 68, just before the type character.
                        map.put("DESCRIPTION", as400text.toObject(as400Data,19));
                }
    } catch(Exception e) {
        e.printStackTrace();
        AMLog.debug("AS400 Util: Problem while retrieveing data queue details in as400 " + as400.getSystemName() + " for data queue " + dataQueue + " in lib "+library+" due to " + e.getMessage());
        }
        AMLog.info("AS400 Util: getDataQueueAttributes for data queue" + dataQueue + " in library " + library + " for as400 " + as400.getSystemName() + " is " + map);
        return map;
    }
    
   /**
    * Runs the job queue retrieval program with format JOBQ0100 into a 150-byte receiver and
    * decodes it into a map. The map is empty on a failed call and may be partial if decoding
    * throws.
    */
   public static Map<String, Object> getJOBQueueAttributes(AS400 as400, String jobQueue, String library) {
        
        Map<String, Object> map = new HashMap<>();
        try {
                QSYSObjectPathName ifspath = new QSYSObjectPathName("QSYS", "QSPRJOBQ", "PGM");
                QSYSObjectPathName ifspath_jobq = new QSYSObjectPathName();
                ifspath_jobq.setLibraryName(library);
                ifspath_jobq.setObjectName(jobQueue);
                ifspath_jobq.setObjectType("JOBQ");
        //MYJOBQ MYLIB *JOBQ

                ProgramCall pgmCall = new ProgramCall(as400);

        //Parameter list
                ProgramParameter[] paramlist = new ProgramParameter[5];
                pgmCall.setParameterList(paramlist);
    
        //receiver variable, retrieved later
                paramlist[0] = new ProgramParameter(150);
        
        //receiver variable length 
                AS400Bin4 bin4 = new AS400Bin4();
                Integer receiverVar = new Integer(150);
                byte[] receiverVarLen = bin4.toBytes(receiverVar);
                paramlist[1] = new ProgramParameter(receiverVarLen);	
        
        //format name
                AS400Text formattext = new AS400Text(8,as400);
                byte[] jobqFormat = formattext.toBytes("JOBQ0100");
                paramlist[2] = new ProgramParameter(jobqFormat);

        //qualified job queue name
                AS400Text qualJOBQ = new AS400Text(20,as400);
                byte[] qualJOBQname = qualJOBQ.toBytes(ifspath_jobq.toQualifiedObjectName()); 
                
                paramlist[3] = new ProgramParameter(qualJOBQname);
                
                // Unlike the data queue call, this call adds an error code structure as a fifth
                // parameter.
                paramlist[4] = new ErrorCodeParameter();
        
                pgmCall.setProgram(ifspath.getPath());

        //Although possible, we are not expecting the command to run and then go into MSGW.  
        //If it is possible that the command could go MSGW, be sure to run the command on 
        //another thread so that the possible MSGW can be handled by another job.
                if (pgmCall.run() != true) {
                    AS400Message[] msgList = pgmCall.getMessageList();
                    AMLog.debug("AS400 Util: The Job Queue program did not run.  Server messages:");
                    for (int i = 0; i < msgList.length; i++) {
                        AMLog.debug("AS400 Util: Job Queue Failure Message " + msgList[i].getText());
                    }
                } else {

                        AS400Bin4 as400bin4 = new AS400Bin4();
                        AS400Text as400text50 = new AS400Text(50,as400);
                        AS400Text as400text10 = new AS400Text(10,as400);
                        // The furthest field read is the 4-byte integer at offset 140, which ends
                        // at byte 143, inside the 150-byte receiver.
                        byte[] as400Data = paramlist[0].getOutputData();
                        map.put("JOBQUEUE", jobQueue);
                        map.put("LIBRARY", library);
                        map.put("TYPE", "JOBQ");
                        map.put("IFSPATH", ifspath_jobq.getPath());
                        // The subsystem name at offset 62 and its library at offset 122 are each
                        // read as 10-character text fields.
                        map.put("SUBSYSTEM", as400text10.toObject(as400Data,62));
                        map.put("SUBSYSTEM_LIBRARY", as400text10.toObject(as400Data,122));
                        map.put("SEQUENCE_NUMBER", as400bin4.toObject(as400Data,132));
                        map.put("STATUS", as400text10.toObject(as400Data,52));
                        map.put("JOBS", as400bin4.toObject(as400Data,48));
                        map.put("CURRENT_ACTIVE", as400bin4.toObject(as400Data,140));
                        map.put("DESCRIPTION", as400text50.toObject(as400Data,72));
                }
    } catch(Exception e) {
        e.printStackTrace();
        AMLog.debug("AS400 Util: Problem while retrieveing job queue details in as400 " + as400.getSystemName() + " for job queue " + jobQueue + " in lib "+library+" due to " + e.getMessage());
        }
        AMLog.info("AS400 Util: getJOBQueueAttributes for job queue" + jobQueue + " in library " + library + " for as400 " + as400.getSystemName() + " is " + map);
        return map;
    }
   
   /**
    * Reads output queue attributes through OutputQueue by numeric attribute IDs rather than
    * through a program call. The map keys are fixed here, and an exception partway through leaves
    * only the keys already stored.
    */
   public static Map<String, Object> getOUTQueueAttributes(AS400 as400, String outQueue, String library) {
        
        Map<String, Object> map = new HashMap<>();
        try {
            QSYSObjectPathName ifspath_outq = new QSYSObjectPathName();
            ifspath_outq.setLibraryName(library);
            ifspath_outq.setObjectName(outQueue);
            ifspath_outq.setObjectType("OUTQ");
            // The OutputQueue is addressed by the IFS-style path built from the library, name and
            // OUTQ type set above.
            OutputQueue outq = new OutputQueue(as400, ifspath_outq.getPath());
            map.put("OUTQUEUE", outQueue);
            map.put("LIBRARY", library);
            map.put("TYPE", "OUTQ");
            map.put("IFSPATH", ifspath_outq.getPath());
            map.put("SEQUENCE", outq.getStringAttribute(71));
            map.put("STATUS", outq.getStringAttribute(75));
            // FILES is read as an integer attribute. The other queue attributes are read as
            // strings.
            map.put("FILES", outq.getIntegerAttribute(69));
            map.put("WRITER", outq.getStringAttribute(121));
            map.put("WRITER_STATUS", outq.getStringAttribute(123));
            map.put("PRINTER", outq.getStringAttribute(89));
            map.put("DATAQUEUE", outq.getStringAttribute(-2));
            map.put("DESCRIPTION", outq.getStringAttribute(109));
        }  catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AS400 Util: Problem while retrieveing out queue details in as400 " + as400.getSystemName() + " for out queue " + outQueue + " in lib "+library+" due to " + e.getMessage());
            }
            AMLog.info("AS400 Util: getOUTQueueAttributes for out queue" + outQueue + " in library " + library + " for as400 " + as400.getSystemName() + " is " + map);
            return map;
    }
   
   /**
    * Reads the server's date-time system value into a Calendar. If anything fails, the Calendar
    * still holds the local JVM time from getInstance, so a caller cannot tell a failure from a
    * successful read.
    */
   public static Calendar getAS400ServerTime(AS400 as400){
       Calendar as400Time = Calendar.getInstance();
       // The value is a 20-digit string: year, month, day, hour, minute, second, then six
       // trailing digits of microseconds; only the first 17 digits (to milliseconds) are parsed.
       SimpleDateFormat ft1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        try {
            SystemValue sv =new SystemValue(as400,"QDATETIME");
            // The returned value is cast to String and cut to its first 17 characters so that it
            // fits the 17-character pattern above.
            as400Time.setTime(ft1.parse(((String) sv.getValue()).substring(0, 17)));
            sv.clear();
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("AS400 Util: Problem while retrieveing as400 system time  " + as400.getSystemName()  + " due to " + e.getMessage());
        }   
        return as400Time;       
    }

    /**
     * Looks up the SSL setting stored for a resource. It returns false when no row exists or when
     * the query fails.
     */
    public static boolean getSSLValueFromIBMiArgs(long resourceid){
        ResultSet rs = null;
        boolean useSSL = false;
        // The resource id is a long that is joined directly into the query text as a number.
        String ibmiargsQuery = "SELECT SSLENABLED FROM AM_IBMI_ARGS WHERE RESOURCEID="+resourceid;
        try {
            rs = AMConnectionPool.executeQueryStmt(ibmiargsQuery);
            if (rs.next()) {
                // On PostgreSQL the column is read as an integer, and only 1 counts as enabled, so
                // 0 or 2 give false. Other databases read it as a boolean.
                if(DBQueryUtil.isPgsql()){
                    useSSL =  rs.getInt("SSLENABLED") == 1;
                }else {
                    useSSL = rs.getBoolean("SSLENABLED");
                }
            }
        } catch(Exception e) {
            AMLog.debug("AS400Util : Error while trying to fetch from ibmi args configuration table | Error -> " + e.getMessage());
        } finally{
            // The result set is closed whether the lookup succeeded or threw.
            AMConnectionPool.closeResultSet(rs);
        }
        return useSSL;
    }
}
