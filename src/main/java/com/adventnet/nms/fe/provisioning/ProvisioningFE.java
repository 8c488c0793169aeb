/*
 * Starts and stops the provisioning front end. Outside single-JVM mode it creates the
 * ProvisioningAPI and InventoryAPI proxies, registers them with NmsUtil and binds them in the RMI
 * registry; in a single JVM it skips that. When the arguments carry JMS_MODE true, it also starts
 * a MessageHandler on the provisioning API. shutDown later unexports and unbinds the proxies and
 * closes that handler, using the state held in the static fields.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.messaging.MessageHandler;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;

public class ProvisioningFE implements RunProcessInterface {

    /**
     * Set only when JMS mode is on and construction succeeds; shutDown closes it only when mode is
     * true and it is non-null.
     */
    private static MessageHandler handler = null;
    /**
     * Parsed from a JMS_MODE name-value pair in the arguments; stays false when no pair is given.
     */
    private static boolean mode = false;
    private static ProvisioningAPIProxyImpl proapiproxy;
    private static InventoryAPIProxyImpl invAPIProxy;
    private boolean isInitialized;

    public ProvisioningFE() {
    }

    /**
     * Runs execute and then starts the socket-based server; isInitialized becomes true only after
     * both return.
     */
    public void callMain(String[] args) {
        execute(args);
        new ProvisioningServerFE();
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Standalone entry point: runs execute but, unlike callMain, does not create
     * ProvisioningServerFE.
     */
    public static void main (String[] args) {
        ProvisioningFE pfe = new ProvisioningFE();
        execute(args);
        pfe.isInitialized = true;
    }

    public static void execute(String[] args){

	System.out.println(NmsUtil.GetString("Module ProvisioningFE Initialized"));
	// Proxies are published before argument parsing, so they are bound even when args is null or
	// too short.
	publishProvisioningAPIProxy();
	publishInventoryAPIProxy();
	try{
	    // Fewer than two arguments cannot hold a JMS_MODE name-value pair, so messaging is not
	    // started.
	    if(args == null || args.length < 2) {
		return;
	    }
	    for(int i=0 ; i < args.length ; i++){
		// Reads the next argument as the value and skips over it. Boolean gives true only for
		// "true" in any case, so {"JMS_MODE","yes"} leaves mode false. A trailing JMS_MODE with no
		// value throws ArrayIndexOutOfBoundsException, which the catch below reports.
		if(args[i].equalsIgnoreCase("JMS_MODE")) {
		    mode = (new Boolean(args[++i])).booleanValue();
		}
	    }
	    if(!mode) { 
		return;
	    }
	}
	catch(Exception e){
            String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
	    System.err.println(MessageFormat.format(NmsUtil.GetString("Exception while parsing the arguments for JMS_MODE {0}"), new Object[]{message}));
	    return;
	}
	try{
	    ProvisioningAPI provisioningAPI = null;
	    // In a single JVM the API comes from NmsUtil's registry; otherwise the RMI proxy published
	    // above is used.
	    if(NmsMainFE.singleJVM){ //singleJVM
		provisioningAPI = (ProvisioningAPI)(NmsUtil.getAPI("ProvisioningAPI"));
	    } else{ //multiJVM
		provisioningAPI = proapiproxy;
	    }
	    handler = new MessageHandler(provisioningAPI);
	    handler.init();
	}
	catch(Exception e){
	    System.err.println(NmsUtil.GetString("Messaging Service doesnot start properly"));
	}
    }

    private static void publishProvisioningAPIProxy() //Multi JVM
    {
	// Returns early if the proxy already exists, so repeated execute calls bind it only once.
	if(proapiproxy!=null){
	    return;
	}
	try {
	    if(NmsMainFE.singleJVM)
	    {
		return;
	    }
	    proapiproxy=new ProvisioningAPIProxyImpl();
	    // Registered with NmsUtil before the RMI bind, so a bind failure still leaves the proxy
	    // registered locally and held in proapiproxy.
	    NmsUtil.setAPI("ProvisioningAPI",proapiproxy);
	    RMIUtil.bindObjectInRegistry(proapiproxy,"ProvisioningAPI",false);
	} catch (Exception ex) {
	    String message = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
	    System.err.println(MessageFormat.format(NmsUtil.GetString("In ProvisioningFE: RMI Bind Exception. ProvisioningAPI won\'t be accessible via RMI {0}"), new Object[]{message})); 
	}

    }

    private static void publishInventoryAPIProxy() //Multi JVM
    {
	if(invAPIProxy!=null){
	    return;
	}
	try {
	    if(NmsMainFE.singleJVM) {
		return;
	    }
	    invAPIProxy=new InventoryAPIProxyImpl();
	    NmsUtil.setAPI("InventoryAPI",invAPIProxy);
	    RMIUtil.bindObjectInRegistry(invAPIProxy,"InventoryAPI",false);
	} catch (Exception ex) {
	    String message = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
	    System.err.println(MessageFormat.format(NmsUtil.GetString("In ProvisioningFE: RMI Bind Exception. InventoryAPI won\'t be accessible via RMI {0}"), new Object[]{message})); 
	}
    }

    public void shutDown()
    {
	if(!NmsMainFE.singleJVM) {
	    // Unexports and unbinds only when the bind status is 1; passing true forces the unexport
	    // even while calls are in progress.
	    if(RMIUtil.getRMIBindStatus("ProvisioningAPI") == 1) {
		try {
		    UnicastRemoteObject.unexportObject(proapiproxy,true);
		    NmsUtil.unbindObjectFromRegistry("ProvisioningAPI");
		} catch (Exception ex) {
		    String message = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
		    System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in unbinding ProvisioningAPI: {0}"), new Object[]{message}));
		}
	    }
	    if(RMIUtil.getRMIBindStatus("InventoryAPI") == 1) {
		try {
		    UnicastRemoteObject.unexportObject(invAPIProxy,true);
		    NmsUtil.unbindObjectFromRegistry("InventoryAPI");           
		} catch (Exception ex) {
		    String message = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
		    System.err.println(MessageFormat.format(NmsUtil.GetString("Exception in unbinding InventoryAPI: {0}"), new Object[]{message}));
		}
	    }
	}
	if(mode && handler != null){
	    handler.close();
	}
    }

}
