// Stand-in for the maker's request-security library (com.adventnet.iam.security.SecurityRequestWrapper): the request as the security filter hands it on.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
