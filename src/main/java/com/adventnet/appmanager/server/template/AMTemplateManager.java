package com.adventnet.appmanager.server.template;

import java.util.Map;

/** 
 * Manager dealing with various type of Template objects. 
 */
public interface AMTemplateManager {
	
	/**
	 * Fetches all the available templates of the given template type.
	 * @param type type to get template information.
	 * @return all the available templates.
	 * @see #fetchTemplate(String templateName) fetchTemplate(String templateName)
	 */
	Map fetchAllTemplates(int type);
	/**
	 * Associates the template set through
	 * {@link AMTemplateManager#setTemplateConfiguration(AMTemplateConfiguration) setTemplateConfiguration}
	 * with the corresponding monitors.
	 * @return status true after associating else false.
	 * @see #deleteTemplate(String[] templateids) deleteTemplate(String[] templateids)
	 */	
	boolean associateTemplate();
	/** 
	 * Edits the particular Template information based on the changes that are
	 * made by user while editing template.
	 * @see #fetchTemplate(String) fetchTemplate(String templateName) 
	 * @see #associateTemplate associateTemplate()
	 */
	void editTemplate();
	/** 
	 * Deletes the given templates.
	 * @param templateids the templateIds of the templates to be deleted.
	 * @see #fetchTemplate(String templateName) fetchTemplate(String templateName) 
	 */
	void deleteTemplate(String[] templateids);
	/**
	 * Fetches a particular Template information based on the template name and 
	 * returns it as a Template configuration object.
	 * @param templateName templateName of the required template.
	 * @return template Configuration object for the required template.
	 * @see #fetchAllTemplates(int type) fetchAllTemplates(int type) 
	 */	
	AMTemplateConfiguration fetchTemplate(String templateName);
	/**
	 * Sets the Template configuration the manager works with.
	 * @param templatecongiguration template configuration.
	 */
	void setTemplateConfiguration(AMTemplateConfiguration templatecongiguration);
}
