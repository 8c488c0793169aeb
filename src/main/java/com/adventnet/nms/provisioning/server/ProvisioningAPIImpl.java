/*
 * Serves the provisioning remote interface over RMI. Clients list the XML templates in the
 * module's templates directory, then fetch one; each fetch is stamped with a fresh clientID and
 * has its contexts initialised and stages pre-processed. A submitted template either goes to an
 * OperationScheduler (trigger or "when" attribute) or has its stages run at once. Each operation
 * is kept in module.operations under a numeric request id and mirrored in a database row through
 * ProvServerUtil. While any step runs it holds a "1" in ProvisioningModule.storeId, which
 * cleanUpResources checks. Volatile handlers keyed "clientID@index" are released later by tasks on
 * the "provisioning" scheduler.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.config.NmsConfigurationServer;
import com.adventnet.nms.provisioning.ExtensionNotFoundException;
import com.adventnet.nms.provisioning.IncompleteOperationException;
import com.adventnet.nms.provisioning.NoSuchOperationException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvisioningAPI;
import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.TemplateNotFoundException;
import com.adventnet.nms.provisioning.TriggerException;
import com.adventnet.nms.provisioning.ext.ProvisioningExtension;
import com.adventnet.nms.provisioning.xml.OperationIdentifier;
import com.adventnet.nms.provisioning.xml.OperationStatus;
import com.adventnet.nms.provisioning.xml.PopulateTemplateParams;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.provisioning.xml.TemplateParams;
import com.adventnet.nms.provisioning.xml.TemplateResult;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Remote object that carries the per-call state of template fetching and provisioning; the module
 * must be set, by constructor or setModule, before any method that reads module fields is called.
 */
public class ProvisioningAPIImpl extends UnicastRemoteObject implements ProvisioningAPI
{
	ProvisioningModule module = null;
	/**
	 * Shared counter for operation ids; the module constructor reseeds it from the database
	 * maximum, and nextRequestID hands out values under the class lock.
	 */
	private static volatile long request = 0;
	/**
	 * Shared counter stamped into each fetched template's clientID attribute; it starts at 0 per
	 * JVM and is never reseeded.
	 */
	private static volatile long clientID = 0;
	/**
	 * Scheduler named "provisioning"; it runs the delayed ResourceCleanUpThread tasks and is
	 * passed to OperationScheduler for timed and triggered operations.
	 */
	Scheduler provisioningScheduler;
	private InventoryUpdater updater;
	/**
	 * Copied from ProvisioningModule.debug when the module is set; it controls stack traces and
	 * extra console output.
	 */
	private boolean debug = false;
	
	public ProvisioningAPIImpl() throws RemoteException
	{
            // Blocks the constructing thread, polling once a second, until the configuration
            // server reports it is initialised; an interrupt is swallowed and the loop keeps
            // waiting.
            while(!NmsConfigurationServer.isInitialized)
            {
                try
                {
                    Thread.sleep(1000);	
                }
                catch(InterruptedException ex)
                {}
            }
            
            this.provisioningScheduler = Scheduler.getScheduler("provisioning");
	        // A missing scheduler aborts construction, so a built instance always has a non-null
	        // provisioningScheduler.
	        if(this.provisioningScheduler == null){
	            throw new RemoteException(NmsUtil.GetString("Could not get the Provisioning Scheduler"));
	        }
	}
	
	public ProvisioningAPIImpl(ProvisioningModule module) throws RemoteException
	{
		this();
		this.module = module;
		debug = ProvisioningModule.debug;
		// Reseeds the static counter for every instance built this way; for example, if the
		// largest stored id is 41, the next new operation gets id 42.
		request = ProvServerUtil.getMaxValueFromDB() + 1;
        this.updater = module.updater;
	}
	
	/**
	 * Unlike the module constructor, this neither reseeds the request counter nor picks up the
	 * module's updater.
	 */
	public void setModule(ProvisioningModule module)
	{
		this.module = module;
		debug = ProvisioningModule.debug;
        
	}
					
	/**
	 * Looks up a registered extension by name; an unknown name and an extension whose
	 * getProvisioningAPI returns null both end in ExtensionNotFoundException.
	 */
	public ProvisioningAPI getExtensionAPI(String name) throws RemoteException, ExtensionNotFoundException
	{
		ProvisioningAPI papi = null;
		ProvisioningExtension extension = (ProvisioningExtension) module.extensionAPIs.get(name);
		if(extension != null)
		{
			papi = extension.getProvisioningAPI();
		}
		if(papi == null)
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("Error getting extension API named {0}"), name);
			throw new ExtensionNotFoundException(errMsg);
		}
		return papi;
	}
		
	public String[] getTemplateList() throws RemoteException
	{
		// Only files ending in ".xml" are considered; each must parse and carry a name matching
		// its file name to be listed.
		String files[] = SAP.getListofFiles(module.templatesDir, ".xml");
		ArrayList list = new ArrayList();		
		if(files != null && files.length != 0)
		{
			int len = files.length;
			for(int i = 0; i < len; ++i)
			{
				Template template = null;
				try
				{
					template = new Template(module.templatesDir + files[i], 
						SAP.getFileAsString(module.templatesDir + "/" + files[i]));
				}
				catch(Exception ex)
				{
					String err = MessageFormat.format( NmsUtil.GetString("Problem in constructing template from {0} file: {1}"), files[i], ex.getMessage());
					SAP.err(err);
					continue;
				}
				// The template name must equal the file name without ".xml", e.g. "vlan.xml" must
				// declare a template named "vlan"; a mismatch, like a parse failure, is logged and
				// the file skipped.
				String tempName = files[i].substring(0, files[i].indexOf(".xml"));
				if(!template.getName().equals(tempName))
				{
					String err = MessageFormat.format( NmsUtil.GetString("Problem in constructing template from {0} file:TemplateName {1} and fileName {2} must be same"), files[i], template.getName(), tempName);
					SAP.err(err);
					continue;
				}
				list.add(tempName);
			}
			// Returns null, not an empty array, when the directory is empty or no file passes the
			// checks.
			if(list.size() != 0)
				return (String[])list.toArray(new String[list.size()]);
			else
				return null;
		}
		return null;
	}
	
	/**
	 * Reads templatesDir + name + ".xml", tags it with a new clientID and prepares it for display.
	 * Templates that still need parameters are returned raw. Otherwise contexts are initialised
	 * and the stages are processed once before the resulting string is returned.
	 */
	public String getTemplate(String templateName) throws RemoteException, TemplateNotFoundException,
			TemplateInitializationException
	{
		if(templateName == null)
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		// The canonical path of the requested file must lie under the templates directory, so a
		// name whose ".." segments reach outside it is reported as not found.
		if(!isWithinDir(module.templatesDir, module.templatesDir + templateName.trim() + ".xml"))
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		Template template = null;
		
		long start = System.currentTimeMillis();
		boolean logException = false;
		try
		{
			// Marks work in progress so cleanUpResources refuses to run until the finally block
			// removes the marker.
			ProvisioningModule.storeId.add("1");
			StringBuffer buffer = new StringBuffer(module.templatesDir);
			buffer.append(templateName.trim());
			buffer.append(".xml");
			String filename = buffer.toString();
			template = new Template(buffer.toString(), SAP.getFileAsString(filename));
			// The clientID is the prefix of this call's volatile handler keys ("clientID@1", ...)
			// that the finally block schedules for cleanup.
			template.setAttribute("clientID", nextClientID()+"");
			
			// Re-reads the file to list its $TemplateParam$ placeholders; if any exist the
			// template is returned unprocessed, and the caller must supply values through
			// getTemplate(String, String).
			TemplateParams params = new TemplateParams(getTemplateParameters(templateName));
			Vector propVec = params.getSubTagsByName("Property");
			if(propVec.size() != 0)
				return template.toString();

			module.templateInitializer.initializeContexts(template);

			Vector stageGroup = template.getStages();

			String temp;
			if(stageGroup.size() != 0)
			{
				StageProcessor processor = new StageProcessor(module);
				// When validation succeeds the template is flagged and its placeholders backed up
				// before the stages are processed.
				if (processor.validateTemplate(template, stageGroup)) {
					template.setAttribute("backupPlaceHolders", "true");
					processor.backupPlaceholders(template);
				}
				temp = processor.processStage(template);
			}
			else
			{
				// "*" matches every descendant element, so only a template with no child elements
				// at all is filtered and returned; any child element without a stage is rejected.
				NodeList nodeList = template.getElement().getElementsByTagName("*");
				if(nodeList.getLength() == 0)
				{
					template = (Template)module.templateInitializer.filterTemplate(template);
					temp = template.toString();
				}
				else
				{
					String msg = NmsUtil.GetString("Stage must be present inside the template");
					throw new InvalidTemplateException(msg);
				}
				
			}

			return temp;
		}
		catch(FileNotFoundException ex)
		{
			logException = true;
			if(ProvServerUtil.debug) ex.printStackTrace();
			SAP.err(MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName));
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		catch(Exception ex)
		{
			logException = true;
			if(ProvServerUtil.debug) ex.printStackTrace();
			SAP.err(MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, ex.getMessage()));
			String errMsg = MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, ex.getMessage());
			throw new TemplateInitializationException(errMsg);
		}
		finally
		{	
			ProvisioningModule.storeId.remove("1");
			if(logException)
			{
				if(template != null) startCleanUpThread(template.getAttribute("clientID"), "exception");
			}
			else
			{
				startCleanUpThread(template.getAttribute("clientID"), null);
			}
		}	
	}
	
	/**
	 * Post-increment under the class lock, so concurrent callers get distinct ids and the first
	 * one is 0.
	 */
	private static synchronized long nextClientID()
	{
		return clientID++;
	}
	
	private static synchronized long nextRequestID()
	{
		return request++;
	}
	
	/**
	 * Compares canonical paths, so ".." and links are resolved first; a null or empty base means
	 * the working directory. The separator is appended so that base "/t" does not accept "/t2/x".
	 * An IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, String path)
	{
		try
		{
			String base = new File((baseDir == null || baseDir.length() == 0) ? "." : baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Schedules one ResourceCleanUpThread per handler registered as clientID@1, clientID@2, ...
	 * and stops at the first missing index. The map size only caps the count.
	 */
	private void startCleanUpThread(String clientID, String timeout)
	{
		for(int index = 1; index <= module.volatileContextHandlers.size(); index++)
		{
			String key = clientID + "@" + String.valueOf( index );
			String val = (String) module.volatileContextHandlers.get( key );
			if(val == null)
				return;
			// The delay in seconds is the text after the first "@" of the stored value; for value
			// "c@30" the task runs 30 seconds from now. A non-numeric delay makes parseLong throw.
			String delay = (String) val.substring(val.indexOf("@") + 1);
			// Any non-null timeout, whatever its text, forces the delay to 0 so cleanup runs
			// immediately.
			if(timeout != null)
				delay = "0";
			
			long timeMillis = Long.parseLong(delay);
			
			// The task removes both the entry under key and the entry keyed by the stored value,
			// closing either if it is a JDBC Connection.
			Runnable task = new ResourceCleanUpThread(key, val);
			
			provisioningScheduler.scheduleTask(task, timeMillis * 1000 + System.currentTimeMillis());
		}
	}
	
	/**
	 * Same flow as the one-argument getTemplate, except that parameter values from the params XML
	 * are substituted first. The template is rejected if any placeholder survives.
	 */
	public String getTemplate(String templateName, String params) throws RemoteException, 
			TemplateNotFoundException, TemplateInitializationException
	{
		if(templateName == null)
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}

		if(!isWithinDir(module.templatesDir, module.templatesDir + templateName.trim() + ".xml"))
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}

		long start = System.currentTimeMillis();
		Template template = null;
		boolean logException = false;
		try
		{
			ProvisioningModule.storeId.add("1");
			StringBuffer buffer = new StringBuffer(module.templatesDir);
			buffer.append(templateName.trim());
			buffer.append(".xml");
			String filename = buffer.toString();
			template = new Template(buffer.toString(), SAP.getFileAsString(filename));
			template.setAttribute("clientID", nextClientID()+"");
			
			// Token properties map placeholder names to the values the client filled in.
			Hashtable h = new TemplateParams(params).getTokenProperties();
			
			template =  PopulateTemplateParams.substituteParams(template, h);
			
			// A leftover placeholder means a value was missing or its name did not match, and
			// processing stops before any context is initialised.
			Vector parameters =  getParameterVector(template);
			if(parameters.size() != 0)
			{
				throw new TemplateInitializationException( NmsUtil.GetString("The supplied TemplateParameters are insufficient or invalid"));
			}
			module.templateInitializer.initializeContexts(template);
			
			Vector stageGroup = template.getStages();

			String temp;
			if(stageGroup.size() != 0)
			{
				StageProcessor processor = new StageProcessor(module);
				if (processor.validateTemplate(template, stageGroup)) {
					template.setAttribute("backupPlaceHolders", "true");
					processor.backupPlaceholders(template);
				}
				temp = processor.processStage(template);
			}
			else
			{
				NodeList nodeList = template.getElement().getElementsByTagName("*");
				if(nodeList.getLength() == 0)
				{
					template = (Template)module.templateInitializer.filterTemplate(template);
					temp = template.toString();
				}
				else
				{
					String msg = NmsUtil.GetString("Stage must be present inside the template");
					throw new InvalidTemplateException(msg);
				}				
			}

			return temp;

		}
		catch(FileNotFoundException e)
		{
			logException = true;
			if(ProvServerUtil.debug) e.printStackTrace();
			SAP.err(MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName));
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		catch(Exception e)
		{
			logException = true;
			if(ProvServerUtil.debug) e.printStackTrace();
			SAP.err(MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, e.getMessage()));
			String errMsg = MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, e.getMessage());
			throw new TemplateInitializationException(errMsg);
		}
		finally
		{
			ProvisioningModule.storeId.remove("1");
			if(logException)
			{
				if(template != null) startCleanUpThread(template.getAttribute("clientID"), "exception");
			}
			else
			{
				startCleanUpThread(template.getAttribute("clientID"), null);
			}
		}
	}
	
	/**
	 * Builds a TemplateParams XML with one empty-valued property per placeholder found in the
	 * template's attributes. Callers fill in the values and pass the result to getTemplate(String,
	 * String).
	 */
	public String getTemplateParameters(String templateName) throws RemoteException, TemplateNotFoundException
	{
		if(templateName == null)
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		
		long start = System.currentTimeMillis();

		StringBuffer buffer = new StringBuffer(module.templatesDir);
		buffer.append(templateName.trim());
		buffer.append(".xml");
		
		// The same directory containment check as in getTemplate, so names leading outside the
		// templates directory are reported as not found.
		if(!isWithinDir(module.templatesDir, buffer.toString()))
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		
		Template template = null;
		try
		{
			template = new Template(buffer.toString(), SAP.getFileAsString(buffer.toString()));
		}
		catch(IOException e)
		{
			SAP.err(MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName));
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		catch(Exception e)
		{
			SAP.err(MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, e.getMessage()));
			String errMsg = MessageFormat.format( NmsUtil.GetString("Getting Template named {0} : {1}"), templateName, e.getMessage());
			throw new TemplateNotFoundException(errMsg);
		}
		if(template == null)
		{
			String errMsg = MessageFormat.format( NmsUtil.GetString("No Template exists with the name {0}"), templateName);
			throw new TemplateNotFoundException(errMsg);
		}
		
		Vector parameters = getParameterVector(template);
		Properties property = new Properties();
		
		int size = parameters.size();
		for(int i = 0; i < size; ++i)
		{
			// Names come deduplicated from getParameterVector, so each becomes exactly one
			// property.
			property.put((String)parameters.elementAt(i), "");
		}
		TemplateParams params = null;
		try
		{
			params = new TemplateParams();
		}
		catch(InvalidTemplateException e)
		{
			SAP.err(e, NmsUtil.GetString("Getting TemplateParams object"));
		}
		
		params.setProperties(property);
		return params.toString();
	}
	
	/**
	 * Scans the root element's attributes first, then those of every descendant element in
	 * document order. Each placeholder name is collected once, in order of first appearance.
	 */
	private Vector getParameterVector(Template template)
	{
		Vector vec = new Vector();
		findTemplateParams((Node)template.getElement(), vec);
		NodeList nodeList = template.getElement().getElementsByTagName("*");
		int len = nodeList.getLength();
		for(int i = 0 ; i < len; ++i)
		{		
			Node node = (Node)nodeList.item(i);
			if(node.hasAttributes())
			{
				findTemplateParams(node, vec);
			}
		}
		return vec;
	}
	
	/**
	 * Extracts names from attribute values of the form "$TemplateParam$name#". For
	 * "$TemplateParam$host#:$TemplateParam$port#" the loop yields "host#" and then "port#"; each
	 * cut ends at "#" inclusive, so the "#" stays in the name.
	 */
	private void findTemplateParams( Node copyNode, Vector possibleMatch )
	{
		NamedNodeMap attrMap = copyNode.getAttributes();
		int len = attrMap.getLength();
		for(int i = 0; i < len; i++)
		{
			Node attribute = attrMap.item(i);
			String attributeValue = attribute.getNodeValue().trim();
			int paramIndex = attributeValue.indexOf("$TemplateParam$"); 
			if ( paramIndex != -1) {
				String finalParam;
				int endIndex = attributeValue.indexOf("#");
				if ( endIndex != -1 ) {
					do {
						// Takes the text from the marker to the next "#" inclusive, then keeps
						// only what follows the last "$" in it.
						finalParam = attributeValue.substring(paramIndex, endIndex+1);
						int start = finalParam.lastIndexOf("$");
						finalParam = finalParam.substring(start + 1);
						if(!possibleMatch.contains(finalParam))
						{
							possibleMatch.addElement(finalParam);
						}
						// Drops everything through the consumed "#" so the next pass finds the
						// following placeholder.
						attributeValue = attributeValue.substring(endIndex + 1);
						paramIndex = attributeValue.indexOf("$TemplateParam$");
						endIndex = attributeValue.indexOf("#");
					} while ( endIndex != -1 );
				} else if ( attributeValue.startsWith("$TemplateParam$") ) {
						if ( attributeValue.indexOf("$", 15) == -1 ) {
							finalParam = attributeValue.substring(15);
							if(!possibleMatch.contains(finalParam))
							{
								possibleMatch.addElement(finalParam);
							}
						}
				}
			}
		}
		return ;
	}
	
	
	/**
	* This method returns the xml containing the status of the execution of the template identified by 
	* the id operationIdentifier
	*/
	public String getStatus(String operationIdentifier) throws RemoteException, NoSuchOperationException
	{
		BaseElement status;
		try
		{
			operationIdentifier = new OperationIdentifier(operationIdentifier).getAttribute("operationIdentifier");
		}
		catch(InvalidTemplateException e)
		{
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}
		Operation operation = ProvServerUtil.getOperation(operationIdentifier);
		if(operation != null)
		{
			status = operation.getOperationStatus();
			return status.toString();
		}
		try
		{
			status = new OperationStatus();
		}
		catch(InvalidTemplateException e)
		{
			e.printStackTrace();
			return null;
		}
		status.setAttribute("operationId", operationIdentifier);
		status.setAttribute("status", ProvServerUtil.getStatus(operationIdentifier));
		return status.toString();
	}
	
	/**
	* This method returns the operation status details for this operation
	*/
	public String getResult(String operationIdentifier) throws RemoteException, IncompleteOperationException
	{
		long startTime = System.currentTimeMillis();
		String operationId = null;
		try
		{
			operationId = new OperationIdentifier(operationIdentifier).getAttribute("operationIdentifier");
		}
		catch(InvalidTemplateException e)
		{
			e.printStackTrace();
			throw new RemoteException(e.getMessage());
		}
		
		Operation operation = (Operation) module.operations.get( operationId );
		String status;
		if(operation != null)
		{
			status = ((OperationStatus)operation.getOperationStatus()).getAttribute("status");
			if(status.equals("INPROGRESS"))
				throw new IncompleteOperationException(MessageFormat.format( NmsUtil.GetString("The operation with the id {0} is not yet completed"), operationId));
			else if(status.equals("NOTSTARTED"))
				throw new IncompleteOperationException(MessageFormat.format( NmsUtil.GetString("The operation with the id {0} is not yet started"), operationId));
			else if(status.equals("FINISHED_RESCHEDULED"))
			{
				// Clears the stage id before handing back the in-memory result of a rescheduled
				// run.
				operation.stageId = null;
				return operation.getResult().toString();
			}
		}
		// Any other status, or no operation in memory, falls through to the result file written
		// when the operation ended.
		String filename = PureUtils.rootDir + "provisioningresults/" + operationId + ".xml";
		// An id that would resolve outside the results directory is treated as unknown and yields
		// null.
		if(!isWithinDir(PureUtils.rootDir + "provisioningresults/", filename))
		{
			SAP.err(MessageFormat.format( NmsUtil.GetString("There exists no operation with id {0}"), operationId));
			return null;
		}
		try
		{
			status = SAP.getFileAsString(filename);
			return status;
		}
		catch(IOException e)
		{
			SAP.err(MessageFormat.format( NmsUtil.GetString("There exists no operation with id {0}"), operationId));
			return null;
		}
	}
	
	
	/**
	 * Runs or schedules a fully parameterised template. A trigger handler wins over a "when"
	 * schedule, and with neither the stages are processed now and the result string returned.
	 * Every failure removes the operation, saves a FAILED result and marks the database row
	 * ABORTED.
	 */
	public String provision(String templateString) throws RemoteException, 
			OperationFailedException, InvalidTemplateException
	{
		Template template = new Template(templateString);
		String templateName = template.getName();
		
		Vector parameters = getParameterVector(template);
		// Unsubstituted placeholders are refused here; values must be supplied through
		// getTemplate(String, String) first.
		if(parameters.size() != 0)
		{
			String msg = NmsUtil.GetString("Template contains TemplateParameters i.e. $TemplateParam$." +
			"Please use getTemplate(String, String) method for substituting values for TemplateParameters");
			SAP.err(msg);
			throw new InvalidTemplateException(msg);
		}
		
		String ownerName = null;
		ownerName = template.getAttribute("owner");	
		
		String operationID = null;
		boolean newEntry = false;
		long requestID = 0;
		Operation operation = null;
		
		
		operationID = template.getAttribute("operationId");
		
		// A blank operationId means a new submission, so the operation gets the next request id
		// and is registered before any scheduling. A non-blank id resubmits a known operation with
		// this template.
		if(operationID.trim().length() == 0)
		{
			newEntry = true;
			requestID = nextRequestID();
			operation = new Operation(template);
			operation.setStatus("NOTSTARTED");
			operationID = String.valueOf(requestID);
			operation.setRequestID(operationID);
			template.setAttribute("operationId", operationID);
			module.operations.put(operationID, operation);
			try
			{
				// A missing or non-numeric clientID is ignored and leaves the operation's client
				// id unset.
				operation.setClientID(Long.parseLong(template.getAttribute("clientID")));
			}
			catch(Exception e)
			{
				if(debug)e.printStackTrace();	
			}
		}
		else
		{
			// Resubmissions reuse the registered operation but swap in the newly supplied
			// template.
			operation = (Operation) module.operations.get(operationID);
			operation.template = template;
			try
			{
				requestID = Long.parseLong(operationID);
			}
			catch(NumberFormatException numEx)
			{
				numEx.printStackTrace();
			}			
		}
		
		boolean logException = false;				
		StageProcessor processor = new StageProcessor(module);
		
		try
		{
			ProvisioningModule.storeId.add("1");
			if(template.getAttribute("triggerHandler").trim().length() != 0)
			{
				String operationScheduler = "Triggered Through ";
				
				
				String triggerHandlerName = template.getAttribute("triggerHandler").trim();
				// Labels the schedule with the handler's simple class name, e.g.
				// "com.x.LinkTrigger" gives "Triggered Through LinkTrigger"; a name without dots
				// is used whole.
				int index = triggerHandlerName.lastIndexOf('.') + 1;
				if(index<= 0) index = 0;
				operationScheduler += triggerHandlerName.substring(index);
				
				OperationIdentifier operationIdentifier = new OperationIdentifier();
				operationIdentifier.setAttribute("name", templateName);
				operationIdentifier.setAttribute("operationIdentifier", operationID);
				operationIdentifier.setAttribute("scheduleTime", operationScheduler);
				
				operation.setScheduledTime(operationScheduler);				
				
				OperationScheduler schedule = new OperationScheduler(module, provisioningScheduler);
				schedule.scheduleProvisioning(operation, processor, operationID);
				
				// Only new operations get a database row here; resubmitted triggered ones keep
				// their existing row.
				if(newEntry)
				{
					ProvServerUtil.addNewTupleInDB(templateName, ownerName, requestID, operationScheduler, "", operation.getStatus());				
				}				
				
				// Returning from inside the try still runs the finally block, which then only
				// clears the in-progress marker.
				startCleanUpThread(template.getAttribute("clientID"), null);
				return operationIdentifier.toString();
			}			
			
			// A "when" attribute makes the scheduler pick the run time, returned as epoch
			// milliseconds and stored as Date text in the database.
			if(template.getAttribute("when").length() != 0)
			{
				OperationIdentifier operationIdentifier = new OperationIdentifier();
				operationIdentifier.setAttribute("name", templateName);
				operationIdentifier.setAttribute("operationIdentifier", operationID);

				OperationScheduler schedule = new OperationScheduler(module, provisioningScheduler);
				String scheduledTime = schedule.scheduleProvisioning(operation, processor, operationID);
				operationIdentifier.setAttribute("scheduledTime", scheduledTime);
				
				operation.setScheduledTime(scheduledTime);

				Date d = new Date(Long.parseLong(scheduledTime));
				String sAt = d.toString();
				
				if(newEntry)
				{
					ProvServerUtil.addNewTupleInDB(templateName, ownerName, requestID, sAt, "", operation.getStatus());
				}
				else
					ProvServerUtil.modifyScheduleTime(ownerName, requestID, templateName, sAt);

				startCleanUpThread(template.getAttribute("clientID"), null);
				String identifier = operationIdentifier.toString();
				return identifier;
			}
		}
		catch(OperationFailedException e)
		{
			logException = true;
			setErrorMessage(operationID, e);
			throw e;
		}
		catch(InvalidTemplateException ex)
		{
			logException = true;
			setErrorMessage(operationID, ex);			
			throw ex;
		}
		catch(Exception ex)
		{
			logException = true;
			setErrorMessage(operationID, ex);
			throw new OperationFailedException(ex.getMessage());
		}
		finally
		{
			ProvisioningModule.storeId.remove("1");
			// After a failure the handlers are cleaned up at once. A new operation gets a fresh
			// row that is already ABORTED, and an existing row is switched to ABORTED.
			if(logException)
			{
				startCleanUpThread(template.getAttribute("clientID"), "cleanUpResources");
				if(newEntry)
				{
					ProvServerUtil.addNewTupleInDB(templateName, ownerName, requestID, new Date().toString(), "", "ABORTED");
				}
				else
				{
					ProvServerUtil.modifyStatus(templateName, ownerName, requestID, "ABORTED");
				}
			}
		}
		
		// Neither trigger nor schedule: run the template right away
		String temp;
		try
		{
			// Reset because the flag was already used by the scheduling block above.
			logException = false;
			ProvisioningModule.storeId.add("1");
			
			long start = System.currentTimeMillis();
			operation.setScheduledTime(String.valueOf(start));

			// Only new operations are inserted and counted here, so their first immediate run
			// records noOfTimesExecuted 1 in both the operation and the template.
			if(newEntry)
			{
				ProvServerUtil.addNewTupleInDB(templateName, ownerName, requestID, new Date(start).toString(), "", operation.getStatus());
				operation.noOfTimesExecuted += 1;
				template.setAttribute("noOfTimesExecuted", String.valueOf(operation.noOfTimesExecuted));
			}

			// Marked INPROGRESS in memory and in the database before processing, so getResult
			// reports the operation as incomplete meanwhile.
			operation.setStatus("INPROGRESS");
			ProvServerUtil.modifyStatus(templateName, ownerName, requestID, "INPROGRESS");

			temp = processor.processStage(template);
			
			// Only an operation whose status reads FINISHED afterwards is dropped from the map;
			// others, such as FINISHED_RESCHEDULED, stay so that getResult and stopScheduledTask
			// can still find them.
			if(operation.getStatus().equals("FINISHED"))
			{
				operation = (Operation) module.operations.remove( operationID );
				operation = null;
			}
		}
		catch(OperationFailedException e)
		{
			logException = true;
			setErrorMessage(operationID, e);
			throw e;
		}
		catch(InvalidTemplateException ex)
		{
			logException = true;
			setErrorMessage(operationID, ex);			
			throw ex;
		}
		catch(Exception ex)
		{
			logException = true;
			setErrorMessage(operationID, ex);
			throw new OperationFailedException(ex.getMessage());
		}
		finally
		{
			ProvisioningModule.storeId.remove("1");
			// Failure cleans up handlers at once and marks the row ABORTED; success lets each
			// handler wait for its configured delay.
			if(logException)
			{
				startCleanUpThread(template.getAttribute("clientID"), "cleanUpResources");
				ProvServerUtil.modifyStatus(templateName, ownerName, requestID, "ABORTED");
			}
			else
			{
				startCleanUpThread(template.getAttribute("clientID"), null);
			}
			
		}
		
		if(debug)
			SAP.out(MessageFormat.format( NmsUtil.GetString("Returned string from the provision method: {0}"), temp.toString()) );

		return temp.toString();
	}
	
	/**
	 * Removes the operation from the shared registry through ProvServerUtil, then records a FAILED
	 * result with the exception's message. The result is saved as
	 * rootDir/provisioningresults/<id>.xml, where getResult can find it. A save failure surfaces
	 * as OperationFailedException.
	 */
	private void setErrorMessage(String operationID, Exception ex) 
		throws OperationFailedException
	{
		if(debug) ex.printStackTrace();
		Operation operation = ProvServerUtil.removeOperation(operationID);
		
		//setting TemplateResult
		TemplateResult result = operation.getResult();
		result.setAttribute("status", "FAILED");
		String tname = operation.getTemplateName();
		String owner = operation.getTemplate().getAttribute("owner");
		long requestID = 0;
		try
		{
			requestID = Long.parseLong(operationID);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		result.setAttribute("errorMessage", ex.getMessage());
		String fileName = PureUtils.rootDir + "/provisioningresults/" + operationID + ".xml";
		try
		{
			SAP.saveTemplate(fileName, result.toString());
		}
		catch(IOException e)
		{
			if(debug) e.printStackTrace();
			String err = NmsUtil.GetString("Unable to save the result into the provisioningresults directory: {0}");
			String errMsg = MessageFormat.format(err, e.getMessage());
			throw new OperationFailedException(errMsg);
		}
		operation = null;
	}
	
	/**
	 * Closes every JDBC Connection held as a persistent handler; other handler types are simply
	 * dropped when the map is cleared. A close failure is logged and the remaining handlers are
	 * still processed.
	 */
	public void cleanUpResources() throws RemoteException
	{
		/*
		* This check ensures that if any of the resources used by the application are still in use
		* by some application thread then those resources are neither cleared from persistent-memory
		* nor from the ids-vector-list. 	
		*/	
		if(!ProvisioningModule.storeId.isEmpty())
		{
			String errorMsg = "Resources used by some other application:Terminating Resource Cleanup";
			throw new RemoteException(errorMsg);
		}
		
		Enumeration enumeration = module.persistentContextHandlers.elements();
		Object handler = null;
		while(enumeration.hasMoreElements())
		{
			handler = (Object)enumeration.nextElement();
			if(handler instanceof Connection)
			{
				try
				{
					((Connection)handler).close();
				}
				catch(SQLException ex)
				{
					String msg = ex.getMessage();
					if(msg == null)msg = ex.toString();
					SAP.err(MessageFormat.format(NmsUtil.GetString("Exception occured while closing the database Connection: {0}"), msg));
				}
			}
			handler = null;
		}
		module.persistentContextHandlers.clear();				
		// Clearing storeId is reached only when it was already empty, so this just resets the set
		// after the handlers are gone.
		ProvisioningModule.storeId.clear();
	}
	
	/**
	 * Scheduled cleanup for one volatile handler. key is its "clientID@index" entry, and clientId
	 * holds that entry's stored value, which is itself a key in the same map.
	 */
	class ResourceCleanUpThread implements Runnable
	{
		String key = null;
		String clientId = null;
		
		public ResourceCleanUpThread(String key,String clientId)
		{
			this.key = key;
			this.clientId = clientId;
		}
		
		public void run()
		{
			// Removes the index entry first and then the entry named by its value; each removed
			// object that is a Connection gets closed.
			Object temp = module.volatileContextHandlers.remove(key);
			closeConnection(temp);
			temp = null;
			temp = module.volatileContextHandlers.remove(clientId);
			closeConnection(temp);
			temp = null;
		}
		
		/**
		 * Null and non-Connection objects are ignored; a failed close is logged and not rethrown.
		 */
		private void closeConnection(Object temp)
		{
			if(temp instanceof Connection)
			{
					try
					{
						((Connection)temp).close();
					}
					catch(SQLException exep)
					{
						if(debug)exep.printStackTrace();
						SAP.err(NmsUtil.GetString("Error while closing the database connection"));
					}
			}
		}
	}
	/**
	 * Cancels an operation that is waiting, whether on the scheduler or on a trigger. Its saved
	 * schedule file is deleted, it is dropped from memory, and its database row is either deleted
	 * or, after a rescheduled run, closed as FINISHED.
	 */
	public void stopScheduledTask(long id) throws NoSuchOperationException, ProvisioningException
	{
		Operation operation = (Operation)module.operations.get(String.valueOf(id));
		if(operation == null)
		{
			String err = NmsUtil.GetString("There exists no activity with id {0}");
			err = MessageFormat.format(err, new Long(id));
			SAP.err(err);
			throw new NoSuchOperationException(err );
		}
		String schedulesDir = ProvServerUtil.getScheduledTemplatesDir();
		String filePathName = schedulesDir + id + ".xml";
		File file = new File(filePathName);
		if(file.exists())
		{
			file.delete();
		}
		
		if(operation.getProvisioningTrigger() == null)
		{
			if(operation.worker != null)
			{
				// A scheduled operation can be stopped only before it starts or between
				// rescheduled runs, and only when a worker task is attached to remove from the
				// scheduler.
				if(!operation.getStatus().equals("NOTSTARTED") &&
					!operation.getStatus().equals("FINISHED_RESCHEDULED"))
					throw new ProvisioningException(MessageFormat.format(NmsUtil.GetString("Activity with id {0} cannot be stopped"), new Long(id)));

				provisioningScheduler.removeTask(operation.worker);								
			}
			else
			{
				throw new ProvisioningException(MessageFormat.format(NmsUtil.GetString("Activity with id {0} cannot be stopped"), new Long(id)));				
			}
			
			// Removes id@1, id@2, ... until the first gap, together with the entry each one points
			// to, without closing them.
			for(int i = 1; true; ++i)
			{
				Object temp = module.volatileContextHandlers.get(id+"@"+i);
				if(temp == null) break;
				temp = module.volatileContextHandlers.remove(id+"@"+i);
				temp = module.volatileContextHandlers.remove(temp);
			}

			module.operations.remove(id+"");
            try{
				
				// A rescheduled operation has already run, so its row is kept and set to FINISHED;
				// a never-run one has its row deleted.
				if(operation.getStatus().equals("FINISHED_RESCHEDULED"))
				{
					ProvServerUtil.modifyStatus(operation.template.getName(), operation.template.getAttribute("owner"), id, "FINISHED");
				}
				else
					NmsUtil.relapi.execute("delete from OperationsTable where OPERATIONID="+id);				
			}
			catch(OperationFailedException fex)
			{
				throw new ProvisioningException(fex.getMessage());
			}
			catch(NmsStorageException ex)
			{
				throw new ProvisioningException(ex.getMessage());
			}
			catch(UserTransactionException ue){
				throw new ProvisioningException(ue.getMessage());
			}
		}
		else
		{
			// Triggered operations are stopped by deregistering the trigger, and their row is
			// always deleted.
			try
			{
				operation.getProvisioningTrigger().deregister();
			}
			catch(TriggerException pex)
			{
				throw new ProvisioningException(pex.getMessage());
			}
			
			module.operations.remove(String.valueOf(id));
			try{
				NmsUtil.relapi.execute("delete from OperationsTable where OPERATIONID="+id);
			}
			catch(NmsStorageException nex)
			{
				throw new ProvisioningException(nex.getMessage());
			}
			catch(UserTransactionException ue){
				throw new ProvisioningException(ue.getMessage());
			}
		}
	}
	/**
	 * Runnable that executes one operation through doExecute. Any exception escaping doExecute
	 * marks the operation FAILED and is logged only when SAP debug-all is on.
	 */
	class ProvisioningWorker implements Runnable
	{
		Operation operation = null;
		public ProvisioningWorker(Operation operation)
		{
			this.operation = operation;
		}
		
		public void run()
		{
			try
			{
				doExecute(operation);
			}
			catch(Exception ex)
			{
				if(SAP.getDebugAll())
				{
					SAP.err(ex, NmsUtil.GetString("Provisioning failed"));
				}
				operation.setStatus("FAILED");
			}
		}					
     }
     
	
	/**
	 * Aborts an operation started directly by provision, meaning INPROGRESS with neither trigger
	 * nor worker. An unknown id is logged and ignored, and any other state is left untouched
	 * without error.
	 */
	public void stopRunningOperation(long id) throws ProvisioningException
	{
		Operation op = (Operation) module.operations.get(String.valueOf(id));
		if(op == null)
		{
			SAP.err(MessageFormat.format(NmsUtil.GetString("Trying to stop an invalid activity of id {0}"), new Long(id)));
			return;
		}
		if(op.getStatus().equals("INPROGRESS") && op.getProvisioningTrigger() == null && op.worker == null)
		{
			try
			{
				// Drops the operation, marks its row ABORTED and saves a FAILED "Aborted by
				// Client" result that getResult will return; handlers then wait for their
				// configured delays.
				module.operations.remove(String.valueOf(id));
				ProvServerUtil.modifyStatus(op.template.getName(), op.template.getAttribute("owner"), id, "ABORTED");
				TemplateResult result = new TemplateResult();
				result.setAttribute("status", "FAILED");
				result.setAttribute("errorMessage", "Aborted by Client");
				String filename = PureUtils.rootDir + "/provisioningresults/" + id + ".xml";
				SAP.saveTemplate(filename, result.toString());
				startCleanUpThread(op.template.getAttribute("clientID"), null);
			}
			catch(OperationFailedException ex)
			{
				// Each failure is rethrown as ProvisioningException, with a fixed message when the
				// original has none.
				if(ex.getMessage() == null)
				{
					throw new ProvisioningException(NmsUtil.GetString("Cannot modify status of activity in database"));
				}
				throw new ProvisioningException(ex.getMessage());
			}
			catch(InvalidTemplateException ex)
			{
				if(ex.getMessage() == null)
				{
					throw new ProvisioningException(NmsUtil.GetString("Cannot create new TemplateResult instance"));
				}
				throw new ProvisioningException(ex.getMessage());
			}
			catch(IOException ex)
			{
				if(ex.getMessage() == null)
				{
					throw new ProvisioningException(NmsUtil.GetString("Cannot write TemplateResult in file"));
				}
				throw new ProvisioningException(ex.getMessage());
			}
		}
	}
	
    // Runs a scheduled operation's template
    private void doExecute(Operation operation) throws Exception
    {
		// Stamps the actual start time of this run as the operation's scheduled time.
		long currTime = System.currentTimeMillis();
    	operation.setScheduledTime(String.valueOf(currTime));
		String operationId = null;
		operationId = operation.getRequestID();
		long requestID = 0;
		try
	 	{
        	requestID = Long.parseLong(operationId);
	 	}
     	catch(NumberFormatException e)
     	{
        	e.printStackTrace();
     	}
    
    	String ownerName;
    	ownerName = operation.getTemplate().getAttribute("owner");
    	// A non-zero count means an earlier run was recorded, so the database schedule time is
    	// moved to now and the count bumped in the operation and the template.
    	if(operation.noOfTimesExecuted != 0)
    	{
			ProvServerUtil.modifyScheduleTime(ownerName, requestID, operation.getTemplateName(), new Date(currTime).toString());
			operation.noOfTimesExecuted += 1;
			operation.template.setAttribute("noOfTimesExecuted", String.valueOf(operation.noOfTimesExecuted));
    	}
    
		if(debug) System.out.println("Template execution initiated...");
    	// Set INPROGRESS in memory and in the database before processing, matching what provision
    	// does for immediate runs.
    	operation.setStatus("INPROGRESS");		
	
    	ProvServerUtil.modifyStatus(operation.getTemplateName(), ownerName, requestID,  "INPROGRESS");
	
		StageProcessor processor = new StageProcessor(module);
		
		try
		{
			ProvisioningModule.storeId.add("1");
			processor.processStage(operation.getTemplate());
			if(debug) System.out.println("Template execution complete");
			
			// Only a FINISHED operation leaves the map; a rescheduled one stays registered for its
			// next run.
			if(operation.getStatus().equals("FINISHED"))
			{
				module.operations.remove(operationId);
			}
		}
		catch(OperationFailedException ex)
		{
			setErrorMessage(operationId, ex);
			ProvServerUtil.modifyStatus(operation.getTemplateName(), ownerName, requestID, "ABORTED");
		}
		catch(InvalidTemplateException ex)
		{
			setErrorMessage(operationId, ex);
			ProvServerUtil.modifyStatus(operation.getTemplateName(), ownerName, requestID, "ABORTED");
		}
		catch(Exception ex)
		{
			setErrorMessage(operationId, ex);
			ProvServerUtil.modifyStatus(operation.getTemplateName(), ownerName, requestID, "ABORTED");
		}
		finally
		{
			// Passes a non-null timeout, so the handlers are cleaned up immediately after every
			// run, successful or not.
			startCleanUpThread(operation.getTemplate().getAttribute("clientID"), "cleanUpResources");
			ProvisioningModule.storeId.remove("1");
		}	
    }

}
