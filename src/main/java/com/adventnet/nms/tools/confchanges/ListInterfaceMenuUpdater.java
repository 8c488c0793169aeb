/*
 * Removes an item from listmenus/interfacemenu.xml under the service home by delegating to
 * MenuFileUpdater. updateChanges makes a listmenus folder under parentDir. It then passes the
 * first MENU child whose action attribute is "remove" to removeMenuItem, with the source path, the
 * source File and a destination of the same name in that folder, and returns its result. It
 * returns false when no such child exists or an exception is thrown.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;

public class ListInterfaceMenuUpdater implements ConfChanges {
        MenuFileUpdater mfu = null;
        boolean firstTime = true;
        public ListInterfaceMenuUpdater() {
                mfu = new MenuFileUpdater();
        }

        public boolean updateChanges(XMLNode parentNode, String nmsServiceHome, File parentDir) {
                String menuConfFileName = nmsServiceHome+File.separator+"listmenus"+File.separator+"interfacemenu.xml";
                File menuFile = new File(menuConfFileName);
                // Made before any MENU child is examined, so the folder exists even when nothing
                // is removed.
                File menuDir = new File(parentDir.toString() + File.separator + "listmenus" );
                if(!menuDir.exists()) {
                        menuDir.mkdirs();
                }
                String destFileName = menuDir.toString() + File.separator + "interfacemenu.xml";
                File destFile  = new File(destFileName);
                try {
                        for( Enumeration e = parentNode.getChildNodes().elements(); e.hasMoreElements(); )  {
                                XMLNode optionNode = (XMLNode)e.nextElement();
                                if ( optionNode.getNodeName().trim().equals("MENU") ) {
                                        if( optionNode.getAttribute("action").equals("remove") ) {
                                                // Returning here applies only the first removal
                                                // request; later MENU children are not looked at.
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
