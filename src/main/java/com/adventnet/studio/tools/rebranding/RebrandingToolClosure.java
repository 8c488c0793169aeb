/*
 * Handles the close request on the rebranding tool's window, ending the whole JVM when it runs
 * standalone and otherwise only hiding it.
 */
package com.adventnet.studio.tools.rebranding;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RebrandingToolClosure extends WindowAdapter
{
    private final RebrandingTool tool;

    RebrandingToolClosure(RebrandingTool tool) {
        this.tool = tool;
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
        if(tool.standalone)
        {
            System.exit(0);
        }
        else
        {
            // Hiding without disposing keeps the window able to be shown again.
            tool.setVisible(false);
        }
    }
}
