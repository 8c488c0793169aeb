/*
 * Merges newly added propagation filter entries into the conf/propagation.filters XML file under a
 * base directory. updateChanges loads that file and has checkForAddition gather the className
 * nodes listed under each PARAMETER_ADDED child of the supplied node. If any of them already
 * exists, it stops with the file unchanged. Otherwise it copies the current file into
 * targetdir/conf through backupFile, appends the gathered nodes to the root and rewrites the file
 * in place.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class PropConfUpdater implements ConfChanges {

	public boolean updateChanges(XMLNode PropagationFilterNode, String baseDir,File targetdir) {
		System.out.println(" ********* Started to Update Propagation Filters ===");
		String prop_filefile = baseDir+File.separator + "conf" + File.separator+"propagation.filters";

		XMLDataReader xmlProp = new XMLDataReader(prop_filefile,false);
		XMLNode rootXMLNode = xmlProp.getRootNode();
		Vector propFilterNodes = new Vector();
		// Only this call fills the vector. When it returns false, the partly filled vector is
		// dropped and nothing is written, not even the backup. With no PARAMETER_ADDED children it
		// returns true with an empty vector, so the file is still backed up and rewritten
		// unchanged.
		if(this.checkForAddition(rootXMLNode, PropagationFilterNode, propFilterNodes))
		{
			File targetconfdir = new File(targetdir.toString()+ java.io.File.separator +"conf");

			if(!targetconfdir.exists())
				targetconfdir.mkdirs();
			// The backup is taken before the root is modified, so the copy holds the file as it
			// was before this update.
			backupFile(baseDir,targetconfdir.toString());
			for(int i=0; i<propFilterNodes.size();i++) {
				rootXMLNode.addChildNode((XMLNode) propFilterNodes.elementAt(i));

			}
			new XMLDataWriter(prop_filefile,rootXMLNode);
			System.out.println("Updation completed successfully for propagation.filters");
		}
		// Returns true on both branches, so callers cannot tell a skipped update from an applied
		// one.
		return true;
	}

	private boolean checkForAddition(XMLNode existingProp,XMLNode addedProp,Vector propFilterNodes)
	{
		Vector added_childnodes = addedProp.getChildNodes();
		for(int i=0;i<added_childnodes.size();i++) {
			XMLNode added_child = (XMLNode) added_childnodes.elementAt(i);
			if(!added_child.getNodeName().equals("PARAMETER_ADDED"))
				continue;
			Vector param_added_childnodes = added_child.getChildNodes();
			for(int j=0;j<param_added_childnodes.size();j++) {
				XMLNode newClass = (XMLNode) param_added_childnodes.elementAt(j);
				String className = (String)newClass.getAttribute("className");
				// Each new class is compared only with the filters loaded from the file, not with
				// nodes gathered earlier in this loop, so two added entries sharing a className
				// are both collected.
				Vector existingFilters = existingProp.getChildNodes();
				for(int k=0;k<existingFilters.size();k++)
				{
					XMLNode existingFilter = (XMLNode) existingFilters.elementAt(k);
					String currclassName = (String)existingFilter.getAttribute("className");
					// any filter already present means the update is skipped as a whole
					if(className.equals(currclassName))
					{
						System.out.println(" FOUND EXISTING PROPAGATION FILTER "+currclassName);
						return false;
					}
				}
				propFilterNodes.addElement(newClass);
			}
		}
		return true;
	}

	private void backupFile(String baseDir, String targetDir) {
		//propagation.filters

		FileInputStream fin = null;
		FileOutputStream fout = null;

		String tmpfile = baseDir+File.separator + "conf" + File.separator+"propagation.filters";
		File fl = new File(tmpfile);
		long len = 0;
		// A missing or unreadable file leaves no backup and raises no error.
		if(fl.exists() && fl.canRead()) {
			len = fl.length();
			byte arr[] = null;
			try {
				fin = new FileInputStream(fl);
				// The buffer is sized from the file length. A read failure returns before any
				// backup file is created, while a write failure is only logged.
				arr = new byte[(int)len];
				fin.read(arr);
			}
			catch(Exception e) {
				System.err.println("Exception while reading propagation.filters file. "+e.getMessage());
				return;
			}
			finally {
				if(fin != null) {
					try {
						fin.close();
					}
					catch(Exception ex) {
						System.err.println("Exception while closing propagation.filters file. "+ex.getMessage());
					}
				}
			}
			try {
				fl = new File(targetDir + File.separator + "propagation.filters");
				fout = new FileOutputStream(fl);
				fout.write(arr);
			}
			catch(Exception e) {
				System.err.println("Exception while writing to backup propagation.filters file. "+e.getMessage());
			}
			finally {
				if(fout != null) {
					try {
						fout.close();
					}
					catch(Exception e) {
						System.err.println("Exception while closing backup propagation.filters file. "+e.getMessage());
					}
				}
			}
		}

	}

}
