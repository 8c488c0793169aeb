package com.adventnet.nms.topodb;

/**
 * A discovery filter (a className of conf/discovery.filters): each object discovery finds passes
 * through the filters before it is added. A filter may change the object, hand back another one,
 * or return null when the object is not to be added (for instance because the filter added the
 * objects that stand for it itself).
 */
public interface FoundFilter
{
	/**
	 * The returned object goes to the next filter. null stops the chain, and the object is not
	 * added.
	 */
	public ManagedObject filterObject(ManagedObject obj, TopoAPI topoapi);
}
