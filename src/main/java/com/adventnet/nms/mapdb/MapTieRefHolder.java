/*
 * Wraps a map database operations object. On the first getTieRef call it creates a tie for it and
 * connects that tie to the process ORB; later calls return the cached tie.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.mapdb.corba._MapDB_CIOperations;
import com.adventnet.nms.mapdb.corba._MapDB_CITie;
import com.adventnet.nms.startnms.NmsCorbaMain;

public class MapTieRefHolder{
	
	_MapDB_CIOperations m_impl_object = null;

	public MapTieRefHolder(_MapDB_CIOperations obj){
		m_impl_object = obj;
	}

	private transient _MapDB_CITie m_tie_ref = null;
	public _MapDB_CITie getTieRef(){
		if( m_tie_ref == null ){
			m_tie_ref = new _MapDB_CITie( m_impl_object );
            NmsCorbaMain.getInstance().getOrb().connect( m_tie_ref );
		}
		return m_tie_ref;
	}
}
