/*
 * Stores alerts, alert annotations and alert histories for the persistence layer. Annotations and
 * histories go straight to one shared SerializeAlertAnnotation. An Alert is encoded with
 * clientEncodeObj and written through SerializeUtil under "alerts/" plus a file name that
 * getEntityFileName builds from its entity. getObject reads that state back and decodes it into a
 * new Alert. Adding an alert with non-blank notes also saves an AlertHistory entry, and an alert
 * whose key is null or blank is skipped by the write, delete and read paths.
 */
package com.adventnet.nms.store.serialize;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.PersistenceAPI;
import com.adventnet.nms.store.SerializeAlertAnnotation;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class CommonAlertToSerialize implements PersistenceAPI
{
	/**
	 * Handles every annotation and history operation, including the history record that addObject
	 * builds from alert notes.
	 */
	SerializeAlertAnnotation seran = new SerializeAlertAnnotation();

	public void addObject(Object object) throws NmsStorageException
	{
		if(object instanceof AlertAnnotation)
		{
			seran.saveAlertAnnotation((AlertAnnotation)object);
			return;
		}
		if(object instanceof AlertHistory)
		{
			seran.saveAlertHistory((AlertHistory)object);
			return;
		}
		byte[] bytes = null;

		bytes = ((Alert) object).clientEncodeObj();
        	String likeliNotes=((com.adventnet.nms.alertdb.Alert)object).getNotes();
                // Notes count as present only when, after trimming, they are neither empty nor the
                // text "null" in any letter case; for example, notes " NULL " add no history
                // record.
                if(likeliNotes!=null && (!likeliNotes.trim().equals("")) && (!likeliNotes.trim().equalsIgnoreCase("null")))
                {
                        AlertHistory ah=new AlertHistory();
                        ah.setEntity(((com.adventnet.nms.alertdb.Alert)object).getEntity());
                        ah.setModTime(((com.adventnet.nms.alertdb.Alert)object).getModTime());

                        // The history text takes the form "Severity : <severityStr>. Source :
                        // <source>. Message : <notes>", and the entity and modification time are
                        // copied from the alert.
                        ah.setNotes("Severity : "+ ((com.adventnet.nms.alertdb.Alert)object).severityStr()+
                                        ". Source : "+((com.adventnet.nms.alertdb.Alert)object).getSource()+
                                        ". Message : "+ likeliNotes);
                        seran.saveAlertHistory(ah);
                }
		// The history record is saved before this check, so an alert with notes but a blank entity
		// still leaves a history entry even though the alert itself is not written.
		String entity = getEntityFileName(((Alert) object).getEntity());
		if(entity == null)
			return;
		SerializeUtil.saveState(new StringBuffer().append("alerts/").append(entity).toString(), bytes);
	}

	public void deleteAllAlerts() 
	{
		// Deletes every file in the alerts state directory whose name ends in "state"; other files
		// stay.
		String serDirStr = new StringBuffer().append(PureUtils.rootDir).append(NmsUtil.STATEDIR).append("/alerts").toString();
		File dir = new File(serDirStr);
		File[] fileList = dir.listFiles();
		for(int i =0 ;i<fileList.length ;i++) {
			if((fileList[i].toString()).endsWith( "state" )){
				fileList[i].delete();
			}
		}
	}

	public void deleteObject(Object object) throws NmsStorageException
	{
		if(object instanceof AlertAnnotation)
		{
			seran.deleteAlertAnnotation((AlertAnnotation)object);
			return;
		}
		if(object instanceof AlertHistory)
		{
			seran.deleteAlertHistory((AlertHistory)object);
			return;
		}
		// The key is read from the alert's properties under "entity" and cleaned by
		// getEntityFileName; the path is then given the ".state" suffix.
		Properties props = ((Alert) object).getProperties();
		String key = props.getProperty("entity");
		String entity = getEntityFileName(key);
		if(entity == null)
			return;
		SerializeUtil.deleteFile(new String(new StringBuffer().append("alerts/").append(entity).append(".state").toString()));
	}

	public void updateObject(Object object) throws NmsStorageException
	{
		if(object instanceof AlertAnnotation)
		{
			seran.saveAlertAnnotation((AlertAnnotation)object);
			return;
		}
		if(object instanceof AlertHistory)
		{

			seran.saveAlertHistory((AlertHistory)object);
			return;
		}


		// Performs the same write as addObject but creates no history record from the notes.
		byte [] bytes = null;
		bytes = ((Alert) object).clientEncodeObj();
		String likeliNotes=((Alert)object).getNotes();

		String entity = getEntityFileName(((Alert) object).getEntity());
		if(entity == null)
			return;

		SerializeUtil.saveState(new StringBuffer().append("alerts/").append(entity).toString(), bytes);
	}

	public Object getObject(String entityName) throws NmsStorageException
	{
		String entity = getEntityFileName(entityName);
		if(entity == null)
			return null;
		Object obj = null;
		// When no state bytes come back, null is returned rather than an empty Alert.
		byte [] bytes = SerializeUtil.getState(new StringBuffer().append("alerts/").append(entity).toString());
		if(bytes != null)
		{
			obj = new Alert();
			try
			{
				((Alert) obj).clientDecodeObj(bytes);
			}
			catch(IOException e)
			{
				throw new NmsStorageException(e.getMessage(), e);
			}
		}
		return obj;
	}

	public boolean canYouDoThisFilteringFast(Properties props)
	{
		return false;
	}

	public Vector getObjectNamesWithProps(java.util.Properties props) throws NmsStorageException
	{
		return null;
	}

	/**
	 * Turns an entity key into a file name: null for null or blank input, otherwise the trimmed
	 * key with each listed character (space, slashes, ':', quotes, brackets, ';', newline and the
	 * other punctuation below) changed to '_'. Example: " node/eth0:up " becomes "node_eth0_up".
	 */
	String getEntityFileName(String key) 
	{
		if(key == null || key.trim().equals(""))
		{
			return null;
		}
		key = key.trim();
		String entity = key.replace(' ', '_').replace('+', '_').replace('\\', '_').replace('/', '_');
		entity = entity.replace('!', '_').replace('~', '_').replace('#', '_').replace('&', '_');
		entity = entity.replace('$', '_').replace('^', '_').replace('(', '_').replace(')', '_');
		entity = entity.replace('|', '_').replace('[', '_').replace(']', '_').replace(':', '_');
		entity = entity.replace('?', '_').replace('=', '_').replace('{', '_').replace('}', '_');
		entity = entity.replace('%', '_').replace('*', '_').replace('\"', '_').replace('<', '_').replace('>', '_');
		entity = entity.replace(';', '_').replace('\n', '_');
		return entity;
	}
	

	/**
	 * Returns only the notes of the annotation read for the entity, or null when none is found.
	 */
	public String getAnnotationNotes(String entName)
	{
		AlertHistory ah=seran.readAlertAnnotation(entName);
		if(ah==null)
			return null;
		else return ah.getNotes();	
	}

	public Vector getAnnotation(String entName)
	{
		return seran.readAnnotation(entName);
	}

	public Vector getHistory(String entName)
	{
		return seran.readHistory(entName);
	}		
}
