package com.calvodex.apminsight.framework.db;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The named SQL templates of the APM Insight query files. Each element of a loaded XML file that
 * has a name attribute (e.g. {@code <query name="add.application">INSERT ... {0} ...</query>})
 * becomes one template; {n} stands for the n-th parameter.
 */
public class TemplateAPI {
  public static final Map<String, String> configMap = new ConcurrentHashMap<String, String>();

  public static void loadFile(String path) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setExpandEntityReferences(false);
    Document doc = factory.newDocumentBuilder().parse(new File(path));
    NodeList all = doc.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element el = (Element) all.item(i);
      String name = el.getAttribute("name");
      if (name.isEmpty() || el.getElementsByTagName("*").getLength() > 0) {
        continue;
      }
      configMap.put(name, el.getTextContent().trim());
    }
  }

  public static String getTemplate(String name) {
    return configMap.get(name);
  }

  /**
   * Puts each named parameter in place of {name}, as an SQL literal: text quoted (quotes doubled),
   * numbers and booleans as they are, null as NULL.
   */
  public static String format(String template, Map<String, ?> params) {
    if (template == null || params == null) {
      return template;
    }
    StringBuilder out = new StringBuilder(template.length() + 32);
    int i = 0;
    while (i < template.length()) {
      char c = template.charAt(i);
      int close = c == '{' ? template.indexOf('}', i) : -1;
      if (close > i) {
        String key = template.substring(i + 1, close);
        if (params.containsKey(key)) {
          out.append(literal(params.get(key)));
          i = close + 1;
          continue;
        }
      }
      out.append(c);
      i++;
    }
    return out.toString();
  }

  static String literal(Object value) {
    if (value == null) {
      return "NULL"; //NO I18N
    }
    if (value instanceof Number || value instanceof Boolean) {
      return value.toString();
    }
    return "'" + value.toString().replace("'", "''") + "'";
  }

  /** Puts each parameter's text in place of {n}; a missing template yields null. */
  public static String format(String template, Object[] params) {
    if (template == null || params == null || params.length == 0) {
      return template;
    }
    StringBuilder out = new StringBuilder(template.length() + 32);
    int i = 0;
    while (i < template.length()) {
      char c = template.charAt(i);
      int close = c == '{' ? template.indexOf('}', i) : -1;
      if (close > i + 1) {
        String idx = template.substring(i + 1, close);
        if (idx.chars().allMatch(Character::isDigit)) {
          int n = Integer.parseInt(idx);
          if (n < params.length) {
            out.append(String.valueOf(params[n]));
            i = close + 1;
            continue;
          }
        }
      }
      out.append(c);
      i++;
    }
    return out.toString();
  }
}
