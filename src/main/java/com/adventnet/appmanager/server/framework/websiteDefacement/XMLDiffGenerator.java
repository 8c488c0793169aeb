/*
 * Compares two HTML or XML strings, a known-good original and a copy to check, and reports links,
 * scripts and text that were added, changed or removed. The constructor parses both strings with
 * jsoup into W3C DOM documents and has XMLUnit compute every difference at once.
 * findModifiedElements and findModifiedTextContent then sort those differences into two lists of
 * Properties records holding controlNode, testNode, nodeName and type. URL attributes count only
 * when isUnsafeDomain finds them outside the list given to setDomainList, so that list should be
 * set before either find method runs. Both find methods share the XPath lists that stop a node, or
 * anything under a claimed element, from being reported twice, so whichever runs first claims the
 * shared nodes.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import com.adventnet.appmanager.logging.AMLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.ElementNameAndAttributeQualifier;
import org.custommonkey.xmlunit.NodeDetail;
import org.custommonkey.xmlunit.XMLUnit;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.parser.Parser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  XMLDiffGenerator {
	private Document controlXMLDoc = null;
	private Document testXMLDoc = null;
	private List<Difference> xmlDifferences = null;
	/**
	 * Tag names whose insertion or removal is reported; isElementModified pairs each with the URL
	 * attribute it checks.
	 */
	private ArrayList<String> elementList = new ArrayList<String>(Arrays.asList("a", "link", "img", "script", "iframe"));
	/**
	 * Attribute names whose changed value is checked against the domain list.
	 */
	private ArrayList<String> attributeList = new ArrayList<String>(Arrays.asList("href", "src"));
	/**
	 * XPaths already reported on the original side; isAlreadyAdded treats each as a prefix, so
	 * storing an element's path suppresses later differences for its attributes and children.
	 */
	private ArrayList<String> controlXPathList = new ArrayList<String>();
	private ArrayList<String> testXPathList = new ArrayList<String>();
	/**
	 * Filled by the find methods and handed out as-is by the getters; each entry is a Properties
	 * with controlNode, testNode, nodeName and an Integer type.
	 */
	public ArrayList<Properties> modifiedElementDetails = new ArrayList<Properties>();
	public ArrayList<Properties> modifiedTextDetails = new ArrayList<Properties>();
	/**
	 * Allowed hosts or URL prefixes; while it stays empty, every absolute or protocol-relative URL
	 * counts as unsafe.
	 */
	private ArrayList<String> domainList = new ArrayList<String>();

	public XMLDiffGenerator(String fileForComparison, String fileWithOriginalContent, Parser parser) throws Exception
	{
		W3CDom w3 = new W3CDom();
		// The base URI is empty, so relative href and src values stay as written, and
		// isUnsafeDomain treats them as not unsafe.
		testXMLDoc = w3.fromJsoup(Jsoup.parse(fileForComparison, "", parser));
		controlXMLDoc = w3.fromJsoup(Jsoup.parse(fileWithOriginalContent, "", parser));
		// Differences are computed here once; the find methods only read them.
		getAllDifferences();
	}
	private void getAllDifferences() 
	{
		DetailedDiff detailedDiffObj = null;
		try
		{
			// These XMLUnit settings are static, so they hold for all later XMLUnit comparisons in
			// the same JVM, not just this one.
			XMLUnit.setNormalizeWhitespace( true );
			XMLUnit.setIgnoreAttributeOrder(true);
			detailedDiffObj = new DetailedDiff(new Diff(controlXMLDoc, testXMLDoc));
			// Control and test elements are paired only when their names and attribute values
			// agree, rather than by name alone.
			detailedDiffObj.overrideElementQualifier(new ElementNameAndAttributeQualifier());
			xmlDifferences = detailedDiffObj.getAllDifferences();
			if(AMLog.getLogLevel() == 4)
			{
				AMLog.info("XMLDiffGenerator | getAllDifferences() | xmlDifferences ="+xmlDifferences.toString());
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("XMLDiffGenerator | getAllDifferences() | xmlDifferences ="+xmlDifferences.toString()+" | Exception= "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public void findModifiedElements() 
	{
		if(xmlDifferences != null)
		{
			for (int i = 0;  i < xmlDifferences.size(); i++) 
			{
				Difference curDiff = xmlDifferences.get(i);

				int difference_ID = curDiff.getId();
				NodeDetail controlNode = curDiff.getControlNodeDetail();
				NodeDetail testNode = curDiff.getTestNodeDetail();
				// Blank values become "-", so later equals checks never see null or whitespace.
				String testNodeValue = StringUtils.isBlank(testNode.getValue()) ? "-" : testNode.getValue();
				String controlNodeValue = StringUtils.isBlank(controlNode.getValue()) ? "-" : controlNode.getValue();
				String controlNodeXPath = controlNode.getXpathLocation();
				String testNodeXPath = testNode.getXpathLocation();
				String controlElement = "";
				String testElement = "";
				Properties element = new Properties();

				// difference ids as reported by XMLUnit; "type" is 0 = inserted, 1 = modified, 2 = deleted
				switch(difference_ID)
				{
				// Here the difference value is an attribute name; only an href or src on
				// same-named elements whose test element carries an off-list URL or inline script
				// is reported, as an insertion.
				case 2:
					controlElement = controlNode.getNode().getNodeName().trim();
					testElement = testNode.getNode().getNodeName().trim();
					if(!isAlreadyAdded(testNodeXPath,testXPathList) && !isAlreadyAdded(controlNodeXPath,controlXPathList) && controlElement.equals(testElement) && testNodeValue != null && attributeList.contains(testNodeValue) && isElementModified(testNode.getNode()))
					{
						element.put("controlNode","-");
						element.put("type",0);
						element.put("testNode",getNodeDetails(testNode.getNode()));
						element.put("nodeName",testElement);
						modifiedElementDetails.add(element);
						// Drops the "/@attr" tail so the whole element is claimed, e.g.
						// "/html[1]/body[1]/a[2]/@href" becomes "/html[1]/body[1]/a[2]".
						String XPath = testNodeXPath.substring(0, testNodeXPath.lastIndexOf("@")-1);
						testXPathList.add(XPath);
					}
					break;
				// Both nodes are attributes here; the name after the last "@" decides whether it
				// is a URL attribute, and the new value must be off the domain list.
				case 3:
					controlElement = ((Attr)controlNode.getNode()).getOwnerElement().getNodeName();
					testElement = ((Attr)testNode.getNode()).getOwnerElement().getNodeName();
					String attrName = testNodeXPath.substring(testNodeXPath.lastIndexOf("@")+1,testNodeXPath.length());
					if(!isAlreadyAdded(testNodeXPath,testXPathList) && !isAlreadyAdded(controlNodeXPath,controlXPathList) && controlElement.equals(testElement))
					{
						if(attributeList.contains(attrName) && isUnsafeDomain(testNodeValue))
						{
							// The owning elements, not the attributes, are serialised, so the
							// record shows the full tag before and after.
							element.put("controlNode",getNodeDetails(((Attr)controlNode.getNode()).getOwnerElement()));
							element.put("testNode",getNodeDetails(((Attr)testNode.getNode()).getOwnerElement()));
							element.put("nodeName",testElement);
							element.put("type",1);
							modifiedElementDetails.add(element);
							// Both sides are claimed at element level, so other attribute
							// differences on the same element pair are skipped.
							String XPath = testNodeXPath.substring(0, testNodeXPath.lastIndexOf('@')-1);
							testXPathList.add(XPath);
							XPath = controlNodeXPath.substring(0, controlNodeXPath.lastIndexOf('@')-1);
							controlXPathList.add(XPath);
						}
					}
					
					break;
					
				// The test value must be one of the tracked tag names; the exact path is claimed,
				// which also covers the element's attributes and children.
				case 10:
					if(!isAlreadyAdded(testNodeXPath,testXPathList) && elementList.contains(testNodeValue))
					{
						if(isElementModified(testNode.getNode()))
						{
							element.put("controlNode","-");
							element.put("testNode",getNodeDetails(testNode.getNode()));
							element.put("nodeName",testNodeValue);
							element.put("type",0);
							modifiedElementDetails.add(element);
							testXPathList.add(testNodeXPath);
						}
					}
					break;
				case 17:
					// "1" is the DOM element node type, so only test nodes that are elements are
					// considered here; type "3", text, is handled in findModifiedTextContent.
					if(testNodeValue.equals("1") && !isAlreadyAdded(testNodeXPath,testXPathList))
					{
						if(isElementModified(testNode.getNode()))
						{
							element.put("controlNode","-");
							element.put("testNode",getNodeDetails(testNode.getNode()));
							element.put("nodeName",testNode.getNode().getNodeName());
							element.put("type",0);
							modifiedElementDetails.add(element);
							testXPathList.add(testNodeXPath);
						}
					}
					break;
				// Only script elements present on both sides qualify, and the test script must
				// carry an off-list src or inline content.
				case 19:
					controlElement = controlNode.getNode().getNodeName();
					testElement = testNode.getNode().getNodeName();
					if(controlElement.equals(testElement) && testElement.equals("script"))
					{
						if(!isAlreadyAdded(testNodeXPath,testXPathList) && !isAlreadyAdded(controlNodeXPath,controlXPathList))
						{
							if(isElementModified(testNode.getNode()))
							{
								// If the original script also qualifies, the pair is a change and
								// the original is claimed; otherwise it is recorded as an
								// insertion that still shows the original script, and the original
								// path stays free.
								if(isElementModified(controlNode.getNode()))
								{
									element.put("controlNode",getNodeDetails(controlNode.getNode()));
									element.put("type",1);
									controlXPathList.add(controlNodeXPath);
								}
								else
								{
									element.put("controlNode",getNodeDetails(controlNode.getNode()));
									element.put("type",0);
								}
								element.put("testNode",getNodeDetails(testNode.getNode()));
								element.put("nodeName",testElement);
								modifiedElementDetails.add(element);
								testXPathList.add(testNodeXPath);
							}
						}
					}
					break;
				// The test side is tried first, where a tracked tag with an off-list URL or inline
				// script is an insertion; otherwise the control side is tried, and a qualifying
				// original element becomes a deletion with testNode "-".
				case 22:
					if(testNodeValue != null && !testNodeValue.equals("null") && elementList.contains(testNodeValue) && !isAlreadyAdded(testNodeXPath,testXPathList) && isElementModified(testNode.getNode()))
					{
						element.put("controlNode","-");
						element.put("testNode",getNodeDetails(testNode.getNode()));
						element.put("type",0);
						element.put("nodeName",testNodeValue);
						modifiedElementDetails.add(element);
						testXPathList.add(testNodeXPath);
					}
					else
					{
						if(controlNodeValue != null && !controlNodeValue.equals("null"))
						{
							if(elementList.contains(controlNodeValue)  && !isAlreadyAdded(controlNodeXPath,controlXPathList))
							{		
								if(isElementModified(controlNode.getNode()))
								{
									element.put("controlNode",getNodeDetails(controlNode.getNode()));
									element.put("testNode","-");
									element.put("type",2);
									element.put("nodeName",controlNodeValue);
									modifiedElementDetails.add(element);
									controlXPathList.add(controlNodeXPath);
								}
							}
						}
					}
					break;
				}
			}
		}
	}
	/**
	 * Rebuilds markup from the DOM: element name, attributes in map order, then children
	 * recursively; text is written raw without escaping, and comments and other node types add
	 * nothing. An element with no children becomes self-closing, e.g. "<img src=\"x.png\"/>". A
	 * null node gives an empty string, and on an exception the text built so far is returned.
	 */
	private String getNodeDetails(Node element)
	{
		StringBuilder nodeDetails = new StringBuilder();
		
		try
		{
			if(element != null)
			{
				if(element.getNodeType() == Node.ELEMENT_NODE)
				{
					String nodename = element.getNodeName();
					nodeDetails.append("<" + nodename);
					NamedNodeMap attributes_list = element.getAttributes();
					if (attributes_list != null) {
						for (int i = 0; i < attributes_list.getLength(); i++) {
							Node attribute = attributes_list.item(i);
							nodeDetails.append(" " + attribute.getNodeName() + "=\"" + attribute.getNodeValue() + "\"");
						} // End of attributes for loop
					}
					NodeList childNodeList = element.getChildNodes();
					if (childNodeList.getLength() == 0) 
					{
						nodeDetails.append("/>");
					} 
					else 
					{
						nodeDetails.append(">");
						for(int j=0; j <childNodeList.getLength(); j++)
						{
							nodeDetails.append(getNodeDetails(childNodeList.item(j)));
						}
						nodeDetails.append("</" + nodename + ">");
					}
				}
				else if(element.getNodeType() == Node.TEXT_NODE)
				{
					nodeDetails.append(element.getNodeValue());
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("XMLDiffGenerator | getNodeDetails() | element ="+element.getNodeValue()+" | Exception= "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return nodeDetails.toString();
	}
	/**
	 * Whitespace-only text and text inside style are ignored; text inside script is promoted to a
	 * whole script entry in modifiedElementDetails, and other text goes to modifiedTextDetails.
	 */
	public void findModifiedTextContent()
	{
		if(xmlDifferences != null)
		{
			for (int i = 0;  i < xmlDifferences.size(); i++) 
			{
				Difference curDiff = xmlDifferences.get(i);

				int difference_ID = curDiff.getId();
				NodeDetail controlNode = curDiff.getControlNodeDetail();
				NodeDetail testNode = curDiff.getTestNodeDetail();
				String controlValue = StringUtils.isBlank(controlNode.getValue()) ? "-" : controlNode.getValue();
				String testNodeValue = StringUtils.isBlank(testNode.getValue()) ? "-" : testNode.getValue();
				String controlNodeXPath = controlNode.getXpathLocation();
				String testNodeXPath = testNode.getXpathLocation();
				Properties element = new Properties();
				
				switch(difference_ID)
				{
				case 17:
					
					// "3" is the DOM text node type.
					if(testNodeValue.equals("3") && !isAlreadyAdded(testNodeXPath,testXPathList))
					{
						String textValue = StringUtils.trim(testNode.getNode().getNodeValue());
						String parentNode = testNode.getNode().getParentNode().getNodeName();
						if(!StringUtils.isBlank(textValue) && !parentNode.equals("style"))
						{
							if(parentNode.equals("script"))
							{
								element.put("controlNode","-");
								element.put("testNode",getNodeDetails(testNode.getNode().getParentNode()));
								element.put("nodeName","script");
								element.put("type",0);
								modifiedElementDetails.add(element);
								// Cuts the last step so the script element is claimed, e.g.
								// "/html[1]/body[1]/script[1]/text()[1]" becomes
								// "/html[1]/body[1]/script[1]".
								String XPath = testNodeXPath.substring(0, testNodeXPath.lastIndexOf("/"));
								testXPathList.add(XPath);
							}
							else
							{
								element.put("controlNode","-");
								element.put("testNode",textValue);
								element.put("type",0);
								modifiedTextDetails.add(element);
								testXPathList.add(testNodeXPath);
							}
						}
					}
					break;
				case 22:
					
					// "#text" is the DOM node name of a text node, so this covers text present
					// only on the test side.
					if(testNodeValue != null && testNodeValue.equals("#text") && !isAlreadyAdded(testNodeXPath,testXPathList))
					{
						String textValue = StringUtils.trim(testNode.getNode().getNodeValue());
						String parentNode = testNode.getNode().getParentNode().getNodeName();
						if(!StringUtils.isBlank(textValue) && !parentNode.equals("style"))
						{
							if(parentNode.equals("script"))
							{
								String XPath = testNodeXPath.substring(0, testNodeXPath.lastIndexOf("/"));
								element.put("controlNode","-");
								element.put("testNode",getNodeDetails(testNode.getNode().getParentNode()));
								element.put("nodeName","script");
								element.put("type",0);
								modifiedElementDetails.add(element);
								testXPathList.add(XPath);
							}
							else
							{
								element.put("controlNode","-");
								element.put("testNode",textValue);
								element.put("type",0);
								modifiedTextDetails.add(element);
								testXPathList.add(testNodeXPath);
							}
						}
					}
					break;
				// Handles text whose value changed; parentNode is read from the test side before
				// the guard runs.
				case 14:
					
					String parentNode = testNode.getNode().getParentNode().getNodeName();
					if(!StringUtils.isBlank(testNodeValue) && !isAlreadyAdded(testNodeXPath,testXPathList) && !StringUtils.isBlank(controlValue) && !isAlreadyAdded(controlNodeXPath,controlXPathList) && !parentNode.equals("style")) 
					{
						if(parentNode.equals("script"))
						{
							// Both scripts are serialised whole and both are claimed, so further
							// differences inside either script are skipped.
							element.put("controlNode",getNodeDetails(controlNode.getNode().getParentNode()));
							element.put("testNode",getNodeDetails(testNode.getNode().getParentNode()));
							element.put("nodeName","script");
							element.put("type",1);
							modifiedElementDetails.add(element);
							String XPath = testNodeXPath.substring(0, testNodeXPath.lastIndexOf("/"));
							testXPathList.add(XPath);
							XPath = controlNodeXPath.substring(0, controlNodeXPath.lastIndexOf("/"));
							controlXPathList.add(XPath);
						}
						else
						{
							// Unlike the inserted-text cases, these values are stored untrimmed.
							element.put("controlNode",controlValue);
							element.put("testNode",testNodeValue);
							element.put("type",1);
							modifiedTextDetails.add(element);
							testXPathList.add(testNodeXPath);
							controlXPathList.add(controlNodeXPath);
						}
					}
					break;
				}
			}
		}
	}
	/**
	 * Returns the live list, so changes made by a caller show up here as well.
	 */
	public ArrayList<Properties> getModifiedElementDetails()
	{
		return modifiedElementDetails;
	}
	public ArrayList<Properties> getModifiedTextDetails()
	{
		return modifiedTextDetails;
	}
	/**
	 * This is a prefix match, so a recorded element XPath also covers every attribute and
	 * descendant under it. Each step ends in its "]" index, so ".../a[1]" does not match
	 * ".../a[10]".
	 */
	private Boolean isAlreadyAdded(String nodeXpath,ArrayList<String> xPathList)
	{
		for(int i=0 ; i<xPathList.size(); i++)
		{
			String xPath = xPathList.get(i);
			if(nodeXpath.startsWith(xPath))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Stores the given list itself; entries starting with "http" act as URL prefixes, and others
	 * act as host patterns.
	 */
	public void setDomainList(ArrayList<String> domainList) {
		this.domainList = domainList;
	}
	/**
	 * Picks the URL attribute by tag: href for a and link, src for img, script and iframe; a node
	 * without attributes, such as text, gives false unless it is a script. A script with no
	 * off-list src still counts when it has child nodes, so inline script is reported.
	 */
	private Boolean isElementModified(Node node)
	{
		Boolean modified = Boolean.FALSE;
		try
		{
			String elementName = node.getNodeName().trim();
			String attrName = "";
			if(elementName.equals("a") || elementName.equals("link"))
			{
				attrName = "href";
			}
			else if(elementName.equals("img") || elementName.equals("script") || elementName.equals("iframe"))
			{
				attrName = "src";
			}
			NamedNodeMap attributeList = node.getAttributes();
			if (attributeList != null) {
				Node attribute = attributeList.getNamedItem(attrName);
				if(attribute != null)
				{
					String attrValue = attribute.getNodeValue();
					if(isUnsafeDomain(attrValue))
					{
						modified = Boolean.TRUE;
					}
					else
					{
						modified = Boolean.FALSE;
					}
				}
				else
				{
					modified = Boolean.FALSE;
				}
			}
			else
			{
				modified = Boolean.FALSE;
			}
			if(elementName.equals("script") && !modified)
			{
				if(node.getChildNodes().getLength() > 0)
				{
					modified = Boolean.TRUE;
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("XMLDiffGenerator | isElementModified() | Exception occured | "+ex.getMessage());
			ex.printStackTrace();
		}
		return modified;

	}
	/**
	 * Returns true only for absolute http, https or protocol-relative URLs that match no allowed
	 * entry; relative paths and other schemes such as "data:" return false.
	 */
	private Boolean isUnsafeDomain(String domainUrl)
	{
		try
		{
			Boolean isValidDomain = Boolean.FALSE;
			String domainName ;
			domainUrl = domainUrl.toLowerCase();
			if(domainUrl.startsWith("https://") || domainUrl.startsWith("http://") || domainUrl.startsWith("//"))
			{
				if(domainUrl.startsWith("//"))
				{
					// The scheme is added so java.net.URL can parse the URL; if parsing fails,
					// domainName stays the whole URL.
					domainUrl = "https:"+domainUrl;
				}
				String domain;
				domainName = domainUrl;
			 
				try {
					URL url = new URL(domainUrl);
					domainName = url.getHost();
				} catch (Exception e) {
				}
				Iterator iterator = domainList.iterator();
				while (iterator.hasNext()) {
					domain = (String)iterator.next();
					domain = domain.toLowerCase();
					if(!StringUtils.isBlank(domain))
					{
						if(domain.startsWith("http") && domainUrl.startsWith(domain))
						{
							isValidDomain = Boolean.FALSE;
							return isValidDomain;
						}
						else if (!domain.startsWith("http") && (domainName.matches(domain) || domainName.equals(domain)))
						{
							isValidDomain = Boolean.FALSE;
							return isValidDomain;
						}
					}
				}
				isValidDomain = Boolean.TRUE;
				return isValidDomain;
			}
			else
			{
				isValidDomain = Boolean.FALSE;
				return isValidDomain;
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("XMLDiffGenerator | isUnsafeDomain() | Exception occured while checking the domain | "+ex.getMessage());
			ex.printStackTrace();
		}	
		// Reached only after an exception, such as a null URL, so input that cannot be checked
		// counts as unsafe.
		return Boolean.TRUE;
	}
}
