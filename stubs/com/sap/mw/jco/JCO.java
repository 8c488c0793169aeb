// Stand-in for SAP JCo 2 (com.sap.mw.jco.JCO): in-memory records, tables and parameter lists; the client cannot reach an SAP system and fails with a communication error.
package com.sap.mw.jco;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JCO {

	static final int JCO_ERROR_COMMUNICATION = 102;

	public static Client createClient(String client, String user, String passwd, String lang, String host, String sysnr) {
		Client c = new Client();
		c.props.setProperty("client", String.valueOf(client));
		c.props.setProperty("user", String.valueOf(user));
		c.props.setProperty("passwd", String.valueOf(passwd));
		c.props.setProperty("lang", String.valueOf(lang));
		c.props.setProperty("ashost", String.valueOf(host));
		c.props.setProperty("sysnr", String.valueOf(sysnr));
		return c;
	}

	/** An error of the JCo layer; the group tells its kind (102 communication, 103 logon). */
	public static class Exception extends RuntimeException {
		private final int group;
		private final String key;

		public Exception(int group, String key, String message) {
			super(message);
			this.group = group;
			this.key = key;
		}

		public int getGroup() {
			return group;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * A connection to an SAP application server through its gateway (port 33NN, or the SAP router
	 * on 3299 for a "router/H/host" address). This stand-in holds no RFC protocol: it checks that
	 * the gateway answers and then fails as the client does when it gets no RFC connection.
	 */
	public static class Client {
		final Properties props = new Properties();

		public void setProperty(String key, String value) {
			props.setProperty(key, value);
		}

		public void connect() {
			String host = props.getProperty("ashost");
			int port;
			if (host.startsWith("/H/") || host.indexOf("/H/") != -1) {
				// through an SAP router: the first hop is the router
				String hop = host.startsWith("/H/") ? host.substring(3) : host;
				int end = hop.indexOf('/');
				String rest = end == -1 ? "" : hop.substring(end);
				host = end == -1 ? hop : hop.substring(0, end);
				port = 3299;
				if (rest.startsWith("/S/")) {
					String p = rest.substring(3);
					port = Integer.parseInt(p.indexOf('/') == -1 ? p : p.substring(0, p.indexOf('/')));
				}
			} else {
				String sysnr = props.getProperty("sysnr", "00").trim();
				try {
					port = 3300 + Integer.parseInt(sysnr);
				} catch (NumberFormatException e) {
					throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Invalid system number " + sysnr);
				}
			}
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(host, port), 10000);
			} catch (IOException e) {
				throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
						"Connect to SAP gateway failed: host " + host + ", port " + port + ": " + e);
			}
			throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connect to SAP gateway failed: host " + host + ", port " + port + ": no RFC library in this installation");
		}

		/** Only a connected client runs functions, and this one never connects. */
		public void execute(Function function) {
			throw new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Client is not connected");
		}

		public void disconnect() {
		}
	}

	/** Looks up function and structure definitions on the server of its client. */
	public static class Repository {
		private final String name;
		private final Client client;

		public Repository(String name, Client client) {
			this.name = name;
			this.client = client;
		}

		public IFunctionTemplate getFunctionTemplate(String function) {
			throw notConnected(function);
		}

		public IMetaData getStructureDefinition(String structure) {
			throw notConnected(structure);
		}

		private Exception notConnected(String what) {
			return new Exception(JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Repository " + name + " cannot look up " + what + ": client is not connected");
		}
	}

	/** A field of a record, read through its record. */
	public static class Field {
		private final Record record;
		private final String name;

		Field(Record record, String name) {
			this.record = record;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return record.getValue(name);
		}

		public String getString() {
			return record.getString(name);
		}
	}

	/** Named values; a value that was never set reads as empty (null, "" or 0). */
	public static class Record {
		private final String name;
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		Record(String name) {
			this.name = name;
		}

		Map<String, Object> fields() {
			return values;
		}

		public String getName() {
			return name;
		}

		public int getFieldCount() {
			return fields().size();
		}

		public String getName(int index) {
			return new ArrayList<String>(fields().keySet()).get(index);
		}

		public Field getField(String field) {
			return new Field(this, field);
		}

		public Object getValue(String field) {
			return fields().get(field);
		}

		public String getString(String field) {
			Object v = getValue(field);
			return v == null ? "" : v.toString();
		}

		public String getString(int index) {
			return getString(getName(index));
		}

		public int getInt(String field) {
			Object v = getValue(field);
			if (v instanceof Number) return ((Number) v).intValue();
			String s = v == null ? "" : v.toString().trim();
			return s.length() == 0 ? 0 : Integer.parseInt(s);
		}

		public double getDouble(String field) {
			Object v = getValue(field);
			if (v instanceof Number) return ((Number) v).doubleValue();
			String s = v == null ? "" : v.toString().trim();
			return s.length() == 0 ? 0 : Double.parseDouble(s);
		}

		public Date getDate(String field) {
			Object v = getValue(field);
			return v instanceof Date ? (Date) v : null;
		}

		public Date getTime(String field) {
			return getDate(field);
		}

		public void setValue(Object value, String field) {
			fields().put(field, value);
		}

		public void clear() {
			fields().clear();
		}
	}

	public static class Structure extends Record {
		/**
		 * This stub ignores the metadata: the structure is named STRUCTURE and starts with no
		 * fields, while JCo takes the name and fields from the definition.
		 */
		public Structure(IMetaData metaData) {
			this("STRUCTURE");
		}

		Structure(String name) {
			super(name);
		}
	}

	/** Rows of named values with a current row; field access reads and writes the current row. */
	public static class Table extends Record {
		private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		private int row = 0;

		Table(String name) {
			super(name);
		}

		@Override
		Map<String, Object> fields() {
			if (rows.isEmpty()) {
				return new LinkedHashMap<String, Object>();
			}
			return rows.get(row);
		}

		public int getNumRows() {
			return rows.size();
		}

		public int getRow() {
			return row;
		}

		public void setRow(int index) {
			if (index < 0 || index >= rows.size()) {
				throw new Exception(123, "JCO_ERROR_FIELD_NOT_FOUND", "Row " + index + " of table " + getName() + " does not exist");
			}
			row = index;
		}

		public boolean nextRow() {
			if (row + 1 < rows.size()) {
				row++;
				return true;
			}
			return false;
		}

		public void appendRow() {
			rows.add(new LinkedHashMap<String, Object>());
			row = rows.size() - 1;
		}

		@Override
		public void setValue(Object value, String field) {
			if (rows.isEmpty()) {
				throw new Exception(123, "JCO_ERROR_FIELD_NOT_FOUND", "Table " + getName() + " has no rows");
			}
			super.setValue(value, field);
		}

		@Override
		public void clear() {
			rows.clear();
			row = 0;
		}
	}

	/** Import, export or table parameters of a function. */
	public static class ParameterList extends Record {
		ParameterList(String name) {
			super(name);
		}

		public Structure getStructure(String field) {
			Object v = getValue(field);
			if (!(v instanceof Structure)) {
				v = new Structure(field);
				setValue(v, field);
			}
			return (Structure) v;
		}

		public Table getTable(String field) {
			Object v = getValue(field);
			if (!(v instanceof Table)) {
				v = new Table(field);
				setValue(v, field);
			}
			return (Table) v;
		}
	}

	public static class Function {
		private final String name;
		private final ParameterList imports = new ParameterList("IMPORT");
		private final ParameterList exports = new ParameterList("EXPORT");
		private final ParameterList tables = new ParameterList("TABLES");

		Function(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}
	}
}
