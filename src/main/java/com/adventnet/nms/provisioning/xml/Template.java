/*
 * Wraps the root element of a provisioning template XML document and exposes its attributes and
 * child elements. A template comes from one of four constructors. It can be a string checked by
 * parse without DTD validation, a string run through validateDoc, which validates and also ties
 * the template name to the file name, an existing element taken as is, or a new empty Template
 * element. Every accessor then reads or writes the shared element field from BaseElement, so
 * setters change the DOM in place and toString and cloneTemplate reflect those changes. The list
 * getters find all descendant elements with one tag and wrap each in its own class.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.CommonUtil;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.InventoryInput;
import com.adventnet.management.config.xml.NEInput;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.File;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class Template extends BaseElement
{

	// Constructors
	public Template(String xmlString) throws InvalidTemplateException 
	{
		// A null string is rejected here with InvalidTemplateException, before parse would call
		// indexOf on it.
		if (xmlString != null) parse(xmlString);
		else throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the Template constructor is null"));
	}
	// Validates the template and checks its name against the file name
	public Template(String fileName, String xmlString) throws InvalidTemplateException 
        {
                // Unlike the one-argument constructor, this path validates against the document's
                // DTD and compares the name with fileName; a null string is rejected before either
                // runs.
                if (xmlString != null) validateDoc(fileName,xmlString);
                else throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("The specified xmlString to the Template constructor is null"));
        }

	public Template(Element el) throws InvalidTemplateException
	{
		// The element goes to BaseElement without the root tag, name or owner checks that parse
		// applies.
		super(el);
	}
	
	public Template()
	{
		try
		{
			// Builds a standalone Template element with no attributes in a new empty document; any
			// failure is only printed, so this constructor never throws.
			super.element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Template");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Methods
	void parse(String xmlString) throws InvalidTemplateException
	{
		Document doc = null;
		
		// Strip the DOCTYPE declaration before parsing
		int docType = xmlString.indexOf("<!DOCTYPE");
		// The declaration is cut from "<!DOCTYPE" through the first ">" after it, so the
		// non-validating parse below never sees a DTD reference; for example "<!DOCTYPE Template
		// SYSTEM "t.dtd"><Template/>" becomes "<Template/>".
		if(docType != -1) {
			StringBuffer buf = new StringBuffer(xmlString);
			int docTypeEnd = xmlString.indexOf(">", docType) + 1;
			buf.delete(docType, docTypeEnd);
			
			xmlString = buf.toString();
		}
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = factory.newDocumentBuilder().parse(new InputSource( new StringReader( xmlString )));
		}
                catch (SAXParseException sax)
                {
                        sax.printStackTrace();
			// Both catch branches turn any parser failure into InvalidTemplateException, falling
			// back to toString when there is no message, so callers only ever see that one
			// exception type.
			String msg = sax.getMessage() != null ? sax.getMessage(): sax.toString();
                        throw new InvalidTemplateException (msg);
                }
	
		catch(Exception e)
		{
			e.printStackTrace();
			String msg = e.getMessage() != null ? e.getMessage(): e.toString();
			throw new InvalidTemplateException (msg);
		}

		Element el = doc.getDocumentElement();

		// Only a root named exactly Template is accepted; the tag comparison is case-sensitive.
		if (el != null && el.getTagName().equals("Template"))
		{
			String tempName = el.getAttribute("name"); 
			// DOM getAttribute returns an empty string for a missing attribute, so this check
			// catches both an absent and an empty name; a whitespace-only name still passes
			// because nothing is trimmed here.
			if(tempName.equals(""))
			{
				throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Template must contain template name"));
			}

			String ownerName = el.getAttribute("owner"); 
			if(ownerName.equals(""))
			{
				throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Template must contain owner name"));
			}
				
			// The element is stored only after every check has passed, so a rejected string never
			// replaces it.
			super.element = el;

			
		}
		else
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("Root element should be Template"));
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Root element should be Template"));
		}	
	
	
	}

        // Validating parse; the template name must match the file name
	void validateDoc(String fileName, String xmlString) throws InvalidTemplateException
	{
		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Turns on DTD validation; the parser reports validation problems to the
                        // ProvErrorHandler installed below instead of its default handler.
                        factory.setValidating( true );
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                      	builder.setErrorHandler(new ProvErrorHandler());

			InputSource inputSource = new InputSource( new StringReader( xmlString ));
			String fullFileName = new File(fileName).getAbsolutePath();
                        // The system id is a file: URL built from the absolute path with
                        // separators turned into slashes, so relative references in the document,
                        // such as a SYSTEM DTD name, resolve against the template file's own
                        // directory.
                        inputSource.setSystemId("file:" + fullFileName.replace( File.separatorChar, '/'));
                        doc = builder.parse( inputSource );
		}
		catch (SAXParseException sax)
		{
			sax.printStackTrace();
			String msg = sax.getMessage() != null ? sax.getMessage(): sax.toString();
                        throw new InvalidTemplateException (msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String msg = e.getMessage() != null ? e.getMessage(): e.toString();
			throw new InvalidTemplateException (msg);
		}
			
		// The name and owner rules are the same as in parse: a missing or empty attribute is
		// rejected.
		Element el = doc.getDocumentElement();

		String tempName = el.getAttribute("name"); 
		if(tempName.equals(""))
		{
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Template must contain template name"));
		}

		String ownerName = el.getAttribute("owner"); 
		if(ownerName.equals(""))
		{
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Template must contain owner name"));
		}
		this.element = doc.getDocumentElement();
				
		String templateName = this.element.getAttribute("name");
		// Only the last path part is used, cut at its first dot, so the file name must contain a
		// dot; for example "dir/Backup.v2.xml" gives "Backup", which must equal the name attribute
		// exactly.
		String fName = new File(fileName).getName();
		String tName = fName.substring(0,fName.indexOf(".")); 
		if(!templateName.equals(tName))
		{
			String errMsg = MessageFormat.format(CommonUtilCarrier.getInstance().GetString("Template name {0} and File name {1} must be same"), new Object[] { templateName,tName });
			System.out.println(errMsg);
			throw new InvalidTemplateException(errMsg);	
		}
		// when, period and count must be given together for periodic scheduling
		boolean w = this.element.hasAttribute("when");
		boolean p = this.element.hasAttribute("period");
		boolean c = this.element.hasAttribute("count");

		// ^ binds tighter than &&, so this reads (w && (p ^ c)) || (!w && (p || c)). Checking all
		// eight cases, it accepts no schedule attributes, all three, or when on its own (p and c
		// both false make p ^ c false). It rejects period or count without when, and when with
		// only one of period and count.
		if((w && p ^ c) || (!w && (p || c))) 
		{
			throw new InvalidTemplateException(CommonUtilCarrier.getInstance().GetString("Template should contain when, period and count attributes together for periodic scheduling"));
		} 

	}

	// Getters and Setters
	public String getName()
	{
		return this.element.getAttribute("name").trim();
	}

	public void setName(String name)
	{
		// Every setter trims its argument first, so a null value throws NullPointerException
		// before the attribute is touched.
		this.element.setAttribute("name",name.trim());
	}

	public String getOwner()
	{
		return this.element.getAttribute("owner").trim();
	}

	public void setOwner(String owner)
	{
		this.element.setAttribute("owner",owner.trim());
	}

	/**
	 * The four button label getters return the raw attribute, without the trim the other getters
	 * apply, and an empty string when it is absent.
	 */
	public String getBackButtonName()
	{
		return this.element.getAttribute("back");
	}

	public String getNextButtonName()
	{
		return this.element.getAttribute("next");
	}

	public String getCloseButtonName()
	{
		return this.element.getAttribute("close");
	}

	public String getFinishButtonName()
	{
		return this.element.getAttribute("finish");
	}
	
	public String getHelpUrl()
	{
		return this.element.getAttribute("helpurl").trim();
	}

	public void setHelpUrl(String helpurl)
	{
		this.element.setAttribute("helpurl", helpurl.trim());
	}

	public String getDisplayForms()
	{
		return this.element.getAttribute("displayForms").trim();
	}

	public void setDisplayForms(String format)
	{
		this.element.setAttribute("displayForms", format.trim());
	}
	
	public boolean isTreeNeeded()
	{
		// getDisplayForms trims the value and the comparison ignores case, so " Tree " also
		// selects the tree display; a missing attribute gives false.
		if (getDisplayForms().equalsIgnoreCase("tree"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

        public String getStatusMessage()
        {
                return this.element.getAttribute("statusMessage").trim();
        }

        public void setStatusMessage(String message)
        {
                this.element.setAttribute("statusMessage",message.trim());
        }

        public String getDescription()
        {
                return this.element.getAttribute("description").trim();
        }

        public void setDescription(String description)
        {
                this.element.setAttribute("description",description.trim());
        }

        // Schedule attributes
        public String getWhen()
        {
                // These three values are the ones validateDoc checks as a group; the setters do no
                // such check, so a template edited through them can hold a combination the
                // validating constructor would reject.
                return this.element.getAttribute("when").trim();
        }

        public void setWhen(String value)
        {
                this.element.setAttribute("when",value.trim());
        }

	public String getPeriod()
        {
                return this.element.getAttribute("period").trim();
        }

        public void setPeriod(String value)
        {
                this.element.setAttribute("period",value.trim());
        }

	public String getCount()
        {
                return this.element.getAttribute("count").trim();
        }

        public void setCount(String value)
        {
                this.element.setAttribute("count",value.trim());
        }
	
	public String getTriggerHandler()
        {
                return this.element.getAttribute("triggerHandler").trim();
        }

        public void setTriggerHandler(String value)
        {
                this.element.setAttribute("triggerHandler",value.trim());
        }

	public String getTriggerCriteria()
        {
                return this.element.getAttribute("triggerCriteria").trim();
        }

        public void setTriggerCriteria(String value)
        {
                this.element.setAttribute("triggerCriteria",value.trim());
        }

	public String getAutoDeregister()
        {
                return this.element.getAttribute("autoDeregister").trim();
        }

        public void setAutoDeregister(String value)
        {
                this.element.setAttribute("autoDeregister",value.trim());
        }
	
        public String getAppendResult()
        {
                return this.element.getAttribute("appendResult").trim();
        }

        public void setAppendResult(String value)
        {
                this.element.setAttribute("appendResult",value.trim());
        }

	public String getStylesheet()
        {
                return this.element.getAttribute("stylesheet").trim();
        }

        public void setStylesheet(String value)
        {
                this.element.setAttribute("stylesheet",value.trim());
        }

	public Vector getForms()
	{
		Vector result = new Vector();
		// getElementsByTagName returns every Form descendant at any depth, in document order, not
		// just the direct children of the root.
		NodeList forms = this.element.getElementsByTagName("Form");
		int numOfForms = forms.getLength();

		try
		{
			// The try wraps the whole loop, so the first Form constructor that throws ends it. The
			// forms built before it are returned and the rest are dropped after the stack trace is
			// printed.
			for (int u=0; u<numOfForms ; u++)
			{
				result.addElement(new Form((Element) forms.item(u)));
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	// Returns the forms whose id is in the comma separated list
	public Vector getForms(String formIds)
	{
		Vector result = new Vector();
		ArrayList formIdList = new ArrayList();
		
		// Tokens are split on commas only and are not trimmed; for example "f1, f2" yields "f1"
		// and " f2", and the second never matches an id of "f2".
		StringTokenizer tokens = new StringTokenizer(formIds, ",");

		while(tokens.hasMoreTokens())
		{
			formIdList.add(tokens.nextToken());		
		}

		NodeList forms = this.element.getElementsByTagName("Form");
		int numOfForms = forms.getLength();
		try
		{
			// Results follow document order, not the order in formIds. A repeated id in the list
			// does not repeat a form, and an empty formIds returns an empty Vector.
			for (int u=0; u<numOfForms ; u++)
			{
				Element elem = (Element) forms.item(u);
				if(formIdList.contains(elem.getAttribute("id")))
				{
					result.addElement(new Form(elem));
				}
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

 	public Vector getInitializations()
        {
                Vector result = new Vector();
                // Same pattern as getForms: every Initialization descendant is wrapped in document
                // order, and a throwing constructor stops the loop with the partial Vector
                // returned.
                NodeList initials = this.element.getElementsByTagName("Initialization");
        	int numOfInitials = initials.getLength();
		try
		{
			for (int i=0; i<numOfInitials ; i++)
               		{
		              	result.addElement(new Initialization((Element) initials.item(i)));
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
               
		return result;
        }

	public Vector getInventoryInputs()
        {
                Vector result = new Vector();
                NodeList inInputs = this.element.getElementsByTagName("InventoryInput");
                int numOfInputs = inInputs.getLength();
                try
                {
                        for (int i=0; i<numOfInputs ; i++)
                        {
                                result.addElement(new InventoryInput((Element) inInputs.item(i)));
                        }
                }
                catch (InvalidTemplateException e)
                {
                        e.printStackTrace();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }

                return result;
        }

	public Vector getNEInputs()
        {
                Vector result = new Vector();
                NodeList neInInputs = this.element.getElementsByTagName("NEInput");
                int numOfInputs = neInInputs.getLength();
                try
                {
                        for (int i=0; i<numOfInputs ; i++)
                        {
                                result.addElement(new NEInput((Element) neInInputs.item(i)));
                        }
                }
                catch (InvalidTemplateException e)
                {
                        e.printStackTrace();
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }

                return result;
        }
	
	public Vector getConfigTasks()
	{
		Vector result = new Vector();
		NodeList configTasks = this.element.getElementsByTagName("ConfigTask");
		int numOfConfigTasks = configTasks.getLength();

		try
		{
			for (int u=0; u<numOfConfigTasks ; u++)
			{
				result.addElement(new ConfigTask((Element) configTasks.item(u)));
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
		
	public Vector getInventoryUpdates()
	{
		Vector result = new Vector();
		NodeList inventoryUpdates = this.element.getElementsByTagName("InventoryUpdate");
		int numOfInventoryUpdates = inventoryUpdates.getLength();
		
		try
		{
			for (int u=0; u<numOfInventoryUpdates ; u++)
			{
				result.addElement(new InventoryUpdate((Element) inventoryUpdates.item(u)));
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return result;
	}
	

	public Vector getStages()
	{
		Vector result = new Vector();
		NodeList stages = this.element.getElementsByTagName("Stage");
		int numOfStages = stages.getLength();

		try
		{
			for (int u=0; u<numOfStages ; u++)
			{
				result.addElement(new Stage((Element) stages.item(u)));
			}
		}
	
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	public Stage getStage(String label)
	{
		NodeList stages = this.element.getElementsByTagName("Stage");
		int stageLength = stages.getLength();
		try
		{
			for (int i=0;i<stageLength;i++)
			{
				Element elem = (Element) stages.item(i);
				// The first Stage in document order whose label equals the argument exactly is
				// returned, so later duplicates are never reached; null means no match or a failed
				// Stage constructor.
				if (elem.getAttribute("label").equals(label))
				{
					return new Stage(elem);
				}
			}
		}
		catch (InvalidTemplateException e)
		{
			e.printStackTrace();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public Template cloneTemplate() throws InvalidTemplateException
        {
                // The deep copy is turned into a string and parsed again through the one-argument
                // constructor, so the clone gets its own document. It must also pass parse's
                // checks: an element whose root tag is not Template, or that lacks a name or
                // owner, cannot be cloned.
                Element clone = (Element)this.element.cloneNode(true);
                
                return (new Template(CommonUtil.transform(clone)));
        }

	public String toString()
	{
		return CommonUtil.transform(this.element);
	}

	public String getLabel()
	{
		return this.element.getAttribute("label").trim();
	}

	public void setlabel(String label)
	{
		this.element.setAttribute("label", label.trim());
	}

	/**
	 * stageId, operationId, formId and the remaining attributes below follow the same pattern:
	 * trimmed on read and on write, and empty when absent.
	 */
	public String getStageId()
	{
		return this.element.getAttribute("stageId").trim();
	}

	public void setStageId(String id)
	{
		this.element.setAttribute("stageId",id.trim());
	}
	
	public String getOperationId()
	{
		return this.element.getAttribute("operationId").trim();
	}

	public void setOperationId(String id)
	{
		this.element.setAttribute("operationId",id.trim());
	}

	public String getFormId()
	{
		return this.element.getAttribute("formId").trim();
	}

	public void setFormId(String id)
	{
		this.element.setAttribute("formId", id.trim());
	}

	public String getBackupPlaceHolders()
	{
		return this.element.getAttribute("backupPlaceHolders").trim();
	}
	
	public void setBackupPlaceHolders(String backupPlaceHolders)
	{
		this.element.setAttribute("backupPlaceHolders", backupPlaceHolders.trim());
	}
	
	public String getNoOfTimesExecuted()
	{
		return this.element.getAttribute("noOfTimesExecuted").trim();
	}

	public void setNoOfTimesExecuted(String value)
	{
		this.element.setAttribute("noOfTimesExecuted", value.trim());
	}

	public String getScheduledTime()
	{
		return this.element.getAttribute("scheduledTime").trim();
	}

	public void setScheduledTime(String value)
	{
		this.element.setAttribute("scheduledTime", value.trim());
	}
}
