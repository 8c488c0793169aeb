package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads one monitor type definition of conf/CustomMonitors. The root element's attributes are the
 * type description (MonitorName, Version, Category, Type, DisplayName, ShortName, Description,
 * Image, DCType, DCClass, ArchivalTable, SetLargeDataType; DependsOn names a type that must be
 * registered first, SNMPFile the type's SNMP definition, Periodicity="daily" archives daily;
 * ParentType names the type whose collector reports this type's monitors as child resources;
 * DISCOVERY-SUPPORTED="YES|NO" is read at each poll, IS-AGENT-ENABLED="YES|NO" when a monitor is added).
 * Its children:
 * <pre>
 *  &lt;BaseAttributes Availability="id" Health="id" ResponseTime="id"/&gt;
 *  &lt;Arguments&gt;&lt;Argument Name="" Type="" .../&gt;...&lt;/Arguments&gt;   (an Argument may hold
 *      &lt;Option Label="" Value=""/&gt;, &lt;Query&gt;select value,label ...&lt;/Query&gt;, &lt;Show Name=""/&gt;, &lt;Hide Name=""/&gt;)
 *  &lt;Scalar Delimiter="="&gt;&lt;Attribute Name="" ID="" Type="numeric|string" DisplayName="" Unit=""
 *      ShortName="" Archival="yes|no" Config="yes|no" DataType=""/&gt;...&lt;/Scalar&gt;   (DataType: the
 *      attribute's column type in the type's data tables, e.g. TEXT; else the default of its Type)
 *  &lt;Table Name="" PrimaryColumn="" Delimiter="" ArchivalTable="" AvailabilityID="" HealthID=""
 *      AvailabilityAttributeID="" HealthAttributeID="" ParentTable="" Create-MO="yes|no"&gt;&lt;Attribute .../&gt;...&lt;/Table&gt;
 *  &lt;Events&gt;&lt;Event Name="" ID="" Display=""/&gt;...&lt;/Events&gt;
 *  &lt;DCComponents&gt;&lt;DCComponent Name="" Display="" .../&gt;...&lt;/DCComponents&gt;   (the parts of a poll
 *      that the collector reads from its DCComponents argument)
 * </pre>
 * Loading also caches the arguments, table details, event attributes, configuration attribute
 * ids, SNMP file and periodicity of the type in ConfMonitorConfiguration.
 */
public class ConfMonitorXMLParser implements ConfMonitorParserAPI {

	protected Properties typeDescription = new Properties();
	protected ArrayList baseAttributes = new ArrayList();
	protected HashMap scalarAttributes = new HashMap();
	protected ArrayList tableAttributes = new ArrayList();
	protected ArrayList discoveryArguments = new ArrayList();
	protected HashMap eventAttributes = new HashMap();
	/**
	 * The ids of the attributes marked Config="yes", from Scalar only.
	 */
	protected ArrayList configIds = new ArrayList();
	/**
	 * Keeps the DCComponents in file order.
	 */
	protected LinkedHashMap dcComponents = new LinkedHashMap();
	/**
	 * Attribute ID -> DataType, shared by scalar and table attributes.
	 */
	protected HashMap dataTypes = new HashMap();

	public ConfMonitorXMLParser() {
	}

	public void loadConfiguration(File confFile) throws Exception {
		XMLNode root = new XMLDataReader(confFile.getAbsolutePath(), false).getRootNode();
		// An unreadable file ends here, before anything has been parsed or cached.
		if (root == null) {
			throw new Exception("Unable to read " + confFile); //No I18N
		}
		// Every root attribute is copied as text; without MonitorName, cacheConfiguration caches
		// nothing.
		typeDescription = attributesOf(root);
		Vector children = root.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			XMLNode child = (XMLNode) children.elementAt(i);
			// Only elements count; text and comments between them are skipped, and unknown element
			// names fall through.
			if (child.getNodeType() != XMLNode.ELEMENT) {
				continue;
			}
			String name = child.getNodeName();
			if ("BaseAttributes".equals(name)) {
				// Always adds three entries in this fixed order; a second BaseAttributes element
				// would add three more.
				baseAttributes.add(child.getAttribute("Availability"));
				baseAttributes.add(child.getAttribute("Health"));
				baseAttributes.add(child.getAttribute("ResponseTime"));
			} else if ("Arguments".equals(name)) {
				parseArguments(child);
			} else if ("Scalar".equals(name)) {
				parseScalar(child);
			} else if ("Table".equals(name)) {
				parseTable(child);
			} else if ("Events".equals(name)) {
				parseEvents(child);
			} else if ("DCComponents".equals(name)) {
				Vector parts = child.getChildNodes();
				for (int j = 0; j < parts.size(); j++) {
					XMLNode part = (XMLNode) parts.elementAt(j);
					if ("DCComponent".equals(part.getNodeName())) {
						// A repeated Name replaces the earlier component's attributes but keeps
						// its first position.
						dcComponents.put(part.getAttribute("Name"), attributesOf(part));
					}
				}
			}
		}
		// MonitorsAdder loads the type files in parallel, and the caches are plain maps: one file at a time
		synchronized (ConfMonitorConfiguration.getInstance()) {
			cacheConfiguration(confFile);
		}
	}

	/**
	 * Puts what the screens and collectors read for the type into ConfMonitorConfiguration.
	 */
	protected void cacheConfiguration(File confFile) {
		String monitorName = typeDescription.getProperty("MonitorName");
		// Without a MonitorName nothing is cached, though the getters still return what was
		// parsed.
		if (monitorName == null) {
			return;
		}
		ConfMonitorConfiguration config = ConfMonitorConfiguration.getInstance();
		String dependsOn = typeDescription.getProperty("DependsOn");
		// When the DependsOn type is not registered yet, the file is queued once to load later,
		// yet the rest is still cached now.
		if (dependsOn != null && !DBUtil.isConfMonitorPresent(dependsOn) && !config.isLoadlater(confFile)) {
			config.loadLater(confFile);
		}
		if (typeDescription.getProperty("SNMPFile") != null) {
			config.setSNMPFileMap(monitorName, typeDescription.getProperty("SNMPFile"));
		}
		// "daily" matches in any case, and the type is added only once.
		if ("daily".equalsIgnoreCase(typeDescription.getProperty("Periodicity")) && !config.getMonitorTypesDaily().contains(monitorName)) {
			config.addDailyMonitorType(monitorName);
		}
		String parentType = typeDescription.getProperty("ParentType");
		// The first ParentType set for a type is kept; the link is stored both ways.
		if (parentType != null && config.getParentType(monitorName) == null) {
			config.setParentType(monitorName, parentType);
			config.setChildType(parentType, monitorName);
		}
		if (!dcComponents.isEmpty()) {
			// Only types with at least one DCComponent get a performance collection map.
			config.setPerformanceDataCollectionMap(monitorName, typeDescription.getProperty("Category"), typeDescription.getProperty("DisplayName"), dcComponents);
		}
		config.setTypeDescription(monitorName, typeDescription);
		// Set even when empty, replacing whatever was cached earlier under this name.
		config.setNewMonitorArguments(monitorName, discoveryArguments);
		config.setScalarAttributeMap(monitorName, scalarAttributes);
		config.setConfigidsList(monitorName, configIds);
		for (int i = 0; i < tableAttributes.size(); i++) {
			HashMap table = (HashMap) tableAttributes.get(i);
			// Key example: type "T" with table "Disks" gives "T-Disks".
			config.setUITableDetails(monitorName + "-" + table.get("NAME"), table);
		}
		if (!tableAttributes.isEmpty()) {
			config.setTablesList(monitorName, tableAttributes);
		}
		if (!eventAttributes.isEmpty()) {
			config.setEventAttributesMap(monitorName, eventAttributes);
		}
		for (Object id : dataTypes.keySet()) {
			config.setDataType(monitorName, (String) id, (String) dataTypes.get(id));
		}
	}

	private void parseArguments(XMLNode node) {
		Vector args = node.getChildNodes();
		for (int i = 0; i < args.size(); i++) {
			XMLNode arg = (XMLNode) args.elementAt(i);
			if (!"Argument".equals(arg.getNodeName())) {
				continue;
			}
			Properties props = attributesOf(arg);
			LinkedHashMap options = new LinkedHashMap();
			ArrayList show = new ArrayList();
			ArrayList hide = new ArrayList();
			Vector parts = arg.getChildNodes();
			for (int j = 0; j < parts.size(); j++) {
				XMLNode part = (XMLNode) parts.elementAt(j);
				if ("Option".equals(part.getNodeName())) {
					// Label -> Value in file order; a repeated Label keeps its first position and
					// takes the last Value.
					options.put(part.getAttribute("Label"), part.getAttribute("Value"));
				} else if ("Query".equals(part.getNodeName())) {
					// The query text is only stored here, under "$Query$" in the same map as the
					// options.
					options.put("$Query$", textOf(part));
				} else if ("Show".equals(part.getNodeName())) {
					show.add(part.getAttribute("Name"));
				} else if ("Hide".equals(part.getNodeName())) {
					hide.add(part.getAttribute("Name"));
				}
			}
			// ArgumentTypeList exists only when there is an Option or a Query; the show and hide
			// lists are always set, possibly empty.
			if (!options.isEmpty()) {
				props.put("ArgumentTypeList", options);
			}
			props.put("showArgumentsList", show);
			props.put("hideArgumentsList", hide);
			discoveryArguments.add(props);
		}
	}

	private void parseScalar(XMLNode node) {
		String delimiter = (String) node.getAttribute("Delimiter");
		if (delimiter != null) {
			// The delimiter is stored only when the attribute is present.
			scalarAttributes.put("SCALARDELIMITER", delimiter);
		}
		Vector atts = node.getChildNodes();
		for (int i = 0; i < atts.size(); i++) {
			XMLNode att = (XMLNode) atts.elementAt(i);
			if (!"Attribute".equals(att.getNodeName())) {
				continue;
			}
			// Case-insensitive. Anything other than "string", a missing Type included, is numeric.
			if ("string".equalsIgnoreCase((String) att.getAttribute("Type"))) {
				add(scalarAttributes, "SCALARSTRINGNAMES", att.getAttribute("Name"));
				add(scalarAttributes, "SCALARSTRINGIDS", att.getAttribute("ID"));
				// Parallel lists: the i-th entries of all lists describe the same attribute, so
				// each list gets an entry for every attribute, with Name or "" standing in for a
				// missing value.
				add(scalarAttributes, "SCALARSTRINGDISPLAY", valueOr(att, "DisplayName", att.getAttribute("Name")));
				add(scalarAttributes, "SCALARSTRINGSHORTNAMES", valueOr(att, "ShortName", ""));
			} else {
				add(scalarAttributes, "SCALARNUMERICNAMES", att.getAttribute("Name"));
				add(scalarAttributes, "SCALARNUMERICIDS", att.getAttribute("ID"));
				add(scalarAttributes, "SCALARNUMERICDISPLAY", valueOr(att, "DisplayName", att.getAttribute("Name")));
				add(scalarAttributes, "SCALARNUMERICUNITS", valueOr(att, "Unit", ""));
				add(scalarAttributes, "SCALARNUMERICSHORTNAMES", valueOr(att, "ShortName", ""));
				// the ids of the archived attributes (MonitorsAdder enables their reports)
				scalarAttributes.putIfAbsent("SCALARNUMERICARCHIVAL", new ArrayList());
				// This list holds only the ids of archived attributes and is not parallel to the
				// others. It exists, possibly empty, once there is any numeric attribute.
				if ("yes".equalsIgnoreCase((String) att.getAttribute("Archival"))) {
					add(scalarAttributes, "SCALARNUMERICARCHIVAL", att.getAttribute("ID"));
				}
			}
			// Recorded for string and numeric attributes alike.
			dataType(att);
			if ("yes".equalsIgnoreCase((String) att.getAttribute("Config")) && att.getAttribute("ID") != null) {
				configIds.add(att.getAttribute("ID"));
			}
		}
	}

	private void parseTable(XMLNode node) {
		HashMap table = new HashMap();
		Hashtable attrs = node.getAttributeList();
		if (attrs != null) {
			for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// Keys are upper-cased, so Name becomes NAME and PrimaryColumn becomes
				// PRIMARYCOLUMN; values are stored as text.
				table.put(key.toUpperCase(), String.valueOf(attrs.get(key)));
			}
		}
		Vector atts = node.getChildNodes();
		for (int i = 0; i < atts.size(); i++) {
			XMLNode att = (XMLNode) atts.elementAt(i);
			if (!"Attribute".equals(att.getNodeName())) {
				continue;
			}
			String kind = "string".equalsIgnoreCase((String) att.getAttribute("Type")) ? "STRING" : "NUMERIC"; //No I18N
			add(table, kind + "NAMES", att.getAttribute("Name"));
			add(table, kind + "IDS", att.getAttribute("ID"));
			add(table, kind + "DISNAMES", valueOr(att, "DisplayName", att.getAttribute("Name")));
			add(table, kind + "UNITS", valueOr(att, "Unit", ""));
			add(table, kind + "SHORTNAMES", valueOr(att, "ShortName", ""));
			dataType(att);
			// Only numeric attributes can be archived in a table.
			if ("NUMERIC".equals(kind) && "yes".equalsIgnoreCase((String) att.getAttribute("Archival"))) {
				add(table, "NUMERICARCHIVAL", att.getAttribute("ID"));
			}
		}
		// Every list is present, empty if need be, so readers can use them without a null check; a
		// table with no attributes gets all of them empty.
		String[] lists = {"NUMERICNAMES", "NUMERICIDS", "NUMERICDISNAMES", "NUMERICUNITS", "NUMERICSHORTNAMES", "NUMERICARCHIVAL", "STRINGNAMES", "STRINGIDS", "STRINGDISNAMES", "STRINGUNITS", "STRINGSHORTNAMES"}; //No I18N
		for (String list : lists) {
			if (!table.containsKey(list)) {
				table.put(list, new ArrayList());
			}
		}
		// Tables are kept in file order.
		tableAttributes.add(table);
	}

	private void parseEvents(XMLNode node) {
		Vector events = node.getChildNodes();
		for (int i = 0; i < events.size(); i++) {
			XMLNode event = (XMLNode) events.elementAt(i);
			if (!"Event".equals(event.getNodeName())) {
				continue;
			}
			Properties props = new Properties();
			// String.valueOf turns a null attribute into the text "null".
			props.setProperty("NAME", String.valueOf(event.getAttribute("Name")));
			props.setProperty("ID", String.valueOf(event.getAttribute("ID")));
			props.setProperty("DISPLAY", String.valueOf(valueOr(event, "Display", event.getAttribute("Name"))));
			// A repeated event Name replaces the earlier event.
			eventAttributes.put(props.getProperty("NAME"), props);
		}
	}

	private void dataType(XMLNode att) {
		if (att.getAttribute("DataType") != null) {
			// Keyed by ID across scalars and tables, so a repeated ID keeps the last DataType.
			dataTypes.put(att.getAttribute("ID"), att.getAttribute("DataType"));
		}
	}

	private static void add(Map map, String key, Object value) {
		// The list is created on first use.
		ArrayList list = (ArrayList) map.get(key);
		if (list == null) {
			list = new ArrayList();
			map.put(key, list);
		}
		list.add(value);
	}

	private static Object valueOr(XMLNode node, String attribute, Object fallback) {
		Object value = node.getAttribute(attribute);
		// The fallback replaces only a missing (null) attribute; an empty value is kept.
		return value == null ? fallback : value;
	}

	static Properties attributesOf(XMLNode node) {
		Properties props = new Properties();
		Hashtable attrs = node.getAttributeList();
		if (attrs != null) {
			for (Enumeration e = attrs.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// Keys keep their case here, unlike the upper-cased keys in parseTable.
				props.setProperty(key, String.valueOf(attrs.get(key)));
			}
		}
		return props;
	}

	private static String textOf(XMLNode node) {
		StringBuilder text = new StringBuilder();
		Vector parts = node.getChildNodes();
		for (int i = 0; i < parts.size(); i++) {
			XMLNode part = (XMLNode) parts.elementAt(i);
			// Joins all the text nodes and trims only the result, so a query split across several
			// text nodes comes back as one string.
			if (part.getNodeType() == XMLNode.TEXT && part.getNodeValue() != null) {
				text.append(part.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	public Properties getTypeDescription() {
		return typeDescription;
	}

	public ArrayList getBaseAttributes() {
		return baseAttributes;
	}

	public Map getScalarAttributes() {
		return scalarAttributes;
	}

	public ArrayList getTableAttributes() {
		return tableAttributes;
	}

	public ArrayList getDiscoveryArguments() {
		return discoveryArguments;
	}

	public Map getEventAttributes() {
		return eventAttributes;
	}

	/**
	 * The options of a list argument filled by its query: each row's second column (the label)
	 * maps to its first (the value), in the rows' order.
	 */
	public LinkedHashMap getQueryValuesAsLinkedHashMap(String query) {
		LinkedHashMap values = new LinkedHashMap();
		try {
			ArrayList<ArrayList> rows = DBUtil.getRows(query);
			for (ArrayList row : rows) {
				// For example, rows [1, "Low"] and [2, "High"] give {"Low"=1, "High"=2}. A
				// repeated label keeps its first position and takes the last value.
				if (row.size() > 1) {
					values.put(row.get(1), row.get(0));
				} else if (row.size() == 1) {
					// A single-column row is its own label; empty rows are skipped.
					values.put(row.get(0), row.get(0));
				}
			}
		} catch (Exception e) {
			// A failing query is logged at debug and gives the options collected so far, possibly
			// none.
			AMLog.debug("ConfMonitorXMLParser.getQueryValuesAsLinkedHashMap() | " + e.getMessage()); //No I18N
		}
		return values;
	}
}
