/*
 * Builds a Swing settings panel, hosted by the launcher, where a user sets host, port, resource
 * directory, properties file, language and country for a status viewer, and converts those
 * settings to and from a command-line style flag string. Each constructor calls init, which loads
 * the resource bundle and then, only on the first call, creates the widgets, lays them out and
 * fills them, in that order. getProperties writes the widgets out as flags, and setProperties or
 * addProperties parse the same flags back into them. The Default button reapplies defaultValues,
 * which the constructors build after init from the locale read in initVariables.
 */
package com.adventnet.launcher.nms;

import com.adventnet.apiutils.BuilderResourceBundle;
import com.adventnet.apiutils.Utility;
import com.adventnet.tools.launcher.Launcher;
import com.adventnet.tools.launcher.LauncherInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class StatusViewerCustomizer extends LauncherInterface implements ActionListener
{
    /**
     * Guards the widget building in init so a repeated call does not rebuild the panel; the
     * resource bundle is still reloaded on every call.
     */
    private boolean initialized = false;
    /**
     * When null, getParameter reads values through Utility.getParameter instead of from an applet.
     */
    private Applet applet =null;
    /**
     * Base name of the resource bundle; init replaces it with the RESOURCE_PROPERTIES parameter
     * when that parameter is present.
     */
    private String localePropertiesFileName= "statusResources";        
    /**
     * Static, so all instances share one bundle, and each init call replaces it for every
     * instance.
     */
    static BuilderResourceBundle resourceBundle = null;
    
    //Variable Declaration
    JPanel Top = null;
    JTextField tfPort =null;
    JTextField tfHost =null;
    JLabel lfPort =null;
    JLabel lfHost =null;
    JLabel lfDirectory =null;
    JLabel lfProperties =null;
    JLabel lfLang =null;
    JTextField tfDirectory =null;
    JTextField tfProperties =null;
    JLabel lfEmpty1 =null;
    JLabel lfEmpty2 =null;
    JLabel lfEmpty3 =null;
    JPanel butPanel =null;
    JButton defaultButton =null;
    JLabel lfCountry =null;
    JComboBox comboLang=null;
    JComboBox comboCountry = null;

    /**
     * One constraints object is reused for every component; setConstraints rewrites it before each
     * add, and GridBagLayout keeps its own copy when a component is added.
     */
    GridBagConstraints cons = new GridBagConstraints();
    Insets inset;
    /**
     * Supplies langVect and countryVect as the combo box items; the code treats the first two
     * characters of each item as the language or country code.
     */
    ReadLanguageCountry readLangCount = new ReadLanguageCountry();
    
    /**
     * Flag string built by the constructors after init; used when addProperties gets null or empty
     * input and when Default is clicked.
     */
    private String defaultValues;
    private boolean setPropertiesCalled = false;
    
    /**
     * Overwritten in initVariables with the launcher's default locale, and those values go into
     * defaultValues.
     */
    String country = "US";
    String language = "en";

    public void initVariables() {
       //Variable Initialization
       Top = new JPanel();
       tfPort= new JTextField();
       tfHost= new JTextField();
       lfPort= new JLabel();
       lfHost= new JLabel();
       lfDirectory= new JLabel();
       lfProperties= new JLabel();
       lfLang= new JLabel();
       tfDirectory= new JTextField();
       tfProperties= new JTextField();
       lfEmpty1 = new JLabel();
       lfEmpty2 = new JLabel();
       lfEmpty3 = new JLabel();
       butPanel = new JPanel();
       defaultButton = new JButton();
       lfCountry = new JLabel();
       // This locale decides both the initial combo selections and the locale part of
       // defaultValues.
       Locale locale = Launcher.getDefaultLocale();
       language = locale.getLanguage();
       country = locale.getCountry();
       readLangCount.readLanguageAndCountry();
       comboLang = new JComboBox(readLangCount.langVect);
       comboCountry = new JComboBox(readLangCount.countryVect);
       // Selects the item whose first two characters equal the locale language, e.g. language "fr"
       // selects an item starting with "fr"; if several match the last one stays selected, and if
       // none match the combo keeps its first item. An item shorter than two characters makes
       // substring throw.
       int itemCount = comboLang.getItemCount();
       for(int iterator = 0; iterator < itemCount; iterator++)
       {
     	   String value = (String) comboLang.getItemAt(iterator);
     	   String langCode = value.substring(0,2);
     	   if(language.compareTo(langCode) == 0)
     		   comboLang.setSelectedItem(value);
       }
       itemCount = comboCountry.getItemCount();
       for(int iterator = 0; iterator < itemCount; iterator++)
       {
    	   String value = (String) comboCountry.getItemAt(iterator);
    	   String countryCode = value.substring(0,2);
    	   if(country.compareTo(countryCode) == 0)
    		   comboCountry.setSelectedItem(value);
       }
       // actionPerformed reacts only to the "default" action command, which setUpProperties
       // assigns to this button.
       defaultButton.addActionListener(this);
    }

    /**
     * Copies every argument into the shared cons, so every field is reset before each add and no
     * value leaks from the previous component.
     */
    public void setConstraints(int x,int y,int w,int h,double wX,double wY,int a,int f,Insets i,int pX,int pY)
    {
	cons.gridx = x;
	cons.gridy = y;
	cons.gridwidth = w;
	cons.gridheight = h;
	cons.weightx = wX;
	cons.weighty = wY;
	cons.anchor = a;
	cons.fill = f;
	cons.insets = i;
	cons.ipadx = pX;
	cons.ipady = pY;
    }

    //UI components Group Layout
    public void setUpGUI(Container base) {
        // Top fills the centre of base, which init has already given a BorderLayout.
        base.add(Top, BorderLayout.CENTER);
	Top.setLayout(new GridBagLayout());
	inset = new Insets(5,5,5,5);
	// Grid rows: 0 spacer, 1 host, 2 port, 3 directory, 4 properties, 5 language, 6 country, 7
	// spacer, 8 button panel, 9 spacer; labels sit in column 0 and inputs in column 1, where
	// gridwidth 0 (REMAINDER) stretches them to the row end.
	setConstraints(1,2,0,1,0.1,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(tfPort, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(1,1,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(tfHost, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfPort, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfHost, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfDirectory, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfProperties, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfLang, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(1,3,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(tfDirectory, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(1,4,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(tfProperties, cons);
	inset = new Insets(2,2,2,2);
	setConstraints(0,0,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfEmpty1, cons);
	inset = new Insets(2,2,2,2);
	setConstraints(0,7,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfEmpty2, cons);
	inset = new Insets(2,2,2,2);
	// gridheight 0 is REMAINDER, and this spacer holds the only nonzero weighty, so it takes all
	// extra vertical space and keeps the rows packed at the top.
	setConstraints(0,9,0,0,0.1,0.1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfEmpty3, cons);
	inset = new Insets(2,2,2,2);
	setConstraints(0,8,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(butPanel, cons);
	// The FlowLayout centres the Default button with 10 pixel gaps around it.
	butPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
	butPanel.add(defaultButton);
	inset = new Insets(5,5,5,5);
	setConstraints(0,6,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(lfCountry, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(1,5,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(comboLang, cons);
	inset = new Insets(5,5,5,5);
	setConstraints(1,6,0,1,0.1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,inset,0,0);
	Top.add(comboCountry, cons);
    }

    //Text Properties Setting
    public  void setUpProperties(){
        //Init Top Component
        try {
            // The English texts are bundle keys, so even the default values "8001" and "localhost"
            // can be localised; each widget has its own try block so one failure is logged and the
            // rest are still set up.
            tfPort.setToolTipText(resourceBundle.getString("Specify the Port where Agent is running"));
            tfPort.setText(resourceBundle.getString("8001"));
            tfPort.setBorder(new BevelBorder(BevelBorder.LOWERED));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + tfPort , e);
        }

        try {
            tfHost.setText(resourceBundle.getString("localhost"));
            tfHost.setToolTipText(resourceBundle.getString("Specify the Host"));
            tfHost.setBorder(new BevelBorder(BevelBorder.LOWERED));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + tfHost , e);
        }

        try {
            // The literal 00000000 is octal zero, so the label text is black.
            lfPort.setForeground(new Color(00000000));
            lfPort.setFont(new Font("Dialog",Font.PLAIN,12));
            lfPort.setText(resourceBundle.getString("AGENT PORT"));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfPort , e);
        }

        try {
            lfHost.setForeground(new Color(00000000));
            lfHost.setFont(new Font("Dialog",Font.PLAIN,12));
            lfHost.setText(resourceBundle.getString("HOST"));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfHost , e);
        }

        try {
           lfDirectory.setHorizontalTextPosition(SwingConstants.LEFT);
           lfDirectory.setHorizontalAlignment(SwingConstants.LEFT);
           lfDirectory.setForeground(new Color(00000000));
           lfDirectory.setFont(new Font("Dialog",Font.PLAIN,12));
           lfDirectory.setText(resourceBundle.getString("RESOURCE DIRECTORY"));
        } catch (Exception e ) {
           showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfDirectory , e);
        }

        try {
            lfProperties.setHorizontalTextPosition(SwingConstants.LEFT);
            lfProperties.setHorizontalAlignment(SwingConstants.LEFT);
            lfProperties.setForeground(new Color(00000000));
            lfProperties.setFont(new Font("Dialog",Font.PLAIN,12));
            lfProperties.setText(resourceBundle.getString("RESOURCE PROPERTIES"));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfProperties , e);
        }

        try {
            lfLang.setHorizontalTextPosition(SwingConstants.LEFT);
            lfLang.setHorizontalAlignment(SwingConstants.LEFT);
            lfLang.setForeground(new Color(00000000));
            lfLang.setFont(new Font("Dialog",Font.PLAIN,12));
            lfLang.setText(resourceBundle.getString("LANGUAGE"));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfLang , e);
        }

	try {
            // Filled from getNMSHome and made read-only, so only addProperties or the Default
            // button can change it.
            tfDirectory.setText(getNMSHome());
	    tfDirectory.setHorizontalAlignment(SwingConstants.LEFT);
            tfDirectory.setFont(new Font("SansSerif",Font.PLAIN,12));
            tfDirectory.setToolTipText(resourceBundle.getString("Nms Resource Directory"));
            tfDirectory.setEditable(false);
            tfDirectory.setBorder(new BevelBorder(BevelBorder.LOWERED));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + tfDirectory , e);
        }

	try {
            tfProperties.setHorizontalAlignment(SwingConstants.LEFT);
            tfProperties.setFont(new Font("SansSerif",Font.PLAIN,12));
            tfProperties.setText(resourceBundle.getString("StatusViewer"));
	    tfProperties.setToolTipText(resourceBundle.getString("Specify the Internationalized properties file."));
            tfProperties.setBorder(new BevelBorder(BevelBorder.LOWERED));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + tfProperties , e);
        }

        try {
            lfEmpty1.setHorizontalTextPosition(SwingConstants.LEFT);
            lfEmpty1.setHorizontalAlignment(SwingConstants.LEFT);
            lfEmpty1.setFont(new Font("SansSerif",Font.PLAIN,12));
	    lfEmpty1.setForeground(new Color(00000000));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfEmpty1 , e);
        }

	try {
             lfEmpty2.setHorizontalTextPosition(SwingConstants.LEFT);
             lfEmpty2.setHorizontalAlignment(SwingConstants.LEFT);
            lfEmpty2.setFont(new Font("SansSerif",Font.PLAIN,12));
	    lfEmpty2.setForeground(new Color(00000000));
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfEmpty2 , e);
        }

	try {
            lfEmpty3.setHorizontalTextPosition(SwingConstants.LEFT);
            lfEmpty3.setHorizontalAlignment(SwingConstants.LEFT);
            lfEmpty3.setFont(new Font("SansSerif",Font.PLAIN,12));
	    lfEmpty3.setForeground(new Color(00000000));
        } catch (Exception e ) {
           showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfEmpty3 , e);
        }

        try {
            defaultButton.setText(resourceBundle.getString("Default"));
            defaultButton.setBorder(new BevelBorder(BevelBorder.RAISED));
            // Fixed at 73 by 27 pixels; the last line of this method then widens the preferred
            // size by 2.
            defaultButton.setPreferredSize(new Dimension(73,27));
            defaultButton.setMaximumSize(new Dimension(73,27));
            defaultButton.setMinimumSize(new Dimension(73,27));
            defaultButton.setFont(new Font("Dialog",Font.PLAIN,12));
            defaultButton.setActionCommand("default");
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Exception while setting properties for bean ") + defaultButton , e);
        }

	try {
	     lfCountry.setHorizontalTextPosition(SwingConstants.LEFT);
             lfCountry.setHorizontalAlignment(SwingConstants.LEFT);
             lfCountry.setForeground(new Color(00000000));
             lfCountry.setFont(new Font("Dialog",Font.PLAIN,12));
             lfCountry.setText(resourceBundle.getString("COUNTRY"));
	} catch (Exception e ) {
             showStatus(resourceBundle.getString("Exception while setting properties for bean ") + lfCountry , e);
        }

	try {
             comboLang.setFont(new Font("SansSerif",Font.PLAIN,12));
             // Color(-1) has every bit set, giving opaque white.
             comboLang.setBackground(new Color(-1));
             comboLang.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        } catch (Exception e ) {
             showStatus(resourceBundle.getString("Exception while setting properties for bean ") + comboLang , e);
        }

	try {
             comboCountry.setFont(new Font("SansSerif",Font.PLAIN,12));
             comboCountry.setBackground(new Color(-1));
             comboCountry.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	     } catch (Exception e ) {
             showStatus(resourceBundle.getString("Exception while setting properties for bean ") + comboCountry , e);
        }


        // Widen the default button slightly
        defaultButton.setPreferredSize(new Dimension(defaultButton.getPreferredSize().width + 2, defaultButton.getPreferredSize().height + 0));
    }
   
    /**
     * The bundle is loaded before the initialized check so that a later call still picks up
     * current RESOURCE_PROPERTIES and RESOURCE_LOCALE parameters.
     */
    public void init() {
        if (getParameter("RESOURCE_PROPERTIES")!= null){
            localePropertiesFileName = getParameter("RESOURCE_PROPERTIES");
        }
        resourceBundle = Utility.getBundle(localePropertiesFileName,getParameter("RESOURCE_LOCALE"),applet);
        if (initialized)
            return;
        // Adds 470 by 365 pixels to the current preferred size and sizes the panel to match.
        this.setPreferredSize(new Dimension(getPreferredSize().width + 470 , getPreferredSize().height + 365));
        this.setSize(getPreferredSize());
        Container base = this ;     
        base.setLayout(new BorderLayout());
	// Order matters: widgets must exist before setUpGUI adds them and before setUpProperties
	// styles them. An exception skips the remaining steps, yet initialized is still set, so a
	// later init does not retry.
	try {
            initVariables();
            setUpGUI(base);
            setUpProperties();
            setUpConnections();
        } catch (Exception e ) {
            showStatus(resourceBundle.getString("Error in init method"), e);
        }
        initialized = true;
    }

    //Collects the properties of the current selections as a command line string
    public String getProperties(){
	// Builds a string with a leading space, e.g. " -host localhost -port 8001
	// -NMS_RESOURCE_DIRECTORY ./html -RESOURCE_PROPERTIES StatusViewer -RESOURCE_LOCALE en_US";
	// blank text fields are left out, but the locale flag is always added.
	String prop = "",temp= "";
	if(!(temp=tfHost.getText().trim()).equals(""))
            prop = prop + " -host " + temp;
        if(!(temp=tfPort.getText().trim()).equals(""))
            prop = prop + " -port " + temp;

	if(!(temp=tfDirectory.getText().trim()).equals(""))
            prop = prop + " -NMS_RESOURCE_DIRECTORY " + temp;

	if(!(temp =tfProperties.getText().trim()).equals(""))
            prop = prop + " -RESOURCE_PROPERTIES " + temp;
	// These locals shadow the fields, so the language and country fields keep their values and
	// defaultValues is unaffected.
	String language = ((String)comboLang.getSelectedItem()).substring(0,2);
	String country = ((String)comboCountry.getSelectedItem()).substring(0,2);

	prop = prop + " -RESOURCE_LOCALE " + language + "_" +country;
	return prop;
    }

    /**
     * Records that properties were supplied, then parses them exactly as addProperties does.
     */
    public void setProperties(String params) {
        setPropertiesCalled = true;    
        addProperties(params);
    }

    /**
     * Splits on whitespace, so a value containing spaces is cut short. Each recognised flag takes
     * the next token as its value, unknown tokens are skipped, and widgets whose flag is absent
     * keep their contents. A flag given as the final token throws NoSuchElementException.
     */
    public void addProperties(String params){
        // Null or empty input falls back to the constructor-built defaults.
        if (params == null || params.length() == 0) {
            params = defaultValues;
        }
        StringTokenizer st = new StringTokenizer(params);
        while (st.hasMoreTokens()){
            String nextToken = st.nextToken();
            if (nextToken.equals("-host")) {
                tfHost.setText(st.nextToken());
            }
            if (nextToken.equals("-port")) {
                tfPort.setText(st.nextToken());
            }
            if (nextToken.equals("-NMS_RESOURCE_DIRECTORY")) {
                tfDirectory.setText(st.nextToken());
            }
            if (nextToken.equals("-RESOURCE_PROPERTIES")) {
                tfProperties.setText(st.nextToken());
            }
            if(nextToken.equals("-RESOURCE_LOCALE")) {
                // Splits on "_", e.g. "fr_FR" gives {"fr", "FR"}; each combo then selects the item
                // whose first two characters match. A value without "_" has one part, so reading
                // locObj[1] throws ArrayIndexOutOfBoundsException.
                String locale = st.nextToken();
                StringTokenizer localeToken = new StringTokenizer(locale,"_");
                String locObj [] = new String[localeToken.countTokens()];
                for (int i = 0; i<locObj.length; i++) {
                    locObj[i] = localeToken.nextToken();
                }
                int itemCount = comboLang.getItemCount();
	        for(int iterator = 0; iterator < itemCount; iterator++)
	        {
		    String value = (String) comboLang.getItemAt(iterator);
		    String langCode = value.substring(0,2);
   		    if(locObj!=null && locObj[0].equals(langCode)) { 
			 comboLang.setSelectedItem(value);
                    }
	        }

                itemCount = comboCountry.getItemCount();
	        for(int iterator = 0; iterator <itemCount; iterator++)
	        {
		    String value1 = (String) comboCountry.getItemAt(iterator);
		    String countryCode = value1.substring(0,2);
		    if(locObj!=null && locObj[1].equals(countryCode)) { 
                        comboCountry.setSelectedItem(value1);
                    }
                }
            }
        }
    }

    //Handle Default button clicks
    public void actionPerformed(ActionEvent evt) {
        // Any other command is ignored, so only the Default button resets the fields.
        if (evt.getActionCommand().equals("default")) {
            addProperties(defaultValues);
        }

    }

    /**
     * Reports to standard output with an "Internal Error :" prefix; the two-argument form also
     * prints the stack trace.
     */
    public void showStatus(String str)  {
        System.out.println("Internal Error :"+str);
    }
    public void showStatus(String str,Exception e)  {
        System.out.println("Internal Error :"+str);  
        e.printStackTrace();
    }
    
    /**
     * Parameters come from the applet when one was passed to the constructor, otherwise from
     * Utility.getParameter; either way a missing parameter can yield null, which init checks for
     * RESOURCE_PROPERTIES.
     */
    public String getParameter(String param){
        String value = null;
	if (applet != null) {
            value =applet.getParameter(param);
	} else {
            value= (String)Utility.getParameter(param);
	}
	return value;
    }

    /**
     * start and stop take no action.
     */
    public void start (){
    }
  
    public void stop (){
    }
     
    /**
     * Called last in init; adds no listeners here, since the only one is registered in
     * initVariables.
     */
    public void setUpConnections() {
    }
    
    /**
     * Relative path built with the platform separator, e.g. "./html" on Unix-like systems and
     * ".\html" on Windows.
     */
    String getNMSHome(){
	return "." + File.separator + "html";
    }
    
    /**
     * init runs before defaultValues is assigned, so during init it is still null; building it
     * afterwards lets it use the language and country read in initVariables.
     */
    public StatusViewerCustomizer() {
         init();
        defaultValues = "-host localhost -port 8001 -NMS_RESOURCE_DIRECTORY " + getNMSHome() + " -RESOURCE_PROPERTIES StatusViewer -RESOURCE_LOCALE " + language + "_" + country ;

    }

    /**
     * The applet is stored before init so that getParameter reads RESOURCE_PROPERTIES and
     * RESOURCE_LOCALE from it during init.
     */
    public StatusViewerCustomizer(Applet applet) {
        this.applet = applet ;
	init();
        defaultValues = "-host localhost -port 8001 -NMS_RESOURCE_DIRECTORY " + getNMSHome() + " -RESOURCE_PROPERTIES StatusViewer -RESOURCE_LOCALE " + language + "_" + country ;
    }
    
}
