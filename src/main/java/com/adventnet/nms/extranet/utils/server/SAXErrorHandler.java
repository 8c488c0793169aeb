package com.adventnet.nms.extranet.utils.server;

import com.adventnet.nms.util.NmsLogMgr;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The error handler of the XML parsers that read the monitors' configuration files: a warning is
 * logged, an error or a fatal error stops the parse.
 */
public class SAXErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e) throws SAXException
	{
		// Logged at level 2; a warning never stops the parse.
		NmsLogMgr.MISCUSER.log(describe("Warning", e), 2); // NO I18N
	}

	public void error(SAXParseException e) throws SAXException
	{
		// Even a recoverable error (e.g. a validity error) stops the parse. The original exception
		// is kept as the cause.
		throw new SAXException(describe("Error", e), e); // NO I18N
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw new SAXException(describe("Fatal error", e), e); // NO I18N
	}

	private static String describe(String kind, SAXParseException e)
	{
		// A null system id or message is printed as "null"; line and column are -1 when unknown.
		return kind + " in " + e.getSystemId() + " at line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage(); // NO I18N
	}
}
