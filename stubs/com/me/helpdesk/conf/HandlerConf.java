// Stand-in for the maker's help-desk connector library (com.me.helpdesk): the settings a handler class is configured with.
package com.me.helpdesk.conf;

public class HandlerConf {
}
