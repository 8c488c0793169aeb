/*
 * Builds the assets XML document for SDP integration. toXML adopts the element that each
 * SDPAssetRecord returns into one fresh document and places them all under a single <records>
 * element. toXMLString wraps that element in an <API version="1.0" locale="en"> root and
 * serializes it to a string. The records list comes from the constructor or setRecords and must be
 * non-null before either method runs, or the for-each loop throws NullPointerException.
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

public class SDPAssets {
	
	//this model class will be used to generate a Assets API XML for SDP Integration
	
	private List<SDPAssetRecord> records;

	public List<SDPAssetRecord> getRecords() {
		return records;
	}

	public void setRecords(List<SDPAssetRecord> records) {
		this.records = records;
	}
	
	public SDPAssets(List<SDPAssetRecord> records) {
		this.records = records;
	}
	
	public Element toXML() {
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		Element recordsElement = doc.createElement("records");
		// Records keep list order; an empty list yields an empty <records/> element.
		for(SDPAssetRecord recordParameter : records) {
			// Converting every SDPAssetRecord object to XML and appending to the <records> tag
			Element assetRecord = recordParameter.toXML();
			// The returned element may be owned by another document, and the DOM rejects appending
			// a node owned elsewhere (WRONG_DOCUMENT_ERR), so it is adopted into this document
			// first.
			doc.adoptNode(assetRecord);
			recordsElement.appendChild(assetRecord);
		}
		return recordsElement;
	}
	
	public String toXMLString() {
		String returnStr = "";
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		
		Element apiElement = doc.createElement("API");
		apiElement.setAttribute("version", "1.0");
		apiElement.setAttribute("locale", "en");
		
		// toXML builds <records> in its own document, so it must be adopted before it can become a
		// child of <API>.
		Element assetRecord = this.toXML();
		doc.adoptNode(assetRecord);
		apiElement.appendChild(assetRecord);
		
		doc.appendChild(apiElement);
		DOMImplementation impl = doc.getImplementation();
		// The Load and Save feature of the default DOM implementation is what lets the tree be
		// written to a character stream.
		DOMImplementationLS implLS = (DOMImplementationLS) impl.getFeature("LS","3.0");
		LSSerializer lsSerializer = implLS.createLSSerializer();
		
		// With pretty printing off, the output has no added indentation or line breaks between
		// elements.
		lsSerializer.getDomConfig().setParameter("format-pretty-print", false);
		LSOutput lsOutput = implLS.createLSOutput();
		// With a character stream as the target, this encoding only sets the name in the XML
		// declaration; the StringWriter holds characters, not encoded bytes.
		lsOutput.setEncoding("UTF-8");
		Writer stringWriter = new StringWriter();
		lsOutput.setCharacterStream(stringWriter);
		lsSerializer.write(doc, lsOutput);
		returnStr = stringWriter.toString();

		return returnStr;
	}
	
}
