/*
 * Collects asset attributes for one CI type and renders them either as an attributes element or as
 * a complete XML request string. toXMLString builds an API root with version and locale
 * attributes. Under it is an addattribute child holding tocitype and the output of toXML. It then
 * serializes the document through the DOM Load and Save API into a StringWriter.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class SDPAssetAttributes {
    private String ciType;
    private List<SDPAssetAttribute> attributesList;

    public SDPAssetAttributes(){}
    
    public String getCiType() {
        return ciType;
    }

    public void setCiType(String ciType) {
        this.ciType = ciType;
    }

    public List<SDPAssetAttribute> getAttributeList() {
        return attributesList;
    }

    public void setAttributeList(List<SDPAssetAttribute> attributeList) {
        this.attributesList = attributeList;
    }

    public SDPAssetAttributes(List<SDPAssetAttribute> attributeList) {
        this.attributesList = attributeList;
    }
    
    /**
     * Wraps the single attribute in a new one-element ArrayList, so items added through
     * getAttributeList go into that same list.
     */
    public SDPAssetAttributes(SDPAssetAttribute sdpAssetAttribute) {
        this.attributesList = new ArrayList<SDPAssetAttribute>();
        this.attributesList.add(sdpAssetAttribute);
    }
    
    public Element toXML(){
        Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
        Element attributesElement = doc.createElement("attributes");
        // attributesList must be non-null or the loop throws NullPointerException, while an empty
        // list yields an attributes element with no children.
        for(SDPAssetAttribute iter : attributesList){
            Element assetAttribute = iter.toXML();
            doc.adoptNode(assetAttribute);
            attributesElement.appendChild(assetAttribute);
        }
        
        return attributesElement;
    }
    
    public String toXMLString(){
        String returnString ="";
        Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
        
        Element apiElement = doc.createElement("API");
        apiElement.setAttribute("version", "1.0");
        apiElement.setAttribute("locale", "en");
        
        Element addAttributeElement = doc.createElement("addattribute");
        doc.adoptNode(addAttributeElement);
        
        Element typeElement = doc.createElement("tocitype");
        // No constructor assigns ciType, so it comes only from setCiType.
        typeElement.appendChild(doc.createTextNode(ciType));
        addAttributeElement.appendChild(typeElement);
        
        // toXML builds its tree in a separate Document, so the result is adopted into doc before
        // being appended.
        Element attributes = toXML();
        doc.adoptNode(attributes);
        
        addAttributeElement.appendChild(attributes);
        
        apiElement.appendChild(addAttributeElement);
        doc.appendChild(apiElement);
        
        DOMImplementation impl = doc.getImplementation();
        // The cast relies on the implementation returning a DOMImplementationLS for the LS 3.0
        // feature.
        DOMImplementationLS implLS = (DOMImplementationLS)impl.getFeature("LS","3.0");
        LSSerializer lsSerializer = implLS.createLSSerializer();
        LSOutput lsOutput = implLS.createLSOutput();
        
        // UTF-8 is the encoding handed to the serializer output, while the text itself is
        // collected as characters in stringWriter rather than as bytes.
        lsOutput.setEncoding("UTF-8");
        
        Writer stringWriter = new StringWriter();
        lsOutput.setCharacterStream(stringWriter);
        
        lsSerializer.write(doc, lsOutput);
        
        returnString = stringWriter.toString();
        return returnString;
    }
}
