/*
 * Holds one relationship between a parent and a child RelationshipNode plus the link type id. It
 * turns that relationship into JSON request bodies in two shapes. One is a plain parent, child and
 * type object. The other is a bulk-load object that also carries each node's category and the
 * is_inverse flag.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship;

import org.json.JSONObject;

public class RelationshipData {
	RelationshipNode parent;
	RelationshipNode child;
	String rel_id;
	String linkType;
	String is_inverse;
	public RelationshipData() {
		
		}
	/**
	 * This constructor sets is_inverse but leaves rel_id null.
	 */
	public RelationshipData(RelationshipNode parent,RelationshipNode child,String linkType, String is_inverse) {
		this.parent= parent;
		this.child= child;
		this.linkType= linkType;
		this.is_inverse = is_inverse;
	}
	/**
	 * This constructor sets rel_id but leaves is_inverse null, so a bulk-load object built from
	 * this instance gets no flag.
	 */
	public RelationshipData(String rel_id,RelationshipNode parent,RelationshipNode child,String linkType) {
		this.parent= parent;
		this.child= child;
		this.linkType= linkType;
		this.rel_id= rel_id;
	}
	public RelationshipNode getParent() {
		return parent;
	}
	public String getRel_id() {
		return rel_id;
	}
	public void setRel_id(String rel_id) {
		this.rel_id = rel_id;
	}
	
	public void setParent(RelationshipNode parent) {
		this.parent = parent;
	}
	public RelationshipNode getChild() {
		return child;
	}
	public void setChild(RelationshipNode child) {
		this.child = child;
	}
		
	public String getLinkType() {
			return linkType;
				}
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	/**
	 * Parent and child must be set, since their ids are read without a null check. The output
	 * includes neither rel_id nor is_inverse.
	 */
	public JSONObject toJSONObject() {
		JSONObject retunObj = new JSONObject();
		retunObj.put("parent_ci",new JSONObject().put("id", this.getParent().getId()));
		retunObj.put("child_ci",new JSONObject().put("id", this.getChild().getId()));
		retunObj.put("type",new JSONObject().put("id", this.linkType));
		return retunObj;
		
		
	}

	public JSONObject getBulkLoadObject() {
		JSONObject inputObj = new JSONObject();
		JSONObject relData = new JSONObject();
		
		relData.put("source", new JSONObject().put("id", this.getParent().getId()));
		relData.put("source_citype", new JSONObject().put("name", this.getParent().getCategory()));
		relData.put("related_ci", new JSONObject().put("id", this.getChild().getId()));
		relData.put("related_citype", new JSONObject().put("name", this.getChild().getCategory()));
		relData.put("relationship_type", new JSONObject().put("id", this.linkType));
		
		// In org.json, putting a null value removes the key, so the field is left out when
		// is_inverse was never set.
		relData.put("is_inverse", this.is_inverse);
		
		inputObj.put("ci_relationship", relData);
		inputObj.put("meta", new JSONObject().put("entity","ci_relationship"));
		return inputObj;
	}
	
	
}
