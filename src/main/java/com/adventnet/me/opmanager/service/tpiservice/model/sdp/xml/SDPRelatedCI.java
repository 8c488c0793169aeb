package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPRelatedCI {
	String name,citype;
	public SDPRelatedCI(){}
	public SDPRelatedCI(String name,String citype){
		this.name=name;
		this.citype=citype;
	}
	
	/**
	 * Only the <ci><name> element is returned. The citype element is built but never attached, and
	 * citype is used as a tag name, so it must be a valid XML name.
	 */
	public Element toXML(){
		Document doc=TPIConstants.getXmlDocumentBuilder().newDocument();
		Element citypeElement=doc.createElement("citype");
		citypeElement.appendChild(doc.createElement(citype));
		Element ciElement=doc.createElement("ci");
		Element nameElement=doc.createElement("name");
		nameElement.appendChild(doc.createTextNode(name));
		ciElement.appendChild(nameElement);
		
		return ciElement;
		
	}

}
