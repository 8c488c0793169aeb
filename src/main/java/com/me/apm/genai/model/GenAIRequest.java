package com.me.apm.genai.model;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * GenAIRequest holds the values gathered for a GenAI request.
 */
public class GenAIRequest {
    /**
     * Unique id assigned to a genai vendor
     */
    private long productId;

    /**
     * Vendor key for genai vendors like OpenAI, Anthropic, etc.
     */
    private String vendorKey;

    /**
     * Name of the genai model from vendors like OpenAI, Anthropic, etc.
     */
    private String modelName;

    /**
     * Name of the module where the request is generated from
     */
    private String moduleName;
    /**
     * Name of the promptType for which the ai request is sent
     */
    private String promptType;

    /**
     * Placeholder map values for prompt
     */
    private HashMap<String, String> promptReplaceableValues;

    /**
     * Input data for AI processing
     */
    private JSONObject inputData;

    /**
     * Gets the product ID of the genai configuration.
     *
     * @return The product ID.
     */
    public long getProductId() {
        // No default is assigned, so this returns 0 until the product id is set.
        return this.productId;
    }

    /**
     * Sets the product ID of the genai configuration.
     *
     * @param productId the product id
     */
    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Gets the vendor key.
     *
     * @return the vendor key
     */
    public String getVendorKey() {
        return vendorKey;
    }

    /**
     * Sets the vendor key.
     *
     * @param vendorKey the vendor key
     */
    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    /**
     * Gets the model name.
     *
     * @return the model name
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * Sets the model name.
     *
     * @param modelName the model name
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Gets the module name.
     *
     * @return the module name
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Sets the module name.
     *
     * @param moduleName the module name
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Gets the prompt type.
     *
     * @return the prompt type
     */
    public String getPromptType() {
        return promptType;
    }

    /**
     * Sets the prompt type.
     *
     * @param promptType the prompt type
     */
    public void setPromptType(String promptType) {
        this.promptType = promptType;
    }

    /**
     * Gets the prompt replaceable values.
     *
     * @return the prompt replaceable values
     */
    public HashMap<String, String> getPromptReplaceableValues() {
        return promptReplaceableValues;
    }

    /**
     * Sets the prompt replaceable values.
     *
     * @param promptReplaceableValues the prompt replaceable values
     */
    public void setPromptReplaceableValues(HashMap<String, String> promptReplaceableValues) {
        this.promptReplaceableValues = promptReplaceableValues;
    }

    /**
     * Gets the input data.
     *
     * @return the input data
     */
    public JSONObject getInputData() {
        return inputData;
    }

    /**
     * Sets the input data.
     *
     * @param inputData the input data
     */
    public void setInputData(JSONObject inputData) {
        // The object is stored as passed, so later changes to it by the caller show through this
        // request.
        this.inputData = inputData;
    }
}
