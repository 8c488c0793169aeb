package com.adventnet.nms.netwatch;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.SeedParser;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* The SeedReader reads entries from the Seed File which drives
* the discovery mechanism of the netdisc application.
*/
public class SeedReader {

	/**
	 * Parser over the XML seed file. getData(Vector, SeedParser) reads tag attributes through the
	 * instance it is given, dumpSeedInfo() hands this one the rebuilt tree through its rootNode
	 * field, and the constructor's finally block replaces it with a fresh parser on seedFile, so
	 * after construction it is set whichever format was read.
	 */
	SeedParser sp = null;
	/**
	 * Comment nodes found directly under the XML root, kept in file order so createXmlTree can
	 * write the same comments back. It stays empty for the line-based format, and then a standard
	 * comment text is generated instead.
	 */
	Vector commentNodeVect = new Vector();

	/**
	* Indicates whether discovery should be done.
	*/

	boolean discover=true;

        /**
        * Indicates whether the domain name has to be appended with ip-address
        */
        boolean appendDomainName = false;

        /**
         * Indicates whether SNMP discovery has to be enabled.
         */
        public boolean snmp_discovery = true;

        /**
         * Indicates whether ping discovery has to be enabled.
         */
        public boolean icmp_discovery = true;

        /**
	* Indicates whether local net discovery has to be done.
	*/

	static boolean discoverLocalNet = false;

        /**
         * Domain names keyed by network id, appended to the IP addresses
         * of that network.
         */
        protected Hashtable domainNames = new Hashtable(5);

	/*
	 * list of networks to be included in discovery
	 */
	Vector inNets = new Vector(5);

	/*
	 * list of netmasks to be included in discovery. one-to-one
	 * mapping between elements of this list and elements of inNets
	 */
	Vector netmasks = new Vector(5);

	/*
	 * Nodes specified in the TO_DISCOVERIP tag
	 */
	public Vector inNodes = new Vector(5);
	/**
	 * Netmask for each entry of inNodes at the same index; the two vectors are appended together,
	 * and createXmlTree walks them in step with a shared counter, so they must keep the same
	 * length and order.
	 */
	public Vector nodemasks = new Vector(5);

	/**
	 * Stores the Snmp Agent Community per IP per Net.
	 * Similar in structure with snmpport.
	 * key:		NetworkId (net)
	 * value:	InnerHashtable
	 * 		key:	NodeId (IP)
	 *      	value:	CommunityString (String)
	 */

	public Hashtable netCommuns = new Hashtable(5);

	/**
	 * Networks excluded from discovery. outNetMasks holds the matching mask at the same index, or
	 * null when the entry gave none, in which case createXmlTree leaves the NETMASK attribute off.
	 * No duplicate check is made when entries are added.
	 */
	Vector outNets = new Vector(5);
	Vector outNetMasks = new Vector(5);
	/**
	 * Excluded single nodes, paired by index with outNodeMasks exactly as outNets is paired with
	 * outNetMasks; a null mask is allowed here too.
	 */
	Vector outNodes = new Vector(5);
	Vector outNodeMasks = new Vector(5);

	/**
	 * Read communities in order. initSeedFileDefault seeds it with public; a READ_COMMUNITY
	 * attribute in the XML DISCOVERY tag replaces the whole list, while READ_COMMUNITY lines in
	 * the text format append to it, so text input keeps public as the first entry.
	 */
	public Vector readComm = new Vector(5); /* read community */
	/**
	 * Write communities. Neither format clears it before adding and initSeedFileDefault leaves it
	 * alone, so it starts empty for each instance and every WRITE_COMMUNITY value found is
	 * appended.
	 */
	public Vector writeComm= new Vector(5); /* write community */

	/**
	 * Allow criteria as criterion name mapped to a space-separated string of values. A name that
	 * appears again gets its new values appended after the old ones instead of replacing them, in
	 * both input formats.
	 */
	Hashtable inFilter  = new Hashtable(5);
	/**
	 * Disallow criteria, with the same name-to-joined-values layout and the same append rule as
	 * inFilter.
	 */
	Hashtable outFilter = new Hashtable(5);

	/**
	 * Static address ranges per network id: each value is a Vector of start addresses, and
	 * high_val holds the matching end addresses at the same positions. DHCP ranges are kept apart
	 * in dhcpLow and dhcpHigh.
	 */
	Hashtable low_val = new Hashtable(5);
	/**
	 * End addresses paired by position with low_val; the parsers add to both tables in the same
	 * step, so the two vectors for a network have equal length.
	 */
	Hashtable high_val = new Hashtable(5);

        /**
         * Keyed by the network address that WatchUtil.getNetAddr derives from a TO_DISCOVERIP node
         * and its mask, valued with the DISCOVER_PARENTNET text of that node. Once a network holds
         * true, in any case, later nodes of that network cannot change it.
         */
        public Hashtable discoverParentNet = new Hashtable();

        /*
         * DHCP Ranges and their corresponding low values 
         * -- one to many mapping
         * key : netToDiscover
         * values : vector of DhcpLowValues
         */
        Hashtable dhcpLow = new Hashtable(5);
        /**
         * End addresses of DHCP ranges, paired by position with the start addresses in dhcpLow for
         * the same network id.
         */
        Hashtable dhcpHigh = new Hashtable(5);

	/*
	 * poll interval
	 */
	int poll_int = 300;

	/*
	 * discovery interval
	 */

	int disc_int = 1;

	/*
	 * rediscovery interval in seconds
	 */

	int re_disc_int = 24*60*60;

	/**
	 * Rediscovery schedule strings, kept verbatim from the seed file and written back unchanged.
	 * Only monthDays is validated, and the XML parser resets it to -1 when any dash-separated part
	 * is not an integer.
	 */
	String hours = "17,9";
	String weekDays = "MON,TUE";
	String monthDays = "-1";

	/**
	 * SNMP timeout. A parsed value is also copied into the shared NmsUtil.SNMP_TIMEOUT, and an
	 * unparsable one becomes 5 there and here rather than the initial 2.
	 */
	int snmp_timeout = 2;

	int snmp_retries = 0;

        int ping_retries= 0;

	/**
	 * initSeedFileDefault, which the constructor calls first, overrides this to true, so true is
	 * the effective value when the seed file has no REDISCOVER_ALREADY_DISCOVERED setting.
	 */
	boolean rediscoverAlreadyDiscovered = false;

	/*
	 * Stores the SNMP Agent Ports on each ip.
	 * Thus on a net, each node can be running the SNMP
	 * agent on a different/same port
	 *
	 * key: 	NetworkId(String - net)
	 * value: 	InnerHashtable
	 * key: 	NodeId (String - ip address)
	 * value: 	SnmpAgentPort (String)
	 */

	public Hashtable snmpport = new Hashtable(5);

  /**
   * Stores the SNMPV3 Agent UserName on each ip. 
   *
   * key:   NetworkId(String - net)
   * value:   InnerHashtable
   * key:   NodeId (String - ip address)
   * value:   Agent UserNames (String)
   */

  Hashtable snmpUserName = new Hashtable(5);

  /**
   * Stores the SNMPV3 Agent ContextName on each ip. 
   *
   * key:   NetworkId(String - net)
   * value:   InnerHashtable
   * key:   NodeId (String - ip address)
   * value:   Agent ContextNames (String)
   */

  Hashtable snmpContextName = new Hashtable(5);

  /**
   * Stores the SNMPV3 Agent Version on each ip. 
   *
   * key:   NetworkId(String - net)
   * value:   InnerHashtable
   * key:   NodeId (String - ip address)
   * value:   Agent Version (String)
   */

  Hashtable snmpVersion = new Hashtable(5);

  /**
   * SNMP_PORTS of the DISCOVERY tag expanded into Integer ports, ranges included. It is null until
   * getSnmpPortsForNodes first runs, and createXmlTree writes SNMP_PORTS only when it is non-null.
   */
  Vector snmpPortsOnNodes = null;
  /**
   * SNMPV3_USERNAMES split on commas; created on first use by getSnmpUserNamesVector and joined
   * back with commas when the file is written.
   */
  Vector snmpUserNamesVector =  null;
  /**
   * Context name shared by the whole DISCOVERY tag; while it is null no SNMPV3_CONTEXTNAME
   * attribute is written.
   */
  String snmpCommonContextName = null;

//Native Ping Details
  int icmp_timeout = 2;
  /**
   * Native ping settings, filled by getNativePingData. Each one falls back to the same value it is
   * initialised with here when its text is missing or not an integer.
   */
  int icmp_retries= 2;
  int icmp_sweep_packets= 10;
  int icmp_sweep_sleep_interval= 2;
  int icmp_debug_level= 1;
  
  /**
   * Ping sweep switch. Only the text true, in any case, turns it on, and an XML NATIVE_PING tag
   * without PING_SWEEP sets it to false.
   */
  boolean pingSweep = false;

  /**
   * Set once an INITIAL_PARAMETERS tag is read. createXmlTree writes that tag back only when this
   * is true, so text-format input never produces one.
   */
  boolean initial_parameters_present;

  /**
   * Values from INITIAL_PARAMETERS, parsed like their DISCOVERY counterparts. A missing attribute
   * keeps the initial value and an unparsable one resets to it; re_disc_int_start is in seconds,
   * 86400 being 24 hours.
   */
  int disc_int_start = 1;

  int re_disc_int_start = 86400;

  int ping_retries_start = 0;

  int snmp_timeout_start = 2;

  int snmp_retries_start = 0;

  int icmp_timeout_start = 2;

  int icmp_retries_start = 2;

  /**
   * ENABLE_LOG flag. initSeedFileDefault sets it to true, so an absent attribute means logging on.
   */
  boolean enableLog = false;

  boolean enable_snmpv3 = false;
  /**
   * Per-range SNMP settings for TO_DISCOVER nets that give START_IP and END_IP, keyed by network
   * id. Each value is a Vector with one element per range: static ranges first in file order, then
   * DHCP ranges. Index i therefore matches static range i in low_val, and DHCP range j sits at the
   * static count plus j. Missing attributes are stored as empty strings or empty Vectors so that
   * every range keeps its slot.
   */
  Hashtable netRangeSnmpVersions = new Hashtable(5);
  Hashtable netRangeUserNames = new Hashtable(5);
  Hashtable netRangeContextNames = new Hashtable(5);
  Hashtable netRangeSnmpPorts = new Hashtable(5);
  Hashtable netRangeSnmpCommunities = new Hashtable(5);

  /**
   * Per-network SNMP settings for TO_DISCOVER nets without a range, keyed by network id and set
   * only for attributes that are present. A later entry for the same network overwrites an earlier
   * one. User names, ports and communities are stored as token Vectors, while version and context
   * name are plain strings.
   */
  Hashtable netSnmpVersions = new Hashtable(5);
  Hashtable netUserNames = new Hashtable(5);
  Hashtable netContextNames = new Hashtable(5);
  Hashtable netSnmpPorts = new Hashtable(5);
  Hashtable netSnmpCommunities = new Hashtable(5);

  /**
   * List of IPV6 addresses.
   *
   */

  public Vector IPV6MulticastAddresses = new Vector();
  /**
   * IPv6 targets from TO_DISCOVERIPV6 in file order, unicast here and multicast just above.
   * Entries are not deduplicated, and an element without an ADDRESS attribute adds null.
   */
  public Vector IPV6UnicastAddresses = new Vector();

  /**
   * Parses seedFile and then writes the result back. Because initSeedFileDefault runs first, any
   * setting the file leaves out keeps its default, and a failure part way through keeps whatever
   * was parsed before it.
   */
  public SeedReader(String seedFile)
  {
    sp = null;
    BufferedReader br = null;
    String tmpString = null;
    StringBuffer seedBuf = new StringBuffer();
    String line;

	  initSeedFileDefault();

    try
    {
      // CommonUtil.openFile supplies the stream. mark(100) records the start of the file so that a
      // non-XML file can be re-read from its first line after the format peek below.
      br = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(seedFile))));
      br.mark(100);
      tmpString = br.readLine();
      // A file with no lines leaves tmpString null, so startsWith below throws
      // NullPointerException; the matching handler then copies the file to conf/backup and logs a
      // format error.
      if(tmpString != null)
        tmpString = tmpString.trim();
      // A first line beginning with <?, an XML declaration, selects the XML parser; anything else
      // is treated as the one-entry-per-line text format.
      if(tmpString.startsWith("<?"))
      {
        // The reader is needed only for the peek. SeedParser and XMLDataReader are given the path
        // instead of this stream.
        br.close();
        sp = new SeedParser(seedFile);
        XMLDataReader reader = new XMLDataReader(seedFile, false, true);
        XMLNode rootNode = reader.getRootNode();
        if(rootNode != null){
          // Only the root's direct children are scanned here, to keep its comments and to note
          // whether DISCOVERY and NATIVE_PING exist. The setting values themselves are read later
          // through sp.
          Enumeration children = rootNode.getChildNodes().elements();
          String nodeName = null;
          XMLNode child = null;
	  boolean discoveryPresent = false;
	  boolean pingPresent = false;
          while(children.hasMoreElements())
          {
            child = (XMLNode)children.nextElement();
	    // Comment nodes are saved so that createXmlTree can reproduce them when the file is
	    // rewritten.
	    if(child.getNodeType() == XMLNode.COMMENT)
		    commentNodeVect.addElement(child);
            
	    nodeName = child.getNodeName();
            if(nodeName == null)
              continue;
            if(nodeName.equals("DISCOVERY"))
	            discoveryPresent=true;
	    else if(nodeName.equals("NATIVE_PING"))
	            pingPresent=true;
           
	    }
            // A missing DISCOVERY or NATIVE_PING tag is reported but not fatal: the defaults
            // already set by initSeedFileDefault stand, and createXmlTree writes both tags out in
            // full.
            if(!discoveryPresent) {
		NmsLogMgr.TOPOUSER.log(NmsUtil.GetString
		("DISCOVERY Tag not present in Seed file.Initializing default parameters "),
		2);
		DiscoveryAPI.println(
		NmsUtil.GetString("DISCOVERY tag not present in Seed file. "));
	    }
            if(!pingPresent) {
		NmsLogMgr.TOPOUSER.log(NmsUtil.GetString
		("NATIVE_PING Tag not present in Seed file.Initializing default parameters "),
		2);
		DiscoveryAPI.println(
		NmsUtil.GetString("NATIVE_PING tag not present in Seed file. "));
	    }
            // The SEED children are passed by name in file order. Order matters: DISCOVERY sets
            // appendDomainName, which the TO_DISCOVER and DOMAIN_NAMES handlers consult when they
            // run, so domain names in tags placed before DISCOVERY are dropped.
            getData(sp.getChildNodeList("SEED"), sp);
          }
          else
          {
            // Taking a backup of the unreadable seed file.
            backupSeedFile(seedFile);
            // Nothing is parsed in this case, yet the finally block still writes conf/seed.file
            // from the default settings.
            DiscoveryAPI.println(NmsUtil.GetString(
                "Error Reading from Seed file ! File Empty or XML format error"));
          }
        }
        else
        {
          // Back to the mark so that the first line, already consumed by the peek, is parsed like
          // all the others.
          br.reset();
          while((line = br.readLine()) != null)
          {
            // Blank lines and lines whose first character is # are skipped. The # test uses the
            // untrimmed line, so a # after leading spaces does not make a comment.
            if(line.trim().equals("") || line.startsWith("#"))
              continue;
            // Each line is parsed on its own. The boolean result is not used here, since
            // entryError has already logged any rejected line.
            getData(line);
          }
          br.close();
          // The text-format original is copied to conf/backup before dumpSeedInfo writes the XML
          // form to conf/seed.file.
          PureServerUtils.backupFile(new File(seedFile),
                                     new File(new StringBuffer().append(PureUtils.
            rootDir).append("conf/backup").toString()));
          // dumpSeedInfo also runs in the finally block, so on this path conf/seed.file is written
          // a second time.
          dumpSeedInfo();
        }
      }
      catch(IOException ie)
      {
        // Read failures are only logged, with no backup on this path; the finally block still
        // writes the defaults or whatever was parsed before the failure.
        NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString(
            "Seed File I/O Error: ")).append(seedFile).append(": ").append(ie).
                               toString(), 2);
      }
      catch(NullPointerException npe)
      {
	// Reached for an empty file, among other cases. The file is copied to conf/backup before the
	// finally block rewrites the seed file.
	PureServerUtils.backupFile(new File(seedFile), new File(new StringBuffer().append(PureUtils.rootDir).append("conf/backup").toString()));
        NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString(
            "Seed File Format Error: ")).append(seedFile).append(": ").append(
                               npe).toString(), 2);
	npe.printStackTrace();
      }
      catch(Exception e)
      {
        // Any other exception, such as a NumberFormatException from a non-numeric SNMPAGENTPORTS
        // value or a NoSuchElementException from a short nativeping line, ends parsing here; the
        // file is backed up and the settings parsed so far are kept.
        backupSeedFile(seedFile);
        NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString(
            "Seed File Format Error: ")).append(seedFile).append(": ").append(
                               e).toString(), 2);
      }
      finally
      {
        // Runs on every path, so conf/seed.file is regenerated from the in-memory settings even
        // after an error. A new SeedParser over seedFile is then built, so sp refers to a parser
        // on that path afterwards.
        dumpSeedInfo();
	sp = new SeedParser(seedFile);
      }

  }

/*
 * Backs up the seed file to conf/backup.
 */

private void backupSeedFile(String seedFile){
	// Copies seedFile into the conf/backup directory under PureUtils.rootDir; used on the failure
	// paths before the seed file is regenerated.
	PureServerUtils.backupFile(new File(seedFile),
    new File(new StringBuffer().append(PureUtils.
      rootDir).append("conf/backup").toString()));
}

    /**
     * Returns the live table rather than a copy, so changes made by a caller are seen by
     * createXmlTree.
     */
    public Hashtable getDomainNames(){
        return domainNames;
    }

    /**
     * A null table is ignored and the current one kept; otherwise the given table is used as is,
     * and later writes go into it.
     */
    public void setDomainNames(Hashtable domainNameTable){
        if(domainNameTable !=null){
            this.domainNames = domainNameTable;
        }
    }

  /**
   * Merges replacement child elements into the seed file at seedFile and writes it back. The new
   * tree starts with a freshly generated comment, followed by each child of the existing root in
   * order, old comments included. If newChildNodes is null the method returns before anything is
   * written. Otherwise children named like the first new node are removed and every new node is
   * appended at the end; for example, passing one TO_DISCOVER element swaps out the old
   * TO_DISCOVER section. A file with no root element makes rootNode null, and the first call on it
   * throws NullPointerException.
   */
  public static void dumpSeedInfo(Vector newChildNodes,String seedFile){
	XMLDataReader reader = new XMLDataReader(seedFile, false, true);
        XMLNode rootNode = reader.getRootNode();
	XMLNode dumpSeedNode = new XMLNode();

	dumpSeedNode.setNodeName(rootNode.getNodeName());
	dumpSeedNode.setNodeType(XMLNode.ELEMENT);
	String comment = getComment();
	XMLNode commentNode = new XMLNode();
	commentNode.setNodeValue(comment);
	commentNode.setNodeType(XMLNode.COMMENT);
	dumpSeedNode.addChildNode(commentNode);
	XMLNode child = null;
	Vector childrenNodes = rootNode.getChildNodes();
	if(childrenNodes != null && childrenNodes.size() > 0)
	{
		for(int i = 0;i < childrenNodes.size(); i++)
		{
			child = (XMLNode) childrenNodes.elementAt(i);
			dumpSeedNode.addChildNode(child);
		}
	}

	if(newChildNodes == null) 
		return;

	for(int i = 0;i < newChildNodes.size();i++) {
	      child = (XMLNode)newChildNodes.elementAt(i);
	      if(child.getNodeName() != null) {
		      // Only the first new node's name drives the removal, so later new nodes with other
		      // names are appended next to any existing sections of the same name.
		      if(i == 0) {
			      dumpSeedNode = deleteNodeOfName(dumpSeedNode,child.getNodeName());
				    
		      }
	      }
	      dumpSeedNode.addChildNode(child);
	}
	// Constructing the writer is the only write step; the DTD name is passed along with the tree.
	XMLDataWriter writer = new XMLDataWriter(seedFile,dumpSeedNode,"seed.file.dtd");
  }

  /**
   * Removes children of tree whose name equals nodeName, skipping unnamed nodes such as comments,
   * and returns the same tree object it was given.
   */
  private static XMLNode deleteNodeOfName(XMLNode tree, String nodeName) {
  Vector children = tree.getChildNodes();
  if(children == null || children.size() == 0) 
	return tree;
  for(int i=0;i<children.size();i++) {
	XMLNode child = (XMLNode)children.elementAt(i);
	if(child.getNodeName() == null) continue;
	if(child.getNodeName().equals(nodeName)) tree.deleteChildNode(child);
  }
  return tree;
 
 }

  /**
   * Rebuilds the XML tree from the current fields and writes it to conf/seed.file under
   * PureUtils.rootDir, whichever file was read. The tree is also placed in sp.rootNode, so the
   * parser holds the same tree that was written.
   */
  void dumpSeedInfo()
  {
    String fileName = new StringBuffer().append(PureUtils.
                          rootDir).append("conf/seed.file").toString();
    String dtdFileName = "seed.file.dtd";

    XMLNode rootNode = createXmlTree();
    if(sp != null)
	    sp.rootNode = rootNode;

    XMLDataWriter writer = new XMLDataWriter(fileName,rootNode,dtdFileName);
  }

  /**
   * Reads the configuration from the XML seed file. Always returns true.
   */

  private boolean getData(Vector ch, SeedParser sp)
  {
    /* SeedFile data may contain duplicate values for the list tags,
       so get data only from the first one of each */
    boolean toDiscoParsed = true;
    // Each flag starts true and is cleared by the first tag of its kind. DOMAIN_NAMES,
    // TO_DISCOVERIPV6 and the DISCOVERY, NATIVE_PING and INITIAL_PARAMETERS tags have no such
    // guard.
    boolean allowParsed = true;
    boolean disallowParsed = true;
    boolean notToDiscoParsed = true;
    boolean toDiscoIPParsed = true;
    boolean noToDiscoIPParsed = true;
    // ch holds the names of the SEED children as strings, not nodes; each name is then used to
    // fetch that tag's attributes from sp.
    Enumeration ce = ch.elements();
    String childName ;
    while(ce.hasMoreElements())
    {
      childName = (String)ce.nextElement();
      if(childName == null || childName.equals(""))
        continue;

      else if(childName.equals("DISCOVERY"))
      {
        // Boolean.valueOf gives true only for the text true in any case, so values such as yes or
        // 1 turn a flag off. It never throws, and an absent attribute, read as null, leaves the
        // field unchanged.
        Properties the_tag = sp.getPropertiesOfNode(childName);
        String str = null;
        str = the_tag.getProperty("DISCOVER");
        try
        { if(str != null) discover = Boolean.valueOf(str).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        { discover = true;
        }

        str = the_tag.getProperty("APPEND_DOMAIN_NAME");
        try
        {
            if(str != null) appendDomainName = Boolean.valueOf(str).booleanValue();
        }
        catch (Exception nfe)
        {
            appendDomainName = false;
        }

        // discoverLocalNet is static, so this setting is shared by every SeedReader instance.
        str = the_tag.getProperty("DISCOVER_LOCALNET");
        try
        { if(str != null) discoverLocalNet = Boolean.valueOf(str).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        { discoverLocalNet = false;
        }

        str = the_tag.getProperty("ENABLE_SNMP_DISCOVERY");
        try
        { 
            if(str != null) snmp_discovery =
                    Boolean.valueOf(str).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        { 
            snmp_discovery = true;
        }

        str = the_tag.getProperty("ENABLE_ICMP_DISCOVERY");
        try
        {
            if(str != null) icmp_discovery =
                    Boolean.valueOf(str).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        {
            icmp_discovery = true;
        }

        str = the_tag.getProperty("DISCOVERY_INTERVAL");
        try
        {
          if(str != null)
          {
            // Negative and unparsable values both become 10, not the initial value of 1 set by
            // initSeedFileDefault.
            disc_int=Integer.parseInt(str);
            if(disc_int < 0)
              disc_int = 10;
          }
        }
        catch (java.lang.NumberFormatException nfe)
        {
          disc_int=10;
        }
        str=null;

        str = the_tag.getProperty("REDISCOVER_INTERVAL");
        try
        {
          if(str != null)
          {
            // Accepts hours, hours:minutes or hours:minutes:seconds and converts them to seconds;
            // for example 2:30 gives 2*3600 + 30*60 + 0 = 9000. Missing parts count as zero,
            // except that a text with no tokens at all keeps hour at 24, giving 86400.
            int hour = 24, min = 0, sec = 0;
            StringTokenizer st = new StringTokenizer(str, ":");

            if(st.hasMoreTokens()) hour = Integer.parseInt(st.nextToken());

            if(st != null && st.hasMoreTokens())
              min = Integer.parseInt(st.nextToken());
            if(st != null && st.hasMoreTokens())
              sec = Integer.parseInt(st.nextToken());

            re_disc_int=hour*60*60+min*60+sec;
            // An hour of -1 forces -1 whatever minutes follow, e.g. -1:30 gives -1 instead of
            // -1800. Any other negative total below -1, such as -2 giving -7200, falls back to
            // 86400 seconds.
            if( hour == -1)
              re_disc_int = -1;
            if(re_disc_int < -1)
              re_disc_int = 24 * 60 * 60;
          }
        }
        catch (java.lang.NumberFormatException nfe)
        {
          re_disc_int= 24*60*60;
        }
        str=null;

        str = the_tag.getProperty("REDISCOVER_ALREADY_DISCOVERED");
        try
        { if(str != null) rediscoverAlreadyDiscovered =
 		Boolean.valueOf(str).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        { rediscoverAlreadyDiscovered = false;
        }
        str=null;

        str = the_tag.getProperty("PING_RETRIES");
        try
        {
          if(str != null)
            ping_retries=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          ping_retries=0;
        }
        str=null;

        str = the_tag.getProperty("SNMP_TIMEOUT");
        try
        {
          if(str != null)
          {
            snmp_timeout=Integer.parseInt(str);
            // The value is copied into the shared NmsUtil.SNMP_TIMEOUT, so code outside this
            // reader sees it too; on an unparsable value both get 5.
            NmsUtil.SNMP_TIMEOUT = snmp_timeout;
          }
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_timeout=5;
          NmsUtil.SNMP_TIMEOUT = snmp_timeout;
        }
        str=null;

        str = the_tag.getProperty("SNMP_RETRIES");
        try
        {
          if(str != null)
            snmp_retries=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_retries=0;
        }
        str=null;
        
	str = the_tag.getProperty("HOUR");
	if(str != null) hours = str;
	str=null;

	str = the_tag.getProperty("DAY_OF_THE_WEEK");
	if(str != null) weekDays = str;
	str = null;

	str = the_tag.getProperty("DAY_OF_THE_MONTH");
	if(str != null) monthDays = str;
	str = null;

	// DAY_OF_THE_MONTH must be * or integers joined by dashes. For example 5-10 passes, while 1,15
	// yields the single token 1,15, fails to parse and turns the whole value into -1. The default
	// -1 splits into the single token 1 and passes.
	if(!monthDays.equals("*"))
	{
		StringTokenizer st = new StringTokenizer(monthDays, "-");
                String token = null;
		while(st.hasMoreTokens())
		{
			token = st.nextToken().trim();
			if(token != null)
			{
				try
				{
					Integer.parseInt(token);
				}
				catch(NumberFormatException nfe)
				{
					/*
					 * Parse error. Setting the monthDays to -1 (will not
					 * rediscover during any days)
					 */
					monthDays = "-1";
					break;
				}
			}
		}
	}



        String readstr = the_tag.getProperty("READ_COMMUNITY");
        String writestr = the_tag.getProperty("WRITE_COMMUNITY");

        StringTokenizer st;

        // An XML READ_COMMUNITY replaces the default public list entirely, splitting on
        // whitespace; WRITE_COMMUNITY below appends to the existing list instead.
        if(readstr != null)
        {
          readComm = new Vector();
          st = new StringTokenizer(readstr," \t\n\r\f");
          while (st.hasMoreTokens())
          {
            readComm.addElement(st.nextToken());
          }
        }

        if(writestr != null)
        {
          st = new StringTokenizer(writestr," \t\n\r\f");
          while (st.hasMoreTokens())
          {
            writeComm.addElement(st.nextToken());
          }
        }

	String snmpports = the_tag.getProperty("SNMP_PORTS");
	// Expanded into snmpPortsOnNodes. Bad tokens are logged and skipped there rather than failing
	// the whole tag.
	if(snmpports != null) getSnmpPortsForNodes(snmpports);

        String enableSnmpv3 = the_tag.getProperty("ENABLE_SNMPV3_DISCOVERY");
        try
        {
            if(enableSnmpv3 != null) enable_snmpv3 = Boolean.valueOf(enableSnmpv3).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        {
            enable_snmpv3 = false;
        }

        String usernames = the_tag.getProperty("SNMPV3_USERNAMES");
	if(usernames != null)
	{
		// Comma-separated names are appended without trimming, so a, b stores a and a second name
		// with a leading space.
		getSnmpUserNamesVector(usernames);
	}

        String contextname = the_tag.getProperty("SNMPV3_CONTEXTNAME");
	if(contextname != null)
	{
		snmpCommonContextName = contextname;
	}

        String tmpstr = the_tag.getProperty("ENABLE_LOG");
        try
        { if(tmpstr != null) enableLog = Boolean.valueOf(tmpstr).booleanValue();
        }
        catch (java.lang.NumberFormatException nfe)
        { enableLog = false;
        }
        tmpstr=null;
      }

     /* Native Ping Tag */

    else if(childName.equals("NATIVE_PING"))
    {
	    Properties tag_np = sp.getPropertiesOfNode(childName);

	    // The local names differ from the attributes they hold; what counts is position.
	    // getNativePingData takes timeout, retries, sweep packets, sleep interval and debug level
	    // in that order, which is the order the attributes are read here.
	    String icmp_retries_string = tag_np.getProperty("ICMP_TIMEOUT");
	    String icmp_sweep_retries_string = tag_np.getProperty("ICMP_RETRIES");
	    String icmp_tOut_string = tag_np.getProperty("ICMP_SWEEP_PACKETS");
	    String icmp_bufsize_string = tag_np.getProperty("ICMP_SWEEP_SLEEP_INTERVAL");
	    String icmp_debugL_string = tag_np.getProperty("ICMP_DEBUG_LEVEL");
            
	    // A missing attribute passes null, and Integer.parseInt(null) throws
	    // NumberFormatException, so each absent value falls back to its default inside
	    // getNativePingData.
	    getNativePingData(icmp_retries_string,icmp_sweep_retries_string,
					    icmp_tOut_string,icmp_bufsize_string,
					    icmp_debugL_string);

	try {
	  // Boolean.valueOf(null) is false, so a NATIVE_PING tag without PING_SWEEP turns sweeping off
	  // instead of keeping an earlier value.
	  pingSweep = Boolean.valueOf(tag_np.getProperty("PING_SWEEP")).booleanValue();
	}catch(Exception e) {
	  entryError("PING_SWEEP=\"" + tag_np.getProperty("PING_SWEEP") + "\"");
	}
    }

    else if(childName.equals("INITIAL_PARAMETERS"))
    {
	    // Marks the tag as present so that createXmlTree writes INITIAL_PARAMETERS back. Its
	    // values go only to the *_start fields and leave the DISCOVERY settings alone.
	    initial_parameters_present = true;
	Properties the_tag = sp.getPropertiesOfNode(childName);
        String str = null;

        str = the_tag.getProperty("DISCOVERY_INTERVAL");
        try
        {
          if(str != null)
            disc_int_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          disc_int_start=1;
        }
        str=null;

        str = the_tag.getProperty("REDISCOVER_INTERVAL");
        try
        {
          if(str != null)
          {
            // Same hours[:minutes[:seconds]] conversion and -1 rule as REDISCOVER_INTERVAL in the
            // DISCOVERY tag; for example 1:1:1 gives 3600 + 60 + 1 = 3661.
            int hour = 24, min = 0, sec = 0;
            StringTokenizer st = new StringTokenizer(str, ":");

            if(st.hasMoreTokens()) hour = Integer.parseInt(st.nextToken());

            if(st != null && st.hasMoreTokens())
              min = Integer.parseInt(st.nextToken());
            if(st != null && st.hasMoreTokens())
              sec = Integer.parseInt(st.nextToken());

            re_disc_int_start=hour*60*60+min*60+sec;
            if( hour == -1)
              re_disc_int_start = -1;
            if(re_disc_int_start < -1)
              re_disc_int_start = 24 * 60 * 60;
          }
        }
        catch (java.lang.NumberFormatException nfe)
        {
          re_disc_int_start= 24*60*60;
        }
        str=null;

        str = the_tag.getProperty("PING_RETRIES");
        try
        {
          if(str != null)
            ping_retries_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          ping_retries_start=0;
        }
        str=null;

        str = the_tag.getProperty("SNMP_RETRIES");
        try
        {
          if(str != null)
            snmp_retries_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_retries_start=0;
        }
        str=null;

        str = the_tag.getProperty("SNMP_TIMEOUT");
        try
        {
          if(str != null)
            snmp_timeout_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_timeout_start=2;
        }
        str=null;

        str = the_tag.getProperty("ICMP_RETRIES");
        try
        {
          if(str != null)
            icmp_retries_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          icmp_retries_start=2;
        }
        str=null;

        str = the_tag.getProperty("ICMP_TIMEOUT");
        try
        {
          if(str != null)
            icmp_timeout_start=Integer.parseInt(str);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          icmp_timeout_start=2;
        }
        str=null;
    }

    else if(childName.equals("TO_DISCOVER"))
    {
      // Only the first TO_DISCOVER tag is read; any later one is skipped entirely.
      if(toDiscoParsed == false)
        continue;
      else
        toDiscoParsed = false;

      String str=null;

      // The returned Properties maps net to a Vector holding one Properties of attributes for each
      // net element of the tag.
      Properties roTable = sp.getPropertiesOfNode(childName,"net",null);
      Vector netTable = (Vector) roTable.get("net");
      Enumeration en = netTable.elements();
      while(en.hasMoreElements()){
          Properties netPropertiesTable = (Properties)en.nextElement();
                  
          str = netPropertiesTable.getProperty("NETWORK_ID");
          // WatchUtil.getAddrArray returning null marks text that is not an address; the bad entry
          // is logged and the next net is tried.
          if(WatchUtil.getAddrArray(str) == null)
          {
            entryError("NETWORK_ID=\"" + str + "\"");
            continue;
            /*
               Continue to the next iteration even if an error occurs at one node
             */
          }
          String domainNameStr = netPropertiesTable.getProperty("DOMAIN_NAME");
          String maskStr = netPropertiesTable.getProperty("NETMASK");
          if(WatchUtil.getAddrArray(maskStr) == null)
          {
            entryError("NETMASK=\"" + maskStr + "\"");
            continue;
          }
          else
          {
            // A network is listed once, keeping its first mask, but a repeat still records its
            // range and SNMP attributes below. The domain name is stored only if
            // APPEND_DOMAIN_NAME was already true when this tag was reached.
            if(inNets.contains(str) == false)
            {
              inNets.addElement(str);
              if(appendDomainName){
                  if(domainNameStr != null) domainNames.put(str,domainNameStr);
              }
              netmasks.addElement(maskStr);
            }
            String dhcpStr = netPropertiesTable.getProperty("DHCP");
            String dhcpLowVal = netPropertiesTable.getProperty("START_IP");
            String dhcpHighVal = netPropertiesTable.getProperty("END_IP");

	    // With both START_IP and END_IP the entry is a range with its own SNMP settings; without
	    // them its SNMP attributes apply to the network as a whole and go to the net* tables.
	    if (dhcpLowVal != null && dhcpHighVal != null) {
                // Static ranges are kept ahead of DHCP ranges in the netRange* vectors, which is the
                // order createXmlTree writes them in.
                int rangePos = netRangeSnmpVersions.containsKey(str) ? ((Vector)netRangeSnmpVersions.get(str)).size() : 0;
                // Only DHCP set to true, in any case and ignoring surrounding spaces, marks a DHCP
                // range; any other value or no value makes it static.
                if(dhcpStr != null && dhcpStr.trim().equalsIgnoreCase("true")){
                    Vector temp = null;
                    Object obj = dhcpLow.get(str);
                    if(obj != null){
                        temp = (Vector) obj;
                    }else{
                        temp = new Vector();
                    }
                    temp.addElement(dhcpLowVal);
                    dhcpLow.put(str,temp);
                    temp = null;
                    obj = null;

                    obj = dhcpHigh.get(str);
                    if(obj != null){
                        temp = (Vector) obj;
                    }else{
                        temp = new Vector();
                    }
                    temp.addElement(dhcpHighVal);
                    dhcpHigh.put(str,temp);
                    temp = null;
                    obj = null;
                }
                else{
                    // Taken from the static list before this range is added, so the settings of
                    // static ranges are placed ahead of every DHCP range.
                    rangePos = low_val.containsKey(str) ? ((Vector)low_val.get(str)).size() : 0;
                    if(low_val.containsKey(str))
                    {
                      Vector low_vec = (Vector)low_val.get(str);
                      low_vec.addElement(dhcpLowVal);
                      low_val.put(str,low_vec);
                      low_vec = null;
                      Vector high_vec = (Vector)high_val.get(str);
                      high_vec.addElement(dhcpHighVal);
                      high_val.put(str,high_vec);
                      high_vec = null;
                    }
                    else
                    {
                        Vector low_vec = new Vector();
                        low_vec.addElement(dhcpLowVal);
                        low_val.put(str,low_vec);
                        Vector high_vec = new Vector();
                        high_vec.addElement(dhcpHighVal);
                        high_val.put(str,high_vec);
                    }
                }

                String snmpVersionString = netPropertiesTable.getProperty("SNMP_VERSION");
                if(netRangeSnmpVersions.containsKey(str))
                {
                  Vector netRangeSnmpVersionVec = (Vector)netRangeSnmpVersions.get(str);
			  // A missing version is stored as an empty string so every range keeps its slot;
			  // createXmlTree treats an empty version as a range without SNMP attributes.
			  if(snmpVersionString ==null)
			    snmpVersionString = "";
                  netRangeSnmpVersionVec.insertElementAt(snmpVersionString, rangePos);
                  netRangeSnmpVersions.put(str,netRangeSnmpVersionVec);
                  netRangeSnmpVersionVec = null;
                }
                else
                {
                    Vector netRangeSnmpVersionVec = new Vector();
			  if(snmpVersionString ==null)
			    snmpVersionString = "";
                    netRangeSnmpVersionVec.addElement(snmpVersionString);
                    netRangeSnmpVersions.put(str,netRangeSnmpVersionVec);
                }

                String userNameString = netPropertiesTable.getProperty("SNMPV3_USERNAMES");
                if(netRangeUserNames.containsKey(str))
                {
                    Vector unVec = new Vector();
                  Vector netRangeUserNamesVec = (Vector)netRangeUserNames.get(str);
			  if(userNameString ==null)
			    userNameString = "";
                  // User names and communities are split on whitespace into Vectors; an empty
                  // string gives an empty Vector that still holds the position.
                  netRangeUserNamesVec.insertElementAt(getInnerValues(userNameString,unVec), rangePos);
                  netRangeUserNames.put(str,netRangeUserNamesVec);
                  netRangeUserNamesVec = null;
                }
                else
                {
                    Vector netRangeUserNamesVec = new Vector();
                    Vector unVec = new Vector();
			  if(userNameString ==null)
			    userNameString = "";
                    netRangeUserNamesVec.addElement(getInnerValues(userNameString,unVec));
                    netRangeUserNames.put(str,netRangeUserNamesVec);
                }

                String contextNameString = netPropertiesTable.getProperty("SNMPV3_CONTEXTNAME");
                if(netRangeContextNames.containsKey(str))
                {
                  Vector cnVec = (Vector)netRangeContextNames.get(str);
		  if(contextNameString == null)
			  contextNameString = "";
                  cnVec.insertElementAt(contextNameString, rangePos);
                  netRangeContextNames.put(str,cnVec);
                  cnVec = null;
                }
                else
                {
                    Vector cnVec = new Vector();
			  if(contextNameString == null)
			    contextNameString = "";
                    cnVec.addElement(contextNameString);
                    netRangeContextNames.put(str,cnVec);
                }

                String snmpPortString = netPropertiesTable.getProperty("SNMPAGENTPORTS");
                if(netRangeSnmpPorts.containsKey(str))
                {
                  Vector spVec = (Vector)netRangeSnmpPorts.get(str);
			  if(snmpPortString ==null)
			    snmpPortString = "";
                  // Ports become Integers. A non-numeric token throws NumberFormatException out of
                  // getData, which ends parsing of the remaining tags.
                  spVec.insertElementAt(getInnerPortValues(snmpPortString, new Vector()), rangePos);
                  netRangeSnmpPorts.put(str,spVec);
                  spVec = null;
                }
                else
                {
                    Vector spVec = new Vector();
			  if(snmpPortString ==null)
			    snmpPortString = "";
                    spVec.addElement(getInnerPortValues(snmpPortString, new Vector()));
                    netRangeSnmpPorts.put(str,spVec);
                }

                String snmpCommunityString = netPropertiesTable.getProperty("READ_COMMUNITY");
                if(netRangeSnmpCommunities.containsKey(str))
                {
                  Vector scVec = (Vector)netRangeSnmpCommunities.get(str);
			  if(snmpCommunityString ==null)
			    snmpCommunityString = "";
                  scVec.insertElementAt(getInnerValues(snmpCommunityString, new Vector()), rangePos);
                  netRangeSnmpCommunities.put(str,scVec);
                  scVec = null;
                }
                else
                {
                    Vector scVec = new Vector();
			  if(snmpCommunityString ==null)
			    snmpCommunityString = "";
                    scVec.addElement(getInnerValues(snmpCommunityString, new Vector()));
                    netRangeSnmpCommunities.put(str,scVec);
                }
            }
            else {
                // A rangeless entry records only the attributes that are present, and a later net
                // entry for the same network overwrites these values.
                String snmpVersionString = netPropertiesTable.getProperty("SNMP_VERSION");
                if(snmpVersionString != null)
                    netSnmpVersions.put(str,snmpVersionString);

                String userNameString = netPropertiesTable.getProperty("SNMPV3_USERNAMES");
                if(userNameString != null)
                    netUserNames.put(str,getInnerValues(userNameString, new Vector()));

                String contextNameString = netPropertiesTable.getProperty("SNMPV3_CONTEXTNAME");
                if(contextNameString != null)
                    netContextNames.put(str,contextNameString);

                String snmpPortString = netPropertiesTable.getProperty("SNMPAGENTPORTS");
                if(snmpPortString != null)
                    netSnmpPorts.put(str,getInnerPortValues(snmpPortString, new Vector()));

                String snmpCommunityString = netPropertiesTable.getProperty("READ_COMMUNITY");
                if(snmpCommunityString != null)
                    netSnmpCommunities.put(str,getInnerValues(snmpCommunityString, new Vector()));
            }
          }
      }
    }
    else if(childName.equals("DOMAIN_NAMES"))
    {
        String str=null;
        // DOMAIN_NAMES lists network and domain pairs that need not appear in TO_DISCOVER. As
        // there, a pair is kept only when appendDomainName is already true, and every DOMAIN_NAMES
        // tag is read.
        Properties roTable = sp.getPropertiesOfNode(childName,"network",null);
        Vector netTable = (Vector) roTable.get("network");
        Enumeration en = netTable.elements();
        while(en.hasMoreElements()){
            Properties netPropertiesTable = (Properties)en.nextElement();
                
            str = netPropertiesTable.getProperty("NETWORK_ID");
            if(WatchUtil.getAddrArray(str) == null)
            {
              entryError("NETWORK_ID=\"" + str + "\"");
              continue;
              /*
                 Continue to the next iteration even if an error occurs at one node
               */
            }
            String domainNameStr = netPropertiesTable.getProperty("DOMAIN_NAME");
            if(appendDomainName){
                if(domainNameStr != null) domainNames.put(str,domainNameStr);
            }
        }
    }

    else if((childName.equals("NOT_TO_DISCOVER") ) )
    {
      // Only the first NOT_TO_DISCOVER tag is read; within it, networks are not deduplicated.
      if(notToDiscoParsed == false)
        continue;
      else
        notToDiscoParsed = false;

      String str=null;
      Properties roTable = sp.getPropertiesOfNode(childName,"net",null);
      Vector netTable = (Vector) roTable.get("net");
      Enumeration en = netTable.elements();
      while(en.hasMoreElements()){
          Properties netPropertiesTable = (Properties)en.nextElement();
                  
          str = netPropertiesTable.getProperty("NETWORK_ID");
          if(WatchUtil.getAddrArray(str) == null)
          {
            entryError("NETWORK_ID=\"" + str + "\"");
            continue;
          }
          // NETMASK is optional here: null is accepted and stored so outNetMasks stays aligned
          // with outNets. str now holds the mask, which is why NETWORK_ID is read again for
          // outNets.
          str = netPropertiesTable.getProperty("NETMASK");
          if(str != null && WatchUtil.getAddrArray(str) == null)
          {
            entryError("NETMASK=\"" + str + "\"");
            continue;
          }
          else
          {
            outNets.addElement(netPropertiesTable.getProperty("NETWORK_ID"));
            outNetMasks.addElement(str);
          }
      }
    }

    else if((childName.equals("TO_DISCOVERIP") ) )
    {
      // Only the first TO_DISCOVERIP tag is read.
      if(toDiscoIPParsed == false)
        continue;
      else
        toDiscoIPParsed = false;

      String str = null;
      Properties roTable = sp.getPropertiesOfNode(childName,"ip",null);
      Vector ipTable = (Vector) roTable.get("ip");
      Enumeration en = ipTable.elements();
      while(en.hasMoreElements()){
          Properties ipPropertiesTable = (Properties)en.nextElement();
          // DISCOVER_PARENTNET and the SNMP attributes below are stored per network address,
          // derived from the node and its mask, and then per node within that network.
          str =  ipPropertiesTable.getProperty("DISCOVER_PARENTNET");

          String strNodeId = ipPropertiesTable.getProperty("NODE_ID");
          String netMaskNodeId = ipPropertiesTable.getProperty("NETMASK");
          String communityNode = ipPropertiesTable.getProperty("COMMUNITY");
          String portNode = ipPropertiesTable.getProperty("SNMPAGENTPORT");
          String userNameNode = ipPropertiesTable.getProperty("USERNAME");
          String contextNameNode = ipPropertiesTable.getProperty("CONTEXT_NAME");
          String versionNode = ipPropertiesTable.getProperty("SNMP_VERSION");
          String netAddr;

          if(WatchUtil.getAddrArray(strNodeId) == null)
          {
            entryError("NODE_ID=\"" + strNodeId + "\"");
            continue;
          }
          // Unlike NOT_TO_DISCOVERIP, a mask is required here because the node's network address
          // is computed from it.
          if(WatchUtil.getAddrArray(netMaskNodeId) == null)
          {
            entryError("NETMASK=\"" + netMaskNodeId + "\"");
            continue;
          }
          else
          {
            // A node listed twice keeps its first mask in nodemasks, but the per-node settings
            // below are still written for the network derived from the later entry's mask.
            if(inNodes.contains(strNodeId) == false)
            {
              inNodes.addElement(strNodeId);
              nodemasks.addElement(netMaskNodeId);
            }
          }

          // Outer key for every per-node table below; createXmlTree recomputes it the same way
          // from the stored node and mask to read the values back.
          netAddr = WatchUtil.getNetAddr(strNodeId, netMaskNodeId);
                
          /* Once discoverParentNet is true for a network,
           * it cannot be overwritten
           */
          if(str!=null && !str.trim().equals("")){
                  String tmpStr=(String)discoverParentNet.get(netAddr);
                  // For example, nodes of one network giving true then false leave true, and false
                  // then true also ends with true, stored in lower case.
                  if(tmpStr!=null && tmpStr.equalsIgnoreCase("true")){
                       discoverParentNet.put(netAddr, "true");
                  }else{
                       discoverParentNet.put(netAddr, str);
                  }
          }
          if(communityNode!=null && !communityNode.trim().equals("")){
                  Hashtable communityHashtable = (Hashtable)netCommuns.get(netAddr);
                  if(communityHashtable ==null){
                      communityHashtable=new Hashtable();
                  }
                  communityHashtable.put(strNodeId,communityNode);
                  netCommuns.put(netAddr,communityHashtable);
          }
          // The port is stored even when it is blank, unlike community, user name, context name
          // and version, which need non-blank text.
          if(portNode !=null){
                  Hashtable portsHashtable = (Hashtable)snmpport.get(netAddr);
                  if(portsHashtable == null){
                      portsHashtable = new Hashtable();
                  }
                  portsHashtable.put(strNodeId,portNode);
                  snmpport.put(netAddr,portsHashtable);
          }
          if(userNameNode !=null && !userNameNode.trim().equals("")){
                  Hashtable userNamesHashtable = (Hashtable)snmpUserName.get(netAddr);
                  if(userNamesHashtable == null){
                      userNamesHashtable = new Hashtable();
                  }
                  userNamesHashtable.put(strNodeId,userNameNode);
                  snmpUserName.put(netAddr,userNamesHashtable);
          }
          if(contextNameNode !=null && !contextNameNode.trim().equals("")){
                  Hashtable contextNamesHashtable = (Hashtable)snmpContextName.get(netAddr);
                  if(contextNamesHashtable == null){
                      contextNamesHashtable = new Hashtable();
                  }
                  contextNamesHashtable.put(strNodeId,contextNameNode);
                  snmpContextName.put(netAddr,contextNamesHashtable);
          }
          if(versionNode !=null && !versionNode.trim().equals("")){
                  Hashtable versionHashtable = (Hashtable)snmpVersion.get(netAddr);
                  if(versionHashtable == null){
                      versionHashtable = new Hashtable();
                  }
                  versionHashtable.put(strNodeId,versionNode);
                  snmpVersion.put(netAddr,versionHashtable);
          }
      }
    }

    else if((childName.equals("NOT_TO_DISCOVERIP")))
    {
      // Only the first NOT_TO_DISCOVERIP tag is read.
      if(noToDiscoIPParsed == false)
        continue;
      else
        noToDiscoIPParsed = false;

      String str = null;
      Properties roTable = sp.getPropertiesOfNode(childName,"ip",null);
      Vector ipTable = (Vector) roTable.get("ip");
      Enumeration en = ipTable.elements();
      while(en.hasMoreElements()){
          Properties ipPropertiesTable = (Properties)en.nextElement();
          str =  ipPropertiesTable.getProperty("NODE_ID");
          if(WatchUtil.getAddrArray(str) == null) //NODE_ID
          {
            entryError("NODE_ID=\"" + str + "\"");
            continue;
          }
          str = ipPropertiesTable.getProperty("NETMASK");
          if(str != null && WatchUtil.getAddrArray(str) == null) //NETMASK
          {
            entryError("NETMASK=\"" + str + "\"");
            continue;
          }
          // A node already excluded is not added again, so its first mask is the one kept.
          if(outNodes.contains(ipPropertiesTable.getProperty("NODE_ID")) == false)
          {
            outNodes.addElement(ipPropertiesTable.getProperty("NODE_ID"));
            outNodeMasks.addElement(str);
          }          
      }
    }
    else if(childName.equals("ALLOW_CRITERIA"))
    {
      if(allowParsed == false)
        continue;
      else
        allowParsed = false;

      // For criteria tags the attribute tables come back under the tag's own name, as a Vector of
      // Properties.
      Properties roTable = sp.getPropertiesOfNode(childName,"",null);
      Vector allowTable = (Vector) roTable.get(childName);
      Enumeration en = allowTable.elements();
      while(en.hasMoreElements()){
        // Each attribute is a criterion name and its values. A name repeated across elements
        // accumulates, e.g. type=router then type=switch gives router switch.
        Hashtable allow_dt = (Properties)en.nextElement();
        for(Enumeration e = allow_dt.keys();e.hasMoreElements();)
        {
          String key=(String)e.nextElement();
          String value=(String)allow_dt.get(key);
          String oldvalue=(String)inFilter.get(key);
          if(oldvalue!=null)
            value=oldvalue+" "+value;
          inFilter.put(key,value);
        }
      }
    }

    else if(childName.equals("DISALLOW_CRITERIA") )
    {
      if(disallowParsed == false)
        continue;
      else
        disallowParsed = false;

      Properties roTable = sp.getPropertiesOfNode(childName,"",null);
      Vector disallowTable = (Vector) roTable.get(childName);
      Enumeration en = disallowTable.elements();
      while(en.hasMoreElements()){
        // Same merge as ALLOW_CRITERIA, into outFilter.
        Hashtable dsallow_dt = (Properties)en.nextElement();
        for(Enumeration e = dsallow_dt.keys();e.hasMoreElements();)
        {
          String key=(String)e.nextElement();
          String value=(String)dsallow_dt.get(key);
          String oldvalue=(String)outFilter.get(key);
          if(oldvalue!=null)
            value=oldvalue+" "+value;
          outFilter.put(key,value);
        }
      }
    }
    else if(childName.equals("TO_DISCOVERIPV6"))
    {
	// MULTICAST and UNICAST children each supply an ADDRESS. A null list skips that kind, and
	// since this tag has no first-only guard, every TO_DISCOVERIPV6 tag adds its addresses.
	Vector multicastTable = (Vector) sp.getPropertiesOfNode(childName,"MULTICAST",null).get("MULTICAST");
	if(multicastTable != null){
		Enumeration en = multicastTable.elements();
 		while(en.hasMoreElements()){
			String ipv6Address = ((Properties)en.nextElement()).getProperty("ADDRESS");
			IPV6MulticastAddresses.addElement(ipv6Address);
		}
	}
	Vector unicastTable = (Vector) sp.getPropertiesOfNode(childName,"UNICAST",null).get("UNICAST");
	if(unicastTable != null){
		Enumeration en = unicastTable.elements();
 		while(en.hasMoreElements()){
			String ipv6Address = ((Properties)en.nextElement()).getProperty("ADDRESS");
			IPV6UnicastAddresses.addElement(ipv6Address);
		}
	}
    }
    else
    {
      // Unknown tag names are reported and ignored, and parsing carries on with the next tag.
      DiscoveryAPI.println(NmsUtil.GetString("Invalid seed file entry (construct invalid)"));
    }
  }
    // The result is always true; single bad entries are reported through entryError, and
    // exceptions propagate to the constructor.
    return true;
  }// end function getData

  /**
   * Rebuilds a SEED element tree from the fields, in the fixed order comments, DISCOVERY,
   * NATIVE_PING, optional INITIAL_PARAMETERS, TO_DISCOVER, DOMAIN_NAMES, NOT_TO_DISCOVER,
   * TO_DISCOVERIP, NOT_TO_DISCOVERIP, ALLOW_CRITERIA, DISALLOW_CRITERIA and TO_DISCOVERIPV6. List
   * sections appear only when they have entries. Values are written in the formats getData(Vector,
   * SeedParser) parses, so the tree can be read back by the XML path.
   */
  private XMLNode createXmlTree()
  {

    XMLNode rootNode = null;
    XMLNode netNode = null;
    XMLNode commentNode = null;
    XMLNode ipNode = null;

    rootNode = new XMLNode();
    rootNode.setNodeName("SEED");
    rootNode.setNodeType(XMLNode.ELEMENT);

    // Appending the Comments from Seed.xml
    if(commentNodeVect == null || commentNodeVect.size() == 0)
    {
      // No comments were captured, either from text-format input or from an XML file without
      // comments, so the standard comment text is generated.
      String comment=formatComment();
      commentNode= new XMLNode();
      commentNode.setNodeValue(comment);
      commentNode.setNodeType(XMLNode.COMMENT);
      rootNode.addChildNode(commentNode);
      commentNode = null;
    }
    else
    {
	// Captured comments are reused in their original order, ahead of every element.
	Enumeration ce = commentNodeVect.elements();
	XMLNode cn = null;
	while(ce.hasMoreElements())
	{
		cn = (XMLNode) ce.nextElement();
		if(cn.getNodeType() == XMLNode.COMMENT)
		rootNode.addChildNode(cn);
	}

	cn = null;
    }

    netNode = new XMLNode();
    netNode.setNodeName("DISCOVERY");
    netNode.setNodeType(XMLNode.ELEMENT);

    netNode.setAttribute("DISCOVER",new Boolean(discover).toString());
    // APPEND_DOMAIN_NAME is written only when true; leaving it out reads back as false.
    if(appendDomainName){
        netNode.setAttribute("APPEND_DOMAIN_NAME",new Boolean(appendDomainName).toString());
    }
    netNode.setAttribute("DISCOVER_LOCALNET",new Boolean(discoverLocalNet).toString());
    netNode.setAttribute("ENABLE_SNMP_DISCOVERY",new
            Boolean(snmp_discovery).toString());
    netNode.setAttribute("ENABLE_ICMP_DISCOVERY",new
            Boolean(icmp_discovery).toString());

    netNode.setAttribute("ENABLE_SNMPV3_DISCOVERY",new Boolean(enable_snmpv3).toString());

    netNode.setAttribute("DISCOVERY_INTERVAL",new Integer(disc_int).toString());

    // Converts seconds back to h:m:s. For example 9000 gives hour 2, remainder 1800, min 30 and
    // sec 0, written 2:30:0, while 86400 has no remainder and is written 24. For -1, integer
    // division gives hour 0, min 0 and sec -1, so the special case below writes -1.
    int hour = re_disc_int/(60*60);
    int min = 0;
    int tempInt = re_disc_int - hour*60*60;
    if(tempInt != 0) min = tempInt/60;
    int sec = tempInt - min*60;
    String restr = null;
    if(min == 0 && sec == 0)
      restr = new Integer(hour).toString();
    else
      restr = (new Integer(hour)).toString() + ":" +
                     (new Integer(min)).toString() + ":" + (new Integer(sec)).toString();
    if(sec == -1)
      restr = (new Integer(sec)).toString();
    netNode.setAttribute("REDISCOVER_INTERVAL", restr);

    netNode.setAttribute("HOUR", hours);
    netNode.setAttribute("DAY_OF_THE_MONTH", monthDays);
    netNode.setAttribute("DAY_OF_THE_WEEK", weekDays);

    netNode.setAttribute("REDISCOVER_ALREADY_DISCOVERED",new Boolean(rediscoverAlreadyDiscovered).toString());
    netNode.setAttribute("PING_RETRIES",new Integer(ping_retries).toString());
    netNode.setAttribute("SNMP_TIMEOUT",new Integer(snmp_timeout).toString());
    netNode.setAttribute("SNMP_RETRIES",new Integer(snmp_retries).toString());

    // SNMP Ports for SnmpPortsOnNodes
    String snmpPortString = "";
    // Ranges were expanded when read, so 161-163 comes back as 161 162 163.
    if(snmpPortsOnNodes != null)
    {
	Enumeration snmpPortEnu = snmpPortsOnNodes.elements();
	while(snmpPortEnu.hasMoreElements())
	{
		snmpPortString = snmpPortString + ((Integer) snmpPortEnu.nextElement()).toString() + " ";
	}
	netNode.setAttribute("SNMP_PORTS", snmpPortString.trim());
    }

    // Get the usernames and set as string in the Netnode for each SNMPV3 UserNames
    String snmpUserNameString = "";
    if(snmpUserNamesVector != null)
    {
	Enumeration snmpUserNameEnu = snmpUserNamesVector.elements();
	while(snmpUserNameEnu.hasMoreElements())
	{
		snmpUserNameString = snmpUserNameString + (String) snmpUserNameEnu.nextElement();
		if(snmpUserNameEnu.hasMoreElements())
			snmpUserNameString = snmpUserNameString + ",";
	}
	netNode.setAttribute("SNMPV3_USERNAMES", snmpUserNameString.trim());
    }

	if(snmpCommonContextName != null)
	{
		netNode.setAttribute("SNMPV3_CONTEXTNAME", snmpCommonContextName.trim());
	}
    // Vector.toString gives [a, b]; commas become spaces and the brackets are cut off, leaving a
    // b with two spaces, which whitespace splitting reads back as a and b. An empty list gives an
    // empty attribute.
    String tmpStr = readComm.toString().replace(',',' ');
    netNode.setAttribute("READ_COMMUNITY",tmpStr.substring(1,tmpStr.length()-1));
    tmpStr = writeComm.toString().replace(',',' ');
    netNode.setAttribute("WRITE_COMMUNITY",tmpStr.substring(1,tmpStr.length()-1));
    
    netNode.setAttribute("ENABLE_LOG",new Boolean(enableLog).toString());

    rootNode.addChildNode(netNode);

    // NATIVE_PING is written every time, so a file that lacked it gains the tag with default
    // values.
    netNode = new XMLNode();
    netNode.setNodeName("NATIVE_PING");
    netNode.setNodeType(XMLNode.ELEMENT);

    netNode.setAttribute("ICMP_RETRIES",new Integer(icmp_retries).toString());
    netNode.setAttribute("ICMP_TIMEOUT",new Integer(icmp_timeout).toString());
    netNode.setAttribute("ICMP_DEBUG_LEVEL",new Integer(icmp_debug_level).toString());
    netNode.setAttribute("ICMP_SWEEP_PACKETS",new Integer(icmp_sweep_packets).toString());
    netNode.setAttribute("ICMP_SWEEP_SLEEP_INTERVAL",new Integer(icmp_sweep_sleep_interval).toString());
    netNode.setAttribute("PING_SWEEP",new Boolean(pingSweep).toString());

    rootNode.addChildNode(netNode);

    // Written only when the input had the tag, so the *_start values are otherwise not persisted.
    if(initial_parameters_present) {
    netNode = new XMLNode();
    netNode.setNodeName("INITIAL_PARAMETERS");
    netNode.setNodeType(XMLNode.ELEMENT);

    netNode.setAttribute("DISCOVERY_INTERVAL",new Integer(disc_int_start).toString());

    // Same seconds-to-h:m:s conversion as REDISCOVER_INTERVAL in the DISCOVERY element.
    hour = re_disc_int_start/(60*60);
    min = 0;
    tempInt = re_disc_int_start - hour*60*60;
    if(tempInt != 0) min = tempInt/60;
    sec = tempInt - min*60;
    restr = null;
    if(min == 0 && sec == 0)
      restr = new Integer(hour).toString();
    else
      restr = (new Integer(hour)).toString() + ":" +
                     (new Integer(min)).toString() + ":" + (new Integer(sec)).toString();
    if(sec == -1)
      restr = (new Integer(sec)).toString();
    netNode.setAttribute("REDISCOVER_INTERVAL", restr);

    netNode.setAttribute("PING_RETRIES",new Integer(ping_retries_start).toString());
    netNode.setAttribute("SNMP_TIMEOUT",new Integer(snmp_timeout_start).toString());
    netNode.setAttribute("SNMP_RETRIES",new Integer(snmp_retries_start).toString());

    netNode.setAttribute("ICMP_TIMEOUT",new Integer(icmp_timeout_start).toString());
    netNode.setAttribute("ICMP_RETRIES",new Integer(icmp_retries_start).toString());

    rootNode.addChildNode(netNode);
    }


    //Dump out the list of networks to discover
    if(!inNets.isEmpty())
    {
	XMLNode toDiscoverNode = new XMLNode();
	toDiscoverNode.setNodeName("TO_DISCOVER");
	toDiscoverNode.setNodeType(XMLNode.ELEMENT);
	rootNode.addChildNode(toDiscoverNode);
        int num = 0;

        String net = null;
        String netMask = null;
        String domainName = null;
        Vector startIp = null;
        Vector endIp = null;
        Vector dhcpStartIp = null;
        Vector dhcpEndIp = null;

        Vector netRangeText = null;
        Vector netRangeUserNamesText = null;
        Vector netRangeContextNamesText = null;
        Vector netRangeSnmpPortsText = null;
        Vector netRangeSnmpCommunitiesText = null;
        String netSnmpVersionText = null;
        Vector netUserNamesText = null;
        String netContextNamesText = null;
        Vector netSnmpPortsText = null;
        Vector netSnmpCommunitiesText = null;

        // inNets and netmasks are walked together through the num counter. Each network yields one
        // net element per static range, then one per DHCP range, or a single plain element when it
        // has neither.
        Enumeration enu = inNets.elements();
        while(enu.hasMoreElements())
        {
          net = (String)enu.nextElement();
          netMask = (String)netmasks.elementAt(num++);
          domainName = (String) domainNames.get(net);
          startIp = (Vector) low_val.get(net);
          endIp = (Vector) high_val.get(net);
          dhcpStartIp = (Vector) dhcpLow.get(net);
          dhcpEndIp = (Vector) dhcpHigh.get(net);

          netRangeText = (Vector)netRangeSnmpVersions.get(net);
          netRangeUserNamesText = (Vector)netRangeUserNames.get(net);
          netRangeContextNamesText = (Vector)netRangeContextNames.get(net);
          netRangeSnmpPortsText = (Vector)netRangeSnmpPorts.get(net);
          netRangeSnmpCommunitiesText = (Vector)netRangeSnmpCommunities.get(net);

          netSnmpVersionText = (String)netSnmpVersions.get(net);
          netUserNamesText = (Vector)netUserNames.get(net);
          netContextNamesText = (String)netContextNames.get(net);
          netSnmpPortsText = (Vector)netSnmpPorts.get(net);
          netSnmpCommunitiesText = (Vector)netSnmpCommunities.get(net);

          // Static ranges index straight into the netRange* vectors, which hold them first.
          if(startIp != null && endIp != null)
          {
                  int len = startIp.size();
                  for(int index=0;index<len;index++){
                    netNode = new XMLNode();
                    netNode.setNodeName("net");
                    netNode.setNodeType(XMLNode.ELEMENT);
                    netNode.setAttribute("NETWORK_ID",net);
                        if(domainName != null){
                            netNode.setAttribute("DOMAIN_NAME",domainName);
                        }
                    netNode.setAttribute("NETMASK",netMask);
                    netNode.setAttribute("START_IP",(String)startIp.elementAt(index));
                    netNode.setAttribute("END_IP", (String)endIp.elementAt(index));
                    String tmpSnmpVersion = "";
                    // Range settings exist only for XML input; for text-format ranges the tables
                    // lack the network, and the range is written without SNMP attributes.
                    if(netRangeText != null){

                            tmpSnmpVersion = netRangeText.elementAt(index).toString();
                            if(tmpSnmpVersion !=null && !tmpSnmpVersion.equals("")){
                                    netNode.setAttribute("SNMP_VERSION",tmpSnmpVersion);
                                    // SNMPv3 ranges get user names and context name, other
                                    // versions get the read community; ports are written for both.
                                    if(tmpSnmpVersion.equalsIgnoreCase("V3")){
                                            if(netRangeUserNamesText!=null)
                                                    netNode.setAttribute("SNMPV3_USERNAMES",setInnerValues((Vector) netRangeUserNamesText.elementAt(index)));
                                            if(netRangeContextNamesText!=null)
                                                    netNode.setAttribute("SNMPV3_CONTEXTNAME",netRangeContextNamesText.elementAt(index));
                                    }else{
                                            if(netRangeSnmpCommunitiesText!=null)
                                                    netNode.setAttribute("READ_COMMUNITY",setInnerValues((Vector) netRangeSnmpCommunitiesText.elementAt(index)));
                                    }
                                    if(netRangeSnmpPortsText!=null)
                                            netNode.setAttribute("SNMPAGENTPORTS",setInnerPortValues((Vector) netRangeSnmpPortsText.elementAt(index)));
                            }
                    }
                    toDiscoverNode.addChildNode(netNode);
                 }
                    netNode = null;

       }
       if (dhcpStartIp != null && dhcpEndIp != null) {
           int len = dhcpStartIp.size();
           // DHCP settings follow the static ones in the netRange* vectors, so DHCP range index is
           // read at off+index; with two static ranges, the first DHCP range uses position 2.
           int off = (startIp != null && endIp != null) ? startIp.size() : 0;
           for (int index = 0; index < len; index++) {
               netNode = new XMLNode();
               netNode.setNodeName("net");
               netNode.setNodeType(XMLNode.ELEMENT);
               netNode.setAttribute("NETWORK_ID", net);
               if (domainName != null) {
                   netNode.setAttribute("DOMAIN_NAME", domainName);
               }
               netNode.setAttribute("NETMASK", netMask);
               netNode.setAttribute("START_IP", (String) dhcpStartIp.elementAt(index));
               netNode.setAttribute("END_IP",
                                    (String) dhcpEndIp.elementAt(index));
             netNode.setAttribute("DHCP", "true");
             String tmpSnmpVersion = "";
             if (netRangeText != null) {
                     tmpSnmpVersion = netRangeText.elementAt(off + index).toString();
                     if (tmpSnmpVersion != null && !tmpSnmpVersion.equals("")) {
                             netNode.setAttribute("SNMP_VERSION", tmpSnmpVersion);
                             if (tmpSnmpVersion.equalsIgnoreCase("V3")) {
                                     if (netRangeUserNamesText != null)
                                             netNode.setAttribute("SNMPV3_USERNAMES",
                                                                  setInnerValues((Vector)netRangeUserNamesText.elementAt(off + index)));
                                     if (netRangeContextNamesText != null)
                                             netNode.setAttribute(
                                                     "SNMPV3_CONTEXTNAME",
                                                     netRangeContextNamesText.elementAt(off + index));
                              } else {
                                      if (netRangeSnmpCommunitiesText != null)
                                              netNode.setAttribute(
                                                      "READ_COMMUNITY",
                                                      setInnerValues((Vector)netRangeSnmpCommunitiesText.elementAt(off + index)));
                              }
                              if (netRangeSnmpPortsText != null)
                                      netNode.setAttribute("SNMPAGENTPORTS",
                                                           setInnerPortValues((Vector)netRangeSnmpPortsText.elementAt(off + index)));
                      }
              }
              toDiscoverNode.addChildNode(netNode);
           }
           netNode = null;
         }
                        // A network with no ranges of either kind is written once, carrying the
                        // per-network settings from the net* tables.
                        if((startIp == null || endIp == null) && (dhcpStartIp == null || dhcpEndIp == null))
                        {
                            netNode = new XMLNode();
                            netNode.setNodeName("net");
                            netNode.setNodeType(XMLNode.ELEMENT);
                            netNode.setAttribute("NETWORK_ID",net);
                            if(domainName != null){
                                netNode.setAttribute("DOMAIN_NAME",domainName);
                            }
                            netNode.setAttribute("NETMASK",netMask);
                            if(netSnmpVersionText != null)
                            {
                                netNode.setAttribute("SNMP_VERSION",netSnmpVersionText);
                                if(netSnmpVersionText.equalsIgnoreCase("V3"))
                                {
                                    if(netUserNamesText != null){
                                        netNode.setAttribute("SNMPV3_USERNAMES",setInnerValues(netUserNamesText));
                                    }
                                    if(netContextNamesText !=null)
                                        netNode.setAttribute("SNMPV3_CONTEXTNAME",netContextNamesText);
                                }
                                else
                                {
                                    if(netSnmpCommunitiesText != null){
                                        netNode.setAttribute("READ_COMMUNITY",setInnerValues(netSnmpCommunitiesText));
                                    }
                                }
                                if(netSnmpPortsText != null)
                                    netNode.setAttribute("SNMPAGENTPORTS",setInnerPortValues(netSnmpPortsText));                            
                            }
                            toDiscoverNode.addChildNode(netNode);
                            netNode = null;
                        }
        }
        net = null;
        netMask = null;
        startIp = null;
        endIp = null;
        dhcpStartIp = null;
        dhcpEndIp = null;
    }

    // Domains of networks in TO_DISCOVER are already on their net elements; only the others go
    // into a DOMAIN_NAMES section, which is created on the first such network.
    if(!domainNames.isEmpty()){
        boolean createNode = true;
        Enumeration enu = domainNames.keys();
        String net = null;
        String domainName = null;
        while(enu.hasMoreElements()) {
            net = (String) enu.nextElement();
            if(!inNets.contains(net)){  // Outside the Range of network
                if(createNode){
                    netNode = new XMLNode();
                    netNode.setNodeName("DOMAIN_NAMES");
                    netNode.setNodeType(XMLNode.ELEMENT);
                    rootNode.addChildNode(netNode);
                    createNode = false;
                }
                domainName = (String) domainNames.get(net);

                ipNode = new XMLNode();
                ipNode.setNodeName("network");
                ipNode.setNodeType(XMLNode.ELEMENT);
                ipNode.setAttribute("NETWORK_ID",net);
                ipNode.setAttribute("DOMAIN_NAME",domainName);
                netNode.addChildNode(ipNode);
                ipNode = null;
            }
        }
        enu = null;
        net= null;
        domainName = null;
    }

    if(!outNets.isEmpty())
    {
      XMLNode notoDiscoverNode = new XMLNode();
      notoDiscoverNode.setNodeName("NOT_TO_DISCOVER");
      notoDiscoverNode.setNodeType(XMLNode.ELEMENT);
      rootNode.addChildNode(notoDiscoverNode);

      // Masks are read in step with the network ids; a null mask, as from a two-token !net line,
      // leaves NETMASK off.
      Enumeration maskEn = outNetMasks.elements();
      Enumeration notoDiscoverEn = outNets.elements();
      String tmpStr2 = null;
      String tmpStr3 = null;
      while(notoDiscoverEn.hasMoreElements())
      {
        tmpStr2 = (String)notoDiscoverEn.nextElement();
        ipNode = new XMLNode();
        ipNode.setNodeName("net");
        ipNode.setNodeType(XMLNode.ELEMENT);
        ipNode.setAttribute("NETWORK_ID",tmpStr2);
        tmpStr3 = (String)maskEn.nextElement();
        if(tmpStr3 != null)
          ipNode.setAttribute("NETMASK",tmpStr3);
        notoDiscoverNode.addChildNode(ipNode);
      }

	notoDiscoverEn = null;
	maskEn = null;
	tmpStr2 = null;
	tmpStr3 = null;
	notoDiscoverNode = null;

    }

    if(!inNodes.isEmpty())
    {
      XMLNode toDiscoveripNode = new XMLNode();
      toDiscoveripNode.setNodeName("TO_DISCOVERIP");
      toDiscoveripNode.setNodeType(XMLNode.ELEMENT);
      rootNode.addChildNode(toDiscoveripNode);

      int num = 0;
      Enumeration ipEn = inNodes.elements();
      while(ipEn.hasMoreElements())
      {
        ipNode = new XMLNode();
        ipNode.setNodeType(XMLNode.ELEMENT);
        ipNode.setNodeName("ip");
        toDiscoveripNode.addChildNode(ipNode);
        String tmpIp = (String)ipEn.nextElement();
        ipNode.setAttribute("NODE_ID", tmpIp);

        String maskIp = (String)nodemasks.elementAt(num++);
        ipNode.setAttribute("NETMASK", maskIp);
        // The network address is recomputed from node and mask so the lookups below hit the keys
        // getData stored under. DISCOVER_PARENTNET is per network, so it is repeated on every node
        // of that network.
        String tmpNet = WatchUtil.getNetAddr(tmpIp,maskIp);
        //added discoverParentNet
        String parentNetStr  =  (String)discoverParentNet.get(tmpNet);
        if(parentNetStr != null) ipNode.setAttribute("DISCOVER_PARENTNET",parentNetStr);
        //added communityHashtable
        Hashtable communityHashtable = (Hashtable)netCommuns.get(tmpNet);
        if(communityHashtable!=null){
                String community = (String)communityHashtable.get(tmpIp);
                if(community != null){
                        ipNode.setAttribute("COMMUNITY",community);
                }
        }
        //added portHashtable
        Hashtable portHashtable = (Hashtable)snmpport.get(tmpNet);
        if(portHashtable!=null){
                String port = (String)portHashtable.get(tmpIp);
                if(port != null){
                        ipNode.setAttribute("SNMPAGENTPORT",port);
                }
        }

        //added userNameHashtable
        Hashtable userNameHashtable = (Hashtable)snmpUserName.get(tmpNet);
        if(userNameHashtable !=null){
                String userName = (String)userNameHashtable.get(tmpIp);
                if(userName!=null){
                        ipNode.setAttribute("USERNAME",userName);
                }
        }

        //added context name hashtable
        Hashtable contextNameHashtable = (Hashtable)snmpContextName.get(tmpNet);
        if(contextNameHashtable !=null){
                String contextName = (String)contextNameHashtable.get(tmpIp);
                if(contextName!=null){
                        ipNode.setAttribute("CONTEXT_NAME",contextName);
                }
        }

        //added version hashtable
        Hashtable versionHashtable = (Hashtable)snmpVersion.get(tmpNet);
        if(versionHashtable !=null){
                String version = (String)versionHashtable.get(tmpIp);
                if(version!=null){
                        ipNode.setAttribute("SNMP_VERSION",version);
                }
        }

      }

	ipEn = null;
	ipNode = null;
	toDiscoveripNode = null;
    }

    if(!outNodes.isEmpty())
    {
      XMLNode notoDiscoveripNode = new XMLNode();
      notoDiscoveripNode.setNodeName("NOT_TO_DISCOVERIP");
      notoDiscoveripNode.setNodeType(XMLNode.ELEMENT);
      rootNode.addChildNode(notoDiscoveripNode);

      Enumeration maskEn = outNodeMasks.elements();
      Enumeration notoDiscoveripEn = outNodes.elements();
      while(notoDiscoveripEn.hasMoreElements())
      {
        String tmpStr2 = (String)notoDiscoveripEn.nextElement();
        ipNode = new XMLNode();
        ipNode.setNodeName("ip");
        ipNode.setNodeType(XMLNode.ELEMENT);
        ipNode.setAttribute("NODE_ID",tmpStr2);
        String tmpMask = (String)maskEn.nextElement();
        if(tmpMask != null)
          ipNode.setAttribute("NETMASK",tmpMask);
        notoDiscoveripNode.addChildNode(ipNode);
      }

	maskEn = null;
	notoDiscoveripEn = null;
	ipNode = null;
	notoDiscoveripNode = null;

    }

    if(!inFilter.isEmpty())
    {
      XMLNode filterNode = new XMLNode();
      filterNode.setNodeName("ALLOW_CRITERIA");
      filterNode.setNodeType(XMLNode.ELEMENT);
      rootNode.addChildNode(filterNode);
      // Each criterion name becomes one attribute holding its space-joined values; the Hashtable's
      // key order decides the attribute order.
      Enumeration filterEn = inFilter.keys();
      String tmpStr2;
      while(filterEn.hasMoreElements())
      {
        tmpStr2 = (String)filterEn.nextElement();
        filterNode.setAttribute(tmpStr2,(String)inFilter.get(tmpStr2));
      }

	filterEn = null;
	tmpStr2 = null;
	filterNode = null;
    }

    if(!outFilter.isEmpty())
    {
      XMLNode notfilterNode = new XMLNode();
      notfilterNode.setNodeName("DISALLOW_CRITERIA");
      notfilterNode.setNodeType(XMLNode.ELEMENT);
      rootNode.addChildNode(notfilterNode);
      Enumeration notfilterEn = outFilter.keys();
      String tmpStr3;
      while(notfilterEn.hasMoreElements())
      {
        tmpStr3 = (String)notfilterEn.nextElement();
        notfilterNode.setAttribute(tmpStr3,(String)outFilter.get(tmpStr3));
      }

	notfilterEn = null;
	tmpStr3 = null;
	notfilterNode = null;

    }
    // The section appears if either list has entries, with multicast addresses written before
    // unicast ones.
    if(!IPV6MulticastAddresses.isEmpty() || !IPV6UnicastAddresses.isEmpty()){
    	XMLNode toDiscoverIpV6  = new XMLNode();
    	toDiscoverIpV6.setNodeName("TO_DISCOVERIPV6");
    	toDiscoverIpV6.setNodeType(XMLNode.ELEMENT);
    	rootNode.addChildNode(toDiscoverIpV6);    	
    	XMLNode tmpNode;
    	String ipv6Address;    	
    	Enumeration en = IPV6MulticastAddresses.elements();
    	while(en.hasMoreElements()){
    		ipv6Address = (String)en.nextElement();
    		tmpNode = new XMLNode();
    		tmpNode.setNodeName("MULTICAST");
    		tmpNode.setNodeType(XMLNode.ELEMENT);
    		tmpNode.setAttribute("ADDRESS",ipv6Address);
    		toDiscoverIpV6.addChildNode(tmpNode);
    	}
    	en = IPV6UnicastAddresses.elements();
    	while(en.hasMoreElements()){
    		ipv6Address = (String)en.nextElement();
    		tmpNode = new XMLNode();
    		tmpNode.setNodeName("UNICAST");
    		tmpNode.setNodeType(XMLNode.ELEMENT);
    		tmpNode.setAttribute("ADDRESS",ipv6Address);
    		toDiscoverIpV6.addChildNode(tmpNode);
    	}
    }
    return rootNode;
  }

  /**
   * Parses one line of the text format, split on whitespace. The first token picks the entry kind
   * by prefix through startsWith, so filterX also counts as filter, and for most kinds the token
   * count then selects the form. Returns true when the line was accepted and false, through
   * entryError, when it was logged as invalid.
   */
  boolean getData(String str)
  {
    StringTokenizer st = new StringTokenizer(str);
    int numTokens = st.countTokens();
    if(numTokens < 1)
      return false;
    String key=st.nextToken();
    // filter name v1 v2 adds allow values under name, joined by spaces and appended to any
    // existing ones; for example filter type router switch stores router switch.
    if(key.startsWith("filter"))
    {
      if(numTokens < 3)
        return entryError(str);
      key=st.nextToken();
      String value=st.nextToken();
      while(st.hasMoreTokens())
      {
        value=value+" "+st.nextToken();
      }
      if(inFilter.containsKey(key))
      {
        value=(String)inFilter.get(key)+" "+value;
        inFilter.put(key,value);
      }
      else
        inFilter.put(key,value);
    }
    else if(key.startsWith("!filter"))
    {
      // Same form as filter, for disallow criteria.
      if(numTokens < 3)
        return entryError(str);
      key=st.nextToken();
      String value=st.nextToken();
      while(st.hasMoreTokens())
      {
        value=value+" "+st.nextToken();
      }
      if(outFilter.containsKey(key))
      {
        value=(String)outFilter.get(key)+" "+value;
        outFilter.put(key,value);
      }
      else
        outFilter.put(key,value);
    }
    else if(key.startsWith("READ_COMMUNITY"))
    {
      // Text-format communities append, so the default public stays first; for example
      // READ_COMMUNITY a b gives public, a, b.
      if(numTokens < 2)
        return entryError(str);
      String value;

      while (st.hasMoreTokens())
      {
        value=st.nextToken();
        readComm.addElement(value);
      }
    }
    else if(key.startsWith("WRITE_COMMUNITY"))
    {
      if(numTokens < 2)
        return entryError(str);
      String value;

      while (st.hasMoreTokens())
      {
        value=st.nextToken();
        writeComm.addElement(value);
      }
    }
    else if(key.startsWith("nativeping")){
      // Needs five values after the keyword, taken as timeout, retries, sweep packets, sleep
      // interval and debug level; with fewer, nextToken throws NoSuchElementException and parsing
      // of the file ends. Extra tokens are ignored.
      getNativePingData(st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken(),st.nextToken());
    }
    else if(numTokens == 1)
    {
      // A lone ! turns discovery off, and !localnet turns off local net discovery.
      if(key.equals("!"))
      {
        // disable discovery
        discover = false;
      }
      else if(key.equals("!localnet"))
      {
        discoverLocalNet = false;
      }
      else
        return entryError(str);
    }
    else if(numTokens == 2)
    {
      String value;
      if(key.startsWith("!net"))
      {
        // !net with a single address excludes a network without a mask; null is stored so
        // outNetMasks stays aligned.
        value = st.nextToken();
        if(WatchUtil.getAddrArray(value) == null)
          return entryError(str);
        else{
          outNets.addElement(value);
          outNetMasks.addElement(null);
        }
      }
      else if(key.startsWith("!ip"))
      {
        value =st.nextToken();
        if(WatchUtil.getAddrArray(value) == null)
          return entryError(str);
        else{
          outNodes.addElement(value);
          outNodeMasks.addElement(null);
        }
      }
      else if(key.startsWith("POLL_INTERVAL"))
      {
        value =st.nextToken();

        try
        {
          // POLL_INTERVAL is read only from text input, with 300 for unparsable values;
          // createXmlTree does not write it.
          poll_int=Integer.parseInt(value);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          poll_int=300;
        }
      }
      else if(key.startsWith("DISCOVERY_INTERVAL"))
      {
        value =st.nextToken();

        try
        {
          // No negative check here, unlike the XML DISCOVERY_INTERVAL; unparsable values give 10.
          disc_int=Integer.parseInt(value);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          disc_int=10;
        }
      }
      else if(key.startsWith("REDISCOVER_INTERVAL"))
      {
        value =st.nextToken();
        try
        {
          // In text input the rediscovery interval is plain seconds, e.g. 3600, not the h:m:s form
          // used by the XML tag.
          re_disc_int=Integer.parseInt(value);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          re_disc_int=24*60*60;
        }
      }
      else if(key.startsWith("HOUR"))
      {
	      // Schedule values are a single token, so they contain no spaces, e.g. 17,9 or MON,TUE.
	      hours = st.nextToken();
      }
      else if(key.startsWith("DAY_OF_THE_WEEK"))
      {
	      weekDays = st.nextToken();
      }
      else if(key.startsWith("DAY_OF_THE_MONTH"))
      {
	      monthDays = st.nextToken();
      }
      else if(key.startsWith("SNMP_TIMEOUT"))
      {
        value =st.nextToken();

        try
        {
          snmp_timeout=Integer.parseInt(value);
          NmsUtil.SNMP_TIMEOUT=snmp_timeout;
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_timeout=5;
          NmsUtil.SNMP_TIMEOUT=snmp_timeout;
        }
      }
      else if(key.startsWith("SNMP_RETRIES"))
      {
        value =st.nextToken();

        try
        {
          snmp_retries=Integer.parseInt(value);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          snmp_retries=0;
        }
      }
      else if(key.startsWith("PING_RETRIES"))
      {
        value =st.nextToken();

        try
        {
          ping_retries=Integer.parseInt(value);
        }
        catch (java.lang.NumberFormatException nfe)
        {
          ping_retries=0;
        }
      }
      else if(key.startsWith("REDISCOVER_ALREADY_DISCOVERED"))
      {
        value =st.nextToken().trim();
        try
        {
		// Boolean.valueOf never throws; anything other than true in any case gives false.
		rediscoverAlreadyDiscovered = Boolean.valueOf(value).booleanValue();
        }
        catch (Exception e)
        {
		rediscoverAlreadyDiscovered = false;
	}
      }
      else if(key.startsWith("pingsweep"))
      {
        String psweep = st.nextToken();
	try {
	  // Only true in any case enables the sweep; other text gives false.
	  pingSweep = new Boolean(psweep).booleanValue();
	}catch(Exception ee) {
	  return entryError(str);
	}	
      }
      else{
       return entryError(str);
      }
    }
    else if(numTokens == 3)
    {
      String value;
      // net id mask adds a network without a range. The mask must be an address or the line is
      // rejected, and a repeated net is appended again rather than merged.
      if(key.startsWith("net"))
      {
        String netId = st.nextToken();
	WatchUtil.getAddrArray(netId);
        value=st.nextToken();
        if(WatchUtil.getAddrArray(value) == null)
          return entryError(str);
        else{
         inNets.addElement(netId);
         netmasks.addElement(value);
        }
      }
      else if(key.startsWith("ip"))
      {
	// ip node mask lists a node for discovery under the network address WatchUtil.getNetAddr
	// derives from the pair.
	String tmpNode = st.nextToken();
	WatchUtil.getAddrArray(tmpNode);
        value=st.nextToken();
        if(WatchUtil.getAddrArray(value) == null)
          return entryError(str);
        else{
          inNodes.addElement(tmpNode);
          nodemasks.addElement(value);
	}
        String tmpStr = WatchUtil.getNetAddr(tmpNode, value);
        Hashtable communityHashtable = (Hashtable)netCommuns.get(tmpStr);
        if(communityHashtable ==null){
                communityHashtable=new Hashtable();
        }
                      // The three-token form has no community field, so public is recorded for the
                      // node, and createXmlTree writes COMMUNITY=public for it.
                      communityHashtable.put(tmpNode,"public");
                      netCommuns.put(tmpStr,communityHashtable);
      }
      else if(key.startsWith("!net"))
      {
        // !net id mask excludes a network; both addresses must parse or the line is rejected.
        String netId = st.nextToken();
        if(WatchUtil.getAddrArray(netId) == null)
          return entryError(str);
        value =st.nextToken();
        if(WatchUtil.getAddrArray(value) == null)
          return entryError(str);
          outNets.addElement(netId);
          outNetMasks.addElement(value);
      }
      else if(key.startsWith("!ip"))
      {
	String tmpStr = st.nextToken();
        if(WatchUtil.getAddrArray(tmpStr) == null){
          return entryError(str);
	}
        value =st.nextToken();
        if(WatchUtil.getAddrArray(value) == null){
          return entryError(str);
	}
          outNodes.addElement(tmpStr);             
          outNodeMasks.addElement(value);
      }
      else
      {
        return entryError(str);
      }
    }
    else if(numTokens == 4)
    {
        String value;
        if(key.startsWith("ip"))
        {
	        // ip node mask community works like the three-token form but stores the given
	        // community for the node.
	        String tmpNode = st.nextToken();
	        WatchUtil.getAddrArray(tmpNode);
		value=st.nextToken();
		if(WatchUtil.getAddrArray(value) == null)
		{
		  return entryError(str);
		}
		else{
		  inNodes.addElement(tmpNode);
		  nodemasks.addElement(value);
		}
		String tmpStr = WatchUtil.getNetAddr(tmpNode, value);
		Hashtable communityHashtable = (Hashtable)netCommuns.get(tmpStr);
		if(communityHashtable ==null){
			communityHashtable=new Hashtable();
            }
            communityHashtable.put(tmpNode,st.nextToken());
            netCommuns.put(tmpStr,communityHashtable);
      }
    }
    else if(numTokens == 5 || numTokens == 6)
    {
        String value;
        // An ip line of five or six tokens reads node, mask, community and port in that order,
        // then a user name and context name while tokens remain.
        if(key.startsWith("ip")){
          String tmpNode = st.nextToken();
	        WatchUtil.getAddrArray(tmpNode);
		value=st.nextToken();
		if(WatchUtil.getAddrArray(value) == null)
		{
		  return entryError(str);
		}
		else{
		  inNodes.addElement(tmpNode);
		  nodemasks.addElement(value);
		}
		String tmpStr = WatchUtil.getNetAddr(tmpNode, value);
		Hashtable communityHashtable = (Hashtable)netCommuns.get(tmpStr);
		if(communityHashtable ==null){
			communityHashtable=new Hashtable();
		}
		communityHashtable.put(tmpNode,st.nextToken());
		netCommuns.put(tmpStr,communityHashtable);

		String port = st.nextToken();
		Hashtable portsHashtable = (Hashtable)snmpport.get(tmpStr);
		if(portsHashtable == null){
			portsHashtable = new Hashtable();
		}
		portsHashtable.put(tmpNode, port);
		snmpport.put(tmpStr,portsHashtable);

		if(st.hasMoreTokens()){
                String userName = st.nextToken();
		Hashtable userNamesHashtable = (Hashtable)snmpUserName.get(tmpStr);
		if(userNamesHashtable == null){
			userNamesHashtable = new Hashtable();
		}
		userNamesHashtable.put(tmpNode, userName);
		snmpUserName.put(tmpStr,userNamesHashtable);
		}

		if(st.hasMoreTokens()){
                String contextName = st.nextToken();
		Hashtable contextNamesHashtable = (Hashtable)snmpContextName.get(tmpStr);
		if(contextNamesHashtable == null){
			contextNamesHashtable = new Hashtable();
		}
		contextNamesHashtable.put(tmpNode, contextName);
		snmpContextName.put(tmpStr,contextNamesHashtable);
		}

        }
        else if(key.startsWith("net"))
        {
	        // net id mask low high adds a range, with an optional sixth token. A network is
	        // appended again when it reappears with a different mask, so inNets can then hold it
	        // twice with two masks.
	        int index;
	        String net = st.nextToken();
          String netMask = st.nextToken();
          if(inNets.contains(net) == false)
          {
            inNets.addElement(net);
            netmasks.addElement(netMask);
          }
          else
          {
            index = inNets.indexOf(net);
            if(((String)netmasks.elementAt(index)).equals(netMask) == false)
            {
              inNets.addElement(net);
              netmasks.addElement(netMask);
            }
          }

        String lowIp = st.nextToken();
        String highIp = st.nextToken();
        // Five tokens record a static range in low_val and high_val.
        if(numTokens == 5){
            Vector low_vec = new Vector();
            if(low_val.containsKey(net))
              low_vec = (Vector) low_val.get(net);
            low_vec.addElement(lowIp);
            low_val.put(net,low_vec);

            Vector high_vec = new Vector();
            if(high_val.containsKey(net))
              high_vec = (Vector) high_val.get(net);
            high_vec.addElement(highIp);
            high_val.put(net,high_vec);
        }
        // With six tokens only a sixth token of DHCP, in any case, stores the range, in dhcpLow
        // and dhcpHigh.
        if(numTokens == 6){
            String dhcp = st.nextToken();
            if(dhcp.equalsIgnoreCase("DHCP")){
                Vector temp = null;
                Object obj = dhcpLow.get(net);
                if(obj != null){
                    temp = (Vector) obj;
                }else{
                    temp = new Vector();
                }
                temp.addElement(lowIp);
                dhcpLow.put(net,temp);
                temp = null;
                obj = null;

                obj = dhcpHigh.get(net);
                if(obj != null){
                    temp = (Vector) obj;
                }else{
                    temp = new Vector();
                }
                temp.addElement(highIp);
                dhcpHigh.put(net,temp);
                temp = null;
                obj = null;
            }
        }
      } else
      {
          // Five or six tokens with any other keyword are rejected.
          return entryError(str);
      }
    }

    else
    {
      // Seven or more tokens fit no form and are rejected.
      return entryError(str);
    }
    return true;
  }

  /**
   * Appends comma-separated user names to snmpUserNamesVector, creating it on first use. Tokens
   * are not trimmed, and repeated calls accumulate.
   */
  void getSnmpUserNamesVector(String userNames)
  {
	  StringTokenizer st;
	  if(snmpUserNamesVector == null)
		  snmpUserNamesVector = new Vector();

	  st = new StringTokenizer(userNames,",");
	  while(st.hasMoreTokens())
	  {
		  snmpUserNamesVector.addElement(st.nextToken());
	  }
  }

/*
 * Iterates thru the whole string of SNMP Ports added.
 * Elements are space separated integers (4567 5678) or ranges (3492-3502)
 */
  void getSnmpPortsForNodes(String snmpPortString)
  {
      	StringTokenizer st,st1;
	Integer uncmp;
	Integer endVal;
	Integer startVal;
        // The vector is created on first use and appended to, so a second SNMP_PORTS value adds to
        // the first.
        if(snmpPortsOnNodes == null)
        {
            snmpPortsOnNodes = new Vector();
        }

	st = new StringTokenizer(snmpPortString);
	while(st.hasMoreTokens())
	{
	    try
	    {
		String strTok = st.nextToken();
		// A token with a dash is an inclusive range, e.g. 200-202 adds 200, 201 and 202. Dash
		// forms without exactly two parts, such as -5 or 1-2-3, are logged and skipped.
		if(strTok.indexOf("-") != -1)
		{
			st1 = new StringTokenizer(strTok,"-");
			if(st1.countTokens() != 2)
			{
				NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("Invalid no of Seed.file entry for SNMP ports ")).append(snmpPortString).toString(),null);
				continue;	/* to next token */
			}
			startVal = new Integer(st1.nextToken());
			endVal = new Integer(st1.nextToken());
			// A reversed range such as 300-200 is logged, and the loop below then adds nothing.
			if(startVal.intValue() > endVal.intValue())
			{
				NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("Invalid Seed.file range for SNMP ports ")).append(snmpPortString).toString(),null);
			}
			for(int i = startVal.intValue(); i <= endVal.intValue(); i++)
			{
				snmpPortsOnNodes.addElement(new Integer(i));
			}
		}
		else
		{
			uncmp = new Integer(strTok);
			snmpPortsOnNodes.addElement(uncmp);
		}
	    }
	    catch(NumberFormatException nfe)
	    {
		// A non-numeric token is logged and skipped; the remaining tokens are still read.
		NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("Invalid Seed.file entry for SNMP ports ")).append(snmpPortString).toString(),null);
	    }
	}

  }


  /**
   * Appends the whitespace-separated tokens of names to nameValues and returns that same Vector;
   * null or blank names leave it unchanged. Callers in this class pass a fresh Vector each time.
   */
  public Vector getInnerValues(String names, Vector nameValues)
  {
  	String str;
	if(names != null)
	{
		StringTokenizer st = new StringTokenizer(names);
		while(st.hasMoreTokens())
		{
			str = st.nextToken().trim();
			nameValues.addElement(str);
		}
		return nameValues;
	}
	return nameValues;
  }

  /**
   * Like getInnerValues, but each token becomes an Integer; a non-numeric token throws
   * NumberFormatException to the caller, with earlier tokens already appended.
   */
  public Vector getInnerPortValues(String names, Vector nameValues)
  {
  	String str;
	if(names != null)
	{
		StringTokenizer st = new StringTokenizer(names);
		while(st.hasMoreTokens())
		{
			str = st.nextToken().trim();
			nameValues.addElement(new Integer(str));
		}
		return nameValues;
	}
	return nameValues;
  }

  /**
   * Joins the strings of v with single spaces, skipping null elements; a null or empty vector
   * gives the empty string. It reverses getInnerValues for tokens without spaces.
   */
  public String setInnerValues(Vector v)
  {
  	String strValues = "";
  	if(v != null)
	{
        	Enumeration e = v.elements();
        	while(e.hasMoreElements())
        	{
        		String str = "";
			if ((Object)(str = (String)e.nextElement()) != null)
				strValues = strValues + str.toString() + " ";
	        }
	}
        return strValues.trim();
  }

  /**
   * Joins the Integers of count with single spaces, skipping nulls; for example [161, 1161] gives
   * 161 1161.
   */
  public String setInnerPortValues(Vector count)
  {
	  String strValues = "";
	  if(count != null)
	  {
		  Enumeration e = count.elements();
		  while(e.hasMoreElements())
		  {
		  	Object obj;
			if ((obj = e.nextElement()) != null)
				strValues = strValues + ((Integer)obj).toString() + " ";
		  }
	  }
	 	 return strValues.trim();
 }

  /**
   * Logs the rejected entry to the topology user log and the discovery console, then returns false
   * so that a caller can reject a line with return entryError(str).
   */
  boolean entryError(String str)
  {
    NmsLogMgr.TOPOUSER.log(new StringBuffer().append(NmsUtil.GetString("Invalid Seed File Entry Line. ")).append(str).toString(),2);
    DiscoveryAPI.println(new StringBuffer().append(NmsUtil.GetString("Invalid Seed File Entry Line. ")).append(str).toString());
    return false;
  }

  /**
   * Parses each native ping value on its own. A null or non-integer text sets only that field to
   * its default, 2, 2, 10, 2 and 1 in parameter order, so one bad value does not disturb the
   * others.
   */
  void getNativePingData(String icmp_timeout_str,String icmp_retries_str,
				String icmp_sweep_packets_str,String icmp_sweep_sleep_Interval_Str,
				String icmpDebugLvl){
	
	try{	
		icmp_timeout=Integer.parseInt(icmp_timeout_str);
	}
	catch (java.lang.NumberFormatException nfe)
	{
		icmp_timeout=2;
	}
	
	try{
		icmp_retries=Integer.parseInt(icmp_retries_str);
	}
	catch (java.lang.NumberFormatException nfe)
	{
		icmp_retries=2;
	}
	
	try{
		icmp_sweep_packets=Integer.parseInt(icmp_sweep_packets_str);
	}
	catch (java.lang.NumberFormatException nfe)
	{
		icmp_sweep_packets=10;
	}
	try{
		icmp_sweep_sleep_interval=Integer.parseInt(icmp_sweep_sleep_Interval_Str);
	}
	catch (java.lang.NumberFormatException nfe)
	{
		icmp_sweep_sleep_interval=2;
	}
	
	try{
		icmp_debug_level=Integer.parseInt(icmpDebugLvl);
	}
	catch (java.lang.NumberFormatException nfe)
	{
		icmp_debug_level=1;
	}
}//getNativePingData 

  /**
   * The instance and static variants both build the comment text from SeedReaderComments; the
   * static one serves the static dumpSeedInfo.
   */
  private String formatComment() {
  	return (new SeedReaderComments()).getComments();
  }
  
 private static String getComment() {
 	return (new SeedReaderComments()).getComments();
 } 

 /**
  * Resets the scalar settings to the values used when the seed file leaves them out, and restarts
  * readComm with the single community public. Two of these differ from the field initialisers:
  * rediscoverAlreadyDiscovered and enableLog become true. Lists of networks, nodes and filters are
  * not touched, and discoverLocalNet, being static, is reset for every instance.
  */
 void initSeedFileDefault()
 { 
     discover = true;
     appendDomainName = false;
     discoverLocalNet = false;

     disc_int = 1;
     re_disc_int = 24*60*60;

     hours = "17,9";
     weekDays = "MON,TUE";
     monthDays = "-1";

     rediscoverAlreadyDiscovered = true;
     ping_retries = 0;
     snmp_timeout = 2;
     snmp_retries = 0;

     readComm = new Vector();
     readComm.addElement("public");

     enable_snmpv3 = false;
       
     enableLog = true;

     // For Native Ping
     icmp_timeout = 2;
     icmp_retries = 2;
     icmp_sweep_packets = 10;
     icmp_sweep_sleep_interval = 2;
     icmp_debug_level = 1;

     pingSweep = false;
 } 

 /**
  * Returns the live list rather than a copy; the unicast getter below does the same.
  */
 public Vector getIPV6MulticastAddresses(){
 	return IPV6MulticastAddresses;
 }

public Vector getIPV6UnicastAddresses(){
 	return IPV6UnicastAddresses;
 }

}
