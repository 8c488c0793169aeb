// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the configured help-desk connector. No connector ships here, so asking for it reports a HelpDeskException.
package com.me.helpdesk.parser;

import com.me.helpdesk.exception.HelpDeskException;
import com.me.helpdesk.interfaces.HelpDesk;

public class HelpDeskConfParser {

    public static HelpDesk getHelpDesk() throws HelpDeskException {
        throw new HelpDeskException("No help-desk connector is installed");
    }
}
