/*
 * Looks up a key's display text with FormatUtil.getString. If that throws, it logs the message to
 * the logger named by the shared conf handler's getErrorLogger and returns the key unchanged.
 */
package com.adventnet.appmanager.server.framework.itomtpi;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.i18n.I18NUtil;

import java.util.logging.Logger;

public class APMI18NUtil implements I18NUtil {

	public String getString(Object key) {
		String output = null;
		try {
			output = FormatUtil.getString((String) key);
		} catch (Exception ex) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Translation issue - " + ex.getMessage());
			output = (String) key;
		}
		return output;
	}

}
