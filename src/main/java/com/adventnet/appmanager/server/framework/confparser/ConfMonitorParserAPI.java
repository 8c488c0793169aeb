package com.adventnet.appmanager.server.framework.confparser;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * A parsed monitor type definition (conf/CustomMonitors/*.xml, conf/PreCustomMonitors/*.xml), as
 * MonitorsAdder registers it.
 */
public interface ConfMonitorParserAPI {

	/**
	 * Fills what the getters return, so it must be called before them. A second call on
	 * ConfMonitorXMLParser appends to the lists of the first file but replaces the type
	 * description.
	 */
	public void loadConfiguration(File confFile) throws Exception;

	/**
	 * The type's own settings: MonitorName, Version, Category, Type, DisplayName, ShortName,
	 * Description, Image, DCType, DCClass, ArchivalTable, SetLargeDataType, ...
	 */
	public Properties getTypeDescription();

	/**
	 * The availability, health and response time attribute ids, in that order.
	 */
	public ArrayList getBaseAttributes();

	/**
	 * SCALARDELIMITER and the parallel lists SCALARNUMERIC{NAMES,IDS,DISPLAY,UNITS,SHORTNAMES,
	 * ARCHIVAL} and SCALARSTRING{NAMES,IDS,DISPLAY,SHORTNAMES}.
	 */
	public Map getScalarAttributes();

	/**
	 * One HashMap per table: NAME, PRIMARYCOLUMN, DELIMITER, ARCHIVALTABLE, AVAILABILITYID,
	 * HEALTHID, ... and the parallel lists NUMERIC{NAMES,IDS,DISNAMES,UNITS,SHORTNAMES,ARCHIVAL}
	 * and STRING{NAMES,IDS,DISNAMES,UNITS,SHORTNAMES}.
	 */
	public ArrayList getTableAttributes();

	/**
	 * One Properties per argument of the add-monitor form (Name, Type, ...).
	 */
	public ArrayList getDiscoveryArguments();

	/**
	 * Event attribute name -> Properties with NAME, ID and DISPLAY.
	 */
	public Map getEventAttributes();
}
