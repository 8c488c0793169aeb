/*
 * Creates a batch of widgets on one dashboard, then places them in the layout. Each config gets a
 * fresh id and is stored through WidgetService.createWidget. Positions are then computed and saved
 * for the requesting user and for every other user with stored positions, and widths are updated
 * for widgets that ask for a size change. A creation failure aborts the batch with a
 * WidgetBuilderException, while a layout failure is only logged and the created ids are still
 * returned.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DashboardUtil;
import com.me.apm.dashboard.server.dao.WidgetDAO;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorCode;
import com.me.apm.dashboard.server.exception.WidgetBuilderErrorContext;
import com.me.apm.dashboard.server.exception.WidgetBuilderException;
import com.me.apm.dashboard.server.exception.WidgetException;
import com.me.apm.dashboard.server.model.WidgetConfig;
import com.me.apm.dashboard.server.model.WidgetCreateRequest;
import com.me.apm.dashboard.server.model.WidgetCreateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetBuilderService {

	public static WidgetCreateResponse createWidgets(int dashboardId, WidgetCreateRequest widgetCreateRequest, int userId) throws WidgetBuilderException {
		WidgetCreateResponse response = new WidgetCreateResponse();
		response.setDashboardId(dashboardId);
		List<Integer> createdWidgetIds = new ArrayList<>();
		Map<Integer, List<Integer>> widthGroups = new HashMap<>();

		// An empty or missing list fails before any id is drawn, so nothing is written.
		if(widgetCreateRequest.getWidgets() == null || widgetCreateRequest.getWidgets().isEmpty()) {
			throw new WidgetBuilderException(
				new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_CONFIG_NULL)
					.setInfo("className", "WidgetBuilderService")
					.setInfo("reason", "Widget list must not be null or empty")
			);
		}
		for(WidgetConfig config : widgetCreateRequest.getWidgets()) {
			// The id is read and its widget inserted under WidgetDAO's lock, which createWidget also
			// holds, so that requests running at the same time draw different ids.
			synchronized (WidgetDAO.class) {
				int widgetId;
				try {
					widgetId = WidgetDAO.getWidgetID();
				} catch (Exception e) {
					throw new WidgetBuilderException(
						new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_DB_ERROR)
							.setInfo("className", "WidgetBuilderService")
							.setInfo("operation", "getNextWidgetId")
							.setInfo("reason", e.getMessage()),
						e
					);
				}
				try {
					WidgetService.createWidget(widgetId, dashboardId, config);
					createdWidgetIds.add(widgetId);
					// Widgets needing a size change are grouped by width for one update later;
					// e.g. A and B at width 6 and C at 12 give {6:[A,B], 12:[C]}.
					if (config.requiresWidgetSizeChange()) {
						widthGroups.computeIfAbsent(config.getPositionWidth(), k -> new ArrayList<>()).add(widgetId);
					}
					AMLog.logClientWidgetInfo("Created widget : " + widgetId + " for dashboard: " + dashboardId);
				
				} catch (WidgetException e) {
					throw new WidgetBuilderException(
						new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_CREATION_FAILED)
							.setInfo("className", "WidgetBuilderService")
							.setInfo("operation", "createWidgets")
							.setInfo("widgetId", widgetId)
							.setInfo("dashboardId", dashboardId)
							.setInfo("reason", e.getMessage()),
						e
					);
				} catch (WidgetBuilderException e){
					// Passed on as is, so the generic catch below does not wrap it a second time.
					throw e;
				} catch (Exception e) {
					throw new WidgetBuilderException(
						new WidgetBuilderErrorContext(WidgetBuilderErrorCode.WIDGET_CREATION_FAILED)
							.setInfo("className", "WidgetBuilderService")
							.setInfo("operation", "createWidgets")
							.setInfo("widgetId", widgetId)
							.setInfo("dashboardId", dashboardId)
							.setInfo("reason", e.getMessage()),
						e
					);
				}
			}
		}
		// Reached only if every widget was created; a failure stops at the first bad config, and
		// the widgets made before it get no positions.
		try {
			List<Map<String, Integer>> widgetsPositionList = DashboardUtil.computeLayoutPositionForNewWidgets(dashboardId, userId, createdWidgetIds);
			DashboardUtil.saveWidgetPosition(widgetsPositionList, dashboardId, userId);
			List<Integer> allUserIds = DashboardUtil.getUserIdsForWidgetsPosition(dashboardId);
			// Each other user gets the same new widgets laid out against their own saved
			// positions; the requesting user is skipped because it was handled above.
			for(int otherUserId : allUserIds) {
				if(otherUserId != userId) {
					List<Map<String, Integer>> otherUserPositions = DashboardUtil.computeLayoutPositionForNewWidgets(dashboardId, otherUserId, createdWidgetIds);
					DashboardUtil.saveWidgetPosition(otherUserPositions, dashboardId, otherUserId);
				}
			}
			if(!widthGroups.isEmpty()) {
				WidgetDAO.updateWidgetsPosition(widthGroups);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientWidgetErr("Failed to save widget positions: " + e.getMessage());
		}
		response.setWidgetIds(createdWidgetIds);
		return response;
	}
}
