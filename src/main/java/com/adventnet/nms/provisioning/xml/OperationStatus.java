/*
 * Wraps an OperationStatus element and reads its name, status, operationId and stageId attributes.
 * The element is created empty, handed in by the caller, or loaded from a template string through
 * SAP.loadTemplate, in which case any failure is rewrapped as InvalidTemplateException.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.nms.util.CommonUtilCarrier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * This class represents the operation status element
 */
public class OperationStatus extends BaseElement {

    /**
     * If the builder cannot be made, only the message is printed and the constructor returns
     * normally without an element.
     */
    public OperationStatus() throws InvalidTemplateException {
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("OperationStatus");
        }
        catch(Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public OperationStatus(String opStatusTempl) throws InvalidTemplateException {
        if (opStatusTempl != null) {
            try {
                element = SAP.loadTemplate(opStatusTempl, "OperationStatus");
            }
            catch (Exception e) {
                e.printStackTrace();
                String msg = e.getMessage()!=null?e.getMessage():e.toString();
                throw new InvalidTemplateException(msg);
            }
        }
        else {
            throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the OperationStatus constructor is null"));
        }
    }

    /**
     * Null handling for the element is left to the base constructor.
     */
    public OperationStatus(Element opStatusEle) throws InvalidTemplateException {
        super(opStatusEle);
    }

    /**
     * There is no presence check here, unlike the getters below, so an absent name is not turned
     * into null.
     */
    public String getTemplateName() {
        return getAttribute("name");
    }

    public String getStatus() {
        if (getElement().hasAttribute("status")){
            return getAttribute("status");
        }
        return null;
    }

    public String getOperationId() {
        if (getElement().hasAttribute("operationId")) {
            return getAttribute("operationId");
        }
        return null;
    }

    /**
     * The current stage is read from the stageId attribute; null means the attribute is missing.
     */
    public String getCurrentStage() {
        if (getElement().hasAttribute("stageId")) {
            return getAttribute("stageId");
        }
        return null;
    }
}
