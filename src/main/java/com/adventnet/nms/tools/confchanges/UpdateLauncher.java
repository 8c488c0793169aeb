/*
 * Applies upgrade edits to a launcher XML file under nmsHome/conf, named by the given node's name
 * attribute. updateChanges reads the file and writes an unmodified copy into the backup directory.
 * It then rewrites two exact property values. It walks the tree so that each application element
 * whose Classname matches a CLASSNODE child of the given node receives that CLASSNODE's ADD and
 * UPDATE edits. Finally it writes the result back over the original file. The reader, the
 * CLASSNODE table and backUpDir are instance state set by updateChanges, and revertChanges
 * restores the backup copy.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This program will take care of updating the Point Version Changes 
 * that is done in the Launcher.conf file from this class.
 *
 */

public class UpdateLauncher implements ConfChanges {

    private File xmlFile = null;
    private XMLDataReader reader = null;
    private XMLNode rootNode = null;
    private  boolean notAlreadyUpdated = true;
    private String home = null;
    private File backUpDir = null;
    /**
     * Maps each CLASSNODE's className attribute to that CLASSNODE element; updateChanges fills it
     * before the tree walk and checkForApplication reads it.
     */
    private Hashtable hash = new Hashtable(0);
        
    public UpdateLauncher() {
        
    }
    
    public boolean updateChanges(XMLNode node,String nmsHome, File backUpDir){
        hash = getUpdatableNode(node);
        String lauFile =node.getAttribute("name").toString();
        
        String lauConfFile = nmsHome + File.separator+"conf"+File.separator+lauFile;
        reader = new XMLDataReader(lauConfFile,false);
        // Must run after the reader is created and before changeVersion, because it writes the
        // reader's root node as still read from disk, so the backup holds the pre-upgrade content.
        takeBackUp(lauFile,backUpDir);
        // Stored so that revertChanges on this same instance looks for the copy under
        // backUpDir/conf.
        this.backUpDir = backUpDir;
        rootNode = reader.getRootNode();
        changeVersion(rootNode);
        printXML(rootNode);
        new XMLDataWriter(nmsHome + File.separator+"conf"+File.separator+lauFile,rootNode);
        removeConfigFile(nmsHome);
        return true;
    } 
    
    /**
     * Only direct children of the given node are checked, and a value is replaced only when it
     * equals the old text exactly, so a rerun or a customised value leaves it unchanged.
     */
    public void changeVersion(XMLNode node){
        Vector vec = node.getChildNodes();
        for(int i=0;i< vec.size();++i) {
            XMLNode childNode = (XMLNode)vec.elementAt(i);  
            if(childNode.getNodeType()==XMLNode.ELEMENT) {
                if(childNode.getNodeName().toString().equals("property")) {
                    String name = (String)childNode.getAttribute("name");
                    String value = (String)childNode.getAttribute("value");
	            if(name.equals("ProductTitle") && value.equals("AdventNet Web NMS 2.3")) {
		        childNode.setAttribute("value","AdventNet Web NMS 4.0.0");	
		    }
                    if(name.equals("AboutMessage") && value.equals("AdventNet Web NMS Release 2.3")) {
		        childNode.setAttribute("value","AdventNet Web NMS Release 4.0.0");
            	    }
	        }
            }
        }
    }

    /**
     * Depth-first walk: each application element is handed to checkForApplication and then also
     * descended into, so nested application elements are processed too.
     */
    public void printXML(XMLNode node) {
        Vector vec = node.getChildNodes();

        for (int i=0;i< vec.size();++i ) {
            XMLNode childNode = (XMLNode)vec.elementAt(i);  
            if (childNode.getNodeType() == XMLNode.ELEMENT ) {
                    if (childNode.getNodeName().toString().equals("application")){
                        checkForApplication(childNode);
                    }
                    printXML(childNode);        
              }    
        }
    }

    public boolean revertChanges(XMLNode node,String nmsHome){
        String sepa = File.separator;
        String revertLau = node.getAttribute("name").toString();

        // Restores from backUpDir/conf, where takeBackUp wrote the copy, or from nmsHome/conf/backup
        // when updateChanges has not run on this instance.
        File backUplaunch = new File((backUpDir != null ? backUpDir + sepa + "conf" : nmsHome + sepa+ "conf"+sepa+"backup")+sepa+ revertLau);
        if(backUplaunch.exists()) {
            NarUtils.copyFile(backUplaunch,new File(nmsHome + sepa+"conf"+sepa+revertLau));
            backUplaunch.delete();
        }
        removeConfigFile(nmsHome);
        return true;
    }    
        
    /**
     * A child whose name attribute is Classname and whose value is a key of hash selects that
     * CLASSNODE; every such matching child applies its edits to this same application element.
     */
    public void checkForApplication(XMLNode node) {
        Vector vec = node.getChildNodes();
        for(int i=0;i<vec.size();++i) {
            XMLNode childNode = (XMLNode)vec.elementAt(i);
            if(childNode.getAttribute("name").equals("Classname")) 
                if(hash.containsKey(childNode.getAttribute("value").toString())){
                    processTheNode(node,(XMLNode)hash.get(childNode.getAttribute("value")));
                }
        }
    }
    
    /**
     * Children of the CLASSNODE other than ADD and UPDATE elements are ignored, and edits run in
     * document order, so an UPDATE after an ADD on the same property wins.
     */
    public void processTheNode(XMLNode node,XMLNode addNode) {
        Vector vec = node.getChildNodes();
        Vector addNodeVec = addNode.getChildNodes();
        for(int j =0; j< addNodeVec.size();++j){
            XMLNode childNode = (XMLNode) addNodeVec.elementAt(j);
            if(childNode.getNodeType() == XMLNode.ELEMENT && childNode.getNodeName().toString().equals("ADD")){
                AddToAttribute(node,childNode);
                
            } else if(childNode.getNodeType() == XMLNode.ELEMENT && childNode.getNodeName().toString().equals("UPDATE")){
                UpdateTheAttribute(node,childNode);
                
            } 
        }
        
    }
    
    /**
     * ChangeNode names the property and UpdateClass is the text to add. Each matching property
     * gets the text appended with no separator, e.g. A,B plus ,C becomes A,B,C, unless the value
     * already contains it, which keeps reruns from duplicating it. notInList turns true on any
     * match; with no match a new property with that name and value is appended.
     */
    public void AddToAttribute(XMLNode node,XMLNode addNode) {
        Vector vec = node.getChildNodes();
        boolean notInList = false;
        String attName = (String)addNode.getAttribute("ChangeNode");
        String attValues = (String)addNode.getAttribute("UpdateClass");
        for(int j=0; j<vec.size();++j){
            
            XMLNode childNode = (XMLNode) vec.elementAt(j);
            if(childNode.getAttribute("name").equals(attName)){
                if((childNode.getAttribute("value").toString().indexOf(addNode.getAttribute("UpdateClass").toString()) == -1)){
                    childNode.setAttribute("value",childNode.getAttribute("value").toString()+addNode.getAttribute("UpdateClass").toString());
                }else{
                    System.out.println("The node" + attName+"in Launcher conf is updated already");
                }
                notInList = true;
            }
        }
        if(notInList == false ){
            XMLNode newNode = new XMLNode();
            newNode.setNodeName("property");
            newNode.setNodeType(XMLNode.ELEMENT);
            Hashtable attHash = new Hashtable(1);
            attHash.put("name",attName);
            attHash.put("value",attValues);
            newNode.setAttributeList(attHash );
            node.addChildNode(newNode);
        }
        
    }
    
    /**
     * Replaces the whole value of each property named by ChangeNode with UpdateClass; unlike
     * AddToAttribute, nothing is added when no property matches.
     */
    public void UpdateTheAttribute(XMLNode node,XMLNode updateNode) {
        Vector vec = node.getChildNodes();
        for(int i=0; i<vec.size(); ++i)  {
            XMLNode childNode = (XMLNode) vec.elementAt(i);
            String attr = updateNode.getAttribute("ChangeNode").toString();
            if(childNode.getAttribute("name").equals(attr)){
                childNode.setAttribute("value",updateNode.getAttribute("UpdateClass"));
            }
        }
    }    
            
    /**
     * Only direct CLASSNODE element children are taken; if two share a className, the later one
     * replaces the earlier.
     */
    public Hashtable getUpdatableNode(XMLNode node){   
        Hashtable hash = new Hashtable(0);
        Vector vec = node.getChildNodes();
        for(int i =0; i<vec.size();i++){
            XMLNode childNode = (XMLNode) vec.elementAt(i);
            if((childNode.getNodeType() == XMLNode.ELEMENT) && childNode.getNodeName().equals("CLASSNODE")) {
                hash.put( childNode.getAttribute("className").toString(),childNode);
            }
                
        }
        return hash;
    }
    
    /**
     * Both updateChanges and revertChanges call this as their last step.
     */
    private void removeConfigFile(String nmsHome) {
        File file = new File(nmsHome+File.separator+"conf"+File.separator+"launcher.config");
        if(file.exists())
            file.delete();        
    }
    
    public static void main(String[] args) {
        UpdateLauncher up = new UpdateLauncher();
    }

    private void takeBackUp(String confFile,File confBackUpFile) {
        try {
            File file = new File(confBackUpFile , File.separator+"conf"+File.separator+ confFile);
            File fileDir = new File(confBackUpFile+File.separator+"conf");
            if(!fileDir.exists()) {
                fileDir.mkdirs();
            }
            System.out.println("DEBUG From "+ this.getClass().getName()+" Taking BackUP for "+ confFile);
            String rootTag =file.getAbsolutePath();
            new XMLDataWriter(rootTag,reader.getRootNode());

            
        } catch (Exception e) {
            // The failure is printed and swallowed, so updateChanges goes on and rewrites the file
            // even without a backup.
            System.err.println("DEBUG From "+ this.getClass().getName()+ "FATAL ERROR: Unable to take BackUP");
            e.printStackTrace();
        }
        
    }
}
