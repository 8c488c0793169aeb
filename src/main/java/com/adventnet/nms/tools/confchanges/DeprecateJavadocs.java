/*
 * Renames home/help/javadocs/modulewise_javadocs to modulewise_javadocs_deprecated if it exists,
 * then deletes home/HtmlNotif.ser; the results of both the rename and the delete are ignored.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;

public class DeprecateJavadocs
{
	public void renameModulewiseJavadocs(String home){
		File modulewiseJavadocs = new File(home+File.separator+"help"+File.separator+"javadocs"+File.separator+"modulewise_javadocs");
		if(modulewiseJavadocs.exists())
		{
			modulewiseJavadocs.renameTo(new File(modulewiseJavadocs.toString()+"_deprecated"));
		}
		removeSerAgentFile(home);
	}

	private void removeSerAgentFile(String home)
	{
		File serAgentFile = new File(home+File.separator+"HtmlNotif.ser");
		if(serAgentFile.exists())
		{
			serAgentFile.delete();
		}
	}
	/**
	 * args[0] is the home directory; running without arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args)
	{
		DeprecateJavadocs djd = new DeprecateJavadocs();
		djd.renameModulewiseJavadocs(args[0]);
	}
}
