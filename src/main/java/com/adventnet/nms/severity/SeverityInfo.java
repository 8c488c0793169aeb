package com.adventnet.nms.severity;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.security.authentication.AuthTicket;
import com.adventnet.security.authentication.RMIAccessAPI;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.Naming;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *     This class provides methods to access and modify severity information about nodes.
 *
 *     <P>
 *     This class creates the SeverityNode objects from the Severityinfo.conf file.
 *     Use getInstance to access its methods if the SeverityInfo.conf
 *     is in the local host. If the SeverityInfo.conf is in the remote host getInstanceFromHost
 *     method is to be used.
 *     </P>
 */

public class SeverityInfo implements Serializable
{
    /**
     * An indication for an iterator. Signifies to get data starting from the left-most severity data.
     * @see com.adventnet.nms.severity.SeverityIterator
     */
    public static final int LEFT = 1;

    /**
     * An indication for an iterator. Signifies to get data starting from the right-most severity data.
     * @see com.adventnet.nms.severity.SeverityIterator
     */
    public static final int RIGHT = 2;

    /**
     * An indication for an iterator. Signifies that the severity data with no criticality are to be excluded.
     * @see com.adventnet.nms.severity.SeverityIterator
     */
    public static final int EXCLUDE_NO_CRITICALITY = 3;

    /**
     * Represents the order of severity values in the SeverityInfo.conf file.
     *
     * <P>
     * If set true then the severity values in SeverityInfo.conf is in descending order.
     * If set false then the values are in acending order.
     * </P>
     *
     */
    private boolean descendingOrder=true;//no i18n
    /**
     * Returned by getValue for unknown names. It is overwritten by a SPECIAL-SEVERITY SEV-VALUE.
     */
    private int specialPurposeSeverity=-1;//no i18n
    /**
     * @serial
     */
    private int clearValue;
    /**
     * @serial
     */
    private int infoValue;
    /**
     * @serial
     */
    private int unknownValue;
    /**
     * This is the process-wide instance. It is set from inside the constructors and by the remote
     * lookups.
     */
    private static SeverityInfo severityInfo = null;
    /**
     * @serial
     */
    private Vector severityListByCriticality = null;
    //
    //Object[0]:String | name
    //Object[1]:Color | color
    //Object[2]:Double | value(sign)
    /**
     * @serial
     */
    private Hashtable severityList = null;
    /**
     * @serial
     */
    private SeverityNode rootNode = null;
    /**
     * @serial
     */
    private int clearIndexLeft = 0;
    /**
     * @serial
     */
    private int clearIndexRight = 0;
    /**
     * @serial
     */
    private boolean generateValue = true;

    /**
     * Constructor
     * @param url String. Local Severityinfo.conf file url.
     * @see java.net.URL
     */
    private SeverityInfo(String url)
    {
        if ((url == null) || (url.equals("")))
        {
            // The default constructor assigns the static severityInfo itself. getInstance
            // therefore sees the default instance, even though this object stays incomplete.
            new SeverityInfo();
            System.err.println(NmsUtil.GetString("Invalid URL specified while instantiating SeverityInfo. SeverityInfo with default values created"));//No I18N
        }
        else
        {
            try
            {
                // The stream is opened and closed at once only to check that the URL is reachable
                // before XMLDataReader parses it. Any failure here drops into the default-values
                // path.
                URL urlObj     = new URL(url);
                InputStream in  = urlObj.openStream();
                in.close();
                XMLDataReader reader = new XMLDataReader(url,"com.adventnet.nms.severity.SeverityNode");//No I18N
                rootNode             = (SeverityNode) reader.getRootNode();
                init(rootNode);
                // The singleton is published only after init succeeds. A failed parse leaves the
                // instance built by the default constructor in place.
                severityInfo         = this;
            }
            catch (Exception e)
            {
                new SeverityInfo();
                // "sev-value" is the message thrown for partial or duplicate SEV-VALUE data. The
                // cause has already been printed, so only the default instance built above is
                // kept.
                if("sev-value".equalsIgnoreCase(e.getMessage()))
                    return;
                
                System.err.println(NmsUtil.GetString("Error while creating SeverityInfo with ")+url+" : "+e);//No I18N
                e.printStackTrace();
                System.err.println(NmsUtil.GetString("SeverityInfo created with default values"));//No I18N
            }
        }
    }

    /**
     * Constructor. This is default Constructor. The severity values are loaded from
     * predefined severity values.
     */
    private SeverityInfo()
    {
        InputStream stream = getDefaultSeverityValues();
        try
        {
            XMLDataReader reader = new XMLDataReader( stream , "com.adventnet.nms.severity.SeverityNode" );//No I18N
            if(reader!=null)
            {
                rootNode             = (SeverityNode) reader.getRootNode();
                init(rootNode);
                // Publishing here is what lets getInstance return a value. If the reader is null,
                // severityInfo stays null.
                severityInfo         = this;
            }
        }
        catch(Exception e)
        {
            System.out.println(NmsUtil.GetString("Failed to create XMLReader")+e);//No I18N
            e.printStackTrace();
        }
    }

    /**
     * Gets the SeverityInfo instance from the SeverityAPI registered at the host
     * and default RMI registry port(1099).
     * @param host String. The remote host where the SeverityAPI is registered.
     * @return SeverityInfo object.
     */
    public static SeverityInfo getInstanceFromHost(String host)
    {
      return getInstanceFromHost(host,1099);
    }

    /**
    * Gets the SeverityInfo instance from the SeverityAPI registered at the host and port given.
    * @param host String. The remote host where the SeverityAPI is registered.
    * @param port int. The RMI registry port.
    * @return SeverityInfo object.
    */

    public static SeverityInfo getInstanceFromHost(String host,int port)
    {
      // The remote lookup runs only while no instance exists. If it leaves severityInfo null,
      // getInstance falls back to the built-in defaults.
      if(severityInfo == null)
      {
          lookupForSeverityInfo(host,port);
      }
      return getInstance();
    }

    public static SeverityInfo getInstance(String url)
    {
        if(severityInfo == null)
        {
           new SeverityInfo(url);
        }
        return getInstance();
    }
    public static SeverityInfo getInstance()
    {
        if(severityInfo == null)
        {
           new SeverityInfo();
        }
        return severityInfo;
    }

    /**
    * Gets all the sorted severity names.
    * @return Vector of severity names sorted into order of criticailty,
    * starting from the most important severity, ending with the least.
    */
    public Vector getNames()
    {
        Vector names = new Vector();
        collectSeverityData(rootNode, "getNamesAll",  names);//No I18N
        names=sortIntoSeverityOrder(names);
        return names;
    }

    /**
    * Gets the sorted list of severity names for the criticality.
    * @param criticality int. Only EXCLUDE_NO_CRITICALITY is supported; any other value gives null.
    * @return Vector of severity names sorted into order of criticailty,
    * starting from the most important severity, ending with the least.
    */
    public Vector getNames(int criticality)
    {
        Vector names = null;
        // Only EXCLUDE_NO_CRITICALITY yields a list. Any other argument returns null, because
        // sortIntoSeverityOrder passes null through.
        if(criticality != EXCLUDE_NO_CRITICALITY)
        {
        }
        else
        {
            names = new Vector();
            collectSeverityData(rootNode, "getNamesForCriticality", names);//No I18N
        }
        names=sortIntoSeverityOrder(names);
        return names;
    }

    /**
    * Gets the color for a particular severity name.
    * @param name String. Severity name.
    * @return The java.awt.Color
    * @see java.awt.Color
    * @see #getColor(int)
    */
    public java.awt.Color getColor(String name)
    {
        {
            if(name == null)
                return null;
            // This is a linear scan with exact, case-sensitive name matching.
            Enumeration e = severityList.elements();
            while(e.hasMoreElements())
            {
                Object severityObj[] = (  Object[] )e.nextElement();
                String severity = ( String ) severityObj[0];
                if((severity != null) && (severity.equals(name)))
                {
                    return ( Color ) severityObj[1];
                }
            }
        }
        return null;
    }

    /**
    * Gets the java.awt.Color for a particular severity value.
    * @param value int. Severity value.
    * @return The java.awt.Color
    * @see java.awt.Color
    * @see #getColor(String)
    */
    public java.awt.Color getColor(int value)
    {
        {
            Object severityObj[] =(Object[])severityList.get(new Integer(value));
            // Entries are {name, Color, Double position}. The Color is null when the colour string
            // could not give three components.
            if((severityObj != null) && (severityObj.length == 3))
                return ( Color ) severityObj[1];
        }
        return null;
    }

    /**
    * Gets the severity value for a particular severity name.
    * @param name String. Severity name.
    * @return int the severity value of the severity name.
    * @see #getName(int)
    */
    public int getValue(String name)
    {

        Enumeration e = severityList.keys();
        while(e.hasMoreElements())
        {
            Integer value = (Integer)e.nextElement();
            Object severityObj[] = (Object[]) severityList.get(value);
            String severity = (String)severityObj[0];
            if((severity != null) && (severity.equalsIgnoreCase(name)))
            {

                 return value.intValue();
            }
        }
        // Unknown names return specialPurposeSeverity, -1 unless configured. contains(String) then
        // tests that value. Matching is case-insensitive here, unlike getColor(String).
        return specialPurposeSeverity;
    }

    /**
    * Gets the severity name for a particular severity value.
    * @param value int. Severity value.
    * @return The name of the severity value.
    * @see #getValue(String)
    */
    public String getName(int value)
    {
        Object severityObj[] =(Object[])severityList.get(new Integer(value));
        if(severityObj != null)
            return (String)severityObj[0];
        return null;
    }

    /**
    * Gets the severity value of a node whose state is clear.
    * @return The severity value for cleared, if defined in the seveirtyInfo.conf file.
    */
    public int getClear()
    {
        return clearValue;
    }

    /**
    * Gets the severity value of a node whose state is Info.
    * @return The severity value for info, if defined in the seveirtyInfo.conf file.
    */
    public int getInfo()
    {
        return infoValue;
    }

    /**
    * Gets the severity value of a node whose state is unknown.
    * @return The severity value for unknown, if defined in the seveirtyInfo.conf file.
    */
    public int getUnknown()
    {
        return unknownValue;
    }

    /**
    * Gets the number of severity values.
    * @return The total number of defined severities.
    */
    public int getSeverityCount()
    {
        return severityList.size();
    }

    /**
    * Gets the number of severity values for a particular severity criticality.
    * @param criticality int. Only EXCLUDE_NO_CRITICALITY is supported; any other value gives 0.
    * @return The total number of defined severities.
    */
    public int getSeverityCount(int criticality)
    {
        if(criticality != EXCLUDE_NO_CRITICALITY)
        {
          //no-op
        }
        else
        {
            return severityListByCriticality.size();
        }
        return 0;
    }

    /**
    * Gets the severty value of a index.
    * Index starts from zero and ends with the total number of severities.
    * @param index int. the index of which severity value to be retrieved.
    * @return The severity value defined for the index.
    * @see #getIterator
    */
    int getSeverity(int index)
    {
        // The index must lie within 0 to getSeverityCount(EXCLUDE_NO_CRITICALITY) - 1.
        return ((Integer)severityListByCriticality.elementAt(index)).intValue();
    }

    /**
    * Compares the criticality of 2 severity values.
    * @param value1 int. severity value.
    * @param value2 int. severity value.
    * @return int.<BR>
    *         a positive integer - if value1 has greater criticality than value2.<BR>
    *         zero - if value1 is same value2.<BR>
    *         a negative integer - if value1 has lower criticality than value2.<BR>
    * @exception java.util.NoSuchElementException if the severity values does not exist.
    * @exception IllegalArgumentException if either value1 or value2 has no criticality.
    */
    public int compare(int value1, int value2)
    {
        if(!contains(value1))
            throw new NoSuchElementException(NmsUtil.GetString("Not a valid severity: ")+value1);

        if(!contains(value2))
            throw new NoSuchElementException(NmsUtil.GetString("Not a valid severity: ")+value2);

        if(isNoCriticality(value1))
            throw new IllegalArgumentException(NmsUtil.GetString("Cannot compare. This severity has no criticality : ")+value1);

        if(isNoCriticality(value2))
            throw new IllegalArgumentException(NmsUtil.GetString("Cannot compare. This severity has no criticality : ")+value2);

        Object severityObj1[] = (Object[])severityList.get(new Integer(value1));
        Object severityObj2[] = (Object[])severityList.get(new Integer(value2));
        // Criticality is judged by distance from clear, |position|, not by the numeric severity
        // value. Both values must be configured and have criticality.
        if( (Math.abs(((Double)severityObj1[2]).doubleValue())) >
             (Math.abs(((Double)severityObj2[2]).doubleValue()) ))
            return 1;
        else if( (Math.abs(((Double)severityObj1[2]).doubleValue())) <
             (Math.abs(((Double)severityObj2[2]).doubleValue()) ))
            return -1;
        else
            return 0;
    }

    /**
    * Compares 2 severity names by their severity values.
    * @param value1 java.lang.String. severity name.
    * @param value2 java.lang.String. severity name.
    * @return int.<BR>
    *         a negative integer - if the value of value1 is greater than that of value2.<BR>
    *         zero - if value1 is same value2.<BR>
    *         a positive integer - if the value of value1 is lower than that of value2.<BR>
    * @exception java.util.NoSuchElementException if the severity values does not exist.
    * @exception IllegalArgumentException if either value1 or value2 has no criticality.
    */
    public int compare(String value1, String value2)
    {
        if(!contains(value1))
            throw new NoSuchElementException(NmsUtil.GetString("Not a valid severity: ")+value1);

        if(!contains(value2))
            throw new NoSuchElementException(NmsUtil.GetString("Not a valid severity: ")+value2);

        if(isNoCriticality(value1))
            throw new IllegalArgumentException(NmsUtil.GetString("Cannot compare. This severity has no criticality : ")+value1);

        if(isNoCriticality(value2))
            throw new IllegalArgumentException(NmsUtil.GetString("Cannot compare. This severity has no criticality : ")+value2);

        int value1num = getValue(value1);
        int value2num = getValue(value2);

        // Unlike compare(int,int), this orders by the numeric severity value: a larger number
        // gives -1.
        if(value1num == value2num)
            return 0;

        if(value1num > value2num)
            return -1;
        else
            return 1;
    }

    /**
    * Gets an iterator over the severity values having criticality.
    * @return SeverityIterator built with the indices where the clear severities begin and end.
    */
    public SeverityIterator getIterator()
    {
        // The iterator relies on the clear indices set in OrderTheSeverityList.
        return new SeverityIterator(clearIndexLeft, clearIndexRight);
    }

    /**
    * Gets the direction of the highest severity.
    * @return Either LEFT(1) or RIGHT(2).
    */
    public int getDirectionOfHighestSeverity()
    {
        double directionLeft=0; //no i18n
        double directionRight=0; //no i18n

        // This needs at least one severity with criticality, since firstElement() throws on an
        // empty Vector.
        Object severityObj1[] = ((Object[])severityList.get(severityListByCriticality.firstElement()));
        directionLeft = ((Double)severityObj1[2]).doubleValue();

        Object severityObj2[] = ((Object[])severityList.get(severityListByCriticality.lastElement()));
        directionRight = ((Double)severityObj2[2]).doubleValue();

        // Compares the two ends of the ordered list. A tie, including a list with a single entry,
        // reports LEFT.
        if(Math.abs(directionLeft) >= Math.abs(directionRight))
            return SeverityInfo.LEFT;
        else
            return SeverityInfo.RIGHT;
    }

    /**
    * Find whether a severity value has criticaltiy component.
    * @param value int. A severity value.
    * @return boolean. If criticality is not available then returns true, otherwise false.
    */
    public boolean isNoCriticality(int value)
    {
        Integer severityVal = new Integer(value);
        if(severityListByCriticality.contains(severityVal))
                return false;
        else
                return true;
    }

    /**
    * Find whether a severity value has criticaltiy component.
    * @param value String. A severity name.
    * @return boolean. If criticality is not available then returns true, otherwise false.
    */
    public boolean isNoCriticality(String value)
    {
        return (isNoCriticality(getValue(value)));
    }

    /**
    * Checks whether a severity value configured in this severity info.
    * @param value int. A severity value.
    * @return boolean. If configured severity value is available then returns true otherwise false.
    */
    public boolean contains(int value)
    {
        Integer severityVal = new Integer(value);
        if(severityList.containsKey(severityVal))
            return true;
        else
            return false;
    }

    /**
    * Checks whether a severity name is configured in this severity info.
    * @param value String. A severity name.
    * @return boolean. If configured severity name is available then returns true otherwise false.
    */
    public boolean contains(String value)
    {
      return contains(getValue(value));
    }
  /**
   * Gets the value of the special Severity
   */
  public int getSpecialPurposeSeverity()
  {
      return specialPurposeSeverity;
  }

    /**
     * Checks whether the severity value equals <B>Clear</B> severity.
     * @param value int.
     * @return boolean.
     */
    public boolean isClear (int value)
    {
        SeverityNode node = searchNodeByUniqueAttribute(rootNode,"ID","Clear"); //No I18N
        return isNodeContains(node, value);
    }

    /**
     * Checks whether the severity value equals <B>Info</B> severity.
     * @param value int.
     * @return boolean.
     */
    public boolean isInfo(int value)
    {
        SeverityNode node = searchNodeByUniqueAttribute(rootNode,"ID","Info"); //No I18N
        return isNodeContains(node, value);
    }

    /**
     * Checks whether the severity value equals <B>Unknown</B> severity.
     * @param value int.
     * @return boolean.
     */
    public boolean isUnknown(int value)
    {
        SeverityNode node = searchNodeByUniqueAttribute(rootNode,"ID","Unknown"); //No I18N
        return isNodeContains(node, value);
    }

    /**
     * Gets the root Node of the severity data.
     */
    public  SeverityNode getRootNode()
    {
        return rootNode;
    }

    /**
     * Gets The SeverityNode Object for the value passed.
     * @return The SeverityNode Object. Returns null if SeverityNode does not exist for the
     * value passed.
     * @param value int.
     */
    public  SeverityNode getSeverityNode( int value )
    {
        return searchNodeByUniqueAttribute(rootNode,"SEV-VALUE",String.valueOf(value)); //No I18N
    }

    /**
     * Gets The SeverityNode Object for the ID passed.
     * @return The SeverityNode Object. Returns null if SeverityNode does not exist for the
     * ID passed.
     * @param ID java.lang.String.
     */
    public SeverityNode  getSeverityNode( String ID )
    {
        return searchNodeByUniqueAttribute(rootNode,"ID",ID); //No I18N
    }

    /**
     * Checks whether the SEV-VALUE attribute is in ascending or descending order in 'SeverityInfo.conf' file.
     */
    private void  setdescendingOrder()
    {
        // The order is only checked when the file supplies values; generated values are always
        // treated as descendingOrder=true. Names arrive most critical first. Example: Critical=1
        // and Major=2 increase along that order, giving descendingOrder=true. Values of 4, 3, 2, 1
        // give false.
        if( ! generateValue )
        {
            Vector severityNameList=getNames(SeverityInfo.EXCLUDE_NO_CRITICALITY);
            // tmp has one spare slot, so tmp[0] can be read even when there are no names.
            int tmp[]=new int[severityNameList.size()+1], count=0;  
            Enumeration e=severityNameList.elements();
            while( e.hasMoreElements() )
            {
                tmp[count]=getValue((String)e.nextElement());
                count++;
            }

            int checkTmp=tmp[0];
            boolean ascending=false,descending=false;
          
            int i=1;
            while(i<count && tmp[i]>checkTmp)
            {
                checkTmp=tmp[i++];
                if(i==count)
                    ascending=true; 
            }
            if( ascending == false)
            {
                i=1;
                while(i<count && tmp[i]<checkTmp)
                {
                    checkTmp=tmp[i++];
                    if(i==count)
                        descending = true; 
                }
            }
            
            // With fewer than two names, or mixed order, neither flag is set. The warning prints
            // and descendingOrder keeps its current value.
            if( descending )
                descendingOrder=false;
            else if( ascending )
                descendingOrder=true;
            else
            {
                  System.out.println(NmsUtil.GetString("\n\n\tWarning : SeverityInfo.conf contains SEV-VALUEs are not in Ascending "+"or Descending order from Clear to Critical. It would make some problem in WebNMS. Please verify it and try to change it.\n\n"));
             }
        }
        else
           descendingOrder=true; 
    }
  
    public boolean isDescending()
    {
       return descendingOrder;
    }

    /**
     * checks whether the severity value is contained in the specific node.
     * @param node SeverityNode 
     * @param value int.
     * @return boolean.
     */
    private boolean isNodeContains(SeverityNode node, int value)
    {
        if(node == null) return false;
        String severityVal = (String)node.getAttribute("SEV-VALUE");//No I18N
        if(severityVal != null)
        {
            // A SEV-VALUE that is not a number throws NumberFormatException here.
            if(Integer.parseInt(severityVal.trim()) == value)
                return true;
        }
        Vector childNodes = node.getChildNodes();
        if((childNodes == null) || (childNodes.size() == 0))
            return false;
        for(int counter = 0; counter < childNodes.size(); counter++)
        {
            if(isNodeContains((SeverityNode) childNodes.elementAt(counter), value))
                return true;
        }
        return false;
    }
    /**
     * initialize the SeverityInfo by calling necessary methods.
     */
    private void init(SeverityNode rootNode)
    {
        if(rootNode != null)
        {
            severityList = new Hashtable();
            severityListByCriticality = new Vector();
            collectSeverityData(rootNode,"initialize",null);//No I18N
            OrderTheSeverityList();
            setdescendingOrder();
        }
    }

    /**
     * Search all the severity node and collect all the severity data.
     * @param rootNode com.adventnet.nms.severity.SeverityNode.
     * @param mode java.lang.String.
     * @param optional java.lang.Object.
     * @return The first non-null result of the search, otherwise null.
     */
    private Object collectSeverityData(SeverityNode rootNode, String mode,Object optional)
    {
        // SPECIAL-SEVERITY is skipped in every lookup mode. The "initialize" mode delegates
        // entirely to initializeSeverityData.
        if(!mode.equals("initialize"))//No I18N
        {
            Enumeration e = rootNode.children();
            while (e.hasMoreElements()) {

                SeverityNode node = ( SeverityNode ) e.nextElement();
                String nodeName = node.getNodeName();
                if((nodeName != null) && (nodeName.equals("SPECIAL-SEVERITY")))//No I18N
                    continue;
      	       	Object  severityData = collectSeverityData(node, null, null, null, mode, optional,0.0,0.0,0);
		if(severityData != null)
		{
		    return severityData;
		}
            }
        }
        else
        {
            initializeSeverityData(rootNode);
        }
        return null;
    }

    /**
     * Set the severity values in the rootNode for that don't have severity values.
     * @param rootNode com.adventnet.nms.severity.SeverityNode.
     */
    private void setSeverityValues(SeverityNode rootNode)
    {
        // vec collects the leaves that have criticality, in document order. secVec collects the
        // no-criticality and leaf clear nodes, which are numbered after them.
        Vector          vec       = new Vector();
        Vector          secVec    = new Vector();
        String          s="";

        Enumeration e = rootNode.children();
        while (e.hasMoreElements()) {
            SeverityNode node = ( SeverityNode ) e.nextElement();
            if(node.getNodeType()==XMLNode.COMMENT) continue;                     
            String noCriticality = (String)node.getAttribute("NO-CRITICALITY");//No I18N
            String temp2         = (String)node.getAttribute("ID");//No I18N
            int length           = node.getChildCount();                     
            if(((noCriticality!=null) && (noCriticality.equalsIgnoreCase("true"))) || (temp2.equalsIgnoreCase("clear"))) //No I18N
            {
                if(length==0)//No children
                {
                    secVec.addElement(node);
                    if (!temp2.equalsIgnoreCase("clear"))//No I18N
                        continue;
                    else                     
                        vec.addElement(node); 
                }                                                                           
                if(temp2.equalsIgnoreCase("Clear")) //No i18n                
                {
                    searchForClearChild(node,vec,secVec);                         
                    continue;                        
                }          
            }          
            if(length!=0) //has children             
            {                 
                searchForChildNodes(node,vec,secVec);                         
                continue;                    
            }                           

            vec.addElement(node);          
        }                            

        SeverityNode node1 = ( SeverityNode ) vec.firstElement();                     
        SeverityNode node2  = ( SeverityNode ) vec.lastElement();                                
        s = getRootNodeID(node2);                 
        String t = getRootNodeID(node1);                 
        // When the first leaf belongs to clear, numbering runs downward. Example: with vec holding
        // 5 nodes, the first gets 5 and the last gets 1. Otherwise the first gets 1 and the last
        // gets 5.
        if(t!=null && t.equalsIgnoreCase("clear")) //No i18n                   
        {                          
            int i = 0;                         
            for(int j=vec.size()-1;j>=0;j--,i++)                        
            {                                 
                SeverityNode tempNode = (SeverityNode)vec.elementAt(i);                                 
                tempNode.setAttribute("SEV-VALUE",Integer.toString(j+1));//No I18N
            }                    
        }                          
        else                     
        {                              
            if(s!=null && !s.equalsIgnoreCase("clear") && node2.getNodeType()!=XMLNode.COMMENT)//No I18N
                System.err.println(NmsUtil.GetString("Severity Nodes found in both sides of clear node. Please refer the Help Document."));//No I18N          

            for(int i =0;i<vec.size();i++)                        
            {                                 
                SeverityNode tempNode = (SeverityNode)vec.elementAt(i);                                 
                tempNode.setAttribute("SEV-VALUE",Integer.toString(i+1));//No I18N
            }                          
        }                                              

        // secVec nodes continue numbering after vec. Example: with 4 vec nodes and 2 secVec nodes,
        // they get 5 and 6. A node that already has a SEV-VALUE keeps it and does not consume a
        // number.
        for(int i=0,index=vec.size()+1,totalSeverityValue=index;index<=(secVec.size()+vec.size());i++,index++,totalSeverityValue++)                     
        {                          
            SeverityNode tempNode4 = (SeverityNode)secVec.elementAt(i);                            
            if(tempNode4.getAttribute("SEV-VALUE")==null)//No I18N
                tempNode4.setAttribute("SEV-VALUE",Integer.toString(totalSeverityValue));//No I18N
            else                            
                totalSeverityValue--;                    
        }                
    }

    /**
     * helper method of setSeverityValue Method.
     * Search for child nodes and collect them into one set.                     
     */
    private void searchForChildNodes(SeverityNode node,Vector vec,Vector secVec)
    {         
        Vector temp = new Vector();                               
        temp = node.getChildNodes();                                    

        for(Enumeration e= temp.elements();e.hasMoreElements();)                                 
        {                                           
            SeverityNode node2 = (SeverityNode)e.nextElement();                                                    
            int children = node2.getChildCount();                                                     
            if(children!=0) //child exists                                                         
                searchForChildNodes(node2,vec,secVec);                                                     
            else                                                         
            {                                                                 
                String noCriticality = (String)node2.getAttribute("NO-CRITICALITY");//No I18N
                if((noCriticality!=null) && (noCriticality.equalsIgnoreCase("true")))                         
                    secVec.addElement(node2);                                                         
                else                           
                    vec.addElement(node2);                                                     
            }                                         
        }                                 
    }                             
    /**                                 
      * Gets the ID of the top-level ancestor of a SeverityNode
    **/                             
    private String getRootNodeID(SeverityNode node)                             
    {                                     
        String id = null;                                     
        SeverityNode parent = (SeverityNode)node.getParentNode();                                     
        id = (String) parent.getAttribute("ID");//No I18N
        if(id == null)                                        
            return (String)node.getAttribute("ID");//No I18N
        else                                         
            return getRootNodeID(parent);                                 
    }                             
    /**
     * Static, so it is shared across instances. It only tracks the provisional clear leaf during
     * setSeverityValues.
     */
    private static SeverityNode firstChildNode = null;                             
    private boolean check = true;                             
    /**
     * The first leaf met is added to vec provisionally and remembered in firstChildNode. It is
     * replaced once a leaf with SEV-TYPE clear is found. The check flag is per instance, so this
     * happens once per load.
     */
    private void searchForClearChild(SeverityNode node,Vector vec,Vector secVec)//No i18n                             
    {                                     
        String type;                                 
        for(Enumeration e= node.getChildNodes().elements();e.hasMoreElements();)                                 
        {                                         
            SeverityNode node2 = (SeverityNode)e.nextElement();                                         
            type = (String)node2.getAttribute("SEV-TYPE");//No I18N
            int children = node2.getChildCount();                                         
            if(check && node2.isLeaf())                                         
            {                                                 
                vec.addElement(node2);                                                 
                firstChildNode=node2;                                                 
                check=false;                                         
            }                                                                                                                                                                 
            if(children!=0) //child exists                                         
                searchForClearChild(node2,vec,secVec);                                                                                                                                            
            else                                         
            {                                                 
                if(type!=null && type.equalsIgnoreCase("clear"))//No I18N
                {                                                     
                    vec.addElement(node2);                                                     
                    vec.removeElement(firstChildNode);                                                 
                }                
                    else                                                             
                    secVec.addElement(node2);                                                                                             
            }                                         
        }                                 
    } 

    /**
     * Parse the SevertyNode and get the severity data.
     * @param rootNode com.adventnet.nms.severity.SeverityNode.
     */
    private void initializeSeverityData(SeverityNode rootNode)
    {
        String mode = "initialize";//No I18N
        boolean clear= false;
        int count;
        Vector vec,vec2,secVec;
        vec = new Vector();
        vec2 = new Vector();
        secVec = new Vector();
        count = 1;
        Enumeration node = rootNode.children();
        // SEV-VALUE is either given on every named top-level node or on none. After the first node
        // that has one, generateValue stays false. A later named node without one aborts loading
        // with "sev-value".
        while (node.hasMoreElements()) {
            SeverityNode child = ( SeverityNode ) node.nextElement();
            String nodeName = child.getNodeName();
            String severityVal = (String)child.getAttribute("SEV-VALUE");//No I18N
            if(severityVal != null)
            {
                if(generateValue)
                    generateValue = false;
            }
            else
            {
                if((nodeName != null) && (!generateValue))
                {                   
                    System.out.println(NmsUtil.GetString("Error while creating SeverityInfo : Severity Nodes Partially contains SEV-VALUE. SeverityInfo created with default values."));//No I18N
                    throw new RuntimeException("sev-value");
                }
            }
        }

        // Values are generated only when no top-level node supplied any.
        if(generateValue)
        {
            setSeverityValues(rootNode);
        }

        Enumeration e = rootNode.children();
        while (e.hasMoreElements()) {

            SeverityNode node1 = ( SeverityNode ) e.nextElement();
            String nodeName = node1.getNodeName();
            // SPECIAL-SEVERITY only sets specialPurposeSeverity. It is never added to the severity
            // list, and it stays -1 when no value is given.
            if((nodeName != null) && (nodeName.equals("SPECIAL-SEVERITY")))//No I18N
            {
                String severityVal = (String)node1.getAttribute("SEV-VALUE");//No I18N
                if(severityVal != null)
                    specialPurposeSeverity = Integer.parseInt(severityVal);
                continue;
            }

            String id           = (String)node1.getAttribute("ID");//No I18N
            String noCriticality = (String)node1.getAttribute("NO-CRITICALITY");//No I18N
            if((noCriticality!=null) && (noCriticality.equalsIgnoreCase("true")))
            {
                secVec.addElement(node1);
                continue;
            }
            // Nodes after clear go to vec2 (the RIGHT side) and nodes before it go to vec (LEFT).
            // Clear itself and no-criticality nodes are handled separately with position 0.
            if( (id != null) && (id.equalsIgnoreCase("clear")) )//No I18N
            {
                clear=true;
                secVec.addElement(node1);                              
                continue;
            }
            if(clear)
                vec2.addElement(node1);
            else
                vec.addElement(node1);
        }

        double parentRangeStart = 1.0;
        double parentRangeEnd   = 2.0;

        // Nodes before clear are walked from the one nearest clear outward. The nearest gets the
        // range 1.0 to 2.0, the next 2.0 to 3.0, and so on. The distance from clear is therefore
        // the magnitude of the value, and compare() treats a larger magnitude as more critical.
        for(int i=vec.size()-1;i>=0;i--)
        {
            SeverityNode child = (SeverityNode)vec.elementAt(i);
            collectSeverityData(child, null, null, null, mode, null, parentRangeStart,parentRangeEnd,LEFT);
            ++parentRangeStart;
            ++parentRangeEnd;
        }

        parentRangeStart = 1.0;
        parentRangeEnd   = 2.0;

        for(int i=0; i<vec2.size();i++)
        {
            SeverityNode child = (SeverityNode)vec2.elementAt(i);
            collectSeverityData(child, null, null, null, mode, null, parentRangeStart,parentRangeEnd,RIGHT);
            ++parentRangeStart;
            ++parentRangeEnd;
        }
        for(int i=0; i<secVec.size();i++)
        {
            SeverityNode child = (SeverityNode)secVec.elementAt(i);
            String id           = (String)child.getAttribute("ID");//No I18N
            if(id.equalsIgnoreCase("clear"))//No I18N
            {
                // The clear, info and unknown values come from the first SEV-VALUE found
                // depth-first under the node. A SEV-TYPE on a descendant can overwrite them again
                // in collectSeverityData.
                String val =  getValueFromFirstNode(child) ;
                if(val != null)
                    clearValue = Integer.parseInt(val);
            }
            else if(id.equalsIgnoreCase("info")) //No i18n
            {
                String val2 =  getValueFromFirstNode(child);
                if( val2 != null )
                    infoValue = Integer.parseInt(val2);
            }
            else if(id.equalsIgnoreCase("unknown")) //No i18n
            {
                String val3 = getValueFromFirstNode(child);
                if(val3 != null)
                    unknownValue = Integer.parseInt(val3);
            }

            // Clear and no-criticality nodes are registered with position 0.0.
            collectSeverityData(child, null, null, null, mode, null,0.0,0.0,0);
        }
    }
    /**
     * Gets the value from the first node.
     * @param rootNode com.adventnet.nms.severity.SeverityNode.
     */
    private String getValueFromFirstNode(SeverityNode rootNode)
    {
        String severityVal = (String)rootNode.getAttribute("SEV-VALUE");//No I18N
        if(severityVal != null)
        {
            return severityVal;
        }
        Vector childNodes = rootNode.getChildNodes();
        if((childNodes == null) || (childNodes.size() == 0))
            return null;
        for(int counter = 0; counter < childNodes.size(); counter++)
        {
            String val = getValueFromFirstNode((SeverityNode) childNodes.elementAt(counter) );
            if( val != null )
                return val;
        }
        return null;
    }

    /**
     * Search all the severity node and collect all the severity data.
     * @param rootNode com.adventnet.nms.severity.SeverityNode.
     * @param color java.lang.String. The colour of the parent severity node.
     * @param type java.lang.String. The type of the parent severity node.
     * @param noCriticality java.lang.String. The criticality of the parent severity node.
     * @param mode java.lang.String.
     * @param optional java.lang.Object.
     * @param parentRangeStart double.
     * @param parentRangeEnd double.
     * @param iteration int.
     * @return Object. Always null.
     */
    private Object collectSeverityData(SeverityNode rootNode, String color, String type, String noCriticality, String mode, Object optional, double parentRangeStart,double parentRangeEnd,int iteration)
    {
        if(rootNode == null)
            return null;
        String id           = (String)rootNode.getAttribute("ID");//No I18N
        String currentType  = (String)rootNode.getAttribute("SEV-TYPE");//No I18N
        String currentColor = (String)rootNode.getAttribute("SEV-COLOR");//No I18N
        String severityVal  = (String)rootNode.getAttribute("SEV-VALUE");//No I18N
        String currentNoCriticality = (String)rootNode.getAttribute("NO-CRITICALITY");//No I18N
        if(currentNoCriticality == null)
            currentNoCriticality = noCriticality;

        if(currentType == null)
            currentType = type;
        if(currentColor == null)
            currentColor = color;
        // Inherited colour, type and NO-CRITICALITY pass down to children. Only nodes that carry a
        // SEV-VALUE become severities.
        if(mode.equals("initialize"))//No I18N
        {
            if(severityVal != null)
            {
                addSeverityList(id,currentColor,severityVal,currentNoCriticality,iteration,parentRangeEnd);
                int severity = Integer.parseInt(severityVal.trim());
                if(currentType != null)
                {
                    if(currentType.equalsIgnoreCase("clear"))//No I18N
                        clearValue = severity;
                    else if(currentType.equalsIgnoreCase("info"))//No I18N
                        infoValue = severity;
                    else if(currentType.equalsIgnoreCase("unknown"))//No I18N
                        unknownValue = severity;
                }
            }
        }
        else if(mode.equals("getNamesAll"))//No I18N
        {
            if(severityVal != null)
                ((Vector)optional).addElement(id);
        }
        else if(mode.equals("getNamesForCriticality"))//No I18N
        {
            boolean addItem = true;
            if((currentNoCriticality != null) && (currentNoCriticality.equals("true")))
                addItem = false;
            if((severityVal != null) && (addItem))
                ((Vector)optional).addElement(id);
        }
        Vector childNodes = rootNode.getChildNodes();
        if((childNodes == null) || (childNodes.size() == 0))
            return null;

        double distance = 0.0;
        if((mode != null) && ( mode.equals("initialize")) )
        {
            // After the range is narrowed, each child gets an equal slice of it. Example: a parent
            // range of 1.0 to 2.0 with four children gives a distance of 0.25. Under LEFT, child 0
            // gets 1.75 to 2.0, so its stored value is -2.0, and child 3 gets 1.0 to 1.25. Under
            // RIGHT, child 0 gets 1.0 to 1.25, so its stored value is +1.25.
            parentRangeStart += Double.MIN_VALUE;
            parentRangeEnd   -= Double.MIN_VALUE;
            distance  = (parentRangeEnd - parentRangeStart)/childNodes.size();
        }

        for(int counter = 0; counter < childNodes.size(); counter++)
        {
            SeverityNode child = ( SeverityNode ) childNodes.elementAt(counter);
            if((mode != null) && ( mode.equals("initialize")) )
            {
                if(iteration == LEFT)
                {
                    double temp  = parentRangeEnd - (counter * distance);
                    collectSeverityData(child,currentColor,currentType,currentNoCriticality,mode,optional,temp-distance,temp,iteration);
                }
                else
                {
                    double temp  = parentRangeStart + (counter * distance);
                    collectSeverityData(child,currentColor,currentType,currentNoCriticality,mode,optional,temp,temp+distance,iteration);
                }
            }
            else
                collectSeverityData(child,currentColor,currentType,currentNoCriticality,mode,optional,0,0,0);
        }
        return null;
    }

    /**
     * Add the severity data in the form of Object Array to the severity list.
     * @param name java.lang.String.
     * @param color java.lang.String. The color value for the severity Node.
     * @param severity java.lang.String. The severity value for the severity node.
     * @param noCriticality java.lang.String. The severity criticality for the severity node.
     * @param iteration int.
     * @param severityValue double.
     */
    private void addSeverityList(String name,String color,String severity, String noCriticality,int iteration,double severityValue)
    {   
        Double value = null;
        Object severityObj[] =  new Object[3];
        //0 -> name;
        //1 -> color;
        //2 -> value(sign)

        severityObj[0] = name;
        severityObj[1] = getColor(getColorValues(color));
        Integer severityVal = new Integer(severity.trim());
        value = null;
        // The sign records which side of clear a severity lies on: negative for LEFT, positive for
        // RIGHT. Zero marks clear and no-criticality nodes, which are collected with iteration 0.
        // OrderTheSeverityList splits the entries on this sign.
        if(iteration == LEFT)
            value = new Double(-1 * severityValue);
        else if(iteration == RIGHT)
            value = new Double(severityValue);
        else
            value = new Double(0);

        severityObj[2] = value;

        boolean add = true;
        {
            // Every duplicate branch ends by throwing RuntimeException("sev-value"). The URL
            // constructor catches that message and falls back to the default values without
            // printing a stack trace.
            if(severityList.containsKey(severityVal))
            {
                if(iteration==LEFT)
                {
                    XMLNode child= (XMLNode)searchNodeByUniqueAttribute(rootNode,"ID",name);
                    if(child!=null)
                        child.removeFromParent();
                    add = true;                 
                    System.err.println(NmsUtil.GetString("Duplicate value found in SeverityInfo.conf for --- ")+name+"."+ NmsUtil.GetString("SeverityInfo loads with defalut values")); //No I18N
                    throw new RuntimeException("sev-value"); 
                }

                Object[] severityObjects = (Object[])severityList.get(severityVal);
                if((severityObjects != null) && (severityObjects.length == 3))
                {
                    String severityName = (String)severityObjects[0];
                    XMLNode child = (XMLNode)searchNodeByUniqueAttribute(rootNode,"ID",severityName);//No I18N
                    if(child != null)
                        child.removeFromParent();
                    severityList.remove(severityVal);
                    severityList.put(severityVal, severityObj);
                    add = false;
                    removeSeverityListFromCriticality(severityVal.intValue());
                    System.err.println(NmsUtil.GetString("Duplicate value found in SeverityInfo.conf for --- ")+severityName+"."+ NmsUtil.GetString("SeverityInfo loads with default values")); //No I18N
                    throw new RuntimeException("sev-value");
                }
            }
            else
            {
                // For a name not yet in the list, getValue returns specialPurposeSeverity, so this
                // is the normal insert path. Any other result means the name is already registered
                // under a different value.
                int severityFor = getValue(name);
                if(severityFor == specialPurposeSeverity)
                    severityList.put(severityVal, severityObj);
                else
                {
                    if(iteration==LEFT)
                    {
                        SeverityNode child=searchNodeByUniqueAttribute(rootNode,"SEV-VALUE",String.valueOf(severityVal.intValue()));
                        if(child!=null)
                            child.removeFromParent();
                        add =true;
                        System.err.println(NmsUtil.GetString("Duplicate name found in SeverityInfo.conf for severity value --- ")+severityVal+"."+ NmsUtil.GetString("SeverityInfo loads with default Values")); //No I18N
                        throw new RuntimeException("sev-value"); 
                    }
                    else
                    {
                        SeverityNode child=searchNodeByUniqueAttribute(rootNode,"SEV-VALUE",String.valueOf(severityFor));
                        if(child!=null)
                            child.removeFromParent();
                        severityList.remove(new Integer(severityFor));
                        add=false;
                        removeSeverityListFromCriticality(severityFor);
                        severityList.put(severityVal, severityObj); 
                        System.err.println(NmsUtil.GetString("Duplicate name found in SeverityInfo.conf for severity value --- ")+severityFor); //No i18n
                        throw new RuntimeException("sev-value");
                    }
                }
            }
        }

        boolean criticality = true;
        if((noCriticality != null) && (noCriticality.equalsIgnoreCase("true")))
            criticality = false;

        if( (criticality) && (add))
        {
            // Until OrderTheSeverityList runs, entries are {Integer value, Double position} pairs.
            // Afterwards the vector holds only the Integer values. getSeverity, isNoCriticality
            // and getDirectionOfHighestSeverity rely on that later shape.
            Object tempSeverityObj[] = new Object[2];
            tempSeverityObj[0] = severityVal;
            tempSeverityObj[1] = value;
            severityListByCriticality.addElement(tempSeverityObj);
        }
    }


    /**
     * Remove the severity node from severityListbyCriticality.
     * This is needed while overriding the severity node.
     * @param severityValue int.
     */
    private void removeSeverityListFromCriticality(int severityValue)
    {
        if(severityListByCriticality == null)
            return;

        for(int i=0;i<severityListByCriticality.size();i++)
        {
            Object[] severityObj = (Object[])severityListByCriticality.elementAt(i);
            if((severityObj == null) || (severityObj.length != 2))
                continue;
            int match = ((Integer)severityObj[0]).intValue();
            if(match == severityValue)
                severityListByCriticality.removeElementAt(i);
        }
    }



    /**
     * Order the severity values according to the order mentioned in the Severityinfo.conf file.
     */
    private void OrderTheSeverityList()
    {
        Object severityObj[];
        Vector negValues = new Vector();
        Vector posValues = new Vector();
        Vector clearValues = new Vector();
        double val;
        for(int i=0;i<severityListByCriticality.size();i++)
        {
            severityObj = (Object[])severityListByCriticality.elementAt(i);
            val = ((Double)severityObj[1]).doubleValue();
            if(val < 0)
                negValues.addElement(severityObj);
            else if (val > 0)
                posValues.addElement(severityObj);
            else
                clearValues.addElement(severityObj);
        }

        // Type 1 puts LEFT values in order of decreasing magnitude, so the farthest-from-clear
        // comes first. Type 0 puts RIGHT values in order of increasing magnitude, so the list
        // grows more critical toward its right end.
        Vector negSortedNames = getSortedList(negValues,1);
        Vector posSortedNames = getSortedList(posValues,0);

        // The rebuilt list runs from the most critical LEFT severity, through the zero-positioned
        // entries, to the most critical RIGHT severity. Only Integer values are stored from here
        // on.
        severityListByCriticality = new Vector();
        for(int i=0;i<negSortedNames.size();i++)
        {
            severityListByCriticality.addElement(negSortedNames.elementAt(i));
        }
        // clearIndexLeft is the index of the first zero-positioned entry, which equals the number
        // of LEFT entries.
        clearIndexLeft = severityListByCriticality.size();

        for(int i=0;i<clearValues.size();i++)
        {
            severityListByCriticality.addElement(((Object[])(clearValues.elementAt(i)))[0]);
        }

        // clearIndexRight is the index of the last zero-positioned entry. When there are none, it
        // ends up as clearIndexLeft - 1.
        clearIndexRight = severityListByCriticality.size()-1;
        for(int i=0;i<posSortedNames.size();i++)
        {
            severityListByCriticality.addElement(posSortedNames.elementAt(i));
        }
    }
    /**
     * Does a pairwise swap sort in place on |position|: type 0 gives ascending order and type 1
     * descending. It returns only the first element of each pair. Equal magnitudes keep no
     * guaranteed order. A null input gives null.
     */
    private Vector getSortedList(Vector vector, int type)
    {
        if(vector == null)
            return null;
        Object tempObj[];
        for(int i=0;i<vector.size()-1;i++)
        {
            for(int j=i+1 ;j<vector.size();j++)
            {
                Object[] first = (Object[])vector.elementAt(i);
                Object[] second = (Object[])vector.elementAt(j);
                boolean swap = false;
                if((type == 0) /*Ascending*/ && (Math.abs(((Double)first[1]).doubleValue()) > Math.abs(((Double)second[1]).doubleValue())) )
                {
                    swap = true;
                }
                else if((type == 1) /*Descending*/ && (Math.abs(((Double)first[1]).doubleValue()) < Math.abs(((Double)second[1]).doubleValue())) )
                {
                    swap = true;
                }

                if(swap)
                {
                    tempObj = first;
                    vector.setElementAt(second,i);
                    vector.setElementAt(tempObj,j);
                }
            }
        }
        Vector returnVector = new Vector();
        for(int i=0;i<vector.size();i++)
            returnVector.addElement(((Object[])vector.elementAt(i))[0]);
        return returnVector;
    }
    /**
     * Extract color value.
     * @param color java.lang.String.
     * @throw ArrayIndexOutOfBoundsException if the color value contains more than 3 values.
     */
    private int[] getColorValues(String color) throws ArrayIndexOutOfBoundsException
    {
        // Colours are written as "R-G-B", for example "255-200-0". Missing components stay 0, and
        // a non-numeric token stops the parse. A fourth token throws
        // ArrayIndexOutOfBoundsException.
        StringTokenizer st = new StringTokenizer(color,"-");
        int[] rgb=new int[3];
        int k=0;
        while(st.hasMoreTokens())
        {
           try
           {
                rgb[k++]=Integer.parseInt(st.nextToken());      
           }
           catch(NumberFormatException e)
           {
             break;
           }     
        }
        return rgb;
    }

    private Color getColor(int color[])
    {
        if((color == null) || (color.length != 3))
            return null;
        // java.awt.Color rejects components outside 0 to 255 with IllegalArgumentException.
        return new Color(color[0],color[1],color[2]);
    }

    /**** Private Methods for RMI ****/

    private static void lookupForSeverityInfo(String host,int port)
    {
        SeverityAPI api=null;
        try
        {
            api = (SeverityAPI)Naming.lookup("//"+host+":"+port+"/"+"SeverityAPI"); //No i18n
            if(api != null)
            {
                severityInfo = api.getInstance();
            }
        }
        catch (Exception e)
        {
           System.err.println(NmsUtil.GetString("Error in getting SeverityAPI in SeverityInfo ")+e);
           // Lookup failures are rethrown unchecked, carrying only the original message.
           throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Finds the SeverityNode whose search attribute is equal to attribValue.
     * This method performs the recursive search.
     * @param node SeverityNode.
     * @param searchAttr java.lang.String.
     * @return SeverityNode.
     */
    private SeverityNode searchNodeByUniqueAttribute(SeverityNode node, String searchAttr, String attrValue)
    {
        // Text and comment nodes are never matched or descended into. Attribute matching ignores
        // case.
        if((node.getNodeType() == XMLNode.COMMENT) || (node.getNodeType()==XMLNode.TEXT)) return null;

        String value = (String)node.getAttribute(searchAttr);
        if((value != null) && (value.equalsIgnoreCase(attrValue)))
            return node;
        if (node.children() != null)
        {
            Enumeration children = node.children();
            SeverityNode result = null;
            while (children.hasMoreElements()) {
                result = searchNodeByUniqueAttribute((SeverityNode) children.nextElement(),searchAttr,attrValue);
                if (result != null)
                    return result;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the default severity values
     */
    private InputStream getDefaultSeverityValues()
    {
        // These built-in values are used whenever no usable configuration is loaded. Clear sits
        // after the four critical levels, so they are all LEFT severities.
        String defaultSeverity = " <SEVERITY-DATA> "+   //No i18n

                                 "\n <SEVERITY ID=\"Critical\""+  //No i18n
                                 "\n SEV-COLOR=\"255-0-0\""+ //No i18n
                                 "\n SEV-VALUE=\"1\">"+ //No i18n
                                 "\n </SEVERITY> "+ //No i18n
                                 "\n\n <SEVERITY ID=\"Major\""+ //No i18n
                                 "\n SEV-COLOR=\"255-200-0\""+ //No i18n
                                 "\n SEV-VALUE=\"2\">"+ //No i18n
                                 "\n </SEVERITY> "+ //No i18n
                                 "\n\n <SEVERITY ID=\"Minor\""+ //No i18n
                                 "\n SEV-COLOR=\"255-255-0\""+ //No i18n
                                 "\n SEV-VALUE=\"3\">"+ //No i18n
                                 "\n </SEVERITY> "+ //No i18n
                                 "\n\n <SEVERITY ID=\"Warning\""+ //No i18n
                                 "\n SEV-COLOR=\"0-255-255\""+ //No i18n
                                 "\n SEV-VALUE=\"4\">"+ //No i18n
                                 "\n </SEVERITY> "+ //No i18n
                                 "\n\n <SEVERITY ID=\"clear\""+ //No i18n
                                 "\n  SEV-COLOR=\"51-255-51\""+ //No i18n
                                 "\n SEV-VALUE=\"5\">"+ //No i18n
                                 "\n </SEVERITY> " + //No i18n
                                 "\n\n <SEVERITY ID=\"info\""+  //No i18n
                                 "\n SEV-COLOR=\"255-255-255\"" + //No i18n
                                 "\n NO-CRITICALITY=\"true\""+  //No i18n
                                 "\n SEV-VALUE=\"6\">"+  //No i18n
                                 "\n </SEVERITY> "+  //No i18n
                                 "\n\n <SEVERITY ID=\"unknown\""+ //No i18n
                                 "\n SEV-COLOR=\"128-128-128\""+ //No i18n
                                 "\n NO-CRITICALITY=\"true\""+ //No i18n
                                 "\n SEV-VALUE=\"7\">"+ //No i18n
                                 "\n </SEVERITY> "+ //No i18n
                                 "\n\n </SEVERITY-DATA> ";//No i18n


        return new ByteArrayInputStream(defaultSeverity.getBytes());
    }

    /**
     * Returns the names that have criticality, most critical first, followed by no-criticality
     * names in input order. If an exception occurs, the input list is returned unsorted.
     */
    private Vector sortIntoSeverityOrder(Vector severityNameList)
    {
        Vector nonCriticalityVector=new Vector();
        if(severityNameList!=null && severityNameList.size()>0)
        {
                try
                {
                    String severityName[]=new String[severityNameList.size()];

                    int severityValue[]=new int[severityNameList.size()];                            
                    int count=0;
                    for(int i=0;i<severityNameList.size();i++)
                    {
                        String name=(String)severityNameList.elementAt(i);                            
                        if(isNoCriticality(getValue(name)))
                            nonCriticalityVector.addElement(name);
                        else
                        {
                            severityName[count]=name;                                
                            severityValue[count++]=getValue(name);
                        }
                    }
                 
                    for(int i=0;i<count;i++)
                    {
                       for(int j=i+1;j<count;j++)
                       {
                          if(compare(severityValue[i],severityValue[j])<0)
                          {
                                 int tempValue=severityValue[i];
                                 String tempName=severityName[i];
                                 severityValue[i]=severityValue[j];
                                 severityName[i]=severityName[j];
                                 severityValue[j]=tempValue;
                                 severityName[j]=tempName;    
                          }       
                      }                            
                    }   
                    severityNameList=new Vector();
                    for(int i=0;i<count;i++)
                          severityNameList.addElement(severityName[i]);
                    for(int i=0;i<nonCriticalityVector.size();i++)
                        severityNameList.addElement((String)nonCriticalityVector.elementAt(i));                         
                }
                catch(Exception e)
                {
                    System.err.println(NmsUtil.GetString("Exception while arranging severity names according to criticality ")+e);//No I18N                   
                }
        }
        return severityNameList;
    }

    public static SeverityInfo getInstanceFromHost(String host, int port, String protocol, AuthTicket authTkt) throws Exception
    {

       // Unlike the two-argument variant, this path has no default fallback. It returns null when
       // the API lookup yields null.
       if(severityInfo == null)
       {
          RMIAccessAPI api = (RMIAccessAPI)NmsUtil.lookupObjectInRegistry(host, port, "RMIAccessAPI");
          SeverityAPI sevAPI = (SeverityAPI)api.getAPI(protocol,authTkt,"SeverityAPI");

          if(sevAPI != null)
          {
              severityInfo = sevAPI.getInstance();
          }
       }
       return severityInfo;

    }
}
