package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.NetOperations;
import com.adventnet.nms.netwatch.NetWatcher;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.WatchUtil;

/**
 * Implementation of <codE>NetOperations</codE> interface which provides
 * methods to get information about a net.
 *
 * @see com.adventnet.nms.netwatch.NetOperations
 */
public  class NetOperationsImpl implements NetOperations {

    /**
     * Overrides isInNetwork method in <codE>NetOperations</codE> interface.
     * Checks whether a particular IP address exists in the network and
     * is not part of any of its sub-nets.
     *
     * @param ip the address whose presence has to be verified
     * @param nw the network which has to be verified
     */
    public boolean isInNetwork(String ip, NetWatcher nw){
        // Returns false when the address is outside the watcher's net, and also when that net
        // or the address falls inside one of the stored network's subnets.
        boolean ret = false;
        if(!NetWatchUtil.inNet(ip, nw.getNet(), nw.getNetmask(), nw.getDomainName())){
            return ret;
        }
        Network network = null;
        try{
           // If the lookup fails the address is treated as belonging to the network.
           network =  DBServer.topodb.getNet(nw.getNet());
        }catch(Exception ee){
            ret = true;
            return ret;
        }
        if(network != null){
            // Relies on subNets and subNetMasks being parallel lists of equal length; a shorter
            // mask list throws here.
            for(int i=0;i<network.getSubNets().size();i++){
                // Tests whether the watched net itself or the address lies in a subnet, so the
                // address belongs to that subnet instead.
                if(NetWatchUtil.inNet(nw.getNet(), (String)network.getSubNets().elementAt(i), (String)network.getSubNetMasks().elementAt(i), network.getDomainName())
                   || NetWatchUtil.inNet(ip, (String)network.getSubNets().elementAt(i), (String)network.getSubNetMasks().elementAt(i), network.getDomainName())){
                    return ret;
                }
            }
            ret = true;
        }
        else{
            ret = true;
        }
        return ret;
    }

    /**
     * Overrides isInRange method in <codE>NetOperations</codE> interface.
     * Verifies whether the given IP address exists in the given <code>NetWatcher</code> object.
     *
     * @param ip the address for which the presence has to be verified
     * @param nw the netwatcher in which the address has to be verified
     */
    public boolean isInRange(String ip, NetWatcher nw){
        boolean retValue = false;
		// The domain name is stripped from the net before the range check.
		String net = NetWatchUtil.truncateDomainName(nw.getNet(), nw.getDomainName());
        if(nw.getDiscoveryAPI().inDiscoveryRange(ip, net, nw.getNetmask())){
            retValue = true;
        }
        return retValue;
    }

    /**
     * Overrides isBroadcastAddr method in <codE>NetOperations</codE> interface.
     * Verifies whether the given IP address is a broadcast address or not.
     *
     * @param ip the address to be checked
     */
    public boolean isBroadcastAddr(String ip){
        boolean retValue = false;
        if ((WatchUtil.getAddrLong(ip) & WatchUtil.getAddrLong("0.0.0.255")) == 255L)
            retValue = true;
        return retValue;
    }
}
