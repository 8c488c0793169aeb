package com.adventnet.tools.launcher;

import javax.swing.JMenuItem;

/**
 * Menu items an application adds to its icon's popup menu in the launcher.
 */
public interface MenuItemInterface {

    /**
     * getSeparators()[i] belongs to getMenuItems()[i].
     */
    JMenuItem[] getMenuItems();

    /** For each item, whether a separator follows it. */
    boolean[] getSeparators();
}
