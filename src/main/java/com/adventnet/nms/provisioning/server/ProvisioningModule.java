/*
 * Starts and stops the provisioning server and keeps its shared state: templates by name and live
 * operations by operation id. start() creates and starts the "provisioning" scheduler, builds the
 * API implementations, loads filters and extensions, and binds the APIs in RMI. It then queues a
 * task that reads the saved scheduled templates and turns each into an Operation, run either by a
 * trigger or by a scheduled ProvisioningWorker. stop() aborts or saves those operations, closes
 * volatile connections, stops extensions and unexports the APIs. The template directories are set
 * only in start(), so addTemplate and loadTemplate depend on start() having run.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.ProvControlAPI;
import com.adventnet.nms.provisioning.ProvToTopoIfc;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.provisioning.ext.ProvisioningExtension;
import com.adventnet.nms.provisioning.inventorydb.InventoryAPI;
import com.adventnet.nms.provisioning.inventorydb.InventoryAPIImpl;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.provisioning.xml.TemplateResult;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

public class ProvisioningModule implements ProvControlAPI
{
	ProvisioningAPI primaryAPI;
	InventoryAPI inventoryAPI;
	ProvControlAPI control;

	/**
	 * Maps template name to parsed Template; reloadTemplates swaps in a new table rather than
	 * clearing this one.
	 */
	Hashtable templates = new Hashtable(5);
	/**
	 * Maps operation id string to Operation; start() also hands this same table to the
	 * ProvServerUtil constructor.
	 */
	Hashtable operations = new Hashtable(5);

	Hashtable persistentContextHandlers = new Hashtable();
	/**
	 * stop() closes every value here that is a java.sql.Connection, then empties the table.
	 */
	Hashtable volatileContextHandlers = new Hashtable();

	TemplateInitializer templateInitializer;
	PreProvisioner preProvisioner;
	PostProvisioner postProvisioner;
	InventoryUpdater updater ;
	/**
	 * Maps configured extension name to a started ProvisioningExtension; created on the first
	 * loadExtensions call.
	 */
	Hashtable extensionAPIs;

	String templatesDir;
	String scheduledTemplatesDir;
	String filtersFile;
	static Properties provInterfaceList;
	static ProvToTopoIfc provToTopoIfc;
	/**
	 * Set from the constructor arguments; when true, caught exceptions also print stack traces.
	 */
	static boolean debug = false;
	static Vector storeId = new Vector();

	/**
	 * Debug is enabled only when args[0] equals "DEBUG" in any case and args[1] parses as true,
	 * e.g. {"debug","TRUE"}; any other second value sets it false.
	 */
	public ProvisioningModule(String[] args) 
	{
		if(args != null && args.length >= 2)
		{
			if(args[0].equalsIgnoreCase("DEBUG"))
				debug = (Boolean.valueOf(args[1])).booleanValue();
		}

	}

	public void reloadTemplates() throws RemoteException
	{
		// A fresh table means templates whose files are gone no longer resolve once loadTemplates
		// finishes.
		templates = new Hashtable(5);
		loadTemplates();
	}

	/**
	 * A parse failure throws before anything is stored; after parsing, the template stays in
	 * memory even if saving it to disk fails, since that failure is only logged.
	 */
	public void addTemplate(String templateXML) throws RemoteException, InvalidTemplateException
	{
		Template template = new Template(templateXML);
		templates.put(template.getName(),template);
		SAP.out(MessageFormat.format((NmsUtil.GetString("Loaded template: {0}")),template.getName()));
		try
		{
			File templateFileLoc = new File(templatesDir);
			if(!templateFileLoc.exists())
			{
				// mkdir creates only the last directory level, so the parent of templatesDir must
				// already exist.
				templateFileLoc.mkdir();
			}
			File templateFile = new File(templateFileLoc,(template.getName())+".xml");
			// The file name comes from the template's own name, so a name that resolves outside
			// the templates directory, such as one containing "..", is refused before anything is
			// written.
			if(!isInsideDir(templateFileLoc,templateFile))
			{
				throw new IOException(MessageFormat.format("Invalid template name: {0}",template.getName()));
			}
			SAP.saveTemplate(templateFile.toString(),templateXML);
		}
		catch(Exception e)
		{
			SAP.err(e,MessageFormat.format((NmsUtil.GetString("Problem saving template: {0}")),template.getName()));
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; adding the
	 * separator keeps a sibling such as base "/t/tmpl" from matching "/t/tmpl2/a.xml". The
	 * directory itself does not count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Runs once, queued by start(), to rebuild operations from the XML files in
	 * scheduledTemplatesDir. A file whose operation has ended, is unknown, lacks an id, lacks a
	 * time, or has already passed is deleted; where an id is known, most of these cases also mark
	 * it ABORTED.
	 */
	class  HandleSchedulingTemplateThread implements Runnable
	{
		ProvisioningModule module = null;
		Scheduler provisioningScheduler = null;
		HandleSchedulingTemplateThread(ProvisioningModule module,Scheduler scheduler)
		{
			this.module = module;
			provisioningScheduler = scheduler;
		}
		public void run()
		{
			try
			{
				String[] files = SAP.getListofFiles(scheduledTemplatesDir,".xml");
				if(files == null || files.length == 0)
				{
					return;
				}
				int filesLength = files.length;
				for(int i = 0; i < filesLength ; i++)
				{
					String fileLoc = null;
					String templateName = null;
					Template template = null;
					String operationID = null;
					try
					{
						// Each file gets its own StageProcessor, shared by that operation's
						// trigger or worker.
						StageProcessor stageProcessor = new StageProcessor(module);
						fileLoc = scheduledTemplatesDir + files[i];
						template = new Template(SAP.getFileAsString(fileLoc));
						templateName = (String)template.getName();
						Operation operation = new Operation(template);
						operationID = (String) template.getAttribute("operationId");
						ProvisioningTrigger provTrigger = null;
						if(operationID != null && !operationID.equals(""))
						{	
							operation.setRequestID(operationID);
							try
							{
								// ProvServerUtil knows each operation's status; ABORTED or
								// FINISHED operations need no rescheduling, and an unknown id is
								// handled by the catch below.
								String status = ProvServerUtil.getStatus(operationID);
								if(status.equals("ABORTED") || status.equals("FINISHED"))
								{
									File delFile = new File(fileLoc);
									delFile.delete();
									continue;
								}
								else
								{
									operation.setStatus(status);
								}
							}
							catch(NoSuchOperationException nsoe)
							{
								File delFile = new File(fileLoc);
								delFile.delete();
								continue;
							}
							// Trigger-driven operations are not time scheduled: the handler class
							// is created by reflection, linked both ways with the operation,
							// stored and registered. Clearing the template makes stop() save
							// results instead of aborting.
							if(((BaseElement)template).hasAttribute("triggerHandler"))
							{
								String className = ((String)((BaseElement)template).getAttribute("triggerHandler")).trim();
								provTrigger = (ProvisioningTrigger)Class.forName(className).newInstance();
								operation.setProvisioningTrigger(provTrigger);
								provTrigger.setOperation(operation);
								provTrigger.setStageProcessor(stageProcessor);
								operation.template = null;
								operations.put(operationID,operation);
								provTrigger.register();
								continue;
							}
							String scheduledTime = (String) template.getAttribute("scheduledTime");
							long startTime = 0;
							Date date = null;
							// The pattern expects full month name, day, a comma, year, then
							// 12-hour time and an AM/PM marker; text that does not parse yields
							// null, so date.getTime() throws and the outer catch deletes and
							// aborts.
							if(scheduledTime != null && !scheduledTime.equals(""))
								date = new SimpleDateFormat("MMMM dd,yyyy hh:mm:ss a").parse(scheduledTime,new ParsePosition(0));
							else
							{
								File delFile = new File(fileLoc);
								delFile.delete();
								ProvServerUtil.modifyStatus(templateName,(String)((BaseElement)template).getAttribute("owner"),Long.parseLong(operationID),"ABORTED");
								continue;
							}
							startTime = date.getTime();	
							// Only a one-shot operation, with neither period nor count, is dropped
							// when its time has passed; periodic ones are advanced below.
							if(System.currentTimeMillis() > startTime && !((BaseElement)template).hasAttribute("period") && !((BaseElement)template).hasAttribute("count"))
							{
								SAP.out(MessageFormat.format((NmsUtil.GetString("The scheduledTime for the template {0} with the operationId {1} is already passed away,Hence Ignoring the Provisioning Operation")),templateName,operationID));
								File delFile = new File(fileLoc);
								delFile.delete();
								ProvServerUtil.modifyStatus(templateName,(String)((BaseElement)template).getAttribute("owner"),Long.parseLong(operationID),"ABORTED");
								continue;	
							}

							// count is the total number of runs; the runs already done are
							// subtracted before the missed ones are skipped.
							if(((BaseElement)template).hasAttribute("period") && ((BaseElement)template).hasAttribute("count"))
							{
								String period = (String)((BaseElement)template).getAttribute("period");
								long periodInLong = getPeriodInLong(period);
								operation.periodInMillis = periodInLong;
								int count = Integer.parseInt((String)((BaseElement)template).getAttribute("count"));
								int noOfTimesExecuted = 0;
								// A missing or non-numeric noOfTimesExecuted counts as zero,
								// because parseInt throws NumberFormatException on null too.
								try
								{
									noOfTimesExecuted = Integer.parseInt((String)((BaseElement)template).getAttribute("noOfTimesExecuted"));
								}
								catch(NumberFormatException nfe)
								{
								}
								count -= noOfTimesExecuted;
								boolean first = true;
								boolean initialRun = true;
								int operationNumber = noOfTimesExecuted;
								// skip the periodic runs whose time has already passed
								while(initialRun)
								{
									// Example: count 5, 2 already executed, so count 3 and
									// numbering starts at 3. If run 3's time is past, count drops
									// to 2 and startTime advances one period for run 4; if that is
									// in the future the loop stops with count 2. If every run up
									// to the total has passed, count reaches 0 and the exception
									// below aborts the operation.
									operationNumber++;
									if(first == false)
									{
										startTime += periodInLong;
									}
									first = false;
									if(System.currentTimeMillis() > startTime)
									{
										SAP.out(MessageFormat.format((NmsUtil.GetString("The scheduledTime for the template {0} with the operationId {1} is already passed away,Hence Ignoring the {2} Periodic Provisioning Operation")),templateName,operationID,new Integer(operationNumber)));
										count -= 1;
										if(operationNumber == Integer.parseInt((String)((BaseElement)template).getAttribute("count")))
											break; 
										continue;
									}
									break;
								}
								if(count == 0)
								{
									throw new Exception(NmsUtil.GetString("The ScheduledTime for the Template is passed away"));
								}
								// A negative remainder is stored as -1.
								if(count < 0)
									count = -1;
								operation.count = count;
							}
							// A result file written by stop() for an in-progress operation is
							// reloaded here so the operation keeps its earlier result.
							String resultFileLoc = PureUtils.rootDir+"provisioningresults"+File.separator+operationID+".xml";
							File resultFile = new File(resultFileLoc);
							if(resultFile.exists())
							{	
								String resultFileAsStr = SAP.getFileAsString(resultFileLoc);
								TemplateResult result = new TemplateResult(resultFileAsStr);
								operation.setResult(result);
							}
							// Order matters: the operation is registered under its id before its
							// worker is scheduled, and the template is cleared so stop() treats it
							// as handed off.
							operation.template = null;
							operations.put(operationID,operation);
							ProvisioningWorker worker = new ProvisioningWorker(stageProcessor,operation,(String)((BaseElement)template).getAttribute("stageId"),(String)((BaseElement)template).getAttribute("formId"));
							provisioningScheduler.scheduleTask(worker,startTime);
							operation.worker = worker;
						}
						else
						{
							File delFile = new File(fileLoc);
							delFile.delete();
							continue;
						}
					}
					catch(Exception e)
					{
						// Cleanup after any failure for one file: the file is removed and, when
						// the template and id are known, the status becomes ABORTED; cleanup
						// errors are ignored so the loop moves on to the next file.
						try
						{
							File delFile = new File(fileLoc);
							delFile.delete();
							if(template != null && operationID != null)
							{
								ProvServerUtil.modifyStatus(templateName,(String)((BaseElement)template).getAttribute("owner"),Long.parseLong(operationID),"ABORTED");
							}
						}
						catch(Exception e1)
						{
						}
						SAP.err(MessageFormat.format((NmsUtil.GetString("Exception occured while scheduling the Template {0} with the operationId {1}")),templateName,operationID));
						if(debug)
							e.printStackTrace();
					}
				}
			}
			catch(Exception e)
			{
				SAP.err(MessageFormat.format((NmsUtil.GetString("Exception occured while scheduling the Template {0}")),e.getMessage()));
				if(debug)
					e.printStackTrace();
			}
		}

		/**
		 * The unit is read from the end of the text, case-insensitively: "2 hour" gives 7200000,
		 * "30 minute" 1800000, "10 second" 10000. Any other ending, including plurals such as
		 * "hours", gives 0, and text shorter than the unit word throws.
		 */
		private long getPeriodInLong(String period) throws Exception
		{	
			int len = period.length();
			String str = (period.substring(len-4));
			long millis = 0;
			if(str.equalsIgnoreCase("hour"))
			{
				String timeVal = period.substring(0,len-4).trim();
				millis = Long.parseLong(timeVal) * 3600000;
			}
			else
			{
				str = period.substring(len-6);
				if(str.equalsIgnoreCase("minute"))
				{
					String timeVal = period.substring(0,len-6).trim();
					millis =(Long.parseLong(timeVal) * 60000);
				}
				else
				{
					if(str.equalsIgnoreCase("second"))
					{
						String timeVal = (period.substring(0,len-6)).trim();
						millis = (Long.parseLong(timeVal) * 1000);
					}
				}	
			}
			return millis;
		}
	}
	/**
	 * Order matters here: paths are set before filters and extensions load, and the APIs are bound
	 * before the rescheduling task is queued.
	 */
	public void start() throws RemoteException 
	{
		Scheduler provisioningScheduler =  Scheduler.createScheduler("provisioning");
		if(provisioningScheduler != null)
		{
			provisioningScheduler.start();
		}
		else
		{
			SAP.err(NmsUtil.GetString("Failed to create Provisioning Scheduler"));
		}
		updater = new InventoryUpdater( this  );
		primaryAPI = new ProvisioningAPIImpl(this);
		inventoryAPI = new InventoryAPIImpl();
		templatesDir = PureUtils.rootDir+"provisioningtemplates/";	
		scheduledTemplatesDir = templatesDir + "/" + "scheduledtemplates/";
		filtersFile = PureUtils.rootDir+"conf/ProvisioningFilters.xml";
		initFilters();
		loadExtensions();

		RMIUtil.bindObjectInRegistry(primaryAPI,"ProvisioningAPI",true);
		RMIUtil.bindObjectInRegistry(inventoryAPI,"InventoryAPI",true);
		provInterfaceList = NmsUtil.loadInterfacesList();
		// When the property is absent the error is logged, and the reflective load below then
		// fails and is logged too, leaving provToTopoIfc unset.
		String className = provInterfaceList.getProperty("ProvToTopoIfc");
		if(className == null)
			SAP.err(NmsUtil.GetString("Could not get handle of  ProvToTopoIfc implementation"));
		try
		{
			provToTopoIfc = (ProvToTopoIfc)Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
			String msg = (e.getMessage()==null? e.toString() : e.getMessage() );
			SAP.err(MessageFormat.format((NmsUtil.GetString("Could not get ProvToTopoIfc implementation: {0}")),msg));
		}
		new ProvServerUtil(debug,scheduledTemplatesDir,operations);
		// Queued for immediate execution only after ProvServerUtil is constructed, which run()
		// uses to look up each operation's status.
		provisioningScheduler.scheduleTask(new HandleSchedulingTemplateThread(this,provisioningScheduler),System.currentTimeMillis());
		
		PreparedStatement pStmt = null;
		try
		{
			RelationalAPI relapi = NmsUtil.relapi;
			String query = "select * from OperationsTable";
			pStmt = relapi.getPreparedStatement(query);
			ResultSet rs = relapi.executeQuery(pStmt);
			// An empty OperationsTable means no stored operation can claim a result, so saved
			// results are deleted; the directory itself is kept.
			if(rs != null && !rs.next())
			{
				//delete the results
				File resultDir = new File(PureUtils.rootDir+"provisioningresults");
				deleteFiles(resultDir,true);
			}
		}
		catch(Exception e)
		{
			String msg = (e.getMessage()==null? e.toString() : e.getMessage() );
			SAP.err(MessageFormat.format((NmsUtil.GetString("Could not delete the provisioningresults: {0}")),msg));
		}
		finally
		{
			// The statement is closed even when the query fails; errors while closing are ignored.
			try
			{
				if(pStmt != null)
					pStmt.close();
			}catch(SQLException se){}
			pStmt = null;
		}
	}

	/**
	 * With flag true the given directory survives but its contents go; nested directories are
	 * always removed, because the recursion passes false.
	 */
	private void deleteFiles(File fileOrDir,boolean flag)
	{
		if(fileOrDir.isDirectory())
		{
			File[] list = fileOrDir.listFiles();
			for(int i=0; i < list.length; i++)
			{
				File file = list[i];
				if(file.isDirectory())
					deleteFiles(file,false);
				file.delete();
			}
			if(!flag)
				fileOrDir.delete();
		}
		else
			fileOrDir.delete();
	}
	/**
	 * For each operation the trigger is deregistered first. One still holding its template was
	 * never handed to a trigger or worker, so if unfinished it is marked ABORTED; a handed-off
	 * INPROGRESS one has its result saved as provisioningresults/<id>.xml for start() to reload.
	 * Errors for one operation are logged and the loop continues.
	 */
	public void stop() throws RemoteException
	{
		Enumeration vals= operations.elements();
		while(vals.hasMoreElements())
		{
			try{
				Operation operation = (Operation)vals.nextElement();
				String status = operation.getStatus();
				Template template = operation.template;
				ProvisioningTrigger provTrigger = operation.getProvisioningTrigger();
				if(provTrigger != null)
				{
					provTrigger.deregister();
				}
				if(!status.equals("ABORTED") && !status.equals("FINISHED") && template != null)
				{
					SAP.out(MessageFormat.format((NmsUtil.GetString("Provisioning Operation with the id {0} cannot reschedule after restarting the Server,Hence abort the Provisioning Operation")),operation.getRequestID()));
					ProvServerUtil.modifyStatus(template.getName(),(String)((BaseElement)template).getAttribute("owner"),Long.parseLong(operation.getRequestID()),"ABORTED");
					continue;
				}
				else
				{
					if(status.equals("INPROGRESS"))
					{
						TemplateResult result = operation.getResult();
						String resultLoc = PureUtils.rootDir+"provisioningresults"+File.separator+operation.getRequestID()+".xml";
						SAP.saveTemplate(resultLoc,result.toString());
					}
				}
			}
			catch(Exception e)
			{
				SAP.err((e.getMessage()==null? e.toString() : e.getMessage() ));
				if(debug)
					e.printStackTrace();
			}
		}

		storeId.clear();

		//cleanup the buffers held in the implementations 
		primaryAPI.cleanUpResources();
		// Only Connection values are closed, yet the table is emptied of all handlers afterwards.
		Enumeration valEnum = volatileContextHandlers.elements();
		while(valEnum.hasMoreElements())	
		{
			Object contextHandler = valEnum.nextElement();
			if(contextHandler instanceof java.sql.Connection)
			{
				try
				{
					((java.sql.Connection)contextHandler).close();	
				}
				catch(SQLException se)
				{
					String msg = (se.getMessage()==null? se.toString() : se.getMessage() );
					SAP.err(MessageFormat.format((NmsUtil.GetString("Exception occured while closing the database Connection: {0}")),msg));
				}
			}
		}
		volatileContextHandlers.clear();
		try
		{
			if(extensionAPIs != null)
			{
				Enumeration extEnum = extensionAPIs.elements();
				while(extEnum.hasMoreElements())	
				{
					ProvisioningExtension api = (ProvisioningExtension)extEnum.nextElement();
					api.stop();
				}
			}
		}
		catch(Exception e)
		{
			SAP.err((e.getMessage()==null? e.toString() : e.getMessage() ));
		}
		try
		{
			// Both APIs are force-unexported before their registry names are removed; any failure
			// is rethrown as RemoteException with the original message.
			UnicastRemoteObject.unexportObject(primaryAPI,true);
			UnicastRemoteObject.unexportObject(inventoryAPI,true);
			NmsUtil.unbindObjectFromRegistry("ProvisioningAPI");
			NmsUtil.unbindObjectFromRegistry("InventoryAPI");
		}
		catch(Exception e)
		{
			String msg = (e.getMessage()==null? e.toString() : e.getMessage() );
			throw new RemoteException(msg);
		}
	}

	/**
	 * Adds to the current table without clearing it. The file name up to its first dot, e.g. "Foo"
	 * for "Foo.v1.xml", is compared with the parsed name; a mismatch only warns, and the template
	 * is still keyed by its parsed name. A file that fails is logged and skipped.
	 */
	void loadTemplates()
	{
		String tempFiles[] = SAP.getListofFiles(templatesDir,".xml");
		if((tempFiles == null) || (tempFiles.length == 0) )
			return;

		for(int i = 0, n = tempFiles.length; i< n;i++)	
			try
			{ 
				String tempStr = SAP.getFileAsString(templatesDir+"/"+tempFiles[i]);
				Template template = new Template(tempStr);
				String templateName = template.getName();
				String templateFileName = tempFiles[i].substring(0,tempFiles[i].indexOf("."));
				if(!templateFileName.equals(templateName))
				{
					SAP.err(MessageFormat.format((NmsUtil.GetString("WARNING: TemplateName {0} and File name {1} must be similar")),templateName,templateFileName));
				}
				templates.put(templateName,template);
				SAP.out(MessageFormat.format((NmsUtil.GetString("Loaded template: {0}")),templateName));
			}
			catch(Exception ex)
			{
				SAP.err(ex.getMessage());
			}
	}

	/**
	 * A blank name is ignored. The template is stored under its parsed name, which may differ from
	 * the argument; on InvalidTemplateException the entry under the argument name is removed and
	 * the exception rethrown, while other errors are only logged.
	 */
	void loadTemplate(String templateName) throws InvalidTemplateException
	{
		try
		{
			if(templateName == null || templateName.trim().length() == 0)
				return;    			
			if(!isInsideDir(new File(templatesDir),new File(templatesDir+"/"+templateName+".xml")))
			{
				throw new IOException(MessageFormat.format("Invalid template name: {0}",templateName));
			}
			String tempStr = SAP.getFileAsString(templatesDir+"/"+templateName+".xml");
			Template template = new Template(tempStr);
			templates.put(template.getName(),template);
			SAP.out(MessageFormat.format((NmsUtil.GetString("Loaded template: {0}")),templateName));
		}
		catch(InvalidTemplateException itex)
		{
			if(templateName != null)
				templates.remove(templateName);
			throw itex;
		}
		catch(Exception ex)
		{
			SAP.err(ex.getMessage());
		}
	}

	/**
	 * If the XML cannot be read, elem stays null and all three processors are still built with it;
	 * each constructor failure is logged on its own so the others are still created.
	 */
	void initFilters()
	{
		Element elem = null;

		try
		{
			elem = SAP.loadXML(SAP.getFileAsString(PureUtils.rootDir+"conf/ProvisioningFilters.xml"),"ProvisioningFilters");
		}
		catch(Exception exc)
		{
			SAP.err(exc,MessageFormat.format((NmsUtil.GetString("Could not initialize provisioning filters :{0}")),exc.getMessage()));
		}

		try
		{
			templateInitializer = new TemplateInitializer(this, elem );
		}
		catch(Exception exc)
		{
			SAP.err(exc,MessageFormat.format((NmsUtil.GetString("Could not initialize TemplateFilters :{0}")),exc.getMessage()));
		}
		try
		{
			preProvisioner = new PreProvisioner(this, elem );
		}
		catch(Exception exc)
		{
			SAP.err(exc,MessageFormat.format((NmsUtil.GetString("Could not initialize PreProvisioningFilters :{0}")),exc.getMessage()));
		}
		try
		{
			postProvisioner = new PostProvisioner(this, elem );
		}
		catch(Exception exc)
		{
			SAP.err(exc,MessageFormat.format((NmsUtil.GetString("Could not initialize PostProvisioningFilters :{0}")),exc.getMessage()));
		}
	}

	/**
	 * An unreadable file leaves extFile null for ExtensionConfig; a ProvisioningException there
	 * ends loading. Each class must implement ProvisioningExtension and gets setModule then start
	 * before it is stored under its configured name; a failing class is logged and left out.
	 */
	void loadExtensions()
	{
		String extFile = null;
		try
		{		
			extFile = SAP.getFileAsString(PureUtils.rootDir+"conf/ProvisioningExtensions.xml");
		}    		
		catch(Exception exc)
		{
			SAP.err(exc, MessageFormat.format((NmsUtil.GetString("Could not initialize extensions :{0}")), exc.getMessage()));
		}

		ExtensionConfig extConfig;
		try
		{
			extConfig = new ExtensionConfig( extFile );
		} 
		catch (ProvisioningException pex)
		{
			SAP.err(pex, MessageFormat.format((NmsUtil.GetString("Error in initializing extensions :{0}")), pex.getMessage()));
			return;
		}

		int extDefs = extConfig.getNumber( );

		if( extensionAPIs == null )
			extensionAPIs = new Hashtable( extDefs );

		for(int i = 0; i < extDefs; i++)
		{
			try
			{
				String className = extConfig.getClass( i );
				Object extObj = Class.forName( className ).newInstance( );

				if ( !( extObj instanceof ProvisioningExtension ) )
				{
					SAP.err(MessageFormat.format((NmsUtil.GetString("Invalid extension class: {0}")), className));
					continue;
				}       		

				ProvisioningExtension ext = (ProvisioningExtension) extObj;
				ext.setModule( this );
				ext.start( );

				extensionAPIs.put( extConfig.getName( i ), ext );
			}
			catch(Exception exc)
			{
				SAP.err(exc, MessageFormat.format((NmsUtil.GetString("Error loading extension: {0}")), extConfig.getClass( i )));
				continue;
			}
		}
	}
}
