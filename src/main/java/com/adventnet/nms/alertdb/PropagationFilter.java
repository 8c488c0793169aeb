package com.adventnet.nms.alertdb;

/**
 * A user's class named in conf/propagation.filters: FaultMgr hands it each alert severity that it
 * carries to a managed object (the MiniAlert holds the source and the severity the source is to
 * show), to carry it further (to containers, maps, other systems).
 */
public interface PropagationFilter
{
	/**
	 * miniAlert gives the source and the severity the source shows, along with the alert's own
	 * fields.
	 */
	public void applyPropagation(MiniAlert miniAlert);
}
