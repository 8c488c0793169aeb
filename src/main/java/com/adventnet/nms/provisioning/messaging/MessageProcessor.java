package com.adventnet.nms.provisioning.messaging;

import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.server.ProvisioningPermission;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs one provisioning request message (as ProvisioningAPIImpl_MessageStub writes it: MESSAGE with
 * USER USERNAME, SERVICE NAME and DATA OPERATION whose children are the arguments in ObjectToXML's
 * form) on the ProvisioningAPI or the extension API the SERVICE names, after the user's permission
 * check, and returns the reply message: the SERVICE and a DATA holding the result, or an ERROR with
 * the exception's class (CODE) and message (DESCRIPTION).
 */
public class MessageProcessor
{
	private static final String PROVISIONING_API = "ProvisioningAPI";

	private ProvisioningAPI provAPI;
	/** The extension APIs already looked up, by service name. */
	private Hashtable storeRemoteMO;

	public MessageProcessor(ProvisioningAPI provAPI, Hashtable storeRemoteMO)
	{
		this.provAPI = provAPI;
		// A null table is replaced so getTarget can cache without null checks. A table passed in
		// is shared with the caller and filled by this processor.
		this.storeRemoteMO = (storeRemoteMO != null) ? storeRemoteMO : new Hashtable();
	}

	public String parseMessage(String xmlString, String requestID)
	{
		Document reply;
		try
		{
			reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch(Exception e)
		{
			// Without a reply document not even an ERROR can be written, so the caller gets null.
			return null;
		}
		Element root = reply.createElement("MESSAGE");
		reply.appendChild(root);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are refused, so no entity definitions are read from a request;
			// such a message fails to parse and gets an ERROR reply.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString))).getDocumentElement();
			Element user = child(request, "USER");
			Element service = child(request, "SERVICE");
			Element data = child(request, "DATA");
			if(data == null)
				throw new Exception("The message has no DATA");
			// No SERVICE means the ProvisioningAPI. A SERVICE without NAME gives an empty string,
			// which getTarget sends there too.
			String serviceName = (service == null) ? PROVISIONING_API : service.getAttribute("NAME");
			Element replyService = reply.createElement("SERVICE");
			replyService.setAttribute("NAME", serviceName);
			root.appendChild(replyService);

			String operation = data.getAttribute("OPERATION");
			NodeList argNodes = data.getChildNodes();
			Object[] args = ObjectToXML.convertXMLToObject(argNodes);
			Class[] types = ObjectToXML.getClassArray(argNodes);
			// A null from the converter means no arguments, so the lookup is for a method taking
			// none.
			if(args == null)
				args = new Object[0];
			if(types == null)
				types = new Class[0];

			String userName = (user == null) ? null : user.getAttribute("USERNAME");
			// The check runs before the target is resolved or invoked, so a refused request never
			// reaches any API; a missing USER passes a null name.
			new ProvisioningPermission().checkPermission(userName, operation, args);

			Object target = getTarget(serviceName);
			// Only public methods are found, matched exactly on the classes ObjectToXML reports; a
			// mismatch throws NoSuchMethodException and becomes an ERROR reply.
			Method method = target.getClass().getMethod(operation, types);
			Object result;
			try
			{
				result = method.invoke(target, args);
			}
			catch(InvocationTargetException ite)
			{
				// Unwrapped so CODE names the method's own exception; an Error cause keeps the
				// InvocationTargetException wrapper.
				throw (ite.getTargetException() instanceof Exception) ? (Exception) ite.getTargetException() : ite;
			}
			Element replyData = reply.createElement("DATA");
			replyData.setAttribute("ID", data.getAttribute("ID"));
			replyData.setAttribute("OPERATION", operation);
			root.appendChild(replyData);
			if(method.getReturnType() != void.class)
			{
				Vector signature = new Vector();
				// The declared return type, not the result's runtime class, tells ObjectToXML how
				// to write the value.
				signature.addElement(method.getReturnType().getCanonicalName());
				ObjectToXML.convertObjectToXML(replyData, new Object[]{result}, signature, reply);
			}
		}
		catch(Exception e)
		{
			// A failure after the SERVICE element was added leaves it in the reply, followed by
			// this ERROR.
			Element error = reply.createElement("ERROR");
			error.setAttribute("CODE", e.getClass().getName());
			error.setAttribute("DESCRIPTION", (e.getMessage() != null) ? e.getMessage() : e.toString());
			root.appendChild(error);
		}
		return toString(reply);
	}

	private Object getTarget(String serviceName) throws Exception
	{
		if(serviceName == null || serviceName.length() == 0 || serviceName.equals(PROVISIONING_API))
		{
			if(provAPI == null)
				throw new Exception("The ProvisioningAPI is not available");
			return provAPI;
		}
		// Each extension API is looked up once per service name and then kept in storeRemoteMO.
		Object api = storeRemoteMO.get(serviceName);
		if(api == null)
		{
			api = provAPI.getExtensionAPI(serviceName);
			storeRemoteMO.put(serviceName, api);
		}
		return api;
	}

	private static Element child(Element parent, String name)
	{
		NodeList children = parent.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node n = children.item(i);
			// Only direct children are searched, and the first match wins.
			if(n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	private static String toString(Document doc)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
