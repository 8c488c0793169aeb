/*
 * Holds one provisioning run of a template: a StageResult per stage id, the accumulated
 * TemplateResult, request ID, client, status and execution count. executeConfigTasks is called
 * once per stage. It prepares or replaces that stage's result and loads a ProvToConfigIfc
 * implementation by reflection. It passes the subtasks of combined tasks to saveConfigInfo,
 * executes the remaining tasks and appends their results. getResult and getStageStatus derive
 * SUCCEEDED or FAILED from errorStatus attributes. When no template is held, getTemplate reloads
 * it from a scheduled-template file named by the request ID and then deletes that file.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.ConfigResult;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvToConfigIfc;
import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.provisioning.xml.OperationStatus;
import com.adventnet.nms.provisioning.xml.StageResult;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.provisioning.xml.TemplateResult;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The entire operation is maintained by this class.
 */

public class Operation {

	/**
	 * Result document built up across stages; setResult replaces it whole.
	 */
	TemplateResult templateresult;
	Template template;
	/**
	 * reqID identifies the operation and also names its scheduled template file in getTemplate.
	 */
	String originalCount, reqID;
	String status;
	int count;
	/**
	 * Reported by getResult as noOfTimesExecuted.
	 */
	int noOfTimesExecuted;
	long periodInMillis;
	long clientID;
	/**
	 * Maps stage id to StageResult; getStageStatus reads it, and with backupPlaceHolders it keeps
	 * the results of executed stages.
	 */
	Hashtable stageResults;
	String stageId; //current stage id
	private String templateName;
	Runnable worker;

	static final int INFINITE_TIME_SCHEDULING = -1;
	static final int STOP_SCHEDULING = 0;
	/**
	 * True only when the template sets backupPlaceHolders=true and appendResult is not true; it
	 * decides whether a rerun stage's result is replaced or detached.
	 */
	private boolean backupPlaceHolders;
	private ProvisioningTrigger trigger;
	/**
	 * Cache for String.class, used to find the single-String constructor of the config
	 * implementation.
	 */
	static Class stringClass;


	public Operation(Template template)
	{
		this.template = template;
		this.templateName = template.getName();
		this.stageResults = new Hashtable();

		try{
			templateresult = new TemplateResult();
			templateresult.setAttribute("name", template.getName());
		}catch(InvalidTemplateException e){e.printStackTrace();}

		if(template.getAttribute("backupPlaceHolders").equals("true") && !template.getAttribute("appendResult").equals("true")) {
			backupPlaceHolders = true;
		}
	}

	public void executeConfigTasks(String stageID, Vector vTasks) throws OperationFailedException
	{
		StageResult sr;
		stageId = stageID;

		// A first visit creates the stage's result. On a repeat visit with backupPlaceHolders, the
		// old result is discarded only if setResult marked it _executed. Otherwise its element is
		// detached from templateresult, while sr keeps the old object and gains the new results
		// below.
		sr = (StageResult)stageResults.get(stageID);
		if(sr == null){
			try{sr = new StageResult();}catch(Exception e){e.printStackTrace();}
			sr.setAttribute("label", stageID);
			stageResults.put(stageID, sr);
		} else {
			if(backupPlaceHolders){
				String executed = ((StageResult)stageResults.get(stageID)).getAttribute("_executed");
				if(executed.equals("true")){
					stageResults.remove(stageID);
					templateresult.removeStageResult(stageID);
					try{sr = new StageResult();}catch(Exception e){e.printStackTrace();}
					sr.setAttribute("label", stageID);
					stageResults.put(stageID, sr);
				}
			} else {
				try { removeSRFromTR(stageID); }
				catch(DOMException exp){
					String str = MessageFormat.format (NmsUtil.GetString ("Unable to remove result of stage with id {0}"), stageID);
					if(ProvServerUtil.debug)
					exp.printStackTrace();
					SAP.out(str);
					throw new OperationFailedException(str);
				}
			}
		}

		// A stage with no tasks is recorded as SUCCEEDED without loading the config
		// implementation.
		if(vTasks==null || vTasks.isEmpty())
		{
			sr.setAttribute("status", "SUCCEEDED");
			templateresult.addSubTag(sr);
			return;
		}

		ProvToConfigIfc config=null;
		ConfigTask ct = null;

		// The implementation class is named in provInterfaceList under ProvToConfigIfc and is
		// built with the template's owner attribute as its only constructor argument.
		String configClass =  (String)(ProvisioningModule.provInterfaceList.getProperty("ProvToConfigIfc"));
		if(configClass == null) {
			SAP.out ( NmsUtil.GetString ("Could not get the handle to the ConfigurationAPI"));
			throw new OperationFailedException ( NmsUtil.GetString ("Could not get the handle to the ConfigurationAPI"));
		}

		try {
			config=getImplClassForConfig(template.getAttribute("owner"), configClass);
		}
		catch (Exception e) {
			if(ProvServerUtil.debug)
				e.printStackTrace();
			throw new OperationFailedException( NmsUtil.GetString ( "Could not get the handle to the ConfigurationAPI"));
		}

		try
		{
			int size = vTasks.size();

			// Subtasks and rollback documents are found by task name, so a repeated name marks the
			// stage FAILED and aborts it.
			Hashtable ht = new Hashtable(size);
			for(int i=0;i<size;i++)
			{
				ct = (ConfigTask)vTasks.elementAt(i);
				String taskname = ct.getTaskName();
				if(ht.get(taskname)!=null)
				{
					sr.setAttribute("status","FAILED");
					throw new OperationFailedException(MessageFormat.format(NmsUtil.GetString("More than one task has the same task name {0} in the template {1}"),taskname,this.templateName));
				}
				ht.put(taskname,ct);
			}

			ConfigTask subtask = null;
			ConfigTask combTask = null;
			// The loop walks a snapshot because vTasks shrinks below. Only one level of nesting is
			// allowed, and subtask names that match no task are skipped.
			Object objTasks[] = vTasks.toArray();
			Vector totalSubTasks = new Vector(1);
			for(int i=0;i<size;i++)
			{
				ct = (ConfigTask)objTasks[i];
				if(ct.isCombinedTask())
				{
					String subtasknames[] = ct.getSubTaskNames();
					for(int j=0;j<subtasknames.length;j++)
					{
						subtask = (ConfigTask)(ht.get(subtasknames[j]));
						if(subtask == null)
							continue;
						if(subtask.isCombinedTask())
						{
							sr.setAttribute("status","FAILED");
							throw new OperationFailedException(MessageFormat.format(NmsUtil.GetString("The Combined task {0} has s subtask {1} which is again a Combined task.Task of this type is not supported"),ct.getTaskName(),subtask.getTaskName()));
						}
						else
						{

							try
							{
								// Subtasks are only saved, not executed, and are then removed from
								// the caller's vTasks so that the execution loop skips them.
								config.saveConfigInfo(subtask.toString());

							}
							catch(ProvisioningException pe)
							{
								if(ProvServerUtil.debug)
									pe.printStackTrace();
								String str = MessageFormat.format(NmsUtil.GetString("Unable to create the sub task {0} : {1}"),subtask.getTaskName(),pe.getMessage());
								throw new OperationFailedException(str);
							}
							// A subtask's rollback document, when it names a task of this stage,
							// is saved once and also left out of execution; totalSubTasks stops
							// the same name from being handled twice.
							String rbDoc = subtask.getRollbackDocument();
							if( (rbDoc != null) && (totalSubTasks.contains(rbDoc)==false) )
							{
								combTask = (ConfigTask)(ht.get(rbDoc));
								totalSubTasks.addElement(rbDoc);
								if(combTask!=null)
								{
									try
									{
										config.saveConfigInfo(combTask.toString());
									}
									catch(ProvisioningException pe)
									{
										if(ProvServerUtil.debug)
											pe.printStackTrace();
										String str = MessageFormat.format(NmsUtil.GetString("Unable to create the sub task {0} : {1}"),subtask.getTaskName(),pe.getMessage());
										throw new OperationFailedException(str);
									}
									vTasks.removeElement(combTask);
								}
							}
							vTasks.removeElement(subtask);
						}
					}
				}
			}

			String val = null;
			ConfigResult res = null;
			// Recomputed because the vector may have shrunk. Example: tasks A (combined over B and
			// C), B, C and D leave only A and D to run.
			size = vTasks.size();
			try {
				for(int i=0;i<size;i++)
				{
					ct = (ConfigTask)vTasks.elementAt(i);
					// Cloning keeps the template's own element unchanged; each returned string
					// becomes one ConfigResult under the stage.
					org.w3c.dom.Element node = (org.w3c.dom.Element)(ct.getElement().cloneNode(true));
                    // Remove all PlaceHolders from the copy before executing the task
					val = config.executeConfigTask(SAP.removePlaceHolders(node).toString());
			
					res = new ConfigResult(val);
					sr.addSubTag(res);
				}

			}
			catch(Exception E)
			{
				if(ProvServerUtil.debug)
					E.printStackTrace();

				String s = E.getMessage() != null ? E.getMessage() : E.toString();
				// Any failure stops the remaining tasks; the message names only the stage, and
				// results already added stay in sr.
				throw new OperationFailedException (MessageFormat.format (NmsUtil.GetString ("Error in executing the ConfigTasks present in the stage {0}"), stageID));
			}

		}
		catch(OperationFailedException oe)
		{
			if(ProvServerUtil.debug)
				oe.printStackTrace();
			throw oe;
		}

		// The stage status comes from the AttributeResult entries gathered in sr, and sr is then
		// appended to the template result.
		sr.setAttribute("status", findStatus(sr.toString()));
		templateresult.addSubTag(sr);
	}

	public void setRequestID(String id)
	{
		reqID = id;
		templateresult.setAttribute("operationIdentifier", id);
	}

	public String getRequestID()
	{
		return reqID;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String str)
	{
		status = str;
	}

	/**
	 * With backupPlaceHolders, the stage's entry in the new result is marked _executed and stored,
	 * so the next executeConfigTasks call for that stage starts a fresh StageResult.
	 */
	public void setResult(TemplateResult tresult, String stageID)
	{
		templateresult = tresult;
	
		if(backupPlaceHolders)
		{
			StageResult st = (StageResult)tresult.getStageResult(stageID);
			st.setAttribute("_executed", "true");
			stageResults.put(stageID, st);
		}
	}

	public void setResult(TemplateResult tresult)
	{
		this.templateresult = tresult;
	}

	public void setScheduledTime(String time)
	{
		templateresult.setAttribute("scheduledTime", time);
	}

	public TemplateResult getResult()
	{
		// Status and count are recomputed on each call, so they cover every stage added so far.
		templateresult.setAttribute("status", findStatus(templateresult.toString()));
		templateresult.setAttribute("noOfTimesExecuted", String.valueOf(noOfTimesExecuted));
		return templateresult;
	}

	/**
	 * Get the status as SUCCEEDED/FAILED
	 */
    String findStatus(String str)
	{
		// Returns FAILED when any AttributeResult has an errorStatus other than 0, including a
		// missing attribute, since DOM getAttribute then gives an empty string. A parse error also
		// gives FAILED, and no AttributeResult gives SUCCEEDED. Example: errorStatus values 0 and
		// 2 give FAILED.
		if(str == null) return null;
		try
		{
			org.w3c.dom.Document doc = SAP.loadXML(str, null).getOwnerDocument();
			org.w3c.dom.NodeList nl = doc.getElementsByTagName("AttributeResult");
			if(nl == null)
				return "SUCCEEDED";

			int count = nl.getLength();
			for(int i=0;i<count;i++)
			{
				org.w3c.dom.Node child = nl.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE)
					if(!((org.w3c.dom.Element)child).getAttribute("errorStatus").equals("0"))
							return "FAILED";
			}
		}catch(Exception e){e.printStackTrace();return"FAILED";}
		return "SUCCEEDED";
	}

	void setTemplateName(String name){
		this.templateName = name;
	}

	String getTemplateName(){
		return this.templateName;
	}


	private ProvToConfigIfc getImplClassForConfig(String owner, String configClass) throws Exception{

		Class clz = Class.forName(configClass);

		// String.class is looked up once and cached in the static field; the implementation needs
		// a public constructor that takes one String.
		Constructor constructor = clz.getConstructor(stringClass==null?(stringClass=classForName("java.lang.String")):stringClass);
		ProvToConfigIfc config = (ProvToConfigIfc)constructor.newInstance(owner);

		return config;
	}
	 long getClientID()
	 {
		 return clientID;
	 }
	 void setClientID(long userid)
	 {
		 clientID = userid;
	 }

	 void removeSRFromTR(String ID) throws DOMException
	 {
		 // Detaches the stage's element from the template result; stageResults still holds the
		 // StageResult.
		 StageResult sr = (StageResult)templateresult.getStageResult(ID);
		 templateresult.getElement().removeChild(sr.getElement());
	 }

	 public String getStageStatus(String stageID)
	 {
		 StageResult result = (StageResult)stageResults.get(stageID);
		 if(result == null)
			 return null;
		 return findStatus(result.toString());
	 }

	 OperationStatus getOperationStatus()
	 {
		 // Snapshot of request ID, status and the current stage for status queries; gives null if
		 // the element cannot be created.
		 OperationStatus o=null;
		 try
		 {
			 o= new OperationStatus();
		 }catch(InvalidTemplateException e){e.printStackTrace();return null;}
		 o.setAttribute("operationId", getRequestID());
		 o.setAttribute("status", getStatus());
		 if(stageId!=null)
			 o.setAttribute("stageId", stageId);
		 return o;
	 }

	 void setProvisioningTrigger(ProvisioningTrigger trg)
	 {
		 trigger = trg;
	 }

	 ProvisioningTrigger getProvisioningTrigger()
	 {
		 return trigger;
	 }

  	 void setTemplate(Template template)
	 {
		this.template = template;
	 }

     Template getTemplate() throws OperationFailedException
	 {
		 // A missing template is loaded from the scheduled-templates directory as requestID.xml.
		 // The file is deleted only after a successful load, so later calls use the held template.
		 if(template == null)
		 {
			 String file = new StringBuffer().append(ProvServerUtil.getScheduledTemplatesDir()).append(getRequestID()).append(".xml").toString();
			 try
			 {
				 String temStr = SAP.getFileAsString(file);
				 template = new Template (temStr);
			 }
			 catch(Exception e)
			 {
				 if(ProvServerUtil.debug)
					 e.printStackTrace();
				 String str = MessageFormat.format(NmsUtil.GetString("Unable to load the template {0} from the file {1}"),getTemplateName(),file);
				 SAP.err(str);
				 throw new OperationFailedException(str);
			 }
			 File fl = new File(file);
			 fl.delete();
		 }
		 return template;
	 }

	/**
	 * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
	 * exception.
	 */
	static Class classForName(String className) {
		Class clz = null;
		try {
			clz = Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return clz;
	}


}
