// Stand-in for the maker's WinRM library (com.adventnet.me.itom.winrm): WQL queries over WS-Management (Enumerate/Pull) with Apache HttpClient.
package com.adventnet.me.itom.winrm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Runs a WQL query on a Windows host's WinRM service and returns the rows as a table. */
public class WinRMDataClass {

    private static final String ENUM_NS = "http://schemas.xmlsoap.org/ws/2004/09/enumeration"; // No I18N
    private static final String WSMAN_FAULT_NS = "http://schemas.microsoft.com/wbem/wsmanfault"; // No I18N
    private static final WinRMDataClass INSTANCE = new WinRMDataClass();

    public static WinRMDataClass getInstance() {
        return INSTANCE;
    }

    /**
     * The rows of the WQL query, with the column names as the table's first row (as the callers
     * read getDataVector()). Without a user the request is sent without credentials.
     * @param protocol "http" or "https"
     * @param timeout milliseconds for the connection and for each answer
     */
    public DefaultTableModel getWinRMDataAsDefaultTableModel(String host, String protocol, String port, String domain, String user, String password,
            String namespace, int option, boolean flag, String wqlQuery, long timeout, boolean isLocalHost, boolean flag2) throws WinRMDataException {
        String url = (protocol == null ? "http" : protocol.toLowerCase()) + "://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port + "/wsman"; // No I18N
        String resourceUri = "http://schemas.microsoft.com/wbem/wsman/1/wmi/" + (namespace == null ? "root/cimv2" : namespace.replace('\\', '/').toLowerCase()) + "/*"; // No I18N
        CredentialsProvider credentials = new BasicCredentialsProvider();
        if (user != null) {
            credentials.setCredentials(AuthScope.ANY, new NTCredentials(user, password, null, domain));
        }
        RequestConfig config = RequestConfig.custom().setConnectTimeout((int) timeout).setSocketTimeout((int) timeout).build();
        List<Element> items = new ArrayList<Element>();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultCredentialsProvider(credentials).setDefaultRequestConfig(config).build()) {
            Document answer = send(client, url, envelope(url, resourceUri, "http://schemas.xmlsoap.org/ws/2004/09/enumeration/Enumerate", // No I18N
                    "<n:Enumerate><w:OptimizeEnumeration/><w:MaxElements>100</w:MaxElements>" // No I18N
                    + "<w:Filter Dialect=\"http://schemas.microsoft.com/wbem/wsman/1/WQL\">" + escape(wqlQuery) + "</w:Filter></n:Enumerate>")); // No I18N
            String context = collect(answer, items);
            while (context != null) {
                answer = send(client, url, envelope(url, resourceUri, "http://schemas.xmlsoap.org/ws/2004/09/enumeration/Pull", // No I18N
                        "<n:Pull><n:EnumerationContext>" + escape(context) + "</n:EnumerationContext><n:MaxElements>100</n:MaxElements></n:Pull>")); // No I18N
                context = collect(answer, items);
            }
        } catch (WinRMDataException e) {
            throw e;
        } catch (IOException e) {
            // The destination could not be reached (WS-Management's "cannot connect" code).
            throw new WinRMDataException("80338012", e.getMessage(), e); // No I18N
        } catch (Exception e) {
            throw new WinRMDataException(null, e.getMessage(), e);
        }
        return toTable(items);
    }

    private static String envelope(String url, String resourceUri, String action, String body) {
        return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"" // No I18N
                + " xmlns:n=\"" + ENUM_NS + "\" xmlns:w=\"http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd\"><s:Header>" // No I18N
                + "<a:To>" + escape(url) + "</a:To><w:ResourceURI s:mustUnderstand=\"true\">" + escape(resourceUri) + "</w:ResourceURI>" // No I18N
                + "<a:ReplyTo><a:Address s:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>" // No I18N
                + "<a:Action s:mustUnderstand=\"true\">" + action + "</a:Action><w:MaxEnvelopeSize s:mustUnderstand=\"true\">512000</w:MaxEnvelopeSize>" // No I18N
                + "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID></s:Header><s:Body>" + body + "</s:Body></s:Envelope>"; // No I18N
    }

    private static Document send(CloseableHttpClient client, String url, String request) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(request, ContentType.create("application/soap+xml", StandardCharsets.UTF_8))); // No I18N
        HttpResponse response = client.execute(post);
        int status = response.getStatusLine().getStatusCode();
        byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        if (status == 401) {
            throw new WinRMDataException("80070005", "Access is denied", null); // No I18N
        }
        Document doc = null;
        if (body.length > 0) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // No I18N
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        }
        if (status != 200) {
            NodeList faults = doc == null ? null : doc.getElementsByTagNameNS(WSMAN_FAULT_NS, "WSManFault"); // No I18N
            if (faults != null && faults.getLength() > 0) {
                Element fault = (Element) faults.item(0);
                String code = fault.getAttribute("Code"); // No I18N
                String hex = code.isEmpty() ? null : Long.toHexString(Long.parseLong(code.trim())).toUpperCase();
                throw new WinRMDataException(hex, fault.getTextContent().trim(), null);
            }
            throw new WinRMDataException(null, "HTTP " + status, null); // No I18N
        }
        return doc;
    }

    /** Adds the answer's items to items; returns the context for the next Pull, or null at the end. */
    private static String collect(Document answer, List<Element> items) {
        NodeList itemLists = answer.getElementsByTagNameNS("*", "Items"); // No I18N
        for (int i = 0; i < itemLists.getLength(); i++) {
            for (Node n = itemLists.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    items.add((Element) n);
                }
            }
        }
        if (answer.getElementsByTagNameNS("*", "EndOfSequence").getLength() > 0) { // No I18N
            return null;
        }
        NodeList contexts = answer.getElementsByTagNameNS(ENUM_NS, "EnumerationContext"); // No I18N
        return contexts.getLength() == 0 ? null : contexts.item(0).getTextContent().trim();
    }

    /** One row per item; the columns are the property elements of the first item. */
    private static DefaultTableModel toTable(List<Element> items) {
        DefaultTableModel model = new DefaultTableModel();
        if (items.isEmpty()) {
            return model;
        }
        Vector<String> headers = new Vector<String>();
        for (Node n = items.get(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !headers.contains(n.getLocalName())) {
                headers.add(n.getLocalName());
            }
        }
        model.setColumnCount(headers.size());
        model.addRow(new Vector<Object>(headers));
        for (Element item : items) {
            Vector<Object> row = new Vector<Object>();
            for (String header : headers) {
                NodeList values = item.getElementsByTagNameNS("*", header);
                String value = null;
                for (int i = 0; i < values.getLength(); i++) {
                    if (values.item(i).getParentNode() == item && !"true".equals(((Element) values.item(i)).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) { // No I18N
                        value = value == null ? values.item(i).getTextContent() : value + ", " + values.item(i).getTextContent();
                    }
                }
                row.add(value);
            }
            model.addRow(row);
        }
        return model;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
