// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): the builder's screen designer. Its design surface is not part of this build: it keeps the opened screen and a tool bar.
package com.adventnet.builder.persistentgui;

import java.applet.Applet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import com.adventnet.builder.gui.GuiStatusAndErrorListener;

public class PersistentGUI {

    private final JToolBar toolBar = new JToolBar();
    private Hashtable screenHash = new Hashtable();
    private GuiStatusAndErrorListener listener;

    public PersistentGUI(JFrame frame, Applet applet) {
    }

    public void setGuiStateErrorListener(GuiStatusAndErrorListener listener) {
        this.listener = listener;
    }

    public void openFile(Hashtable screenHash) {
        this.screenHash = screenHash;
        if (listener != null) {
            listener.showStatusMessage("Screen opened");
        }
    }

    public Hashtable getScreenHash() {
        return screenHash;
    }

    public JComponent getToolBar() {
        return toolBar;
    }

    /** Puts the buttons on the tool bar, each named after its class entry. */
    public void setToolBarItems(String[] classNames, JButton[] buttons) {
        toolBar.removeAll();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                if (classNames != null && i < classNames.length) {
                    buttons[i].setName(classNames[i]);
                }
                toolBar.add(buttons[i]);
            }
        }
        toolBar.revalidate();
    }
}
