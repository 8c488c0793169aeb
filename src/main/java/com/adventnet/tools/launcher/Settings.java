/*
 * Runs the launcher's modal Settings dialog. A tree on the left holds a "General" leaf and one
 * leaf per application that has a class path, and the right pane switches between the shared
 * SettingsPanel and a PropDialog. When the user moves between application leaves, valueChanged
 * first saves the previous leaf's user class path, customizer properties and logging edits, then
 * loads the new leaf. On OK, actionPerformed saves the current leaf into launcher.config, pushes
 * customizer values back to the launcher, commits the temporary logging data and calls
 * launcher.writeConfig; Cancel only discards the temporary logging data.
 */
package com.adventnet.tools.launcher;

import com.adventnet.tools.utils.ToolsUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree has fixed rows while Applications is collapsed: row 0 is the root, row 1 is General and
 * row 2 is Applications, so application leaves start at row 3 once it is expanded.
 */
public class Settings extends JDialog implements ActionListener, TreeSelectionListener
{
	private JSplitPane settingsSplitPane;
	private JTree settingsTree, settingTree;
	private JScrollPane settingsPane, settingsEditor;
	private JEditorPane displaySettings;
	private SettingsPanel settingPanel;
	private JButton okButton, cancelButton;
	private Launcher launcher;
	/**
	 * Indexed by application index, like customizerProperties and applNode.appIndex; null entries
	 * mean that application has no customizer.
	 */
	private LauncherInterface[] customInterface;
	private String[] customizerProperties;
	/**
	 * The application leaf shown last, whose edits are saved when another leaf is picked or OK is
	 * pressed.
	 */
	private applNode previousNode;
	private LoggingModel loggingModel;
	private String configFilePath = "";
	private PropDialog propertyInfo;
	/**
	 * True once an application leaf has been shown; only OK and Cancel set it back to false, so
	 * leaving for General or a parent node still lets the next leaf selection save previousNode.
	 */
	private boolean isSettingDialogEnabled=false;

	/**
	 * The dialog is modal, so showing it blocks the caller until OK or Cancel hides it.
	 */
	public Settings(Launcher parent,LoggingModel loggingModel)
	{
		super(parent,ToolsUtils.getString("Settings"),true);
		this.launcher= parent;
		this.loggingModel= loggingModel;
		settingPanel = new SettingsPanel(parent);
		JPanel buttonPanel = new JPanel();
		configFilePath=launcher.getConfigurationFilePath();

		DefaultMutableTreeNode top = new DefaultMutableTreeNode(ToolsUtils.getString("Settings"));
		// createNodes runs before customInterface is fetched, so the tree depends only on the
		// launcher's names and class paths.
		createNodes(top);
		settingsTree = new JTree(top);
		settingsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		settingsPane = new JScrollPane(settingsTree);
	   	settingsPane.setMinimumSize(new Dimension(150,150));

		settingsSplitPane =  new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		settingsSplitPane.setLeftComponent(settingsPane);
		settingsSplitPane.setRightComponent(settingPanel);

		okButton = new JButton(ToolsUtils.getString("OK"));
		okButton.setActionCommand("OK");
		okButton.setForeground(Color.black);
		okButton.setFont(ToolsUtils.getFont());
		cancelButton = new JButton(ToolsUtils.getString("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.setForeground(Color.black);
		cancelButton.setFont(ToolsUtils.getFont());

		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		getContentPane().setLayout(gridbag);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// RELATIVE height leaves the last row for the button panel, which takes the REMAINDER
		// below.
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(settingsSplitPane,gbc);
		getContentPane().add(settingsSplitPane);

		gbc.gridx =0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(buttonPanel,gbc);
		getContentPane().add(buttonPanel);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		settingsTree.addTreeSelectionListener(this);
		this.setSize(new Dimension(700,470));
		Launcher.centerAbsolute(this);
		customInterface = launcher.getAllCustomizerInterfaces();
		this.loggingModel.createDummyInfo();
		propertyInfo = new PropDialog(launcher);
	}

	/** Used to set the property change when OK button is pressed*/
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("OK"))
		{
			// With false, setVisible only hides the dialog; the index is ignored.
			setVisible(false,1);
			int selectedIndex=launcher.getIndexOfSelectedLabel();
			// The config file is updated only when a browser path is set and the selected
			// application is neither a browser nor a sublauncher.
			if (launcher.getIsBrowserPath() && !launcher.getApplicationType(selectedIndex).equals("browser") && !launcher.getApplicationType(selectedIndex).equals("sublauncher"))
			{
				Properties configProps = new Properties();
				boolean configRead = true;
				try
				{
					FileInputStream filein = new FileInputStream(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString());
					configProps.load(filein);
					filein.close();
				}
				catch (Exception ex)
				{
					// configRead stays true when the file simply does not exist, but becomes false
					// when it exists and could not be read, so a later write does not replace an
					// unreadable file with partial contents.
					configRead = !new File(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString()).exists();
					System.out.println((ToolsUtils.getString("Exception occured when saving to launcher.config from Settings class")));
				}

				String classList = propertyInfo.getUserAppClassPath();
				launcher.setUserAppClassPath(classList,previousNode.appIndex);
				// The user class path is stored under the key "<name>-Settings", which
				// valueChanged reads back.
				configProps.put(launcher.getName(previousNode.appName)+"-Settings", classList);
				String[] name= launcher.getAppNames();

				// Relies on setCustomiserValues having already filled customizerProperties with at
				// least as many entries as customInterface has.
				int nLength = (customInterface.length);
				for(int i=0;i<nLength;i++)
				{
					if(customInterface[i]!=null)
					{
					customizerProperties[i]= (customInterface[i]).getProperties();
					if(classList!=null) {configProps.put(launcher.getName(name[i]),customizerProperties[i]);}
					}
				}
				// The launcher receives a separate array, so later changes to customizerProperties
				// here do not alter the launcher's copy.
				String customStringArray[] = new String[customizerProperties.length];
			    for(int k=0;k<customizerProperties.length;k++)
				{
					customStringArray[k]=customizerProperties[k];
				}
				launcher.setCustomiserValue(customStringArray);

				if(configRead)
				try
				{
					FileOutputStream fileout = new FileOutputStream(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString());
		   			configProps.save(fileout,"Launcher configurations please do not delete or modify this file");
		   			fileout.close();
				}
				catch(Exception ex)
				{
		   			System.out.println(ToolsUtils.getString("exception while writing to the launcher.config from settings.class"));
				}
			}

			// These steps run on OK whatever the branch above did: the general panel is stored,
			// temporary logging data is committed, and the launcher writes its own configuration.
			settingPanel.storeValues();
			loggingModel.updateTemporarily(propertyInfo.getLoggingInformation()); //getting the logging information from the property dialog
			loggingModel.updateAllInfo();
			loggingModel.resetTempVariables();
			isSettingDialogEnabled=false;
			launcher.writeConfig();
		}
		else
		{
			// Cancel discards the temporary logging edits; values already saved by earlier leaf
			// switches remain in launcher.config.
			setVisible(false,1);
			loggingModel.resetTempVariables();
			isSettingDialogEnabled=false;
		}
	}

	/**
	 * Applications whose class path is null get no leaf, so tree order can skip indices; each leaf
	 * keeps its real array index in applNode.appIndex.
	 */
	private void createNodes(DefaultMutableTreeNode top)
	{
		DefaultMutableTreeNode general = new DefaultMutableTreeNode(ToolsUtils.getString("General"));
		DefaultMutableTreeNode appln = new DefaultMutableTreeNode(ToolsUtils.getString("Applications"));
		top.add(general);
		top.add(appln);
		String[] applNames = launcher.getAppNames();

		for (int i=0,nLength=applNames.length;i<nLength;i++)
		{
			if (launcher.getClassPathForAppln(i)!=null)
			{
				// The translated name is shown in the tree and the untranslated one is kept for
				// matching and config keys.
				appln.add(new DefaultMutableTreeNode(new applNode(ToolsUtils.getString(applNames[i]),applNames[i],i)));
			}
		}
	}

	public String getBrowserPath()
	{
		String browserPath= settingPanel.getBrowserPath();
		return browserPath;
	}

	public String getJavaClassPath()
	{
		return settingPanel.getJavaClassPath();
	 }

	public String getJavaHome()
	{
		return settingPanel.getJavaHome();
	}

	public String getLookAndFeel()
	{
		return settingPanel.getLookAndFeel();
	}

	public String getUserClassPath()
	{
		return settingPanel.getUserClassPath();
	}

	public boolean isCancelButtonPressed()
	{
		return settingPanel.isCancelButtonPressed();
	}

	public void setBrowserPath(String browserPath)
	{
		settingPanel.setBrowserPath(browserPath);
	}

	/**
	 * Copies the values and pushes each one into its customizer; customiserValues must not be
	 * longer than customInterface.
	 */
	public void setCustomiserValues(String[] customiserValues)
	{
		customizerProperties = new String[customiserValues.length];
		for(int i=0;i<customiserValues.length;i++)
		{
			customizerProperties[i]= customiserValues[i];
			if(customInterface[i]!=null)
				(customInterface[i]).setProperties(customizerProperties[i]);
		}
	}

	public void setErrorDisplayAreaLineCount(String value)
	{
		settingPanel.setErrorDisplayAreaLineCount(value);
	}

	public void setJavaClassPath(String value)
	{
		settingPanel.setJavaClassPath(value);
	}

	public void setJavaHome(String value)
	{
		settingPanel.setJavaHome(value);
	}

	public void setLookAndFeel(String value)
	{
		settingPanel.setLookAndFeel(value);
	}

	public void setUserAppClassPath(String userClassPath[])
	{
	}

	/**
	 * Selects tree row i before showing, which triggers valueChanged for that row.
	 */
	public void setVisible(int i,boolean b)
	{
		settingsTree.setSelectionRow(i);
		super.setVisible(b);
	}

	/**
	 * When showing, selects the leaf for appIndex if it has a class path, otherwise General;
	 * hiding just calls the superclass.
	 */
	public void setVisible(boolean b,int appIndex)
	{
		if(b==true)
		{
			if (launcher.getClassPathForAppln(appIndex)!=null)
			{
				// Expanding row 2 puts the application leaves at rows 3 onward.
				settingsTree.expandRow(2);
				int index=0;
				String selectedAppln = launcher.getApplicationName(appIndex);
				DefaultMutableTreeNode allApplns = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) settingsTree.getModel().getRoot()).getLastChild();
				Enumeration enm = allApplns.children();
				while(enm.hasMoreElements())
				{
					applNode appNode=(applNode) ((DefaultMutableTreeNode) enm.nextElement()).getUserObject();
					index++;
					// index is incremented before the test, so the first child maps to row 3; for
					// example, the second leaf gives index 2 and row 4. The loop scans every
					// child, so a repeated name selects the last match.
					if (appNode.engString.equals(selectedAppln)){settingsTree.setSelectionRow(index+2);}
				}
				// Loads the launcher's saved customizer values and the committed logging data into
				// the dialog for this application.
				if(customInterface[appIndex]!=null)
				{
					(customInterface[appIndex]).setProperties(launcher.getCustomiserValueFor(appIndex));
				}
				propertyInfo.setLoggingInformation(loggingModel.getInformation(appIndex));
			}
			else{settingsTree.setSelectionRow(1);}// if the application has no class path then the general tab is selected
		}
		super.setVisible(b);
    }

	/**
	 * Sets the look and feel globally; a failure is printed and the component trees are still
	 * refreshed with whatever look and feel is active.
	 */
	public void updateComponentTreeUI(String LookandFeel)
	{
		try
		{
            UIManager.setLookAndFeel(LookandFeel);
        }
		catch (Exception e)
		{
            System.out.println(new StringBuffer("Exception in Lookandfeel:").append(e).toString());
        }

		SwingUtilities.updateComponentTreeUI(propertyInfo);
		settingPanel.updateComponentTreeUI(LookandFeel);
	}

	/**
	 * Tree user object for one application; toString returns the translated name so the JTree
	 * displays it.
	 */
	private class applNode
	{
		//appName is the name which is displayed to the user, engString is the untranslated name and appIndex is the index in the array
		public String appName,engString;
		public int appIndex;

		public applNode(String appName,String engString,int appIndex)
		{
			this.appName = appName;
			this.appIndex = appIndex;
			this.engString = engString;
		}

		public String toString()
		{
			return appName;
		}
	}

	//to be called when the selection in the tree changes
	public void valueChanged(TreeSelectionEvent e)
	{
		// A null selection, for example after a collapse clears it, is ignored.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) settingsTree.getLastSelectedPathComponent();
		if (node == null){return;}
		Object nodeInfo = node.getUserObject();
		if (node.isLeaf())
		{
			if(nodeInfo.equals(ToolsUtils.getString("General")))
			{
				settingsSplitPane.setRightComponent(settingPanel);
				settingsTree.collapseRow(2);
			}
			else
			{
				// The file is re-read on each leaf switch so the new leaf's "<name>-Settings"
				// value reflects saves made by earlier switches.
				Properties configProps = new Properties();
				boolean configRead = true;
				try
				{
					FileInputStream filein = new FileInputStream(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString());
					configProps.load(filein);
					filein.close();
				}
				catch (Exception ex)
				{
					configRead = !new File(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString()).exists();
					System.out.println((ToolsUtils.getString("Exception occured when saving to launcher.config from Settings class")));
				}
				// Saves the leaf being left before the new one overwrites the shared PropDialog,
				// whose fields still hold the previous leaf's values here.
				if(isSettingDialogEnabled)//if this variable is true then we need to save to file
				{
					String classListString=propertyInfo.getUserAppClassPath();
					launcher.setUserAppClassPath(classListString,previousNode.appIndex);
					configProps.put(launcher.getName(previousNode.appName)+"-Settings", classListString);

					//writing the value in the file
					if(configRead)
					try
					{
						FileOutputStream fileout = new FileOutputStream(new StringBuffer(String.valueOf(configFilePath)).append(File.separator).append("launcher.config").toString());
		   				configProps.save(fileout,"Launcher configurations please do not delete or modify this file");
		   				fileout.close();
					}
					catch(Exception ex)
					{
		   				System.out.println(ToolsUtils.getString("exception while writing to the launcher.config from settins.class"));
					}
					// The customizer's current text is stored in customizerProperties so it can be
					// restored if the user returns to this leaf.
					if(customInterface[previousNode.appIndex]!=null) {customizerProperties[previousNode.appIndex]=(customInterface[previousNode.appIndex]).getProperties();}

					loggingModel.updateTemporarily(propertyInfo.getLoggingInformation()); //getting the logging information from the property dialog
				}
				isSettingDialogEnabled=true; // setting this to true as long as the tree selection is on a leaf node

				String userClassPath="";
				String name="";
				int appIndex=-1;

				applNode appNode=(applNode) nodeInfo;
				appIndex = appNode.appIndex;
				name = launcher.getName(appNode.engString);
				// With no saved entry the user class path stays empty.
				if(configProps.getProperty(name+"-Settings")!=null){userClassPath=configProps.getProperty(name+"-Settings");}
				if(customInterface[appIndex]!=null) (customInterface[appIndex]).setProperties(customizerProperties[appIndex]);
				propertyInfo.setListMouseListenerLimit(launcher.getAppClassCount(appIndex));
				propertyInfo.setToolIndex(appIndex);
				propertyInfo.setCustomiserInterface(customInterface[appIndex]);
				propertyInfo.setLoggingInformation(loggingModel.getTempInformation(appIndex));
				propertyInfo.setClassNameLabel(ToolsUtils.getString("ClassName"));
				propertyInfo.setFont(ToolsUtils.getFont());
				propertyInfo.setForeground(Color.black);
				// The built-in class path and the user part are joined with the platform path
				// separator; with an empty user part the result ends in a separator, for example
				// "lib/a.jar" + ":" + "" gives "lib/a.jar:".
				propertyInfo.setClassPath(launcher.getClassPathForAppln(appIndex)+System.getProperty("path.separator")+userClassPath);
				propertyInfo.setClassName(launcher.getClassName(appIndex));

				// A new scroll pane is made on each switch, and the same PropDialog is placed
				// inside it.
				JScrollPane pane = new JScrollPane(propertyInfo);
				settingsSplitPane.setRightComponent(pane);

				// Recorded last, so the save step on the next switch or on OK uses this node's
				// index and name.
				previousNode=appNode;
			}
		}
		else //if the selection is not a leaf then one of the top 2 nodes has been selected
		{
			// This local panel hides the settingPanel field, so the general SettingsPanel is left
			// untouched and a fresh informational panel is shown.
			JPanel settingPanel = new JPanel();

			if(nodeInfo.equals(ToolsUtils.getString("Settings")))
			{
				JLabel settingLabel = new JLabel();
				ImageIcon settingImage = launcher.getSettingsImage();
				// Falls back to a text label when the launcher has no image.
				if (settingImage==null){settingLabel.setText(ToolsUtils.getString("SETTINGS"));}
				else {settingLabel.setIcon(settingImage);}
				settingLabel.setFont(ToolsUtils.getFont());
				settingLabel.setForeground(Color.black);
				settingPanel.add(settingLabel);
				settingsTree.collapseRow(2);
				// Collapses Applications before the root, while the Applications node is still at
				// row 2.
				settingsTree.collapseRow(0);
				settingsSplitPane.setRightComponent(settingPanel);
			}
			if(nodeInfo.equals(ToolsUtils.getString("Applications")))
			{
				JLabel applLabel=new JLabel();
				ImageIcon applImage= launcher.getSettingsAppImage();
				if(applImage==null){applLabel.setText(ToolsUtils.getString(" APPLICATION SETTINGS AND OPTIONS"));}
				else{applLabel.setIcon(applImage);}
				applLabel.setFont(ToolsUtils.getFont());
				applLabel.setForeground(Color.black);
				// Selecting the Applications node collapses it, hiding the application leaves
				// until they are expanded again.
				settingsTree.collapseRow(2);
				settingPanel.add(applLabel);
				settingsSplitPane.setRightComponent(settingPanel);
			}
		}
	}
}
