/*
 * Static helpers that read launcher configuration trees and reshape token lists. Lookups find an
 * application by the value attribute of its child whose name is AppName. They search the given
 * node, then its children, then the application children of any sub_launcher child one level down,
 * and getValue reads the value attribute of the child named after the property. getPropKeyNode,
 * getApplicationNode and getValue each exist for DOM Nodes, walked through XMLUtil, and for
 * XMLNode trees. The string helpers turn token Vectors into key/value Hashtables and back, and the
 * shared debug flag gates console tracing.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LauncherUpdateUtils
{
        /**
         * Read by most methods here; when true, they print their inputs or null results to
         * standard output.
         */
        public static boolean debug = false;
    
    static
    {
        // Only the exact value "true" turns tracing on, and the property is read once, when the
        // class loads.
        String dbg = System.getProperty("debug");
        if (dbg!=null && dbg.equals("true"))
        debug = true;
    }
    
    public static void main(String[] args)
    {
    }

    /**
     * Reorders a token list so a quoted phrase is contiguous. The token starting with a double
     * quote goes first, tokens with no edge quote keep their order in the middle, and the token
     * whose first quote is its last character goes last. If several tokens qualify for an end,
     * only the last one seen is kept. Example: ["b", "\"a", "c\""] gives ["\"a", "b", "c\""].
     */
    public static Vector adjustQuotes(Vector inputVector)
    {
        if(debug)
        System.out.println("adjustQuotes start " + inputVector);
        Vector temp = new Vector();
        String startswithquote = null;
        String endswithquote = null;
        Vector anyotherin = new Vector();
        for(int i=0; i < inputVector.size(); i++)
        {
            String str = (String) inputVector.elementAt(i);
            if(str.indexOf("\"") == 0)
            {
                startswithquote = str;
            }
            else if ( str.indexOf("\"") == (str.length()- 1))
            {
                // An empty string also lands here, since indexOf gives -1 and length()-1 is also
                // -1.
                endswithquote = str;
            }
            else
            {
                anyotherin.addElement(str);
            }
        }
        // Both ends are required; otherwise an empty Vector is returned and the middle tokens are
        // dropped.
        if(startswithquote !=null && endswithquote != null)
        {
            temp.addElement(startswithquote);
            temp.addAll(anyotherin);
            temp.addElement(endswithquote);
        }
        if(debug)
        System.out.println("adjustQuotes return " + temp);
        return temp;
    }
    
    /**
     * Returns the first child of an application node whose name attribute equals keyName, or null
     * when the node is not an application element or no child matches.
     */
    public static Node getPropKeyNode(Node applicationNode , String keyName)
    {
        if( !applicationNode.getNodeName().equals("application"))
            return null;
        for( Enumeration elements = XMLUtil.getChildren(applicationNode); elements.hasMoreElements();)
        {
            Node currentNode = (Node)elements.nextElement();
            String nodeAttValue = (String)XMLUtil.getAttributeList(currentNode).get("name");
            if(nodeAttValue.equals(keyName))
                return currentNode;
        }
        return null;
    }
    
    /**
     * Returns the value attribute of the first element child named AppName, or null if there is
     * none. Non-element children are skipped before the cast to Element.
     */
    public static String getAppNameofApplication(Node applicationNode)
    {
        for( Enumeration elements = XMLUtil.getChildren(applicationNode); elements.hasMoreElements();)
        {
            Node currentNode = (Node)elements.nextElement();
            if( currentNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String nodeAtt = ((Element)currentNode).getAttribute("name");
            if(nodeAtt.equals("AppName")) {
                nodeAtt = ((Element)currentNode).getAttribute("value");
                return nodeAtt;
            }
        }
        return null;
    }
    
    /**
     * Collects the AppName of each direct application child, in document order. Applications
     * inside sub_launcher children are not visited, and an application without an AppName child
     * adds a null entry.
     */
    public static Vector getAllApplicationNames(Node launcherSubNode)
    {
        Vector applicationNames = new Vector();
        for( Enumeration elements = XMLUtil.getChildren(launcherSubNode); elements.hasMoreElements();)
        {
            Node currentNode = (Node)elements.nextElement();
            if(currentNode.getNodeType() == Node.COMMENT_NODE)
                continue;
            if(!(currentNode.getNodeName().equals("application")))
                continue;
            applicationNames.addElement(LauncherUpdateUtils.getAppNameofApplication(currentNode));
        }
        return applicationNames;
    }
    
    /**
     * The first match wins: the node itself if it is a matching application, then each child in
     * document order. A sub_launcher child matches first by its own AppName and then through its
     * application children, only one level deep. Unlike getApplicationNode, this can return the
     * sub_launcher itself.
     */
    public static Node getSubLauncherNode(Node launcherNode , String subLauncherName)
    {
        if ((launcherNode.getNodeName().equals("application")) && (LauncherUpdateUtils.getAppNameofApplication(launcherNode).equals(subLauncherName)))
            return launcherNode;
        Node childNode;
        for( Enumeration elements = XMLUtil.getChildren(launcherNode); elements.hasMoreElements();)
        {
            childNode = (Node)elements.nextElement();
            if ( childNode.getNodeType() == Node.COMMENT_NODE )
                continue;
            if ( childNode.getNodeName().equals("application"))
            {
                if(LauncherUpdateUtils.getAppNameofApplication(childNode).equals(subLauncherName))
                    return childNode;
            }
            else if ( childNode.getNodeName().equals("sub_launcher") )
            {
                if(LauncherUpdateUtils.getAppNameofApplication(childNode).equals(subLauncherName))
                    return childNode;
                for( Enumeration grandchild = XMLUtil.getChildren(childNode); grandchild.hasMoreElements();)
                {
                    Node childofChild = (Node) grandchild.nextElement();
                    if ( childofChild.getNodeType() == Node.COMMENT_NODE )
                        continue;
                    if (( childofChild.getNodeName().equals("application")) && (LauncherUpdateUtils.getAppNameofApplication(childofChild).equals(subLauncherName)))
                        return childofChild;
                }
            }
        }
        if(debug)
            System.out.println(" getApplicationNode returns null");
        return null;
    }
    
    /**
     * Same search as getSubLauncherNode, except that a sub_launcher child is never returned
     * itself; only its application children are compared. A name carried only by a sub_launcher
     * gives null here.
     */
    public static Node getApplicationNode( Node launcherNode , String applicationName )
    {
        if ((launcherNode.getNodeName().equals("application")) && (LauncherUpdateUtils.getAppNameofApplication(launcherNode).equals(applicationName)))
            return launcherNode;
        Node childNode;
        for( Enumeration elements = XMLUtil.getChildren(launcherNode); elements.hasMoreElements();)
        {
            childNode = (Node)elements.nextElement();
            if ( childNode.getNodeType() == Node.COMMENT_NODE )
                continue;
            if ( childNode.getNodeName().equals("application"))
            {
                if(LauncherUpdateUtils.getAppNameofApplication(childNode).equals(applicationName))
                    return childNode;
            }
            else if ( childNode.getNodeName().equals("sub_launcher") )
            {
                for( Enumeration grandchild = XMLUtil.getChildren(childNode); grandchild.hasMoreElements();)
                {
                    Node childofChild = (Node) grandchild.nextElement();
                    if ( childofChild.getNodeType() == Node.COMMENT_NODE )
                        continue;
                    if (( childofChild.getNodeName().equals("application")) && (LauncherUpdateUtils.getAppNameofApplication(childofChild).equals(applicationName)))
                        return childofChild;
                }
            }
        }
        if(debug)
            System.out.println(" getApplicationNode returns null");
        return null;
    }
    
    /**
     * Two steps: locate the application with getApplicationNode, then return the value attribute
     * of its first child whose name equals propertyName. Null means the application or the
     * property was not found.
     */
    public static String getValue( Node launcherNode , String application , String propertyName )
    {
        Node applicationNode = LauncherUpdateUtils.getApplicationNode( launcherNode , application );
        if (applicationNode == null)
        {
            if (debug)
                System.out.println(" 1 : getValue returns null");
            return null;
        }
        
        Node childNode;
        String attName;
        for(Enumeration elements = XMLUtil.getChildren(applicationNode); elements.hasMoreElements();)
        {
            childNode = (Node)elements.nextElement();
            Hashtable nodeAttributes = XMLUtil.getAttributeList(childNode);
            attName = (String)nodeAttributes.get("name");
            // Children without a name attribute, such as text between elements, are skipped rather
            // than compared.
            if(attName == null)
                continue;
            if(attName.equals(propertyName))
                return (String)nodeAttributes.get("value");
        }
        if(debug)
            System.out.println("2 : getValue returns null");
        return null;
    }

    /**
     * The XMLNode form of getPropKeyNode(Node, String), for a launcher_conf.txt read with
     * XMLDataReader.
     */
    public static XMLNode getPropKeyNode(XMLNode applicationNode , String keyName)
    {
        // Accepting null lets getValue(XMLNode, ...) pass the result of getApplicationNode
        // straight in; the constant-first equals also tolerates a null node name.
        if( applicationNode == null || !"application".equals(applicationNode.getNodeName()))
            return null;
        Vector children = applicationNode.getChildNodes();
        for(int i = 0; i < children.size(); i++)
        {
            XMLNode currentNode = (XMLNode)children.elementAt(i);
            if(currentNode.getNodeType() != XMLNode.ELEMENT)
                continue;
            // Calling equals on keyName tolerates children without a name attribute, but keyName
            // itself must not be null.
            if(keyName.equals(currentNode.getAttribute("name")))
                return currentNode;
        }
        return null;
    }

    /**
     * The first element child named AppName wins; null is returned when there is none.
     */
    private static String getAppNameofApplication(XMLNode applicationNode)
    {
        Vector children = applicationNode.getChildNodes();
        for(int i = 0; i < children.size(); i++)
        {
            XMLNode currentNode = (XMLNode)children.elementAt(i);
            if(currentNode.getNodeType() == XMLNode.ELEMENT && "AppName".equals(currentNode.getAttribute("name")))
                return (String)currentNode.getAttribute("value");
        }
        return null;
    }

    /**
     * The XMLNode form of getApplicationNode(Node, String): the node itself, a child or an
     * application inside a sub_launcher child.
     */
    public static XMLNode getApplicationNode( XMLNode launcherNode , String applicationName )
    {
        // Comparing from applicationName keeps a missing AppName, returned as null, from raising
        // an exception.
        if ("application".equals(launcherNode.getNodeName()) && applicationName.equals(getAppNameofApplication(launcherNode)))
            return launcherNode;
        Vector children = launcherNode.getChildNodes();
        for(int i = 0; i < children.size(); i++)
        {
            XMLNode childNode = (XMLNode)children.elementAt(i);
            // Checking for elements skips text nodes as well as comments, unlike the DOM form,
            // which skips only comments.
            if ( childNode.getNodeType() != XMLNode.ELEMENT )
                continue;
            if ( "application".equals(childNode.getNodeName()))
            {
                if(applicationName.equals(getAppNameofApplication(childNode)))
                    return childNode;
            }
            else if ( "sub_launcher".equals(childNode.getNodeName()) )
            {
                Vector grandChildren = childNode.getChildNodes();
                for(int j = 0; j < grandChildren.size(); j++)
                {
                    XMLNode childofChild = (XMLNode)grandChildren.elementAt(j);
                    if (childofChild.getNodeType() == XMLNode.ELEMENT && "application".equals(childofChild.getNodeName()) && applicationName.equals(getAppNameofApplication(childofChild)))
                        return childofChild;
                }
            }
        }
        return null;
    }

    /**
     * The XMLNode form of getValue(Node, String, String).
     */
    public static String getValue( XMLNode launcherNode , String application , String propertyName )
    {
        // A null application flows into getPropKeyNode, which returns null, so no separate check
        // is needed.
        XMLNode propertyNode = getPropKeyNode(getApplicationNode(launcherNode, application), propertyName);
        return (propertyNode == null) ? null : (String)propertyNode.getAttribute("value");
    }

    /**
     * Splits each token at its first '='. Tokens with no '=' or starting with '=' become keys with
     * an empty value. Example: ["port=9090", "-v", "a=b=c"] gives port→9090, -v→"", a→"b=c". A
     * later token with the same key replaces the earlier one.
     */
    public static Hashtable getHash(Vector inputVector)
    {
        Hashtable outputHash = new Hashtable();
        String str = null;
        for(int i = 0 ; i < inputVector.size() ; i++)
        {
            str = (String) inputVector.elementAt(i);
            int equals = str.indexOf("=");
            if ( equals <= 0 )
            {
                outputHash.put ( str , "");
                continue;
            }
            outputHash.put(str.substring( 0 , equals ) , str.substring ( equals + 1 , str.length()));
        }
        return outputHash;
    }
    
    /**
     * Writes key+delim+value, or just the key when the value is empty. Order follows Hashtable
     * enumeration, not insertion, and every entry is followed by a space: {port=9090} with "="
     * gives "port=9090 ".
     */
    public static String getString ( Hashtable inputHash , String delim )
    {
        String outputString = new String("");
        for( Enumeration e = inputHash.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)inputHash.get(key);
            if(!(value.equals("")))
                outputString = outputString + key + delim + value + " ";
            else {
                outputString = outputString + key + " ";
            }
        }
        if(debug)
            System.out.println("Hashtable changed to string : " + outputString );
        return outputString;
    }
    /**
     * Puts delim between elements but not after the last, returning when the last is reached. An
     * empty Vector never enters the loop and yields null. Example: ["a", "b"] with "," gives
     * "a,b".
     */
    public static String combine(Vector input , String delim)
    {
        String output = "";
        int size = input.size();
        for(int i = 0; i < size; i++)
        {
            if ( i == (input.size()-1))
            {
                output = output +(String)input.elementAt(i);
                return output;
            }
            output = output + (String)input.elementAt(i)+ delim;
        }
        return null;
    }
    /**
     * StringTokenizer treats each character of delim as a separator and drops empty tokens, so
     * "a,,b" with "," gives ["a", "b"].
     */
    public static Vector splitString(String input ,String delim)
    {
        Vector output = new Vector();
        StringTokenizer stTok = new StringTokenizer( input , delim );
        while( stTok.hasMoreTokens())
        {
            output.addElement(stTok.nextToken());
        }
        return output;
    }
    /**
     * Tokens are taken in pairs as key then value: "a=1;b=2" with "=;" gives a→1, b→2. An odd
     * number of tokens makes the second nextToken throw NoSuchElementException, and a repeated key
     * keeps its last value.
     */
    public static Hashtable splitStringIntoHash(String input , String delim )
    {
        Hashtable retVal = new Hashtable();
        String key ;
        String value ;
        StringTokenizer st = new StringTokenizer(input , delim);
        while( st.hasMoreTokens())
        {
            key = st.nextToken();
            value = st.nextToken();
            retVal.put(key , value);
        }
        return retVal;
    }
}
