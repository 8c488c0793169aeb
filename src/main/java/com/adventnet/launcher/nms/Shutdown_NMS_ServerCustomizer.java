/*
 * Builds a Swing settings panel for shutting a server down and turns it to and from a five-slot,
 * space-separated property string: host, web server port, RMI port, TCP port, user name. One port
 * field serves all three port modes, and the selected radio button decides which slot it fills,
 * while the other two slots keep their defaults. setProperties fills the widgets from a string,
 * and getProperties rebuilds the string from them. Clicking a mode button resets the port field to
 * that mode's default, and a "Default" action command restores every field.
 */
package com.adventnet.launcher.nms;

import com.adventnet.tools.launcher.LauncherInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class Shutdown_NMS_ServerCustomizer extends LauncherInterface implements ActionListener {

	private JTextField HOST_NAMEField = new JTextField(6);

	private JRadioButton WEBPORT  = new JRadioButton("WebServer Port");

	private JRadioButton  RMIPORT  = new JRadioButton("RMI Port");

	private JRadioButton  TCPPORT  = new JRadioButton("TCP Port");

	private JTextField  USER_NAMEField = new JTextField(6);

	/**
	 * The only port entry, shared by the web, RMI and TCP modes.
	 */
	private JTextField  PORTField = new JTextField(6);

	/**
	 * Slot order is host, web port, RMI port, TCP port, user; getProperties writes and
	 * setProperties reads this same order.
	 */
	private String defaultValues = "localhost 9090 1099 2000 root";
	private String oldValues = "";
	private boolean isCanceled;
	private boolean isDefault = false;

	public Shutdown_NMS_ServerCustomizer() {

		HOST_NAMEField.setText("localhost");
		WEBPORT.setSelected(true);
		RMIPORT.setSelected(false);
		TCPPORT.setSelected(false);
		PORTField.setText("9090");
		USER_NAMEField.setText("root");
		WEBPORT.addActionListener(this);
		RMIPORT.addActionListener(this);
		TCPPORT.addActionListener(this);
		// Runs after the fields are given their starting values, so the panels are built around
		// already-filled widgets.
		init();
	}

	private void init(){

		Border etchedBorder2 = BorderFactory.createEtchedBorder();
		BorderFactory.createTitledBorder(etchedBorder2, "Mode of Shutdown", TitledBorder.LEFT, TitledBorder.TOP);
		GridBagLayout L = new GridBagLayout();
		GridBagConstraints C = new GridBagConstraints();
		// The group keeps the three modes exclusive, so a later setSelected(true) on one button
		// clears the other two.
		ButtonGroup bGroup = new ButtonGroup();
		bGroup.add(WEBPORT);
		bGroup.add(RMIPORT);
		bGroup.add(TCPPORT);
		JComponent [] components = new JComponent[0];
		JLabel [] labels = new JLabel[0];
		// Paired index by index with settLabels; the blank labels keep each radio button in the
		// same column layout as the labelled port field.
		JComponent [] settComponents = new JComponent[]{ WEBPORT,RMIPORT,TCPPORT,PORTField};
		JLabel [] settLabels = new JLabel[]{new JLabel(""),new JLabel(""),new JLabel(""),new JLabel("Port Field")};

		JPanel createnotePanel = new JPanel();
		createnotePanel.setLayout(L);
		createnotePanel.setBorder(etchedBorder2);
		for(int i=0; i< settComponents.length;i++) {
			addSett(createnotePanel,L,C,settComponents[i],settLabels[i]);
		}
		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(L);
		navigationPanel.setBorder(etchedBorder2);
		JLabel [] mainLabels = new JLabel[]{new JLabel("Host Name"),new JLabel("User Name")};
		JComponent [] mainComponents = new JComponent[] {HOST_NAMEField,USER_NAMEField};

		CustomPanel customPanel = new CustomPanel(this,labels,components);
		customPanel.setBorder(etchedBorder2);

		for(int i=0; i< mainComponents.length;i++) {
			addMain(navigationPanel,L,C,mainComponents[i],mainLabels[i]);
		}
		setLayout(new BorderLayout());
		add(navigationPanel,BorderLayout.NORTH);
		add(createnotePanel,BorderLayout.CENTER);
		add(customPanel,BorderLayout.SOUTH);
	}
	/**
	 * Lays out one form row: the label takes one narrow cell, and the component ends the row with
	 * REMAINDER so the next call starts a new row. The shared constraints object is reset field by
	 * field each time, so rows don't inherit each other's settings.
	 */
	private static void addMain(JPanel myPanel, GridBagLayout L,GridBagConstraints C,JComponent c, JLabel label){
		C.gridwidth = 1;
		C.anchor = GridBagConstraints.WEST;
		C.ipadx = 0;
		C.weightx = 0.1;
		C.insets = new Insets(5, 15, 0, 5);
		if(label != null) {
			L.setConstraints(label,C);
			myPanel.add(label);
		}
		C.weightx = 0.9;
		C.ipadx = 100;
		C.gridwidth = GridBagConstraints.REMAINDER;
		if(c != null){
			L.setConstraints(c,C);
			myPanel.add(c);
		}

	}

	/**
	 * Same row layout as addMain, with different insets and label padding for the port settings
	 * panel.
	 */
	private static void addSett(JPanel myPanel, GridBagLayout L, GridBagConstraints C, JComponent c, JLabel label){
		C.gridwidth = 1;
		C.anchor = GridBagConstraints.WEST;
		C.ipadx = 5;
		C.weightx = 0.1;
		C.insets = new Insets(0, 15, 10, 15);
		if(label != null){
			L.setConstraints(label,C);
			myPanel.add(label);
		}
		C.weightx = 0.9;
		C.ipadx =100;
		C.gridwidth = GridBagConstraints.REMAINDER;
		if(c!= null){
			L.setConstraints(c,C);
			myPanel.add(c);
		}
	}

	/**
	 * The result starts with a space and is tokenized on whitespace when read back. Example: empty
	 * host, port field "8080", RMI selected, user "root" gives " localhost 9090 8080 2000 root".
	 */
	public String getProperties(){
		String hostName = "";
		String portName = "";
		String rmiPort= "";
		String tcpPort = "";
		String propertyString = "";
		if(!(hostName = HOST_NAMEField.getText().trim()).equals(""))
			propertyString += " "+hostName;
		else
			propertyString += " "+"localhost";
		// the single port field fills the slot of the selected mode; the other slots get their defaults
		if(!(portName = PORTField.getText().trim()).equals("")){
			if(WEBPORT.isSelected())
				propertyString += " "+portName;
			else
				propertyString += " "+"9090";
		}
		else
			propertyString += " "+"9090";
		if(!(rmiPort = PORTField.getText().trim()).equals("")){
			if(RMIPORT.isSelected())
				propertyString += " "+rmiPort;
			else
				propertyString += " "+"1099";
		}
		else
			propertyString += " "+"1099";
		if(!(tcpPort = PORTField.getText().trim()).equals("")){
			if(TCPPORT.isSelected()){
				propertyString += " "+tcpPort;
			}
			else
				propertyString += " "+"2000";
		}
		else
			propertyString += " "+"2000";
		if(!(tcpPort = USER_NAMEField.getText().trim()).equals(""))
			propertyString += " "+tcpPort;
		else
			propertyString += " "+" root";

		return propertyString;
	}

	/**
	 * Null or empty input falls back to the defaults, and the parsed string is kept in oldValues.
	 * Tokens go to a fixed array of ten, and only indexes 0 to 4 are read.
	 */
	public void setProperties(String old){
		String properties;
		if(old == null || old.length() == 0){
			old = defaultValues;
		}
		oldValues = old;
		properties = old;
		String[]  propertyList = new String[10];
		int i = 0;
		StringTokenizer st1 = new StringTokenizer (properties);
		while(st1.hasMoreElements()) {
			propertyList[i] = st1.nextToken().trim();
			i++;
		}
		HOST_NAMEField.setText(propertyList[0]);
		USER_NAMEField.setText(propertyList[4]);
		// Any non-default RMI port wins, then any non-default TCP port, otherwise web mode. For
		// example "localhost 9090 1099 2005 root" selects TCP and shows 2005.
		if(propertyList[2] != null && !propertyList[2].equals("1099")){
			RMIPORT.setSelected(true);
			PORTField.setText(propertyList[2]);
		}
		else if(propertyList[3] != null && !propertyList[3].equals("2000")){
			TCPPORT.setSelected(true);
			PORTField.setText(propertyList[3]);
		}
		else{
			WEBPORT.setSelected(true);
			PORTField.setText(propertyList[1]);
		}
	}

	/**
	 * Each non-blank argument overwrites the same field in turn, so the last non-blank one wins;
	 * actionPerformed passes at most one.
	 */
	public void setValues(String webPort,String rmiPort,String tcpPort){
		if(!webPort.trim().equals(""))
			PORTField.setText(webPort);
		if(!rmiPort.trim().equals(""))
			PORTField.setText(rmiPort);
		if(!tcpPort.trim().equals(""))
			PORTField.setText(tcpPort);

	}
	/**
	 * "Default" reloads host, web port and user from the defaults and selects web mode. A mode
	 * button instead resets the port field to that mode's default, for example RMI to 1099.
	 */
	public void actionPerformed(ActionEvent evt){
		String propertyStr="";
		String webPort="";
		String rmiPort="";
		String tcpPort="";
		Object source   = evt.getSource();
		String actionCom = evt.getActionCommand();
		if(actionCom.equals("Default"))
		{
			propertyStr = "";
			isCanceled = false;
			isDefault = true;
			if(propertyStr == null || propertyStr.length() == 0){
				propertyStr = defaultValues;
			}
			oldValues = propertyStr;
			String[]  propertyList = new String[10];
			int j = 0;
			StringTokenizer st1 = new StringTokenizer (propertyStr);
			while(st1.hasMoreElements()) {
				propertyList[j] = st1.nextToken().trim();
				j++;
			}
			HOST_NAMEField.setText(propertyList[0]);
			PORTField.setText(propertyList[1]);
			WEBPORT.setSelected(true);
			USER_NAMEField.setText(propertyList[4]);
		}
		else if(source == WEBPORT)
			webPort = "9090";
		else if(source == RMIPORT)
			rmiPort = "1099";
		else if(source == TCPPORT)
			tcpPort = "2000";
		// On "Default" all three values are blank, so this call leaves the port field as just set.
		setValues(webPort,rmiPort,tcpPort);
	}
}
