/*
 * Serializable holder for one mutable int, built from an int or from a trimmed decimal string that
 * Integer.parseInt must accept.
 */
package com.adventnet.nms.eventdb;

import java.io.Serializable;

public class MinInteger implements Serializable {

    private int intVal = 0;

    public MinInteger (int val)
    {
	intVal = val;
    }

    public MinInteger (String val)
    {
	intVal = Integer.parseInt(val.trim());

    }

    public int getIntValue()
    {
	return intVal;
    }

    public void setIntValue(int val)
    {
	intVal = val;
    }
}
