/*
 * Maps widget configs to and from the integer widgetType id during Jackson serialization. TYPE_MAP
 * links enum constants to subclasses, and REVERSE_MAP inverts it for lookup by class. typeFromId
 * walks from text to int to WidgetTypes to class.
 */
package com.me.apm.dashboard.server.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.util.HashMap;
import java.util.Map;

public class WidgetTypeIdResolver extends TypeIdResolverBase {

    private static final Map<WidgetTypes, Class<? extends WidgetConfig>> TYPE_MAP = new HashMap<>();
    private static final Map<Class<? extends WidgetConfig>, WidgetTypes> REVERSE_MAP;

    static {
        TYPE_MAP.put(WidgetTypes.METRIC_VIZ, MetricVizWidgetConfig.class);
        // Built after TYPE_MAP is filled within the same static block, so it holds the inverse of
        // every registered entry.
        REVERSE_MAP = new HashMap<>();
        for (Map.Entry<WidgetTypes, Class<? extends WidgetConfig>> entry : TYPE_MAP.entrySet()) {
            REVERSE_MAP.put(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public String idFromValue(Object value) {
        return idFromValueAndType(value, value.getClass());
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        // An instance supplies its own widgetType, so METRIC_VIZ gives "5" and a null type gives
        // "0"; only non-WidgetConfig values fall back to the class lookup.
        if (value instanceof WidgetConfig) {
            WidgetTypes type = ((WidgetConfig) value).getWidgetType();
            return type != null ? String.valueOf(type.getType()) : "0";
        }
        WidgetTypes type = REVERSE_MAP.get(suggestedType);
        if (type != null) {
            return String.valueOf(type.getType());
        }
        throw new IllegalArgumentException("Unknown WidgetConfig subclass: " + suggestedType.getName());
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) {
        // Each failure throws IllegalArgumentException: "abc" fails parsing, "7" matches no
        // WidgetTypes, and "1001" matches PERFORMANCE_WIDGETS but has no registered class. "5"
        // resolves to MetricVizWidgetConfig.
        int typeId;
        try {
            typeId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("widgetType must be an integer, got: " + id);
        }
        WidgetTypes widgetType = WidgetTypes.fromTypeId(typeId);
        if (widgetType == null) {
            throw new IllegalArgumentException("Unknown widgetType: " + typeId);
        }
        Class<? extends WidgetConfig> clazz = TYPE_MAP.get(widgetType);
        if (clazz == null) {
            throw new IllegalArgumentException("Unsupported widgetType: " + typeId + " (no WidgetConfig subclass registered for " + widgetType + ")");
        }
        return context.constructType(clazz);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }
}
