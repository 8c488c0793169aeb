/*
 * Pairs a type parameter and a name parameter into one attribute element. Each parameter renders
 * its own element, which is moved into this method's document before being attached.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPAssetAttribute {
    private SDPRecordParameter typeParameter;
    private SDPRecordParameter nameParameter;

    public SDPAssetAttribute(){}
    
    public SDPRecordParameter getTypeRecord() {
        return typeParameter;
    }

    public void setTypeRecord(SDPRecordParameter typeRecord) {
        this.typeParameter = typeRecord;
    }

    public SDPRecordParameter getNameRecord() {
        return nameParameter;
    }

    public void setNameRecord(SDPRecordParameter nameRecord) {
        this.nameParameter = nameRecord;
    }

    public SDPAssetAttribute(SDPRecordParameter typeRecord, SDPRecordParameter nameRecord) {
        this.typeParameter = typeRecord;
        this.nameParameter = nameRecord;
    }
    
    /**
     * Both parameters must be set first, or the toXML call on the missing one throws
     * NullPointerException.
     */
    public Element toXML(){
        Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
        Element attributeElement = doc.createElement("attribute");
        Element elm ;
        elm = typeParameter.toXML();
        // adoptNode moves the child element into doc so it can be appended under attributeElement,
        // and the type element goes in before the name element.
        doc.adoptNode(elm);
        attributeElement.appendChild(elm);
        
        elm = nameParameter.toXML();
        doc.adoptNode(elm);
        attributeElement.appendChild(elm);
        
        return attributeElement;
    }
}
