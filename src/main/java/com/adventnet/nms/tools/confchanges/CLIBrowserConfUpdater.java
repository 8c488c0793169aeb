/*
 * Adds a FONTNAME=dialog entry to conf/clibrowser.conf under the server home when the file, loaded
 * as properties, has no FONTNAME key. Before editing, it copies the unchanged file to
 * conf/clibrowser.conf in the backup directory, so the backup holds the content from before the
 * change. The copy and the edit are each gated by the same key check, which re-reads the file
 * every time. Errors are printed, never returned.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Properties;

public class CLIBrowserConfUpdater implements ConfChanges
{
	/**
	 * Always returns true, because copy and edit failures are only printed; callers cannot tell
	 * whether the entry was added.
	 */
	public boolean updateChanges(XMLNode xn, String serverHome, File backupDir)
	{
		File srcFile = new File(serverHome+File.separator+"conf"+File.separator+"clibrowser.conf");
		File backupFile = new File(backupDir.toString()+File.separator+"conf");
		if(!backupFile.exists())
		{
			backupFile.mkdirs();
		}
		File descFile = new File(backupFile,"clibrowser.conf");

		try
		{
			// The backup file is created empty first so the isFile check passes; when FONTNAME is
			// already present, the backup stays as this empty file.
			descFile.createNewFile();
			if(descFile.isFile() && (!entryPresent(srcFile)))
			{
				copy(srcFile, descFile);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(!entryPresent(srcFile))
		{
			modifyEntry(srcFile);
		}
		return true;
		
	}

	private boolean entryPresent(File file)
	{
		// Starts as true so that a missing or unreadable file counts as present, and updateChanges
		// then leaves it untouched.
		boolean isPresent = true;
		Properties conf = new Properties();
		try
		{	
			FileInputStream in = new FileInputStream(file);
			
			conf.load(in);
			if (conf.containsKey("FONTNAME"))
				{
					isPresent = true;
				}
			else
				{
					isPresent = false;
				}
		}
		catch(Exception ex)
		{
			System.out.println("Exception :" + ex);
		}
		return isPresent;
	}


	private void modifyEntry(File file)
	{
		String line = "";
		String str = "";
		try
		{
			// Rebuilds the whole file in memory: lines one to eight are kept, the ninth is dropped
			// and replaced by FONTNAME=dialog, and the rest are appended, each ending in "\n".
			BufferedReader bis = new BufferedReader(new FileReader(file));

			// the first eight lines are kept as they are
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			line = line + bis.readLine() +"\n";
			bis.readLine();                 //FONTNAME
			str = line + "FONTNAME=dialog\n";// write new one
			line = bis.readLine();         //Next line to be appended
			while(line != null )
			{
				str = str + line +"\n";
				line = bis.readLine();
			}
			bis.close();
			// The source is overwritten only after the reader is closed, and the text is encoded
			// with the platform default charset.
			FileOutputStream out = new FileOutputStream(file);
			out.write(str.getBytes());
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}					
	}

	/**
	 * Any exception during the copy or the closes is caught here, so the throws clause never
	 * carries a copy failure up to updateChanges.
	 */
	private void copy(File src, File dest) throws Exception
	{
		FileInputStream in = null;
		FileOutputStream out = null;

		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte buff[] = new byte[4096];

			for(int i = 0; (i = in.read(buff)) != -1;)
			{
				out.write(buff, 0, i);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			try
			{
				if(in != null)
				{
					in.close();
				}
				if(out != null)
				{
					out.close();
				}
			}
			catch(Exception ex)
			{
				//ignored
			}
		}
	}
}
