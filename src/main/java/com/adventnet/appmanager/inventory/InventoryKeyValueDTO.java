package com.adventnet.appmanager.inventory;

/**
 * A name and value of an inventory report's detail.
 */
public class InventoryKeyValueDTO {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Both fields are written as they are, so a null key or value shows as "null".
     */
    @Override
    public String toString() {
        return "InventoryKeyValueDTO{" +
            "key=" + key +
            ", value=" + value +
            '}';
    }
}
