package com.calvodex.appmanager.oraclecloud.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one page of an object listing along with the marker for the next page.
 */
public class ListObjects {

    /**
     * A null marker means no further page was given; a caller passes a non-null value back to
     * fetch the next page.
     */
    private String nextStartWith;
    /**
     * Starts as an empty list, so reading it is null-safe until setObjects is given null.
     */
    List<ObjectDetails> objects = new ArrayList<ObjectDetails>();

    /**
     * @return the nextStartWith
     */
    public String getNextStartWith() {
        return nextStartWith;
    }

    /**
     * @param nextStartWith the nextStartWith to set
     */
    public void setNextStartWith(String nextStartWith) {
        this.nextStartWith = nextStartWith;
    }

    /**
     * @return the objects
     */
    public List<ObjectDetails> getObjects() {
        return objects;
    }

    /**
     * @param objects the objects to set
     */
    public void setObjects(List<ObjectDetails> objects) {
        this.objects = objects;
    }
	
}
