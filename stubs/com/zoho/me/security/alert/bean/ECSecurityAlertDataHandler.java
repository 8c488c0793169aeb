// Stand-in for the maker's security-advisory client (com.zoho.me.security.alert): what the product supplies to the advisory subscription.
package com.zoho.me.security.alert.bean;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import com.zoho.me.security.alert.common.ec.AlertCommonECData;

public interface ECSecurityAlertDataHandler {

    AlertCommonECData getCommanData();

    boolean allowUserToUpdate(HttpServletRequest request);

    Properties getProxy();

    HashMap processData(HashMap<String, Object> dataMap);
}
