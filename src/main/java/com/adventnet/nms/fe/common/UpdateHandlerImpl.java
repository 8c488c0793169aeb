/*
 * Keeps one paged table view of a module's objects current as the server reports adds, deletes and
 * property changes. setViewDataForUpdate installs the page and builds an ascending sort array of
 * its order-by values. Each update overload maps messages to add, delete or update and filters
 * objects by the view's criteria. The handlers then edit the page rows, the sort array and the
 * from, end and total indices together while caching row events, which sendEventToCVUser turns
 * into table-model events for cvUser. An emptied page, an authorization notice, a timer or a
 * subclass's criteria check ends in sendBulkUpdate, which stops processing until new view data is
 * set.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.server.NmsTableModelEvent;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.AuthObserver;
import com.adventnet.security.authorization.AuthorizationAdmin;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
* This class is the Base Class for all View that has a large data set.
* Please use this base class while implementing Heavy UI, Where RealTime Updates
* and scrolling will impose a lot of performance issues.
*
* The aim here is to do minimal db access. Most of the work on the sort arrays
* is done manually and vectors have been kept to a minimum.
*/
// IMPORTANT .. OBJNAME IS USED AS KEY THROUGHOUT THIS CLASS.
public class UpdateHandlerImpl implements UpdateHandler, AuthObserver{
    
	/* Referencing the CustomViewUser Object for the UserName */

  protected CustomViewUser cvUser;
  
  /* Storing the session bean object to refer to in case of need */

  protected CustomSessionBean session = null;
  
  // CompareString Interface is defined to use compare the String object having same
  // Characters but different Case for below MSSQL and MySQL
  
  protected static StringComparator stringComparator;
  
  /**
   * Relational module name derived from moduleId in the constructor, and null for any moduleId not
   * listed there. setSortData uses it to look up the order-by column's data type, and the value
   * "Audit" takes a separate numeric check against the DeviceAudit table.
   */
  private String moduleName = null;
  /**
   * Strings parsed in place of a missing sort-column value, set once by the static block according
   * to the database flags; setSortData copies the one matching the column type into defaultValue.
   */
  private static String defaultLongValue =  null;
  private static String defaultDoubleValue = null;

  protected String userName;
  protected String moduleId;
  /**
   * When true the view follows the newest rows: a value landing at the edge of a full page pushes
   * out an old row instead of being left off-page, and unsorted updates move the changed row to
   * the top of the page.
   */
  protected boolean latest;
  /**
   * Id stamped on every event sent to cvUser; sendUpdate replaces the value "All" with moduleId
   * the first time it runs, and the change persists.
   */
  protected String viewIdToUpdate;

  /**
  * Constructor for the Update Handler
  * @param cvUser this is the parent object to which the updates are sent
  * @param session is passed down so that we can access the session later if needed
  * @param userName the useName of the user
  * @param moduleId The Id of the Module whose views will are going to e refreshed real time
  * @param latest true = show latest alerts/events false = show oldest Alerts/Events
  */
  public UpdateHandlerImpl(CustomViewUser cvUser, CustomSessionBean session, String userName, String moduleId, boolean latest){
        this.cvUser = cvUser;

        this.session = session;

        this.userName = userName;

        this.moduleId = moduleId;

        this.latest = latest;
        
        // map the module id to the name of its database module
        if(moduleId.equals("Events")){
        	this.moduleName = "EventDB";
        	
        } else if(moduleId.equals("Alerts")){
        	this.moduleName = "AlertDB";
        	
        }else if(moduleId.equals("Network Database")){
        	this.moduleName = "TopoDB";
        	
        }else if(moduleId.equals("Stats Admin")){
        	this.moduleName = "PollDB";
        	
        }else if (moduleId.equals("Audit")) {
            this.moduleName = "Audit";
        }

        // set this as an observer
        try{
        	// Registers for authorization notices so update(String, Properties) can force a bulk
        	// refresh when this user's custom views change; close deregisters the same way. A
        	// RemoteException is only printed, which leaves the handler unregistered.
        	AuthorizationAdmin authAdmin = (AuthorizationAdmin) NmsUtil.getAPI("NmsAuthAdminAPI");
        	if(authAdmin !=null)
        		authAdmin.registerForAllUpdates(this);
        }catch(RemoteException ex){
        	ex.printStackTrace();
        }
  }

  
  protected String getModuleName(){
	  return moduleName;
  }

    /*
      * this is the unique ID of the viewWindow eg , Events Management, Alert Management
      */

  public String getModuleId(){
        return moduleId;
  }

  public void setModuleId(String value){
        this.moduleId = value;
  }
  
  /*
      * this is the uniqueId of any custom view . Though only one view will be initialized
      * when we first get login, there can be multiple views open on the same moduleId, but
      * each unique view needs to deal only with items that match its criteria
      */
  public String getViewIdToUpdate() {
        return viewIdToUpdate;
  }

  public void setViewIdToUpdate(String value) {
        this.viewIdToUpdate = value;
  }
  
  /*
      * performSorting determines if sorting is required for this view .
      * It is false when the view has no order by column
      */

  protected boolean performSorting = true;
  
  /* The sortbyString holds the sort column values of the currently viewed rows
      * when the order by column is a string column.
      */

  protected String[] sortByString;
  
  /* Contains the same data as sortByString but typecast to long
      */

  protected long[] sortByLong;
  
  /* Contains the same data as sortByString but typecast to Double
      */

  protected double[] sortByDouble;
  
  /* contains the count of elements in the SortArray. This in turn
      * refers to the number of objects (in viewData) that are currently in view.
      * So it is also <= ViewData.getViewLength()
      */

  protected int currentlyViewedLen;
  
  /* This will be the item inserted into the ClientSide Pos of each Sort Array */

  protected int insertPosn;
  
  /* Stores the pos of the Client Index of the item that is deleted, */
  
  protected int deletePosn;
    
  /* Gets the Order by column from the TabelModel/ViewData */

  protected String orderByColumn;
  
  /* This will be true if sorted in ascending order else false                      */
  
  protected boolean isAscending =  false;  
  
  /* These are the integer literals that  will be returned by the various
      * search routines. To return these from a single function, instead of return
      * indexes of the sort Array alone.
      * 
      * if len = -1 then BeforeCurrentView
      * if len = -2 then After CurrentView,
      * if len = -3 then LESSER_THAN_MIN_VALUE
      * if len = -4 then GREATER_THAN_MAX_VALUE
      */
  
  protected int BEFORE_CURRENT_VIEW = -1; 
  /**
   * The search results (-3, -4) and the placement results (-1, -2) are all negative, so a caller
   * can always tell them apart from a real sort-array index, which is zero or more.
   */
  protected int AFTER_CURRENT_VIEW = -2;
  protected int LESSER_THAN_MIN_VALUE = -3;
  protected int GREATER_THAN_MAX_VALUE = -4;

  /**
   * Placement results from getRowIndex: ADD_ROW means the value fits on a page that still has room
   * and insertPosn holds its client row; DELETE_A_ROW_AND_ADD means the page was full, so the row
   * at deletePosn leaves and the new one goes in at insertPosn.
   */
  protected int ADD_ROW = 10;
        
  protected int DELETE_A_ROW_AND_ADD = 11;
        
        /* This boolean is used to check if the compared value is 
         * less or more than the top value in the currently view array
         */		
  protected boolean isBefore =  false;
  
  /**
   * Data-type codes compared against dataType. Since setSortData assigns
   * RelationalUtil.getDataType's result straight into dataType, these numbers must match the codes
   * that method returns.
   */
  private final int STRING = 1;
  private final int INTEGER = 2;
  private final int LONG = 3;
  private final int FLOAT = 4;
  private final int DOUBLE = 5;

    //Type of prop according to the order by column
  protected int dataType = STRING;
    
  /**
   * Sort-column fallback passed to getProperty wherever a row lacks the column; setSortData sets
   * it per type so parsing and comparison always receive a value.
   */
  protected String defaultValue;

  /**
   * The page being maintained. Its keys and data vectors are edited in place and always in step,
   * so index i in one matches index i in the other, and index i in the sort array for ascending
   * views.
   */
  protected ViewData viewDataForUpdate;

  /**
   * Incremented each time new view data is installed; the value is stored on the view data and
   * stamped onto every outgoing event through setUpdateId.
   */
  private long idCounter;
  

    // Prepare the data about the sort Column for faster access 
    
    protected void setSortData(ViewData viewData) {
        orderByColumn = viewData.getOrderBy();
        performSorting = true;
        //Cleaning up the earlier sort column data
        sortByString = null;
        sortByDouble = null;
        sortByLong = null;
        if ((orderByColumn != null) && (!orderByColumn.equals(""))) {
            Vector data = viewData.getData();
            isAscending = viewData.isAscendingOrder();
            // For the audit module every numeric column is treated as DOUBLE and everything else
            // as STRING; other modules ask RelationalUtil for the column type by its alias.
            if (moduleName.equals("Audit")) {
                if(RelationalUtil.isNumericField("DeviceAudit", RelationalUtil.
                                                 getAlias(orderByColumn))) {
                    dataType = DOUBLE;
                }
                else {
                    dataType = STRING;
                }
            }
            else {
                dataType = RelationalUtil.getDataType(moduleName, RelationalUtil.getAlias(orderByColumn));            
            }
            
            // currentlyViewedLen counts the rows now on the page while each array is sized to the
            // full page length, leaving free slots for adds until the page fills.
            currentlyViewedLen =  data.size();
            // Descending pages are stored reversed so every sort array is ascending: for rows
            // valued 50, 40, 30 the loop writes 50 at index 2, 40 at 1 and 30 at 0, giving [30,
            // 40, 50]. Client row r then maps to array index currentlyViewedLen - r - 1.
            int index =  currentlyViewedLen-1;
            
            
            // LONG and INTEGER share the long array, FLOAT and DOUBLE share the double array, and
            // any other type code falls back to strings.
            if((dataType == LONG) || (dataType == INTEGER)) {
                defaultValue = defaultLongValue;
                // new Long parses the property string, so a non-numeric value in this column
                // throws NumberFormatException while the page is being installed.
                long[] newSortByLong =   new long[viewData.getViewLength()];
                if (isAscending) {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByLong[i] = (new Long
                                            (prop.getProperty(orderByColumn,
                                                              defaultValue)).longValue()); 
                    }
                }
                else {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByLong[index] = (new Long
                                                (prop.getProperty(orderByColumn,
                                                                  defaultValue)).longValue()); 
                        index--;
                    }
                }
                sortByLong = newSortByLong;
            }
            else if ((dataType == FLOAT) || (dataType == DOUBLE)) {
                defaultValue = defaultDoubleValue;
                double[] newSortByDouble =   new double[viewData.getViewLength()];
                if (isAscending) {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByDouble[i] = (new Double
                                              (prop.getProperty(orderByColumn,
                                                                defaultValue)).doubleValue()); 
                    }
                }
                else {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByDouble[index--] = (new Double
                                                    (prop.getProperty(orderByColumn,
                                                                      defaultValue)).doubleValue()); 
                    }
                }
                sortByDouble = newSortByDouble;
            }
            else {
                // A row with no value in a string column sorts as the text "NULL".
                defaultValue="NULL";                  //some string with min size
                String[] newSortByString =   new String[viewData.getViewLength()];
                if (isAscending) {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByString[i] = prop.getProperty(orderByColumn, defaultValue);
                    }
                }
                else {
                    for(int i=0; i<currentlyViewedLen; i++) {
                        Properties prop =   (Properties)data.elementAt(i);
                        newSortByString[index] = prop.getProperty(orderByColumn,
                                                                  defaultValue);
                        index--;
                    }
                }
                sortByString = newSortByString;                    
            }
        }
        else {
            performSorting =false;
        }
    }

    public ViewData getViewDataForUpdate(){
        return viewDataForUpdate;
    }

    /**
     * Gate for per-object handling: false until setViewDataForUpdate runs, and cleared when the
     * page empties or a bulk update is sent, after which objects are skipped until new view data
     * arrives.
     */
    private boolean processData = false; 

    protected boolean temporaryCustomView;            //tells whether it is temporary view or not
    
    public synchronized void setViewDataForUpdate(ViewData viewData){
            // to have unique Id for each update pkt sent from this

        viewData.setUniqueIdForUpdate(idCounter++);
        viewDataForUpdate = viewData;

        
        Vector keys = viewDataForUpdate.getKeys();

        int fromIndex = viewDataForUpdate.getFromIndex();

        int total = viewDataForUpdate.getTotalLength();
        
        int size = keys.size();

        // fromIndex is treated as 1-based: a page starting at row 21 with 20 keys ends at 40. If
        // that passes a total of 35, endIndex is pinned to 35 and fromIndex pulled back to 16 so
        // the page still spans its key count. An empty page or a fromIndex of 0 leaves endIndex 0.
        int endIndex = 0;

        if((fromIndex >0) && (size >0))
            endIndex = (fromIndex+size)-1; // the actual end index of the rows in view
		
        if(endIndex > total){
        	endIndex=total;
        	fromIndex = endIndex - size+1;
        }

        viewDataForUpdate.setEndIndex(endIndex);

        viewDataForUpdate.setFromIndex(fromIndex);
        
        // Next and previous flags follow from the corrected indices; the sort arrays are then
        // rebuilt from the new rows before processData lets updates through.
        this.adjustTheEdges(); // adjusts the Next and Previous buttons
        
        this.setSortData(viewData);
        
        	// make this true so that it can start processing the data now
        this.processData = true;
        
        // Events cached against the old page are discarded because their indices refer to rows
        // that are no longer shown.
        this.clearEventDataCache();

    }

    public boolean isTemporaryCustomView() {
        return temporaryCustomView;
    }
    
    public void setTemporaryCustomView(boolean value) {
        this.temporaryCustomView = value;
    }

    /**
     * Gate for all update work: the update methods return early or stop mid-batch when it is
     * false. sendBulkUpdate and refresh-type messages clear it, so after a bulk refresh nothing
     * more is sent until a caller sets it again.
     */
    protected boolean doesThisSessionHaveCustomViews = false;
    
    public boolean doesThisSessionHaveCustomViews(){
        return doesThisSessionHaveCustomViews;
    }
    
	public void setDoesThisSessionHaveCustomViews(boolean value){
        doesThisSessionHaveCustomViews=value;
    }
	
    // Message types supported
    public static final String updatemessage="update";
    public static final String deletemessage="delete";
    public static final String addmessage="add";

    /**
     * Message sets padded with spaces and tested with indexOf, a substring match, so "Updated" and
     * "Prop Update" both map to update. The delete set is tested first, then update, then add.
     */
    String messagesForWhichDeleteProcedureShouldBeCalled=" Deleted ";
    String messagesForWhichAddProcedureShouldBeCalled=" Added ";
    String messagesForWhichUpdateProcedureShouldBeCalled=" Status Updated Prop Update Changed ";
    String messagesForWhichViewHasToBeRefreshed=" RefreshView BulkDelete PollingObject ";
    
    /**
     * Delivery modes for sendEventToCVUser: single mode builds one event per cached row change,
     * bulk mode one bundled event for the whole batch.
     */
    private static int SEND_SINGLE_UPDATES = 150;
    private static int SEND_BULK_UPDATES = 151;
    
    private String getStandardMessage(String message){
        if(messagesForWhichDeleteProcedureShouldBeCalled.indexOf(message)>-1)
            return "delete";
        if(messagesForWhichUpdateProcedureShouldBeCalled.indexOf(message)>-1)
            return "update";
        if(messagesForWhichAddProcedureShouldBeCalled.indexOf(message)>-1)
            return "add";
        // Refresh-type messages produce no standard message, but while custom views are active
        // they send cvUser a bulk-delete notice with indices clamped at zero and clear the
        // custom-view flag, which halts later updates.
        if(messagesForWhichViewHasToBeRefreshed.indexOf(message)>-1){
            if( doesThisSessionHaveCustomViews){
                setValidIndices();
                cvUser.sendBulkDeleteNotification(viewIdToUpdate,viewDataForUpdate);
                doesThisSessionHaveCustomViews=false;
            }
        }
        return null;
    }

        // Options set through setOptionForUpdates

    public boolean updateForUpdate=true;
    public boolean updateForAdded=true;
    public boolean updateForDeleted=true;
    /**
     * Indices captured by setPreviousRanges at the start of each batch; sendEventToCVUser compares
     * the current indices with them to decide whether a batch that cached nothing still needs an
     * index-only event.
     */
    private int previousTotal = 0 ;
    private int previousFrom = 0 ;
    private int previousTo = 0 ;


    private void setPreviousRanges(){
        if( doesThisSessionHaveCustomViews){
            previousTotal = viewDataForUpdate.getTotalLength();
            previousFrom = viewDataForUpdate.getFromIndex();
            previousTo = viewDataForUpdate.getEndIndex();
        }
    }
    
    public void setOptionForUpdates(boolean foradd,boolean fordel,boolean forupdate){
        updateForAdded=foradd;
        updateForDeleted=fordel;
        updateForUpdate=forupdate;
    }
    
    /**
     * The overloads that carry no properties only print their arguments to standard output; no
     * view work is done for them.
     */
    public synchronized void update(String message,Vector changedObjectNames){
        System.out.println(" Update Method not supported  --- S V --- NOT Supported , message : "+message+"; changedObjectNames : "+changedObjectNames); 
    }
    
    /**
     * Object name for each cached event, filled in step with the other cache arrays declared
     * further down.
     */
    private String[] objectKeys;

    public synchronized void update(String message,Vector changedObjectNames,Vector objprops){
        // The message is mapped once up front only to reject unrelated ones; sendUpdate maps it
        // again per object. A refresh-type message returns here right after its bulk-delete
        // notice.
        String standardMessage=getStandardMessage(message);
        if(standardMessage==null)
            return;
        // Objects and property sets pair up by position, so mismatched sizes abort the whole
        // batch; log does nothing unless a subclass overrides it.
        if(changedObjectNames.size()!=objprops.size()){
            log(" Update method called with illegal arguments . Size of the  vectors should match ");
            return;
        }
        int size=objprops.size();
        // The cache and the previous-range snapshot must be set before any sendUpdate call,
        // because the handlers append to the cache and sendEventToCVUser compares against the
        // snapshot.
        initializeEventDataCache(size);
        setPreviousRanges();
        for(int i=0;i<size;i++){
            Properties props=(Properties)objprops.elementAt(i);
            // Each property set goes in as oldProps with newProps null, and objects are skipped
            // until setViewDataForUpdate has enabled processing.
            if((processData) && (this.canThisUpdateBeProcessed(props))) {
                sendUpdate(message,(String)changedObjectNames.elementAt(i),props,null);
            }
        }
        // One bundled event is attempted even when nothing matched; in that case it only goes out
        // if the index range moved.
        this.sendEventToCVUser(SEND_BULK_UPDATES);
    }
    
    public synchronized void update(Vector types,Vector objnames){
        System.out.println(" Update Method not supported  --- V V --- messageVector : "+types+"; objnames : "+objnames); 
    }
    
    public synchronized void update(Vector types,Vector objnames,Vector propVect){
        
        // Three parallel vectors carry a message, a name and a property set per object, so each
        // element may be a different kind of change.
        if( (types.size() == objnames.size())   &&  (types.size() == propVect.size()) ){
            int size = types.size();
            initializeEventDataCache(size);
            this.setPreviousRanges();
            // The loop stops as soon as the custom-view flag drops, for example after a change
            // triggered a bulk update, so the rest of the batch isn't applied to a page already
            // handed back.
            for(int i=0; (i<size) && (doesThisSessionHaveCustomViews); i++){
                Properties props=(Properties)propVect.elementAt(i);
                if((processData) && (this.canThisUpdateBeProcessed(props))) {
                    sendUpdate((String)types.elementAt(i),(String)objnames.elementAt(i),props,null);
                }
            }
            this.sendEventToCVUser(SEND_BULK_UPDATES);
        } else {
            log(" Update method called with illegal arguments . Size of the  vectors should match ");
        }
    }
    
    public synchronized void update(String message,String objname){
        System.out.println(" Update Method not supported --- S S --- Supported , message : "+message+"; objname : "+objname); 
    }
    
    public synchronized void update(String message,String objName, Properties objProps){
        String standardMessage=getStandardMessage(message);
        if(standardMessage==null)
            return;
        
        // Unlike the String and Vector overload, the single-object forms return before touching
        // the cache when no custom views are active.
        if(!doesThisSessionHaveCustomViews)
            return;
        
        this.initializeEventDataCache(1);
        setPreviousRanges();
        
        if( (processData) && (this.canThisUpdateBeProcessed(objProps))) {
            sendUpdate(message,objName,objProps,null);
        }
        
        // SEND_SINGLE_UPDATES makes each cached change its own event, so a change that displaced a
        // row yields two events.
        this.sendEventToCVUser(SEND_SINGLE_UPDATES);
    }
    
    public synchronized void update(String message,String objName, Properties oldProps, Properties newProps){
        String standardMessage=getStandardMessage(message);
        if(standardMessage==null)
            return;
        if(!doesThisSessionHaveCustomViews)
            return;
        
        this.initializeEventDataCache(1);
        setPreviousRanges();
        
        // The view filter runs on the new property set, while sendUpdate compares old and new
        // membership to choose between delete, add and in-place update.
        if( (processData) && (this.canThisUpdateBeProcessed(newProps))) {
            sendUpdate(message,objName,oldProps,newProps);
        }
        
        this.sendEventToCVUser(SEND_SINGLE_UPDATES);
        
    }
    
    public synchronized void update(Vector messageVector,Vector objnames,Vector oldPropVect,Vector newPropVect){
        // The sizes of the messages, names and old property sets are compared; elements are then
        // taken pairwise from oldPropVect and newPropVect.
        if( (messageVector.size() == objnames.size())   &&  (messageVector.size() == oldPropVect.size()) ){
            int size = messageVector.size();
            initializeEventDataCache(size);
            setPreviousRanges();
            
            for(int i=0; (i<size) && (doesThisSessionHaveCustomViews); i++){
                Properties props=(Properties)newPropVect.elementAt(i);
                if((processData) && (this.canThisUpdateBeProcessed(props))) {
                    sendUpdate((String)messageVector.elementAt(i),(String)objnames.elementAt(i),(Properties)oldPropVect.elementAt(i),props);
                }
            }
          this.sendEventToCVUser(SEND_BULK_UPDATES);  
        }else{
            log(" Update method called with illegal arguments . Size of the  vectors should match ");
        }
    }
    
    /**
      * If a module validates the propObject before processing the updates
      * Then override this method and pass back appropriate content
      */
    protected boolean canThisUpdateBeProcessed(Properties props){
        // Accepting every object by default; an override returning false drops the object before
        // any criteria checks.
        return true;
    }
    
    /** 
      * IMP : This method need not handle bulk Udpates performed on server . it checkForBulkUpdate method instead
      */
    protected void sendUpdate(String message, String objName, Properties oldProps , Properties newProps){
        // Nothing can be applied before a page and a view id exist. The message is mapped again
        // here because the vector overloads pass raw per-object messages.
        if( (viewDataForUpdate==null) || (viewIdToUpdate==null)  )
            return;        
           
        message=getStandardMessage(message);
        if(message==null)
            return;
        
        // in Log Viewer same UpdateHandler responds to updates
        // from all the modules
        if(viewIdToUpdate.equals("All"))
            viewIdToUpdate =  moduleId;
        
        // Additional criteria replace the base criteria unless the view appends them, in which
        // case an object must pass both sets.
        Properties criteria =  viewDataForUpdate.getCriteriaProperties();
        
        Properties additionalCriteria =  viewDataForUpdate.getAdditionalCriteria();
        Properties[] scopeCriteria = viewDataForUpdate.getScopeCriteria();
        
        if((additionalCriteria != null) && (!viewDataForUpdate.isAppendCriteria())){
            criteria = null;            
        }
        
        // checkForBulkUpdate returns false by default; an override returning true for either
        // criteria set, the additional one checked first, ends per-row handling with a bulk
        // update.
        boolean bulk = this.checkForBulkUpdate(additionalCriteria);
        if(bulk){
            this.sendBulkUpdate();
            return;
        }

        bulk = this.checkForBulkUpdate(criteria);
        if(bulk){
            this.sendBulkUpdate();
            return;
        }

        /*
            Cases
            1. If original and current view matches then delete add and update are possible thro those msgs
            2. else if original view deosnt macth but current view does then do only add
            3. else if original view matches but current view does nt then only do delete;
        */
        
        if( (message.equals("delete")) && (this.checkIfBelongsToThisView(objName,oldProps,criteria,false)) && 
            (this.checkIfBelongsToThisView(objName,oldProps,additionalCriteria,viewDataForUpdate.isPerformOR())) &&
            (this.checkIfBelongsToThisView(objName,oldProps,scopeCriteria,false, true)) ) {
            // Reached only when the object passes the base criteria with every entry matching, the
            // additional criteria in isPerformOR mode, and at least one scope entry. For the
            // single-property-set overloads the object's properties travel in oldProps.
            this.sendUpdateForDelete(objName,oldProps,viewDataForUpdate);
        }
        else if( (message.equals("add")) && (this.checkIfBelongsToThisView(objName,oldProps,criteria,false)) &&
            (this.checkIfBelongsToThisView(objName,oldProps,additionalCriteria,viewDataForUpdate.isPerformOR())) &&
            (this.checkIfBelongsToThisView(objName,oldProps,scopeCriteria,false, true)) ) {
            this.sendUpdateForAdd(objName,oldProps,viewDataForUpdate);
        }
        else if (message.equals("update")){
            // Membership is judged twice, on the old and the new properties, so a change can move
            // an object out of the view (delete only), into it (add only), or keep it there; if it
            // was in neither, nothing is sent.
            boolean  previouslyInThisView = ((this.checkIfBelongsToThisView(objName,oldProps,criteria,false)) &&
                (this.checkIfBelongsToThisView(objName,oldProps,additionalCriteria,viewDataForUpdate.isPerformOR())) && 
                (this.checkIfBelongsToThisView(objName,oldProps,scopeCriteria,false, true)) ) ? true : false;
            
            boolean currentlyInThisView =  ((this.checkIfBelongsToThisView(objName,newProps,criteria,false)) && 
                (this.checkIfBelongsToThisView(objName,newProps,additionalCriteria,viewDataForUpdate.isPerformOR())) &&
                (this.checkIfBelongsToThisView(objName,newProps,scopeCriteria,false, true)) )? true : false;

            /* There is a possibility that doesThisSessionHaveCustomViews is set to false during evaluation
               * of the 2 boolean variables ie previouslyInThisView & currentlyInThisView. Hence added the
               * small check to avoid erraneous delete & add calls
               */

            if(!doesThisSessionHaveCustomViews)
                return;
            
            if( previouslyInThisView  &&  !currentlyInThisView ) {
                    // send only a delete
                sendUpdateForDelete(objName,oldProps,viewDataForUpdate);
            } else if(!previouslyInThisView  && currentlyInThisView ) {
                sendUpdateForAdd(objName,newProps,viewDataForUpdate);
            } else if( previouslyInThisView &&  currentlyInThisView ) {
                
                if(performSorting){
                    // With sorting, an object whose sort value is unchanged and already on the
                    // page is updated in place; otherwise it is removed and placed again by value,
                    // since its row may have moved. The add is skipped if the delete emptied the
                    // page, because that clears processData.
                    String oldPropSortValue = oldProps.getProperty(orderByColumn, defaultValue);
                    String newPropSortValue = newProps.getProperty(orderByColumn, defaultValue);
                    Vector keys = viewDataForUpdate.getKeys();
                    if(oldPropSortValue.equals(newPropSortValue) && keys.contains(objName)){
                        sendUpdateForUpdateWithSortValueUnchanged(objName,oldProps,newProps,viewDataForUpdate);
                    }else{
                        sendUpdateForDelete(objName,oldProps,viewDataForUpdate);
                        if(processData)
                            sendUpdateForAdd(objName, newProps, viewDataForUpdate);
                    }
                }else{
                    // Without sorting, placement depends only on latest and the page range, not on
                    // any column value.
                    sendUpdateForUpdateWithoutSorting(objName,newProps,viewDataForUpdate);
                }
            }            
        }
    }
    
    /**
      *  Method returns false if the properties of the object do not match the Critieria properties.
      *  It returns true if the object properties or the Critieria properties are null/empty
      */
    protected boolean checkForAvailablity(String objName, Properties objprop, Properties viewProp, boolean performOR){
        // Missing or empty properties on either side count as a match, so a view with no criteria
        // accepts every object.
        if( (objprop==null) || (objprop.size()==0) )
            return true;

        int objPropsize = 0; 
        int viewPropsize = 0; 

        if( (viewProp==null) || ( (viewPropsize = viewProp.size()) ==0) )
            return true;
        
        boolean match;
        
        // Both modes walk the smaller set by name: for a view with 2 criteria and an object with 5
        // properties only the 2 criteria names are checked. OR mode succeeds on the first matching
        // name and AND mode fails on the first mismatch. get reads only a table's own entries, not
        // Properties defaults, and a name absent on one side reaches checkProp as null.
        if(performOR){
            match =  false; 
            if( (objPropsize=objprop.size()) < viewPropsize ){
                Enumeration en =  objprop.propertyNames();
                while(en.hasMoreElements()){
                    String propname = (String)en.nextElement();
                    String value = (String)objprop.get(propname);
                    String s =  (String)viewProp.get(propname);
                    if(checkProp(s,value)){
                        match =  true; 
                        break;
                    }
                }
            }
            else{

                Enumeration en =  viewProp.propertyNames();
                while(en.hasMoreElements()){
                    String propname = (String)en.nextElement();
                    String value = (String)objprop.get(propname);
                    String s =  (String)viewProp.get(propname);
                    if(checkProp(s,value)){
                        match =  true;
                        break;
                    }
                }
            }            
        }
        else{
            match = true;                
            if( (objPropsize=objprop.size()) < viewPropsize ){

                Enumeration en =  objprop.propertyNames();
                while(en.hasMoreElements()){
                    String propname = (String)en.nextElement();
                    String value = (String)objprop.get(propname);
                    String s =  (String)viewProp.get(propname);
                    if( !checkProp(s,value)){
                        match = false;
                        break;
                    }
                }
            }
            else{

                Enumeration en =  viewProp.propertyNames();
                while(en.hasMoreElements()){
                    String propname = (String)en.nextElement();
                    String value = (String)objprop.get(propname);
                    String s =  (String)viewProp.get(propname);
                    if( !checkProp(s,value)){
                        match = false;
                        break;
                    }
                }
            }            
        }
        return match;
    }
    
    protected boolean checkProp(String propval, String objval){
        // The object value goes first and the criteria value second in the call to
        // NmsUtil.checkString, the reverse of this method's parameter order.
        boolean toReturn=NmsUtil.checkString(objval,propval,true);
        return toReturn;
    }
    
    /** Overriding this method helps to handle cases of bulk updates being performed
      * over the properties of ViewCriteria/ViewData 
      */
    
    protected boolean checkForBulkUpdate(Properties criteria){
        return false;
    }
    
    protected boolean checkIfBelongsToThisView(String objName, Properties objprop, Properties viewProp, boolean performOR){
        return checkForAvailablity(objName, objprop, viewProp, performOR);
    }

    protected boolean checkIfBelongsToThisView(String objName, Properties objprop, Properties[] scopeProp, boolean performOR, boolean performORWithinArray){
        boolean isAvailable = true;

        // An empty or missing scope list accepts every object.
        if((scopeProp == null) || (scopeProp.length == 0)) {
            return isAvailable;
        }

        int length = scopeProp.length;


        // With performORWithinArray the loop stops at the first matching entry, otherwise at the
        // first failing one. The result is whatever the last checked entry gave, so in OR mode two
        // failing entries followed by a match yield true.
        for(int i=0; i<length; i++) {
            isAvailable = checkForAvailablity(objName, objprop, scopeProp[i], performOR); 
            if(isAvailable){
                if(performORWithinArray){
                    break;
                }

            } 
            else {
                if(!performORWithinArray){
                    break;
                }

            }            
        }
        
        return isAvailable;
    }

    /**
* returns the postion of the next highest number
    
* If key is lesser than lowest value in array, then return -3
* If key is greater than highest value in array then return  -4
* If it falls in middle then returns pos of the nearest highest number.
*/
    protected int searchAndReturnPosition(long[] sorted, long key){
        int low  =  0;
        long midVal;
        int mid;
        int high =  currentlyViewedLen-1;
    
        // On an empty page the key is written straight into slot 0 and reported as below the
        // minimum, so callers treat it as the first row.
        if(currentlyViewedLen == 0){
            sortByLong[0] = key;
            return LESSER_THAN_MIN_VALUE;
        }else{
            if( (key < sorted[0])){
                return LESSER_THAN_MIN_VALUE;
            }else if( key > sorted[currentlyViewedLen-1]){
                return GREATER_THAN_MAX_VALUE;
            }else{
                // Binary search keeping sorted[low] <= key, stopping when high = low + 1 and
                // returning high. Example: [10, 20, 30, 40] with key 25 moves low to 1, then high
                // to 2, and returns 2. A key equal to the top value can return the last index
                // itself, and with one row the result is 0.
                while(high-low>1){
                    mid = (low + high)/2;
                    midVal = sorted[mid];
                    if (midVal <= key)
                        low = mid;
                    else
                        high = mid;
                }
                return high;
            }
        }
    
    }
    
    /**
     * Double version of the same search, with the same empty-page write and the same -3 and -4
     * results for keys outside the shown range.
     */
    protected int searchAndReturnPosition(double[] sorted, double key){
        
        int low  =  0;
        double midVal;
        int mid;
        int high =  currentlyViewedLen-1;
        
        if(currentlyViewedLen == 0){
            sortByDouble[0] = key;
            return LESSER_THAN_MIN_VALUE;
        }else{
            if( (key < sorted[0])){
                return LESSER_THAN_MIN_VALUE;
            }else if( key > sorted[currentlyViewedLen-1]){
                return GREATER_THAN_MAX_VALUE;
            }else{
                while(high-low>1){
                    mid = (low + high)/2;
                    midVal = sorted[mid];
                    if (midVal <= key)
                        low = mid;
                    else
                        high = mid;
                }
                return high;
            }
        }
        
    }
    
    /**
     * String version; order comes from the static stringComparator, so with the case-ignoring
     * comparator "abc" and "ABC" compare equal, and a null key is searched as the empty string.
     */
    protected int searchAndReturnPosition(String[] sorted, String key){
        int low  =  0;
        String midVal;
        int mid;
        int high =  currentlyViewedLen-1;
        
            // The key can be a null
            // In that case move forward with "" as the Keyvalue
        if(key == null) {
            key = "";
        }

        if(currentlyViewedLen == 0){
            sortByString[0] = key;
            return LESSER_THAN_MIN_VALUE;
        }else{
            if( (stringComparator.compareString(key, sorted[0]) < 0)){
                return LESSER_THAN_MIN_VALUE;
            }else if( (stringComparator.compareString(key, sorted[currentlyViewedLen-1]) > 0)){
                return GREATER_THAN_MAX_VALUE;
            }else{
                while(high-low>1){
                    mid = (low + high)/2;
                    midVal = sorted[mid];
                    if (stringComparator.compareString(midVal, key) <= 0 )
                        low = mid;
                    else
                        high = mid;
                }
                return high;
            }
        }
        
    }        
    
    /**
     * INTEGER and LONG columns are searched in the long array after truncating the parsed double;
     * every other numeric type uses the double array.
     */
    private int getIndexFromNumericData(double data){
    /* if data is a Integer or a long type then do a search with a long sort
       * array so that the values ae more closely matched; other wise retag
       * the data as double and Search a double sort array
       */

        if((dataType == INTEGER) || (dataType == LONG)){
            return this.getIndexFromLong((long)data);
        }else{
            return this.getIndexFromDouble(data);
        }
    }
    
    /**
     * Decides where a new sort value lands relative to the page, updates sortByLong to match, and
     * sets insertPosn, plus deletePosn on a swap, as client row positions. The array is always
     * ascending; in descending views client rows count from the array's end.
     */
    private int getIndexFromLong(long numericData){
    /* if sort order the ascending but index returned is less than LESSER_THAN_MIN_VALUE
       * then the top index of the new data is zero eg if the PageSize = 10 and
       * currentlyViewedLen = 5, we only need to insert the value at top and increment
       * endIndex  eg iff fromIndex = 0 and endIndex max or fromIndex>0 and endIndex
       * max then store the value at top and place into viewData key/prop collection
       * else return BEFORE_CURRENT_VIEW
       * else if currentlyViewedLen>= 10 then check toparray[0] if its < value then
       * return AFTER_CURRENT_VIEW since we cannot parse the top array hte value
       * wont come into this view .
       * if we know view is latest and retmin > -1 then delete the pos of the index from
       * array and inser it at incertPos and place the le dead at index 0
       */

        int rowIndex = searchAndReturnPosition(sortByLong, numericData);
        // size is the page capacity, the array length taken from getViewLength; a page has room
        // while currentlyViewedLen < size.
        int size = sortByLong.length;

        if(isAscending){
            // Below the smallest shown value in ascending order: the row joins the top only when
            // isTopEdge holds, there is room, and total equals currentlyViewedLen, so every row is
            // already on this page; otherwise it belongs to an earlier page.
            if(rowIndex == LESSER_THAN_MIN_VALUE){
                if(currentlyViewedLen == 0){ // when we dont have any data
                    sortByLong[0] = numericData;
                    insertPosn = 0;
                    return ADD_ROW;
                }else{
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, numericData,false);
                            insertPosn = 0;
                            return ADD_ROW;
                        }else{
                            return BEFORE_CURRENT_VIEW;
                        }
                    }else{
                        return BEFORE_CURRENT_VIEW;
                    }
                }
            }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                // Above the largest shown value: with room it is appended. On a full page with
                // isTopEdge, a latest view drops the first row (deletePosn 0) and slides the value
                // into the last slot, while an oldest view leaves it for a later page.
                if(viewDataForUpdate.isTopEdge()){
                    if(currentlyViewedLen < size){
                        sortByLong[currentlyViewedLen] = numericData;
                        insertPosn = currentlyViewedLen;
                        return ADD_ROW;
                    }else{
                        if(latest){
                            this.insertIntoSortArray(currentlyViewedLen-1, numericData,true);
                            deletePosn = 0;
                            insertPosn = currentlyViewedLen-1;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }else{
                    return AFTER_CURRENT_VIEW;
                }
            }else{
                // Inside the shown range with room: insertIntoSortArray shifts the tail right one
                // slot, so [10, 20, 30, 40, _] with 25 at index 2 becomes [10, 20, 25, 30, 40].
                if(currentlyViewedLen < size){
                    this.insertIntoSortArray(rowIndex, numericData,false);
                    insertPosn = rowIndex;
                    return ADD_ROW;
                }else{
                    if(latest){
                        // Full page: step back one when the found slot holds a larger value, then
                        // drop the smallest value with moveTop. Example: [10, 20, 30, 40] and key
                        // 25 give index 2, which holds 30, so index 1; the array becomes [20, 25,
                        // 30, 40], deletePosn 0 and insertPosn 1. An index of -1 means the value
                        // belongs before the page.
                        if(sortByLong[rowIndex] > numericData){
                            rowIndex = rowIndex-1;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else{
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, numericData,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }
                    }else{
                        // An oldest view swaps only when the value lands before the last slot; at
                        // the last slot it is left for the following page.
                        if(sortByLong[rowIndex] > numericData){
                            rowIndex = rowIndex-1;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else if( rowIndex < currentlyViewedLen-1 ){
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, numericData,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }
            }
        }else{ // if sort ordr is descending
            // Descending: array index i is client row currentlyViewedLen - i - 1, so below-minimum
            // values belong at the page bottom and above-maximum values at the top, client row 0.
            if(currentlyViewedLen == 0){ // when we dont have any data
                sortByLong[0] = numericData;
                insertPosn = 0;
                return ADD_ROW;
            }else{
                if(rowIndex == LESSER_THAN_MIN_VALUE){
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, numericData,false);
                            // The new smallest value becomes the client's last row, index
                            // currentlyViewedLen counted before the length is incremented.
                            insertPosn = currentlyViewedLen;
                            return ADD_ROW;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }else{
                        return AFTER_CURRENT_VIEW;
                    }
                }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                    if(viewDataForUpdate.isTopEdge()){
                        if(currentlyViewedLen < size){
                            // The largest value sits at the array's end but shows at client row 0.
                            sortByLong[currentlyViewedLen] = numericData;
                            insertPosn = 0;
                            return ADD_ROW;
                        }else{
                            if(latest){
                                this.insertIntoSortArray(currentlyViewedLen-1, numericData,true);
                                insertPosn = 0;
                                deletePosn = currentlyViewedLen-1;
                                return DELETE_A_ROW_AND_ADD;
                            }else{
                                return  BEFORE_CURRENT_VIEW;
                            }
                        }
                    }else{
                        return BEFORE_CURRENT_VIEW;
                    }
                }else{
                    if(currentlyViewedLen < size){
                        this.insertIntoSortArray(rowIndex, numericData,false);
                        // Client position mirrors the array slot: with [10, 20, 30, 40] and 25
                        // found at 2, the array becomes [10, 20, 25, 30, 40] and 25 shows at
                        // client row 4 - 2 = 2, under 40 and 30.
                        insertPosn = currentlyViewedLen - rowIndex;
                        return  ADD_ROW;
                    }else{
                        if(latest){
                            if(sortByLong[rowIndex] > numericData){
                                rowIndex = rowIndex-1;
                            }
                            if( rowIndex < 0 ){
                                return AFTER_CURRENT_VIEW;
                            }else{
                                // Full descending page: moveTop drops the smallest value, which is
                                // the client's last row (deletePosn currentlyViewedLen - 1). With
                                // [10, 20, 30, 40] and 25 the index steps back to 1, the array
                                // becomes [20, 25, 30, 40], and 25 goes to client row 4 - 1 - 1 =
                                // 2.
                                this.insertIntoSortArray(rowIndex, numericData,true);
                                insertPosn = currentlyViewedLen - rowIndex -1;
                                deletePosn = currentlyViewedLen -1;
                                return DELETE_A_ROW_AND_ADD;
                            }
                        }else{
                            if(sortByLong[rowIndex] > numericData){
                                rowIndex = rowIndex-1;
                            }
                            if( rowIndex < 0 ){
                                return AFTER_CURRENT_VIEW;
                            }else if( rowIndex < currentlyViewedLen-1 ){
                                this.insertIntoSortArray(rowIndex, numericData,true);
                                insertPosn = currentlyViewedLen - rowIndex -1;
                                deletePosn = currentlyViewedLen -1;
                                return DELETE_A_ROW_AND_ADD;
                            }else{
                                return BEFORE_CURRENT_VIEW;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same placement rules as getIndexFromLong, applied to sortByDouble; on an empty ascending
     * page the value was already stored in slot 0 by searchAndReturnPosition.
     */
    private int getIndexFromDouble(double numericData){

    /* if sort order the ascending but index returned is less than LESSER_THAN_MIN_VALUE
       * then the top index of the new data is zero eg if the PageSize = 10 and
       * currentlyViewedLen = 5, we only need to insert the value at top and increment
       * endIndex  eg iff fromIndex = 0 and endIndex max or fromIndex>0 and endIndex
       * max then store the value at top and place into viewData key/prop collection
       * else return BEFORE_CURRENT_VIEW
       * else if currentlyViewedLen>= 10 then check toparray[0] if its < value then
       * return AFTER_CURRENT_VIEW since we cannot parse the top array hte value
       * wont come into this view .
       * if we know view is latest and retmin > -1 then delete the pos of the index from
       * array and inser it at incertPos and place the le dead at index 0
       */

        int rowIndex = searchAndReturnPosition(sortByDouble,numericData);
        // As in the long version, size is the page capacity and not the number of shown rows.
        int size = sortByDouble.length;

        if(isAscending){
            if(rowIndex == LESSER_THAN_MIN_VALUE){
                if(currentlyViewedLen == 0){ // when we dont have any data
                    insertPosn = 0;
                    return ADD_ROW;
                }else{
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, numericData,false);
                            insertPosn = 0;
                            return ADD_ROW;
                        }else{
                            return BEFORE_CURRENT_VIEW;
                        }
                    }else if(!viewDataForUpdate.isTopEdge()){
                        return BEFORE_CURRENT_VIEW;
                    }else{ // should not come here
                        return 100;
                    }
                }
            }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                if(viewDataForUpdate.isTopEdge()){
                    if(currentlyViewedLen < size){
                        sortByDouble[currentlyViewedLen] = numericData;
                        insertPosn = currentlyViewedLen;
                        return ADD_ROW;
                    }else{
                        if(latest){
                            this.insertIntoSortArray(currentlyViewedLen-1, numericData,true);
                            deletePosn = 0;
                            insertPosn = currentlyViewedLen-1;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }else{
                    return AFTER_CURRENT_VIEW;
                }
            }else{
                if(currentlyViewedLen < size){
                    this.insertIntoSortArray(rowIndex, numericData,false);
                    insertPosn = rowIndex;
                    return ADD_ROW;
                }else{
                    if(latest){
                        if(sortByDouble[rowIndex] > numericData){
                            rowIndex--;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else{
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, numericData,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }
                    }else{
                        if(sortByDouble[rowIndex] > numericData){
                            rowIndex--;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else if( rowIndex < currentlyViewedLen-1 ){
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, numericData,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }
            }
        }else{ // if sort ordr is descending
            if(currentlyViewedLen == 0){ // when we dont have any data
                sortByDouble[0] = numericData;
                insertPosn = 0;
                return ADD_ROW;
            }else{
                if(rowIndex == LESSER_THAN_MIN_VALUE){
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, numericData,false);
                            insertPosn = currentlyViewedLen;
                            return ADD_ROW;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }else{
                        return AFTER_CURRENT_VIEW;
                    }
                }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                    if(viewDataForUpdate.isTopEdge()){
                        if(currentlyViewedLen < size){
                            sortByDouble[currentlyViewedLen] = numericData;
                            insertPosn = 0;
                            return ADD_ROW;
                        }else{
                            if(latest){
                                this.insertIntoSortArray(currentlyViewedLen-1, numericData,true);
                                insertPosn = 0;
                                deletePosn = currentlyViewedLen-1;
                                return DELETE_A_ROW_AND_ADD;
                            }else{
                                return  BEFORE_CURRENT_VIEW;
                            }
                        }
                    }else{
                        return BEFORE_CURRENT_VIEW;
                    }
                }else{
                    if(currentlyViewedLen < size){
                        this.insertIntoSortArray(rowIndex, numericData,false);
                        insertPosn = currentlyViewedLen - rowIndex;
                        return  ADD_ROW;
                    }else{
                        if(latest){
                            if(sortByDouble[rowIndex] > numericData){
                                rowIndex--;
                            }
                            if( rowIndex < 0 ){
                                return AFTER_CURRENT_VIEW;
                            }else{
                                this.insertIntoSortArray(rowIndex, numericData,true);
                                insertPosn = currentlyViewedLen - rowIndex -1;
                                deletePosn = currentlyViewedLen -1;
                                return DELETE_A_ROW_AND_ADD;
                            }
                        }else{
                            if(sortByDouble[rowIndex] > numericData){
                                rowIndex--;
                            }
                            if( rowIndex < 0 ){
                                return AFTER_CURRENT_VIEW;
                            }else if( rowIndex < currentlyViewedLen-1 ){
                                this.insertIntoSortArray(rowIndex, numericData,true);
                                insertPosn = currentlyViewedLen - rowIndex -1;
                                deletePosn = currentlyViewedLen -1;
                                return DELETE_A_ROW_AND_ADD;
                            }else{
                                return BEFORE_CURRENT_VIEW;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same placement rules again over sortByString, with every comparison going through
     * stringComparator and a null key treated as the empty string before the search.
     */
    private int getIndexFromString(String key){
    
    /* if sort order the ascending but index returned is less than LESSER_THAN_MIN_VALUE
       * then the top index of the new data is zero eg if the PageSize = 10 and
       * currentlyViewedLen = 5, we only need to insert the value at top and increment
       * endIndex  eg iff fromIndex = 0 and endIndex max or fromIndex>0 and endIndex
       * max then store the value at top and place into viewData key/prop collection
       * else return BEFORE_CURRENT_VIEW
       * else if currentlyViewedLen>= 10 then check toparray[0] if its < value then
       * return AFTER_CURRENT_VIEW since we cannot parse the top array hte value
       * wont come into this view .
       * if we know view is latest and retmin > -1 then delete the pos of the index from
       * array and inser it at incertPos and place the le dead at index 0
       */ 

        // The key can be a null
        // In that case move forward with "" as the Keyvalue
        if(key == null) {
            key = "";
        }

        int rowIndex = searchAndReturnPosition(sortByString, key);
        int size = sortByString.length;

        if(isAscending){

            if(rowIndex == LESSER_THAN_MIN_VALUE){
                if(currentlyViewedLen == 0){ // when we dont have any data
                    sortByString[0] = key;
                    insertPosn = 0;
                    return ADD_ROW;
                }else{
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, key,false);
                            insertPosn = 0;
                            return ADD_ROW;
                        }else{
                            return BEFORE_CURRENT_VIEW;
                        }
                    }else if(!viewDataForUpdate.isTopEdge()){
                        return BEFORE_CURRENT_VIEW;
                    }else{ // should not come here
                        return 100;
                    }
                }
            }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                if(viewDataForUpdate.isTopEdge()){
                    if(currentlyViewedLen < size){
                        sortByString[currentlyViewedLen] = key;
                        insertPosn = currentlyViewedLen;
                        return ADD_ROW;
                    }else{
                        if(latest){
                            this.insertIntoSortArray(currentlyViewedLen-1, key,true);
                            deletePosn = 0;
                            insertPosn = currentlyViewedLen-1;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }else{
                    return AFTER_CURRENT_VIEW;
                }
            }else{
                if(currentlyViewedLen < size){
                    this.insertIntoSortArray(rowIndex, key,false);
                    insertPosn = rowIndex;
                    return ADD_ROW;
                }else{
                    if(latest){
                        // Here compareString stands in for the > test used by the numeric versions
                        // when stepping back one slot.
                        if(stringComparator.compareString(sortByString[rowIndex],key) > 0){
                            rowIndex--;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else{
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, key,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }
                    }else{
                        if(stringComparator.compareString(sortByString[rowIndex],key) > 0){
                            rowIndex--;
                        }
                        if(rowIndex < 0){
                            return BEFORE_CURRENT_VIEW;
                        }else if( rowIndex < currentlyViewedLen-1 ){
                            insertPosn = rowIndex;
                            this.insertIntoSortArray(rowIndex, key,true);
                            deletePosn = 0;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }
                }
            }
        }else{ // if sort ordr is descending
            // This descending branch tests the search result before the empty-page case, but an
            // empty page still lands here because the search reports it as below the minimum.
            if(rowIndex == LESSER_THAN_MIN_VALUE){
                if(currentlyViewedLen == 0){ // when we dont have any data
                    sortByString[0] = key;
                    insertPosn = 0;
                    return ADD_ROW;
                }else{
                    if(viewDataForUpdate.isTopEdge()){
                        if( (currentlyViewedLen < size) 
                            && (viewDataForUpdate.getTotalLength() == currentlyViewedLen ) ){
                            this.insertIntoSortArray(0, key,false);
                            insertPosn = currentlyViewedLen;
                            return ADD_ROW;
                        }else{
                            return AFTER_CURRENT_VIEW;
                        }
                    }else{
                        return AFTER_CURRENT_VIEW;
                    }
                }
            }else if(rowIndex == GREATER_THAN_MAX_VALUE){
                if(viewDataForUpdate.isTopEdge()){
                    if(currentlyViewedLen < size){
                        sortByString[currentlyViewedLen] = key;
                        insertPosn = 0;
                        return ADD_ROW;
                    }else{
                        if(latest){
                            this.insertIntoSortArray(currentlyViewedLen-1, key,true);
                            insertPosn = 0;
                            deletePosn = currentlyViewedLen-1;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return  BEFORE_CURRENT_VIEW;
                        }
                    }
                }else{
                    return BEFORE_CURRENT_VIEW;
                }
            }else{
                if(currentlyViewedLen < size){
                    this.insertIntoSortArray(rowIndex, key,false);
                    insertPosn = currentlyViewedLen - rowIndex;
                    return  ADD_ROW;
                }else{
                    if(latest){
                        if(stringComparator.compareString(sortByString[rowIndex],key) > 0){
                            rowIndex--;
                        }
                        if( rowIndex < 0 ){
                            return AFTER_CURRENT_VIEW;
                        }else{
                            this.insertIntoSortArray(rowIndex, key,true);
                            insertPosn = currentlyViewedLen - rowIndex -1;
                            deletePosn = currentlyViewedLen -1;
                            return DELETE_A_ROW_AND_ADD;
                        }
                    }else{
                        if(stringComparator.compareString(sortByString[rowIndex],key) > 0){
                            rowIndex--;
                        }
                        if( rowIndex < 0 ){
                            return AFTER_CURRENT_VIEW;
                        }else if( rowIndex < currentlyViewedLen-1 ){
                            this.insertIntoSortArray(rowIndex, key,true);
                            insertPosn = currentlyViewedLen - rowIndex -1;
                            deletePosn = currentlyViewedLen -1;
                            return DELETE_A_ROW_AND_ADD;
                        }else{
                            return BEFORE_CURRENT_VIEW;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Called from getUpdateEventForAdd with the sort value as a property string. Non-string types
     * are parsed as double first, so a non-numeric value throws NumberFormatException; the sort
     * array, insertPosn and deletePosn are updated inside the call.
     */
    protected int getRowIndex(String key){
        if(dataType != STRING){
            return this.getIndexFromNumericData(Double.parseDouble(key));			
        }else{ // do for string ........
            return this.getIndexFromString(key);
        }
    }
    
    /**
     * moveTop false shifts posn through the next-to-last slot right by one, losing the last array
     * slot; moveTop true shifts slots 1..posn left by one, losing slot 0. The value then fills
     * posn. Example with moveTop: [10, 20, 30, 40] and posn 1 becomes [20, 20, 30, 40], then [20,
     * 25, 30, 40].
     */
    protected void insertIntoSortArray(int posn, long data, boolean moveTop){
        if(moveTop){
            if(posn > 0)
                System.arraycopy(sortByLong,1,sortByLong,0,posn);
        }else if(posn < (sortByLong.length-1))
            System.arraycopy(sortByLong,posn,sortByLong,posn+1,sortByLong.length-posn-1);
        sortByLong[posn] = data;
    }
    
    /**
     * Double version of the same shift-and-store.
     */
    protected void insertIntoSortArray(int posn, double data, boolean moveTop){
        if(moveTop){
            if(posn > 0)
                System.arraycopy(sortByDouble,1,sortByDouble,0,posn);
        }else if(posn < (sortByDouble.length-1))
            System.arraycopy(sortByDouble,posn,sortByDouble,posn+1,sortByDouble.length-posn-1);
        sortByDouble[posn] = data;
    }
    
    /**
     * String version of the same shift-and-store; a null value is stored as the empty string so
     * later comparisons don't fail on it.
     */
    protected void insertIntoSortArray(int posn, String data, boolean moveTop){

        // The key can be a null
        // In that case move forward with "" as the Keyvalue
        if(data == null) {
            data = "";
        }
        if(moveTop){
            if(posn > 0)
                System.arraycopy(sortByString,1,sortByString,0,posn);
        }else if(posn < (sortByString.length-1)) {
            System.arraycopy(sortByString,posn,sortByString,
                             posn+1,sortByString.length-posn-1);
        }
        sortByString[posn] = data;
    }
    
    /**
     * Closes the gap at posn by shifting only the used part, up to currentlyViewedLen, left one
     * slot; the caller decrements currentlyViewedLen afterwards. posn is an array index, so
     * descending callers convert from client rows first.
     */
    protected void deleteFromSortArray(int posn){
        
        if ( (dataType == LONG) ||  (dataType == INTEGER) ) {
            if(posn < (currentlyViewedLen-1))
                System.arraycopy(sortByLong,posn+1,sortByLong,posn,currentlyViewedLen-posn-1);
        }else if ((dataType == DOUBLE) || (dataType == FLOAT) ) {
            if(posn < (currentlyViewedLen-1))
                System.arraycopy(sortByDouble,posn+1,sortByDouble,posn,currentlyViewedLen-posn-1);
        }else {
            if(posn < (currentlyViewedLen-1)) {
                System.arraycopy(sortByString,posn+1,sortByString,
                                 posn,currentlyViewedLen-posn-1);
            }
        }
    }

    /**
     * Sets isBefore when a deleted value lies on the page-top side: below the first value in
     * ascending order, above the last and largest value in descending order. The flag is only ever
     * set here; getUpdateEventForDelete resets it first.
     */
    protected void checkIfBeforeOrAfterCurrentView(String data) {

            /* The sort value of the deleted object is compared with the top of the
               * page (according to sort Order) to find whether it was before the
               * current view
               */
        if ( (dataType == LONG) ||  (dataType == INTEGER) ) {
            long key = Long.parseLong(data);
            if ((isAscending && (key < sortByLong[0]))
                || (!isAscending && (key > sortByLong[currentlyViewedLen-1]))) {
                isBefore = true;
            }
        }else if ((dataType == DOUBLE) || (dataType == FLOAT) ) {
            double key = Double.parseDouble(data);
            if ((isAscending && (key < sortByDouble[0]))
                || (!isAscending && (key > sortByDouble[currentlyViewedLen-1]))) {
                isBefore = true;
            }
        }else {
            
                // The key can be a null
                // In that case move forward with "" as the Keyvalue
            if(data == null) {
                data = "";
            }

            if ((isAscending && (stringComparator.compareString(data,sortByString[0]) < 0))
                || (!isAscending && (stringComparator.compareString(data,sortByString[currentlyViewedLen-1]) > 0))) {
                isBefore = true;
            }
        }
    }

    /**
     * customizeProps lets a subclass adjust the properties before they are recorded in the event
     * cache.
     */
    protected void sendUpdateForDelete(String objName, Properties objProps, ViewData viewDataForUpdate){
        this.customizeProps(objName, objProps);
        this.getUpdateEventForDelete(objName, objProps, viewDataForUpdate);
    }

    protected void getUpdateEventForDelete(String objName, Properties objProps, ViewData viewDataForUpdate){
        
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int endIndex = viewDataForUpdate.getEndIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        // The total drops first, whether or not the row is on this page.
        total--;
        viewDataForUpdate.setTotalLength(total);
        
        Vector currentlyViewedProps = viewDataForUpdate.getData();
        
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        
        int rowIndex = currentlyViewed.indexOf(objName);
        isBefore = false;
        
        if( rowIndex > -1 ){ // if the object is in the current view
            // The sort array is trimmed at the row's array index: the client row itself in
            // ascending order, currentlyViewedLen - row - 1 in descending order, so client row 1
            // of 5 is slot 3.
            if(performSorting){
                if(isAscending)
                    this.deleteFromSortArray(rowIndex);
                else{
                    this.deleteFromSortArray(currentlyViewedLen - rowIndex -1);
                }  
                currentlyViewedLen--;
            }
            
            currentlyViewed.removeElementAt(rowIndex);
            
            currentlyViewedProps.removeElementAt(rowIndex);
            
            // When the last shown row goes, fromIndex moves back a page, the cache is replaced by
            // a lone code-22 entry that sendEventToCVUser turns into a bulk update, and processing
            // stops until new view data arrives.
            if(currentlyViewed.size() == 0){ 
                this.resetFromIndex();
                this.clearEventDataCache();
                this.addToEventCache(22,-1,null,null);// if all data goses do bulkUpdate
                processData = false;
                return;
                }
            
            // Otherwise the page shrinks by one and the removal is recorded at its client row.
            endIndex--;
            viewDataForUpdate.setEndIndex(endIndex);
            
            this.addToEventCache(-1,rowIndex,objName,objProps);
        }else{ // if the data to be deleted is not in the current view
            // Off-page delete: if endIndex equals the old total, checked against the already
            // decremented total, the page ends at the last row, so the absent object must lie
            // before it. Otherwise the sort value is compared against the page edge, and a row
            // before the page shifts fromIndex and endIndex down by one.
            if( (total == (endIndex-1))){ // this we believe occurs when the last element is inserted and endIndex not updated
                isBefore=true;
            }else if(performSorting){
                this.checkIfBeforeOrAfterCurrentView(objProps.getProperty(orderByColumn,defaultValue));
            }
            this.checkAndChangeFromIndexAfterDelete(viewDataForUpdate);		
            // The off-page object is kept as the state-change object so an index-only event can
            // carry it.
            this.addStateChangeProperties(objName,objProps);
        }
  
    }
    
    /**
     * Clamps negative indices to 0 before they go out.
     */
    private int getValidIndex(int index){
        return (index>0)?index:0;
    }

    /**
     * Clamps from, end and total to zero before the view is handed to cvUser.
     */
    private void setValidIndices(){
        viewDataForUpdate.setFromIndex(this.getValidIndex(viewDataForUpdate.getFromIndex()));
        viewDataForUpdate.setEndIndex(this.getValidIndex(viewDataForUpdate.getEndIndex()));
        viewDataForUpdate.setTotalLength(this.getValidIndex(viewDataForUpdate.getTotalLength()));
    }

    /**
     * Event cache: slot i of clientIndex, serverIndex, actionEvents and objectKeys, together with
     * element i of vectOfProps, describes one row change; serverIndex is the client row plus the
     * page's fromIndex at recording time.
     */
    private Vector vectOfProps = new Vector();
    private int[] clientIndex;
    private int[] serverIndex;
    private int[] actionEvents;
    
    /**
     * oldSize is the batch size the arrays were last sized for; sizeUtilMarker counts smaller
     * batches since then, and nextExpectedSize holds the largest smaller batch seen so far.
     */
    private int oldSize=0;
    private int noOfEventsInCache=0;
    
    private int nextExpectedSize=0;
    private int sizeUtilMarker=0;
    
    /**
     * Arrays hold twice the batch size because one change can record two events, a displaced row
     * plus the new one. A bigger batch reallocates at once; after ten smaller batches the arrays
     * shrink to twice the largest smaller size seen, so sized for 50, then ten batches of at most
     * 8, they end up holding 16. The arrays exist only after the first call.
     */
    private void initializeEventDataCache(int size){
        vectOfProps.clear();
        noOfEventsInCache =0;
        if(size>oldSize){
            sizeUtilMarker=0;
            oldSize=size;
            int maxSize = size*2; /** we do this since we dont know if added rows ill be equal to deleted rows */
            objectKeys = new String[maxSize];
            clientIndex = new int[maxSize];
            serverIndex = new int[maxSize];
            actionEvents = new int[maxSize];
            
        }else if(size<oldSize){
            sizeUtilMarker++;
            
            if(size>nextExpectedSize)
                nextExpectedSize=size;
            
            if(sizeUtilMarker==10){
                sizeUtilMarker=0;
                oldSize=size;
                
                int maxSize = nextExpectedSize*2; /** we do this since we dont know if added rows ill be equal to deleted rows */
                objectKeys = new String[maxSize];
                clientIndex = new int[maxSize];
                serverIndex = new int[maxSize];
                actionEvents = new int[maxSize];
                
            }
            
        }
                
        stateChangeObject = null;
        stateChangeProperties = null;
    }
    
    /**
     * Keeps the arrays and only resets the count, the props vector and the state-change object.
     */
    private void clearEventDataCache(){
        vectOfProps.clear();
        noOfEventsInCache =0;
        stateChangeObject = null;
        stateChangeProperties = null;
    }
    
    
    
    /**
     * There is no bounds check, so callers rely on initializeEventDataCache having sized the
     * arrays for the batch. The server index uses fromIndex as it stands at recording time, so
     * recording after fromIndex changes shifts it.
     */
    protected void addToEventCache(int updateType, int rowIndex, String objName,Properties objProps){
        actionEvents[noOfEventsInCache] = updateType;
        clientIndex[noOfEventsInCache] = rowIndex;
        serverIndex[noOfEventsInCache] = rowIndex + viewDataForUpdate.getFromIndex();
        objectKeys[noOfEventsInCache] = objName;
        vectOfProps.addElement(objProps);
        noOfEventsInCache++;
    }

    private String stateChangeObject = null;
    private Properties stateChangeProperties = null;

    /**
     * Only the latest off-page object is kept; each call overwrites the one before.
     */
    private void addStateChangeProperties(String objName,Properties props ){
        stateChangeObject = objName;
        stateChangeProperties = props;
    }
    
    private void sendEventToCVUser(int updateType){
        if(!doesThisSessionHaveCustomViews){
            this.clearEventDataCache();
            return;
        }
  
        NmsTableModelEvent eventToSend = null;
        // Outgoing indices are clamped to zero and the next and previous flags recomputed before
        // any event is built.
        int fromIndex = this.getValidIndex(viewDataForUpdate.getFromIndex());
        int endIndex = this.getValidIndex(viewDataForUpdate.getEndIndex());
        int total = this.getValidIndex(viewDataForUpdate.getTotalLength());

        this.adjustTheEdges();
        
        boolean enableNext = viewDataForUpdate.isEnableNext();
        boolean enablePrev = viewDataForUpdate.isEnablePrevious();
        
        // A lone code-22 entry from an emptied page becomes a full bulk update instead of row
        // events.
        if(noOfEventsInCache ==1 && actionEvents[0] == 22){
            this.sendBulkUpdate();
            return;
        }
        
        // A batch that cached nothing sends nothing if from, end and total match the snapshot
        // taken at batch start; otherwise a code-10 entry carrying the last off-page object is
        // added so the client still gets the new indices.
        if(noOfEventsInCache ==0){
            if( fromIndex ==  previousFrom && endIndex == previousTo && total == previousTotal){
                return;
            }
            this.addToEventCache(10,-1,stateChangeObject,stateChangeProperties);
        }   
        
        if(updateType == SEND_SINGLE_UPDATES){
            
            // Single mode: one event per cached change, each with one-element arrays and its
            // client row as the event's row range.
            for(int i=0; i<noOfEventsInCache; i++){
                int[] cindex = new int[1];cindex[0]= clientIndex[i];
                int[] sindex = new int[1];sindex[0]= serverIndex[i];
                String[] objKeys = new String[1];objKeys[0]= objectKeys[i];
                int[] actEvent = new int[1];actEvent[0]= actionEvents[i];
                Vector propVect = new Vector();propVect.addElement(vectOfProps.elementAt(i));
                eventToSend = new NmsTableModelEvent(viewIdToUpdate,clientIndex[i] , clientIndex[i], -1,actionEvents[i]);
                
                eventToSend.setParameters(objKeys,propVect,cindex,sindex,actEvent,total,fromIndex,endIndex,enableNext, enablePrev);
                eventToSend.setUpdateId(viewDataForUpdate.getUniqueIdForUpdate());
                
                cvUser.sendUpdate(eventToSend);
            }   
            
        }else{  // bundle events;

            int noOfRowsInThisView =  viewDataForUpdate.getKeys().size(); 
            // Bulk mode: if more changes were cached than rows now shown, a code-22 event carries
            // the whole page instead, keys copied and data cloned; otherwise one code-11 event
            // carries copies of the cache arrays. Arrays are copied and vectors cloned so reusing
            // the cache doesn't alter an event already built.
            if(noOfEventsInCache>noOfRowsInThisView){
                eventToSend = new NmsTableModelEvent(viewIdToUpdate,-1,-1,-1,22);
                String[] objKeys = new String[noOfRowsInThisView]; viewDataForUpdate.getKeys().copyInto(objKeys);
                Vector propsVect = (Vector)viewDataForUpdate.getData().clone();
                eventToSend.setParameters(objKeys,propsVect,null,null,null,total,fromIndex,endIndex,enableNext, enablePrev);
            }else{
                noOfRowsInThisView =  noOfEventsInCache;
                eventToSend = new NmsTableModelEvent(viewIdToUpdate,-1,-1,-1,11);
                int[] cindex = new int[noOfEventsInCache];
                int[] sindex = new int[noOfEventsInCache];
                String[] objKeys = new String[noOfEventsInCache];
                int[] actEvent = new int[noOfEventsInCache];
                Vector propsVect = (Vector)vectOfProps.clone();
                System.arraycopy(clientIndex,0,cindex,0,noOfEventsInCache);
                System.arraycopy(serverIndex,0,sindex,0,noOfEventsInCache);
                System.arraycopy(objectKeys,0,objKeys,0,noOfEventsInCache);
                System.arraycopy(actionEvents,0,actEvent,0,noOfEventsInCache);
                eventToSend.setParameters(objKeys,propsVect,cindex,sindex,actEvent,total,fromIndex,endIndex,enableNext, enablePrev);
            }
            eventToSend.setUpdateId(viewDataForUpdate.getUniqueIdForUpdate());
            cvUser.sendUpdate(eventToSend);
        }
        
        // The cache is cleared once the events are handed off, ready for the next batch.
        this.clearEventDataCache();
    }
    
    
    /**
     * Shifts the page window down one when isBefore is set, so rows 21-40 become 20-39 once an
     * earlier row is deleted; otherwise the indices are left alone.
     */
    protected void checkAndChangeFromIndexAfterDelete(ViewData viewDataForUpdate){ 
        
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int endIndex = viewDataForUpdate.getEndIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        if( isBefore ){
            fromIndex--;
            viewDataForUpdate.setFromIndex(fromIndex);
            endIndex--;
            viewDataForUpdate.setEndIndex(endIndex);
        }		
        
    }
    
    /**
     * An object already on the page is ignored, so a repeated add doesn't duplicate a row.
     */
    protected void sendUpdateForAdd(String objName, Properties objProps, ViewData viewDataForUpdate){
        
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        
        if(currentlyViewed.contains(objName))
            return;
        
        this.customizeProps(objName, objProps);
        
        this.getUpdateEventForAdd(objName, objProps, viewDataForUpdate);
    }
    
    protected void getUpdateEventForAdd(String objName, Properties objProps, ViewData viewDataForUpdate){
        
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int endIndex = viewDataForUpdate.getEndIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        Vector currentlyViewedProps = viewDataForUpdate.getData();
        
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        
        int viewLength =  viewDataForUpdate.getViewLength();
        
        int rowIndex = 0; // initializing 
        
        // Unsorted views take a separate path that places rows by latest and the page edges.
        if(!performSorting){ // dont use sorting if performSorting is false
            this.getUpdateEventForAddWithoutSorting(objName,objProps,viewDataForUpdate);
            return;
        }
        
        // getRowIndex places the value and already updates the sort array. The total rises before
        // the outcome is handled, so every add counts toward it even when off-page.
        rowIndex = this.getRowIndex(objProps.getProperty(orderByColumn, defaultValue));
        total++;
        viewDataForUpdate.setTotalLength(total);
        
        // A row sorting before the page pushes the window forward: rows 21-40 become 22-41.
        if(rowIndex == BEFORE_CURRENT_VIEW){
            endIndex++;
            viewDataForUpdate.setEndIndex(endIndex);
            fromIndex++;
            viewDataForUpdate.setFromIndex(fromIndex);
            this.addStateChangeProperties(objName, objProps);
            return;
            
        }else if(rowIndex == AFTER_CURRENT_VIEW){
            this.addStateChangeProperties(objName, objProps);
            return;
            
        }else if(rowIndex == ADD_ROW){
            // Room on the page: the row goes in at insertPosn and the page grows by one, and a
            // fromIndex of 0, an empty page, becomes 1 so the first row is numbered 1.
            currentlyViewed.insertElementAt(objName,insertPosn);
            currentlyViewedProps.insertElementAt(objProps,insertPosn);
            
            endIndex++;
            viewDataForUpdate.setEndIndex(endIndex);
            
            if(fromIndex == 0){
                fromIndex++;
                viewDataForUpdate.setFromIndex(fromIndex);
            }
            
            currentlyViewedLen++;
        }else if(rowIndex == DELETE_A_ROW_AND_ADD){
            // Full page: the displaced row leaves first and its removal is cached at deletePosn,
            // since insertPosn was worked out for the page with that row gone. In ascending order,
            // dropping row 0 removes the smallest value, so the window slides forward one row.
            String removedKey = (String)currentlyViewed.remove(deletePosn);
            Properties removedObjProps = (Properties)currentlyViewedProps.remove(deletePosn);
            
            if(isAscending && (deletePosn == 0)){
                fromIndex++;
                endIndex++;
            }
            
            this.addToEventCache(-1,deletePosn,removedKey,removedObjProps);
            
            currentlyViewed.insertElementAt(objName,insertPosn);
            currentlyViewedProps.insertElementAt(objProps,insertPosn);
            
            viewDataForUpdate.setFromIndex(fromIndex);
            viewDataForUpdate.setEndIndex(endIndex);
            viewDataForUpdate.setTotalLength(total);
        }
        // The insert is cached after any removal, so a swap yields a -1 entry followed by a 1
        // entry.
        this.addToEventCache(1,insertPosn,objName,objProps);
    }
    
    protected void getUpdateEventForAddWithoutSorting(String objName, Properties objProps, ViewData viewDataForUpdate){
        
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int endIndex = viewDataForUpdate.getEndIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        Vector currentlyViewedProps = viewDataForUpdate.getData();
        
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        
        int viewLength =  viewDataForUpdate.getViewLength();
        
        int rowIndex = 0; // initializing 
        
        total++;
        
        viewDataForUpdate.setTotalLength(total);
        
        // Oldest-first view: only the last page, where fromIndex + viewLength exceeds the new
        // total, receives the row, appended at the bottom; any earlier page just records it as
        // off-page.
        if(!latest){ // add at viewLength+1...
            if(fromIndex+viewLength > total){ // last page ... so add at the end
                if(fromIndex == 0){
                    fromIndex++;
                    viewDataForUpdate.setFromIndex(fromIndex);
                }
                endIndex++;
                viewDataForUpdate.setEndIndex(endIndex);
                rowIndex = currentlyViewed.size();
                currentlyViewed.addElement(objName);
                currentlyViewedProps.addElement(objProps);
                this.addToEventCache(1,rowIndex,objName,objProps);
            }else{ // else not in last Page
                this.addStateChangeProperties(objName, objProps);
            }
        }else{
            // Latest-first view: when isTopEdge holds the row goes to the top. Once endIndex -
            // fromIndex reaches viewLength the window slides and the bottom row is dropped: from
            // 1, end 20 and viewLength 20 become end 21, so from moves to 2 and the last row
            // leaves.
            if(viewDataForUpdate.isTopEdge()){
                if(fromIndex == 0){
                    fromIndex++;
                    viewDataForUpdate.setFromIndex(fromIndex);
                }
                
                endIndex++;
                viewDataForUpdate.setEndIndex(endIndex);
                if((endIndex-fromIndex) == viewLength){
                    fromIndex++;
                    viewDataForUpdate.setFromIndex(fromIndex);
                    rowIndex = currentlyViewed.size()-1;
                    String removedKey = (String)currentlyViewed.remove(rowIndex);
                    Properties removedObjProps = (Properties)currentlyViewedProps.remove(rowIndex);
                    this.addToEventCache(-1,rowIndex,removedKey,removedObjProps);
                }
                
                insertPosn = 0;
                currentlyViewed.insertElementAt(objName,insertPosn);
                currentlyViewedProps.insertElementAt(objProps,insertPosn);
                
                this.addToEventCache(1,insertPosn,objName,objProps);
            }else{
                this.addStateChangeProperties(objName, objProps);
            }
        }
    }
    
    protected void sendUpdateForUpdateWithoutSorting(String objName, Properties objProps, ViewData viewDataForUpdate){
        
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int endIndex = viewDataForUpdate.getEndIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        int viewLength =  viewDataForUpdate.getViewLength();
        
        Vector currentlyViewedProps = viewDataForUpdate.getData();
        
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        
        int rowIndex = currentlyViewed.indexOf(objName);
        
        // An updated object not on the page enters only in a latest view on the last page range
        // (fromIndex + viewLength >= total), at the top, dropping the bottom row if the page
        // already spans viewLength rows.
        if(rowIndex < 0){
            if(latest){
                if(fromIndex+viewLength >= total){ // This will be the current page
                    if(((endIndex - fromIndex) +1) == viewLength){
                        rowIndex = currentlyViewed.size() - 1;
                        String removedKey = (String)currentlyViewed.remove(rowIndex);
                        Properties removedObjProps = (Properties)currentlyViewedProps.remove(rowIndex);
                        this.addToEventCache(-1,rowIndex,removedKey,removedObjProps);
                    }
                    insertPosn = 0;
                    currentlyViewed.insertElementAt(objName,insertPosn);
                    currentlyViewedProps.insertElementAt(objProps,insertPosn);
                    this.addToEventCache(1,insertPosn,objName,objProps);
                }else{ // not in latest page
                    this.addStateChangeProperties(objName, objProps);
                }
            }else{
                this.addStateChangeProperties(objName, objProps);
            }
        }else{
            // An object already shown moves to the top in a latest view on that page range,
            // recorded as a removal plus an insert; elsewhere it is replaced in place with a
            // code-0 entry.
            if(latest){
                if(fromIndex+viewLength >= total){ // This will be a current page
                    String removedKey = (String)currentlyViewed.remove(rowIndex);
                    Properties removedObjProps = (Properties)currentlyViewedProps.remove(rowIndex);
                    this.addToEventCache(-1,rowIndex,removedKey,removedObjProps);
                    
                    insertPosn = 0;
                    currentlyViewed.insertElementAt(objName,insertPosn);
                    currentlyViewedProps.insertElementAt(objProps,insertPosn);
                    this.addToEventCache(1,insertPosn,objName,objProps);
                }else{ // not in latest page so update in place
                    currentlyViewed.setElementAt(objName,rowIndex);
                    currentlyViewedProps.setElementAt(objProps,rowIndex);
                    this.addToEventCache(0,rowIndex,objName,objProps);
                }
            }else{ // update the object in place
                currentlyViewed.setElementAt(objName,rowIndex);
                currentlyViewedProps.setElementAt(objProps,rowIndex);
                this.addToEventCache(0,rowIndex,objName,objProps);
            }
        }
    }
    
    /**
     * Called only when the old and new sort values are equal and the key is on the page, so
     * indexOf finds the row and it keeps its place in both the page and the sort array.
     */
    private void sendUpdateForUpdateWithSortValueUnchanged(String objName, Properties oldObjProps , Properties newObjProps, ViewData viewDataForUpdate){
        int fromIndex = viewDataForUpdate.getFromIndex();	
        int endIndex = viewDataForUpdate.getEndIndex();	
        int total = viewDataForUpdate.getTotalLength();
        int viewLength =  viewDataForUpdate.getViewLength();
        Vector currentlyViewedProps = viewDataForUpdate.getData();	
        Vector currentlyViewed = viewDataForUpdate.getKeys();
        int rowIndex = currentlyViewed.indexOf(objName);
        currentlyViewed.setElementAt(objName,rowIndex);
        currentlyViewedProps.setElementAt(newObjProps,rowIndex);
        this.addToEventCache(0,rowIndex,objName,newObjProps);	
    }

    protected void customizeProps(String objName,Properties objProps){
        // This is for manipulating the Properties before getting Updated.
        // Please implement this method if required.
    }
    
    /**
     * Moves the window back one page after the current page empties: from 41 with viewLength 20
     * and total 60 becomes 21; a result of 1 or less, or not below the total, becomes 0.
     */
    protected void resetFromIndex(){
        int fromIndex = viewDataForUpdate.getFromIndex();
        
        int total = viewDataForUpdate.getTotalLength();
        
        int viewLength =  viewDataForUpdate.getViewLength();
        
        int newFromIndex = fromIndex - viewLength;
        
        fromIndex = ( (newFromIndex > 1) && (newFromIndex < total) ) ? newFromIndex : 0 ;
        
        viewDataForUpdate.setFromIndex(fromIndex);
    }
    
    /**
     * Previous is enabled past row 1 and next while the page ends before the total, so rows 21-40
     * of 60 enable both.
     */
    private void adjustTheEdges(){
        viewDataForUpdate.setEnablePrevious( (viewDataForUpdate.getFromIndex() > 1) );
        viewDataForUpdate.setEnableNext( (viewDataForUpdate.getEndIndex() < viewDataForUpdate.getTotalLength()) );
    }

    protected void log(String log) {
           // over ride this method to debug
    }
    
    /**
      * release all allocated resources
      */
    protected void close(){
        // The timed updater is stopped before deregistering, so the scheduler drops its task and
        // any later run does nothing.
        if(ageBasedUpdater!=null){
            ageBasedUpdater.cleanup();
            ageBasedUpdater=null;
        }

        try{
        	AuthorizationAdmin authAdmin = (AuthorizationAdmin) NmsUtil.getAPI("NmsAuthAdminAPI");
        	if(authAdmin !=null)
        		authAdmin.deRegisterFromAllUpdates(this);
        }catch(RemoteException ex){
        	ex.printStackTrace();
        }
        
    }
    
    /**
     * Abandons row-level tracking: the cache is dropped, and processData and the custom-view flag
     * go false, so updates are ignored until setViewDataForUpdate and
     * setDoesThisSessionHaveCustomViews are called again. cvUser then receives the whole view.
     */
    protected void sendBulkUpdate(){
        this.clearEventDataCache();

        processData = false;
        // send bulk update
        this.doesThisSessionHaveCustomViews = false;
        this.setValidIndices();// the indices may have -1 value in them due to internal processing
        cvUser.sendBulkUpdate(viewIdToUpdate,viewDataForUpdate);
    }
    
    /**
     * Builds criteria for a fresh query of this view with the given page window, ordering and
     * filter.
     */
    protected ViewCriteria getViewCriteria(String userName, String viewId, int viewLength, int startIndex, String orderByColumn, Properties criteria, boolean appendCriteria ){
        ViewCriteria viewCriteria = new ViewCriteria(userName,viewId);
        viewCriteria.setViewLength(viewLength);
        viewCriteria.setFromIndex(startIndex);
        viewCriteria.setOrderbyColumn(orderByColumn);
        viewCriteria.setCriteria(criteria);
        viewCriteria.setAppendCriteria(appendCriteria);
        return viewCriteria;
    }
    
    /**
    * If this method returns 0, then we dont use a AgeBasedUpdater.
    * If it returns a refresh period (in msecs) greater than 0, an AgeBasedUpdater
    * is scheduled to send a bulk update every refresh period.
    */
    protected long getRefreshPeriod(Properties criteria){
        long r=0;
        return r;
    }
    
    /**
     * At most one updater per handler, started, changed or stopped by notifyViewRefresh and
     * stopped by close.
     */
    AgeBasedUpdater ageBasedUpdater=null;
    /**
     * Timed refresher: each run sends a bulk update and schedules itself refresh milliseconds
     * later on NmsUtil.scheduler until cleanup clears cont.
     */
    class AgeBasedUpdater implements Runnable{
        long refresh;
        boolean cont=true;
        
        /**
         * Scheduling starts in the constructor, so creating an updater is enough to start the
         * cycle.
         */
        AgeBasedUpdater(long ref){
            refresh=ref;
            schedule();
        }
        
        public long getRefresh(){
        	return refresh;
        }
        
        public void setRefresh(long ref){
        	refresh=ref;
        }
        
        /**
         * Checks cont so a run dispatched after cleanup neither sends nor reschedules.
         */
        public void run(){
            if(cont){
            	UpdateHandlerImpl.this.sendBulkUpdate();
                schedule();
            }
        }
        
        public void schedule(){
            NmsUtil.scheduler.scheduleTask(this,(System.currentTimeMillis()+refresh));
        }
        
        /**
         * Removes the pending task before scheduling one at the current period.
         */
        public void reSchedule(){
            stopSchedule();
            schedule();
        }
        
        public void stopSchedule(){
            NmsUtil.scheduler.removeTask(this);
        }
        
        public synchronized void cleanup(){
            cont=false;
            stopSchedule();
        }
    }

    
    static{
	    // Chooses the string comparator and the numeric defaults once, from the database flags.
	    // The first flag group gets a case-sensitive comparator and defaults of Long.MAX_VALUE and
	    // Double.MAX_VALUE; for the others the defaults are their negatives, with a case-ignoring
	    // comparator for one group and a case-sensitive one for another.
	    if(NmsFEUtil.ORACLE || NmsFEUtil.TIMESTEN) {
	      stringComparator = new CompareString();
	      defaultLongValue = "9223372036854775807";
	      defaultDoubleValue = "1.7976931348623157E308";
	    }
	    else {
	      	defaultLongValue = "-9223372036854775807";
	      	defaultDoubleValue = "-1.7976931348623157E308";

	      	if(NmsFEUtil.MYSQL || NmsFEUtil.MSSQL) {
				stringComparator = new CompareStringIgnoreCase();
	      	}
	      	else if(NmsFEUtil.SOLID || NmsFEUtil.SYBASE || NmsFEUtil.HSQL || NmsFEUtil.INFORMIX || NmsFEUtil.POSTGRESQL) {
				stringComparator = new CompareString();
	      	}
	    }
  	}
  	
    /** Compares two strings the way the database orders them (with or without case). */
    interface StringComparator {
    	int compareString(String str1, String str2);
    }

    private static class CompareString implements StringComparator {
    	public CompareString() {}

      	public int compareString(String str1, String str2) { 
		  	return str1.compareTo(str2); 
		  }
    }

  	private static class CompareStringIgnoreCase implements StringComparator {
  		public CompareStringIgnoreCase(){}

      	public int compareString(String str1, String str2) {
          		// Ignores case, so "abc" and "ABC" compare as 0 and sort side by side.
          		return str1.compareToIgnoreCase(str2);
        }
    }

	/**
	* Starts, reschedules or stops the AgeBasedUpdater according to the
	* refresh period of the criteria of the view.
	*/
	public synchronized void notifyViewRefresh(){
		      /* Check if it is TimeBased only then schedule a refresh */
	  	Properties criteria =  viewDataForUpdate.getCriteriaProperties();
	  	
	  	// A positive period starts an updater or, if the period changed, reschedules the existing
	  	// one; a zero period or missing criteria stops and drops it.
	  	if(criteria != null){
	  		long refreshPer = 0;
	  		refreshPer = this.getRefreshPeriod(criteria);
	  		if(refreshPer > 0){
	  			if(ageBasedUpdater==null){
                  	ageBasedUpdater = new AgeBasedUpdater(refreshPer);
                }else{
                   	long currentRefresh =  ageBasedUpdater.getRefresh();
                   	if(currentRefresh != refreshPer){
                      	ageBasedUpdater.setRefresh(refreshPer);
                      	ageBasedUpdater.reSchedule();
                   	}
                }
  			}else if(ageBasedUpdater!=null){
                ageBasedUpdater.cleanup();
                ageBasedUpdater=null;
            }
	  	}else{
	  		if(ageBasedUpdater!=null){
                ageBasedUpdater.cleanup();
                ageBasedUpdater=null;
	  		}
	  	}
	}

    /*** AuthObserver Interface ***/
	public synchronized void update(String message,Properties prop)throws RemoteException{
		// Authorization notices are ignored once custom views are off.
		if( !doesThisSessionHaveCustomViews)
			return;
		
  	  	Vector userList =  null;
  	  	// "username" may hold one name or a Vector of names; both are turned into a list, and an
  	  	// empty or missing list ends the check.
  	  	if(prop.get("username") instanceof String){
  	  		userList = new Vector();
  	  		userList.addElement(prop.get("username"));
  	  	}else{
  	  		userList = (Vector)prop.get("username");
  	  	}
  	  	
  	  	if(userList ==  null || userList.isEmpty()){
  	  		return;
  	  	}
		
  	  	// View add and remove notices name one scope in "cvscope"; view-property and group notices
  	  	// name a list in "cvscopes". A bulk update follows only when this module is in scope and
  	  	// this handler's user is listed.
  	  	if((message.equals("addedcustomview")) || (message.equals("removedcustomview")) || (message.equals("removedcustomviewcompletely"))){
  	  		String module = (String)prop.get("cvscope");
  	  	  	if(module.equals(moduleId) && userList.contains(userName))
  	  	  		this.sendBulkUpdate();
  	  	}else if((message.equals("changedviewproperty"))||(message.equals("assignedviewtogroup"))
  	  	|| (message.equals("removedviewfromgroup")) || (message.equals("deletedauthview"))){
  	  	 	Vector modList =  null;
  	  		modList = (Vector)prop.get("cvscopes");
  	  		if(modList != null && !modList.isEmpty()){
  	  			if((modList.contains(moduleId)) && (userList.contains(userName))){
  	  				this.sendBulkUpdate();
  	  			}
  	  		}
  	  	}
	}
	
}
