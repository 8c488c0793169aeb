/*
 * Runs a Swing window where a user arranges the on-screen layout of a provisioning template and
 * saves that layout as a stylesheet on the server. The constructor only derives resource URLs from
 * the applet's document base. handleTemplate then builds the frame and PersistentGUI, loads the
 * template XML through the session stub, and opens either its saved stylesheet layout or the
 * default one. Every menu item and button routes through actionPerformed, which saves, closes,
 * restores the default layout or opens a preview. The frame, gui, manager and template fields are
 * shared by all these paths, so createGUI must run before openTemplate, and the actions expect
 * both to have run.
 */
package com.adventnet.nms.provisioning.ui;

import com.adventnet.builder.gui.GuiStatusAndErrorListener;
import com.adventnet.builder.persistentgui.PersistentGUI;
import com.adventnet.builder.xmlparser.ParseHolder;
import com.adventnet.builder.xmlparser.XmlDumpConfig;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.nms.provisioning.server.ProvisioningAPIImpl_SessionStub;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.util.NmsClientUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

public class ClientLayoutHandler implements ActionListener
                                          , GuiStatusAndErrorListener
{
	/**
	 * Parallel to toolbarButtons by index: entry i names the container class placed by button i,
	 * and addToolbarAndSouthPanel uses it as that button's tooltip, so both arrays must keep the
	 * same length and order.
	 */
	String []   toolBarClasses  = {
			                          "javax.swing.JPanel"
		                            , "javax.swing.JScrollPane"
		                            , "javax.swing.JTabbedPane"
		                            , "javax.swing.JSplitPane"
			                      };
	String 		templateName 	= "";
	JFrame      frame;
    PersistentGUI gui;
    ProvisioningAPIImpl_SessionStub api;
    /**
     * One manager serves the whole window: loading, default layout, saving and both previews all
     * ask it for layout hashtables or panels.
     */
    StyleSheetManager manager = new StyleSheetManager();
    /**
     * These four stay empty until the constructor fills them; createGUI turns each into a toolbar
     * icon.
     */
    String      panelImageLocation	= "";
    String      scrollImageLocation = "";
    String      tabImageLocation 	= "";
    String      splitImageLocation 	= "";
    JButton  jb1 = null;
    JButton  jb2 = null;
    JButton  jb3 = null;
    JButton  jb4 = null;
    JPanel southPanel = new JPanel();
	JButton save  = new JButton(NmsClientUtil.GetString("Save"));
	JButton close = new JButton(NmsClientUtil.GetString("Close"));
	Image frameIcon;
	Template template; 
	
	// The Title has been initialised in createGui.
	
	Applet applet;
	/**
	 * Host and port of the applet's document base, reused for the image URLs and for the
	 * stylesheet URL in openTemplate.
	 */
	private String host;
	private int port;
	public String strProtocolName = null;
	
	/**
	 * Filled by createGUI in the same order as toolBarClasses.
	 */
	JButton[] toolbarButtons 		= new JButton[4];
    
	ClientLayoutHandler( Applet applet
						, String  templateName
						, ProvisioningAPIImpl_SessionStub api
		                )
	{
		this.templateName = templateName;
		this.applet = applet;
        this.api = api;
        host = applet.getDocumentBase().getHost();
        port =  applet.getDocumentBase().getPort();
        strProtocolName=NmsClientUtil.getProtocolName();
        
        panelImageLocation = strProtocolName + "://" + host + ":"+port+"/images/JPanel.jpg";
        scrollImageLocation = strProtocolName + "://" + host + ":"+port+"/images/JScrollPane.jpg";
        tabImageLocation = strProtocolName + "://" + host + ":"+port+"/images/JTabbedPane.jpg";
        splitImageLocation = strProtocolName + "://" + host + ":"+port+"/images/JSplitPane.jpg";
		
	}
	
	/**
	 * Order matters: createGUI creates the frame and gui that openTemplate fills, and the frame is
	 * shown only after the layout is loaded; an exception from either step propagates and the
	 * frame is never shown.
	 */
	void handleTemplate() throws Exception
	{
		createGUI();
		openTemplate();
		frame.show();
	}
	
	void createGUI() throws Exception
	{
		// A URL with an unknown protocol throws here and aborts createGUI before any frame exists.
		jb1 = new JButton(new ImageIcon(new URL(panelImageLocation)));
		jb2 = new JButton(new ImageIcon(new URL(scrollImageLocation)));
		jb3 = new JButton(new ImageIcon(new URL(tabImageLocation)));
		jb4 = new JButton(new ImageIcon(new URL(splitImageLocation)));
		toolbarButtons[0] = jb1;
	    toolbarButtons[1] = jb2;
	    toolbarButtons[2] = jb3;
	    toolbarButtons[3] = jb4;
			
		JMenu fileMenu  = new JMenu(NmsClientUtil.GetString("File"));
	    JMenuItem saveItem = new JMenuItem(NmsClientUtil.GetString("Save"));
		JMenuItem defaultLayoutItem = new JMenuItem(NmsClientUtil.GetString("Default Layout"));
		fileMenu.setMnemonic('F');
		saveItem.setMnemonic('S');
		defaultLayoutItem.setMnemonic('D');
		// If the localized label lacks the mnemonic letter, the letter is appended in parentheses
		// so the shortcut stays visible.
		validateMenuName(fileMenu,'F');
		validateMenuItemName(saveItem,'S');
		validateMenuItemName(defaultLayoutItem,'D');
		fileMenu.add(saveItem);
		fileMenu.add(defaultLayoutItem);
		// These command strings are the keys actionPerformed dispatches on; the Save menu item and
		// the Save button share "Save".
		saveItem.setActionCommand("Save");
		defaultLayoutItem.setActionCommand("DefaultLayout");
		saveItem.addActionListener(this);
		defaultLayoutItem.addActionListener(this);
		
		JMenu previewMenu = new JMenu(NmsClientUtil.GetString("Preview"));
		JMenuItem fullPreviewItem = new JMenuItem(NmsClientUtil.GetString("Full Preview"));
		JMenuItem partialPreviewItem = new JMenuItem(NmsClientUtil.GetString("Partial Preview"));
		previewMenu.setMnemonic('P');
		fullPreviewItem.setMnemonic('F');
		partialPreviewItem.setMnemonic('P');
		validateMenuName(previewMenu,'P');
		validateMenuItemName(fullPreviewItem,'F');
		validateMenuItemName(partialPreviewItem,'P');
		fullPreviewItem.setActionCommand("FullPreview");
		partialPreviewItem.setActionCommand("PartialPreview");
		
		fullPreviewItem.addActionListener(this);
		partialPreviewItem.addActionListener(this);
		
		previewMenu.add(fullPreviewItem);
		previewMenu.add(partialPreviewItem);
				
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(previewMenu);
		
		Font font = NmsClientUtil.getFont();
		fileMenu.setFont(font);
		saveItem.setFont(font);
		defaultLayoutItem.setFont(font);
		previewMenu.setFont(font);
		fullPreviewItem.setFont(font);
		partialPreviewItem.setFont(font);
		save.setFont(font);
		close.setFont(font);
		
		frame = new JFrame();
	    // The gui reports its status and errors back to this object through the listener methods
	    // near the end of the class.
	    gui = new PersistentGUI(frame, applet);
	    gui.setGuiStateErrorListener(this);
	    String frameicon = applet.getParameter("FRAME_ICON");
		// The FRAME_ICON parameter is appended directly to the document base string, so it must be
		// written relative to that full URL text.
		frameIcon = NmsClientUtil.getImage(applet.getDocumentBase()+frameicon);
	    frame.setIconImage(frameIcon);
	    frame.setJMenuBar(menuBar);

	    // DISPOSE_ON_CLOSE closes only this layout window, not the applet page.
	    frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        
	    // Toolbar items are registered before addToolbarAndSouthPanel asks gui for its toolbar.
	    gui.setToolBarItems(toolBarClasses, toolbarButtons);
	    
	    southPanel.add(save);
	    southPanel.add(close);
	    addToolbarAndSouthPanel();
	    
	    save.setActionCommand("Save");
	    close.setActionCommand("Close");
	    save.addActionListener(this);
	    close.addActionListener(this);
	    frame.setSize(650,600);
        frame.setTitle(MessageFormat.format(NmsClientUtil.GetString("Layout for the Template {0}"), templateName));
	    NmsClientUtil.centerWindow(frame);
	}

    /**
     * Also called after DefaultLayout empties the content pane, so it must re-add everything the
     * window needs around the layout: buttons in the south and the toolbar in the north.
     */
    void addToolbarAndSouthPanel()
    {
        frame.getContentPane().add(southPanel, BorderLayout.SOUTH);
        for(int i=0; i<toolbarButtons.length; i++)
        {
            JComponent jb = toolbarButtons[i];
            jb.setToolTipText(toolBarClasses[i]);
            jb.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        }
        JComponent jc = gui.getToolBar();
        jc.setBorder(BorderFactory.createTitledBorder(NmsClientUtil.GetString("Containers")));
        Container flowContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        // The toolbar is taken out of the content pane and wrapped in a left-aligned FlowLayout
        // panel, so it keeps its preferred width instead of stretching across the NORTH region.
        frame.getContentPane().remove(jc);
        flowContainer.add(jc);
        
        frame.getContentPane().add(flowContainer, BorderLayout.NORTH);
    }
    
	
	/**
	 * Any failure while loading the saved stylesheet falls back to the default layout, so the
	 * window still opens; only a failure to fetch or parse the template itself propagates.
	 */
	void openTemplate() throws Exception 
	{
	    String xmlString = (String) api.getTemplate(templateName);
	    template = new Template(xmlString);
	    
	    String stylesheet = template.getAttribute("stylesheet");
	    Hashtable hash = null;
	    if(stylesheet == null || stylesheet.trim().equals(""))
	    {
	        hash = manager.getMainHashtable(template);
	    }
	    else // stylesheet attribute is set.
	    {
	        try
	        {
	            URL styleSheetURL = new URL(strProtocolName + "://" + host +
				        ":"+port+"/" + stylesheet);
		        hash = manager.getHashtableForStyleSheet(template, styleSheetURL);
	        }
	        catch(Exception e)
	        {
	            if(e instanceof FileNotFoundException)
	            {
	                String str = MessageFormat.format(NmsClientUtil.GetString("Stylesheet file {0} does not exists. Showing default layout"), stylesheet);
	                System.err.println(str);
	            }
	            else
	            {
	                System.err.println(e.getMessage());
	                String str = NmsClientUtil.GetString("Problem in Showing saved layout.Showing default layout");
	                System.err.println(str);
	            }
	            hash = manager.getMainHashtable(template);
	        }
	    }
        gui.openFile(hash);
        gui.setToolBarItems(toolBarClasses, toolbarButtons);
        JTabbedPane jtp = manager.getDesigntimePane();
        // Without a design-time tabbed pane there are no tabs to adjust.
        if(jtp == null)
        {
            return;
        }
        int tabCount = jtp.getTabCount();
        if(tabCount > 0)
        {
            jtp.setSelectedIndex(0);
            jtp.repaint();
        }
        // Starts at 1 so the selected first tab stays visible; with zero or one tab the loop does
        // not run.
        for(int i =1; i<tabCount; i++)
        {
            Component topComp = jtp.getComponent(i);
            topComp.setVisible(false);
        }
	}
	
	/**
	 * Chooses the stylesheet name first: a template with no stylesheet attribute prompts with
	 * "./stylesheets/<name>.tss" as the suggestion, otherwise the existing attribute is reused.
	 * Cancel, a blank entry or a null template skip saving. On success the attribute stays on the
	 * template, so later saves no longer prompt.
	 */
	public void saveAction()
	{
	    String stylesheet = null;
	    if(template != null)
	    {
	        Element topEle = ((BaseElement)template).getElement();
	        if(!topEle.hasAttribute("stylesheet"))// new stylesheet
	        {
	            String str = NmsClientUtil.GetString("Please enter a file name to save the layout");
	            String title = NmsClientUtil.GetString("Enter file name");
                String initStylesheet =  "./stylesheets/"+template.getName()+".tss";
	            Object o = JOptionPane.showInputDialog(frame,str,title,JOptionPane.PLAIN_MESSAGE,null,null,initStylesheet);
	            if(o != null)
	            {
	                stylesheet = o.toString();
	            }
	        }
	        else
	        {
	            stylesheet = (String)((BaseElement)template).getAttribute("stylesheet");
	        }
	    }
	    if(stylesheet != null && !stylesheet.trim().equals(""))
	    {
	        try
	        {
	            setBusyCursor(frame);
	            Hashtable screenHash = gui.getScreenHash();
	            // Instance names are rewritten before the screen hash is dumped to a "screen"
	            // element, whose string form is sent to the server.
	            manager.replaceInstanceNamesBeforeSaving(screenHash);
	            Element screenEle = XmlDumpConfig.convertHt(screenHash,"screen");
	            ((BaseElement)template).setAttribute("stylesheet", stylesheet);
	            String styleSheetAsStr = screenEle.toString();
	            api.saveStyleSheet(template.getName(),stylesheet,styleSheetAsStr);
	            setNormalCursor(frame);
	        }
	        catch(Exception e)
	        {   
	            ((BaseElement)template).getElement().removeAttribute("stylesheet");
	            setNormalCursor(frame);
	            // The exception message is used as a lookup key for its localized text.
	            String str = NmsClientUtil.GetString(e.getMessage());
	            System.err.println(str);
    		    JOptionPane.showMessageDialog(frame, str, 
    		                                    NmsClientUtil.GetString("Error Message"), javax.swing.JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}
	
	/**
	 * Both cursor helpers ignore a null component, so they are safe to call before the frame
	 * exists.
	 */
	private void setBusyCursor(Component c)
    {
        if(c == null)
        {
            return;
        }
        c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    
    private void setNormalCursor(Component c)
    {
        if(c == null)
        {
            return;
        }
        c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
	/**
	 * Dispatches on the command strings set in createGUI; events with other commands are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    String command = e.getActionCommand();
	    if(command.equals("Save"))
	    {
	        saveAction();
	    }
	    else if(command.equals("Close"))
	    {
	        frame.dispose();
	    }
	    else if(command.equals("DefaultLayout"))
	    {   
	        setBusyCursor(frame);
	        Hashtable hash = manager.getMainHashtable(template);
	        // The content pane is cleared before reopening, so addToolbarAndSouthPanel must
	        // restore the toolbar and buttons. The template's stylesheet attribute is untouched,
	        // so a later save still writes to the same file.
	        frame.getContentPane().removeAll();
	        gui.openFile(hash);
	        addToolbarAndSouthPanel();
	        frame.validate();
	        setNormalCursor(frame);
	    }
	    else if(command.equals("FullPreview"))
	    {
	        // The preview window is created before the panel is fetched; if the manager returns
	        // null, the method returns without showing it.
	        PreviewPanel preview = new PreviewPanel();
            preview.init();
            preview.setIconImage(frameIcon);
            Hashtable tempHash = gui.getScreenHash();
	        JPanel fullPreviewPanel = manager.getFullPreviewPanel(template,tempHash);
	        if(fullPreviewPanel == null)
	        {
	            return;
	        }
		    fullPreviewPanel.setBorder( new TitledBorder( new LineBorder( Color.gray, 1 ), 
		                        new StringBuffer().append(NmsClientUtil.GetString("Template")).append(" : ").append(templateName).toString(),
		                        TitledBorder.DEFAULT_JUSTIFICATION,
		                        TitledBorder.TOP));
		    preview.setTitle( MessageFormat.format( NmsClientUtil.GetString("Preview for {0}"), templateName ) );
		    // Preview size comes from the screen hash, with 600 by 550 used when a key is absent.
		    int width  = ParseHolder.getInt("Screen Width", tempHash, 600);
	        int height = ParseHolder.getInt("Screen Height", tempHash, 550 );
	        fullPreviewPanel.setPreferredSize(new Dimension(width, height));
	        NmsClientUtil.centerWindow(preview);
	        preview.showTemplate(fullPreviewPanel);
	    }
	    else if(command.equals("PartialPreview"))
	    {
	        PreviewPanel preview = new PreviewPanel();
            preview.init();
            preview.setIconImage(frameIcon);
            Hashtable tempHash = gui.getScreenHash();
	        JPanel partialPreviewPanel = manager.getPreviewPanel(template, tempHash );
	        if(partialPreviewPanel == null)
	        {
	            return;
	        }
		    partialPreviewPanel.setBorder( new TitledBorder( new LineBorder( Color.gray, 1 ), 
		                          MessageFormat.format(NmsClientUtil.GetString("Template: {0}"), templateName), 
		                         TitledBorder.DEFAULT_JUSTIFICATION,
		                         TitledBorder.TOP ) );
		    preview.setTitle( MessageFormat.format( NmsClientUtil.GetString("Preview for {0}"), templateName ) );
			int width  = ParseHolder.getInt("Screen Width", tempHash, 600);
	        int height = ParseHolder.getInt("Screen Height", tempHash, 550 );
	        partialPreviewPanel.setPreferredSize(new Dimension(width, height));
	        NmsClientUtil.centerWindow(preview);
	        preview.showTemplate(partialPreviewPanel);
	    }
	}
	
	
	/**
	 * Status messages from the gui are discarded, while error callbacks print to standard error.
	 */
	public void showStatusMessage(String str)
	{
	}
	
	public void showStatusError(String str)
	{
	    System.err.println(str);
	}
    
    public void showMessage(String str)
	{
	}
	
	public void showError(String str)
	{
	    System.err.println(str);
	    
	}
    
    public void showError(String str, Throwable e)
    {
        System.err.println(str);
        // A NullPointerException is only logged; any other throwable also shows its message in an
        // error dialog.
        if(e instanceof NullPointerException)
        {
            return;
        }
        String exceptionMessage = e.getMessage();
        JOptionPane.showMessageDialog(frame,exceptionMessage,
        								NmsClientUtil.GetString("ERROR"), javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * The throwable and header are ignored; only the message is printed.
     */
    public void showError(String str, Throwable e, String header)
    {  
        System.err.println(str);
    }
	
	/**
	 * The check is case-sensitive: a label "Datei" with 'F' becomes "Datei(F)", and "file" also
	 * becomes "file(F)".
	 */
	private void validateMenuName(JMenu menu,char mneChar)
	{
		String menuName = menu.getText();
		if(menuName.indexOf(mneChar) == -1)
			menu.setText(menuName+"("+mneChar+")");
	}
	/**
	 * Same rule as validateMenuName, applied to menu items.
	 */
	private void validateMenuItemName(JMenuItem menu,char mneChar)
	{
		String menuName = menu.getText();
		if(menuName.indexOf(mneChar) == -1)
			menu.setText(menuName+"("+mneChar+")");
	}
}
