/*
 * Builds a Swing panel for creating, changing and deleting user and group entries in an LDAP
 * directory, working through the shared context InitCtx.ctx. Selecting a node in the user tree
 * calls getAllAtribs, which loads that entry's cn, sn, userspermission and groupname values into
 * the text fields, the permission tree and the membership list. Add User, Add Group and Modify
 * switch the panel into an edit mode held in addingUser, addingGroup and forModification, and
 * while a mode is active tree selections no longer reload the form. Apply writes the entry, then
 * mirrors each membership change into the groupname attribute of the entries on the other side of
 * the link. A completed Apply or Cancel leaves the mode; the static userVector and groupVector
 * decide which names count as users or groups.
 */
package com.adventnet.ldap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/** This class creates a panel which gives a facility to do
 * front end editing such as adding, removing, modifying and deleting entries
 * from the LDAP directory
 */
class EditorPanel extends JPanel
{
	/**
	 * Holds the cn of the entry; during modification it is disabled because the DN is built from
	 * modUserName instead.
	 */
	private JTextField userId_txt =   new JTextField(15);
	private JTextField search_txt =   new JTextField(15);
	private JTextField surname_txt =  new JTextField(15);
	
	/**
	 * The user tree allows a single selection and drives the form; the permission tree allows
	 * several and supplies the permissions written on Apply.
	 */
	private JTreeX user_tree =        new JTreeX();
	private JTreeX permission_tree =  new JTreeX();
	
	private JButton deleteButton =    new JButton("Delete");
	private JButton modifyButton =    new JButton("Modify");
	private JButton addNewButton =    new JButton("Add User");
	private JButton searchButton =    new JButton("Search");
	private JButton addNewGrpButt =   new JButton("Add Group");
	private JButton addToListButt =   new JButton("Add To List");
	private JButton deleteFromListButt =new JButton("Delete From List");
	private JButton closeButt =       new JButton("Close");
	private JButton cancelButt =      new JButton("Cancel");
	private JButton applyButt =       new JButton("Apply");
	
	/**
	 * The list shows listData, which is the membership being edited: group names for a user, user
	 * names for a group. Every change to listData is followed by list.setListData so the list
	 * shows it.
	 */
	private JList list;
	private Vector listData;
	
	/**
	 * Shared by every instance; the constructor assigns new empty vectors, so building another
	 * panel empties them for all panels.
	 */
	static Vector userVector;
	static Vector groupVector;
	
	private JLabel statusLabel =      new JLabel();

	/**
	 * Mode flags: at most one of addingUser and addingGroup is set by the add buttons, and Cancel
	 * or a finished Apply clears all three.
	 */
	private boolean addingUser =      false;
	private boolean addingGroup =     false;
	private boolean forModification = false;
	
	/**
	 * True when the entry being modified is in userVector; addToListButt_actionPerformed reads it
	 * to choose whether groups or users may be listed. If the name is in neither vector, Modify
	 * leaves it as it was.
	 */
	private boolean modifyingUser;
	private ActionListener actl;

	/**
	 * cn captured when Modify is pressed; Apply builds the modified entry's DN from it.
	 */
	private String modUserName="";
 
	private LoadAllPerm loadPerm = new LoadAllPerm();
	/**
	 * Snapshot of the groupname values as loaded, which callForImpliedModification compares with
	 * listData to find memberships that were added or dropped.
	 */
	private Vector modifyVect = new Vector(); // takes the groupname attribute for a particular user

	private Cursor dCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private Cursor wCursor = new Cursor(Cursor.WAIT_CURSOR);
	
	/** The EditorPanel() constructor does all the GUI work.
	 */
	public EditorPanel(ActionListener actl)
	{
		// Any exception while building is only printed, so the panel may end up partly built.
		try
		{
			this.actl=actl;
			list=new JList();
			listData=new Vector();
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setBackground(Color.white);
			list.setListData(listData);
			userVector=new Vector();
			groupVector=new Vector();
			permission_tree.setSelection_model("multiple");
			// Fills the permission tree from the entries below the permission root DN.
			permission_tree.setAllStrings(loadPerm.getAllPerm("nmspermissiontree=permissionsstartpoint"));
			user_tree.setSelection_model("single");
			// Both Users and Loggers are loaded to the tree (i.e both in same tree)
			final String rootNode = "Users Tree";
			// An empty string from either lookup means there are no names under that branch; the
			// four cases below build the tree description from whichever of the two lookups
			// returned text.
			String uStr = GetAllUsersAndGroups.getAllUsers("nmsgroups");
			String lStr = GetAllUsersAndGroups.getAllUsers("nmsloggers");
			String treeStr;
			if(uStr.length()>0 && lStr.length()>0)
			{
				treeStr= rootNode+">"+uStr+"<>"+lStr+"<<<<<<<<<";
			}
			else
			{
				if(uStr.length()<=0 && lStr.length()>0)
				{
					treeStr= rootNode+">"+lStr+"<<<<<<<<";
				}
				else
				{
					if(uStr.length()>0 && lStr.length()<=0)
					{
						treeStr= rootNode+">"+uStr+"<<<<<<<<<<";
					}
					else
					{
						treeStr= rootNode+"<<<<<<<<<<<";
					}
				}
			}
			user_tree.setAllStrings(treeStr);          
			JComponent scroll_user_tree = new JScrollPane(user_tree);
			scroll_user_tree.setPreferredSize(new Dimension(190,200));
			JComponent scroll_perm_tree = new JScrollPane(permission_tree);
			scroll_perm_tree.setPreferredSize(new Dimension(190,200));
			JComponent list_scroll = new JScrollPane(list);
			list_scroll.setPreferredSize(new Dimension(190,133));
			// The custom renderer applies to the user tree only; the permission tree keeps its
			// default look.
			user_tree.setCellRenderer(new TreeRenderer());
			
			/*******************************Listeners*****************************************************/
			user_tree.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent evt)
				{
					user_tree_valueChanged(evt);
				}
			});
			deleteButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					deleteButton_actionPerformed();
				}
			});
			modifyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					modifyButton_actionPerformed();
				}
			});
			addNewButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					addNewButton_actionPerformed();
				}
			});
			addNewGrpButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					addNewGrpButt_actionPerformed();
				}
			});
			applyButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					applyButt_actionPerformed();
				}
			});
			addToListButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					addToListButt_actionPerformed();
				}
			});
			deleteFromListButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					deleteFromListButt_actionPerformed();
				}
			});
			searchButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					searchButton_actionPerformed();
				}
			});
			cancelButt.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					cancelButt_actionPerformed();
				}
			});
			// Close is not handled here: it forwards the "closeFrame" command to the listener
			// given by the caller, which owns the window.
			closeButt.addActionListener(actl);
			closeButt.setActionCommand("closeFrame");
			
			/****************************** Layout **************************************************/
			setPreferredSize(new Dimension(400,450));
			setLayout(new BorderLayout());
			JPanel Tpanel=new JPanel();
			Container Cpanel=new JPanel();
			JPanel Bpanel=new JPanel();
			JLabel lblID =                 new JLabel("ID ");
			JLabel lblText1 =              new JLabel("Select Permission from the tree below");
			JLabel lblAttrib =             new JLabel("Search");
			JLabel lblSurname =            new JLabel("Surname");
			// One GridBagLayout serves every sub-panel because it keeps constraints per component;
			// the single constraints object c is reused, and buildConstraints resets only
			// position, span and weights, so fill, anchor and insets carry over and are reset
			// explicitly where they must change.
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c =  new GridBagConstraints();
			Tpanel.setLayout(gridbag);
			Cpanel.setLayout(gridbag);
			Bpanel.setLayout(gridbag);
			Tpanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.RAISED),new EmptyBorder(5, 5, 5, 5)));
			c.fill= GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5,5,5,5);
			buildConstraints(c,0,0,1,1,0,0);
			gridbag.setConstraints(lblAttrib,c);
			Tpanel.add(lblAttrib);
			c.fill = GridBagConstraints.HORIZONTAL;
			// Weights 70 and 30 give the search field most of the extra width, while the label
			// with weight 0 keeps its preferred size.
			buildConstraints(c,1,0,1,1,70,0);
			gridbag.setConstraints(search_txt,c);
			Tpanel.add(search_txt);
			c.fill = GridBagConstraints.NONE;
			buildConstraints(c,2,0,1,1,30,0);
			gridbag.setConstraints(searchButton,c);
			Tpanel.add(searchButton);
			JPanel subCpanel1 = new JPanel();
			JPanel subCpanel2 = new JPanel();
			subCpanel1.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.RAISED),new EmptyBorder(5, 5, 5, 5)));
			subCpanel2.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.RAISED),new EmptyBorder(5, 5, 5, 5)));
			subCpanel2.setLayout(gridbag);  
			subCpanel1.setLayout(gridbag);
			c.fill= GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			buildConstraints(c,0,0,1,1,0,0);
			gridbag.setConstraints(lblID,c);
			subCpanel1.add(lblID);
			c.fill=GridBagConstraints.NONE;
			buildConstraints(c,0,1,1,1,0,0);
			gridbag.setConstraints(lblSurname,c);
			subCpanel1.add(lblSurname);
			c.fill=GridBagConstraints.HORIZONTAL;
			buildConstraints(c,1,0,1,1,100,0);
			gridbag.setConstraints(userId_txt,c);
			subCpanel1.add(userId_txt);
			buildConstraints(c,1,1,1,1,100,0);
			gridbag.setConstraints(surname_txt,c);
			subCpanel1.add(surname_txt);
			// Row numbers leave gaps: the permission tree spans rows 3 to 8 (gridy 3, height 6),
			// the status label sits at 10, the list spans 11 to 14 and the list buttons sit at 15;
			// empty rows such as 9 take no space.
			buildConstraints(c,0,2,2,1,100,0);
			gridbag.setConstraints(lblText1,c);
			subCpanel1.add(lblText1);
			buildConstraints(c,0,10,2,1,100,0);
			gridbag.setConstraints(statusLabel,c);
			subCpanel1.add(statusLabel);
			c.anchor= GridBagConstraints.CENTER;
			buildConstraints(c,0,15,1,1,50,0);
			gridbag.setConstraints(addToListButt,c);
			subCpanel1.add(addToListButt);
			buildConstraints(c,1,15,1,1,50,0);
			gridbag.setConstraints(deleteFromListButt,c);
			subCpanel1.add(deleteFromListButt);
			c.fill = GridBagConstraints.BOTH;
			// Vertical weights 60 and 40 split the extra height between the permission tree and
			// the membership list.
			buildConstraints(c,0,3,2,6,100,60);
			gridbag.setConstraints(scroll_perm_tree,c);
			subCpanel1.add(scroll_perm_tree);
			buildConstraints(c,0,11,2,4,100,40);
			gridbag.setConstraints(list_scroll,c);
			subCpanel1.add(list_scroll);
			buildConstraints(c,0,0,2,4,100,100);
			gridbag.setConstraints(scroll_user_tree,c);
			subCpanel2.add(scroll_user_tree);
			c.fill = GridBagConstraints.HORIZONTAL;
			buildConstraints(c,0,4,1,1,50,0);
			gridbag.setConstraints(addNewButton,c);
			subCpanel2.add(addNewButton);
			buildConstraints(c,1,4,1,1,50,0);
			gridbag.setConstraints(addNewGrpButt,c);
			subCpanel2.add(addNewGrpButt);
			buildConstraints(c,0,5,1,1,50,0);
			gridbag.setConstraints(modifyButton,c);
			subCpanel2.add(modifyButton);
			buildConstraints(c,1,5,1,1,50,0);
			gridbag.setConstraints(deleteButton,c);
			subCpanel2.add(deleteButton);
			c.fill = GridBagConstraints.BOTH;
			// The tree panel goes on the left and the form panel on the right; with weights of 50
			// each, extra width is shared equally.
			buildConstraints(c,0,0,1,1,50,100);
			gridbag.setConstraints(subCpanel2,c);
			Cpanel.add(subCpanel2);
			buildConstraints(c,1,0,1,1,50,100);
			gridbag.setConstraints(subCpanel1,c);
			Cpanel.add(subCpanel1);		
			Bpanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.RAISED),new EmptyBorder(5, 5, 5, 5)));
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(5,5,5,5);
			buildConstraints(c,0,0,1,1,30,0);
			gridbag.setConstraints(applyButt,c);
			Bpanel.add(applyButt);
			buildConstraints(c,1,0,1,1,30,0);
			gridbag.setConstraints(cancelButt,c);
			Bpanel.add(cancelButt);
			buildConstraints(c,2,0,1,1,30,0);
			gridbag.setConstraints(closeButt,c);
			Bpanel.add(closeButt);

			add(Tpanel,BorderLayout.NORTH);
			add(Cpanel,BorderLayout.CENTER);
			add(Bpanel,BorderLayout.SOUTH);
			// Disabling the form also clears it; the selection handler is then called directly
			// with a null event, which it never reads, and with all mode flags false it loads
			// whatever the user tree has selected.
			enableEntities(false);
			user_tree_valueChanged(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}  	
	}
	
	/**
	 * Asks for confirmation, then deletes the selected entry; the name is dropped from the vectors
	 * and the tree only when the directory delete succeeded.
	 */
	private void deleteButton_actionPerformed()
	{
		int choice = JOptionPane.showConfirmDialog(null,"Are you sure ???","Confirmation . . ",JOptionPane.YES_NO_OPTION);
		if(choice==JOptionPane.YES_OPTION )
		{
			String userToDel = user_tree.getSelectedTitle();
			if(deleteUserFromDirectory(userToDel))
			{
				if(userVector.contains(userToDel))
				{
					userVector.removeElement(userToDel);
				}
				if(groupVector.contains(userToDel))
				{
					groupVector.removeElement(userToDel);
				}
				user_tree.deleteNode();	
			}
			return;
		}
	}
	
	/**
	 * enableEntities(true) clears the fields and the list, so getAllAtribs must run after it to
	 * refill them; the reverse order would leave an empty form. Disabling the other buttons keeps
	 * the user in this mode until Apply or Cancel.
	 */
	private void modifyButton_actionPerformed()
	{
		forModification =true;
		enableEntities(true);
		enableButtons(false);
		modUserName= user_tree.getSelectedTitle();
		if(userVector.contains(modUserName))
		{
			statusLabel.setText("groups to which the user belongs");
			modifyingUser=true;
		}
		else
		{
			if(groupVector.contains(modUserName))
			{
				statusLabel.setText("Users who belong to this group");
				modifyingUser=false;
			}
		}
		getAllAtribs(modUserName);
		// Done after enableEntities(true), which would otherwise re-enable the field.
		userId_txt.setEnabled(false); // disable the userID for modification
	}

	/**
	 * Starts an empty form for a new user; enableEntities clears the text and the list but not the
	 * permission tree, hence the explicit clearSelection.
	 */
	private void addNewButton_actionPerformed()
	{
		busyCursor(this);
		enableEntities(true);
		permission_tree.clearSelection();
		enableButtons(false);
		statusLabel.setText("Groups to which the user belongs");
		addingUser = true;
		addingGroup = false;
		normalCursor(this);
	}

	/**
	 * Same as adding a user, but the membership list will hold user names and Apply writes under
	 * "nmsgroups".
	 */
	private void addNewGrpButt_actionPerformed()
	{
		busyCursor(this);
		enableEntities(true);
		permission_tree.clearSelection();
		enableButtons(false);
		statusLabel.setText("Users who belong to this group");
		addingGroup = true;
		addingUser = false;
		normalCursor(this);
	}
	
	/**
	 * Adds the name selected in the user tree to the membership list. When adding or modifying a
	 * user only names in groupVector are accepted; otherwise only names in userVector. A name
	 * already listed is not added twice; for example, adding user "alice" with group "admins"
	 * selected appends "admins" once.
	 */
	private void addToListButt_actionPerformed()
	{
		String name = user_tree.getSelectedTitle();
		if(addingUser ==true || modifyingUser==true)
		{
			if(validateForGroup(name))
			{
				if(!listData.contains(name))
				{
					listData.addElement(name);
				}
				list.setListData(listData);
				validate();
			}
			else
			{
				JOptionPane.showMessageDialog(this,"Sorry cannot add this user to another user \n please select a groupname","Error Message",JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			// Reaching this branch means modifyingUser is false, so this test passes whenever the
			// first one failed.
			if(addingGroup==true || modifyingUser==false)
			{
				if(validateForUser(name))
				{
					if(!listData.contains(name))
					{
						listData.addElement(name);
					}
					list.setListData(listData);
					validate();
				}
				else
				{
					JOptionPane.showMessageDialog(this,"Sorry cannot add group to a group \n please select a username","Error Message",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * True only when the name is held in userVector.
	 */
	private boolean validateForUser(String name)
	{
		if(userVector.contains(name))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * True only when the name is held in groupVector.
	 */
	private boolean validateForGroup(String name)
	{
		if(groupVector.contains(name))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Removes the selected list entry after confirmation; with nothing selected nothing changes.
	 */
	private void deleteFromListButt_actionPerformed()
	{
		int optionChosen = JOptionPane.showConfirmDialog(null,"Are you sure ???","Confirmation . .",JOptionPane.YES_NO_OPTION);
		if(optionChosen == JOptionPane.YES_OPTION)
		{
			Object o = list.getSelectedValue();
			if(o != null)
			{
				listData.removeElement(o);
				list.setListData(listData);
				validate();
			}
		}
	}

	/**
	 * If validation fails, the method returns with the mode unchanged so the form can be
	 * corrected. After a completed add or modification, whether or not the directory write
	 * succeeded, the mode ends and the form is cleared.
	 */
	private void applyButt_actionPerformed()
	{ 
		busyCursor(this);
		if(validateEntries())
		{
			String userId= userId_txt.getText().trim(); 
			String surname = surname_txt.getText().trim();
			// Turns the selected permission titles into their dnname values, one directory search
			// per title.
			String[] dn = getPermDnFromTitles(permission_tree.getSelectedTitles());
			// A new user is written under "nmsloggers" with listData as its groups; on success the
			// name is recorded, each listed group gains the new name through
			// callForImpliedAddition, and a tree node is added.
			if(addingUser)
			{
				if(AddUsers.addEntryToDir("nmsloggers",userId,surname,dn,listData))
				{
					userVector.addElement(userId);
					callForImpliedAddition(userId,listData);
					user_tree.addNewNode(userId);
					user_tree.reloadSelectNode();
				}
			}     
			else
			{
				if(addingGroup)
				{
					if(AddUsers.addEntryToDir("nmsgroups",userId,surname,dn,listData))
					{
						groupVector.addElement(userId);
						callForImpliedAddition(userId,listData);
						user_tree.addNewNode(userId);
						user_tree.reloadSelectNode();
					}            
				}
				else
				{
					// Replaces sn, userspermission and groupname in a single modifyAttributes
					// call. For example, listData [g1, g2] sets groupname to exactly {g1, g2}.
					if(forModification)
					{              
						modifyingUser = false;
						ModificationItem[] modify = new ModificationItem[3];
						Attribute[] attr = new Attribute[3];
						attr[0] = new BasicAttribute("sn",surname);
						modify[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,attr[0]);
						attr[1] = new BasicAttribute("userspermission",dn[0]);
						for(int i = 1; i < dn.length; i++)
						{
							attr[1].add(dn[i]);
						}
						modify[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,attr[1]);
						if(listData.size() > 0)
						{
							attr[2] = new BasicAttribute("groupname",listData.elementAt(0));
							for(int j = 1 ; j < listData.size() ; j++)
							{
								attr[2].add(listData.elementAt(j));
							}
							modify[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,attr[2]);
						}
						else
						{                    // an empty list removes the groupname attribute
							attr[2] = new BasicAttribute("groupname");
							modify[2] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,attr[2]);              
						}
							
						// The DN comes from modUserName captured at Modify time, not from the text
						// field.
						String userDN = "cn="+modUserName+",nmsusertree=UsersStartPoint";
						try
						{
							InitCtx.ctx.modifyAttributes(userDN,modify);
							// Runs only after the entry itself was changed; it updates the other
							// side of every added or dropped membership.
							callForImpliedModification(userId);
							JOptionPane.showMessageDialog(this,"Modification Successful","Information Message",JOptionPane.INFORMATION_MESSAGE);
						}
						catch(Exception e)
						{       
							// The cursor is reset before the modal dialog so it does not show the
							// wait cursor.
							normalCursor(this);						
							JOptionPane.showMessageDialog(this,"Modification failed "+e.getMessage(),"Error Message",JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						normalCursor(this);
						return ;
					}
				}
			}
			addingUser = false;
			addingGroup = false;
			forModification = false;
			enableEntities(false);
			enableButtons(true);
			normalCursor(this);
			return;
		}
		normalCursor(this);			
	}
	
	/**
	 * Adds parent as a groupname value on each entry named in childList; for example, parent
	 * "admins" with children [alice, bob] makes two modify calls. A failure on one child is
	 * ignored so the rest are still updated.
	 */
	private void callForImpliedAddition(String parent,Vector childList)
	{
		ModificationItem[] impliedMod = new ModificationItem[1];
		BasicAttribute logAttr = new BasicAttribute("groupname",parent);
		for (int i=0; i < childList.size(); i++)
		{
			impliedMod[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,logAttr);
			String childDn="cn="+(String)childList.elementAt(i)+",nmsusertree=UsersStartPoint";
			try
			{
				InitCtx.ctx.modifyAttributes(childDn,impliedMod);      
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Leaves any edit mode without writing anything and clears the form.
	 */
	private void cancelButt_actionPerformed()
	{
		busyCursor(this);
		addingUser = false;
		addingGroup = false;
		forModification = false;
		modifyingUser = false;
		enableEntities(false);
		enableButtons(true);
		normalCursor(this);
	}

	/**
	 * A blank search does nothing. Otherwise the form is cleared first, so a failed search leaves
	 * it empty; on success the matching tree node is selected.
	 */
	private void searchButton_actionPerformed()
	{
		busyCursor(this);
		String userId = search_txt.getText().trim();
		if(userId.length() > 0)
		{
			clearAllText();
			listData.removeAllElements();
			list.setListData(listData);
			if(getAllAtribs(userId))
			{
				user_tree.compareAndSelectNode(userId);
			}
			else
			{
				normalCursor(this);			
				JOptionPane.showMessageDialog(this,"User not found","Error Message",JOptionPane.ERROR_MESSAGE);
			}  
		}
		normalCursor(this);
	}

	/**
	 * Requires a non-blank ID and at least one selected permission; the surname is not checked.
	 */
	private boolean validateEntries()
	{
		if((userId_txt.getText().trim()).length() <= 0)
		{
			JOptionPane.showMessageDialog(this,"UserId cannot be null","Error Message",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(!isPermissionSelected())
		{
			JOptionPane.showMessageDialog(this,"User's permission cannot be null \n Select permission from the permission tree","Error Message",JOptionPane.ERROR_MESSAGE);
			return false;

		}
		return true;
	}
	
	/**
	 * Ignored during any edit mode so that picking a name in the tree to add it to the list does
	 * not overwrite the form being edited.
	 */
	private void user_tree_valueChanged(TreeSelectionEvent ev)
	{
		if(addingUser!=true && addingGroup!=true && forModification!=true)
		{
			busyCursor(this);
			permission_tree.clearSelection();
			clearAllText();
			listData.removeAllElements();
			list.setListData(listData);
			getAllAtribs(user_tree.getSelectedTitle()); 
			normalCursor(this);			
		}
	}

	private boolean isPermissionSelected()
	{
		return permission_tree.isNodeSelected();
	}

	/**
	 * Returns an array parallel to titles. A title with no match, or whose search throws, leaves
	 * null at its index; if several entries match, the last one wins.
	 */
	private String[] getPermDnFromTitles(String[] titles)
	{
		int length = titles.length;
		String[] returnedDN = new String[length];
		String[] returnAttrs = { "dnname" };
		SearchControls selectedAttr = new SearchControls();
		selectedAttr.setSearchScope(SearchControls.SUBTREE_SCOPE);
		selectedAttr.setReturningAttributes(returnAttrs);
		String base="nmspermissiontree=permissionsstartpoint";
		for(int i = 0; i < length; i++)
		{
			String searchCriteria ="(&(shortname="+titles[i]+")"+"(objectclass=nmsperms))";
			try
			{
				NamingEnumeration results = InitCtx.ctx.search(base,searchCriteria,selectedAttr);
				while(results != null && results.hasMore())
				{
					SearchResult si = (SearchResult)results.next();
					Attributes attr = si.getAttributes();
					returnedDN[i] = (String)attr.get("dnname").get();
				}
			}
			catch(NamingException ne)
			{
			}
		}
		return returnedDN;
	}

	/**
	 * Reverse lookup of getPermDnFromTitles: returns the shortname of the permission whose dnname
	 * equals permDn, or "" if none is found.
	 */
	private String getTitleFromPermDn(String permDn)
	{
		String[] returnAttrs = {"shortname"};
		String permName="";
		SearchControls selectedAttr = new SearchControls();
		selectedAttr.setSearchScope(SearchControls.SUBTREE_SCOPE);
		selectedAttr.setReturningAttributes(returnAttrs);
		String base="nmspermissiontree=permissionsstartpoint";
		String searchCriteria = "(&(dnname="+permDn+")(objectclass=nmsperms))";
		try
		{
			NamingEnumeration results = InitCtx.ctx.search(base,searchCriteria,selectedAttr);
			while(results != null && results.hasMore())
			{
				SearchResult si = (SearchResult)results.next();
				Attributes attr = si.getAttributes();
				permName = (String)attr.get("shortname").get();
			}
		}
		catch(NamingException ne)
		{
		}
		return permName;
	}
	
	/**
	 * Loads the entry matching the escaped cn into the form. It returns true if any entry matched,
	 * even one with no attributes, and false on no match or a NamingException. modifyVect is
	 * cleared first, so an entry without groupname leaves an empty snapshot.
	 */
	private boolean getAllAtribs(String userId)
	{
		SearchControls selectedAttr = new SearchControls();
		selectedAttr.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String base="nmsusertree=usersstartpoint";
		String searchCriteria ="(cn="+escapeFilterValue(userId)+")";
		modifyVect.removeAllElements();
		boolean found = false;
		try
		{
			NamingEnumeration results = InitCtx.ctx.search(base,searchCriteria,selectedAttr);
			while(results != null && results.hasMore())
			{
				SearchResult si = (SearchResult)results.next();
				found = true;
				Attributes attr = si.getAttributes();
				if(attr == null)
				{
					continue;
				}
				NamingEnumeration allAtribs = attr.getAll();
				while(allAtribs.hasMoreElements())
				{
					Attribute atrib = (Attribute)allAtribs.next();
					String atribName = atrib.getID();
					if(atribName.equals("cn"))
					{
						userId_txt.setText((String)atrib.get());
						// The status text is chosen from the requested name, not from the cn value
						// returned.
						if(userVector.contains(userId))
						{
							statusLabel.setText("groups to which the user belongs");
						}
						else
						{
							if(groupVector.contains(userId))
							{
								statusLabel.setText("Users who belong to this group");
							}
						}
					}
					else if(atribName.equals("sn"))
					{
						String tempSn="";
						try
						{
							tempSn=(String)atrib.get();
						}
						catch(Exception e)
						{
						}
						surname_txt.setText(tempSn);
					}
					else if(atribName.equals("userspermission"))
					{  
						// Each stored permission DN costs one extra search to find its title
						// before the matching node is selected.
						permission_tree.clearSelection();
						Enumeration allPermDn = atrib.getAll();
						while(allPermDn.hasMoreElements())
						{
							String permDn = (String)(allPermDn.nextElement());
							String permName = getTitleFromPermDn(permDn);
							permission_tree.compareAndSelectNode(permName);
						}
					}
					else if(atribName.equals("groupname"))
					{
						Object str;
						// The list and the snapshot are both rebuilt from the same values, so
						// right after loading they match.
						modifyVect.removeAllElements();
						listData.removeAllElements();
						Enumeration allGroupNames = atrib.getAll();
						while(allGroupNames.hasMoreElements())
						{					
							str= allGroupNames.nextElement();
							listData.addElement(str);
							modifyVect.addElement(str);
						}
						list.setListData(listData);
					}
				}
			}
			return found;
		}
		catch(NamingException ne)
		{
			return false;
		}
	}

	// escapes the characters that have a special meaning in an LDAP search filter
	private static String escapeFilterValue(String value)
	{
		if(value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			switch(ch)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	  
	/**
	 * The groupname values are read before the entry is destroyed, since they can't be read
	 * afterwards. If the destroy fails, a message is shown, false is returned and no linked
	 * entries are changed.
	 */
	private boolean deleteUserFromDirectory(String cn)
	{
		Attribute groupBelongTo = null;
		String userDN = "cn="+cn+",nmsusertree=UsersStartPoint";
		try
		{
			groupBelongTo = getParticularAtribOfUser(cn,"groupname");	
			InitCtx.ctx.destroySubcontext(userDN);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this,e.getMessage(),"Error Message",JOptionPane.ERROR_MESSAGE);  
			return false;
		}
		if(groupBelongTo != null)
		{
			callForImpliedDeletion(cn,groupBelongTo);
		}
		return true;
	}

	/**
	 * Finds entries whose cn equals userId (case-insensitive attribute names) and returns the
	 * requested attribute of the first one. It returns null when nothing matches, when the
	 * attribute is absent or on a NamingException.
	 */
	private Attribute getParticularAtribOfUser(String userId,String atribution)
	{
		Attributes selectFilter = new BasicAttributes(true);
		Attributes attrs=null;
		NamingEnumeration results = null;
		selectFilter.put(new BasicAttribute("cn",userId));
		String[] returnAttrs = { atribution };  
		String base="nmsusertree=usersstartpoint";
		try
		{
			results = InitCtx.ctx.search(base,selectFilter,returnAttrs);
			while(results != null && results.hasMore())
			{
				SearchResult si = (SearchResult)results.next();
				attrs = si.getAttributes();
				if(attrs != null)
				{
					return attrs.get(atribution);
				}
			}
		}
		catch(NamingException ne)
		{
		}
		return null;
	}
	
	/**
	 * For each name in childList, drops parent from that entry's groupname. For example, with bob
	 * holding {admins, ops} and admins deleted, groupname is replaced with {ops}; with only one
	 * value the whole attribute is removed. The try encloses the loop, so an exception ends it for
	 * all remaining names.
	 */
	private void callForImpliedDeletion(String parent,Attribute childList)
	{
		String childDn="";
		ModificationItem[] impliedMod = new ModificationItem[1];
		try
		{
			Enumeration chList = childList.getAll();
			while(chList.hasMoreElements())
			{
				childDn = (String)chList.nextElement();
				Attribute groupBelongTo = getParticularAtribOfUser(childDn,"groupname");
				if(groupBelongTo != null)
				{
					if(groupBelongTo.size() > 1)
					{
						groupBelongTo.remove(parent);
						impliedMod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,groupBelongTo);
					}
					else
					{                         
						impliedMod[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,groupBelongTo);
					}
					String nodeDN = "cn="+childDn+",nmsusertree=UsersStartPoint";
					InitCtx.ctx.modifyAttributes(nodeDN,impliedMod);      
				}
			}     
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Compares the loaded snapshot with the edited list. For example, modifyVect [a, b] and
	 * listData [b, c]: a loses parent from its groupname, c gains it, and b is untouched. Each
	 * directory call's failure is ignored.
	 */
	private void callForImpliedModification(String parent)
	{
		String tempStr = "";
		ModificationItem[] impliedMod = new ModificationItem[1];
		for(int i=0; i < modifyVect.size(); i++)
		{
			if(!listData.contains(modifyVect.elementAt(i)))
			{
				tempStr = (String)modifyVect.elementAt(i);
				Attribute groupBelongTo = getParticularAtribOfUser(tempStr,"groupname");
				if(groupBelongTo != null)
				{
					if(groupBelongTo.size() > 1)
					{
						groupBelongTo.remove(parent);
						impliedMod[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,groupBelongTo);
					}
					else
					{                         
						impliedMod[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,groupBelongTo);
					}
					String nodeDN = "cn="+tempStr+",nmsusertree=UsersStartPoint";
					try
					{
						InitCtx.ctx.modifyAttributes(nodeDN,impliedMod);      
					}
					catch(Exception e)
					{
					}
				}
			}
		}
		for(int i=0; i < listData.size(); i++)
		{
			if(!modifyVect.contains(listData.elementAt(i)))
			{
				BasicAttribute b = new BasicAttribute("groupname",parent);
				impliedMod[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,b);
				String userDN="cn="+listData.elementAt(i)+",nmsusertree=UsersStartPoint";
				try
				{
					InitCtx.ctx.modifyAttributes(userDN,impliedMod);
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Clears only the ID and surname; the search field keeps its text.
	 */
	private void clearAllText()
	{
		userId_txt.setText("");
		surname_txt.setText("");
	}

	/**
	 * Clears the form and the list on both enable and disable, which is why callers that need data
	 * reload it afterwards.
	 */
	private void enableEntities(boolean value)
	{
		userId_txt.setEnabled(value);
		surname_txt.setEnabled(value);
		permission_tree.setEnabled(value);
		addToListButt.setEnabled(value);
		deleteFromListButt.setEnabled(value);
		list.setEnabled(value);
		clearAllText();
		listData.removeAllElements();
		list.setListData(listData);
	}

	/**
	 * Apply, Cancel and Close are not touched here and stay enabled.
	 */
	private void enableButtons(boolean value)
	{
		modifyButton.setEnabled(value);
		deleteButton.setEnabled(value);
		searchButton.setEnabled(value);
		addNewGrpButt.setEnabled(value);
		addNewButton.setEnabled(value);
	}

	/**
	 * The cursor is set on the enclosing JFrame so it covers the whole window.
	 */
	private void busyCursor(Component c)
	{
		if(c==null)
		return ; 
		getFrame(c).setCursor(wCursor);
	}

	private void normalCursor(Component c)
	{
		if(c==null)
			return ;
		getFrame(c).setCursor(dCursor);
	}
	/**
	 * Walks up the parents to the first JFrame; if there is none, for example before the panel is
	 * added to a window, a new frame that is never shown is returned, so cursor changes have no
	 * visible effect.
	 */
	private JFrame getFrame(final Component c)
	{
		Component parent=c;
		if(parent instanceof JFrame)
			return (JFrame)parent;
			
		while(true)
		{
			if(parent==null)
				return new JFrame();
			if(parent instanceof JFrame)
				return (JFrame)parent;
			parent=parent.getParent();
		}
	}

	/**
	 * Sets only grid position, span and weights; fill, anchor and insets keep whatever the caller
	 * last set.
	 */
	private void buildConstraints(GridBagConstraints gbc,int gx,int gy,int gw,int gh,int wx,int wy)
	{
		gbc.gridx= gx;
		gbc.gridy= gy;
		gbc.gridwidth =gw;
		gbc.gridheight= gh;
		gbc.weightx=wx;   
		gbc.weighty=wy;
	}
}
// Class EditorPanel
