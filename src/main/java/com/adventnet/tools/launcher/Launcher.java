/*
 * Builds a desktop launcher for a set of configured applications. The launcher_conf.txt XML in the
 * configuration directory supplies the parallel per-application arrays, and from them the code
 * builds icon labels, optional sub-launcher card pages, a description pane, an output area, menus,
 * a toolbar and a separate toolbar view. Running an entry starts a worker thread (run). That
 * thread either builds a java command line from Settings and the entry's class, classpath and
 * customiser value and execs it through ProcessOutput, or opens the entry's class string as a URL
 * in a browser. Saved state lives in launcher.config as Properties: the constructor creates the
 * file on first start, readConfig loads it, and writeConfig stores it from exitHandler. The shared
 * field index names the current entry and is read by run on the worker thread. The order matters:
 * initVariables must fill the arrays before labels are built, and readConfig(true) needs settings
 * and view to exist.
 */
package com.adventnet.tools.launcher;

import com.adventnet.tools.prevalent.Wield;
import com.adventnet.tools.update.installer.UpdateManagerInterface;
import com.adventnet.tools.utils.ToolsUtils;
import com.sun.jimi.core.component.JimiCanvas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The main class, provides a GUI for selecting java applications and GUI components.
 * A new icon can be added without modifying the source code by adding the icon details to launcher_conf.txt
 * and customizing the launcher.
 */
public class Launcher extends JFrame   implements MouseListener , ActionListener , FocusListener , KeyListener ,  Runnable {
	/**
	 * icons, classes, classPath, appNames, displayNames, descriptions, terminationText,
	 * appToolTip, customiserInterface and terminationInterface are parallel arrays created when
	 * the AppList property is parsed; slot i in each belongs to the i-th AppList name and to
	 * labels[i].
	 */
	private ImageIcon[] icons = null;
	public IconLabel[] labels = null;
	private String[] classes = null;
	private String[] classPath = null;
	private String[] appNames = null;
	private String[] displayNames= null;
	private String javaDir = System.getProperty("java.home");
	private String options;
	private String title;
	private String[]  descriptions = null;
	/**
	 * Modification time of launcher_conf.txt recorded by readConfig; invokeClass re-parses the XML
	 * when the file on disk is newer than this.
	 */
	public long lastModifiedlauncher;
	private String[] terminationText = null;
	private String[] toolBarImageList = null;
	private String  helpFile = "help/index.html";
	/**
	 * True only when ExitDialogPresent is "true"; it makes confirm ask before quitting even when
	 * no application is running.
	 */
	private boolean exit=false;
	private String defaultJavaClassPath ;
	private String howToDir, tutorialDir;
	private String[] appJavaOptions = null;
	private JEditorPane  editorPane =null;
	/**
	 * Written by setText and read later by the Runnable it queues on the event thread, so when two
	 * updates are queued both show the text of the last call.
	 */
	private String dispString =""; 
	private JToolBar generalToolBar;
	private Settings settings;
	private ProcessOutput out = null;
	/**
	 * index is the position of the current entry, set by the mouse, focus, key and action handlers
	 * and by invokeClass, and read by run, the popup menu and the Log and Settings actions.
	 * xmlindex is the slot being filled while the XML is parsed.
	 */
	private int index = 0,xmlindex=0;
	/**
	 * For a sub-launcher at position i, the number of applications listed inside its sub_launcher
	 * element; those applications occupy the positions right after i in labels.
	 */
	private int[] numberOfsubLaunchericons;
	/**
	 * Back labels of every sub-launcher page; they are not in labels, so focus handling and
	 * repaintAllLabels reach them through this vector.
	 */
	private Vector backIconVector = new Vector();
	private Color selectedColor = new Color(80);
	private JLabel selectedLabel = null;
	private String ps=System.getProperty("path.separator");
	private ToolBarView view = null;
	/**
	 * Default frame size, replaced by FrameWidth and FrameHeight from the XML and then by Height
	 * and Width from launcher.config.
	 */
	private int height = 420;
	private int width = 570; 
	private int x ,y ;
	private String viewStr = "NORMAL_VIEW";
	private JPopupMenu popup_menu = null;
	private ImageIcon imageFileName = null;
	private ImageIcon aboutImage = null;
	private ImageIcon settingsImage = null; 
	private ImageIcon settingsAppImage = null;
	private String  aboutImagePath;
	private String aboutMesg = null;	
	private LauncherInterface[] customiserInterface = null;
	private ProcessTermination[] terminationInterface = null;
	private String[]  userPopupMenuItem = null;
	private String[] customiserValues = null;
	/**
	 * One entry per application holding the "<name>-Settings" value from launcher.config, or ""
	 * when absent; run appends it directly after the application's own classpath.
	 */
	private Vector userAppClassPath;
	private String browserPath;
	private ImageIcon[] toolBarImages; 
	private Image frameImage;
	private boolean isHowTo = true;
	private boolean isTutorial = true;
	/**
	 * Parallel vectors of application names and command strings; when the current entry's name is
	 * in the first vector, run execs the matching string instead of building a java command.
	 */
	private Vector appNamesOfShellScript = new Vector();
	private Vector shellScripts = new Vector();
	private boolean isBrowserPath = true;
	private boolean javaHomeEnabled = false;
	private boolean jdkPathEnabled = false;

	private UpdateManagerInterface umInterface;
    public  LoggingInfo log;

	private int errorAreaSize;
	private String dividerLocation;
    static Class launcherClass;
     private LoggingModel logInformation;
     /**
      * One type string per AppList name, "" until an AppType key sets it; the code distinguishes
      * "java", "sublauncher" and "browser".
      */
     private Vector appType = new Vector();
     private String configFilePath = ".";
	// for about window
	private JWindow aboutWindow=null;
	/**
	 * Static panel placed at the frame's south edge to hold the evaluation-days label.
	 */
	public static JPanel labelPanel = new JPanel();	
	JButton aboutButton=null;
	private JPanel subLauncherPanel = null;
	private String subLauncherBackImage = null;
	private int toolBarWidth = 400;
	private int toolBarHeight = 110;
   
    private int appColumnNumber = 2;  // default 2
    private String[] appToolTip = null;
	private String supportURL = null;

	long expdate = 0;
	private JLabel expiryLabel = null;

	boolean internationalizeBoolean;
	static String language = "en";
	static String country = "US";

    Wield nms2Policy = null;
    static Class updateManagerInterfaceClass;
	String i18NFileName = null;
	String i18NFilePath = null;

	long lastModified;

	/**
	 * Passing "-c <dir>" reads both configuration files from <dir> instead of the working
	 * directory; "-c" must be followed by a directory argument.
	 */
	public Launcher(String[] arg) {
        if ( arg.length != 0  && arg[0].equals("-c") ){
            configFilePath = arg[1];
        }
        // Must run first: it fills every per-application array, the title, the locale fields and
        // customiserInterface, which is used right below to size customiserValues, so the XML
        // needs an AppList property.
        initVariables();
		if ( internationalizeBoolean ){
			Launcher.internationalize(new Locale(language,country));
		}
		customiserValues = new String[customiserInterface.length];

		setIconImage(frameImage);
	
		setTitle(ToolsUtils.getString(title));

		//For Nms2
		nms2Policy = Wield.getInstance();
		
		// The Wield instance gets the locale and bundle settings from the XML, then validateInvoke
		// is called with the localized title; when isBare() then returns false the process exits
		// with status 0 before any window is shown.
		nms2Policy.setLocale(language, country);
		nms2Policy.setBundleName(i18NFileName);	 // for setting the locale for Wield class
		nms2Policy.setSearchPath(i18NFilePath);
		
		nms2Policy.validateInvoke(this.getTitle());
		if (!nms2Policy.isBare()){
			System.exit(0);
		 }
	
		// The LoggingModel is created before ProcessOutput and Settings because both receive it
		// and share its per-application logging settings.
		logInformation = new LoggingModel(this);
   	 //Display area for error and output text
		out = new ProcessOutput(this , logInformation);

		setAboutMessage(aboutMesg);
		setAboutImage(aboutImage);	
	
	// The launcher's own classpath; readConfig puts it in front of the user classpath, and
	// writeConfig strips it off again by its length.
	defaultJavaClassPath = System.getProperty("java.class.path");

	
	//create the launcher.config when it does not exist yet
	try{
		// On first start an empty launcher.config is created and loaded, then seeded and saved.
		// Each customiser's properties go under the application name with spaces replaced by
		// underscores. Each java application gets logging defaults: for display name "My App" the
		// keys are My_App_Logfilename=My_App, My_App_Logfilesize=256 and
		// My_App_Loggingenabled=true.
		File file = new File(configFilePath+File.separator+"launcher.config");
						
		if(!file.exists()){
		  	FileWriter writeInFile = new FileWriter(file);
     		writeInFile.write("");
				
			Properties properties = new Properties();
			try{
				FileInputStream in1 =new FileInputStream(configFilePath+File.separator+"launcher.config");
				properties.load(in1);

				in1.close();
			}catch(Exception e){
				System.out.println("exception while reading the launcher.config for first time");
			}

					int l=customiserInterface.length;
										
					for(int i=0;i<l;i++){

					   //getting the Properties of the customiser
					   if(customiserInterface[i] != null){
						   customiserValues[i] =customiserInterface[i].getProperties();
						   // Stored under the underscored application name, the same key
						   // readConfig reads back into customiserValues.
						   properties.put(getName(appNames[i]),customiserValues[i]);
					    }
						}
					for(int i=0 ;i<appNames.length;i++){

						//updating the global properties of logging
						if(((String)appType.elementAt(i)).equalsIgnoreCase("java")){
							 String name = getName(displayNames[i]);
							 logInformation.setLogFileName(i,name);
							 logInformation.setLogFileSize(i,256);
							 logInformation.setAppLoggingEnabled(i,true);

							properties.put(name+"_Logfilename",name);
							properties.put(name+"_Logfilesize",(new Integer(256)).toString());
							properties.put(name+"_Loggingenabled",(new Boolean(true)).toString());
						}
					}

				try{
					FileOutputStream out11 = new FileOutputStream(configFilePath+File.separator+"launcher.config");
					properties.save(out11,"Launcher configurations please do not delete or modify this file");
					out11.close();
				}catch (Exception e){
					System.out.println("exception while writing to the launcher.config from settings.class");
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}

		 // Settings is built after logInformation because it takes the same LoggingModel.
		 settings = new Settings(this,logInformation);

		//creating the labels
		int iconTotal = icons.length;
		// One IconLabel per configured icon, showing the localized display name. The English name
		// is kept separately because runCommand registers processes under it. Icons are scaled to
		// 32 pixels by reSizeImageIcon.
		labels = new IconLabel[iconTotal];
		descriptions = descriptions;
		terminationText = terminationText;
		 for(int i=0;i<iconTotal;i++)
		 {
			 labels[i]= new IconLabel(ToolsUtils.getString(displayNames[i]));
             labels[i].setEnglishText(displayNames[i]);
             labels[i].setToolTipText(ToolsUtils.getString(appToolTip[i]));
			 labels[i].setIcon(reSizeImageIcon(icons[i]));
			 labels[i].addMouseListener(this);
			 //added for keyboard event
			 labels[i].addKeyListener(this);
			 labels[i].addFocusListener(this);
		 }
		  // On a focused sub-launcher label, Alt+E fires actionPerformed with the label as source,
		  // which opens that sub-launcher's card.
		  for(int i=0;i<iconTotal;i++)
		  {
			  if(((String)appType.elementAt(i)).equals("sublauncher"))
			  {
			  	labels[i].registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK, true), JComponent.WHEN_FOCUSED);
			  }
		  }
			  	
		// The split pane puts the launcher panel on top and the process output below. An empty
		// DividerLocationSize keeps the split pane's own divider position; any other value must be
		// an integer, and the property must be present in the XML.
		JSplitPane  s = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		 s.setLeftComponent(addButtons());
		 if(dividerLocation.equals(""))
		 {
			int i=s.getDividerLocation();
			s.setDividerLocation(i);
		 }
		 else
		 {
			int i=new Integer(dividerLocation).intValue();
			s.setDividerLocation(i);
		 }
		s.setRightComponent(out);
		

		//code for Image Icons in general toolBar
		if (toolBarImages == null){
			int size = toolBarImageList.length;
			ImageIcon[] icons = new ImageIcon[size];
			for(int i=0;i<size;i++){
				if(i == 6){
					icons[i-1] = reSizeImageIcon(getImageIcon(toolBarImageList[i]));
				}else if(i == 5){
					icons[i+1] = reSizeImageIcon(getImageIcon(toolBarImageList[i]));
				}else{
					icons[i] = reSizeImageIcon(getImageIcon(toolBarImageList[i]));
				}
			}
			view = new ToolBarView(this,icons); 
		}else{
 			view = new ToolBarView(this,toolBarImages);
		}
		view.setTitle( ToolsUtils.getString(title));
		generalToolBar = new JToolBar();

	    addGeneralToolBarButtons(generalToolBar);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(generalToolBar,BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(s,BorderLayout.CENTER);

		// When no REGKEY_DATA file exists in the working directory and the user type is neither
		// "R" nor "RT", an evaluation label is added. For example, 3 remaining days gives a red
		// "valid for 3 day(s)", 30 days gives black text, and 0 days gives the last-day text in
		// red.
		File f = new File("REGKEY_DATA");
		if( !f.exists()){
			 String userType = nms2Policy.getUserType();
			//for displaying the evaluation expiry date
			if(userType.equals("R") || userType.equals("RT")){
				//For Registered User
			}else{
				long days  = nms2Policy.getEvaluationDays();
				if( days != 0 ){
					expiryLabel = new JLabel(ToolsUtils.getString("This evaluation copy will be valid for")+" "+days+" "+ToolsUtils.getString("day(s)"));
				}else{
					expiryLabel = new JLabel(ToolsUtils.getString("Today is the last day for evaluation"));
				}
				if(days < 10 ){
					expiryLabel.setForeground(Color.red);
				}else{
					expiryLabel.setForeground(Color.black);
				}
				expiryLabel.setFont(ToolsUtils.getFont());
				labelPanel.add(expiryLabel);
				getContentPane().add(labelPanel,BorderLayout.SOUTH);
			}
		}
		// Closing the frame does nothing by itself; the launcherWindow listener added below runs
		// the same confirm and exitHandler path as the Exit menu.
		setJMenuBar(createMenuBar());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	
		//read the saved configuration
		readConfig(true);
		
		settings.setCustomiserValues(customiserValues);
		// Size and centering are applied again after readConfig, so the frame is centred from the
		// final width and height.
		setSize(new Dimension(width,height));
		Launcher.centerAbsolute(this);		
		
		// The log browser window is filled with the current contents of the logs directory and
		// centred like the frame.
		log = new LoggingInfo(this);
		log.upDateList(getLogFiles());
		log.setSize(new Dimension(400,500));
		Launcher.centerAbsolute(log);

		addWindowListener(new launcherWindow(this));
		validate();
	}

	// will be called when an action is done on a particular label
	// like for JButtons and menu items, events where buttons are pressed
	public void actionPerformed(ActionEvent e) {
		// Labels send events here from mouseClicked (a double click) and from the Alt+E keyboard
		// action. The Back text is checked before the application type because a Back label is not
		// in labels and getIndexFor returns -1 for it.
		if( e.getSource() instanceof JLabel) {
			JLabel l= (JLabel)e.getSource();
			index = getIndexFor(l);
			if( l.getText().equals(ToolsUtils.getString("Back")))
			{
				 ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,"main");
				 subLauncherPanel.requestFocus();
			}
			else if(((String)appType.elementAt(index)).equals("sublauncher"))
			{
				 ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,appNames[index]);
				 subLauncherPanel.requestFocus();
			}
			else
			{
			    labels[index].setSelectedColor(Color.lightGray);
				invokeClass(index);
			}
			return;
		}

		// Collects files in logs/ whose names start with the current application name with spaces
		// turned into underscores. For "My App" both My_App.log and My_App3.log match, and all of
		// them are passed to the log viewer; when none match, an error dialog appears.
		if ( e.getActionCommand().equals("Log") ) {
			String name = getName(appNames[index]);
			String path = "logs"+File.separator;
			String s[] = new File(path).list();
			Vector v = null;
			for(int i=0;s != null && i<s.length;i++){
				if(s[i].startsWith(name)){
					if(v == null){
						v = new Vector();
					}
					v.addElement(s[i]);
				}
			}
			if(v != null){
				int size = v.size();
				File[] file = new File[size];
				for(int i=0;i<size;i++){
					String fileName = "logs"+File.separator+(String)v.elementAt(i) ;
					file[i] = new File(fileName);
				}
					log.viewLogMessage(file);
				}else{
					JOptionPane.showMessageDialog(this,ToolsUtils.getString("There is no Log File for the ") + name,ToolsUtils.getString("Error Dialog"),JOptionPane.ERROR_MESSAGE);
					return;
				}
				return;
			}			
			

		if (e.getSource() instanceof AbstractButton)
		{

			// Each look-and-feel branch first switches UIManager and refreshes this frame, every
			// non-null customiser component, Settings, the toolbar view and the log window. It
			// then stores the class name in Settings, so writeConfig saves it and run passes it to
			// launched applications as -Dswing.defaultlaf; any exception is ignored.
			if( e.getActionCommand().equals("Motif") )
			{
				try
				{
					// set the motif look and feel
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
					// update component trees
					SwingUtilities.updateComponentTreeUI(this); 
					if (customiserInterface != null)
							{
							    int length = customiserInterface.length;
								if(length > 0)
								{
									for(int i=0;i<length;i++)
									{
										if (customiserInterface[i] != null)
											SwingUtilities.updateComponentTreeUI(customiserInterface[i]);
									}
								}
							}

					settings.updateComponentTreeUI("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
					SwingUtilities.updateComponentTreeUI(settings);
					SwingUtilities.updateComponentTreeUI(view);
                    SwingUtilities.updateComponentTreeUI(log);
				
					
					settings.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
					
				}
				catch (Exception ex)
				{
				// On exception  we do nothing
				}
			}
			else if ( e.getActionCommand().equals("Metal"))
			{
				try
				{
					// set the metal look and feel
					UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
				
					// update  component trees
					SwingUtilities.updateComponentTreeUI(this);
										

					if (customiserInterface != null)
							{
							    int length = customiserInterface.length;
								if(length > 0)
								{
									for(int i=0;i<length;i++)
									{
										if (customiserInterface[i] != null)
											SwingUtilities.updateComponentTreeUI(customiserInterface[i]);
									}
								}
							}

					settings.updateComponentTreeUI("javax.swing.plaf.metal.MetalLookAndFeel");
					SwingUtilities.updateComponentTreeUI(settings);
					SwingUtilities.updateComponentTreeUI(view);
                    SwingUtilities.updateComponentTreeUI(log);

					settings.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
				}
				catch (Exception ex)
				{
				// On exception  we do nothing
				}
			}
			else if ( e.getActionCommand().equals("Default"))
			{
				try
				{
					// set the default look and feel
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
									
					// update  component trees
					SwingUtilities.updateComponentTreeUI(this);

					if (customiserInterface != null)
							{
							    int length = customiserInterface.length;
								if(length > 0)
								{
									for(int i=0;i<length;i++)
									{
										if (customiserInterface[i] != null)
											SwingUtilities.updateComponentTreeUI(customiserInterface[i]);
									}
								}
							}

					settings.updateComponentTreeUI(
					              UIManager.getSystemLookAndFeelClassName());
					SwingUtilities.updateComponentTreeUI(settings);
					SwingUtilities.updateComponentTreeUI(view);
                    SwingUtilities.updateComponentTreeUI(log);
                    
					settings.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				catch (Exception ex)
				{
				// On exception  we do nothing
				}
			}

			if ( e.getActionCommand().equals("Run"))
			{
				// index is -1 when the last pressed or focused label was not a registered
				// application label, so Run then does nothing apart from refreshing the log list.
				if(index != -1)  // added to work with the popup menu
				{
					if(((String)appType.elementAt(index)).equals("sublauncher")){
				 		 ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,appNames[index]);
						 subLauncherPanel.requestFocus();
				 	}else{
						invokeClass(index);
					}
						
			}
				log.upDateList(getLogFiles());
			}
			else if ( e.getActionCommand().equals("Settings"))
			{
				// readConfig(false) reloads launcher.config without touching frame geometry or
				// visibility. For a browser-type entry with no browser path set, isBrowserPath
				// stays false while the settings dialog is shown and is reset to true after
				// showSettingsDialog returns; Settings can read it through getIsBrowserPath.
				readConfig(false);
				settings.setCustomiserValues(customiserValues);
			
				int i =  getIndexOfSelectedLabel();
				if( i<0 ){
					return;
				}
				if(((getApplicationType(i)).equals("browser")) && (settings.getBrowserPath().equals("")))
			{
				isBrowserPath = false;
			}
								
				showSettingsDialog(i);
				this.repaint();

			   isBrowserPath = true;
			}
			else if (e.getActionCommand().equals("Update Manager"))
			{
				// The update manager only opens when ProcessOutput reports no application still
				// running; otherwise the user is told to terminate them first.
				String[] execAppName = out.getExecutingAppNames();
				if ((execAppName == null) || (execAppName.length == 0))
				{
					if (umInterface !=null)
						umInterface.setVisible(true);
					else
					{
						System.err.println("Unable to invoke UpdateManager ");
					}

				}
				else
				{
					 String msg1 = ToolsUtils.getString("Application(s) are still running");
					 String msg2 = ToolsUtils.getString("Terminate application(s) to invoke Update Manager");
					 String[] array = { msg1 , msg2 };
					 JOptionPane.showMessageDialog(this,array , ToolsUtils.getString("Information"),JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else if ( e.getActionCommand().equals("Logs"))
			{
				// A new LauncherClosure listener is added to the log window on every use of this
				// command.
				log.addWindowListener(new LauncherClosure(this));
				log.upDateList(getLogFiles());
				log.setVisible(true);
			}
			else if ( e.getActionCommand().equals("Exit"))
			{
				 if( confirm() ) {
					 exitHandler();
				 }
			}
			else if(e.getActionCommand().equals("ToolBar View"))
			{
				// Only the toolbar view stays visible; writeConfig then saves View as
				// TOOLBAR_VIEW, because the frame is not visible.
				setVisible(false);
				view.setVisible(true);
			}
			 else if ( e.getActionCommand().equals("How to"))
			{
				displayURL(howToDir);
			}
			else if ( e.getActionCommand().equals("Tutorials"))
			{
				displayURL(tutorialDir);
			}
			else if  ( e.getActionCommand().equals("Developer Support"))
			{
				displayURL(supportURL);
			}
			else if (e.getActionCommand().equals("Logs")){
				return;
			}
			else if (e.getActionCommand().equals("Help"))
			{
				// With no browser path set, isBrowserPath is false only while help() runs and is
				// set back to true afterwards.
				if(settings.getBrowserPath().equals(""))
				{
					isBrowserPath = false;
				}
				help();
			   isBrowserPath = true;


			}
			else if ( e.getActionCommand().equals("Open"))
			{
				// Open comes from the sub-launcher popup and shows the card registered under that
				// sub-launcher's application name.
				if(((String)appType.elementAt(index)).equals("sublauncher"))
				   {
				   		 ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,appNames[index]);
				   }
			}

			else if ( e.getActionCommand().equals("About") )
			{
				showAboutDialog();
				
			}
			else if ( e.getActionCommand().equals("AboutOk") )
			{
				// The window and its button are discarded and both fields cleared, so
				// showAboutDialog builds a fresh window next time.
				aboutWindow.setVisible(false );
				aboutWindow.dispose();
				aboutWindow = null;
				aboutButton = null;
			}
			else if ( e.getActionCommand().equals("Register") ){
				// User type "RT" produces no response. A registered user whose expiry date is
				// "never", or any user when REGKEY_DATA exists, gets an information message.
				// Everyone else gets the registration screen in the current look and feel.
				String userType = nms2Policy.getUserType();
				String expiryDate = nms2Policy.getEvaluationExpiryDate();
				String date = "";
				if( expiryDate != null ){
					date = expiryDate;
				}
				File f = new File("REGKEY_DATA");
				if( userType.equals("RT")){
				}else if( (date.equals("never") && userType.equals("R")) || f.exists()) {
					JOptionPane.showMessageDialog(this, ToolsUtils.getString("You are a Registered user"), ToolsUtils.getString("License Information"), JOptionPane.INFORMATION_MESSAGE);
				}else{
					nms2Policy.showRegistrationScreen(UIManager.getLookAndFeel());
				}
			}
			
			//buttons whose action command is the label text
			else if(e.getSource() instanceof JButton)
			{
				// Any other button is matched by its action command against the labels' visible,
				// localized text, and that entry is launched.
				invokeClass(getIndexFromLabel(e.getActionCommand()));
			}
		}
	}//endActionEvent
	
	/**
	 * Returns the top half of the frame. The left side holds the logo and an HTML description
	 * pane. The right side holds a CardLayout panel whose "main" card is a grid of label cells,
	 * plus one card per sub-launcher named after its application name.
	 */
	public JPanel addButtons() {
		JPanel menupanel,logpanel1;
		menupanel = new JPanel(false);
		menupanel.setLayout(new GridLayout(0,appColumnNumber,20,20));
		
		subLauncherPanel = new JPanel();
		subLauncherPanel.setLayout(new CardLayout());
		subLauncherPanel.add("main",menupanel);
		subLauncherPanel.setBackground(Color.white);

		
		JLabel launcherLogo = new JLabel();  //For the label image  

		launcherLogo.setIcon(imageFileName);
					
		/* panel holding the logo and the description */
		logpanel1=new JPanel(false);
		logpanel1.setBackground(Color.white);
		logpanel1.setLayout(new BorderLayout());

		/* panel to hold the logo and the description */
		JPanel logdecriptionpanel = new JPanel(false);
	
		logdecriptionpanel.setLayout(new BorderLayout());
		logdecriptionpanel.setBackground(Color.white);

		//adding the logo to this panel
		logdecriptionpanel.add("North",launcherLogo);

		//adding the description pane to the panel with a scrollpane added to it.
		editorPane = new JEditorPane("text/html" , "<html>select an item to view its description</html>");
		editorPane.setFont(ToolsUtils.getFont());
		editorPane.setBackground(Color.white);
		editorPane.setEditable(false);
		editorPane.setEnabled(false);
		editorPane.setDisabledTextColor(Color.black);
       		
		JComponent ss = new JScrollPane(editorPane);
		ss.setBorder(new EmptyBorder(0,0,0,0));
		logdecriptionpanel.add("Center",ss);

				 launcherLogo.setOpaque(false);

		//Setting the BackGround to menupanel..
		menupanel.setBackground(Color.white);

		//Adding labels to the menu panel
		for (int i=0;i<labels.length;i++) {
			labels[i].setVerticalTextPosition(JLabel.BOTTOM);
			labels[i].setHorizontalTextPosition(JLabel.CENTER);
			labels[i].setBackground(Color.white);
			labels[i].setIconTextGap(5);
			labels[i].setFont(ToolsUtils.getFont());
			JPanel jp = new JPanel();
			jp.setBackground(Color.white);
			jp.add(labels[i]);
			menupanel.add(jp);
			
			// A sub-launcher's applications must follow it directly in AppList order. With labels
			// A, S, B, C, D and a count of 2 for S, the main grid gets A, S and D, while card "S"
			// gets a Back label, B and C. The inner loop advances i past B and C, and the i-1 step
			// undoes the outer loop's extra increment.
			if(((String)appType.elementAt(i)).equals("sublauncher")){
				JPanel panel = new JPanel();
				panel.setLayout(new GridLayout(0,appColumnNumber,20,20));
				panel.setBackground(Color.white);
				
				int count = i + numberOfsubLaunchericons[i];
				String name = appNames[i];
				descriptions = descriptions;
				IconLabel back= new IconLabel(ToolsUtils.getString("Back"));
				back.setToolTipText(ToolsUtils.getString("Back"));		
				back.setIcon(getImageIcon(subLauncherBackImage));
				back.addMouseListener(this);
				back.addKeyListener(this);
				back.addFocusListener(this);
				back.setVerticalTextPosition(JLabel.BOTTOM);
				back.setHorizontalTextPosition(JLabel.CENTER);
				back.setBackground(Color.white);
				back.setIconTextGap(5);
				back.setFont(ToolsUtils.getFont());
				jp = new JPanel();
				jp.setBackground(Color.white);
				jp.add(back);
				backIconVector.addElement(back);
				panel.add(jp);
				//the applications of the sub launcher follow it in the labels array
				for(++i;i<(count+1);i++){
					labels[i].setVerticalTextPosition(JLabel.BOTTOM);
					labels[i].setHorizontalTextPosition(JLabel.CENTER);
					labels[i].setToolTipText(ToolsUtils.getString(appToolTip[i]));
					labels[i].setBackground(Color.white);
					labels[i].setIconTextGap(5);
					labels[i].setFont(ToolsUtils.getFont());
					jp = new JPanel();
					jp.setBackground(Color.white);
					jp.add(labels[i]);
					panel.add(jp);			
				}
				subLauncherPanel.add(name,panel);
				i = i-1;
			}
		}//endFor
		logdecriptionpanel.setPreferredSize(new Dimension(225,175));
		ss = new JScrollPane(subLauncherPanel);
		ss.setBorder(new EmptyBorder(0,0,0,0));
		logpanel1.add("West",logdecriptionpanel);
		logpanel1.add("Center",ss);
		// Selects the first label so the description pane starts with its text.
		enableLabelAt(0);
		return(logpanel1);
	}//end addComponent

	/**
	 * Adds six 35-pixel buttons with 16-pixel icons for Settings, Update Manager, Developer
	 * Support, Logs, Help and Exit, using toolBarImageList[1] to [6]. Entry 0 is not used here.
	 * Without ToolBarViewImages the Help and Exit images are swapped in the same way as in the
	 * toolbar view. view must already exist because it is added as a mouse listener. Any
	 * exception, such as a missing image, stops adding buttons without a message.
	 */
	private void addGeneralToolBarButtons(JToolBar tb)
	{
			try
		  	{
				 JToolBar buttons= new JToolBar();
				 buttons.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

           		String[]  toolTipText = {ToolsUtils.getString("Settings") , ToolsUtils.getString("Update Manager") ,ToolsUtils.getString("Developer Support"),ToolsUtils.getString("Logs"), ToolsUtils.getString("Help"), ToolsUtils.getString("Exit")};
				String[]	  actionText  = { "Settings", "Update Manager" , "Developer Support", "Logs", "Help", "Exit"};
				for(int i=1;i<7;i++)
				{
					JButton button= new JButton();
					button.setPreferredSize(new Dimension(35,35));
					button.setMinimumSize(new Dimension(35,35));
					button.setMaximumSize(new Dimension(35,35));
					
					if(toolBarImages == null){
						if (i== 5){
                        button.setIcon(new ImageIcon( (getImageIcon(toolBarImageList[i+1])).getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT) ));
						}else if(i==6){
							button.setIcon(new ImageIcon( (getImageIcon(toolBarImageList[i-1])).getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT) ));
						}else{
							button.setIcon(new ImageIcon( (getImageIcon(toolBarImageList[i])).getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT) ));
						}
					}else{
						 button.setIcon(new ImageIcon((getImageIcon(toolBarImageList[i])).getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT) ));
					}
					button.setActionCommand(actionText[i-1]);
					button.setToolTipText(ToolsUtils.getString(toolTipText[i-1]) );
					button.addActionListener(this);
  					button.addMouseListener(view);
					button.setBorderPainted(false);
					buttons.add( button );
				
				}
				tb.setFloatable(false);			
				tb.add(buttons);
		 	}
		  	catch(Exception ex)
			{

			}
	 }

	

	
	/**
	 * Centres comp on the screen from its current size, clamped at 0. For a 1280x1024 screen and a
	 * 570x420 frame, the location is (640-285, 512-210) = (355, 302).
	 */
	public static void centerAbsolute(Component comp){
		
		Point p;
		Dimension d;

		//get the dimensions of the screen 
		d=Toolkit.getDefaultToolkit().getScreenSize();
		//get midpoint by dividing the dimension by two 
		p=new Point(d.width/2,d.height/2);
		p = new Point(p.x - comp.getSize().width/2, p.y- comp.getSize().height/2);
		if (p.x <0 ) p.x = 0;
		if (p.y <0 ) p.y = 0;
		comp.setLocation(p);
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError; used by the lazily filled static
	 * Class fields in getImageIcon and loadUpdateManager.
	 */
	static Class classForName(String name) {
		try{
			return(Class.forName(name));
		}catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


	/**
	 * Returns true without asking when nothing is running and ExitDialogPresent is not set. When
	 * applications are running, it shows a three-line warning and returns true only for Yes.
	 */
	private boolean confirm() {
		String [] applicationNames = out.getExecutingAppNames();
		boolean ret=true;
		if((applicationNames != null) && (applicationNames.length != 0 )){
			String msg1 = ToolsUtils.getString("Application(s) are still running");
			String msg2 = ToolsUtils.getString("This may corrupt some of the files");
			String msg3 = ToolsUtils.getString("Do you want to quit, anyway?");

			String res[] = { msg1 , msg2 , msg3 };

    		int value = JOptionPane.showConfirmDialog(this,res,ToolsUtils.getString("Confirm Exit"), JOptionPane.YES_NO_OPTION);
			if( value == JOptionPane.YES_OPTION ){
				ret = true;
			}else{
				ret = false;
			}
		}
		else if(exit) {
			int value = JOptionPane.showConfirmDialog(this,ToolsUtils.getString("Do you want to quit?"),ToolsUtils.getString("Confirm Exit"), JOptionPane.YES_NO_OPTION);
			if( value == JOptionPane.YES_OPTION ){
				ret = true;
			}else{
				ret = false;
			}
		}
	return ret;
	}

/**
 * Writes the JVM's system properties, in Hashtable toString form, to logs/java.info. It creates
 * logs/ when missing and deletes any older java.info first; write errors are only printed.
 */
public static void createJavaInfoFile(){
        FileWriter writeInfoFile;
        File dir = new File ("logs");
        if (! dir.isDirectory() )
        {
            dir.mkdir();
        }
        File f = new File("logs" + File.separator + "java.info");

        if (f.exists())
        {
            f.delete();
        }

        try {

        writeInfoFile = new FileWriter(f);
        Properties props = System.getProperties();
        writeInfoFile.write(props.toString());
        writeInfoFile.close();
        }
        catch(Exception e)
        {
            System.out.println( ToolsUtils.getString("Error in writing java.info") + e);
        }

}

/**
 * Builds the Options, Edit, View, Look And Feel and Help menus, plus a hidden Log menu. Terminate
 * and the Edit items are handled by ProcessOutput, not this class, so out must exist before this
 * is called. The Java look-and-feel radio item starts selected.
 */
private JMenuBar createMenuBar() {
	JMenuBar menuBar = new JMenuBar();
	JMenu menu = ToolsUtils.createJMenu("Options","O",'O');
	menu.setFont(ToolsUtils.getFont());
    menu.setForeground(Color.black);
	menu.addActionListener(this);
	JMenuItem menuItem = ToolsUtils.createJMenuItem("Run","R",'R');
	menuItem.setActionCommand("Run");
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Starts the Selected Application"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Logs","L",'L');
	menuItem.setActionCommand("Logs");
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("See the Log Message"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Settings","S",'S');
	menuItem.setActionCommand("Settings");
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Opens the Environment Settings"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Update Manager","p",'p');
	menuItem.setActionCommand("Update Manager");
	menuItem.setFont(ToolsUtils.getFont());
		menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Installs and Manages Updates"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);

	menu.addSeparator();
	menuItem = ToolsUtils.createJMenuItem("Terminate","e",'e');
	menuItem.setActionCommand("Terminate");
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Teminates the currently selected Application"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Exit","x",'x');
	menuItem.setActionCommand("Exit");
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Quit the application"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);
	menuBar.add(menu);
	menu = ToolsUtils.createJMenu("Edit","d",'d');
	menu.setFont(ToolsUtils.getFont());
	menu.setForeground(Color.black);

	menuItem = ToolsUtils.createJMenuItem("Cut","t",'t');
	menuItem.setFont(ToolsUtils.getFont());
	menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Cut error and output text"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Copy","C",'C');
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Copy error and output text"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Paste","P",'P');
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Paste error and output text"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);
	menuItem = ToolsUtils.createJMenuItem("Select All","e",'e');
	menuItem.setFont(ToolsUtils.getFont());
    menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Select all the error and output text"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);

	menuItem = ToolsUtils.createJMenuItem("Clear","l",'l');
	menuItem.setFont(ToolsUtils.getFont());
	menuItem.setForeground(Color.black);
	menuItem.setToolTipText( ToolsUtils.getString("Select all the error and output text"));
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK,true));
	menuItem.addActionListener(out);
	menu.add(menuItem);
	menuBar.add(menu);

   menu = ToolsUtils.createJMenu("View","V",'V');
   menu.setFont(ToolsUtils.getFont());
   menu.setForeground(Color.black);
   menuItem = ToolsUtils.createJMenuItem("ToolBar View","T",'T');
   menuItem.setActionCommand("ToolBar View");
   menuItem.setFont(ToolsUtils.getFont());
   menuItem.setForeground(Color.black);
   menuItem.setToolTipText( ToolsUtils.getString("Shows launcher as a ToolBar"));
   menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK,true));
   menuItem.addActionListener(this);
   menu.add(menuItem);
   menuBar.add(menu);

   menu=ToolsUtils.createJMenu("Look And Feel","F",'F');
   menu.setFont(ToolsUtils.getFont());
   menu.setForeground(Color.black);
   JRadioButtonMenuItem rmet = new JRadioButtonMenuItem(ToolsUtils.getString("CDE/Motif"),false);
   rmet.setActionCommand("Motif");
   rmet.setFont(ToolsUtils.getFont());
   rmet.setForeground(Color.black);
   rmet.addActionListener(this);
   JRadioButtonMenuItem rfe = new JRadioButtonMenuItem(ToolsUtils.getString("Native Look And Feel"),false);
   rfe.setActionCommand("Default");
   rfe.setFont(ToolsUtils.getFont());
   rfe.setForeground(Color.black);
   rfe.addActionListener(this);
	JRadioButtonMenuItem rme = new JRadioButtonMenuItem(ToolsUtils.getString("Java Look And Feel"),true);
	rme.setActionCommand("Metal");
	rme.setFont(ToolsUtils.getFont());
    rme.setForeground(Color.black);
	rme.addActionListener(this);
	
		

	ButtonGroup lafgroup=new ButtonGroup();
	lafgroup.add(rme);
	lafgroup.add(rmet);
	lafgroup.add(rfe);
	menu.add(rmet);
	menu.add(rme);
	menu.add(rfe);
   	menuBar.add(menu);
   	menu = ToolsUtils.createJMenu("Help","H",'H');
   	menu.setFont(ToolsUtils.getFont());
   	menu.setForeground(Color.black);
   
   	menuItem = ToolsUtils.createJMenuItem("Help","p",'p');
   	menuItem.setActionCommand("Help");
   	menuItem.setFont(ToolsUtils.getFont());
	menuItem.setForeground(Color.black);
   	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0,true));
   
   	menuItem.setToolTipText(ToolsUtils.getString(title)+" "+"Help");
   	menuItem.addActionListener(this);
   	menu.add(menuItem);
   	// Tutorials appears only when the XML's Tutorials property is not "no".
   	if ( isTutorial ) {
		menuItem = ToolsUtils.createJMenuItem("Tutorials","T",'T');
   		menuItem.setActionCommand("Tutorials");
	    menuItem.setFont(ToolsUtils.getFont());
		menuItem.setForeground(Color.black);
   		menuItem.setToolTipText( ToolsUtils.getString("Tutorials"));
   		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK, true ));
   		menuItem.addActionListener(this);
   		menu.add(menuItem);
   	}
   	menuItem = ToolsUtils.createJMenuItem("Developer Support","u",'u');
  	menuItem.setActionCommand("Developer Support");
  	menuItem.setFont(ToolsUtils.getFont());
  	menuItem.setForeground(Color.black);
  	menuItem.setToolTipText(ToolsUtils.getString("Developer Support"));
   	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK, true ));
   	menuItem.addActionListener(this);
  	menu.add(menuItem);
    //For Registration
	menuItem = ToolsUtils.createJMenuItem("Register","g",'g');
	menuItem.setActionCommand("Register");
	menuItem.setFont(ToolsUtils.getFont());
	menuItem.setForeground(Color.black);
	menuItem.setToolTipText(ToolsUtils.getString("Register as a Permanent User"));

	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK, true ));
	menuItem.addActionListener(this);
	menu.add(menuItem);

	
   	menu.addSeparator();
   	menuItem = ToolsUtils.createJMenuItem("About ","A",'A');
   	menuItem.setFont(ToolsUtils.getFont());
   	menuItem.setForeground(Color.black);
   	menuItem.setToolTipText( ToolsUtils.getString("About") +" "+ ToolsUtils.getString(title) );
   	menuItem.setActionCommand("About");
   	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK,true));
   	menuItem.addActionListener(this); 
   	menu.add(menuItem);
	menuBar.add(menu);

  	menu = ToolsUtils.createJMenu("Log","A",'A');
	menuItem = ToolsUtils.createJMenuItem("Log","L",'L');
	menuItem.setFont(ToolsUtils.getFont());
	menuItem.setActionCommand("Log");
    menuItem.setForeground(Color.black);
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK,true));
	menuItem.addActionListener(this);
	menu.add(menuItem);
	menu.setVisible(false);
	menuBar.add(menu);
 	return menuBar;
}

/**
 * Builds a new popup for the entry at index each time it is shown, relying on mousePressed having
 * set index just before mouseReleased. Application entries get Run, Settings and Log.
 * Sub-launchers get only Open.
 */
private void createPopupMenu(){
MenuItemInterface menuItemInterface = null;

Object obj = null;
if(!((String)appType.elementAt(index)).equalsIgnoreCase("sublauncher")){
		
JMenuItem menuItem = ToolsUtils.createJMenuItem("Run","R",'R');
menuItem.setActionCommand("Run");
menuItem.setFont(ToolsUtils.getFont());
menuItem.setForeground(Color.black);
menuItem.addActionListener(this);
menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK,true));
popup_menu = new JPopupMenu();
popup_menu.add(menuItem);
popup_menu.addSeparator();
menuItem = ToolsUtils.createJMenuItem("Settings","S",'S');
menuItem.setActionCommand("Settings");
menuItem.setFont(ToolsUtils.getFont());
menuItem.setForeground(Color.black);
menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK,true));
menuItem.addActionListener(this);
popup_menu.add(menuItem);

menuItem = ToolsUtils.createJMenuItem("Logs","L",'L');
menuItem.setActionCommand("Logs");
menuItem.setFont(ToolsUtils.getFont());
menuItem.setForeground(Color.black);
menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK,true));
menuItem.addActionListener(this);


menuItem = ToolsUtils.createJMenuItem("Log","L",'L');
menuItem.setActionCommand("Log");
menuItem.setFont(ToolsUtils.getFont());
menuItem.setForeground(Color.black);
menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK,true));
menuItem.addActionListener(this);
popup_menu.add(menuItem);


// Extra items come from the class named by UserPopupMenuItem for this entry, loaded by name.
// getSeparators() must be at least as long as getMenuItems(), and a true value adds a separator
// before the item at that position.
if ((userPopupMenuItem != null) && (userPopupMenuItem[index] != null)){
	try{
	menuItemInterface =(MenuItemInterface) Class.forName(userPopupMenuItem[index]).newInstance();
 	}catch(Exception e){
		e.printStackTrace();
	}
	JMenuItem[] component = menuItemInterface.getMenuItems();
	boolean[] result = menuItemInterface.getSeparators();
	for(int i=0;i<component.length;i++){
		if(result[i] == true){
			popup_menu.addSeparator();
			}
			popup_menu.add(component[i]);
		}
	}

	}else {
		JMenuItem menuItem = ToolsUtils.createJMenuItem("Open","e",'e');
		menuItem.setActionCommand("Open");
		menuItem.setFont(ToolsUtils.getFont());
		menuItem.setForeground(Color.black);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK,true));
		menuItem.addActionListener(this);
		popup_menu = new JPopupMenu();
		popup_menu.add(menuItem);
	}
}

 /**
  * On Windows, the URL is handed to rundll32's FileProtocolHandler. Elsewhere, the code first
  * sends "-remote openURL(...)" to the configured browser or the built-in default command, then
  * falls back to starting the browser with the URL when that command's exit code is not 0. An exec
  * failure hands off to BrowserInvoker with no process, which prompts for a browser path.
  */
 private void displayURL(String url) {
		   //argument url can be either
		   //1. a relative resource file address, example "help/doc/contents.html"
		   //2. a url such as http:// or file://c:/home....
		   String WIN_PATH = "rundll32";
		   String WIN_FLAG = "url.dll,FileProtocolHandler";
		   String NETSCAPE_ID= "netscape";
		   String OPEN_URL_ARG = "-remote openURL";
           boolean windows = isWindowsPlatform();
           String cmd = null;
    
		   try  {
		    if (windows) {
				//convert a file: url to windows format for the file protocol handler
				if(url.startsWith("file"))
				{
					url = url.replace('/','\\');
					url = "file://"+url.substring(7);
				}

		    	cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
		    	Runtime.getRuntime().exec(cmd);
		    }else	{
		    	browserPath = (settings.getBrowserPath()).trim();
				if(url.startsWith("http") || url.startsWith("mailto"))
				{
					if (browserPath.length() == 0)
					{
						cmd = NETSCAPE_ID + " " + OPEN_URL_ARG
                        + "("+url+")";
					}
					else
					{
						cmd = browserPath + " " + OPEN_URL_ARG
                          + "("+url+")";
					}
				}
				else
				{
					if (browserPath.length() == 0)
					{
						cmd = NETSCAPE_ID + " " + OPEN_URL_ARG
                        + "("+"file://"+System.getProperty("user.dir")+"/"+url+")";
					}
					else
					{
						cmd = browserPath + " " + OPEN_URL_ARG
                          + "("+"file://"+System.getProperty("user.dir")+"/"+url+")";
		   		
					}

				}
		    	Process p = Runtime.getRuntime().exec(cmd);

				int retVal = -1;
				try{
					// waitFor blocks the calling thread until the remote command ends. A non-zero
					// status means the remote command failed, so the browser is started directly,
					// and BrowserInvoker watches that process on a low-priority thread.
					if ((retVal = p.waitFor()) != 0)
					{
							//the remote command failed, start the browser itself
							if (browserPath.length() == 0)
							{
								cmd = NETSCAPE_ID + " " + url;
							}
							else
							{
									cmd = browserPath + " " + url;
							}
							p = Runtime.getRuntime().exec(cmd);
												
							Thread th = new Thread(new BrowserInvoker(p,url));
							th.setPriority(3);
							th.start();
						
					}else{
															
							int result;
							InputStream input = p.getErrorStream();
							Reader reader = new InputStreamReader(input);
							char data[] = new char[128];
							result = reader.read(data);
							String msg = new String(data);
							int flag = 0, index = -1;
							index = msg.indexOf("not running");
							if (index != -1) { //netscape was not running
								flag = 1;
							}

						}
				}catch(InterruptedException ex)
				{
					System.err.println(ToolsUtils.getString("Error bringing up browser, cmd='")+cmd+"'");
					System.err.println(ToolsUtils.getString("Caught: ")+ex);
				}

		    }
		   }catch(IOException x) {
		  	 //couldn't exec browser
		     System.err.println(ToolsUtils.getString("Could not invoke browser, command=")+ cmd);
		     System.err.println(ToolsUtils.getString("Caught:")+x);
		    Thread th = new Thread(new BrowserInvoker(null,url));
 			th.setPriority(3);
		    th.start();
			}
	}


/**
 * Deselects every label, then selects labels[index] and shows its description. A negative index
 * only clears the selection, and an index at or past labels.length changes nothing at all.
 */
public void enableLabelAt( int index ){
	if(index>=labels.length)
		return;
	for(int i=0;i<labels.length;i++)
		labels[i].setSelected(false);
	if (index >= 0)
	{
		labels[index].setSelected(true);
		//setText will only repaint the description pane with the label's
		//description
		this.setText(ToolsUtils.getString(descriptions[index]) , ToolsUtils.getString(displayNames[index]));
	}
}

/**
 * Handles exit in two steps. First it rolls the logs of every application run in this session into
 * one log per application. Then it kills the running processes. Configuration is written and the
 * JVM exits only when every kill succeeds.
 */
private void exitHandler(){
		String appName=null;
		String fileName=null;
		
		Vector v1 = out.getLogFileNames();
		Vector v2 = out.getExecutedAppNames();	
		// v1 and v2 are read position by position: v2's entry at a position is the application
		// name and v1's entry at the same position is a vector of run ids for that application.
		if(v1.size() > 0){
			int index = 0;
			for(Enumeration en = v1.elements();en.hasMoreElements();){
				Vector v3 = (Vector)en.nextElement();
				appName = (String)v2.elementAt(index);
				 fileName = logInformation.getLogFileName(appName);
				fileName = fileName.replace(' ','_');
				 try{
					 File logFile = new File(System.getProperty("user.dir") +File.separator+"logs"+File.separator+fileName+".log");

					//checking to see if file size exceeds the specified size.. 
					if(logFile.exists()){
						// The size is in units of 1000 bytes: a 300,000-byte log gives 300, which
						// exceeds a limit of 256. Yes deletes the log, No copies it to a file the
						// user picks and then deletes it, and Cancel keeps it.
						long size = logFile.length()/1000;
							
						if(size > logInformation.getLogFileSize(appName)){
							int choice = JOptionPane.showConfirmDialog(this,appName +" Log File exceeds the specified size. Do you want to delete the log file?",appName+" Log File",JOptionPane.YES_NO_CANCEL_OPTION);
							if( choice == JOptionPane.YES_OPTION){
								logFile.delete();
							}else if( choice == JOptionPane.NO_OPTION){
								JFileChooser fileChooser = new JFileChooser(".");
								if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
									String fc = fileChooser.getSelectedFile().getAbsolutePath();
									FileOutputStream out = new FileOutputStream(fc);
									byte[] b = new byte[2048];
									FileInputStream in = new FileInputStream(logFile);
									int l = 0;
									while((l=in.read(b)) != -1){
										out.write(b,0,l);
									}
									in.close();
									out.close();
									l=0;
									logFile.delete();
								}
							}
						}
					}
						
					//append the log files of each run to the application log file
					RandomAccessFile logViewer = new RandomAccessFile(logFile,"rw");
					String sta = getName(appName);
					for(int i=0;i<v3.size();i++){
						File file = new File(System.getProperty("user.dir") +File.separator+"logs"+File.separator+ sta +v3.elementAt(i)+".log");

						RandomAccessFile logViewer1 = new RandomAccessFile(file,"rw");
						byte[] b = new byte[10000];
						logViewer1.read(b);
						String logMessage= new String(b);
						logViewer.seek(logViewer.length());
						logViewer.write(((logMessage.trim())+"\n\n").getBytes());
						logViewer1.close();
						file.delete();
					}
				}catch(Exception e){
					System.out.println("exception from exitHandler() :"+e);
				}
				index++;
			}
		}
		
	// Processes are visited from last to first, and executingAppNames is indexed with the same
	// position, so the two lists must be parallel. An entry's ProcessTermination is used when one
	// is configured. The first failed kill stops the loop, and the launcher then stays open
	// without saving.
	Vector allProcess = out.getAllProcess();
	String[] executingAppNames = out.getExecutingAppNames();
	boolean killed = true;
	if(executingAppNames != null){
		int i = allProcess.size() ;
		while(--i > -1){
			int index = getApplicationIndex(executingAppNames[i]);
			if((index != -1) && (terminationInterface[index] != null)){
				Process process = (Process)allProcess.elementAt(i);
				killed = terminationInterface[index].killProcess(process);
                if (!killed)
                {
                    break;
                }
			}
			else
			{
				killed = out.killProcess((Process) allProcess.elementAt(i));
				if (!killed)
				{
					break;
				}
			}
		}
	}
	if(killed){

		writeConfig();
		setVisible(false);
		view.setVisible(false);
		System.exit(0);
	}
}

/**
 * A registered label takes the highlight colour, becomes the sole selection and clears every Back
 * label's selection. A Back label clears the application selection and selects itself.
 */
public void focusGained(FocusEvent f){
	Object obj = f.getSource();
	if( (obj instanceof IconLabel) ){ 
		IconLabel label =  (IconLabel)obj;
		index = getIndexFor(label);
		if( index != -1 ){
			label.setSelectedColor(selectedColor);
			enableLabelAt(index);
			for(int i=0;i<backIconVector.size();i++){
				IconLabel l = (IconLabel)backIconVector.elementAt(i);
				l.setSelected(false);
			}
		}else if(label.getText().equals(ToolsUtils.getString("Back"))){
			label.setSelectedColor(selectedColor);
			enableLabelAt(-1);
			label.setSelected(true);
		}
		repaintAllLabels();
	}
}
public void focusLost(FocusEvent f){
	Object obj = f.getSource();
	if( (obj instanceof IconLabel) ){ 
		IconLabel label =  (IconLabel)obj;
		// The returned position is not used; only the colour reset matters here.
		getIndexFor(label);
		label.setSelectedColor(Color.lightGray);
	}
	repaintAllLabels();
}

/**
 * Returns a copy, so callers cannot change customiserValues through the result.
 */
public String[] getAllCustomiserValues(){
	String[] s = new String[customiserValues.length];
	for(int i=0;i<s.length;i++){
		s[i] = customiserValues[i];
	}
	return s;
}
public LauncherInterface[] getAllCustomizerInterfaces(){
	return customiserInterface;
}
/**
 * Counts path-separator pieces of the entry's classpath minus one: on Unix "lib/a.jar:lib/b.jar"
 * gives 1.
 */
public int getAppClassCount(int index) {
	  return ((new StringTokenizer(classPath[index], System.getProperty("path.separator"))).countTokens()-1);
}
/**
 * Unlike getApplicationIndex, an unknown name gives 0, the first application, instead of -1.
 */
public int getAppIndex (String appname) {
	int len = appNames.length;
	for(int i=0 ; i<len ; i++)
	{
		if(appNames[i].equals(appname))
			return i;
	}
	return 0;
}

public String[] getAppNames(){
	       String s[] = new String[displayNames.length];
		   for(int i=0 ; i<(displayNames.length); i++){
				s[i]= displayNames[i];
			}
			return s;
	}

public int getApplicationIndex(String name) {
	int length = appNames.length;
	for(int i=0 ; i<length ; i++)
	{
		if(appNames[i].equals(name))
			return i;
	}
	return -1;
}
public String getApplicationName(int index){
	return(appNames[index]);	
}
public String getApplicationType(int index){
    return (String)appType.elementAt(index);
}
	
	/**
	 * Maps each attribute name of the node to its value; Hashtable rejects null values, so every
	 * attribute must have one.
	 */
	public static Hashtable getAttributeList(Node nd) {
    	 Hashtable ht = new Hashtable();
		 NamedNodeMap nnm = nd.getAttributes();
    	 int nodesLength =  nnm.getLength();
		 int i = 0;
    	 while(i < nodesLength) {
			 Node nodeatindex = nnm.item(i++);
			 ht.put(nodeatindex.getNodeName(),nodeatindex.getNodeValue());
    	  }
        return ht;
}
	
	/**
	 * Only property children are read, so whitespace text nodes are skipped. A later duplicate
	 * name replaces an earlier one, and a property without a name or value attribute makes
	 * Hashtable.put throw NullPointerException.
	 */
	public static Hashtable getAttributeList2(NodeList nl) {

	 Hashtable ht = new Hashtable();
	 NodeList nodes = nl;
	 int nodesLength =  nodes.getLength();
	 Node child;
	 int i = 0;
	 Hashtable childs = null;

	 	while(i < nodesLength) {
		 child = nodes.item(i++);
		 //only property nodes are read into the Hashtable
		 if(child.getNodeName().equals("property")){
		 	childs = Launcher.getAttributeList(child);
		 	ht.put((String)childs.get("name"),(String)childs.get("value"));
		 }
        }
                                
        return ht;
	
}
	
	

public IconLabel getLabelAt( int labelIndex )
{
	return( labels[labelIndex] );
}
public String getClassName(int index) {
	return classes[index];
}

public int getClassPathCount() {
	return ((new StringTokenizer(System.getProperty("java.class.path"), System.getProperty("path.separator"))).countTokens()-1);
}

public String getClassPathForAppln(int index)
{
	return(classPath[index]);
}
public String getConfigurationFilePath(){
    return configFilePath;
}
/**
 * A missing customiser value becomes "", so run's command ends with a bare trailing space instead
 * of the text null.
 */
public String getCustomiserValueFor(int index){
	if(customiserValues[index] == null){
		return "";
	}
	return customiserValues[index];
}
 public static Locale getDefaultLocale (){
		if( (language != null) && (country != null)){
			return new Locale(language,country);
		}
		return Locale.getDefault();
	}
	
	public int getErrorDisplayAreaSize(){
		return errorAreaSize;
	}	

public ImageIcon getIconAt(int index) {
	return(icons[index]);
}

/**
 * Looks the resource up first relative to the Launcher class's package, then from the classpath
 * root with a leading "/", and decodes it with JimiCanvas. When neither is found or decoding
 * fails, it prints the file name and returns null.
 */
public static ImageIcon getImageIcon(String _iconName) {
	URL url;
	try{
		 url = (launcherClass != null ? launcherClass :  (launcherClass = classForName( "com.adventnet.tools.launcher.Launcher"))).getResource(_iconName);
		if( url != null ){
			JimiCanvas canvas = new JimiCanvas();
			canvas.setImageLocation(url);
			Image image = canvas.getImage();
			return new ImageIcon(image);
		}else{
			 url = (launcherClass != null ? launcherClass :  (launcherClass = classForName( "com.adventnet.tools.launcher.Launcher"))).getResource("/"+ _iconName);
			if( url != null ){
				JimiCanvas canvas = new JimiCanvas();
				canvas.setImageLocation(url);
				Image image = canvas.getImage();
				return new ImageIcon(image);
			}
		}
	}catch(Exception e){
		System.out.println("From converting images ;"+e);
	}
	System.out.println("IMAGE NOT FOUND "+ _iconName.substring(_iconName.lastIndexOf("/") + 1));
	return null;
}
	
/**
 * Only labels are searched, so Back labels and any other JLabel give -1.
 */
public int getIndexFor( JLabel label ) {
	for(int i=0;i< labels.length;i++)
		if(labels[i].equals(label))
			return i;
		return -1;
	
}	 
       
/**
 * Compares against the labels' displayed text, which is localized, so the action command must
 * match the translated name.
 */
public int getIndexFromLabel(String actionCommand){
	for(int i=0;i<labels.length;i++)
		if(labels[i].getText().equals(actionCommand))
			return i;
		return -1;
	
	}
public int getIndexOfSelectedLabel()
{
	for(int i=0 ; i<labels.length ; i++)
		if(labels[i].isSelected())
			return i;
	return -1;
}
public boolean getIsBrowserPath(){
return isBrowserPath;
}
public String getJavaDir() {
	return settings.getJavaHome();
}

public LauncherInterface getLauncherInterface(int index){
	return customiserInterface[index];

}
/**
 * Returns null when the logs directory does not exist.
 */
public String[] getLogFiles(){
	String s = "logs"+File.separator;
	return (new File(s).list());
}
/**
 * "My App" becomes "My_App"; the same form is used for configuration keys and log file names.
 */
public String getName(String str){
	return (str.replace(' ','_'));
}
public ImageIcon getSettingsAppImage(){
	return settingsAppImage;
}
public ImageIcon getSettingsImage(){
	return settingsImage;
}
public int getSubApplicationfor(int appId)
{
            return numberOfsubLaunchericons[appId];
}
public ProcessTermination getTerminationInterface(int index){
	if(terminationInterface != null){
		return terminationInterface[index];
	}
	return null;
}	
	
	private String getTextFile(String fileName) throws IOException,  FileNotFoundException {
		int result;
		File f = new File(fileName) ;
		Reader reader = new FileReader(f);
		// The buffer is sized from the file's length in bytes, so the whole file is read in one
		// call.
		char data[] = new char[(int)f.length()];
		result = reader.read(data);
		String msg = new String(data);
		return msg;
	}


public Dimension getToolBarDimension(){
	return new Dimension(toolBarWidth,toolBarHeight);
}

public String[] getUpdateManagerArgs()
{
	// Arguments for running the update manager against the same configuration directory.
	String[] args = {"-u", configFilePath};
	return args;
}

public String getUpdateManagerClass()
{
return umInterface.getClass().getName();
}

/**
 * Package-private accessor for the extra classpath loaded from "<name>-Settings".
 */
String getUserAppClassPath(int i){
return (String)userAppClassPath.elementAt(i);
}

private void help() {
		displayURL( helpFile );
}

	

/**
 * Reads the root element's children in document order. Top-level property elements set global
 * options, application elements describe one entry each, and sub_launcher elements hold the
 * sub-launcher's own property elements followed by its application elements. Any exception, such
 * as a bad number or an unknown AppName, stops the parse at that node and is only printed.
 */
private void initVariables(){
try{
	//xmlparsing
	Vector vAppNames = new Vector();
	FileInputStream in = new FileInputStream(configFilePath+File.separator+"launcher_conf.txt");
	InputSource is = new InputSource(in);
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// external entities are not resolved while reading the config file
	try{
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}catch(Exception fe){
	}
	NodeList nl =  dbf.newDocumentBuilder().parse(is).getDocumentElement().getChildNodes();
	Node node;
	String elementTag;
	Hashtable ht = null;
	Node toNode=null;
	Hashtable childht =null;
	int nodesLength =  nl.getLength();
	int j = 0 ;
	while(j < nodesLength) {
		node = nl.item(j++);
		elementTag = node.getNodeName();

		// node of sub launcher section
		if(elementTag.equals("sub_launcher")) {

			NodeList nsub = node.getChildNodes(); //nodelist of the nodes under the sublauncher
			int subLength = nsub.getLength();
			int k = 0;
			toNode=null;
			String appName = null;
			if(numberOfsubLaunchericons == null)
				{
				 // Sized from the AppList names known at this point, so AppList must come before
				 // the first sub_launcher.
				 numberOfsubLaunchericons = new int[vAppNames.size()];
				}

			 while (k < subLength) {

				toNode = nsub.item(k++);
				String childTag = toNode.getNodeName();
				if( childTag.equals("property") ){
					childht = Launcher.getAttributeList(toNode);
					String tkey = (String)childht.get("name");
					String tdata = (String)childht.get("value");
					parseApplicationSection(tkey,tdata,vAppNames);

					// The sub-launcher's AppName property must come before its application
					// children, because the count below is stored at that name's position.
					if (tkey.equals("AppName")) {
						appName = tdata;
					}
				}//endOfMainIf
				else if(childTag.equals("application"))
				{
					numberOfsubLaunchericons[vAppNames.indexOf(appName)]++;
					childht = Launcher.getAttributeList2(toNode.getChildNodes());
					parseApplicationSection(childht,vAppNames);
				}
			 }
		}

		 else if ( elementTag.equals("property") ) {

				ht = Launcher.getAttributeList(node);
				String tkey = (String)ht.get("name");
				String tdata = (String)ht.get("value");
				
				if ( tkey.equals("ProductTitle") ) 
					title = tdata;
				else if(tkey.equals("UpdateManagerImplClass"))
				{
					// The update manager is loaded as soon as this key is read, so Language,
					// Country, PropertiesFilePath and PropertiesFileName must appear earlier to
					// reach its arguments.
					loadUpdateManager(tdata);
				}
				
				else if (tkey.equals("Help")){
						helpFile = tdata;
				} 
				else if (tkey.equals("Internationalize")){
					internationalizeBoolean = new Boolean(tdata).booleanValue(); 
				}else if(tkey.equals("Country")){
						country = tdata;
				}else if(tkey.equals("Language")){
					language = tdata;
				}else if (tkey.equals("Font")){
						ToolsUtils.setFont(new Font(tdata,Font.PLAIN,12));
				}
				else if(tkey.equals("PropertiesFileName")){
                    i18NFileName = tdata;                    
					ToolsUtils.setBundleName(tdata);
              	}else if(tkey.equals("PropertiesFilePath")){
                    i18NFilePath = tdata;
	                ToolsUtils.setSearchPath(tdata);
          	    }else if (tkey.equals("AppList")) {
					// Creates every per-application array from the comma-separated names. Each
					// name's position fixes its slot everywhere, so AppList must precede all
					// application data; termination text starts as "Terminate Process".
					StringTokenizer tok = new StringTokenizer(tdata,",");
					int appCount = tok.countTokens();
					
					classes = new String[appCount];
					classPath =new String[appCount];
					appNames = new String[appCount];
					displayNames= new String[appCount];
					icons = new ImageIcon[appCount];
					descriptions = new String[appCount];
					terminationText = new String[appCount];
					for(int m=0;m<terminationText.length;m++){
						terminationText[m] = "Terminate Process";
					}
					appToolTip = new String[appCount];
					customiserInterface = new LauncherInterface[appCount];
					terminationInterface = new ProcessTermination[appCount];

					if(tok != null){
						while(tok.hasMoreTokens()){
							vAppNames.addElement(tok.nextToken());
							appType.addElement("");
						}
					}	
				}else if(tkey.equals("ToolBarImages"))
				{
                    StringTokenizer t = new StringTokenizer(tdata,",");
					int count = t.countTokens();
					toolBarImageList = new String[count];
					String s = null;
					int k = 0;
					
					while (t.hasMoreTokens())
					{
						s = t.nextToken();
						toolBarImageList[k++] = s;

					}
				}
				else if(tkey.equals("ToolBarViewImages"))
				{
                    StringTokenizer t = new StringTokenizer(tdata,",");
					int count = t.countTokens();
					toolBarImages = new ImageIcon[count];
					String s = null;
					int k = 0;
					while (t.hasMoreTokens())
					{
						s = t.nextToken();
						toolBarImages[k++] = reSizeImageIcon(getImageIcon(s));
					}
				}else if (tkey.equals("FrameWidth")) {
					width = new Integer(tdata).intValue();
				} else if (tkey.equals("FrameHeight")) {
					height = new Integer(tdata).intValue();
				} else if (tkey.equals("FrameImage")) {
					try{
						frameImage = getImageIcon(tdata).getImage();
					}catch(Exception ex){
						System.out.println("IMAGE NOT FOUND"+ tdata.substring(tdata.lastIndexOf("/") + 1));
					}
				} else if (tkey.equals("ExitDialogPresent")) {
					if(tdata.equalsIgnoreCase("true")){
						exit=true;
					}
				} else if (tkey.equals("NumberOfColumns")) {
					appColumnNumber = new Integer(tdata).intValue();
				} else if (tkey.equals("ToolBarWidth")) {
			 		toolBarWidth = new Integer(tdata).intValue() ;
				} else if (tkey.equals("ToolBarHeight")) {
					toolBarHeight= new Integer(tdata).intValue();
				} else if (tkey.equals("LabelImage")) {
					imageFileName= getImageIcon(tdata);
				} else if (tkey.equals("AboutMessage")) {
					aboutMesg = tdata;
				} else if (tkey.equals("AboutImage")) {
					aboutImage = getImageIcon(tdata);
					aboutImagePath= tdata;
				} else if (tkey.equals("SettingsImage")) {
					settingsImage = getImageIcon(tdata);
				} else if (tkey.equals("SettingsAppImage")) {
					settingsAppImage = getImageIcon(tdata);
				} else if (tkey.equals("JavaOptions")) {
					options = tdata;
				} else if (tkey.equals("Howtopresent")) {
					if(tdata.equals("no"))
						isHowTo = false;
				} else if (tkey.equals("Tutorials")) {
					if(tdata.equals("no"))
						isTutorial = false;
				} else if (tkey.equals("SupportURL")) {
					supportURL = tdata;
				} else if (tkey.equals("HowtoFilePath")) {
					// HowtoFilePath and TutorialFilePath are kept only when the matching "no"
					// switch has not been read earlier in the file.
					if (isHowTo)
						howToDir = tdata;
				} else if (tkey.equals("TutorialFilePath")) {
					if (isTutorial)
						tutorialDir = tdata;
				} else if (tkey.equals("JavaHomeEnabled")) {
					// The key's presence alone enables a user-chosen java home; its value is not
					// read.
					javaHomeEnabled = true;
				} else if (tkey.equals("JdkPath")) {
					if(tdata.equalsIgnoreCase("yes")) {
						jdkPathEnabled = true ;
					}else{
						jdkPathEnabled = false;
					}
				
				}
		//for setting the size of the error display area
					else if(tkey.equals("ErrorAreaSize"))
					{
						errorAreaSize = new Integer(tdata).intValue();
					}
			    else if(tkey.equals("DividerLocationSize"))
			   {
					dividerLocation = tdata;
				}
					else if(tkey.equals("SubLauncherBackImage")){
						subLauncherBackImage = tdata;
				}
					
			}// End of the First if
			else if ( elementTag.equals("application") ) {
						// the nodelist inside application
						childht = Launcher.getAttributeList2(node.getChildNodes());
						parseApplicationSection(childht,vAppNames);
			}
	}
  }catch(Exception e ){
		System.out.println("While reading the xmlparser :"+e);
		e.printStackTrace();
	}
}

	public static void internationalize(Locale locale)
	{
		ToolsUtils.INTERNATIONALIZE = true;
		ToolsUtils.setLocale(locale);
	}
	/**
	 * Re-parses launcher_conf.txt when it changed after readConfig ran, records the entry, and
	 * launches run on a new thread at priority MAX_PRIORITY-2 (8). The wait cursor is reset at
	 * once, because start returns without waiting.
	 */
	void invokeClass(int i) {
		File f = new File(configFilePath+File.separator+"launcher_conf.txt");
		if( f.lastModified()> lastModifiedlauncher ){
		initVariables();
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		index = i;
		Thread tr = new Thread(this);
		tr.setPriority(Thread.MAX_PRIORITY -2 );
		tr.start();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


public boolean isJavaHomeEnabled(){
	return javaHomeEnabled;
}
/**
 * Any os.name starting with "Windows" counts as Windows.
 */
public boolean isWindowsPlatform() {
        boolean windows = true;
        String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows")) {
			return windows;
		} 
		return false;
	}

	public void keyPressed(KeyEvent e) {
	
	}
	/**
	 * Enter launches the selected entry or opens its sub-launcher card. With no registered label
	 * selected, Enter on a focused Back label returns to the main card.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			int i = getIndexOfSelectedLabel();
			if (i >= 0)
			{
				if(((String)appType.elementAt(i)).equals("sublauncher"))
				   {
						 ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,appNames[i]);
						 subLauncherPanel.requestFocus();
				   }
				else {
				invokeClass(i);
				}
			} 	
			else
			{
				if((e.getSource() instanceof IconLabel) && ((IconLabel)e.getSource()).getText().equals(ToolsUtils.getString("Back"))){
					  ((CardLayout) subLauncherPanel.getLayout()).show(subLauncherPanel,"main");
					  subLauncherPanel.requestFocus();
				}
			}
		}
	}
   public void keyTyped(KeyEvent e) {

   }

   	/**
   	 * The class must implement UpdateManagerInterface. A constructor taking String[] is preferred
   	 * and receives "-u <dir> -language <l> -country <c> -fileName <path><sep><name>"; otherwise
   	 * the no-argument constructor is used. With path "conf" and name "Launcher" on Unix, fileName
   	 * is "conf/Launcher". Any failure leaves umInterface null and skips init.
   	 */
   	private void loadUpdateManager(String implClassName)
	{
		try
		{
			Class clsObj = Class.forName(implClassName);
			String fileName = i18NFilePath+File.separator+i18NFileName;
			String[] args = {"-u", configFilePath ,"-language",language,"-country",country,"-fileName",fileName};
			if ((updateManagerInterfaceClass != null ? updateManagerInterfaceClass :  (updateManagerInterfaceClass = classForName("com.adventnet.tools.update.installer.UpdateManagerInterface"))).isAssignableFrom(clsObj))
			{
				Constructor c;
				try
				{
					c = clsObj.getConstructor(args.getClass());
					umInterface = (UpdateManagerInterface) c.newInstance(new Object[]{args});
				}
				catch(NoSuchMethodException nsmex)
				{
					umInterface = (UpdateManagerInterface) clsObj.newInstance();
				}

			}
			else
			{
				umInterface = null;
				System.out.println("The given impl class doesn't implement UpdateManagerInterface");
				return;
			}
		}
		catch(Exception ex)
		{
			umInterface = null;
			System.err.println("Unable to load UpdateManager Implementation class");
			return;
		}
		umInterface.init();
	}

/**
 * The frame shows itself from readConfig, so constructing it is enough.
 */
public static void main(String args[]) {
		Launcher l = new Launcher(args);
}

/**
 * A double click on any label is turned into an action with the label as source. A single click
 * acts only on a label whose tooltip is the localized "Back".
 */
public void mouseClicked(MouseEvent e) {
		Object obj = e.getSource();
		if (obj instanceof JLabel)
		{
			JLabel label = (JLabel)obj;
			if ((e.getClickCount() == 2))
			{
				this.actionPerformed(new ActionEvent(label ,ActionEvent.ACTION_PERFORMED,label.getText()));
				repaintAllLabels();
			}
			else if(e.getClickCount() == 1){
				if((((JLabel)e.getSource()).getToolTipText() != null) && (((JLabel)e.getSource()).getToolTipText().equals(ToolsUtils.getString("Back")))){
					
					  this.actionPerformed(new ActionEvent(label ,ActionEvent.ACTION_PERFORMED,label.getText()));
					  repaintAllLabels();
				}
			}
		}
}

	public void mouseEntered(MouseEvent e) 	{
	}
	public void mouseExited(MouseEvent e) 	{
	}

	/**
	 * Pressing a registered label gives it focus and selects it, which also sets index before a
	 * popup is built on release.
	 */
	public void mousePressed(MouseEvent e)  {
		Object obj= e.getSource();
		if( (obj instanceof JLabel) ){ 
			JLabel label =  (JLabel)obj;
			index = getIndexFor(label);
			if( index != -1 ){
				label.requestFocus();
				enableLabelAt(index);
			}	
			repaintAllLabels();
		}
	}

public void mouseReleased(MouseEvent e)  {
		// isMetaDown is true for the right mouse button, so a right click opens the popup on every
		// label except Back ones.
		if(e.isMetaDown()){
			Object obj = e.getSource();
			if ((obj instanceof JLabel) && !((JLabel)obj).getText().equals(ToolsUtils.getString("Back")))
			{
				JLabel label = (JLabel)obj;
				showPopup(label,e);
			}
		}
}

/**
 * Applies one key from a sub-launcher's own property list to slot xmlindex. Only AppName moves
 * xmlindex, so AppName must come first. The name must be in AppList, or indexOf returns -1 and the
 * array store throws.
 */
public void parseApplicationSection(String tkey,String tdata,Vector vAppNames)    {
	String key  = tkey;
	String data = tdata;
	
	if ( key.equals("AppName") ) {
						xmlindex = vAppNames.indexOf(data);
						appNames[xmlindex] = data;
						displayNames[xmlindex] = data;
			   }		// Stores the AppNames to appNames
	else if (key.equals("ToolTip")) {
		appToolTip[xmlindex] = data;
	}
	   else if ( key.equals("Classpath") ) {
						//check whether the value  is set as null
						String winclassPath;
						// The literal "null" leaves the classpath unset, and run then opens the
						// Classname value as a URL instead of starting java. Otherwise separators
						// are adapted to the platform: on Unix "lib\a.jar;lib\b.jar" becomes
						// "lib/a.jar:lib/b.jar".
						if(data.equalsIgnoreCase("null")){
							classPath[xmlindex] = null;
						}else{
							winclassPath = data;
							if(isWindowsPlatform()) { // checking for windows OS
								winclassPath = winclassPath.replace('/','\\');
							}else { //UNIX style
   								winclassPath = winclassPath.replace('\\','/');
   								winclassPath = winclassPath.replace(';', ':');
							}
						classPath[xmlindex]= winclassPath;
			      		}
			}
	         else if ( key.equals("Classname") )
						classes[xmlindex] = data;

			   else if ( key.equals("AppType") ) {
						appType.setElementAt(data,xmlindex);
			   }
			   else if ( key.equals("AppImage") ) {
						//icon for the label, passed to the IconLabel
						icons[xmlindex] = getImageIcon(data);
			   }
			   else if ( key.equals("Description") ) {
						descriptions[xmlindex] = data;
			   }	//descriptions array stores the description of
                                //application
			   else if ( key.equals("AppJavaOption") ) {
						if(data != null ){
							if (appJavaOptions == null)
								appJavaOptions = new String[vAppNames.size()];
							appJavaOptions[xmlindex] = data;
						}

			   }
			   else if ( key.equals("InterfaceFile") ) {
						// The class is tried by its given name, then inside the launcher package,
						// and needs a public no-argument constructor; failures only print a stack
						// trace and leave the slot empty.
						if( data.equalsIgnoreCase("null")) {
							customiserInterface[xmlindex] = null;
						}else{
							Class cls;
							try{
								cls = Class.forName(data);
								customiserInterface[xmlindex] = (LauncherInterface)cls.newInstance();
							} catch(ClassNotFoundException cnf){
								try{
									cls = Class.forName("com.adventnet.tools.launcher."+data);
									customiserInterface[xmlindex] = (LauncherInterface	)cls.newInstance();								
								}catch(Exception e ){
									e.printStackTrace();
								}
								
							}catch(Exception e){ 
								e.printStackTrace(); 
							}
						}
			   }
			   else if ( key.equals("TerminationText") ) {
						terminationText[xmlindex] = data;
			   }
				else if(key.equals("TermFile")){
					 int count = 0;
					 if( !data.equalsIgnoreCase("null") ) {
						if(terminationInterface ==null){
							terminationInterface = new ProcessTermination[count];
						}
						Class cls;
						try{
						cls = Class.forName(data);
						terminationInterface[xmlindex] = (ProcessTermination)cls.newInstance();
						} catch(ClassNotFoundException cnf){
							try{
								cls = Class.forName("com.adventnet.tools.launcher."+data);
								terminationInterface[xmlindex] = (ProcessTermination)cls.newInstance();
							}catch(Exception e ){
								e.printStackTrace();
							}
						}catch(Exception e){
							e.printStackTrace(); 
						}
						
					}
				}
				else if(key.equals("UserPopupMenuItem")){
					if(userPopupMenuItem == null){
						userPopupMenuItem = new String[vAppNames.size()];
					}
					if( !data.equalsIgnoreCase("null")) {
						userPopupMenuItem[xmlindex] = data;
					}else{
						userPopupMenuItem[xmlindex] = null;
					}
				}
	}

/**
 * Hashtable key order is unspecified, so xmlindex is taken from AppName before the loop, and a
 * DisplayName entry is applied only when the AppName key is handled. The AppName must be listed in
 * AppList.
 */
public void parseApplicationSection(Hashtable ht,Vector vAppNames)   {
	String data=null;
	Enumeration keys = ht.keys();
 	xmlindex = vAppNames.indexOf(ht.get("AppName"));
	String key ;
    
	while (keys.hasMoreElements()){
    	key = (String)keys.nextElement();
    	data = (String)ht.get(key);
		if ( key.equals("AppName") ) {
			String displayname = (String)ht.get("DisplayName");
			if (displayname == null) 
				displayNames[xmlindex] = data;
			else
				displayNames[xmlindex] = displayname;
			appNames[xmlindex] = data;
		} else if (key.equals("ToolTip")) {
			appToolTip[xmlindex] = data;
		}
	 	else if ( key.equals("Classpath") ) {
			//check whether the value  is set as null
			String winclassPath;
			if(data.equalsIgnoreCase("null")){
				classPath[xmlindex] = null;
			}else{
				winclassPath = data;
				if(isWindowsPlatform()) {// checking for windows OS
					winclassPath = winclassPath.replace('/','\\');
				}else { //UNIX style
					winclassPath = winclassPath.replace('\\','/');
					winclassPath = winclassPath.replace(';', ':');
				}
			classPath[xmlindex]= winclassPath;
	      		}
			}
	        else if ( key.equals("Classname") )
					classes[xmlindex] = data;
	    else if ( key.equals("AppType") ) {
			appType.setElementAt(data,xmlindex);
		   }
		   else if ( key.equals("AppImage") ) {
			//icon for the label, passed to the IconLabel
				icons[xmlindex] = getImageIcon(data);
		   }
		   else if ( key.equals("Description") ) {
					descriptions[xmlindex] = data;
		   }	//descriptions array stores the description of
				//application
		   else if ( key.equals("AppJavaOption") ) {
					if(data != null ){
						if (appJavaOptions == null)
							appJavaOptions = new String[vAppNames.size()];
						appJavaOptions[xmlindex] = data;
					}
		   }
		   else if ( key.equals("InterfaceFile") ) {
						if( data.equalsIgnoreCase("null")) {
							customiserInterface[xmlindex] = null;
						}else{
							Class cls;
							try{
								cls = Class.forName(data);
								customiserInterface[xmlindex] = (LauncherInterface)cls.newInstance();
								} catch(ClassNotFoundException cnf){
									try{
										cls = Class.forName("com.adventnet.tools.launcher."+data);
										customiserInterface[xmlindex] = (LauncherInterface)cls.newInstance();
									}catch(Exception e ){
										e.printStackTrace();
									}
								}catch(Exception e){
									e.printStackTrace(); 
								}
							}
						}else if ( key.equals("TerminationText") ) {
								terminationText[xmlindex] = data;
						}else if(key.equals("TermFile")){
					 			int count = 0;
								 if( !data.equalsIgnoreCase("null") ) {
									if(terminationInterface ==null){
									terminationInterface = new ProcessTermination[count];
									}
									Class cls;
									try{
									cls = Class.forName(data);
									terminationInterface[xmlindex] = (ProcessTermination)cls.newInstance();
									} catch(ClassNotFoundException cnf){
										try{
											cls = Class.forName("com.adventnet.tools.launcher."+data);
											terminationInterface[xmlindex] = (ProcessTermination)cls.newInstance();
										}catch(Exception e ){
											e.printStackTrace();
										}
									}catch(Exception e){
										e.printStackTrace();
									}
					}
				}else if(key.equals("UserPopupMenuItem")){
					if(userPopupMenuItem == null){
						userPopupMenuItem = new String[vAppNames.size()];
					}
					if( !data.equalsIgnoreCase("null")) {
						userPopupMenuItem[xmlindex] = data;
					}else{
						userPopupMenuItem[xmlindex] = null;
					}
				}
	}
}



public void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
    }

/**
 * Any icon not 32 pixels wide is scaled to exactly 32x32 without keeping its aspect ratio, so
 * 48x24 becomes 32x32. A null icon gives null.
 */
public ImageIcon reSizeImageIcon( ImageIcon image ){
	ImageIcon adaptedIcon = null;
	if(image != null){
		if( image.getIconWidth() != 32 ){
			ImageIcon sourceIcon = image;
			Image sourceImage = sourceIcon.getImage();
			Image adaptedImage = sourceImage.getScaledInstance(32 , 32 ,Image.SCALE_DEFAULT);
			adaptedIcon = new ImageIcon( adaptedImage );
		}else{
			adaptedIcon = image;
		}
	}
	return adaptedIcon;
}	

 /**
  * Loads launcher.config and pushes its values into logInformation, Settings and this frame;
  * nothing happens when the file is missing. With isXY true it also restores geometry and shows
  * either the frame or the toolbar view. The launcher_conf.txt timestamp is recorded first, even
  * when the config file is missing.
  */
 private void readConfig(boolean isXY){
			String key, data;
			File file = new File(configFilePath+File.separator+"launcher.config");
			lastModifiedlauncher = new File(configFilePath+File.separator+"launcher_conf.txt").lastModified();
			if (file.exists()){
				try{
					Properties p1 = new Properties();
					FileInputStream in1 =new FileInputStream(configFilePath+File.separator+"launcher.config");
					p1.load(in1);
					in1.close();

					
					Object obj = null;
					String loggingFileName,loggingFileSize,loggingEnabled;
					int size = appNames.length;
						
					for(int i=0 ;i<size;i++){
						if(((String)appType.elementAt(i)).equalsIgnoreCase("java")){
							loggingFileName = p1.getProperty(getName(appNames[i])+"_Logfilename");
							
							try{
								obj = null;
								// Log file names are looked up by display name, while size and
								// enabled flags use the application name, matching how the
								// constructor seeds them.
								loggingFileName = p1.getProperty((displayNames[i].replace(' ','_'))+"_Logfilename");
								if( loggingFileName !=null){
									logInformation.setLogFileName(i,loggingFileName);
								}
							}catch(Exception e){
								System.out.println(ToolsUtils.getString("execption occured:")+ e);
							}
							loggingFileSize = p1.getProperty(getName(appNames[i])+"_Logfilesize");
							try{
								if( loggingFileSize != null ){
									logInformation.setLogFileSize( i,new Integer(loggingFileSize).intValue());
								}
							}catch(Exception e ){
							}
							
							loggingEnabled = p1.getProperty(getName(appNames[i])+"_Loggingenabled");
							try{
								if( loggingEnabled !=null ){
									logInformation.setAppLoggingEnabled(i,new Boolean(loggingEnabled).booleanValue() );
								}
							}catch(Exception e ){
							}
						}
					}
					logInformation.resetTempVariables();
					String strLogEnabled = p1.getProperty("EnableLogging");
					//For UpdateManagerImplClass
					String strPkg =null;
					strPkg = p1.getProperty("UpdateManagerImplClass");					
					// A saved UpdateManagerImplClass replaces the one loaded from the XML.
					if(strPkg != null)
					{
						loadUpdateManager(strPkg);
					}
					
					try{
						if( strLogEnabled != null )
							logInformation.setLoggingEnabled(new Boolean(strLogEnabled).booleanValue());
					}catch(Exception e){}
					
					if ( isXY ) {
						key ="Height";
						data = p1.getProperty(key);
						try{
							if( data != null )
							height = Integer.parseInt(data);
						}catch(Exception e){
						}
						key ="Width";
						data = p1.getProperty(key);
						try{
							if( data != null )
							width = Integer.parseInt(data);
						}catch(Exception e){
						}

						key ="X";
						data = p1.getProperty(key);
						try{
							if( data != null )
							x = Integer.parseInt(data);
						}catch(Exception e){
						}

						key ="Y";
						data = p1.getProperty(key);
						try{
							if( data != null )
							y = Integer.parseInt(data);
						}catch(Exception e){
						}

						// A saved width or height of 0 falls back to 500x300.
						if (( height == 0) || (width == 0)){
							height = 300;
							width = 500;
						}

						setSize(new Dimension(width,height));
						setLocation(x,y);

						int vx=0, vy=0;
						data = p1.getProperty("Vx");
						try{
							if( data != null )
							vx = Integer.parseInt(data);
						} catch (Exception e) {
						}
	
						data = p1.getProperty("Vy");
						try{
							if( data != null )
								vy = Integer.parseInt(data);
						} catch (Exception e) { 
						}
						view.setLocation(vx,vy);

						viewStr = p1.getProperty("View");
						if ( viewStr != null ){
							if (viewStr.equals("TOOLBAR_VIEW")){
								view.setVisible(true);
							}else{
								setVisible(true);
							}
						}else{
							setVisible(true);
							viewStr = "NORMAL_VIEW";
						}
					}

		// --------------------------------------------------------
		//javaDir set according to config file
		key ="java_home";
		data = p1.getProperty(key);
					//Checking for user defined java home
		if(isJavaHomeEnabled())
		{
			if(data != null){
				settings.setJavaHome(data);
			}
			else
			{	
				String javaDir = System.getProperty("java.home");
				String jre11Dir = System.getProperty("user.dir") + File.separator + "jre1.1";
				File jre11File = new File(jre11Dir);

				if (!((javaDir ==null)||(javaDir.equals(" "))||(javaDir.equals("")))){
					if (jdkPathEnabled)
					{
						settings.setJavaHome(javaDir.substring(0,javaDir.lastIndexOf(File.separator)));
					}
					else{
						settings.setJavaHome(javaDir);
					}
				}
				else if (jre11File.isDirectory())
				{
						settings.setJavaHome(jre11Dir);
				}

			}

		}
		else
		{
			//check for jdk user 
			String temporarilyjavaHome = System.getProperty("java.home");
			if (jdkPathEnabled)
			{
				settings.setJavaHome(temporarilyjavaHome.substring(0,temporarilyjavaHome.lastIndexOf(File.separator)));
			}
			else
			{
				settings.setJavaHome(temporarilyjavaHome);
			}
		} //End of javaHomeEnabled
		// ----------------------------------------------------------
		//javaClassPath set according to config file
		key ="java_classpath";
		data = p1.getProperty(key);

		// Without JavaHomeEnabled, the saved java_classpath is only appended to the launcher's own
		// classpath. With it, the saved value replaces the launcher's classpath completely.
		if (!isJavaHomeEnabled()){
			//User given are custom imposed on default
			if(data != null) {
				settings.setJavaClassPath(defaultJavaClassPath + (System.getProperty("path.separator") + data ));
			}else{
				settings.setJavaClassPath( defaultJavaClassPath);
			}
								
		}else{
			if(data != null){
				settings.setJavaClassPath(data);
			}else{
				settings.setJavaClassPath( defaultJavaClassPath);
			}
		}// IF

		// Rebuilt on every read, one entry per classpath slot, so it stays aligned with the
		// application positions used by run.
		userAppClassPath = new Vector();
		int length = classPath.length;
		for(int i=0;i<length;i++){
			String appClassPath = p1.getProperty(getName(appNames[i])+"-Settings");
			if(appClassPath != null){
				userAppClassPath.addElement(appClassPath);
			}else{
				userAppClassPath.addElement("");
			}
		}
							
		length = appNames.length;
				for(int i=0 ;i<length;i++){
					if(customiserInterface[i] != null){
						String customiserValue = p1.getProperty(getName(appNames[i]));
						if( customiserValue != null ){
							customiserValues[i] = customiserValue;
						}
					}
				}

				
		//size of the error and output display area
		String linecount = p1.getProperty("DisplayAreaLineCount");
		
		if (linecount != null) {
			errorAreaSize = (new Integer(linecount)).intValue();
			settings.setErrorDisplayAreaLineCount(linecount);
		}

		// Both values are passed to Settings even when absent, that is, as null.
		String lookandfeel = p1.getProperty("LookAndFeel");
		settings.setLookAndFeel(lookandfeel);
		// to set the browser path.....
		data = p1.getProperty("BROWSER_PATH");
		settings.setBrowserPath(data);
		// -----------------------------------------------------------------------

	}catch(Exception e){
	System.err.println(ToolsUtils.getString("Error while reading the config"));
	e.printStackTrace();
	}
	}
}

/**
 * Removes the second item of the menu at position 3 only when that item's text is the localized
 * "How Tos".
 */
public void removeHowto(){
		
		JMenu menu;
		if ( getJMenuBar().getMenu(3).getItem(1).getText().equals( ToolsUtils.getString("How Tos"))){
  			menu= getJMenuBar().getMenu(3);
  			menu.remove(menu.getItem(1));
  		}
}

public void repaintAllLabels(){
	for(int i=0;i<labels.length;i++){
		labels[i].repaint();
	}
	//repainting the subLauncher Back Labels....
	for(int j=0;j<backIconVector.size();j++){
		IconLabel back = (IconLabel)backIconVector.elementAt(j);
		back.repaint();
	}
}
/**
 * Runs on the worker thread from invokeClass. The classpath is the entry's classpath, its saved
 * extra part, then ".", then the Settings classpath. For example "lib/a.jar" + "" + ":.:" +
 * "/opt/l.jar" gives "lib/a.jar:.:/opt/l.jar", so a saved extra part must start with its own
 * separator.
 */
public void run() {
	String Output="";
	Properties properties = new Properties();
	String customiserValue = getCustomiserValueFor(index);
	
	if(classPath[index] != null){
		String javaClassPath = settings.getJavaClassPath();
		String classPathValue = classPath[index]+userAppClassPath.elementAt(index)+ps+"."+ps+ javaClassPath;
		String temporarilyjavaHome=settings.getJavaHome();
			if(appNamesOfShellScript.contains(appNames[index]))
			{
				int i = appNamesOfShellScript.indexOf(appNames[index]);
				Output = (String)shellScripts.elementAt(i);
			}//end of if
			else
			{
		String lookandfeel = null;
		//For user Defined sub java options.
		if (appJavaOptions == null) {
			lookandfeel ="-Dswing.defaultlaf="+settings.getLookAndFeel();
		}else if( appJavaOptions[index] == null) {
			lookandfeel ="-Dswing.defaultlaf="+settings.getLookAndFeel();
		} else {
			lookandfeel ="-Dswing.defaultlaf="+settings.getLookAndFeel()+" "+appJavaOptions[index];
		}
		
		String lang = "-Duser.language="+language;
		String region = "-Duser.region="+country;

		// The java executable depends on the Java home. An empty home switches Settings to
		// user.dir/jre1.1 and uses bin/jre. A home containing jre1.1 uses bin/jre with -cp, jre1.2
		// uses bin/java with -cp, and anything else uses bin/java with -classpath, quoted on
		// Windows. The command ends with the class name and the customiser value.
		if(temporarilyjavaHome.equals("")) {
			
			settings.setJavaHome(System.getProperty("user.dir")+File.separator+"jre1.1");
			Output = settings.getJavaHome()+File.separator+"bin"+ File.separator+"jre "+options+" "+lookandfeel+" "+lang+" "+region+" -classpath "+classPathValue + " " + classes[index]+" "+ customiserValue;

		}else if (temporarilyjavaHome.toLowerCase().indexOf("jre1.1") != -1) {
			Output = temporarilyjavaHome+File.separator+"bin"+ File.separator+"jre "+options+" "+lookandfeel+" "+lang+" "+region+" -cp "+classPathValue + " " + classes[index]+" "+ customiserValue;
		} else if (temporarilyjavaHome.toLowerCase().indexOf("jre1.2") != -1) {

			if (isWindowsPlatform()) {
					
				Output = temporarilyjavaHome+File.separator+"bin"+ File.separator+"java "+options+" "+lookandfeel+" "+lang+" "+region+" -cp "+classPathValue + " " + classes[index]+" "+ customiserValue;
			}else {
				Output = temporarilyjavaHome+File.separator+"bin"+ File.separator+"java "+options+" "+lookandfeel+" "+lang+" "+region+" -cp "+ classPathValue + " " + classes[index]+" "+ customiserValue;
			}

		} else {
			if(isWindowsPlatform()){
				Output = temporarilyjavaHome+File.separator+"bin"+ File.separator+"java "+options+" "+lookandfeel+" "+lang+" "+region+" -classpath "+"\""+classPathValue+"\"" + " " + classes[index]+" "+ customiserValue;
			}else{
				Output = temporarilyjavaHome+File.separator+"bin"+ File.separator+"java "+options+" "+lookandfeel+" "+lang+" "+region+" -classpath "+ classPathValue + " " + classes[index]+" "+ customiserValue;
			}

		}
			}// for shell scripts	
		//a relative command is resolved against the user directory
		if(Output.startsWith(".")){
			String relPath = Output.substring(1);
			String absPath= new String(System.getProperty("user.dir")+relPath);
			Output = absPath;
		}
		runCommand(Output);
	}else{
		displayURL(classes[index]);
	}
}

/**
 * Runtime.exec(String) splits the command at whitespace. On success the entry is selected and the
 * process is registered with ProcessOutput under its English name, with the output area size and
 * termination text. On failure an error dialog is shown and false is returned.
 */
public boolean runCommand(String command) {
	
	Process process = null;
	try{
		if(out == null ){
			out = new ProcessOutput(this,  logInformation);
		}
		process = Runtime.getRuntime().exec(command);
		
		enableLabelAt(index);
		out.add(process,labels[index].getEnglishText(),command,errorAreaSize,terminationText[index]);
		Runtime.getRuntime().runFinalization();
		return true;
	}catch(Exception ex){
		ex.printStackTrace();
		 showErrorMessage(ToolsUtils.getString("Command did not execute: ") + command + " \n"+ToolsUtils.getString("Exception: ")+ex);
		return false;
	}
}

void setAboutImage(ImageIcon img) {
	aboutImage = img;
}
void  setAboutMessage( String mesg){
			aboutMesg = mesg;
}

/**
 * values may not be longer than customiserValues; a shorter array leaves the remaining slots
 * unchanged.
 */
public void setCustomiserValue(String[] values){
	for(int i=0;i<values.length;i++){
		customiserValues[i] = values[i];
	}
}


public void setDescriptions(String[] des)
{
	descriptions = des;
}
public void setErrorDisplayAreaSize(int n){
	errorAreaSize = n;
}

	public void setIsBrowserPath()
	{
		isBrowserPath = true;
	}

/**
 * A null name shows the plain prompt, and a null description shows "no description" under the bold
 * name. The pane is updated on the event thread, because this may be called from run's worker
 * thread.
 */
public void setText(String Description, String appname)	   {
	if(appname == null)	{
		dispString  = ToolsUtils.getString("Select an item to view its description"); 
	}else if(Description == null)  {
		dispString="<html><b>"+appname+"</b><br>"+"<font size=-1>no description</font></html>"; 
	}	else {
		dispString ="<html><b>"+appname+"</b><br>"+"<font size=-1>"+Description+"</font></html>"; 
		   }
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			editorPane.setText(dispString); //set the new value that you got above
			editorPane.setCaretPosition(0);
		}
    });
}

  /**
   * Inserts rather than replaces, so the entries from index onward move up one position.
   */
  void setUserAppClassPath(String classPath,int index){
	userAppClassPath.insertElementAt(classPath,index);
}
/**
 * Without an about image, a plain message dialog is shown. Otherwise an undecorated window is
 * built only when none is open. It shows the image as a button that sends AboutOk, above a licence
 * line taken from the Wield user type, or from the "customer" entry of REGKEY_DATA when that file
 * exists.
 */
private void showAboutDialog()
{
	if ( aboutImage == null ) {
		JOptionPane.showMessageDialog(this,ToolsUtils.getString(aboutMesg),ToolsUtils.getString("About"),JOptionPane.INFORMATION_MESSAGE,aboutImage);	
	}else if(aboutWindow == null){
		JLabel launcherLabel = new JLabel();
		launcherLabel.setFont(ToolsUtils.getFont());
		launcherLabel.setForeground(Color.black);
		
		Container aboutPanel = new JPanel();
		Container aboutPanel1 = new JPanel();
		aboutPanel.setLayout(new BorderLayout());
		aboutPanel1.setLayout(new BorderLayout());
				
		if( !(new File("REGKEY_DATA").exists()) ) {
			String userType = nms2Policy.getUserType();
			String userName = nms2Policy.getUserName();
			if( userType.equals("R") ) {
				if( userName != null){
					launcherLabel.setText( "  "+ToolsUtils.getString("Product Licensed to :")+"    "+userName);
					aboutPanel1.add(launcherLabel);
					aboutPanel.add(aboutPanel1);
				}
			}else if (userType.equals("T")){
				launcherLabel.setHorizontalAlignment(JLabel.CENTER);
				launcherLabel.setText(ToolsUtils.getString("This is an evaluation copy"));
				aboutPanel1.add(launcherLabel);
				aboutPanel.add(launcherLabel);
			}
			aboutWindow = new JWindow(this);
			aboutWindow.getContentPane().setLayout(new BorderLayout());
			aboutButton = new JButton();
			aboutButton.setBorder(new EmptyBorder(0,0,0,0));
			aboutButton.setIcon(getImageIcon(aboutImagePath));
			aboutButton.addActionListener(this);
			aboutButton.setActionCommand("AboutOk");
			aboutWindow.getContentPane().add(aboutButton);
			aboutWindow.getContentPane().add(aboutPanel,BorderLayout.SOUTH);
			aboutWindow.pack();
			Launcher.centerAbsolute(aboutWindow);
			aboutWindow.setVisible(true);
		}else{
			if(new File("REGKEY_DATA").exists()){
				Properties p = new Properties();
				try{
					FileInputStream in = new FileInputStream("REGKEY_DATA");
					p.load(in);
					in.close();
				}catch (Exception e){
				}
				launcherLabel.setText( "  "+ToolsUtils.getString("Product Licensed to :")+"    "+p.getProperty("customer"));
				aboutPanel1.add(launcherLabel);
				aboutPanel.add(aboutPanel1);
			}else{
				launcherLabel.setHorizontalAlignment(JLabel.CENTER);
				launcherLabel.setText(ToolsUtils.getString("This is an evaluation copy"));
				aboutPanel1.add(launcherLabel);
				aboutPanel.add(launcherLabel);
			}
			aboutWindow = new JWindow(this);
			aboutWindow.getContentPane().setLayout(new BorderLayout());
			aboutButton = new JButton();
			aboutButton.setBorder(new EmptyBorder(0,0,0,0));
			aboutButton.setIcon(getImageIcon(aboutImagePath));
			aboutButton.addActionListener(this);
			aboutButton.setActionCommand("AboutOk");
			aboutWindow.getContentPane().add(aboutButton);
			aboutWindow.getContentPane().add(aboutPanel,BorderLayout.SOUTH);
			aboutWindow.pack();
			Launcher.centerAbsolute(aboutWindow);
			aboutWindow.setVisible(true);
		}
	}
}

private void showErrorMessage(String aErrMessage ) 
	{
		(new ErrorDialog(this)).showErrorMessage(aErrMessage);
	}
	
/**
 * The popup is rebuilt for the current index before every showing, at the mouse position inside
 * the label.
 */
private void showPopup(JLabel label,MouseEvent e) {
	createPopupMenu();
	popup_menu.setInvoker(label);
	popup_menu.show(label, e.getX(), e.getY());
}
	
private void showSettingsDialog(int index) {
	settings.setVisible(true,index);
}
	
/**
 * Starts from the saved file, so keys this method does not set, such as customiser values and
 * "-Settings" classpaths, are kept; if the file cannot be read, nothing is saved. Frame geometry
 * is updated only while the frame is visible, otherwise the last values are kept and View is saved
 * as TOOLBAR_VIEW.
 */
public void writeConfig(){
	Properties properties = new Properties ();
	try {
		FileInputStream in1 =new FileInputStream(configFilePath+File.separator+"launcher.config");
		properties.load(in1);
		in1.close();
	}catch(Exception e){
		return;
	}
			
	try{
		Object obj=null;
		int size = appNames.length;
		for(int i=0 ;i<size;i++){
				
			if(((String)appType.elementAt(i)).equalsIgnoreCase("java")){
				obj = null;
				String app_Name = getName(appNames[i]);
				String loggingFileName = logInformation.getLogFileName(i);
				if( loggingFileName != null ){
					properties.put(app_Name+"_Logfilename",loggingFileName);
					properties.put(app_Name+"_Logfilesize",(new Integer(logInformation.getLogFileSize(i)).toString()));
					properties.put(app_Name+"_Loggingenabled",(new Boolean(logInformation.getAppLoggingEnabled(i))).toString());
				}
			}					
		}

		boolean logEnabled = logInformation.isLoggingEnabled();
		properties.put("EnableLogging",(new Boolean(logEnabled).toString()));
		viewStr = "TOOLBAR_VIEW";
		if(umInterface !=null)
		{
			properties.put("UpdateManagerImplClass", umInterface.getClass().getName());
		}
		if ( isVisible() ){
			height = getSize().height;	
			width = getSize().width;
			viewStr = "NORMAL_VIEW";
			Point p = getLocation();
			x = p.x; y = p.y;
		} 
		properties.put("Height",Integer.toString(height));
		properties.put("Width",Integer.toString(width ));
		properties.put("X",Integer.toString(x));
		properties.put("Y",Integer.toString(y));

		int x0 = x, y0 = y;
		if (view.isVisible()){
			Point p = view.getLocation();
			x0 = p.x; 
			y0 = p.y;
		}
		properties.put("Vx",Integer.toString(x0));
		properties.put("Vy",Integer.toString(y0));
		properties.put("View",viewStr);

		if(isJavaHomeEnabled()){
			properties.put("java_home",settings.getJavaHome());
			properties.put("java_classpath",settings.getJavaClassPath());
		}else{
			//only the user classpath after the default one is saved
			String temp = settings.getJavaClassPath();
			// Without JavaHomeEnabled, only the part after the launcher's classpath and one
			// separator is saved: default "/a.jar" and Settings value "/a.jar:/b.jar" save
			// "/b.jar". When both are the same length, the previously saved java_classpath stays.
			if(temp.length() != defaultJavaClassPath.length() ){
				temp = temp.substring(defaultJavaClassPath.length() + 1);
				properties.put("java_classpath",temp);
			}
		}
						
		properties.put("DisplayAreaLineCount",(new Integer(errorAreaSize).toString()));
		String lookandfeel = settings.getLookAndFeel();
										
		properties.put("LookAndFeel",lookandfeel);				
		browserPath = settings.getBrowserPath();
		// to set the defaultpath for the browser
		properties.put("BROWSER_PATH",browserPath);
		properties.save( new FileOutputStream(configFilePath+File.separator+ "launcher.config"), "Launcher configurations please dont delete or modify this file");
	}catch(Exception e){
		System.err.println(ToolsUtils.getString("Error while writing the config"));	
		e.printStackTrace();
	}
}


/**
 * Watches a browser process started by displayURL; being an inner class, it reads and updates the
 * launcher's browserPath and settings.
 */
class BrowserInvoker  implements Runnable{
	
	Process process; String url;
	public BrowserInvoker(Process proc, String _url)
	{
		process = proc;
		url = _url;
	}

	public void run(){
      
		// A null process leaves the status at -1, so the code below always runs in that case.
		int retVal = -1;
		if (process != null){
			try{
				retVal = process.waitFor();
			}catch(Exception ex){
				System.err.println(ex);
			}
		}
		if(retVal != 0)
		{
			// An error message is shown when no browser path is set or no process was started.
			// Settings is then shown through setVisible(1, true), and the trimmed browser path is
			// read back; when it is still empty, nothing more happens.
			if(browserPath.length() == 0 || process == null)
			{
				showErrorMessage(ToolsUtils.getString("Browser path is not set\nplease set the browser path\n"));
			}
			settings.setVisible(1, true);
			browserPath = (settings.getBrowserPath()).trim();
			if (browserPath.length() == 0) return;
			String cmd;
			cmd = browserPath + " " + url;
			try{
				process = Runtime.getRuntime().exec(cmd);
			}catch(Exception ex)
			{
				System.err.println(ex);
			}
		}
	}
}

/**
 * Routes the window's close button through confirm and exitHandler; when either declines, the
 * frame stays open, because the default close operation does nothing.
 */
static class launcherWindow extends WindowAdapter {
	private final Launcher launcher;

	launcherWindow(Launcher launcher){
		this.launcher = launcher;

	}
	public void windowClosing(WindowEvent we) {
		if( launcher.confirm() ){
			launcher.exitHandler();
		}
	}//HandlingExit event

	}

}
