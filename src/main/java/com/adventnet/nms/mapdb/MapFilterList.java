/*
 * Builds per-type icon and menu settings and a chain of map filter objects from two configuration
 * files, then applies them to map symbols. Type data comes either from an XML file read through
 * MapIconDataReader or from an older space-separated line format. nextToken and addType parse that
 * line format, and the file is then backed up and rewritten as XML. The filter file is likewise
 * either XML FILTER elements or one class name per line. Listed filter classes are loaded by
 * reflection into filterList in order, while a filter named for one object type is kept once per
 * class in the static mapFilters and linked to its type through mapf_classes. applyFilters runs
 * the type's own filter first and then every listed filter, each receiving the previous result;
 * the static propertiesTable and mapFilters are shared by all instances.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.map.common.MapIconDataReader;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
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
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class maintains the map filters 
 * as well as the mapping of object types
 * to map icons
 */

public class MapFilterList {

    /**
     * Filters run by applyFilters in list order; each entry is an instance created by reflection,
     * and filterExists, removeFilter and reloadMapFilters match entries by their runtime class
     * name.
     */
    public Vector filterList = new Vector();
    /**
     * Object type to the class name of that type's own filter; runMapFilterClasses fills it even
     * when the class then fails to load, in which case applyFilters finds no instance in
     * mapFilters and skips it.
     */
    Hashtable mapf_classes = new Hashtable();
    /**
     * Object type to icon name, and in menus below to menu name; both are filled only by the
     * line-format parsers, so the XML path leaves them empty.
     */
    Hashtable  icons = new Hashtable();
    Hashtable  menus = new Hashtable();
    //this will have {classname, classinstance} 
    static Hashtable mapFilters =new Hashtable(20);
    /**
     * Object type to its Properties (iconName, menuName, anchored and any key=value pairs). The
     * XML branch of getTypeData replaces the whole table with the reader's, while the line format
     * adds one entry per type to the existing table.
     */
    public static Hashtable propertiesTable =new Hashtable();
    /**
     * Key=value pairs from an OBJTYPES line or from the XML reader; passed to
     * MapSymbol.addObjTypes on the XML path and written as an OBJTYPES element when a line file is
     * migrated.
     */
    Properties objTypes =new Properties();

    /**
     * Set only when the type data is in XML format; the MapIconData methods near the end delegate
     * to it.
     */
    MapIconDataReader iconReader = null;


    /**
     * In-memory tree of the filter file, either as parsed or as built from a migrated line file;
     * addMapFilters, removeMapFilters and setMapFilters edit it before handing it to the writer.
     * Stays null for the URL constructor.
     */
    XMLNode mapFiltersRootNode = null;

    /**
     * Path of the filter file, used as the write target by the edit methods; null when the
     * instance is built from a URL.
     */
    String fileName = null;

    /**
     * Loads only the type data, from the URL; no filter file is read and nothing is migrated,
     * since getTypeData skips the rewrite for a URL.
     */
    public MapFilterList(URL url) {
        getTypeData(url.toString(), true);
    }
 
    /**
     * The argument names the filter file; type data always comes from conf/mapIcon.data under
     * PureUtils.rootDir, so types and their own filters are registered before the filter list is
     * read.
     */
    public MapFilterList(String fileName) {
        getTypeData(PureUtils.rootDir+"/conf/mapIcon.data",false);

        this.fileName =fileName;

        BufferedReader r = null;
        String s;

        try {
            r = new BufferedReader( new InputStreamReader(CommonUtil.openFile(new File(fileName))));
            // Marks the start so the line-format loop can re-read the first non-blank line after
            // the format check; the mark allows 100 characters of read-ahead.
            r.mark(100);
            // Skips blank lines; s ends as the first non-blank line, trimmed, or null for an empty
            // file.
            while (true) {
                s = r.readLine();
                if (s == null) {
                    break;
                } else {
                    s = s.trim();
                    if ( s.equals("") ) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // A first line starting with <? is taken as an XML declaration; the stream is closed
            // and the file is parsed again from its path by XMLDataReader.
            if (s != null && s.startsWith("<?")) {
                //it is xml format
                r.close();
                r = null;
                XMLDataReader reader = null;
                XMLNode root = null;
                // Failures here are printed, not thrown, and the constructor returns either way.
                try {
                    reader = new XMLDataReader(fileName,false);
                    root = reader.getRootNode();
                    mapFiltersRootNode =root;
                    // Each FILTER child's className is instantiated in document order; through
                    // addFilters(v) a class listed twice gives two instances.
                    Vector v = getFilters(root);
                    addFilters(v);
                } catch (Exception e) {
                    System.err.println( NmsUtil.GetString("problem in reading")+fileName+": "+ e.toString());
                }
                return;
            }

            // Back to the first line so the loop below also sees the line read by the format
            // check.
            r.reset();

            //it is old format lines of classnames
            Vector v = new Vector();

            // Blank lines and lines starting with # are skipped; every other line is taken whole
            // as a class name. The name is kept for migration even if its class fails to load, so
            // the XML file lists it too.
            while ((s = r.readLine()) != null) {
                if ( s.trim().equals("")) {
                    continue;
                } else if ( s.startsWith("#")) {
                    //comment
                    continue;
                } else {
                    addFilter(s);
                    v.addElement(s);
                }
            }
            r.close();
            r = null;

            //create backup
            if (!v.isEmpty()) {
                // Only a file that named at least one class is backed up to conf/backup and
                // replaced by a FILTER_LIST tree; a file of only comments and blank lines is left
                // as it is.
                createBackupFile(fileName);
                addToXmlTree(v,fileName);
            }

        } catch(IOException e) {
            // An unreadable filter file is printed and the instance keeps just the type data.
            System.err.println( CommonUtilCarrier.getInstance().GetString("Discovered Object Filter File Error:") +fileName+": "+ e );
        }
    }


    /**
     * Builds the FILTER_LIST tree that replaces an old-format filter file. The comment node holds
     * the descriptive text and comes before every FILTER element.
     */
    private void addToXmlTree(Vector v, String fileName) {
        XMLNode rootNode = new XMLNode();
        rootNode.setNodeName("FILTER_LIST");
        rootNode.setNodeType(XMLNode.ELEMENT);
        XMLNode textNode =new XMLNode();
        textNode.setNodeType(XMLNode.COMMENT);
        StringBuffer buf =new StringBuffer(); 
        buf.append("\n\n")
        .append("   This file lists Java classes to be run as map filters\n")
        .append("   The classes must implement com.adventnet.nms.mapdb.MapFilter\n")
        .append("   Please see the example in the examples dir\n")
        .append("\n")
        .append("   An Example Syntax\n")
        .append("\n")
        .append("      <FILTER_LIST\n")
        .append("         FILTER className=\"yourFilterClassName1\"\n")
        .append("         FILTER className=\"yourFilterClassName2\" />\n")
        .append("\n\n\n");
        textNode.setNodeValue(buf.toString());
        rootNode.addChildNode(textNode);

        // One FILTER element per class name, in the order of v.
        for (int i = 0; i < v.size() ; i++) {
            XMLNode node = new XMLNode();
            node.setNodeName("FILTER");
            node.setNodeType(XMLNode.ELEMENT);
            node.setAttribute("className",(String)v.elementAt(i));
            rootNode.addChildNode(node);
        }
        // The new tree becomes the one later add and remove calls edit.
        mapFiltersRootNode = rootNode;
        // The XMLDataWriter is given the same path the line file was read from.
        XMLDataWriter writer = new XMLDataWriter(fileName,rootNode);
    }


    /**
     * Adds every name, including ones whose class already has an instance.
     */
    private void addFilters(Vector v) {
        addFilters(v,false);
    }

    /**
     * With ifNew true, a name whose class already has an instance in filterList is skipped; with
     * false every name is added. Errors are handled inside addFilter, so one bad name does not
     * stop the rest, and a null vector adds nothing.
     */
    private void addFilters(Vector v, boolean ifNew) {
        if (v==null) {
            return;
        }
        for (int i =0; i < v.size() ; i++) {
            String name = (String)v.elementAt(i);
            if ( filterExists(name)) {
                if (ifNew == true) {
                    continue;
                } else {
                    addFilter(name);
                }
            } else {
                addFilter(name);
            }
        }
    }


    /**
     * Compares against the runtime class name of each loaded instance, so name must be the fully
     * qualified name given to Class.forName.
     */
    private boolean filterExists(String name) {
        boolean retval=false;
        for (int i = 0 ; i < filterList.size(); i++) {
            Object f = filterList.elementAt(i);        
            if (f.getClass().getName().equals(name)) {
                retval =true;
                break;
            } 
        }
        return retval;
    }


    /**
     * Loads the class with Class.forName, creates it through its no-argument constructor and
     * appends it to the end of filterList, which fixes its place in the chain. A class not
     * implementing MapFilter gives the ClassCastException message; any other failure, such as a
     * missing class or constructor, is printed; neither is thrown.
     */
    void addFilter(String s) {
        //s is classname
        try {
            Class filterClass = Class.forName(s);
            
            if (filterClass == null) {
                System.err.println( CommonUtilCarrier.getInstance().GetString("No such class found:") + s );
                return;
            }
            MapFilter filter = (MapFilter) filterClass.newInstance();
            if ( filter == null) {
                System.err.println(CommonUtilCarrier.getInstance().GetString("Cannot instantiate class:")+s );
                return;
            }

            filterList.addElement(filter) ;
        } catch (ClassCastException cce) {
            System.err.println(CommonUtilCarrier.getInstance().GetString("Error while instantiating map filter. Make sure that the filter class implements the interface com.adventnet.nms.mapdb.MapFilter: ") + s +": " + cce);
        } catch (Exception e) {
            System.err.println(CommonUtilCarrier.getInstance().GetString("Exception instantiating filter: ") +s+": "+ e);
        }
    }


    /**
     * Copies iconName and menuName from the type's entry in propertiesTable onto the symbol. A
     * type that is null, blank or the text null is skipped, and a type with no entry sets nothing.
     */
    public void setMenuAndIcon(MapSymbol m, ManagedObject managedObject ) {

        String mobType = managedObject.getType();
        String s = null;
        if (mobType == null || mobType.trim().equals("") || mobType.trim().equals("null")) {
            return;
        }

        Properties props =(Properties)propertiesTable.get(mobType);
        if (props != null) {
            s=props.getProperty("iconName");
        }
        if (s != null) {
              m.setParameter ("iconName", s);
        }
        if (props != null) {
            s=props.getProperty("menuName");
        }
        if (s != null) {
              m.setParameter ("menuName", s);
        }
    }

    /**
     * Menu-only form: sets menuName when the type's properties have one, with the same checks on
     * the type.
     */
    public void setMenu(MapSymbol m, ManagedObject managedObject ) { 

        String mobType = managedObject.getType();
        String s = null;
        if (mobType == null || mobType.trim().equals("") || mobType.trim().equals("null")) {
            return;
        }

        Properties props =(Properties)propertiesTable.get(mobType);
        if (props != null) {
            s=props.getProperty("menuName");
        }
        if (s != null) {
              m.setParameter ("menuName", s);
        }
    }

    /**
     * Icon-only form: sets iconName when the type's properties have one, with the same checks on
     * the type.
     */
    public void setIcon(MapSymbol m, ManagedObject managedObject ) { 
        String mobType = managedObject.getType();
        String s = null;
        if (mobType == null || mobType.trim().equals("") || mobType.trim().equals("null")) {
            return;
        }

        Properties props =(Properties)propertiesTable.get(mobType);
        if (props != null) {
            s=props.getProperty("iconName");
        }
        if (s != null) {
              m.setParameter ("iconName", s);
        }
    }

    /**
     * Runs the filter chain on the symbols made for one object. The type's own filter from
     * mapf_classes runs first, then every filter in filterList in order, each receiving the vector
     * the previous one returned. A null result from any filter ends the chain and null is
     * returned; for example, a type filter returning null means no listed filter runs. Storage and
     * transaction exceptions from a filter pass to the caller.
     */
    public Vector applyFilters(Vector mapSymbols, ManagedObject managedObject,MapAPI mapAPI)
    throws NmsStorageException, UserTransactionException {
        Vector msymbols = mapSymbols;
    
        String className = null;
        String explicitFilterName = null;
    
        String mobType = managedObject.getType();
        if (mobType != null) {
            explicitFilterName =(String) mapf_classes.get(mobType);
        }
        if (explicitFilterName != null) {
            className=explicitFilterName;
        }

        MapFilter f = null;

        // A type filter whose class failed to load has a name in mapf_classes but no instance, so
        // it is skipped.
        if (className != null) {
            f=(MapFilter)mapFilters.get(className);
            if (f != null) {
                msymbols = f.filterMapSymbols(msymbols,managedObject,mapAPI);
            }
        }

        for (int count = 0; count < filterList.size(); count++) {
            // Checked before each filter so a null from the type filter or an earlier listed
            // filter stops the chain.
            if (msymbols == null) {
                break;
            }
            f = (MapFilter) filterList.elementAt(count);
            if (f != null) {
                msymbols = f.filterMapSymbols(msymbols,managedObject,mapAPI);
            }
        }
    
        if (msymbols == null) {
            return null;
        }

        return msymbols;
    }

    /**
     * Passes an event message to filters that also implement ExtendedMapFilter, the type's own
     * filter first and then those in filterList in order; plain MapFilter instances are passed
     * over. Unlike the symbol chain, nothing stops the loop early.
     */
    public void applyFilters(String eventMsg , ManagedObject managedObject,MapAPI mapAPI)
    throws NmsStorageException, UserTransactionException {
    
        MapFilter f = null;
        ExtendedMapFilter extF =null;
        String className = null;
        String explicitFilterName = null;
    
        String mobType = managedObject.getType();
        if (mobType != null) {
            explicitFilterName =(String) mapf_classes.get(mobType);
        }
        if (explicitFilterName != null) {
            className=explicitFilterName;
        }

        if (className != null) {
            f=(MapFilter)mapFilters.get(className);
            if ((f != null) && (f instanceof ExtendedMapFilter)) {
                extF =(ExtendedMapFilter)f;
                extF.update(eventMsg,managedObject,mapAPI);
            }
           
        }   
        for (int count = 0; count < filterList.size(); count++) {
            f = (MapFilter) filterList.elementAt(count);
            if ((f != null) && (f instanceof ExtendedMapFilter)) {
                extF = (ExtendedMapFilter) f;
                extF.update(eventMsg ,  managedObject,mapAPI) ;
            }
        }        
    
    }


    /**
     * Splits at the first =, so a=b=c stores key a with value b=c and a= stores key a with an
     * empty value; null or text without = is ignored.
     */
    void addToProperties(Properties p, String s) {
        if (s == null) {
            return;
        }
        if ( s.indexOf("=") == -1) {
            return;
        }
        p.put(s.substring(0,s.indexOf("=")), s.substring(s.indexOf("=")+1));
    }

    /**
     * Loads object type data from a URL or a local file. The first non-blank line decides the
     * format: <? means XML, read whole by MapIconDataReader; anything else is parsed line by line
     * with addType. A local line-format file is then backed up and rewritten as XML, a URL never
     * is. I/O errors are printed and keep whatever was loaded so far.
     */
    void getTypeData(String fileName, boolean isUrl) {
        BufferedReader r = null;
        String s;

        try {
            if (isUrl) {
                URL url = new URL( fileName );
                InputStreamReader isr = new InputStreamReader( url.openStream() );
                r = new BufferedReader( isr);
            } else {
                r = new BufferedReader( new InputStreamReader( CommonUtil.openFile(new File(fileName))));
            }

            r.mark(100);
            while (true) {
                s = r.readLine();
                if (s == null) {
                    break;
                } else {
                    s = s.trim();
                    if ( s.equals("") ) {
                        continue;
                    } else {
                        break;
                    }
                }
            }

            // XML path: the reader supplies the type table, the object types and the per-type
            // filter class names, and each named filter is registered through runMapFilterClasses.
            if (s != null && s.startsWith("<?")) {
                //it is xml format
                iconReader = new MapIconDataReader(fileName);
                // Replaces the shared static table for every instance, not just this one.
                propertiesTable =iconReader.getTypeVsProperties();                
                objTypes =iconReader.getObjTypes();
                Properties mapFilterProps = iconReader.getMapFilterNames();
                MapSymbol.addObjTypes(objTypes);

                Enumeration typeKeys =mapFilterProps.keys();
                while (typeKeys.hasMoreElements()) {
                    String objType =(String)typeKeys.nextElement();
                    String className = mapFilterProps.getProperty(objType);

                    runMapFilterClasses(objType, className);
                }
                return;
            }

            // Reset only when something was read; for an empty source the loop below reads
            // nothing.
            if (s != null) {
                r.reset();
            }
                
            //old format, one type per line
            Vector v = new Vector();

            // Lines go to addType untrimmed and nextToken trims each token; # marks a comment only
            // in the first column.
            while ((s = r.readLine()) != null) {
                if ( s.trim().equals("")) {
                    continue;
                } else if ( s.startsWith("#")) {
                    //comment
                    continue;
                } else {
                    addType(s, v);
                }
            }
            // Marks as anchored every type whose properties have all four of x, y, width and
            // height; the scan covers the whole shared table, not only types from this file.
            Enumeration elements = propertiesTable.keys();
            while (elements.hasMoreElements()) {
                String key =(String)elements.nextElement();
                Properties props =(Properties)propertiesTable.get(key);
                if ((props.getProperty("x") != null) &&
                    (props.getProperty("y") != null) &&
                    (props.getProperty("width") != null) &&
                    (props.getProperty("height") != null)) {

                        props.put("anchored","true");
                }
            }
            if ( isUrl == false) {
                //mapIcon.data, OLD file..so migrate to xml
                createBackupFile(fileName);
                // The MAP_ICON_DATA root starts with a syntax comment, after which addToXmlTree
                // adds OBJTYPES and one DATA node per type.
                XMLNode root = new XMLNode();
                root.setNodeName("MAP_ICON_DATA");
                root.setNodeType(XMLNode.ELEMENT);
                XMLNode info =new XMLNode();
                info.setNodeType(XMLNode.COMMENT);
                StringBuffer buf =new StringBuffer();
                buf.append("\n\n")
                .append("   File of Object Type to Map Icon conversion for discovered objects\n")
                .append("   Also allows specifying menus for the icons\n")
                .append("\n")
                .append("   Syntax: The field MAP_FILTER is optional\n")
                .append("\n")
                .append("      <DATA\n")
                .append("        TYPE=\"typeName\"\n")
                .append("        MAP_FILTER=\"yourMapFilterClassName\"\n")
                .append("        iconName=\"imageFileName\"\n")
                .append("        menuName=\"menuFileName\" />\n")
                .append("\n\n");
                info.setNodeValue(buf.toString());
                root.addChildNode(info);
                addToXmlTree(root,v);
                // The tree is given to XMLDataWriter with the path that was just read.
                XMLDataWriter writer = new XMLDataWriter(fileName,root);
            }
        } catch(IOException e) {
            System.err.println(CommonUtilCarrier.getInstance().GetString("Type to Type File Error:")+ fileName + ": " + e );
        }

    }


    /**
     * Adds an OBJTYPES element holding every objTypes pair as attributes, only when there is at
     * least one, then one DATA element per type in v order. Each DATA carries TYPE, MAP_FILTER
     * when the type has its own filter, and every entry of the type's properties, including
     * iconName, menuName and anchored, as attributes.
     */
    private void addToXmlTree(XMLNode root, Vector v) {
        if (objTypes.size() != 0) {
            XMLNode objTypesNode = new XMLNode();
            objTypesNode.setNodeName("OBJTYPES");
            objTypesNode.setNodeType(XMLNode.ELEMENT);
            root.addChildNode(objTypesNode);
            Enumeration keys =objTypes.keys();
            while (keys.hasMoreElements()) {
                String key =(String)keys.nextElement();
                objTypesNode.setAttribute(key,(String)objTypes.get(key));
            }
        }
        for (Enumeration elements = v.elements(); elements.hasMoreElements() ;) {
            String type =(String) elements.nextElement();
            XMLNode node =new XMLNode();
            node.setNodeName("DATA");
            node.setNodeType(XMLNode.ELEMENT);
            root.addChildNode(node);
            node.setAttribute("TYPE",type);
            if (mapf_classes.get(type) != null) {
                node.setAttribute("MAP_FILTER",(String)mapf_classes.get(type));
            }
            Properties props =(Properties) propertiesTable.get(type);
            if (props != null) {
                Enumeration pKeys = props.keys();
                while (pKeys.hasMoreElements()) {
                    String key = (String) pKeys.nextElement();
                    node.setAttribute( key, (String) props.get(key));
                }
            }
        }
    }


    /**
     * Parses one line of the old type format: a type, an icon name or key=value, a menu name or
     * key=value, optionally map_filter followed by a class name, then key=value pairs. For
     * example, switch sw.png sw.menu map_filter a.F x=1 gives iconName sw.png, menuName sw.menu,
     * filter a.F and property x=1. A line starting with OBJTYPES instead fills objTypes from its
     * key=value tokens.
     */
    void addType(String s, Vector v) {
        if (s.startsWith("OBJTYPES")) {
            String val[] = nextToken(s);
            if (val[1] != null) {
                val = nextToken(val[1]);
                while ( val != null) {
                    addToProperties(objTypes,val[0]);
                    val =nextToken(val[1]);
                }
            }
            return;
        }
    
        String[] val = nextToken ( s );
        if ( val == null ) {
            return ;
        }
        String type = val[0];
        String explicitFilterName=null ;
        if (type == null || type.trim().equals("")) {
            return;
        }

        String iconName = null;
        String menuName = null;

        // The type is recorded and given an empty property set before the rest is parsed, so a
        // line holding only a type still yields a DATA entry.
        v.addElement(type);
        Properties props = new Properties();
        propertiesTable.put(type,props);
    
        val = nextToken(val[1]);
        if (val == null) {
            return;
        }

        String value = null;

        // A token without = is positional; one with = is a property instead, so a line may give
        // properties in place of an icon or menu name.
        if ( val[0].indexOf("=") == -1) {
            //iconName
            iconName = val[0];
            props.put("iconName",iconName);
        } else {
            //property
            addToProperties(props,val[0]);
        }

        if ( val[1] != null) {
            val = nextToken(val[1]);
            if (val != null) {
                if ( val[0].indexOf("=") == -1) {
                    //menuName
                    menuName = val[0];
                    props.put("menuName",menuName);
                } else {
                    //property
                    addToProperties(props,val[0]);
                }
            }
        }

        String key = null;
        if ( val[1] != null) {
            // If this fourth token is not map_filter it stays in val, and the loop below treats it
            // as the first property.
            val = nextToken(val[1]);
            if (val != null) {
                key = val[0];
                if ( val[0].equals("map_filter")) {
                    if ( val[1] != null) {
                        val =nextToken(val[1]);
                        if ( val != null && key != null) {
                            explicitFilterName =val[0];
                        }
                        val = nextToken(val[1]);
                    }
                }
    
                // Every remaining token must be key=value; anything else is printed as a syntax
                // error and skipped.
                while ( val != null ) {
                    value = val[0];
                    if ( value.indexOf("=") >= 0 ) {
                        addToProperties(props,val[0]);
                    } else {
                        System.err.println(NmsUtil.GetString("Syntax error in mapIcon.data. : ") + s + NmsUtil.GetString(" in item ") + val[0]);
                    }
                    val =nextToken(val[1]);
                }
            }
        }

        

        // Blank names are not recorded in icons or menus.
        if ( iconName != null && !(iconName.trim().equals(""))) {
            icons.put(type,iconName);
        }
        if ( menuName != null && !(menuName.trim().equals(""))) {
            menus.put(type, menuName);
        }
        // Registers the type's own filter; a null name does nothing.
        runMapFilterClasses(type,explicitFilterName);
    
    }


    /**
     * Fixed-position parser: type, icon name, menu name, a key token and the filter class name,
     * for example hub h.png h.menu map_filter a.F gives filter a.F. Any key token enables the
     * fifth token as the filter, and no key=value properties are read. Unlike addType, it adds the
     * type to v before checking that it is blank and does not touch propertiesTable.
     */
    void addTypeOLD(String s, Vector v) {
        String[] val = nextToken ( s );
    
        if ( val == null ) {
            return;
        }
        String type = val[0];
        String explicitFilterName=null ;
        v.addElement(type);
        if (type == null || type.trim().equals("")) {
            return;
        }
        String iconName = null;
        String menuName = null;
    
        val = nextToken(val[1]);
        if (val == null) {
            return;
        }
        iconName = val[0];
    
        if ( val[1] != null) {
            val = nextToken(val[1]);
            if (val != null) {
                menuName = val[0];
            }
        }

        String key = null;

        if ( val[1] != null) {
            val = nextToken(val[1]);
            if (val != null) {
                key = val[0];
            }
        }

        if ( val[1] != null)  {
            String[] next = nextToken(val[1]);
            if ( next != null && key != null) {
                explicitFilterName = next[0];
            }
        }
        
        if ( iconName != null && !(iconName.trim().equals(""))) {
            icons.put(type,iconName);
        }
        if ( menuName != null && !(menuName.trim().equals(""))) {
            menus.put(type, menuName);
        }

        runMapFilterClasses(type,explicitFilterName);

    }


    /**
     * Links type to className in mapf_classes, then creates an instance only if mapFilters has
     * none for that class, so types sharing a class share one instance. A null name does nothing
     * and a blank one is not recorded; load failures are printed and leave the type linked with no
     * instance.
     */
    private void runMapFilterClasses(String type, String className) {
        MapFilter f = null;
        if (className != null ) {
            if ( className.trim().equals("")) {
                return ;
            }
            mapf_classes.put(type,className);

            if (mapFilters.get(className) == null ) {
                try {
                    Class filterClass = Class.forName(className);
            
                    if (filterClass == null) {
                        System.err.println( NmsUtil.GetString("No Map filter class found: ") + className );
                        return;
                    }
                    f = (MapFilter) filterClass.newInstance();
                    
                    //className is key
                    mapFilters.put(className,f);
                
                } catch (Exception e) {
                    System.err.println(NmsUtil.GetString(" Map Filter ") + className + e);
                }
    

            }
        }
    }


    /**
     * Splits off the first token and returns {token, rest}, or null for null or blank input. A
     * token in single or double quotes runs to the matching quote: for 'my icon' x the closing
     * quote sits at 8 in the trimmed text, giving token my icon and rest " x". Unquoted, the token
     * ends at the first space, or at the first tab only when there is no space. The rest keeps its
     * leading space, is trimmed on the next call, and is null when nothing follows.
     */
    String[] nextToken(String s) {
        if ( s == null ) {
            return null;
        }
        String sNew = s.trim();
        if ( sNew.equals("")) {
            return null;
        } else {
            String[] val = new String[2];
            int index = -1;
            if ( sNew.startsWith("\'")) {
                int len = 1+ sNew.substring(1).indexOf("\'");
                // No closing quote: indexOf gives -1, len becomes 0, and the whole string is
                // rejected.
                if ( len == 0 ) {
                    return null;
                }
                val[0]=sNew.substring(1,len);
                // The closing quote is the last character, so nothing follows the token.
                if ( len == (sNew.length()-1) ) {
                    val[1] =null;
                } else {
                    val[1]=sNew.substring(len+1);
                }
                return val;
            } else if ( sNew.startsWith("\"")) {
                int len = 1 + sNew.substring(1).indexOf("\"");
                if ( len == 0 ) {
                    return null;
                }
                val[0]= sNew.substring(1,len);;
                if ( len == (sNew.length()-1) ) {
                    val[1] =null;
                } else {
                    val[1]=sNew.substring(len+1);
                }
                return val;
            } else {
                if ( (index = sNew.indexOf(" ")) != -1) {
                    val[1]=sNew.substring(index);
                } else if ( (index = sNew.indexOf("\t")) != -1) {
                    val[1]=sNew.substring(index);
                } else {
                    val[1]=null;
                }
                // the last token takes the whole remaining string
                val[0] = (index == -1) ? sNew : sNew.substring(0,index);
                return val;
            }
        }
    }

    
    /**
     * Hands the file to PureServerUtils.backupFile with conf/backup under PureUtils.rootDir as the
     * target directory; called before a line-format file is rewritten.
     */
    private void createBackupFile(String fileFullName) {
        File fSource = new File(fileFullName);
        File fDestDir =new File(PureUtils.rootDir+"/conf/backup");
        PureServerUtils.backupFile(fSource,fDestDir);
    }

    /**
     * Replaces the active filters with those named in filtersList. The stored tree is read from
     * conf/map.filters, while the result goes to this.fileName. Comment nodes from the stored
     * tree are put back at the front.
     */
    public void setMapFilters(XMLNode filtersList) {
        Vector v = getFilters(filtersList);
        // Clears the chain and rebuilds it from the new list in its order, so the result holds
        // exactly the named classes that load.
        removeAllFilters();
        addFilters(v);
        XMLNode rootNode = getMapFilters();
        // Comment nodes are taken from the stored tree before its children are replaced by the new
        // list's children, then reinserted at positions 0, 1 and so on, keeping their order.
        Vector comNodeList = getCommentNodes(rootNode);
        rootNode.setChildNodes(filtersList.getChildNodes());
        for (int i = 0; i < comNodeList.size() ; i++) {
            XMLNode node = (XMLNode) comNodeList.elementAt(i);
            rootNode.insertChildNode(node,i);
        }
        new XMLDataWriter(fileName,rootNode);
        // Later add and remove calls edit this tree.
        mapFiltersRootNode = rootNode;
    }

    /**
     * Returns the direct COMMENT children of rootNode in document order; nested nodes are not
     * searched.
     */
    private Vector getCommentNodes(XMLNode rootNode) {
        Vector comNodeList = new Vector();
        for (Enumeration elements = rootNode.getChildNodes().elements() ; elements.hasMoreElements() ; ) {
            XMLNode node =(XMLNode) elements.nextElement();
            if (node.getNodeType() == XMLNode.COMMENT) {
                comNodeList.addElement(node);
            }
        }
        return comNodeList;
    }


    /**
     * Removes only the first instance whose runtime class name equals cls; returning right after
     * the removal avoids reading the shifted elements. No match leaves the list unchanged.
     */
    private void removeFilter(String cls) {
        Vector tmp = (Vector) filterList.clone();

        for (int i = 0 ; i < tmp.size() ; i++) {
            Object f = filterList.elementAt(i);
            if (f.getClass().getName().equals(cls)) {
                filterList.removeElementAt(i);
                return;
            }
        }
    }


    /**
     * Deletes the first element child of the filter tree whose className attribute equals cls and
     * stops, so the enumeration does not go on after the tree changes. Requires mapFiltersRootNode
     * to be set.
     */
    private void removeFilterNode(String cls) {
        Vector v =mapFiltersRootNode.getChildNodes();
        for (Enumeration elements = v.elements() ; elements.hasMoreElements() ; ) {
            XMLNode node =(XMLNode)elements.nextElement();
            if (node.getNodeType() == XMLNode.ELEMENT) {
                Hashtable h = node.getAttributeList();
                if (h != null) {
                    String className = (String) h.get("className") ;
                    if (className != null && className.equals(cls)) {
                        mapFiltersRootNode.deleteChildNode(node);
                        return;
                    } 
                }
            }
        }
    }


    /**
     * Clears only the running chain; the tree and file are left to the caller.
     */
    private void removeAllFilters() {
        filterList.removeAllElements();
    }

    /**
     * Reads conf/map.filters under PureUtils.rootDir on every call, independent of the fileName
     * field; a read error is printed and null is returned.
     */
    public XMLNode getMapFilters() {
        XMLDataReader reader = null;
        XMLNode root = null;
        String fileName = PureUtils.rootDir+"/conf/map.filters";
        try {
            reader = new XMLDataReader(fileName,false);
            root = reader.getRootNode();
        } catch (Exception e) {
            System.err.println( NmsUtil.GetString("problem in reading")+fileName+": "+ e.toString());
            return null;
        }
        return root;
    }

    /**
     * Appends each child of node to the filter tree and, for children with a className, a new
     * instance to the end of the chain, without checking for duplicates. Children without a
     * className, such as comments, only go into the tree. The updated tree is then given to
     * XMLDataWriter for this.fileName; a null or childless node changes nothing.
     */
    void addMapFilters(XMLNode node) {
        if (node == null) {
            return;
        }
        Vector v = node.getChildNodes();
        if (v == null || v.size() ==0 ) {
            return;
        }
        for (int i = 0 ; i < v.size(); i++) {
            XMLNode tmp =(XMLNode) v.elementAt(i);
            String fileName = getFilterName(tmp);
            if ( fileName != null) {
                addFilter(fileName);
            }
            mapFiltersRootNode.addChildNode(tmp);
        }
        XMLDataWriter writer = new XMLDataWriter(this.fileName,mapFiltersRootNode);
    }

    void removeMapFilters(XMLNode node) {
        if (node == null) {
            return;
        }

        // For each className under node, one matching instance and one matching FILTER node are
        // removed, so naming a class twice removes two matches.
        Vector v =getFilters(node);
        for (int i = 0 ; i < v.size() ; i++) {
            String fName = (String) v.elementAt(i);
            removeFilter(fName);
            removeFilterNode(fName);
        }
        
        XMLDataWriter writer = new XMLDataWriter(this.fileName,mapFiltersRootNode);
    }

    /**
     * For each element child with a className, drops the first loaded instance of that class and
     * appends a fresh one from NmsUtil.reloadClass over the classes directory, so a reloaded
     * filter moves to the end of the chain. If reloading fails, the old instance is already gone
     * and only the error is printed. The tree and file are not changed.
     */
    void reloadMapFilters(XMLNode node) {
        if (node == null) {
            return;
        }
        Vector v = node.getChildNodes();
        if (v == null || v.size() ==0 ) {
            return;
        }
        for (Enumeration elements = v.elements() ; elements.hasMoreElements() ; ) {
            XMLNode node1 = (XMLNode) elements.nextElement();
            if (node1 == null || node1.getNodeType() != XMLNode.ELEMENT) {
                continue;
            }
            Hashtable h = node1.getAttributeList();
            if (h == null || h.isEmpty()) {
                continue;
            }
            String className = (String) h.get("className") ;
            removeFilter(className);
            MapFilter f = null;
            try {
                Class tmp = NmsUtil.reloadClass(PureUtils.rootDir+"classes/",className);
                f = (MapFilter) tmp.newInstance();
                if ( f == null) {
                    System.err.println(CommonUtilCarrier.getInstance().GetString("Cannot instantiate class: ") +className);
                    continue;
                }
                filterList.addElement(f) ;
            } catch (Exception e) {
                System.err.println(CommonUtilCarrier.getInstance().GetString("Cannot reload class: ") +className+": "+ e);
            }
        }

        
    }


    /**
     * This and the four methods below delegate to iconReader, which is set only when the type data
     * was XML; with line-format data it stays null.
     */
    XMLNode getMapIconData() {
        return iconReader.getMapIconData();
    }

    void setMapIconData(XMLNode node) {
        iconReader.setMapIconData(node);
    }

    void addMapIconData(XMLNode node) {
        iconReader.addMapIconData(node);
    }

    void updateMapIconData(XMLNode node) {
        iconReader.updateMapIconData(node);    
    }

    void removeMapIconData(XMLNode node) {
        iconReader.removeMapIconData(node);
    }


    /**
     * Collects the className attribute of each direct element child of root, in order; children
     * without one, such as comments, are skipped.
     */
    private Vector getFilters(XMLNode root) {
        Vector v = root.getChildNodes();
        Vector names =new Vector();
        for (Enumeration elements = v.elements() ; elements.hasMoreElements() ; ) {
            XMLNode node =(XMLNode) elements.nextElement();
            String fileName = getFilterName(node);
            if ( fileName != null) {
                names.addElement(fileName);
            }
        }
        return names;
    }
     
    /**
     * Returns the className attribute of an element node, or null for any other node type or for
     * an element without that attribute.
     */
    private String getFilterName(XMLNode node) {
        String fileName =null;
        if (node.getNodeType() == XMLNode.ELEMENT) {
            Hashtable h = node.getAttributeList();
            if (h != null) {
                fileName =(String) h.get("className");;
            }
        }
        return fileName;
    }
}
