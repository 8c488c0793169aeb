/*
 * Loads APM_Relationships_Mapping.xml into the module, category, type-mapping and
 * unique-identifier tables, then passes control to RelationshipXmlParser. On the root element the
 * file's version is compared with the stored version; when the file is newer, the old rows are
 * removed, identity counters are reset and categories are repopulated from AM_ManagedResourceType.
 * APM_MO_MODULE elements insert modules and cache their generated ids; ResourceType elements look
 * up a module id in that cache, insert a type mapping and keep its generated id in apmTypeId;
 * nested Identifier elements are stored against that id. Modules therefore must appear in the file
 * before the ResourceType elements that name them. One shared instance keeps the id caches, which
 * getCategoryId and getApmTypeId also serve after parsing.
 */
package com.adventnet.appmanager.server.framework.extprod.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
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

public class RDBMappingParser extends DefaultHandler {

    /**
     * Errors and skip notices from the relationship load are written to this named
     * java.util.logging logger.
     */
    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
    private static int versionFromXml = 1;
    /**
     * Generated id of the ResourceType currently open; 0 means none, so Identifier elements are
     * ignored outside a ResourceType or after its insert returned no id.
     */
    long apmTypeId = 0;
    /**
     * Caches: category name to CATEGORY_ID, APM type to AM_RDB_TYPE_MAPPING ID, module name to
     * AM_MODULES ID; filled during parsing or loaded on demand by the getters.
     */
    private Map<String, Long>  apmCategoryMap = new HashMap<String, Long>(), 
                               apmTypeMap = new HashMap<String, Long>(),
                               apmModuleMap = new HashMap<String, Long>();
    /**
     * Created lazily by the first getInstance call; later calls return the same object, so its
     * caches and apmTypeId carry over between parses.
     */
    private static RDBMappingParser instance;

    private RDBMappingParser(){}
    public static RDBMappingParser getInstance() {
        if(instance==null){
            instance = new RDBMappingParser();
        }
        return instance;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        if ("ResourceTypeMapping".equalsIgnoreCase(qName)) {
            versionFromXml = Integer.parseInt(attributes.getValue("version"));
            // Example: stored version 5 and file version 5 stops the parse without touching the
            // tables; version 6 clears and reloads them.
            if(versionFromXml <= getLastParsedXMLVersion()) {
                    throw new SAXTerminatorException();
            }
            // Old rows are cleared before categories are repopulated, so category ids start again
            // from the reset counter.
            removeOldData();
            populateApmCategories();
        } 
        else if ("ResourceType".equalsIgnoreCase(qName)) {
            insertElementTypeMapping(attributes.getValue("APM_TYPE"), attributes.getValue("ITOM_ELEMENT_TYPE"), attributes.getValue("APM_MODULE_ID"), attributes.getValue("CATEGORY"), attributes.getValue("ORG_CATEGORY"));
        }
        else if ("Identifier".equalsIgnoreCase(qName) && apmTypeId != 0) {
            // ATTR_ORDER is parsed before the insert; a missing or non-numeric value throws here
            // and no row is written.
            insertUniqueIdentifierMapping(apmTypeId, attributes.getValue("ATTR_NAME"), attributes.getValue("CONFIG_ATTRIBUTE"), attributes.getValue("TABLE_NAME"), attributes.getValue("COLUMN_NAME"), Integer.parseInt(attributes.getValue("ATTR_ORDER")));
        }
        else if ("APM_MO_MODULE".equalsIgnoreCase(qName)) {
            insertAPMMOModules(attributes.getValue("MODULE"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        if ("ResourceType".equalsIgnoreCase(qName)) {
            // Clearing the id keeps a later stray Identifier from attaching to this type.
            apmTypeId = 0;
        }
        else if("ResourceTypeMapping".equals(qName)) {
            // Runs only when the root end tag is reached, so a parse that stops midway keeps the
            // old version and will load again next time.
            updateXMLVersionInDB();
        }
    }

    private void insertUniqueIdentifierMapping(long apmTypeId, String identifierName, String apmAttribute, String tableName, String columnName, int attrOrder) {
        PreparedStatement ps = null;
        try {
        	ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RDB_UNIQUE_IDENTIFIERS (APM_TYPE_ID, ATTR_NAME, APM_ATTRIBUTE, TABLE_NAME, COLUMN_NAME, ATTR_ORDER) VALUES (?, ?, ?, ?, ?, ?)");
        	ps.setLong(1, apmTypeId);
        	ps.setString(2, identifierName);
        	ps.setString(3, apmAttribute);
        	ps.setString(4, tableName);
        	ps.setString(5, columnName);
        	ps.setInt(6, attrOrder);
        	AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace(); 
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    private static void populateApmCategories() {
        PreparedStatement ps = null;
        try {
        	// Copies each distinct RESOURCEGROUP once, sorted by name, as the category list.
        	ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CATEGORIES (CATEGORY_NAME) SELECT DISTINCT RESOURCEGROUP FROM AM_ManagedResourceType ORDER BY 1");
        	AMConnectionPool.executeUpdateStmt(ps);
        	// Adds one fixed category alongside those taken from resource types.
        	AMConnectionPool.executeUpdateStmt("INSERT INTO AM_CATEGORIES (CATEGORY_NAME) VALUES ('UnknownSQL')");
        } catch (Exception e) {
            e.printStackTrace(); 
        }finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void loadCategoryCache() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT CATEGORY_NAME, CATEGORY_ID FROM AM_CATEGORIES");
            while(rs.next()) {
                apmCategoryMap.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void insertElementTypeMapping(String apmType, String elementType, String moduleName,  String category, String orgCategory) {
        // Types missing APM_TYPE, ITOM_ELEMENT_TYPE or ORG_CATEGORY are logged and skipped;
        // apmTypeId then remains 0 from the previous end tag, so their Identifiers are skipped
        // too.
        if(apmType != null && elementType != null && orgCategory != null) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
            	// PostgreSQL returns the new ID through RETURNING; SQL Server returns it by
            	// running SCOPE_IDENTITY() in the same batch; both yield a one-row result read
            	// below.
            	String query = DBQueryUtil.isPgsql() ? "INSERT INTO AM_RDB_TYPE_MAPPING (APM_TYPE, RDB_TYPE, ORG_CATEGORY, MODULE_ID) VALUES (?, ?, ?, ?) RETURNING ID":
                		"INSERT INTO AM_RDB_TYPE_MAPPING (APM_TYPE, RDB_TYPE, ORG_CATEGORY, MODULE_ID) VALUES (?, ?, ?, ?) SELECT SCOPE_IDENTITY()";
            	ps = AMConnectionPool.getPreparedStatement(query);
            	ps.setString(1, apmType);
            	ps.setString(2, elementType);
            	ps.setString(3, orgCategory);
            	// A missing APM_MODULE_ID falls back to the "MANAGED_OBJECT" module; the id comes
            	// from the cache filled by earlier APM_MO_MODULE elements.
            	ps.setLong(4, apmModuleMap.get(moduleName == null ? "MANAGED_OBJECT" : moduleName));
            	rs = AMConnectionPool.executeQuery(ps);
            	if(rs.next()) {
            		apmTypeId = rs.getLong(1);
            		apmTypeMap.put(apmType,apmTypeId);
            		// The category link is optional and written only when CATEGORY is present.
            		if(category != null) {
              		  insertNoMOCategoryMapping(apmTypeId,category);
            		}
            	}
            	else {
            		// No returned row leaves no current type, so nested Identifiers are skipped.
            		apmTypeId = 0;
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else {
            AMLog.logAddOnIntegration("RDBMappingParser.insertElementTypeMapping() | Insufficient data to insert element type mapping for APM type:" + apmType + " RDB type: " + elementType + " org category: " + orgCategory);
        }
    }

    private int getLastParsedXMLVersion() {
    	int version = 0;
    	try {
    		String value = DBUtil.getGlobalConfigValue("RDB.MAPPING.XML.VERSION");
    		version =  value == "" ? version : Integer.parseInt(value); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return version;
    }

    private void insertAPMMOModules(String moduleName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = DBQueryUtil.isPgsql() ? "INSERT INTO AM_MODULES (MODULE_NAME) VALUES (?) RETURNING ID":
                "INSERT INTO AM_MODULES (MODULE_NAME) VALUES (?) SELECT SCOPE_IDENTITY()";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, moduleName);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                Long moduleId = rs.getLong(1);
                // Caches the generated id so ResourceType elements that follow can reference this
                // module by name.
                apmModuleMap.put(moduleName, moduleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private void insertNoMOCategoryMapping(Long typeId, String category) {
      PreparedStatement ps = null;
      try {
        // Looks the name up in the category cache, loading it from the database on first use;
        // unknown names give null and no link is written.
        Long categoryId = getCategoryId(category);
        if(categoryId!= null) {
          ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_NO_MO_CATEGORY_MAPPING (CATEGORY_ID, NO_MO_TYPE_ID) VALUES (?, ?)");
          ps.setLong(1, categoryId);
          ps.setLong(2, typeId);
          AMConnectionPool.executeUpdateStmt(ps);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        AMConnectionPool.closePreparedStatement(ps);
      }
    }

    private void removeOldData() {
        try {
            // Row counts are taken before deleting because the SQL Server reseed value depends on
            // whether each table ever had rows.
            long rdbMappingCount = DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_RDB_TYPE_MAPPING"); 
            long modulesCount = DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_MODULES"); 
            long categoriesCount = DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_CATEGORIES"); 
            // Tables that hold type mapping or category ids are cleared before the tables those
            // ids come from.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_NO_MO_CATEGORY_MAPPING");
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RDB_UNIQUE_IDENTIFIERS");
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RDB_TYPE_MAPPING");
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MODULES");
            String query = null;    
            if(DBQueryUtil.isPgsql()) {
                // On PostgreSQL the sequence restarts so the next generated id is 1.
                query = "ALTER SEQUENCE AM_RDB_TYPE_MAPPING_ID_seq RESTART WITH 1";
            } else if(DBQueryUtil.isMssql()) {
            	 // RESEED to 0 on a table that had rows makes the next identity 1; on a table with
            	 // no rows since creation the reseed value itself is used, hence 1.
            	 query = "DBCC CHECKIDENT ('AM_RDB_TYPE_MAPPING',RESEED,"+(rdbMappingCount  > 0 ? "0":"1")+")";
            }
            AMConnectionPool.executeUpdateStmt(query);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CATEGORIES");
            if(DBQueryUtil.isPgsql()) {
                query = "ALTER SEQUENCE AM_CATEGORIES_CATEGORY_ID_seq RESTART WITH 1";
            } else if(DBQueryUtil.isMssql()) {
                query = "DBCC CHECKIDENT ('AM_CATEGORIES',RESEED,"+(categoriesCount  > 0 ? "0":"1")+")";
            }
            AMConnectionPool.executeUpdateStmt(query);
            if(DBQueryUtil.isPgsql()) {
                query = "ALTER SEQUENCE AM_MODULES_ID_seq RESTART WITH 1";
            } else if(DBQueryUtil.isMssql()) {
                query = "DBCC CHECKIDENT ('AM_MODULES',RESEED,"+(modulesCount  > 0 ? "0":"1")+")";
            }
            AMConnectionPool.executeUpdateStmt(query);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private class SAXTerminatorException extends SAXException { }

    /**
     * Runs the mapping load and then always calls RelationshipXmlParser, passing whether the
     * mapping file was parsed to the end.
     */
    public static void checkAndUpdateRelationships(){
        boolean forcefullyUpdateRelationships = false;
        StringBuilder relationshipXmlName = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator)
            .append("conf").append(File.separator).append("APM_Relationships_Mapping.xml");
        try {
            // The file is resolved through AMSecurityUtil under the APM conf folder;
            // relationshipXmlName serves only in log messages.
            File relationshipXmlFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "APM_Relationships_Mapping.xml");
            if(!relationshipXmlFile.exists()) {
                RDBLOGERR.log(Level.SEVERE, "RDBMappingParser.checkAndUpdateRelationships() | File does not exist:" + relationshipXmlName.toString());
                return;
            }
            if(relationshipXmlFile.canRead()) {
                SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
                RDBMappingParser relationshipXmlParser = RDBMappingParser.getInstance();
                saxParser.parse(relationshipXmlFile, relationshipXmlParser);
                // Set only when parse returns normally; a version skip or any failure leaves it
                // false.
                forcefullyUpdateRelationships = true;
            } else {
                RDBLOGERR.log(Level.SEVERE, "RDBMappingParser.checkAndUpdateRelationships() | Permission to read the file:" + relationshipXmlName.toString());
            }
        } catch(SAXTerminatorException e) {
            // Thrown from startElement when the file version is not newer than the stored one.
            RDBLOGERR.log(Level.SEVERE, "RDBMappingParser.checkAndUpdateRelationships() | Not updating Relationships as the XML version has no change");
        }
        catch (FileNotFoundException fne) {
            if(fne.getMessage().contains("Access is denied")) {
                RDBLOGERR.log(Level.SEVERE, "RDBMappingParser.checkAndUpdateRelationships() | Access denied to read the file:" + relationshipXmlName.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelationshipXmlParser.checkAndUpdateRelationships(forcefullyUpdateRelationships);//calling RelationshipXmlParser
    }

    public Long getCategoryId(String categoryName) {
        // The cache is loaded from AM_CATEGORIES only while empty; once filled, an unknown name
        // returns null without a reload.
        if(apmCategoryMap.isEmpty()) {
            loadCategoryCache();
        }
        return apmCategoryMap.get(categoryName);
    }

    private void loadApmTypeCache() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT APM_TYPE, ID FROM AM_RDB_TYPE_MAPPING");
            while(rs.next()) {
                apmTypeMap.put(rs.getString(1), rs.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public Long getApmTypeId(String typeName){
        // Loads from AM_RDB_TYPE_MAPPING only when the cache is empty; entries added during
        // parsing keep it filled, so names not cached return null.
        if(apmTypeMap.isEmpty()) {
            loadApmTypeCache();
        }
        return apmTypeMap.get(typeName);
    }

    private static void updateXMLVersionInDB() {
    	try {
    		// Stored under a key separate from the CI sync version, so the two files are versioned
    		// independently.
    		DBUtil.insertOrUpdateGlobalConfigValue("RDB.MAPPING.XML.VERSION", String.valueOf(versionFromXml));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
}
