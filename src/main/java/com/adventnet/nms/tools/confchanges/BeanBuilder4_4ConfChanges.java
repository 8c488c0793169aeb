/*
 * Migrates an installation's configuration in place for a newer builder release, under the
 * directory given as home. First copies of changed or removed files are kept under the backup
 * directory at matching relative paths. updateChanges sets the shared home and bkupDir fields,
 * then runs the steps in a fixed order; an exception in any step stops the rest and makes it
 * return false. Most XML steps run only when their backup copy is absent, so an existing backup
 * marks a file as already migrated and a second run leaves it alone. The launcher step has no such
 * guard and rewrites its file on every run.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BeanBuilder4_4ConfChanges implements ConfChanges
{
    /**
     * Installation root on which every path in the steps is built. It is set by updateChanges, so
     * the private steps must not run before that call.
     */
    private String home = null;
    /**
     * Backups mirror each file's path relative to home under this directory, e.g.
     * home/builderconf/Tools.config is saved as bkupDir/builderconf/Tools.config.
     */
    private File bkupDir = null;
    /**
     * Parallel to macrosValueArr: entry i of each becomes one name/value property under the added
     * Macros element, so both arrays must keep the same length and order.
     */
    private String[] macrosKeyArr ={"JAVA_HOME","PROJECT_DIRECTORY","PROJECT_FILE","CLASSPATH","FILENAME","CLASSNAME","SCREEN_NAME"};
    private String[] macrosValueArr ={"Java home directory","Project Directory","Project File","Classpath","File Name with Location","Class Name","Screen Name"};
    
    /**
     * Names under builder_template that are backed up and then deleted when present.
     */
    private String[] templateFilesArr = {"BeanInfo.tpl","CorbaClient.tpl","CorbaDummyServer.tpl","InternalFrameTemplate.tpl","SourceGenerators.config"};
    
    /**
     * Parallel to launcherAttrValues: a launcher property whose name equals key i gets value i.
     */
    private String[] launcherAttrKeys = {"ToolTip","Classpath","Classname","Description"};

    private String[] launcherAttrValues = {"Bean Builder Release 4.4",
                                    "./classes;./classes/AdventNetBeanBuilder.jar;./classes/AdventNetUI.jar;./classes/AdventNetUtils.jar;./classes/ApiUtils.jar;./classes/AdventNetCharts.jar;./classes/jcchartK.jar;./classes/AdventNetUtilsBeanInfo.jar;./classes/AdventNetUIBeanInfo.jar;./classes/javax.servlet.jar;./classes/SwingImages.jar;./classes/NarPackager.jar;./classes/jaxp.jar;./classes/crimson.jar;./classes/xalan.jar;./classes/JimiProClasses.zip;./classes/AdventNetProBeans.jar;./classes/AdventNetProBeansBeanInfo.jar;./classes/AdventNetDMPModels.jar;./classes/AdventNetCCLLibrary.jar;./classes/AdventNetBuilderDeployment.jar;./classes/NmsClientClasses.jar;./classes/jcvs.jar",
                                    "-Dswing.defaultlaf=javax.swing.plaf.metal.MetalLookAndFeel -DBUILDER_CONF_DIR=builderconf -DCLIENT_CLASSES_JAR_NAME=NmsClientClasses.jar com.adventnet.launcher.nms.BuilderWrapper",
                                    "Visual Builder Tool based on Java Beans"
    };

    /**
     * Server class name that updateServersConfig replaces, together with that server's port when
     * the port is 9191.
     */
    private String tomCatStr = "com.adventnet.builder.server.TomcatServerInfo";

    public BeanBuilder4_4ConfChanges()
    {
    }

    /**
     * Returns true only when all seven steps finish without throwing; uiConfig is not read. A
     * failure partway leaves the earlier steps' changes written and the later ones not done.
     */
    public boolean updateChanges(XMLNode uiConfig,String home,File bkupDir)
    {
        try
        {
            this.home = home;
            this.bkupDir = bkupDir;
            updateSetEnvScriptFiles();
            updateBuilderConfig();
            updateToolsConfig();
            updateLaucherConfTxt();
            updateServersConfig();
            backupOldVersionUnnecessaryFiles();
            createDummyHelpFiles();
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the new builder.config from the tree of builderBackup.config, copying in values from
     * the current builder.config, then writes that tree over builder.config. Entries named
     * Version, HelpJavaDocs or TemplateDirectory keep the template value. ShowTopPanel's value
     * moves to the template's ToolBarPaletteEnabled entry, and JarsToLoad is filtered through
     * removeAdventNetCharts. Every other name is copied to each template entry with the same name,
     * and old entries with no template counterpart are dropped.
     */
    private void updateBuilderConfig() throws Exception
    {
        String file = File.separator + "builderconf" + File.separator + "builder.config";
        String fullPath = home + file;
        File backUpFile = new File(bkupDir.getAbsolutePath() + file);
        if(!backUpFile.exists())
        {
            ConfUtils.createParentDirsIfNeeded(backUpFile);
            // The copy is taken before the file is parsed and overwritten, so the backup holds the
            // pre-migration content.
            ConfUtils.copyFile(fullPath,backUpFile.getAbsolutePath());
            XMLDataReader builderConfReader = new XMLDataReader(fullPath,false);
            XMLDataReader bkupConfReader = new XMLDataReader(home+File.separator+"builderconf"+File.separator+"builderBackup.config",false);
            Vector builderConfVec = builderConfReader.getRootNode().getChildNodes();
            Vector bkupVec = bkupConfReader.getRootNode().getChildNodes();

            for(int i=0;i<builderConfVec.size();i++)
            {
                XMLNode oldNode = (XMLNode)builderConfVec.elementAt(i);
                String attr = (String)oldNode.getAttribute("name");
  
                // These three names keep the template's values; nodes without a name attribute are
                // skipped as well.
                if(attr == null || ((attr.equals("Version")) || attr.equals("HelpJavaDocs") || attr.equals("TemplateDirectory")))
                    continue;

                if(attr.equals("ShowTopPanel"))
                {
                    // Only the first ToolBarPaletteEnabled entry receives the value.
                    for(int j=0; j<bkupVec.size(); j++)
                    {
                        XMLNode newNode = (XMLNode)bkupVec.elementAt(j);
                        Object nmAtr = newNode.getAttribute("name");
                        if("ToolBarPaletteEnabled".equals(nmAtr))
                        {
                            newNode.setAttribute("value",oldNode.getAttribute("value"));
                            break;
                        }
                    }
                }
                else
                {
                    // No break here: if the template repeats a name, every copy of it gets the old
                    // value.
                    for(int j=0; j<bkupVec.size(); j++)
                    {
                        XMLNode newNode = (XMLNode)bkupVec.elementAt(j);
                        String nAttr = (String)newNode.getAttribute("name");
                        if(nAttr != null && (nAttr.equals(attr)))
                        {
                            if(attr.equals("JarsToLoad"))
                            {
                                newNode.setAttribute("value",removeAdventNetCharts((String)oldNode.getAttribute("value")));
                            }
                            else
                            {
                                newNode.setAttribute("value",(String)oldNode.getAttribute("value"));
                            }
                        }
                    }
                }
            }
            // No further call is made on the writer, so writing the merged tree to builder.config
            // rests on its constructor.
            XMLDataWriter wr = new XMLDataWriter(fullPath,bkupConfReader.getRootNode());
        }
    }

    /**
     * Appends one Macros element, holding a property per macro key, to the root of Tools.config
     * and writes the tree back. The backup-existence guard keeps a rerun from adding a second
     * Macros element.
     */
    private void updateToolsConfig()throws Exception
    {
        String file = File.separator + "builderconf" + File.separator + "Tools.config";
        String fullPath = home + file;
        File backUpFile = new File(bkupDir.getAbsolutePath() + file);
        if(!backUpFile.exists())
        {
            ConfUtils.createParentDirsIfNeeded(backUpFile);
            ConfUtils.copyFile(fullPath,backUpFile.getAbsolutePath());
            XMLNode mainNode = new XMLDataReader(fullPath,false).getRootNode();
            XMLNode macroNds = new XMLNode();
            macroNds.setNodeName("Macros");
            macroNds.setNodeType(XMLNode.ELEMENT);
            mainNode.addChildNode(macroNds);

            // Example: index 0 yields a property named JAVA_HOME with value "Java home directory".
            int len = macrosKeyArr.length;

            for(int i=0;i<len;i++)
            {
                XMLNode node = new XMLNode();
                node.setNodeName("property");
                node.setAttribute("name",macrosKeyArr[i]);
                node.setAttribute("value",macrosValueArr[i]);
                node.setNodeType(XMLNode.ELEMENT);
                macroNds.addChildNode(node);
            }

            XMLDataWriter writer = new XMLDataWriter(fullPath,mainNode);
        }
    }

    /**
     * Removes Tools.window, the listed template files and the old class jar from the installation.
     * Each one that exists is first copied to the backup tree, unless a backup is already there so
     * the earliest copy is kept, and is then deleted. A missing file is skipped.
     */
    private void backupOldVersionUnnecessaryFiles()throws Exception
    {
        String file = File.separator + "builderconf" + File.separator + "Tools.window";
        String fullPath = home + file;
        File oldFile = new File(fullPath);
        File backUpFile = new File(bkupDir.getAbsolutePath() + file);
        if(oldFile.exists())
        {
            if(!backUpFile.exists())
            {
                ConfUtils.createParentDirsIfNeeded(backUpFile);
                ConfUtils.copyFile(fullPath,backUpFile.getAbsolutePath());
            }
            oldFile.delete();
        }
        int len = templateFilesArr.length;
        for(int i=0;i<len;i++)
        {
            // Example: the first entry resolves to home/builder_template/BeanInfo.tpl and is
            // backed up to bkupDir/builder_template/BeanInfo.tpl.
            String tempFile = File.separator + "builder_template" + File.separator + templateFilesArr[i];

            String templateFullPath = home + tempFile;
            File backUpTempFile = new File(bkupDir.getAbsolutePath() + tempFile);
            File oldTempFile = new File(templateFullPath);
            if(oldTempFile.exists())
            {
                if(!backUpTempFile.exists())
                {
                    ConfUtils.createParentDirsIfNeeded(backUpTempFile);
                    ConfUtils.copyFile(templateFullPath,backUpTempFile.getAbsolutePath());
                }
                oldTempFile.delete();
            }
        }
        String bCJar = File.separator + "classes" + File.separator + "BeanBuilderClasses.jar";
        String bCJarFullPath = home + bCJar;
        File oldbCJar = new File(bCJarFullPath);
        if(oldbCJar.exists())
        {
            File bcUpBCJar = new File(bkupDir.getAbsolutePath() + bCJar);
            if(!bcUpBCJar.exists())
            {
                ConfUtils.createParentDirsIfNeeded(bcUpBCJar);
                ConfUtils.copyFile(bCJarFullPath,bcUpBCJar.getAbsolutePath());
            }
            oldbCJar.delete();
        }
    }

    /**
     * Rewrites setEnv.bat or setEnv.sh so that every occurrence of the old jar name becomes the
     * new one. The check on the whole file's contents keeps reruns harmless: once rewritten, the
     * old name is gone and the file is left alone.
     */
    private void updateSetEnvScriptFiles()throws Exception
    {
        String oldName = "BeanBuilderClasses.jar";
        String file =  File.separator + "setEnv" + getScriptFileSuffix();
        String fullPath = home + file;
        String contents = ConfUtils.getContentsAsString(fullPath);

        if(contents.indexOf(oldName) != -1)
        {
            File backUpFile = new File(bkupDir.getAbsolutePath() + file);
            if(!backUpFile.exists())
            {
                ConfUtils.createParentDirsIfNeeded(backUpFile);
                ConfUtils.copyFile(fullPath,backUpFile.getAbsolutePath());
            }

            BufferedReader br = new BufferedReader( new FileReader(fullPath));
            String line = null;
            StringBuffer bf = new StringBuffer();

            // Lines are rejoined with "\n" whatever their original endings, and the file is
            // written only after all of it has been read.
            while((line = br.readLine())!=null)
            {
                line = ConfUtils.replaceStringBySpecifiedString(line,oldName,"AdventNetBeanBuilder.jar");
                bf.append(line + "\n");
            }
            ConfUtils.generateFile(fullPath,bf.toString());
        }
    }

    /**
     * Finds the first server entry whose ClassName property equals tomCatStr and replaces that
     * class name with the other server class. In that same entry a Port of 9191 becomes 9090,
     * while any other port value is left as it is. flag stops both loops, so later matching
     * entries are not touched.
     */
    private void updateServersConfig()throws Exception
    {
        String file = File.separator + "builderconf" + File.separator + "Servers.config";
        String fullPath = home + file;
        File backUpFile = new File(bkupDir.getAbsolutePath() + file);
        if(!backUpFile.exists())
        {
            ConfUtils.createParentDirsIfNeeded(backUpFile);
            ConfUtils.copyFile(fullPath,backUpFile.getAbsolutePath());
            XMLDataReader reader = new XMLDataReader(fullPath,false);
            XMLNode root = reader.getRootNode();
            Vector rootChildren = root.getChildNodes();
            
            boolean flag = false;
            for(int i=0;i<rootChildren.size();i++)
            {
                XMLNode childNode = (XMLNode)rootChildren.elementAt(i);
                Vector childs = childNode.getChildNodes();
                for(int j=0;j<childs.size();j++)
                {
                    XMLNode prop = (XMLNode)childs.elementAt(j);
                    String attr = (String)prop.getAttribute("name");
                    if(attr != null && attr.equals("ClassName"))
                    {
                
                        String value = (String)prop.getAttribute("value");
                        if(value != null)
                        {
                            if(value.equals(tomCatStr))
                            {
                                prop.setAttribute("value","com.adventnet.builder.server.ApacheServerInfo");
                                // cChilds is the same list as childs, so the Port search covers
                                // every property of this server entry, both before and after
                                // ClassName.
                                Vector cChilds = childNode.getChildNodes();
                                String portStr = "9191";
                                for(int k=0;k<cChilds.size();k++)
                                {
                                    XMLNode portNode = (XMLNode)cChilds.elementAt(k);
                                    String atr = (String)portNode.getAttribute("name");
                                    if(atr != null && atr.equals("Port"))
                                    {
                                        String pVal = (String)portNode.getAttribute("value");
                                        if(pVal != null)
                                        {
                                            if(pVal.equals(portStr))
                                            {
                                                portNode.setAttribute("value","9090");
                                            }
                                        }
                                    }
                                }
                                flag = true;
                            }
                        }
                    }
                    // Checked after each property, so the scan ends right after the matching
                    // ClassName.
                    if(flag)
                        break;
                }
                if(flag)
                    break;
            }
            XMLDataWriter wr = new XMLDataWriter(fullPath,root);
        }
    }

    /**
     * Finds the child of root tagged "Developer Tools", then inside it the node tagged
     * "BeanBuilder". It overwrites the value of each property whose name is one of
     * launcherAttrKeys. The file is written back even when either node is missing, and no backup
     * is taken here.
     */
    private void updateLaucherConfTxt() throws Exception
    {
        String file = File.separator + "conf" + File.separator + "launcher_conf.txt";
        String fullPath = home + file;
        XMLDataReader reader = new XMLDataReader(fullPath,false);
        
        XMLNode root = reader.getRootNode();
        Vector childs = root.getChildNodes();
        XMLNode plName = getNodeForAttribute(root,"Developer Tools");

        if(plName != null)
        {
            XMLNode bbNode = getNodeForAttribute(plName,"BeanBuilder");
            if(bbNode != null)
            {
                Vector vec = bbNode.getChildNodes();
                for(Enumeration en = vec.elements(); en.hasMoreElements();)
                {
                    XMLNode node = (XMLNode)en.nextElement();
                    Hashtable attrHash = node.getAttributeList();
                    for(int i=0;i<launcherAttrKeys.length;i++)
                    {
                        String key = launcherAttrKeys[i];
                        String value = launcherAttrValues[i];
                        // A property without a name attribute makes this comparison throw, which
                        // ends updateChanges with false.
                        if(((String)attrHash.get("name")).equals(key))
                        {
                            node.setAttribute("value",value);
                        }
                    }
                }
            }
        }
        XMLDataWriter writer  = new XMLDataWriter(fullPath,root);
    }
    
    
    
    /**
     * Returns the child of root that has a child whose value attribute equals attr, or null when
     * none does. The scan does not stop at a match, so with several matches the last one wins.
     * Every grandchild with an attribute list must carry a value attribute, since a missing one
     * makes the comparison throw.
     */
    private XMLNode getNodeForAttribute(XMLNode root,String attr)
    {
        XMLNode node = null;
        Vector vec = root.getChildNodes();
        for(Enumeration en = vec.elements(); en.hasMoreElements();)
        {
            XMLNode nd = (XMLNode)en.nextElement();
            Vector atts = nd.getChildNodes();
            if(atts.size() > 0)
            {
                for(Enumeration e = atts.elements(); e.hasMoreElements();)
                {
                    XMLNode node1 = (XMLNode)e.nextElement();
                    Hashtable attrHash = node1.getAttributeList();
                    if(attrHash != null && attrHash.get("value").equals(attr))
                    {
                        node = node1.getParentNode();
                    }
                }
            }
        }
        return node;
    }
            

    /**
     * Makes sure every help page listed in builderdata/HelpFile.list exists by copying
     * default_contexthelp.html into each missing path; existing pages are not overwritten. Nothing
     * is created when the default page is missing, and an absent list leaves no entries to
     * process.
     */
    private void createDummyHelpFiles() throws Exception
    {
        String prpFileStr = home + File.separator + "builderdata" + File.separator + "HelpFile.list";
        Properties prp = new Properties();
        File prpFile = new File(prpFileStr);
        if(prpFile.exists())
        {
            prp.load(new FileInputStream(prpFile));
        }
        String existingHelp = home + File.separator + "help" + File.separator + "quick_tour" + File.separator + "default_contexthelp.html";

        File existingHelpFile = new File(existingHelp);
        if(!existingHelpFile.exists())
        {
            return;
        }
        for(Enumeration en = prp.keys();en.hasMoreElements();)
        {
            String key = (String)en.nextElement();
            // The listed value is appended straight after the help directory, so it must begin
            // with a separator: "/a/b.html" yields home/help/a/b.html.
            String filePath = home + File.separator + "help" + prp.get(key);
            File helpFile = new File(filePath);
            if(!helpFile.exists())
            {
                ConfUtils.createParentDirsIfNeeded(helpFile);
                ConfUtils.copyFile(existingHelp,helpFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns ".bat" when os.name starts with "Window" or is unset, and ".sh" for any other
     * system.
     */
    private String getScriptFileSuffix()
    {
        String scriptSuffix = ".bat";
        String os = System.getProperty("os.name");
        if(os!=null && !(os.startsWith("Window")))
            scriptSuffix = ".sh";
        return scriptSuffix;
    }

    /**
     * Drops every comma-separated entry that starts with str and rejoins the rest with commas.
     * Example: for "x.jar,C.jar,y.jar" where C.jar starts with str, the loop builds "x.jar,y.jar,"
     * and the last comma is trimmed to "x.jar,y.jar". The tokenizer skips empty tokens from ",,",
     * and input with no surviving entries returns "".
     */
    private String removeAdventNetCharts(String value)
    {
        String str = "AdventNetCharts";
        StringTokenizer stk = new StringTokenizer(value,",");
        String retVal = "";
        while(stk.hasMoreTokens())
        {
            String token = stk.nextToken();
            if(!token.startsWith(str))
            {
                retVal += token + ",";
            }
        }
        if(!retVal.equals(""))
        {
            retVal = retVal.substring(0,retVal.length()-1);
        }
        return retVal;
    }
}
