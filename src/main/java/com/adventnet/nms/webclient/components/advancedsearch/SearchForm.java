package com.adventnet.nms.webclient.components.advancedsearch;

import org.apache.struts.action.DynaActionForm;

/**
 * The form of the advanced search screens. Its form-bean properties: actionToPerform (String),
 * logicalCondition (String: "1" joins the rows with OR, anything else with AND), and the search
 * rows as three String arrays of the same length: property, condition and value.
 */
public class SearchForm extends DynaActionForm
{
	public String getLogicalCondition()
	{
		// Only "1" means OR; any other value, null included, means AND.
		return (String) get("logicalCondition"); //NO I18N
	}

	/** The properties searched on, one a row. */
	public String[] getProperties()
	{
		return (String[]) get("property"); //NO I18N
	}

	/** The conditions of the rows (contains, equals, startswith, greaterthan, ...). */
	public String[] getConditions()
	{
		return (String[]) get("condition"); //NO I18N
	}

	/** The values of the rows. */
	public String[] getValues()
	{
		return (String[]) get("value"); //NO I18N
	}
}
