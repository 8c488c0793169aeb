// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): fetching the subscribers' verification states from the advisory service, which this build cannot reach.
package com.zoho.me.security.alert.common.prdimp;

public class ScheduleTasks {

    public void fetchEmailVerificationStatus() {
    }
}
