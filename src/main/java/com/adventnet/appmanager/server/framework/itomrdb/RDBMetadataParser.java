package com.adventnet.appmanager.server.framework.itomrdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RDBMetadataParser extends DefaultHandler
{
	private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
	private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
	private int versionFromXml = 1;
	private boolean batchFailed = false;
	
	// Sets to collect all existing IDs from the XML
	private Set<Long> uniqueIdentifierTypeIds = new HashSet<>();
	private Set<Long> applicationIds = new HashSet<>();
	private Set<Long> elementTypeIds = new HashSet<>();
	private Map<Long, Long> relVsInverse = new HashMap<>();
	private Set<Long> moduleIds = new HashSet<>();
	private Set<Long> categoryIds = new HashSet<>();
	
	PreparedStatement addStatement = null;
	PreparedStatement updateStatement = null;
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Each section start tag (APPLICATIONS, ELEMENT_TYPE, ...) prepares a fresh insert/update
		// pair for that section's table. Each row tag then fills those statements. So row tags
		// must appear inside their own section; otherwise they are batched against another table's
		// statements.
		if(qName.equalsIgnoreCase("RDBMetadata"))
		{
			versionFromXml = Integer.parseInt(attributes.getValue("version"));
			/*
			 * If the configuration has already been completed with the last XML version, then there is no need to parse or proceed any further.
			 */
			if(versionFromXml <= getLastParsedXMLVersion())
			{
				// Thrown before any section is read, so an already applied or older file changes
				// nothing. For example, a stored version of 3 and an XML version of 3 stops here.
				throw new SAXTerminatorException();
			}

		}
		else if(qName.equalsIgnoreCase("APPLICATIONS"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO ITOM_APPLICATIONS (APPLICATIONID, APPLICATION) VALUES (?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE ITOM_APPLICATIONS SET APPLICATION = ? WHERE APPLICATIONID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("ITOM_APPLICATIONS"))
		{
			addOrUpdateApplications(attributes.getValue("APPLICATIONID"), attributes.getValue("APPLICATION"));
		}
		else if(qName.equalsIgnoreCase("ELEMENT_TYPE"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO ITOM_ELEMENT_TYPE (TYPEID, ELEMENTTYPE) VALUES (?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE ITOM_ELEMENT_TYPE SET ELEMENTTYPE = ? WHERE TYPEID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("ITOM_ELEMENT_TYPE"))
		{
			addOrUpdateElementTypes(attributes.getValue("TYPEID"), attributes.getValue("ELEMENTTYPE"));
		}
		else if(qName.equalsIgnoreCase("RELATIONSHIP_TYPES"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO RELATIONSHIP_TYPE (ID, TYPE, PRIORITY) VALUES (?, ?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE RELATIONSHIP_TYPE SET TYPE = ?, PRIORITY = ? WHERE ID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("RELATIONSHIP_TYPE"))
		{
			addOrUpdateRelationshipTypes(attributes.getValue("ID"), attributes.getValue("TYPE"), attributes.getValue("INVERSE_ID"), attributes.getValue("PRIORITY"));
		}
		else if(qName.equalsIgnoreCase("MODULES"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO RELATIONSHIP_MODULES (MODULEID, MODULE, PRIORITY, APPLICATIONID) VALUES (?, ?, ?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE RELATIONSHIP_MODULES SET MODULE = ?, PRIORITY = ?, APPLICATIONID = ? WHERE MODULEID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("RELATIONSHIP_MODULES"))
		{
			addOrUpdateModules(attributes.getValue("MODULEID"), attributes.getValue("MODULE"), attributes.getValue("PRIORITY"), attributes.getValue("APPLICATIONID"));
		}
		else if(qName.equalsIgnoreCase("CATEGORY"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO ITOM_ELEMENT_CATEGORY (ID, ITOMCATEGORY, UNIQUEIDENTIFIER) VALUES (?, ?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE ITOM_ELEMENT_CATEGORY SET ITOMCATEGORY = ?, UNIQUEIDENTIFIER = ? WHERE ID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("ITOM_ELEMENT_CATEGORY"))
		{
			addOrUpdateCategories(attributes.getValue("ID"), attributes.getValue("ITOMCATEGORY"), attributes.getValue("UNIQUEIDENTIFIER"));
		}
		else if(qName.equalsIgnoreCase("UNIQUEIDENTIFIER_TYPES"))
		{
			try
			{
				addStatement = AMConnectionPool.getPreparedStatement("INSERT INTO ITOM_ELEMENT_UNIQUEIDENTIFIER (UNIQUEIDENTIFIERID, UNIQUEIDENTIFIER_NAME, REGEX) VALUES (?, ?, ?)");
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE ITOM_ELEMENT_UNIQUEIDENTIFIER SET UNIQUEIDENTIFIER_NAME = ?, REGEX = ? WHERE UNIQUEIDENTIFIERID = ?");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(qName.equalsIgnoreCase("ITOM_ELEMENT_UNIQUEIDENTIFIER"))
		{
			addOrUpdateUniqueIdentifierTypes(attributes.getValue("UNIQUEIDENTIFIERID"), attributes.getValue("UNIQUEIDENTIFIER_NAME"), attributes.getValue("REGEX"));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Row tags and unknown tags take this branch and do no work. Only the six section end tags
		// flush their batches, and only the RDBMetadata end tag runs cleanup.
		if(!qName.equalsIgnoreCase("APPLICATIONS") && !qName.equalsIgnoreCase("ELEMENT_TYPE") && !qName.equalsIgnoreCase("RELATIONSHIP_TYPES") && !qName.equalsIgnoreCase("MODULES") && !qName.equalsIgnoreCase("CATEGORY") && !qName.equalsIgnoreCase("UNIQUEIDENTIFIER_TYPES"))
		{
			if(qName.equalsIgnoreCase("RDBMetadata"))
			{
				// Delete unused records and insert the version if every section batch ran
				deleteFromDatabase("ITOM_ELEMENT_UNIQUEIDENTIFIER", "UNIQUEIDENTIFIERID", uniqueIdentifierTypeIds);
				deleteFromDatabase("ITOM_APPLICATIONS", "APPLICATIONID", applicationIds);
				deleteFromDatabase("ITOM_ELEMENT_TYPE", "TYPEID", elementTypeIds);
				deleteFromDatabase("RELATIONSHIP_TYPE", "ID", relVsInverse.keySet());
				deleteFromDatabase("RELATIONSHIP_MODULES", "MODULEID", moduleIds);
				deleteFromDatabase("ITOM_ELEMENT_CATEGORY", "ID", categoryIds);
				
				try
				{
					if(!batchFailed)
					{
						DBUtil.insertOrUpdateGlobalConfigValue("ITOM.RDB.METADATA.XML.VERSION", String.valueOf(versionFromXml));
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		// Inserts run before updates. Both statements are closed even if a batch fails, and the
		// next section start prepares new ones.
		try
		{
			addStatement.executeBatch();
			updateStatement.executeBatch();
		}
		catch(Exception e)
		{
			batchFailed = true;
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(addStatement);
			AMConnectionPool.closePreparedStatement(updateStatement);
		}
		/*
		 * Inverse IDs are set once all relationship types of the section have been written.
		 */
		if(qName.equalsIgnoreCase("RELATIONSHIP_TYPES"))
		{
			updateInverseRelationships();
		}
	}
	
	/**
	 * To get the latest updated XML version.
	 * Used to skip parsing when the XML version has already been applied.
	 * @return Integer representing last updated XML version
	 */
	private int getLastParsedXMLVersion()
	{
		int version = 0;

		try
		{
			String value = DBUtil.getGlobalConfigValue("ITOM.RDB.METADATA.XML.VERSION");

			// A missing or unparsable stored value leaves the version at 0 (the catch also covers
			// this). Any XML version of 1 or more is then applied.
			version = (value == "") ? version : Integer.parseInt(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * To check if the record already exists, and whether to insert or update
	 * @param applicationId
	 * @param application
	 */
	private void addOrUpdateApplications(String applicationId, String application)
	{
		try
		{
			// The ID is recorded before the existence check. The row is therefore kept by the
			// final cleanup even if its own insert or update later fails. An ID that is not a
			// number is skipped, and that row is not protected from deletion.
			Long appId = Long.parseLong(applicationId);
			applicationIds.add(appId);
			
			if(existsInDatabase("ITOM_APPLICATIONS", "APPLICATIONID", appId))
			{
				// Update statement
				updateStatement.setString(1, application);
				updateStatement.setLong(2, appId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert statement
				addStatement.setLong(1, appId);
				addStatement.setString(2, application);
				addStatement.addBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * To check if record already exists, and whether to insert or update
	 * @param typeId
	 * @param elementType
	 */
	private void addOrUpdateElementTypes(String typeId, String elementType)
	{
		try
		{
			Long elementTypeId = Long.parseLong(typeId);
			elementTypeIds.add(elementTypeId);
			
			if(existsInDatabase("ITOM_ELEMENT_TYPE", "TYPEID", elementTypeId))
			{
				// Update Statement
				updateStatement.setString(1, elementType);
				updateStatement.setLong(2, elementTypeId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert statement
				addStatement.setLong(1, elementTypeId);
				addStatement.setString(2, elementType);
				addStatement.addBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * To check if the record already exists, and whether to insert or update
	 * @param id
	 * @param type
	 * @param inverseId
	 * @param priority
	 */
	private void addOrUpdateRelationshipTypes(String id, String type, String inverseId, String priority)
	{
		try
		{
			Long relationshipTypeId = Long.parseLong(id);
			// Keyed by ID, so a repeated ID keeps the last INVERSE_ID. If INVERSE_ID is missing or
			// not a number, the whole row is skipped and its ID is not kept by the cleanup.
			relVsInverse.put(relationshipTypeId, Long.parseLong(inverseId));
			
			// The parameter order differs between the two statements. For updates the ID is the
			// last parameter; for inserts it is the first.
			if(existsInDatabase("RELATIONSHIP_TYPE", "ID", relationshipTypeId))
			{
				// Update statement
				updateStatement.setString(1, type);
				updateStatement.setLong(2, Long.parseLong(priority));
				updateStatement.setLong(3, relationshipTypeId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert Statement
				addStatement.setLong(1, relationshipTypeId);
				addStatement.setString(2, type);
				addStatement.setLong(3, Long.parseLong(priority));
				addStatement.addBatch();
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * To check if the record already exists, and whether to insert or update
	 * @param moduleId
	 * @param module
	 * @param priority
	 * @param applicationId
	 */
	private void addOrUpdateModules(String moduleId, String module, String priority, String applicationId)
	{
		try
		{
			// PRIORITY and APPLICATIONID must parse as longs. A bad value abandons the row after
			// its ID has already been recorded.
			Long modId = Long.parseLong(moduleId);
			moduleIds.add(modId);
			
			if(existsInDatabase("RELATIONSHIP_MODULES", "MODULEID", modId))
			{
				// Update Statement
				updateStatement.setString(1, module);
				updateStatement.setLong(2, Long.parseLong(priority));
				updateStatement.setLong(3, Long.parseLong(applicationId));
				updateStatement.setLong(4, modId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert Statement
				addStatement.setLong(1, modId);
				addStatement.setString(2, module);
				addStatement.setLong(3, Long.parseLong(priority));
				addStatement.setLong(4, Long.parseLong(applicationId));
				addStatement.addBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * To check if the record already exists, and whether to insert or update
	 * @param id
	 * @param itomCategory
	 * @param uniqueIdentifier
	 */
	private void addOrUpdateCategories(String id, String itomCategory, String uniqueIdentifier)
	{
		try
		{
			Long categoryId = Long.parseLong(id);
			categoryIds.add(categoryId);
			
			if(existsInDatabase("ITOM_ELEMENT_CATEGORY", "ID", categoryId))
			{
				// Update statement
				updateStatement.setString(1, itomCategory);
				updateStatement.setString(2, uniqueIdentifier);
				updateStatement.setLong(3, categoryId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert statement
				addStatement.setLong(1, categoryId);
				addStatement.setString(2, itomCategory);
				addStatement.setString(3, uniqueIdentifier);
				addStatement.addBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * To check if the record already exists, and whether to insert or update
	 * @param uniqueIdentifierId
	 * @param uniqueIdentifierName
	 * @param regex
	 */
	private void addOrUpdateUniqueIdentifierTypes(String uniqueIdentifierId, String uniqueIdentifierName, String regex)
	{
		try
		{
			Long uniqueId = Long.parseLong(uniqueIdentifierId);
			uniqueIdentifierTypeIds.add(uniqueId);

			if(existsInDatabase("ITOM_ELEMENT_UNIQUEIDENTIFIER", "UNIQUEIDENTIFIERID", uniqueId))
			{
				// Update statement
				updateStatement.setString(1, uniqueIdentifierName);
				updateStatement.setString(2, regex);
				updateStatement.setLong(3, uniqueId);
				updateStatement.addBatch();
			}
			else
			{
				// Insert statement
				addStatement.setLong(1, uniqueId);
				addStatement.setString(2, uniqueIdentifierName);
				addStatement.setString(3, regex);
				addStatement.addBatch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * After new relationships have been added, we can proceed to update the inverse relationships correctly.
	 */
	private void updateInverseRelationships()
	{
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("UPDATE RELATIONSHIP_TYPE SET INVERSE_ID = ? WHERE ID = ?");
			for (Map.Entry<Long, Long> entry : relVsInverse.entrySet())
			{
				Long relationshipTypeId = entry.getKey();
				Long inverseId = entry.getValue();

				ps.setLong(1, inverseId);
				ps.setLong(2, relationshipTypeId);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * To determine whether the record exists in the database. Used in order to determine whether to update or insert.
	 * @param tableName
	 * @param columnName
	 * @param value
	 * @return Boolean value whether value exists in the column or not.
	 */
	private boolean existsInDatabase(String tableName, String columnName, Long value)
	{
		boolean exists = false;
		PreparedStatement ps = null;

		try
		{
			// The table and column names are joined into the SQL text. Only the ID value is bound
			// as a parameter.
			String query = null;
			/*
			 * Only a single matching row is fetched; the query differs between PostgreSQL and other databases.
			 */
			if(DBQueryUtil.isPgsql())
			{
				query = "SELECT 1 FROM " + tableName + " WHERE " + columnName + " = ? LIMIT 1";
			}
			else
			{
				query = "SELECT TOP 1 1 FROM " + tableName + " WHERE " + columnName + " = ?";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, value);

			exists = DBUtil.getCount(ps) > 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return exists;
	}
	
	/**
	 * Deletion of stale records from the database. That is those not intersecting with the Set<Long> values containing the IDs from the newly parsed XML.
	 * @param tableName
	 * @param columnName
	 * @param values
	 */
	private void deleteFromDatabase(String tableName, String columnName, Set<Long> values)
	{
		try
		{	
			if (values.size() == 0)
			{
				// An empty set would produce "NOT IN ()", which is not valid SQL. It would also
				// mean deleting the whole table, so it is skipped.
				return; // Nothing is deleted when no IDs were read from the XML.
			}
			StringBuilder query = new StringBuilder("DELETE FROM " + tableName + " WHERE " + columnName + " NOT IN (");
			for(Long value:values)
			{
				query.append(value).append(",");
			}
			// Removes the trailing comma before the list is closed.
			query.deleteCharAt(query.length()-1).append(")");
			
			AMConnectionPool.executeUpdateStmt(query.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point that applies the metadata XML to the database. The StringBuilder path is used
	 * only in log messages. The file that is actually parsed comes from
	 * AMSecurityUtil.getSecureFile.
	 */
	public static void checkAndUpdateMetadata()
	{
		StringBuilder rdbMetadataXml = new StringBuilder(System.getProperty("webnms.rootdir")).append(File.separator).append("conf").append(File.separator).append("ITOM_RDB_MetaData.xml");
		try
		{
		File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "ITOM_RDB_MetaData.xml");
		if(!file.exists())
		{
			RDBLOGERR.log(Level.SEVERE, "RDBMetadataParser.checkAndUpdateMetadata() | File does not exist: " + rdbMetadataXml.toString());
			return;
		}
		if (file.canRead())
		{
		    SAXParser saxParser = AMSecurityUtil.getSecureSAXParser();
		    
		    RDBMetadataParser rdbMetadataParser = new RDBMetadataParser();
		    saxParser.parse(file, rdbMetadataParser);
		}
		else
		{
		    RDBLOGERR.log(Level.SEVERE, "RDBMetadataParser.checkAndUpdateMetadata() | File is not readable: " + rdbMetadataXml.toString());
		}
		}
		catch(SAXTerminatorException e)
		{
			RDBLOGERR.log(Level.SEVERE, "RDBMetadataParser.checkAndUpdateMetadata() | XML version is already up to date. No changes made.");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Inner class to allow for stopping parsing in case the expected version is already up to date.
	 */
	private class SAXTerminatorException extends SAXException
	{
	}
	
	/**
	 * To initialize the RDBLOGOUT and RDBLOGERR loggers with separate file handlers and formatting.
	 */
	public static void initLogger()
	{
		try
		{
			RDBLOGOUT.setUseParentHandlers(false);
			RDBLOGERR.setUseParentHandlers(false);

			StringBuilder logsDir = new StringBuilder(System.getProperty("user.dir")).append(File.separator).append("..").append(File.separator).append("logs").append(File.separator).append("ITOMTPI");
			File logsDirFile = new File(logsDir.toString());

			if(!logsDirFile.exists())
			{
				logsDirFile.mkdirs();
			}

			StringBuilder outFile = new StringBuilder(logsDir).append(File.separator).append("TPIOut%g.txt");
			StringBuilder errFile = new StringBuilder(logsDir).append(File.separator).append("TPIErr%g.txt");


			// Each log rotates across 20 files of 10,000,000 bytes, up to about 200 MB per log. %g
			// is the file generation number, and true means appending to existing files.
			Handler outHandler = new FileHandler(outFile.toString(), 10000000, 20, true);
			Handler errHandler = new FileHandler(errFile.toString(), 10000000, 20, true);

			RDBLOGOUT.addHandler(outHandler);
			RDBLOGERR.addHandler(errHandler);

			// Only this formatter expands {0}-style parameters with MessageFormat. The error
			// formatter prints the raw message.
			outHandler.setFormatter(new SimpleFormatter(){
				@Override
				public String format(LogRecord lr)
				{
					String throwable = "";
					if(lr.getThrown() != null)
					{
						throwable = lr.getThrown().toString().trim();
					}

					String formattedMessage = lr.getMessage();
					Object[] params = lr.getParameters();
					if(params != null)
					{
						formattedMessage = MessageFormat.format(lr.getMessage(), params);
					}

					// Prints the time with milliseconds, then month-day-year, logger name, level,
					// message and the throwable's toString. The throwable part is empty when no
					// exception is attached.
					return String.format("[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n",
							new Date(lr.getMillis()), lr.getLoggerName(), lr.getLevel().getLocalizedName(), formattedMessage, throwable);
				}
			});
			errHandler.setFormatter(new SimpleFormatter(){
				@Override
				public String format(LogRecord lr)
				{
					String throwable = "";
					if(lr.getThrown() != null)
					{
						throwable = lr.getThrown().toString().trim();
					}
					return String.format("[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n",
							new Date(lr.getMillis()), lr.getLoggerName(), lr.getLevel().getLocalizedName(), lr.getMessage(), 
							throwable);
				}
			});

			outHandler.setLevel(Level.ALL);
			errHandler.setLevel(Level.ALL);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
