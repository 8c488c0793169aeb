/*
 * Wraps an OperationIdentifier element and reads its name and operationId attributes. The element
 * is created empty, loaded from a template string through SAP.loadTemplate, or taken from a
 * non-null DOM element.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.CommonUtil;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.nms.util.CommonUtilCarrier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * This class represents the operation identifier element
 */
public class OperationIdentifier extends BaseElement {

    /**
     * Unlike most empty constructors in this package, a builder failure here is rethrown as
     * InvalidTemplateException rather than only printed.
     */
    public OperationIdentifier() throws InvalidTemplateException {
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("OperationIdentifier");
        }
        catch(Exception e) {
            e.printStackTrace();
            String msg = e.getMessage()!=null?e.getMessage():e.toString();
            throw new InvalidTemplateException(msg);
        }
    }

    public OperationIdentifier(String opStatusTempl) throws InvalidTemplateException {
    	if (opStatusTempl != null) {
            // No catch surrounds this call, so whatever loadTemplate throws reaches the caller
            // unchanged.
            element = SAP.loadTemplate(opStatusTempl, "OperationIdentifier");
        }
        else {
            throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the OperationIdentifier constructor is null"));		
        }
    }

    public OperationIdentifier(Element opId) throws InvalidTemplateException {
        if (opId == null) {
            throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified element to the OperationIdentifier constructor is null"));
        }
        // Assigns the field directly instead of calling the element-taking base constructor, after
        // the null check above.
        super.element = opId;
    }

    /**
     * Returns null when name is absent, so callers can tell a missing attribute from an empty one.
     */
    public String getTemplateName() {
    	if (getElement().hasAttribute("name")){
            return getAttribute("name");
        }
        return null;
    }
    
    public String getOperationId() {
    	if(! getElement().hasAttribute("operationId")) {
            return null;
    	}
    	return getAttribute("operationId");
    }

    public String toString() {
        return CommonUtil.transform(element);
    }
}
