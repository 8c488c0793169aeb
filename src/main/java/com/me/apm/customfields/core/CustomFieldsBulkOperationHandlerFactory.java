package com.me.apm.customfields.core;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and caches one handler per field type id; instances are shared across calls, so any
 * handler state is shared too.
 */
public class CustomFieldsBulkOperationHandlerFactory {

    // Registry to map field types to their handler classes
    private static final Map<Integer, Class<? extends ICustomFieldsBulkOperationHandler>> HANDLER_CLASSES;
    
    // Cache for handler instances to avoid repeated instantiation
    private static final Map<Integer, ICustomFieldsBulkOperationHandler> HANDLER_CACHE = new HashMap<>();

    static {
        // Filled once during class initialisation and never changed, which is why the
        // unsynchronised reads in isHandlerAvailable see a complete map.
        HANDLER_CLASSES = new HashMap<>();
        registerHandlers();
    }

    /**
     * Registers all available handlers using their field type constants.
     */
    private static void registerHandlers() {
        try {
            HANDLER_CLASSES.put(CustomFieldMeta.LIST.getTypeId(), ListFieldHandler.class);
            HANDLER_CLASSES.put(CustomFieldMeta.LABEL.getTypeId(), LabelFieldHandler.class);
            HANDLER_CLASSES.put(CustomFieldMeta.LOCATION.getTypeId(), LocationFieldHandler.class);
            HANDLER_CLASSES.put(CustomFieldMeta.TEXT.getTypeId(), TextFieldHandler.class);
            // TEXT and LARGE_TEXT use the same handler class but get separate cached instances
            // under ids 1 and 3.
            HANDLER_CLASSES.put(CustomFieldMeta.LARGE_TEXT.getTypeId(), TextFieldHandler.class);
                        
            AMLog.logClientCustomFieldsInfo("CustomFieldsBulkOperationHandlerFactory::registerHandlers::Successfully registered " + HANDLER_CLASSES.size() + " handlers");
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::registerHandlers::Error registering handlers: " + e.getMessage());
            // A failure here fails class initialisation, so later uses of the factory fail with an
            // initialisation error.
            throw new RuntimeException("Failed to register custom field handlers", e);
        }
    }

    /**
     * Returns the appropriate custom field handler for the specified field type.
     * The handler is cached and reused for repeated calls.
     * 
     * @param fieldType The field type constant for which to get the handler
     * @return ICustomFieldsBulkOperationHandler instance for the specified field type
     * @throws CustomFieldException if no handler is registered for the given field type
     */
    public static synchronized ICustomFieldsBulkOperationHandler getHandler(int fieldType) throws CustomFieldException {
        // Synchronised because HANDLER_CACHE is a plain HashMap; a check-then-put without the lock
        // could create duplicate handlers.
        try {
            // Check if handler is already cached
            ICustomFieldsBulkOperationHandler cachedHandler = HANDLER_CACHE.get(fieldType);
            if (cachedHandler != null) {
                return cachedHandler;
            }

            Class<? extends ICustomFieldsBulkOperationHandler> handlerClass = HANDLER_CLASSES.get(fieldType);

            // Field types not in CustomFieldMeta's registered set, e.g. -1 or 4, end up here.
            if (handlerClass == null) {
                AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::getHandler::No handler registered for field type: " + fieldType);
                throw new CustomFieldException(CustomFieldErrorCodes.HANDLER_FACTORY_REGISTRY_UNSUPPORTED_FIELD_TYPE
                    .setInfo("fieldType", fieldType)
                    .setInfo("availableTypes", HANDLER_CLASSES.keySet().toString())
                    .setInfo("methodName", "getHandler"));
            }

            // Create new instance of the handler
            ICustomFieldsBulkOperationHandler handler = handlerClass.getDeclaredConstructor().newInstance();
            
            // Validate handler and cache it
            validateHandler(handler, fieldType);
            // Cached only after validation passes, so a handler that fails validation is rebuilt
            // and rechecked on every call.
            HANDLER_CACHE.put(fieldType, handler);
            
            return handler;
        } catch (CustomFieldException e) {
            // Rethrown unchanged so registry and validation error codes are not replaced by the
            // internal-error code.
            throw e;
        } catch (Exception e) {
            // Handle any other exceptions that might occur during instantiation
            AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::getHandler::Error creating handler for field type: " + fieldType + ", error: " + e.getMessage());
            // Covers reflective failures such as a missing no-argument constructor or an exception
            // thrown while constructing.
            throw new CustomFieldException(CustomFieldErrorCodes.HANDLER_FACTORY_INTERNAL_ERROR
                .setInfo("fieldType", fieldType)
                .setInfo("methodName", "getHandler")
                .setInfo("errorDetails", e.getMessage()), e);
        }
    }

    /**
     * Validates that the handler is properly configured
     */
    private static void validateHandler(ICustomFieldsBulkOperationHandler handler, int expectedFieldType) throws CustomFieldException {
        // newInstance never returns null, so this only matters if the method is called from
        // elsewhere.
        if (handler == null) {
            AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::validateHandler::Handler instance is null for field type: " + expectedFieldType);
            throw new CustomFieldException(CustomFieldErrorCodes.HANDLER_FACTORY_UNSUPPORTED_FIELD_TYPE
                .setInfo("fieldType", expectedFieldType)
                .setInfo("methodName", "validateHandler"));
        }
        
        // Validate that field type is registered
        if (!isHandlerAvailable(expectedFieldType)) {
            // Already guaranteed by getHandler's registry lookup; kept as a defensive recheck.
            AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::validateHandler::No handler available for field type: " + expectedFieldType);
            throw new CustomFieldException(CustomFieldErrorCodes.HANDLER_FACTORY_UNSUPPORTED_FIELD_TYPE
                .setInfo("fieldType", expectedFieldType)
                .setInfo("availableTypes", HANDLER_CLASSES.keySet().toString())
                .setInfo("methodName", "validateHandler"));
        }
        
        // Validate handler supports some operations
        List<String> supportedOperations = handler.getSupportedOperations();
        // A handler with no operations is never cached and could never pass the manager's
        // supported-operation check.
        if (supportedOperations == null || supportedOperations.isEmpty()) {
            AMLog.logClientCustomFieldsErr("CustomFieldsBulkOperationHandlerFactory::validateHandler::Handler has no supported operations for field type: " + expectedFieldType);
            throw new CustomFieldException(CustomFieldErrorCodes.HANDLER_FACTORY_UNSUPPORTED_OPERATION
                .setInfo("fieldType", expectedFieldType)
                .setInfo("methodName", "validateHandler"));
        }
    }

    /**
     * Checks if a handler is available for the given field type.
     * 
     * @param fieldType The field type constant to check
     * @return true if a handler is registered for the field type, false otherwise
     */
    public static boolean isHandlerAvailable(int fieldType) {
        return HANDLER_CLASSES.containsKey(fieldType);
    }

    /**
     * Clears the cached handler instances
     */
    public static synchronized void clearCache() {
        // Handlers are rebuilt on next use, and callers still holding an old instance keep using
        // it.
        HANDLER_CACHE.clear();
        AMLog.logClientCustomFieldsInfo("CustomFieldsBulkOperationHandlerFactory::clearCache::Handler cache cleared");
    }
}
