package com.adventnet.adaptors.clients;

import com.adventnet.utilities.logging.Log;
import com.adventnet.utilities.logging.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client types known by name, each the class of a Client; createClient makes a new,
 * unconnected client of a type.
 */
public class ClientFactory {

    /**
     * Concurrent, so types may change while clients are created; adding a type again replaces its
     * class.
     */
    private static final Map<String, String> CLIENTS = new ConcurrentHashMap<>();

    private static final Log LOG;
    static {
        try {
            LOG = LogFactory.getInstance("adaptors", "adaptors.txt");
        } catch (InstantiationException e) {
            // A logger that cannot be made fails class initialization, and every later use of
            // ClientFactory fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void addClient(String clientType, String className) {
        CLIENTS.put(clientType, className);
    }

    public static void removeClient(String clientType) {
        CLIENTS.remove(clientType);
    }

    /**
     * A new client of the type; an unknown type or a class that cannot be made is a
     * ClientRuntimeException.
     */
    public static Client createClient(String clientType) {
        // Checked first because ConcurrentHashMap.get throws NullPointerException for a null key.
        String className = clientType == null ? null : CLIENTS.get(clientType);
        if (className == null) {
            throw new ClientRuntimeException("No client registered for type " + clientType);
        }
        try {
            // The class must be visible to ClientFactory's own class loader, implement Client and
            // have an accessible no-argument constructor; any failure, a ClassCastException too,
            // is wrapped.
            return (Client) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ClientRuntimeException(e, "Cannot create client " + className + " for type " + clientType);
        }
    }

    public static Log getLogger() {
        return LOG;
    }
}
