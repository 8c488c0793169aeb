package com.adventnet.appmanager.server.template;

/**
 * The <code>AMTemplateFactory</code> class is a factory class used to 
 * create <code>AMTemplateConfiguration</code> objects and to obtain
 * <code>AMTemplateManager</code> objects.
 */
public class AMTemplateFactory {

	/**
	 * Returns the Template Manager for the given type. Currently no manager
	 * is provided and <code>null</code> is always returned.
	 * @param type the Template Manager type.
	 * @see AMTemplateManager#setTemplateConfiguration(AMTemplateConfiguration) setTemplateConfiguration
	 */
	public static AMTemplateManager getAMTemplateManager(String type) {
		return null;
	}

	/**
	 * Returns a Template Configuration object which is used to hold Template related
	 * information. <code> AMTemplateConfiguration </code> is the base class for other
	 * subclasses which uses Template Configuration.  
	 * Type Template can be differentiated using following values are </br>
	 * Process Template = 0; Service Template = 1; any other value returns null.
	 * @param templatetype type to check for template configuration.
	 */
	public static AMTemplateConfiguration getAMTemplateConfiguration(int templatetype) {
	
		// Process type 0 and service type 1 each return a new configuration instance; any other
		// value returns null. A service configuration's constructor opens a statement from the
		// connection pool on every call.
		if(templatetype == AMTemplateConfiguration.PROCESS_TEMPLATE) {
			return new AMProcessTemplateConfiguration(); 
		}else if(templatetype == AMTemplateConfiguration.SERVICE_TEMPLATE) {
			return new AMServiceTemplateConfiguration();
		}
		return null;
	}

}
