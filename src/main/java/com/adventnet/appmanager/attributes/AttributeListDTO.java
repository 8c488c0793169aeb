/*
 * Carries a list of monitor attributes plus string properties, shaped for JSON output by Jackson.
 * The Builder collects properties and attributes into its own HashMap and ArrayList, and build
 * hands those same collections to the new object, so later builder calls still change it.
 * Attribute nodes can nest through childAttribute for a tree view or record parent IDs for a flat
 * view. DependencyMapping holds one parent-child ID pair used while assembling either form.
 */
package com.adventnet.appmanager.attributes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeListDTO {
  
	/**
	 * Free-form key/value pairs sent beside the list; AttributeListUtil uses the keys viewType and
	 * availabilityKey.
	 */
	private Map<String, String> properties;  
	private List<Attribute> attributeList;
  
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public List<Attribute> getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List<Attribute> attributeList) {
		this.attributeList = attributeList;
	}

	/**
	 * Private, so instances come only from Builder.build; the builder's collections are assigned
	 * by reference, not copied.
	 */
	private AttributeListDTO(Builder builder) {
		this.properties = builder.properties;
		this.attributeList = builder.attributeList;
	}
  
	public static class Builder {
		/**
		 * Starts with empty collections, so a build with no calls yields an empty map and an empty
		 * list rather than nulls.
		 */
		private Map<String, String> properties = new HashMap<>();
		private List<Attribute> attributeList = new ArrayList<>();

		public Builder addProperty(String key, String value) {
			this.properties.put(key, value);
			return this;
		}

		public Builder addAttribute(Attribute attribute) {
			this.attributeList.add(attribute);
			return this;
		}
      
		/**
		 * List.addAll throws NullPointerException on a null argument, and there is no guard here.
		 */
		public Builder addAttributesList(List<Attribute> attributes) {
			this.attributeList.addAll(attributes);
			return this;
		}

		public AttributeListDTO build() {
			return new AttributeListDTO(this);
		}
	}
  
	/**
	 * NON_EMPTY makes Jackson leave out null fields and empty strings and lists, so an attribute
	 * with no children or parents omits those lists.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public static class Attribute {
  
		private String attributeID;
		private Long attributeIdentifier;
		private String attributeName;
		private String resourceType;
		private Long type;
		private String attributeDisplayName;
		private String units;
		private Long attributeLevel;

		/**
		 * The private field has no getter, so this annotation is what puts it into the JSON, under
		 * the name isMO.
		 */
		@JsonProperty("isMO")
		private Boolean isMO;
        
		private List<Attribute> childAttribute = new ArrayList<>();
		private List<Long> parentAttributeIDList = new ArrayList<>();
      
		public void addParentAttributeID(Long parentAttributeID) {
			this.parentAttributeIDList.add(parentAttributeID);
		}

		/**
		 * Serialized as parentAttributeID from this getter's name; it is filled through
		 * addParentAttributeID when the flat view is built.
		 */
		public List<Long> getParentAttributeID() {
			return this.parentAttributeIDList;
		}
      
		public String getResourceType() {
			return this.resourceType;
		}
      
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
      
		public Long getType() {
			return this.type;
		}
      
		public void setType(Long type) {
			this.type = type;
		}
        
		public String getAttributeDisplayName() {
			return this.attributeDisplayName;
		}
        
		public void setAttributeDisplayName(String attributeDisplayName) {
			this.attributeDisplayName = attributeDisplayName;
		}
        
		public String getUnits() {
			return this.units;
		}
        
		public void setUnits(String units) {
			this.units = units;
		}
      
		public Long getAttributeLevel() {
			return this.attributeLevel;
		}
        
		public void setAttributeLevel(Long attributeLevel) {
			this.attributeLevel = attributeLevel;
		}
      
		public List<Attribute> getChildAttribute() {
			return this.childAttribute;
		}
      
		public void addChildAttribute(Attribute childAttribute) {
			this.childAttribute.add(childAttribute);
		}

		public String getAttributeName() {
			return attributeName;
		}
      
		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}
      
		public String getAttributeID() {
			return attributeID;
		}
        
		public void setAttributeID(String attributeID) {
			this.attributeID = attributeID;
		}

		public void setIsMO(Boolean isMO) {
			this.isMO = isMO;
		}

		public void setAttributeIdentifier(Long attributeIdentifier) {
			this.attributeIdentifier = attributeIdentifier;
		}
      
		public Long getAttributeIdentifier() {
			return this.attributeIdentifier;
		}
      
		/**
		 * Used for the simple flat list: the ID goes into the string attributeID, and
		 * attributeIdentifier stays null.
		 */
		public Attribute(String attributeID, String attributeName) {
			this.attributeID = attributeID;
			this.attributeName = attributeName;
		}

		/**
		 * Used for database rows: the numeric ID goes into attributeIdentifier and the string
		 * attributeID stays null, so the JSON carries one or the other.
		 */
		public Attribute(Long attributeID, String resourceType, Long type, String attributeName, String attributeDisplayName, String units, Long attributeLevel) {
			this.attributeIdentifier = attributeID;
			this.resourceType = resourceType;
			this.type = type;
			this.attributeName = attributeName;
			this.attributeDisplayName = attributeDisplayName;
			this.units = units;
			this.attributeLevel = attributeLevel;
		}
	}       

	/**
	 * One edge from the dependency table; edges are collected during the recursive walk and
	 * replayed afterwards to nest children or to record their parents.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public static class DependencyMapping {
		private Long parentAttributeID;
		public Long getChildAttributeID() {
			return childAttributeID;
		}

		public void setChildAttributeID(Long childAttributeID) {
			this.childAttributeID = childAttributeID;
		}

		public Long getParentAttributeID() {
			return parentAttributeID;
		}

		public void setParentAttributeID(Long parentAttributeID) {
			this.parentAttributeID = parentAttributeID;
		}

		public DependencyMapping(Long parentAttributeID, Long childAttributeID) {
			this.parentAttributeID = parentAttributeID;
			this.childAttributeID = childAttributeID;
		}

		private Long childAttributeID;
	}
}
