package com.adventnet.nms.store.relational;

import com.adventnet.nms.store.NmsStorageException;

import java.util.Hashtable;
import java.util.Vector;

/**
* This class is used to access the database and populate NMS specific tables.
*/

public class RelationalAlertFilter extends RelationalFaultFilter
{
      
	public RelationalAlertFilter(RelationalAPI relapi)
	{
		super(relapi);
	}

  /*---------------------------------------------------------------------------------------------------------
  RELATED TO ALERT FILTER
  ----------------------------------------------------------------------------------------------------------*/

	public void populateAlertFilterDB(Vector v) throws NmsStorageException
	{
		// "AF" selects the alert-filter rows within the shared filter tables.
		populateFilterDB("AF",v);
	}

	public void populateAlertFilterActionDB(Hashtable hashtable) throws NmsStorageException
	{
		// The same "AF" key as populateAlertFilterDB keeps the actions with their filters.
		populateFilterActionDB("AF",hashtable);
	}
        /*---------------------------------------------------------------------------------------------------------
                             RELATED TO ALERT FILTER ENDS
  ---------------------------------------------------------------------------------------------------------- */
}
