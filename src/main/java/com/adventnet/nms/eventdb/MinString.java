/*
 * Serializable mutable text holder that keeps a char array and builds a new String on every read.
 */
package com.adventnet.nms.eventdb;

import java.io.Serializable;

public class MinString implements Serializable {

    private char []string = null;
       
    public MinString (String val)
    {

	string = val.toCharArray();
    }

    public String getStringValue()
    {
	String val = new String(string);
	return val;
    }

    public void setStringValue(String val)
    {
	string = val.toCharArray();
    }

}
