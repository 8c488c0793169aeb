/*
 * Reports SAX parser problems by printing a location prefix built from the system id, line and
 * column to standard output. Errors and fatal errors then throw a SAXException carrying that
 * prefix, a line separator and the parser message, which stops the parse; warnings print the
 * message and let parsing continue.
 */
package com.adventnet.nms.provisioning.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ProvErrorHandler implements ErrorHandler
{
	public void error(SAXParseException exception) throws SAXException
	{
		// A missing system id is shown as "SystemId Unknown", so the prefix always has three
		// fields.
		String systemId = exception.getSystemId() == null ? "SystemId Unknown" : exception.getSystemId();
		String tmpStr = systemId+"; Line "+exception.getLineNumber()+"; Column "+exception.getColumnNumber()+"; ";
		System.out.print(tmpStr);
		throw new SAXException (tmpStr +System.getProperty("line.separator")+exception.getMessage());
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		String systemId = exception.getSystemId() == null ? "SystemId Unknown" : exception.getSystemId();
		String tmpStr = systemId+"; Line "+exception.getLineNumber()+"; Column "+exception.getColumnNumber()+"; ";
		System.out.print(tmpStr);
		throw new SAXException (tmpStr+System.getProperty("line.separator")+exception.getMessage());
	}

	public void warning(SAXParseException exception) throws SAXException
	{
		String systemId = exception.getSystemId() == null ? "SystemId Unknown" : exception.getSystemId();
		String tmpStr = systemId+"; Line "+exception.getLineNumber()+"; Column "+exception.getColumnNumber()+"; ";
		System.out.print(tmpStr);
		System.out.println("Parser warning: "+exception.getMessage());
	}
}
