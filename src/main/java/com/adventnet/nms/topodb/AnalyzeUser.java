/*
 * Reads the Topo module's license terms and keeps the limits they set: either a count of managed
 * objects or a count of devices, each of which may be "unlimited". checkLicense must run first,
 * because it fills every limit field, resolves the device class and builds the quoted class-name
 * list. isDeviceClass and refreshDeviceCounter depend on that state. The device class comes from
 * the license's DeviceClassName property and is checked against the topodb class list from
 * RelationalUtil. If it fails that check, Node is tried and then ManagedObject.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

public class AnalyzeUser
{

    /**
     * Set only when NumberOfMO reads "unlimited" in any letter case; otherwise numMO holds the
     * parsed limit, and it stays 0 until checkLicense parses one.
     */
    private boolean unLimitedMO = false;
    private boolean unLimitedDevice = false;
    private int numMO = 0;
    /**
     * True only when the license has no NumberOfMO property but does have NumberOfDevices.
     */
    private boolean isDeviceLicense = false;
    private int numDevices = 0;
    /**
     * Resolved by checkLicense only on the device branch, so it is null before that call and for
     * MO-based licenses.
     */
    private Class csroClass = null;
    private String csroClassName = null;
    /**
     * Quoted, comma-separated short names of the device class and its topodb subclasses, for
     * example 'Router','Node'; it is passed to getDeviceMOCount.
     */
    private String derivativeClasses = null;
    private CommonTopoAPI comapi = null;
    private boolean isLicenseInitialised = false;

    public AnalyzeUser(CommonTopoAPI comapi)
    {
        this.comapi = comapi;
    }

    public boolean isDeviceBased()
    {
        return isDeviceLicense;
    }

    public boolean isUnlimitedMO()
    {
        return unLimitedMO;
    }

    public boolean isUnlimitedDevices()
    {
        return unLimitedDevice;
    }

    /**
     * Returns true for any object unless a limited device license is in force; in that case
     * csroClass must already be set by checkLicense.
     */
    public boolean isDeviceClass(Object obj)
    {
        if ( isDeviceLicense && !unLimitedDevice )
        {
            return csroClass.isInstance(obj);
        }
        return true;
    }

    public int getMaxDeviceCount()
    {
        return numDevices;
    }

    public int getMaxMOCount()
    {
        return numMO;
    }

    public boolean isLicenseInitialised()
    {
        return isLicenseInitialised;
    }

    /**
     * Returns false and logs when the license object, the Topo module or its properties are
     * missing. Otherwise it reads the MO limit, or the device limit and device class, and returns
     * true. A non-numeric NumberOfMO throws NumberFormatException out of this method, while a bad
     * NumberOfDevices value returns false.
     */
    public boolean checkLicense() throws NmsStorageException, UserTransactionException
    {
        Wield lic = null;
        Properties classInfo = null;

        lic = Wield.getInstance();
        if (lic == null){
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("License API not Initialized"),null); //No I18N
            return false;
        }

        if (!lic.isModulePresent("Topo"))
        { //No I18N
            String str =  NmsUtil.GetString("This licensed copy of ")+NmsUtil.GetString("AdventNet")+" "+NmsUtil.GetString("WebNMS")+NmsUtil.GetString(" does not support the Topo Module . Please contact ")+NmsUtil.GetString("AdventNet")+NmsUtil.GetString(" for further details.");//No I18N
            NmsLogMgr.TOPOERR.fail(str,null);
            return false;
        }

        classInfo = lic.getModuleProperties( "Topo" ); //No I18N
        if ( classInfo == null )
        {
            NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("No Module Properties Specified for Topo Module ") ,null ); //No I18N
            return false;
        }

        // Set before any property is parsed, so it stays true even if the device count later
        // proves invalid and false is returned.
        isLicenseInitialised = true;
        String ClassName = null;

        ClassName = classInfo.getProperty( "NumberOfMO" ); //No I18N
        if ( ClassName != null )
        {
            String numModObj = ClassName;
            if (numModObj.equalsIgnoreCase("unlimited"))
            { //No I18N
                unLimitedMO = true;
            }
            else
            {
                numMO = Integer.parseInt(numModObj);
            }
            Object[] msgArgs = {numModObj};
            NmsLogMgr.TOPOUSER.log(MessageFormat.format(NmsUtil.GetString("This ManagedObject based License allows {0} ManagedObjects to be managed"), msgArgs), 2);
        }
        else
        {
            // Device properties are read only when NumberOfMO is absent; if NumberOfDevices is
            // also absent, the device class is still resolved but isDeviceLicense stays false.
            String devNameStr = classInfo.getProperty( "NumberOfDevices" ); //No I18N
            if ( devNameStr != null )
            {
                isDeviceLicense = true;
                String numOfDevices = devNameStr;
                if ( numOfDevices.equalsIgnoreCase("unlimited") )
                { //No I18N
                    unLimitedDevice = true;
                }
                else
                {
                    try
                    {
                        numDevices = Integer.parseInt(numOfDevices);
                    }
                    catch ( NumberFormatException ex )
                    {
                        NmsLogMgr.TOPOERR.fail( NmsUtil.GetString("Number of Devices Limit in this License is Invalid") ,null );//No I18N
                        return false;
                    }
                }
            }

            // This may be a short name such as Node, which verifyClassValidity can replace with
            // the matching fully qualified name.
            csroClassName = classInfo.getProperty( "DeviceClassName" ); //No I18N

            boolean isValid = false;
            if(csroClassName != null)
            {
                isValid = verifyClassValidity(csroClassName);
            }

            // On failure the license value is kept in mesgArgs for the log message before
            // csroClassName is overwritten by the fallbacks.
            if(isValid == false)
            { //Either license does not have device class name or the class name is invalid
                Object[] mesgArgs = {csroClassName};
                csroClassName = "com.adventnet.nms.topodb.Node";
                isValid = verifyClassValidity(csroClassName);

                if (isValid == false)
                { //If the default class node is also not valid
                    csroClassName = "com.adventnet.nms.topodb.ManagedObject";
                    NmsLogMgr.TOPOUSER.log(MessageFormat.format(NmsUtil.GetString("The Device Class Name {0} given in this License is invalid. Also, the default Node class is not found. Hence Device Class would be taken as ManagedObject."), mesgArgs), 2);
                }
                else
                {
                    NmsLogMgr.TOPOUSER.log(MessageFormat.format(NmsUtil.GetString("The Device Class Name {0} given in this License is invalid. Hence, Device class is taken as com.adventnet.nms.topodb.Node"), mesgArgs),2); //No I18N
                }
            }

            try
            {
                Object[] mesgArgs = {devNameStr, csroClassName};
                // If the resolved name still cannot be loaded, ManagedObject is used as the class
                // instead.
                csroClass = Class.forName(csroClassName);
                NmsLogMgr.TOPOUSER.log(MessageFormat.format(NmsUtil.GetString("This Device Based License allows {0} number of devices of type {1} to be managed"), mesgArgs), 2); //No I18N
            }
            catch(ClassNotFoundException clnotfoundex)
            {
                try {
                    csroClass = Class.forName("com.adventnet.nms.topodb.ManagedObject"); //No I18N
                    NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Device Class given in License not found. Hence Device class is taken as ManagedObject"), 2); //No I18N
                }
                catch(ClassNotFoundException classex) {
                    // which should never happen
                    classex.printStackTrace();
                }
            }
            // Built only after csroClass is set, since it tests subclasses against that class.
            derivativeClasses = getAllDerivativeClasses();
        }
        return true;
    }

    /**
     * Accepts a name when it matches a topodb class. A name without a dot is matched by its short
     * name. A qualified name passes if it is listed, or if the class loaded from csroClassName is
     * assignable from any listed class. A listed class that cannot be loaded is skipped.
     */
    private boolean verifyClassValidity(String className)
    {
        int index = className.indexOf(".");
        Vector vec = RelationalUtil.getClassnamesBelongingToModule("topodb");

        if(index == -1)
        { // only if class name is given (not fully qualified)
            return checkIfClassInRelConf(className, vec);
        }
        else
        { //fully qualified class name
            // A direct hit on a fully qualified listed name returns true without loading any
            // class.
            if(vec.contains(className) == true)
            {
                return true;
            }
            else
            { // such class name entry is not there as classname rel conf
                try {
                    Class obj = Class.forName(csroClassName);
                    for(int i = 0; i < vec.size(); i++)
                    {
                        String nextCl = (String)vec.elementAt(i);
                        try
                        {
                            if(obj.isAssignableFrom(Class.forName(nextCl)))
                            {
                                return true;
                            }
                            continue;
                        }
                        catch(ClassNotFoundException eobj) {
                            eobj.printStackTrace();
                        }
                    }

                    return false;
                }
                catch(ClassNotFoundException nfobj)
                {
                    Object[] msgArgs = {csroClassName};
                    NmsLogMgr.TOPOERR.fail(MessageFormat.format(NmsUtil.GetString("The given Device Class {0} is not found."), msgArgs),null);
                    return false;
                }
            }
        }
    }

    /**
     * Compares className with the part after the last dot of each listed name; on a match it sets
     * csroClassName to the full name. For example, "Node" matching "a.b.Node" sets "a.b.Node".
     */
    private boolean checkIfClassInRelConf(String className, Vector vec)
    {
        for(int i = 0; i < vec.size(); i++)
        {
            String name = (String)vec.elementAt(i);
            String cName = (name.substring(name.lastIndexOf(".")+1));
            if(cName.equals(className))
            {
                csroClassName = name;
                return true;
            }
        }

        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("The Device Class name given may not be a fully qualified name and there is no classname entry in relational classes conf file."),null);
        return false;
    }

    /**
     * Each topodb class that can be assigned to csroClass gets its short name quoted and a
     * trailing comma. The base class is appended last without a comma, so the result never ends in
     * a comma. For example, Router extending Node gives 'Router','Node'.
     */
    private String getAllDerivativeClasses()
    {
        Vector vec = RelationalUtil.getClassnamesBelongingToModule("topodb");
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < vec.size(); i++)
        {
            String nextName = (String)vec.elementAt(i);
            // Skipped here so that the base class, appended after the loop, appears only once.
            if(nextName.equals(csroClassName)) //already added
                continue;
            try {
                Class nextCl = Class.forName(nextName);
                if(csroClass.isAssignableFrom(nextCl))
                { //Check if it is derivative class 
                    sb.append("'"+nextName.substring(nextName.lastIndexOf(".")+1)+"',"); //No I18N //Add it since it is a derivative class.
                }
            }
            catch(ClassNotFoundException ex)
            {
                ex.printStackTrace();
            }
        }

        sb.append("'"+csroClassName.substring(csroClassName.lastIndexOf(".")+1)+"'"); //No I18N  //Add the base class too.
        return sb.toString();
    }

    /**
     * Returns -1 when no CommonTopoAPI was supplied; otherwise it returns the stored count of
     * objects whose class is in derivativeClasses, and storage or transaction errors reach the
     * caller unchanged.
     */
    public int refreshDeviceCounter() throws NmsStorageException, UserTransactionException {
        int deviceCountLocal = -1;
        if (comapi != null) {
            try
            {
                deviceCountLocal = comapi.getDeviceMOCount(derivativeClasses);
            }
            catch(NmsStorageException nmsEx)
            {
                throw nmsEx;
            }
            catch(UserTransactionException ex)
            {
                throw ex;
            }
        }
        return deviceCountLocal;
    }
}
