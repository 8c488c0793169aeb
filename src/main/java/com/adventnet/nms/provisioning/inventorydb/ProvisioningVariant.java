package com.adventnet.nms.provisioning.inventorydb;

import java.io.Serializable;
import java.util.Properties;

/*
 * Provisioning Variant holds the
 * properties of the provisioning variant instance.
 *
 */

public final class ProvisioningVariant implements Serializable
{
    // Variant ID corresponding the variant type
    private String variantId ; 
    
    // Description field for the variant.
    private String description;
    
    // Properties holds the different the provisioning variant
    // instance property key and its corresponding value.
    private Properties provisioningVariantProps ;
    
    /**
     * Creates a new instance with the given variant id.
     */
    public ProvisioningVariant( String provisioningVariantId )
    {
        this.variantId = provisioningVariantId;
        // The map is created here and the field is never reassigned, so the other methods can use
        // it without a null check.
        this.provisioningVariantProps = new Properties();
    }
    
    /**
     * @return the variantId
     */
    public String getVariantId() {
        return variantId;
    }
    
    /**
     * set the description of the provisioning variant
     */
    public void setDescription (String description)
    {
        if( description != null )
            this.description = description;
    }
    
    
    /**
     * get the description of the provisioning variant
     */
    public String getDescription ()
    {
        return description;
    }
    
    /**
     * Gets value for the property specified.
     *
     * @param key Property key
     * @return value Property value
     */
    
    public String getProperty( String key)
    {
        return provisioningVariantProps.getProperty( key );
    }
    
    /**
     * Sets property key value pair.
     *
     * @param key Property key
     * @param value Property value
     */
    
    public void setProperty( String key, String value)
    {
        // Properties is a Hashtable, so a null key or value throws NullPointerException.
        provisioningVariantProps.setProperty(key, value );
    }
    
    /**
     * Removes property key value pair.
     *
     * @param key Property key
     * @return value Property value
     */
    
    public String removeProperty( String key )
    {
        // Returns the removed value, or null if the key was absent.
        return ( String)provisioningVariantProps.remove( key );
    }
    
    /**
     * gets provisioning variant instance properties.
     *
     */
    
    public Properties getProperties()
    {
        // A copy is returned, so changes the caller makes do not reach the stored properties. Only
        // the map itself is copied.
        return (Properties)provisioningVariantProps.clone();
    }
    
    /**
     * sets properties.
     *
     */
    
    public void setProperties(Properties properties)
    {
        if (properties != null) {
            // Entries are merged into the stored ones: existing keys are overwritten, keys absent
            // from the argument stay, and a null argument is ignored.
            provisioningVariantProps.putAll( properties );
        }
    }
}
