package com.adventnet.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* Hashtable-like store of key - value pairs.
 * A positive size keeps one entry per hash slot in fixed arrays, a later key
 * replacing an earlier one in the same slot. A size of -1 uses a plain
 * Hashtable, a size of 0 stores nothing.
*/
public class MemoryTable
{
    private Object[] keys;
    private Object [] elementData;
    private int totalCount = 0;
    private int arraySize = 0;
    Hashtable table; 

    // For temporary usage
    private Object testobj;

    /**
     * Constructs a new, empty hashtable with the specified number of buckets
     * @param initialCapacity the number of buckets in the hashtable
     */
    public MemoryTable(int initialCapacity) 
    {
        if(initialCapacity == -1) 
        {
            table = new Hashtable();
            arraySize = -1;
        }
        else
        {
            arraySize = initialCapacity;
        }
        if(arraySize > 0)
        {
            keys = new Object[arraySize];
            elementData = new Object[arraySize];
        }
    }
	public MemoryTable() {
	}
    
    /**
     * Maps the specified key to the specified value in this hashtable.
     * @param key the hashtable key
     * @param value the value
     * @return the key previously stored in the same slot, 
     * or null if it did not have one
     */
    public synchronized Object put(Object key, Object value) 
    {
        int index;
        if(key == null) 
        {
            return null;
        }
        if(arraySize == 0) 
        {
            return value; // if the hashtable sizes 0 then no caching will be done
        }
        if(arraySize == -1) 
        {
            return table.put(key, value);
        }
        // The mask clears the sign bit so a negative hashCode still gives an index in
        // 0..arraySize-1; for example a hash of -7 with size 10 becomes 2147483641 % 10 = 1.
        index = (key.hashCode() & 0x7FFFFFFF) % arraySize; //calculate hash index with mod(number of items in hash table)
        // The previous key is saved before it is overwritten, because it is both the return value
        // and the test for whether the slot was empty.
        testobj = keys[index]; //take key of the index
        keys[index] = key; //assign the key name in the newly calculated index
        elementData[index] = value; //assign the key value in the newly calculated index 
        if(testobj == null) 
        {
            // The count rises only when an empty slot is filled; replacing a different key that
            // lands in the same slot leaves it unchanged, so size() reports occupied slots.
            totalCount++; //increase total count if there was nothing in the index
        }
        return testobj;
    }
    
    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     * @param key a key in the hashtable
     * @return  the value to which the key is mapped in this hashtable; 
     * null if the key is not mapped to any value in this hashtable.
     */
    public synchronized Object get(Object key) 
    {
        int index;
        Object tempobj;
        if(arraySize == 0) 
        {
            return null; // if the hash table sizes 0 then no caching will be done
        }
        if(arraySize == -1) 
        {
            return table.get(key);
        }
        // A null key throws NullPointerException here, while put returns null for it; in -1 mode
        // Hashtable.get also throws on null.
        index = (key.hashCode() & 0x7FFFFFFF) % arraySize; // calculate the hash index
        tempobj = keys[index]; //assign the key which is already present in this index to tempobj
        if(tempobj == null) 
        {
            return null; //if the index has nothing then return null
        }
        // Another key may have replaced this one in the slot, so the stored key must be equal to
        // the argument before its value is returned.
        if(tempobj.equals(key)) //compare the key correspond to this index and what we sent
        {
            return elementData[index]; //if they are same return the value of this key
        }
        return null; 
    }
    
    /**
     * Removes the key (and its corresponding value) from this hashtable.
     * @param key the key that needs to be removed
     * @return the value to which the key had been mapped in this hashtable, 
     * or null if the key did not have a mapping
     */
    public synchronized Object remove(Object key) 
    { 
        int index;
        Object tempobj;
        if(arraySize == 0) 
        {
            return null; // if the hash table sizes 0 then no caching will be done
        }
        if(arraySize == -1) 
        {
            return table.remove(key);
        }
        // An empty table returns before key.hashCode() runs, so a null key returns null here
        // instead of throwing.
        if(totalCount == 0) 
        {
            return null;
        }
        index = (key.hashCode() & 0x7FFFFFFF) % arraySize;
        tempobj = keys[index];
        if(tempobj == null) 
        {
            return null;
        }
        if(tempobj.equals(key)) 
        {
            // Both arrays are cleared together so that the key and value enumerations keep listing
            // the same slots.
            keys[index] = null;
            tempobj = elementData[index];
            elementData[index] = null;
            totalCount--;
            return tempobj;
        }
        return null; 
    }
    
    /**
     * Removes every key in the given vector from the hashtable.
     * @param vect the keys to be removed
     */
    public synchronized void remove(Vector vect) 
    { 
        if(vect == null) 
        {
            return;
        }
        // Each key is removed through the single-key remove, so keys that are not present are
        // skipped and do not change the count.
        Enumeration enu = vect.elements();
        while(enu.hasMoreElements()) 
        {
            this.remove(enu.nextElement());
        }
    }

    /**
     * To clear all the elements in the hashtable. 
     */
    public synchronized void wipeOut() 
    {
        // In -1 mode a new Hashtable replaces the old one, so an enumeration already taken from
        // the old table does not see the clear.
        if(arraySize == -1) 
        {
            table = new Hashtable();
        }
        // The arrays are replaced only when something is stored, so a size of 0 leaves keys and
        // elementData null.
        if(arraySize > 0 && totalCount > 0) 
        {
            keys = new Object[arraySize];
            elementData = new Object[arraySize];
            totalCount = 0;
        }
    }
    
    /**
     * Tests whether the specified Object is a key in this hashtable.
     * @param key the hashtable key
     * @return true if the specified object is a key in this hashtable; 
     * false otherwise.
     */
    public synchronized boolean containsKey(Object key)
    {
        int index;
        Object tempobj;
        if(arraySize == -1) 
        {
            return table.containsKey(key);
        }
        // Unlike get and remove, a size of 0 reaches this check with totalCount 0 and returns
        // false instead of reading the null arrays.
        if(totalCount == 0) 
        {
            return false;
        }
        index = (key.hashCode() & 0x7FFFFFFF) % arraySize;
        tempobj = keys[index];
        if(tempobj == null) 
        {
            return false;
        }
        if(tempobj.equals(key)) 
        {
            return true;
        }
        return false; //the entry of key which is passed is not present
    }
    
    
    /**
     * Returns true if the specified Object is a value in this hashtable.
     * @param value the value to search for
     * @return true if the specified object is a value in this hashtable; 
     * false otherwise.
     */
    public synchronized boolean contains(Object value) 
    {
        int i;
        Object tempobj;
        if(arraySize == -1) 
        {
            return table.contains(value);
        }
        // A null value throws in array mode to match Hashtable.contains; in -1 mode the Hashtable
        // itself decides.
        if(value == null) 
        {
            throw new NullPointerException();
        }
        if(totalCount == 0) 
        {
            return false;
        }
        // Values are not hashed, so every slot is scanned; the cost grows with arraySize and not
        // with the count.
        for(i=0; i<arraySize; i++) 
        {
            if((tempobj = elementData[i]) != null && tempobj.equals(value)) 
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the number of keys in this hashtable.
     * @return  the number of keys in this hashtable
     */
    public int size() 
    {
        if(arraySize == -1) 
        {
            return table.size();
        }
        return totalCount;
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     * @return an enumeration of the keys in this hashtable
     */
    public Enumeration keys() 
    {
        if(arraySize == -1) 
        {
            return table.keys();
        }
        // The enumerator reads the live arrays, so a put or remove made during the walk shows in
        // the results. For a size of 0 the array is null.
        return new Enumerator(keys);
    }
    
    /**
     * Returns an enumeration of the values in this hashtable.
     * @return an enumeration of the values in this hashtable
     */
    public Enumeration elements() 
    {
        if(arraySize == -1) 
        {
            return table.elements();
        }
        return new Enumerator(elementData);
    }

    /*
     * Simple inner class for iterating through this memory table(enumeration)
    */

    private class Enumerator implements Enumeration
    {
        Object[] objArray = null; 
        int indexValue = 0;
         
        public Enumerator(Object[] objArray)
        {
            this.objArray = objArray;
        }

        public boolean hasMoreElements()
        {
            // The walk stops at arraySize, the slot count, and not at totalCount, because filled
            // slots can sit anywhere in the array.
            while(indexValue < arraySize)  // skip the empty slots
            {
                if(objArray[indexValue] != null)
                {
                    return true;
                }
                indexValue++;
            }
            return false;
        }

        public Object nextElement()
        {
            // This does not skip empty slots, so hasMoreElements must run before each call or a
            // null may be returned.
            Object obj = objArray[indexValue];
            indexValue++;  // move past the slot just returned
            return obj;
        }
    }
}
