/*
 * Stores events as text records appended to numbered files under state/events. Each file holds a
 * block of evtCount consecutive ids and is named after the first id of the block. addObject
 * encodes and appends an event, then adds it to the in-memory copy of its file if that file is
 * cached. getObject maps an id to its file and serves the event from the cache, loading and
 * parsing the whole file when it is not cached. parseEvent turns one ':'-separated record into an
 * Event and is shared by single reads, bulk reading in getEvents and the age checks in
 * deleteOldEvents.
 */
package com.adventnet.nms.store.serialize;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommonEventToSerialize implements PersistenceAPI
{
	/**
	 * Last file name computed by addObject; the other methods use their own local of the same
	 * name.
	 */
	String filename ="";
	int count = 0;
	/**
	 * Number of event ids per file. It must be positive before any id-to-file arithmetic, and only
	 * the int constructor sets it.
	 */
	int evtCount;
	/**
	 * The list built by the most recent file load in getFromFile; the same object is stored in
	 * cachedEventTable.
	 */
	Vector cachedEvent;
	/**
	 * Maps a file name to the Vector of events parsed from that file, in file order.
	 */
	Hashtable cachedEventTable = new Hashtable();
	/**
	 * Name of the most recently loaded file, which the eviction in getFromFile keeps.
	 */
	String latestAccessedFile = "";

	public CommonEventToSerialize() {}

	public CommonEventToSerialize(int eventCount) {
		this.evtCount=eventCount;
	}

	public void addObject(Object object) throws NmsStorageException
	{
		try{
		SerializeEvent ev = new SerializeEvent((Event)object);
		byte[] bytesToWrite = ev.encodeObj();
		
		// Events are grouped into files of evtCount events each
		int eventId = ((Event)object).getId(); // getId gives from 1
		filename = getFileName(eventId);
		// The write goes first so the cache never holds an event that is not on disk. A write
		// failure is thrown, so the event is not cached.
		saveInFile(bytesToWrite,filename);
		//the Order is important
		addToCache(filename, (Event)object);
		}catch(Exception ex){
			// Failures from saveInFile arrive as RuntimeException and are wrapped here, along with
			// cast and encoding errors.
			throw new NmsStorageException("Serialize "+ex.getMessage(), ex);
		}
	}

	public void deleteObject(Object object) throws NmsStorageException
	{
		return ;
	}

	public void updateObject(Object object) throws NmsStorageException
	{
		//No need for events
		return ;
	}

	public Object getObject(String name) throws NmsStorageException
	{
		Event ev = null;
		try{
		// The name must be a decimal id, and a NumberFormatException is wrapped like any other
		// failure. A missing or unreadable event yields null, not an exception.
		int eventId = Integer.parseInt(name);
		ev = (Event)getFromFile(getFileName(eventId),eventId);
		return ev;
		}
		catch(Exception ex){
			throw new NmsStorageException("Serialize: "+ex.getMessage(), ex);
		}
	}

	public boolean canYouDoThisFilteringFast(Properties props) {
		return false;
	}

	public Vector getObjectNamesWithProps(java.util.Properties props) throws NmsStorageException	{
		return null;
	}
	
	private String getFileName(int eventId){
		// Integer division rounds the id down to the start of its block. For example, evtCount 100
		// and id 250 give (249/100)*100+1 = 201, so ids 201 to 300 share file "201".
		String filename = ((eventId-1)/evtCount*evtCount+1)+"";
		return filename;
	}

	private void saveInFile(byte[] bytesToWrite,String filename){
		try{
			File fl = new File(PureUtils.rootDir+ "state/events/"+filename+".state");
			RandomAccessFile raf = new RandomAccessFile(fl,"rw");
			// Seeking to the current length makes every write an append, so each file keeps its
			// events in arrival order.
			raf.seek(raf.length());
			raf.write(bytesToWrite);
			raf.close();
		}
		catch(IOException e)
		{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error saving events.")+e,2);
			// The unchecked rethrow stops addObject before it caches the event.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private synchronized Object getFromFile(String filename,int eventID) {
		Event ret = null;
		Vector fromCache = (Vector)cachedEventTable.get(filename); 
		if(fromCache != null ){
			// this is the cached vector
			int dummyID = eventID %evtCount;
			int indexInCachedVector ;
			if(dummyID ==0){
				indexInCachedVector = evtCount - 1;
			}
			else{
				indexInCachedVector =dummyID -1;
			}
			
			// An index past the end of the cached list falls through to a full reload of the file
			// from disk.
			if(indexInCachedVector < fromCache.size()){
				ret = (Event)fromCache.elementAt(indexInCachedVector); 
				int count = 0;
				// If the entry at the guessed index has another id, the index jumps by the id
				// difference and tries again. More than ten jumps, or an index outside the list,
				// logs a failure and returns null without reading the file.
				while(ret.getId()!=eventID){
					int diff = eventID - ret.getId();
					count++;
					indexInCachedVector = indexInCachedVector + diff;
					if(count>10 || indexInCachedVector <0 || indexInCachedVector >=fromCache.size()){
						NmsLogMgr.EVENTERR.fail("Problem in cached index. Id not matching "+eventID+" "+
						ret.getId()+" in file "+filename,null);
					    return null;
					}
					ret = (Event)fromCache.elementAt(indexInCachedVector); 
				}
				return ret;
			}

		}
		
		// keep at most the most recently accessed file in the cache
		
		if(cachedEventTable.size()>1){
			Enumeration keys = cachedEventTable.keys();
			while(keys.hasMoreElements()){
				String filenm=(String)keys.nextElement();
				if(filenm.equals(latestAccessedFile)){
					continue;
				}
				cachedEventTable.remove(filenm);
				if(cachedEventTable.size() <=1){
					break;
				}
			}
		}
		
		cachedEvent = new Vector();
		RandomAccessFile raf = null;
		try{
			File ab = new File(PureUtils.rootDir + "state/events/"+filename+".state");
			if(!ab.exists())
			{
				NmsLogMgr.EVENTERR.fail(eventID+" File Does not exist for "+filename, null);
				return null;
			}

		 	raf = new RandomAccessFile(ab,"rw");
			// Parsing the file name throws for a non-numeric name, and the catch below turns that
			// into a logged null result.
			Integer.parseInt(filename);
			int intId = -1;
			String sd = raf.readLine();
			// The first record's id only sets where the loop starts. The loop reads at most
			// evtCount+1 lines whatever that id is, and stops early at end of file.
			intId = getEventID(sd);
			
			for(int xx = intId;xx< intId + evtCount+1 ;xx++){
				Event ev = parseEvent(sd);
				// Every parsed line is cached, not just the match, and ret stays null if the id is
				// not in the file. A line that parseEvent rejects gives null, which throws here
				// and ends the load through the catch.
				if(ev.getId() ==eventID ){
					ret =ev;
				}
				cachedEvent.addElement(ev);
				sd = raf.readLine();
				if(sd ==null){
					break;
				}
			}
			
			// The list is stored only after the whole file has been read, so a failed load leaves
			// no partial entry.
			cachedEventTable.put(filename,cachedEvent);
			latestAccessedFile = filename;
			raf.close();
			return ret;
		}
		catch (Exception e) {
			try{
				if(raf!=null){
				raf.close();
				}
				}
				catch(Exception ee){}
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error getting events.")+e,2);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Only a file already in the cache is extended, with a clone of the event. A file that is not
	 * cached gets the event when it is next loaded from disk.
	 */
	private void addToCache(String filename,Event evt){
		Vector fromCache = (Vector)cachedEventTable.get(filename); 
		if(fromCache != null ){
			fromCache.addElement(evt.clone());
		}
	}

	/**
	 * Reads every record of each named file without using the cache. Missing files are skipped,
	 * and an IOException is logged before reading moves on to the next file.
	 */
	Vector getEvents(Vector vecStateFiles)
	{
		Vector res = new Vector();
		for(Enumeration e = vecStateFiles.elements() ; e.hasMoreElements() ;) 
		{
			String filestate = (String)e.nextElement();
			File f = new File(PureUtils.rootDir + "state/events/",filestate+".state");
			Event ev = null;
			if(!f.exists()) {
				continue;
			}
		
			try
			{
				FileInputStream fis= null;
				BufferedInputStream bis=null;
				fis = new FileInputStream( f );
				bis = new BufferedInputStream(fis);
				StringBuffer str = new StringBuffer();
				int bStart = -1;
				int bEnd = -1;
				// A newline ends a record only when the next byte is ':' or the stream ends; any
				// other following byte stays in the current record, so line breaks inside a record
				// survive. The ':' that starts the next record is carried into the new buffer,
				// where StringTokenizer skips it as a leading delimiter.
				while((bStart = bis.read()) != -1)
				{
					// Each byte becomes one char, so multi-byte text is not decoded.
					str.append((char)bStart);
					if(bStart=='\n')
					{
						bEnd = bis.read();
						if(bEnd == -1)
						{
							ev=parseEvent(str.toString());
							if(ev!=null)
							{
								res.addElement(ev);
							}
							break;
						}
						else
						{
							if( (byte)bEnd == (byte) ':')
							{
								ev=parseEvent(str.toString());	
								if(ev!=null)
								{
									res.addElement(ev);
								}
								str = new StringBuffer();
								str.append(":");
							}
							else
							{
								str.append((char)bEnd);
							}
						}
					}
				}
				bis.close();
			}
			catch(IOException e1)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("IO Error logging event.")+e1,2);
			}
		}
		return res;
	}

	/**
	 * Reads only the first field. It needs at least ten ':'-separated tokens, otherwise it logs
	 * and returns -1, and a first token ending in a backslash is joined with the next one through
	 * ':' before conversion.
	 */
	private int getEventID(String str)
	{
		StringTokenizer st = new StringTokenizer(str,":");
		int fcnt = 1;			
		if(st.countTokens() <10)
		{
			err(str);
			return -1;
		}
		if(!st.hasMoreTokens())
		{
			return -1;
		}
		String tempstr = st.nextToken();
		if(tempstr.endsWith("\\") && st.hasMoreTokens())
		{
			StringBuffer sb = new StringBuffer();
			tempstr = tempstr.substring(0,tempstr.length()-1);
			sb.append(tempstr);
			sb.append(":");
			sb.append(st.nextToken());			
			tempstr = sb.toString();
		}
		if(fcnt ==1)
		{
			return getIntVal(tempstr);
		}
		return -1;
	}

	/**
	 * Fields follow a fixed order: id, severity, time, source, help URL, category, domain,
	 * network, node, entity, text and group name, then alternating user property names and values.
	 * StringTokenizer skips empty tokens, so two adjacent ':' give no empty field and shift every
	 * field after them.
	 */
	Event parseEvent(String str)
	{
		StringTokenizer st = new StringTokenizer(str,":");
		Event ev = new Event();
		int fcnt = 1;			
		if(st.countTokens() <10)
		{
			err(str);
			return null;
		}
		String tempstr = null;
		String ptName = null;
		while(st.hasMoreTokens())
		{
			tempstr = st.nextToken();
			// a trailing backslash escapes the ':' separator
			while(st.hasMoreElements())
			{
				if(tempstr.endsWith("\\"))
				{
					StringBuffer sb = new StringBuffer();
					tempstr = tempstr.substring(0,tempstr.length()-1);
					sb.append(tempstr);
					sb.append(":");
					sb.append(st.nextToken());			
					tempstr = sb.toString();
				}
				else
				{
					break;
				}
			}
			
			int ind = -1;

			// The two-character sequence backslash-n is turned back into a real newline in every
			// field.
			int len = "\\n".length();
			String mTemp = tempstr;
			tempstr = "";
			while((ind = mTemp.indexOf("\\n")) != -1) {
				tempstr += mTemp.substring(0,ind) + "\n";
				mTemp = mTemp.substring(ind +len);
			}
			tempstr+= mTemp; 
			

			if(fcnt ==1)
			{
				ev.setId(getIntVal(tempstr));
			}
			else if(fcnt == 2)
			{
				ev.setSeverity(getIntVal(tempstr));
			}
			else if(fcnt == 3)
			{
				ev.setTime(getLongVal(tempstr));
			}
			else if(fcnt == 4)
			{
				ev.setSource(getStringVal(tempstr));		
			}
			else if(fcnt == 5)
			{
				ev.setHelpURL(getStringVal(tempstr));		
			}
			else if(fcnt == 6)
			{
				ev.setCategory(getStringVal(tempstr));		
			}
			else if(fcnt == 7)
			{
				ev.setDomain(getStringVal(tempstr));		
			}
			else if(fcnt == 8)
			{
				ev.setNetwork(getStringVal(tempstr));		
			}
			else if(fcnt == 9)
			{
				ev.setNode(getStringVal(tempstr));		
			}
			else if(fcnt == 10)
			{
				ev.setEntity(getStringVal(tempstr));		
			}
			else if(fcnt == 11)
			{
				ev.setText(getStringVal(tempstr));		
			}
			else if(fcnt == 12)
			{
				ev.setGroupName(getStringVal(tempstr));
			}
			else if(fcnt > 12)
			{
				// From field 13 on, odd positions are property names and even positions are their
				// values; a trailing name with no value is dropped.
				if(fcnt % 2 == 1 )
				{
					ptName = tempstr;
				}else{
					ev.setUserProperty(ptName,tempstr);
				}
			}
			fcnt ++;
		}
		// Escaped colons can merge tokens, so ten raw tokens may give only nine fields; fcnt then
		// ends at 10 and null is returned.
		if(fcnt > 10)
		{
			return ev;
		}
		return null;

	}

	/**
	 * A bad number is logged and read as -1, so callers cannot tell a stored -1 from a malformed
	 * value.
	 */
	int getIntVal(String str)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for integer val in Log File:")+str,2);	
		}
		return -1;
	}

	long getLongVal(String str)
	{
		try
		{
			return Long.parseLong(str);
		}
		catch (NumberFormatException e)
		{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for long val in Log File:")+str,2);	
		}
		return -1;
	}

	/**
	 * The literal text "null" stands for a missing value.
	 */
	String getStringVal(String str)
	{
		if(str != null && str.equals("null"))
		{
			str = null;
		}
		return str;
	}

	void err(String str)
	{
			NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid Event in Log File:")+str,2);
	}	

	/**
	 * Removes every file in the events state directory, not only .state files.
	 */
	public void deleteAllEvents() 
	{
		String serDirStr = new StringBuffer().append(PureUtils.rootDir).append(NmsUtil.STATEDIR).append("/events").toString();
		File dir = new File(serDirStr);
		File[] fileList = dir.listFiles();
		for(int i =0 ;i<fileList.length ;i++) {
			fileList[i].delete();
		}
	}

	/**
	 * Checks file starts 1, 1+evtCount and so on while the next block start is below currentId.
	 * For example, with evtCount 100 and currentId 250, files 1 and 101 are checked but 201 is
	 * not. Each file is judged only by the time of its first event, and the walk stops at the
	 * first file whose first event is at or after time.
	 */
	public void deleteOldEvents(long time, int currentId) throws NmsStorageException
	{
		File oldestEvent = null;
		Vector objectNames = new Vector();
		for( int i=1; i+evtCount<currentId ;i +=evtCount)
		{
			String set = getFileName(i);
			File evtStateFile = new File(PureUtils.rootDir+ "state/events/"+set+".state");
			if(!evtStateFile.exists())
			{
				continue;
			}
			Event event = null;
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(evtStateFile, "r");
				String sd = raf.readLine();
				event = parseEvent(sd);
				raf.close();
				// A first line that does not parse skips the file without changing which file is
				// held back for deletion.
				if(event == null)
				{
					continue;
				}
			
				long evttime = event.getTime();
				if(evttime >= time)
				{
					break;
				}
				// the previous file is removed only once a later file is also known to be old
				try
				{
					if(oldestEvent != null)
					{
						String path = oldestEvent.getPath();
						if(oldestEvent.delete())
						{
							NmsLogMgr.EVENTUSER.log(" Cleaned up old event log file "+path, 1);
						}
						else
						{
							NmsLogMgr.EVENTERR.fail(" Cannot clean up old event log file "+path, null);
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				// The newest old file is held back, so the last file found to start before time is
				// always kept.
				oldestEvent = evtStateFile;
			}
			catch (Exception e)
			{
				
				// Read failures stop the whole clean-up as NmsStorageException, while deletion
				// failures above are only printed.
				throw new NmsStorageException("Serialize: "+e.getMessage(), e);
			}
		}
	}
}
