/*
 * Converts JMX objects between the local javax.management classes and classes of the same names
 * reached through another ClassLoader. The convert methods read a foreign object through its
 * public getters by reflection and build a local instance. The create methods take a local object
 * and build the matching instance through the target loader's constructors or its Query factory
 * methods. MBeanInfo conversion walks down through attribute, constructor, operation, notification
 * and parameter infos and their descriptors. At each level it picks the ModelMBean variant when
 * the source is an instance of the ModelMBean class. The static Class fields are filled on first
 * use and reused by every later call, and most failures are logged and turned into null.
 */
package com.adventnet.adaptors.clients;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.jmx.openmbean.CompositeData;
import javax.jmx.openmbean.TabularData;
import javax.jmx.openmbean.TabularParameterInfo;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.AttributeValueExp;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.QueryExpSupport;
import javax.management.ReflectionException;
import javax.management.StringValueExp;
import javax.management.ValueExp;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

/**
 * Holds only static methods; the sole state is the Class cache below, which no method ever resets.
 */
public class JMXConverter {
    //lazily resolved Class objects used in reflective lookups
    static Class stringClass, valueExpArrayClass, objectClass, attributeClass;
    /**
     * The modelMBean*Class fields always hold the classes from this class's own loader; when a
     * caller passes a loader, the methods load that loader's class for the test without storing it
     * here.
     */
    static Class stringArrayClass, modelMBeanInfoClass, modelMBeanAttributeInfoClass;
    static Class modelMBeanConstructorInfoClass, modelMBeanOperationInfoClass;
    static Class modelMBeanNotificationInfoClass, objectArrayClass;

    public static ObjectName convertObjectName(Object obj){
	return convertObjectName(obj,null);
    }
    /**
     * Builds the ObjectName from the string form of obj, so obj may come from any loader as long
     * as its toString is a valid name. With a query, the name is returned only when query.apply
     * accepts it; a rejected name, an exception from apply, or a malformed string all give null.
     */
    public static ObjectName convertObjectName(Object obj, QueryExp query){
	if(obj == null)
	    return null;
	try{
	    ObjectName oname = new ObjectName(obj.toString());
	    if(query != null){
		try{
		    // The query is applied to the already converted local name, so the QueryExp must be a
		    // local one, not one built for the other loader.
		    if(query.apply(oname)){
			return oname;
		    }
		}catch(Exception e){
		    //catching exception as apply method could throw some
		    return null;
		}
		return null;
	    }
	    return oname;
	}catch(MalformedObjectNameException mone){
	    ClientFactory.getLogger().warn(obj.toString(),mone);
	}
	return null;
    }

    /**
     * Makes an ObjectName of the loader's own class from the local name's string form, so the
     * result can be passed to code that sees only that loader's types; any failure, including a
     * null loader, is logged and gives null.
     */
    public static Object createObjectName(ClassLoader loader, ObjectName obj){
	if(obj == null)
	    return null;
	try{
	    String name = obj.toString();
	    Class clazz= loader.loadClass("javax.management.ObjectName");
	    // Looking up the constructor by the local String class works because java.lang.String is a
	    // bootstrap class shared by every loader.
	    Constructor cons = clazz.getConstructor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	    return cons.newInstance(name);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    public static ObjectInstance convertObjectInstance(Object obj){
	return convertObjectInstance(obj,null);
    }
    /**
     * Reads getObjectName and getClassName reflectively from a foreign ObjectInstance. The name
     * goes through the query filter first, so a name the query rejects yields null before the
     * class name is read. A null class name is kept as null rather than failing.
     */
    public static ObjectInstance convertObjectInstance(Object obj, QueryExp query){
	if(obj == null)
	    return null;
	ObjectName oname = null;
	String cname = null;
	try{
	    Method meth = obj.getClass().getMethod("getObjectName", null);
	    oname = convertObjectName(meth.invoke(obj, null), query);
	    if(oname == null)
		return null;
	    meth = obj.getClass().getMethod("getClassName", null);
	    Object on = meth.invoke(obj, null);
	    if(on != null)
		cname = on.toString();
	}catch(Exception e){
	    ClientFactory.getLogger().error("convertAttriubteList",e);
	    return null;
	}
	return new ObjectInstance(oname,cname);
    }
    /**
     * Rebuilds the name under the target loader first, because the loader's ObjectInstance
     * constructor takes the loader's ObjectName type, not the local one.
     */
    public static Object createObjectInstance(ClassLoader loader, ObjectInstance obj){
	if(obj == null)
	    return null;
	try{
	    Object oname = createObjectName(loader, obj.getObjectName());
	    String className = obj.getClassName();
	    Class clazz= loader.loadClass("javax.management.ObjectInstance");
            // The constructor must be looked up with the loader's ObjectName class; using the
            // local class would find no match and throw NoSuchMethodException, which the catch
            // turns into null.
            Class oclazz= loader.loadClass("javax.management.ObjectName");
	    Constructor cons = clazz.getConstructor(oclazz,
						    stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	    return cons.newInstance(oname, className);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    /**
     * Rebuilds a local query tree under the target loader by reading each node's type code and
     * operands from QueryExpSupport, then calling the matching static factory on the loader's
     * Query class. Subqueries and values are converted recursively before the switch. Any QueryExp
     * that is not a QueryExpSupport yields null, and so does an unknown type code.
     */
    public static Object createQueryExp(ClassLoader loader, QueryExp query){
	if(query == null)
	    return null;
	try{
	    try{
		// The instanceof check can itself throw NoClassDefFoundError when QueryExpSupport cannot
		// be linked, so it has its own catch that also returns null.
		if(!(query instanceof QueryExpSupport))
		    return null;
	    }catch(java.lang.NoClassDefFoundError ncdfe){
		return null;
	    }
	    QueryExpSupport qes = (QueryExpSupport)query;
	    qes.isQueryFlag();
	    qes.isValueFlag();
	    int type = qes.getType();
	    Class queryclass = loader.loadClass("javax.management.Query");
	    Class valueexpclass = loader.loadClass("javax.management.ValueExp");
	    // The ValueExp[] class is resolved by name against the target loader without initializing
	    // it; the local array class is used only to obtain that name.
	    Class valueexparrclass = Class.forName((valueExpArrayClass == null ? (valueExpArrayClass = classForName("[Ljavax.management.ValueExp;")):valueExpArrayClass).getName(), false, loader);
	    Class queryexpclass = loader.loadClass("javax.management.QueryExp");
	    Class attrvalexpclass = loader.loadClass("javax.management.AttributeValueExp");
	    Class strvalexpclass = loader.loadClass("javax.management.StringValueExp");

	    // All operand slots are read and converted whatever the type; unused or absent ones come
	    // back as null from the create methods and are simply not passed.
	    ValueExp v1 = qes.getValueExp1();
	    ValueExp v2 = qes.getValueExp2();
	    ValueExp v3 = qes.getValueExp3();
	    QueryExp q1 = qes.getQueryExp1();
	    QueryExp q2 = qes.getQueryExp2();
	    ValueExp[] list = qes.getValueExpArray();

	    // createValueExp only rebuilds attribute and string values, so any other kind of ValueExp
	    // operand becomes null before the factory call.
	    Object vexp1 = createValueExp(loader,v1);
	    Object vexp2 = createValueExp(loader,v2);
	    Object vexp3 = createValueExp(loader,v3);
	    Object qexp1 = createQueryExp(loader,q1);
	    Object qexp2 = createQueryExp(loader,q2);

	    Object[] ls = null;
	    Method meth = null;
	    //rebuild the query through the target loader's Query factory methods
	    switch(type){
	    // Each case looks up the static factory by its parameter types on the loader's Query class
	    // and invokes it with a null receiver. For example, type 2 calls Query.eq(vexp1, vexp2),
	    // and types 1 to 9 all take two ValueExp operands.
	    case 1: meth = queryclass.getMethod("div",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 2: meth = queryclass.getMethod("eq",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 3: meth = queryclass.getMethod("geq",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 4: meth = queryclass.getMethod("gt",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 5: meth = queryclass.getMethod("leq",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 6: meth = queryclass.getMethod("lt",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 7: meth = queryclass.getMethod("minus",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 8: meth = queryclass.getMethod("plus",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    case 9: meth = queryclass.getMethod("times",valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2);
	    // match and the three substring cases declare AttributeValueExp and StringValueExp
	    // parameters, so vexp1 must be an attribute value and vexp2 a string value, or the invoke
	    // fails and is logged.
	    case 10: meth = queryclass.getMethod("match",attrvalexpclass, strvalexpclass);return meth.invoke(null,vexp1,vexp2);
	    // and/or combine the two recursively rebuilt subqueries; if either failed to convert, null
	    // is passed in its place.
	    case 11: meth = queryclass.getMethod("and",queryexpclass, queryexpclass);return meth.invoke(null,qexp1,qexp2);
	    case 12: meth = queryclass.getMethod("or",queryexpclass, queryexpclass);return meth.invoke(null,qexp1,qexp2);
	    case 13: meth = queryclass.getMethod("between",valueexpclass, valueexpclass, valueexpclass);return meth.invoke(null,vexp1,vexp2, vexp3);
	    case 14: meth = queryclass.getMethod("not",queryexpclass);return meth.invoke(null,qexp1);
	    // For in, the array is created with the loader's ValueExp component type so it matches the
	    // parameter type found through valueexparrclass. A list of 3 values gives an array of
	    // length 3, each element converted in turn.
	    case 15:ls = (Object[])Array.newInstance(valueexpclass, list.length);
		for(int i = 0;i<ls.length;i++){
		    ls[i] = createValueExp(loader,list[i]);
		}
		meth = queryclass.getMethod("in",valueexpclass, valueexparrclass);return meth.invoke(null,vexp1,ls);
	    case 16: meth = queryclass.getMethod("initialSubString",attrvalexpclass, strvalexpclass);return meth.invoke(null,vexp1,vexp2); // BeginSubstring
	    case 17: meth = queryclass.getMethod("anySubString",attrvalexpclass, strvalexpclass);return meth.invoke(null,vexp1,vexp2); // AnySubstring
	    case 18: meth = queryclass.getMethod("finalSubString",attrvalexpclass, strvalexpclass);return meth.invoke(null,vexp1,vexp2);
	    }
	}catch(Throwable mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }
    /**
     * Copies the attribute name or the string value into a new instance of the loader's class with
     * the same name. Any other ValueExp subtype, or a failure, gives null.
     */
    public static Object createValueExp(ClassLoader loader, ValueExp v){
	if(v == null)
	    return null;
	try{
	    if(v instanceof AttributeValueExp){
		String attr = ((AttributeValueExp)v).getAttributeName();
		Class ave= loader.loadClass("javax.management.AttributeValueExp");
		Constructor c = ave.getConstructor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		return c.newInstance(attr);
	    }
	    else if(v instanceof StringValueExp){
		String attr = ((StringValueExp)v).getValue();
		Class ave= loader.loadClass("javax.management.StringValueExp");
		Constructor c = ave.getConstructor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		return c.newInstance(attr);
	    }
	}catch(Exception e){
	    ClientFactory.getLogger().warn("", e);
	}
	return null;
    }

    /**
     * Maps a value returned from the foreign side into local types. An instance of the loader's
     * ObjectName becomes a local ObjectName. An array whose component type is that class or a
     * subtype becomes a local ObjectName[] of the same length. Every other value, such as a String
     * or Integer, is returned as the same reference.
     */
    public static Object convertAttributeValue(ClassLoader loader, Object obj){
	if(obj == null)
	    return null;
	try{
	    Class clz = loader.loadClass("javax.management.ObjectName");
	    //if it is ObjectName;
	    if(clz.isInstance(obj)){
		return convertObjectName(obj);
	    }
	    // getComponentType is null for non-arrays, which is what keeps plain objects out of the
	    // array branch.
	    Class cl = obj.getClass().getComponentType();
	    //if it is a ObjectName array;
	    if((cl != null) && clz.isAssignableFrom(cl)){
		int length = Array.getLength(obj);
		ObjectName[] toRet = new ObjectName[length];
		// Elements are converted one by one, so an element that is null or not a valid name leaves
		// null at that index instead of failing the whole array.
		for(int i = 0; i < length; i++){
		    toRet[i] = convertObjectName(Array.get(obj, i));
		}
		return toRet;
	    }
	    return obj;
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("Exception in convertAttributeValue", mone);
	    return null;
	}
    }

    /**
     * Reads getName and getValue reflectively; the value goes through convertAttributeValue, so
     * foreign ObjectNames in the value become local ones.
     */
    public static Attribute convertAttribute(ClassLoader loader, Object obj){
	if(obj == null)
	    return null;
	try{
	    Method meth = obj.getClass().getMethod("getName", null);
	    String name = (String)meth.invoke(obj, null);
	    meth = obj.getClass().getMethod("getValue", null);
	    Object val = meth.invoke(obj, null);
	    return new Attribute(name, convertAttributeValue(loader, val));
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    /**
     * Only the Attribute wrapper is rebuilt for the loader; the value object is passed to the
     * (String, Object) constructor unchanged.
     */
    public static Object createAttribute(ClassLoader loader, Attribute obj){
	if(obj == null)
	    return null;
	try{
	    String name = obj.getName();
	    Object value = obj.getValue();
	    Class clazz= loader.loadClass("javax.management.Attribute");
	    Constructor cons = clazz.getConstructor(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass);
	    return cons.newInstance(name, value);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    /**
     * Calls toArray on the foreign list and converts element by element. Elements that are the
     * loader's Attribute go through convertAttribute; anything else is converted as a plain value
     * and added directly. If a step throws, the list filled so far is returned instead of null, so
     * callers may get a partial list. An empty source gives an empty list.
     */
    public static AttributeList convertAttributeList(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	AttributeList toRet = new AttributeList();
	try{
	    Method meth = obj.getClass().getMethod("toArray", null);
	    Object[] objarr = (Object[])meth.invoke(obj, null);
	    Class cls = loader.loadClass("javax.management.Attribute");
	    for(int i = 0;i < objarr.length; i++){
		if(!(cls.isInstance(objarr[i]))){
                    toRet.add(convertAttributeValue(loader,objarr[i]));
                }
		else toRet.add(convertAttribute(loader, objarr[i]));
	    }
            return toRet;
        }catch(Exception e){
	    ClientFactory.getLogger().error("convertAttributeList",e);
	}
	return toRet;
    }

    /**
     * Creates the loader's AttributeList with capacity equal to the source size (boxed for the
     * reflective int constructor). It then adds each entry through the add(Attribute) overload
     * found with the loader's Attribute class. Each entry is cast to Attribute, so a non-Attribute
     * entry throws ClassCastException and the whole result becomes null.
     */
    public static Object createAttributeList(ClassLoader loader, AttributeList obj){
	if(obj == null)
	    return null;
	try{
	    Object[] arr = obj.toArray();
	    Class clazz= loader.loadClass("javax.management.AttributeList");
	    Constructor c = clazz.getConstructor(int.class);
	    Object list = c.newInstance(new Integer(arr.length));
	    Method meth = clazz.getMethod("add", loader.loadClass("javax.management.Attribute"));
	    for(int i = 0;i<arr.length;i++){
		meth.invoke(list,createAttribute(loader,(Attribute)arr[i]));
	    }
	    return list;
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    public static Descriptor convertDescriptor(Object obj){
	return convertDescriptor(null,obj);
    }

    /**
     * Reads all field names and then asks for their values in that same order, so names[k] and
     * vals[k] stay paired for the DescriptorSupport constructor. With a loader, the fields
     * currencyTimeLimit and visibility holding an Integer, and log holding a Boolean, are turned
     * into strings. For example, currencyTimeLimit 30 becomes "30". Values that are descriptors
     * are converted recursively, and without a loader all values are passed through unchanged.
     */
    public static Descriptor convertDescriptor(ClassLoader loader, Object obj){
	if(obj == null)
	    return null;
	try{
	    Method meth = obj.getClass().getMethod("getFieldNames", null);
	    String [] names = (String[])meth.invoke(obj, null);
	    // The getFieldValues overload taking String[] is selected by the cached String[] class,
	    // and names is wrapped in an Object[] so invoke treats it as one argument rather than as
	    // the argument list.
	    meth = obj.getClass().getMethod("getFieldValues", stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
	    Object[] vals = (Object[])meth.invoke(obj, new Object[] {names});
	    if(loader != null){
		Class cl = loader.loadClass("javax.management.Descriptor");
		//convert the field values and any nested descriptors
		for(int k = 0; k < vals.length; k++) {
		    if(names[k].equals("currencyTimeLimit")) {
			if(vals[k] instanceof Integer) {
			    vals[k] = vals[k].toString() ;
			}
		    }
		    else if(names[k].equals("visibility")) {
			if(vals[k] instanceof Integer) {
			    vals[k] = vals[k].toString() ;
			}
		    }
		    else if(names[k].equals("log")) {
			if(vals[k] instanceof Boolean ) {
			    vals[k] = vals[k].toString() ;
			}
		    }
		    // This runs after the string conversion above, so a descriptor nested under any field
		    // name, including those three, is still converted.
		    if(cl.isInstance(vals[k])){
			vals[k] = convertDescriptor(loader, vals[k]);
		    }
		}
	    }
	    return new DescriptorSupport(names, vals);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("", mone);
	}
	return null;
    }

    public static MBeanInfo[] convertMBeanInfoArray(Object obj){
	return convertMBeanInfoArray(null,obj);
    }

    /**
     * Shared shape of the array converters: each element is converted on its own, and one that
     * throws is silently left as null at its index, so the output always has the input's length.
     */
    public static MBeanInfo[] convertMBeanInfoArray(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanInfo[] toRet = new MBeanInfo[input.length];
	for(int i = 0; i < input.length; i++){
	    try{
		toRet[i] = convertMBeanInfo(loader,input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }

    public static MBeanInfo convertMBeanInfo(Object obj)throws Exception{
	return convertMBeanInfo(null,obj);
    }

    /**
     * Reads class name, description and the four info arrays through the getters and converts each
     * array. Reflective failures are not caught here; they propagate to the caller, and the array
     * wrapper above turns them into a null slot. The ModelMBean check uses the loader's
     * ModelMBeanInfo class when a loader is given, otherwise the local one.
     */
    public static MBeanInfo convertMBeanInfo(ClassLoader loader,Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getClassName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);
	meth = c.getMethod("getAttributes", null);
	MBeanAttributeInfo[] attr = convertMBeanAttributeInfoArray(loader, meth.invoke(obj, null));
	meth = c.getMethod("getConstructors", null);
	MBeanConstructorInfo[] cons =  convertMBeanConstructorInfoArray(loader, meth.invoke(obj, null));
	meth = c.getMethod("getOperations", null);
	MBeanOperationInfo[] oper =  convertMBeanOperationInfoArray(loader, meth.invoke(obj, null));
	meth = c.getMethod("getNotifications", null);
	MBeanNotificationInfo[] notif =  convertMBeanNotificationInfoArray(loader, meth.invoke(obj, null));
	Class cl = (modelMBeanInfoClass == null) ?
		(modelMBeanInfoClass = classForName("javax.management.modelmbean.ModelMBeanInfo")) : modelMBeanInfoClass;
	if(loader != null){
	    cl = loader.loadClass("javax.management.modelmbean.ModelMBeanInfo");
	}
	if(cl.isInstance(obj)){
	    ModelMBeanAttributeInfo[] mattr = null;
	    ModelMBeanConstructorInfo[] mcons = null;
	    ModelMBeanOperationInfo[] moper = null;
	    ModelMBeanNotificationInfo[] mnotif = null;
	    // arraycopy into ModelMBean*Info arrays needs every non-null element to already be the
	    // model variant, which the element converters produce only when their source was a model
	    // info. Otherwise ArrayStoreException propagates to the caller.
	    if(attr != null) {
		mattr = new ModelMBeanAttributeInfo[attr.length];
		System.arraycopy(attr,0,mattr,0,attr.length);
	    }
	    if(cons != null) {
		mcons = new ModelMBeanConstructorInfo[cons.length];
		System.arraycopy(cons,0,mcons,0,cons.length);
	    }
	    if(oper !=null) {
		moper = new ModelMBeanOperationInfo[oper.length];
		System.arraycopy(oper,0,moper,0,oper.length);
	    }
	    if(notif != null) {
		mnotif = new ModelMBeanNotificationInfo[notif.length];
		System.arraycopy(notif,0,mnotif,0,notif.length);
	    }	    
	    // Only the ModelMBean branch reads getMBeanDescriptor, and it converts that descriptor
	    // with the same loader so nested values get the same treatment.
	    meth = c.getMethod("getMBeanDescriptor", null);
	    Object dob = meth.invoke(obj, null);
	    Descriptor descriptor = convertDescriptor(loader,dob);
	    return new ModelMBeanInfoSupport(name,desc,mattr,mcons,moper,mnotif,descriptor);
	}
	return new MBeanInfo(name,desc,attr,cons,oper,notif);
    }

    public static MBeanAttributeInfo[] convertMBeanAttributeInfoArray(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanAttributeInfo[] toRet = new MBeanAttributeInfo[input.length];
	for(int i = 0; i< input.length;i++){
	    try{
		toRet[i] = convertMBeanAttributeInfo(loader, input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }

    /**
     * The three boolean flags come back from invoke boxed as Boolean and are unboxed. The
     * descriptor is read only when the source is the ModelMBean variant, tested against the
     * loader's class if a loader is given.
     */
    public static MBeanAttributeInfo convertMBeanAttributeInfo(ClassLoader loader,Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getType", null);
	String type = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);
	meth = c.getMethod("isReadable", null);
	boolean read = ((Boolean)meth.invoke(obj, null)).booleanValue();
	meth = c.getMethod("isWritable", null);
	boolean write = ((Boolean)meth.invoke(obj, null)).booleanValue();
	meth = c.getMethod("isIs", null);
	boolean is = ((Boolean)meth.invoke(obj, null)).booleanValue();

	Class cl = (modelMBeanAttributeInfoClass == null) ?
		(modelMBeanAttributeInfoClass = classForName ("javax.management.modelmbean.ModelMBeanAttributeInfo")) : modelMBeanAttributeInfoClass;
	if(loader != null){
	    cl = loader.loadClass("javax.management.modelmbean.ModelMBeanAttributeInfo");
	}
	if(cl.isInstance(obj)){
	    meth = c.getMethod("getDescriptor", null);
	    Object dob = meth.invoke(obj, null);
	    Descriptor descriptor = convertDescriptor(loader,dob);
	    return new ModelMBeanAttributeInfo(name,type,desc,read,write,is,descriptor);

	}
	return new MBeanAttributeInfo(name,type,desc,read,write,is);
    }
    
    public static MBeanConstructorInfo[] convertMBeanConstructorInfoArray(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanConstructorInfo[] toRet = new MBeanConstructorInfo[input.length];
	for(int i = 0; i< input.length;i++){
	    try{
		toRet[i] = convertMBeanConstructorInfo(loader,input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }
    
    /**
     * The signature is converted without a loader because parameter infos have no model variant. A
     * null signature stays null.
     */
    public static MBeanConstructorInfo convertMBeanConstructorInfo(ClassLoader loader,Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);
	meth = c.getMethod("getSignature", null);
	MBeanParameterInfo[] params = convertMBeanParameterInfoArray(meth.invoke(obj, null));

	Class cl = (modelMBeanConstructorInfoClass == null) ?
		(modelMBeanConstructorInfoClass = classForName("javax.management.modelmbean.ModelMBeanConstructorInfo")) : modelMBeanConstructorInfoClass;
	if(loader != null){
	    cl = loader.loadClass("javax.management.modelmbean.ModelMBeanConstructorInfo");
	}
	if(cl.isInstance(obj)){
	    meth = c.getMethod("getDescriptor", null);
	    Object dob = meth.invoke(obj, null);
	    Descriptor descriptor = convertDescriptor(loader,dob);
	    return new ModelMBeanConstructorInfo(name,desc,params,descriptor);
	}
	return new MBeanConstructorInfo(name,desc,params);
    }
    
    public static MBeanOperationInfo[] convertMBeanOperationInfoArray(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanOperationInfo[] toRet = new MBeanOperationInfo[input.length];
	for(int i = 0; i< input.length;i++){
	    try{
		toRet[i] = convertMBeanOperationInfo(loader,input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }

    /**
     * getImpact returns an int that invoke boxes as Integer; the unboxed value is passed straight
     * through to the new info.
     */
    public static MBeanOperationInfo convertMBeanOperationInfo(ClassLoader loader,Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);
	meth = c.getMethod("getSignature", null);
	MBeanParameterInfo[] params = convertMBeanParameterInfoArray(meth.invoke(obj, null));
	meth = c.getMethod("getReturnType", null);
	String type = (String)meth.invoke(obj, null);
	meth = c.getMethod("getImpact", null);
	int impact = ((Integer)meth.invoke(obj, null)).intValue();
	
	Class cl = (modelMBeanOperationInfoClass == null) ?
		(modelMBeanOperationInfoClass = classForName("javax.management.modelmbean.ModelMBeanOperationInfo")) : modelMBeanOperationInfoClass;
	if(loader != null){
	    cl = loader.loadClass("javax.management.modelmbean.ModelMBeanOperationInfo");
	}
	if(cl.isInstance(obj)){
	    meth = c.getMethod("getDescriptor", null);
	    Object dob = meth.invoke(obj, null);
	    Descriptor descriptor = convertDescriptor(loader,dob);
	    return new ModelMBeanOperationInfo(name,desc,params,type,impact,descriptor);
	}
	return new MBeanOperationInfo(name,desc,params,type,impact);
    }

    public static MBeanNotificationInfo[] convertMBeanNotificationInfoArray(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanNotificationInfo[] toRet = new MBeanNotificationInfo[input.length];
	for(int i = 0; i< input.length;i++){
	    try{
		toRet[i] = convertMBeanNotificationInfo(loader, input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }

    /**
     * Types, name and description are read before the model check, so a failure on any of them
     * propagates whichever variant the source is.
     */
    public static MBeanNotificationInfo convertMBeanNotificationInfo(ClassLoader loader,Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getNotifTypes", null);
	String [] types =(String[]) meth.invoke(obj, null);
	meth = c.getMethod("getName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);

	Class cl = (modelMBeanNotificationInfoClass == null) ?
		(modelMBeanNotificationInfoClass = classForName ("javax.management.modelmbean.ModelMBeanNotificationInfo")) : modelMBeanNotificationInfoClass;
	if(loader != null){
	    cl = loader.loadClass("javax.management.modelmbean.ModelMBeanNotificationInfo");
	}
	if(cl.isInstance(obj)){
	    meth = c.getMethod("getDescriptor", null);
	    Object dob = meth.invoke(obj, null);
	    Descriptor descriptor = convertDescriptor(loader,dob);
	    return new ModelMBeanNotificationInfo(types,name,desc,descriptor);
	}
	return new MBeanNotificationInfo(types,name,desc);
    }
    
    /**
     * Parameter infos are always rebuilt as plain MBeanParameterInfo from name, type and
     * description, with no descriptor.
     */
    public static MBeanParameterInfo[] convertMBeanParameterInfoArray(Object obj){
	if(obj == null)
	    return null;
	Object[] input = null;
	if(obj instanceof Object[])
	    input = (Object[])obj;
	MBeanParameterInfo[] toRet = new MBeanParameterInfo[input.length];
	for(int i = 0; i< input.length;i++){
	    try{
		toRet[i] = convertMBeanParameterInfo(input[i]);
	    }catch(Exception e){
	    }
	}
	return toRet;
    }

    public static MBeanParameterInfo convertMBeanParameterInfo(Object obj)throws Exception{
	Class c = obj.getClass();
	Method meth = null;
	meth = c.getMethod("getName", null);
	String name = (String)meth.invoke(obj, null);
	meth = c.getMethod("getType", null);
	String type = (String)meth.invoke(obj, null);
	meth = c.getMethod("getDescription", null);
	String desc = (String)meth.invoke(obj, null);
	return new MBeanParameterInfo(name,type,desc);
    }

    /**
     * Walks the item names from enumerate and fetches each value with getDataItem. An item that
     * throws or whose value is null is skipped along with its name, so both lists stay aligned.
     * For example, 3 names with one null value give two-element name and value arrays. Values are
     * copied without conversion.
     */
    public static CompositeData convertCompositeData(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	try{
	    Method meth = obj.getClass().getMethod("enumerate", null);
	    Enumeration names = (Enumeration)meth.invoke(obj, null);
	    List nameslist = new ArrayList();
	    List valueslist = new ArrayList();
	    Object val = null;
	    String name = null;
	    while(names.hasMoreElements()){
		name = (String) names.nextElement();
		// The getDataItem(String) lookup is repeated on every pass through the loop; its result
		// does not depend on the item.
		Method method = obj.getClass().getMethod("getDataItem", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		val = null;
		try{
		    val = method.invoke(obj,new Object[]{name});
		}catch(Exception e){
		    ClientFactory.getLogger().error("convertCompositeData",e);
		}
		if(val == null)
		    continue;
		nameslist.add(name);
		valueslist.add(val);
	    }
	    //convert to String[]
	    Object [] nn = nameslist.toArray();
	    // The constructor needs a String[], so the Object[] from toArray is copied element by
	    // element into a typed array; the cast at enumeration time ensures each name is a String.
	    String [] sn = new String[nn.length];
	    System.arraycopy(nn,0,sn,0,nn.length);
	    return new CompositeData(null, sn, valueslist.toArray());
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("convertCompositeData", mone);
	}
	return null;
    }

    /**
     * Each index from enumerate is an Object[] row key that is passed to getRow. Rows that throw,
     * come back null, or fail composite conversion are dropped rather than kept as null entries.
     * The surviving rows and the converted parameter info form the new TabularData.
     */
    public static TabularData convertTabularData(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	try{
	    Method meth = obj.getClass().getMethod("enumerate", null);
	    Enumeration indices = (Enumeration)meth.invoke(obj, null);
	    List cdatas = new ArrayList();
	    CompositeData cd = null;
	    Object val = null;
	    Object[] index = null;
	    while(indices.hasMoreElements()){
		index =(Object[]) indices.nextElement();
		Method method = obj.getClass().getMethod("getRow", objectArrayClass == null ? (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass);
		val = null;
		// The index array is wrapped in an Object[] so invoke passes it as the single argument
		// instead of spreading its elements.
		try{val = method.invoke(obj,new Object[]{index});
		}catch(Exception e){
		    ClientFactory.getLogger().error("convertTabularData",e);
		}
		if(val == null)
		    continue;
		cd = convertCompositeData(loader,val);
		if(cd != null){
		    cdatas.add(cd);
		}
	    }
	    Object [] nn = cdatas.toArray();
	    CompositeData [] rows = new CompositeData[nn.length];
	    System.arraycopy(nn, 0, rows, 0, nn.length);
	    meth = obj.getClass().getMethod("getTabularParameterInfo", null);
	    Object tp = meth.invoke(obj,null);
	    TabularParameterInfo tpi = convertTabularParameterInfo(loader,tp);
	    return new TabularData(tpi,rows);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("convertTabularData", mone);
	}
	return null;
    }

    /**
     * Copies name, type, description and the index names; the other three constructor arguments
     * are passed as null.
     */
    public static TabularParameterInfo convertTabularParameterInfo(ClassLoader loader,Object obj){
	if(obj == null)
	    return null;
	try{
	    Method meth = obj.getClass().getMethod("getIndexNames", null);
	    String[] indices = (String[])meth.invoke(obj, null);
	    meth = obj.getClass().getMethod("getName", null);
	    String name = (String)meth.invoke(obj, null);
	    meth = obj.getClass().getMethod("getType", null);
	    String type = (String)meth.invoke(obj, null);
	    meth = obj.getClass().getMethod("getDescription", null);
	    String desc = (String)meth.invoke(obj, null);
	    return new TabularParameterInfo(name,type,desc,null,null,null,indices);
	}catch(Exception mone){
	    ClientFactory.getLogger().warn("convertTabularParameterInfo", mone);
	}
	return null;
    }

    /**
     * Rebuilds the exception from its reflective getMessage and getTargetException. If either
     * lookup fails, or the target is not an Exception, a new empty Exception carries obj's own
     * message instead.
     */
    public static MBeanException convertMBeanException(Exception obj){
	try{
	    Class c = obj.getClass();
	    Method meth = null;
	    meth = c.getMethod("getMessage", null);
	    String message = (String)meth.invoke(obj, null);
	    meth = c.getMethod("getTargetException", null);
	    Exception targetExp = (Exception)meth.invoke(obj, null);
	    return new MBeanException(targetExp,message);
	}catch(Exception e){
	    return new MBeanException(new Exception(), obj.getMessage());
	}
    }
    
    /**
     * Only the message survives; the same local call is the fallback if the reflective read fails.
     */
    public static AttributeNotFoundException convertAttributeNotFoundException(Exception obj){
	try{
	    Class c = obj.getClass();
	    Method meth = null;
	    meth = c.getMethod("getMessage", null);
	    String message = (String)meth.invoke(obj, null);
	    return new AttributeNotFoundException(message);
	}catch(Exception e){
	    return new AttributeNotFoundException(obj.getMessage());
	}
    }
    
    public static InstanceNotFoundException convertInstanceNotFoundException(Exception obj){
	try{
	    Class c = obj.getClass();
	    Method meth = null;
	    meth = c.getMethod("getMessage", null);
	    String message = (String)meth.invoke(obj, null);
	    return new InstanceNotFoundException(message);
	}catch(Exception e){
	    return new InstanceNotFoundException(obj.getMessage());
	}
    }
    
    public static ReflectionException convertReflectionException(Exception obj){
	try{
	    Class c = obj.getClass();
	    Method meth = null;
	    meth = c.getMethod("getMessage", null);
	    String message = (String)meth.invoke(obj, null);
	    meth = c.getMethod("getTargetException", null);
	    Exception targetExp = (Exception)meth.invoke(obj, null);
	    return new ReflectionException(targetExp,message);
	}catch(Exception e){
	    return new ReflectionException(new Exception(), obj.getMessage());
	}
    }
    
    /**
     * Picks the wrapper from the text of the target's toString. If it contains
     * java.rmi.ConnectException, a ConnectionLostException is returned; for example
     * "java.rmi.ConnectException: Connection refused" matches. Otherwise the target is wrapped in
     * a ClientRuntimeException. A null target makes toString throw, and the catch then wraps with
     * obj's own string.
     */
    public static RuntimeException convertInvocationTargetException(InvocationTargetException obj){
	try{
	    String msg =obj.getTargetException().toString(); 
	    if ( msg.indexOf("java.rmi.ConnectException")!=-1 ) {
		return new ConnectionLostException ( msg ) ;
	    }
	    return new ClientRuntimeException(obj.getTargetException(), msg);
	}catch(Exception e){
	    return new ClientRuntimeException(obj.getTargetException(), obj.toString());
	}
    }

    /**
     * Resolves through this class's loader and turns the checked ClassNotFoundException into
     * NoClassDefFoundError, so it can be used inline in the cache expressions. Being an Error, it
     * passes through the catch (Exception) blocks; only createQueryExp, which catches Throwable,
     * logs it.
     */
    static Class classForName(String className) { 
	try {
	    return Class.forName(className);
	}catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
