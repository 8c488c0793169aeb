/*
 * Wraps a Form element that is taken from a DOM node, built empty, or parsed from an XML string,
 * and exposes its id, title and description attributes. It also returns wrapper lists for the
 * UserInput and Table elements inside it. The string constructor parses the text, insists that the
 * root tag is exactly Form, and turns every parse failure into InvalidTemplateException carrying
 * the parser's own message. The list methods search the whole subtree, wrap each match and drop
 * any whose wrapper cannot be built, so the returned Vector can be shorter than the number of
 * matching tags.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.UserInput;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class Form extends BaseElement {

        public Form(Element form) throws InvalidTemplateException {
            super(form);
        }

        /**
         * Creates a Form element owned by a new, empty Document but not appended to it. If no
         * builder can be made, the error is only printed and element stays unassigned.
         */
        public Form() {
            try{
                element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Form");
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        public Form(String xmlString) throws InvalidTemplateException {
            if(xmlString == null)
                throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the Form constructor is null"));
            Document doc = null;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); // external entities are never loaded
                doc = db.parse(new InputSource(new StringReader(xmlString)));
            }
            catch(SAXParseException err) {
                err.printStackTrace ();
                String msg = err.getMessage()!=null?err.getMessage():err.toString();
                throw new InvalidTemplateException(msg);
            }
            catch(Exception e){//parse error
                e.printStackTrace();
                String msg = e.getMessage()!=null?e.getMessage():e.toString();
                throw new InvalidTemplateException(msg);
            }
            Element root = doc.getDocumentElement();
            // The tag comparison is exact and case sensitive on the qualified name, so a root of
            // <form> or <p:Form> is rejected.
            if (root == null || !root.getTagName().equals("Form"))
            {
                System.err.println(CommonUtilCarrier.getInstance().GetString("Root element should be Form"));
                throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Root element should be Form"));
            }
            else
                element = root; //this contains the Form element
        }

        /**
         * getElementsByTagName returns matching descendants at any depth in document order, so
         * UserInput elements nested inside other children are included too.
         */
        public Vector getUserInputs(){
            Vector userInputs   =   new Vector();
            NodeList userInput  =   element.getElementsByTagName("UserInput");
            int childCount      =   userInput.getLength();

            for(int i=0; i<childCount; i++)
            {
                try
                {
                    UserInput Input = new UserInput((Element)userInput.item(i));
                    userInputs.addElement(Input);
                }
                catch(Exception e)
                {
                    System.err.println(CommonUtilCarrier.getInstance().GetString("Exception while Getting UserInput"));
                    e.printStackTrace();
                }
            }
            return userInputs;
        }

        public Vector getTables() {
            Vector tables = new Vector();
            NodeList table = element.getElementsByTagName("Table");
            int count = table.getLength();
            for(int i=0; i<count; i++) {
                try {
                    Table tab = new Table((Element)table.item(i));
                    tables.addElement(tab);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            return tables;
        }

        public String getId() {
            return getElement().getAttribute("id");
        }

        public void setId(String id) {
            getElement().setAttribute("id",id);
        }

        /**
         * getTitle and getDescription read through the inherited getAttribute helper, while getId
         * and the setters go straight to the DOM element.
         */
        public String getTitle() {
            return getAttribute("title");
        }

        public void setTitle(String title) {
            getElement().setAttribute("title",title);
        }


        public String getDescription() {
            return getAttribute("description");
        }

        public void setDescription(String description) {
            getElement().setAttribute("description",description);
        }
}
