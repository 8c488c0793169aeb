package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of an attribute summary table, as the layout element of the custom config gives it.
 */
public class LayoutModel {

    /** The table: its row axis, its pivot and its columns. */
    public static class Layout {
        private RowAxis rowAxis;
        private Pivot pivot;
        private List<Column> columns = new ArrayList<>();

        public RowAxis getRowAxis() {
            return rowAxis;
        }

        public void setRowAxis(RowAxis rowAxis) {
            this.rowAxis = rowAxis;
        }

        public Pivot getPivot() {
            return pivot;
        }

        public void setPivot(Pivot pivot) {
            this.pivot = pivot;
        }

        public List<Column> getColumns() {
            return columns;
        }

        public void setColumns(List<Column> columns) {
            this.columns = columns;
        }

        public void addColumn(Column item) {
            this.columns.add(item);
        }

        /** The row axis's entities, in order, as typed axes; empty without a row axis. */
        public List<RowAxisEntity> createRowAxisEntities() {
            List<RowAxisEntity> axes = new ArrayList<>();
            if (rowAxis != null) {
                for (Entity entity : rowAxis.getEntities()) {
                    axes.add(new RowAxisEntity(RowAxisEntity.Type.valueOf(entity.getType().trim().toUpperCase()), entity.getName(), entity.getDimension()));
                }
            }
            return axes;
        }

        @Override
        public String toString() {
            return "Layout{" +
                "rowAxis=" + rowAxis +
                ", pivot=" + pivot +
                ", columns=" + columns +
                '}';
        }
    }

    /** The entities (levels) that make the rows, in order. */
    public static class RowAxis {
        private List<Entity> entities = new ArrayList<>();

        public List<Entity> getEntities() {
            return entities;
        }

        public void setEntities(List<Entity> entities) {
            this.entities = entities;
        }

        public void addEntity(Entity item) {
            this.entities.add(item);
        }

        @Override
        public String toString() {
            return "RowAxis{" +
                "entities=" + entities +
                '}';
        }
    }

    /**
     * An axis of the rows, made from an entity of the row axis: a RESOURCE axis walks a level of
     * the hierarchy, a DATA axis the values of its dimension (STAT, PERIOD).
     */
    public static class RowAxisEntity {

        public enum Type { RESOURCE, DATA }

        private final Type type;
        private final String name;
        private final String dimension;

        public RowAxisEntity(Type type, String name, String dimension) {
            this.type = type;
            this.name = name;
            this.dimension = dimension;
        }

        public Type getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDimension() {
            return dimension;
        }
    }

    /** An entity of the row axis: its type, name and dimension. */
    public static class Entity {
        private String type;
        private String name;
        private String dimension;

        public Entity() {
        }

        public Entity(String type, String name, String dimension) {
            this.type = type;
            this.name = name;
            this.dimension = dimension;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDimension() {
            return dimension;
        }

        public void setDimension(String dimension) {
            this.dimension = dimension;
        }

        @Override
        public String toString() {
            return "Entity{" +
                "type=" + type +
                ", name=" + name +
                ", dimension=" + dimension +
                '}';
        }
    }

    /** A column of the table; a dynamic column repeats for each value of dynamicBy. */
    public static class Column {
        private String key;
        private String label;
        private String level;
        private String type;
        private boolean dynamic;
        private String dynamicBy;
        private List<Threshold> thresholds = new ArrayList<>();
        private List<SubColumn> subColumns = new ArrayList<>();

        public Column() {
        }

        public Column(String key, String label, String level, String type) {
            this.key = key;
            this.label = label;
            this.level = level;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isDynamic() {
            return dynamic;
        }

        public void setDynamic(boolean dynamic) {
            this.dynamic = dynamic;
        }

        public String getDynamicBy() {
            return dynamicBy;
        }

        public void setDynamicBy(String dynamicBy) {
            this.dynamicBy = dynamicBy;
        }

        public List<Threshold> getThresholds() {
            return thresholds;
        }

        public void setThresholds(List<Threshold> thresholds) {
            this.thresholds = thresholds;
        }

        public void addThreshold(Threshold item) {
            this.thresholds.add(item);
        }

        public List<SubColumn> getSubColumns() {
            return subColumns;
        }

        public void setSubColumns(List<SubColumn> subColumns) {
            this.subColumns = subColumns;
        }

        public void addSubColumn(SubColumn item) {
            this.subColumns.add(item);
        }

        /** An axis column shows the value of the row axis its key names. */
        public boolean isAxis() {
            return "AXIS".equalsIgnoreCase(type);
        }

        public boolean hasSubColumns() {
            return subColumns != null && !subColumns.isEmpty();
        }

        public boolean hasThresholds() {
            return thresholds != null && !thresholds.isEmpty();
        }

        @Override
        public String toString() {
            return "Column{" +
                "key=" + key +
                ", label=" + label +
                ", level=" + level +
                ", type=" + type +
                ", dynamic=" + dynamic +
                ", dynamicBy=" + dynamicBy +
                ", thresholds=" + thresholds +
                ", subColumns=" + subColumns +
                '}';
        }
    }

    /** A sub column under a column. */
    public static class SubColumn {
        private String key;
        private String label;
        private String type;
        private String level;
        private boolean dynamic;
        private String dynamicBy;
        private List<Threshold> thresholds = new ArrayList<>();

        public SubColumn() {
        }

        public SubColumn(String key, String label, String type) {
            this.key = key;
            this.label = label;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public boolean isDynamic() {
            return dynamic;
        }

        public void setDynamic(boolean dynamic) {
            this.dynamic = dynamic;
        }

        public String getDynamicBy() {
            return dynamicBy;
        }

        public void setDynamicBy(String dynamicBy) {
            this.dynamicBy = dynamicBy;
        }

        public List<Threshold> getThresholds() {
            return thresholds;
        }

        public void setThresholds(List<Threshold> thresholds) {
            this.thresholds = thresholds;
        }

        public void addThreshold(Threshold item) {
            this.thresholds.add(item);
        }

        public boolean hasThresholds() {
            return thresholds != null && !thresholds.isEmpty();
        }

        @Override
        public String toString() {
            return "SubColumn{" +
                "key=" + key +
                ", label=" + label +
                ", type=" + type +
                ", level=" + level +
                ", dynamic=" + dynamic +
                ", dynamicBy=" + dynamicBy +
                ", thresholds=" + thresholds +
                '}';
        }
    }

    /** A coloring of the cells whose value meets the condition against value. */
    public static class Threshold {
        private String condition;
        private Double value;
        private String color;

        public Threshold() {
        }

        public Threshold(String condition, Double value, String color) {
            this.condition = condition;
            this.value = value;
            this.color = color;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        /**
         * Whether the value meets the condition against the threshold's value: one of &gt;, &gt;=,
         * &lt;, &lt;=, =, == or != (or gt, ge, lt, le, eq, ne).
         */
        public boolean evaluate(Double actual) {
            if (actual == null || value == null || condition == null) {
                return false;
            }
            switch (condition.trim().toLowerCase()) {
                case ">": case "gt": return actual > value;
                case ">=": case "ge": return actual >= value;
                case "<": case "lt": return actual < value;
                case "<=": case "le": return actual <= value;
                case "=": case "==": case "eq": return actual.doubleValue() == value.doubleValue();
                case "!=": case "ne": return actual.doubleValue() != value.doubleValue();
                default: return false;
            }
        }

        @Override
        public String toString() {
            return "Threshold{" +
                "condition=" + condition +
                ", value=" + value +
                ", color=" + color +
                '}';
        }
    }

    /** Whether (and how) the table is pivoted. */
    public static class Pivot {
        private boolean enable;
        private String type;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Pivot{" +
                "enable=" + enable +
                ", type=" + type +
                '}';
        }
    }
}
