// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): the preview of a described screen. The builder's renderer is not part of this build: the preview is an empty panel.
package com.adventnet.builder.runtimegui;

import java.util.Hashtable;

import javax.swing.JPanel;

import com.adventnet.builder.gui.CommonUIInterface;

public class ScreenPreview extends JPanel {

    private final transient Hashtable screenHash;

    public ScreenPreview(Hashtable screenHash, CommonUIInterface ui) {
        this.screenHash = screenHash;
    }

    public Hashtable getScreenHash() {
        return screenHash;
    }
}
