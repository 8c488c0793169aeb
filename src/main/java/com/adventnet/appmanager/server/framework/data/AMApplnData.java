package com.adventnet.appmanager.server.framework.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Base for collected application data that must supply its own id, availability id and attribute
 * map, and fill a prepared statement.
 */
public abstract class AMApplnData extends ApplnData {

	/**
	 * Every subclass shares this fixed availability value; it is final, so it cannot be changed
	 * per instance.
	 */
	protected final String availability = "1";
	public abstract int getID();
	public abstract void setPreparedStatement(PreparedStatement pstmt);

	public abstract int getAvailabilityId();

	public abstract Map getAttributeValueMap();

}
