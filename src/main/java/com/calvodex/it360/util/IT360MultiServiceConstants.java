/*
 * Shared constants for multi-service admin pages: an iframe URL prefix, localized titles and
 * option labels, product name strings and two option-type names. The title and label fields are
 * filled by FormatUtil.getString when the interface is first initialized. Each one then keeps the
 * text returned at that moment for the rest of the class's life.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.util.FormatUtil;

public interface IT360MultiServiceConstants {
	/**
	 * Ends in "url=", so callers append the target address directly after it.
	 */
	public static final String IFR_URL = "/it360/jsp/admin/it360AdminIframe.jsp?url=";
	/**
	 * These are not compile-time constants. Reading any of them triggers interface initialization,
	 * which runs every FormatUtil.getString call in this interface. A failure in one of those
	 * calls surfaces as ExceptionInInitializerError.
	 */
	public static final String SCHEDULE_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.schedule.title");
	public static final String ADD_DISC_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.adddisc.title");
	public static final String BULK_CONFIG_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.bulkconfig.title");
	public static final String RESTAPI_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.restapi.title");
	public static final String ACTION_PROFILE_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.actions.title");
	public static final String MANAGE_USERS_PROFILE_TITLE = FormatUtil.getString("am.it360.admin.config.multiservice.manageusers.title");
	
	public static final String OPT_NW_DEVICES = FormatUtil.getString("am.it360.admin.config.multiservice.nwd");
	public static final String OPT_SER_N_APP = FormatUtil.getString("am.it360.admin.config.multiservice.app");
	public static final String OPT_TR_DEVICES = FormatUtil.getString("am.it360.admin.config.multiservice.nfa");
	public static final String OPT_SAN_DEVICES = FormatUtil.getString("am.it360.admin.config.multiservice.san");
	
	
	public static final String OPT_NW_MODULE = FormatUtil.getString("am.it360.admin.config.multiservice.nwdmodule");
	public static final String OPT_SER_N_APP_MODULE = FormatUtil.getString("am.it360.admin.config.multiservice.appmodule");
	public static final String OPT_TR_DEVICES_MODULE = FormatUtil.getString("am.it360.admin.config.multiservice.nfamodule");
	public static final String OPT_SAN_DEVICES_MODULE = FormatUtil.getString("am.it360.admin.config.multiservice.sanmodule");
	
	
	/**
	 * Plain literals, unlike the titles above. The compiler inlines them into callers, so reading
	 * them does not initialize the interface.
	 */
	public static final String PROD_OPMANAGER = "OpManager";
	public static final String PROD_APPMANAGER = "AppManager";
	public static final String PROD_TRAFFIC = "NetflowAnalyzer";
	public static final String PROD_SAN = "OpStor";
	
	public static final String OPT_TYPE_SELECT = "select";
	public static final String OPT_TYPE_RADIO = "radio";
	
}
