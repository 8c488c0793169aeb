// Stand-in for the maker's EUM library (com.calvodex.eum): XML helper of the Oracle VM collectors (JDK XML).
package com.calvodex.eum.oraclevm.datacollector;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class OVMUtil {
	/** The root element of an XML text. */
	public Element getRootElementFromXMLResponse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}
}
