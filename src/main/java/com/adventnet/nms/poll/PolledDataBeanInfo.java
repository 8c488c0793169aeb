package com.adventnet.nms.poll;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class PolledDataBeanInfo extends SimpleBeanInfo
{

    public PolledDataBeanInfo()
    {
    }

    public BeanDescriptor getBeanDescriptor()
    {
        return new BeanDescriptor(beanClass);
    }

    public MethodDescriptor[] getMethodDescriptors()
    {
        try
        {
            Method method = beanClass.getMethod("getName", null);
            MethodDescriptor methoddescriptor = new MethodDescriptor(method);
            methoddescriptor.setShortDescription("0");
            Class paramTypes[] = {
                (new String()).getClass()
            };
            Method method1 = beanClass.getMethod("setName", paramTypes);
            MethodDescriptor methoddescriptor1 = new MethodDescriptor(method1);
            methoddescriptor1.setShortDescription("1");
            Method method2 = beanClass.getMethod("getAgent", null);
            MethodDescriptor methoddescriptor2 = new MethodDescriptor(method2);
            methoddescriptor2.setShortDescription("2");
            Class paramTypes1[] = {
                (new String()).getClass()
            };
            Method method3 = beanClass.getMethod("setAgent", paramTypes1);
            MethodDescriptor methoddescriptor3 = new MethodDescriptor(method3);
            methoddescriptor3.setShortDescription("3");
            Method method4 = beanClass.getMethod("getOid", null);
            MethodDescriptor methoddescriptor4 = new MethodDescriptor(method4);
            methoddescriptor4.setShortDescription("4");
            Class paramTypes2[] = {
                (new String()).getClass()
            };
            Method method5 = beanClass.getMethod("setOid", paramTypes2);
            MethodDescriptor methoddescriptor5 = new MethodDescriptor(method5);
            methoddescriptor5.setShortDescription("5");
            Method method6 = beanClass.getMethod("getOwnerName", null);
            MethodDescriptor methoddescriptor6 = new MethodDescriptor(method6);
            methoddescriptor6.setShortDescription("6");
            Class paramTypes3[] = {
                (new String()).getClass()
            };
            Method method7 = beanClass.getMethod("setOwnerName", paramTypes3);
            MethodDescriptor methoddescriptor7 = new MethodDescriptor(method7);
            methoddescriptor7.setShortDescription("7");
            MethodDescriptor methodDescriptors[] = {
                methoddescriptor, methoddescriptor1, methoddescriptor2, methoddescriptor3, methoddescriptor4, methoddescriptor5, methoddescriptor6, methoddescriptor7
            };
            return methodDescriptors;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            PropertyDescriptor propertydescriptor = new PropertyDescriptor("name", beanClass);
            propertydescriptor.setDisplayName("PRIMARYKEY_NAME");
            propertydescriptor.setShortDescription("0");
            PropertyDescriptor propertydescriptor1 = new PropertyDescriptor("id", beanClass);
            propertydescriptor1.setShortDescription("1");
            PropertyDescriptor propertydescriptor2 = new PropertyDescriptor("agent", beanClass);
            propertydescriptor2.setDisplayName("PRIMARYKEY_AGENT");
            propertydescriptor2.setShortDescription("2");
            PropertyDescriptor propertydescriptor3 = new PropertyDescriptor("community", beanClass);
            propertydescriptor3.setShortDescription("3");
            PropertyDescriptor propertydescriptor4 = new PropertyDescriptor("period", beanClass);
            propertydescriptor4.setShortDescription("4");
            PropertyDescriptor propertydescriptor5 = new PropertyDescriptor("active", beanClass);
            propertydescriptor5.setShortDescription("5");
            PropertyDescriptor propertydescriptor6 = new PropertyDescriptor("oid", beanClass);
            propertydescriptor6.setDisplayName("PRIMARYKEY_OID");
            propertydescriptor6.setShortDescription("6");
            PropertyDescriptor propertydescriptor7 = new PropertyDescriptor("logDirectly", beanClass);
            propertydescriptor7.setShortDescription("7");
            PropertyDescriptor propertydescriptor8 = new PropertyDescriptor("logFile", beanClass);
            propertydescriptor8.setShortDescription("8");
            PropertyDescriptor propertydescriptor9 = new PropertyDescriptor("save", beanClass);
            propertydescriptor9.setShortDescription("9");
            PropertyDescriptor propertydescriptor10 = new PropertyDescriptor("threshold", beanClass);
            propertydescriptor10.setShortDescription("10");
            PropertyDescriptor propertydescriptor11 = new PropertyDescriptor("isMultiplePolledData", beanClass);
            propertydescriptor11.setShortDescription("11");
            PropertyDescriptor propertydescriptor12 = new PropertyDescriptor("previousSeverity", beanClass);
            propertydescriptor12.setShortDescription("12");
            PropertyDescriptor propertydescriptor13 = new PropertyDescriptor("numericType", beanClass);
            propertydescriptor13.setShortDescription("13");
            PropertyDescriptor propertydescriptor14 = new PropertyDescriptor("saveAbsolutes", beanClass);
            propertydescriptor14.setShortDescription("14");
            PropertyDescriptor propertydescriptor15 = new PropertyDescriptor("timeAvg", beanClass);
            propertydescriptor15.setShortDescription("15");
            PropertyDescriptor propertydescriptor16 = new PropertyDescriptor("port", beanClass);
            propertydescriptor16.setShortDescription("16");
            PropertyDescriptor propertydescriptor17 = new PropertyDescriptor("webNMS", beanClass);
            propertydescriptor17.setShortDescription("17");
            PropertyDescriptor propertyDescriptors[] = new PropertyDescriptor[38];
            propertyDescriptors[0] = propertydescriptor;
            propertyDescriptors[1] = propertydescriptor1;
            propertyDescriptors[2] = propertydescriptor2;
            propertyDescriptors[3] = propertydescriptor3;
            propertyDescriptors[4] = propertydescriptor4;
            propertyDescriptors[5] = propertydescriptor5;
            propertyDescriptors[6] = propertydescriptor6;
            propertyDescriptors[7] = propertydescriptor7;
            propertyDescriptors[8] = propertydescriptor8;
            propertyDescriptors[9] = propertydescriptor9;
            propertyDescriptors[10] = propertydescriptor10;
            propertyDescriptors[11] = propertydescriptor11;
            propertyDescriptors[12] = propertydescriptor12;
            propertyDescriptors[13] = propertydescriptor13;
            propertyDescriptors[14] = propertydescriptor14;
            propertyDescriptors[15] = propertydescriptor15;
            propertyDescriptors[16] = propertydescriptor16;
            propertyDescriptors[17] = propertydescriptor17;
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
            return propertyDescriptors;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static final Class beanClass;
    static Class polledDataClass;

    static 
    {
        beanClass = polledDataClass != null ? polledDataClass : (polledDataClass = classForName("com.adventnet.nms.poll.PolledData"));
    }
}
