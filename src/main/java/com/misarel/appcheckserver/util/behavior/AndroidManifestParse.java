/*
 * Fills an AndroidManifestInfo for an APK in one of two ways. The first runs aapt: "dump badging"
 * gives the package, launcher and SDK levels, and "dump permissions" gives the permission list.
 * The second, startParse, reads an apktool-decoded AndroidManifest.xml with dom4j. It first loads
 * apktool.yml from the same directory so that its SDK and version values take precedence. Manifest
 * attributes then fill only fields that are still blank or zero. Components are collected through
 * getComponentInfo and getComponentInfoByElement, and the launcher is chosen from them last,
 * because that choice depends on the collected lists.
 */
package com.misarel.appcheckserver.util.behavior;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.behavior.AndroidManifestInfo;
import com.misarel.appcheckserver.model.behavior.AndroidManifestInfo.ActionInfo;
import com.misarel.appcheckserver.model.behavior.AndroidManifestInfo.ComponentInfo;
import com.misarel.appcheckserver.util.apkparser.OSDetection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 功能说明: 解析APK AndroidManifest.xml文件为 AndroidManifest对象
 * </pre>
 */
public class AndroidManifestParse {

	private static final Logger log = LoggerFactory.getLogger(AndroidManifestParse.class);

	/**
	 * 程序启动Activity相关属性
	 */
	private static final String LAUNCHER = "android.intent.category.LAUNCHER";
	private static final String CATEGORY_INFO = "android.intent.category.INFO";
	private static final String ACTION_MAIN = "android.intent.action.MAIN";
	private static final String PROVIDER = "provider";

	/**
	 * Nothing is set when the command reports failure; on success each field is cut out of the raw
	 * badging text by getValueByKey.
	 */
	public static void getManifestInfoByAapt(String apkPath, AndroidManifestInfo androidManifestInfo) {
		CommandLine cmdLine = new CommandLine(CommonUtils.TOOLPATH.AaptPath);
		cmdLine.addArgument("dump");// 添加参数，注意空格处理
		cmdLine.addArgument("badging");// 添加参数，注意空格处理
		cmdLine.addArgument(apkPath, false);// 添加参数，注意空格处理
		CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(cmdLine);
		if (cmdResult.status) {
			String info = cmdResult.msg;
			androidManifestInfo.packageName = getValueByKey("package: name='", info);
			androidManifestInfo.launcher = getValueByKey("launchable-activity: name='", info);
			try {
				// A missing key yields "" and parseInt throws; the error is caught and logged.
				// Because targetSDK is parsed first, a bad target leaves both levels unchanged,
				// while a bad min leaves only targetSDK set.
				androidManifestInfo.targetSDK = Integer.parseInt(getValueByKey("targetSdkVersion:'", info));
				androidManifestInfo.minSDK = Integer.parseInt(getValueByKey("sdkVersion:'", info));
			} catch (Exception e) {
				log.error("getManifestInfoByAapt error", e);
			}

		}
	}

	/**
	 * 获取uses-permission
	 */
	public static void getPermissionsByAapt(AndroidManifestInfo androidManifestInfo, String apkPath) {

		// The list is replaced on every call, so permissions from an earlier call are discarded.
		androidManifestInfo.userPermissions = new ArrayList<>();

		String aaptPath = "";

		try {
			// For an unknown OS getAaptBinaryFile returns null, and the resulting exception routes
			// to the Linux 64-bit resource path below, as does a failed setExecutable.
			aaptPath = getAaptBinaryFile().getAbsolutePath();
		} catch (Exception e) {
			log.error("\u83b7\u53d6aapt\u8def\u5f84\u9519\u8bef", e);
			aaptPath = CommonUtils.getResourcePath("/tools/linux/64/aapt");
		}

		CommandLine cmdLine = new CommandLine(aaptPath);
		cmdLine.addArgument("dump");// 添加参数，注意空格处理
		cmdLine.addArgument("permissions");
		cmdLine.addArgument(apkPath, false);// 添加参数，注意空格处理
		log.info("cmd:" + cmdLine);
		CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(cmdLine, true);
		log.info("msg:" + cmdResult.msg);
		if (StringUtils.isNotBlank(cmdResult.msg)) {
			// Each line is trimmed before matching, which also strips a trailing carriage return
			// from Windows-style output.
			String[] lines = cmdResult.msg.split("\n");
			for (String line : lines) {
				line = line.trim();
				// 解析权限
				if (line.startsWith("uses-permission:")) {
					// Example: "uses-permission: name='android.permission.CAMERA'" becomes
					// "android.permission.CAMERA"; the substring ends before the closing quote, so
					// attributes after the name, such as maxSdkVersion='18', are dropped.
					line = line.replace("uses-permission:", "").trim();
					line = line.replace("name='", "");
					androidManifestInfo.userPermissions.add(line.substring(0, line.indexOf('\'')));
				}
				// Declared permissions go into the same list. For example, "permission:
				// com.example.MY_PERM" adds "com.example.MY_PERM". A line already rewritten by the
				// branch above no longer starts with this prefix, so it is not added twice.
				if (line.startsWith("permission:")) {
					androidManifestInfo.userPermissions.add(line.replace("permission:", "").trim());
				}
			}
		}
	}

	/**
	 * Picks the aapt binary under Constant.TOOL_PATH by OS and word size. It returns null for an
	 * unrecognised OS and throws when the file cannot be marked executable; File.setExecutable
	 * also returns false when the file does not exist.
	 */
	private static File getAaptBinaryFile() throws Exception {

		File aaptBinary;

		if (OSDetection.isMacOSX()) {
			if (OSDetection.is64Bit()) {
				aaptBinary = new File(Constant.TOOL_PATH + "/macosx/64/aapt");
			} else {
				aaptBinary = new File(Constant.TOOL_PATH + "/macosx/32/aapt");
			}
		} else if (OSDetection.isUnix()) {
			if (OSDetection.is64Bit()) {
				aaptBinary = new File(Constant.TOOL_PATH + "/linux/64/aapt");
			} else {
				aaptBinary = new File(Constant.TOOL_PATH + "/linux/32/aapt");
			}
		} else if (OSDetection.isWindows()) {
			aaptBinary = new File(Constant.TOOL_PATH + "\\windows\\aapt.exe");
		} else {
			log.warn("Unknown Operating System: " + OSDetection.returnOS());
			return null;
		}

		if (aaptBinary.setExecutable(true)) {
			return aaptBinary;
		} else {
			log.info("Can't set aapt binary as executable " + aaptBinary.getAbsolutePath());
			throw new Exception("Can't set aapt binary as executable");
		}

	}

	/**
	 * Returns the text after the first occurrence of key, up to the next single quote, with
	 * newlines removed. For example, key "package: name='" in "package: name='com.a.b'
	 * versionCode='3'" gives "com.a.b". A missing key gives "", and no closing quote returns the
	 * whole remainder.
	 */
	public static String getValueByKey(String key, String info) {
		if (info.contains(key)) {
			info = info.substring(info.indexOf(key) + key.length());
			if (info.contains("'")) {
				return info.substring(0, info.indexOf("'")).replace("\n", "");
			} else {
				return info;
			}
		}
		return "";
	}

	/**
	 * 根据路径 解析 AndroidManifest.xml <BR>
	 * 
	 * @param xmlPath - xml路径(apk解压后的对应的AndroidManifest.xml)
	 */
	public static AndroidManifestInfo startParse(String xmlPath) throws Exception {
		// Returns null instead of throwing when the file is absent, so callers must check the
		// result.
		File file = new File(xmlPath);
		if (!file.exists()) {
			log.error("startParse file not exists:" + xmlPath);
			return null;
		}
		AndroidManifestInfo androidManifestInfo = new AndroidManifestInfo();
		// Backslashes are normalised so lastIndexOf(File.separator) finds the directory;
		// apktool.yml is expected beside the manifest.
		xmlPath = xmlPath.replace("\\", File.separator);
		String apkToolYmlPath = xmlPath.substring(0, xmlPath.lastIndexOf(File.separator) + 1) + "apktool.yml";
		// 处理apktool.yml
		getApkToolYml(apkToolYmlPath, androidManifestInfo);

		SAXReader saxReader = new SAXReader();
		// 禁止加载外部实体和外部DTD
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = saxReader.read(file);
		Element rootElement = document.getRootElement();
		/*
		 * 获取manifest application标签对应的源代码
		 */
		String xmlInfo = rootElement.asXML().toString();
		// Takes the text from the first "application" up to the next ">", which is the opening tag
		// without its angle brackets. For example, "<application android:name=\".App\">" gives
		// "application android:name=\".App\"". If the text has no "application" at all,
		// substring(-1) throws.
		androidManifestInfo.applicationInfo = xmlInfo.substring(xmlInfo.indexOf("application"));
		androidManifestInfo.applicationInfo = androidManifestInfo.applicationInfo.substring(0,
				androidManifestInfo.applicationInfo.indexOf(">"));

		androidManifestInfo.packageName = rootElement.attributeValue("package");
		String versionCode = rootElement.attributeValue("versionCode");
		String versionName = rootElement.attributeValue("versionName");
		String sharedUserId = rootElement.attributeValue("sharedUserId");
		// apktool.yml版本信息优先
		if (StringUtils.isBlank(androidManifestInfo.sharedUserId)) {
			androidManifestInfo.sharedUserId = sharedUserId;
		}
		if (StringUtils.isBlank(androidManifestInfo.versionCode)) {
			androidManifestInfo.versionCode = versionCode;
		}
		if (StringUtils.isBlank(androidManifestInfo.versionName)) {
			androidManifestInfo.versionName = versionName;
		}

		// 解析uses-sdk获取SDK信息
		Element useSdkElement = rootElement.element("uses-sdk");
		if (useSdkElement != null) {// 可能为空
			String minSdk = useSdkElement.attributeValue("minSdkVersion");
			String targetSdk = useSdkElement.attributeValue("targetSdkVersion");
			String nameInfo = useSdkElement.attributeValue("name");// 暂时不知道为什么会有name属性
			// apktool.yml信息优先
			if (minSdk != null && androidManifestInfo.minSDK == 0) {
				log.debug(">>>>>>>>>>>\u83b7\u53d6useSdkElement\u7684minSdk" + minSdk);
				androidManifestInfo.minSDK = Integer.parseInt(minSdk);
			}
			if (targetSdk != null && androidManifestInfo.targetSDK == 0) {
				log.debug(">>>>>>>>>>>\u83b7\u53d6useSdkElement\u7684targetSDK" + targetSdk);
				androidManifestInfo.targetSDK = Integer.parseInt(targetSdk);
			}
			// Both checks test minSdk, so a numeric name with no minSdkVersion overwrites both
			// minSDK and targetSDK, including values from apktool.yml. A non-numeric name throws
			// out of startParse.
			if (StringUtils.isNotBlank(nameInfo)) {
				if (StringUtils.isBlank(minSdk)) {
					androidManifestInfo.minSDK = Integer.parseInt(nameInfo);
				}
				if (StringUtils.isBlank(minSdk)) {
					androidManifestInfo.targetSDK = Integer.parseInt(nameInfo);
				}
			}
		}

		// 解析application标签
		Element applicationElement = rootElement.element("application");
		String allowBackup = applicationElement.attributeValue("allowBackup");
		String debuggable = applicationElement.attributeValue("debuggable");

		if (allowBackup != null) {
			androidManifestInfo.allowBackup = Boolean.parseBoolean(allowBackup);
		}
		if (debuggable != null) {
			androidManifestInfo.debuggable = Boolean.parseBoolean(debuggable);
		}

		androidManifestInfo.applicationName = applicationElement.attributeValue("name");// 获取application name

		// These calls come after packageName and minSDK are final, because relative names are
		// resolved against the package and the provider export default uses minSDK. The activities
		// list also receives the activity-alias entries, typed "activity".
		androidManifestInfo.activitys = getComponentInfo(applicationElement, "activity", androidManifestInfo);
		androidManifestInfo.services = getComponentInfo(applicationElement, "service", androidManifestInfo);
		androidManifestInfo.receivers = getComponentInfo(applicationElement, "receiver", androidManifestInfo);
		androidManifestInfo.providers = getComponentInfo(applicationElement, "provider", androidManifestInfo);
		androidManifestInfo.activityAlias = getComponentInfo(applicationElement, "activity-alias", androidManifestInfo);

		androidManifestInfo.metaData = getMetaData(applicationElement);

		// 获取程序启动Activity
		androidManifestInfo.launcher = getLauncher(androidManifestInfo);

		return androidManifestInfo;
	}

	/**
	 * Tries four passes in order and returns the first match. Pass one takes any activity, aliases
	 * included, whose categories contain LAUNCHER or INFO. Pass two takes an alias with a MAIN
	 * action and one of those categories. Pass three takes any activity with MAIN, and pass four
	 * any alias with MAIN. If none match it returns "". Categories and actions are merged across
	 * all of a component's intent-filters.
	 */
	private static String getLauncher(AndroidManifestInfo androidManifestInfo) {
		for (ComponentInfo componentInfo : androidManifestInfo.activitys) {
			if (componentInfo.categorys.contains(LAUNCHER) || componentInfo.categorys.contains(CATEGORY_INFO)) {
				return componentInfo.name;
			}
		}

		for (ComponentInfo componentInfo : androidManifestInfo.activityAlias) {
			for (ActionInfo actionInfo : componentInfo.actions) {
				if (actionInfo.name.equals(ACTION_MAIN)
						&& ((componentInfo.categorys.contains(CATEGORY_INFO) || componentInfo.categorys.contains(LAUNCHER)))) {
					return componentInfo.name;
				}
			}
		}

		for (ComponentInfo componentInfo : androidManifestInfo.activitys) {
			for (ActionInfo actionInfo : componentInfo.actions) {
				if (actionInfo.name.equals(ACTION_MAIN)) {
					return componentInfo.name;
				}
			}
		}

		for (ComponentInfo componentInfo : androidManifestInfo.activityAlias) {
			for (ActionInfo actionInfo : componentInfo.actions) {
				if (actionInfo.name.equals(ACTION_MAIN)) {
					return componentInfo.name;
				}
			}
		}
		return "";
	}

	/**
	 * 解析apktool.yml<br>
	 * 
	 */

	@SuppressWarnings("unchecked")
	private static void getApkToolYml(String path, AndroidManifestInfo androidManifestInfo) {
		// A missing file leaves the info untouched, and a read error leaves content empty, so the
		// loop does nothing. FileUtils.readFileToString(File) decodes with the platform default
		// charset.
		File apkToolYml = new File(path);
		if (!apkToolYml.exists()) {
			return;
		}
		String content = "";
		try {
			content = FileUtils.readFileToString(apkToolYml);
		} catch (IOException e) {
			log.error("getApkToolYml error", e);
		}
		for (String line : content.split("\n")) {
			// 去首位空格
			line = line.trim();
			// Quotes are removed and keys are matched by prefix after trimming, so indented keys
			// are found too. For example, "  targetSdkVersion: '30'" becomes 30. A non-numeric SDK
			// value throws NumberFormatException to the caller.
			line = line.replace("'", "");
			if (line.startsWith("minSdkVersion:")) {
				androidManifestInfo.minSDK = Integer.parseInt(line.replace("minSdkVersion:", "").trim());
				log.debug(">>>>>>>>>\u89e3\u6790apktool.yml\u7684sdk" + androidManifestInfo.minSDK);
			} else if (line.startsWith("targetSdkVersion:")) {
				androidManifestInfo.targetSDK = Integer.parseInt(line.replace("targetSdkVersion:", "").trim());
				log.debug(">>>>>>>>>\u89e3\u6790apktool.yml\u7684sdk" + androidManifestInfo.targetSDK);
			} else if (line.startsWith("versionCode:")) {
				androidManifestInfo.versionCode = line.replace("versionCode:", "").trim();
			} else if (line.startsWith("versionName:")) {
				androidManifestInfo.versionName = line.replace("versionName:", "").trim();
			}
		}

	}

	/**
	 * 信息获取 activity categories <BR>
	 * name <BR>
	 * action <BR>
	 * 
	 * @param applicationElement - application节点对应DOM
	 */
	@SuppressWarnings("unchecked")
	private static List<ComponentInfo> getComponentInfo(Element applicationElement, String componentName, AndroidManifestInfo manifestInfo) {
		// packageName must already be set, or relative names such as ".Main" get a null prefix.
		String packageName = manifestInfo.packageName;
		List<ComponentInfo> componentInfos = new ArrayList<>();
		// Only direct children of the application element are examined.
		List<Element> elements = applicationElement.elements(componentName);
		for (Element element : elements) {
			ComponentInfo componentInfo = getComponentInfoByElement(element, componentName, packageName, manifestInfo.minSDK);
			if (componentInfo == null) {
				continue;
			}
			componentInfos.add(componentInfo);
		}
		// 单独处理activity-alias
		if ("activity".equalsIgnoreCase(componentName)) {
			List<Element> aliaElements = applicationElement.elements("activity-alias");
			for (Element aliaElement : aliaElements) {
				ComponentInfo componentInfo = getComponentInfoByElement(aliaElement, componentName, packageName, manifestInfo.minSDK);
				if (componentInfo == null) {
					continue;
				}
				componentInfos.add(componentInfo);
			}
		}
		return componentInfos;
	}

	@SuppressWarnings("unchecked")
	private static ComponentInfo getComponentInfoByElement(Element element, String componentName, String packageName, int minSDK) {
		ComponentInfo componentInfo = new ComponentInfo();
		componentInfo.name = element.attributeValue("name");
		// Names without any dot, such as "Main", are skipped. ".Main" contains a dot and is
		// expanded below, so with package "com.a" it becomes "com.a.Main".
		if (!componentInfo.name.contains("."))
			return null;
		componentInfo.type = componentName;
		componentInfo.permission = element.attributeValue("permission");
		// The stored snippet is the element's XML with the android namespace declaration removed.
		componentInfo.code = element.asXML().replace(" xmlns:android=\"http://schemas.android.com/apk/res/android\"", "");
		if (componentInfo.name.startsWith(".")) {
			componentInfo.name = packageName + componentInfo.name;
		}
		componentInfo.actions = new ArrayList<>();
		componentInfo.categorys = new ArrayList<>();
		componentInfo.datas = new ArrayList<>();
		componentInfo.intentFilterPriorities = new ArrayList<>();
		// Only non-blank priorities are kept, so the priority list can be shorter than the number
		// of filters.
		List<Element> filterElements = element.elements("intent-filter");
		for (Element filterEle : filterElements) {
			String priority = filterEle.attributeValue("priority");
			if (StringUtils.isNotBlank(priority))
				componentInfo.intentFilterPriorities.add(priority);
			componentInfo.actions.addAll(getActionFilterType(filterEle, "action"));
			componentInfo.categorys.addAll(getFilterType(filterEle, "category"));
			componentInfo.datas.addAll(getFilterData(filterEle));
		}
		// Export is decided in this order. A non-blank permission forces false, even when
		// exported="true". Otherwise an explicit exported value decides. A provider with no
		// exported value is exported only when minSDK is 1 to 16, so 0 or 17 and up give false.
		// Any other component is exported when it has at least one action, so a receiver with an
		// action filter and no exported attribute gives true.
		String export = element.attributeValue("exported");
		String permission = element.attributeValue("permission");
		if (StringUtils.isNotBlank(permission)) {
			componentInfo.export = false;
		} else if (StringUtils.isNotBlank(export)) {
			componentInfo.export = Boolean.parseBoolean(export);
		} else if (PROVIDER.equals(componentName)) {
			if (minSDK <= 0) {
				componentInfo.export = false;
			} else if (minSDK <= 16) {
				componentInfo.export = true;
			} else {
				componentInfo.export = false;
			}
		} else if (componentInfo.actions != null && componentInfo.actions.size() > 0) {
			componentInfo.export = true;
		} else {
			componentInfo.export = false;
		}
		return componentInfo;
	}

	@SuppressWarnings("unchecked")
	private static List<String> getFilterType(Element intentFilterElement, String type) {
		// Each child's name attribute is collected; a child without one contributes a null entry.
		List<String> data = new ArrayList<>();
		List<Element> elements = intentFilterElement.elements(type);
		// 分析category的数据部分
		for (Element element : elements) {
			data.add(element.attributeValue("name"));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private static List<ActionInfo> getActionFilterType(Element intentFilterElement, String type) {
		List<ActionInfo> data = new ArrayList<>();
		List<Element> elements = intentFilterElement.elements(type);
		// 分析action的数据部分
		for (Element element : elements) {
			// Each action name is wrapped in an ActionInfo; getLauncher later compares these names
			// against ACTION_MAIN.
			data.add(new ActionInfo(element.attributeValue("name")));
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> getFilterData(Element intentFilterElement) {

		List<Map<String, String>> data = new ArrayList<>();
		List<Element> elements = intentFilterElement.elements("data");
		// 分析data的数据部分
		for (Element element : elements) {
			// Keys are attribute local names. For example, <data android:scheme="https"
			// android:host="x"/> gives {scheme=https, host=x}. Elements with no attributes are
			// skipped.
			Map<String, String> map = new HashMap<>();
			List<Attribute> attributes = element.attributes();
			for (Attribute attribute : attributes) {
				map.put(attribute.getName(), attribute.getValue());
			}
			if (!map.isEmpty()) {
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * 获取Metadata信息
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> getMetaData(Element applicationElement) {
		// Entries that use android:resource instead of value store null, and a repeated name keeps
		// its last value.
		Map<String, String> map = new HashMap<>();
		List<Element> elements = applicationElement.elements("meta-data");
		for (Element element : elements) {
			map.put(element.attributeValue("name"), element.attributeValue("value"));
		}
		return map;
	}

}
