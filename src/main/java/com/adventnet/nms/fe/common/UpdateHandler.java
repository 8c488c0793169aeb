package com.adventnet.nms.fe.common;

import java.util.Properties;
import java.util.Vector;

/**
 * Takes the back end's changes of a module's objects (custom view updates) for one client view:
 * a message (add, delete, update, ...) or several, with the names of the objects concerned and,
 * where known, their properties.
 */
public interface UpdateHandler
{
	/**
	 * The forms without properties serve changes whose properties are not known.
	 */
	public void update(String message, Vector changedObjectNames);

	public void update(String message, Vector changedObjectNames, Vector objectProps);

	public void update(Vector types, Vector objectNames);

	public void update(String message, String objectName);

	public void update(String message, String objectName, Properties objectProps);

	/**
	 * The only form that takes both old and new properties.
	 */
	public void update(Vector messages, Vector objectNames, Vector oldProps, Vector newProps);
}
