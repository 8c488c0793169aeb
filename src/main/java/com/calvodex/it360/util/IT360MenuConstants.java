/*
 * Holds the string keys for a menu configuration. These are the request names for menu lookups,
 * the XML tag and attribute names for config, vmenu and hmenu elements, and per-product lists of
 * permitted config, vertical-menu and horizontal-menu IDs. Because it extends
 * IT360MultiServiceConstants, any class implementing it also sees those titles and product names.
 * Every member is a constant, and the interface has no behavior of its own.
 */
package com.calvodex.it360.util;

import java.util.Arrays;
import java.util.List;

public interface IT360MenuConstants extends IT360MultiServiceConstants {

	public static final String GET_VLIST = "verticalmenulist";
	public static final String GET_HLIST = "horizontalmenulist";
	public static final String GET_LINK = "getNextLink";
	public static final String GET_FLINK = "flowmenulist";
	public static final String GET_ENABLEDMENU = "enabledMenuList";
	public static final String TAG_CONFIG = "config";
	public static final String TAG_VMENU = "vmenu";
	public static final String TAG_HMENU = "hmenu";
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_LINK = "link";
	public static final String ATTR_HELP = "help_link";
	public static final String ATTR_PREID = "prev_id";
	public static final String ATTR_NEXTID = "next_id";
	public static final String ATTR_SERVICE = "service";
	/**
	 * Six config names held as a plain array, unlike the ID groups below, which are List views
	 * built with Arrays.asList.
	 */
	public static final String[] ALLOWED_CONFIGS = { "General", "AddMonitor", "Monitoring", "Alarms", "UserManagement", "Reports" };


	/**
	 * Each product has three lists (CONFIGS, VMENUS, HMENUS), and the suffix _CONSOLE, _APM, _OPM,
	 * _NFA or _SAN picks the product. Arrays.asList gives fixed-size lists, so add or remove
	 * throws UnsupportedOperationException. IDs are strings, so a check must use contains with the
	 * string form: "31" and "310" are separate entries, and the integer 31 never matches.
	 */
	public static final List<String> ALLOWED_CONFIGS_CONSOLE = Arrays.asList(new String[]{"1","5"});
	public static final List<String> ALLOWED_VMENUS_CONSOLE = Arrays.asList(new String[]{"11","19","51","52","53"});
	public static final List<String> ALLOWED_HMENUS_CONSOLE = Arrays.asList(new String[]{"111","112","191","511","521","531","532"});


	public static final List<String> ALLOWED_CONFIGS_APM = Arrays.asList(new String[]{"1","2","3","4","6"});
	public static final List<String> ALLOWED_VMENUS_APM = Arrays.asList(new String[]{"11","12","13","14","15","16","17","18","23","24","31","32","34","35","41","42","43","44","45","46","47","48","49","61","62","63","64"});
	public static final List<String> ALLOWED_HMENUS_APM = Arrays.asList(new String[]{"113","121","131","141","151","152","153","154","161","165","171","172","173","181","211","233","234","235","241","311","321","341","351","411","412","421","431","441","451","461","471","481","491","492","611","612","621","622","631","641","642"});

	public static final List<String> ALLOWED_CONFIGS_OPM = Arrays.asList(new String[]{"1","2","3","4","5","6"});
	public static final List<String> ALLOWED_VMENUS_OPM = Arrays.asList(new String[]{"16","22","23","24","25","31","32","33","35","36","42","46","48","51","61","63"});
	public static final List<String> ALLOWED_HMENUS_OPM = Arrays.asList(new String[]{"163","164","221","231","232","241","251","252","311","322","331","332","351","361","421","461","481","512","612","631"});

	public static final List<String> ALLOWED_CONFIGS_NFA = Arrays.asList(new String[]{"1","3","4","5","6"});
	public static final List<String> ALLOWED_VMENUS_NFA = Arrays.asList(new String[]{"16","37","38","39","310","311","42","51","63"});
	public static final List<String> ALLOWED_HMENUS_NFA = Arrays.asList(new String[]{"162","371","381","382","383","391","392","393","394","395","3101","3111","421","512","631"});

	public static final List<String> ALLOWED_CONFIGS_SAN = Arrays.asList(new String[]{"2","3","4","6"});
	public static final List<String> ALLOWED_VMENUS_SAN = Arrays.asList(new String[]{"24","32","41","42","46","61","63"});
	public static final List<String> ALLOWED_HMENUS_SAN = Arrays.asList(new String[]{"241","321","411","421","461","612","631","632"});

	/**
	 * Two more request names in the same family as the GET_ names at the top of the interface.
	 */
	public static final String GET_ALLOWED_CONFIG="getAllowedConfigs";
	public static final String GET_QLINKS="getQuickLinks";
	
	
}
