package com.me.apm.bulkactions.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.bulkactions.exception.BulkActionErrorCode;
import com.me.apm.bulkactions.exception.BulkActionException;
import com.me.apm.bulkactions.handler.CustomFieldsBulkActionHandler;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory class for managing bulk action handlers.
 * <p>
 * This simple pattern approach registers handlers for different action types.
 * Developers just call registerHandler() with a handler that has an updateBulkActionStatus method.
 * </p>
 */
public class BulkActionHandlerFactory {
    /**
     * Keys are stored upper-cased, so lookups ignore case: "custom_fields" and "CUSTOM_FIELDS"
     * name the same handler.
     */
    private static final Map<String, BulkActionHandler> REGISTRY = new ConcurrentHashMap<>();
    private static final Map<String, BulkActionHandlerMetadata> METADATA_REGISTRY = new ConcurrentHashMap<>();
    
    static {
        // Runs when the class loads, so this handler is there before any lookup; a failed check
        // here makes the class fail to initialise.
        registerHandler("CUSTOM_FIELDS", new CustomFieldsBulkActionHandler(),
            new BulkActionHandlerMetadata("Custom Fields Assignment", "Assign custom field values to monitors", true));
    }
    
    /**
     * Registers a bulk action handler for the specified action type.
     * <p>
     * Simple registration - just provide the action type, handler, and metadata.
     * The handler must have a public method named updateBulkActionStatus.
     * </p>
     * @param actionType The unique string identifier for the action type.
     * @param handler    The handler instance to register.
     * @param metadata   The metadata for the handler (display name, description, enabled status).
     * @throws IllegalArgumentException If actionType/handler is null/empty or the updateBulkActionStatus method is missing.
     */
    public static void registerHandler(String actionType, BulkActionHandler handler, BulkActionHandlerMetadata metadata) {
        if (actionType == null || actionType.trim().isEmpty()) {
            throw new IllegalArgumentException("Action type cannot be null or empty");
        }
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null");
        }
        
        // Enforce that updateBulkActionStatus method exists to push bulk action updates
        if (!validateHandlerHasStatusUpdateMethod(handler)) {
            String errorMsg = "Handler for action type '" + actionType + "' does not have required 'updateBulkActionStatus' method. " +
                "All handlers must implement a method named updateBulkActionStatus for progress tracking.";
            AMLog.logBulkActionDebug("BulkActionHandlerFactory::registerHandler::" + errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
        
        // Registering a type again replaces the earlier handler and metadata without any warning.
        REGISTRY.put(actionType.toUpperCase(), handler);
        // Without metadata, the type name as given, before upper-casing, becomes the display name
        // and the handler is enabled.
        METADATA_REGISTRY.put(actionType.toUpperCase(), metadata != null ? metadata : 
            new BulkActionHandlerMetadata(actionType, "No description available", true));
        AMLog.logBulkActionDebug("Registered bulk action handler: " + actionType + " (validated updateBulkActionStatus method)");
    }

    /**
     * Simplified registration method without metadata.
     * Just provide the action type and handler instance.
     */
    public static void register(String actionType, BulkActionHandler handler) {
        registerHandler(actionType, handler, null);
    }

    /**
     * Gets the appropriate BulkActionHandler for the given action type.
     * 
     * @param actionType The action type string.
     * @return The handler instance.
     * @throws BulkActionException If no handler is found for the action type.
     */
    public static BulkActionHandler getHandler(String actionType) throws BulkActionException {
        if (actionType == null) {
            // A null type gives the same error code as an unknown one, with the text "null" in the
            // info.
            throw new BulkActionException(BulkActionErrorCode.HANDLER_NOT_FOUND.setInfo("actionType", "null"));
        }
        
        BulkActionHandler handler = REGISTRY.get(actionType.toUpperCase());
        if (handler == null) {
            throw new BulkActionException(BulkActionErrorCode.HANDLER_NOT_FOUND.setInfo("actionType", actionType));
        }
        return handler;
    }

    /**
     * Checks if a handler exists for the given action type.
     * 
     * @param actionType The action type to check.
     * @return true if handler exists, false otherwise.
     */
    public static boolean hasHandler(String actionType) {
        return actionType != null && REGISTRY.containsKey(actionType.toUpperCase());
    }
    
    /**
     * Gets the metadata for the specified action type.
     * 
     * @param actionType The action type string.
     * @return The metadata, or null if not found.
     */
    public static BulkActionHandlerMetadata getHandlerMetadata(String actionType) {
        return actionType != null ? METADATA_REGISTRY.get(actionType.toUpperCase()) : null;
    }
    
    /**
     * Validates that the handler has a method named 'updateBulkActionStatus' for progress tracking.
     * This ensures all handlers can properly report their progress to the bulk action manager.
     * 
     * @param handler The handler instance to validate.
     * @return true if the handler has updateBulkActionStatus method, false otherwise.
     */
    private static boolean validateHandlerHasStatusUpdateMethod(BulkActionHandler handler) {
        try {
            Class<?> handlerClass = handler.getClass();
            Method[] methods = handlerClass.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("updateBulkActionStatus")) {
                    AMLog.logBulkActionDebug("BulkActionHandlerFactory::validateHandlerHasStatusUpdateMethod::Found updateBulkActionStatus method in " + handlerClass.getSimpleName());
                    return true;
                }
            }
            
            AMLog.logBulkActionDebug("BulkActionHandlerFactory::validateHandlerHasStatusUpdateMethod::Handler " + 
                handlerClass.getSimpleName() + " does not have required updateBulkActionStatus method");
            return false;
        } catch (Exception e) {
            AMLog.logBulkActionDebug("BulkActionHandlerFactory::validateHandlerHasStatusUpdateMethod::Error validating handler: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Metadata class for bulk action handlers.
     */
    public static class BulkActionHandlerMetadata {
        private final String displayName;
        private final String description;
        private final boolean enabled;
        
        public BulkActionHandlerMetadata(String displayName, String description, boolean enabled) {
            this.displayName = displayName;
            this.description = description;
            this.enabled = enabled;
        }
        
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
        public boolean isEnabled() { return enabled; }
    }
}
