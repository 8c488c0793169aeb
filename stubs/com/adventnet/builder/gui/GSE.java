// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): the application-wide status and error listener.
package com.adventnet.builder.gui;

public class GSE {

    private static GuiStatusAndErrorListener listener;

    public static void setGuiStatusAndErrorListener(GuiStatusAndErrorListener l) {
        listener = l;
    }

    public static GuiStatusAndErrorListener getGuiStatusAndErrorListener() {
        return listener;
    }
}
