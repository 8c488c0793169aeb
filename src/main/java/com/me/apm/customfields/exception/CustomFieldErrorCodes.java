/*
 * Defines the error codes raised by the custom field feature, grouped by the component that
 * reports them: bulk action handler, bulk assign manager, handler factory, the per-type field
 * handlers and DAOs, and a shared DAO layer. Each constant gives its own name as the error code
 * and builds a lowercase localisation key from it. Callers can attach key/value details through
 * setInfo before passing the constant to an exception, which later reads them back through
 * getAdditionalInfo when logging.
 */
package com.me.apm.customfields.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each constant is a single shared instance, so the additionalInfo map below belongs to that
 * constant and is the same map for every caller that uses it.
 */
public enum CustomFieldErrorCodes implements IAPMErrorCode {
    
    
    //Common
    GENERAL_INVALID_FIELD_ID,
    GENERAL_FIELD_NOT_FOUND,
    
    
    
    
    //BulkAction Handler
    GENERAL_BULK_OPERATION_VALIDATION_ERROR,
    CUSTOM_FIELD_DAO_GET_FIELD_TYPE_ERROR,
    BULK_ACTION_HANDLER_NO_CONTEXT,
    BULK_ACTION_HANDLER_NO_RESOURCE_LIST,
    BULK_ACTION_HANDLER_NO_ACTION_PARAMS,
    BULK_ACTION_HANDLER_MAX_LIMIT_RESOURCES_EXCEEDED,
    BULK_ACTION_HANDLER_INVALID_PARAM_REGISTRY,    
    BULK_ACTION_HANDLER_NO_OPERATION_TYPE,
    BULK_ACTION_HANLDER_INVALID_OPERATION_TYPE,
    BULK_ACTION_HANDLER_NO_FIELD_ID_PARAM,
    BULK_ACTION_HANDLER_INVALID_FIELD_ID_PARAM,
    BULK_ACTION_HANDLER_RESOURCE_LIST_VALIDATION_ERROR,
    BULK_ACTION_HANDLER_INTERNAL_ERROR,
    BULK_ACTION_HANDLER_RESOURCE_VALIDATION_INTERNAL_ERROR,
    BULK_ACTION_HANDLER_NO_VALID_RESOURCES,
    
    //Manager for bulk assign.
    MANAGER_BULK_ASSIGN_INTERNAL_ERROR,
    MANAGER_BULK_ASSIGN_UNSUPPORTED_OPERATION,
    MANAGER_BULK_ASSIGN_NO_OPERATION_TYPE,
    MANAGER_BULK_ASSIGN_INVALID_FIELD_ID,
    MANAGER_BULK_ASSIGN_NO_FIELD_VALUE,
    MANAGER_BULK_ASSIGN_NO_RESOURCE,
    MANAGER_BULK_ASSIGN_RESOURCE_MAX_LIMIT_EXCEED,
    MANAGER_BULK_ASSIGN_INVALID_OPERATION_TYPE,
    
    
    
    //handler factory
    HANDLER_FACTORY_REGISTRY_UNSUPPORTED_FIELD_TYPE,
    HANDLER_FACTORY_UNSUPPORTED_FIELD_TYPE,
    HANDLER_FACTORY_UNSUPPORTED_OPERATION,
    HANDLER_FACTORY_INTERNAL_ERROR,
    
    
    //List field handler
    LIST_FIELD_HANDLER_INVALID_FIELD_ID,
    LIST_FIELD_HANDLER_NO_RESOURCE,
    LIST_FIELD_HANDLER_INVALID_FIELD_VALUE,
    LIST_FIELD_HANDLER_INVALID_OPERATION_TYPE,
    LIST_FIELD_HANDLER_INTERNAL_ERROR,    
    
    
    
    //Label field handler
    LABEL_FIELD_HANDLER_INVALID_FIELD_ID,
    LABEL_FIELD_HANDLER_NO_RESOURCE,
    LABEL_FIELD_HANDLER_INVALID_FIELD_VALUE,
    LABEL_FIELD_HANDLER_INVALID_OPERATION_TYPE,
    LABEL_FIELD_HANDLER_INTERNAL_ERROR,
    
    //Text field handler
    TEXT_FIELD_HANDLER_INVALID_FIELD_ID,
    TEXT_FIELD_HANDLER_NO_RESOURCE,
    TEXT_FIELD_HANDLER_INVALID_FIELD_VALUE,
    TEXT_FIELD_HANDLER_INVALID_OPERATION_TYPE,
    TEXT_FIELD_HANDLER_INTERNAL_ERROR,
    
    //Location field handler 
    LOCATION_FIELD_HANDLER_INVALID_FIELD_ID,
    LOCATION_FIELD_HANDLER_NO_RESOURCE,
    LOCATION_FIELD_HANDLER_INVALID_FIELD_VALUE,
    LOCATION_FIELD_HANDLER_INVALID_OPERATION_TYPE,
    LOCATION_FIELD_HANDLER_INTERNAL_ERROR,
    
    
    //List field DAO
    LIST_FIELD_DAO_INVALID_FIELD_ID,
    LIST_FIELD_DAO_DELETE_MAPPING_ERROR,
    LIST_FIELD_DAO_INSERT_MAPPING_ERROR,
    LIST_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR,
    LIST_FIELD_DAO_INTERNAL_ERROR,
    
    //Label field dao
    LABEL_FIELD_DAO_INVALID_RESOURCE_ID,
    LABEL_FIELD_DAO_SELECT_ERROR,
    LABEL_FIELD_DAO_DELETE_MAPPING_ERROR,
    LABEL_FIELD_DAO_INSERT_MAPPING_ERROR,
    LABEL_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR,
    
    //Text field dao
    TEXT_FIELD_DAO_GET_RESOURCES_ERROR,
    TEXT_FIELD_DAO_DELETE_MAPPING_ERROR,
    TEXT_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR,
    TEXT_FIELD_DAO_INSERT_MAPPING_ERROR,
    
    //Location field dao
    LOCATION_FIELD_DAO_GET_RESOURCES_ERROR,
    LOCATION_FIELD_DAO_DELETE_MAPPING_ERROR,
    LOCATION_FIELD_DAO_DELETE_SPECIFIC_MAPPING_ERROR,
    LOCATION_FIELD_DAO_INSERT_MAPPING_ERROR,
    
    //Common Dao Errors
    ABSTRACT_CUSTOM_FIELD_DAO_FINAL_BATCH_PROCESSING_ERROR,
    ABSTRACT_CUSTOM_FIELD_DAO_INTERNAL_ERROR,
    ABSTRACT_CUSTOM_FIELD_DAO_INVALID_RESOURCE_LIST,
    ABSTRACT_CUSTOM_FIELD_DAO_INVALID_SIZE,
    ABSTRACT_CUSTOM_FIELD_DAO_BATCH_PROCESSING_ERROR,
    
    
    ;
    
    /**
     * LinkedHashMap keeps details in the order they were added, so logged output lists them in
     * insertion order; a repeated key replaces the earlier value but keeps its original position.
     */
    private Map<String, Object> additionalInfo = new LinkedHashMap<>();
    
    @Override
    public String getI18nErrorMessage() {
        // The key is the fixed prefix plus the lowercased constant name, e.g.
        // GENERAL_FIELD_NOT_FOUND gives am.webclient.customfields.error.general_field_not_found,
        // so renaming a constant changes the message key it resolves to.
        return "am.webclient.customfields.error."+name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        // Returns the name exactly as declared, in upper case, unlike the lowercased i18n key.
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return this.additionalInfo;
    }
    
    /**
     * Puts the pair into this constant's map and returns the same constant, so several calls can
     * be chained inline in a throw expression.
     */
    public CustomFieldErrorCodes setInfo(String key, Object data){
        
        this.additionalInfo.put(key, data);
        return this;
        
    }
    
}
