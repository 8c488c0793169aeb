package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Upgrades tl1browser.conf by adding FONT_NAME=dialog. The untouched file is backed up to the
 * upgrade home's conf directory first.
 */
public class TL1ConfUpdater implements ConfChanges{

	/** If the installed conf file <b>tl1browser.conf</b> does not yet contain
	 * the entry FONT_NAME, it is first copied to the conf directory of the
	 * upgrade home and then the new entry FONT_NAME is added to the installed file.
	 */
	public boolean updateChanges(XMLNode node, String nmsHome , File nmsUpgradeHome)
	{
		File tl1ConfileFile    = new File(nmsHome + File.separator + "conf" + 
				File.separator + "tl1browser.conf");
		
		File tobeUpgradedDir = new File(nmsUpgradeHome.toString() +File.separator + "conf");
		
		if (!tobeUpgradedDir.exists())
			tobeUpgradedDir.mkdirs();
		
		File toBeUpgradedTl1ConfFile = new File(tobeUpgradedDir, "tl1browser.conf");
		
		try
		{
			// This creates an empty placeholder if no backup exists yet. An existing backup is
			// left as it is, and it is overwritten only when FONT_NAME is still missing.
			toBeUpgradedTl1ConfFile.createNewFile();
			if (toBeUpgradedTl1ConfFile.isFile())
			{
				// First copy the conf file to the upgrade directory given by nmsupgradehome
				if (!entryPresent(tl1ConfileFile))
					this.copy(tl1ConfileFile, toBeUpgradedTl1ConfFile);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The file is checked again after the backup step. If the file is already updated, or
		// cannot be read, it is left unchanged.
		if (!entryPresent(tl1ConfileFile))
			addNewEntry(tl1ConfileFile);
		
		return true;
	}
	
	/** Return true if the entry is present in the confiuration file. 
	 * For the time being if the entry FONT_NAME is present in the package then
	 * that particular version of configuration file is already updated.
	 * If the file cannot be read, true is returned.
	 */
	private boolean entryPresent(File f)
	{
		// This starts as true, so an unreadable or missing file counts as already updated and is
		// never rewritten.
		boolean entryPresent = true;
		Properties p = new Properties();
		try
		{
			p.load(new FileInputStream(f));
			if (p.containsKey("FONT_NAME"))
				entryPresent = true;
			else
				entryPresent = false;
		}
		catch(Exception e)
		{
			System.out.println("Exception :" + e);
		}
		return entryPresent;
	}
	
	/** The entry FONT_NAME=dialog. This is added to the end of the conf file called
	 * tl1browser.conf
	 */
	private void addNewEntry(File f)
	{
		FileInputStream fis = null; 
		FileOutputStream fos= null;
		
		try
		{
			fis= new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int readBytes;
			while( (readBytes= fis.read(b)) != -1)
			{
				try
				{
					byte[] temp = new byte[readBytes];
					System.arraycopy(b, 0, temp, 0, readBytes);
					bos.write(temp);
				}
				catch(Exception io)
				{
					io.printStackTrace();
				}
			}
			if (fis != null)
				fis.close();
			
			// The whole file is decoded with the platform default charset and written back the
			// same way.
			String s = new String(bos.toByteArray());
			// Trimming removes trailing blank lines and spaces, so the new entry always lands on a
			// single new last line.
			s= s.trim()+"\nFONT_NAME=dialog";
			fos = new FileOutputStream(f);
			fos.write(s.getBytes());
			if (fos != null)
				fos.close();
				
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void copy( File inputFile, File outputFile)throws Exception{
		FileInputStream in = null; 
		FileOutputStream out= null;
		try
		{
			in= new FileInputStream(inputFile);
			out= new FileOutputStream(outputFile);
			byte[] b = new byte[4096];
			int readBytes= -1;
			while( (readBytes= in.read(b)) != -1)
			{
				out.write (b, 0, readBytes);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch(Exception e)
			{}
		}
	}
	
	
}
