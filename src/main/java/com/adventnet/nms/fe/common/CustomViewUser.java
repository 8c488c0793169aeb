package com.adventnet.nms.fe.common;

import com.adventnet.nms.server.NmsTableModelEvent;

/**
 * The client side of a custom view on the front end: the update handler sends it each change of
 * the view's rows, a whole refreshed view, the notice that the view's objects were deleted, or
 * the reason a request failed.
 */
public interface CustomViewUser
{
	public void sendUpdate(NmsTableModelEvent event);

	/**
	 * viewData is a whole page that replaces the client's rows for viewId.
	 */
	public void sendBulkUpdate(String viewId, ViewData viewData);

	public void sendBulkDeleteNotification(String viewId, ViewData viewData);

	/** Tells the client that its request failed, with the reason. */
	public void sendErrorString(String errorString);
}
