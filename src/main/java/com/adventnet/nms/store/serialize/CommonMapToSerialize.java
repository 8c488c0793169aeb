/*
 * Stores map objects for the persistence layer in files under a "maps" directory relative to the
 * working directory, using SerializeUtil for file access. ManagedMapObjects live in an in-memory
 * Hashtable that the constructor loads and saveMapObjectsState writes back as one file. Every
 * other map object is serialized to its own file, whose path is built from its tab-separated key
 * by convertKeyTabs and checked by mapsPath. getObject picks the store from the shape of the key,
 * and getSymbolNamesOfMap rebuilds keys from file names with convertBack.
 */
package com.adventnet.nms.store.serialize;

import com.adventnet.nms.mapdb.ManagedMapObject;
import com.adventnet.nms.mapdb.MapContainer;
import com.adventnet.nms.mapdb.MapDB;
import com.adventnet.nms.mapdb.MapGroup;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Implements the methods needed to save to and retrieve from persistent
 * storage the map objects, using SerializeUtil to do the work.
 * ManagedMapObjects are kept in a local table that is saved as a whole;
 * other map objects are serialized to their own files under "maps".
 */

public class CommonMapToSerialize implements PersistenceAPI
{
    /**
     * Keyed by ManagedMapObject.getKey(); add, delete and deleteAllMapSymbols change it only in
     * memory, so changes are lost unless saveMapObjectsState runs afterwards.
     */
    Hashtable mapobjects;
    private String sep = File.separator;
    private String statefile = "mapobjects";
    /**
     * One buffer shared by saveMapObjectsState and addObject; each resets it before writing, and
     * both are synchronized so their writes cannot interleave.
     */
    private transient ByteArrayOutputStream baO = new ByteArrayOutputStream(1000);

    /**
     * Constructor does some initialization by reading in the persisted
     * table of the local mapobjects.
     */
    public CommonMapToSerialize () throws NmsStorageException
    {
	// A null result means no saved table exists, which leaves mapobjects null so the check below
	// starts an empty one.
	byte[] sobj = SerializeUtil.getState("maps"+sep+statefile);
	if( sobj!=null ) {
	    try {
	        ObjectInputStream iSt = new ObjectInputStream(new ByteArrayInputStream(sobj));
	        mapobjects = (Hashtable)iSt.readObject();
            } catch(Exception e) {
                NmsLogMgr.MAPUSER.log("Cannot properly recover mapobjects state"+
				      " from file. "+e,2);
		throw new NmsStorageException("Cannot properly recover mapobjects state"+
				      " from file.",e);
	    }

	}
	if (mapobjects == null) mapobjects = new Hashtable();
    }

    /**
     * Persists the local table of the ManagedMapObjects.
     */

    public synchronized void saveMapObjectsState() 
    {
	try {
	    baO.reset();
	    ObjectOutputStream oSt= new ObjectOutputStream(baO);
	    oSt.writeObject(mapobjects);
	    SerializeUtil.saveState("maps"+sep+statefile , baO.toByteArray());
	} catch( Exception e ) {
	    // Failures are only logged, so a caller cannot tell that the table was not written.
	    NmsLogMgr.MAPERR.fail(" Exception saving map objects state ",e);
	}
    }

    /**
     * HOW THIS WORKS: second arg of saveState is always a byte array.
     */
    public synchronized void addObject(Object st) throws NmsStorageException
    {
	// Nothing is written to disk here; the object reaches a file only through the next
	// saveMapObjectsState.
	if( st instanceof ManagedMapObject) {
	    mapobjects.put(((ManagedMapObject)st).getKey(), st);
	} else {
	    String fileName=null;
	    try {
		baO.reset();
		ObjectOutputStream oSt =new ObjectOutputStream(baO);
		// The object is serialized before its type is checked, so an object of none of the five
		// types below is encoded and then dropped without being saved.
		oSt.writeObject(st);
		if (st instanceof MapGroup) {
		    fileName = convertKeyTabs(((DBInterface)st).getKey());
		    SerializeUtil.saveState(mapsPath(fileName) , baO.toByteArray());
		}else if (st instanceof MapLink) {
		    fileName = convertKeyTabs(((DBInterface)st).getKey());
		    SerializeUtil.saveState(mapsPath(fileName) , baO.toByteArray());
		}else if (st instanceof MapContainer) {
		    fileName = convertKeyTabs(((DBInterface)st).getKey());
		    SerializeUtil.saveState(mapsPath(fileName) , baO.toByteArray());
		}else if (st instanceof MapSymbol) {
		    fileName = convertKeyTabs(((DBInterface)st).getKey());
		    SerializeUtil.saveState(mapsPath(fileName) , baO.toByteArray());
		}else if (st instanceof MapDB) {
		    fileName = convertKeyTabs(((DBInterface)st).getKey());
		    SerializeUtil.saveState(mapsPath(fileName) , baO.toByteArray());
		    // A MapDB gets both a state file and a directory at the same path; the directory holds
		    // the files that getSymbolNamesOfMap lists for that map.
		    SerializeUtil.makeDirectory(mapsPath(fileName));
		}
	    } catch( Exception e ) {
		NmsLogMgr.MAPERR.fail("Error encoding Map Object: "+e,e);
		// An NmsStorageException, such as a key rejected by mapsPath, passes through unchanged;
		// anything else is wrapped.
		if (e instanceof NmsStorageException) throw ((NmsStorageException)e);
		else throw new NmsStorageException
		    ("Error encoding Map Object : "+st,e);
	    }
	}
    }

    public void updateObject(Object st) throws NmsStorageException
    {
	// The same key yields the same table entry or file name, so adding again overwrites the stored
	// copy.
	addObject(st);
    }

    public void deleteObject(Object k) throws NmsStorageException
    {
	if( k instanceof ManagedMapObject ) {
	    mapobjects.remove(((ManagedMapObject)k).getKey());
	} else {
	    // Any non-ManagedMapObject must implement DBInterface or the cast fails; the ".state"
	    // suffix matches what convertBack strips from listed names.
	    String fileName = convertKeyTabs(((DBInterface)k).getKey());
	    String name = new String(mapsPath(fileName)+".state");
	    SerializeUtil.deleteFile(name);
	}
    }

    public Object getObject(String k) throws NmsStorageException
    {
	if (k == null) return null;
	// A key such as "a\tb" is read from maps/b/a, while "x.netmap" has no tab and is read from
	// maps/x.netmap unchanged.
	if( k.indexOf("\t") < 0 && !k.endsWith(".netmap")) {
	    // No tab and not a map key: the object is in the local table
	    return mapobjects.get(k);
	} else {
	    // Otherwise the object was serialized to its own file
	    String fileName = convertKeyTabs(k);
	    byte[] sobj = SerializeUtil.getState(mapsPath(fileName));
	    // No stored file yields null rather than an exception.
	    if( sobj == null ) return null;
	    try {
		ObjectInputStream iSt = new ObjectInputStream(new ByteArrayInputStream(sobj));
		Object o = iSt.readObject();
		return o;
	    } catch(Exception e) {
		NmsLogMgr.MAPUSER.log("Cannot properly recover Object "+k+
				      " from file. "+e,2);
		throw new NmsStorageException("Cannot properly recover Object "+k+
					      " from file.",e);
	    }
	}
    }

    public Vector getMapNames()
    {
	// These lookups are not supported by this store and always return null.
	return null;
    }

    public Vector getCustomMapNames()
    {
	return null;
    }

    public Vector getDefaultMapNames()
    {
	return null;
    }

    public void deleteMap(String m) throws NmsStorageException
    {
	String path = mapsPath(m);
	// Traces of the map are removed from the in-memory entries before its directory and state file
	// are deleted.
	deleteAllMapSymbols(m);
	SerializeUtil.deleteDirectory(path);
        SerializeUtil.deleteFile(path+".state");
    }


    public void deleteAllMapSymbols(String m) throws NmsStorageException
    {
        if (m == null) return;
	// Every value is cast to ManagedMapObject, which holds as long as only addObject and the
	// constructor fill the table.
	Enumeration en = mapobjects.elements();
	while (en.hasMoreElements()) {
	    ManagedMapObject mmo = (ManagedMapObject)en.nextElement();
	    mmo.deleteTraceOfMap(m);
	}
    }

    public Vector getObjectNamesWithProps(java.util.Properties props)
    {
	return null;
    }

    public Vector getSymbolNamesOfMap(String m)
    {
        if (m == null) return null;
	String path;
	try {
	    // A name rejected by mapsPath is treated like a map without symbols.
	    path = mapsPath(m);
	} catch (NmsStorageException e) {
	    return null;
	}
	String[] keys = SerializeUtil.listDirectory(path);
	if (keys == null) return null;
	int kl = keys.length;
	// The vector starts with room for at least 10 elements.
	if (kl < 10) kl = 10;
	Vector rv = new Vector(kl);
	for (int i=0; i < keys.length; i++) {
	    // Entries that convertBack rejects, such as subdirectories, are left out.
	    String k = convertBack(m,keys[i]);
	    if (k != null) rv.addElement(k);
	}
	return rv;
    }

    public boolean canYouDoThisFilteringFast(Properties p)
    {
	// Always reports that fast filtering is unavailable.
	return false;
    }
    


    // Private Methods
    private String mapsPath(String name) throws NmsStorageException {
        String path = "maps"+sep+name;
        try {
            // Comparing canonical paths rejects names such as "../x" and a name that resolves to
            // "maps" itself, because the full path must continue past the base with a separator.
            String base = new File("maps").getCanonicalPath();
            String full = new File(path).getCanonicalPath();
            if (!full.startsWith(base + File.separator)) {
                throw new IOException("Path outside maps directory: "+name);
            }
        } catch (IOException e) {
            throw new NmsStorageException("Invalid map object name: "+name, e);
        }
        return path;
    }

    private String convertBack(String macrokey, String dke) {
    	// A missing ".state", or one at position 0, returns null.
    	int temp = dke.indexOf(".state"); // to filter out directories within
    	if (temp <= 0) return null;	    // this directory
    	dke = dke.substring(0,temp);
        temp = dke.indexOf("__");
        // Without a "__" part, "a.state" in map "m" becomes "a\tm".
        if (temp <= 0) return (dke+"\t"+macrokey);
        String part1 = dke.substring(0,temp);
        String part2 = dke.substring(temp+2);
        // For example "b__a.state" listed in map "c" gives "a\tb\tc", the key that convertKeyTabs
        // turned into c/b__a.
        return (part2+"\t"+part1+"\t"+macrokey);
    }

    private String convertKeyTabs(String k) {
        // StringTokenizer skips empty tokens, so "a\t\tb" counts as two tokens and leading or
        // trailing tabs add none.
        StringTokenizer st = new StringTokenizer(k,"\t"); 
	int ct = st.countTokens();
	Vector v = new Vector();
        if (ct >= 2) { // tab separated key
            String s = "";
            /*
                The tokens are joined in reverse order: the last one
                names the directory, the next is the file name and any
                further ones are appended with "__":
                a\tb => b<sep>a
                a\tb\tc => c<sep>b__a
             */
            for (int i=0; i < ct; i++) {
                String subs1 = st.nextToken();
                v.addElement(subs1);
            }
            // Tracing "a\tb\tc": s becomes "c" plus the separator, then "c/b", then "c/b__a".
            for (int j=ct-1; j>=0; j--) {
                String subs = (String)v.elementAt(j);
                if (s.equals("")) s = subs+sep;
		else if (s.endsWith(sep)) s = s+subs;
                else s = s+"__"+subs;
            }
            return s;
	}else {
	    // Here ct is 0 or 1, so the helper returns k unchanged.
	    return convertKeyTabs(k,st,ct);
	}
    }

    private String convertKeyTabs(String k, StringTokenizer st, 
				    int ct ) {
        String seperator = "_";
        // Joins the tokens in order with "_"
        if (ct > 1) {
            String s = "";
            while (st.hasMoreTokens()) {
                String subs = st.nextToken();
                if (s.equals("")) s = subs;
                else {
                    s = s+seperator+subs;
                }
            }
            // Guards against a result with no tokens by falling back to the original key.
            if (s.equals("")) return k;
            return s;
        }
        else { // nothing to do -- no tab-seperated strings
            return k;
        }        

    }
}
