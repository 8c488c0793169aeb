/*
 * Opens the web server and SSL ports in the host firewall through PortCheckApiHandler, running as
 * a Callable.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.netflow.utils.FirewallConstants;
import com.adventnet.netflow.utils.PortCheckApiHandler;

import java.util.concurrent.Callable;

class FirewallModifier implements Callable<Boolean> {
   @Override
   public Boolean call() throws Exception {
      PortCheckApiHandler firewallHandler = PortCheckApiHandler.getInstance();
      if (firewallHandler != null) {
         // Both ports go in one comma-joined string under the rule name "APM_IN_Allow", as TCP
         // inbound.
         firewallHandler.addFireWallPort("APM_IN_Allow", AMAutomaticPortChanger.getwebserverport() + "," + AMAutomaticPortChanger.getsslport(), "APM_IN", FirewallConstants.Protocol.TCP.toString(), FirewallConstants.Action.Block.toString(), FirewallConstants.Action.Allow.toString(), FirewallConstants.ConnectionDirection.IN.toString(), false);
      }
      // Returns TRUE even when no handler instance is available.
      return Boolean.TRUE;
   }
}
