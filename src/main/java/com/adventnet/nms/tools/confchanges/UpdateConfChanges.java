/*
 * Applies and reverts service-pack configuration changes, either as an update-framework callback
 * (install and revert) or from the command line through main. Each entry point fills the static
 * state first: NMS home, conf directory and XML file name. It then calls init, which creates the
 * shared ConfUpgradeManager once from that state and routes its output to timestamped log files.
 * runProcess then either opens the InitScreen wizard or parses UPDATE/REVERT arguments and calls
 * updateChanges or revertChanges. Because the manager is built only once, any file name or path
 * option must be set before the first init or lazy manager creation.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.utils.CommandModePrint;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.tools.update.PrePostProcessInterface;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.installer.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** 
* Implementation of PrePostProcessInterface that applies and reverts configuration changes
*
**/
public class UpdateConfChanges implements PrePostProcessInterface
{
	
	//Initialization of member variables
	private XMLDataReader reader	= null;
	private InitScreen wizard		= null;
	private CommandModePrint outStreamPrint	= null;
	private CommandModePrint errStreamPrint	= null;
	private Vector childNodes		= null;
	/**
	 * Message handed back to the update framework through getErrorMsg; nothing in this class
	 * changes it.
	 */
	public String error				= "Configuration changes Failure";
	
	/**
	 * Mode values compared in runProcess; main starts in GUI mode and switches to command mode
	 * when args[1] is UPDATE or REVERT.
	 */
	private static int COMMAND_MODE		= 0;
	private static int GUI_MODE			= 1;
	/**
	 * Conf directory holding the change XML; init fills it with <home>/conf only while it is still
	 * null, so a path set earlier wins.
	 */
	private static String nmsConfHome	= null;
	private static String fileName		= "ConfFileChanges.xml";
	private static String nmsHome		= null;
	/**
	 * Created once by initializeConfigManager from the static home, conf path and file name at
	 * that moment; this class never passes later changes to those fields on to it.
	 */
	private static ConfUpgradeManager confMgr = null;
	/**
	 * Overwritten by every constructor, so getInstance returns the most recently built instance,
	 * creating a bare one only if none exists.
	 */
	private static UpdateConfChanges singletonInstance = null;

	public UpdateConfChanges()
	{
		singletonInstance=this;
	}

	/** * Constructor
	 * @param nmsHome  NMS home
	 */
	public UpdateConfChanges(String nmsHome)
	{
		// Must be stored before init, because initializeConfigManager reads the static fields
		// rather than the parameter.
		UpdateConfChanges.nmsHome = nmsHome;
		init(nmsHome);
		singletonInstance = this;
	}
	public static UpdateConfChanges getInstance()
	{
		if(singletonInstance==null)
		{
			singletonInstance = new UpdateConfChanges();
		}
		return singletonInstance;
	}

	/**
	 * Sets the static home, defaults the conf path, and on the first call builds the manager and
	 * opens its logs; later calls only update the home. A missing XML file is reported on stdout
	 * but does not stop anything.
	 */
	public void init(String nmsHome)
	{
		// setting up the entry point methods of nms home and conf file
		this.nmsHome = nmsHome;
		if(this.nmsConfHome == null)
		{
			this.nmsConfHome = this.nmsHome + File.separator + "conf";
		}
		File fName = new File(this.nmsConfHome + File.separator + fileName);
		// if confMgr is null then it goes for initialization conf manager
		if(this.confMgr == null)
		{
			// call initalizeConfigManager()
			initializeConfigManager();
			// setting log info
			setLogInfo();
		}
		if(!fName.exists()){	
			  System.out.println(fileName+" doesn't exist"+fName);	  
			  }
	}

	/** * Set the filename
	 * @param fileName  name of the file
	 */
	public static void setFileName(String fileName)
	{
		UpdateConfChanges.fileName = fileName;
	}

	/** * set the file path
	 */
	public static void setFilePath(String nmsConfHome)
	{
		UpdateConfChanges.nmsConfHome = nmsConfHome;
	}
	
	/** * This is the show wizard
	 */
	private void showWizard()
	{
		try
		{
			// Creating a frame probes for a usable display; any Throwable here means no GUI, so
			// the usage text for the command-line form is printed instead.
			JFrame frame = new JFrame();
		}
		catch(Throwable ex)
		{
			System.out.println("Error: Could not instantiate X - Windows");
			System.out.println("To avoid this use command line arguments to run");
			showUsageAndExit();
		}
		// A parent dialog supplied through install's properties takes priority; otherwise the
		// update manager's parent is asked for, and the wizard is built with or without it.
		if(this.parent == null)
		{
			this.parent = UpdateManagerUtil.getParent();
		}
		if(this.wizard == null)
		{
			if(this.parent != null)
			{
				this.wizard = new InitScreen(this.nmsHome,parent, singletonInstance);
			}
			else
			{
				this.wizard = new InitScreen(this.nmsHome, singletonInstance);
			}
		}
		// The wizard is registered to receive manager exceptions before it is shown, so errors
		// raised during the wizard's run reach it.
		ConfUpgradeManager.setExceptionHandler(this.wizard);
		this.wizard.setVisible(true);
	}

	/** * This is the method used to initialise the log information
	 */
	private void setLogInfo()
	{
		try
		{
			// Both paths call checkAndCreateLogDir and read the current version, so the logs
			// directory exists before the streams are opened.
			File outLogFile		= new File(getStdOutLogFilePath());
			File errLogFile		= new File(getStdErrLogFilePath());
			this.outStreamPrint = new CommandModePrint(outLogFile);
			this.errStreamPrint = new CommandModePrint(errLogFile);
			this.outStreamPrint.showTimeStamp(true);
			this.errStreamPrint.showTimeStamp(true);
		}
		catch(Exception ex)
		{
			System.err.println(ex.getMessage());
		}
		setLogInfo(this.outStreamPrint,this.errStreamPrint);
	}
	/** * std err stream
	 * @param out  out stream
	 * @param err  err stream
	 */
	public static void setLogInfo(PrintStream out,PrintStream err)
	{
		ConfUpgradeManager.setOutputStream(out);
		ConfUpgradeManager.setErrorStream(err);
	}

	/** * This is the method used to initialize the Configuration Manager
	 */
	private static void initializeConfigManager()
	{
		// The null check makes repeated calls harmless; only the first call reads nmsHome,
		// nmsConfHome and fileName.
		if(confMgr == null)
		{
			confMgr = new ConfUpgradeManager();
			confMgr.initParameters(nmsHome,nmsHome,nmsConfHome,fileName);
		}
	}
	/**
	 * Builds <nmsHome>/logs, for example /opt/nms gives /opt/nms/logs, creating missing parent
	 * directories; the mkdirs result is not checked.
	 */
	private static String checkAndCreateLogDir()
	{
		String logDir = nmsHome + File.separator + "logs";
		File logsDirFile = new File(logDir);
		if(!logsDirFile.exists() ) 
		{
			logsDirFile.mkdirs();
		}
		return logDir;
	}

	/** * This get the std out log file path
	 */
	public static String getStdOutLogFilePath()
	{
		String logDir = checkAndCreateLogDir();
		String servicepackVersion = ConfUpgradeManager.getCurrentVersionFromPatchInfo();
		// With version string V from the patch info, this yields <nmsHome>/logs/ConfChange_V.log,
		// so each service pack writes its own log.
		return logDir + File.separator + "ConfChange_"+servicepackVersion+".log";
	}
	public static String getStdErrLogFilePath()
	{
		String logDir = checkAndCreateLogDir();
		String servicepackVersion = ConfUpgradeManager.getCurrentVersionFromPatchInfo();
		// Same directory and version as the stdout log, with the ConfChangeErr_ prefix.
		return logDir + File.separator + "ConfChangeErr_"+servicepackVersion+".log";
	}

	/** * Method that handles the fetching of all child nodes available in the XML file
	 */
	public static Vector getAllNodes()
	{
		// Lazily builds the manager before reading its root child nodes, so the static file
		// settings must already be in place.
		if(confMgr == null)
			initializeConfigManager();
		return ConfUpgradeManager.getRootChildNodes();
	}

	/** * Method that handles the updation of configuration changes
	 */
	public void updateChanges()
	{
		updateChanges(null);
	}
	/** * Method to update configuration changes
	 * @param selectedNodes  nodes
	 */
	public boolean updateChanges(Vector selectedNodes)
	{
		boolean result = false;
		if(confMgr == null)
		{
			initializeConfigManager();
		}
		try
		{
			if(selectedNodes != null)
			{
				result = confMgr.updateConfChanges(selectedNodes);
			}
			else
			{
				result = confMgr.updateConfChanges();
			}
			// Only after a successful update is conf/SP.txt deleted and the three post-update
			// setup steps run.
			if(result)
			{
				System.out.println(" Updation Process Complete ");
				System.out.println(" Setting up your environment ");
				File spTxtFile = new File(this.nmsHome + File.separator + "conf"+ File.separator+"SP.txt"); 
				if(spTxtFile.exists())
				{
					spTxtFile.delete();
				}
				new PutDummyFile().getHelpUrl(this.nmsHome);
				new RemoveScriptFiles().removeUnwatedFiles(this.nmsHome);
				new DeprecateJavadocs().renameModulewiseJavadocs(this.nmsHome);
				System.out.println(" Set up Complete ");
			}
			else
			{
				System.out.println(" Updation Process Failed ");
			}
		}
		catch(Exception ex)
		{
			System.out.println(" Updation Process Failed ");
			ex.printStackTrace();
		}
		return result;
	}
	/** * Method to Revert Configuration Changes
	 * @param version  version
	 */
	public void revertChanges(String version)
	{
		if(confMgr == null)
		{
			initializeConfigManager();
		}
		try
		{
			// Failures are only printed to stderr; callers get no result back.
			confMgr.revertConfChanges(version);
			System.out.println("Configuration changes are reverted successfully."); 
		}
		catch(Exception ex)
		{
			System.err.println("Reversion Process Failed : "+ex.getMessage());
		}
	}
	
	private static void showUsageAndExit() 
	{
		System.out.println(" \n ");
		System.out.println(" ----------------------------------------------- ");
		// The usage text for Windows uses the ConfigurationUpdater command, and every other OS
		// uses the sh script; only the usage lines are printed.
		if(System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
		{
			System.out.println("Usage : ");
			System.out.println("For Update Operation");
			System.out.println("ConfigurationUpdater UPDATE <OPTIONS>");
			System.out.println("Where options include :");
			System.out.println(" <FILENAME>:  Name of the xml file.The default file being ConfFileChanges.xml");
			System.out.println(" <FILEPATH>:  Path where the xml file is located.The default directory being <NMS Home>/conf");
			System.out.println(" <JAVAHOME>:   For compling JSP files");
			System.out.println("For Revert Operation");
			System.out.println("ConfigurationUpdater REVERT SERVICEPACK_VERSION");
		}
		else
		{
			System.out.println("Usage : ");
			System.out.println("For Update Operation");
			System.out.println("sh ConfigurationUpdater.sh UPDATE <OPTIONS>");
			System.out.println("Where options include :");
			System.out.println(" <FILENAME>:  Name of the xml file.The default file being ConfFileChanges.xml");
			System.out.println(" <FILEPATH>:  Path where the xml file is located.The default directory being <NMS Home>/conf");
			System.out.println(" <JAVAHOME>:   For Compling JSP files");
			System.out.println("For Revert Operation");
			System.out.println("sh ConfigurationUpdater.sh REVERT SERVICEPACK_VERSION");
		}
		System.out.println(" ----------------------------------------------- ");
	}
	
	private static void checkReadWritePermission(String home)
	{
		File folder = new File(home);
		// Only a warning is printed; callers continue whether or not the home directory is
		// readable and writable.
		if(!(folder.canRead() && folder.canWrite()))
		{
			System.out.println(" Directory does not have Read/Write Permission. Please give permission and retry.");
		}
		else
		{
			return;
		}
	} 
	
	private void executeProcess(String[] args)
	{
		// Expects args[0] as home, args[1] as REVERT or UPDATE and, for REVERT, the version in
		// args[2].
		String selectedOption = args[1];
		if( !(selectedOption.trim().equals("REVERT")) && !(selectedOption.trim().equals("UPDATE")))
		{
			System.out.println(" Please Enter a valid value REVERT/UPDATE ");
			showUsageAndExit();
		}
		if(selectedOption.trim().equals("REVERT"))                                                     	
		  {
			  if(args.length == 2)                                                                
			  {
				  System.out.println(" Please Enter a valid servicepack version to REVERT");
				  showUsageAndExit();                                                               
			  }
			  else
			  { 
				  String version = args[2];
			  	  revertChanges(version);
			  }                                                                         
		  }
		  else if(selectedOption.trim().equals("UPDATE"))
		  {
			  updateChanges();
		  }
	}
	
	/**
	 * Dialog taken from the parentDialog property in install and used by showWizard as the
	 * wizard's owner.
	 */
	JDialog parent=null;
	/** * Implementation of call back methods of PrePostProcessInterface
	 * @param properties  properties
	 */
	public int install(Properties properties)
	{
		System.setProperty("SELECTED_OPTION","UPDATE");
		String nmsHome = properties.getProperty("home");
		String spClientRunning = properties.getProperty("mode");
		parent = (JDialog)properties.get("parentDialog");
		String configChangeUpgradePath=properties.getProperty("filepath");
		String configChangeUpgradeFile=properties.getProperty("filename");
		String spVersion = properties.getProperty("patchversion");
		// A relative filepath is joined to the home here; both filepath and filename must be
		// present for either to be used.
		if(configChangeUpgradePath != null && configChangeUpgradeFile != null)
		{
			nmsConfHome = nmsHome+File.separator+configChangeUpgradePath;
			fileName = configChangeUpgradeFile;
		}		
		// SP_VERSION and the init call come before runProcess, so the manager is built with this
		// conf path and file name.
		System.setProperty("SP_VERSION",spVersion);
		checkReadWritePermission(nmsHome);
		init(nmsHome);
		String jspCompiled=null;
		// Mode "true" opens the wizard with only the home argument; any other value runs a
		// command-mode UPDATE with no extra options.
		if(spClientRunning.equals("true"))
		{
			String args[] = new String[1];
			args[0] = nmsHome;
			runProcess(GUI_MODE,args,properties);
		}
		else
		{
			String args[] = new String[2];
			args[0] = nmsHome;
			args[1] = "UPDATE";
			runProcess(COMMAND_MODE,args,properties);
		}
		// Returns 1 on every path, whatever the update outcome.
		return 1;
	}
	/** * Method to Uninstall Configuration Changes
	 * @param properties  properties
	 */
	public int revert(Properties properties)
	{
		System.setProperty("SELECTED_OPTION","REVERT");
		String nmsHome = properties.getProperty("home");
		this.nmsHome = nmsHome;
		String configChangeUpgradePath=properties.getProperty("filepath");
		String configChangeUpgradeFile=properties.getProperty("filename");
		if(configChangeUpgradePath != null && configChangeUpgradeFile != null)
		{
			nmsConfHome = nmsHome+File.separator+configChangeUpgradePath;
			fileName = configChangeUpgradeFile;
		}
		init(nmsHome);
		String patchInfoVersion = ConfUpgradeManager.getCurrentVersionFromPatchInfo();
		String currentVersion = getCurrentVersion();
		// Reverts only when the version in the patch info matches the current version in the
		// installed-patches XML; otherwise it reports nothing to revert and still returns 1.
		if(!(patchInfoVersion.trim().equals(currentVersion)))
		{
			System.out.println("No Configuration files to be reverted.");
			return 1;
		}
		String spClientRunning = properties.getProperty("mode");
		String installedVersions = getInstalledVersions();
		String args[]=null;
		// Takes the text after the last comma; for example "A,B,C" gives "C", and a list without a
		// comma is used whole because lastIndexOf returns -1.
		String versionToRevert = installedVersions.substring(installedVersions.lastIndexOf(",")+1);
		String previousVersion = properties.getProperty("previousversion");
		String msg = null;
		System.setProperty("REVERT_VERSION",versionToRevert);
		args = new String[3];
		args[0] = nmsHome;
		args[1] = "REVERT";
		args[2] = versionToRevert;
		checkReadWritePermission(nmsHome);
		// Revert always runs in command mode with args {home, REVERT, version}.
		runProcess(COMMAND_MODE, args, properties);
		return 1;
	}
	public String getErrorMsg()
	{
		return this.error;
	}
	public Object[] getFilesToModify()
	{
		return null;
	}
	public boolean isFilesToBeBackedUp()
	{
		return true;
	}
	
	public void getInputForCompileJSP()   
	{
		try
		{
			System.out.println(" Do you want to compile JSP Files ? y/n");
			//Reading standard input
			byte arr[] = new byte[10];
			// Reads at most 10 bytes of the answer; after trimming, only "y" or "yes" (any case)
			// goes on to ask for the JDK home.
			System.in.read(arr);
			String str = new String(arr);

			if( str.trim().toLowerCase().equals("y") || str.trim().toLowerCase().equals("yes"))
			{
				byte pathArr[] = new byte[10000];
				System.out.println(" Please Enter the JDK Home Directory ");
				System.in.read(pathArr);
				String path = new String(pathArr);
				// A JDK home counts as valid only if lib/tools.jar exists beneath it.
				File toolsJar = new File(path.trim() + File.separator + "lib" + File.separator + "tools.jar");
				boolean skipValidation = false;
				int retries = 0;
				System.out.println(" The Java Home is : " + toolsJar.toString());
				while(!toolsJar.exists())
				{
					System.out.println(" Please Enter a valid JDK Home ");
					// only the bytes of this read, not leftovers of the earlier input
					int bytesRead = System.in.read(pathArr);
					// The string is built from only the bytes just read; at end of stream read
					// returns -1, which Math.max turns into an empty path.
					path = new String(pathArr, 0, Math.max(bytesRead, 0));
					toolsJar = new File(path.trim() + File.separator + "lib" +	File.separator + "tools.jar");
					retries++;
					// After three failed retries, compilation is skipped, so JAVAHOME stays unset
					// and the loop ends after a three-second pause.
					if(retries == 3)
					{
						System.out.println(" Sorry Skipping JSP File Compilation ");
						skipValidation = true;
						try
						{
							Thread.sleep(3000);
						}
						catch(InterruptedException ex)
						{
							ex.printStackTrace();
						}
						break;
					}
				}
				if(!skipValidation)
				{
					System.setProperty("JAVAHOME",path.trim());
				}

			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static String getCurrentVersion()
	{
		if(confMgr == null)
			initializeConfigManager();
		return confMgr.getVersionFromInstalledPatchesXML("currentversion");
	}
	public static String getInstalledVersions()
	{
		if(confMgr == null)
			initializeConfigManager();
		return confMgr.getVersionFromInstalledPatchesXML("installedversions");		
	}
	public static void checkForVersion()
	{
		if(confMgr == null)
			initializeConfigManager();
		confMgr.checkForVersion();		
	}
	/**
	 * Checks for bin/javac.exe on Windows and bin/javac elsewhere; only the non-Windows branch
	 * prints guidance before returning false.
	 */
	private boolean validateJavaHome(String path)
	{
		if(System.getProperty("os.name").trim().toLowerCase().startsWith("win"))
		{
			File javac = new File(path+File.separator+"bin"+File.separator+"javac.exe");
			if(!javac.exists())
			{
				return false;
			}
		}
		else
		{
			File javac = new File(path+File.separator+"bin"+File.separator+"javac");
			if(!javac.exists())
			{
				System.out.println(" Please Specify a Valid JAVA HOME Eg. /usr/java/jdk1.3 ");
				System.out.println("Usage : sh ConfigurationUpdater.sh UPDATE [JAVAHOME <JAVAHOME>] [FILENAME <FILENAME>] [FILEPATH <FILEPATH>]");
				return false;
			}
		}
		return true;
	}
	
	public void runProcess(int mode, String[] args,Properties properties)
	{
		String home = args[0];
		String configFile = properties.getProperty("filename");
		String configPath = properties.getProperty("filepath");
		// Both properties must be set; the filepath value is stored as given, replacing any
		// home-joined path that install or revert built earlier.
		if(configFile != null && configPath != null)
		{
			fileName = configFile;
			nmsConfHome = configPath;
		}
		if(mode == GUI_MODE)
		{
			init(home);
			showWizard();
		}//Not GUI Mode
		else
		{
			// Command-mode layout: args[0] is the home, args[1] is UPDATE or REVERT, then
			// name/value pairs from index 2.
			if(args.length >= 2)
			{
				String selectedOption = args[1];
				if( !(selectedOption.trim().equals("REVERT")) && !(selectedOption.trim().equals("UPDATE")))
				{
					showUsageAndExit();
				}
				if(selectedOption.trim().equals("REVERT"))
				{
					if(args.length == 2)
					{
						System.out.println(" Please Enter a valid version to REVERT");
						showUsageAndExit();
					}
					else
					{
						String version = args[2];
						init(home);
						revertChanges(version);
					}
				}
				else if(selectedOption.trim().equals("UPDATE"))
				{
					if(args.length == 3)
					{
						showUsageAndExit();
					}
					else if(args.length == 5)
					{
						showUsageAndExit();
					}
					else
					{		
						String args1[] = {"JAVAHOME","FILENAME","FILEPATH"};
						Vector optionNames = new Vector();
						Vector optionValues = new Vector();
						// With pairs after two fixed arguments, a valid length is even; for
						// example {home, UPDATE, FILENAME, x.xml} has length 4 and yields the
						// names [FILENAME] and the values [x.xml].
						if(args.length%2 != 0)
						{
							showUsageAndExit();
							return;
						}
						for(int count=2;count<args.length-1;count+=2)
						{
							optionNames.addElement(args[count]);
							optionValues.addElement(args[count+1]);
						}	
						// A value equal to an option keyword means a name was given without its
						// value, as in "JAVAHOME FILENAME x.xml", so usage is shown.
						for(int count1 = 0;count1<args1.length;count1++)
						{ 					
							if(optionValues.contains(args1[count1]))
							{ 						
								showUsageAndExit();
								return;
							}	
						}
						String javaHome = null;
						for(int count2=0;count2<optionNames.size();count2++)
						{
							if(optionNames.elementAt(count2).equals("JAVAHOME"))
							{
								javaHome = (String)optionValues.elementAt(count2);
								boolean validJavaHome=true;
								// An invalid JAVAHOME stops the whole run before any other option
								// is applied or any update is made.
								if(!validateJavaHome(javaHome))
								{
									System.out.println(" Please Specify a Valid JAVA HOME Eg. c:\\jdk1.3");
									System.out.println("Usage : ConfigurationUpdater UPDATE [JAVAHOME <JAVAHOME>] [FILENAME <FILENAME>] [FILEPATH <FILEPATH>]");
									return;
								}
								System.setProperty("JAVAHOME",javaHome);
							}	
							else if(optionNames.elementAt(count2).equals("FILENAME"))
							{
								setFileName((String)optionValues.elementAt(count2));
							}
							else if(optionNames.elementAt(count2).equals("FILEPATH"))
							{
								try
								{  
									String tempFilePath = (String)optionValues.elementAt(count2); 
									File dir = new File(tempFilePath); 
									// The path is made canonical before being stored; if that
									// throws, the error is printed and the previous conf path is
									// kept.
									String fullTempPath = dir.getCanonicalPath(); 
							        setFilePath(fullTempPath);
								}
								catch(Exception ex)
								{
									System.err.println(ex.getMessage());
								} 
							}
						}
						// The user is prompted for a JDK only when no JAVAHOME came from the
						// options or an earlier system property.
						if(System.getProperty("JAVAHOME") == null || System.getProperty("JAVAHOME").trim().equals(""))
						{
							getInputForCompileJSP();
						}
						String spVersion=System.getProperty("SP_VERSION");
						// init runs after the options are applied, so a manager first created here
						// uses the chosen file name and path.
						init(home);
						updateChanges();
					}
				}
			}
			else
			{
				showUsageAndExit();
			}
		}
	}

	/** * main method
	 * Syntax :
	 *	java UpdateConfChanges <nmsHome> UPDATE/REVERT
	 * @param args  arguments
	 */
	public static void main(String args[])
	{
		int mode = GUI_MODE;  //GUI_MODE by default
		Properties properties = new Properties();
		if(args.length == 0)
		{
			showUsageAndExit();
			return;
		}
		// Any second argument other than UPDATE or REVERT leaves GUI mode, where only the
		// -filename and -filepath flags are read.
		if(args.length > 1 && (args[1].equals("UPDATE") || args[1].equals("REVERT")) ) //no i18n
		{
			mode = COMMAND_MODE;
		}
		if(mode == GUI_MODE)
		{ 

			try
			{
				for(int count=0;count<args.length;count++)
				{
					if(args[count].equals("-filename"))
					{
						// Each flag consumes the next argument; a trailing flag with no value
						// throws, and that exception is caught below and only its message printed.
						properties.put("filename",args[++count]);
					}
					else if(args[count].equals("-filepath"))
					{
						File dir = new File(args[++count]); 
						String fullPath = dir.getCanonicalPath(); 
						properties.put("filepath",fullPath);
					}
				}				
			}
			catch(Exception ex)
			{
				System.err.println(ex.getMessage());
			} 
		}		
		checkReadWritePermission(args[0]);	
		// The no-argument constructor does not call init, so the manager is first built inside
		// runProcess after the options are set.
		UpdateConfChanges updateConfChanges = UpdateConfChanges.getInstance();		
		// The update manager's home is set to the working directory before it is asked for the
		// current service pack version, which becomes SP_VERSION when known.
		UpdateManagerUtil.setHomeDirectory(System.getProperty("user.dir"));
		String servicePackVersion = UpdateManager.getCurrentServicePackVersion(); 
		if(servicePackVersion != null)
		{
			System.setProperty("SP_VERSION",servicePackVersion);
		}
		updateConfChanges.runProcess(mode,args,properties);
	}
}
