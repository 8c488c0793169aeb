/*
 * Names a configuration item together with its CI type. toXML renders it as a <ci> element in a
 * fresh document for a caller to adopt.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPRelatedCI {
	/**
	 * Both fields are package-visible, and the no-argument constructor leaves them null.
	 */
	String name,citype;
	public SDPRelatedCI(){}
	public SDPRelatedCI(String name,String citype){
		this.name=name;
		this.citype=citype;
	}
	
	/**
	 * Returns the <ci> element with its <name> and <citype> child elements.
	 */
	public Element toXML(){
		Document doc=TPIConstants.getXmlDocumentBuilder().newDocument();
		Element citypeElement=doc.createElement("citype");
		citypeElement.appendChild(doc.createTextNode(citype));
		Element ciElement=doc.createElement("ci");
		Element nameElement=doc.createElement("name");
		nameElement.appendChild(doc.createTextNode(name));
		// <citype> is created first but appended after <name>, so the output order is name, then
		// citype.
		ciElement.appendChild(nameElement);
		ciElement.appendChild(citypeElement);
		
		return ciElement;
		
	}

}
