/*
 * Connection failure that may carry a wrapped cause. When a cause is set, getMessage returns the
 * cause's message, or the cause's toString when that message is null.
 */
package com.adventnet.adaptors.clients.jboss;

import java.net.ConnectException;

public class JBossConnectException extends ConnectException{

	private Throwable e = null;

	public JBossConnectException(String message){
		super(message);
	}
	public JBossConnectException(){
		super();
	}

    public JBossConnectException(Throwable e){
        this.e = e;
    }
	public Throwable getTargetException(){
		return e;
	}
	
	@Override
	public String getMessage(){
		if(e == null)
			return super.getMessage();
        String message = e.getMessage();
		if(message == null)
			return e.toString();
		else
			return e.getMessage();
	}
}
