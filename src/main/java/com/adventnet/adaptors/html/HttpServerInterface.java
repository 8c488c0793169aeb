package com.adventnet.adaptors.html;

/**
 * The web server behind the HTML adaptor: its port, whether it asks for a login, its users, and
 * starting and stopping it.
 */
public interface HttpServerInterface {

    void setConfigFileName(String configFileName);

    String getConfigFileName();

    Integer getPort();

    /**
     * Of the two port setters only this one may throw a checked exception.
     */
    void setPort(Integer webServerPort) throws Exception;

    void setPort(int webServerPort);

    void setAuthentication(boolean authentication);

    boolean isAuthentication();

    void addUser(String userName, String password);

    void startHttpServer() throws Exception;

    void stopHttpServer() throws Exception;

    void restartHttpServer() throws Exception;
}
