/*
 * Wraps a DOM element describing a property set. It exposes the element's attributes, read once at
 * construction into a Hashtable, and its direct property and property_set children as Property and
 * nested PropertySet objects.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertySet{
	private Element propertySetNode = null;
	private Hashtable attribute_list = null;
	
	/**
	 * A null element gives an empty attribute table but leaves propertySetNode null, so only the
	 * attribute getters work on such an instance.
	 */
	public PropertySet(Element propsetNode){
		if(propsetNode != null){
			propertySetNode = propsetNode;
			setAttributeList();
		}
		else{
			setAttributeList(new Hashtable());
		}
	}
	
	/**
	 * Only direct element children named property count; text, comments and other elements are
	 * skipped. Each Property gets the element's full attribute table, which is how extra
	 * attributes such as existingValue reach callers.
	 */
	public Vector getAllProperties(){
		
		NodeList total_nodelist = propertySetNode.getChildNodes();
		int numChilds = total_nodelist.getLength();
		Vector child_properties = new Vector();
		
		for(int i=0; i<numChilds; i++) {
			Property property=null;
			Node child = total_nodelist.item(i);
			short values =child.getNodeType();
			String nodename=child.getNodeName();
			if(values==Node.ELEMENT_NODE) {
				if(nodename.equals("property")){
					String name =((Element)child).getAttribute("name");
					String value =((Element)child).getAttribute("value");
					property=new Property(name,value);
					property.setAttributeList(XMLDataReader.getAttributeList(child));
					child_properties.addElement(property);
				}
			}
		}
		return child_properties;
	}

	public Vector getAllPropertySet(){
		
		NodeList total_nodelist = propertySetNode.getChildNodes();
		int numChilds = total_nodelist.getLength();
		Vector child_properties = new Vector();
		
		for(int i=0; i<numChilds; i++) {
			Node child = total_nodelist.item(i);
			short values =child.getNodeType();
			String nodename=child.getNodeName();
			if(values==Node.ELEMENT_NODE) {
				if(nodename.equals("property_set")){
					child_properties.addElement(new PropertySet((Element)child));
				}
			}
		}
		return child_properties;
	}
	public Hashtable getAttributeList() {
		return this.attribute_list;
	}
	/**
	 * Returns null for an attribute the element did not have.
	 */
	public String getAttribute(String key) {
		return (String) this.attribute_list.get(key);
	}
	private void setAttributeList() {
		this.attribute_list = XMLDataReader.getAttributeList(propertySetNode);
	}
	private void setAttributeList(Hashtable list) {
		this.attribute_list = list;
	}
	/**
	 * The DOM getAttribute used here gives an empty string, not null, when name is absent.
	 */
	public String toString(){
		super.toString();
		return  "name :: " + propertySetNode.getAttribute("name");
	}
}
