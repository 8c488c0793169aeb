// Stand-in for the maker's licence library (com.adventnet.tools.prevalent): holds no key, validates none, always refuses.
package com.adventnet.tools.prevalent;

import java.util.Vector;

/**
 * Reads the users a licence file is issued to. A licence file is only readable with the maker's
 * key, which this build does not hold, so no user is ever found.
 */
public class CMDClass {

    public Vector getUserList(String licenseFile) {
        LUtil.refuse("Reading the users of " + licenseFile);
        return new Vector();
    }
}
