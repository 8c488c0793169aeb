/*
 * Copies a configuration file from the launcher home into a matching directory under the conf
 * home, then edits the launcher's copy in place. It applies each update node's property sets to an
 * in-memory list of the file's lines and writes the list back. The static fields carry state
 * between steps: v holds the lines, fw the writer opened just before writing, and sourceFile the
 * launcher path that isNodeUpdated reads later, so updateChanges must run first. The copy under
 * the conf home is both the backup restored on failure and the marker that the file was already
 * updated.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Backs up the configured file and applies the Modify_entry, Add_line, Remove_line and Insert_line
 * property sets of the update nodes to the launcher's copy of the file.
 */
public class RelationalClassesChanges extends AbstractConfChanges {
    
    static String filename = null;
    /**
     * Writer over the launcher file, opened by updateChanges just before writing and closed by
     * writeFile; being static, it is shared by all instances.
     */
    static FileWriter fw = null;
    /**
     * Lines of the launcher file being edited; each property set changes this list in place, and
     * the list is written back once all update nodes are applied.
     */
    static Vector v = null;
    
    static String PROCESS_NAME = null;
    /**
     * Canonical path of the launcher file, set by updateChanges and read again by isNodeUpdated
     * and by the restore in the catch block.
     */
    static String sourceFile = null;
    
    public boolean updateChanges(ConfNode node, File launcherHome, File prevConfBackupHome, File confHome) throws ConfUpgradeException {
        
        String backup = null;
        try{
            
            String relClassesConf = node.getName();
            
            String pathTomake = node.getAttribute("path");
            
            // Each segment of the path attribute is created under the conf home one level at a
            // time, so path conf/sub leaves both confHome/conf and confHome/conf/sub in place. An
            // empty path leaves parentFileToMake null, the later getAbsolutePath call throws, and
            // the method returns false.
            StringTokenizer tokTomake = new StringTokenizer(pathTomake,File.separator);
            int size = tokTomake.countTokens();
            
            File parentFileToMake = null;
            String toAppendDirPath = confHome.getCanonicalPath();
            for(int i=0;i<size;i++){
                String token = tokTomake.nextToken();
                toAppendDirPath = toAppendDirPath + File.separator + token;
                parentFileToMake = new File(toAppendDirPath);
                if(!parentFileToMake.exists()){
                    parentFileToMake.mkdir();
                }
            }
    
            sourceFile = launcherHome.getCanonicalPath() + File.separator + pathTomake + File.separator + relClassesConf;
            String targetFile = parentFileToMake.getAbsolutePath() + File.separator + relClassesConf;
            
            sourceFile = new File(sourceFile).getCanonicalPath();
            targetFile = new File(targetFile).getCanonicalPath();
            
            // An existing copy under the conf home marks a file already handled by an earlier run,
            // so the method returns true without editing anything.
            if(new File(targetFile).exists()){
                System.out.println(" The file "+relClassesConf+" is already updated.");
                return true;
            }
    
            // The copy is made before any edit, and backup is set only after it succeeds, so an
            // exception before this point leaves nothing to restore.
            ConfUtils.copyFile(sourceFile,targetFile);
            backup = targetFile;
            v = ConfChangeUtil.getLinesInVector(new File(sourceFile));
            Enumeration enum1 = node.getAllUpdateNodes().elements();
            
            while(enum1.hasMoreElements()){
                
                ConfUpdateNode udNode = (ConfUpdateNode)enum1.nextElement();
                PROCESS_NAME = udNode.toString();
                
                Enumeration enum2 = udNode.getAllPropertySet().elements();
                
                while(enum2.hasMoreElements()){
                    
                    PropertySet ps = (PropertySet)enum2.nextElement();
                            
                        // When a set has several oldEntry or newEntry values, the last one wins.
                        // In every line whose trimmed text starts with startsWith, the first
                        // occurrence of oldEntry is replaced, so oldEntry a.jar and newEntry b.jar
                        // turn CLASSPATH=a.jar:x into CLASSPATH=b.jar:x. Without a startsWith
                        // attribute no line changes. Without an oldEntry property, the empty
                        // default matches at index 0, so newEntry is put in front of each matching
                        // line.
                        if(ps.getAttribute("name").equals("Modify_entry")){
                            
                            Vector toReplace = ps.getAllProperties();
                            String oldChar = "";
                            String newChar = "";
                            String startsWith = ps.getAttribute("startsWith");
                            
                            for(int i0=0;i0<toReplace.size();i0++){
                                Property prop = (Property)toReplace.elementAt(i0);
                                if(((String)prop.getAttributeList().get("name")).equals("oldEntry")){
                                    oldChar = (String)prop.getAttributeList().get("value");
                                }
                                if(((String)prop.getAttributeList().get("name")).equals("newEntry")){
                                    newChar = (String)prop.getAttributeList().get("value");
                                }
                            }
                             
                            for(int i1=0;i1<v.size();i1++){
                                String line = (String)v.elementAt(i1);
                                int indexof = line.indexOf(oldChar);
                                int oldLen = oldChar.length();
                                
                                if(indexof >= 0 && startsWith!=null && line.trim().startsWith(startsWith)){
                                    String before = line.substring(0,indexof);
                                    String after = line.substring(indexof+oldLen);
                                    
                                    v.remove(line);
                                    line = before+newChar+after;
                                    
                                    v.add(i1,line);
                                }
                            }
                                
                            continue;    
                        }
                        
                        if(ps.getAttribute("name").equals("Add_line")){
                     
                            Vector toAdd = ps.getAllProperties();
                            for(int i2=0;i2<toAdd.size();i2++){
                                Property prop = (Property)toAdd.elementAt(i2);
                                if(prop.getAttributeList().get("after") != null ){
                                    String afterStartsWith = (String)prop.getAttributeList().get("after");
                                    
                                    String changeLine = (String)prop.getAttributeList().get("name");
                                    String changeLine1 = (String)prop.getAttributeList().get("value");
                                    
                                    // Names starting with LANGUAGE or COUNTRY get the matching
                                    // locale system property appended directly, so LANGUAGE= with
                                    // LOCALE_LANGUAGE set to en becomes LANGUAGE=en; any other
                                    // name gets a space and the value, when the value is not
                                    // blank.
                                    if(changeLine.startsWith("LANGUAGE")){
                                        changeLine = changeLine + getLanguageFromLauncher(launcherHome);
                                    }else if(changeLine.startsWith("COUNTRY")){
                                        changeLine = changeLine + getCountryFromLauncher(launcherHome);
                                    }else if(changeLine1 != null && !changeLine1.trim().equals("")){
                                        changeLine = changeLine + " " + changeLine1;
                                    }
                                    
                                     // A line is added after every line that starts with
                                     // afterStartsWith; the loop then steps over the inserted line.
                                     for(int i3=0;i3<v.size();i3++){
                                         if(((String)v.elementAt(i3)).trim().startsWith(afterStartsWith)){
                                             v.add(i3+1,changeLine);
                                             i3++;
                                         }
                                     }
                                }else{
                                    // Without an after attribute the name is appended at the end
                                    // of the file, with no check for a line already present.
                                    String changeLine = (String)prop.getAttributeList().get("name");
                                    v.addElement(changeLine);
                                }
                            }
                        }
                    
                        // Each name removes only its first exact match, compared without trimming,
                        // so indented copies or later duplicates stay.
                        if(ps.getAttribute("name").equals("Remove_line")){
                            
                            Vector toRemove = ps.getAllProperties();
                            for(int i4=0;i4<toRemove.size();i4++){
                                Property prop = (Property)toRemove.elementAt(i4);
                                String str = (String)prop.getAttributeList().get("name");
                                  if(v.contains(str)){
                                      v.remove(str);
                                  }
                            }
                            continue;
                        }
                        
                        if(ps.getAttribute("name").equals("Insert_line")){
                            
                            // This local v hides the static line list, which is why the call below
                            // names RelationalClassesChanges.v explicitly.
                            Vector v = ps.getAllProperties();
                            // Missing previous or next values stay empty, and since every string
                            // starts with the empty string, they then match any line.
                            String previous = "";
                            String current = "";
                            String next = "";
                            
                            for(int k=0;k<v.size();k++){
                                Property prop = (Property)v.elementAt(k);
                                String name = (String)prop.getAttributeList().get("name");
                                if(name.equals("previous")){
                                    previous = (String)prop.getAttributeList().get("value");
                                }else if(name.equals("current")){
                                    current = (String)prop.getAttributeList().get("value");
                                }else if(name.equals("next")){
                                    next = (String)prop.getAttributeList().get("value");
                                }
                            }
                            
                            RelationalClassesChanges.v = getAllElements(RelationalClassesChanges.v,previous,current,next);
                        }
                }
            }
        
            // Creating the FileWriter empties the launcher file, so from here on the copy under
            // the conf home is the only full version until writeFile finishes.
            fw = new FileWriter(sourceFile);
            writeFile(v);
            return true;
        }catch(Exception e){
            e.printStackTrace();
            // A backup made by this call is copied back over the source, which a failed write
            // leaves truncated, and removed, so a later run applies the update again.
            if(backup != null){
                try{
                    ConfUtils.copyFile(backup,sourceFile);
                    new File(backup).delete();
                }catch(Exception ce){
                    ce.printStackTrace();
                }
            }
        }
        // Returns false when an exception was caught.
        return false;
    }
    
    /**
     * Writes each line followed by the platform line separator, then closes the writer; any
     * failure is rethrown as a RuntimeException so that updateChanges reaches its restore path.
     */
    public void writeFile(Vector vec){
        try{
            Enumeration enum3 = vec.elements();
            while(enum3.hasMoreElements()){
                String str = (String)enum3.nextElement();
                fw.write(str+System.getProperty("line.separator"));
                fw.flush();
            }
            fw.close();
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * Returns the LOCALE_COUNTRY system property, or null when it is not set, in which case string
     * concatenation appends the text null.
     */
    private String getCountryFromLauncher(File launcherHome) {
        return System.getProperty("LOCALE_COUNTRY");
    }
    
    private String getLanguageFromLauncher(File launcherHome) {
        return System.getProperty("LOCALE_LANGUAGE");
    }

    /**
     * Inserts toAdd after the first line starting with previous whose following line starts
     * with next.
     */
    private Vector getAllElements(Vector v,String previous,String toAdd,String next){
         
        // Only the first qualifying line is used, and the i0+1 check means the last line can never
        // serve as the previous match. For lines A, B with previous A, current X and next B, the
        // list becomes A, X, B; the passed vector itself is modified and returned.
        for(int i0=0;i0<v.size();i0++){
              
            String is = (String)v.elementAt(i0);
            String nextToAdd = "";
            if(is.startsWith(previous) && i0+1 < v.size()){
                  
                nextToAdd = (String)v.elementAt(i0+1);
                if(nextToAdd.startsWith(next)){
                     
                    v.add(i0+1,toAdd);
                    break;
                 }
             }
        }
        return v;
    }
    
    /**
     * Returns true when any line of the launcher file contains AdventNetJta.jar or when the line
     * reader gives null. If updateChanges has not set sourceFile, the File constructor throws, the
     * exception is printed and false is returned.
     */
    public boolean isNodeUpdated() {
        try{
            File f = new File(sourceFile);
            Vector v = ConfChangeUtil.getLinesInVector(f);
            if(v == null){
                    return true;
            }
                
            for(int i=0;i<v.size();i++){
             String line = (String)v.elementAt(i);
                if(line.trim().indexOf("AdventNetJta.jar")>=0){
                    return true;
                }
            }   
        }catch(Exception e){
                e.printStackTrace();
        }
        return false;
    }

    public static void main(String[] args) {
    }
}
