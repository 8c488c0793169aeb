/*
 * Renders a relationship request as a string. toXML returns the element built by the parent
 * SDPAddRelationshipRecord from the related-CI list, unchanged. toXMLString places that element
 * inside <API version="1.0" locale="en"><records>…</records></API> and serializes it with a UTF-8
 * declaration. The class also carries a success flag and a second SDPAddRelationshipRecord
 * reference, both supplied by the caller.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class SDPRelationshipRecord extends SDPAddRelationshipRecord{

	boolean isSucess;
	private SDPAddRelationshipRecord addrel;

	public boolean getisSucess() {
		return isSucess;
	}

	public void setSucess(boolean sucess) {
		isSucess = sucess;
	}
	
	
	/**
	 * The related-CI list goes to the parent constructor, and the parent's toXML renders it;
	 * addrel is only stored here.
	 */
	public SDPRelationshipRecord(List<SDPRelatedCI> relatedCIList,SDPAddRelationshipRecord addrel) {
		super(relatedCIList);
		this.addrel=addrel;
	}
	
	@Override
	public Element toXML() {
		Element recordElement = null;
		
		recordElement = super.toXML();
    	
    	return recordElement;
	}
	
	public String toXMLString(){
		String returnString = "";
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		
		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");
		
		Element recordsElement = doc.createElement("records");
		
		
		// The element comes from the parent's toXML and may belong to another document, so it is
		// adopted before it is appended under <records>.
		Element relRecord = this.toXML();
		doc.adoptNode(relRecord);
		recordsElement.appendChild(relRecord);
		doc.adoptNode(recordsElement);
		apiElement.appendChild(recordsElement);
		doc.appendChild(apiElement);
		
		DOMImplementation impl = doc.getImplementation();
		DOMImplementationLS implLS = (DOMImplementationLS) impl.getFeature("LS","3.0");
		// The serializer keeps its default settings; unlike SDPAssets, pretty printing is not set
		// here.
		LSSerializer lsSerializer = implLS.createLSSerializer();
		LSOutput lsOutput = implLS.createLSOutput();
		// This only names UTF-8 in the XML declaration; the StringWriter keeps characters.
		lsOutput.setEncoding("UTF-8");
		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);
		lsSerializer.write(doc, lsOutput);
		returnString = stringWriter.toString();
		
		return returnString;
		
	}
	
}
