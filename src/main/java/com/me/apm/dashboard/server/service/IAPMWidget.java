/*
 * Contract a widget type implements for reading, saving, editing and deleting; WidgetRegistry
 * builds the implementation, such as MetricVizWidget, and WidgetService calls it.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetConfig;

// everything wrapped in runtimeExp
public interface IAPMWidget {

	public Object getWidget() throws WidgetException;
	
	public void saveWidget(WidgetConfig createRequest) throws WidgetException;

	public void editWidget(WidgetConfig widgetConfig) throws WidgetException;
	
	public void deleteWidget();
}
