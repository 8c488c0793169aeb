/*
 * Keeps name/time entries in time order, split into chunks of MAX_IN_MEMORY. Only the first chunk
 * (table) and the last chunk (endtable) are held in memory; the middle chunks are serialized files
 * numbered from 2 in a per-table directory. addElement picks a chunk by comparing the entry's time
 * with endtable, then table, then each middle file's recorded time range, and it writes endtable
 * out to a new file once it is full. Removal by name or by overall index walks the chunks in the
 * same order and keeps totalSize, per-file sizes and time ranges in step. saveState() repacks all
 * entries and writes an index file, which restore() reads back before it reloads the first and
 * last chunks.
 */
package com.adventnet.nms.store;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SerializeSchedulerVector
{

	/**
	 * table is chunk 1 and endtable is the chunk being filled; they are the same Vector until the
	 * first rollover, and clone() tests this identity.
	 */
	private Vector table, endtable;
	/**
	 * Maps a file number, as a string, to the first and last times that chunk held when it was
	 * written out; addElement uses the end times to pick a middle file.
	 */
	private Hashtable fileTimePair = new Hashtable();
	private static int MAX_IN_MEMORY = 1000;
	private int totalSize = 0;
	/**
	 * Number the current endtable will be saved under; files 1 to numberOfFiles-1 have already
	 * been written out.
	 */
	private int numberOfFiles = 1;
	private String tableName = "";
	/**
	 * Entry count per file number; saveTheSizes also stores the keys "numberOfFiles" and
	 * "totalSize" here.
	 */
	private Hashtable sizesOfFiles = new Hashtable();
	/**
	 * Set while saveState() runs, so checkForCompaction does not start a nested compaction.
	 */
	private boolean compacting = false;
	/**
	 * Ends in a separator so the constructor can append tableName: chunk files sit in a
	 * subdirectory named after the table, while the index file sits in the state directory itself.
	 */
	private String dir = NmsUtil.AIM_ROOT+File.separator+NmsUtil.STATEDIR+File.separator;

	private SerializeSchedulerVector()
	{
		table = new Vector(25,25);
		endtable = table;			
	}
	
	public SerializeSchedulerVector (String tableName)
	{
		this();
		this.tableName = tableName;
		dir = dir + tableName;
	}

	public synchronized void addElement (Vector element)
	{
		NameTime nt = new NameTime();
		// Element 0 must be a String and element 1 a Long, or the casts throw ClassCastException.
		nt.name = (String) element.elementAt(0);
		nt.time = (Long) element.elementAt(1);
				
		addElement(nt);
	}
	
	public synchronized void addElement (NameTime elem)
	{
		if(elem == null) {
			return;
		}

		// With MAX_IN_MEMORY 1000, a full endtable is written as file numberOfFiles along with its
		// size and time range, and a fresh empty endtable starts. The first rollover writes table
		// itself as file 1, and table keeps pointing at it.
		if(endtable.size() == MAX_IN_MEMORY){
			sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(MAX_IN_MEMORY));
			TimePair tp = new TimePair();
			tp.startTime = ((NameTime)endtable.firstElement()).time;
			tp.endTime = ((NameTime)endtable.lastElement()).time;
			fileTimePair.put(String.valueOf(numberOfFiles), tp);

			saveState(endtable,numberOfFiles);
			endtable = new Vector(25,25);
			numberOfFiles++;
		}

		long elemtime = elem.time;

		// An empty endtable, as right after a rollover, takes the entry whatever its time.
		if(endtable.size() == 0){
			endtable.addElement(elem);
			totalSize++;
			return;
		}

		NameTime tauTime = (NameTime)endtable.firstElement();


		if(elemtime > ((NameTime)endtable.lastElement()).time){
			endtable.addElement(elem);
			totalSize++;
			return;
		}


		// Inserts before the first entry at or after the new time; with endtable times 10, 20, 30
		// an entry at 25 lands at index 2.
		if(elemtime > tauTime.time) {
			for (int i = 0; i < endtable.size();i++)
			{
				if (elemtime <= ((NameTime)endtable.elementAt(i)).time)
				{
					endtable.insertElementAt(elem,i);
					totalSize++;
					return;
				}
			}
		}
		
		// Before the first rollover this scans the same Vector again. Strict less-than puts an
		// entry after existing entries with an equal time.
		if (elemtime < ((NameTime)table.lastElement()).time) {

			for (int i = 0; i < table.size();i++)
			{
				if (elemtime < ((NameTime)table.elementAt(i)).time)
				{	
					table.insertElementAt(elem,i);
					totalSize++;
					return;
				}
			}
		}


		// Middle files 2 to numberOfFiles-1 are tried in order; the first whose end time is later
		// than the entry's is read, updated and rewritten. A file that cannot be read is passed
		// over.
		for(int i = 2; i < numberOfFiles ; i++){
			TimePair tp = (TimePair)fileTimePair.get(String.valueOf(i));
			if(elemtime < tp.endTime){
				//load the file into memory
				Vector inmem = restore(tableName+i+".state");
				if(inmem != null){
					int k = 0;
					for(; k < inmem.size(); k++){
						if(((NameTime)inmem.elementAt(k)).time >= elemtime){
							inmem.insertElementAt(elem,k);
							saveState(inmem,i);
							sizesOfFiles.put(String.valueOf(i), new Integer(inmem.size()));
							totalSize++;
							if (k == 0)
								tp.startTime = elemtime;
							if (k == inmem.size() - 1)
								tp.endTime = elemtime;
							return;
						}
					}
				}
			}

		}

		// Last resort: an entry earlier than everything in endtable that no earlier chunk accepted
		// goes to its front. An entry equal to endtable's first time also goes to its front.
		if(elemtime <= tauTime.time){
			//add the element to the endtable vector in memory
			endtable.insertElementAt(elem,0);
			totalSize++;
			return;
		}
	}

	/**
	 * Returns the running count, so no file is read.
	 */
	public int size(){
		return totalSize;
	}

	public boolean isEmpty(){
		if (totalSize == 0)
			return true;

		return false;
	}

	/**
	 * Deletes files 1 to numberOfFiles-1 and resets to one in-memory chunk shared by table and
	 * endtable.
	 */
	public synchronized void removeAllElements(){
		if (totalSize == 0)
			return;

		for (int i = 1; i< numberOfFiles; i++){
		// Remove all the files here ...
			String fileName = tableName+i+".state";
			File f = new File(dir,fileName);
			if (f.exists()) 
				f.delete();
		}

		table.clear();
		endtable.clear();
		endtable = table;
		fileTimePair.clear();
		sizesOfFiles.clear();
		totalSize = 0;
		numberOfFiles = 1;
	}

	public void clear() {
		removeAllElements();
	}

	/**
	 * Removes only the first entry with this name, searching table, then endtable, then each
	 * middle file, and returns false if none matches. Only the table branch calls
	 * checkForCompaction directly; the file branch reaches it through saveState(Vector, int).
	 */
	public synchronized boolean removeElement(String elemName) {
		
		for (int i = 0; i < table.size(); i++)
		{
			if (((NameTime)table.elementAt(i)).name.equals(elemName))
			{
				table.removeElementAt(i);
				totalSize--;
				checkForCompaction(table);
				return true;
			}
		}

		for (int i = 0; i < endtable.size(); i++)
		{
			if (((NameTime)endtable.elementAt(i)).name.equals(elemName))
			{
				endtable.removeElementAt(i);
				totalSize--;
				return true;
			}
		}

		for(int i = 2; i < numberOfFiles ; i++){
			Vector inmem = restore(tableName+i+".state");
			if(inmem != null){
				int k = 0;
				for(; k < inmem.size(); k++){
					if(((NameTime)inmem.elementAt(k)).name.equals(elemName))
					{
						inmem.removeElementAt(k);
						saveState(inmem,i);
						sizesOfFiles.put(String.valueOf(i), new Integer(inmem.size()));
						totalSize--;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns a plain Vector holding every entry in chunk order: table, then the middle files read
	 * from disk, then endtable.
	 */
	public synchronized Object clone(){
		Vector temp = new Vector();
		if( table != null){
			for (int i = 0; i< table.size(); i++)
				temp.addElement(table.elementAt(i));
		}

		for (int i = 2; i< numberOfFiles; i++){
			Vector inmem = restore(tableName+i+".state");
			if (inmem != null) {
				for (int j = 0; j< inmem.size(); j++)
					temp.addElement(inmem.elementAt(j));
			}
		}

		// Until the first chunk fills, endtable is table itself, whose entries are already added.
		if (endtable != null && endtable != table){
			for (int i = 0; i< endtable.size(); i++)
				temp.addElement(endtable.elementAt(i));
		}
		else{
			return temp;
		}

		return temp;
	}

	/**
	 * n indexes all chunks in the order clone() lists them; -1 and values above totalSize are
	 * ignored.
	 */
	public synchronized void removeElementAt(int n) {

		if (n== -1)
			return;
		
		if (n > totalSize)
			return;
		
		int localIndex =  0;

		if (n < table.size())
		{
			table.removeElementAt(n);
			totalSize--;
			checkForCompaction(table);
			
			return;
		}

		// Makes n a 1-based position among the chunks after table. Example: with table at 1000
		// entries and file 2 at 1000, n 1500 becomes 501, which fits file 2, so local index 500 is
		// removed.
		n = n - table.size() + 1;

		for (int i = 2; i < numberOfFiles; i++)
		{
			int ssize = ((Integer)sizesOfFiles.get(String.valueOf(i))).intValue();
			if (n <= ssize)
			{
				localIndex = i;
				break;
			}
			n = n - ssize;
			
		}
		
		// localIndex stays 0 when n passes every middle file, so the remaining n counts into
		// endtable.
		if (localIndex == 0)
		{
			if (endtable != null && endtable.size() != 0)
			{	
				endtable.removeElementAt(n-1);
				totalSize--;
				return;
			}
			return;
		}

		Vector inmem = restore(tableName+localIndex+".state");

		if (inmem == null)
		{
			return;
		}

		inmem.removeElementAt(n-1);
		totalSize--;
		sizesOfFiles.put(String.valueOf(localIndex), new Integer(inmem.size()));
		saveState(inmem,localIndex);
	}

	/**
	 * compactFiles rebuilds the chunks first, then the last chunk is written as file
	 * numberOfFiles, then saveTheSizes records the count that restore() uses to find it. The
	 * earlier compacting value comes back even if a step throws.
	 */
	public void saveState()
	{
		boolean wasCompacting = compacting;
		compacting = true;
		try
		{
			compactFiles();
			saveState(endtable,numberOfFiles);
			saveTheSizes();
		}
		finally
		{
			compacting = wasCompacting;
		}
	}

	/**
	 * The parameter hides the table field, so the check applies to whichever chunk is passed in.
	 */
	private void checkForCompaction(Vector table) 
	{
		int tSize = table.size();

		// Unless a compaction is already running, compaction triggers when a chunk drops below
		// 200 entries or grows above 2000, assuming MAX_IN_MEMORY is 1000.
		if (!compacting && (tSize < MAX_IN_MEMORY * 0.2 || tSize > MAX_IN_MEMORY * 2))
		{
			saveState();
		}
	}

	/**
	 * Gathers every entry through clone(), clears all chunks and files, then appends the entries
	 * back in that order into chunks of exactly MAX_IN_MEMORY. Example: 2500 entries give files 1
	 * and 2 of 1000 each, an in-memory endtable of 500, and numberOfFiles 3.
	 */
	private synchronized void compactFiles()
	{
		Vector compactTable = (Vector)clone();
		clear();
	
		for(int i=0;i<compactTable.size();i++)
		{
			if(endtable.size() == MAX_IN_MEMORY) 
			{
				// When the first chunk fills, table is pointed at it so it stays in memory.
				if (totalSize == MAX_IN_MEMORY)
				{
					table = endtable;
				}
				sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(MAX_IN_MEMORY));
				TimePair tp = new TimePair();
				tp.startTime = ((NameTime)endtable.firstElement()).time;
				tp.endTime = ((NameTime)endtable.lastElement()).time;
				fileTimePair.put(String.valueOf(numberOfFiles), tp);

				saveState(endtable,numberOfFiles);
				endtable = new Vector(25,25);
				numberOfFiles++;
			}	
			endtable.addElement(compactTable.elementAt(i));
			totalSize++;
		}
	}


	private synchronized void saveState(Vector table, int fileNumber)
	{
		// Runs the size check on every write. Outside saveState() this can call saveState() and
		// compactFiles(), which re-enter this method once.
		checkForCompaction(table);

		String fileName = new String(tableName+fileNumber+".state");
		
		try
		{
			// File.mkdir creates only the last directory level, so the state directory must
			// already exist.
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdir();
			}
			File objectFile = new File(dir, fileName);
			// Write to disk with FileOutputStream
			FileOutputStream f_out = new FileOutputStream(objectFile);

			// Write object with ObjectOutputStream
			ObjectOutputStream obj_out = new ObjectOutputStream (f_out);

			// Write object out to disk
			obj_out.writeObject(table);
			obj_out.flush();
			f_out.close();
		}
		catch (IOException ie)
		{
			// Failures are only logged; counts and time ranges already updated stay as they are.
			NmsLogMgr.TOPOERR.fail("IOError : "+"Cannot write to file : "+fileName,ie);
		}
	}

	private void saveTheSizes()
	{
		String fileName = new String(tableName+".state");
		// Stored one lower; restore() adds 1 back.
		sizesOfFiles.put("numberOfFiles", new Integer(numberOfFiles-1));
		sizesOfFiles.put("totalSize", new Integer(totalSize));
		try
		{
			String sDir = NmsUtil.AIM_ROOT+File.separator+NmsUtil.STATEDIR;
			File objectFile = new File(sDir, fileName);
			// Write to disk with FileOutputStream
			FileOutputStream f_out = new FileOutputStream(objectFile);

			// Write object with ObjectOutputStream
			ObjectOutputStream obj_out = new ObjectOutputStream (f_out);

			// Write object out to disk
			obj_out.writeObject(sizesOfFiles);
			// restore() reads the two objects back in this same order.
			obj_out.writeObject(fileTimePair);
			obj_out.flush();
			f_out.close();
		}
		catch (IOException ie)
		{
			NmsLogMgr.TOPOERR.fail("IOError : "+"Cannot write to file : "+fileName,ie);
		}
	}
	
	/**
	 * Reads one chunk file from the table's directory. Returns null if the file is missing,
	 * unreadable or not readable as a Vector, and logs the last two cases.
	 */
	private synchronized Vector restore(String elem){

		File test = new File(dir, elem);

		// If the file in question doesn't exist, then return nothing
		if ( !test.exists() ) return null;

		// Verify that we can read the file, if not, display an error
		if ( !test.canRead() ) {
			NmsLogMgr.TOPOUSER.log("File " + elem + " is not readable", 2);
			return null;
		}

		// The object we're going to return

		FileInputStream f_in = null;
		Vector t_list = null;

		try {
			// Read object using ObjectInputStream
			f_in = new FileInputStream (test);
			ObjectInputStream obj_in = new ObjectInputStream (f_in);

			// Read an object
			Object t_object = obj_in.readObject();
			t_list = (Vector) t_object;

		} catch (Exception e) {
			// Display the error that occured
			NmsLogMgr.TOPOUSER.log("Cannot properly recover SerializeVector from file. " + e, 2);
		}
		finally {
			try {f_in.close();} catch (IOException e) {}
		}

		// Return the object
		return t_list;

	}

	
	/**
	 * Loads the index file, then endtable from file numberOfFiles and table from file 1; middle
	 * files stay on disk. If the index file is missing or unreadable, nothing changes.
	 */
	public void restore()
	{
		String sDir = NmsUtil.AIM_ROOT+File.separator+NmsUtil.STATEDIR;
		String elem = tableName+".state";

		File test = new File(sDir, elem);

		// If the file in question doesn't exist, then return nothing
		if ( !test.exists() ) return;

		// Verify that we can read the file, if not, display an error
		if ( !test.canRead() ) {
			NmsLogMgr.TOPOUSER.log("File " + elem + " is not readable", 2);
			return;
		}

		FileInputStream f_in = null;
		Hashtable t_list = null;

		try {
			// Read object using ObjectInputStream
			f_in = new FileInputStream (test);
			ObjectInputStream obj_in = new ObjectInputStream (f_in);

			// Read the file sizes, then the time ranges of the files
			Object t_object = obj_in.readObject();
			t_list = (Hashtable) t_object;
			Object t_object1 = obj_in.readObject();
			fileTimePair = (Hashtable) t_object1;

		} catch (Exception e) {
			// Display the error that occured
			NmsLogMgr.TOPOUSER.log("Cannot properly recover SerializeVector from file. " + e, 2);
			return;
		}
		finally {
			try {f_in.close();} catch (IOException e) {}
		}

		sizesOfFiles = t_list;
		// Example: a saved count of 2 gives numberOfFiles 3, so endtable comes from file 3.
		numberOfFiles = ((Integer)sizesOfFiles.get("numberOfFiles")).intValue()+1;
		totalSize = ((Integer)sizesOfFiles.get("totalSize")).intValue();

		Vector endTable = restore(tableName+numberOfFiles+".state");
		if (endTable != null)
			endtable = endTable;

		Vector Table = restore(tableName+1+".state");
		if (Table != null)
			table = Table;
		// With a single chunk, both fields must reference the same Vector, as before the first
		// rollover.
		if (numberOfFiles == 1)
			table = endtable;
	}
	
}
