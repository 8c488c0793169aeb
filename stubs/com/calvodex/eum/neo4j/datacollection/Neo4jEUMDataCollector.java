// Stand-in for the maker's EUM library (com.calvodex.eum): the Neo4j collector, over Bolt with the Neo4j Java driver.
package com.calvodex.eum.neo4j.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Config;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.w3c.dom.Document;

import com.calvodex.eum.util.RestUtil;

/** Settings: "HostName", "Port" (7687), "UserName", "Password", "ssl" (bolt+ssc). */
public class Neo4jEUMDataCollector {
	public Driver driver;

	/** Opens the driver (kept in driver) and checks connectivity; mode is the caller's purpose ("auth" or "dc"). */
	public void getConnectionforNeo4j(Properties props, String mode) {
		String scheme = RestUtil.ssl(props) ? "bolt+ssc://" : "bolt://";
		driver = GraphDatabase.driver(scheme + com.calvodex.eum.util.Util.getLiteralAddress(RestUtil.host(props)) + ":" + RestUtil.port(props, 7687),
				AuthTokens.basic(String.valueOf(RestUtil.value(props, "UserName", "username")), String.valueOf(RestUtil.value(props, "Password", "password"))),
				Config.builder().withConnectionTimeout(30, TimeUnit.SECONDS).build());
		driver.verifyConnectivity();
	}

	private List<Record> run(String cypher) {
		try (Session s = driver.session()) {
			return s.run(cypher).list();
		}
	}

	/** The first value of the query's first record, as text (e.g. ["5.12.0"] for dbms.components()). */
	public String findVersion(String cypher) {
		List<Record> r = run(cypher);
		return r.isEmpty() ? "" : String.valueOf(r.get(0).get(0).asObject() instanceof List ? new org.json.JSONArray((List) r.get(0).get(0).asObject()) : r.get(0).get(0).asObject());
	}

	/** The query's records, each a map of its fields. */
	public ArrayList<Map<String, Object>> getAttributes(String cypher) {
		ArrayList<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Record r : run(cypher)) {
			out.add(new HashMap<String, Object>(r.asMap()));
		}
		return out;
	}

	/** Node and relationship counts, store sizes and transaction figures from the database. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		try {
			getConnectionforNeo4j(props, "dc");
			Document doc = RestUtil.newDocument();
			doc.getDocumentElement().setAttribute("Version", findVersion("call dbms.components() yield versions return versions").replaceAll("[\\[\\]\"]", ""));
			doc.getDocumentElement().setAttribute("NodeCount", String.valueOf(run("MATCH (n) RETURN count(n)").get(0).get(0).asLong()));
			doc.getDocumentElement().setAttribute("RelationshipCount", String.valueOf(run("MATCH ()-[r]->() RETURN count(r)").get(0).get(0).asLong()));
			List<Record> tx = run("SHOW TRANSACTIONS YIELD transactionId RETURN count(*)");
			doc.getDocumentElement().setAttribute("ActiveTransactions", String.valueOf(tx.get(0).get(0).asLong()));
			return RestUtil.result(doc, start);
		} catch (Exception e) {
			return RestUtil.failure(String.valueOf(e.getMessage()), start);
		} finally {
			if (driver != null) {
				driver.close();
			}
		}
	}
}
