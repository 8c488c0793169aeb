/*
 * Static facade over widget operations. Creation writes the widget row, links it to the dashboard,
 * then lets the type's implementation save its own config, and each step's failure is wrapped in a
 * WidgetException with its own error code. The other methods resolve the implementation from the
 * stored widget type through WidgetRegistry and delegate to it.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetErrorCode;
import com.me.apm.dashboard.server.exception.WidgetErrorContext;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.DrilldownResponse;
import com.me.apm.dashboard.server.model.MetricVizWidgetConfig;
import com.me.apm.dashboard.server.model.WidgetConfig;
import com.me.apm.dashboard.server.model.WidgetMetricResponse;
import com.me.apm.dashboard.server.model.WidgetTypes;
import com.me.apm.usermanagement.model.APMUser;

public class WidgetService {

	private static final String DEFAULT_DISPLAY_NAME_KEY = "am.mypage.widgettypes.metricviz.text";

	public static void createWidget(int widgetId, int dashboardId, WidgetConfig widgetConfig) throws WidgetException {
		// A null or empty display name falls back to the localized text for the metric viz key.
		String displayName = (widgetConfig.getDisplayName() != null && !widgetConfig.getDisplayName().isEmpty())
				? widgetConfig.getDisplayName()
				: FormatUtil.getString(DEFAULT_DISPLAY_NAME_KEY);

		try {
			WidgetDAO.persistWidget(widgetId, displayName,
					widgetConfig.getDescription(),
					widgetConfig.getWidgetType().getType());
		} catch (Exception e) {
			throw new WidgetException(
				new WidgetErrorContext(WidgetErrorCode.WIDGET_PERSIST_FAILED)
					.setInfo("className", "WidgetService")
					.setInfo("operation", "persistWidget")
					.setInfo("widgetId", widgetId)
					.setInfo("reason", e.getMessage()),
				e
			);
		}

		// Mapping runs only after persisting succeeds, and a failure at either step stops before
		// the type-specific save.
		try {
			WidgetDAO.mapWidgets(dashboardId, widgetId);
		} catch (Exception e) {
			throw new WidgetException(
				new WidgetErrorContext(WidgetErrorCode.WIDGET_MAP_FAILED)
					.setInfo("className", "WidgetService")
					.setInfo("operation", "mapWidgets")
					.setInfo("widgetId", widgetId)
					.setInfo("dashboardId", dashboardId)
					.setInfo("reason", e.getMessage()),
				e
			);
		}

		// Passes a null user; an unsupported type throws here, after the widget row and its
		// mapping already exist.
		IAPMWidget widget = WidgetRegistry.getWidget(widgetConfig.getWidgetType(), widgetId, null);
		widget.saveWidget(widgetConfig);
	}

	public static WidgetMetricResponse fetchWidgetData(MetricVizWidgetConfig widgetCreateRequest, APMUser requesting_user) throws WidgetException {
		// Builds the METRIC_VIZ implementor directly with id 0 rather than reading a stored type,
		// and hands it the config from the request.
		MetricVizWidget mvWidget = (MetricVizWidget) WidgetRegistry.getWidget(WidgetTypes.METRIC_VIZ, 0, requesting_user);
		return mvWidget.fetchWidgetData(widgetCreateRequest);
	}

	public static WidgetMetricResponse getWidget(int widgetId, APMUser requestingUser) throws WidgetException {
		IAPMWidget widget = WidgetRegistry.getWidgetImplementor(widgetId, requestingUser);
		// Relies on the resolved implementation's getWidget returning a WidgetMetricResponse.
		return  (WidgetMetricResponse) widget.getWidget();
	}

	public static DrilldownResponse getDrilldownData(int widgetID, String timePeriodOverride, APMUser requestingUser) throws WidgetException {
		// This cast cannot fail for a returned widget, because the registry yields only
		// MetricVizWidget and throws WIDGET_TYPE_UNSUPPORTED for any other stored type.
		MetricVizWidget mvWidget = (MetricVizWidget) WidgetRegistry.getWidgetImplementor(widgetID, requestingUser);
		return mvWidget.fetchDrilldownData(timePeriodOverride);
	}

	public static MetricVizWidgetConfig getEditConfig(int widgetID, APMUser requestingUser) throws WidgetException {
		MetricVizWidget mvWidget = (MetricVizWidget) WidgetRegistry.getWidgetImplementor(widgetID, requestingUser);
		return mvWidget.getEditConfig();
	}

	public static void updateWidget(int widgetID, WidgetConfig widgetConfig, APMUser requestingUser) throws WidgetException {
		IAPMWidget widget = WidgetRegistry.getWidgetImplementor(widgetID, requestingUser);
		widget.editWidget(widgetConfig);
	}

	public static void deleteWidget(int widgetID, APMUser requestingUser) {
		IAPMWidget widget = WidgetRegistry.getWidgetImplementor(widgetID, requestingUser);
		widget.deleteWidget();
	}
}
