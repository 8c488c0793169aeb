package com.adventnet.nms.poll.corba;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Observer that is told when a polling unit is added, deleted or modified.
 */
public interface PollUnitObserver_CI extends org.omg.CORBA.Object, IDLEntity {
    /**
     * Called when a polling unit is added, deleted or modified
     */
    void update_CT(int transType, PolledData_CI polledData) ;


}
