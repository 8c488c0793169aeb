package com.adventnet.nms.poll;

import java.util.Vector;

/** A user class ("dataHandler" of nmsInterfaces.conf) that answers instance requests of MultiplePolledData itself. */
public interface DataRequestHandler
{
	/**
	 * getInstances is meant for a MultiplePolledData this handler accepts.
	 */
	public boolean canHandleRequest(MultiplePolledData mpd);

	public Vector getInstances(MultiplePolledData mpd);
}
