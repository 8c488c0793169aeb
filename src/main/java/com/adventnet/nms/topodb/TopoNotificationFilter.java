package com.adventnet.nms.topodb;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;

/**
 * A registration for topology notifications: the XML definition (APPLICATION with NOTIFICATION
 * Type, MO_PROP_TEST, USERCLASS and MO_PROPS elements) says which changes of which objects are
 * wanted and which properties are sent; the handler receives them. The topology store keeps the
 * registered filters.
 */
public class TopoNotificationFilter implements Serializable
{
	private XMLNode definition;
	/**
	 * May be remote; the registry refuses a filter without a handler and drops a filter whose
	 * handler throws during delivery.
	 */
	private TopoNotificationHandler handler;

	public TopoNotificationFilter(XMLNode definition, TopoNotificationHandler handler)
	{
		this.definition = definition;
		this.handler = handler;
	}

	public XMLNode getDefinition()
	{
		return definition;
	}

	public TopoNotificationHandler getHandler()
	{
		return handler;
	}
}
