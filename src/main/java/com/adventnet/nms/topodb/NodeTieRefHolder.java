/*
 * Wraps a Node operations implementation and builds its CORBA tie on first request, connecting it
 * to the ORB once.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.topodb.corba._Node_CIOperations;
import com.adventnet.nms.topodb.corba._Node_CITie;

/**
 * Holds a lazily created CORBA tie reference for a Node implementation.
 */

public class NodeTieRefHolder {
    _Node_CIOperations m_impl_object = null;

    public NodeTieRefHolder (_Node_CIOperations impl){
	m_impl_object = impl;
    }

    /**
     * Transient, so after deserialization it is null and the next call connects a new tie.
     */
    private transient _Node_CITie m_tie_ref = null;

    public _Node_CITie getTieRef(){
	if (m_tie_ref == null){
	    m_tie_ref = new _Node_CITie (m_impl_object);
	    NmsCorbaMain.getInstance ().getOrb ().connect (m_tie_ref);
	} 
	return m_tie_ref;
    }
}
