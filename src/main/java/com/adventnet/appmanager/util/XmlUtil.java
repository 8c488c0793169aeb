/*
 * Parses XML text into dom4j documents and byte arrays into W3C DOM documents, using builders from
 * SecurityUtil.
 */
package com.adventnet.appmanager.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlUtil {

	
	public static Document parseXml(String xmlString) throws Exception {
		try {
			SAXReader reader = new SAXReader();
			// Turns off external general and parameter entities and external DTD loading for this
			// reader, before the read call.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);	//NO I18N
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);	//NO I18N
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);	//NO I18N
			Document doc = reader.read(new StringReader(xmlString));
			return doc;
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so callers still see the failure.
			throw e;
		}
	}
	
	public static org.w3c.dom.Document createDocument(byte[] data){
		try{
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			// Every handler method does nothing, so warnings and errors are not reported through
			// the handler.
			builder.setErrorHandler(new ErrorHandler(){
				public void warning(SAXParseException exception) throws SAXException{}
				public void fatalError(SAXParseException exception) throws SAXException{}
				public void error(SAXParseException exception) throws SAXException{}
			});
			return builder.parse(new ByteArrayInputStream(data));
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Any parse or setup failure gives null, which callers must check for.
			return null;
		}
	}
	
	public static DocumentBuilder getSafeDocumentBuilder(){
		try{
			return SecurityUtil.getDocumentBuilder();
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Returns null if SecurityUtil cannot provide a builder.
			return null;
		}
	}
}
