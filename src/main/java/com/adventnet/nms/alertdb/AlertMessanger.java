package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Observer;

/**
 * Passes what FaultMgr's Notifier (notifi) gives out to one AlertListener: the actions taken on
 * alerts (AlertActionInformer) to listenAlert, the alert changes as XML nodes to update.
 */
public class AlertMessanger implements Observer
{
	private final AlertListener listener;

	public AlertMessanger(AlertListener listener)
	{
		this.listener = listener;
	}

	public AlertListener getAlertListener()
	{
		return listener;
	}

	@Override
	public void update(Observable obs, Object arg)
	{
		try
		{
			// Arguments of any other type are ignored.
			if (arg instanceof AlertActionInformer)
			{
				listener.listenAlert((AlertActionInformer) arg);
			}
			else if (arg instanceof XMLNode)
			{
				listener.update((XMLNode) arg);
			}
		}
		catch (RemoteException re)
		{
			// An unreachable listener is removed from the observable, so it gets no later notices.
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Remote alert listener not reachable, removed:") + re, re); // No I18N
			obs.deleteObserver(this);
		}
	}
}
