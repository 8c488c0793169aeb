/*
 * Enumerates the three kinds of content a report data block can carry.
 */
package com.calvodex.appmanager.export.data.dto;

public enum DataBlockType {
    TABLE,
    COLUMNAR_TABLE,
    TEXT,
}
