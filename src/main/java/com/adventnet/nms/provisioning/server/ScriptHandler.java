/*
 * Turns the child nodes of a provisioning Script element into a BeanShell program and runs it.
 * Text nodes become script code as written, and most element nodes become calls back into this
 * class. processScript builds the program and binds the template and a vector of the collected
 * elements into the interpreter. The generated processTag helper calls the static getInput for
 * each element, which creates a fresh handler and acts by tag name: gathering inventory or NE
 * inputs, running a config task, or applying an inventory update. Collaborators come from the
 * provisioning module, either passed in or found through the ProvisioningAPI lookup.
 */
package com.adventnet.nms.provisioning.server;

import bsh.Interpreter;
import bsh.TargetError;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.InventoryInput;
import com.adventnet.management.config.xml.NEInput;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.TemplateInitializationException;
import com.adventnet.nms.provisioning.xml.InventoryUpdate;
import com.adventnet.nms.provisioning.xml.Script;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScriptHandler {

    private TemplateInitializer initializer;
    private PreProvisioner preProvisioner;
    private PostProvisioner postProvisioner;
    private boolean debug;
    private InventoryUpdater updater;
    private Template template;
    private ProvisioningModule module;
    /**
     * Used by getInput, so every tag processed inside a running script repeats the ProvisioningAPI
     * lookup; the registered API must be a ProvisioningAPIImpl or the cast fails.
     */
    public ScriptHandler()
    {
        init();
    }

    public ScriptHandler(ProvisioningModule pModule)
    {
        init(pModule);
    }

    void init()
    {
        ProvisioningAPIImpl api = (ProvisioningAPIImpl)NmsUtil.getAPI("ProvisioningAPI");
        init(api.module);
    }

    /**
     * Copies references out of the module; debug is read from the static flag only here, so a
     * later change to it does not reach an existing handler.
     */
    void init(ProvisioningModule pModule)
    {
        module = pModule;
        initializer = module.templateInitializer;
        this.preProvisioner = module.preProvisioner;
        this.postProvisioner = module.postProvisioner;
        this.updater = module.updater;
        this.debug = ProvisioningModule.debug;
    }


    Object processScript(Script script, Template template) throws OperationFailedException 
    {
        // Kept in a field and also bound as the script variable "template".
        this.template = template;

        // Read before the try block so the generic failure message in the catch can name the
        // stage.
        String stageId = ((BaseElement)this.template).getAttribute("stageId");
        try {
            String newline = System.getProperty("line.separator");
            StringBuffer buff = new StringBuffer();
            Vector elmvec = new Vector();
            NodeList nl = ((BaseElement)script).getElement().getChildNodes();
            int nlsize = nl.getLength();
            int i = 0;
            int tagcount = 0;
            // The preamble declares one script-level properties object and a processTag(index)
            // helper that merges each element's inputs into it, so values gathered by earlier tags
            // stay visible to later script lines.
            buff.append("properties = new Properties();");
            buff.append("processTag(int index)");
            buff.append(newline);
            buff.append("{");
            buff.append(newline);
            buff.append("org.w3c.dom.Element element = (org.w3c.dom.Element)elementsVector.elementAt(index);");
            buff.append(newline);
            buff.append("properties.putAll(com.adventnet.nms.provisioning.server.ScriptHandler.getInput(element));");
            buff.append(newline);
            buff.append("}");
            buff.append("{");
            for( ; i < nlsize ; i++)
            {
                Node n = nl.item(i);

                // Text content is appended as it stands, so the Script body's text is itself
                // BeanShell code placed between the generated calls.
                if(n.getNodeType() == n.TEXT_NODE)
                    buff.append(n.getNodeValue());
                else if( n.getNodeType() == n.ELEMENT_NODE )
                {
                    String name = n.getNodeName();
                    if(name.equals("Form"))
                    {
                        String strMsg=NmsUtil.GetString("Form element is not allowed inside the Script");
                        SAP.out(strMsg);
                        throw new OperationFailedException(strMsg);
                    }
                    else if(name.equals("PlaceHolder"))
                    {
                        // continue also skips the newline append below, so a PlaceHolder adds
                        // nothing at all to the program.
                        continue;
                    }
                    else if(name.equals("GoTo"))
                    {
                        // tagcount indexes elmvec, so the generated index always matches the
                        // element's position. For children text, ConfigTask, GoTo, the ConfigTask
                        // gets processTag(0) and the GoTo becomes return
                        // elementsVector.elementAt(1), which makes that GoTo element the script's
                        // result.
                        elmvec.add(n);
                        buff.append("return ");
                        buff.append("elementsVector.elementAt(");
                        buff.append(tagcount);
                        buff.append(");");
                        tagcount++;
                    }
                    else 
                    {
                        // Any other tag is queued without checking here; unsupported names fail
                        // only when the script runs and insGetInput rejects them.
                        elmvec.add(n);
                        buff.append("processTag(");
                        buff.append(tagcount);
                        buff.append(");");
                        tagcount++;
                    }
                }
                buff.append(newline);
            }
            buff.append("}");
            buff.append(newline);
            // A new interpreter per call, so no variables carry over between scripts.
            Interpreter i1 = new Interpreter();
            i1.set("template",template);
            i1.set("elementsVector",elmvec);
            if(debug)
            {
                SAP.out(NmsUtil.GetString("Script being executed is :")+"\n"+
                        buff.toString());
                
            }
            Object result = i1.eval(buff.toString());
            return result;
        }
        catch(OperationFailedException ex) {
            throw ex;
        }
        catch(Exception ex) {
            // Exceptions thrown inside the script, including OperationFailedException from
            // getInput, arrive wrapped in TargetError; their own message is passed on when
            // present.
            if((ex instanceof TargetError) && ((TargetError)ex).getTarget().getMessage()!=null)
            {
                throw new OperationFailedException(((TargetError)ex).getTarget().getMessage());
            }
            if(debug) ex.printStackTrace();
            String errormsg= MessageFormat.format(NmsUtil.GetString("Unable to run the Script present in the stage {0}"), stageId);
            SAP.out(errormsg);
            throw new OperationFailedException(errormsg);
        }
    }

    /**
     * Rebuilds a Template from the owning document's root element instead of using the template
     * field, which is unset on the fresh handler that getInput creates. Stage and operation ids
     * are also read from that root.
     */
    Properties insGetInput(Element elm) throws OperationFailedException,InvalidTemplateException
    {
        Properties properties = new Properties();
        String tagName = elm.getTagName();
        Document tempDoc = elm.getOwnerDocument();
        Element tempele = tempDoc.getDocumentElement();
        Object result = null;
        Template stTemplate;
        try {
            stTemplate=new Template(tempele);
        }
        catch(InvalidTemplateException ex)
        {
            if(debug)
            {
              ex.printStackTrace();
            }
            String errormsg= MessageFormat.format(NmsUtil.GetString("Script execution failed.Unable to construct the Template: {0}"),ex.getMessage());
            SAP.out(errormsg);
            throw new OperationFailedException(errormsg);
        }
        String stage = tempele.getAttribute("stageId");
        // The operation is looked up in the module's operations map and is used only by the
        // ConfigTask and InventoryUpdate branches.
        Operation templateOP = (Operation)module.operations.get(tempele.getAttribute("operationId"));
        if(tagName.equals("InventoryInput"))
        {
            // Wrapped in a one-element vector for the initializer; the returned data is merged
            // into the properties handed back to the script.
            InventoryInput ip = new InventoryInput(elm);
            Vector ips = new Vector(1);
            ips.addElement(ip);
            try {
                    properties.putAll(initializer.getInventoryData(ips,stTemplate));
            }catch(TemplateInitializationException ex) {
                    if(debug) ex.printStackTrace();
                    String errormsg= MessageFormat.format(NmsUtil.GetString("Script execution failed.Unable to collect inventory inputs: {0}"),ex.getMessage());
                SAP.err(errormsg);
                    throw new OperationFailedException(errormsg);
            }
        }
        else if(tagName.equals("NEInput"))
        {
            NEInput ip = new NEInput(elm);
            Vector ips = new Vector(1);
            ips.addElement(ip);
            try {
                properties.putAll(initializer.getNEData(ips,stTemplate));
            }catch(TemplateInitializationException ex) {
                if(debug) ex.printStackTrace();
                String errormsg= MessageFormat.format(NmsUtil.GetString("Script execution failed.Unable to collect network details: {0}"),ex.getMessage());
                SAP.err(errormsg);
                throw new OperationFailedException(errormsg);
            }
        }
        
       
        else if(tagName.equals("ConfigTask"))
        {
            // The config task runs immediately against the operation for this stage, and the
            // properties returned stay empty.
            Vector vec= new Vector();
            vec.add(new ConfigTask(elm));
            templateOP.executeConfigTasks(stage,vec);
          
        }
        else if(tagName.equals("InventoryUpdate"))
        {
            Vector vec= new Vector();
            vec.add(new InventoryUpdate(elm));
            // A missing status or SUCCEEDED applies updates as "success" and FAILED as "failed";
            // any other status applies no update.
            String status = ((BaseElement)templateOP.getResult()).getAttribute("status");

            if(status == null) updater.doInventoryUpdates(templateOP, vec, "success");
            else if(status.equals("SUCCEEDED")) updater.doInventoryUpdates(templateOP, vec, "success");
            else if(status.equals("FAILED")) updater.doInventoryUpdates(templateOP, vec, "failed");
        }
        else 
        {
                // Any tag not handled above stops the script with an error that names the tag.
                throw new OperationFailedException( MessageFormat.format( NmsUtil.GetString("Script execution is failed.{0} is not allowed inside the Script"),tagName));
        }
        return properties;
    }

    /**
     * Entry point called from the generated processTag code. Each call builds a new handler
     * through the no-argument constructor.
     */
    public static Properties getInput(Element elm) throws OperationFailedException,InvalidTemplateException
    {
        return new ScriptHandler().insGetInput(elm);
    }
}
