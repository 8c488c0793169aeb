/*
 * Serves one custom-view client over a front-end socket session: each incoming byte frame starts
 * with an int opcode, receive dispatches on it, calls the CustomSessionBean to read or change
 * views, and replies with frames built the same way (opcode first, then DataOutputStream fields)
 * that go out through mssfe. READY must come first, because it sets userName, marks the session
 * connected and creates the update handler; until then every other request is only logged. After
 * each data page is sent, the handler keeps that view's id and ViewData, and uniqueIdToUpdate
 * keeps its update id, so later table events and the bulk refresh after an unfreeze target that
 * page. Subclasses supply the bean, the handler, logging and any opcodes this class does not
 * handle.
 */
package com.adventnet.nms.fe.common;

import com.adventnet.nms.commonfe.GenericFESession;
import com.adventnet.nms.server.NmsTableModelEvent;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SessionUpdateClient;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract base for a custom-view session; receive handles the common opcodes and passes any other
 * opcode to the subclass through receiveTheData.
 */
public abstract class CustomSessionForwarder implements SocketSessionConnectionFE, CustomViewUser
{

    /**
     * Socket session that receives this forwarder's frames and carries every reply; close sets it
     * to null, which is why sendDataToClient checks connected first.
     */
    MainSocketSessionFE         mssfe                   = null;
    protected CustomSessionBean session                 = null;
    protected String            uniqueID                = null;
    protected String            userName                = null;
    /**
     * Key under which the handler is registered with the "CVC_UPDATE" update client on READY and
     * deregistered in close; no code in this class assigns it.
     */
    protected String            updateModuleId;
    protected String            sessionId;    
    protected String            primaryKey;
	/**
	 * Opcodes read as the first int of a client frame and echoed as the first int of the reply;
	 * ERROR frames carry a message string.
	 */
	static final int GET_TEMP_FILTER_OBJECTS = 88, BULK_DELETE = 87, GET_DATA_FOR_TEMP_CV = 86, ERROR = 89;
    String                      displayType             = "";
    static final int            CONFIRM                 = 99;
    static final int            READY                   = 100;
    static final int            GET_FILTER_OBJECTS      = 90;
    static final int            GET_SO_MANY_MAP_PROPERTY= 91;
    static final int            GET_ALL_COLUMNS_OF_MODULE = 1000;

    static final int            SEND_UPDATE_OBJECT      = 92;
    static final int            GET_VIEW_PROP           = 94;
    static final int            SEND_REMOVE_FILTER      = 95;
    static final int            SEND_SAVE_FILTER        = 96;
    static final int            RENAME_CUSTOM_VIEW      = 97;
    static final int            SAVE_STATE              = 98;
    static final int            FREEZE_UPDATES          = 101;
    /**
     * Cleared by FREEZE_UPDATES(true) and set again by FREEZE_UPDATES(false); while false, data
     * sends do not switch the handler's push flag back on.
     */
    protected boolean           updatesEnabled          = true;
    /**
     * Id this forwarder registers under with mssfe, passed as the first argument of every send.
     */
    protected String            CUSTOMID                = "";
    /**
     * View id that stands for the "All" view: incoming "All" is mapped to this value, and it is
     * mapped back to "All" in frames sent to the client.
     */
    protected String            moduleId                = "";
    protected String customViewName=" ";
    protected boolean latest = false;
    /**
     * Created on READY; keeps the last view id and ViewData sent to the client for bulk refreshes,
     * and serves as the lock while they are recorded and sent.
     */
    protected UpdateHandlerImpl handler = null;
    protected GenericFESession genericSession=null;
    /**
     * Update id of the last ViewData sent; sendUpdate drops table events whose id differs. It
     * starts at 0 before any page has been sent.
     */
    private long uniqueIdToUpdate= 0;
    /**
     * Set by READY and cleared by close; the send paths return without sending while it is false.
     */
    protected boolean connected = false;



  



    /**
     * getSession is called here, before any subclass constructor body has run, so its
     * implementation cannot rely on subclass instance fields being set yet.
     */
    public CustomSessionForwarder(MainSocketSessionFE mssfe, String CUSTOMID)
    {
        this.mssfe = mssfe;
        this.CUSTOMID = CUSTOMID;
        session = getSession();
        latest = session.getLatest();
        // After registration, mssfe routes this client's frames for CUSTOMID to receive.
        mssfe.registerForResponses(this, this.CUSTOMID);

        sessionId = new String(this.mssfe.getSessionId());
        this.genericSession = mssfe.getGenericSession();
    }
    
    protected abstract CustomSessionBean getSession();
    protected abstract UpdateHandlerImpl getUpdateHandler();
    /**
     * Called with the opcode already read and the stream placed just after it; its return value
     * becomes receive's result for opcodes not handled here.
     */
    protected abstract boolean receiveTheData(String uniqueID, int what, DataInputStream in);
    
    
    protected abstract void log(String message);

    /**
     * Each branch reads its fields in exactly the order the client wrote them, so adding or
     * reordering a field must change both sides. Every branch handled here returns true, as do
     * caught IOException and RemoteException; only receiveTheData can return something else.
     */
    public boolean receive(String uniqueID, byte data[])
    {

     
        // Kept so that the reply helpers (sendOneString, sendBytes, renameCustomView,
        // saveViewState) address the client that sent the current frame.
        this.uniqueID = uniqueID;

        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bin);
        try
        {

              
            
            int what = in.readInt();
                                                 
            // connected is set before the OK reply, because sendDataToClient drops data while it
            // is false.
            if(what==READY)
            {
                 
                connected =true;
                userName = in.readUTF();
                // The backend is told the user name before the OK reply goes out.
                mssfe.sendUserNameToBE(userName);
                sendOneString(READY,"OK");
                               
                //ensures that there is a unique handler for each client. 
                //also, we assume that cv/bo will always call this at the
                //very beginning of session.
                
                handler = getUpdateHandler();
                ((SessionUpdateClient)PureServerUtilsFE.clientSocketFE.getUpdateClient("CVC_UPDATE")).registerHandler(updateModuleId,handler);
                return true;
            }           
                 
            // Until READY has set userName, every later opcode, CONFIRM included, is logged and
            // dropped with a true result and no reply.
            if(userName == null)
            {
               log("Need to register the userName before saving the Custom View");
               return true;
            }
            
             else if(what==CONFIRM)
             {
               // A reply is sent only when the text starts with "Respond"; any other text is
               // acknowledged with no frame.
               String confirmWhat = in.readUTF();                 
               if(confirmWhat.startsWith("Respond"))
                   {
                    sendOneString(CONFIRM,"OK"); 
                   }
                return true;
             }
            
                if(what == GET_ALL_COLUMNS_OF_MODULE)
                 {
                    // The column list is fetched once and cached; an IOException while sending
                    // goes to the IOException handler below and is logged.
                    sendColumnsOfModule(getAllColumnsOfModule());
                    return true;
                 }
                 
               						  // removeCustomView sends a reply only when the bean reports
               						  // success.
               						  if(what==SEND_REMOVE_FILTER) {
						String viewıd = in.readUTF();
						removeCustomView(viewıd);
						
						return true;
					}
					if (what == SEND_SAVE_FILTER) {
						String strxml = in.readUTF();
						return true;
					}
                    
                    if (what == GET_VIEW_PROP) {
                        String viewId = in.readUTF();
                        sendViewProperties(viewId);
                        return true;
                    }
                    
                                                     // Fields arrive as view id, method, fromIndex,
                                                     // length, search text and a flag, but
                                                     // sendSoManyObjects takes length before fromIndex.
                                                     // The search text becomes the order-by column and
                                                     // the flag becomes ascending order through
                                                     // getViewCriteria, and the null crit means no extra
                                                     // filter.
                                                     if (what == GET_SO_MANY_MAP_PROPERTY) {
						String viewID = in.readUTF();
						String method = in.readUTF();
						int fromIndex = in.readInt();                        
						int length    = in.readInt();
						String toSearch = in.readUTF();
						Properties prop = null;
						sendSoManyObjects(uniqueID,viewID, method, length,fromIndex, toSearch, prop,false,false, in.readBoolean());
						return true;
					}

                     // Unlike GET_DATA_FOR_TEMP_CV, this builds a non-temporary criteria and reads
                     // the ascending flag from the client. The criteria text is parsed as
                     // properties text and used as the filter.
                     if (what == GET_TEMP_FILTER_OBJECTS) {
						
						String view_id = in.readUTF();
                        String moduleID = in.readUTF();
						int viewlength = in.readInt();
						int fromIndex = in.readInt();
						String orderBycolumn = in.readUTF();
						boolean or = in.readBoolean();
						String criteria = in.readUTF();
						boolean Append = in.readBoolean();
						boolean asc = in.readBoolean();

						Properties prop = getProps(criteria);

						// Matching ignores case here, so "all" and "ALL" also select the module
						// view.
						if (view_id.equalsIgnoreCase("All")) {
							view_id = moduleId;
						}

						ViewCriteria viewCriteria= getViewCriteria(userName,view_id, viewlength, fromIndex, orderBycolumn, prop,or, Append, asc);
                        viewCriteria.setTemporaryCustomView(false);						
                        
                        sendSoManyObjects(uniqueID,viewCriteria);
                        
						return true;
					}

					// Three paths are possible: "All" fetches the module view unchanged,
					// "Add|<id>" creates a new view and then fetches it, and any other id modifies
					// that existing view with the sent columns and properties before fetching it.
					if (what == GET_FILTER_OBJECTS) {

                        
						displayType = in.readUTF();
                        String suffix = in.readUTF();
						int length = in.readInt();
                        
						String sProp = in.readUTF();
						String vProp = in.readUTF();
						String viewCriteria = in.readUTF();

                        // The parent criteria and the OR flag are only present in the frame for
                        // sub-panels; otherwise they stay null and false.
                        boolean isSubPanel =  in.readBoolean();        
                        String parentCriteria = null;
                        boolean performOR = false;
                        if(isSubPanel)
                        {
                            parentCriteria = in.readUTF();
                            performOR = in.readBoolean();
                        }                        
                        
                        
						Properties sysconf = new Properties();
                        Properties viewProps = new Properties();
						// "SORRY" is the client's marker for no property text, and both property
						// sets then stay empty. getProps returns null if the text cannot be
						// parsed.
						if (!sProp.equals("SORRY")) {
							sysconf = getProps(sProp);
							viewProps = getProps(vProp);
						}

						// The module view is not modified; NODE-TYPE is set from the suffix, and
						// because remove is false, sysconf is used as the fetch criteria.
						if (displayType.equalsIgnoreCase("All")) {
								displayType = moduleId;
								viewProps.setProperty("NODE-TYPE",suffix);
								sendobjectswithprops(uniqueID,sysconf, viewProps,displayType, length,viewCriteria, false,parentCriteria, performOR);
								return true;                                
						}
                        
						// Strips the prefix, so "Add|v1" gives indexOf 3, substring(4) and "v1";
						// passing true then makes assignProperties create the view before the
						// fetch.
						if (displayType.startsWith("Add|")) {
								int temp = displayType.indexOf("|");
								displayType = displayType.substring(temp + 1);
								
								viewProps.setProperty("NODE-TYPE",suffix);
								sendobjectswithprops(uniqueID,sysconf, viewProps,displayType, length,viewCriteria, true,parentCriteria, performOR);
								return true;
						}
                        
			
						// FieldsWanted is removed here, so it is not in sysconf when sysconf is
						// later used as fetch criteria. For example, "ip=IP=120;name=Name" gives
						// two columns, the second with the default width of 75.
						TableColumn[] columns1 = getTableColumns((String) sysconf.remove("FieldsWanted"));

                        try {
							
							// The processing flag covers both the modify and the data send, and
							// the finally block clears it even when either one throws.
							genericSession.setProcessingRequest(true);                                                     

							session.modifyCustomView(userName,displayType, columns1, viewProps, sysconf);
                            sendobjectswithprops(uniqueID,sysconf, viewProps,displayType, length,viewCriteria, false, parentCriteria, performOR);
						} catch (RemoteException ex) {

						}
						catch(CustomViewException ex1)
						{
							// A CustomViewException reaches the client as an ERROR frame, while a
							// RemoteException is dropped with no reply.
							String errorString = ex1.getMessage();
							sendErrorString(errorString);							
						}                     
                        finally
                        {
                            genericSession.setProcessingRequest(false);
                        }
                        
						return true;
					}

					// Builds a temporary view from client-chosen columns; ascending order is fixed
					// to true, and no ascending flag is read from the frame.
					if (what == GET_DATA_FOR_TEMP_CV) {

						String view_id = in.readUTF();
                        String moduleID = in.readUTF();
						int viewlength = in.readInt();
						int fromIndex = in.readInt();
						TableColumn[] cols = getTableColumns(in.readUTF());
						String orderBycolumn = in.readUTF();
						boolean or = in.readBoolean();
						String criteria = in.readUTF();
						boolean Append = in.readBoolean();
						boolean asc = true;

						Properties prop = getProps(criteria);
                        ViewCriteria viewCriteria= getViewCriteria(userName,view_id, viewlength, fromIndex, orderBycolumn,prop, or, Append, asc);                        
                        viewCriteria.setTemporaryCustomView(true);
                        viewCriteria.setTableColumns(cols);                        
						sendSoManyObjects(uniqueID,viewCriteria);
						return true;
					}
					
   										/*  Turns the pushing of updates to this session off while the client
                     * freezes them, and sends a bulk update of the current view once the
                     * updates are turned on again.
                     */ 
                    if(what == FREEZE_UPDATES) {
                        // State changes only on enabled-to-frozen with freeze true and on
                        // frozen-to-enabled with freeze false; a repeated request changes nothing
                        // but still gets the OK reply.
                        boolean freeze = in.readBoolean();
                        if(updatesEnabled) {
                            if(freeze) {
                                updatesEnabled = false;            
                                // Stops the handler from pushing updates to this session while
                                // frozen.
                                handler.setDoesThisSessionHaveCustomViews(false); 
                            }
                        }
                        else {
                            if(!freeze) {
                                updatesEnabled = true;
                                // Re-fetches the last view sent, using the handler's stored id and
                                // data; sendBulkUpdate does nothing if either is null and
                                // otherwise runs the fetch asynchronously.
                                sendBulkUpdate(handler.getViewIdToUpdate(),handler.getViewDataForUpdate());
                            } 
                        } 
                        sendOneString(FREEZE_UPDATES,"OK");
                        return true;
                    }                             
                    
                    
                    
                    if(what == RENAME_CUSTOM_VIEW) {
                        String oldName = in.readUTF();
                        String newName = in.readUTF();
                        renameCustomView(oldName,newName);
                        return true;
                    }
                    if(what == SAVE_STATE) {
                        // Java evaluates arguments left to right, so the fields are read as view
                        // name, fromIndex, order-by column, ascending flag and column string. The
                        // column string must give a width for each entry (see getColumns).
                        saveViewState(in.readUTF(),in.readInt(),in.readUTF(),in.readBoolean(),getColumns(in.readUTF()));                                                
                        return true;
                    }           
                    
                    // Opcodes not handled above are passed to the subclass with the stream
                    // positioned after the opcode.
                    return receiveTheData(this.uniqueID, what, in);                        
                               

        }
         catch (RemoteException ex1)
        {
            // A RemoteException from a branch ends the request with no reply to the client.
            return true;
        }
        catch (IOException ex)
        {
            // This includes EOFException when a frame is shorter than its opcode's fields.
            log("Error in Client Session." + "Aborting  Session." + ex);
            return true;
        }
         finally 
        {
             // The streams are closed whatever the outcome, and errors during closing are ignored.
             try
                {
                    bin.reset();
                    bin.close();
                    in.close();
                }
                catch(Exception e2) {}
        }
    }

	


	/**
	 * Parses "key=header[=width]" entries separated by ";", with width defaulting to 75; null or
	 * blank input gives null. For example, "a=A;b=B=100" gives columns (A,a,75) and (B,b,100). An
	 * entry without "=" throws NoSuchElementException, and a non-numeric width throws
	 * NumberFormatException; neither is caught here.
	 */
	private TableColumn[] getTableColumns(String fields) {
		if (fields == null || fields.trim().length() == 0) {
			return null;
		}

		StringTokenizer stoken = new StringTokenizer(fields, ";");
		int noOfToken = stoken.countTokens();
		TableColumn[] cols = new TableColumn[noOfToken];

		for (int iCntr = 0; iCntr < noOfToken; iCntr++) { String tokenString = stoken.nextToken();
			StringTokenizer st = new StringTokenizer(tokenString, "=");
			String key = st.nextToken();
			String headerStr = st.nextToken();
			String width = "75";
			if(st.hasMoreTokens())
			{
				width = st.nextToken();				
			}
			cols[iCntr] = new TableColumn(headerStr, key,Integer.parseInt(width));
		}

		return cols;
	}
    

    /**
     * Replies with a GET_VIEW_PROP frame holding the view id and the view's criteria properties as
     * Properties.store text. For "All", the id written is moduleId, not "All".
     */
    private void sendViewProperties( String viewID)
    {
        try
        {
            if(viewID.equalsIgnoreCase("All"))
            {
                viewID = moduleId;
            }
            
            CustomViewProperties vp = session.getViewProperties(userName,viewID);
            Properties prop = vp.getCriteriaProperties();
            if(prop != null)
            {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                try {
                        // store writes a comment line and a timestamp line before the entries, so
                        // the text the client gets has those two lines first.
                        prop.store(bout, "Property Response");
                    } catch (IOException e) {
                        System.err.println("IOException...");
                        e.printStackTrace();
                    }
                String tempString = bout.toString();
                
                  try {
                        bout.reset();
                        bout.close();
                    } catch (Exception e) {
                        
                    }
                
                try {
                        ByteArrayOutputStream bout1 = new ByteArrayOutputStream();
                        DataOutputStream dout = new DataOutputStream(bout1);
                        dout.writeUTF(viewID);
                        // writeUTF accepts at most 65535 encoded bytes; longer properties text
                        // throws UTFDataFormatException, which is logged below, and no reply is
                        // sent.
                        dout.writeUTF(tempString);

                        dout.flush();
                        byte buf[] = bout1.toByteArray();
                        
                        
                       
                       bout1.reset();
                       bout1.close();
                       dout.close();
                       
                       // sendBytes puts the opcode in front, so the frame is an int, the UTF view
                       // id and the UTF properties text.
                       sendBytes(GET_VIEW_PROP, buf);
                       
                    } catch (IOException e) {
                        log("IOException occured while sending view properties for the view "+viewID);
                
                    }                
            }
            else
            {
                // When the view has no criteria properties, the client gets no reply.
                log("Unable to get Custom View Properties for view "+viewID);
            }
        }
        catch(RemoteException ex)
        {
            
        }
        catch(CustomViewException cve)
        {
            cve.printStackTrace();
        }
        
    }
	
	/**
	 * Fetches the first page (fromIndex 0) of a view, after creating it first when remove is true.
	 * The parent criteria is passed as the search text, which getViewCriteria uses as the order-by
	 * column.
	 */
	private void sendobjectswithprops(String uniqueID,Properties sysconf, Properties viewConf,
								String viewID, int viewlength, String expression, boolean remove, String parentCriteria, boolean performOR) throws RemoteException
    {

          String tempViewName = viewID;
        
        if (remove) {		
                try {
					tempViewName = assignProperties(sysconf,viewConf,viewID, viewlength, expression, remove);
					// After a view is created, its properties are already stored with it, so the
					// fetch runs with no extra criteria; on the other path sysconf itself is the
					// criteria.
					sysconf = null;
                } 
                catch(CustomViewException cve)
				{
					String ex = cve.getMessage();
					// If creation fails with an exception, the client gets only the ERROR frame
					// and no data page.
					sendErrorString(ex);
					return;
				}
		}       
    sendSoManyObjects(uniqueID,tempViewName, "next", viewlength, 0, parentCriteria, sysconf,false,false,performOR);
	}    
	
	/**
	 * Moves NODE-TYPE out as the view type, FieldsWanted out as the columns and TREE-NAME out as
	 * the tree name (defaulting to viewID), then adds parent and VIEW-LENGTH entries. Only when
	 * add is true does it create the view. It returns viewID unchanged. Null property sets are
	 * replaced by new local objects, so the caller's references are not changed.
	 */
	private String assignProperties(Properties sysconf, Properties viewConf,
			String viewID, int viewlength, String expression, boolean add) throws CustomViewException {
        String currentViewID = viewID;
		String type = "";
        
		if (sysconf == null) {
			sysconf = new Properties();
		}

		if (viewConf == null) {
			viewConf = new Properties();
		}
        
        
            type = (String) viewConf.remove("NODE-TYPE");
        
		viewConf.setProperty("parent", expression);
		viewConf.setProperty("VIEW-LENGTH", String.valueOf(viewlength));
		
        TableColumn[] columns = getTableColumns((String) sysconf.remove("FieldsWanted"));

        String tree_viewname = (String) viewConf.remove("TREE-NAME");
        if(tree_viewname == null)
        {
            tree_viewname = viewID;
        }

        if (add) {

			try {
                genericSession.setProcessingRequest(true);

				viewConf.remove("TABLE-COLUMNS");
				viewConf.remove("VIEW-CRITERIA");            
                // A false result sends an ERROR frame but still returns the id, so the caller goes
                // on to fetch data for that view.
                if(!session.createCustomView(userName,currentViewID,tree_viewname,type,columns,viewConf,sysconf))                
                {
                    sendErrorString("Can not add custom view with the id "+currentViewID);
                }
			} catch (RemoteException ex) {
				
            }
            finally {
                genericSession.setProcessingRequest(false);
            }
		}

		return currentViewID;
	}
    
    /**
     * The ERROR frame goes to the client of the most recent receive.
     */
    public void sendErrorString(String errorMessage)
    {
        sendOneString(ERROR,errorMessage);
    }
    
    /**
     * Returns 0 in this class; subclasses may override it.
     */
    protected long getRefreshPeriod(Properties prop)
	  {
            return 0;            
	  }
    
    /**
     * Fetches the page described by criteria and sends it to the client. The frame holds the
     * opcode, the view id ("All" for the module), the fromIndex, view length and total length
     * reported by ViewData, the order-by column ("" if null), the ascending flag, and then the
     * length-prefixed serialized rows. The view and its update id are then recorded on the
     * handler.
     */
    private void sendSoManyObjects(String inUniqueID,ViewCriteria criteria)
    {
        if(!connected)
        {
             return;
        }		
        
        
        try
        {
            String viewId = criteria.getViewId();            
            ViewData viewData = null;
            
            try
            {
                // Lets the bean adjust the requested start, so the fromIndex written below is the
                // one the bean actually used, not necessarily the one requested.
                criteria.setAdjustFromIndex(true);
                viewData = session.getData(criteria);                
            }
            catch(RemoteException re)
            {
                
            }
            catch(CustomViewException cve)
            {
                // The ERROR frame is sent, and because viewData stays null, the method then logs
                // and returns without sending data.
                cve.printStackTrace();
                sendErrorString(cve.getMessage());
            }
            
            if(viewData == null)
            {
                log("Unable to retrieve data for the view "+viewId);
                return;                
            }
            try
            {

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.writeInt(GET_SO_MANY_MAP_PROPERTY);
                    if(viewId.equals(moduleId))
                    {
                        viewId = "All";
                    }
                    dout.writeUTF(viewId);

                    dout.writeInt(viewData.getFromIndex());
                    dout.writeInt(viewData.getViewLength());
                    dout.writeInt(viewData.getTotalLength());
                    
                    String orderByColumn = criteria.getOrderbyColumn();
                    if(orderByColumn == null)
                    {
                        orderByColumn = "";
                    }
                    dout.writeUTF(orderByColumn);                    
                    dout.writeBoolean(criteria.isAscendingOrder());
                    
                    Vector vect = viewData.getData();
                    byte viewbytes[] = NmsUtil.serializeVector(vect);                    
                    dout.writeInt(viewbytes.length);
                    dout.write(viewbytes);

                    byte buf[] = bout.toByteArray();
                    bout.reset();
                    bout.close();
                    dout.close();
                    // Mapped back to moduleId so the handler stores the module id, not the
                    // client's alias.
                    if(viewId.equalsIgnoreCase("All"))
                    {
                        viewId = moduleId;
                    }
                    
                    // Holding the handler lock makes recording the view id, data and update id and
                    // sending the frame happen as one step for any other code that locks the
                    // handler.
                    synchronized(handler)
                    {
                        handler.setViewIdToUpdate(viewId);
                        handler.setViewDataForUpdate(viewData);
                        uniqueIdToUpdate = viewData.getUniqueIdForUpdate();                        
                        sendDataToClient(CUSTOMID, inUniqueID, buf);
                        if(updatesEnabled) {
                            handler.setDoesThisSessionHaveCustomViews(true);
                        }
                    }
            }
            catch (IOException e)
            {
                System.err.println("IOException...");
                e.printStackTrace();               
                // After a failed send, the handler's pushes for this session are turned off until
                // a later successful send turns them on again.
                handler.setDoesThisSessionHaveCustomViews(false);
            }        
        
        }
        catch( java.lang.NullPointerException npe)
        {                  
              
            // A NullPointerException here can come from close having cleared the handler or mssfe
            // while a request was running; in that case the method returns quietly, and otherwise
            // it goes on to notifyViewRefresh.
            if(!connected)
            {
                 return;
            }
        }

        
        // Reached after a successful send or a caught IOException, but not after the early return
        // when no data was fetched.
        handler.notifyViewRefresh();        
    }
	
    
    
    
   /**
    * Same reply layout as the criteria overload, except that toSearch and filterFromTextField are
    * written where that overload writes the order-by column and ascending flag; through
    * getViewCriteria they hold those same values. DataFetcher calls this with the unique id "0".
    */
   private void sendSoManyObjects(String inUniqueID,String inViewId, String direction, int pageSize, int fromIndex, String toSearch,
            Properties crit,boolean performORFilter, boolean appendCriteria, boolean filterFromTextField)
    {
        if(!connected)
        {
             return;
        }

        try
        {
            // The handler is dereferenced before any fetch, so if close has already cleared it,
            // the call ends in the NullPointerException handler below.
            handler.getViewIdToUpdate();
            ViewData viewData = null;
            ViewCriteria criteria = null;
            try
            {
                // Only the exact string "All" is mapped to the module view here, while other paths
                // ignore case.
                if(inViewId.equals("All"))
                {
                    inViewId = moduleId;
                }  
                
                criteria = getViewCriteria(userName,inViewId, pageSize, fromIndex, toSearch, crit,performORFilter, appendCriteria, filterFromTextField);
                criteria.setAdjustFromIndex(true);
                viewData = session.getData(criteria);                
            }
            catch(RemoteException re)
            {
                
            }
            catch(CustomViewException cve)
            {
                cve.printStackTrace();
                sendErrorString(cve.getMessage());
            }
            
            if(viewData == null)
            {
                log("Unable to retrieve data for the view "+inViewId);
                return;                
            }

            try
            {

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    
                    dout.writeInt(GET_SO_MANY_MAP_PROPERTY);
                    if(inViewId.equals(moduleId))
                    {
                        inViewId = "All";
                    }
                    dout.writeUTF(inViewId);

                    dout.writeInt(viewData.getFromIndex());
                    dout.writeInt(viewData.getViewLength());
                    dout.writeInt(viewData.getTotalLength());
                    
                    // writeUTF cannot take null, so a missing search text is sent as "".
                    if(toSearch == null)
                    {
                        toSearch = "";
                    }
                    
                    dout.writeUTF(toSearch);	                    
                    dout.writeBoolean(filterFromTextField);
                    Vector vect = viewData.getData();
                    byte viewbytes[] = NmsUtil.serializeVector(vect);                    
                    dout.writeInt(viewbytes.length);
                    dout.write(viewbytes);

                    byte buf[] = bout.toByteArray();
                    bout.reset();
                    bout.close();
                    dout.close();
                    String viewId;
                    if(inViewId.equalsIgnoreCase("All"))
                    {
                        viewId = moduleId;
                    }
                    else
                    {
                        viewId = inViewId;
                    }
                    
                    synchronized(handler)
                    {
                        handler.setViewIdToUpdate(viewId);
                        handler.setViewDataForUpdate(viewData);
                        uniqueIdToUpdate = viewData.getUniqueIdForUpdate();
                        sendDataToClient(CUSTOMID, inUniqueID, buf);
                        if(updatesEnabled)
                        {
                             handler.setDoesThisSessionHaveCustomViews(true);
                         }
                    }
            }
            catch (IOException e)
            {
                System.err.println("IOException...");
                e.printStackTrace();               
                handler.setDoesThisSessionHaveCustomViews(false);
            }        
        
        }
        catch( java.lang.NullPointerException npe)
        {                  
              
            if(!connected)
            {
                 return;
            }
           
        }
        
        handler.notifyViewRefresh();        
    }
   
   /**
    * Parameters are used by position: toSearch becomes the order-by column and filterFromTextField
    * becomes ascending order. crit may be null, which means no extra filter. Subclasses can
    * override this method to build different criteria.
    */
   protected ViewCriteria getViewCriteria(String userName, String viewId,int viewLength,int fromIndex,String toSearch, Properties crit,boolean performOR,boolean appendCriteria,boolean filterFromTextField)
   {
       ViewCriteria viewCriteria = new ViewCriteria(userName,viewId);
       viewCriteria.setViewLength(viewLength);
       viewCriteria.setFromIndex(fromIndex);
       viewCriteria.setOrderbyColumn(toSearch);
           viewCriteria.setCriteria(crit);
       viewCriteria.setPerformOR(performOR);
       viewCriteria.setAppendCriteria(appendCriteria);
       viewCriteria.setAscendingOrder(filterFromTextField);
       
       return viewCriteria;
   }

    
	/**
	 * The client always gets a RENAME_CUSTOM_VIEW frame with the old id and a success flag; the
	 * flag is false when either exception is caught as well as when the bean refuses the rename.
	 */
	private void renameCustomView(String oldviewId,String newviewId)
	{
        
        
            boolean result = false;
            try
            {
                result = session.renameCustomView(userName,oldviewId, newviewId);
            }
        catch(RemoteException ex)
        {
            
        }
        catch(CustomViewException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeInt(RENAME_CUSTOM_VIEW);
            dout.writeUTF(oldviewId);
            dout.writeBoolean(result);
            byte buf[] = bout.toByteArray();
            bout.reset();
            bout.close();
            dout.close();
            sendDataToClient(CUSTOMID, uniqueID, buf);
        }
        catch(IOException e)
        {
            
        }
        if(!result)
        {
            log("Error renaming the View "+oldviewId);
        }

	}

          
    /**
     * Parses java.util.Properties text (key=value lines). getBytes uses the platform charset,
     * while Properties.load from a stream reads ISO 8859-1, so non-ASCII text can change along the
     * way. Any exception, including null input, is printed and gives a null result.
     */
    public Properties getProps(String fromClient)
	{
		Properties props = new Properties();
		try
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(fromClient.getBytes());
			props.load(bin);
			bin.reset();
			bin.close();
			return props;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
    

	/**
	 * The processing flag is set for the duration of the removal and cleared in finally. Only
	 * success sends the SEND_REMOVE_FILTER frame with the view id; failures are only logged or
	 * printed.
	 */
	private void removeCustomView(String viewId)
	{
        genericSession.setProcessingRequest(true);
		try {
			if(session.removeCustomView(userName,viewId))
            {
                sendOneString(SEND_REMOVE_FILTER, viewId);                              
            }
            else
            {
                log("Unable to remove the Custom View "+viewId);
            }
		} catch (RemoteException ex) {
		}
        catch(CustomViewException cve)
        {
            cve.printStackTrace();
        }
        finally
        {
            genericSession.setProcessingRequest(false);
        }        
	}

    /**
     * The frame is the opcode followed by one UTF string, sent to the client of the most recent
     * receive; any failure is only logged.
     */
    public void sendOneString(int what,String output)
    {
            try
            {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.writeInt(what);

                    dout.writeUTF(output);

                    dout.flush();

                    byte buf[] = bout.toByteArray();
                    bout.reset();
                    bout.close();
                    dout.close();

                    sendDataToClient(CUSTOMID, uniqueID, buf);
            }
            catch(Exception ex1)
            {
                log("Error communicating to "+CUSTOMID+ex1);
            }
    }
    
    /**
     * The payload is appended with no length prefix, so it must already mark its own fields, as
     * the UTF pair from sendViewProperties does.
     */
    private void sendBytes(int what,byte outputbytes[])
    {        
            try
            {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    DataOutputStream dout = new DataOutputStream(bout);
                    dout.writeInt(what);

                    dout.write(outputbytes);

                    dout.flush();

                    byte buf[] = bout.toByteArray();
                    bout.reset();
                    bout.close();
                    dout.close();

                    sendDataToClient(CUSTOMID, uniqueID, buf);
            }
            catch(Exception ex1)
            {
                log("Error communicating to "+CUSTOMID+ex1);
            }
    }
 
	

    /**
     * Only the first call while connected does anything. It deregisters the handler, closes it and
     * drops the references. Being synchronized on the same monitor as sendDataToClient, it cannot
     * set mssfe to null while a send is inside mssfe.send.
     */
    public synchronized void close()
    {
       
       if(connected)
       {
          connected = false;
          ((SessionUpdateClient)PureServerUtilsFE.clientSocketFE.getUpdateClient("CVC_UPDATE")).deRegisterHandler(updateModuleId,handler);
            
          if (handler == null) 
          {
            System.err.println("CustomSessionForwarder : UpdateHandlerImpl reference is null during close");
            Thread.dumpStack();
          }
          else
          {
                  handler.close();                  
          }
          handler = null;
                  
          mssfe = null;
       }
    }


    
	/**
	 * Frames are silently dropped once the session is no longer connected.
	 */
	protected synchronized void sendDataToClient(String cUSTOMID, String uniqueID2, byte[] buf) {
		if (!connected) {
			return;
		}
		mssfe.send(cUSTOMID, uniqueID2, buf);
	}
    

    
    /**
     * Builds a SEND_UPDATE_OBJECT frame holding five UTF strings and then length-prefixed
     * serialized properties, addressed to unique id "0" rather than to a requester. A null string
     * makes writeUTF throw, and the exception is logged.
     */
    public void customizedUpdate(String whatToDo,Properties updatePro,String viewId,String updateModuleId,String index,String deviceEntityKey,String criticalstatus)
    {

        String viewId1 = "0";

        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeInt(SEND_UPDATE_OBJECT);
            
            dout.writeUTF(viewId);
            dout.writeUTF(updateModuleId);
            dout.writeUTF(index);
            dout.writeUTF(deviceEntityKey);
            dout.writeUTF(criticalstatus);
            

            byte updatebytes[] = CommonUtil.serializeProperties(updatePro);
            dout.writeInt(updatebytes.length);
            dout.write(updatebytes);
            dout.flush();

            byte buf[] = bout.toByteArray();
            bout.reset();
            bout.close();
            dout.close();
            sendDataToClient(CUSTOMID, viewId1, buf);
        }
        catch (Exception e)
        {
            log(NmsUtil.GetString("Exception while sending update to listclient") + e);
        }
    }
    
    /**
     * Only events carrying the update id of the page last sent are forwarded. The event object
     * itself has its module view id rewritten to "All" before it is serialized and sent to unique
     * id "0" as opcode, length and bytes.
     */
    public void sendUpdate(NmsTableModelEvent tme) {
        if(uniqueIdToUpdate != tme.getUpdateId()) {
            return;
        }
        if(tme.getViewId().equals(moduleId)) {
            tme.setViewId("All");
        }
        
        String viewId = "0";
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            byte[] data = CommonUtil.serializeObject(tme);            
            dout.writeInt(SEND_UPDATE_OBJECT);
            dout.writeInt(data.length);
            dout.write(data);
            dout.flush();
            byte buf[] = bout.toByteArray();
            bout.reset();
            bout.close();
            dout.close();
            sendDataToClient(CUSTOMID, viewId, buf);
        }
        catch (Exception e) {
            log(NmsUtil.GetString("Exception while sending update to listclient") + e);
        }        
    }
    
       
    /**
     * Each call creates a new DataFetcher, so the re-fetch runs later on the scheduler thread, not
     * on the caller's thread.
     */
    public  void sendBulkUpdate(String viewId,ViewData viewData)
    {         
        if((viewData == null) || (viewId == null))
        {
             return;
        }
        
        new DataFetcher().scheduleDataFetching(viewId,viewData);
        
    }
    
    /**
     * Keeps one view id and its ViewData, and when run, re-requests the same page through the
     * parameter overload of sendSoManyObjects.
     */
    private class DataFetcher implements Runnable {        
        
        String viewIdToUpdate  = null;
        ViewData data = null;
        
        public void scheduleDataFetching(String vid,ViewData vd) {            
            if((vd == null) || (vid == null)) {
                 return;
            }
            viewIdToUpdate = vid;
            data = vd;
            // The task is scheduled about 10 ms from now on the shared NmsUtil scheduler.
            NmsUtil.scheduler.scheduleTask(this,System.currentTimeMillis()+10);        
        }
        
        public void run() {
            String toFilter = " whatToSend ?  we ignore direction - need to change.";
            // The page is re-fetched with the stored length, start, criteria and OR/append flags.
            // The stored order-by and ascending values go in as toSearch and filterFromTextField,
            // which getViewCriteria turns back into order-by and ascending order.
            CustomSessionForwarder.this.sendSoManyObjects("0",viewIdToUpdate,toFilter, data.getViewLength(), data.getFromIndex(), data.getOrderBy(),
                                                          data.getAdditionalCriteria(),data.isPerformOR(), data.isAppendCriteria(),data.isAscendingOrder());  
        }       
    }
	
		   /**
		    * Sends a BULK_DELETE frame holding only the view id ("All" for the module view) to
		    * unique id "0".
		    */
		   public void sendBulkDeleteNotification(String ViewId, ViewData vd)
    {
        try
        {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                dout.writeInt(BULK_DELETE);
                if(ViewId.equals(moduleId))
                {
                    ViewId = "All";
                }
                dout.writeUTF(ViewId);

                dout.flush();
                byte buf[] = bout.toByteArray();
                bout.reset();
                bout.close();
                dout.close();
                sendDataToClient(CUSTOMID, "0", buf);
        }
        catch (IOException e)
        {
            System.err.println("IOException...");
            e.printStackTrace();
        }
    }
		
	/**
	 * The reply is always a SAVE_STATE frame with the view name and either "OK" or an error text;
	 * exceptions from the bean count as not saved.
	 */
	private void saveViewState(String viewName, int fromIndex, String OrderByCol, boolean asc, TableColumn[] newCols)
    {
        boolean saved = false;
        try
        {
            saved = session.saveViewState(userName,viewName, fromIndex, OrderByCol, asc, newCols);
        }
        catch(RemoteException re)
        {
            
        }
        catch(CustomViewException ce)
        {
            ce.printStackTrace();
        }

        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeInt(SAVE_STATE);
            dout.writeUTF(viewName);

            if(saved)
            {

                dout.writeUTF("OK");
            }
            else
            {
                dout.writeUTF("Exception during saving the state of the CustomView");
            }

            byte buf[] = bout.toByteArray();
            bout.reset();
            bout.close();
            dout.close();

            sendDataToClient(CUSTOMID, uniqueID, buf);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Same "key=header=width" format as getTableColumns, but the width is required: an entry such
     * as "a=A" throws NoSuchElementException, and "a=A=x" throws NumberFormatException.
     */
    private TableColumn[] getColumns(String cols) 
    {
		if (cols == null || cols.trim().length() == 0) 
        {
			return null;
		}

		StringTokenizer stoken = new StringTokenizer(cols, ";");
		int noOfToken = stoken.countTokens();
		TableColumn[] col = new TableColumn[noOfToken];

		for (int iCntr = 0; iCntr < noOfToken; iCntr++) 
        {
			String tokenString = stoken.nextToken();
			StringTokenizer st = new StringTokenizer(tokenString, "=");
			String key = st.nextToken();
			String headerStr = st.nextToken();
			int width = Integer.parseInt(st.nextToken());
			col[iCntr] = new TableColumn(headerStr, key,width);
		}
		return col;
    	}

    /**
     * Filled on first use and then kept for the life of this forwarder; later module changes are
     * not seen.
     */
    private Vector columnsOfModule = null;
    
    protected Vector getAllColumnsOfModule()
    {
        if(columnsOfModule == null)
        {            
            // Needs the handler, which READY creates; receive reaches this only after READY
            // because of its userName check.
            columnsOfModule = RelationalUtil.getAllColumnsOfModule(handler.getModuleName());                     
        }                 
        return columnsOfModule;     
    }
    
    /**
     * The frame is the opcode followed by the length-prefixed serialized column vector;
     * IOException is passed up to receive.
     */
    private void sendColumnsOfModule( Vector vc) throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();           
        DataOutputStream dout = new DataOutputStream(bout);                     
        byte outputbytes[] = NmsUtil.serializeVector(vc);
        dout.writeInt(GET_ALL_COLUMNS_OF_MODULE);
        dout.writeInt(outputbytes.length);
        dout.write(outputbytes);
                     
        dout.flush();  
		byte buf[] = bout.toByteArray();
		bout.reset();
		bout.close();
		dout.close();  
        sendDataToClient(CUSTOMID, uniqueID, buf);
    }
    
} //class
