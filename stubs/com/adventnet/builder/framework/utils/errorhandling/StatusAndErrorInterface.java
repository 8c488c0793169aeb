// Stand-in for the maker's Beans Builder GUI framework (com.adventnet.builder): where the framework reports status and errors.
package com.adventnet.builder.framework.utils.errorhandling;

public interface StatusAndErrorInterface {

    void showStatusMessage(String message);

    void showErrorMessage(String message, Exception e);

    void showCriticalErrorMessage(String message, Exception e);

    void showInfoMessage(String message);
}
