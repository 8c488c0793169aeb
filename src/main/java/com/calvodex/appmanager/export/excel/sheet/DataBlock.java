package com.calvodex.appmanager.export.excel.sheet;

/**
 * One data block of a sheet in the report layout: the placeholder naming the report data that
 * fills it, its type (a DataBlockType name), position, label, whether the home sheet links to it
 * and the rows left empty after it.
 */
public class DataBlock {

    private String placeholder;
    /**
     * Holds the name of a DataBlockType as plain text rather than the type itself.
     */
    private String type;
    private String position;
    private String label;
    /**
     * False unless the layout sets it.
     */
    private boolean linkFromHomeSheet;
    /**
     * When the layout gives no spacing, one empty row follows the block.
     */
    private int spacing = 1;

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isLinkFromHomeSheet() {
        return linkFromHomeSheet;
    }

    public void setLinkFromHomeSheet(boolean linkFromHomeSheet) {
        this.linkFromHomeSheet = linkFromHomeSheet;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
