/*
 * Maps a widget type to its IAPMWidget implementation, taking either a given type or the type
 * stored for a widget id.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetTypes;
import com.me.apm.usermanagement.model.APMUser;

public class WidgetRegistry {

	public static IAPMWidget getWidget(WidgetTypes widgetType, int widgetId, APMUser logged_in_user) {
		switch(widgetType) {
		case METRIC_VIZ : return new MetricVizWidget(widgetId, logged_in_user);
		// Any type other than METRIC_VIZ throws WIDGET_TYPE_UNSUPPORTED. WidgetException is thrown
		// here without a throws clause, so it is unchecked. A null type throws
		// NullPointerException at the switch.
		default : throw new WidgetException(new WidgetErrorContext(WidgetErrorCode.WIDGET_TYPE_UNSUPPORTED)
				.setInfo("className", "WidgetRegistry")
				.setInfo("widgetType", widgetType)
				.setInfo("reason", "No IAPMWidget implementation registered for widgetType: " + widgetType));
		}
	}

	// Fetches an existing widget from DB by widgetId and resolves its IAPMWidget implementor via the WidgetTypes enum
	public static IAPMWidget getWidgetImplementor(int widgetId, APMUser logged_in_user) {
		// The type id is read from the stored widget, not taken from the caller.
		int typeId = WidgetDAO.getWidgetType(widgetId);
		WidgetTypes widgetType = WidgetTypes.fromTypeId(typeId);
		return getWidget(widgetType, widgetId, logged_in_user);
	}
}
