/*
 * Removes an item from listmenus/nodemenu.xml under the service home through MenuFileUpdater.
 * updateChanges creates a listmenus folder under parentDir and finds the first MENU child of
 * parentNode with action "remove". It passes that child to removeMenuItem along with the source
 * path, the source File and a same-named destination in the new folder. The result is returned, or
 * false when no such child exists or any exception occurs.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;

public class ListNodeMenuUpdater implements ConfChanges {
        MenuFileUpdater mfu = null;

        public ListNodeMenuUpdater() {
                mfu = new MenuFileUpdater();
        }

        public boolean updateChanges(XMLNode parentNode, String nmsServiceHome, File parentDir) {
                String menuConfFileName = nmsServiceHome+File.separator+"listmenus"+File.separator+"nodemenu.xml";
                File menuFile = new File(menuConfFileName);
                // The folder is created up front, before the MENU children are checked.
                File menuDir = new File(parentDir.toString() + File.separator + "listmenus" );
                if(!menuDir.exists()) {
                        menuDir.mkdirs();
                }
                String destFileName = menuDir.toString() + File.separator + "nodemenu.xml";
                File destFile  = new File(destFileName);
                try {
                        for( Enumeration e = parentNode.getChildNodes().elements(); e.hasMoreElements(); )  {
                                XMLNode optionNode = (XMLNode)e.nextElement();
                                // Trimming lets an element name padded with whitespace still count
                                // as MENU.
                                if ( optionNode.getNodeName().trim().equals("MENU") ) {
                                        if( optionNode.getAttribute("action").equals("remove") ) {
                                                // Only the first matching request is handled,
                                                // because the loop ends here.
                                                return mfu.removeMenuItem(optionNode,menuConfFileName,menuFile,destFile);
                                        }
                                }
                        }
                        return false;
                } catch ( Exception e ) {
                        e.printStackTrace();
                        return false;
                }
        }
}
