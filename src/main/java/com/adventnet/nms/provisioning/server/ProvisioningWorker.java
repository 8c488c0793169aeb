/*
 * Runs a scheduled provisioning operation on the "provisioning" scheduler. When the operation has
 * no template in memory, the template is reloaded from the scheduled-templates directory. The
 * operation is marked INPROGRESS, its stages run through StageProcessor, and its status is set
 * from the result. A periodic operation is then rescheduled with the same worker. A trigger
 * operation with autoDeregister "false" is saved for the next trigger. Otherwise the operation is
 * marked FINISHED, removed, and its task removed. Failures go through setErrorMessage, which
 * records the error, marks the operation ABORTED and tears it down the same way.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.xml.StageResult;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.provisioning.xml.TemplateResult;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class is responsible for managing the provisioning possible operations
 */

class ProvisioningWorker implements Runnable
{
	private StageProcessor stageprocessor;
	private Operation operation;
	/**
	 * Run counter starting at 1. The first run keeps the operation's existing result; later runs
	 * of a periodic operation reset it.
	 */
	private int i = 1;
	private String stageId;
	private String formId;
	private boolean debug;
	/**
	 * Epoch milliseconds of the next run, stored after rescheduling and written into the fresh
	 * result on that run; null on the first run.
	 */
	private String scheduledTime;

	/**
	 * Reads stageId and formId from the template, so operation.template must be loaded when this
	 * is called.
	 */
	public ProvisioningWorker(StageProcessor stageprocessor,Operation operation)
	{
		this.stageprocessor = stageprocessor;
		this.operation    = operation;
		this.stageId = ((BaseElement)operation.template).getAttribute("stageId");
		this.formId = ((BaseElement)operation.template).getAttribute("formId");
		this.debug =  ProvServerUtil.debug;
	}
	
	/** For priodic scheduling */
	public ProvisioningWorker(StageProcessor stageprocessor,Operation operation,int j)
	{
		this.stageprocessor = stageprocessor;
		this.operation    = operation;
		this.stageId = ((BaseElement)operation.template).getAttribute("stageId");
		this.formId = ((BaseElement)operation.template).getAttribute("formId");
		this.debug =  ProvServerUtil.debug;
		this.i=j;
	}
	/**
	 * Takes stageId and formId directly; run() writes them back into a template it reloads from
	 * disk.
	 */
	public ProvisioningWorker(StageProcessor stageprocessor,Operation operation,String stageId,String formId)
	{
		this.stageprocessor = stageprocessor;
		this.operation    = operation;
		this.debug =  ProvServerUtil.debug;
		this.stageId = stageId;
		this.formId = formId;
	}

	/**
	This function processes the stages at the schedueled time. if the stage is periodic
	then it reschedules it again.
	*/

	public void run()
	{
		
		String requestID = this.operation.getRequestID();
		Template template = this.operation.template;
		
		// A null template means it was saved to disk by a long period or a kept trigger. It is
		// reloaded, and stageId and formId are restored onto it.
		if(template == null)
		{
			String filename = ProvServerUtil.getScheduledTemplatesDir() + requestID + ".xml";			
			
			try
			{
				String xmlDocument = SAP.getFileAsString(filename);
				
				template = new Template(xmlDocument);
				
				this.operation.template = template;
				((BaseElement)template).setAttribute("stageId", stageId);
				((BaseElement)template).setAttribute("formId", formId);
			}
			catch(IOException exp)
			{
				setErrorMessage(exp);
				return;
			}
			catch(InvalidTemplateException exp)
			{
				setErrorMessage(exp);
				return;
			}
			
			// The saved file is deleted only after a successful load; if loading fails,
			// setErrorMessage aborts and the file is left in place.
			File f = new File(filename);
			f.delete();
			f = null;
		}
		
		String templateName  = template.getName();
		String owner         = ((BaseElement)template).getAttribute("owner");
		
		long reqID = Long.parseLong(requestID);

		try
		{
			operation.setStatus("INPROGRESS");

			ProvServerUtil.modifyStatus(templateName,owner,reqID,"INPROGRESS");
			// Periodic means a non-blank period or triggerHandler attribute.
			boolean periodic = (((BaseElement)template).getElement().hasAttribute("period") && ((BaseElement)template).getElement().getAttribute("period").trim().length()!=0) || (((BaseElement)template).getElement().hasAttribute("triggerHandler") && ((BaseElement)template).getElement().getAttribute("triggerHandler").trim().length()!=0);
			
			// Example: on the third run (i=3) the result is replaced by an empty TemplateResult
			// and the stage results are cleared, logging run 2 as reset and run 3 as starting.
			if(periodic && i!=1)
			{
				TemplateResult templateResult = new TemplateResult();
				templateResult.setAttribute("name",template.getName());
				templateResult.setAttribute("operationIdentifier",requestID);
				templateResult.setAttribute("scheduledTime",scheduledTime);
				operation.setResult(templateResult); //reset the result of the previous execution
				operation.stageResults = new Hashtable(); 
				if(debug)
				{
					SAP.out(MessageFormat.format(NmsUtil.GetString("Resetting the result of the {0}periodic scheduling of the operation with id {1}"),(new Integer(i-1)),requestID));
					SAP.out(MessageFormat.format(NmsUtil.GetString("Starting the {0} periodic scheduling of the operation with id {1}"),new Integer(i),requestID));
				}
			}
			
			// i is incremented before processing, so a rescheduled run of this same worker sees i
			// greater than 1.
			i++;
			operation.noOfTimesExecuted++;
			(((BaseElement)template)).setAttribute("noOfTimesExecuted",String.valueOf(operation.noOfTimesExecuted));
			stageprocessor.processStage(template);

			if((((BaseElement)template).hasAttribute("period")) && (((BaseElement)template).getAttribute("period").trim().length()!=0))
			{
				// A count of -1 means unlimited runs. Example: count 2 becomes 1 after the first
				// run, so it reschedules; it becomes 0 after the second, so it finishes.
				if(operation.count!=-1)
				{
					operation.count--;
				}
			}

			TemplateResult tem = operation.getResult();
			
			// The status attribute is computed from the result's XML text.
			tem.setAttribute("status",operation.findStatus(tem.toString())); 
			
			
			if(((BaseElement)template).getElement().hasAttribute("period") && ((BaseElement)template).getElement().getAttribute("period").trim().length()!=0)
			{
				int count = operation.count;
				long period = operation.periodInMillis;
				
				// The condition is equivalent to count != 0.
				if(count==-1 || count!=0)
				{
					long schedule = System.currentTimeMillis() + period;
					
					setScheduledTime(template,schedule);
					
					
					(((BaseElement)template)).setAttribute("stageId", stageId);
					(((BaseElement)template)).setAttribute("formId", formId);
					
					// Periods over 60000 ms save the template to disk and drop the in-memory copy,
					// which is reloaded at the next run. Example: a 300000 ms period is saved; a
					// 30000 ms period stays in memory.
					if(period>60000)
					{
						File file = new File(ProvServerUtil.getScheduledTemplatesDir());
						
						if (!file.exists()) 
						{
							file.mkdir();
						}
						SAP.saveTemplate(ProvServerUtil.getScheduledTemplatesDir() + requestID + ".xml",template.toString());
						operation.template = null;
					}
					
					Scheduler scheduler = Scheduler.getScheduler("provisioning");
					// Schedules this same instance, so i, stageId and formId carry over to the
					// next run.
					scheduler.scheduleTask(this,schedule);
					
					scheduledTime = String.valueOf(schedule);

					operation.setStatus("FINISHED_RESCHEDULED");
					ProvServerUtil.modifyStatus(templateName,owner,reqID,"FINISHED_RESCHEDULED");
					ProvServerUtil.modifyStage(templateName,owner,reqID," ");
					SAP.out(MessageFormat.format(NmsUtil.GetString("Provisioning operation with id {0} is scheduled at: {1}"),requestID,new Date(schedule).toString()));
					return;
				}
			}
			else if(operation.getProvisioningTrigger()!=null)
			{
				// Only a trigger operation whose autoDeregister is "false" is kept; its template
				// is saved so the trigger can reload it.
				String autoDeRegister = ((BaseElement)template).getAttribute("autoDeregister");

				if((autoDeRegister!=null) && autoDeRegister.equalsIgnoreCase("false"))
				{
                    operation.setStatus("FINISHED_RESCHEDULED");
					ProvServerUtil.modifyStatus(templateName,owner,reqID,"FINISHED_RESCHEDULED");
					ProvServerUtil.modifyStage(templateName,owner,reqID," ");
					SAP.saveTemplate(ProvServerUtil.getScheduledTemplatesDir() + requestID + ".xml",template.toString());
					operation.template = null;
					return;
				}
			}
			
			// Final completion: references are cleared and the operation is removed using the
			// local requestID, because operation is nulled first.
			ProvServerUtil.modifyStatus(templateName,owner,reqID,"FINISHED");
			ProvServerUtil.modifyStage(templateName,owner,reqID," ");

			operation.worker = null;
			operation.setProvisioningTrigger(null);

			operation = null;

			ProvServerUtil.removeOperation(requestID);

			stageprocessor = null;

			Scheduler scheduler = Scheduler.getScheduler("provisioning");
			scheduler.removeTask(this);
		}
		catch(OperationFailedException ex)
		{
			setErrorMessage(ex);
		}
		catch(InvalidTemplateException ex)
		{
			setErrorMessage(ex);
		}
		catch(IOException ex)
		{
			setErrorMessage(ex);
		}
	}
	
	/**
	 * Called from run() while operation is still set. Marks the result FAILED with an error
	 * message and also sets that message on the current stage's result. Saves the result under
	 * provisioningresults, sets status ABORTED, and tears down as on normal completion.
	 */
	private void setErrorMessage(Exception exp)
	{
		if(debug)
		{
			exp.printStackTrace();
		}
		
		String message = MessageFormat.format(NmsUtil.GetString("Provisioning operation with id {0} is failed"),operation.getRequestID());
		SAP.out(message);

		TemplateResult tempResult = operation.getResult();
		((BaseElement)tempResult).setAttribute("errorMessage",message);
		((BaseElement)tempResult).setAttribute("status","FAILED");
		
		if(operation.stageId != null)
		{
			((StageResult)operation.stageResults.get(operation.stageId)).setAttribute("errorMessage",message);
		}

		operation.setResult(tempResult);

		String requestID = operation.getRequestID();
		
		String filename = PureUtils.rootDir+"/provisioningresults/" + requestID+".xml";

		try
		{
			SAP.saveTemplate(filename,operation.templateresult.toString());
		}
		catch(IOException ioExp)
		{
			if(debug)
			{
				ioExp.printStackTrace();
			}
			SAP.err(MessageFormat.format(NmsUtil.GetString("Unable to save the result into the provisioningresults directory: {0}"),ioExp.getMessage()));
		}

		try
		{
			operation.setStatus("ABORTED");
			// The owner is passed as null when the template was dropped after being saved to disk.
			ProvServerUtil.modifyStatus(operation.getTemplateName(),operation.template == null ? null : ((BaseElement)operation.template).getAttribute("owner"),Long.parseLong(requestID),"ABORTED");
		}
		catch(OperationFailedException opExp)
		{
			SAP.out(MessageFormat.format(NmsUtil.GetString("Failed to modify the status of operation with id {0}"),requestID));
		}
		catch (NumberFormatException ex)
		{
			ex.printStackTrace();
		}

		operation.worker = null;

		operation = null;

		ProvServerUtil.removeOperation(requestID);

		stageprocessor = null;

		Scheduler scheduler = Scheduler.getScheduler("provisioning");
		scheduler.removeTask(this);
	}
	
	private void setScheduledTime(Template template,long time)
	{
		// The pattern gives the full month name, day, year, 12-hour time and an AM/PM marker.
		Date date =new Date(time);
		((BaseElement)template).setAttribute("scheduledTime",new SimpleDateFormat("MMMM dd,yyyy hh:mm:ss a").format(date));
	}
}
