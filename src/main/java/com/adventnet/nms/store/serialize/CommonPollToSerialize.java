/*
 * Stores polled-data objects as serialized state files under the poll/ state directory and keeps
 * collected poll values as plain-text logs under polldata directories. Object keys pass through
 * convertSlashes and then convertKeyTabs to become file names, so add, get and delete of one key
 * reach the same file. The static maxId is loaded by the constructor from poll/id.state and raised
 * by addObject whenever a stored object's id reaches it. saveData appends one "timestamp value"
 * line per call to polldata/current/<id>[-instance], getData reads those lines back into parallel
 * arrays, and cleanOldLogs renames current to a named backup that deleteOldLogs later removes.
 */
package com.adventnet.nms.store.serialize;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommonPollToSerialize implements PersistenceAPI {

	/**
	 * Shared by every instance because it is static; holds the next id past the highest one saved,
	 * and starts at 1 when no id.state file exists.
	 */
	static long maxId = 1;

	/**
	 * Reads the long written by addObject back into maxId; any read failure is logged and
	 * rethrown, so the store cannot be built over an unreadable id file.
	 */
	public CommonPollToSerialize() throws NmsStorageException {
		File lfile = new File(SerializeUtil.statedir, "poll/id.state");
		try {
			if (lfile.exists()) {
				DataInputStream dis = new DataInputStream(new FileInputStream(lfile));
				maxId = dis.readLong();
				dis.close();
			}
		} catch (Exception exc) {
			NmsLogMgr.POLLERR.fail("Error reding  maxId from  id.state: "+exc, exc);
			throw new NmsStorageException("Exception in initializing CommonPollToSerialize",exc);
		}
	}

	/**
	 * One buffer per instance, reused by every addObject call; addObject is synchronized so two
	 * writers never mix bytes in it.
	 */
	private transient ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1000); //Note: this is not static
	
	
	/**
	 * Serializes obj into byteOut, saves those bytes as the state for its converted key, then
	 * advances the persisted id counter when needed.
	 */
	public synchronized void addObject(Object obj) throws NmsStorageException {
		ObjectOutputStream objOut = null;
		try {
			objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(obj);
			// The buffer is written to the state file only after writeObject has succeeded. The
			// cast needs obj to be a PolledData, or a ClassCastException is thrown.
			SerializeUtil.saveState("poll/"+convertKeyTabs((((PolledData)obj) .getKey())), byteOut.toByteArray());
		} catch (IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
        } finally {
            // Resetting both streams empties the shared buffer so the next call does not save this
            // object's bytes ahead of its own.
            try{
                objOut.reset();
			byteOut.reset();
                objOut.close();
                byteOut.close();
            }catch(Exception exp){} //No need to handle this exception
        }
		// The id counter moves only when this id is at or above maxId: with maxId 5, id 3 returns
		// here and id 5 writes 6 to id.state.
		long id = ((PolledData) obj).getId();

		if (maxId > id)
			return;

		File lfile = new File(SerializeUtil.statedir, "poll/id.state");

		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(lfile));
			// The file and the static field both hold id + 1, so getMaxId returns a value one past
			// the largest id seen.
			out.writeLong(id + 1);
			maxId = id + 1;
			out.close();
		} catch (java.io.IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
		}
	}

	/**
	 * An update is a full rewrite of the object's state file, the same as an add.
	 */
	public void updateObject(Object obj) throws NmsStorageException {
		addObject(obj);
	}

	public void deleteObject(Object obj) throws NmsStorageException {
		// The key is converted the same way addObject and getObject convert it, so the delete
		// reaches the file they use.
		String key = convertKeyTabs((((PolledData) obj).getKey()));
		SerializeUtil.deleteFile(new String("poll/"+key+".state"));
	}

	/**
	 * Loads the stored object, changes its active flag and DNS name, and writes it back; an
	 * unknown key is ignored rather than reported.
	 */
	public void updateStatus(String key,  boolean status, String dns) throws NmsStorageException {
		
		Object obj = getObject(key);
		if(obj == null)
			return;
		((PolledData) obj).setActive(status);
		((PolledData) obj).setDnsName(dns);
		try{
		updateObject(obj);
		}catch(Exception exp){
			throw new NmsStorageException(exp.getMessage(), exp);
		}
	}

	/**
	 * Returns null when no state exists for the key; otherwise deserializes the saved bytes,
	 * turning any failure, including a class mismatch, into NmsStorageException.
	 */
	public Object getObject(String key) throws NmsStorageException {
        key=convertKeyTabs(key);
		byte b[] = SerializeUtil.getState(new String("poll/"+key));
		PolledData pd = null;
		ObjectInputStream objIn = null;
		 if(b == null)
			return null;
        else{
			try {
				objIn = new ObjectInputStream(new ByteArrayInputStream(b));
				pd = (PolledData)objIn.readObject();
			}catch (Exception exc) {
				throw (new NmsStorageException(exc.getMessage(), exc));
            }finally{
                try{
                    objIn.reset();
                    objIn.close();
                }catch(Exception exp){}
            }
		}
		return pd;
	}

        /* returns false always in the serialize mode */
        public boolean canYouDoThisFilteringFast(java.util.Properties filter){
            return false;
        }

    /**
     * Always answers null in this store, so callers get no property-based name lookup here.
     */
    public Vector getObjectNamesWithProps( Properties props )
    {
        return null;
    }

	/**
	 * Joins the tab-separated parts of the slash-converted key with "_": "a\tb\tc" becomes
	 * "a_b_c". A key with one part or none is returned as it came from convertSlashes.
	 */
	private String convertKeyTabs(String ip) {
		String resetKey = convertSlashes(ip);
		String sep = "_"; //for serialize
		StringTokenizer st = new StringTokenizer(resetKey, "\t");
		int cntr = st.countTokens();
		String filePath = "";
		if (cntr > 1) {

				for (int i = 0; i < cntr; i++) {
					String temp = st.nextToken();
					if(filePath.equals(""))
					filePath=temp;
					else
					filePath=filePath+sep+temp;
				}

			// Reached only with at least two tokens, each non-empty, so filePath is normally
			// non-empty here.
			if (!filePath.equals("")) {
				return filePath;
			}
			else
				return resetKey;
		} else {
			return resetKey;
		}
	}

	/**
	 * Left-pads non-negative numbers with zeros to 13 digits, so 1234 gives "0000000001234"; at a
	 * fixed width, string order matches numeric order for such values. Negative numbers are
	 * returned unpadded.
	 */
	private String convertToString(long num) {
		String numb = String.valueOf(num);
		if (!numb.startsWith("-")) {
			while (numb.length() < 13) {
				numb = "0" + numb;
			}
			return numb;
		} else {
			return numb;
		}
	}

	/**
	 * Separates the id from the instance name in a data file name; getInstances splits on the same
	 * character.
	 */
	private static String pdSep = "-";
	/**
	 * Appends one line "<padded ts> <ip> " to polldata/current/<id> or <id>-<instance>;
	 * RandomAccessFile in "rw" mode creates the file if it is missing, and the seek to its length
	 * keeps earlier lines.
	 */
	public void saveData(long ts, String ip, long id, String instance) throws NmsStorageException {
		String loc = new String(PureUtils.rootDir + "polldata/" + "current");
        String fname;
        if (instance == null) {
            fname = Long.toString(id);
        } else {
            fname = Long.toString(id) + pdSep + instance;
        }
		File lfile = new File(loc,fname);
		try {
			RandomAccessFile    logFile;
			logFile = new RandomAccessFile(lfile, "rw");
			logFile.seek(logFile.length());
			logFile.write(new String(convertToString(ts)+" "+ip+" \n").getBytes());
			logFile.close();
		} catch (IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
		}
	}

	/**
	 * Same as the other saveData but records a numeric value; getData later returns long values
	 * when the first line's value parses as a long.
	 */
	public void saveData(long ts, long val, long id, String instance) throws NmsStorageException {
		String loc = new String(PureUtils.rootDir + "polldata/" + "current");
        String fname;
        if (instance == null) {
            fname = Long.toString(id);
        } else {
            fname = Long.toString(id) + pdSep + instance;
        }
		File lfile = new File(loc,fname);
		try {
			RandomAccessFile    logFile;
			logFile = new RandomAccessFile(lfile, "rw");
			logFile.seek(logFile.length());
			logFile.write(new String(convertToString(ts)+" "+val+" \n").getBytes());
			logFile.close();
		} catch (IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
		}
	}


	/**
	 * Maps the query date to a "month-day-year" directory with no zero padding (the fifth day of
	 * the third month gives "3-5-" then the year); today's date maps to "current", where saveData
	 * writes.
	 */
	public Vector getData(long id, String instance,  Date forDate) throws NmsStorageException {
		Date currentDate = new Date();
		Calendar currentCal = Calendar.getInstance();
		 Calendar queryCal = Calendar.getInstance();
		currentCal.setTime(currentDate);
		queryCal.setTime(forDate);
		// Calendar.MONTH counts from 0, hence the + 1.
		String currentDir = new StringBuffer().append(queryCal.get(Calendar.MONTH) + 1).append("-").append(queryCal.get(Calendar.DAY_OF_MONTH)).append("-").append(queryCal.get(Calendar.YEAR)).toString();
		String cDir = new StringBuffer().append(currentCal.get(Calendar.MONTH) + 1).append("-").append(currentCal.get(Calendar.DAY_OF_MONTH)).append("-").append(currentCal.get(Calendar.YEAR)).toString();

		if(currentDir.equals(cDir))
			currentDir ="current";

		String loc = new String(PureUtils.rootDir + "polldata/"+currentDir);
		String fname;
        if (instance == null) {
            fname = Long.toString(id);
        } else {
            fname = Long.toString(id) + pdSep + instance;
        }
        File lfile = new File(loc,fname);
		// A missing file is logged and reported as null, not as an exception.
		if (!lfile.exists()) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Apparently no data collected:")+currentDir +"/"+fname,null);
			return null;
		}
		Vector l = new Vector();
		Vector v = new Vector();
		BufferedReader in = null;
		try {
			// The reader is closed in the finally block.
			in = new BufferedReader(new InputStreamReader(new FileInputStream(lfile)));
			String s = in.readLine();
			while (s != null) {
				// Each line must hold at least two whitespace-separated tokens, the timestamp and
				// the value; the trailing space saveData writes adds no token.
				StringTokenizer dataset = new StringTokenizer(s);
				String ts = dataset.nextToken();
				String value = dataset.nextToken();
				l.addElement(ts);
				v.addElement(value);
				s = in.readLine();
			}
		} catch (IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException exp) {}
		}
		// An empty file also yields null, the same as a missing one.
		if(l.size() == 0)
			return null;

			// Only the first value decides the result type: a parsable first value gives long[]
			// values, otherwise String[] values.
			boolean isNumbers = true;
			try{
			String temp = (String)v.firstElement();
			long t = Long.parseLong(temp);
			}catch(NumberFormatException exc){
				isNumbers = false;
			}

			if(isNumbers){
			long[] time = new long[l.size()];
			long[] values = new long[v.size()];
			for (int i = 0; i < time.length; i++) {
				// A line whose timestamp or value does not parse as a long leaves 0 in that slot
				// of the arrays.
				try {
					time[i] = Long.parseLong((String)l.elementAt(i));
					values[i] = Long.parseLong( (String)v.elementAt(i) );
				} catch (NumberFormatException exp) {
			}
			}
			// The result always holds two elements: the timestamps at index 0 and the values at
			// index 1, in file order.
			Vector vector = new Vector();
			vector.addElement(time);
			vector.addElement(values);
			return vector;
			}
			else{
			long[] time = new long[l.size()];
			String[] values = new String[v.size()];
			for (int i = 0; i < time.length; i++) {
				try {
					time[i] = Long.parseLong((String)l.elementAt(i));
					values[i] = (String)v.elementAt(i);
				} catch (NumberFormatException exp) {
			}
			}
			Vector vector = new Vector();
			vector.addElement(time);
			vector.addElement(values);
			return vector;
			}
		}
		
	/**
	 * Lists instance names for an id by scanning file names in the given polldata directory: with
	 * id 12, "12-ifIn" yields "ifIn", while "12" and "123-x" are skipped because they lack the
	 * "12-" prefix. A missing directory yields an empty Vector.
	 */
	public Vector getInstances( long id, String directoryName){		
		String loc = new String(PureUtils.rootDir + "polldata/"+directoryName);
		Vector ivec = new Vector();
		File file = new File(loc);
		String[] files = file.list();
		if(files == null)
			return ivec;
		for(int j = 0; j < files.length; j++)
		{
			String idstr = String.valueOf(id);
			idstr = idstr+"-";
			if(files[j].startsWith(idstr))
			{
				// The first "-" in a matching name is the one right after the id, since ids are
				// non-negative here, so the rest of the name is the instance even when it holds
				// more dashes.
				int idx = files[j].indexOf("-");
				if(idx != -1)
				{
					String instance = files[j].substring(idx+1, files[j].length());
					ivec.addElement(instance);
				}
			}
		}
		return ivec;
	}
	 
	 /**
	  * Same reading logic as the Date-based getData, but the caller names the directory; a name
	  * equal to today's "month-day-year" is redirected to "current".
	  */
	 public Vector getData(long id, String instance,  String directoryName ) throws NmsStorageException {
		Date currentDate = new Date();
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(currentDate);
		String currentDir = new StringBuffer().append(currentCal.get(Calendar.MONTH) + 1).append("-").append(currentCal.get(Calendar.DAY_OF_MONTH)).append("-").append(currentCal.get(Calendar.YEAR)).toString();
		if(currentDir.equals(directoryName))
			directoryName ="current";

		String loc = new String(PureUtils.rootDir + "polldata/"+directoryName);
		String fname;
        if (instance == null) {
            fname = Long.toString(id);
        } else {
            fname = Long.toString(id) + pdSep + instance;
        }
        
        File lfile = new File(loc,fname);
		if (!lfile.exists()) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Apparently no data collected:")+directoryName +"/"+fname,null);
			return null;
		}
		Vector l = new Vector();
		Vector v = new Vector();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(lfile)));
			String s = in.readLine();
			while (s != null) {
				StringTokenizer dataset = new StringTokenizer(s);
				String ts = dataset.nextToken();
				String value = dataset.nextToken();
				l.addElement(ts);
				v.addElement(value);
				s = in.readLine();
			}
		} catch (IOException exc) {
			throw (new NmsStorageException(exc.getMessage(), exc));
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException exp) {}
		}
		if(l.size() == 0)
			return null;

		boolean isNumbers = true;
		try{
			String temp = (String)v.firstElement();
			long t = Long.parseLong(temp);
		}catch(NumberFormatException exc){
			isNumbers = false;
		}

		if(isNumbers){
			long[] time = new long[l.size()];
			long[] values = new long[v.size()];
			for (int i = 0; i < time.length; i++) {
				try {
					time[i] = Long.parseLong((String)l.elementAt(i));
					values[i] = Long.parseLong( (String)v.elementAt(i) );
				} catch (NumberFormatException exp) {
			}
			}
			Vector vector = new Vector();
			vector.addElement(time);
			vector.addElement(values);
			return vector;
		}
		else{
			long[] time = new long[l.size()];
			String[] values = new String[v.size()];
			for (int i = 0; i < time.length; i++) {
				try {
					time[i] = Long.parseLong((String)l.elementAt(i));
					values[i] = (String)v.elementAt(i);
				} catch (NumberFormatException exp) {
			}
			}
			Vector vector = new Vector();
			vector.addElement(time);
			vector.addElement(values);
			return vector;
		}
     }
	
	/**
	 * Always logs that range queries are not supported on flat files and returns null.
	 */
	public Vector getData(long id, String instance, long startTime, long endTime )  {
	        NmsLogMgr.POLLERR.fail(" Collected data cannot be obtained as of now by this method ",null);
	        NmsLogMgr.POLLERR.fail(" that is between two times when the storage mechanism is flat files . ",null);
	        NmsLogMgr.POLLERR.fail(" This method is supported in database case only ",null);
        	return null;
    	}

	/**
	 * Removes old data logs stored in the backed up directory of the
	 * collected data.
	 *
	 * @param day The date that has to be removed
	 */
	public void deleteOldLogs(String day){
		// The directory's files are removed first because File.delete removes only an empty
		// directory; only the outcome of the directory delete is logged.
		try{
			// The data files are removed first, since File.delete removes only an empty directory.
			File file=new File(PureUtils.rootDir+"polldata/"+day);
			if(file.exists()){
				File[] logs = file.listFiles();
				if(logs != null)
					for(int i = 0; i < logs.length; i++)
						logs[i].delete();
				if(file.delete())
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Directory deleted succesfully after the clean data interval ")+day,null);
				else
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Unable to delete Directory after the clean data interval ")+day,null);
				}else
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Directory ")+day+" does not exists",null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}



    /***
     * Backs up the current poll data by renaming the current directory
     * and creates a fresh current directory.
     * @param str Directory name for backing up old data
     * */
    public boolean cleanOldLogs(String str)
    {
        // Backs up by renaming current to str; if the rename fails, the old current stays and new
        // data keeps going into it.
        try {
           if( false == new File(PureUtils.rootDir+"polldata/"+"current") .renameTo(new File(PureUtils.rootDir+"polldata/"+str)))
           {
               NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Clean poll logs ERROR! Unable to rename current directory to:polldata")+str,null);
           }

            // Recreates current only when the rename moved it away; the return value is true
            // whenever current exists afterwards, even when the rename failed.
            File dirFile1 = new File(PureUtils.rootDir+"polldata/"+"current");
    		if( !dirFile1.exists() && (! dirFile1.mkdir() ))
    		{
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Clean poll logs ERROR! Unable to create directory:")+dirFile1,2);
    		}

    		if(dirFile1.exists())
    		{
                return true;
            }
        }catch(Exception exp){
            NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Data Collection Backup Error :")+exp,2);
            NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Data Collection Backup Error :")+exp,exp);
        }

        return false;
    }


	/**
	 * One past the highest id saved so far, or the value loaded from id.state.
	 */
	public long getMaxId() {
		return maxId;
	}
	
	
	 /**
	  * Reads the time saved by saveReportLastRunTime; when the file is missing or unreadable the
	  * present time is returned instead of failing.
	  */
	 public Date getReportLastRunTime() {
		File loc = new File(SerializeUtil.statedir, "poll/report.state");
		
	        try{
			if(loc.exists()){
			DataInputStream rls =
			    new DataInputStream(new FileInputStream(loc));
			long luIp = rls.readLong();
			rls.close();
			return new Date(luIp);
			}
		} catch (Exception exc) {
         		NmsLogMgr.POLLERR.fail("Error reading  date from  poll/report.state: "+exc, exc);
		}
	        return new Date();
    }

    /**
     * Reads the long saved by saveShutDownTime, falling back to the present time like
     * getReportLastRunTime.
     */
    public Date getLastShutDownTime() {
        File loc = new File(SerializeUtil.statedir, "poll/shutdowndate.state");

	        try{
			if(loc.exists()){
			    DataInputStream rls =
				new DataInputStream(new FileInputStream(loc));
			    long luIp = rls.readLong();
			    rls.close();
			    return new Date(luIp);
			}
		} catch (Exception exc) {
         		NmsLogMgr.POLLERR.fail("Error reading  date from  poll/report.state: "+exc, exc);
		}
	        return new Date();
	        
    }
    
    /**
     * Writes the date as milliseconds in one long, overwriting any earlier value, and logs but
     * does not rethrow failures.
     */
    public void saveReportLastRunTime(Date date) {
      
	  File loc = new File(SerializeUtil.statedir, "poll/report.state");
       	
       	 try {
		DataOutputStream rls = new DataOutputStream(new FileOutputStream(loc));
		rls.writeLong(date.getTime());
		rls.close();
	} catch (Exception exc) {
		NmsLogMgr.POLLERR.fail("Error writing  into poll/report.state: "+exc, exc);
	}
    }
    
    /**
     * Stores the shutdown time the same way saveReportLastRunTime stores its date, in a separate
     * file.
     */
    public void saveShutDownTime(Date date) {
      
        File loc = new File(SerializeUtil.statedir, "poll/shutdowndate.state");
        
             try {
				    DataOutputStream rls = new DataOutputStream(new FileOutputStream(loc));
				    rls.writeLong(date.getTime());
				    rls.close();
			} catch (Exception exc) {
                NmsLogMgr.POLLERR.fail("Error writing  into poll/shutdown.state: "+exc, exc);
			}
    }

    /**
     * Replaces every '/' with '$' when the key has any '/'; otherwise replaces every '$' with '/'.
     * A key with both keeps its '$' and only its slashes change; null passes through.
     */
    private String convertSlashes(String resetKey) {
		if (resetKey == null) {
			return resetKey;
		} else {
			if (resetKey.indexOf('/') != -1) {
				return resetKey.replace('/', '$');
			} else if (resetKey.indexOf('$') != -1) {
				return resetKey.replace('$', '/');
			} else
				return resetKey;
		}
	}

}
