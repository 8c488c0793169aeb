// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): the listener of a GUI's status and error messages.
package com.adventnet.builder.gui;

public interface GuiStatusAndErrorListener {

    void showStatusMessage(String message);

    void showStatusError(String message);

    void showMessage(String message);

    void showError(String message);

    void showError(String message, Throwable e);

    void showError(String message, Throwable e, String header);
}
