/*
 * Keeps an agent-grouped PerfViewData in step with poll objects being added, deleted or updated.
 * Each key is tracked both in the flat key list and in its agent's key vector. The row index given
 * to addToEventCache is the agent's position in the agents vector. A change whose agent is not on
 * the page recounts the total from the session instead of editing the page.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewUser;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the class that handles the UI updates as and when mib attributes are
 * added, modified or deleted.
 */
public class PerfUpdateHandlerImpl extends UpdateHandlerImpl
{ 
	public PerfUpdateHandlerImpl(CustomViewUser cvu, CustomSessionBean session, String user, String moduleId, boolean latest)
	{ 
		super( cvu, session, user, moduleId, latest );
	}

	/**
	 * The end row comes from the number of agents on the page: from 11 with 4 agents gives 14, and
	 * it is 0 if either is zero. The previous and next flags are read from the inherited
	 * viewDataForUpdate, and sorting is turned off.
	 */
	protected void setSortData( ViewData viewData )
	{ 
        Vector cAgents = ((PerfViewData)viewData).getAgents();

        int fromIdx = viewData.getFromIndex();
        int sizeOfAgents = cAgents.size();
        int endRow = 0;

        if(fromIdx>0 && sizeOfAgents>0)
        	endRow = fromIdx + sizeOfAgents - 1;
        viewData.setEndIndex(endRow);

        viewData.setEnablePrevious( viewDataForUpdate.getFromIndex() > 1 );
        viewData.setEnableNext( viewDataForUpdate.getEndIndex() < viewDataForUpdate.getTotalLength() );

        orderByColumn = viewData.getOrderBy();	    
        Vector cData = viewData.getData();
        isAscending = viewData.isAscendingOrder();
        currentlyViewedLen = cData.size();
        performSorting = false;
	}

	/**
	 * ids and actionEventTypes are parallel, so the i-th id is paired with the i-th properties;
	 * ids must be at least as long.
	 */
	public void update( String viewId, Vector ids, Vector actionEventTypes )
	{ 
        int len = actionEventTypes.size();
        for( int i = 0; i < len; i++)
        { 
            super.update( viewId, (String)ids.elementAt(i), (Properties)actionEventTypes.elementAt(i));
        }
	}

	/**
	 * For a key on the page, it is removed from the key list and from its agent's keys. The
	 * agent's row index is taken before any removal, so the event names the old row.
	 */
	protected void getUpdateEventForDelete(  String key, Properties attrs, ViewData viewData )
	{
        int fromRow = viewData.getFromIndex();
        int lastRow = viewData.getEndIndex();
        int totDataObjects = viewData.getTotalLength();

        Vector cKeys = viewData.getKeys();
        int wi = cKeys.indexOf(key);
        if( wi > -1 )
        { 
            cKeys.removeElementAt(wi);

            PerfViewData perfViewData = (PerfViewData)viewData;

            Vector agents = perfViewData.getAgents();
            Hashtable agentVsKeys = perfViewData.getAgentVsKeys();
            String agentName = attrs.getProperty("agent");
            int wii = agents.indexOf(agentName);
            Vector oldKeys = (Vector)agentVsKeys.get(agentName);
            oldKeys.removeElement(key);
            // When an agent loses its last key it leaves the page. An empty page triggers a reset
            // and bulk update; otherwise the total and end index shrink by one.
            if ( oldKeys.size() == 0 )
            {   
                agents.removeElement(agentName);

                if (agents.size() == 0)
                {
                    resetFromIndex();
                    sendBulkUpdate();
                    return;
                }
                agentVsKeys.remove(agentName);
                totDataObjects -- ;
                viewData.setTotalLength(totDataObjects);
                lastRow -- ;
                viewData.setEndIndex( lastRow );
            }
            addToEventCache(-1,wii,key,attrs);
        }
        else
        { 
            // Key not on the page: the total is recounted. If a RemoteException occurs, the total
            // keeps its previous value.
            Properties cCriteria = viewData.getAdditionalCriteria();

            try
            { 
                if ( temporaryCustomView ||  cCriteria != null )
                {
                    ViewCriteria vcrit = new ViewCriteria(userName, viewIdToUpdate);
                    vcrit.setCriteria(cCriteria);
                    vcrit.setTemporaryCustomView(temporaryCustomView);
                    vcrit.setPerformOR(viewData.isPerformOR());
                    vcrit.setAppendCriteria(viewData.isAppendCriteria());
                    totDataObjects = session.getTotalCount( vcrit );
                }
                else
                {
                    totDataObjects = session.getTotalCount( userName, viewIdToUpdate );
                }
            }
            catch(RemoteException re) { }
            catch(CustomViewException cve)
            {
                cvUser.sendErrorString("Exception when getting Total count : "+cve.getMessage());
            }
            viewData.setTotalLength( totDataObjects );
            checkAndChangeFromIndexAfterDelete( viewData );
        }
	}

    /**
     * If the end index now passes the total, the window moves back by one. Example: from 11, end
     * 20, total 19 become from 10, end 19.
     */
    protected void checkAndChangeFromIndexAfterDelete( ViewData viewData )
    {
        int fromIdx = viewData.getFromIndex();
        int lastRow = viewData.getEndIndex();
        
        if( lastRow > viewData.getTotalLength() )
        {
            fromIdx--;
            viewData.setFromIndex( fromIdx );
            lastRow--;
            viewData.setEndIndex( lastRow );
        }
    }

	protected void getUpdateEventForAdd(  String key, Properties attrs, ViewData viewData )
    {
        int fromIdx = viewData.getFromIndex();
        int lastIndex = viewData.getEndIndex();
        int totLen = viewData.getTotalLength();
        int viewLen = viewData.getViewLength();
        // A from index of 0 means the view was empty, so the window starts at 1.
        if (fromIdx == 0)
        {
            fromIdx++;
            viewData.setFromIndex(fromIdx);
        }
        PerfViewData perfViewData = (PerfViewData)viewData;
        Vector cAgents = perfViewData.getAgents();
        Hashtable cAgentVsKeys = perfViewData.getAgentVsKeys();

        Vector cKeys = viewData.getKeys();
        String agentName = attrs.getProperty("agent");
        int agLength = cAgents.indexOf(agentName);
        // For an agent already on the page, the key is appended to that agent and to the flat
        // list, and the event uses the agent's existing row.
        if (agLength > -1)
        { 
            Vector keys = (Vector)cAgentVsKeys.get(agentName);
            keys.addElement(key);
            cKeys.addElement( key );
            addToEventCache(1,agLength,key,attrs);
        }
        else
        { 
            // A new agent is appended only on the first page while the total is below the view
            // length. Example: total 3, length 10: the agent becomes row 3 and the total becomes
            // 4.
            if ( fromIdx == 1 && totLen < viewLen)
            { 
                cAgents.addElement(agentName);
                perfViewData.setAgents(cAgents);
                int newAgVal = cAgents.size() - 1;
                Vector keys = new Vector();
                keys.addElement(key);
                cAgentVsKeys.put ( agentName, keys );
                perfViewData.setAgentVsKeys(cAgentVsKeys);
                cKeys.addElement(key);
                totLen ++ ;
                viewData.setTotalLength(totLen);
                lastIndex ++;
                viewData.setEndIndex(lastIndex);

                addToEventCache(1,newAgVal,key,attrs);
            }
            else
            {
                Properties additionalCriteria = viewData.getAdditionalCriteria();

                try
                {
                    if ( temporaryCustomView || additionalCriteria != null )
                    {
                        ViewCriteria vcrit = new ViewCriteria(userName, viewIdToUpdate);
                        vcrit.setCriteria(additionalCriteria);
                        vcrit.setTemporaryCustomView(temporaryCustomView);
                        vcrit.setPerformOR(viewData.isPerformOR());
                        vcrit.setAppendCriteria(viewData.isAppendCriteria());
                        totLen = session.getTotalCount( vcrit );
                    }
                    else
                    {
                        totLen = session.getTotalCount( userName, viewIdToUpdate );
                    }
                }
                catch(RemoteException re) { }
                catch(CustomViewException cve)
                {
                    cvUser.sendErrorString("Exception when getting Total count : "+cve.getMessage());
                }
                viewData.setTotalLength(totLen);
            }
        }
    }

	protected void sendUpdateForUpdateWithoutSorting(String key, Properties prop, ViewData viewData)
    {
        // pname is set to the key before the update event is built.
        customizeProps(key,prop);
        getUpdateEventForUpdate(key,prop,viewData);
	}

    protected void getUpdateEventForUpdate(String key, Properties prop, ViewData viewData)
    {
        Vector agents = ((PerfViewData)viewData).getAgents();
        Hashtable agentVsKeys  = ((PerfViewData)viewData).getAgentVsKeys();

        // Updates for agents that are not on the page produce no event.
        int agLength = agents.indexOf(prop.getProperty("agent"));
        if ( agLength > -1 )
        { 
            addToEventCache( 0, agLength, key, prop );
        }
    }

    protected void customizeProps(String key, Properties prop)
    {
        prop.setProperty("pname" ,key);
    }
}
