/*
 * Plain holder for one configuration attribute: a column, its display name and an attributeids
 * string, each set and read through getters and setters with no validation.
 */
package com.calvodex.opmanager.server.advancedreports;

public class ConfigAttributeDetails {
		private String column;
		private String displayname;
		private String attributeids;
		public String getColumn() {
			return column;
		}
		public void setColumn(String column) {
			this.column = column;
		}
		public String getDisplayname() {
			return displayname;
		}
		public void setDisplayname(String displayname) {
			this.displayname = displayname;
		}
		public String getAttributeids() {
			return attributeids;
		}
		public void setAttributeids(String attributeids) {
			this.attributeids = attributeids;
		}
	
}
