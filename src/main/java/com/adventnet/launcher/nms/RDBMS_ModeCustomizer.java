/*
 * Provides a Swing panel that edits the launcher settings for this mode and converts them to and
 * from one whitespace-separated string of key/value pairs. The constructor fills each control with
 * built-in defaults, loads the country and language choices through ReadLanguageCountry and
 * selects the entries that match the default locale. setProperties tokenizes a stored string, and
 * setValues routes each key to its control. getProperties walks the controls in a fixed order to
 * rebuild the string, and the "Default" action puts the controls back to the constructor's values.
 */
package com.adventnet.launcher.nms;

import com.adventnet.tools.launcher.Launcher;
import com.adventnet.tools.launcher.LauncherInterface;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits launcher properties as a space-separated "KEY value" string; getProperties builds it from
 * the fields and setProperties parses it back into them. A directory with spaces is written in
 * quotes.
 */
public class RDBMS_ModeCustomizer extends LauncherInterface implements ActionListener
{
	private JTextField  ROOT_DIRField	 = new JTextField(6);
	private JTextField  APACHE_DIRField  = new JTextField(6);
	private JTextField  TOMCAT_DIRField  = new JTextField(6);
	private JComboBox   BE_FEBox		 = new JComboBox();
	private JCheckBox   NATIVE_PINGBox   = new JCheckBox();
	private JTextField  NMS_BE_PORTField= new JTextField(6);
	private JTextField  WEBSERVER_PORTField = new JTextField(6);
	private JTextField  WEBCONTAINER_PORTField = new JTextField(6);
	private JComboBox	COUNTRYField	 = new JComboBox();
	private JComboBox	LANGUAGEField	 = new JComboBox();

	/**
	 * Fallback string for setProperties when it receives nothing to parse.
	 */
	private String defaultValues;
	/**
	 * The last string passed to setProperties, after any fallback to the defaults.
	 */
	private String oldValues;
	private boolean isCanceled;
	private boolean isDefault;

    /**
     * Two-letter codes of the launcher's default locale, used to pick combo box entries in the
     * constructor and again by the Default action.
     */
    String language = "en";
    String country = "US";

	public RDBMS_ModeCustomizer()
	{
        Locale locale = Launcher.getDefaultLocale();
        language = locale.getLanguage();
        country = locale.getCountry();

		// Keys and values must alternate, because setValues reads them in pairs; the extra spaces
		// do no harm because StringTokenizer skips runs of whitespace. NATIVE_PING is added only
		// on Windows, so on other systems the checkbox keeps the false value set below.
		defaultValues = "ROOT_DIR . APACHE_DIR ./apache TOMCAT_DIR ./apache/tomcat BE_FE TCP NMS_BE_PORT 2000 WEBSERVER_PORT 9090 WEBCONTAINER_PORT 8009 COUNTRY "+country+"  LANGUAGE "+language+" ";
	    String os_name= System.getProperty("os.name");
	    if(os_name.startsWith("Windows"))
					defaultValues=new StringBuffer().append(defaultValues).append(" NATIVE_PING true ").toString();
		oldValues="";
		isDefault=false;

        ROOT_DIRField.setText(".");
        APACHE_DIRField.setText("./apache");
        TOMCAT_DIRField.setText("./apache/tomcat");
        BE_FEBox.addItem("TCP");
        BE_FEBox.addItem("RMI");
	   	   
	    if(os_name.startsWith("Windows"))
	    {
		    NATIVE_PINGBox.setSelected(true);
	    }
	    else
	   	{
		    NATIVE_PINGBox.setSelected(false);
	    }
	    NMS_BE_PORTField.setText("2000");
	    WEBSERVER_PORTField.setText("9090");
	    WEBCONTAINER_PORTField.setText("8009");

	    ReadLanguageCountry rlc = new ReadLanguageCountry();
	    rlc.readLanguageAndCountry();
	    // These replace the empty combo boxes from the field initializers, so they must be built
	    // before the sizing below and before the panel is assembled. Each entry must begin with
	    // its two-letter code, since the code reads substring(0,2) of every item.
	    COUNTRYField   = new JComboBox(rlc.countryVect);
	    LANGUAGEField  = new JComboBox(rlc.langVect);

        // All these controls get the combo box's preferred height with a fixed width of 100
        // pixels.
        Dimension d = COUNTRYField.getPreferredSize();
		d.width = 100;
		COUNTRYField.setPreferredSize(d);
		LANGUAGEField.setPreferredSize(d);
		BE_FEBox.setPreferredSize(d);
		NATIVE_PINGBox.setPreferredSize(d);
		NMS_BE_PORTField.setPreferredSize(d);
	    WEBSERVER_PORTField.setPreferredSize(d);
	    WEBCONTAINER_PORTField.setPreferredSize(d);

		 // Selects the entry whose first two characters equal the locale's language, e.g. "en"
		 // picks an item starting with "en". If several entries match, the last one stays
		 // selected; if none match, the first item remains selected.
		 int langCount = LANGUAGEField.getItemCount();
		 for (int i=0; i < langCount; i++)
		 {
			  String languageStr = (String) LANGUAGEField.getItemAt(i);
			  String lang = languageStr.substring(0,2);
			  if (language.compareTo(lang) == 0)
					LANGUAGEField.setSelectedItem(languageStr);
		 }
		 int countryCount = COUNTRYField.getItemCount();
		 for (int i=0; i < countryCount; i++)
		 {
			  String countryStr = (String) COUNTRYField.getItemAt(i);
			  String countr = countryStr.substring(0,2);
			  if (country.compareTo(countr) == 0)
					COUNTRYField.setSelectedItem(countryStr);
		 }

		// Labels and components are paired by position, so the two arrays must keep the same order
		// and length when a setting is added.
		JLabel labels[]={new JLabel("ROOT DIR"),new JLabel("APACHE DIR"),new JLabel("TOMCAT DIR"),new JLabel("BE FE"), new JLabel("NATIVE PING"),new JLabel("NMS BE PORT"),new JLabel("WEB SERVER PORT"),new JLabel("WEB CONTAINER PORT"),new JLabel("COUNTRY"),new JLabel("LANGUAGE")};
		JComponent comp[]={ ROOT_DIRField,APACHE_DIRField,TOMCAT_DIRField,BE_FEBox,NATIVE_PINGBox,NMS_BE_PORTField,WEBSERVER_PORTField,WEBCONTAINER_PORTField,COUNTRYField,LANGUAGEField};

		CustomPanel p1 = new CustomPanel(this, labels,comp);
		add(p1);
	    
	}


	public String getProperties()
	{
		// A cancelled dialog yields null instead of a property string.
		if(isCanceled)
			return null;
		String arguments="";
		String nullString="";
		String defaultVal=".";
		// A directory containing spaces is written in quotes, so that setProperties reads it back whole.
		String isTextEmpty =ROOT_DIRField.getText().trim();
		// A blank field writes the default directory, so the string never contains a key without a
		// value.
		if(!isTextEmpty.equals(nullString))
	        arguments=new StringBuffer().append(arguments).append(" ROOT_DIR ").append(quoted(isTextEmpty)).toString();
		else
		 	arguments=new StringBuffer().append(arguments).append(" ROOT_DIR ").append(defaultVal).toString();
		defaultVal="./apache";
		isTextEmpty = APACHE_DIRField.getText().trim();
		if(!isTextEmpty.equals(nullString))
		arguments=new StringBuffer().append(arguments).append(" APACHE_DIR ").append(quoted(isTextEmpty)).toString();
		else
		 	arguments=new StringBuffer().append(arguments).append(" APACHE_DIR ").append(defaultVal).toString();

		defaultVal="./apache/tomcat";
		isTextEmpty = TOMCAT_DIRField.getText().trim();
		if(!isTextEmpty.equals(nullString))
            arguments = new StringBuffer().append(arguments).append(" TOMCAT_DIR ").append(quoted(isTextEmpty)).toString();
        else
            arguments = new StringBuffer().append(arguments).append(" TOMCAT_DIR ").append(defaultVal).toString();

		// The double space after BE_FE disappears when setProperties tokenizes the string.
		arguments = new StringBuffer().append(arguments).append(" BE_FE  ").append(BE_FEBox.getSelectedItem()).toString();

		// Writes true or false, which setValues compares against "true".
		arguments = new StringBuffer().append(arguments).append(" NATIVE_PING ").append(NATIVE_PINGBox.isSelected()).toString();
		defaultVal="2000";
		isTextEmpty = NMS_BE_PORTField.getText().trim();
		// Port text is written as typed, with no numeric check; only a blank field falls back to
		// the default.
		if(!isTextEmpty.equals(nullString))
            arguments = new StringBuffer().append(arguments).append(" NMS_BE_PORT ").append(isTextEmpty).toString();
        else
            arguments = new StringBuffer().append(arguments).append(" NMS_BE_PORT ").append(defaultVal).toString();

		defaultVal="9090";
		isTextEmpty = WEBSERVER_PORTField.getText().trim();
		if(!isTextEmpty.equals(nullString))
            arguments = new StringBuffer().append(arguments).append(" WEBSERVER_PORT ").append(isTextEmpty).toString();
        else
            arguments = new StringBuffer().append(arguments).append(" WEBSERVER_PORT ").append(defaultVal).toString();

		defaultVal="8009";
		isTextEmpty = WEBCONTAINER_PORTField.getText().trim();
		if(!isTextEmpty.equals(nullString))
            arguments = new StringBuffer().append(arguments).append(" WEBCONTAINER_PORT ").append(isTextEmpty).toString();
        else
            arguments = new StringBuffer().append(arguments).append(" WEBCONTAINER_PORT ").append(defaultVal).toString();

		String country = (String)COUNTRYField.getSelectedItem();
		// Only the two-letter code of the selected entry is stored, e.g. an entry beginning "US"
		// writes COUNTRY US; setValues maps the code back to the entry.
		String country2 = country.substring(0,2);
		arguments = new StringBuffer().append(arguments).append(" COUNTRY ").append(country2).toString();

		String language = (String) LANGUAGEField.getSelectedItem();
		String language2 = language.substring(0,2);
		arguments = new StringBuffer().append(arguments).append(" LANGUAGE ").append(language2).toString();
		// The result starts with a space, e.g. " ROOT_DIR . APACHE_DIR ./apache ...".
		return arguments;
	}

	public void setProperties(String props)
	{
		// A null or empty string loads the defaults, so the controls always receive a full set of
		// values.
		if(props == null || props.length() == 0) props = defaultValues;
		oldValues = props;
		StringTokenizer st = new StringTokenizer(props);
		// Each call consumes one key and, for a known key, its value; a key with no value after it
		// makes nextToken throw NoSuchElementException.
		while(st.hasMoreElements())
			setValues(st);
	}

	private void setValues(StringTokenizer st)
	{
		// An unrecognized key is consumed alone. Its value is then read as a key on the following
		// call and is skipped too, unless it happens to match a key.
		String temp = st.nextToken();
		if(temp.equals("ROOT_DIR"))
		{
			// Directories go through nextValue so that a quoted path with spaces is read as one
			// value.
			temp = nextValue(st);
			ROOT_DIRField.setText(temp);
			return;
		}
		if(temp.equals("APACHE_DIR"))
		{
			temp = nextValue(st);
			APACHE_DIRField.setText(temp);
			return;
		}
		if(temp.equals("TOMCAT_DIR"))
        {
            temp = nextValue(st);
            TOMCAT_DIRField.setText(temp);
            return;
        }
		if(temp.equals("BE_FE"))
		{
			temp = st.nextToken();
			// A value that is not one of the combo box's items, TCP or RMI, leaves the selection
			// unchanged.
			BE_FEBox.setSelectedItem(temp);
			return;
		}
		if(temp.equals("NATIVE_PING"))
		{
			temp = st.nextToken();
			// Any value other than the exact text "true" clears the checkbox.
			if(temp.equals("true"))
				NATIVE_PINGBox.setSelected(true);
			else
			NATIVE_PINGBox.setSelected(false);
			return;
		}
		if(temp.equals("NMS_BE_PORT"))
		{
			temp = st.nextToken();
			NMS_BE_PORTField.setText(temp);
			return;
		}
		if(temp.equals("WEBSERVER_PORT"))
        {
            temp = st.nextToken();
            WEBSERVER_PORTField.setText(temp);
            return;
        }
		if(temp.equals("WEBCONTAINER_PORT"))
        {
            temp = st.nextToken();
            WEBCONTAINER_PORTField.setText(temp);
            return;
        }
		if(temp.equals("COUNTRY"))
		{
			temp = st.nextToken();
			String country = "";
			int count = COUNTRYField.getItemCount();
			// Selects the entry that starts with the stored code; if no entry matches, the current
			// selection is kept.
			for(int i =0; i < count; i++)
			{		 
				country = (String)COUNTRYField.getItemAt(i);
				String country2 = country.substring(0,2);
				if(country != null)
				{			 
					if(country2.equals(temp))
					{
						COUNTRYField.setSelectedItem(country);
					}
				}
			}
			return;
		}
		if(temp.equals("LANGUAGE"))
		{
			temp = st.nextToken();
			String language = "";
			int count = LANGUAGEField.getItemCount();
			for(int i =0; i < count; i++)
			{		 
				language = (String)LANGUAGEField.getItemAt(i);
				String language2 = language.substring(0,2);
				if(language != null)
				{			 
					if(language2.equals(temp))
					{
						LANGUAGEField.setSelectedItem(language);
					}
				}
			}
			return;
		}
	}

	// A directory with spaces goes in quotes, as the launcher quotes the classpath on Windows.
	private static String quoted(String value)
	{
		// Only a space triggers quoting, e.g. C:/My Apps becomes "C:/My Apps", while ./apache is
		// returned unchanged.
		return value.indexOf(' ') == -1 ? value : "\""+value+"\"";
	}

	// The value after a key; one in quotes runs on to the token that closes the quote.
	private static String nextValue(StringTokenizer st)
	{
		String value = st.nextToken();
		// An unquoted value is a single token.
		if(!value.startsWith("\""))
			return value;
		// Rejoins tokens with one space until a token ends in a quote; a lone quote token has
		// length 1 and so does not end the loop. E.g. the tokens "C:/My and Apps" join to "C:/My
		// Apps", which is returned as C:/My Apps without the quotes. Runs of spaces inside the
		// quotes come back as one space, and a missing closing quote makes nextToken throw
		// NoSuchElementException.
		while(value.length() == 1 || !value.endsWith("\""))
			value = value+" "+st.nextToken();
		return value.substring(1, value.length()-1);
	}

    public void actionPerformed(ActionEvent ae)
    {
        String str=ae.getActionCommand();
        // Only the Default command is handled; other action commands are ignored.
        if(str.equals("Default"))
        {
			// isCanceled is cleared first so that getProperties returns a string rather than null.
			isCanceled = false;
			isDefault = true;
			String prop=getProperties().trim();
			StringTokenizer strtok = null;
			String[] values=new String[30];
			int i=0;
			strtok=new StringTokenizer(prop);
			while (strtok.hasMoreElements())
			{
				values[i]=strtok.nextToken().trim();
				i++;
			}
		    // Restores the constructor's field values, except that the checkbox is set to true
		    // here whatever the operating system.
		    ROOT_DIRField.setText(".");
		    APACHE_DIRField.setText("./apache");
		    TOMCAT_DIRField.setText("./apache/tomcat");
		    BE_FEBox.setSelectedItem("TCP");
	       	NATIVE_PINGBox.setSelected(true);
		    NMS_BE_PORTField.setText("2000");
		    WEBSERVER_PORTField.setText("9090");
		    WEBCONTAINER_PORTField.setText("8009");
			 // Reselects the locale's country and language using the instance fields set in the
			 // constructor.
			 int countryCount = COUNTRYField.getItemCount();
			 for (int j=0; j < countryCount; j++)
			 {
				  String countryStr = (String) COUNTRYField.getItemAt(j);
				  String countr = countryStr.substring(0,2);
				  if (country.compareTo(countr) == 0)
						COUNTRYField.setSelectedItem(countryStr);
			 }
			 int langCount = LANGUAGEField.getItemCount();
			 for (int j=0; j < langCount; j++)
			 {
				  String languageStr = (String) LANGUAGEField.getItemAt(j);
				  String lang = languageStr.substring(0,2);
				  if (language.compareTo(lang) == 0)
						LANGUAGEField.setSelectedItem(languageStr);
			 }
			return;
		 }
    }
}
