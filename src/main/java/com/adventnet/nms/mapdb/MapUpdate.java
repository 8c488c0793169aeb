/*
 * Polls the map manager's update queue about once a second on the shared scheduler. Pending
 * instructions are drained and each is sent on the MAP_UPDATE channel, serialized as its code, map
 * name, type and the instruction object. Each run schedules the next one, so the constructor's
 * schedule call starts the repeating chain.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

/**
 * This class sends the queued map updates, rescheduling itself on the scheduler.
 * 
 */
class MapUpdate implements Runnable
{
	private MapManager mgr;
	int POLL_FREQ = 1000;

	public MapUpdate(MapManager mgr)
	{
		this.mgr=mgr;
		schedule();
	}

	void schedule()
	{
		Date d1 = new Date();
		Date d2= new Date(d1.getTime()+POLL_FREQ);
		NmsUtil.scheduler.scheduleTask(this,d2);
	}


	public void run()
	{
		try {

			int qSize = mgr.mapcc.queuesize();
			if (qSize >0) {
				informTheSessions(qSize);
			}
		}catch (Exception e) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception while sending map updates ")+e,e);
		}
		// Rescheduling sits outside the try, so polling carries on even after a failed run.
		schedule();
	}

	int thresh = 10;

	//dequeue the pending updates and send each of them
	private void informTheSessions(int qSize)
	{
		Vector v = new Vector();
		// Below the threshold of 10, exactly qSize items are dequeued one by one; for example,
		// qSize 4 takes 4. At 10 or more, deQSomeElements decides how many are taken, and whatever
		// is left waits for a later tick.
		if (qSize < thresh){
			for (int quantity = 0;quantity < qSize; quantity++){
				v.addElement(mgr.mapcc.deQFirstElement());
			}
		}
		else {
			v = mgr.mapcc.deQSomeElements();
		}
		for (int index = 0 ;index < v.size(); index++){
			inform((Instruction)v.elementAt(index));
		}

	}

	//send the instruction
	private synchronized void inform(Instruction ins)
	{
		String map = (String) ins.getParameter("map");

		int code =ins.getCode();
		String type =ins.getType();

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream( );
			ObjectOutputStream dos = new ObjectOutputStream( bout );

			// Written in the order code, map, type, object; anything reading these bytes must read
			// them in the same order.
			dos.writeInt(code);
			dos.writeUTF(map);
			dos.writeUTF(type);
			dos.writeObject(ins);

			dos.flush();
			dos.close();

			UpdateMaintainer.send("MAP_UPDATE", "MAP_UPDATE", bout.toByteArray());

		}catch (Exception e){
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception while sending map updates ")+e,e);
		}

	}
}
