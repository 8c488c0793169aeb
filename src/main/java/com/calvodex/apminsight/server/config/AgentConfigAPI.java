package com.calvodex.apminsight.server.config;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The default agent configuration of each agent type, read at start from APMInsight-AgentConfig.xml:
 * <pre>
 * &lt;agent-config&gt;
 *   &lt;agent type="JAVA"&gt;
 *     &lt;param name="apdex.threshold" value="0.5"/&gt; ...
 *   &lt;/agent&gt;
 * &lt;/agent-config&gt;
 * </pre>
 */
public class AgentConfigAPI {

	private static final Map<String, Map<String, String>> AGENT_CONFIGS = new ConcurrentHashMap<>();

	public static void loadConfigFile(String filePath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A file with a DOCTYPE fails to parse, and entity references are not expanded.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new File(filePath)).getDocumentElement();
		Map<String, Map<String, String>> configs = new LinkedHashMap<>();
		// getElementsByTagName searches all descendants, so nested agent elements count too, and
		// params are taken at any depth within their agent.
		NodeList agents = root.getElementsByTagName("agent");
		for (int i = 0; i < agents.getLength(); i++) {
			Element agent = (Element) agents.item(i);
			Map<String, String> params = new LinkedHashMap<>();
			NodeList paramNodes = agent.getElementsByTagName("param");
			for (int j = 0; j < paramNodes.getLength(); j++) {
				Element param = (Element) paramNodes.item(j);
				// A missing attribute reads as ""; a repeated name keeps the last value.
				params.put(param.getAttribute("name"), param.getAttribute("value"));
			}
			// Types are uppercased so lookups ignore case; a repeated type replaces the earlier
			// one.
			configs.put(agent.getAttribute("type").toUpperCase(), Collections.unmodifiableMap(params));
		}
		// Built in full before the swap, so a file that fails to parse leaves the earlier configs
		// in place.
		AGENT_CONFIGS.clear();
		AGENT_CONFIGS.putAll(configs);
	}

	/** The default configuration of the agent type (JAVA, DOTNET, ...); empty when the file names none. */
	public static Map<String, String> getAgentConfig(String agentType) {
		// A null or unknown type gives an empty map; every returned map is unmodifiable.
		Map<String, String> config = agentType == null ? null : AGENT_CONFIGS.get(agentType.toUpperCase());
		return config == null ? Collections.emptyMap() : config;
	}
}
