/*
 * TftpImpl that also implements CommonModuleAPI; NmsTftpServer wraps its TftpServer in one and
 * binds it as TftpAPI.
 */
package com.adventnet.nms.tftp;

import com.adventnet.nms.util.CommonModuleAPI;

import java.rmi.RemoteException;

class NmsTftpImpl extends TftpImpl implements CommonModuleAPI
{
    /**
     * constructor
     */
    public NmsTftpImpl( TftpServer tftpServer ) throws RemoteException
	{
        super(tftpServer);
    }
}
