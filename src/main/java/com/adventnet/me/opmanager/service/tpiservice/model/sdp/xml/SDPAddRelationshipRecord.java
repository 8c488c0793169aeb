/*
 * Builds a DOM fragment for an add-relationship request: a relationships element wrapping
 * addrelationship, which holds toci, relationshiptype and a relatedcis list of each related CI's
 * own XML. Each of the two constructors sets only its own fields and leaves the others null.
 * Because toXML overrides the one in SDPRelatedCI, this record can be used wherever an
 * SDPRelatedCI is expected.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDPAddRelationshipRecord extends SDPRelatedCI{

    private String toCi;
    private String relType;
    private List<SDPRelatedCI> relatedCIList;
    
    public List<SDPRelatedCI> getRelatedCIList() {
        return relatedCIList;
    }

    public void setRelatedCIList(List<SDPRelatedCI> relatedCIList) {
        this.relatedCIList = relatedCIList;
    }

    /**
     * Leaves relatedCIList null, so toXML then writes an empty relatedcis element.
     */
    public SDPAddRelationshipRecord(String toCi, String relType)
    {
        this.toCi = toCi;
        this.relType = relType;
    }
    
    /**
     * Leaves toCi and relType null, and no setter here can fill them afterwards.
     */
    public SDPAddRelationshipRecord(List<SDPRelatedCI> relatedCIList)
    {
        this.relatedCIList = relatedCIList;
    }
    
    @Override
    public Element toXML() {
       // Each call creates a fresh Document that owns the built tree, and only its root element is
       // returned.
       Document doc = TPIConstants.getXmlDocumentBuilder().newDocument();
       Element relationshipsElement = doc.createElement("relationships");
       Element addrelationshipElement = doc.createElement("addrelationship");

       Element valueElement = doc.createElement("toci");
       valueElement.appendChild(doc.createTextNode(this.toCi));
       
       Element relationshiptypeElement = doc.createElement("relationshiptype");
       relationshiptypeElement.appendChild(doc.createTextNode(this.relType));
       
       Element relatedcisElement = doc.createElement("relatedcis");
       
       // A null list is skipped, so relatedcis is still written but has no children; otherwise
       // each entry's XML is appended in list order.
       if(relatedCIList != null)
       {
           for(SDPRelatedCI cidata: relatedCIList) 
           {
                Element ci = cidata.toXML();
                relatedcisElement.appendChild(ci);
           }
       }
       // This order fixes the child sequence as toci, relationshiptype, relatedcis.
       addrelationshipElement.appendChild(valueElement);
       addrelationshipElement.appendChild(relationshiptypeElement);
       addrelationshipElement.appendChild(relatedcisElement);
       relationshipsElement.appendChild(addrelationshipElement);
       return relationshipsElement;
    }
}
