/*
 * Turns topology changes into fault events. Both genEvent variants build an InputEvent in the
 * "Topology" category, choose its group, severity and text from the managed object's type and
 * status, and pass it to the event API. genInputEvent sends an event built entirely from the
 * caller's values, with no topology lookup. The API handle is looked up lazily on first use, and
 * the topology database is taken from DBServer at construction or again on a later call if it was
 * null then.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.topodb.TopoToFaultIfc;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;

public class EventGenerator implements TopoToFaultIfc
{
	TopoDB dbase = null;
	EventAPI api = null;
	private boolean suppressInfoEvents = false;
	public EventGenerator()
	{
		dbase = DBServer.topodb;
	}
	transient boolean  firstTime = true;
	/**
	 * Looks up the registered API by name. If that yields null, api stays null, each generator
	 * method retries here on its next call, and events are dropped until then.
	 */
	void connectToEventMgr()
	{
		api = (EventAPI) NmsUtil.getAPI("EventAPI");
	}
	/**
	 * Status comes from the fault manager, not from the topology database held here.
	 */
	public int getStatus(String objectName)
	{
    return EventMgr.getFaultMgr().getStatus(objectName);
	}
	public void suppressInfoEvents(boolean choice)
	{
		this.suppressInfoEvents = choice;
	}
	/**
	 * Works from a name, so an object missing from the database still produces an event. Its text
	 * says the object was not found, unless the event name contains "Deleted", in which case the
	 * text and info severity are left unchanged.
	 */
	public void genEvent(String eventName, String objectName)
	{
		if(api==null)
			connectToEventMgr();
		if(eventName == null)
			return;
		if(objectName == null)
			return;
		// The database may not have existed when the constructor ran, so it is fetched again here;
		// while it is still missing, the event is skipped.
		if(dbase == null)
		{
			dbase = DBServer.topodb;
			if(dbase == null)
				return;
		}
		String groupName = objectName;
		ManagedObject
			aObject = null;
		String ownerName=null;
		String webNMS=null;
		// A lookup failure is only printed, and processing continues with aObject null, the same
		// path as a missing object.
		try
		{
			aObject = dbase.getByName(objectName);

			ownerName = dbase.getOwnerKey(objectName);

			// Interface objects are grouped under their parent node when found as an IpAddress;
			// otherwise the three-character prefix is stripped, so "IF-x" is grouped as "x".
			if(objectName.startsWith("IF-"))
			{
				if(aObject!=null)
				{
					if ( aObject instanceof IpAddress )
					{
						String  parentNodeName   =
							((IpAddress)aObject).getParentNode();
						groupName = parentNodeName;
					}
					else
					{
						groupName = objectName.substring(3);
					}
				}
				else
					groupName = objectName.substring(3);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		SeverityInfo
				si   =
				SeverityInfo.getInstance();
		SeverityIterator
				it   =
				si.getIterator();
		// The info severity is only a default. Below, the object's status replaces it, except for
		// "Added to Database" events or when no object is found.
		String
				severity   =
				si.getName( si.getInfo() );
		InputEvent
				evt2   =
				new InputEvent( "Topology",eventName,
				severity, objectName,
				groupName, objectName );
		evt2.setOwnerName( ownerName );

		if(aObject!=null)
		{
			webNMS=aObject.getWebNMS();
		}
		if(webNMS!=null){
			evt2.setWebNMS(webNMS);
		}

		try
		{
			if(aObject==null)
			{
				if(eventName.indexOf("But no interface is defined for")!=-1)
				{
					evt2.setText(objectName+" : "+evt2.getText());
					// Moves to the highest criticality, then steps three levels below it; a
					// missing object is reported at that severity, not at info.
					it.moveToHighest();
					evt2.setSeverity(it.getPreviousCriticality(3));
				}
				else if(eventName.indexOf("Deleted")==-1)
				{
					// Both values are wrapped as strings, so a null text becomes "null" rather
					// than breaking the format.
					Object [] args = {""+objectName,""+NmsUtil.GetString(evt2.getText()) };
					evt2.setText(MessageFormat.format(
							NmsUtil.GetString( "Cannot find object in DB.{0}:{1} " ),
							args ));
					it.moveToHighest();
					evt2.setSeverity(it.getPreviousCriticality(3));
				}
			}
			else
			{
				if(eventName.indexOf("Added to Database") == -1)
				evt2.setSeverity(aObject.getStatus());
				// For a status update, the text depends on the object type and on whether its
				// status counts as clear; other types just use the localized event name.
				if(eventName.equals("Status Update"))
				{
					if(aObject instanceof Node)
					{
							if(!si.isClear(aObject.getStatus()))
							{
								evt2.setText(NmsUtil.GetString("Node failure.  This probably means one or more interfaces have failed."));
							}
							else
							{
								evt2.setText(NmsUtil.GetString("Node clear.  No failures on this node."));
							}
							evt2.setGroupName(groupName);
					}
					else if(aObject instanceof Network)
					{
							if(!si.isClear(aObject.getStatus()))
							{
								evt2.setText(NmsUtil.GetString("At least one node on this net is in failure state."));
							}
							else
							{
								evt2.setText(NmsUtil.GetString("Network clear.  No nodes failed on this net."));
							}
					}
					else if(aObject instanceof IpAddress)
					{
							if(!si.isClear(aObject.getStatus()))
							{
								evt2.setText(NmsUtil.GetString("Interface failure.  Status poll failed."));
							}
							else
							{
								evt2.setText(NmsUtil.GetString("Interface clear.  "));
							}
							evt2.setGroupName(groupName);
					}
					else
					{
						evt2.setText(NmsUtil.GetString(eventName));
					}
				}
				else if (eventName.equals(".put"))
				{
					// A ".put" event always carries unknown severity, overriding the object's
					// status set above.
					evt2.setSeverity(si.getUnknown());
					evt2.setText(NmsUtil.GetString(eventName));
				}
				else
				{
					evt2.setText(NmsUtil.GetString(eventName));
				}
			}

      if(webNMS!=null){
        evt2.setWebNMS(webNMS);
      }
			// When no API could be obtained, the event is silently discarded.
			if ( api!=null )
			{
				api.addEvent(evt2);
			}
		}
		catch(Exception e)
		{

			// Send failures are logged to the user log at level 3 and to the error log, but are
			// not rethrown.
			NmsLogMgr.TOPOUSER.log("Connecting to Event Manager.  Remote exception: "+e.getMessage(),3);
			NmsLogMgr.TOPOERR.fail("" , e );
		}
	}
	/**
	 * Takes the object directly, so there is no database lookup and no missing-object path. The
	 * owner comes from the object itself, and events naming "DHCP" also keep the info severity.
	 */
	public void genEvent(String eventName, ManagedObject aObject)
	{
		if(api==null)
			connectToEventMgr();

		if(eventName == null)
			return;
		if(aObject == null)
			return;

		String ownerName = aObject.getOwnerName();


		String groupName = aObject.getName();
		// Uses the same "IF-" grouping rule as the name-based variant above.
		if(aObject.getName().startsWith("IF-"))
		{
			if( aObject instanceof IpAddress )
			{
				String  parentNodeName   =
						((IpAddress) aObject).getParentNode();
				groupName = parentNodeName;
			}
			else
			{
				groupName = aObject.getName().substring(3);
			}
		}

		SeverityInfo
				si   =
				SeverityInfo.getInstance();
		si.getIterator();

		String
				severity   =
				si.getName( si.getInfo() );
		InputEvent
				evt2   =
				new InputEvent( "Topology", eventName,
				severity, aObject.getName(),
                                groupName, aObject.getName());
		evt2.setOwnerName( ownerName );

		try
		{
			// Both markers are matched anywhere in the name, so any event name containing either
			// phrase keeps the default info severity.
			if(eventName.indexOf("Added to Database") == -1 && eventName.indexOf("DHCP") == -1)
				evt2.setSeverity(aObject.getStatus());

			if(eventName.equals("Status Update"))
			{
				if(aObject instanceof Node)
				{
					if(!si.isClear(aObject.getStatus()))
					{
						evt2.setText(NmsUtil.GetString("Node failure.  This probably means one or more interfaces have failed."));
					}
					else
					{
						evt2.setText(NmsUtil.GetString("Node clear.  No failures on this node."));
					}
					evt2.setGroupName(groupName);
				}
				else if(aObject instanceof Network)
				{
					if(!si.isClear(aObject.getStatus()))
					{
						evt2.setText(NmsUtil.GetString("At least one node on this net is in failure state."));
					}
					else
					{
						evt2.setText(NmsUtil.GetString("Network clear.  No nodes failed on this net."));
					}
				}
				else if(aObject instanceof IpAddress)
				{
					if(!si.isClear(aObject.getStatus()))
					{
						evt2.setText(NmsUtil.GetString("Interface failure.  Status poll failed."));
					}
					else
					{
						evt2.setText(NmsUtil.GetString("Interface clear.  "));
					}
					evt2.setGroupName(groupName);
				}
				else
				{
					evt2.setText(NmsUtil.GetString(eventName));
				}
			}
			else if (eventName.equals(".put"))
			{
				evt2.setSeverity(si.getUnknown());
				evt2.setText(NmsUtil.GetString(eventName));
			}
			else
			{
				evt2.setText(NmsUtil.GetString(eventName));
			}

			if(eventName.indexOf("DHCP ") == -1)
			{
			}

			String webNMS=null;
			if(aObject!=null)
				webNMS=aObject.getWebNMS();
			if(webNMS!=null)
				evt2.setWebNMS(webNMS);


			if ( api!=null )
			{
				api.addEvent(evt2);
			}

		}
		catch(Exception e)
		{
			NmsLogMgr.TOPOUSER.log("Connecting to Event Manager.  Remote exception: "+e.getMessage(),3);
			NmsLogMgr.TOPOERR.fail("" , e );
		}
	}
	/**
	 * The caller supplies every field. webNMS goes to the constructor and is set again only when
	 * it is not blank. Any send failure is swallowed without logging.
	 */
	public void genInputEvent( String category,
				   String facility,
				   String severity,
				   String objectName,
				   String groupName,
				   String text,
				   String webNMS)
{
	if(api==null)
		connectToEventMgr();

	InputEvent evt2 = new InputEvent( category,facility,
				severity, objectName,
				groupName, text,webNMS );
	if(webNMS!=null && !webNMS.trim().equals("")){
		evt2.setWebNMS(webNMS);
	}
	try{
		if ( api!=null ){
			api.addEvent(evt2);
		}
	}catch(Exception e){
		//ignore
	}
}
}
