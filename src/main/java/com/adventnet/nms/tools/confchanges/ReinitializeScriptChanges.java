package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Adds the lines listed in ConfChanges.xml and the "-Dmysql.home=" argument to the
 * reinitialize_nms.sh/bat script, keeping a backup of the original script.
 */
public class ReinitializeScriptChanges implements ConfChanges{
    
    private String searchString = null; 
    private String addString = null;
    private String fileName = null;
    
    String osname = null;  
    Hashtable addHash = new Hashtable();
    Hashtable updateHash = new Hashtable();
    Hashtable removeHash = new Hashtable();

    Vector linesInOldFile = null;
    
    /**
     * Copies the source file line by line to the destination file, creating it if needed.
     * @return false if an I/O error occurred
     */
    private boolean copyFile(String srcFile, String destFile) {
        boolean success = true;
        BufferedReader fw = null;
    	PrintWriter fr = null;
        try {
            File toFile = new File(destFile);
            if(!toFile.exists()){
                toFile.createNewFile();
            }
            fw = new BufferedReader(new FileReader(new File(srcFile)));
            fr = new PrintWriter(new BufferedWriter(new FileWriter(toFile)));
            String line = fw.readLine();
            while(line!=null){
           		fr.println(line);
            	line = fw.readLine();
            }
            fr.flush();
        } catch(IOException e) {
            e.printStackTrace();
            success = false;
        } finally{
            try {
				if(fr!=null){
					fr.close();
				}
				if(fw!=null){
					fw.close();
				}
			} catch (Exception e) {
				
			}
        }
        return success;
    }
    
    /**
     * The method is to add the "-Dmysql.home=" argument to the java call in the reinitialize_nms.sh/bat file
     * @param binDir
     * @param fileName
     * @return
     */
    private boolean modifyOldFile(String binDir, String fileName){
        
    	String line = null;
    	PrintWriter pw = null;
        int fileLineCount = 0;
        boolean success = false;
        File f = null;
        Enumeration lineEnum = null;
        try{
        	
        	
            f = new File(binDir + File.separator+fileName+"_tmp");
            if(!f.exists()){
                f.createNewFile();
            }
            // The whole script is first written to "<name>_tmp" in the same directory, so the
            // original is only replaced once every line was written.
            pw = new PrintWriter(new BufferedWriter( new FileWriter(f.getAbsolutePath())));
            lineEnum = linesInOldFile.elements();
            while(lineEnum.hasMoreElements()){
                // Lines are trimmed before matching and writing, so the rewritten script loses all
                // leading indentation, whether or not the line was changed.
                line = ((String)lineEnum.nextElement()).trim();
                StringBuffer line_buf = null;
                line_buf = new StringBuffer(line); 
                if(line.startsWith(searchString)){
                    // Skipping lines that already hold addString keeps repeated runs from adding
                    // the argument twice.
                    if(line.indexOf(addString)==-1){
                     
                        // The first token is the java command itself; the second token marks where
                        // the first argument starts, so addString lands right after "java ". With
                        // "$JAVA_HOME/bin/java Foo" the result is "$JAVA_HOME/bin/java
                        // -Dmysql.home=$MYSQL_HOME Foo".
                        StringTokenizer st = new StringTokenizer(line);
                        st.nextToken();
                        // A matching line with no argument after the command throws
                        // NoSuchElementException here; the catch below then returns false and the
                        // original file stays untouched.
                        String str = st.nextToken();
                        int startIndex = line.indexOf(str);
                        String before = line.substring(0, startIndex);
                        String after = line.substring(startIndex);
                        line = before+addString+after;
                     
                    }
                }
                
                if(line!=null){
                    line_buf = new StringBuffer(line);
                }
                pw.println(line_buf.toString());
                fileLineCount ++;
            }
            
            pw.flush();
            
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            if(pw!=null){
                pw.close();
            }
        }
        // The original is deleted before the rename because renameTo may fail when the target
        // exists; if the delete fails, the _tmp file is left behind and false is returned.
        try{
            File oldFile = new File(binDir+File.separator+fileName);
            boolean deleted = false;
            boolean renamed = false;
            if(oldFile.exists()){
                deleted = oldFile.delete();
            }
            if(deleted){ 
                File f1= new File(binDir+File.separator+fileName+"_tmp");
                renamed = f1.renameTo(oldFile);
            }
            success = renamed;
        }catch(Exception e1){
            e1.printStackTrace();
            success = false;
        }
        return success;
    }
    
    /**
     * This method is inherited from ConfChanges iface and the implementation required to match the method signature.
     * The method is just a wrapper method which delegates the work to the private method.
     *  @see com.adventnet.nms.tools.confchanges.ConfChanges#updateChanges(com.adventnet.nms.util.XMLNode, java.lang.String, java.io.File)
     */
    public boolean updateChanges(XMLNode node, String baseDir,File backupFileDir) {
        
        boolean result = false;
        
        // os.name decides both which script is edited and which set of lines from the changes file
        // is used.
        osname = System.getProperty("os.name");
        
        String filePath = baseDir + File.separator + "bin";
        if(osname.toUpperCase().startsWith("WINDOWS")){
            searchString = "%JAVA_HOME%\\bin\\java";
            addString = "-Dmysql.home=%MYSQL_HOME% ";
            fileName = "reinitialize_nms.bat";
            
        }else{
            searchString = "$JAVA_HOME/bin/java";
            addString = "-Dmysql.home=$MYSQL_HOME ";
            fileName = "reinitialize_nms.sh";
        }
        
        
        // addTheChanges must run before writeTheChanges because it fills linesInOldFile, which
        // modifyOldFile writes out.
        parseNodeAndGetChanges(node);
        result = addTheChanges(filePath,fileName);//A flag to track if the lines has been added to the file or not...
        // The file is written when it lacks -Dmysql.home, or when it has it but new lines were
        // added; otherwise it is left alone and no backup is taken.
        boolean isAlreadyModified = checkAlreadyModified(filePath,fileName);
        if(!isAlreadyModified){
            return writeTheChanges(backupFileDir, filePath, fileName);
        }else{
            if(result){
                return writeTheChanges(backupFileDir, filePath, fileName);
            }
            
        }
        // True when no write was needed.
        return true;
    }
    
    /**
     * The method is to make the backup file and write the changes to the file.
     * @param backupFileDir
     * @param filePath
     * @param fileName
     * @return
     */
    private boolean writeTheChanges(File backupFileDir,String filePath, String fileName) {
        
        boolean result = false;
        
        File backUpDir = new File(backupFileDir.getAbsolutePath()+File.separator + "bin");
        if(!backUpDir.exists()){
            backUpDir.mkdirs();
        }
        // Without a backup copy nothing is modified, so a failed copy leaves the script as it was.
        if(!copyFile(filePath + File.separator+fileName,backupFileDir.getAbsolutePath()+File.separator + "bin" +File.separator+fileName)){
            return result;
        }
        if(!modifyOldFile(filePath, fileName)){
            // On a failed rewrite the backup is copied back over the script to restore it.
            copyFile(backupFileDir.getAbsolutePath()+File.separator + "bin" +File.separator+fileName,filePath + File.separator+fileName);
            return result;
        }
        return true;
    }
    
    /**
     * The method is to parse the ConfChanges.xml and get the lines the the files need to be added or removed or updated
     * @param node
     */
    private void parseNodeAndGetChanges(XMLNode node){
        
        Vector childNodes = node.getChildNodes();
        int size = childNodes.size();
        
        for(int i=0;i<size;i++){
            XMLNode childNode = (XMLNode)childNodes.elementAt(i);    
            
            if(childNode.getNodeName().equalsIgnoreCase("add")){ 
                Vector addPropertyNodes =    childNode.getChildNodes();
                for(int j=0;j<addPropertyNodes.size();j++){
                    XMLNode propertyNode = (XMLNode)addPropertyNodes.elementAt(j);
                    getTheAddedLines(propertyNode);
                }
            }
        }
    }
    
    /**
     * The method is to collect the lines to add, keyed as "windows" or "others" by the node name
     * @param propertyNode
     */
    private void getTheAddedLines(XMLNode propertyNode){
        
        String nodeName = propertyNode.getNodeName();
        
        Vector lineNodes = propertyNode.getChildNodes();
        int sz = lineNodes.size();
        Vector linesToAdd = new Vector();
        for(int i=0;i<sz;i++){
            XMLNode lineNode = (XMLNode)lineNodes.elementAt(i);
            Hashtable attrList = lineNode.getAttributeList();
            // Each line node must carry a "line" attribute; a missing one adds null to the list.
            String _line = (String)attrList.get("line");
            
            linesToAdd.addElement(_line);
        }
        
        // Any node name other than "windows" is stored under "others", and a later node with the
        // same key replaces the earlier list.
        if(nodeName.equalsIgnoreCase("windows")){
            addHash.put("windows",linesToAdd);
        }else{
            addHash.put("others",linesToAdd);
        }
        
    }
    
    /**
     * The method to add the contents from the vector to the file.
     * @param filePath
     * @param fileName
     * @return
     */
    private boolean addTheChanges(String filePath,String fileName){
        
        Vector vec = null;
        String indexOfLine = null;
        boolean result = false;
        try{
            File line_in_file = new File(filePath+File.separator+fileName);
            linesInOldFile  = ConfChangeUtil.getLinesInVector(line_in_file);
            
            
            
            if(osname.toUpperCase().startsWith("WINDOWS")){
                vec = (Vector)addHash.get("windows");
                if(vec!=null){
                    for(int i=0;i<vec.size();i++){
                        String lineFromChangesFile = (String)vec.elementAt(i);
                        // Lines already present, compared by exact text, are not added again,
                        // which makes the step repeatable.
                        if(!linesInOldFile.contains(lineFromChangesFile)){
                            indexOfLine = "cd bin";
                            
                            // New lines go just before the exact line "cd bin"; if that line is
                            // missing, indexOf returns -1 and the insert throws, which the catch
                            // below swallows.
                            linesInOldFile.insertElementAt(lineFromChangesFile,linesInOldFile.indexOf(indexOfLine));
                            result  = true;
                        }
                    }
                }
            }else{
                vec = (Vector)addHash.get("others");
                if(vec!=null){
                    for(int i=0;i<vec.size();i++){
                        String lineFromChangesFile = (String)vec.elementAt(i);
                        if(!linesInOldFile.contains(lineFromChangesFile)){
                            linesInOldFile.addElement(lineFromChangesFile);//In Linux, the contents would be added to the last only.So we don't need any index number here.
                            result  = true;
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * The implementation of the iface is required to match the method signature. This is not implemented because there is no operation is done in the
     * post processing.
     * @see com.adventnet.nms.tools.confchanges.ConfChanges#revertChanges(com.adventnet.nms.util.XMLNode, java.lang.String)
     */
    public boolean revertChanges(XMLNode node, String baseDir) {
     
        return true;
    }
    /**
     * The method is to check whether the mysql.home=> is already present or not.If already present return true, else return false.
     * Also returns true if the file could not be read.
     * @param filePath
     * @param fileName
     * @return
     */
    private boolean checkAlreadyModified(String filePath, String fileName) {
        
        try{
            File line_in_file = new File(filePath+File.separator+fileName);
            Enumeration lines  = ConfChangeUtil.getLinesInVector(line_in_file).elements();
            while(lines.hasMoreElements()){
                String line = (String)lines.nextElement();
                if(line.indexOf("-Dmysql.home")>=0){
                    return true;
                }
            }
        }catch(IOException ioe){
            ioe.printStackTrace();
            // An unreadable file counts as modified, so updateChanges only writes when lines were
            // added.
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return true;
        }
        return false;
    }
    
}
