package com.adventnet.nms.provisioning.messaging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ObjectToXMLTest
{
    static boolean made;

    public static class NotAValueType
    {
        public NotAValueType(String s)
        {
            made = true;
        }
    }

    @Test
    void aTypeTheWriterGivesNoValueIsNotMadeFromAMessage() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element data = doc.createElement("DATA");
        Element var = doc.createElement("VARIABLE");
        var.setAttribute("TYPE", NotAValueType.class.getName());
        var.setAttribute("VALUE", "1");
        Element arg = doc.createElement("VARIABLE");
        arg.setAttribute("TYPE", "java.lang.String");
        arg.setAttribute("VALUE", "plain");
        var.appendChild(arg);
        data.appendChild(var);
        assertThrows(Exception.class, () -> ObjectToXML.convertXMLToObject(data.getChildNodes()));
        assertFalse(made);
    }
}
