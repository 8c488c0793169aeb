/*
 * Refreshes the explanatory comment in the installed TablesToRestore.conf under bin/backup while
 * leaving its RESTORE entries as they are. updateChanges reads the file into an XML tree and hands
 * that tree, unchanged, to a writer aimed at the same file name under the upgrade home's
 * bin/backup folder. It then drops the first comment under the root, builds a new root whose first
 * child is the text from getCommentString followed by the remaining children, and writes that tree
 * back over the installed file. It returns false if any step throws.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Replaces the comment in TablesToRestore.conf with one describing the RESTORE tags,
 * their various attributes and each of their usage
 *
 */
public class TablesToRestoreChanges implements ConfChanges{
	/**
	 * Set to the install directory plus a trailing separator on each updateChanges call, so the
	 * paths built from it need no leading separator.
	 */
	private String homeDir= null;

	private String fileName   = "TablesToRestore.conf";

	private String pathNewFile= null;
	private String pathOldFile= null;
	private XMLDataReader reader= null;
	private XMLNode rootNode= null;

	/**
	 * Builds the fixed replacement comment describing the RESTORE tag: TABLES set to LISTED or
	 * ALL, comma-separated TABLE_NAMES, and DYNAMIC_TABLES defaulting to false. Three newlines at
	 * each end keep the text on lines apart from the comment delimiters.
	 */
	private StringBuffer getCommentString(){
		StringBuffer stringBuffer= new StringBuffer();
		stringBuffer.append("\n\n\n");
		stringBuffer.append("        We can take a backup of all the tables present in the database");
		stringBuffer.append("\nat any given point of time and the database will continue to get updated subsequently. Suppose you");
		stringBuffer.append("\nwant to restore the data present at the date and time of request for backup, you can do so using");
		stringBuffer.append("\nthis conf file i.e. TablesToRestore.conf. You can restore the data for a few tables or");
		stringBuffer.append("\nrestore the data of all the tables according to your requirements. This can be done using the");
		stringBuffer.append("\nfollowing tag - the RESTORE tag.");
		stringBuffer.append("\n");
		stringBuffer.append("\n        The syntax is");
		stringBuffer.append("\n");
		stringBuffer.append("\n        <RESTORE");
		stringBuffer.append("\n                TABLES= \"LISTED\"");
		stringBuffer.append("\n                TABLE_NAMES=\"ManagedObject,");
		stringBuffer.append("\n                             TrapEventParser\">");
		stringBuffer.append("\n");
		stringBuffer.append("\n        </RESTORE>");
		stringBuffer.append("\n       The TABLES attribute can have any one of the two values,");
		stringBuffer.append("\n(ie) LISTED or ALL. The TABLE_NAMES attribute can contain the name of the tables from which the");
		stringBuffer.append("\ndata present at the  date and time of request for backup, has to be restored. The table names");
		stringBuffer.append("\nshould be separated by comma(,). If the TABLES attribute is given the value LISTED, then the");
		stringBuffer.append("\ndata from the tables listed alone will be restored. On the other hand, if the value ALL is given,");
		stringBuffer.append("\nthe TABLE_NAMES will just be ignored and the data of all the tables will be restored. There is no");
		stringBuffer.append("\nrestriction on the number of RESTORE tags and hence you can add any number of such tags.");
		stringBuffer.append("\n");
		stringBuffer.append("\nFor Example,");
		stringBuffer.append("\n");
		stringBuffer.append("\n      <RESTORE");
		stringBuffer.append("\n           TABLES=\"LISTED\"");
		stringBuffer.append("\n           TABLE_NAMES=\"ManagedObject,");
		stringBuffer.append("\n                        TrapEventParser\">");
		stringBuffer.append("\n      </RESTORE>");
		stringBuffer.append("\n");
		stringBuffer.append("\n      <RESTORE");
		stringBuffer.append("\n           TABLES=\"LISTED\"");
		stringBuffer.append("\n           TABLE_NAMES=\"Node,");
		stringBuffer.append("\n                        TopoObject\">");
		stringBuffer.append("\n      </RESTORE>");
		stringBuffer.append("\n");
		stringBuffer.append("\n        In the above example, upon executing the RestoreBackUp.sh/bat script, the four tables listed in the two RESTORE tags namely, ManagedObject, TrapEventParser, Node and TopoObject will be restored. Please note that, even if any one of the RESTORE tags contains the value for TABLES as TABLES=\"ALL\", then the data of all the tables will be restored no matter if some of the tags contain the value LISTED. In this case, the value for the TABLES in other RESTORE tags are just ignored. In short, if you want to restore data only from a few tables, then you may choose the value LISTED. If you want to restore the data from all the tables, then you can go in for the value ALL.");
		stringBuffer.append("\n");
		stringBuffer.append("\n");
		stringBuffer.append("\n       The following syntax shows yet another feature named DYNAMIC_TABLES");
		stringBuffer.append("\nwhich refers to the tables that are created while the NMS is running and a few other tables such as");
		stringBuffer.append("\nSTATSDATAXX_XX_XXXX and STRINGDATAXX_XX_XXXX. If you want the data from the Dynamic tables be restored,");
		stringBuffer.append("\nthen you will have to specify the value for the attribute DYNAMIC_TABLES as \"true\".");
		stringBuffer.append("\n");
		stringBuffer.append("\n");
		stringBuffer.append("\n       It may be noted that, if you choose the value for TABLES as ALL in any");
		stringBuffer.append("\nof the RESTORE tags, then the data from Dynamic tables will also be restored. In case, you need");
		stringBuffer.append("\nonly the data from a few tables AND the data from Dynamic tables, then you may use the");
		stringBuffer.append("\ncombination of values 'LISTED' for 'TABLES' and 'true' for DYNAMIC_TABLES. In this case, you would be able to restore the data from the tables listed by you and the data from the dynamic tables.");
		stringBuffer.append("\n");
		stringBuffer.append("\n       On the other hand, if you want to restore only the data from some tables"); 
		stringBuffer.append("\nexcepting DYNAMIC_TABLES, then simply ignore this attribute. The default value for");
		stringBuffer.append("\nths attribute is set as false. Here again, please note that, if the value for TABLES in any of");
		stringBuffer.append("\nthe RESTORE tag is chosen as ALL, then the data from all the tables, including dynamic tables are");
		stringBuffer.append("\nrestored.");
		stringBuffer.append("\n");
		stringBuffer.append("\n");
		stringBuffer.append("\n");
		return stringBuffer;
	}

	/** Dont want to add any new entries to this file. Hence we are merely going to take a backup 
	 * of the existing file and just making the entries in the comments that is available in 
	 * the conf file and nothing else must be changed
	 */
	public boolean updateChanges (XMLNode node , String installDir , File nmsUpgradeHome ){
		try
		{
			// The backup folder under the upgrade home is created first so the writer below has an
			// existing directory to write into.
			File tobeUpgradedBinDir = new File (nmsUpgradeHome+File.separator + "bin"+File.separator+"backup");
			
			if (!tobeUpgradedBinDir.exists())
				tobeUpgradedBinDir.mkdirs();
			
			homeDir = installDir + File.separator;
			
			// For example, an install directory of /opt/nms gives
			// /opt/nms/bin/backup/TablesToRestore.conf. This path is both read here and
			// overwritten at the end.
			pathNewFile = homeDir+ "bin"+ File.separator+"backup" + File.separator + fileName;

			// These locals shadow the fields with the same names, so this method never sets the
			// reader and rootNode fields.
			XMLDataReader	reader= null;
			XMLNode	rootNode= null;
			XMLDataWriter	writer= null;

			reader = new XMLDataReader(	pathNewFile	, false , true , true );
			// The encoding is read before writing so the backup copy can keep the source file's
			// declared encoding.
			String encoding = reader.getEncoding();
			rootNode = reader.getRootNode();
			
			String outputFileStr = tobeUpgradedBinDir.getPath()+File.separator+fileName;
			if( encoding != null )
			{
				// This writer gets the tree exactly as read, before the comment is swapped below,
				// and targets the copy under the upgrade home.
				writer = new XMLDataWriter(outputFileStr,rootNode,null,encoding);
			}
			else
			{
				writer= new XMLDataWriter(outputFileStr,rootNode); 
			}

			Vector childNodes = rootNode.getChildNodes();

			// To remove the comment
			Enumeration e = childNodes.elements();
			// Only the first comment node under the root is removed. Any later comments
			// stay, so the file can hold more than one comment after several runs.
			while(true) 
			{
				// The loop stops right after the first removal, so the enumeration is never
				// advanced after the tree has changed.
				if (!e.hasMoreElements())
					break;
				XMLNode node1= (XMLNode) e.nextElement();
				if(node1.getNodeType() == XMLNode.COMMENT )
				{
					node1.removeFromParent();
					break;
				}
			}

			// To create the node for comments
			XMLNode commentNode= new XMLNode();
			commentNode.setNodeType(XMLNode.COMMENT);
			commentNode.setNodeValue(getCommentString().toString());
			// To create the node for root
			XMLNode modifiedRootNode= new XMLNode();
			// Only the name and type of the original root are carried over to the new root.
			modifiedRootNode.setNodeName(rootNode.getNodeName());
			modifiedRootNode.setNodeType(rootNode.getNodeType());

			// The new comment is added before any other child so it appears at the top of the root
			// element.
			modifiedRootNode.addChildNode(commentNode);
			// The child list is fetched again after the removal so that the old comment is not
			// copied across.
			childNodes = rootNode.getChildNodes();

			// To add the rest of the child nodes
			for(int i=0;i<childNodes.size();i++)
			{
				// The remaining children keep their original order after the new comment.
				modifiedRootNode.addChildNode((XMLNode)childNodes.elementAt(i));
			}

			// This overwrites the installed file that was read above. If an earlier step threw,
			// control jumps to the catch and the installed file is left untouched.
			writer = new XMLDataWriter(pathNewFile,modifiedRootNode);
			
		}catch(Exception ex){
			System.err.println("Exception while updating file "+fileName);
			ex.printStackTrace();
			// Any failure, including a missing or unparsable source file, is reported through a
			// false return rather than an exception.
			return false;
		}
		return true;

	}
}
