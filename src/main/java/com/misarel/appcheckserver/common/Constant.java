/*
 * Shared constants for paging defaults, date patterns, fixed data locations under /data/apks/,
 * class-name prefixes, dynamic-behaviour type codes and an IPv4 pattern. TOOL_PATH is resolved
 * once, when the class loads, from the classpath resource folder tools. That folder must be
 * present, because getResource returns null for a missing resource and class initialisation would
 * then fail.
 */
package com.misarel.appcheckserver.common;

public class Constant {
	/** 默认页码 */
	public static final int DEFAULT_PAGENO = 1;

	/** 默认页面大小 */
	public static final int DEFAULT_PAGESIZE = 10;

	/** 文件夹路径时间格式*/
	public static final String PATH_DATE_FORMAT = "yyyy-MM-dd";

	/** 工具路径 */
	public static String TOOL_PATH = Constant.class.getClassLoader().getResource("tools").getPath();
	
	/** hook方法路径*/
	public static final String HOOK_START_STR = "plugin.lab.galaxy.demeHookPlugin";
	
	public static final String ANDROID_CONTENT = "android";
	
	public static final String JAVA_STR = "java";
	/** andjniLib*/
	public static final String JNILIB = "com.misarel.andjni.JniLib";
	/** testHook*/
	public static final String TEST_HOOK = "com.testhook.Main";
	
	public static final String MON_CONN = "de.robv.android.mon.MonConn";
	/** android support库 */
	public static final String ANDROID_SUPPORT_LIBRARY = "android.support";


	/** cmp权限 */
	public static final int DYNAMIC_BEHAVIOR_PERMISSION = 1;

	/** cmp url*/
	public static final int DYNAMIC_BEHAVIOR_URL = 2;

	/**
	 * The dynamic-behaviour codes 1 to 4 are distinct: 1 is permission, 2 is URL, 3 is app list
	 * and 4 is IO.
	 */
	public static final int DYNAMIC_BEHAVIOR_APP_LIST = 3;

	public static final int DYNAMIC_BEHAVIOR_IO = 4;

	/** cmp权限自定义权限 */
	public static final String CUSTOM_PERMISSION = "自定义权限";

	public static final String NA_LEVE = "N/A";

    public static final String IO_STACK = "IO";

    public static final String TIME_COUNT_UNKNOW = "未知";

	public static final int MAX_LENGTH = 4000000;

    public static final String IP_REGULAR = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
            "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";


	/**
	 * 目录常量
	 */
	public static class SYSPATH {
		/** APK路径 */
		public static final String APK_PATH = "/data/apks/";

		/**
		 * MANIFEST路径
		 */
		public static final String MANIFEST_PATH = "manifest/";

		/** icon路径 */
		public static final String ICON_PATH = "/data/apks/icon/";

		/** 报告路径 */
		public static final String REPORT_PATH = "/data/apks/report/";

		public static final String WORD_PATH = "/data/apks/word/";

		public static final String ATTACK_FILE_PATH = "/data/apks/attack/";

		/**
		 * Unlike the other entries, which are directories ending in a slash, this one names a
		 * single JSON file.
		 */
		public static final String SEC_WORD_PATH = "/data/apks/SecWord.json";

	}





	/**
	 * This is a non-static inner class, but its fields are compile-time constants, so they are
	 * read as Constant.FormatType.X without any instance.
	 */
	public class FormatType {
		public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
		public static final String HH_MM_SS = "HH:mm:ss";
		public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

	}

	public class SizeUnit {
		public static final String KB = "KB";
		public static final int BEHIND_POINT_SIZE = 2;
	}

	public class ClientType {
		/** safeCheck 安全检测 */
		public static final String CHECK = "check";
		/** macd 加固 */
		public static final String AGENT = "agent";
	}

	public class ClientPackageName {
		/** agent客户端 包名 */
		public static final String AGENT_PACKAGE_NAME = "com.misarel.macd";
		/** 安全检测客户端 包名 */
		public static final String CHECK_PACKAGE_NAME = "io.virtualhook";
	}

}
