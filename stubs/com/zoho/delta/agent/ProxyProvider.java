// Stand-in for the maker's emergency-patch agent (com.zoho.delta.agent): the proxy the product wants the agent to use.
package com.zoho.delta.agent;

import com.zoho.tools.util.ProxyProperties;

public interface ProxyProvider {

    ProxyProperties getProxyProperties();
}
