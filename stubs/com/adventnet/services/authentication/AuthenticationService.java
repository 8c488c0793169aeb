// Stand-in for the maker's JMX agent authentication service (com.adventnet.services.authentication): the name of its MBean.
package com.adventnet.services.authentication;

public class AuthenticationService {

    /** The ObjectName of the agent's authentication MBean (operation "authenticate"). */
    public static final String objectName = "Services:type=AuthenticationService";
}
