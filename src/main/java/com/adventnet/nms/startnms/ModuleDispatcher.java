/*
 * Queues incoming byte payloads and hands them one at a time, through the shared scheduler, to the
 * session connection's receive method. addTask stores each payload's ids keyed by the array
 * itself, enqueues it and schedules one run. If receive returns false, the payload is sent out
 * through the client socket. The processing flag, checked under syncObj, keeps runs from
 * overlapping.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.util.Queue;

import java.util.Hashtable;

class ModuleDispatcher implements Runnable {
	private SocketSessionConnectionFE soc;
	private Queue dataQueue;
	/**
	 * byte[] uses identity equality, so a lookup finds an entry only with the very array instance
	 * that was enqueued.
	 */
	private Hashtable dataList = new Hashtable();
	/**
	 * This zero-length array serves only as a lock object.
	 */
	private byte[] syncObj = new byte[0];
	private boolean processing = false;

	ModuleDispatcher(SocketSessionConnectionFE sc) {
		soc = sc;
		this.dataQueue = new Queue();
	}

	public void addTask(byte[] data, String uniqueId, String sessionId,String req_type) {
		ModuleData md = new ModuleData(uniqueId, sessionId, req_type);
		dataList.put(data, md);
		this.dataQueue.enQ(data);
		// One run is scheduled per task, so every queued payload gets its own pass.
		NmsUtil.scheduler.scheduleTask(this, System.currentTimeMillis());
	}

	public void run() {
		synchronized (syncObj) {
			if (processing) {
				// A run that finds another in progress reschedules itself 100 ms later instead of
				// blocking, so its payload is still handled.
				NmsUtil.scheduler.scheduleTask(this, System.currentTimeMillis()+ 100);
				return;
			}
			processing = true;
		}
		try {
			// Each run takes only the first queued payload; the others are handled by their own
			// scheduled runs.
			byte b[] = (byte[]) dataQueue.deQFirstElement();
			if(b != null) {
				ModuleData data = (ModuleData)dataList.remove(b);
				String uniqueId =  data.getUniqueID();
				boolean resp = soc.receive(uniqueId,b);
				//Send the Response to the client
				if(!resp) {
					String sessId  = data.getSessionID();
					String reqType = data.getRequestType();
					(PureServerUtilsFE.clientSocketFE).send(reqType,uniqueId+"+"+sessId, b);
				}
			}
		} finally {
			// The flag is cleared in finally, so an exception from receive does not block later
			// runs.
			processing = false;
		}
	}

	public void stopTask() {
		// This only clears the busy flag; it neither empties the queue nor cancels runs already
		// scheduled.
		processing = false;
	}

	class ModuleData {
		private byte[] data = null;
		private String uniqueId = null;
		private String sessionId = null;
		private String req_type = null;

		public ModuleData(String uniqueId, String sessionId, String req_type) {
			setUniqueID(uniqueId);
			setSessionID(sessionId);
			setRequestType(req_type);
		}

		private void setUniqueID(String uid) {
			this.uniqueId = uid;
		}

		private void setSessionID(String sid) {
			this.sessionId = sid;
		}

		private void setRequestType(String rtype) {
			this.req_type = rtype;
		}


		String getUniqueID() {
			return this.uniqueId;
		}

		String getSessionID() {
			return this.sessionId;
		}

		String getRequestType() {
			return this.req_type;
		}
	}
}
