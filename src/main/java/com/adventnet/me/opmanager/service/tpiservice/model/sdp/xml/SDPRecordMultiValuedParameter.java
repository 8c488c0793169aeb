/*
 * Represents a named group of nested records, rendered as <multi-valued-parameter name="..."> with
 * one <record> child per SDPRecord in list order. Subclasses only fix the name.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPRecordMultiValuedParameter {
	
	private String name;
	private List<SDPRecord> records;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SDPRecord> getRecords() {
		return records;
	}

	public void setRecords(List<SDPRecord> records) {
		this.records = records;
	}
	
	/**
	 * This package-private constructor leaves records null, so toXML throws NullPointerException
	 * until setRecords supplies a list.
	 */
	SDPRecordMultiValuedParameter(String name) {
		this.name = name;
	}

	public SDPRecordMultiValuedParameter(String name, List<SDPRecord> records) {
		this.name = name;
		this.records = records;
	}
	
	public Element toXML() {
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		Element parameterElement = doc.createElement("multi-valued-parameter");
		parameterElement.setAttribute("name", name);
		// Each nested record builds its element in its own document, so each one is adopted before
		// it is appended.
		for(SDPRecord record : records) {
			Element elm = record.toXML();
			doc.adoptNode(elm);
			parameterElement.appendChild(elm);
		}
		return parameterElement;
	}

}
