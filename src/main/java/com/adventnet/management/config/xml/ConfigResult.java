package com.adventnet.management.config.xml;

/**
 * The result of one configuration task: the result XML the configuration API returns for
 * it, added to the result of its provisioning stage.
 */
public class ConfigResult extends BaseElement
{
	public ConfigResult(String xmlString) throws InvalidTemplateException
	{
		// Any root name is accepted. XML that doesn't parse throws InvalidTemplateException.
		super(SAP.loadTemplate(xmlString, null));
	}
}
