package com.adventnet.tools.update;

import java.util.Hashtable;
import java.util.List;

/**
 * What a patch's inf.xml says about it (read by {@link UpdateManagerUtil#getInfXmlData(String)}).
 */
public class XmlData {

    private List<String> hotSwapHandlerDependents;
    /**
     * install refuses a patch whose version is still null after inf.xml is read.
     */
    private String patchVersion;
    private String productName;
    /**
     * Final and without a setter: readers of inf.xml fill it through getContextTable, which
     * returns the live table.
     */
    private final Hashtable<String, UpdateData> contextTable = new Hashtable<>();
    private CustomPatchValidator customPatchValidator;

    /** Entries of the patch file that hold the patch's HotSwapHandler classes; null when inf.xml names none. */
    public List<String> getHotSwapHandlerDependents() {
        return hotSwapHandlerDependents;
    }

    public void setHotSwapHandlerDependents(List<String> hotSwapHandlerDependents) {
        this.hotSwapHandlerDependents = hotSwapHandlerDependents;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /** The data of each context (sub product) the patch changes, by context name. */
    public Hashtable<String, UpdateData> getContextTable() {
        return contextTable;
    }

    /** The class that validates the patch before it is applied; null when inf.xml names none. */
    public CustomPatchValidator getCustomPatchValidator() {
        return customPatchValidator;
    }

    public void setCustomPatchValidator(CustomPatchValidator customPatchValidator) {
        this.customPatchValidator = customPatchValidator;
    }

    /** The validator class named by a patch. */
    public static class CustomPatchValidator {

        /**
         * Held as a class name only; nothing here loads or checks it.
         */
        private final String validatorClass;

        public CustomPatchValidator(String validatorClass) {
            this.validatorClass = validatorClass;
        }

        public String getValidatorClass() {
            return validatorClass;
        }
    }
}
