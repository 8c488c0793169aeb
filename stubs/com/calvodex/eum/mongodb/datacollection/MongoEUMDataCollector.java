// Stand-in for the maker's EUM library (com.calvodex.eum): the MongoDB collector, with the MongoDB Java driver (mongodb-driver-sync).
package com.calvodex.eum.mongodb.datacollection;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/** Settings: "hostname", "port" (27017), "username"/"password" (authenticated against "authdb", default admin), "sslenabled". */
public class MongoEUMDataCollector {

	private static MongoClient client(String host, int port, Properties p) {
		MongoClientSettings.Builder b = MongoClientSettings.builder()
				.applyToClusterSettings(c -> c.hosts(java.util.Collections.singletonList(new ServerAddress(host, port))).serverSelectionTimeout(20, TimeUnit.SECONDS))
				.applyToSocketSettings(s -> s.connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS))
				.applyToSslSettings(s -> s.enabled(RestUtil.flag(p, "sslenabled", "sslEnabled")).invalidHostNameAllowed(true));
		String user = RestUtil.value(p, "username", "UserName");
		if (user != null) {
			String db = RestUtil.value(p, "authdb", "AuthDB");
			b.credential(MongoCredential.createCredential(user, db == null ? "admin" : db, String.valueOf(RestUtil.value(p, "password", "Password")).toCharArray()));
		}
		return MongoClients.create(b.build());
	}

	private static Document command(MongoClient c, String name) {
		return c.getDatabase("admin").runCommand(new Document(name, 1));
	}

	/** Whether the server at host:port answers a ping with these credentials. */
	public boolean checkConnection(String host, String port, Properties props) {
		try (MongoClient c = client(host, Integer.parseInt(port), props)) {
			command(c, "ping");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** "authentication"; when it passed, "serverStatus" and for a mongos "listshards" and "getShardMap", as JSON. */
	public HashMap discover(Properties props) {
		HashMap out = new HashMap();
		try (MongoClient c = client(RestUtil.value(props, "hostname", "HostName"), Integer.parseInt(RestUtil.value(props, "port", "Port")), props)) {
			Document status = command(c, "serverStatus");
			out.put("serverStatus", status.toJson());
			if (String.valueOf(status.get("process")).contains("mongos")) {
				out.put("listshards", command(c, "listShards").toJson());
				out.put("getShardMap", command(c, "getShardMap").toJson());
			}
			out.put("authentication", "passed");
		} catch (com.mongodb.MongoSecurityException e) {
			out.put("authentication", "failed");
			out.put("error", "am.webclient.discovery.host.authentication.text2");
		} catch (Exception e) {
			out.put("authentication", "failed");
			out.put("error", "");
		}
		return out;
	}

	/** Connections, operation counters, memory, network and uptime from serverStatus, and a "Databases" table of dbStats. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		try (MongoClient c = client(RestUtil.value(props, "hostname", "HostName"), Integer.parseInt(RestUtil.value(props, "port", "Port")), props)) {
			Document s = command(c, "serverStatus");
			org.w3c.dom.Document doc = RestUtil.newDocument();
			Element dc = doc.getDocumentElement();
			dc.setAttribute("Version", String.valueOf(s.get("version")));
			dc.setAttribute("Uptime", String.valueOf(s.get("uptime")));
			for (String section : new String[] { "connections", "opcounters", "mem", "network" }) {
				Object sub = s.get(section);
				if (sub instanceof Document) {
					for (java.util.Map.Entry<String, Object> e : ((Document) sub).entrySet()) {
						if (e.getValue() instanceof Number) dc.setAttribute(section + "_" + e.getKey(), String.valueOf(e.getValue()));
					}
				}
			}
			Element t = doc.createElement("TABULAR");
			t.setAttribute("tableName", "Databases");
			Element head = doc.createElement("Row");
			for (String col : new String[] { "db", "collections", "objects", "dataSize", "storageSize", "indexes" }) Util.addRowElement(doc, head, col);
			t.appendChild(head);
			for (String name : c.listDatabaseNames()) {
				MongoDatabase db = c.getDatabase(name);
				Document st = db.runCommand(new Document("dbStats", 1));
				Element row = doc.createElement("Row");
				for (String col : new String[] { "db", "collections", "objects", "dataSize", "storageSize", "indexes" }) {
					Util.addRowElement(doc, row, String.valueOf(st.get(col)));
				}
				t.appendChild(row);
			}
			dc.appendChild(t);
			return RestUtil.result(doc, start);
		} catch (Exception e) {
			return RestUtil.failure(String.valueOf(e.getMessage()), start);
		}
	}
}
