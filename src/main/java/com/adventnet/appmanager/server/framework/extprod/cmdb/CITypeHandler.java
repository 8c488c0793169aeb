/*
 * Loads the CI type definitions for one product from an XML file into the CMDB_TYPE_DETAILS and
 * CMDB_FIELDS tables using SAX callbacks. checkAndUpdateTypeDetails locates the file and runs a
 * fresh handler over it. On the root element, startElement compares the file's version with the
 * stored one and can stop the parse early. Nested RESOURCETYPE elements are kept on a stack so
 * each inserted type records its enclosing type as parent and its FIELD rows know their owner.
 * FIELD rows are batched between the FIELDS start and end tags. The static forceUpdate and
 * versionFromXml are shared across all handler instances.
 */
package com.adventnet.appmanager.server.framework.extprod.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.AccessDeniedException;
import java.sql.PreparedStatement;
import java.util.Stack;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CITypeHandler extends DefaultHandler {
	/**
	 * Stack of the types whose RESOURCETYPE tags are open, innermost on top; pushed in
	 * startElement and popped in endElement.
	 */
	Stack<Type> typehierarchy = new Stack<Type>();
	/**
	 * Batch statement opened at each FIELDS start tag and executed and closed at its end tag;
	 * FIELD elements in between only add rows to it.
	 */
	PreparedStatement ps = null;
	/**
	 * Only checkAndUpdateTypeDetails writes this, and only ever sets it to true, when the recorded
	 * file name differs from the one being loaded; it makes the version check pass regardless of
	 * numbers.
	 */
	private static boolean forceUpdate = false;
	private static int versionFromXml = 1;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
		if ("RESOURCETYPES".equalsIgnoreCase(qName)) {
			versionFromXml = Integer.parseInt(attributes.getValue("version"));
			// Example: stored version 3 and file version 3 without forceUpdate throws the
			// terminator and nothing is written; file version 4 goes on to load.
			if(!forceUpdate && (versionFromXml <= getCiSyncXmlVersionFromDB())) {
				throw new SAXTerminatorException();
			}
			// A recorded path means an earlier load succeeded, so its rows are truncated before
			// reloading; on a first load there is nothing to clear.
			if(DBUtil.getGlobalConfigValue("cisync.xml.path") != null) {
				deleteExistingData();
			}
		}
		if ("RESOURCETYPE".equalsIgnoreCase(qName)) {
			typehierarchy.push(insertType(attributes));
		} else if ("FIELDS".equalsIgnoreCase(qName)) {
			try {
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO CMDB_FIELDS (CI_TYPE_NAME,APM_ATTRIBUTE,HD_FIELD_NAME,FIELD_TYPE,TABLE_NAME,COLUMN_NAME,IS_UNIQUE,APM_TYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("FIELD".equalsIgnoreCase(qName)) {
			addField(attributes);
		} else if ("RELATIONSHIP".equalsIgnoreCase(qName)) {
			addRelationship(attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("RESOURCETYPE".equalsIgnoreCase(qName)) {
			typehierarchy.pop();
		} else if ("FIELDS".equalsIgnoreCase(qName)) {
			AMConnectionPool.executeBatchandClose(ps);
		}
		if ("RESOURCETYPES".equalsIgnoreCase(qName)) {
			updateXMLVersionInDB();
		}
	}

	/**
	 *  Inserts type details (Eg: Application, Fault Component.. etc)
	 * <p>
	 * Contains APM Type, Name, Display Name and Parent Type
	 *
	 * @param attributes Attributes from XML file
	 * 
	 */
	private Type insertType(Attributes attributes) {
		String ciName = attributes.getValue("TYPE_INTERNAL_NAME");
		String apmType = attributes.getValue("APM_TYPE") == null ? "-" : attributes.getValue("APM_TYPE");
		String dispName = attributes.getValue("DISPLAYNAME");
		String relationshipId = attributes.getValue("RELATIONSHIP_ID");
		// Top-level types get a null parent; a nested type gets the internal name of the
		// RESOURCETYPE it sits in, which is why the new type is pushed only after this insert.
		String parentCIType = typehierarchy.empty() ? null : typehierarchy.peek().getCiType();
		PreparedStatement prepStmt = null;
		try {
			prepStmt = AMConnectionPool.getPreparedStatement("INSERT INTO CMDB_TYPE_DETAILS VALUES(?, ?, ?, ?)");
			prepStmt.setString(1, apmType);
			prepStmt.setString(2, ciName);
			prepStmt.setString(3, parentCIType);
			prepStmt.setString(4, dispName);
			prepStmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(prepStmt);
		}
		// Returns only the name and APM type, which is what addField needs from the top of the
		// stack.
		return new Type(ciName, apmType);
	}

	/**
	 * Adds Field details like Attribute, Name, Type and which table to be used to fetch the values to the batch.
	 *
	 * @param attributes Attributes from XML file
	 */
	private void addField(Attributes attributes) {
		try {
			// Assumes FIELD sits inside a RESOURCETYPE; with an empty stack, peek throws, the
			// exception is caught and printed, and the row is skipped.
			ps.setString(1, typehierarchy.peek().getCiType());
			ps.setString(2, attributes.getValue("CONFIG_ATTRIBUTE"));
			ps.setString(3, attributes.getValue("INTERNAL_NAME"));
			ps.setString(4, attributes.getValue("TYPE"));
			ps.setString(5, attributes.getValue("TABLE_NAME"));
			ps.setString(6, attributes.getValue("COLUMN_NAME"));
			ps.setString(7, attributes.getValue("IS_UNIQUE"));
			ps.setString(8, typehierarchy.peek().getApmType());
			ps.addBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *Adds Relationship details (id, name and inverse) to the batch.
	 * @param attributes Attributes from XML file
	 */
	private void addRelationship(Attributes attributes) {
		try {
			ps.setInt(1, Integer.parseInt(attributes.getValue("ID")));
			ps.setString(2, attributes.getValue("NAME"));
			ps.setString(3, attributes.getValue("INVERSE"));
			ps.addBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To check if parser needs to be executed.
	 *
	 * @param prodName Parser will be executed if there is a change in prodName
	 */
	public static void checkAndUpdateTypeDetails(String prodName) throws AccessDeniedException {
		// Example: prodName "abc" gives CI_SYNC_ABC.xml, read from the conf folder under the
		// webnms.rootdir system property.
		StringBuilder fileName = new StringBuilder("CI_SYNC_").append(prodName.toUpperCase()).append(".xml");
		StringBuilder file = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator)
			.append("conf").append(File.separator).append(fileName);
		try {
			// A first run or a switch to another product's file forces a full reload even when the
			// XML version is not newer.
			if(DBUtil.getGlobalConfigValue("cisync.xml.path") == null || !DBUtil.getGlobalConfigValue("cisync.xml.path").equals(fileName.toString())) {
					forceUpdate = true;
			}
			File inputFile = new File(file.toString());
			// A missing file is logged at debug level and is not an error.
			if(!inputFile.exists()) {
				AMLog.debug("[CITypeHandler][checkAndUpdateTypeDetails] File does not exist:"+file.toString()+" for prodName:"+prodName);
				return;
			}
			if(!inputFile.canRead()) {
				throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[]{file.toString()}));
			}
			SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
			// A new handler per parse gives an empty type stack and its own batch statement.
			CITypeHandler typeHandler = new CITypeHandler();
			saxParser.parse(inputFile, typeHandler);
			AMLog.logCiSync("[CITypeHandler][checkAndUpdateTypeDetails] File parsed - " + fileName);
			// Reached only when the parse completes, so a terminated or failed parse leaves the
			// recorded file name unchanged.
			DBUtil.insertOrUpdateGlobalConfigValue("cisync.xml.path",fileName.toString());
		} catch (SAXTerminatorException ste) {
			AMLog.debug("CI Sync XML Parser : Fresh update or Product change: "+forceUpdate +", Version from XML: "+versionFromXml);
		} catch (FileNotFoundException fne) {
			// Only a not-found error whose message contains "Access is denied" is rethrown as an
			// access error; any other is ignored.
			if(fne.getMessage().contains("Access is denied")) {
				throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[]{file.toString()}));
			}
		} catch(SecurityException se) {
			throw new AccessDeniedException(FormatUtil.getString("am.webclient.helpdesk.file.noreadaccess.message", new String[]{file.toString()}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int getCiSyncXmlVersionFromDB() {
		int version = 0;
		try {
			String value = DBUtil.getGlobalConfigValue("CISYNC.XML.VERSION");
			// A stored value that cannot be parsed makes the exception handler leave the result at
			// 0, so any positive XML version counts as newer.
			version =  value == "" ? version : Integer.parseInt(value); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private static void updateXMLVersionInDB() {
		try {
			// Called at the RESOURCETYPES end tag, so the version is stored only after the whole
			// file has been processed.
			DBUtil.insertOrUpdateGlobalConfigValue("CISYNC.XML.VERSION", String.valueOf(versionFromXml));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static void deleteExistingData() {
		try {
			AMLog.logCiSync("Truncating CMDB_TYPE_DETAILS and CMDB_FIELDS tables");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_TYPE_DETAILS");
			AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE CMDB_FIELDS");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		// Each external entity reference resolves to empty content, so the parser reads nothing
		// beyond the given file.
		return new InputSource(new StringReader(""));
	}

	/**
	 * Stops the SAX parse from inside startElement; as a SAXException it passes out of parse() to
	 * the catch in checkAndUpdateTypeDetails.
	 */
	private class SAXTerminatorException extends SAXException { }

	/**
	 * Type Class to store the types.
	 */
	class Type {
		private String ciType = null;
		private String apmType = "-";

		public Type(String ciType, String apmType) {
			this.ciType = ciType;
			this.apmType = apmType;
		}

		public String getCiType() {
			return ciType;
		}

		public String getApmType() {
			return apmType;
		}
	}
}
