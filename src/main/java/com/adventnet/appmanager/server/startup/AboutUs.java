/*
 * About dialog with a logo button, support-mail and website labels, and a Close button.
 * initComponents builds the nested GridBag layout with starting texts. initInfo then replaces the
 * icon and both labels with OEM and user values and sets the size to 400 by 300. Close only hides
 * the dialog, while the window close box hides and disposes it. main loads server parameters and
 * the resource bundle before building the dialog so the lookups can resolve, and any failure there
 * is ignored.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class AboutUs extends JDialog implements ActionListener {
	private JButton jButton1;
	private JButton jButton3;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;

	public AboutUs(Frame parent, boolean modal) {

		super(parent, modal);
		initComponents();
		// Must run after initComponents: it uses the buttons and labels created there and
		// overwrites their starting icon and text.
		initInfo();

	}

	private void initInfo()
	{
		// The logo path is relative (images plus the OEM file name), so it resolves against the
		// working directory.
		jButton3.setIcon( new ImageIcon("images"+File.separatorChar+OEMUtil.getOEMString("am.about.logo"))  );
		jButton1.addActionListener(this);
		jLabel1.setText("Support : " + UserUtil.getSupportMailID());
		jLabel2.setText("Website : " + OEMUtil.getOEMString("company.website"));

		// Runs after pack in initComponents, so this fixed size replaces the packed size.
		this.setSize(new Dimension(400, 300));
		this.setTitle("About Us");

	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the Close button registers this listener. Hiding without dispose leaves the dialog
		// ready to be shown again.
		if (e.getSource() == jButton1){

			this.setVisible(false);

		}
	}

	private void initComponents()
	{
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jButton3 = new JButton();
		jPanel3 = new JPanel();
		jButton1 = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();

		setResizable(false);
		// The window close box goes through closeDialog, which also releases the native resources.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new GridBagLayout());

		jPanel1.setBackground(new Color(241, 241, 241));
		jPanel1.setBorder(new BevelBorder(BevelBorder.RAISED));
		jPanel1.setToolTipText("");
		jPanel2.setLayout(new GridBagLayout());

		jPanel2.setBackground(new Color(241, 241, 241));
		jButton3.setIcon(new ImageIcon("C:\\networkutilities\\about.gif"));
		jButton3.setAlignmentY((float) 0);
		jButton3.setBorder(null);
		jButton3.setMargin(new Insets(0, 0, 0, 0));
		jButton3.setRequestFocusEnabled(false);
		jButton3.setRolloverEnabled(false);
		jPanel2.add(jButton3, new GridBagConstraints());

		// Layout: jPanel1 holds the logo panel at row 0 and jPanel3 at row 1. Inside jPanel3 the
		// website label is at (0,0), the support label at (0,1), and Close at (1,1) anchored
		// north-east.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;

		gridBagConstraints.fill = GridBagConstraints.BOTH;
		jPanel1.add(jPanel2, gridBagConstraints);

		jPanel3.setLayout(new GridBagLayout());

		jPanel3.setBackground(new Color(241, 241, 241));
		jButton1.setBackground(new Color(241, 241, 241));
		jButton1.setMnemonic('c');

		jButton1.setText("Close");

		jButton1.setBorder(new BevelBorder(BevelBorder.RAISED));
		jButton1.setMaximumSize(new Dimension(73, 26));
		jButton1.setMinimumSize(new Dimension(73, 26));
		jButton1.setPreferredSize(new Dimension(73, 26));


		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;

		gridBagConstraints.gridy = 1;

		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		jPanel3.add(jButton1, gridBagConstraints);

		jLabel1.setText("Support : " +NmsUtil.GetString("product.talkback.mailid"));

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;

		gridBagConstraints.gridy = 1;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

		gridBagConstraints.anchor = GridBagConstraints.NORTH;

		// The weight gives the label column the extra width, which keeps Close pressed to the
		// right edge.
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		jPanel3.add(jLabel1, gridBagConstraints);

		jLabel2.setText("Website : www.product.example");

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;

		gridBagConstraints.gridy = 0;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		jPanel3.add(jLabel2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;

		gridBagConstraints.gridy = 1;

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		jPanel1.add(jPanel3, gridBagConstraints);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		// Sizes the dialog to its preferred layout; initInfo later overrides this.
		pack();
	}

	private void closeDialog(WindowEvent evt) {
		setVisible(false);

		dispose();

	}

	public static void main(String args[]) {
		// the texts come from the message catalog, loaded as StandAloneShutDown.main loads it
		try {
			// A webnms.rootdir system property, when set, replaces the root directory used to find
			// server parameters.
			String rootdir = System.getProperty("webnms.rootdir");
			if (rootdir != null)
				PureUtils.rootDir = rootdir;
			NmsUtil.readServerParams();
			FrameworkAPI.initializeResourceBundle();
		} catch (Exception e) {
		}
		// The dialog gets a new, unshown JFrame as its owner because no application frame exists
		// here.
		AboutUs aboutUs = new AboutUs(new JFrame(), true);
		StartUtil.centerWindow(aboutUs);
		// Because the dialog is modal, this call blocks until it is hidden.
		aboutUs.show();
	}
}
