/*
 * Maps a method-argument list to and from a DOM tree of VARIABLE elements, each carrying a TYPE
 * attribute and usually a VALUE attribute. convertObjectToXML walks the objects alongside a
 * parallel vector of type names. It writes scalars as their string form, and writes arrays,
 * Vectors and Properties as a count in VALUE plus one child per element, recursing for nesting.
 * convertXMLToObject reverses this, building arrays through java.lang.reflect.Array and scalars
 * through single-argument constructors, while getClassArray turns the same TYPE attributes into
 * Class objects for constructor lookup. The helpers translate between source-style names such as
 * "int[][]" and JVM names such as "[[I", and the two static name lists are filled once at class
 * load and only read afterwards.
 */
package com.adventnet.nms.provisioning.messaging;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectToXML
{
    /**
     * Names of String, the wrapper classes and their one-dimensional arrays; a TYPE found here is
     * written and read as a single VALUE string, or as a counted array of such values.
     */
    static Vector argsVec;
    /**
     * Primitive type names and their one-dimensional arrays, in source form; readers map each
     * scalar to its wrapper class.
     */
    static Vector primVec;
    /*
    ** Refers the Class for java.lang.Object
    */
    static Class objectClass;
    /**
     * Runs once at class load, so both lists are complete before any conversion method can run.
     */
    static
    {
        argsVec = new Vector();
        argsVec.add("java.lang.String");
        argsVec.add("java.lang.Boolean");
        argsVec.add("java.lang.Long");
        argsVec.add("java.lang.Integer");
        argsVec.add("java.lang.Short");
        argsVec.add("java.lang.Byte");
        argsVec.add("java.lang.Float");
        argsVec.add("java.lang.Double");
        argsVec.add("java.lang.Character");
        argsVec.add("java.lang.String[]");
        argsVec.add("java.lang.Boolean[]");
        argsVec.add("java.lang.Long[]");
        argsVec.add("java.lang.Integer[]");
        argsVec.add("java.lang.Short[]");
        argsVec.add("java.lang.Byte[]");
        argsVec.add("java.lang.Float[]");
        argsVec.add("java.lang.Double[]");
        argsVec.add("java.lang.Character[]");
        
        primVec = new Vector();
        primVec.add("int");
        primVec.add("short");
        primVec.add("byte");
        primVec.add("float");
        primVec.add("double");
        primVec.add("long");
        primVec.add("char");
        primVec.add("boolean");
        primVec.add("int[]");
        primVec.add("short[]");
        primVec.add("byte[]");
        primVec.add("float[]");
        primVec.add("double[]");
        primVec.add("long[]");
        primVec.add("char[]");
        primVec.add("boolean[]");
    }

    /**
     * Appends one VARIABLE child to parentEle per entry of objs, in order, so the reader can match
     * children to positions by index. types.get(i) supplies the declared type name of objs[i], so
     * types must hold at least objs.length entries. A null or empty objs adds nothing.
     */
    public static void convertObjectToXML(Element parentEle, Object objs[],Vector types,Document doc) throws Exception
    {
        if((objs == null) || (objs.length == 0))
        {
            return;
        }
        Object objArray[] = null;
        for(int i=0; i < objs.length; i++)
        {
            String type = (String)types.get(i);
            // A null entry keeps only its TYPE; the reader turns an element without VALUE back
            // into null.
            if(objs[i] == null)
            {
                Element xmlele = doc.createElement ("VARIABLE");
                parentEle.appendChild(xmlele);
                xmlele.setAttribute ("TYPE",type);
            }
            else if(argsVec.contains(type) || primVec.contains(type))
            {
                Element xmlele = doc.createElement ("VARIABLE");
                parentEle.appendChild(xmlele);
                xmlele.setAttribute ("TYPE",type);
                // For an array type, VALUE holds the length and each element becomes a nested
                // VARIABLE whose TYPE is the array type with its last "[]" removed, e.g. an
                // "int[]" of length 3 gives VALUE "3" and three children of TYPE "int".
                if(type.indexOf ("[]") != -1)
                {
                    Vector secTypes = new Vector();
                    String seType = type.substring (0,type.lastIndexOf("[]"));
                    // Primitive arrays cannot be cast to Object[], so each kind is boxed into a
                    // wrapper array first; the recursive call then writes each boxed value under
                    // the primitive name, which the reader maps back.
                    if(primVec.contains(seType))
                    {
                        if(seType.equals("long"))
                        {
                            long l[] = (long[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Long[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Long(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("int"))
                        {
                            int l[] = (int[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Integer[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Integer(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("short"))
                        {
                            short l[] = (short[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Short[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Short(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("byte"))
                        {
                            byte l[] = (byte[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Byte[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Byte(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("float"))
                        {
                            float l[] = (float[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Float[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Float(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("double"))
                        {
                            double l[] = (double[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Double[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Double(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("char"))
                        {
                            char l[] = (char[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Character[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Character(l[p]);
                                secTypes.add(seType);
                            }
                        }
                        else if(seType.equals("boolean"))
                        {
                            boolean l[] = (boolean[])objs[i];
                            xmlele.setAttribute ("VALUE",String.valueOf (l.length));
                            objArray = new Boolean[l.length];
                            for(int p = 0; p < l.length; p++)
                            {
                                objArray[p] = new Boolean(l[p]);
                                secTypes.add(seType);
                            }
                        }
                    }
                    else
                    {
                        // Wrapper and String arrays are already Object[], so they pass to the
                        // recursion as they are.
                        objArray = (Object[])objs[i];
                        for(int p = 0; p < objArray.length; p++)
                        {
                            secTypes.add(seType);
                        }
                        xmlele.setAttribute ("VALUE",String.valueOf (objArray.length));
                    }
                    convertObjectToXML(xmlele,objArray,secTypes,doc);
                }
                else
                {
                    // Scalars are written through toString, which the reader reverses with the
                    // type's String constructor, e.g. Integer 42 becomes VALUE "42".
                    xmlele.setAttribute ("VALUE",objs[i].toString());
                }
            }
            
            else if(type.equals("java.util.Properties"))
            {
                Properties prop = (Properties)objs[i];
                Element xmlele = doc.createElement ("VARIABLE");
                parentEle.appendChild(xmlele);
                xmlele.setAttribute ("TYPE",type);
                // VALUE holds the property count; each key becomes a child with NAME and VALUE,
                // always typed as String, and the reader rebuilds the Properties from those
                // children alone.
                xmlele.setAttribute ("VALUE",String.valueOf (prop.size()));
                Enumeration enu = prop.propertyNames();
                while(enu.hasMoreElements())
                {
                    Element propEle = doc.createElement ("VARIABLE");
                    xmlele.appendChild(propEle);
                    propEle.setAttribute ("TYPE","java.lang.String");
                    String key = (String)enu.nextElement();
                    propEle.setAttribute ("NAME",key);
                    propEle.setAttribute ("VALUE",prop.getProperty(key));
                }
            }
            else if(type.equals("java.util.Vector"))
            {
                Vector vec = (Vector)objs[i];
                Element xmlele = doc.createElement ("VARIABLE");
                parentEle.appendChild(xmlele);
                xmlele.setAttribute ("TYPE",type);
                // A Vector carries no declared element types, so each element's runtime class name
                // is converted to source form, e.g. "[I" to "int[]", and used as its TYPE for the
                // recursion.
                xmlele.setAttribute ("VALUE",String.valueOf (vec.size()));
                Object objAr[] = new Object[vec.size()];
                Object obar[] = vec.toArray();
                Vector typs = new Vector();
                for(int j = 0; j < vec.size(); j++)
                {
                    String classType = getTypeForMultiDimensionalArrays(obar[j].getClass().getName());
                    typs.add(classType);
                }
                convertObjectToXML(xmlele,obar,typs,doc);
            }
            else
            {
                // Any other type: multi-dimensional arrays such as "int[][]" are cast to Object[]
                // and recursed with the element type "int[]", while a non-array type gets TYPE
                // only and so reads back as null.
                Element xmlele = doc.createElement ("VARIABLE");
                parentEle.appendChild(xmlele);
                xmlele.setAttribute ("TYPE",type);
                Vector secTypes = new Vector();
                String seType;
                // lastIndexOf strips one dimension at a time, so "long[][]" yields children of
                // TYPE "long[]".
                int index = type.lastIndexOf ("[]");
                if(index != -1)
                {
                    seType = type.substring (0,index);
                    objArray = (Object[])objs[i];
                    for(int p = 0; p < objArray.length; p++)
                    {
                        secTypes.add(seType);
                        xmlele.setAttribute ("VALUE",String.valueOf (objArray.length));
                    }
                    convertObjectToXML(xmlele,objArray,secTypes,doc);
                }
            }
        }
    }

    /**
     * Fills the given array, created by the caller with one slot per element child, in child
     * order; text and other non-element nodes are skipped so slot i matches the i-th VARIABLE
     * element. Returns null when there are no element children, otherwise the same array.
     * Array.set unwraps wrappers when the target is a primitive array, which lets a child of TYPE
     * "int" holding an Integer fill an int[] slot.
     */
    private static Object convertXMLToObject(NodeList list,Object array) throws Exception
    {
        int nodeSize = list.getLength();
        Vector nodeVec = new Vector(1);
        Node node;
        for(int i = 0; i < nodeSize; i++)
        {
            node = list.item(i);
            if(node instanceof Element)
            {
                nodeVec.add(node);
            }
        }

        Element xmlele;

        int vecSize = nodeVec.size();
        if(vecSize == 0)
        {
            return null;
        }

        int nullindex;
        for(int i = 0; i < vecSize; i++)
        {
            xmlele = (Element)nodeVec.get(i);
            String type = xmlele.getAttribute ("TYPE");
            // The trimmed value is used for numbers and sizes; an absent VALUE reads as an empty
            // string here but is caught by the next check.
            String value = xmlele.getAttribute ("VALUE").trim();
            nullindex = type.lastIndexOf ("[]");

            // A missing VALUE marks a null written by convertObjectToXML, so the slot stays null
            // and the element's children are not read.
            if(!xmlele.hasAttribute ("VALUE"))
            {
                Array.set(array,i,null);
                continue;
            }

            // One-dimensional primitive array: VALUE is the length, e.g. TYPE "int[]" with VALUE
            // "3" creates an int[3] that the recursion fills from its three children.
            if(nullindex != -1 && primVec.contains(type))
            {
                NodeList ndList = xmlele.getChildNodes();
                String tp = type.substring(0,nullindex);
                Object obArray = getArrayTypeObject(tp,value);
                Array.set(array,i,obArray);
                convertXMLToObject(ndList,obArray);
            }
            else if(primVec.contains(type))
            {
                Class obClass =  null;
                boolean newObOrNot = true;

                if(type.equals("int"))
                {
                    obClass = Class.forName("java.lang.Integer");
                }
                else if(type.equals("char"))
                {
                    // Character has no String constructor, so this branch builds the object itself
                    // and clears newObOrNot to skip the String-constructor step below.
                    newObOrNot = false;
                    obClass = Class.forName("java.lang.Character");
                    // Reads the untrimmed attribute, so a single space survives as a char; an
                    // empty VALUE makes charAt(0) throw StringIndexOutOfBoundsException.
                    char ch = xmlele.getAttribute ("VALUE").charAt(0);
                    Constructor cons = obClass.getConstructor(new Class[]{char.class});
                    Array.set(array,i,cons.newInstance(new Object[]{new Character(ch)}));
                }
                else
                {
                    type = new StringBuffer().append(Character.toUpperCase(type.charAt(0))).
                        append(type.substring(1)).toString();
                    obClass = Class.forName("java.lang." + type);
                }
                if(newObOrNot)
                {
                    Constructor cons = obClass.getConstructor(new Class[]{Class.forName("java.lang.String")});
                    Array.set(array,i,cons.newInstance(new Object[]{value}));
                }
            }
            else if(argsVec.contains(type))
            {
                // Without "[]" the type is String or a wrapper, created through its String
                // constructor, e.g. java.lang.Long with "7"; Character again uses its first
                // character.
                if(nullindex == -1)
                {
                    Class obClass =  Class.forName(type);
                    if(type.equals("java.lang.Character"))
                    {
                        char ch = xmlele.getAttribute ("VALUE").charAt(0);
                        Constructor cons = obClass.getConstructor(new Class[]{char.class});
                        Array.set(array,i,cons.newInstance(new Object[]{new Character(ch)}));
                    }
                    else
                    {
                        Constructor cons = obClass.getConstructor(new Class[]{Class.forName("java.lang.String")});
                        Array.set(array,i,cons.newInstance(new Object[]{value}));
                    }
                }
                else
                {
                    // Wrapper and String arrays: VALUE gives the length of the new array, e.g. a
                    // java.lang.String[] of length 2, and the recursion fills its slots from the
                    // children.
                    String tp = type.substring (0,nullindex);
                    NodeList ndList = xmlele.getChildNodes();
                    Object obArray = getArrayTypeObject(tp,value);
                    Array.set(array,i,obArray);
                    convertXMLToObject(ndList,obArray);
                }
            }
            else if(type.equals("java.util.Properties"))
            {
                // Only NAME and VALUE of the element children are read; the count in the parent's
                // VALUE is not needed.
                Properties property = new Properties();
                NodeList propNode = xmlele.getChildNodes();
                int propNodeSize = propNode.getLength();
                Node propN;
                Element propele;
                for(int k = 0; k < propNodeSize; k++)
                {
                    propN = propNode.item(k);
                    if(propN instanceof Element)
                    {
                        propele = (Element)propN;
                        property.setProperty(propele.getAttribute("NAME"),propele.getAttribute("VALUE"));
                    }
                }
                Array.set(array,i,property);
            }
            else if(type.equals("java.util.Vector"))
            {
                Vector vec = new Vector();
                NodeList vecList = xmlele.getChildNodes();
                // Uses the public overload, which sizes its own Object[] from the element children
                // and returns null when there are none.
                Object obj[] = convertXMLToObject(vecList);
                // an empty vector has no child elements
                if(obj != null)
                {
                    for(int k = 0; k < obj.length; k++)
                    {
                        vec.add(obj[k]);
                    }
                }
                Array.set(array,i,vec);
            }
            else
            {
                // Multi-dimensional arrays land here because their TYPE, e.g. "int[][]", is in
                // neither list; tp "int[]" makes getArrayTypeObject allocate an int[][] whose rows
                // the recursion builds.
                if(nullindex != -1)
                {
                    String tp = type.substring (0,nullindex);
                    NodeList ndList = xmlele.getChildNodes();
                    Object obArray = getArrayTypeObject(tp,value);
                    Array.set(array,i,obArray);
                    convertXMLToObject(ndList,obArray);
                }
                else
                {
                    // A TYPE reaching this line is outside both lists, so getObject rejects it
                    // with an exception.
                    Array.set(array,i,getObject(xmlele));
                }
            }
        }
        return array;
    }

    /**
     * Allocates an array of element type type with a length parsed from value; primitive names map
     * directly, other names go through classForName, e.g. "int[]" becomes "[I" and yields an
     * int[][]. Classes are looked up without initialising them, in this class's loader. Any
     * failure, such as a non-numeric length or an unknown class, yields null.
     */
    private static Object getArrayTypeObject(String type,String value)
    {
        try
        {
            int size = Integer.parseInt(value.trim());
            Class clas;
            clas = typeNameToPrimitiveClass(type);
            if(clas == null)
            {
                clas = Class.forName(classForName(type), false, ObjectToXML.class.getClassLoader());
            }
            return Array.newInstance(clas,size);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * Maps a JVM primitive descriptor letter to its source name, e.g. "J" to "long"; any other
     * string comes back unchanged.
     */
    private static String getTypeForPrimitive(String type)
    {
        if(type.equals("I"))
        {
            return "int";
        }
        if(type.equals("F"))
        {
            return "float";
        }
        if(type.equals("B"))
        {
            return "byte";
        }
        if(type.equals("C"))
        {
            return "char";
        }
        if(type.equals("S"))
        {
            return "short";
        }
        if(type.equals("D"))
        {
            return "double";
        }
        if(type.equals("J"))
        {
            return "long";
        }
        if(type.equals("Z"))
        {
            return "boolean";
        }
        return type;
    }

    /**
     * Turns a runtime class name into the source-style TYPE the reader expects. Each "[" token
     * adds "[]" and the last other token is the element; a one-letter element is a primitive code,
     * otherwise the leading "L" and trailing ";" are cut, e.g. "[[I" gives "int[][]" and
     * "[Ljava.lang.String;" gives "java.lang.String[]". Names without "[" such as
     * "java.lang.Integer" are returned as they are.
     */
    static String getTypeForMultiDimensionalArrays(String type)
    {
        if(type.indexOf("[") == -1)
        {
            return type;
        }

        StringBuffer buf = new StringBuffer();
        String value = null;
        StringTokenizer tok = new StringTokenizer(type,"[",true);

        String token = null;
        while(tok.hasMoreTokens())
        {
            token = tok.nextToken();
            if(token.equals("["))
            {
                buf.append("[]");
            }
            else
            {
                value = token;
            }
        }

        if(value.length() == 1)
        {
            value = getTypeForPrimitive(value);
            type = new StringBuffer().append(value).append(buf.toString()).toString();
        }
        else
        {
            value = value.substring(1,value.length() - 1);
            type = new StringBuffer().append(value).append(buf.toString()).toString();
        }
        return type;
    }

    /**
     * Inverse of getTypeForMultiDimensionalArrays, producing a name Class.forName accepts.
     * Tokenising "int[][]" on "[" gives "int", "[", "]", "[", "]"; each "[" followed by "]" adds
     * one "[", and the remaining token picks the code, so the result is "[[I", while
     * "java.lang.String[]" gives "[Ljava.lang.String;". Names without "[]" are returned unchanged.
     */
    private static String classForName(String type1)
    {
        if(type1.indexOf("[]") == -1)
        {
            return type1;
        }

        StringBuffer buf = new StringBuffer();
        String type = null;
        StringTokenizer tok = new StringTokenizer(type1,"[",true);

        String token = null;
        while(tok.hasMoreTokens())
        {
            token = tok.nextToken();
            if(token.equals("["))
            {
                // Consumes the "]" that follows each "[", so that token is never taken as the
                // element type.
                token = tok.nextToken();
                if(token.equals("]"))
                {
                    buf.append("[");
                }
            }
            else
            {
                type = token;
            }
        }

        if(type.equals("int"))
        {
            return new StringBuffer().append(buf.toString()).append("I").toString();
        }
        if(type.equals("byte"))
        {
            return new StringBuffer().append(buf.toString()).append("B").toString();
        }
        if(type.equals("short"))
        {
            return new StringBuffer().append(buf.toString()).append("S").toString();
        }
        if(type.equals("double"))
        {
            return new StringBuffer().append(buf.toString()).append("D").toString();
        }
        if(type.equals("float"))
        {
            return new StringBuffer().append(buf.toString()).append("F").toString();
        }
        if(type.equals("long"))
        {
            return new StringBuffer().append(buf.toString()).append("J").toString();
        }
        if(type.equals("char"))
        {
            return new StringBuffer().append(buf.toString()).append("C").toString();
        }
        if(type.equals("boolean"))
        {
            return new StringBuffer().append(buf.toString()).append("Z").toString();
        }
        return new StringBuffer().append(buf.toString()).append("L").append(type).append(";").toString();
    }

    /**
     * Returns the primitive Class for a bare primitive name, or null for anything else, including
     * primitive array names, which callers then resolve through classForName.
     */
    private static Class typeNameToPrimitiveClass(String type)
    {
        if(type.equals("boolean"))
        {
            return boolean.class;
        }
        if(type.equals("byte"))
        {
            return byte.class;
        }
        if(type.equals("char"))
        {
            return char.class;
        }
        if(type.equals("short"))
        {
            return short.class;
        }
        if(type.equals("int"))
        {
            return int.class;
        }
        if(type.equals("long"))
        {
            return long.class;
        }
        if(type.equals("float"))
        {
            return float.class;
        }
        if(type.equals("double"))
        {
            return double.class;
        }
        return null;
    }

    /**
     * Collects the TYPE of each element child, in order, and resolves it to a Class: primitive
     * names to primitive classes, the rest through classForName without initialisation. The result
     * lines up with the Object[] from convertXMLToObject(NodeList) on the same list, so it can
     * select a matching constructor. Returns null when the list has no element children; an
     * unknown class name throws ClassNotFoundException.
     */
    public static Class[] getClassArray(NodeList list) throws Exception
    {
        int nodeSize = list.getLength();
        Vector nodeVec = new Vector();
        Node node;
        Element ele;
        for(int i = 0; i < nodeSize; i++)
        {
            node = list.item(i);
            if(node instanceof Element)
            {
                ele = (Element)node;
                nodeVec.add(ele.getAttribute("TYPE"));
            }
        }
        Class [] cla;
        int vecSize = nodeVec.size();
        if(vecSize == 0)
        {
            return null;
        }
        cla = new Class[vecSize];
        Class clz = null;
        for(int i = 0; i < vecSize; i++)
        {
            String type = (String)nodeVec.get(i);
            clz = typeNameToPrimitiveClass (type);
            if(clz != null)
            {
                cla[i] = clz;
            }
            else
            {
                clz = Class.forName(classForName(type), false, ObjectToXML.class.getClassLoader());
                cla[i] = clz;
            }
        }
        return cla;
    }

    /**
     * Counts element children to size an Object[], then lets the private overload fill it, so
     * primitive values come back boxed. Returns null when there are no element children, e.g. for
     * an empty argument list.
     */
    public static Object[] convertXMLToObject(NodeList list)throws Exception
    {
        int nodeSize = list.getLength();
        Vector nodeVec = new Vector(1);
        Node node;
        for(int i = 0; i < nodeSize; i++)
        {
            node = list.item(i);
            if(node instanceof Element)
            {
                nodeVec.add(node);
            }
        }

        int vecSize = nodeVec.size();
        Object objAr[];
        if(vecSize == 0)
        {
            return null;
        }
        // objectClass is loaded once on first use and cached in the static field for later calls.
        objAr = (Object[])convertXMLToObject(list,Array.newInstance((objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass),vecSize));
        return objAr;
    }

    /**
     * Builds an instance of the element's TYPE by finding the public constructor whose parameter
     * classes match the children's TYPEs and passing it the values read from those same children.
     */
    private static Object getObject(Element ele)throws Exception
    {
        // the writer gives a VALUE only to the value types it lists; any other class is written without one
        if(!argsVec.contains(ele.getAttribute("TYPE")) && !primVec.contains(ele.getAttribute("TYPE")))
        {
            throw new Exception("TYPE " + ele.getAttribute("TYPE") + " is not a value type");
        }
        Class clz = Class.forName(ele.getAttribute("TYPE"));
        NodeList childList = ele.getChildNodes();
        Class cla[] = getClassArray(childList);
        Constructor cons = clz.getConstructor(cla);
        Object obj[] = convertXMLToObject(childList);
        return cons.newInstance(obj);
    }

    /**
     * Loads by name with this class's loader and rethrows a missing class as NoClassDefFoundError,
     * an unchecked error, so the lazy initialisation of objectClass needs no checked exception
     * handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
