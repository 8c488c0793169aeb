/*
 * Builds the Stats Admin custom view one page at a time, grouped by agent. getTheDataForCustomView
 * runs three queries through the inherited getAllDataForCustomView: a total count, the page of
 * agent names, and then the rows whose agent is one of those names. getCustomizedViewData groups
 * those rows into a PerfViewData. Between queries the method changes the caller's ViewCriteria
 * (from index, view length, criteria, append flag). It restores the from index, view length and
 * append flag, and a criteria it found null, before returning.
 */
package com.adventnet.nms.fe.perf;

import com.adventnet.nms.db.SQLPerfUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.fe.utils.CustomViewUtility;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the class that provides the utilities to handle  the custom view user 
 * interface data for the Performance Module.
 */

public class PerfCustomViewUtility extends CustomViewUtility
{
    /**
     * Reset from the SQL utility's aliases for agent and id at the start of each
     * getTheDataForCustomView call, so the values belong to the most recent call on this instance.
     */
    String AGENT;
    String ID;

    /**
     * The base constructor runs first, and its SQL utility and query generator are then replaced
     * with ones bound to the PolledData table in PollDB, with user properties kept in
     * POLLUSERPROPS.
     */
    public PerfCustomViewUtility(Connection con)
    {
        super("Stats Admin", con);
        sqlUtil = new SQLPerfUtility(con);
        userPropertyTable = "POLLUSERPROPS";
        queryGen = new SQLQueryGenerator(con, "PollDB", "PolledData", "POLLUSERPROPS");
    }

    /**
     * The eight PolledData columns shown by default, in display order; any exception while
     * building them yields null.
     */
    protected TableColumn[] getDefaultColumns()
    {
        try
        {
            TableColumn[] defColumns = new TableColumn[8];

            defColumns[0] = new TableColumn("name");
            defColumns[1] = new TableColumn("id");
            defColumns[2] = new TableColumn("dnsName");
            defColumns[3] = new TableColumn("oid");
            defColumns[4] = new TableColumn("community");
            defColumns[5] = new TableColumn("period");
            defColumns[6] = new TableColumn("active");
            defColumns[7] = new TableColumn("isMultiplePolledData");
            return defColumns;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
    * Fetches the data for the Poll Objects.
    */

    public ViewData getTheDataForCustomView(ViewCriteria viewCriteria, boolean getLatestData) throws CustomViewException
    {
        // With no criteria supplied, OR matching is switched off for this request.
        if (viewCriteria.getCriteria() == null) viewCriteria.setPerformOR(false);

        AGENT = sqlUtil.getAlias("agent");
        ID = sqlUtil.getAlias("id");
        int fromIdx = viewCriteria.getFromIndex ();
        // A negative from index is rejected, except for the value -99, which is let through
        // unchanged.
        if ((fromIdx < 0) && (fromIdx != -99)) 
        {
            throw new CustomViewException("From Index is negative while getting the data for the custom view "+viewCriteria.getViewId());
        }
        if (viewCriteria.getViewLength() < 0) 
        {
            throw new CustomViewException("View length is negative while getting the data for the custom view "+viewCriteria.getViewId());
        }


        Properties criteriaToUse=null;

        // A temporary view starts from empty criteria, while saved views load the criteria stored
        // for this user and view id.
        if(viewCriteria.isTemporaryCustomView())
        { 
            criteriaToUse = new Properties();
        }
        else
        {
            // means it is a user-defined CV or a predefined CV
            criteriaToUse = getCriteriaProps(viewCriteria.getUserName(), viewCriteria.getViewId(), null );
        }

        String[] cols = { "agent" };
        // The final flag true makes this the count query; its first element is read as an Integer
        // holding the total length.
        Vector allData =  getAllDataForCustomView (viewCriteria, criteriaToUse, cols, getLatestData, true);
        int totalDataLength = ((Integer) (allData.firstElement())).intValue();
        // The getViewData override always creates a PerfViewData, so this cast holds.
        PerfViewData viewData = (PerfViewData)getViewData(null, totalDataLength, viewCriteria,  getLatestData, criteriaToUse);

        // With nothing matching, the empty agent list and map are still set so that later update
        // handling finds non-null containers.
        if ( totalDataLength == 0)
        { 
            viewData.setAgents( new Vector() );
            viewData.setAgentVsKeys( new Hashtable() );
            return viewData;
        }

        int fromIndex = viewData.getFromIndex();
        // For latest data with no sort column, the window is counted back from the end. Example:
        // total 50, from 1, length 10 gives lastElement 10 and a from index of 50-10+1 = 41, so
        // rows 41 to 50 are shown.
        if (getLatestData && viewCriteria.getOrderbyColumn() == null) 
        {
            int lastElement = fromIndex + viewData.getViewLength() - 1;
            fromIndex = totalDataLength - lastElement + 1;
        }
        viewCriteria.setFromIndex( fromIndex );
        int originalViewLength = viewCriteria.getViewLength();

        // The length is clipped so the window stays within the total. Example: total 45, from 41,
        // length 10: since 41+10-1 = 50 > 45, the length becomes 45-41+1 = 5.
        if (totalDataLength < ( fromIndex + originalViewLength - 1 ) )
        {
            ( viewCriteria ).setViewLength ( totalDataLength - fromIndex + 1 );
        }    
        
        // Second query: only the agent column for the current window, giving the page's agent
        // names in display order.
        Vector cViewData = getAllDataForCustomView (viewCriteria, criteriaToUse, cols, getLatestData, false);

        
        //clearing the viewcriteria properties. 
        viewCriteria.setViewLength(originalViewLength);
        // Restores the from index from viewData, which is the value from before any latest-data
        // adjustment.
        viewCriteria.setFromIndex(viewData.getFromIndex());


        // This is null when the page returned no agents.
        String agentSearchStr = getCommaSeperatedList(cViewData);
        
        
        
        // add the criteria to show only these agents which are present in this view.
        // remove the criteria after the query is over.
        String originalSearchCriteria = null;
        boolean originalAppendCriteria = viewCriteria.isAppendCriteria();
        Properties originalCriteria = viewCriteria.getCriteria ();

        // When criteria are appended or absent, the agent filter is merged into the loaded
        // criteria and the old agent value is saved for restoring. Otherwise the agent filter
        // alone is used in a fresh Properties.
        if (originalAppendCriteria || originalCriteria == null)
        { 
            originalSearchCriteria = criteriaToUse.getProperty ( "agent" );
            if ( originalCriteria == null )
            {
                viewCriteria.setCriteria( new Properties() );
            }
        }
        else
        { 
            criteriaToUse = new Properties();
        }

        criteriaToUse.setProperty ( "agent", agentSearchStr );
        viewCriteria.setAppendCriteria(true);

        // The column list for the row query is derived from the view criteria now that the agent
        // filter and append flag are set.
        String[] requiredColumnNames = getRequiredColumnNames( viewCriteria );

        int tempViewLength  =  viewCriteria.getViewLength();
        int tempFrom = viewCriteria.getFromIndex();

        // Paging is set to index 1 and length 0 for the row query, so the agent filter rather than
        // the page window bounds the rows. The saved values are put back afterwards.
        viewCriteria.setFromIndex(1);
        viewCriteria.setViewLength(0);

        Vector cDataForUserCriteria =  getAllDataForCustomView (viewCriteria, criteriaToUse, requiredColumnNames, getLatestData, false);

        //remove the last property value as it contains the total count
        cDataForUserCriteria.remove( cDataForUserCriteria.size() - 1 );
        // Undo the agent filter: remove it if there was none before, or put back the saved value,
        // and null the criteria again if it started null.
        if (originalAppendCriteria || originalCriteria == null)
        { 
            if(originalSearchCriteria == null)
            { 
                //to remove the criteria set for the agent attribute.
                criteriaToUse.remove( "agent" );
            }
            else
            { 
                //set the original agent criteria.  
                criteriaToUse.setProperty( "agent", originalSearchCriteria );
            }
            if(originalCriteria == null) 
            {  

                //to remove the search criteria set for the viewCriteria object.
                viewCriteria.setCriteria( null );
            }
        }
        viewCriteria.setFromIndex( tempFrom );
        viewCriteria.setViewLength ( tempViewLength );
        viewCriteria.setAppendCriteria( originalAppendCriteria );
        // The page's agent list and the filtered rows are combined into the per-agent structure.
        return getCustomizedViewData( viewData, cViewData, cDataForUserCriteria); 
    }

    /**
     * Any viewData passed in is discarded in favour of a new PerfViewData, which the base class
     * then fills.
     */
    protected ViewData getViewData( ViewData viewData, int totalLen, ViewCriteria viewCriteria, boolean getLatestData, Properties customViewCriteria) throws CustomViewException 
    {
        viewData = new PerfViewData();
        return super.getViewData( viewData, totalLen, viewCriteria, getLatestData, customViewCriteria) ;
    }

    /**
     * Makes one pass over the rows, building a map from agent to rows, a map from agent to keys,
     * and a flat key list in row order. The data vector then alternates each page agent with its
     * row vector. Example: rows (a1,k1),(a2,k2),(a1,k3) with page [a1,a2] give keys [k1,k2,k3],
     * a1→[k1,k3], a2→[k2], and data [a1,[r1,r3],a2,[r2]].
     */
    protected ViewData getCustomizedViewData( PerfViewData viewData, Vector cViewData, Vector allData ) throws CustomViewException
    {
    
        if( allData == null )
        {
            allData = new Vector();
        }
        int dataLen = allData.size();
        // With no rows, only the agents and an empty key map are set; data and keys keep whatever
        // getViewData left.
        if ( dataLen == 0 )
        {
            viewData.setAgents( cViewData );
            viewData.setAgentVsKeys( new Hashtable() );
            return (ViewData)viewData;
        }

        Vector keys = new Vector( dataLen );
        int agentCount = cViewData.size();

        // Each row's key is built from the SQL utility's primary-key columns, and these keys are
        // what the update handler later searches for.
        String primaryKeys[] = sqlUtil.getPrimaryKeys();
        Hashtable agentVSObjectTable = new Hashtable( agentCount );
        Hashtable agentVsKeysTable = new Hashtable( agentCount );

        Enumeration allDataElements = allData.elements();

        while( allDataElements.hasMoreElements() )
        { 
            Properties currentProps = ( Properties) allDataElements.nextElement();
            String currentAgent = currentProps.getProperty ( "agent" );
            Vector cObjects = null;
            if ( agentVSObjectTable.containsKey( currentAgent ) )
            { 
                cObjects  = ( Vector ) agentVSObjectTable.get( currentAgent );
            }
            else
            { 
                cObjects = new Vector ();
            }
            cObjects.addElement( currentProps);
            agentVSObjectTable.put( currentAgent, cObjects );

            String currentKey = getKey( currentProps, primaryKeys );
            keys.add( currentKey);

            Vector cKeys = null;
            if ( agentVsKeysTable.containsKey( currentAgent ) )
            {
                cKeys  = ( Vector ) agentVsKeysTable.get( currentAgent );
            }
            else
            {
                cKeys = new Vector ();
            }
            cKeys.addElement( currentKey );
            agentVsKeysTable.put( currentAgent, cKeys ); 
        }

        // The capacity is two entries per agent: the name followed by its row vector.
        Vector custData = new Vector( 2 * agentCount );

        Enumeration cElems = cViewData.elements();
        while( cElems.hasMoreElements() )
        { 
            String currentAgent = cElems.nextElement().toString();
            custData.addElement( currentAgent );
            // A page agent with no grouped rows gets a null row entry here.
            custData.addElement( agentVSObjectTable.get( currentAgent ) );
        }

        viewData.setAgents( cViewData );
        viewData.setAgentVsKeys( agentVsKeysTable );
        viewData.setData( custData );
        viewData.setKeys( keys );
        return viewData;
    }

    /**
     * Joins the elements' string forms with commas and drops the trailing comma, so [a,b] becomes
     * "a,b". A null or empty input gives null.
     */
    private String getCommaSeperatedList(Vector fromVector)
    {

        if(fromVector == null || fromVector.size() == 0)
        { 
            return null;
        }
        StringBuffer buff = new StringBuffer();
        Enumeration elems = fromVector.elements();
        while(elems.hasMoreElements())
        { 
            buff.append(elems.nextElement()+",");
        }
        int len = buff.length();
        if (len > 1) buff.deleteCharAt(len -1);
        return buff.toString();
    }

    /**
     * Defaults the DistinctColumn criterion to agent and leaves any value already present
     * untouched.
     */
    protected void addSpecialProperties(Properties criteriaToUse)
    {
        if(!criteriaToUse.containsKey("DistinctColumn"))
            criteriaToUse.setProperty("DistinctColumn","agent");
    }

}
