// Stand-in for the maker's web application firewall agent (com.zoho.security): the agent, which is not part of this build and so is never initialised.
package com.zoho.security.agent;

import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.captcha.CaptchaManager;

public class AgentBroker {

    public static boolean isInstanceInitialised() {
        return false;
    }

    public static AgentBroker getInstance() throws WAFAgentException {
        throw new WAFAgentException("The firewall agent is not initialised");
    }

    public CaptchaManager getCaptchaManager() {
        return null;
    }
}
