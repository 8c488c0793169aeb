package com.adventnet.nms.tools.objtorel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads conf/SQLDatatypes.xml of an NMS home: for each database vendor (DATABASE element, name
 * attribute) the SQL type and size each Java type of a bean property is stored as (COLTYPE
 * elements, javaType and fieldSize attributes).
 */
public class DBUtil {

    /** The Java types, in the column order of the map getJavaDbSchemaMap returns. */
    private static final String[] JAVA_TYPES = {"int", "boolean", "long", "String", "float", "Date", "Time", "Timestamp", "double"}; // No I18N

    private String nmsHome = "."; // No I18N

    public void setNmsHome(String nmsHome) {
        this.nmsHome = nmsHome;
    }

    /** The vendor names of the file, in its order; null when it can't be read. */
    public String[] getDbVendorNames() {
        Document doc = read();
        if (doc == null) {
            return null;
        }
        NodeList databases = doc.getElementsByTagName("DATABASE"); // No I18N
        List<String> names = new ArrayList<>();
        for (int i = 0; i < databases.getLength(); i++) {
            names.add(((Element) databases.item(i)).getAttribute("name")); // No I18N
        }
        return names.toArray(new String[0]);
    }

    /** The DATABASE element of the vendor (name compared without case); null when there is none. */
    public Node getDataBaseVendorNode(String vendor) {
        Document doc = read();
        if (doc == null) {
            return null;
        }
        NodeList databases = doc.getElementsByTagName("DATABASE"); // No I18N
        for (int i = 0; i < databases.getLength(); i++) {
            Element database = (Element) databases.item(i);
            if (database.getAttribute("name").equalsIgnoreCase(vendor)) { // No I18N
                return database;
            }
        }
        return null;
    }

    /**
     * The vendor's map: row 0 the Java types, row 1 their SQL types, row 2 their sizes ("" for
     * none). A Java type the vendor doesn't name gets "" in rows 1 and 2. Null for no vendor.
     */
    // The SQL type is read from the sqlType attribute of COLTYPE: the tree shows only javaType and fieldSize.
    public String[][] getJavaDbSchemaMap(Node vendor) {
        if (!(vendor instanceof Element)) {
            return null;
        }
        String[][] map = new String[3][JAVA_TYPES.length];
        for (int i = 0; i < JAVA_TYPES.length; i++) {
            map[0][i] = JAVA_TYPES[i];
            map[1][i] = ""; // No I18N
            map[2][i] = ""; // No I18N
        }
        NodeList colTypes = ((Element) vendor).getElementsByTagName("COLTYPE"); // No I18N
        for (int i = 0; i < colTypes.getLength(); i++) {
            Element colType = (Element) colTypes.item(i);
            String javaType = colType.getAttribute("javaType"); // No I18N
            for (int j = 0; j < JAVA_TYPES.length; j++) {
                if (JAVA_TYPES[j].equalsIgnoreCase(javaType)) {
                    map[1][j] = colType.getAttribute("sqlType"); // No I18N
                    map[2][j] = colType.getAttribute("fieldSize"); // No I18N
                }
            }
        }
        return map;
    }

    private Document read() {
        File file = new File(nmsHome + File.separator + "conf" + File.separator + "SQLDatatypes.xml"); // No I18N
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return factory.newDocumentBuilder().parse(file);
        } catch (Exception e) {
            System.err.println("Unable to read " + file + ": " + e); // No I18N
            return null;
        }
    }
}
