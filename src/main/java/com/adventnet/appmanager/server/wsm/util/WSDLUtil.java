/*
 * Reads a parsed WSDL definition and its DOM tree to list a binding's SOAP operations, a
 * definition's messages, types and services, and to turn XML Schema type declarations into nested
 * maps that describe an operation's input. getAllOperations builds one map per operation, and
 * getInputMap later enriches such a map by resolving type names against lists of schema nodes.
 * That resolution runs through getInputDataTypes, getNodeByName and the mutually recursive
 * convertXSDtoMap, convertNodeToMap and convertElementNodeToMap. These methods share a list of
 * already-visited nodes so that self-referencing types stop recursing. The static dataTypesVector,
 * filled when the class loads, decides whether a type name is a built-in schema type or must be
 * looked up.
 */
package com.adventnet.appmanager.server.wsm.util;

import com.adventnet.appmanager.logging.AMLog;
import com.ibm.wsdl.BindingInputImpl;
import com.ibm.wsdl.BindingOperationImpl;
import com.ibm.wsdl.ImportImpl;
import com.ibm.wsdl.MessageImpl;
import com.ibm.wsdl.PartImpl;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.ServiceImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPHeaderImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12AddressImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12BindingImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12HeaderImpl;
import com.ibm.wsdl.extensions.soap12.SOAP12OperationImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLUtil
{
	/**
	 * Local names of built-in XML Schema types. A type whose local part, after any prefix is
	 * removed, appears here is treated as primitive and is never looked up among the schema nodes.
	 */
	public static String dataTypes[] = new String[]
	                                 {"anyURI","base64Binary","boolean","byte","date","dateTime","decimal","double","duration","float","gDay",
														"gMonth","gMonthDay","gYear","gYearMonth","hexBinary","ID",
														"IDREF","IDREFS","int","integer","language","long","Name",
														"NCName","negativeInteger","NMTOKEN","NMTOKENS","nonNegativeInteger"
														,"nonPositiveInteger","normalizedString","positiveInteger",
														"QName","short","string","time","token","unsignedByte","unsignedInt"
														,"unsignedLong","unsignedShort","anyType"                                                
	                                };
	/**
	 * Copy of dataTypes that is filled by the static block below. Membership is tested with
	 * contains, which is case-sensitive, so "String" is not treated as built-in.
	 */
	public static Vector<String> dataTypesVector = new Vector<String>();
	public static Document wsdlDocument;
    static
    {
      for (String dataType : dataTypes)
	   {
		   dataTypesVector.add(dataType);
	   } 
    }
	public HashMap<String,HashMap<String,String>> getAllParameters() {
		return null;
	}
	/**
	 * Builds one map per operation of the named binding, with the keys "OperationName",
	 * "bindingStyle", "PortType", the optional "SOAPAction" and the optional "soapheader" (the
	 * message QName of the first SOAP header on the input). A binding is tried as SOAP 1.1 by
	 * casting. When that cast fails and the exception message names SOAP12BindingImpl, the same
	 * steps are repeated with the SOAP 1.2 classes. Each SOAP binding element in the list yields
	 * its own set of operation maps.
	 */
	public static ArrayList<HashMap> getAllOperations(Definition defn , QName bindingName)
	{
		ArrayList<HashMap> toReturn = new ArrayList<HashMap>();
		Binding binding = defn.getBinding(bindingName);
		List extElements = binding.getExtensibilityElements();
		if (extElements != null) {
			for (int i = 0; i < extElements.size(); i++) {
				try {
					// This cast is the SOAP 1.1 test. An element of another class throws
					// ClassCastException, which the catch below handles.
					SOAPBindingImpl soapbinding = (SOAPBindingImpl) extElements.get(i);
					List<BindingOperationImpl> bindingOperations = binding.getBindingOperations();
					for (BindingOperationImpl bindingOperation : bindingOperations) {
						HashMap<String, Object> operationInfo = new HashMap<String, Object>();
						BindingInputImpl opInput = (BindingInputImpl) bindingOperation.getBindingInput();
						List bindinginput = opInput.getExtensibilityElements();
						for (int j = 0; j < bindinginput.size(); j++) {
							try {
								// Each input extensibility element is tried as a header. Elements
								// that are not headers throw and are skipped, and the break keeps
								// only the first header found.
								SOAPHeaderImpl head = (SOAPHeaderImpl) bindinginput.get(j);
								operationInfo.put("soapheader", head.getMessage());
								break;
							} catch (Exception e) {
								continue;
							}
						}
						operationInfo.put("OperationName", bindingOperation.getName());
						List<SOAPOperationImpl> extensibilityElements = (List<SOAPOperationImpl>) bindingOperation.getExtensibilityElements();
						for (int j = 0; j < extensibilityElements.size(); j++) {
							SOAPOperationImpl SOAPOperationObject = null;
							try {
								// Assigning the element to a SOAPOperationImpl variable forces a
								// runtime cast, so an element of another kind throws here and is
								// skipped by the continue.
								SOAPOperationObject = extensibilityElements.get(j);
							} catch (Exception ex) {
								continue;
							}
							// Style precedence is the operation's own style, then the binding's
							// style, then "document". For example, an empty operation style with a
							// binding style of "rpc" stores "rpc".
							if ((SOAPOperationObject.getStyle() != null) && (SOAPOperationObject.getStyle().length() > 0)) {
								operationInfo.put("bindingStyle", SOAPOperationObject.getStyle());
							} else if ((soapbinding.getStyle() != null) && (soapbinding.getStyle().length() > 0)) {
								operationInfo.put("bindingStyle", soapbinding.getStyle());
							} else {
								operationInfo.put("bindingStyle", "document");
							} 
							// "SOAPAction" is only put when the action URI is non-empty, so
							// readers of the map must allow the key to be absent.
							if ((SOAPOperationObject.getSoapActionURI() != null)  && (SOAPOperationObject.getSoapActionURI().length() > 0)) {
								operationInfo.put("SOAPAction", SOAPOperationObject.getSoapActionURI());
							} 
							operationInfo.put("PortType", binding.getPortType().getQName());
							// The add sits inside the loop over the operation's extensibility
							// elements, so the same map object is appended once for each such
							// element.
							toReturn.add(operationInfo);
						}
					} 
				} catch (ClassCastException e) {
					// Only cast failures that mention SOAP12BindingImpl take the SOAP 1.2 path.
					// Any other binding element class is passed over without adding operations.
					if (e.getMessage().contains("SOAP12BindingImpl")) {
						SOAP12BindingImpl soapbinding = (SOAP12BindingImpl) extElements.get(i);
						List<BindingOperationImpl> bindingOperations = binding.getBindingOperations();
						for (BindingOperationImpl bindingOperation : bindingOperations) {
							HashMap<String, Object> operationInfo = new HashMap<String, Object>();
							BindingInputImpl opInput = (BindingInputImpl) bindingOperation.getBindingInput();
							List bindinginput = opInput.getExtensibilityElements();
							for (int j = 0; j < bindinginput.size(); j++) {
								try {
									SOAP12HeaderImpl head = (SOAP12HeaderImpl) bindinginput.get(j);
									operationInfo.put("soapheader", head.getMessage());
									break;
								} catch (Exception e1) {
									continue;
								}
							}
							operationInfo.put("OperationName", bindingOperation.getName());
							List<SOAP12OperationImpl> extensibilityElements = (List<SOAP12OperationImpl>) bindingOperation.getExtensibilityElements();
							for (int j = 0; j < extensibilityElements.size(); j++) {
								SOAP12OperationImpl SOAPOperationObject = null;
								try {
									SOAPOperationObject = extensibilityElements.get(j);
								} catch (Exception ex) {
									continue;
								}
								if ((SOAPOperationObject.getStyle() != null) && (SOAPOperationObject.getStyle().length() > 0)) {
									operationInfo.put("bindingStyle", SOAPOperationObject.getStyle());
								} else if ((soapbinding.getStyle() != null)  && (soapbinding.getStyle().length() > 0)) {
									operationInfo.put("bindingStyle", soapbinding.getStyle());
								} else {
									operationInfo.put("bindingStyle", "document");
								} 
								if ((SOAPOperationObject.getSoapActionURI() != null) && (SOAPOperationObject.getSoapActionURI().length() > 0)) {
									operationInfo.put("SOAPAction", SOAPOperationObject.getSoapActionURI());
								} 
								operationInfo.put("PortType", binding.getPortType().getQName());
								toReturn.add(operationInfo);
							}
						} 
					}
				} 
			} 
		} else {
			// Reached only when the binding has no extensibility list, in which case the returned
			// list is empty.
			AMLog.debug("The WSDL file does not contain a binding element");
		} 
		return toReturn;
	}

    

    /**
     * Returns the definition's own messages when there are any. Otherwise it walks the imports
     * depth-first and returns the first imported definition, at any depth, that has messages. For
     * example, a WSDL with no messages that imports one with three messages returns those three.
     * If no import has messages, the empty map of the last definition searched is returned.
     */
    public static Map<QName, MessageImpl> getAllMessages(Definition def)
    {
       Map<QName,MessageImpl> messages = def.getMessages();
       if(messages.size()==0){
         Map<QName,List<Schema>> wsdlImports = def.getImports();
         if(!wsdlImports.isEmpty()){
           Iterator<QName> importKeys = wsdlImports.keySet().iterator();
           while (importKeys.hasNext()) {
             // The import map's values are used as lists of ImportImpl, whatever their declared
             // element type.
             List<ImportImpl> importValues = (List<ImportImpl>) (List) wsdlImports.get(importKeys.next());
            for(Iterator i = importValues.iterator(); i.hasNext();) {
                 ImportImpl importDefn = (ImportImpl)(i.next());
                 Definition typesDefinition = importDefn.getDefinition();
                 messages = getAllMessages(typesDefinition);
                 if(messages.size()>0) return messages;
             }
          }
         }
        }
       return messages;
    }

    public static ArrayList<String> getAllBindings(Document dom)
    {
       ArrayList<String> toReturn = new ArrayList<String>();
       getNodeList(dom,"binding");
       return toReturn;
    }

    /**
     * Returns the definition's types section when it holds at least one schema element. Otherwise
     * it searches the imports depth-first, stopping at the first non-null result even when that
     * Types has no schema elements.
     */
    public static Types getAllTypes(Definition def)
    {
      Types type = def.getTypes();
      if(type==null || type.getExtensibilityElements().size()==0){
         Map<QName,List<Schema>> wsdlImports = def.getImports();
         if(!wsdlImports.isEmpty()){
           Iterator<QName> importKeys = wsdlImports.keySet().iterator();
           while (importKeys.hasNext()) {
             List<ImportImpl> importValues = (List<ImportImpl>) (List) wsdlImports.get(importKeys.next());
            for(Iterator i = importValues.iterator(); i.hasNext();) {
                 ImportImpl importDefn = (ImportImpl)(i.next());
                 Definition typesDefinition = importDefn.getDefinition();
                 type = getAllTypes(typesDefinition);
                 if(type!=null) return type;
             }
          }
         }
        }
       return type;
    }

    /**
     * Delegates with a null endpoint, so a SOAP 1.1 port whose address fails to parse as a URL
     * ends up with a "SOAP URI" of null.
     */
    public static HashMap<String,HashMap> getAllServices(Definition defn)
    {
    	return getAllServices(defn, null);
    }
    /**
     * Returns a map keyed by each service's local name, where each value map holds "Name", "SOAP
     * URI" and "Binding". Every port of a service writes into the same map, so when a service has
     * several ports the one iterated last overwrites "SOAP URI" and "Binding". That order follows
     * the port map's key iteration.
     */
    public static HashMap<String,HashMap> getAllServices(Definition defn, String endPointURL)
    {
         HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
         Map<QName, ServiceImpl> services = defn.getServices();
         HashMap servicesInfo = null;
		 AMLog.debug("getAllServices services : " + services); 
         for (Iterator<QName> keys = services.keySet().iterator(); keys.hasNext(); )
         {
             servicesInfo = new HashMap();
             QName key = keys.next();
             ServiceImpl service = services.get(key);
             servicesInfo.put("Name", service.getQName().getLocalPart());
             Map<String,PortImpl> ports = service.getPorts();
			 AMLog.debug("ports : " + ports);
             Iterator<String> portKeys = ports.keySet().iterator();
			 AMLog.debug("getAllServices portKeys : " + Arrays.asList(portKeys));
             while (portKeys.hasNext())
             {
                 String portKey = portKeys.next();
                 PortImpl portType = ports.get(portKey);
                 List extElements = portType.getExtensibilityElements();
				 AMLog.debug("extElements for portKey : " + portKey + " extElements " + extElements);
                 // A port with no extensibility elements still records its binding QName, but no
                 // SOAP URI.
                 if (extElements.isEmpty()) {
				 		servicesInfo.put("Binding", portType.getBinding().getQName());
                 } else {
                 for (Object element : extElements) {
                   try{
                       SOAPAddressImpl soapAddress = (SOAPAddressImpl)element;
                       String soapuri=soapAddress.getLocationURI();
                          try
                          {
                              // The URL is built only as a check. An unknown protocol or malformed
                              // text throws, which sends control to the fallback below.
                              new URL(soapuri);
                              servicesInfo.put("SOAP URI", soapAddress.getLocationURI());
                              servicesInfo.put("Binding", portType.getBinding().getQName());
                          }
                          catch (Exception ex)
                          {ex.printStackTrace();
						  		 String qName = portType.getBinding().getQName().toString() ;
								AMLog.debug("portType.getBinding().getQName() : " + qName);
                              // The caller's endPointURL replaces the SOAP 1.1 address that could
                              // not be parsed.
                              servicesInfo.put("SOAP URI", endPointURL);
                               servicesInfo.put("Binding", portType.getBinding().getQName());
                          }
                   }
                   catch(ClassCastException  e)
                   {
                      String classCastMessage = e.getLocalizedMessage();
                      // SOAP 1.2 addresses are handled like SOAP 1.1 ones, except that an address
                      // that fails to parse records nothing for this element and has no endpoint
                      // fallback.
                      if(classCastMessage.contains("SOAP12AddressImpl"))
                      {
                        SOAP12AddressImpl soapAddress = (SOAP12AddressImpl)element;
                        String soapuri=soapAddress.getLocationURI();
                          try
                          {
                              new URL(soapuri);
                              servicesInfo.put("SOAP URI", soapAddress.getLocationURI());
                          servicesInfo.put("Binding", portType.getBinding().getQName());
                          }
                          catch (Exception ex) {
                          }
                      }
                   }
                  }//end of for
                 }

             }
             //end of portKeys loop
             toReturn.put(service.getQName().getLocalPart(), servicesInfo);
         }
        return toReturn;
    }
    public static ArrayList<String> getAllPortType(Document dom)
    {
       ArrayList<String> toReturn = new ArrayList<String>();
       getNodeList(dom,"portType");
      return toReturn;
    }

    /**
     * Looks up elements by their literal tag name, first unprefixed and then with a "wsdl:"
     * prefix. For example, a document that uses only "wsdl:operation" yields those nodes for
     * "operation". Tags with any other prefix are not found, and the result is an empty list.
     */
    public static NodeList getNodeList(Document dom,String element)
    {
        NodeList nodelists = dom.getElementsByTagName(element);
        if(nodelists.getLength()==0)
          nodelists =dom.getElementsByTagName(("wsdl:"+element));
        return nodelists;
    }

    /**
     * Same lookup as getNodeList, but the fallback prefix is "soap:".
     */
    public static NodeList getSOAPNodeList(Document dom,String element)
    {
        NodeList nodelists = dom.getElementsByTagName(element);
        if(nodelists.getLength()==0)
          nodelists =dom.getElementsByTagName("soap:"+element);
        return nodelists;
    }
    /**
     * Gathers the value of every attribute on every node into a set. Attribute names are dropped,
     * and equal values from different attributes or nodes collapse into one entry. The nodes are
     * expected to be elements, because attributes are read from each one.
     */
    public static HashSet<String> getNodeValues(NodeList nodeList)
    {
       HashSet<String> toReturn = new HashSet<String>();
       Node node;
       NamedNodeMap attributes;
       for(int i=0;i<nodeList.getLength();i++)
       {
         node = nodeList.item(i);
         attributes = node.getAttributes();
         for(int j=0;j<attributes.getLength();j++)
         {
           Node attributeNode = attributes.item(j);
           toReturn.add(attributeNode.getNodeValue());
         } //inner for
       }//out for

       return toReturn;
    }

    public static HashMap<String,String> getMessageDetails(Document dom, String operation)
    {
		HashMap<String,String> toReturn = new HashMap<String,String>();
        NodeList operationNodeList = getNodeList(dom,"operation");
        for(int i=0;i<operationNodeList.getLength();i++)
        {
           Node operationNode = operationNodeList.item(i);
           NamedNodeMap attributes = operationNode.getAttributes();
           for(int j=0;j<attributes.getLength();j++)
           {
              Node attributeNode = attributes.item(j);
              if(attributeNode.getNodeName().equalsIgnoreCase("name"))
               {
                if(attributeNode.getNodeValue().equals(operation))
                 {
                   NodeList nodes = operationNode.getChildNodes();
                   for(int k=0;k<nodes.getLength();k++)
                   {
                      Node messageNode = nodes.item(k);
                      NamedNodeMap messageAttributeNodes = messageNode.getAttributes();
                      if(messageAttributeNodes==null) continue;
                      for(int l=0;l<messageAttributeNodes.getLength();l++)
                       {
                         Node messageAttributeNode = messageAttributeNodes.item(l);
                         String input = messageAttributeNode.getNodeValue();
						 if(input.indexOf(":")!=-1){
                           input = input.split(":")[1];
                         }
                        } //out for
                   } //out for k
                 }//end if

               }//end of if
           }//end of inner for

        }//end of outer for
    return toReturn;
    }


    /**
     * Adds an "Input" entry to the operation map and returns the same map, which is changed in
     * place. The map must hold "bindingStyle". For "rpc" style, each part in the "input" map
     * becomes an entry keyed by part name, holding "name", "type" and "userDefined". For any other
     * style, the schema node named by "InputType" is converted as a whole, and when
     * "HeaderInputType" is present it is resolved into "HeaderInput".
     */
    public static HashMap getInputMap(HashMap operation, ArrayList<NodeList> allMainNodeLists)
    {
        HashMap toReturn = new HashMap();
        String operationName = (String) operation.get("OperationName");
		String bindingStyle = (String) operation.get("bindingStyle");
		ArrayList<String> nodeLists = new ArrayList<String>();
      if(bindingStyle.equalsIgnoreCase("rpc"))
      {
         Map<String,PartImpl> parts = (Map<String,PartImpl>) operation.get("input");
        if(parts!=null)
        {
        Iterator partKey = parts.keySet().iterator();
            while(partKey.hasNext())
              {
                 String key = (String) partKey.next();
                 HashMap val = new HashMap();
                 PartImpl partimpl = parts.get(key);
                 String name = partimpl.getName();
                 String type = partimpl.getTypeName().getLocalPart();
                 // A built-in type is stored as its local name. For example, a part of type
                 // xsd:int gives {"type":"int","userDefined":"no","name":...}.
                 if(dataTypesVector.contains(type)){
                     val.put("type",type);
                     val.put("userDefined", "no");
                     val.put("name",name);
                  }else{
                      // For a user-defined type, "type" holds a nested map describing the type's
                      // structure rather than a name.
                      val.put("type",getInputDataTypes(operation ,allMainNodeLists, type));
                      val.put("userDefined", "yes");
                      val.put("name",name);
                  }
                  // The entry is keyed by the part's own name rather than by the key it had in the
                  // parts map.
                  toReturn.put(name, val);
              }
         }
      }else{
	    String inputType = (String) operation.get("InputType");
		// For document style, the whole input map is the converted structure of the named schema
		// element, so its keys are the element's field names.
		toReturn = getInputDataTypes(operation ,allMainNodeLists, inputType);
	    String headerInput = (String)operation.get("HeaderInputType");
	    if(headerInput !=null)
	    {
	     operation.put("HeaderInput",getInputDataTypes(operation ,allMainNodeLists, headerInput));
	    }
       }
       operation.put("Input", toReturn);
      return operation;

    }
    
    
   
   /**
    * Scans every node in all the lists for one whose "name" attribute equals inputType. If that
    * node has a "type" attribute, the prefix is stripped and the named type node is found and
    * converted. Otherwise the node's own inline content is converted. For example, element
    * name="getQuote" type="tns:QuoteReq" leads to the node named QuoteReq. When several nodes
    * match, the last one converted decides the result.
    */
   private static HashMap getInputDataTypes(HashMap operation,ArrayList<NodeList> allMainNodeLists,String inputType)
   {
		ArrayList<String> nodeLists = new ArrayList<String>();
		HashMap toReturn = new HashMap();
		
           // This is the visited list passed into the recursion. It is new on each call, so visits
           // are not remembered between separate inputs.
           ArrayList nodes = new ArrayList();
           for(NodeList nodeList : allMainNodeLists)
           {
				for(int i=0;i<nodeList.getLength();i++)
				{
				   Node node = nodeList.item(i);
				   NamedNodeMap attributes = node.getAttributes();
				   for(int j=0;j<attributes.getLength();j++)
				   {
					 if(attributes.item(j).getNodeName().equals("name") && attributes.item(j).getNodeValue().equals(inputType))
					 {
						String typeValue =null;
						for(int k=0;k<attributes.getLength();k++)
						{
							if(attributes.item(k).getNodeName().equals("type"))
							{
								typeValue = attributes.item(k).getNodeValue();
							}
						}

						if(typeValue!=null)
						{
							if(typeValue.indexOf(":")!=-1){
							  // Keeps the text after the first colon, so "tns:QuoteReq" becomes
							  // "QuoteReq".
							  typeValue = typeValue.split(":")[1];
							 }
							 // Recording the name here means that a later node with the same name
							 // but without a "type" attribute is not converted inline.
							 nodeLists.add(inputType);
							 Node no = getNodeByName(typeValue, allMainNodeLists);
							 if(no!=null){
							   // Once a type node has been converted it is in the visited list, so
							   // a second match that resolves to the same node keeps the first
							   // result.
							   if(!nodes.contains(no)){
								 toReturn = convertXSDtoMap(nodes,no,allMainNodeLists);
							   }
							 }
						}
						else
						{
						  if(!nodeLists.contains(inputType)){
							  // A non-null first child means the element is not empty. Whitespace
							  // text also counts as a child.
							  if(node.getChildNodes().item(0)!=null){
							   if(!nodes.contains(node)){
								 nodeLists.add(inputType); 
								 toReturn = convertXSDtoMap(nodes,node,allMainNodeLists);
							   }
							  }
							}
						}
					 }


				   }
				}
           }
                   return toReturn;
   }


    /**
     * Chooses a converter by substring of the node name, so prefixed names such as
     * "xsd:complexType" match. The node is marked visited before any recursion, which stops cycles
     * between types. simpleType is tested first, then element, then complexType, group or
     * extension. A node matching none of these yields an empty map.
     */
    public static  HashMap convertXSDtoMap(ArrayList subNodes ,Node node, ArrayList<NodeList> nodeList)
    {
      HashMap toReturn = new HashMap();
       subNodes.add(node);
      if(node.getNodeName().contains("simpleType"))
      {
          toReturn=parseSimpleType(node);
      }else if (node.getNodeName().contains("element"))
        {
           toReturn = convertElementNodeToMap(subNodes,node,nodeList);
        }else if(node.getNodeName().contains("complexType") || node.getNodeName().contains("group") || node.getNodeName().contains("extension"))
        {
           toReturn = convertNodeToMap(subNodes,node,nodeList);
        }
     
      return toReturn;
    }
    /**
     * Works on a two-level shape: the node's element children are containers such as sequence, and
     * their element children are entries. Each entry becomes a map of its attributes, stored under
     * its "name". For example, complexType > sequence > element name="qty" type="xsd:int" gives
     * {"qty":{"name":"qty","type":"int","userDefined":"no"}}. Text and comment nodes are skipped
     * at both levels.
     */
    public static HashMap convertNodeToMap(ArrayList subNodes,Node node,ArrayList<NodeList> allNodeList)
    {
       NodeList sequenceNodeLists = node.getChildNodes();
       HashMap typeInfo = new HashMap();
       Node sequenceNode;
       NodeList simpleElementNodes;
       Node simpleElementNode;
       NamedNodeMap attributes;
       Node finalNode;
       HashSet<Node> removeNodes = new HashSet<Node>();
       for(int j=0;j<sequenceNodeLists.getLength();j++)
       {
             sequenceNode = sequenceNodeLists.item(j);
            // Text and comment children are skipped.
            if(sequenceNode.getNodeType()==Node.ELEMENT_NODE){
              simpleElementNodes = sequenceNode.getChildNodes();
              for(int k=0;k<simpleElementNodes.getLength();k++)
              {
                simpleElementNode = simpleElementNodes.item(k); 
             
              if(simpleElementNode.getNodeType()==Node.ELEMENT_NODE){
               attributes = simpleElementNode.getAttributes();
               String name = null;
               HashMap inputInfo = new HashMap();
               for(int attributesLength =0;attributesLength<attributes.getLength();attributesLength++)
               {
                  finalNode = attributes.item(attributesLength);
                  // These attribute names, matched case-insensitively, hold type references. Their
                  // values are resolved, while every other attribute is copied verbatim.
                  if(finalNode.getNodeName().equalsIgnoreCase("type") || finalNode.getNodeName().equalsIgnoreCase("arrayType") || finalNode.getNodeName().equalsIgnoreCase("ref") || finalNode.getNodeName().equalsIgnoreCase("base"))
                   {
                     String type = finalNode.getNodeValue();
                     if(finalNode.getNodeValue().indexOf(":")!=-1)
                       type = finalNode.getNodeValue().split(":")[1];
                     if(!dataTypesVector.contains(type))
                     {
                        HashMap userdefined = new HashMap();
                        Node user = getNodeByName(type,allNodeList);
                        // An unresolved type or an already-visited type leaves an empty map, so a
                        // self-referencing type shows {} where it recurs. "userDefined" is still
                        // "yes" in that case.
                        if(user!=null && !subNodes.contains(user))
                          userdefined = convertXSDtoMap(subNodes,user,allNodeList);
                          // The nested map is stored under the attribute's own name as written,
                          // such as "type", "ref" or "base".
                          inputInfo.put(finalNode.getNodeName(),userdefined);
                          inputInfo.put("userDefined","yes");

                     }else
                     {
                        inputInfo.put(finalNode.getNodeName(), type);
                        inputInfo.put("userDefined","no");
                      }

                   }
                  else if(finalNode.getNodeName().equalsIgnoreCase("name"))
                   {
                      name = finalNode.getNodeValue();
                      inputInfo.put(finalNode.getNodeName(), finalNode.getNodeValue());
                   }
                  else
                    {
                      inputInfo.put(finalNode.getNodeName(), finalNode.getNodeValue());
                   }
               }
                if(name==null)
                {
                  // Entries without a name, such as group or attributeGroup references, share this
                  // key, so a later unnamed entry replaces an earlier one.
                  name = "groupReference";
                }
                typeInfo.put(name,inputInfo);
               // An entry with children is converted and its keys are merged into this same level
               // rather than nested under the entry. A key that is already present is overwritten.
               if(simpleElementNode.getChildNodes().item(0)!=null && !subNodes.contains(simpleElementNode)){
                 HashMap value = convertXSDtoMap(subNodes , simpleElementNode , allNodeList );
                 Iterator it=value.keySet().iterator();
                 while(it.hasNext()){
                  String key=(String)it.next();
                  typeInfo.put(key,value.get(key));
                  }
               }
            }
          }//end of for loop
         }
          
       
       }
       
       return typeInfo;
    }

   /**
    * Converts the children of an element declaration, such as an inline complexType, and merges
    * their maps into one. Keys from later children replace equal keys from earlier ones.
    */
   public static HashMap<String,HashMap<String,String>> convertElementNodeToMap(ArrayList subNodes,Node node,ArrayList<NodeList> nodeList)
   {
      HashMap<String,HashMap<String,String>> typeInfo = new HashMap<String,HashMap<String,String>>();
      NodeList childNodes = node.getChildNodes();
      Node elementNode;
      for(int i=0;i<childNodes.getLength();i++)
      {
         elementNode = childNodes.item(i);
        if(elementNode.getNodeType()==Node.ELEMENT_NODE || subNodes.contains(elementNode)){
          typeInfo.putAll(convertXSDtoMap(subNodes,elementNode,nodeList));
      }  
    }
     return typeInfo;
   }


    private static HashMap parseSimpleType(Node node )
    {
        HashMap typeInfo = new HashMap();
        NodeList childNodes = node.getChildNodes();
        Node childNode;
        for(int i=0;i<childNodes.getLength();i++)
         {
           childNode = childNodes.item(i);
         }
      return typeInfo;
    }

    /**
     * Returns the first node, searching the lists in order and then document order, whose "name"
     * attribute exactly equals the given name and which has at least one child. Childless matches
     * such as <element name="x" type="t"/> are passed over in favour of a full definition. Returns
     * null when nothing matches.
     */
    public static Node getNodeByName(String userDefinedDataType, ArrayList<NodeList> arrlist)
    {

           for(NodeList nodeList : arrlist)
           {

            for(int i=0;i<nodeList.getLength();i++)
            {
               Node node = nodeList.item(i);
               NamedNodeMap attributes = node.getAttributes();
               for(int j=0;j<attributes.getLength();j++)
               {
                 if(attributes.item(j).getNodeName().equals("name") && attributes.item(j).getNodeValue().equals(userDefinedDataType))
                 {
                    if(node.getChildNodes().item(0)!=null) return node;
                 }
               }
            }
         }
        return null;
    }

}
