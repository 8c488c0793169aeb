/*
 * Picks the .bat script with %NMS_CLASSES% on Windows, or the .sh script with $NMS_CLASSES
 * elsewhere. It builds the edited text in memory, copies the original into the backup, and only
 * then overwrites the script in place. A missing script gives FileNotFoundException and returns
 * false.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Appends PWSDeployer.jar to every CLASSPATH assignment line of the platform's DeploymentWizard script, after
 * saving the unchanged script into targetDir/bin.
 */
public class DeploymentWizardScriptChanges implements ConfChanges
{
	public boolean  updateChanges(XMLNode node, String home, File targetDir)
	{
		String OS = System.getProperty("os.name");
		String varRepresentation =  null;
		String fileLoc = null;
		String binShFile = null;

		// Any os.name beginning with "win", in any case, counts as Windows.
		boolean isWin = OS.toLowerCase().startsWith("win");

		String fileName = home + File.separator + "bin" + File.separator+"DeploymentWizard";

		if(isWin)
		{
			varRepresentation = "%NMS_CLASSES%";
			binShFile = fileName+".bat";
			fileLoc = binShFile;
		}
		else
		{
			varRepresentation = "$NMS_CLASSES";
			binShFile = fileName+".sh";
			fileLoc = binShFile;
		}

		File tempFile = new File(fileLoc);
		try
		{
			FileReader reader = new FileReader(tempFile);

			BufferedReader br = new BufferedReader(reader);

			String nextLine = null;
			StringBuffer buffer = new StringBuffer();

			while((nextLine = br.readLine()) !=null)
			{
				// If any line already has both CLASSPATH and PWSDeployer.jar, the method returns
				// true before writing, so the script and backup are left untouched and reruns
				// change nothing.
				if(nextLine.indexOf("CLASSPATH") != -1 && nextLine.indexOf("PWSDeployer.jar") != -1)
				{
					return true;
				}
				if(nextLine.indexOf("CLASSPATH=") != -1)
				{
					// On Unix, "CLASSPATH=a.jar" becomes
					// "CLASSPATH=a.jar:$NMS_CLASSES/PWSDeployer.jar". On Windows, the separators
					// are ";" and "\".
					nextLine = nextLine + File.pathSeparator+varRepresentation+File.separator+"PWSDeployer.jar";
				}
				// Every line is rejoined with the platform line separator, so the whole script
				// takes this platform's line endings when written back.
				buffer.append(nextLine+System.getProperty("line.separator"));
			}
			br.close();
			File targetFolder = new File(targetDir.toString()+File.separator+"bin");
			targetFolder.mkdirs();
			// The copy is taken before the write below, so the saved script is the unchanged
			// original.
			NarUtils.copyFile(tempFile,new File(targetFolder,"DeploymentWizard"+(isWin?".bat":".sh")));
			OutputStreamWriter osw = new FileWriter(tempFile);
			osw.write(buffer.toString(),0,buffer.length());
			osw.flush();
			osw.close();
			return true;
		}
		catch(FileNotFoundException ffe)
		{
			ffe.printStackTrace();
			return false;
		}
		catch(IOException ee)
		{
			ee.printStackTrace();
			return false;
		}
	}
}
