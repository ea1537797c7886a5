package com.adventnet.appmanager.util;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for building menus. Classes implementing this also see MultiServiceConstants' fields.
 * The lists come from Arrays.asList, so they are fixed-size: add or remove throws
 * UnsupportedOperationException, but set still changes an entry for every user. In every
 * per-product list, each vmenu id starts with one of that product's config ids, and each hmenu id
 * starts with one of its vmenu ids, e.g. 3101 under 310 under 3. ALLOWED_CONFIGS holds names
 * rather than numeric ids, and as a public array its elements can be reassigned by any caller.
 */
public interface MenuConstants extends MultiServiceConstants {

	
	/*Node constants for vertical menu*/
	public static final String GET_VLIST= "verticalmenulist";
	
	/*Node constants for horizontal menu*/
	public static final String GET_HLIST= "horizontalmenulist";
	
	/*Node constants for link menu*/
	public static final String GET_LINK= "getNextLink";	
	
	/*Node constants for flow menu*/
	public static final String GET_FLINK= "flowmenulist";
	
	/*Node constants for enabled menu*/
	public static final String GET_ENABLEDMENU= "enabledMenuList";
	
	/*XML Tags*/	
	public static final String TAG_CONFIG = "config";
	/**
	 * Element names whose ids the ALLOWED_VMENUS_* and ALLOWED_HMENUS_* lists filter.
	 */
	public static final String TAG_VMENU = "vmenu";
	public static final String TAG_HMENU = "hmenu";
	
	/*XML Attributes*/
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_LINK = "link";
	public static final String ATTR_HELP = "help_link";
	/**
	 * prev_id and next_id carry ids of other menu entries, which GET_LINK navigation follows.
	 */
	public static final String ATTR_PREID = "prev_id";
	public static final String ATTR_NEXTID = "next_id";
	public static final String ATTR_SERVICE = "service";
	
	/*Allowed configurations in AppManager*/
	public static final String[] ALLOWED_CONFIGS = new String[] {"General","AddMonitor","Monitoring","Alarms","UserManagement","Reports"};
	
	
	/*Allowed configurations in Console*/
	public static final List<String> ALLOWED_CONFIGS_CONSOLE= Arrays.asList(new String[] {"1","5"});
	
	/*Allowed Vmenu ids in Console*/
	public static final List<String> ALLOWED_VMENUS_CONSOLE= Arrays.asList(new String[] {"11","19","51","52","53"});
	
	/*Allowed Hmenu ids in Console*/
	public static final List<String> ALLOWED_HMENUS_CONSOLE= Arrays.asList(new String[] {"111","112","191","511","521","531","532"});
	
	/*Allowed configurations in APM*/
	public static final List<String> ALLOWED_CONFIGS_APM = Arrays.asList(new String[] {"1","2","3","4","5","6"});
	
	/*Allowed Vmenu ids in APM*/
	public static final List<String> ALLOWED_VMENUS_APM= Arrays.asList(new String[] {"11","12","13","14","15","16","21","22","23","24","25","26","27","28","31","32","33","34","35","36","37","41",
		                                                                    "42","43","44","51","52","53","54","55","61","62","63"});
	
	/*Allowed Hmenu ids in APM*/
	public static final List<String> ALLOWED_HMENUS_APM= Arrays.asList(new String[] {"111","121","122","131","133","134","141","151","161","211","221","231","241","251","261","262","271","281","282",
		                                                                                             "311","312","313","321","331","341","351","361","371","411","421","431","441","511","521","531",
		                                                                                             "541","551","611","621","631"});
	
	/*Allowed configurations in NFA*/
	public static final List<String> ALLOWED_CONFIGS_NFA = Arrays.asList(new String[] {"1","3","4","5","6"});
	
	/*Allowed Vmenu ids in NFA*/
	public static final List<String> ALLOWED_VMENUS_NFA= Arrays.asList(new String[] {"16","37","38","39","310","311","42","51","63"});
	
	/*Allowed Hmenu ids in NFA*/
	public static final List<String> ALLOWED_HMENUS_NFA= Arrays.asList(new String[] {"162","371","381","382","383","391","392","393",
		                                                                             "394", "395", "3101","3111","421","512","631"});

	/*Allowed configurations in OPM*/
	public static final List<String> ALLOWED_CONFIGS_OPM = Arrays.asList(new String[] {"1"});
	
	/*Allowed Vmenu ids in OPM*/
	public static final List<String> ALLOWED_VMENUS_OPM= Arrays.asList(new String[] {"11","12","13","16"});
	
	/*Allowed Hmenu ids in OPM*/
	public static final List<String> ALLOWED_HMENUS_OPM= Arrays.asList(new String[] {"112","123","124","132","135","162"});

	/*Allowed configurations in OPM Central*/
	public static final List<String> ALLOWED_CONFIGS_OPM_CENTRAL = Arrays.asList(new String[] {"1"});
	
	/*Allowed Vmenu ids in OPM Central*/
	public static final List<String> ALLOWED_VMENUS_OPM_CENTRAL= Arrays.asList(new String[] {"11","12","13","16"});

	/*Allowed Hmenu ids in OPM Central*/
	public static final List<String> ALLOWED_HMENUS_OPM_CENTRAL= Arrays.asList(new String[] {"123","124","162"});
	
	/*Allowed configurations in SAN*/
	public static final List<String> ALLOWED_CONFIGS_SAN = Arrays.asList(new String[] {"1"});
	
	/*Allowed Vmenu ids in SAN*/
	public static final List<String> ALLOWED_VMENUS_SAN= Arrays.asList(new String[] {"13"});
	
	/*Allowed Hmenu ids in SAN*/
	public static final List<String> ALLOWED_HMENUS_SAN= Arrays.asList(new String[] {"136"});

	/**
	 * Node names like the GET_* ones above, kept beside them.
	 */
	public static final String GET_ALLOWED_CONFIG = "getAllowedConfigs";
	public static final String GET_QLINKS = "getQuickLinks";
   
}
