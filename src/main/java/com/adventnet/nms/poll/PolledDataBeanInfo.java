/*
 * Describes the PolledData bean to java.beans introspection through explicit descriptors instead
 * of automatic reflection. The static initializer loads the PolledData class once into beanClass,
 * and all three descriptor methods build their descriptors against it. Each method and property
 * descriptor gets its position in the returned array as a decimal short-description string. Four
 * properties (name, agent, oid, ownerName) get PRIMARYKEY_ display names, and those same four are
 * the only ones whose getter and setter are listed as method descriptors. If any lookup fails, the
 * stack trace is printed and null is returned.
 */
package com.adventnet.nms.poll;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * Extends SimpleBeanInfo, so any descriptor kind not overridden here (events, icons, default
 * indexes) keeps the superclass behaviour of reporting nothing explicit.
 */
public class PolledDataBeanInfo extends SimpleBeanInfo
{

    public PolledDataBeanInfo()
    {
    }

    /**
     * Builds a fresh descriptor on every call with no customizer class, so tools see only the bean
     * class itself.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        return new BeanDescriptor(beanClass);
    }

    /**
     * Lists eight accessor methods as getter and setter pairs, in a fixed order from index 0 to 7.
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
        try
        {
            // Passing null as the parameter-type array is treated by Class.getMethod as an empty
            // parameter list, so this finds the no-argument getName.
            Method getNameMethod = beanClass.getMethod("getName", null);
            MethodDescriptor getNameDescriptor = new MethodDescriptor(getNameMethod);
            // The short description is the descriptor's index in the returned array, for example
            // "0" for getName at index 0 and "7" for setOwnerName at index 7; a reordering must
            // renumber these strings to keep them aligned.
            getNameDescriptor.setShortDescription("0");
            // This expression evaluates to String.class, so setName is looked up with exactly one
            // String parameter; a setter taking another type would not match and would throw
            // NoSuchMethodException.
            Class paramTypes[] = {
                (new String()).getClass()
            };
            Method setNameMethod = beanClass.getMethod("setName", paramTypes);
            MethodDescriptor setNameDescriptor = new MethodDescriptor(setNameMethod);
            setNameDescriptor.setShortDescription("1");
            Method getAgentMethod = beanClass.getMethod("getAgent", null);
            MethodDescriptor getAgentDescriptor = new MethodDescriptor(getAgentMethod);
            getAgentDescriptor.setShortDescription("2");
            Class paramTypes1[] = {
                (new String()).getClass()
            };
            Method setAgentMethod = beanClass.getMethod("setAgent", paramTypes1);
            MethodDescriptor setAgentDescriptor = new MethodDescriptor(setAgentMethod);
            setAgentDescriptor.setShortDescription("3");
            Method getOidMethod = beanClass.getMethod("getOid", null);
            MethodDescriptor getOidDescriptor = new MethodDescriptor(getOidMethod);
            getOidDescriptor.setShortDescription("4");
            Class paramTypes2[] = {
                (new String()).getClass()
            };
            Method setOidMethod = beanClass.getMethod("setOid", paramTypes2);
            MethodDescriptor setOidDescriptor = new MethodDescriptor(setOidMethod);
            setOidDescriptor.setShortDescription("5");
            Method getOwnerNameMethod = beanClass.getMethod("getOwnerName", null);
            MethodDescriptor getOwnerNameDescriptor = new MethodDescriptor(getOwnerNameMethod);
            getOwnerNameDescriptor.setShortDescription("6");
            Class paramTypes3[] = {
                (new String()).getClass()
            };
            Method setOwnerNameMethod = beanClass.getMethod("setOwnerName", paramTypes3);
            MethodDescriptor setOwnerNameDescriptor = new MethodDescriptor(setOwnerNameMethod);
            setOwnerNameDescriptor.setShortDescription("7");
            // The array order must match the short-description numbers assigned above.
            MethodDescriptor methodDescriptors[] = {
                getNameDescriptor, setNameDescriptor, getAgentDescriptor, setAgentDescriptor, getOidDescriptor, setOidDescriptor, getOwnerNameDescriptor, setOwnerNameDescriptor
            };
            return methodDescriptors;
        }
        catch (Exception exception)
        {
            // Any lookup failure, such as a renamed accessor, is only printed; it is not rethrown
            // to the caller.
            exception.printStackTrace();
        }
        // Reached only after an exception. A null result is the SimpleBeanInfo convention telling
        // the Introspector to find methods by reflection itself.
        return null;
    }

    /**
     * Returns 38 property descriptors. Each name must resolve through the standard bean pattern to
     * a readable or writable accessor on PolledData, otherwise the constructor throws
     * IntrospectionException.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            // The two-argument PropertyDescriptor constructor expects both a getter (get or is
            // prefix) and a setter for the property, so a read-only property here would throw and
            // make the whole method return null.
            PropertyDescriptor nameDescriptor = new PropertyDescriptor("name", beanClass);
            // PRIMARYKEY_ display names are set on only four properties: name, agent, oid and
            // ownerName.
            nameDescriptor.setDisplayName("PRIMARYKEY_NAME");
            // As with the methods, the short description is the array index as a string, running
            // from "0" here to "37" for lockId.
            nameDescriptor.setShortDescription("0");
            PropertyDescriptor idDescriptor = new PropertyDescriptor("id", beanClass);
            idDescriptor.setShortDescription("1");
            PropertyDescriptor agentDescriptor = new PropertyDescriptor("agent", beanClass);
            agentDescriptor.setDisplayName("PRIMARYKEY_AGENT");
            agentDescriptor.setShortDescription("2");
            PropertyDescriptor communityDescriptor = new PropertyDescriptor("community", beanClass);
            communityDescriptor.setShortDescription("3");
            PropertyDescriptor periodDescriptor = new PropertyDescriptor("period", beanClass);
            periodDescriptor.setShortDescription("4");
            PropertyDescriptor activeDescriptor = new PropertyDescriptor("active", beanClass);
            activeDescriptor.setShortDescription("5");
            PropertyDescriptor oidDescriptor = new PropertyDescriptor("oid", beanClass);
            oidDescriptor.setDisplayName("PRIMARYKEY_OID");
            oidDescriptor.setShortDescription("6");
            PropertyDescriptor logDirectlyDescriptor = new PropertyDescriptor("logDirectly", beanClass);
            logDirectlyDescriptor.setShortDescription("7");
            PropertyDescriptor logFileDescriptor = new PropertyDescriptor("logFile", beanClass);
            logFileDescriptor.setShortDescription("8");
            PropertyDescriptor saveDescriptor = new PropertyDescriptor("save", beanClass);
            saveDescriptor.setShortDescription("9");
            PropertyDescriptor thresholdDescriptor = new PropertyDescriptor("threshold", beanClass);
            thresholdDescriptor.setShortDescription("10");
            PropertyDescriptor isMultiplePolledDataDescriptor = new PropertyDescriptor("isMultiplePolledData", beanClass);
            isMultiplePolledDataDescriptor.setShortDescription("11");
            PropertyDescriptor previousSeverityDescriptor = new PropertyDescriptor("previousSeverity", beanClass);
            previousSeverityDescriptor.setShortDescription("12");
            PropertyDescriptor numericTypeDescriptor = new PropertyDescriptor("numericType", beanClass);
            numericTypeDescriptor.setShortDescription("13");
            PropertyDescriptor saveAbsolutesDescriptor = new PropertyDescriptor("saveAbsolutes", beanClass);
            saveAbsolutesDescriptor.setShortDescription("14");
            PropertyDescriptor timeAvgDescriptor = new PropertyDescriptor("timeAvg", beanClass);
            timeAvgDescriptor.setShortDescription("15");
            PropertyDescriptor portDescriptor = new PropertyDescriptor("port", beanClass);
            portDescriptor.setShortDescription("16");
            PropertyDescriptor webNMSDescriptor = new PropertyDescriptor("webNMS", beanClass);
            webNMSDescriptor.setShortDescription("17");
            // The length is fixed at 38. Adding a property without enlarging it raises
            // ArrayIndexOutOfBoundsException, which the catch below turns into a null result.
            PropertyDescriptor propertyDescriptors[] = new PropertyDescriptor[38];
            propertyDescriptors[0] = nameDescriptor;
            propertyDescriptors[1] = idDescriptor;
            propertyDescriptors[2] = agentDescriptor;
            propertyDescriptors[3] = communityDescriptor;
            propertyDescriptors[4] = periodDescriptor;
            propertyDescriptors[5] = activeDescriptor;
            propertyDescriptors[6] = oidDescriptor;
            propertyDescriptors[7] = logDirectlyDescriptor;
            propertyDescriptors[8] = logFileDescriptor;
            propertyDescriptors[9] = saveDescriptor;
            propertyDescriptors[10] = thresholdDescriptor;
            propertyDescriptors[11] = isMultiplePolledDataDescriptor;
            propertyDescriptors[12] = previousSeverityDescriptor;
            propertyDescriptors[13] = numericTypeDescriptor;
            propertyDescriptors[14] = saveAbsolutesDescriptor;
            propertyDescriptors[15] = timeAvgDescriptor;
            propertyDescriptors[16] = portDescriptor;
            propertyDescriptors[17] = webNMSDescriptor;
            // From index 18 onward descriptors are created directly in their slots, but they
            // follow the same index-equals-description rule.
            propertyDescriptors[18] = new PropertyDescriptor("groupName", beanClass);
            propertyDescriptors[18].setShortDescription("18");
            propertyDescriptors[19] = new PropertyDescriptor("policyName", beanClass);
            propertyDescriptors[19].setShortDescription("19");
            propertyDescriptors[20] = new PropertyDescriptor("thresholdNames", beanClass);
            propertyDescriptors[20].setShortDescription("20");
            propertyDescriptors[21] = new PropertyDescriptor("dnsName", beanClass);
            propertyDescriptors[21].setShortDescription("21");
            propertyDescriptors[22] = new PropertyDescriptor("suffix", beanClass);
            propertyDescriptors[22].setShortDescription("22");
            propertyDescriptors[23] = new PropertyDescriptor("statsDataTableName", beanClass);
            propertyDescriptors[23].setShortDescription("23");
            propertyDescriptors[24] = new PropertyDescriptor("pollerName", beanClass);
            propertyDescriptors[24].setShortDescription("24");
            propertyDescriptors[25] = new PropertyDescriptor("failureCount", beanClass);
            propertyDescriptors[25].setShortDescription("25");
            propertyDescriptors[26] = new PropertyDescriptor("failureThreshold", beanClass);
            propertyDescriptors[26].setShortDescription("26");
            propertyDescriptors[27] = new PropertyDescriptor("ownerName", beanClass);
            // ownerName is the fourth PRIMARYKEY_ property, and it is set up the same way as name,
            // agent and oid.
            propertyDescriptors[27].setDisplayName("PRIMARYKEY_OWNERNAME");
            propertyDescriptors[27].setShortDescription("27");
            propertyDescriptors[28] = new PropertyDescriptor("parentObj", beanClass);
            propertyDescriptors[28].setShortDescription("28");
            propertyDescriptors[29] = new PropertyDescriptor("protocol", beanClass);
            propertyDescriptors[29].setShortDescription("29");
            propertyDescriptors[30] = new PropertyDescriptor("savePollCount", beanClass);
            propertyDescriptors[30].setShortDescription("30");
            propertyDescriptors[31] = new PropertyDescriptor("currentSaveCount", beanClass);
            propertyDescriptors[31].setShortDescription("31");
            propertyDescriptors[32] = new PropertyDescriptor("saveOnThreshold", beanClass);
            propertyDescriptors[32].setShortDescription("32");
            propertyDescriptors[33] = new PropertyDescriptor("snmpVersion", beanClass);
            propertyDescriptors[33].setShortDescription("33");
            propertyDescriptors[34] = new PropertyDescriptor("userName", beanClass);
            propertyDescriptors[34].setShortDescription("34");
            propertyDescriptors[35] = new PropertyDescriptor("contextName", beanClass);
            propertyDescriptors[35].setShortDescription("35");
            propertyDescriptors[36] = new PropertyDescriptor("extension", beanClass);
            propertyDescriptors[36].setShortDescription("36");
            propertyDescriptors[37] = new PropertyDescriptor("lockId", beanClass);
            propertyDescriptors[37].setShortDescription("37");
            // The array holds no null slots, because every index from 0 to 37 is assigned above.
            return propertyDescriptors;
        }
        catch (Exception exception)
        {
            // Catches IntrospectionException and any other failure from building descriptors,
            // prints it and gives up on the whole array.
            exception.printStackTrace();
        }
        // A null result lets the Introspector fall back to reflection-based property discovery
        // instead of using this partial list.
        return null;
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked error so the lookup can run
     * inside the static initializer.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            // Because NoClassDefFoundError is an Error, it leaves the static initializer as it is
            // rather than wrapped, and PolledDataBeanInfo then fails to initialize.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Set once during class initialization and read by every descriptor method; it is never
     * reassigned.
     */
    private static final Class beanClass;
    /**
     * Cache for the loaded class. It is package-visible and not final, so code in the same package
     * could pre-set it.
     */
    static Class polledDataClass;

    static 
    {
        // At class initialization polledDataClass still holds its default null unless set
        // beforehand, so PolledData is loaded by name, stored in the cache and copied into
        // beanClass.
        beanClass = polledDataClass != null ? polledDataClass : (polledDataClass = classForName("com.adventnet.nms.poll.PolledData"));
    }
}
