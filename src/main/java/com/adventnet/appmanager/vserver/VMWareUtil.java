/*
 * Starts, stops or restarts virtual machines on one or more hosts through the vim25 managed-object
 * API, collecting a status and message per VM. takeAction turns each host's credential map into an
 * https URL ending in /sdk and calls changeVMState. changeVMState logs in, finds VirtualMachine
 * entities whose names were requested and runs changePowerState on each, optionally under a time
 * limit on a separate thread. All outcomes land in one shared results map. Its values are
 * two-element arrays: the success or failure label first, then a localized detail message.
 */
package com.adventnet.appmanager.vserver;

import com.adventnet.appmanager.util.FormatUtil;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

public class VMWareUtil {
    /**
     * Action codes are compared by int value in changePowerState; any other value records nothing
     * for the VM.
     */
    public static final Integer START = 101;
    public static final Integer STOP = 102;
    public static final Integer RESTART = 103;
    /**
     * Timeout value meaning the power action runs on the calling thread with no limit.
     */
    public static final long NO_TIMEOUT = -1l;
    public static final int VM_AVAILABILITY_UP = 1;
    public static final int VM_AVAILABILITY_DOWN = 0;
    public static final int VM_AVAILABILITY_ATTRIBID = 7600;
    public static final int VM_HEALTH_ATTRIBID = 7601;
    public static final int VM_POWER_ATTRIBID = 7613;
    /**
     * Resolved once through FormatUtil.getString when the class is initialised, and used as the
     * first element of result arrays.
     */
    public static final String VM_CHANGEACTION_SUCCESS = FormatUtil.getString("am.vm.esxaction.success");
    public static final String VM_CHANGEACTION_FAIL = FormatUtil.getString("am.vm.esxaction.failure");

    /**
     * Writes one entry keyed by the VM name for START, STOP or RESTART, and none for any other
     * code. Each branch reads the runtime power state first, so a VM already in the target state
     * is reported as success without submitting a task. Otherwise it submits a task and waits on
     * waitForMe(). Only the returned string "success" counts as success; any other return value or
     * exception is a failure.
     */
    private static void changePowerState(VirtualMachine vm, int powerAction, HashMap<String, String[]> results){
        String vmName = vm.getName();
        VirtualMachineRuntimeInfo vmri = vm.getRuntime();                                                          
        if(powerAction == START.intValue()){
            if(vmri.getPowerState() != VirtualMachinePowerState.poweredOn){                    
                try{                   
                    Task task = vm.powerOnVM_Task(null);
                    if("success".equals(task.waitForMe())){                    
                        results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.startaction.success")});                    
                    } else{
                        results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.startaction.failure")});
                    }
                }
                catch(Exception e){
                    results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.startaction.failure")});                    
                }                
            } else{
                results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.action.alreadystarted")});                 
            }                                                  
        }
        else if(powerAction == STOP.intValue()){
            if(vmri.getPowerState() != VirtualMachinePowerState.poweredOff){                    
                try{                   
                    Task task = vm.powerOffVM_Task();

                    if("success".equals(task.waitForMe())){                    
                        results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.stopaction.success")});                    
                    } else{
                        results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.stopaction.failure")});
                    }
                }
                catch(Exception e){
                    results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.stopaction.failure")});                    
                }                
            } else{
                results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.action.alreadystoped")});                 
            }                                                  
        }
        else if(powerAction == RESTART.intValue()){            
            // Restart of a VM that is not powered off means power off, then power on. Because of
            // the &&, power on is submitted only if power off reported "success", and both must
            // succeed.
            if(vmri.getPowerState() != VirtualMachinePowerState.poweredOff){                    
                try{
                    Task task = vm.powerOffVM_Task();
                    if("success".equals(task.waitForMe()) && "success".equals(vm.powerOnVM_Task(null).waitForMe())){                    
                        results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.restartaction.success")});                    
                    } else{
                        results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.restartaction.failure")});
                    }
                }
                catch(Exception e){
                    results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.restartaction.failure")});                    
                }                
            } else{
                    // A powered-off VM is only powered on, and that alone counts as a restart
                    // success.
                    try{                                           
                        Task task = vm.powerOnVM_Task(null);
                        if("success".equals(task.waitForMe())){                    
                            results.put(vmName, new String[]{VM_CHANGEACTION_SUCCESS.toString(), FormatUtil.getString("am.vm.restartaction.success")});                    
                        } else{
                            results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.restartaction.failure")});
                        }                        
                    }
                    catch(Exception e){
                        results.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.restartaction.failure")});                    
                    }               
            }            
        }
    };
    /**
     * Does VM power action starts, stop, restarts VMs.
     */
    public static void changeVMState(String esxConnectionString, String esxUserName, String esxPassword, final Collection<String> virtualMachineNames, final int powerAction, HashMap<String, String[]> results, long vmActionTimeOut){

        try {
            // Records whether any inventory VM matched a requested name. If none did, one failure
            // entry is added, keyed by all requested names joined by getVMNamesHTML.
            boolean searchVmFound = false;
            ServiceInstance si = new ServiceInstance(new URL(esxConnectionString), esxUserName, esxPassword, false);                   
            Folder rootFolder = si.getRootFolder();
            rootFolder.getChildEntity();

            InventoryNavigator in = new InventoryNavigator(rootFolder);
            // Searches recursively from the root folder for VirtualMachine entities by name; the
            // instanceof check below filters out anything else returned.
            ManagedEntity[] vms = in.searchManagedEntities(new String[][] { { "VirtualMachine", "name" }, }, true);

            for(int j = 0; j < vms.length; j++) {
                if(vms[j] instanceof VirtualMachine) {
                    final VirtualMachine vm = (VirtualMachine) vms[j];
                    final String vmName = vm.getName();
                    // Names match exactly via Collection.contains. If several inventory VMs share
                    // a requested name, each is acted on, and the later result overwrites the
                    // earlier one in results.
                    if(virtualMachineNames.contains( vmName ) ){
                        searchVmFound = true;
                        // Per-VM map that the worker thread and the timeout handling write into,
                        // kept apart from the shared results until the putAll below.
                        final HashMap<String, String[]> vmActionResult = new HashMap<String, String[]>();
                        if(vmActionTimeOut == VMWareUtil.NO_TIMEOUT){                       
                            changePowerState(vm, powerAction, vmActionResult);
                        }
                        else{

                            Thread currentThread=Thread.currentThread();
                            // The worker interrupts the waiting thread when it finishes, which
                            // cuts Thread.sleep short with an InterruptedException. That exception
                            // is caught below and only printed, so a quick action does not wait
                            // out the whole timeout.
                            Thread actionThread = new Thread(){
                                public void run() {
                                    changePowerState(vm, powerAction, vmActionResult);
                                    currentThread.interrupt(); 
                                }
                            };                                   
                            actionThread.start();
                            try{                                        
                                Thread.sleep(vmActionTimeOut); // Wait up to the timeout in ms; an action still running after it is stopped.
                                // If the worker is still running after vmActionTimeOut
                                // milliseconds, it is stopped and the VM is recorded as a timeout
                                // failure; the same entry is written if stop() throws. For
                                // example, a 30000 ms limit with a power-on that takes 45 seconds
                                // yields the timeout message.
                                if(actionThread.isAlive()) {
                                    try{                                        
                                        actionThread.stop();
                                        vmActionResult.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.action.unabletocomplete.timeout")});
                                    }
                                    catch(Exception ex){
                                        vmActionResult.put(vmName, new String[]{VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.action.unabletocomplete.timeout")});
                                    }
                                }                                                                                                                
                            }
                            catch(Exception ex){                                    
                                System.out.println("(*) Thread sleeping interrupted.");                                    
                            }
                        }  
                        // Merged once per matched VM, whether the action ran inline, finished
                        // early or timed out.
                        results.putAll(vmActionResult);
                    }                    
                }
            }
            if(!searchVmFound){
                results.put(getVMNamesHTML(virtualMachineNames), new String[] {VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.action.nosuchvm")});
            }
            si.getServerConnection().logout();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while connecting, searching or logging out adds one failure entry keyed
            // by the joined requested names. Entries already merged for earlier VMs remain.
            results.put(getVMNamesHTML(virtualMachineNames), new String[] {VM_CHANGEACTION_FAIL.toString(), FormatUtil.getString("am.vm.action.unabletocomplete")});
        }
    }
    /**
     * Calling power action starts, stops, restarts VMs.
     */
    public static HashMap<String, String[]> takeAction(HashMap<String, Object[]> esxHostDetails, final Integer vmActionType, final long timeOut){
        final HashMap<String, String[]> results = new HashMap<String, String[]>();
        try{            
            for (String esxResourceId : esxHostDetails.keySet()) {             
                Object[] mapValues = esxHostDetails.get(esxResourceId);       
                HashMap<String, String> esxCredintls = (HashMap)mapValues[0];
                HashMap<String, String> vms = (HashMap)mapValues[1];              
                String hostName = esxCredintls.get("hostname");
                String port = esxCredintls.get("port");          
                String esxUserName = esxCredintls.get("userName");
                String esxPassword = esxCredintls.get("password");                
                String connectionString = "https://"+hostName+":"+port+"/sdk";                
                changeVMState(connectionString, esxUserName, esxPassword, vms.values(), vmActionType, results, timeOut);                                
            }              
        }
        catch(Exception e){
            e.printStackTrace();
        }        
        return results;
    }          
    
     /**
      * Appends "<br/>" after every name, so ["vm1","vm2"] gives "vm1<br/>vm2<br/>" and an empty
      * collection gives "".
      */
     public static String getVMNamesHTML(Collection<String> virtualMachineNames ){
        String htmlVMNames = "";
        for(String vmName : virtualMachineNames){
            htmlVMNames = htmlVMNames + vmName + "<br/>";
        }
        return htmlVMNames;
     }       

}
