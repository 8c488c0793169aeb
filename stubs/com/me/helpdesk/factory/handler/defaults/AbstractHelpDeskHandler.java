// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the base of a handler, holding its settings and factory.
package com.me.helpdesk.factory.handler.defaults;

import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.factory.interfaces.HelpDeskFactory;

public abstract class AbstractHelpDeskHandler {

    protected final HandlerConf handlerConf;
    protected final HelpDeskFactory hdFactory;

    protected AbstractHelpDeskHandler(HandlerConf handlerConf, HelpDeskFactory hdFactory) {
        this.handlerConf = handlerConf;
        this.hdFactory = hdFactory;
    }

    public HandlerConf getHandlerConf() {
        return handlerConf;
    }
}
