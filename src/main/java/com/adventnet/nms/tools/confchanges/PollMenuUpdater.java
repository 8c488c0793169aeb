/*
 * Updates chart settings in several configuration files during an upgrade. It first sets the
 * action commands of two "Plot" items under the "View" menu in pollmenu.xml. It then checks the
 * setEnv script's BUILDER_CLASSPATH line, and if that line lacks jcchartK.jar, it rewrites the
 * script with the chart jars added. In that same case it also appends the jars to the ARCHIVE list
 * in clientparameters.conf and to the launcher Classpath. searchTheEntry fills the shared lines
 * field, and startTheUpdate writes that buffer back, so it must run first. Failures in these steps
 * are caught and ignored.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PollMenuUpdater implements ConfChanges
{

	/**
	 * Every line of the setEnv script as read by searchTheEntry, with the classpath line possibly
	 * extended; startTheUpdate writes it out and then sets it back to null.
	 */
	private Vector lines = null;
	
	public PollMenuUpdater()
	{
	}
	public boolean updateChanges(XMLNode ProviderNode,String installDir, File backupDir) 
	{
		try
		{
			
			//Charts Menu update
			String dir = PureUtils.rootDir + "/html/defaultsToAllUsers/pollmenu.xml";
			XMLDataReader reader = new XMLDataReader(dir,false);
			XMLNode menuNode = reader.getRootNode();
			reader = null;
			// Each node at these three levels must carry a name attribute, because a missing one
			// makes h.get("name") null and the equals call throws, which abandons the whole menu
			// edit through the catch below.
			Vector<XMLNode> m = menuNode.getChildNodes();
			for(Enumeration e = m.elements(); e.hasMoreElements(); ) 
			{
				XMLNode node = null, pnode = null; 
				node = (XMLNode)e.nextElement();
				Hashtable h = node.getAttributeList();
				if((h.get("name")).equals("View"))
				{
					for(Enumeration e1 = node.getChildNodes().elements(); e1.hasMoreElements(); ) 
					{
						pnode = (XMLNode)e1.nextElement();
						h = pnode.getAttributeList();
						if((h.get("name")).equals("Plot"))
						{
							for(Enumeration e2 = pnode.getChildNodes().elements(); e2.hasMoreElements(); ) 
							{
								XMLNode cnode = (XMLNode)e2.nextElement();
								h = cnode.getAttributeList();
								if((h.get("name")).equals("Collected Statistic"))
								{
									cnode.setAttribute("action_command","INVOKE_CLASS:com.adventnet.nms.pollui.JCCollectedGraphHandler");
								}
								if((h.get("name")).equals("Current Statistic"))
								{
									cnode.setAttribute("action_command","INVOKE_CLASS:com.adventnet.nms.pollui.JCCurrentGraphHandler");
								}
							}
						}
					}
				}
			}
			XMLDataWriter writer = new XMLDataWriter(dir,menuNode); 
		}
		catch(Exception e)
		{}
		
		// The Windows batch script is chosen only when the os.name property starts with "Windows";
		// every other system uses the shell script.
		String os = System.getProperty("os.name");
		String file = null;
		if (os.startsWith("Windows")) 
		{
			file = installDir + File.separator + "setEnv.bat";
		} 
		else 
		{
			file = installDir + File.separator + "setEnv.sh";
		}
		// Returns true only when a valid BUILDER_CLASSPATH line lacked jcchartK.jar and was
		// extended, so the three writes below happen only when the jars were missing.
		boolean found = searchTheEntry(file); 
		
		try 
		{
			if (found) 
			{
				// An exception in any step skips the steps after it, since all three share one
				// catch.
				startTheUpdate(file);
				updateClientParameter();
				updateLauncherText();
			}
		}
		catch (Exception ex) 
		{
		}
		return true;
	}

	/**
	 * Replaces the file's content with the buffered lines, each ending in "\n"; lines must already
	 * be filled by searchTheEntry.
	 */
	private void startTheUpdate (String file)
	{
		try
		{
			File f = new File(file);
			FileWriter fopen = new FileWriter(f);
			{
				int size = lines.size();
				for(int i = 0;i < size;i++)
				{
					String str = (String)lines.elementAt(i);
					fopen.write(str+"\n");
				}
				fopen.close();
				lines = null;
			}
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
	}
	
	/**
	 * Keeps the last non-comment child named PARAMETERS, because the loop overwrites h and tmpNode
	 * on each match, then appends each chart jar to its ARCHIVE only when absent. For example, an
	 * ARCHIVE of "a.jar" becomes "a.jar,../classes/AdventNetCharts.jar,../classes/jcchartK.jar".
	 */
	private boolean updateClientParameter()
	{
		XMLDataReader reader = null;
		boolean status = true;
		
		String dir = PureUtils.rootDir + "/conf/clientparameters.conf";

		reader = new XMLDataReader(dir,false);
		XMLNode node = reader.getRootNode();
		reader = null;
		Enumeration tc = node.children();
		XMLNode tmpNode = null,cnode=null;
		Hashtable h = null;
				
		while(tc.hasMoreElements())
		{
			cnode = (XMLNode)tc.nextElement();
			if((cnode.getNodeType() != XMLNode.COMMENT))
			{
				String name = cnode.getNodeName();
				if(name.equals("PARAMETERS"))
				{
					h = cnode.getAttributeList();
					tmpNode = cnode;
				}
			}
		}
		// Without a PARAMETERS element, h is still null here and this throws, which is caught in
		// updateChanges.
		String toCheck = (String)h.get("ARCHIVE");
		String chartpath = ",../classes/AdventNetCharts.jar";
		String jcchartpath = ",../classes/jcchartK.jar";
		// The search includes the leading comma, so a jar listed first, with no comma before it,
		// is not matched and is appended again.
		int f = toCheck.indexOf(chartpath);
		if(f == -1)
		{
			toCheck += chartpath;
		}
		f = toCheck.indexOf(jcchartpath);
		if(f == -1)
		{
			toCheck += jcchartpath;
		}
		tmpNode.setAttribute("ARCHIVE",toCheck);
		XMLDataWriter writer = new XMLDataWriter(dir,node);
		return status;
	}
	
	/**
	 * Sets found at the property whose value is "Application Client" and then extends the next
	 * Classpath property that lacks jcchartK.jar. found is cleared only after an append, so when
	 * that Classpath already holds the jar, the flag stays set for later Classpath entries.
	 */
	private boolean updateLauncherText()
	{
		XMLDataReader reader = null;
		boolean status = true;
		boolean found = false;
		String dir = PureUtils.rootDir + "/conf/launcher_conf.txt";
		reader = new XMLDataReader(dir,false);
		XMLNode node = reader.getRootNode();
		reader = null;
		Vector pk = node.getChildNodes();
		for (Enumeration e = pk.elements(); e.hasMoreElements();)
		{
			XMLNode node2 =  (XMLNode)e.nextElement();
			Vector props = node2.getChildNodes();
			if(props.size() >  0)
			{
				for (Enumeration e1 = props.elements(); e1.hasMoreElements();)
				{
					XMLNode node3 = (XMLNode)e1.nextElement();
					Hashtable h = node3.getAttributeList();
					if(h != null)
					{
						// Every property that has attributes must also have a value attribute, or
						// equals is called on null.
						if((h.get("value")).equals("Application Client"))
						{
							found = true;
						}
						if(found && (h.get("name")).equals("Classpath"))
						{
							String val = (String)h.get("value");
							String key = "jcchartK.jar";
							int f = val.indexOf(key);
							if(f == -1)
							{
								val += ";./classes/AdventNetCharts.jar;./classes/jcchartK.jar";
								node3.setAttribute("value",val);
								found = false;
							}
						}
					}
				}
			}
		}
		XMLDataWriter writer = new XMLDataWriter(dir,node);
		node = null;
		return status;
	}
	
	/**
	 * Buffers the whole file into lines and extends only the first line that passes checkValid.
	 * For example, on Windows "set BUILDER_CLASSPATH=x" becomes "set
	 * BUILDER_CLASSPATH=x;%BUILDER_JAR_HOME%\AdventNetCharts.jar;%BUILDER_JAR_HOME%\jcchartK.jar".
	 * A missing file returns false and leaves lines empty.
	 */
	private boolean searchTheEntry(String file)
	{
		String line = null;
		int flag = 0;
		boolean status = false;
		lines = new Vector();	
		File f = new File(file);
		if(!f.exists())
		{
			return status;
		}
		FileReader fopen = null;
		BufferedReader bfr = null;
		try
		{
			fopen = new FileReader(f);
			bfr =  new BufferedReader(fopen);
			line = bfr.readLine(); 
			while(line != null)
			{
				int f1 = line.indexOf("BUILDER_CLASSPATH");
				if((f1 != -1) && (flag == 0) && (checkValid(line)))
				{
					flag = 1;
					String os = System.getProperty("os.name");
					if(line.indexOf("jcchartK.jar") == -1)
					{
						if (os.startsWith("Windows"))
						{
							line = line +";%BUILDER_JAR_HOME%" + File.separator + "AdventNetCharts.jar" + ";%BUILDER_JAR_HOME%" + File.separator + "jcchartK.jar";
						}
						else
						{
							line = line + ":$BUILDER_JAR_HOME" + File.separator + "AdventNetCharts.jar" +  ":$BUILDER_JAR_HOME" + File.separator + "jcchartK.jar";
						}
						System.out.println(" New WebStart configuration entries are included");
						status = true;
					}
					else
					{
						System.out.println(" Valid WebStart entries are already found");
					}
				}
				lines.addElement(line);
				line =  bfr.readLine();
			}
		}
		catch(Exception e)
		{
			// A read error keeps the lines read so far and returns the status reached up to that
			// point.
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Accepts a line only when it splits on '=' into at least two tokens and BUILDER_CLASSPATH is
	 * a whole space-separated word before the first '='. "set BUILDER_CLASSPATH=a" passes, while
	 * "BUILDER_CLASSPATH_X=a" and "BUILDER_CLASSPATH=" fail.
	 */
	private boolean checkValid(String str)
	{
		boolean status = false;
		StringTokenizer st = new StringTokenizer(str,"=");
		if(st.countTokens() < 2)
		{
			return status;
		}
		String temp = st.nextToken();
		StringTokenizer st1  = new StringTokenizer(temp," ");
		while(st1.hasMoreTokens())
		{
			temp = st1.nextToken();
			if(temp.equals("BUILDER_CLASSPATH"))
			{
				status = true;
			}
		}
		return status;
	}
}
