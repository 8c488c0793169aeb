package com.adventnet.appmanager.server.wsm.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the SOAP 1.1 request of a web service operation from the operation map that
 * WebServiceClient / WSDLUtil fill in from the WSDL: the envelope, the header input if the binding
 * has one, and the input elements with "?" where the user puts the values.
 */
public class SOAPUtil
{
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";//No I18N
	private static final String TNS = "tns";//No I18N
	/**
	 * Nesting depth beyond which user defined types are not expanded further.
	 */
	private static final int MAX_DEPTH = 10;

	/**
	 * Document style: the body holds the input element (InputType) with its child elements. RPC
	 * style: the body holds an element named after the operation with one element per part.
	 */
	public static String getSOAPRequest(Map operation, String prefix, String targetNamespace)
	{
		// A null namespace is written as xmlns:tns="", so the tns prefix always stays declared.
		String ns = targetNamespace == null ? "" : targetNamespace;
		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENV).append("\" xmlns:").append(TNS).append("=\"").append(ns).append("\">\n");//No I18N
		// The Header element is always written; it stays empty when the operation has no
		// HeaderInputType.
		sb.append("   <soapenv:Header>\n");//No I18N
		Object headerInput = operation.get("HeaderInput");
		String headerType = (String) operation.get("HeaderInputType");
		if (headerType != null)
		{
			// A header input that is not a Map gives a "?" leaf named after the header type.
			appendElement(sb, headerType, headerInput instanceof Map ? (Map) headerInput : null, 2, 0);
		}
		sb.append("   </soapenv:Header>\n");//No I18N
		sb.append("   <soapenv:Body>\n");//No I18N
		Map input = operation.get("Input") instanceof Map ? (Map) operation.get("Input") : null;
		String bindingStyle = (String) operation.get("bindingStyle");
		String operationName = (String) operation.get("OperationName");
		// Compared without regard to case; any other style, null included, is treated as document
		// style.
		if ("rpc".equalsIgnoreCase(bindingStyle))
		{
			appendElement(sb, operationName, input, 2, 0);
		}
		else
		{
			String inputType = (String) operation.get("InputType");
			// Falls back to the operation name when the WSDL gives no input element.
			appendElement(sb, inputType != null ? inputType : operationName, input, 2, 0);
		}
		sb.append("   </soapenv:Body>\n");//No I18N
		sb.append("</soapenv:Envelope>");//No I18N
		return sb.toString();
	}

	/**
	 * Writes &lt;tns:name&gt; holding one child per entry of children (each entry maps a name to
	 * its attributes: "type" is a built-in type name or, for userDefined "yes", the map of the
	 * type's own elements), or "?" when it has none.
	 */
	private static void appendElement(StringBuilder sb, String name, Map children, int indent, int depth)
	{
		String pad = pad(indent);
		// MAX_DEPTH stops types that contain themselves: at depth 10 the element is written as a
		// "?" leaf instead of being expanded again.
		if (children == null || children.isEmpty() || depth >= MAX_DEPTH)
		{
			sb.append(pad).append('<').append(TNS).append(':').append(name).append(">?</").append(TNS).append(':').append(name).append(">\n");
			return;
		}
		sb.append(pad).append('<').append(TNS).append(':').append(name).append(">\n");
		// Sorting by key keeps the element order the same on every call; the keys must be mutually
		// comparable (Strings), or TreeMap throws ClassCastException.
		Map sorted = new TreeMap(children);
		for (Iterator it = sorted.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			String childName = String.valueOf(entry.getKey());
			Object info = entry.getValue();
			Map nested = null;
			if (info instanceof Map)
			{
				Map attributes = (Map) info;
				// A "name" attribute overrides the map key as the element name.
				if (attributes.get("name") != null)
				{
					childName = String.valueOf(attributes.get("name"));
				}
				if ("yes".equals(attributes.get("userDefined")))
				{
					// The first of these keys, in this order, whose value is a Map supplies the
					// nested elements.
					for (Object key : new String[] {"type", "arrayType", "ref", "base"})
					{
						if (attributes.get(key) instanceof Map)
						{
							nested = (Map) attributes.get(key);
							break;
						}
					}
				}
			}
			// A group reference writes no element of its own; its members take its place at the
			// same indent.
			if ("groupReference".equals(childName) && nested != null)
			{
				// an unnamed group stands for its own elements
				for (Iterator git = new TreeMap(nested).entrySet().iterator(); git.hasNext();)
				{
					Map.Entry g = (Map.Entry) git.next();
					// Each member goes in a map of its own so that appendChildren writes it on its
					// own, in key order.
					Map single = new TreeMap();
					single.put(g.getKey(), g.getValue());
					appendChildren(sb, single, indent + 1, depth + 1);
				}
				continue;
			}
			appendElement(sb, childName, nested, indent + 1, depth + 1);
		}
		sb.append(pad).append("</").append(TNS).append(':').append(name).append(">\n");
	}

	private static void appendChildren(StringBuilder sb, Map children, int indent, int depth)
	{
		for (Iterator it = children.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			Object info = entry.getValue();
			Map nested = null;
			// Here only "type" is expanded; a member whose elements sit under arrayType, ref or
			// base is written as a "?" leaf.
			if (info instanceof Map && "yes".equals(((Map) info).get("userDefined")) && ((Map) info).get("type") instanceof Map)
			{
				nested = (Map) ((Map) info).get("type");
			}
			appendElement(sb, String.valueOf(entry.getKey()), nested, indent, depth);
		}
	}

	private static String pad(int indent)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indent; i++)
		{
			// Three spaces per level; the Header and Body contents start at level 2.
			sb.append("   ");
		}
		return sb.toString();
	}
}
