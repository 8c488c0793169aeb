/*
 * Reads the relationship definitions XML with SAX and rebuilds the relationship tables from it.
 * When the Configurations element opens, its version is compared with the stored one. Unless
 * forced, a version that is not newer stops the parse by throwing SAXTerminatorException, and the
 * tables stay untouched. Otherwise old rows are deleted. The Relationship elements inside
 * PossibleRelationships are batch-inserted, and when that element closes the generated IDs are
 * read back and the inverse IDs are linked both ways. Mapping elements look up those IDs in
 * relationshipTypeMap, so they only resolve after PossibleRelationships has closed. The version is
 * stored when Configurations ends.
 */
package com.adventnet.appmanager.server.framework.extprod.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RelationshipXmlParser extends DefaultHandler {

    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
    /**
     * Static, so the version read from the latest Configurations element is shared by all
     * instances, and updateXMLVersionInDB writes it out.
     */
    private static int versionFromXml = 1;
    /**
     * Keys are the type names queued for insert. Values stay null until
     * updateInverseRelationshipMapping fills in the database IDs, which
     * insertPredefinedRelationships then reads.
     */
    Map<String, Long> relationshipTypeMap = new HashMap<String, Long>();
    /**
     * Maps each relationship name to its inverse name; a repeated name keeps its last inverse.
     */
    Map<String, String> inverseRelationMap = new HashMap<String, String>();
    /**
     * Batch insert statement opened at the start of PossibleRelationships, filled by each
     * Relationship, and run and closed when that element ends.
     */
    PreparedStatement ps = null;
    /**
     * When true, the version check is skipped and the tables are rebuilt even if the XML version
     * is not newer.
     */
    boolean forcefullyUpdateRelationships = false;

    public RelationshipXmlParser(boolean forcefullyUpdateRelationships) {
        this.forcefullyUpdateRelationships = forcefullyUpdateRelationships;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Configurations".equalsIgnoreCase(qName)) {
            // A missing or non-numeric version attribute throws NumberFormatException, which ends
            // the parse and lands in the generic catch of checkAndUpdateRelationships.
            versionFromXml = Integer.parseInt(attributes.getValue("version"));
            // Example: stored version 3 and XML version 3 throws, so nothing changes; XML version
            // 4 goes on. Throwing is how a SAX handler stops a parse early.
            if (!forcefullyUpdateRelationships && versionFromXml <= getLastParsedXMLVersion()) {
                throw new SAXTerminatorException();
            }
            // Old rows are cleared only after the version check passes, so an unchanged file
            // leaves the tables as they were.
            removeOldData();
        } else if ("PossibleRelationships".equalsIgnoreCase(qName)) {
            try {
                // If this throws, the exception is only printed, and each later Relationship then
                // fails inside its own catch.
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RELATIONSHIP_TYPES(RELATIONSHIP_TYPE_NAME) VALUES (?)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Relationship".equalsIgnoreCase(qName)) {
            insertRelationshipIntoDatabase(attributes.getValue("name"), attributes.getValue("inverseName"));
        } else if ("Mapping".equalsIgnoreCase(qName)) {
            // Attributes absent from the element arrive as null, and that decides which column
            // layout insertPredefinedRelationships uses.
            insertPredefinedRelationships(attributes.getValue("fromCategory"), attributes.getValue("toCategory"), attributes.getValue("fromType"), attributes.getValue("toType"), attributes.getValue("relationship"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("PossibleRelationships".equalsIgnoreCase(qName)) {
            // The batch must be executed before updateInverseRelationshipMapping, which reads the
            // generated IDs back from the table.
            AMConnectionPool.executeBatchandClose(ps);
            updateInverseRelationshipMapping();
        } else if ("Configurations".equals(qName)) {
            // The version is recorded only after the whole document has been processed.
            updateXMLVersionInDB();
        }
    }

    /**
     * Queues each name and inverse name at most once per parse, tracked by the keys of
     * relationshipTypeMap. Example: A/B followed by B/A queues A and B once each and records both
     * A->B and B->A.
     */
    private void insertRelationshipIntoDatabase(String name, String inverseName) {
        try {
            if (!relationshipTypeMap.containsKey(name)) {
                ps.setString(1, name);
                ps.addBatch();
                relationshipTypeMap.put(name, null);
            }
            if (!relationshipTypeMap.containsKey(inverseName)) {
                ps.setString(1, inverseName);
                ps.addBatch();
                relationshipTypeMap.put(inverseName, null);
            }
            inverseRelationMap.put(name, inverseName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the version saved by updateXMLVersionInDB. If the lookup or parsing throws, the
     * exception is printed and 0 is returned.
     */
    private int getLastParsedXMLVersion() {
        int version = 0;
        try {
            String value = DBUtil.getGlobalConfigValue("RDB.RELATIONSHIP.XML.VERSION");
            version = value == "" ? version : Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Deletes the defined relationships before the types they reference by ID. It then restarts
     * the type ID sequence at 1 on PostgreSQL or reseeds the identity on SQL Server.
     */
    private void removeOldData() {
        try {
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DEFINED_RELATIONSHIPS");
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RELATIONSHIP_TYPES");
            String query = null;
            if (DBQueryUtil.isPgsql()) {
                query = "ALTER SEQUENCE AM_RELATIONSHIP_TYPES_RELATIONSHIP_TYPE_ID_seq RESTART WITH 1";
            } else if (DBQueryUtil.isMssql()) {
                query = "DBCC CHECKIDENT ('AM_RELATIONSHIP_TYPES',RESEED,1)";
            }
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the ID of every type name into relationshipTypeMap, then adds two updates per pair.
     * Example: A with id 1 and inverse B with id 2 gives A the inverse 2 and B the inverse 1.
     */
    private void updateInverseRelationshipMapping() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT RELATIONSHIP_TYPE_ID, RELATIONSHIP_TYPE_NAME FROM AM_RELATIONSHIP_TYPES");

            while (rs.next()) {
                relationshipTypeMap.put(rs.getString("RELATIONSHIP_TYPE_NAME"), rs.getLong("RELATIONSHIP_TYPE_ID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // This local statement shadows the field, whose insert batch has already been run and
        // closed.
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RELATIONSHIP_TYPES SET INVERSE_RELATIONSHIP_TYPE_ID = ? WHERE RELATIONSHIP_TYPE_NAME = ?");
            for (Map.Entry<String, String> entry : inverseRelationMap.entrySet()) {
                String relationshipName = entry.getKey();
                Long inverseRelationshipId = relationshipTypeMap.get(entry.getValue());
                ps.setLong(1, inverseRelationshipId);
                ps.setString(2, relationshipName);
                ps.addBatch();
                ps.setLong(1, relationshipTypeMap.get(relationshipName));
                ps.setString(2, entry.getValue());
                ps.addBatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so any updates batched before an exception are still executed.
            AMConnectionPool.executeBatchandClose(ps);
        }
    }

    /**
     * Picks the first matching layout: type to type, then type to category, then category to
     * category. Type and category IDs come from RDBMappingParser, and the relationship ID comes
     * from relationshipTypeMap. Each Mapping is one statement, executed right away and closed.
     */
    private void insertPredefinedRelationships(String fromCategory, String toCategory, String fromType, String toType, String relationship) {
        PreparedStatement relps = null;
        try {
            if (fromType != null && toType != null) {
                relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_TYPE_ID,TO_TYPE_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");
                relps.setLong(1, RDBMappingParser.getInstance().getApmTypeId(fromType));
                relps.setLong(2, RDBMappingParser.getInstance().getApmTypeId(toType));
                relps.setLong(3, relationshipTypeMap.get(relationship));
            } else if (fromType != null && toCategory != null) {
                relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_TYPE_ID,TO_CATEGORY_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");
                relps.setLong(1, RDBMappingParser.getInstance().getApmTypeId(fromType));
                relps.setLong(2, RDBMappingParser.getInstance().getCategoryId(toCategory));
                relps.setLong(3, relationshipTypeMap.get(relationship));
            } else if (fromCategory != null && toCategory != null) {
                relps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DEFINED_RELATIONSHIPS(FROM_CATEGORY_ID,TO_CATEGORY_ID,RELATIONSHIP_TYPE_ID) VALUES(?,?,?)");
                relps.setLong(1, RDBMappingParser.getInstance().getCategoryId(fromCategory));
                relps.setLong(2, RDBMappingParser.getInstance().getCategoryId(toCategory));
                relps.setLong(3, relationshipTypeMap.get(relationship));
            }
            AMConnectionPool.executeUpdateStmt(relps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(relps);
        }
    }

    /**
     * Used only to break out of the parse when the version has not changed;
     * checkAndUpdateRelationships catches it and logs it.
     */
    private class SAXTerminatorException extends SAXException {
    }

    /**
     * Entry point that parses the file from the secure conf folder with a new handler on each
     * call. A missing or unreadable file is only logged, and relationshipXmlName serves only the
     * log text.
     */
    public static void checkAndUpdateRelationships(boolean forcefullyUpdateRelationships) {
        StringBuilder relationshipXmlName = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator).append("conf").append(File.separator).append("APM_Relationships.xml");
        try {
            File relationshipXmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "APM_Relationships.xml");
            if (!relationshipXmlFile.exists()) {
                RDBLOGERR.log(Level.SEVERE, "RelationshipXmlParser.checkAndUpdateRelationships() | File does not exist:" + relationshipXmlName.toString());
                return;
            }
            if (relationshipXmlFile.canRead()) {
                SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
                RelationshipXmlParser relationshipXmlParser = new RelationshipXmlParser(forcefullyUpdateRelationships);
                saxParser.parse(relationshipXmlFile, relationshipXmlParser);
            } else {
                RDBLOGERR.log(Level.SEVERE, "RelationshipXmlParser.checkAndUpdateRelationships() | Permission to read the file:" + relationshipXmlName.toString());
            }
        } catch (SAXTerminatorException e) {
            RDBLOGERR.log(Level.SEVERE, "RelationshipXmlParser.checkAndUpdateRelationships() | Not updating Relationships as the XML version has no change");
        } catch (FileNotFoundException fne) {
            // Only messages containing this text are logged; any other FileNotFoundException is
            // dropped silently.
            if (fne.getMessage().contains("Access is denied")) {
                RDBLOGERR.log(Level.SEVERE, "RelationshipXmlParser.checkAndUpdateRelationships() | Access denied to read the file:" + relationshipXmlName.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because it writes the static versionFromXml; failures are printed and the stored
     * version is left as it was.
     */
    private static void updateXMLVersionInDB() {
        try {
            DBUtil.insertOrUpdateGlobalConfigValue("RDB.RELATIONSHIP.XML.VERSION", String.valueOf(versionFromXml));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
