// Stand-in for the maker's JMX agent security library (com.adventnet.agent.security): the user name and password a client authenticates with.
package com.adventnet.agent.security;

import java.io.Serializable;

public class UserContext implements Serializable {

    private final String userName;
    private final String password;

    public UserContext(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
