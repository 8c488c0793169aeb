package com.adventnet.nms.fe.event;

import com.adventnet.nms.db.SQLEventUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.utils.CustomViewUtility;

import java.sql.Connection;

/**
 * The custom views of the events module, on the Event table of the EventDB module (user
 * properties in EVENTUSERPROPS).
 */
public class EventCustomViewUtility extends CustomViewUtility
{
	public EventCustomViewUtility(Connection conn)
	{
		super("Events", conn); //NO I18N
		// Set after super returns. userPropertyTable must be set before queryGen, because queryGen
		// is built from it.
		sqlUtil = new SQLEventUtility(conn);
		userPropertyTable = "EVENTUSERPROPS"; //NO I18N
		queryGen = new SQLQueryGenerator(conn, "EventDB", "Event", userPropertyTable); //NO I18N
	}

	protected TableColumn[] getDefaultColumns()
	{
		// The columns of an Events view when none are given; each has its name as heading and
		// width 100.
		TableColumn[] cols = {new TableColumn("severity"), new TableColumn("time"), new TableColumn("source"), new TableColumn("text"), new TableColumn("category")}; //NO I18N
		return cols;
	}
}
