/*
 * Lets the TPI Slack library resolve its message keys through the product's FormatUtil lookup.
 */
package com.me.apm.actions.api.v3.service;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.i18n.I18NUtil;

public class TPISlackI18NUtil implements I18NUtil {
    
    public String getString(Object slackErrorKey) {
        return FormatUtil.getString((String)slackErrorKey);
    }

}
