/*
 * Parses an XML string into a DOM document when constructed and then looks up its Extension
 * elements, either by position or by their name attribute. The constructor runs parse, which fills
 * doc or throws ProvisioningException, and then loadDoc, which stores the document element in
 * root. Every getter searches root again on each call instead of keeping a list.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.util.NmsUtil;

import java.io.StringReader;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

class ExtensionConfig {


    Element root;
    Document doc;
    public ExtensionConfig(String extnConfigXML)
        throws ProvisioningException {
        // parse has to run first because loadDoc reads the doc that it fills in.
        parse(extnConfigXML);
        loadDoc();
    }

    void parse(String extnConfigXML)
        throws ProvisioningException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(extnConfigXML));
            doc = db.parse(is);
        }
        catch (SAXParseException spe) {
            // Falls back to toString when the parser gives no message, so the exception text
            // carries more than just null.
            String errorMessage = (spe.getMessage() != null) ? spe.getMessage() : spe.toString();
            String excMessage = new MessageFormat(NmsUtil.GetString("Exception in parsing ProvisioningExtensionProxies.xml file: {0}")).format( new Object[] {
            errorMessage } );
            throw new ProvisioningException( excMessage );
        }
        catch (Exception e) {
            // Any other failure, such as a feature the parser factory does not support, is
            // reported with the same message pattern.
            String errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
            String excMessage = new MessageFormat(NmsUtil.GetString("Exception in parsing ProvisioningExtensionProxies.xml file: {0}")).format( new Object[] {
            errorMessage } );
            throw new ProvisioningException( excMessage );
        }
    }

    void loadDoc()
        throws ProvisioningException {

        // Retrieve root element
        root = doc.getDocumentElement();
        // A wrong root tag is only printed to stderr, so construction still succeeds and the
        // getters search under whichever element was found.
        if (!(root != null && root.getTagName().equals("Extensions"))) {
            System.err.println(NmsUtil.GetString("Root element should be Extensions"));
        }
    }

    int getNumber() {
        // Matches descendants at any depth in document order, so nested Extension elements count
        // too; the index getters accept 0 up to this count minus one.
        NodeList extens = root.getElementsByTagName("Extension");
        return (extens.getLength());
    }

    String getName(int index) {
        // item gives null for an index outside that range, which makes this return null; a missing
        // attribute yields an empty string, as DOM getAttribute does.
        Node node = root.getElementsByTagName("Extension").item(index);
        if (node != null && node instanceof Element) {
            return ( (Element) node).getAttribute("name");
        }
        return null;
    }

    String getClass(int index) {
        Node node = root.getElementsByTagName("Extension").item(index);
        if (node != null && node instanceof Element) {
            return ( (Element) node).getAttribute("class");
        }
        return null;
    }

    String getProxyClass(int index) {
        Node node = root.getElementsByTagName("Extension").item(index);
        if (node != null && node instanceof Element) {
            return ( (Element) node).getAttribute("proxyClass");
        }
        return null;
    }

    String getProxyClass(String name) {
		NodeList extens = root.getElementsByTagName("Extension");
		int count = extens.getLength();
        for(int i=0; i < count; i++){
			Node node = extens.item(i);
			if (node != null && node instanceof Element) {
				String neName = 	( (Element) node).getAttribute("name");
				// Both sides are trimmed, so a name of " a " matches the attribute "a"; the first
				// match in document order wins, and a null name throws NullPointerException.
				if(neName.trim().equals(name.trim()))
					return ( (Element) node).getAttribute("proxyClass");
			}
		}
        return null;
    }

}
