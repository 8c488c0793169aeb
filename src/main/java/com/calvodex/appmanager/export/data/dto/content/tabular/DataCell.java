/*
 * Models one table cell: a value, layout flags for row span and skipping, and an optional
 * hyperlink whose target kind is inferred from the link text. Because setLink runs detection,
 * factories that need a fixed kind call setLinkType after it. Jackson's @JsonIgnore on the link
 * and link-type getters keeps both out of JSON output.
 */
package com.calvodex.appmanager.export.data.dto.content.tabular;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DataCell {
    
    /**
     * Link type enumeration for different types of targets.
     */
    public enum LinkType {
        URL,        // Web URL (http://, https://, etc.)
        DOCUMENT,   // Document location (cell reference, bookmark, worksheet, etc.)
        EMAIL,      // Email link (mailto:)
        FILE        // File path (file:///, UNC path, etc.)
    }
    
    private Object value;
    /**
     * Defaults to 1, meaning the cell covers only its own row; the value is not range-checked.
     */
    private int rowSpan = 1;
    private boolean skip = false;
    private String link;
    /**
     * Stays URL until a non-empty link is set, because detection returns early for a null or empty
     * link.
     */
    private LinkType linkType = LinkType.URL;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    @JsonIgnore
    public String getLink() {
        return link;
    }

    /**
     * Each non-empty link overwrites linkType. Any explicit setLinkType must therefore come after
     * this call, or detection undoes it.
     */
    public void setLink(String link) {
        this.link = link;
        autoDetectLinkType();
    }

    public boolean hasLink() {
        return link != null && !link.isEmpty();
    }

    @JsonIgnore
    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    /**
     * Auto-detects link type based on link value pattern.
     */
    private void autoDetectLinkType() {
        // A null or empty link leaves the previous linkType in place rather than resetting it.
        if (link == null || link.isEmpty()) {
            return;
        }

        String lowerLink = link.toLowerCase().trim();
        
        // Check for web URLs
        if (lowerLink.startsWith("http://") || lowerLink.startsWith("https://") || lowerLink.startsWith("www.")) {
            this.linkType = LinkType.URL;
        } 
        // Check for email
        else if (lowerLink.startsWith("mailto:")) {
            this.linkType = LinkType.EMAIL;
        }
        // Check for file paths
        else if (lowerLink.startsWith("file://") || lowerLink.startsWith("\\\\")) {
            this.linkType = LinkType.FILE;
        }
        // Check for document references (containing special document patterns)
        else if (lowerLink.contains("!") || lowerLink.startsWith("#")) {
            this.linkType = LinkType.DOCUMENT;
        }
        else {
            // Default to document for ambiguous cases (e.g., cell references like A1)
            this.linkType = LinkType.DOCUMENT;
        }
    }

    // Factory methods
    public static DataCell of(Object value) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        return cell;
    }

    public static DataCell of(Object value, int rowSpan) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        cell.setRowSpan(rowSpan);
        return cell;
    }

    public static DataCell withLink(Object value, String link) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        cell.setLink(link);
        return cell;
    }

    public static DataCell withLink(Object value, int rowSpan, String link) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        cell.setRowSpan(rowSpan);
        cell.setLink(link);
        return cell;
    }
    
    /**
     * Calling setLinkType after setLink makes the given kind override whatever detection chose.
     */
    public static DataCell withLink(Object value, String link, LinkType linkType) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        cell.setLink(link);
        cell.setLinkType(linkType);
        return cell;
    }
    
    /**
     * Forces DOCUMENT even when the reference text would have been detected as a URL, email or
     * file.
     */
    public static DataCell withCellLink(Object value, String cellReference) {
        DataCell cell = new DataCell();
        cell.setValue(value);
        cell.setLink(cellReference);
        cell.setLinkType(LinkType.DOCUMENT);
        return cell;
    }
}
