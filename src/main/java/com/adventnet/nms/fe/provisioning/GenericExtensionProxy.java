/*
 * Wraps an ExtensionAPI in the generic provisioning proxy and adds getRemoteMO, which wraps each
 * returned RemoteMO in a RemoteMOProxyImpl, so remote callers get that proxy rather than the raw
 * object.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.provisioning.ext.ExtensionAPI;
import com.adventnet.nms.provisioning.ext.RemoteMO;

import java.rmi.RemoteException;

public class GenericExtensionProxy extends ProvisioningAPIProxyImpl
    implements ExtensionAPI
{
    private ExtensionAPI genExt;

    public GenericExtensionProxy(ExtensionAPI ext)
        throws RemoteException{
        super(ext);
        genExt = ext;
    }

    public RemoteMO getRemoteMO( String resourceId )
        throws RemoteException
    {
        return ( new RemoteMOProxyImpl(genExt.getRemoteMO( resourceId )) );
    }
}
