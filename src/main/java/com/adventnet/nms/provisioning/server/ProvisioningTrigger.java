package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.provisioning.TriggerException;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;

/** 
 * This class is used to register for triggering the Provisioning of a Device based on some trigger condition
 * <p>
 * After registering, it is required to deregister. This can be done with an
 * autoDeregister attribute inside the template, or by explicitly calling
 * deregister
 */
public abstract class ProvisioningTrigger
{
	private StageProcessor stageprocessor;
	private Operation provisioningOperation;
	/**
	 * Counts firings. It is passed to ProvisioningWorker so that later runs reset the previous
	 * result.
	 */
	private int i = 1;
	
    
    final void setOperation(Operation provisioningOperation)
    {
    	this.provisioningOperation = provisioningOperation;
    }
    
    
    /**
	 * This method set the stageProcessor.
	 * @param stageprocessor
	 */
    final void setStageProcessor(StageProcessor stageprocessor){
    	
       
            this.stageprocessor = stageprocessor;
            }
    
        /** 
	 * Register for the trigger to be generated at the appropriate time.
	 * @throws TriggerException IF there is any error in the process  of registering
	 */
	protected abstract void register() throws TriggerException;

	/**
	  * De-registers the handle previously registered with {@link #register}.
	  * @throws TriggerException IF there is any error in the process  of deregistering
	  */
	  protected abstract void deregister() throws TriggerException;

	
	public final Template getTemplate()
	{
		try
		{
			// The template is loaded lazily from the scheduled templates directory by request id
			// and cached on the operation. Any load failure returns null.
			if(provisioningOperation.template == null)
			{
				String file   = ProvServerUtil.getScheduledTemplatesDir() + provisioningOperation.getRequestID() + ".xml";			
				String xmlDocument = SAP.getFileAsString(file);
				
				Template temp = new Template(xmlDocument);
				provisioningOperation.template = temp;
			}
		}
		catch(Exception ex)
		{
			return null;
		}
		
		return provisioningOperation.template;
	}
	
	/** Call-back for this ProvisioningTrigger when the trigger condition is satisfied
	* @param triggerData the reason for trigger (not used)
	*/
	public void trigger(Object triggerData) throws TriggerException
	{
		Template temp = getTemplate();
		String autoDeregister = temp.getAttribute("autoDeregister");
		
		String file   = ProvServerUtil.getScheduledTemplatesDir() + provisioningOperation.getRequestID() + ".xml";
		File templateFile = new File(file);
		
		// The file is removed once the template is held in memory.
		templateFile.delete();
		
		// Deregisters unless autoDeregister is "false" in any case. A missing attribute means the
		// trigger fires only once.
		if(autoDeregister == null || autoDeregister.equalsIgnoreCase("false") != true)
		{
			deregister();
		}
		
		//if current status is in progress, abort unless ignoreStatus is set
		boolean ignorestatus = false;
		if(temp!=null && temp.getElement().hasAttribute("ignoreStatus") && temp.getAttribute("ignoreStatus").equalsIgnoreCase("true"))
		{
			ignorestatus = true;
		}
		// Refuses to start while a run is INPROGRESS, unless ignoreStatus is "true".
		if(provisioningOperation.getStatus().equals("INPROGRESS") && (ignorestatus != true))
		{
			throw new TriggerException(NmsUtil.GetString("Provisioning already in progress"));
		}
		
		provisioningOperation.setStatus("INPROGRESS");
		ProvisioningWorker assign = new ProvisioningWorker(stageprocessor,provisioningOperation, i);
		i++;
		
		Scheduler scheduler  = Scheduler.getScheduler("provisioning");
		if(scheduler == null)
		{
			throw new TriggerException(NmsUtil.GetString("Could not get the Provisioning Scheduler"));
		}
		
		scheduler.scheduleTask(assign,System.currentTimeMillis());
		assign = null;
		
		if(autoDeregister == null || autoDeregister.equalsIgnoreCase("false") != true)
		{
			// Once deregistered, the operation is dropped so this trigger holds nothing further.
			provisioningOperation = null;
		}
	}
}
