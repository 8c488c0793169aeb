/*
 * Makes sure the relationalclasses.conf file under an application's conf directory contains every
 * line listed for it in a ConfChanges.xml node, appending the missing ones. updateChanges walks
 * PARAMETER_ADDED elements to their RELATIONAL children and treats each attribute value of those
 * children as one required line. Each value is looked for by reading the file afresh. When a value
 * is absent, the file is copied once into the backup directory's conf folder and the value is
 * appended. main feeds the matching nodes of conf/ConfChanges.xml in the working directory to
 * updateChanges.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class RelationalClassesUpdater implements ConfChanges {

        //running main applies the relationalclasses.conf entries of conf/ConfChanges.xml to the relationalclasses.conf file.
        public RelationalClassesUpdater() {
        }

        /**
         * Paths are relative to the working directory: the application home is . and backups go
         * under ./backup.
         */
        public static void main(String[] args) {
            RelationalClassesUpdater updater = new RelationalClassesUpdater();
            StringBuffer buffer=new StringBuffer();
            buffer.append("conf").append(File.separator).append("ConfChanges.xml");
            File file = new File(buffer.toString());

            XMLDataReader reader = new XMLDataReader(file.toString(), false);
            Vector parameter = (reader.getRootNode()).getChildNodes();
            XMLNode node = null;
            for (int i = 0; i < parameter.size(); i++) {
                node = (XMLNode) parameter.elementAt(i);
                // Only top-level nodes whose trimmed name attribute is relationalclasses.conf are
                // passed on; each one gets its own updateChanges call and so can make its own
                // backup.
                if(((String) node.getAttribute("name")) !=null &&(((String) node.getAttribute("name")).trim()).equals("relationalclasses.conf")) {
                    updater.updateChanges(node, ".", new File("./backup"));
                }
            }   
        }

        public boolean updateChanges(XMLNode node, String applicationhome, File backupFileDir) {
            StringBuffer buffer=new StringBuffer();
            File destinationDir=null;
            File targetReference=null;
            String path =null;
            String targetPath=null;
            
            File sourceFile=null;
            String incomingPath =null;
           
            boolean firstEntry=true;
            
            //find and create directory conf
            buffer.append(applicationhome).append(File.separator).append("conf").append(File.separator).append("relationalclasses.conf");
            path = buffer.toString();
            
            buffer=new StringBuffer();
            // The backup conf directory is created before the node name is checked, so it exists
            // even when the call returns false.
            buffer.append(backupFileDir.toString()).append(File.separator).append("conf");
            destinationDir=new File(buffer.toString());
            if(!destinationDir.exists()){
                destinationDir.mkdirs();
            }
            
            buffer=new StringBuffer();
            buffer.append(applicationhome).append(File.separator).append("conf").append(File.separator).append("backup");
            incomingPath = buffer.toString();
            
            
            buffer=new StringBuffer();
            buffer.append(path);
            sourceFile=new File(buffer.toString());

            
            buffer=new StringBuffer();
            buffer.append(destinationDir.toString()).append(File.separator).append("relationalclasses.conf");
            targetPath = buffer.toString();
            targetReference=new File(targetPath);
        
        
            // A node for any other file is ignored, and false is returned without reading or
            // changing the configuration file.
            if(((String) node.getAttribute("name")) !=null && (((String) node.getAttribute("name")).trim()).equals("relationalclasses.conf")) {

                Vector patterns = node.getChildNodes();
                int patternCount = patterns.size();

                for (int i = 0; i < patternCount; i++) {
                    XMLNode pattern = (XMLNode) patterns.elementAt(i);

                    if(pattern.getNodeName().trim().equals("PARAMETER_ADDED")){
                        Vector parameters = pattern.getChildNodes();
                        int parametersCount = parameters.size();

                        for(int j=0;j<parametersCount;j++){
                            XMLNode parameter = (XMLNode) parameters.elementAt(j);
                            if(parameter.getNodeName().trim().equals("RELATIONAL")){
                                try{                                    
                                    // The attribute values, not their names, are the lines to
                                    // ensure; Hashtable enumeration order is unspecified, so
                                    // missing lines may be appended in any order.
                                    Hashtable parameterAttr = parameter.getAttributeList();
                                    // The file is read again from the start for each attribute
                                    // of the node, so every search covers the whole file.
                                    BufferedReader readFromPrevFile = new BufferedReader(new FileReader(path));
                                    
                                    for(Enumeration etr = parameterAttr.elements();etr.hasMoreElements();){
                                        String firstAttribute =(String) etr.nextElement();
                                        readFromPrevFile.close();
                                        readFromPrevFile = new BufferedReader(new FileReader(path));
                                        boolean flag=false;
                                        String strLine;
                                        
                                        
                                        while ((strLine = readFromPrevFile.readLine()) != null)   {  
                                            
                                            // Lines match only when equal after trimming both
                                            // sides, so a value that appears only as part of a
                                            // longer line still counts as missing.
                                            if((strLine.trim()).equals(firstAttribute.trim())){
                                                 flag=true;
                                                 break;
                                            }
                                        }
                                        
                                        if(flag==false){
                                            //back up the file once before the first append
                                            if(firstEntry){
                                                NarUtils.copyFile(sourceFile,targetReference);
                                                System.out.println("Backup created successfully");
                                                firstEntry=false;
                                            }
                                            
                                            // Opening in append mode keeps the existing content.
                                            // The value is written between two newlines, so a
                                            // value of x adds a newline, x and another newline,
                                            // and may leave an empty line before it.
                                            FileOutputStream fostream = new FileOutputStream(path,true);
                                            buffer=new StringBuffer();
                                            buffer.append("\n").append(firstAttribute.trim()).append("\n");
                                            fostream.write(buffer.toString().getBytes());
                                            fostream.close();
                                        } 
                                    }
                                    readFromPrevFile.close();    
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }                        
                        } 
                    }   

                }
                return true;    
            }   
            return false;
        }
        
}
