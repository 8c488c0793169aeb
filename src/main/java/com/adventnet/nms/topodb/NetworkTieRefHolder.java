/*
 * Lazily wraps a Network operations implementation in a CORBA tie and connects it to the server
 * ORB once, on the first getTieRef call.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.topodb.corba._Network_CIOperations;
import com.adventnet.nms.topodb.corba._Network_CITie;

public  class NetworkTieRefHolder {

	_Network_CIOperations m_impl_object = null;

	public NetworkTieRefHolder (_Network_CIOperations obj) {
		this.m_impl_object = obj;
	}

	/**
	 * Transient, so after deserialization the tie is rebuilt and reconnected on demand.
	 */
	private transient _Network_CITie m_tie_ref = null;

	public _Network_CITie getTieRef () {
		if ( m_tie_ref == null) {
			m_tie_ref = new _Network_CITie (m_impl_object);
			NmsCorbaMain.getInstance().getOrb().connect((org.omg.CORBA.Object)m_tie_ref) ;
		}
		return m_tie_ref;
	}
}
