// Stand-in for the maker's request-security library (com.adventnet.iam.security.SecurityUtil): value checks and hardened XML parsers.
package com.adventnet.iam.security;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public class SecurityUtil {

    /** A string is valid when it holds more than white space. */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValid(Object value) {
        return value instanceof String ? isValid((String) value) : value != null;
    }

    public static boolean isValidList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /** True when the whole value matches the regular expression; a null value never matches. */
    public static boolean matchPattern(String value, String regex) {
        return value != null && regex != null && Pattern.compile(regex).matcher(value).matches();
    }

    public static boolean isValidPattern(String value, String regex) {
        return matchPattern(value, regex);
    }

    /** A namespace-aware builder that reads no external DTD or entity and expands no entity. */
    public static DocumentBuilder getDocumentBuilder() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A SAX reader that reads no external DTD or entity. */
    public static XMLReader getSAXXMLReader() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return factory.newSAXParser().getXMLReader();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
