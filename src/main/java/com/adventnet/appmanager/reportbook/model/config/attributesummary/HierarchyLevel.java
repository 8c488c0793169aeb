/*
 * Models one level of a tree-shaped attribute summary hierarchy. Each level holds its own fields,
 * attributes and level filters, and nests further levels through childLevels. Levels are built
 * with the add methods or setters and read back through getters that return the live lists.
 */
package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.ArrayList;
import java.util.List;

public class HierarchyLevel {
    private String id;
    private String name;
    /**
     * Every list starts empty so the add methods work on a new level. A setter swaps in the
     * caller's list, so passing null there makes the matching add method throw
     * NullPointerException.
     */
    private List<AttributeSummaryCustomConfig.Field> fields = new ArrayList<>(); // Fields for this specific level
    private List<AttributeSummaryCustomConfig.Attribute> attributes = new ArrayList<>();
    /**
     * Children are full HierarchyLevel objects, so the tree is walked by recursing through
     * getChildLevels.
     */
    private List<HierarchyLevel> childLevels = new ArrayList<>();
    private List<LevelFilter> levelFilters = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changing the result changes this level.
     */
    public List<AttributeSummaryCustomConfig.Field> getFields() {
        return fields;
    }

    public void setFields(List<AttributeSummaryCustomConfig.Field> fields) {
        this.fields = fields;
    }

    public void addField(AttributeSummaryCustomConfig.Field field) {
        this.fields.add(field);
    }

    public List<AttributeSummaryCustomConfig.Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeSummaryCustomConfig.Attribute> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(AttributeSummaryCustomConfig.Attribute attribute) {
        this.attributes.add(attribute);
    }

    public List<HierarchyLevel> getChildLevels() {
        return childLevels;
    }

    public void setChildLevels(List<HierarchyLevel> childLevels) {
        this.childLevels = childLevels;
    }

    /**
     * Appends without a duplicate check, so a child added twice appears twice.
     */
    public void addChildLevel(HierarchyLevel childLevel) {
        this.childLevels.add(childLevel);
    }

    public List<LevelFilter> getLevelFilters() {
        return levelFilters;
    }

    public void setLevelFilters(List<LevelFilter> levelFilters) {
        this.levelFilters = levelFilters;
    }

    public void addLevelFilter(LevelFilter levelFilter) {
        this.levelFilters.add(levelFilter);
    }

    @Override
    public String toString() {
        // Prints child levels through their own toString, so the output nests as deep as the tree.
        return "HierarchyLevel{" +
                "id='" + id + "''" +
                ", name='" + name + "''" +
                ", fields=" + fields +
                ", attributes=" + attributes +
                ", childLevels=" + childLevels +
                ", levelFilters=" + levelFilters +
                '}';
    }
}
