/*
 * Lazily wraps a ManagedObject operations implementation in a CORBA tie and connects that tie to
 * the server ORB the first time it is requested.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.topodb.corba._ManagedObject_CIOperations;
import com.adventnet.nms.topodb.corba._ManagedObject_CITie;

public  class ManagedObjectTieRefHolder {

	_ManagedObject_CIOperations m_impl_object = null;

	public ManagedObjectTieRefHolder (_ManagedObject_CIOperations obj) {
		this.m_impl_object = obj;
	}

	/**
	 * Transient, so a deserialized holder rebuilds and reconnects the tie on its next getTieRef
	 * call.
	 */
	private transient _ManagedObject_CITie m_tie_ref = null;

	public _ManagedObject_CITie getTieRef () {
		if ( m_tie_ref == null) {
			m_tie_ref = new _ManagedObject_CITie (m_impl_object);
			// Registering the tie with the ORB lets it serve remote calls; this happens only when
			// the tie is first created.
			NmsCorbaMain.getInstance().getOrb().connect((org.omg.CORBA.Object)m_tie_ref) ;
		}
		return m_tie_ref;
	}
}
