package com.adventnet.util;

import com.adventnet.nms.common.corba.Property_CT;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;

/**
* This class is derived from java.util.Properties.
* @see java.util.Properties
*/


public class NVProperties extends Properties
{
    public NVProperties()
    {
     
    }
    
    public NVProperties(Property_CT [] proparr)
    {
        // A null array throws NullPointerException. Properties.put also throws if a name or value
        // is null.
        for (int i=0;i<proparr.length;i++)
        {
            put(proparr[i].name,proparr[i].value);
        }
    }

    /**
    * Iterates through the properties and creates an array 
    * of <code>Property_CT</code> using the name and value pair.
    * And then returns this generated array.
    * @return <code>Property_CT</code> Array
    * @see java.util.Properties
    */
    
    public Property_CT[] getPropertyArray()
    {
        // The array is sized from size() before the walk; adding keys from another thread
        // meanwhile could overrun it.
        Property_CT[] proparr = new Property_CT[size()];

        int i=0;
        for (Enumeration propenum=keys();propenum.hasMoreElements();)
        {
            // The casts need every key and value to be a String; any other type throws
            // ClassCastException.
            String key = (String)propenum.nextElement();
            String value = (String)get(key);
            proparr[i++] =  new Property_CT(key,value);
        }   
        return proparr;
    }

    public void prettyPrint()
    {
        System.out.println (NmsUtil.GetString("=========prettyPrint============="));
        String key;
        Object value;
        Enumeration propenum;
        for (propenum=keys();propenum.hasMoreElements();)
        {
            key=(String)propenum.nextElement();
            value=get(key);
            System.out.println(NmsUtil.GetString("Name: ")+key+","+NmsUtil.GetString("Value=")+value);
        }
        System.out.println (NmsUtil.GetString("=========prettyPrint End========="));

    }

}
