/*
 * ViewData for Stats Admin pages, adding to the base data the page's agent names in display order
 * and a map from each agent to its keys. clone copies the base settings and makes shallow copies
 * of the data, key, agent and map containers.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.fe.common.ViewData;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This the View object that stores the data of the Poll Objects
 * to be displayed in the Custom View window.
 */
public class PerfViewData extends ViewData implements Serializable
{
    /**
     * Position in this vector is the row index used in update events.
     */
    Vector agents = null;

    /** Maps agent names to keys */
    Hashtable agentVsKeys = null;

    public Vector getAgents()
    { 
        return agents;
    }

    public void setAgents( Vector agents )
    { 
        this.agents = agents;
    }

    public Hashtable getAgentVsKeys()
    { 
        return agentVsKeys;
    }

    public void setAgentVsKeys( Hashtable agentVsKeys )
    { 
        this.agentVsKeys = agentVsKeys;
    }

    /**
     * The Vector and Hashtable clones are shallow, so the per-agent key vectors and the row
     * objects are shared with the original. The criteria properties are passed across as the same
     * objects.
     */
    public Object clone()
    { 
        PerfViewData viewData =  new PerfViewData();

        viewData.setTotalLength( getTotalLength() );
        viewData.setFromIndex( getFromIndex() );
        viewData.setViewLength( getViewLength() );
        viewData.setOrderBy( getOrderBy() );

        Vector newData = getData();
        if( newData != null)
        {
            newData = (Vector) newData.clone();
        }
        viewData.setData(newData);
        Vector newKeys = getKeys();
        if( newKeys != null )
        {
            newKeys     = (Vector) newKeys.clone();
        }
        viewData.setKeys(newKeys);
        Vector newAgents = getAgents();
        if ( newAgents != null )
        { 
            newAgents = (Vector) newAgents.clone();
        }
        viewData.setAgents( newAgents );
        Hashtable newAgentVsKeys = getAgentVsKeys();

        if ( newAgentVsKeys != null )
        { 
            newAgentVsKeys = (Hashtable) newAgentVsKeys.clone();
        }
        viewData.setAgentVsKeys( newAgentVsKeys );
        viewData.setCriteriaProperties(getCriteriaProperties());
        viewData.setAdditionalCriteria(getAdditionalCriteria());
        viewData.setTopEdge(isTopEdge());
        viewData.setPerformOR(isPerformOR());
        viewData.setAppendCriteria(isAppendCriteria());
        viewData.setAscendingOrder(isAscendingOrder());
        viewData.setUniqueIdForUpdate(getUniqueIdForUpdate());              
        return viewData;
    }
}
