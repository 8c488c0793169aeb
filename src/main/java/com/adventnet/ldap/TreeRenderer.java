package com.adventnet.ldap;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Draws the groups of the users tree with a folder icon and the users with a leaf icon. */
class TreeRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Nodes match by their text. The group test comes first, so a name in both lists draws as
        // a folder. Other nodes keep the default icon.
        if (EditorPanel.groupVector != null && EditorPanel.groupVector.contains(value.toString())) {
            setIcon(getClosedIcon());
        }
        else if (EditorPanel.userVector != null && EditorPanel.userVector.contains(value.toString())) {
            setIcon(getLeafIcon());
        }
        return this;
    }
}
