/*
 * Holds key/value pairs in an in-memory Hashtable. When a new key arrives and that table is full,
 * the table is serialized to a numbered file and replaced by an empty one, so the map spans files
 * 1 to numberOfFiles-1 plus the live table. Lookups, removals and clones reopen each spilled file
 * through restore(String), and removals rewrite the file that held the key. totalSize counts
 * entries across all parts and sizesOfFiles keeps per-file counts. saveState() writes the live
 * table and then a size index, which restore() reads back before makeBuffer() rewrites everything.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class SerializeHashtable
{
    /**
     * Live part of the map; saveState stores it under file number numberOfFiles.
     */
    private Hashtable table;
    // -1 keeps every entry in memory
    private static int MAX_IN_MEMORY = 1000;
    /**
     * numberOfFiles is one more than the count of spilled files, so spilled files are numbered 1
     * to numberOfFiles-1 and the live table is saved as file numberOfFiles.
     */
    private int totalSize = 0, numberOfFiles = 1;
    private String tableName = "";
    /**
     * Maps a file number, as a string, to its entry count; saveTheSizes also adds the keys
     * numberOfFiles and totalSize before writing it out as the index.
     */
    private Hashtable sizesOfFiles = new Hashtable(20);
    /**
     * Ends with a separator so the named constructor can append tableName, giving a per-table
     * subdirectory; the index file is written one level up, in the state directory itself.
     */
    private String dir=new StringBuffer().append(NmsUtil.AIM_ROOT).append(File.separator).append(NmsUtil.STATEDIR).append(File.separator).toString();

    /**
     * Leaves tableName empty and dir at the bare state directory; the subclass's private
     * constructor calls this.
     */
    protected SerializeHashtable()
    {
          table = new Hashtable(50);
    }

    /**
     * Every file this instance reads or writes is named from tableName, so two instances with the
     * same name share files on disk.
     */
    public SerializeHashtable( String tableName )
    {
          this();
          this.tableName = tableName;
          dir= new StringBuffer().append(dir).append(this.tableName).toString();
    }

    public static void setMaxValue( int maxValue )
    {
        MAX_IN_MEMORY = maxValue;
    }

    public static int getMaxValue()
    {
        return MAX_IN_MEMORY;
    }

    /**
     * Checks the live table first, then spilled files from the newest down to file 1,
     * deserializing each one whole until the key is found; null means the key is in no part.
     */
    public synchronized Object get(Object key) 
    {
          Object value = table.get(key);

          // put never spills in this mode, so only the live table is consulted.
          if (MAX_IN_MEMORY == -1)
                return value;

          if (value != null)
               return value;

          Hashtable fileTable = null;
          // Starts below numberOfFiles because that number belongs to the live table, not a
          // spilled file.
          for(int i=numberOfFiles-1; i>0;i--)
          {
               // A missing, unreadable or undecodable file comes back as null and is skipped.
               fileTable = restore(new StringBuffer().append(tableName).append(i).append(".state").toString());

              if (fileTable != null) 
              {
                  value = fileTable.get(key);
                  if (value != null)
                      return value;
              }
          }

          return null;
    }

    /**
     * Returns the previous value as Hashtable.put does, but only the live table is checked for an
     * existing key; spilled files are not consulted, so totalSize grows by one for any key new to
     * the live table.
     */
    public synchronized Object put(Object key, Object value)
    {
          Object oldValue = null;

          if (MAX_IN_MEMORY == -1) 
          {
               oldValue = table.put(key, value);
               if (oldValue == null) 
               {
                    totalSize++;
               }
               return oldValue;
          }

          boolean iskeyPresent = (table.get(key) != null);

          if (!iskeyPresent)
          {
                // The spill happens before inserting: with a limit of 1000, the 1001st new key
                // writes the full table as file numberOfFiles, starts an empty table and goes in
                // as its first entry.
                if (table.size() == MAX_IN_MEMORY) 
                {
                      // The size here equals the limit, so the half-or-double check in saveState
                      // does not start a compaction.
                      saveState(table,numberOfFiles,true);
                      table = new Hashtable();
                      // Recorded before numberOfFiles advances so the count is stored under the
                      // number of the file just written.
                      sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(MAX_IN_MEMORY));
                      numberOfFiles++;
                }
                totalSize++;
          }

          return table.put(key, value);
    }

    public int size() 
    {
          return totalSize;
    }

    public boolean isEmpty()
    {
          if( totalSize == 0 )
                return true;
          return false;
    }

    /**
     * Deletes files 1 through numberOfFiles in dir, including a saved copy of the live table, but
     * not the index file kept in the state directory; with a zero count it returns without
     * touching disk.
     */
    public synchronized void clear()
    {
          if( totalSize == 0 )
                return;
          for(int i=1; i<=numberOfFiles; i++)
          {
                String fileName = new StringBuffer().append(tableName).append(i).append(".state").toString();
                File f = new File( dir,fileName);
                if(f.exists())
                {
                    f.delete();
                } 
          }
          table = new Hashtable();
          sizesOfFiles.clear();
          totalSize = 0;
          numberOfFiles = 1;
    }

    /**
     * Scans every spilled file rather than stopping at the first match, removing the key from each
     * file that holds it, rewriting that file and updating its recorded size; the live table is
     * checked last, and the value returned comes from the last part that held the key.
     */
    public synchronized Object remove( Object key)
    {
          Object value = null;

          if( MAX_IN_MEMORY == -1 )
          {
                value = table.remove(key);
                if (value != null) {
                    totalSize--;
                }
                return value;
          }

          Hashtable fileTable = null;
          String str = null;
          int size = 0;
          Object removed = null;
          for(int i=1; i<numberOfFiles; i++)
          {
                str = new StringBuffer().append(tableName).append(i).append(".state").toString();
                fileTable = restore(str);

                if (fileTable != null) 
                {
                    removed = fileTable.remove(key);
                    if (removed != null) 
                    {
                          value = removed;
                          totalSize--;
                          size = fileTable.size();
                          sizesOfFiles.put(String.valueOf(i),new Integer(size));
                          // With compactNeeded true, a rewritten file under half the limit starts
                          // compactFiles, which rebuilds every file and the live table from a full
                          // clone.
                          saveState(fileTable,i,true);
                    }
                }
          }
          removed = table.remove(key);
          if (removed != null) 
          {
                value = removed;
                totalSize--;
          }
          return value;
    }

    /**
     * Live table first, then spilled files in ascending order, each read whole from disk.
     */
    public synchronized boolean containsKey(Object key) 
    {
          if( table.containsKey(key) )
                return true;

	  Hashtable fileTable = null;

          for(int i=1; i<numberOfFiles; i++)
          {
                String str = new StringBuffer().append(tableName).append(i).append(".state").toString();
                fileTable = restore(str);
                if (fileTable != null) 
                {
                      if( fileTable.containsKey(key) )
                            return true;
                }
          }
          return false;
    }

    /**
     * Matches on values; a miss in the live table falls back to clone(), which loads every spilled
     * file into one Hashtable.
     */
    public synchronized boolean contains(Object value) 
    {
          if( table.contains(value) )
                return true;

          Hashtable clone = (Hashtable) clone();

          return clone.contains(value);
    }

    public synchronized boolean containsValue(Object value) 
    {
          return contains(value);
    }

    /**
     * Building the enumerator runs compactFiles first, so this call may rewrite files on disk.
     */
    public Enumeration elements()
    {
          return new Enumerator("VALUE");
    }

    public Enumeration keys()
    {
          return new Enumerator("KEY");
    }

    /**
     * Walks file 1 through numberOfFiles in order, using the live table for the last number or
     * whenever a file cannot be read; only hasMoreElements moves to the next part, so callers must
     * call it before each nextElement for the walk to cross part boundaries.
     */
    private class Enumerator implements Enumeration {
                
          private String type = null;
          private Enumeration e_keys, e_values;
          /**
           * Starts at file 1; numberOfFiles stands for the live table.
           */
          private int fileNumber = 1;
          
                Enumerator(String type)
          {
                // After compaction every spilled file holds exactly the limit, so each part
                // visited is full except the live table.
                compactFiles();
                this.type = type;
                Hashtable fileTable = null;

                // With no spilled files fileNumber already equals numberOfFiles, so the walk
                // starts on the live table.
                if( fileNumber != numberOfFiles )
                {
                      fileTable = restore(new StringBuffer().append(tableName).append(fileNumber).append(".state").toString());
                }
                if( fileTable == null )
                {
                    fileTable = table;
                }

                if (this.type.equals("KEY")) {
                    e_keys = fileTable.keys();
                } else {
                    e_values = fileTable.elements();
                }

          }

                          public boolean hasMoreElements() {

                if( type.equals("KEY") ){

                    if (e_keys.hasMoreElements()) {
                      return true;
                    }
                    // Current part is exhausted; moving past numberOfFiles means the live table
                    // has already been walked.
                    fileNumber++;
                    if( fileNumber > numberOfFiles ) {
                        return false;
                    }

                    Hashtable fileTable = null;
                    if( fileNumber != numberOfFiles ) 
                    {
                          fileTable = restore(new StringBuffer().append(tableName).append(fileNumber).append(".state").toString());
                    }
                    if( fileTable == null )
                    {
                          fileTable = table;
                    }
                    e_keys = fileTable.keys();
                    if (e_keys.hasMoreElements()) {
                      return true;
                    }
                }
                else {

                    if (e_values.hasMoreElements()) {
                      return true;
                    }
                    // Same advance as for keys, over values.
                    fileNumber++;
                    if( fileNumber > numberOfFiles ) {
                        return false;
                    }

                    Hashtable fileTable = null;
                    if( fileNumber != numberOfFiles )
                    {
                          fileTable = restore(new StringBuffer().append(tableName).append(fileNumber).append(".state").toString());
                    }
                    if( fileTable == null )
                    {
                          fileTable = table;
                    }
                    e_values = fileTable.elements();
                    if (e_values.hasMoreElements()) {
                      return true;
                    }
                }
                return false;
          }

          public Object nextElement() throws NoSuchElementException
          {
                // Locks the outer instance, the monitor its synchronized methods also use.
                synchronized (SerializeHashtable.this) {
                      if( type.equals("KEY"))
                      {
                            if (e_keys.hasMoreElements()) 
                            {
                                return e_keys.nextElement();
                            }
                      }
                      else if( type.equals("VALUE"))
                      {
                            if (e_values.hasMoreElements()) 
                            {
                                return e_values.nextElement();
                            }
                      }
                      return new NoSuchElementException();
                }
          }
          
        }
        
        /**
         * Merges spilled files in ascending order and then the live table into a new Hashtable, so
         * for a key held in more than one part the live table's value wins, then the
         * highest-numbered file; entries are not deep-copied.
         */
        public synchronized  Object clone() 
        {
              Hashtable clone = new Hashtable();
              Hashtable fileTable = null;
              String str = null;
              Enumeration enu = null;
              Object key = null;

              for(int i=1; i<numberOfFiles; i++)
              {
                    str = new StringBuffer().append(tableName).append(i).append(".state").toString();
                    fileTable = restore(str);
                    if (fileTable != null) {
                        enu = fileTable.keys();
                        while (enu.hasMoreElements()) {
                              key = enu.nextElement();
                              clone.put(key, fileTable.get(key));
                        }
                    }
              }
              enu = table.keys();
              while (enu.hasMoreElements()) {
                    key = enu.nextElement();
                    clone.put(key, table.get(key));
              }
              return clone;
        } 

        /**
         * Loads everything via clone(), resets files and counters with clear(), then re-adds
         * entries with the same spill rule as put; with limit 1000 and 2500 entries it ends with
         * files 1 and 2 of 1000 each and 500 in the live table.
         */
        private synchronized void compactFiles() {

              if( numberOfFiles == 1  )
                    return;

              // The clone has to be taken before clear() deletes the files it reads.
              Hashtable clone = (Hashtable) clone();
              clear();    

              Enumeration enu = clone.keys();
              Object key,value;
              while( enu.hasMoreElements() ){
                    key = enu.nextElement(); 
                    value = clone.get(key);
                    if (table.size() == MAX_IN_MEMORY) {
                          saveState(table,numberOfFiles,true);
                          table = new Hashtable();
                          sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(MAX_IN_MEMORY));
                          numberOfFiles++;
                    }
                    totalSize++;
                    table.put(key,value);
              }
        }

        /**
         * Writes the live table as file numberOfFiles and then the size index; restore() needs
         * both.
         */
        public void saveState() 
        {
              // Unlimited mode: the live table is the whole map, so its recorded count is
              // totalSize.
              if (MAX_IN_MEMORY == -1) {
                    saveState(table, numberOfFiles,false);
                    sizesOfFiles.put(String.valueOf(numberOfFiles),new Integer(totalSize));
                    saveTheSizes();
                    return;
              }
              
              // compact when the spilled files hold at most half of their capacity
              boolean flag = true;
              // totalSize minus the live size is the spilled count; with 3 spilled files and limit
              // 1000, compaction runs only when they hold 1500 entries or fewer, and with none
              // spilled compactFiles returns at once.
              if ((totalSize - table.size()) > ((numberOfFiles-1) * 0.5 * MAX_IN_MEMORY)) {
                  flag = false;
              }

              if(flag)
              compactFiles();

              saveState(table, numberOfFiles,false);
              saveTheSizes();
        }

        /**
         * Writes one part as a serialized Hashtable named tableName, fileNumber and .state inside
         * dir, creating dir when absent; a write error is logged and the method carries on.
         */
        private synchronized void saveState(Hashtable tableToBeStored, int fileNumber, boolean compactNeeded) 
        {
              String str = new String(new StringBuffer().append(tableName).append(fileNumber).append(".state").toString());
            try {
                File f = new File(dir);
                if( f.exists() ==  false ){
                    f.mkdir();
                } 
		        FileOutputStream fileoutputStream = null;
		        File fileObj = new File( dir,str);
		        fileoutputStream = new FileOutputStream( fileObj);
		        ObjectOutputStream objectStream_i = new ObjectOutputStream( fileoutputStream);
		        objectStream_i.writeObject( tableToBeStored );
		        objectStream_i.flush();
		        fileoutputStream.close();			
            }
	        catch( IOException fileWriteError )
	        {
                NmsLogMgr.TOPOERR.fail("IOError : Cannot write to file : " +str,fileWriteError);
	        }

	        // A written table below half or above twice the limit starts a full compaction; with
	        // limit 1000 that means under 500 or over 2000 entries.
	        if(compactNeeded)
	        {
                int dataSize = tableToBeStored.size();
                if( (dataSize < (0.5 * MAX_IN_MEMORY )) || (dataSize > (2* MAX_IN_MEMORY )) ) 
                {
                      compactFiles();
                }
          }
      }

   /**
    * Stores the spilled-file count and totalSize under fixed keys in sizesOfFiles and writes the
    * whole map as tableName.state in the state directory, not in dir; the count is
    * numberOfFiles-1, and restore() adds the one back.
    */
   private void saveTheSizes() 
   {
         String str = new String(new StringBuffer().append(tableName).append(".state").toString());
         sizesOfFiles.put("numberOfFiles", new Integer(numberOfFiles-1));
         sizesOfFiles.put("totalSize", new Integer(totalSize));
         try
         {
               String tdir = new StringBuffer().append(NmsUtil.AIM_ROOT).append(File.separator).append(NmsUtil.STATEDIR).toString();
               FileOutputStream fileoutputStream = null;
               File fileObj = new File( tdir,str);
               fileoutputStream = new FileOutputStream( fileObj);
               ObjectOutputStream objectStream_i = new ObjectOutputStream( fileoutputStream);
               objectStream_i.writeObject( this.sizesOfFiles );
               objectStream_i.flush();
               fileoutputStream.close();
         }
         catch( IOException fileWriteError )
         {
               NmsLogMgr.TOPOERR.fail("IOError : Cannot write to file : " +str,fileWriteError);
         }
      }

   /**
    * Reads one part from dir and returns null for a missing, unreadable or undecodable file, so
    * callers treat each of those as an absent part.
    */
   private synchronized Hashtable restore( String fileName )
   {

	  File stateFile = new File( dir,fileName);
          if( !stateFile.exists() )
	  {
		  return null;
	  }

	  if( !stateFile.canRead() ) 
	  {
            NmsLogMgr.TOPOUSER.log("File "+fileName+" is not readable",2);
		  return null;
	  }

	  FileInputStream fis = null;
	  Hashtable dbState = null;
	  try 
	  {
		fis = new FileInputStream( stateFile );
		ObjectInputStream ois = new ObjectInputStream( fis );
		dbState = (Hashtable) ois.readObject();
	  }
	  catch( Exception e ) 
	  {
            NmsLogMgr.TOPOUSER.log("Cannot properly recover DBHashtable from file. "+e,2);
		  dbState = null;
	  }
	  finally 
	  {
		  try 
		  {
			  fis.close();
		  }
		  catch( IOException skip) 
		  {
		  }
	  }

	  return dbState;
   }

   /**
	Restores the state of the object from a file.
	If the state file is missing or cannot be read, the object is left unchanged.
   */
   public void restore() 
   {
            // The index lives in the state directory, one level above the part files.
            String tdir = new StringBuffer().append(NmsUtil.AIM_ROOT).append(File.separator).append(NmsUtil.STATEDIR).toString();
            String str = new StringBuffer().append(tableName).append(".state").toString();
            File stateFile = new File(tdir,str);
            if( !stateFile.exists() )
            {
                  NmsLogMgr.TOPOUSER.log("File "+str+"Not Present,restore failed",2);
                  return;
            }

            if( !stateFile.canRead() ) 
            {
                  NmsLogMgr.TOPOUSER.log("File "+str+" is not readable",2);
                  return;
            }

            FileInputStream fis = null;
            Hashtable sizeTable = null;
            try 
            {
                  fis = new FileInputStream( stateFile );
                  ObjectInputStream ois = new ObjectInputStream( fis );
                  sizeTable = (Hashtable) ois.readObject();
            }
            catch( Exception e ) 
            {
                  NmsLogMgr.TOPOUSER.log("Cannot properly recover DBHashtable from file. "+e,2);
            }
            finally 
            {
                  try 
                  {
                        fis.close();
                  }
                  catch( IOException skip) 
                  {
                  }
            }

            if( sizeTable == null )
                  return;

            sizesOfFiles = sizeTable;
            // The index holds the spilled-file count; adding one makes numberOfFiles name the
            // saved live table again.
            numberOfFiles = ((Integer)sizesOfFiles.get("numberOfFiles")).intValue() + 1;
            totalSize = ((Integer)sizesOfFiles.get("totalSize")).intValue();

            Hashtable tableOfStates = null;
            // The live table was saved under the last number; if that file is missing, the current
            // live table is kept.
            tableOfStates = restore(new StringBuffer().append(tableName).append(numberOfFiles).append(".state").toString());
            if( tableOfStates != null )
                  table = tableOfStates;
	   // Rewrites all parts under the current limit, which may differ from the limit in force when
	   // the files were written.
	   makeBuffer();
   }

   /**
    * Pulls every part into one Hashtable via clone() and deletes the files with clear() before
    * writing them again, then saves the size index.
    */
   public void makeBuffer()
   {
        Hashtable clone = (Hashtable) clone();
        clear();
        table = clone;
        // clear() zeroed the counters, so totalSize is taken from the merged map.
        totalSize = clone.size(); 
        numberOfFiles = 1;
        // Unlimited mode keeps everything in the live table and stores it as file 1.
        if( MAX_IN_MEMORY == -1 )
        {
              saveState(table,numberOfFiles,false);
              sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(totalSize));
              saveTheSizes();
              clone = null;
              return;
        }

        Object key=null;
        Enumeration enu = clone.keys();        
        int temp = 0;
        while( enu.hasMoreElements() ){
              key = enu.nextElement();
              table.put( key, clone.get(key) );
              temp++;
              if(temp==MAX_IN_MEMORY)
              {
                    saveState(table,numberOfFiles,false);
                    sizesOfFiles.put(String.valueOf(numberOfFiles), new Integer(MAX_IN_MEMORY));
                    temp = 0;
                    numberOfFiles++;
                    table = new Hashtable(50);
              }
        }
        // Only the index is written here; the live table remainder reaches disk on the next
        // saveState().
        saveTheSizes();
        clone = null;
   }

}
