/*
 * Runnable that decodes collected poll data with the shared static decoder, if one is set, and
 * saves it through comapi, logging any exception. When psch is set, construction also queues the
 * instance on psch.storeDataVector.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;

public class StoreData implements Runnable
{
        private CollectedInfo colinfo = null;
	static DataDecoder decoder = null;

	static PollNameScheduler psch = null;
	static CommonMgrInterface comapi = null;

        public void run()
        {
		try 
		{
			if(colinfo != null)
			{
				if (decoder != null)
				{
					// The decoded result replaces the original before it is saved.
					colinfo = decoder.decode(colinfo); 
				}

				comapi.saveData(colinfo);
			}
		}
		catch( Exception e )
		{
			NmsLogMgr.POLLERR.fail( e.getMessage(), e );
		}
        }
        public StoreData(CollectedInfo colinfo)
        {
                this.colinfo = colinfo;
		if (psch != null)
                	psch.storeDataVector.addElement(this);
        }
}
