/*
 * Replaces parameter names and collected input values inside a Template's DOM, changing it in
 * place. Each substituteParams overload turns its input into Properties, sorts the names in
 * descending order and hands the template to populateParams. That method visits the root and then
 * every descendant element, and passes Script subtrees to populateScript. In normal mode each
 * element's own attribute values are rewritten from the properties. When the root has
 * backupPlaceHolders="true", values are instead resolved from each element's first PlaceHolder
 * child, including $Source$id# tokens looked up in a Hashtable that the collect methods fill once
 * per pass and mark with _...Collected keys.
 */
package com.adventnet.nms.provisioning.xml;

import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.InventoryInput;
import com.adventnet.management.config.xml.NEInput;
import com.adventnet.management.config.xml.UserInput;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PopulateTemplateParams
{

	/**
	 * Parses templateParamXML into TemplateParams and substitutes its properties; a parse failure
	 * is printed to standard error and rethrown as TemplateInitializationException with the same
	 * localized message naming the template.
	 */
	public static Template substituteParams(Template template, String templateParamXML) throws TemplateInitializationException
	{
		try
		{
			TemplateParams params = new TemplateParams(templateParamXML);

			return substituteParams(template, params.getProperties());
		}
		catch (InvalidTemplateException e)
		{
			System.err.println(MessageFormat.format(CommonUtilCarrier.getInstance().GetString("Invalid TemplateParameter for Template {0} : {1}"),new Object[]{template.getName(), e.getMessage()}));                                      
			throw new TemplateInitializationException(MessageFormat.format(CommonUtilCarrier.getInstance().GetString("Invalid TemplateParameter for Template {0} : {1}"),new Object[]{template.getName(), e.getMessage()}));
		}
	}

	/**
	 * Keys are used in the descending order that sortPropertyNames gives, so a longer key is
	 * replaced before a shorter key that is its prefix.
	 */
	public static Template substituteParams(Template template, TreeMap params) throws TemplateInitializationException
	{
		// The incoming TreeMap's order is not kept here; the Properties overload sorts the names
		// again.
		Properties properties = new Properties();
		properties.putAll(params);
		return substituteParams(template, properties);
	}


	/** The parameters as a Hashtable of names and values (e.g. TemplateParams.getTokenProperties). */
	public static Template substituteParams(Template template, Hashtable params) throws TemplateInitializationException
	{
		// A null table is rejected before copying, since putAll cannot take null.
		if (params == null)
		{
			throw new TemplateInitializationException(CommonUtilCarrier.getInstance().GetString("No Paramaters available to initialize the template"));
		}
		Properties properties = new Properties();
		properties.putAll(params);
		return substituteParams(template, properties);
	}

	/**
	 * Mutates the given template in place and returns that same object.
	 */
	public static Template substituteParams(Template template, Properties params) throws TemplateInitializationException
	{
		if (params == null)
		{
			throw new TemplateInitializationException(CommonUtilCarrier.getInstance().GetString("No Paramaters available to initialize the template"));
		}
		

		String[] sortedParamKeys = null;
		sortedParamKeys=sortPropertyNames(params);
		populateParams(template,params,sortedParamKeys);
		
		return template;
	}

	/**
	 * populateParams
	 *
	 * @param template Template
	 * @param props Properties
	 * @param propNames the property names to substitute
	 */
	private static void populateParams(Template template,Properties props,String[] propNames)
	{

		// Placeholder mode is chosen only when the root's backupPlaceHolders attribute, trimmed,
		// is exactly "true"; otherwise collectedValues stays null, and only placeholder-mode code
		// reads it.
		boolean isPlaceHolder=false;
		Hashtable collectedValues=null;
		if(((BaseElement)template).hasAttribute("backupPlaceHolders") && ((BaseElement)template).getAttribute("backupPlaceHolders").trim().equals("true"))
		{
			isPlaceHolder=true;
			collectedValues=new Hashtable();
		}
		// The root is populated on its own because getElementsByTagName("*") returns descendants
		// only, not the element itself.
		populateElement(template,((BaseElement)template).getElement(),props,propNames,collectedValues,isPlaceHolder);
		//getElementsByTagName("*") -- to fetch all of the child elements
		NodeList propElements = ((BaseElement)template).getElement().getElementsByTagName("*");




		doPopulation(template,propElements,props,propNames,collectedValues,isPlaceHolder);
	}

	/**
	 * Walks the flat descendant list in document order.
	 */
	private static void doPopulation(Template template,NodeList propElements,
						Properties props,String[] propNames,Hashtable collectedValues,boolean isPlaceHolder)
	{
		int length = propElements.getLength();

		for (int i = 0; i < length; i++)
		{
			Element element = (Element) propElements.item(i);
			String nodename = element.getTagName();

			// PlaceHolder elements are never populated themselves; in placeholder mode their
			// parent reads them.
			if(nodename.equals("Script"))
			{
				populateScript(element,template,props,propNames,collectedValues,isPlaceHolder);
				// A Script's descendants follow it directly in document order, so advancing i by
				// their count skips the subtree that populateScript has already handled.
				int len=element.getElementsByTagName("*").getLength();
				i=i+len;
			}
			else if(nodename.equals("PlaceHolder"))
				continue;
			else
			{
				populateElement(template,element,props,propNames,collectedValues,isPlaceHolder);

				if (element.hasChildNodes())
				{
					populateChildElements(template,element.getChildNodes(),props,propNames,collectedValues,isPlaceHolder);
				}
			}
		}
	}

	/**
	 * Handles one level of the given node list: non-element nodes are skipped, Script elements go
	 * to populateScript and PlaceHolder elements are left untouched.
	 */
	private static void populateChildElements(Template template,NodeList childNodes,Properties props,String[] propNames,Hashtable collectedValues,boolean isPlaceHolder)
	{
		int length = childNodes.getLength();
		for (int i = 0; i < length; i++)
		{
			Node cNode = childNodes.item(i);

			if(cNode.getNodeType()!=cNode.ELEMENT_NODE)
					continue;

			// cNode will of type interface Node.
			// to make use of the methods of the class Element,
			// we need to cast it.

			String cNodeName=cNode.getNodeName();
			if(cNodeName.equals("Script"))
			{
				populateScript((Element)cNode,template,props,propNames,collectedValues,isPlaceHolder);

				int len=((Element)cNode).getElementsByTagName("*").getLength();
				i=i+len;
			}
			else if(cNodeName.equals("PlaceHolder"))
				continue;
			else
				populateElement(template,(Element)cNode,props,propNames,collectedValues,isPlaceHolder);
		}
	}




	/**
	 * Rewrites attribute values: in placeholder mode, the attributes of the element's first
	 * PlaceHolder child are resolved and written onto the element itself; otherwise the element's
	 * own attributes are substituted in place.
	 */
	private static void populateElement(Template template,Element element,Properties props,String[] propNames,Hashtable collectedValues,boolean isPlaceHolder)
	{
		// propNames is null only when sortPropertyNames got null properties; nothing is changed
		// then.
		if (props == null || propNames == null)
		{
			return;
		}

		if(isPlaceHolder)
		{
			// Only the first PlaceHolder among the direct children is used; any later ones are
			// ignored.
			NodeList placeHolders=element.getChildNodes();
			int len=placeHolders.getLength();
			Element placeHolder=null;
			for(int i=0;i<len;i++)
			{
				Node cNode=placeHolders.item(i);
				if(cNode.getNodeType()!=cNode.ELEMENT_NODE)
					continue;
				String cNodeName=cNode.getNodeName();
				if(cNodeName.equals("PlaceHolder"))
				{
					placeHolder=(Element)cNode;
					break;
				}
			}
			if(element.getTagName().equals("Script"))
			{
				System.out.println(MessageFormat.format(CommonUtilCarrier.getInstance().GetString("Problem while populating the template {0}"),new Object[]{template.getName()}));
			}
			// An element without a PlaceHolder child keeps its attributes unchanged in placeholder
			// mode.
			if(placeHolder==null)
				return;

			// Each PlaceHolder attribute is resolved and then set on the element under the same
			// name, so the PlaceHolder keeps the unresolved text. Example: PlaceHolder
			// iface="$UserInput$u1#" with user input u1 valued eth0 sets iface="eth0" on the
			// parent.
			NamedNodeMap placeHolderAttrs=placeHolder.getAttributes();
			int attrLen=placeHolderAttrs.getLength();
			for(int i=0; i< attrLen ; i++)
			{
				Node pHolderAttr = placeHolderAttrs.item(i);
				String attrName=pHolderAttr.getNodeName();
				String attrValue=pHolderAttr.getNodeValue();

				// An exact match of the whole value replaces it and ends name substitution for
				// this attribute; the $...# pass below still runs on the result.
				for(int p=0 ; p< propNames.length; p++)
				{
					String propName=propNames[p];
					if(propName.equals(attrValue)) // the whole attribute value is the property name
					{
						attrValue=(String)props.get(propName);
						break;
					}

					int start=attrValue.indexOf(propName);
					String prop=(String)props.get(propName);
					// A property whose value equals its own name is skipped.
					if(propName.equals(prop))
						continue;
					else
					{
						StringBuffer sbuf=new StringBuffer(attrValue);
						while(start!=-1)
						{
							sbuf.replace(start,(start+propName.length()),prop);
							attrValue=sbuf.toString();
							// The search resumes after the inserted value, so a value that
							// contains the name is not expanded again. Example: name a with value
							// ab on "a-a" replaces at 0 to give "ab-a", then searches from 2,
							// finds 3 and gives "ab-ab".
							start=attrValue.indexOf(propName,start+prop.length());
						}
					}
				}//end of for loop

				// tmpVal is a scanning copy that is cut past handled tokens, while attrValue
				// collects the replacements.
				String tmpVal=new String(attrValue);
				String execute="true";

				// Resolves $...# tokens one at a time, scanning from the first '$' to the first
				// '#' after it. For "$UserInput$u1#", the token covers that whole string, end marker
				// included.
				while(execute.equals("true"))
				{
					if((tmpVal.indexOf("$"))==-1)
						break;

					execute="false";

					// A '$' with no later '#' ends populateElement at once: this attribute is not
					// set and any remaining PlaceHolder attributes are not processed.
					if(tmpVal.indexOf("#",tmpVal.indexOf("$"))==-1)
					{
						System.err.println(MessageFormat.format(CommonUtilCarrier.getInstance().GetString("PlaceHolders should be ended with '#' in the template {0}"),new Object[]{template.getName()}));
						return;
					}

					int intialIndex= tmpVal.indexOf("$");
					int lastIndex=tmpVal.indexOf("#",intialIndex);
					String objString=tmpVal.substring(intialIndex,(lastIndex+1));

					// Each source is collected at most once per pass, guarded by its marker key;
					// the else-if chain loads at most one source per token, chosen by the first
					// matching substring.
					if(collectedValues.get("_InvInCollected")==null && ((objString.indexOf("Inventory")!=-1)))
						collectInventory(template, collectedValues);
					else	if(collectedValues.get("_NEInCollected")==null && ((objString.indexOf("NEInput")!=-1)))
						collectNEInput(template, collectedValues);
					else if(collectedValues.get("_UserInCollected")==null && ((objString.indexOf("UserInput")!=-1)))
						collectUserInput(template, collectedValues);

					// The lookup key is the token without its '#': "$UserInput$u1#" is looked up
					// as "$UserInput$u1".
					String value= (String)collectedValues.get(tmpVal.substring(intialIndex,lastIndex));
					// An unknown token is cut off at the first '#', but execute is already
					// "false", so continue ends the loop and later tokens in this attribute are
					// left as written.
					if(value==null)
					{
						tmpVal=tmpVal.substring(tmpVal.indexOf("#")+1);
						continue;
					}

					// A value identical to its token is left in place and scanning moves past it;
					// otherwise every occurrence is replaced and scanning restarts on the full
					// updated value.
					if(!value.equals(objString))
					{
						int strt=attrValue.indexOf(objString);
						StringBuffer sbuf=new StringBuffer(attrValue);
						while(strt!=-1)
						{
							sbuf.replace(strt,(strt+objString.length()),value);
							attrValue=sbuf.toString();
							strt=attrValue.indexOf(objString);
						}
						tmpVal=new String(attrValue);
					}
					else
						tmpVal=tmpVal.substring(tmpVal.indexOf("#")+1);

					execute="true";
				}
				element.setAttribute(attrName,attrValue);
			}
			// In placeholder mode the element's own attributes are not substituted.
			return;
		}
		// substitute the property names found in the element's own attributes
		NamedNodeMap attributes = element.getAttributes();
		int length = attributes.getLength();

		for (int n = 0; n < length; n++)
		{
			Node node = attributes.item(n);

			String propName = node.getNodeName();
			String propValue = node.getNodeValue();


			// Each attribute value is checked against every name in descending order; an exact
			// match sets the whole value and stops, otherwise occurrences are replaced and the
			// attribute is rewritten after each name.
			for (int p = 0; p < propNames.length; p++)
			{
				String name = propNames[p];
				if (name.equals(propValue))
				{
					element.setAttribute(propName, props.getProperty(name));
					break;
				}
				int start=propValue.indexOf(name);
				String prop=props.getProperty(name);
				if(name.equals(prop))
					continue;
				else
				{
					StringBuffer sbuf=new StringBuffer(propValue);
					while(start!=-1)
					{
						sbuf.replace(start,(start+name.length()),prop);
						propValue=sbuf.toString();
						start=propValue.indexOf(name,start+prop.length());
					}
					element.setAttribute(propName,propValue);
				}
			}
		}
	}

	/**
	 * Returns the keys as an array in reverse lexicographic order, or null for null input; keys
	 * with the same toString collapse into one entry.
	 */
	private static String[] sortPropertyNames(Properties props)
	{
		// The Properties are unsorted.
		// A TreeMap with a reversed comparator sorts the property names in descending order.
		if(props !=null)
		{
                        TreeMap sortedParams = new TreeMap(new Comparator()
			{
                                public int compare(Object obj1, Object obj2)
     				{
                                        // Swapping the arguments reverses natural String order:
                                        // "hostName".compareTo("host") is positive, so
                                        // compare("host", "hostName") puts "hostName" first.
                                        return obj2.toString().compareTo(obj1.toString());
                                }
                        });

			sortedParams.putAll(props);

		        Set keySet = sortedParams.keySet();
       			String[] sortedParamKeys = (String[]) keySet.toArray(new String[keySet.size()]);

			return sortedParamKeys;
		}
		else{
			System.out.println(CommonUtilCarrier.getInstance().GetString("No Template parameters provided"));
		}

		return null;

	}

	/**
	 * Replaces every key collected from all three input sources with its value in a single text
	 * node; other node types and null arguments are ignored. The collect methods run
	 * unconditionally on a fresh table, so the shared collectedValues cache is not used.
	 */
	private static void populateTextNode(Node cNode, Template template, boolean isPlaceHolder)
	{
		if(cNode == null || template == null)
		{
			return;
		}
		if(cNode.getNodeType()!=cNode.TEXT_NODE)
		{
			return;
		}

		Hashtable availableValues = new Hashtable();

		collectInventory(template, availableValues);
	
		collectNEInput(template, availableValues);

		collectUserInput(template, availableValues);

		// availableValues now maps keys such as '$InventoryInput$<id>'
		// to the collected values.
		// Every key found in the text of cNode is replaced by its value.

		TreeMap sortedProps = new TreeMap(new Comparator()
		{
			public int compare(Object obj1, Object obj2)
			{
				return obj2.toString().compareTo(obj1.toString());
			}
		});

		sortedProps.putAll(availableValues);

		String propName = null;
		String propValue = null;

		Set keySet= sortedProps.keySet();
		Iterator itr = keySet.iterator();

		String oldValue = cNode.getNodeValue();
		String newValue = oldValue;

		while(itr.hasNext())
		{
			propName = itr.next().toString();

			propValue = sortedProps.get(propName).toString();

			int start=newValue.indexOf(propName);

			while(start != -1)
			{
				StringBuffer sbuf=new StringBuffer(newValue);

				sbuf.replace(start,(start+propName.length()),propValue);

				newValue = new String(sbuf);

				// The search restarts from the beginning after each replacement, unlike the
				// Hashtable overload, which resumes after the inserted value.
				start = newValue.indexOf(propName);
			}
		}
		cNode.setNodeValue(newValue);
	}

	/**
	 * Adds a "$InventoryInput$"+id entry for every InventoryInput, and every SQLInput and MOInput
	 * under it, that has a value attribute; a later entry with the same id overwrites an earlier
	 * one. The _InvInCollected marker is set even when nothing was added, so callers do not
	 * collect again.
	 */
	private static void collectInventory(Template template, Hashtable availableValues)
	{
		Vector inventoryInputs = template.getInventoryInputs();

		int count = inventoryInputs.size();
		for (int i = 0; i < count; i++)
		{
			InventoryInput inventoryInput = (InventoryInput) inventoryInputs.elementAt(i);
			if (inventoryInput.hasAttribute("value"))
			{
				String id = new StringBuffer().append("$InventoryInput$").append(inventoryInput.getAttribute("id")).toString();
				String value = inventoryInput.getAttribute("value");
				availableValues.put(id,value);
			}
			// search for the SQLInput elements also.
			NodeList sqlInputs = inventoryInput.getElement().getElementsByTagName("SQLInput");
			int len = sqlInputs.getLength();
			for (int h = 0; h < len; h++)
			{
				// sqlInput will be of type Element
				Element sqlInput = (Element) sqlInputs.item(h);
				if(sqlInput.hasAttribute("value"))
				{
					String id=new StringBuffer().append("$InventoryInput$").append(sqlInput.getAttribute("id")).toString();
					String value=sqlInput.getAttribute("value");
					availableValues.put(id,value);
				}
			}

			NodeList moInputs = inventoryInput.getElement().getElementsByTagName("MOInput");
			len = moInputs.getLength();
			for (int h = 0; h < len; h++)
			{
				Element moInput = (Element) moInputs.item(h);
				if(moInput.hasAttribute("value"))
				{
					String id=new StringBuffer().append("$InventoryInput$").append(moInput.getAttribute("id")).toString();
					String value=moInput.getAttribute("value");
					availableValues.put(id,value);
				}
			}
		}
		availableValues.put("_InvInCollected","true");
	}

	/**
	 * NE input entries are keyed by each attribute's label, not its id, as "$NEInput$" plus the
	 * label. Any exception is printed and ends the scan, but the _NEInCollected marker is still
	 * set, so a partial result is not retried.
	 */
	private static void collectNEInput(Template template, Hashtable availableValues)
	{
		Vector neinput=template.getNEInputs();
		int count=neinput.size();
		try
		{
	    		for(int i=0;i<count;i++)
    	   		{
       		 		NEInput input= (NEInput)neinput.elementAt(i);
				Attribute[] attr=input.getAttributes();
       	  			int len=attr.length;
       	  			for(int j=0;j<len;j++)
       	  			{
					BaseElement cel=(BaseElement)attr[j];
					if(cel.hasAttribute("value"))
					{
						String id=new StringBuffer().append("$NEInput$").append(cel.getAttribute("label")).toString();
						String value=cel.getAttribute("value");
						availableValues.put(id,value);
   	   	 			}
       	  			}
    	   		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		availableValues.put("_NEInCollected","true");
	}

	/**
	 * Keys are "$UserInput$" plus the UserInput id, gathered across all forms; inputs without a
	 * value attribute add nothing.
	 */
	private static void collectUserInput(Template template, Hashtable availableValues)
	{
		Vector forms = template.getForms();
		int count = forms.size();
		for (int i = 0; i < count; i++)
		{
			// form will be an instance of BaseElement and if we need to
			// make use of the methods of the class Form, we need to cast it.
			Form form = (Form) forms.elementAt(i);
			Vector userInputs = form.getUserInputs();
			int counter = userInputs.size();
			for (int j = 0; j < counter; j++)
			{
				UserInput userInput = (UserInput) userInputs.elementAt(j);
				if (userInput.hasAttribute("value"))
				{
					String id = new StringBuffer().append("$UserInput$").append(userInput.getAttribute("id")).toString();
					String value=userInput.getAttribute("value");
					availableValues.put(id,value);
				}
			}
		}
		availableValues.put("_UserInCollected","true");
	}

	/**
	 * Without placeholders, it substitutes the Script's own attributes, its text children and its
	 * element children directly. In placeholder mode, it resolves the first nested Script element
	 * against the properties plus all collected inputs, then copies the resolved attributes and
	 * text back onto this Script's nodes by position.
	 */
	private static void populateScript(Element element,Template template,Properties props,String[] propNames,Hashtable collectedValues,boolean isPlaceHolder)
	{
		try
		{
			if(!isPlaceHolder)
			{
				populateElement(template, element,props,propNames,collectedValues,false);
				NodeList cNodes = element.getChildNodes();
				int length = cNodes.getLength();
				for (int j = 0; j < length; j++)
				{
					Node cNode = cNodes.item(j);
					if(cNode.getNodeType()==cNode.TEXT_NODE)
					{
						// Text goes through the Hashtable overload, which skips names that map to
						// themselves.
						populateTextNode(cNode,props);
					}
					else if (cNode.getNodeType()==cNode.ELEMENT_NODE)
					{
						Element elem=(Element)cNode;
						populateElement(template, elem,props,propNames,collectedValues,false);
						if (elem.hasChildNodes())
						{
							// The child's whole descendant list is passed in, so nested elements
							// are reached without recursion.
							populateChildElements(template, elem.getElementsByTagName("*"),props,propNames,collectedValues,false);
						}
					}
				}
				return;
			}
			//prepare the hashtable
			collectedValues.putAll(props);

			if(collectedValues.get("_InvInCollected")==null)
				collectInventory(template,collectedValues);
			if(collectedValues.get("_NEInCollected")==null)
				collectNEInput(template,collectedValues);
			if(collectedValues.get("_UserInCollected")==null)
				collectUserInput(template,collectedValues);

			// The first Script nested inside this one serves as the source copy; when there is
			// none, oldScript is null and the resulting exception is caught and printed below.
			Element oldScript=(Element)(element.getElementsByTagName("Script")).item(0);
			TreeMap sortedProps = new TreeMap(new Comparator()
			{
				public int compare(Object obj1, Object obj2) {
					return obj2.toString().compareTo(obj1.toString());
				}
			});
			sortedProps.putAll(props);
			// collectedValues overrides props for equal keys, and its _...Collected marker keys
			// become substitution names too.
			sortedProps.putAll(collectedValues);

			Set keySet= sortedProps.keySet();
			String[] sortedPropNames= (String[]) keySet.toArray(new String[keySet.size()]);
			Properties sortedProperties = new Properties();
			sortedProperties.putAll(sortedProps);

			populateElement(template, oldScript,sortedProperties,sortedPropNames,collectedValues,false);
			NodeList childElements=element.getElementsByTagName("*");
			NodeList placeHolders=element.getElementsByTagName("PlaceHolder");
			Element placeHolder=(Element)placeHolders.item(0);

			//the child nodes of Script can be elements and text nodes,
			//so both are handled separately
			//populate the attributes of the child elements
			populateScriptChildElements(childElements,oldScript,sortedProperties,sortedPropNames);

			//populate the text nodes
			populateScriptChildTexts(oldScript.getChildNodes(),element,sortedProperties,sortedPropNames);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void populateTextNode(Node cNode, Hashtable props)
	{
		TreeMap sortedProps = new TreeMap(new Comparator()
		{
			public int compare(Object obj1, Object obj2)
			{
				return obj2.toString().compareTo(obj1.toString());
			}
		});

		sortedProps.putAll(props);

		String propName = null;
		String propValue = null;

		Set keySet= sortedProps.keySet();
		Iterator itr = keySet.iterator();

		String oldValue = cNode.getNodeValue();
		String newValue = oldValue;

		while(itr.hasNext())
		{
			propName = (String) itr.next();
			propValue = (String) sortedProps.get(propName);
			if(propName.equals(propValue))
				continue;
			int start = newValue.indexOf(propName);

			while(start != -1)
			{
				StringBuffer sbuf=new StringBuffer(newValue);
				sbuf.replace(start,(start+propName.length()),propValue);
				newValue = new String(sbuf);

				start = newValue.indexOf(propName,start+propValue.length());
			}
		}
		cNode.setNodeValue(newValue);
	}

	/**
	 * Steps through oldScript's descendants and the given list together by index, and for each
	 * pair with the same tag name copies substituted attribute values onto the element from
	 * childElements. Only attributes containing '$' are processed, and a value is written only
	 * when the attribute at the same position has the same name.
	 */
	private static void populateScriptChildElements(NodeList childElements,Element oldScript,
										Properties sortedProps,String[] sortedPropNames)
	{
		NodeList oldScriptChildElements=oldScript.getElementsByTagName("*");

		int length=oldScriptChildElements.getLength();
		int len=childElements.getLength();

		for(int i=0,j=0;i<length;i++,j++)
		{

			Element oldelement=(Element)oldScriptChildElements.item(i);
			Element element= (Element)childElements.item(i);
			if(oldelement.getTagName().equals(element.getTagName()))
			{
				//populate only the attributes
				NamedNodeMap oldScriptAttrs=oldelement.getAttributes();
				NamedNodeMap attrs=element.getAttributes();

				len=oldScriptAttrs.getLength();

				for(int k=0,m=0; k<len; k++,m++)
				{
					String oldValue = null;
					String newValue=null;
					Node oldChild=oldScriptAttrs.item(k);
					oldValue=oldChild.getNodeValue();

					if((oldValue.indexOf("$"))==-1)
						continue;

					String propName=oldChild.getNodeName();
					newValue=oldValue;
					for(int counter=0; counter < sortedPropNames.length;counter++)
					{
						String propKey=sortedPropNames[counter];
						if(propKey.equals(newValue))
						{
							newValue=sortedProps.getProperty(propKey);
							Node child=attrs.item(m);
							if(child.getNodeName().equals(propName))
								child.setNodeValue(newValue);
							break;
						}
						String value=sortedProps.getProperty(propKey);
						if(propKey.equals(value))
							continue;
						StringBuffer sbuf =new StringBuffer(newValue);
						int start=newValue.indexOf(propKey);
						while(start!=-1)
						{
							sbuf.replace(start,(start+propKey.length()),value);
							newValue=sbuf.toString();
							start=newValue.indexOf(propKey,start+value.length());
						}
						Node child=attrs.item(m);
						if(child.getNodeName().equals(propName))
							child.setNodeValue(newValue);
					}
				}
			}
		}
	}

	/**
	 * Each text child of oldScript is cloned, substituted and imported into newScript, replacing
	 * the child at the same index, so the source text stays unchanged; the positions of the two
	 * scripts' child nodes are assumed to line up.
	 */
	private static void populateScriptChildTexts(NodeList oldScriptChildTexts, Element newScript,
										Properties sortedProps, String[] sortedPropNames)
	{
		NodeList newScriptChildNodes= newScript.getChildNodes();
		int len =oldScriptChildTexts.getLength();

		for(int i=0;i<len;i++)
		{
			Node oldchild=oldScriptChildTexts.item(i);
			if(oldchild.getNodeType()!=oldchild.TEXT_NODE)
				continue;
			Node cloned=oldchild.cloneNode(true);
			populateTextNode(cloned,sortedProps,sortedPropNames);

			newScript.replaceChild(newScript.getOwnerDocument().importNode(cloned,true),
										newScriptChildNodes.item(i));
		}
	}

	/**
	 * Unlike the Hashtable version, this does not skip names whose value equals the name. Such a
	 * name is replaced once at each occurrence.
	 */
	private static void populateTextNode(Node oldTxt,Properties sortedProps, String[] sortedPropNames)
	{
		String oldValue = oldTxt.getNodeValue();
		String newValue=oldValue;
		// sbuf is created once; it stays equal to newValue because newValue is only ever rebuilt
		// from sbuf.
		StringBuffer sbuf =new StringBuffer(newValue);
		for(int counter=0; counter < sortedPropNames.length;counter++)
		{
			String propKey=sortedPropNames[counter];
			String value=sortedProps.getProperty(propKey);
			int start=newValue.indexOf(propKey);
			while(start != -1)
			{
				sbuf.replace(start,(start+propKey.length()),value);
				newValue=new String(sbuf);
				// Example: name ab with value b on "abab" replaces at 0 to give "bab", searches
				// from 1, finds 1 and gives "bb", then finds nothing from 2.
				start=newValue.indexOf(propKey,start+value.length());
			}
		}

		oldTxt.setNodeValue(newValue);
	}
}
