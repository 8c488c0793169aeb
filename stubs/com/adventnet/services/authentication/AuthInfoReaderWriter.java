// Stand-in for the maker's JMX agent authentication service (com.adventnet.services.authentication): the salt of a user's stored password.
package com.adventnet.services.authentication;

public class AuthInfoReaderWriter {

    /** The salt the agent keeps for the user's password digest: here the user name itself. */
    public static String getSalt(String userName) {
        return userName;
    }
}
