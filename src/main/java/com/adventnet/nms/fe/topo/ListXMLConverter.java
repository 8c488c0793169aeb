package com.adventnet.nms.fe.topo;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads conf/listIcon.data in either the legacy line format or XML and keeps per-type menu, image
 * and help-file lookups. Legacy files are rewritten as XML after parsing.
 */
public class ListXMLConverter
{

    // Common Image Names
    transient Hashtable menus = new Hashtable();
    transient Hashtable clears= new Hashtable();
    transient Hashtable warns= new Hashtable();
    transient Hashtable minors= new Hashtable();
    transient Hashtable majors= new Hashtable();
    transient Hashtable criticals= new Hashtable();
    transient Hashtable unknowns= new Hashtable();
    transient Hashtable helpFiles= new Hashtable();


    /**
     * A missing file leaves every table empty, so every getter returns null. IO errors are logged
     * and not rethrown.
     */
    public void parseListIconFile()
    {
        BufferedReader br=null;

        String tempStr=null;

        String listIconFile = PureUtils.rootDir + "/conf/listIcon.data";

        File iconFile= new File(listIconFile);
        if(iconFile.exists())
        {
            try
            {
                // The mark of 100 chars must cover every blank line before the first non-blank
                // one. If more precede it, reset() fails with an IOException and the file is not
                // loaded.
                br = new BufferedReader( new InputStreamReader (CommonUtil.openFile(iconFile) ) );

                //check whether the file is "data" or "xml" format
                br.mark(100);
                String lineStr=null;
                while( ( lineStr = br.readLine() ) != null)
                {
                    lineStr=lineStr.trim();
                    if(!(lineStr.equals("")))
                        break;
                }
                // Only a first non-blank line beginning with "<?" selects XML. An empty or
                // all-blank file falls through to the data path and is rewritten with no DATA
                // entries.
                if(lineStr!=null && lineStr.startsWith("<?"))
                {
                    //The file is "xml" format
                    br.close();
                    br=null;
                    // The buffered reader is closed first because XMLDataReader reopens the file
                    // by its path.
                    XMLDataReader reader = new XMLDataReader(listIconFile , false); // No I18N
                    Vector childNodes = reader.getRootChildNodes();
                    XMLNode xmlnode = null;
                    Hashtable temp_hash = null;
                    for(Enumeration e = childNodes.elements(); e.hasMoreElements(); )
                    {
                        xmlnode = (XMLNode) e.nextElement();
                        // Only element nodes carry DATA attributes. Comment nodes, the same type
                        // used for the comment node written below, are skipped.
                        if(xmlnode.getNodeType() == XMLNode.ELEMENT)
                        {
                            temp_hash = xmlnode.getAttributeList();
                            if(temp_hash != null && !temp_hash.isEmpty())
                            {
                                addMenuAndGifs(temp_hash);
                            }
                        }
                        else if (xmlnode.getNodeType()== XMLNode.COMMENT)
                        {

                        }
                    }//end for

                    // An XML file is never rewritten, only read.
                    return;
                } //end if startsWith "<?"

                //The file is "data" format


                //Go back to the first line of file
                br.reset();

                // This keeps the type order of the data lines so the XML output follows the file
                // order. Duplicate types appear once per line, but they share one table entry.
                Vector dataToParse=new Vector();
                while ((tempStr = br.readLine()) != null)
                {
                    if(!tempStr.trim().equals("")){
                        // A line is a comment only if '#' is its very first character. Indented
                        // '#' lines are parsed as data.
                        if(!tempStr.startsWith("#")){
                            addMenuAndGifs(tempStr,dataToParse);
                        }
                    }
                }//end of while
                br.close();
                br=null;

                XMLNode rootNode = addToXmlTree(dataToParse);
                //write the above root node to the file conf/listIcon.data
                File file = new File(listIconFile);
                // The backup path has no separator after rootDir, unlike listIconFile above. The
                // XML is written only if isEveryThingOk passes.
                PureServerUtils.backupFile(file,  new File(PureUtils.rootDir+"conf/backup")); // No I18N
                if(PureServerUtils.isEveryThingOk(file)){
                    new XMLDataWriter(listIconFile , rootNode);
                }
                else{
                    NmsLogMgr.TOPOERR.log(NmsUtil.GetString("Error writing "+"conf/listIcon.data"+" in XML format"),2);
                }
            }//end of try
            catch(IOException ioe)
            {
                NmsLogMgr.TOPOERR.log(NmsUtil.GetString("LisIcons to Type File Error: conf/listIcon.data")+": "+ioe,2);
            }
        }
    }//end of method parseListIconFile

    /**
     * Builds the XML tree from the types, in order, and takes each attribute from the tables.
     * Attributes absent or blank in the source are omitted.
     */
    private XMLNode addToXmlTree( Vector types )
    {
        XMLNode rootNode = new XMLNode();

        // set the node name, type and the child nodes
        rootNode.setNodeName("LIST_ICON_DATA"); // No I18N
        rootNode.setNodeType(XMLNode.ELEMENT);

        String comment = "   \n"+ // No I18N
        "   File of Object Type to Map Icon conversion for discovered objects\n"+ // No I18N
        "   Also allows specifying menus for the icons\n\n"+ // No I18N
        "   Example Syntax:\n"+ // No I18N
        "      <DATA\n"+         // No I18N
        "         TYPE=\"Windows95\"\n"+ // No I18N
        "\t     MENU=\"snmpmenu\"\n"+ // No I18N
        "\t     CLEAR_IMG=\"win95_green.png\"\n"+ // No I18N
        "\t     WARNING_IMG=\"win95_cyan.png\"\n"+ // No I18N
        "\t     MINOR_IMG=\"win95_yellow.png\"\n"+ // No I18N
        "\t     MAJOR_IMG=\"win95_orange.png\"\n"+ // No I18N
        "\t     CRITICAL_IMG=\"win95_red.png\"\n"+ // No I18N
        "\t     UNKNOWN_IMG=\"win95_gray.png\" />\n\n\n"; // No I18N

        //Create a <!----> node and add it as a firstchild.

        XMLNode commentNode = new XMLNode();
        // The comment node is added first so it precedes all DATA entries in the written file.
        commentNode.setNodeValue(comment);
        commentNode.setNodeType(XMLNode.COMMENT); // No I18N
        rootNode.addChildNode(commentNode);

        for(Enumeration e = types.elements(); e.hasMoreElements(); )
        {
            XMLNode dataNode = new XMLNode();
            dataNode.setNodeName("DATA"); // No I18N
            dataNode.setNodeType(XMLNode.ELEMENT);
            rootNode.addChildNode(dataNode);
            String type = (String)e.nextElement();
            dataNode.setAttribute("TYPE", type); // No I18N
            String value = null;
            if((value = (String)menus.get(type)) != null)
                dataNode.setAttribute("MENU", value); // No I18N
            if((value = (String)clears.get(type)) != null)
                dataNode.setAttribute("CLEAR_IMG", value); // No I18N
            if((value = (String)warns.get(type)) != null)
                dataNode.setAttribute("WARNING_IMG", value); // No I18N
            if((value = (String)minors.get(type)) != null)
                dataNode.setAttribute("MINOR_IMG", value); // No I18N
            if((value = (String)majors.get(type)) != null)
                dataNode.setAttribute("MAJOR_IMG", value); // No I18N
            if((value = (String)criticals.get(type)) != null)
                dataNode.setAttribute("CRITICAL_IMG", value); // No I18N
            if((value = (String)unknowns.get(type)) != null)
                dataNode.setAttribute("UNKNOWN_IMG", value); // No I18N
            if((value = (String)helpFiles.get(type)) != null)
                dataNode.setAttribute("HELP_FILE", value); // No I18N
        }
        return rootNode;
    }


    /**
     * Takes the attributes of one XML DATA element. A missing TYPE gives a null key, which
     * Hashtable rejects when any value is stored.
     */
    private void addMenuAndGifs(Hashtable attrList)
    {
        String type = null;
        String menu = null;
        String clear = null;
        String warn = null;
        String minor = null;
        String major = null;
        String critical = null;
        String unknown = null;
        String helpFile = null;

        type = (String)attrList.get("TYPE"); //No  I18N
        menu =  (String)attrList.get("MENU"); //No  I18N
        clear =  (String)attrList.get("CLEAR_IMG"); //No  I18N
        warn =  (String)attrList.get("WARNING_IMG"); //No  I18N
        minor =  (String)attrList.get("MINOR_IMG"); //No  I18N
        major =  (String)attrList.get("MAJOR_IMG"); //No  I18N
        critical =  (String)attrList.get("CRITICAL_IMG"); //No  I18N
        unknown =  (String)attrList.get("UNKNOWN_IMG"); //No  I18N
        helpFile =  (String)attrList.get("HELP_FILE"); //No  I18N
        updateHashtable(type, menu, clear, warn, minor, major, critical, unknown, helpFile);
    }

    private void addMenuAndGifs(String dataLine, Vector dataToParse)
    {
        // A line that yields no token returns null, so data[0] would throw. The callers only pass
        // non-blank lines, which always yield one unless an opening quote is never closed.
        String data[] = addMenuAndGifs(dataLine);
        dataToParse.addElement(data[0]);
        String type = data[0];
        String menu = data[1];
        String clear = data[2];
        String warn = data[3];
        String minor = data[4];
        String major = data[5];
        String critical = data[6];
        String unknown = data[7];
        String helpFile = data[8];
        updateHashtable(type, menu, clear, warn, minor, major, critical, unknown, helpFile);
    }

    /**
     * Blank or null values are skipped, so an earlier value for the same type is kept. A later
     * non-blank value for that type replaces it.
     */
    private void updateHashtable(String type, String menu, String clear, String warn, String minor, String major, String critical, String unknown, String helpFile)
    {
        // Populate the hashtables
        if (menu != null &&  !menu.trim().equals(""))                   // No  I18N
            menus.put(type,menu);
        if (clear != null && !clear.trim().equals(""))      // No  I18N
            clears.put(type,clear);
        if (warn != null &&  !warn.trim().equals(""))           // No  I18N
            warns.put(type,warn);
        if (minor != null && !minor.trim().equals(""))  // No  I18N
            minors.put(type,minor);
        if (major != null &&  !major.trim().equals(""))         // No  I18N
            majors.put(type,major);
        if (critical != null &&  !critical.trim().equals(""))       // No  I18N
            criticals.put(type,critical);
        if (unknown != null &&  !unknown.trim().equals(""))       // No  I18N
            unknowns.put(type,unknown);
        if (helpFile != null &&  !helpFile.trim().equals(""))       // No  I18N
            helpFiles.put(type,helpFile);
    }//end of method updateHashtable(String type, String menu, String clear, String warn, String minor, String major, String critical, String unknown, String helpFile)

    // Parses the dataLine and returns an array of 9 elements: type, menu,
    // the six status images and the help file
    private static String[] addMenuAndGifs(String dataLine)
    {
        String data[] = new String[9];
        String type = null;
        String menu = null;
        String clear = null;
        String warn = null;
        String minor = null;
        String major = null;
        String critical = null;
        String unknown = null;
        String helpFile = null;
        String token[] = nextToken(dataLine);
        if(token == null)
            return null;
        type = token[0];
        // Each step consumes one token from the remainder. The fields are positional: type, menu,
        // clear, warn, minor, major, critical, unknown, help file. If a quote is not closed, token
        // becomes null and the remaining fields stay null.
        if(token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                menu = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                clear = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                warn = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                minor = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                major = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                critical = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                unknown = token[0];
        }
        if(token != null && token[1] != null)
        {
            token = nextToken(token[1]);
            if(token != null)
                helpFile = token[0];
        }
        data[0] = type;
        data[1] = menu;
        data[2] = clear;
        data[3] = warn;
        data[4] = minor;
        data[5] = major;
        data[6] = critical;
        data[7] = unknown;
        data[8] = helpFile;
        return data;
    }//end of addMenuAndGifs(String dataLine)

    // Returns the first token of dataLine and the remainder of the line
    private static String[] nextToken(String dataLine)
    {
        // The input is trimmed, so leading whitespace left by the previous split is dropped before
        // the next token is read.
        if(dataLine == null || (dataLine = dataLine.trim()).equals(""))
            return null;
        String token[] = new String[2];
        int spcIndex = -1;

        if(dataLine.startsWith("'")){
            // In "'a b' c", indx is 4, giving the token "a b" and the remainder " c".
            int indx = 1 + dataLine.substring(1).indexOf("'"); // No I18N
            if( indx ==0 ) // Means no closing quote found
                return null;
            token[0] = dataLine.substring(1,indx);
            if(indx == dataLine.length()-1)
                token[1] = null;
            else
                token[1] = dataLine.substring(indx+1);
        }
        else if (dataLine.startsWith("\"")){
            int indx = 1 + dataLine.substring(1).indexOf("\""); // No I18N
            if( indx ==0 ) // Means no closing quote found
                return null;
            token[0] = dataLine.substring(1,indx);
            if(indx == dataLine.length()-1)
                token[1] = null;
            else
                token[1] = dataLine.substring(indx+1);
        }
        else
        {
            // A space is searched before a tab. In "a\tb c" the split falls at the space, so the
            // token is "a\tb".
            if((spcIndex = dataLine.indexOf(" ")) != -1)
                token[1] = dataLine.substring(spcIndex);
            else if((spcIndex = dataLine.indexOf("\t")) != -1)
                token[1] = dataLine.substring(spcIndex);
            else
                token[1] = null;
            token[0] = spcIndex == -1 ? dataLine : dataLine.substring(0, spcIndex);
        }
        return token;
    }//end of nextToken

    //-------------- public routines -------------------
    public String getMenu(String typedata){
        // Returns null for unknown types and for types with no non-blank value.
        return (String)menus.get(typedata);
    }

    public String getClear(String typedata){
        return (String)clears.get(typedata);
    }
    public String getWarn(String typedata){
        return (String)warns.get(typedata);
    }
    public String getMinor(String typedata){
        return (String)minors.get(typedata);
    }
    public String getMajor(String typedata){
        return (String)majors.get(typedata);
    }
    public String getCritical(String typedata){
        return (String)criticals.get(typedata);
    }
    public String getUnknown(String typedata){
        return (String)unknowns.get(typedata);
    }
}
