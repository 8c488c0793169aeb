package com.adventnet.nms.poll.corba;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Callback that receives the values a poll collects. Numeric values and String values arrive
 * through separate methods.
 */
public interface PollObserver_CI extends org.omg.CORBA.Object, IDLEntity {
    /**
     * The method that is called when a poll request collects data 
     */
    void dataUpdate_CT(String pollKey, long time, long val) ;

    /**
     * The method that is called when a poll request collects data ( the values will be of type String )
     */
    void dataUpdate_forString(String pollKey, long time, String val) ;


}
