package com.adventnet.tools.update.installer;

/**
 * The update manager as another tool (the launcher) opens it: made, initialised once, then shown
 * when asked for.
 */
public interface UpdateManagerInterface {

    void init();

    void setVisible(boolean visible);
}
