/*
 * Rewrites bin/BeanBuilder.sh under homeDir so that CLASSPATH is assigned and then exported on
 * separate lines, or writes a fresh script when the file is missing. updateChanges returns false
 * only when reading, copying or writing throws.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class BeanBuilderShConfChanges implements ConfChanges
{
       
	public boolean updateChanges(XMLNode uiConfig,String homeDir,File backUpHome)
	{
		boolean success=true;
		String fileName = "BeanBuilder.sh";
		String fullPath=homeDir+File.separator+"bin"+File.separator+fileName;
		File builderScriptFile = new File(fullPath);

		if(builderScriptFile.exists())
		{
			boolean flag=false;
			try
			{
				// The backup is copied on every run, with no check for an earlier copy.
				String backupFileName=backUpHome.getAbsolutePath()+File.separator+"bin"+File.separator+fileName;
				ConfUtils.createParentDirsIfNeeded(new File(backupFileName));
				ConfUtils.copyFile(fullPath,backupFileName);
				
				BufferedReader br = new BufferedReader(new FileReader(fullPath));
				String id = null;
				StringBuffer sb = new StringBuffer();
				while((id = br.readLine()) != null)
				{
					// substring(7) strips "export ", so "export CLASSPATH=a:b" becomes
					// "CLASSPATH=a:b" followed by the line "export CLASSPATH". The file is
					// rewritten only if some line matched.
					if(id.startsWith("export CLASSPATH="))
					{
						id=id.substring(7,id.length())+"\nexport CLASSPATH";
						flag=true;
					}
					sb.append(id+"\n");
				}
				if(flag)
				ConfUtils.generateFile(fullPath,sb.toString());
			}
			catch(Exception e)
			{
				success=false;
			}
		}
		else
		{
            String classPath = "$BUILDER_CLASSES:$BUILDER_CLASSPATH"+":$NMS_CLASSES/AdventNetUtilsBeanInfo.jar:$NMS_CLASSES/AdventNetUIBeanInfo.jar:$NMS_CLASSES/javax.servlet.jar:$NMS_CLASSES/SwingImages.jar:$NMS_CLASSES/NarPackager.jar:$XML_CLASSPATH:$JIMI_CLASSPATH:$NMS_CLASSES/AdventNetUpdateManager.jar:$NMS_CLASSES:$TOMCAT_HOME/lib/webserver.jar";
            classPath+=":$LICENSE_PATH";
			// The generated script changes to the directory above bin and sources setEnv.sh for
			// the variables used in classPath. It then starts the launcher wrapper class with the
			// JVM under JAVA_HOME.
			String contents="#!/bin/sh"+"\n"+"cd .."+"\n"+". ./setEnv.sh"+"\n";
			contents+="CLASSPATH="+classPath+"\n";
			contents+="export CLASSPATH"+"\n";
                        String args="";
						args+="-Dswing.defaultlaf=javax.swing.plaf.metal.MetalLookAndFeel ";
                        contents+="$JAVA_HOME/bin/java"+" "+args+"-DLFSetter=com.adventnet.builder.alf.ALFPropertiesMaintainer com.adventnet.launcher.nms.BuilderWrapper";
			try
			{
				ConfUtils.generateFile(fullPath,contents);
			}
			catch(IOException ioe)
			{
				success = false;
			}
		}
		return success;
	}

	public static void main(String[]ar)
	{
		BeanBuilderShConfChanges b=new BeanBuilderShConfChanges();
		// Applies the change to the current directory, with backups going to a relative "backup"
		// directory.
		b.updateChanges(new XMLNode(),".",new File("backup"));
	} 

}
