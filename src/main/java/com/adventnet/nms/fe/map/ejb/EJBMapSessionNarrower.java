/*
 * Builds a local map-session object that forwards to a newly created remote session.
 */
package com.adventnet.nms.fe.map.ejb;

import com.adventnet.nms.fe.common.ejb.EJBCommonSessionNarrower;

import javax.naming.Context;

public class EJBMapSessionNarrower  extends EJBCommonSessionNarrower
{
	public Object getInstance()
	{
		try
		{
			Context camCtx=super.initialize(); 
		 	Object ref=camCtx.lookup("MapSessionBean");
			MapSessionHome home = (MapSessionHome)ref;
			MapSessionRemote remote = home.create();
			InterMapSessionBean bean = new InterMapSessionBean(remote);
			return bean;
		}
		catch(Exception err) 
		{
			// Any lookup, cast or create failure is printed and ends in a null return.
			err.printStackTrace();
		}
		return null;
	}
}
