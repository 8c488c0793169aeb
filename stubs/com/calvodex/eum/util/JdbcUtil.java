// Stand-in for the maker's EUM library (com.calvodex.eum): shared code of the collectors that read a database over JDBC.
package com.calvodex.eum.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JdbcUtil {

	/** The rows of a query, each a map of upper-case column label to text. */
	public static List<HashMap<String, String>> rows(Connection c, String sql) throws Exception {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the first row of the query as DC attributes; false when the query failed. */
	public static boolean addScalars(Document doc, Connection c, String sql) {
		try {
			List<HashMap<String, String>> rows = rows(c, sql);
			if (!rows.isEmpty()) {
				for (java.util.Map.Entry<String, String> e : rows.get(0).entrySet()) {
					doc.getDocumentElement().setAttribute(e.getKey().replaceAll("[^A-Za-z0-9_]", "_"), e.getValue() == null ? "" : e.getValue());
				}
			}
			return true;
		} catch (Exception e) {
			EUMLog.log("JdbcUtil : " + sql + " : " + e.getMessage());
			return false;
		}
	}

	/** Adds the query's rows as a TABULAR table of that name, columns in query order; false when the query failed. */
	public static boolean addTable(Document doc, Connection c, String name, String sql) {
		try {
			List<HashMap<String, String>> rows = rows(c, sql);
			Element t = doc.createElement("TABULAR");
			t.setAttribute("tableName", name);
			if (!rows.isEmpty()) {
				Element head = doc.createElement("Row");
				for (String col : rows.get(0).keySet()) Util.addRowElement(doc, head, col);
				t.appendChild(head);
				for (HashMap<String, String> r : rows) {
					Element row = doc.createElement("Row");
					for (String v : r.values()) Util.addRowElement(doc, row, v == null ? "-" : v);
					t.appendChild(row);
				}
			}
			doc.getDocumentElement().appendChild(t);
			return true;
		} catch (Exception e) {
			EUMLog.log("JdbcUtil : " + sql + " : " + e.getMessage());
			return false;
		}
	}
}
