/*
 * Wraps the alert session bean from AlertFE behind a lazily built singleton. Fetching a page
 * builds a ViewCriteria, asks the session (cast to CustomSessionBean) for the data, then rewrites
 * each row's severity, previous severity and timestamps into display form. Other methods read a
 * view's column headers or display name, list the alert table's column keys, and replace a view's
 * columns while keeping its criteria and panel settings. The static session and handle are shared
 * by all callers, and getInstance rebuilds the handle while the session is still null so a failed
 * lookup is retried on the next call.
 */
package com.adventnet.nms.webclient.fault.alarm;

import com.adventnet.nms.fe.alert.AlertFE;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.CustomViewProperties;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.common.ViewData;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.webclient.common.StatusIconConfigurationPopulator;
import com.adventnet.nms.webclient.common.WebClientUtil;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AlarmViewUtil{
	
	/**
	 * Stays null when AlertFE reports the module as not initialized. getInstance keeps retrying
	 * while it is null.
	 */
	private static AlertSessionBean alertSession = null;
	private static AlarmViewUtil handle = null;
	
	private AlarmViewUtil(){
		if(alertSession == null) {
			try{
				alertSession =  AlertFE.getAlertSession();
			}catch(ModuleNotInitializedException ex){
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingalertsessio"), ex);
			}
		}
	}

	/**
	 * A new instance is built whenever either static is null. Once both are set, the same handle
	 * is returned every time.
	 */
	public static AlarmViewUtil getInstance(){
		if(handle == null || alertSession == null){
			handle = new AlarmViewUtil();
		}
		return handle;
	}

    public ViewData fetchAlertViewData(String viewId, String viewLength, String fromIndex, String orderByColumn, String isAscending, String userName, Properties whereClause) throws CustomViewException {

        // Defaults performOR to false, so the supplied criteria are not set to OR mode.
        return fetchAlertViewData(viewId, viewLength, fromIndex, orderByColumn, isAscending, userName, whereClause, false);
    }
		
    public ViewData fetchAlertViewData(String viewId, String viewLength, String fromIndex, String orderByColumn, String isAscending, String userName, Properties whereClause, boolean performOR) throws CustomViewException {
        // Both strings go through Integer.parseInt, so a non-numeric length or start index throws
        // NumberFormatException to the caller.
        ViewData vData = getData( viewId, Integer.parseInt(viewLength), Integer.parseInt(fromIndex), orderByColumn, isAscending, userName, whereClause, performOR );
        Vector v = null;
        if(vData != null) {
            v = vData.getData();
        }
        // The rows are rewritten in place, so the returned ViewData already holds display-ready
        // values.
        if(v != null) {
            customizeViewProperties(userName, v);
        }
        return vData;
	}

    /**
     * Each element is treated as a Properties row. An exception in one row is logged and the loop
     * moves on, which can leave that row partly converted.
     */
    private void customizeViewProperties(String userName, Vector vData) {
        for(int i = 0 ; i < vData.size() ; i++) {
            try {
                Properties p = (Properties)vData.elementAt(i);
                // The icon must be looked up from the raw severity before the next line overwrites
                // "severity" with its string form.
                p.setProperty("imgsrc", getStatusImage(p.getProperty("severity")));
                p.setProperty("severity", WebClientUtil.getStringStatus(p.getProperty("severity")));
                String psev = p.getProperty("previousSeverity");
                if(psev != null) {
                    // A previous severity of "-1" is shown as "-" for both text and icon. Any
                    // other value is converted like the current severity.
                    if(psev.equals("-1")) {
                        p.setProperty("previousSeverity", "-");
                        p.setProperty("preimgsrc", "-");
                    }
                    else {
                        p.setProperty("previousSeverity", WebClientUtil.getStringStatus(psev));
                        p.setProperty("preimgsrc", getStatusImage(psev));
                    }
                }
                String crTime = p.getProperty("createTime");
                if(crTime != null) {
                    // The stored value must parse as a long. The date is then formatted using the
                    // settings for this user.
                    p.setProperty("createTime", WebClientUtil.formatDate(userName, Long.parseLong(crTime)));
                }
                String mTime = p.getProperty("modTime");
                if(mTime != null) {
                    p.setProperty("modTime", WebClientUtil.formatDate(userName, Long.parseLong(mTime)));
                }
            }
            catch(Exception e) {
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.propertycustomization"), e);
            }
        }
    }

    /**
     * Returns null when the remote call fails, and also when viewId is not among the user's views,
     * because the null lookup fails inside the try block. Either failure is logged.
     */
    public TableColumn[] getHeaderList(String viewId, String userName){
		TableColumn[] headerList = null;
		try{
			Hashtable propsAndViewIdsHash = ((CustomSessionBean)alertSession).getAllViewIDsAndProps(userName);
			CustomViewProperties cvProps = (CustomViewProperties)propsAndViewIdsHash.get(viewId);
			headerList = cvProps.getTableColumns();
		}catch(Exception e){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingheaderlist"), e);
		}
		return headerList;
	}

    /**
     * A RemoteException is logged and swallowed, giving a null result. A CustomViewException is
     * logged and rethrown so AlarmViewAction can build its message page.
     */
    private ViewData getData( String viewId, int viewLength, int fromIndex, String orderByColumn, String isAscending, String userName, Properties whereClause, boolean performOR ) throws CustomViewException {
		ViewData vdata = null;
		ViewCriteria vcriteria = null;
		try {
			vcriteria = getViewCriteria( userName, viewId, viewLength, fromIndex, orderByColumn, isAscending, whereClause, performOR );
			vdata = ((CustomSessionBean)alertSession).getData(vcriteria);
		}
		catch(RemoteException e) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingdata"), e);
		}
        catch(CustomViewException e) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.gettingdata"), e);
            throw e;
        }
		return vdata;
	}
	
    protected ViewCriteria getViewCriteria( String userName, String viewId, int viewLength, int fromIndex, String orderByColumn, String isAscending, Properties whereClause, boolean performOR ) {
		ViewCriteria vcriteria;
		vcriteria = new ViewCriteria(userName, viewId);		
		vcriteria.setViewLength(viewLength);
		vcriteria.setFromIndex(fromIndex);
        vcriteria.setOrderbyColumn(orderByColumn);
		vcriteria.setCriteria(whereClause);
        // new Boolean(String) is true only for "true" ignoring case, so a null or any other text
        // sorts descending.
        vcriteria.setAscendingOrder(new Boolean(isAscending));
        vcriteria.setAdjustFromIndex(true);
        vcriteria.setPerformOR(performOR);
		return vcriteria;
	}

    /**
     * Maps each column name of the "AlertDB" module to itself, then drops ownerName, stage and
     * mapName. A null column vector yields just an empty Properties.
     */
    public Properties getAllPropertyKeys() {
        Properties propkeys = new Properties();
        Vector keyVec = RelationalUtil.getAllColumnsOfModule("AlertDB");
        if(keyVec != null) {
            for (int i = 0, len = keyVec.size(); i < len; i++) {
                propkeys.setProperty((String)keyVec.elementAt(i), (String)keyVec.elementAt(i));
            }
        }
        propkeys.remove("ownerName");
        propkeys.remove("stage");
        propkeys.remove("mapName");        
        return propkeys;
    }

    /**
     * Returns null for a null severity instead of asking the icon configuration.
     */
    private String getStatusImage(String severity) {
        String imgsrc = null;
        if(severity != null) {
            imgsrc = StatusIconConfigurationPopulator.getInstance().getStatusImage(severity);
        }
        return imgsrc;
    }

    /**
     * Builds one TableColumn per requested name, each titled from the resource key
     * "webclient.fault.alarm." plus the name and given the fixed value 50. The view's existing
     * criteria and panel properties are re-sent unchanged, so only the columns are replaced. Any
     * exception is logged and the method returns false.
     */
    public boolean modifyCV(String userName, String[] columns, String viewId) {
        int len = columns.length;
        int count = 0;
        TableColumn[] cols  = new TableColumn[len];
        for(int i = 0 ; i < len ; i++) {
            String columnName = columns[i];
            String displayName = NmsUtil.GetString(new StringBuffer("webclient.fault.alarm.").append(columnName).toString());
            TableColumn col = new TableColumn(columnName, displayName, 50); 
            cols[count++] = col;
        }
        boolean modified = false;
        try {
            CustomViewProperties vproperties = ((CustomSessionBean)alertSession).getViewProperties(userName, viewId);
            Properties critProps = vproperties.getCriteriaProperties();
            Properties panelProps = vproperties.getPanelProperties();
            modified = ((CustomSessionBean)alertSession).modifyCustomView( userName, viewId, cols, panelProps, critProps);
        }
        catch(Exception e) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("webclient.fault.alarmlist.exception.modifyingcv"), e);
        }
        return modified;
    }

    /**
     * Returns the view's name, or "" when the view properties cannot be read. Both caught
     * exceptions are logged, so the declared CustomViewException does not escape from the body
     * shown here.
     */
    public String getDisplayName(String userName, String viewId) throws CustomViewException {
        String displayName = "";
        try {
            CustomViewProperties vprops = ((CustomSessionBean)alertSession).getViewProperties(userName, viewId);
            displayName = vprops.getViewName();
        }
       catch ( RemoteException RComp ) {
               NmsLogMgr.EVENTERR.fail("Exception In AlarmViewUtil while getting view properties: ", RComp );
       }
       catch(CustomViewException cvex) {
            NmsLogMgr.EVENTERR.fail("Exception In AlarmViewUtil while getting view properties: ", cvex );
	   }
        return displayName;
   }
}
