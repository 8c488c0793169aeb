/*
 * Models one record as a list of name/value parameters plus a list of multi-valued parameters.
 * toXML renders it as a <record> element: first the parameters that have a non-empty value, then
 * every multi-valued parameter, each adopted from the element it builds. Multi-valued parameters
 * hold nested SDPRecord lists, so rendering recurses through nested records. propsToHashMap
 * flattens only the plain parameters into a name-to-value map.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPRecord {
	
	//this class will form the base of Asset, it is a list of parameters and multi-valued parameters
	
	private List<SDPRecordParameter> parameters;
	private List<SDPRecordMultiValuedParameter> multiValuedParameters;

	public List<SDPRecordParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<SDPRecordParameter> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Both add methods need their list to be set first. The no-argument constructor leaves both
	 * lists null, and the one-argument constructor leaves multiValuedParameters null, so adding
	 * then throws NullPointerException.
	 */
	public void addParameter(SDPRecordParameter recordParameter) {
		parameters.add(recordParameter);
	}

	public List<SDPRecordMultiValuedParameter> getMultiValuedParameters() {
		return multiValuedParameters;
	}

	public void setMultiValuedParameters(List<SDPRecordMultiValuedParameter> multiValuedParameters) {
		this.multiValuedParameters = multiValuedParameters;
	}
	
	public void addMultiValuedParameters(SDPRecordMultiValuedParameter multiValuedParameter) {
		multiValuedParameters.add(multiValuedParameter);
	}

	public SDPRecord(List<SDPRecordParameter> parameters) {
		this.parameters = parameters;
	}

	public SDPRecord() {
		
	}
	
	public SDPRecord(List<SDPRecordParameter> parameters, 
			List<SDPRecordMultiValuedParameter> multiValuedParameters) {
		this.parameters = parameters;
		this.multiValuedParameters = multiValuedParameters;
	}
	
	public Element toXML() {
		Element recordElement = null;	
		Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
		
		recordElement = doc.createElement("record");	
	
    	// A null or empty list adds no children, so a record with neither list yields an empty
    	// <record/>.
    	if(parameters!=null && !parameters.isEmpty()) {
			for(SDPRecordParameter recordParameter : parameters) {
				if(recordParameter.getValue() != null && !recordParameter.getValue().equals("")){
					Element elm = recordParameter.toXML();
					doc.adoptNode(elm);
					recordElement.appendChild(elm);
				}
			}
		}
    	if(multiValuedParameters!=null && !multiValuedParameters.isEmpty()) {
			for(SDPRecordMultiValuedParameter recordMultiValuedParameter : multiValuedParameters) {
				Element elm = recordMultiValuedParameter.toXML();
				doc.adoptNode(elm);
				recordElement.appendChild(elm);
			}
		}
    	
    	return recordElement;
	}
  
	/**
	 * Unlike toXML, this keeps null and empty values. A repeated name keeps only the last value:
	 * ("Type","A") then ("Type","B") maps Type to B.
	 */
	public HashMap<String,String> propsToHashMap() {
		HashMap<String,String> props = new HashMap<>();
		if(parameters!=null && !parameters.isEmpty()) {
			for(SDPRecordParameter recordParameter : parameters) {
				props.put(recordParameter.getName(), recordParameter.getValue());
			}
		}
		
		return props;
	}
}
