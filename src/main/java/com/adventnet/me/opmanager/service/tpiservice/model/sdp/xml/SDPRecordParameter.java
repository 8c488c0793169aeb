package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPRecordParameter {
	
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public SDPRecordParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public Element toXML() {
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		Element parameterElement = doc.createElement("parameter");
		Element nameElement = doc.createElement("name");
		// Text nodes hold raw characters; the serializer escapes markup when writing, so a value
		// "A&B" comes out as A&amp;B.
		nameElement.appendChild(doc.createTextNode(name));
		Element valueElement = doc.createElement("value");
		valueElement.appendChild(doc.createTextNode(value));
		
		parameterElement.appendChild(nameElement);
		// The order of appendChild fixes the child order: <name> first, then <value>.
		parameterElement.appendChild(valueElement);
			
		return parameterElement;
	}
	
}
