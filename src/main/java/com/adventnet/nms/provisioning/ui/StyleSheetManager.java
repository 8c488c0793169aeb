package com.adventnet.nms.provisioning.ui;

import com.adventnet.builder.framework.utils.errorhandling.StatusAndErrorInterface;
import com.adventnet.builder.gui.CommonUIInterface;
import com.adventnet.builder.gui.GSE;
import com.adventnet.builder.gui.GuiStatusAndErrorListener;
import com.adventnet.builder.runtimegui.ScreenPreview;
import com.adventnet.builder.xmlparser.ParseHolder;
import com.adventnet.builder.xmlparser.XmlDumpConfig;
import com.adventnet.builder.xmlparser.XmlParseConfig;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.Qualifier;
import com.adventnet.management.config.xml.UserInput;
import com.adventnet.nms.provisioning.ui.uielements.AbstractXmlUIElement;
import com.adventnet.nms.provisioning.xml.Form;
import com.adventnet.nms.provisioning.xml.Stage;
import com.adventnet.nms.provisioning.xml.Table;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Listens to selection on the trees and tab panes it creates, is passed to ScreenPreview and
 * registered with GSE, and keeps the design-time and runtime components between calls. The no-arg
 * constructor serves design time (type mapping, popup menu); the three-argument one serves
 * runtime.
 */
public class StyleSheetManager implements TreeSelectionListener,ChangeListener,StatusAndErrorInterface,CommonUIInterface,GuiStatusAndErrorListener
{
	/**
	 * Supplies UI elements and tables for forms; only the three-argument constructor sets it, and
	 * the preview methods replace it with a new handler on each call. getRuntimePanel calls
	 * clear() on it, so a runtime instance needs a non-null handler.
	 */
	private UserInputUIHandler uihandler;
	/**
	 * Maps a qualifier type such as "textfield" to an AbstractXmlUIElement class name; only the
	 * no-arg constructor fills it through loadProperties, so getElementFor finds no entry in
	 * runtime instances.
	 */
	private Properties elementsMapping=new Properties();
	/**
	 * Names of the fixed skeleton beans; removeUnwantedComponents never removes a bean listed
	 * here.
	 */
	private HashSet instanceNames=new HashSet();
	/**
	 * Running index appended to generated scroll pane, panel and table names; it keeps counting
	 * across stages so names stay distinct, and callers reset it to 0 once a whole template is
	 * done.
	 */
	private int formCount=0;
	/**
	 * True only while a preview method runs; makes replaceRuntimeComponents take forms from the
	 * stage, routes the new tree or tab pane into the preview fields and skips bean removal and
	 * reindexing.
	 */
	private boolean designTimePreview=false;
	/**
	 * Set by the runtime constructor and getRuntimePanel; enables description updates on
	 * selection, records the tab pane as runtimePane and makes getImage load from the web server.
	 */
	private boolean runtime=false;
	private Component selectedComponent;
	/**
	 * Tab pane of the design-time layout; getPreviewPanel reads its selected index to decide which
	 * preview tab to keep.
	 */
	private JTabbedPane designTimePane;
	private JTabbedPane designTimePreviewPane;
	/**
	 * Tree of the design-time layout; the popup listener, putTreeInfo and getPreviewPanel read its
	 * nodes and selection.
	 */
	private JTree designTimeTree;
	private JTree designTimePreviewTree;
	private JTabbedPane runtimePane;
	private JTextArea descriptionTextArea;
	private Vector tempVector=new Vector();
	/**
	 * Web server host and port used for stylesheets and images; blank values fall back to
	 * localhost and 9090, but both stay null when the constructor gets no properties.
	 */
	private String host;
	private String port;
	String strProtocolName = null;
	/**
	 * Offers "Remove Node"; the menu item is added only by the no-arg constructor.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Attached to every design-time tree for right-click handling and also acts on the popup's
	 * menu item.
	 */
	TreeMouseListener listener = new TreeMouseListener(this); 

	/**
	 * Design-time setup: loads the type mapping and wires the popup item to the tree listener.
	 */
	public StyleSheetManager(){
		loadProperties();
		instanceNames.add("JTabbedPane1");
		instanceNames.add("JSplitPane1");
		instanceNames.add("JTreeScrollPane");
		instanceNames.add("RightPanel");
		instanceNames.add("JTree1");
		instanceNames.add("Top");
		JMenuItem menuItem = new JMenuItem("Remove Node");
		popupMenu.add(menuItem);
		menuItem.addActionListener(listener);
	}
		
	public JTabbedPane getDesigntimePane(){
		return this.designTimePane;
	}
	
	/**
	 * Runtime setup; unlike the no-arg constructor it neither loads the type mapping nor builds
	 * the popup item.
	 */
	public StyleSheetManager(UserInputUIHandler uihandler,Properties props,JTextArea descriptionTextArea){
		this.runtime=true;
		this.uihandler=uihandler;
		this.descriptionTextArea=descriptionTextArea;
		if(props!=null){
			host=props.getProperty("HOSTNAME");
			port=props.getProperty("WEB-SERVER-PORT");
			if(host==null||host.trim().equals(""))
				host="localhost";
			if(port==null||port.trim().equals(""))
				port="9090";
		}
		instanceNames.add("JTabbedPane1");
		instanceNames.add("JSplitPane1");
		instanceNames.add("JTreeScrollPane");
		instanceNames.add("RightPanel");
		instanceNames.add("JTree1");
		instanceNames.add("Top");
	}
			
	/**
	 * Renders all stages of the template, whereas getPreviewPanel reduces the result to the tab or
	 * card chosen in the designer. Returns null after an error dialog when checkForBottom rejects
	 * the layout. The tree is rebuilt, trimmed to the form titles listed in ExtraInfo, and its
	 * first form is selected.
	 */
	public JPanel getFullPreviewPanel(Template template,Hashtable styleHash){
		this.designTimePreview=true;
		uihandler=new UserInputUIHandler();
		Vector beans=(Vector)styleHash.get("bean");
		if(checkForBottom(beans))
			return null;
		boolean isTreeNeeded=template.isTreeNeeded();
		Vector stages=template.getStages();
		int size=stages.size();
		// Runs before the lookup so beans dropped into a form panel carry that form's prefix, and
		// so ExtraInfo reflects the current design tree.
		replaceInstanceNamesBeforeSaving(styleHash);
		if(size!=0){
			for(int i=0;i<size;i++){
				Stage stage=(Stage)stages.elementAt(i);
				replaceRuntimeComponents(stage,template,beans,isTreeNeeded);
			}
		}else{
			replaceRuntimeComponents(template.getForms(),beans,"",isTreeNeeded);
		}
		Vector forms=template.getForms();
		// Called with designTime true, but since designTimePreview is still set the tree lands in
		// designTimePreviewTree and gets no popup.
		replaceTree(beans,forms,true);
		addExtraInfoToTree(beans);
		designTimePreview=false;
		ScreenPreview screenPreview=new ScreenPreview(styleHash,this);
		selectFirstNode(beans);
		return screenPreview;
	}

	/**
	 * Keeps only the top-level tree nodes whose title appears in the comma-separated ExtraInfo of
	 * the JTree1 bean. Example: ExtraInfo ",A,C" yields tokens A and C (StringTokenizer skips the
	 * empty leading token), so a node titled B is removed. The JTree1 bean's ClassName must
	 * already hold a JTree, so replaceTree has to run first.
	 */
	private void addExtraInfoToTree(Vector beans){
		Vector extraInfoVector=new Vector();
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(instanceName.equals("JTree1")){
				String data=ParseHolder.getString("ExtraInfo",temp,"null");
				StringTokenizer st=new StringTokenizer(data,",");
				while(st.hasMoreTokens()){
					String token=st.nextToken();
					extraInfoVector.addElement(token);
				}
				JTree tree=(JTree)temp.get("ClassName");
				DefaultTreeModel model=(DefaultTreeModel)tree.getModel();
				DefaultMutableTreeNode root=(DefaultMutableTreeNode)model.getRoot();
				Enumeration children=root.children();
				while(children.hasMoreElements()){
					DefaultMutableTreeNode node=(DefaultMutableTreeNode)children.nextElement();
					if(!extraInfoVector.contains(node.getUserObject().toString())){
						model.removeNodeFromParent(node);
						// Removing a node invalidates the enumeration, so it restarts from the
						// first child; nodes already kept are just checked again.
						children=root.children();
					}
				}
			}
		}
	}
	
	/**
	 * Builds a preview limited to what is selected in the designer: for tab layouts only the tab
	 * at the designer's selected index, for tree layouts only the card panel showing the selected
	 * form, or the first form when the root is selected. Each exit clears designTimePreview.
	 * Returns null after an error dialog when checkForBottom rejects the layout.
	 */
	public JPanel getPreviewPanel(Template template,Hashtable styleHash){
		this.designTimePreview=true;
		uihandler=new UserInputUIHandler();
		Vector beans=(Vector)styleHash.get("bean");
		if(checkForBottom(beans))
			return null;
		boolean isTreeNeeded=template.isTreeNeeded();
		Vector stages=template.getStages();
		int size=stages.size();
		replaceInstanceNamesBeforeSaving(styleHash);
		if(size!=0){
			for(int i=0;i<size;i++){
				Stage stage=(Stage)stages.elementAt(i);
				replaceRuntimeComponents(stage,template,beans,isTreeNeeded);
			}
		}else{
			replaceRuntimeComponents(template.getForms(),beans,"",isTreeNeeded);
		}
		Vector forms=template.getForms();
		if(!isTreeNeeded){
			ScreenPreview screenPreview=new ScreenPreview(styleHash,this);
			// Tabs are removed from the left, then at position 1. Example: 5 tabs with index 2
			// selected give rightIndex 5-3 = 2; two removals at 0 drop tabs 0 and 1, moving tab 2
			// to position 0, and two removals at 1 drop old tabs 3 and 4.
			if(this.designTimePreviewPane!=null&&this.designTimePane!=null){
				int selIndex=designTimePane.getSelectedIndex();
				int rightIndex=designTimePane.getTabCount()-(selIndex+1);
				for(int i=0;i<selIndex;i++){
					designTimePreviewPane.removeTabAt(0);
				}
				for(int i=0;i<rightIndex;i++){
					designTimePreviewPane.removeTabAt(1);
				}
			}
			designTimePreview=false;
			return screenPreview;
		}else{
			ScreenPreview screenPreview=new ScreenPreview(styleHash,this);
			// Without a JTree1 bean there is no card panel to extract, so the full preview is
			// returned.
			if(!isTreePresentInHashtable(styleHash)){
				designTimePreview=false;
				return screenPreview;
			}
			if(designTimeTree!=null){
				DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)designTimeTree.getLastSelectedPathComponent();
				if(selectedNode!=null){
					String selectedObject=selectedNode.getUserObject().toString();
					// The card panel comes from the preview tree while the selection comes from
					// the design tree; the selected node's text is used as the card name, as in
					// valueChanged.
					JPanel panel=(JPanel)designTimePreviewTree.getClientProperty("RightPanel");
					LayoutManager currentLayout=panel.getLayout();
					// With any layout other than CardLayout there are no cards to show, so the
					// full preview is returned.
					if(!(currentLayout instanceof CardLayout)){
						designTimePreview=false;
						return screenPreview;
					}
					CardLayout cl=(CardLayout)currentLayout;
					cl.show(panel,selectedObject);
					// The root is labelled "Forms", so selecting it, or a blank node, shows the
					// first form's card instead.
					if(selectedObject.trim().equals("")||selectedObject.equals("Forms")){
						DefaultMutableTreeNode node=(DefaultMutableTreeNode)((DefaultMutableTreeNode)designTimeTree.getModel().getRoot()).getFirstLeaf();
						if(node!=null){
							currentLayout=panel.getLayout();
							if(!(currentLayout instanceof CardLayout)){
								designTimePreview=false;
								return screenPreview;
							}
							String userObject=node.getUserObject().toString();
							cl=(CardLayout)currentLayout;
							cl.show(panel,userObject);
						}
					}
					// Only the card panel is wrapped and returned; the tree itself is left out of
					// this preview.
					JPanel mainPanel=new JPanel(new BorderLayout());
					mainPanel.add(panel);
					designTimePreview=false;
					return mainPanel;
				}else{
					JPanel panel=(JPanel)designTimePreviewTree.getClientProperty("RightPanel");
					DefaultMutableTreeNode node=(DefaultMutableTreeNode)((DefaultMutableTreeNode)designTimeTree.getModel().getRoot()).getFirstLeaf();
					if(node!=null){
						LayoutManager currentLayout=panel.getLayout();
						if(!(currentLayout instanceof CardLayout)){
							designTimePreview=false;
							return screenPreview;
						}
						String userObject=node.getUserObject().toString();
						CardLayout cl=(CardLayout)currentLayout;
						cl.show(panel,userObject);
					}
					JPanel mainPanel=new JPanel(new BorderLayout());
					mainPanel.add(panel);
					designTimePreview=false;
					return mainPanel;
				}
			}else{
				designTimePreview=false;
				return screenPreview;
			}
		}
	}
		
	/**
	 * True when any bean is named JTree1.
	 */
	private boolean isTreePresentInHashtable(Hashtable temp){
		Vector beans=(Vector)temp.get("bean");
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable tempHash=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",tempHash,"null");
			if(instanceName.equals("JTree1"))
				return true;
		}
		return false;
	}
	
	/**
	 * Rejects layouts where the tab pane or split pane was placed in the "Bottom" panel, reporting
	 * the first such bean in an error dialog; true tells the caller to stop.
	 */
	private boolean checkForBottom(Vector beans){
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			//Check if tab or split is present type
			if(instanceName.equals("JTabbedPane1")||instanceName.equals("JSplitPane1")){
				String constraints=ParseHolder.getString("Panel",temp,"null");
				if(constraints.equals("Bottom")){
					showErrorDialog(MessageFormat.format(ProvClientUtils.getString("{0} should not be present outside the Screen"),new Object[]{instanceName}));
					return true;
				}
			}
		}
		return false;
	}
		
	public JPanel getRuntimePanel(Template template,String styleSheetUrl)throws Exception{
		this.runtime=true;
		uihandler.clear();
		Hashtable styleHash=new Hashtable();
		strProtocolName = NmsClientUtil.getProtocolName();
		URL url=new URL(strProtocolName+"://"+host+":"+port+"/"+styleSheetUrl);
		BufferedReader br=new BufferedReader(new InputStreamReader(url.openStream()));
		DocumentBuilderFactory df=DocumentBuilderFactory.newInstance();
		// External general and parameter entities and external DTD loading are switched off, so
		// parsing reads only the fetched document.
		df.setFeature("http://xml.org/sax/features/external-general-entities",false);
		df.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		DocumentBuilder parser=df.newDocumentBuilder();
		InputSource inputSource=new InputSource(br);
		Document doc=parser.parse(inputSource);
		Element ele=doc.getDocumentElement();
		styleHash=XmlParseConfig.convertToHash(ele);
		Vector beans=(Vector)styleHash.get("bean");
		String stageId=((BaseElement)template).getAttribute("stageId");
		boolean isTreeNeeded=template.isTreeNeeded();
		if(stageId!=null&&!stageId.trim().equals("")){
			Stage stage=(Stage)template.getStage(stageId);
			if(stage!=null){
				replaceRuntimeComponents(stage,template,beans,isTreeNeeded);
			}else{
				// An unknown stageId only prints a message; no components are replaced and the
				// stylesheet is rendered as loaded.
				System.out.println(ProvClientUtils.getString("The stageid specified in the Template is not present in the Template"));
			}
		}else{
			replaceRuntimeComponents(template.getForms(),beans,"",isTreeNeeded);
		}

		// Registers this manager as GSE's status and error listener; the error callbacks below
		// print and throw RuntimeException.
		GSE.setGuiStatusAndErrorListener(this);
		ScreenPreview screenPreview=new ScreenPreview(styleHash,this);
		// Opens on the first tab when a tab layout was built.
		if(runtimePane!=null&&runtimePane.getTabCount()>0){
			runtimePane.setSelectedIndex(0);
		}
		
		
		addExtraInfoToTree(beans);
		selectFirstNode(beans);
		// Preferred size comes from the stylesheet's Screen Width and Screen Height, defaulting to
		// 600 by 550.
		int screenWidth=ParseHolder.getInt("Screen Width",styleHash,600);
		int screenHeight=ParseHolder.getInt("Screen Height",styleHash,550);
		screenPreview.setPreferredSize(new Dimension(screenWidth,screenHeight));
		return screenPreview;
	}
		
	/**
	 * Selects the first leaf of the JTree1 bean's tree, which is the first form node; when the
	 * root has no children the root itself is that leaf. The selection fires valueChanged, which
	 * shows the matching card and description.
	 */
	private void selectFirstNode(Vector beans){
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String id=ParseHolder.getString("InstanceName",temp,"null");
			if(id.equals("JTree1")){
				JTree tree=(JTree)temp.get("ClassName");
				DefaultMutableTreeNode root=(DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
				DefaultMutableTreeNode leaf=(DefaultMutableTreeNode)root.getFirstLeaf();
				TreeNode[] path=leaf.getPath();
				if(path!=null)
					tree.setSelectionPath(new TreePath(path));
			}
		}
	}
	
	/**
	 * Chooses the forms for a stage: during preview the stage's own forms, otherwise the
	 * template's forms for its formId attribute. The stage contributes only its label, the first
	 * part of every bean name.
	 */
	private void replaceRuntimeComponents(Stage stage,Template template,Vector beans,boolean isTree){
		Vector forms=null;
		String userid=null;
		if(!designTimePreview){
			userid=((BaseElement)template).getAttribute("formId");
			forms=template.getForms(userid);
		}else{
			forms=stage.getForms();
		}

		String label=stage.getLabel();
		replaceRuntimeComponents(forms,beans,label,isTree);
	}
	
	/**
	 * Swaps the ClassName entries of matching beans for live components. Names are label$id$ plus
	 * a kind and the input id: stage label "Basic", form id "f1" and input id "host" give
	 * Basic$f1$JLabelhost and Basic$f1$componenthost, and with no stages the label is empty,
	 * giving $f1$JLabelhost. Any exception is printed and swallowed, leaving the beans replaced so
	 * far in place.
	 */
	private void replaceRuntimeComponents(Vector forms,Vector beans,String label,boolean isTree){
		HashMap labelMap=new HashMap();
		HashMap componentMap=new HashMap();
		HashSet panelGroup=new HashSet();
		try{
			int formSize=forms.size();
			for(int i=0;i<formSize;i++){
				Form form=(Form)forms.elementAt(i);
				String title=form.getTitle();
				String id=((BaseElement)form).getAttribute("id");
				String prefix=label+"$"+id+"$";
				// Collects the prefixes of the forms shown; removeUnwantedComponents drops beans
				// of every other form.
				panelGroup.add(prefix);
				Vector tables=form.getTables();
				// UI elements and user inputs are paired by position, so the handler must return
				// one element per input in the same order.
				ArrayList uiElements=uihandler.getXmlUIElements(form);
				Vector userInputVector=form.getUserInputs();
				if(tables.size()==0){
					int size1=uiElements.size();
					for(int j=0;j<size1;j++){
						AbstractXmlUIElement axmle=(AbstractXmlUIElement)uiElements.get(j);
						JLabel lbl=axmle.getLabel();
						JComponent component=axmle.getComponent();
						UserInput userInput=(UserInput)userInputVector.elementAt(j);
						String userId=userInput.getID();
						String instanceName=prefix+"JLabel"+userId;
						String componentName=prefix+"component"+userId;
						labelMap.put(instanceName,lbl);
						componentMap.put(componentName,component);
					}
				}else{
					// Only the first table of a form is shown; a table with no user inputs becomes
					// an empty JTable.
					Table table=(Table)tables.elementAt(0);
					Vector tableUserInputsVector=table.getUserInputs();
					JTable jTable=null;
					if(tableUserInputsVector.size()==0){
						jTable=new JTable();
					}else{
						jTable=uihandler.getTable(uiElements,table);
					}
					// The table bean is named by the form's position i within this forms vector.
					replaceJTable(beans,jTable,prefix+"JTable"+i);
				}
			}
			replaceBeanVector(beans,labelMap,componentMap);
			if(isTree){
				replaceTree(beans,forms,false);
				addExtraInfoToTree(beans);
			}else{
				// Tab layouts get a new tab pane bound to JTabbedPane1 instead of a tree.
				replaceJTabbedPane(beans,forms,false);
			}
			// At runtime, beans of forms not shown and the gaps they leave in tab or card indices
			// are cleaned up; previews keep every bean.
			if(!designTimePreview){
				removeUnwantedComponents(beans,label,panelGroup);
				setCorrectIndices(beans,isTree);
			}
		}catch(Exception e){
			System.out.println(ProvClientUtils.getString("Exception occured when creating Runtime components"));
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops beans whose '$' prefix (text up to and including the last '$') is not in panelGroup.
	 * Example: with panelGroup {"Basic$f1$"}, "Basic$f2$JLabelx" has prefix "Basic$f2$" and is
	 * removed, while "Top" has no '$' and stays.
	 */
	private void removeUnwantedComponents(Vector beans,String label,HashSet panelGroup){
		int size=beans.size();
		int validID=-10;
		for(int i=0;i<size;i++){
			int id=validID;
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			int index=instanceName.lastIndexOf("$");
			if(index!=-1){
				if(!panelGroup.contains(instanceName.substring(0,index+1))){
					if(!instanceNames.contains(instanceName)){
						// Stepping i and size back keeps the loop on the bean that slides into the
						// removed slot.
						beans.removeElementAt(i);
						i--;
						size--;
					}
				}
			}
			
		}
	}
	
	/**
	 * Renumbers the trailing index of each card (tree) or tab constraint consecutively from 0 in
	 * bean order, so indices stay contiguous after removal. Example: the first RightPanel bean's
	 * "Setup:3" becomes "Setup:0", and a tab's "Setup,null,null,3" becomes "Setup,null,null,0". A
	 * constraint without the separator is replaced by the number alone.
	 */
	private void setCorrectIndices(Vector beans,boolean tree){
		int size=beans.size();
		int panelID=0;
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String panel=ParseHolder.getString("Panel",temp,"null");
			if(tree){
				if(panel.equals("RightPanel")){
					String key="Layout Constraints";
					String layout=ParseHolder.getString(key,temp,"null");
					int index=layout.lastIndexOf(':');
					String newLayout=layout.substring(0,index+1);
					newLayout=newLayout+panelID;
					ParseHolder.putString(key,newLayout,temp,true);
					panelID++;
				}
			}else{
				if(panel.equals("JTabbedPane1")){
					String key="Layout Constraints";
					String layout=ParseHolder.getString(key,temp,"null");
					int index=layout.lastIndexOf(',');
					String newLayout=layout.substring(0,index+1);
					newLayout=newLayout+panelID;
					ParseHolder.putString(key,newLayout,temp,true);
					panelID++;
				}
			}
		}
	}
	
	/**
	 * Design-time loading of a saved stylesheet: each label and component bean gets a new element
	 * built from its input's qualifier type, then a new tree or tab pane is bound. Unlike the
	 * runtime path, every stage is processed and nothing is removed or reindexed. formCount is
	 * reset so later generation starts at 0.
	 */
	public Hashtable getHashtableForStyleSheet(Template template,URL url)throws Exception{
		Hashtable styleHash=new Hashtable();
		BufferedReader br=new BufferedReader(new InputStreamReader(url.openStream()));
		DocumentBuilderFactory df=DocumentBuilderFactory.newInstance();
		df.setFeature("http://xml.org/sax/features/external-general-entities",false);
		df.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		DocumentBuilder parser=df.newDocumentBuilder();
		InputSource inputSource=new InputSource(br);
		Document doc=parser.parse(inputSource);
		Element ele=doc.getDocumentElement();
		styleHash=XmlParseConfig.convertToHash(ele);
		Vector beans=(Vector)styleHash.get("bean");
		boolean isTreeNeeded=template.isTreeNeeded();
		Vector stages=template.getStages();
		int size=stages.size();
		if(size!=0){
			for(int i=0;i<size;i++){
				Stage stage=(Stage)stages.elementAt(i);
				String label=stage.getLabel();
				replaceComponentsInHashtable(stage.getForms(),beans,label,isTreeNeeded);
			}
		}else{
			replaceComponentsInHashtable(template.getForms(),beans,"",isTreeNeeded);
		}
		if(isTreeNeeded){
			replaceTree(beans,template.getForms(),true);
			addExtraInfoToTree(beans);
		}else{
			replaceJTabbedPane(beans,template.getForms(),true);
		}
		this.formCount=0;
		return styleHash;
	}
	
	/**
	 * Same as the URL variant, except the XML arrives as a string; the beans are read back from
	 * the table passed to XmlParseConfig.
	 */
	public Hashtable getHashtableForStyleSheet(Template template,String templateStyleSheetContents){
		Hashtable styleHash=new Hashtable();
		XmlParseConfig xpc=new XmlParseConfig(templateStyleSheetContents,styleHash);
		Vector beans=(Vector)styleHash.get("bean");
		boolean isTreeNeeded=template.isTreeNeeded();
		Vector stages=template.getStages();
		int size=stages.size();
		if(size!=0){
			for(int i=0;i<size;i++){
				Stage stage=(Stage)stages.elementAt(i);
				String label=stage.getLabel();
				replaceComponentsInHashtable(stage.getForms(),beans,label,isTreeNeeded);
			}
		}else{
			replaceComponentsInHashtable(template.getForms(),beans,"",isTreeNeeded);
		}
		if(isTreeNeeded){
			replaceTree(beans,template.getForms(),true);
			addExtraInfoToTree(beans);
		}else{
			replaceJTabbedPane(beans,template.getForms(),true);
		}
		this.formCount=0;
		return styleHash;
	}
		
	/**
	 * Builds labels and components through getElementFor rather than the UI handler, treating an
	 * input with no qualifier as "textfield". Forms with tables are left untouched. Names follow
	 * the same label$id$ scheme as replaceRuntimeComponents.
	 */
	private void replaceComponentsInHashtable(Vector forms,Vector beans,String label,boolean isTree){
		HashMap labelMap=new HashMap();
		HashMap componentMap=new HashMap();
		int formSize=forms.size();
		for(int i=0;i<formSize;i++){
			
			Form form=(Form)forms.elementAt(i);
			String title=form.getTitle();
			String id=((BaseElement)form).getAttribute("id");
			
			Vector tables=form.getTables();
			String prefix=label+"$"+id+"$";
			if(tables.size()==0){
				Vector userInputVector=form.getUserInputs();
				int size1=userInputVector.size();
				for(int j=0;j<size1;j++){
					UserInput userInput=(UserInput)userInputVector.elementAt(j);
					Qualifier qualifier=userInput.getQualifier();
					String type="textfield";
					if(qualifier!=null){
						type=qualifier.getType();
					}
					AbstractXmlUIElement axmle=getElementFor(type);
					JLabel lbl=axmle.getLabel();
					lbl.setText(userInput.getLabel());
					JComponent component=axmle.getComponent();
					UserInput user=(UserInput)userInputVector.elementAt(j);
					String userId=user.getID();
					String instanceName=prefix+"JLabel"+userId;
					String componentName=prefix+"component"+userId;
					labelMap.put(instanceName,lbl);
					componentMap.put(componentName,component);
				}
			}
			// Advanced per form as in convertFormsToHashtable; the callers reset it afterwards.
			formCount++;
		}
		replaceBeanVector(beans,labelMap,componentMap);
	}
			
	/**
	 * Creates a tree with a "Forms" root and one child per form title, plus a plain JPanel as the
	 * card panel, and binds both to the JTree1 and RightPanel beans. The panel and each
	 * description (key "Description:"+title) are kept as tree client properties for valueChanged
	 * and getPreviewPanel. The tree goes to designTimeTree in design time and to
	 * designTimePreviewTree during preview; only the design-time tree gets the popup.
	 */
	private void replaceTree(Vector beans,Vector forms,boolean designTime){
		DefaultMutableTreeNode root=new DefaultMutableTreeNode("Forms");
		JTree jtree=new JTree(root);
		if(designTime&&!designTimePreview){
			designTimeTree=jtree;
		}
		if(designTimePreview){
			designTimePreviewTree=jtree;
		}
		jtree.setShowsRootHandles(true);
		jtree.putClientProperty("JTree.lineStyle","Angled");
		JPanel rightPanel=new JPanel();
		jtree.putClientProperty("RightPanel",rightPanel);
		int size=forms.size();
		for(int i=0;i<size;i++){
			Form form=(Form)forms.elementAt(i);
			String title=form.getTitle();
			root.add(new DefaultMutableTreeNode(title));
			jtree.putClientProperty("Description:"+title,form.getDescription());
		}
		
		jtree.addTreeSelectionListener(this);
		int beansize=beans.size();
		for(int i=0;i<beansize;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(instanceName.equals("JTree1")){
				temp.put("ClassName",jtree);
			}
			if(instanceName.equals("RightPanel")){
				temp.put("ClassName",rightPanel);
			}
		}
		if(designTime&&!designTimePreview )
			addPopupMenusToTree(jtree);
	}
	
	
	private void addPopupMenusToTree(JTree tree){
		tree.addMouseListener(listener);
	}
		
	/**
	 * Creates a tab pane bound to the JTabbedPane1 bean and stores it in each field whose mode
	 * flag applies, so more than one may be set. Descriptions are keyed "Description:"+index in
	 * form order, so tab i must show form i for stateChanged to show the right text.
	 */
	private void replaceJTabbedPane(Vector beans,Vector forms,boolean designTime){
		JTabbedPane pane=new JTabbedPane();
		if(designTime){
			designTimePane=pane;
		}
		if(runtime)
			runtimePane=pane;
		if(designTimePreview)
			designTimePreviewPane=pane;
		pane.addChangeListener(this);
		int beansize=beans.size();
		
		for(int i=0;i<beansize;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(instanceName.equals("JTabbedPane1")){
				temp.put("ClassName",pane);
			}
		}
		
		int size=forms.size();
		for(int i=0;i<size;i++){
			Form form=(Form)forms.elementAt(i);
			String title=form.getTitle();
			pane.putClientProperty("Description:"+i,form.getDescription());
		}
	}
	
	/**
	 * Remembers the selected tab's component and, at runtime, shows that tab's description by its
	 * index.
	 */
	public void stateChanged(ChangeEvent e) {
		JTabbedPane pane=(JTabbedPane)e.getSource();
		if(pane!=null){
			selectedComponent=pane.getSelectedComponent();
		}
		if(runtime){
			String description=(String)pane.getClientProperty("Description:"+pane.getSelectedIndex());
			if(descriptionTextArea!=null&&description!=null){
				descriptionTextArea.setText(description);
			}
		}
		
	}
	
	public void selectFirstNode(){
	}
	 
	/**
	 * Finds the table bean whose instance name equals prefix and whose Panel names a scroll pane,
	 * binds a JScrollPane around the live table to that scroll pane bean, and removes the table
	 * bean, since the table now arrives inside the scroll pane.
	 */
	private void replaceJTable(Vector beans,JTable table,String prefix){
		int size=beans.size();
		JScrollPane jpane=new JScrollPane(table);
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(!instanceName.equals(prefix))
				continue;
			String panel=ParseHolder.getString("Panel",temp,"null");
			if(panel.indexOf("ScrollPane")!=-1){
				replaceJScrollPane(jpane,panel,beans);
				beans.removeElementAt(i);
				i--;
				size--;
			}
		}
	}
		
	/**
	 * Binds the scroll pane to each bean named panel.
	 */
	private void replaceJScrollPane(JScrollPane jpane,String panel,Vector beans){
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(panel.equals(instanceName)){
				temp.put("ClassName",jpane);
			}
		}
	}
	
	/**
	 * Binds labels and components by exact instance name; beans found in neither map keep their
	 * ClassName.
	 */
	private void replaceBeanVector(Vector beans,HashMap labelMap,HashMap componentMap){
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(labelMap.containsKey(instanceName)){
				temp.put("ClassName",labelMap.get(instanceName));
			}
			if(componentMap.containsKey(instanceName)){
				temp.put("ClassName",componentMap.get(instanceName));
			}
		}
	}
	
	public JPanel getRuntimeStagePanel(Stage stage){
		return new JPanel();
	}
	
	/**
	 * Generates a new screen description for a template, choosing the tree or tab layout from
	 * isTreeNeeded.
	 */
	public Hashtable getMainHashtable(Template template){
		boolean isTreeNeeded=template.isTreeNeeded();
		if(isTreeNeeded){
			return createTreeBasedHashtable(template);
		}else{
			return createTabBasedHashtable(template);
		}
	}
	
	/**
	 * Builds the tree skeleton: Top (BorderLayout) holds JSplitPane1 in its centre, whose left
	 * side is JTreeScrollPane with JTree1 and whose right side is RightPanel with a card layout;
	 * each form then adds a card. The live tree and panel are stored both in the beans and in
	 * designTimeTree for editing.
	 */
	private Hashtable createTreeBasedHashtable(Template template){
		Hashtable styleHash=new Hashtable();
		put(styleHash,"Screen Width","600");
		put(styleHash,"Screen Height","400");
		Vector beans=new Vector();
		createTop(beans);
		Hashtable splitHash=new Hashtable();
		put(splitHash,"Initializer","new javax.swing.JSplitPane();");
		put(splitHash,"Layout Manager Constraints","");
		put(splitHash,"Layout Constraints","Center");
		put(splitHash,"Layout Manager","SplitPane Layout");
		put(splitHash,"InstanceName","JSplitPane1");
		put(splitHash,"Panel","Top");
		put(splitHash,"ClassName","javax.swing.JSplitPane");
		put(splitHash,"Modifiers","");
		beans.addElement(splitHash);
		Hashtable treePane=new Hashtable();
		put(treePane,"Initializer","new javax.swing.JScrollPane();");
		put(treePane,"Layout Manager Constraints","");
		put(treePane,"Layout Constraints","left,100");
		put(treePane,"Layout Manager","Viewport Layout");
		put(treePane,"InstanceName","JTreeScrollPane");
		put(treePane,"Panel","JSplitPane1");
		treePane.put("ClassName",new JScrollPane());
		put(treePane,"Modifiers","");
		beans.addElement(treePane);
		DefaultMutableTreeNode root=new DefaultMutableTreeNode("Forms");
		
		JTree jtree=new JTree(root);
		jtree.addTreeSelectionListener(this);
		jtree.setShowsRootHandles(true);
		jtree.putClientProperty("JTree.lineStyle","Angled");
		this.designTimeTree=jtree;
		addPopupMenusToTree(jtree);
		
		Hashtable hash=new Hashtable();
		put(hash,"InstanceName","JTree1");
		hash.put("ClassName",jtree);
		put(hash,"Initializer","new javax.swing.JTree();");
		put(hash,"Panel","JTreeScrollPane");
		beans.addElement(hash);
		
		JPanel panel=new JPanel();
		jtree.putClientProperty("RightPanel",panel);
		Hashtable panelHash=new Hashtable();
		put(panelHash,"Initializer","new javax.swing.JPanel();");
		put(panelHash,"Layout Manager Constraints","5,5");
		put(panelHash,"Layout Constraints","right,100");
		put(panelHash,"Layout Manager","Card Layout");
		put(panelHash,"InstanceName","RightPanel");
		put(panelHash,"Panel","JSplitPane1");
		panelHash.put("ClassName",panel);
		put(panelHash,"Modifiers","");
		beans.addElement(panelHash);
		
		convertStagesToHashtable(template,beans,true,root);
		styleHash.put("bean",beans);
		return styleHash;
	}
	
	/**
	 * Builds the tab skeleton: Top holds JTabbedPane1 in its centre, with the live pane kept as
	 * designTimePane; each form then adds a tab.
	 */
	private Hashtable createTabBasedHashtable(Template template){
		Hashtable styleHash=new Hashtable();
		put(styleHash,"Screen Width","600");
		put(styleHash,"Screen Height","400");
		Vector beans=new Vector();
		
			createTop(beans);
			JTabbedPane pane=new JTabbedPane();
			designTimePane=pane;
			pane.addChangeListener(this);
			Hashtable tempHash=new Hashtable();
			put(tempHash,"Layout Manager Constraints","");
			put(tempHash,"Layout Constraints","Center");
			put(tempHash,"Layout Manager","TabPane Layout");
			put(tempHash,"InstanceName","JTabbedPane1");
			put(tempHash,"Panel","Top");
			tempHash.put("ClassName",pane);
			put(tempHash,"Initializer","new javax.swing.JTabbedPane();");
			put(tempHash,"Modifiers","");
			beans.addElement(tempHash);
		
		convertStagesToHashtable(template,beans,false,null);
		
		
		styleHash.put("bean",beans);
		return styleHash;
	}
	
	/**
	 * Root bean "Top": a BorderLayout panel placed in "container" that both skeletons hang from.
	 */
	private void createTop(Vector beans){
		Hashtable hashtable=new Hashtable();
		put(hashtable,"InstanceName","Top");
		put(hashtable,"ClassName","javax.swing.JPanel");
		put(hashtable,"Initializer","new javax.swing.JPanel();");
		put(hashtable,"Layout Manager","Border Layout");
		put(hashtable,"Layout Constraints","Center");
		put(hashtable,"Panel","container");
		put(hashtable,"Type","Panel");
		put(hashtable,"Layout Manager Constraints","5,5");
		beans.addElement(hashtable);
	}
	
	/**
	 * Generates beans for each stage in turn, or for the template's forms under an empty label
	 * when there are no stages, then resets formCount.
	 */
	private void convertStagesToHashtable(Template template,Vector beans,boolean isTreeNeeded,DefaultMutableTreeNode root){
		Vector stages=template.getStages();
		int size=stages.size();
		if(size!=0){
			for(int i=0;i<size;i++){
				Stage stage=(Stage)stages.elementAt(i);
				String label=stage.getLabel();
				convertFormsToHashtable(stage.getForms(),beans,label,isTreeNeeded,root);
			}
		}else{
			convertFormsToHashtable(template.getForms(),beans,"",isTreeNeeded,root);
		}
		formCount=0;
	}
		
		
	/**
	 * Adds each form's beans: a scroll pane in RightPanel or JTabbedPane1 holding either a GridBag
	 * panel with one label/component row per user input or a BorderLayout panel with a scrolled
	 * JTable. formCount numbering continues across stages: two forms in stage A get JScrollPane0
	 * and JScrollPane1, and the first form of stage B gets JScrollPane2. In tree mode a node
	 * titled by the form is added under root.
	 */
	private void convertFormsToHashtable(Vector forms,Vector beans,String base1,boolean isTree,DefaultMutableTreeNode root){
		int formSize=forms.size();
		for(int i=0;i<formSize;i++){
			Form form=(Form)forms.elementAt(i);
			String title=form.getTitle();
			// In the tree constraint ':' separates the title from the index, so colons in the
			// title become dashes.
			title=title.replace(':','-');
			String id=	(String)((BaseElement)form).getAttribute("id");
			
			String suffix=base1;
			String prefix=base1+"$"+id+"$";
			Hashtable tempHash=new Hashtable();
			put(tempHash,"Initializer","new javax.swing.JScrollPane();");
			put(tempHash,"Layout Manager Constraints","");
			put(tempHash,"Layout Manager","Viewport Layout");
			put(tempHash,"InstanceName",prefix+"JScrollPane"+formCount);
			put(tempHash,"ClassName","javax.swing.JScrollPane");
			if(isTree){
				root.add(new DefaultMutableTreeNode(title));
				put(tempHash,"Panel","RightPanel");
				put(tempHash,"Layout Constraints",title+":"+formCount);
			}else{
				put(tempHash,"Layout Constraints",title+","+"null"+","+"null"+","+formCount);
				put(tempHash,"Panel","JTabbedPane1");
			}
			put(tempHash,"Modifiers","");
			beans.addElement(tempHash);
		
			Vector tables=form.getTables();
			if(tables.size()==0){
				Hashtable jPanelHash=new Hashtable();
				put(jPanelHash,"Layout Manager Constraints","");
				put(jPanelHash,"InstanceName",prefix+"JPanell"+formCount);
				put(jPanelHash,"Layout Manager","GridBag Layout");
				put(jPanelHash,"Panel",prefix+"JScrollPane"+formCount);
				put(jPanelHash,"ClassName","javax.swing.JPanel");
				put(jPanelHash,"Initializer","new javax.swing.JPanel();");
				put(jPanelHash,"Modifiers","");
				beans.addElement(jPanelHash);
				Vector userInputVector=form.getUserInputs();
				int size=userInputVector.size();
				int j=0;
				for(int k=0;k<size;k++){
					int l=0;
					UserInput userInput=(UserInput)userInputVector.elementAt(k);
					Qualifier qualifier=userInput.getQualifier();
						String type="textfield";
				if(qualifier!=null){
					type=qualifier.getType();
				}
				AbstractXmlUIElement axmle=getElementFor(type);
				JLabel lbl=axmle.getLabel();
				lbl.setText(userInput.getLabel());
					Hashtable jLabel=new Hashtable();
					// Label and component share row j; their constraint strings differ only in the
					// first field (0 for the label, 1 for the component) and the ninth (0.0
					// against 1.0). The trailing four numbers come from getConstraintsBasedOnSize.
					put(jLabel,"Layout Constraints",l+","+j+","+1+","+1+","+1+","+10+","+0+","+0+","+0.0+","+0.0+","+getConstraintsBasedOnSize(size));
					l++;
					put(jLabel,"InstanceName",prefix+"JLabel"+userInput.getID());
					put(jLabel,"Panel",prefix+"JPanell"+formCount);
					jLabel.put("ClassName",lbl);
					beans.addElement(jLabel);
					JComponent component=axmle.getComponent();
					Hashtable jText=new Hashtable();
					put(jText,"Layout Constraints",l+","+j+","+1+","+1+","+1+","+10+","+0+","+0+","+1.0+","+0.0+","+getConstraintsBasedOnSize(size));
					j++;
					put(jText,"InstanceName",prefix+"component"+userInput.getID());
					put(jText,"Panel",prefix+"JPanell"+formCount);
					put(jText,"Bean Permissions","51");
					jText.put("ClassName",component);
					beans.addElement(jText);
				}
			}else{
				// A table form gets a BorderLayout panel holding a scroll pane with the JTable
				// bean; its name ends with formCount, while replaceRuntimeComponents looks it up
				// as prefix+"JTable"+form index.
				Hashtable jtpanell=new Hashtable();
				put(jtpanell,"Initializer","new javax.swing.JPanel();");
				put(jtpanell,"Layout Manager Constraints","5,5");
				put(jtpanell,"Layout Manager","Border Layout");
				put(jtpanell,"InstanceName",prefix+"JPanell"+formCount);
				put(jtpanell,"Panel",prefix+"JScrollPane"+formCount);
				put(jtpanell,"ClassName","javax.swing.JPanel");
				beans.addElement(jtpanell);
				Hashtable tableScrollHash=new Hashtable();
				put(tableScrollHash,"Initializer","new javax.swing.JScrollPane();");
				put(tableScrollHash,"Layout Manager Constraints","");
				put(tableScrollHash,"Layout Constraints","Center");
				put(tableScrollHash,"Layout Manager","Viewport Layout");
				put(tableScrollHash,"InstanceName",prefix+"JTableScrollPane"+formCount);
				put(tableScrollHash,"Panel",prefix+"JPanell"+formCount);
				tableScrollHash.put("ClassName","javax.swing.JScrollPane");
				put(tableScrollHash,"Modifiers","");
				beans.addElement(tableScrollHash);
				Hashtable jTable=new Hashtable();
				put(jTable,"InstanceName",prefix+"JTable"+formCount);
				jTable.put("ClassName","javax.swing.JTable");
				put(jTable,"Panel",prefix+"JTableScrollPane"+formCount);
				put(jTable,"Initializer","new javax.swing.JTable();");
				put(jTable,"Bean Permissions","51");
				beans.addElement(jTable);
			}
			formCount++;
		}
	}
	
	/**
	 * Trailing constraint numbers shrink as the input count grows: fewer than 5 inputs give
	 * "8,8,8,14", 5 to 19 give "4,4,4,10", and 20 or more give "2,2,2,8".
	 */
	private String getConstraintsBasedOnSize(int size){
		if(size<5)return "8,8,8,14";
		if(size<20)return "4,4,4,10";
		return "2,2,2,8";		
	}
	
	/**
	 * Wraps each value in a ParseHolder, the form bean entries take; live objects are put into the
	 * table directly instead.
	 */
	private void put(Hashtable hash,String key,String value){
		hash.put(key,new ParseHolder(key,value));
	}
	
	/**
	 * Reads TypeToUIElementMapping.txt from the class path; on failure the error is printed and
	 * the mapping stays empty.
	 */
	private void loadProperties(){
		try{
			ClassLoader loader=getClass().getClassLoader();
			URL url=loader.getResource("TypeToUIElementMapping.txt");
			elementsMapping.load(url.openStream());
		}catch(Exception e){
			System.out.println(ProvClientUtils.getString("Exception occured while loading the File TypeToUIElementMapping.txt"));
			e.printStackTrace();
		}
		
	}
		
	/**
	 * Instantiates the element class mapped to type through its no-argument constructor. Returns
	 * null after an error dialog when the type has no entry or the class cannot be created; a
	 * missing class shows the not-found dialog and then, since cls stays null, the instantiation
	 * dialog too.
	 */
	private AbstractXmlUIElement getElementFor(String type){
		String clsName=elementsMapping.getProperty(type);
		Class cls=null;
		if(clsName==null){
			this.showErrorDialog(MessageFormat.format(ProvClientUtils.getString("The type {0} does not have an entry in TypeToUIElementMapping.txt"),new Object[]{type}));
		}else{
			try{
				cls=Class.forName(clsName);
			}catch(ClassNotFoundException e){
				this.showErrorDialog(MessageFormat.format(ProvClientUtils.getString("The class {0} is not found"),new Object[]{clsName}));
			}
			try{
				return (AbstractXmlUIElement)cls.newInstance();
			}catch(Exception e){
				this.showErrorDialog(MessageFormat.format(ProvClientUtils.getString("Unable to instantiate the class {0}"),new Object[]{clsName}));
			}
		}
		return null;
	}
	
	/**
	 * Modal error dialog with no parent window.
	 */
	private void showErrorDialog(String message){
		JOptionPane.showMessageDialog(null,message,ProvClientUtils.getString("ERROR"),JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Shows the card named by the selected node's text in the tree's RightPanel, and does nothing
	 * while that panel has no CardLayout. At runtime it also shows the form description stored
	 * under "Description:"+title.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		JTree tree=(JTree)e.getSource();
		DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if(selectedNode!=null){
			JPanel panel=(JPanel)tree.getClientProperty("RightPanel");
			LayoutManager currentLayout=panel.getLayout();
			if(!(currentLayout instanceof CardLayout))
				return;
			CardLayout cl=(CardLayout)currentLayout;
			cl.show(panel,selectedNode.getUserObject().toString());
			if(runtime){
				String description=(String)tree.getClientProperty("Description:"+selectedNode.getUserObject().toString());
				if(descriptionTextArea!=null&&description!=null){
					descriptionTextArea.setText(description);
				}
			}
		}
	}
		
	/**
	 * Gives beans dropped into a form's panel the form's prefix, so removeUnwantedComponents keeps
	 * or drops them along with the form, and repoints their children to the new name. Example:
	 * "JButton1" in panel "Basic$f1$JPanell0" becomes "Basic$f1$JButton1", or "Basic$f1$JButton11"
	 * if that is taken. Finally stores the design tree's node titles in the JTree1 bean.
	 */
	public void replaceInstanceNamesBeforeSaving(Hashtable styleHash){
		Vector beans=(Vector)styleHash.get("bean");
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String panel=ParseHolder.getString("Panel",temp,"null");
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			
			if(panel.indexOf("$")!=-1&&instanceName.indexOf("$")==-1){
				String panelPrefix=panel.substring(0,panel.lastIndexOf('$')+1);
				String newInstanceName=generateInstanceName(panelPrefix,instanceName,beans);
				put(temp,"InstanceName",newInstanceName);
				replaceInstanceNames(newInstanceName,instanceName,beans);
			}
		}
		putTreeInfo(beans);
	}
	/**
	 * Writes the titles of the design tree's top-level nodes into JTree1's ExtraInfo, each
	 * preceded by a comma: nodes A and B give ",A,B". Without a design tree the value is empty,
	 * and addExtraInfoToTree then removes every form node.
	 */
	private void putTreeInfo(Vector beans){
		int size=beans.size();
		String extraInfo="";
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instanceName=ParseHolder.getString("InstanceName",temp,"null");
			if(instanceName.equals("JTree1")){
				if(designTimeTree!=null){
					DefaultMutableTreeNode root=(DefaultMutableTreeNode) ((DefaultTreeModel)designTimeTree.getModel()).getRoot();
					Enumeration children=root.children();
					while(children.hasMoreElements()){
						DefaultMutableTreeNode node=(DefaultMutableTreeNode)children.nextElement();
						String data=node.getUserObject().toString();
						extraInfo=extraInfo+","+data;
					}
				}
				put(temp,"ExtraInfo",extraInfo);
			}
		}
	}

	/**
	 * Appends "1" until the name is unused, restarting the scan on each clash, so "X" becomes
	 * "X1", then "X11".
	 */
	private String generateInstanceName(String prefix,String instanceName,Vector beans){
		int size=beans.size();
		String newInstaceName=prefix+instanceName;
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String instance=ParseHolder.getString("InstanceName",temp,"null");
			if(instance.equals(newInstaceName)){
				return generateInstanceName(prefix,instanceName+"1",beans);
			}
		}
		return newInstaceName;
	}
	
	/**
	 * Repoints each bean whose Panel is the old name to the new one.
	 */
	private void replaceInstanceNames(String newInstaceName,String oldInstanceName,Vector beans){
		int size=beans.size();
		for(int i=0;i<size;i++){
			Hashtable temp=(Hashtable)beans.elementAt(i);
			String panel=ParseHolder.getString("Panel",temp,"null");
			if(panel.equals(oldInstanceName)){
				put(temp,"Panel",newInstaceName);
			}
		}
	}
	
	/**
	 * Renames first so the saved names carry their form prefixes, then passes the table to
	 * XmlDumpConfig with "screen" and a status text naming the file.
	 */
	public void saveFile(String fileName,Hashtable hash){
		replaceInstanceNamesBeforeSaving(hash);
		XmlDumpConfig dump=new XmlDumpConfig(fileName,hash,"screen",false,"Saved file : "+fileName,this);
	}
	
	
	/**
	 * Reads the template file named in args[0], joining its lines without separators, and opens
	 * the runtime screen of its stylesheet attribute in a 500 by 500 frame. The empty Properties
	 * make the stylesheet come from localhost port 9090. Closing the window exits the JVM.
	 */
	public static void main(String[] args)throws Exception{
		BufferedReader br=new BufferedReader(new FileReader(args[0]));
		String nextLine=br.readLine();
		String templateString="";
		while(nextLine!=null){
			templateString=templateString+nextLine;
			nextLine=br.readLine();
		}
		Template template=new Template(templateString);
		StyleSheetManager manager=new StyleSheetManager(new UserInputUIHandler(),new Properties(),null);
		JPanel panel=manager.getRuntimePanel(template,((BaseElement)template).getAttribute("stylesheet"));
		JFrame jframe=new JFrame();
		jframe.setSize(500,500);
		jframe.getContentPane().add(panel);
		jframe.show();
		jframe.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.exit(0);
			}
		});
	}
	
	public void showStatusMessage(String message){
	}
	
	/**
	 * Prints the message and stack trace; nothing is shown in the UI.
	 */
	public void showErrorMessage(String message,Exception e){
		System.err.println(message);
		e.printStackTrace();
	}
	
	public void showCriticalErrorMessage(String message,Exception e){
		System.err.println(message);
		e.printStackTrace();
	}
	
	public void showInfoMessage(String message){
	}

	/**
	 * Outside runtime returns an icon built from the fixed name "imagename", whatever imageName
	 * is. At runtime loads the image from the same web server as the stylesheet; a failure prints
	 * the trace and returns null.
	 */
	public ImageIcon getImage(String imageName){
		if(!this.runtime)
			return new ImageIcon("imagename");	
		ImageIcon aimg = null;
		try {		
			strProtocolName = NmsClientUtil.getProtocolName();
			URL url=new URL(strProtocolName+"://"+host+":"+port+"/"+imageName);
			aimg = new ImageIcon(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return aimg;
		}
	
	/**
	 * Status errors become unchecked exceptions, so they abort the operation that reported them.
	 */
	public void showStatusError(String message){
		System.err.println(message);
		RuntimeException rme = new RuntimeException(message);
		throw rme;
		}


	public void showMessage(String message){

	}
	
	public void showError(String message){
	System.err.println(message);
		RuntimeException e = new RuntimeException(message);
		throw e;
	}
	
	/**
	 * Throws with the cause's message; the message argument is not used.
	 */
	public void showError(String message, Throwable ex){
		RuntimeException rme = new RuntimeException(ex.getMessage());
		throw rme;
	}
	
	public void showError(String message, Throwable ex, String contactHelp) {	
	System.err.println(message);
		RuntimeException rme = new RuntimeException(ex.getMessage());
		throw rme;
	}
	/*a class that perform the menu items for tree*/
	static class TreeMouseListener extends MouseAdapter implements ActionListener {
		/**
		 * Node and model captured at mouse release and used when Remove Node is chosen.
		 */
		DefaultMutableTreeNode selectedNode;
		TreeModel model;
		int selectedRow ;
		JTree tree ;

		private final StyleSheetManager styleSheetManager;

		TreeMouseListener(StyleSheetManager styleSheetManager) {
			this.styleSheetManager = styleSheetManager;
		}

		/**
		 * Selects the row nearest the pointer on any button so the popup acts on it, then reads
		 * the selection from designTimeTree, the latest tree this listener was attached to; a
		 * right-click opens the popup.
		 */
		public void mouseReleased(MouseEvent e) {
			tree = (JTree) e.getSource() ;
			model =  tree.getModel();
			TreePath selPath = tree.getClosestPathForLocation(e.getX() , e.getY());
			if (selPath != null) {
				tree.setSelectionPath(selPath) ;
			}
			selectedNode = (DefaultMutableTreeNode) this.styleSheetManager.designTimeTree.getLastSelectedPathComponent() ; 
			selectedRow = tree.getClosestRowForLocation(e.getX() , e.getY());
			if (SwingUtilities.isRightMouseButton(e)) {
				styleSheetManager.popupMenu.show(e.getComponent(),e.getX(),e.getY());
			}
		}

		/**
		 * Removes the node captured at the last mouse release; the root has no parent and is never
		 * removed.
		 */
		public void actionPerformed(ActionEvent e) {
			// for menu items of the popup
			if (selectedNode == null) {
				return;
			}
			DefaultMutableTreeNode parent =(DefaultMutableTreeNode)selectedNode.getParent() ;
			if (parent != null) {
				((DefaultTreeModel)model).removeNodeFromParent(selectedNode);
			} 
		}
	}
}
