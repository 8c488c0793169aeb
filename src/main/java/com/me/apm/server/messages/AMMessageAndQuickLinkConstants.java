/*
 * Holds constants shared by the message and quick-link code: a message folder under the working
 * directory's conf folder, the two group names, and three XML file names for each kind.
 */
package com.me.apm.server.messages;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AMMessageAndQuickLinkConstants {
     
    public static String amMsgHome = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "messages";
        
    public static final String MESSAGE_GROUP = "MESSAGE-GROUP";
    
    public static final String QUICKLINKS_GROUP = "QUICK-LINKS-GROUP";
    
    public static final List<String> MSGFILES_LIST = Arrays.asList("messages-apm-common.xml", "messages-apm-conf.xml", "messages-apm-preconf.xml");
    
    public static final List<String> QUICKLINKFILES_LIST = Arrays.asList("quicklink-common.xml", "quicklink-apm-conf.xml", "quicklink-apm-preconf.xml");
    
}
