package com.adventnet.appmanager.reportbook.model.config.textfetcher;

import com.adventnet.appmanager.reportbook.model.config.CustomConfig;

/**
 * The text of a TextDataFetcher placeholder.
 */
public class TextDataCustomConfig extends CustomConfig {

    /**
     * Null until setDataElement is called, since the constructor sets only the fetcher name.
     */
    private DataElement dataElement;

    public TextDataCustomConfig() {
        super("TextDataFetcher");
    }


    public DataElement getDataElement() {
        return dataElement;
    }

    public void setDataElement(DataElement dataElement) {
        this.dataElement = dataElement;
    }

    /** The text to put in: its TYPE, SOURCE and FORMAT. */
    public static class DataElement {
        private String type;
        private String source;
        private String format;

        /**
         * Leaves type, source and format null for the setters to fill.
         */
        public DataElement() {
        }

        /**
         * Arguments run type, source, format; swapping two strings compiles but stores them under
         * the wrong field.
         */
        public DataElement(String type, String source, String format) {
            this.type = type;
            this.source = source;
            this.format = format;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        @Override
        public String toString() {
            return "DataElement{" +
                "type=" + type +
                ", source=" + source +
                ", format=" + format +
                '}';
        }
    }
}
