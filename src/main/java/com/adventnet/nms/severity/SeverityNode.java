package com.adventnet.nms.severity;

import com.adventnet.nms.util.XMLNode;

/**
 * One element of the severity tree that XMLDataReader builds from the severity conf file; its
 * attributes (ID, SEV-VALUE, NO-CRITICALITY, ...) are read by SeverityInfo.
 */
public class SeverityNode extends XMLNode
{
	/**
	 * Adds nothing to XMLNode; it only gives severity elements their own type.
	 */
	public SeverityNode()
	{
		super();
	}
}
