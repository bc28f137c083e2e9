/*
 * Builds the data map for a FreeMarker Word template from a report record and the app's title
 * info, then hands the map to TakeTableUtils.wordCreate to write the document. createWordFile
 * fills the base fields first (base64 images, escaped app metadata, check time), then reads the
 * report's comma-separated type and adds the permission lists and pie charts, the URL entries, or
 * both. Every helper writes into the same caller-supplied map under fixed keys the template reads,
 * and the list keys are set only when their input list is non-empty. Most text passes through
 * escapeXml before it goes into the map.
 */
package com.misarel.appcheckserver.util.exportreport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.ReportDataController;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.SdkAndCount;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.UsePermission;
import com.misarel.appcheckserver.util.ImageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance state; all methods are static and share only the logger and the chart image
 * files written through ImageResult.
 */
public class WordHandler {

	private static final Logger log = LoggerFactory.getLogger(WordHandler.class);

	/**
	 * 生成word文件
	 * 
	 * @param reportData
	 * @param appTitleInfo
	 * @param filePath
	 * @param wordFileName
	 * @param wordFtlName
	 * @param wordDataMap
	 * @param useUrl
	 * @param useSenPermission
	 * @param useNoApplys
	 * @param useApplys
	 * @param senUsePermission
	 * @return void
	 */
	public static void createWordFile(ReportData reportData, AppTitleInfo appTitleInfo, String filePath, String wordFileName, String wordFtlName, Map<String, Object> wordDataMap, List<UrlFront> useUrl, List<PermissionFront> useSenPermission, List<UsePermission> useNoApplys, List<UsePermission> useApplys, List<UsePermission> senUsePermission) throws IOException, TemplateException {
		initWordData(reportData, appTitleInfo, wordDataMap);
		// The type is split on commas without trimming, so each entry must equal a StaticConstant
		// report type exactly; a space after a comma leaves that entry unmatched. When both types
		// are listed, both sections are added to the same map.
		String[] strings = reportData.getType().split(",");
		List<String> types = Arrays.asList(strings);
		if (types.contains(StaticConstant.REPORT_TYPE_PERMISSION)) {
			// 生成权限动态数据
			getWordPermissionTypeData(reportData, wordDataMap, useSenPermission, useNoApplys, useApplys, senUsePermission);
		}
		if (types.contains(StaticConstant.REPORT_TYPE_URL)) {
			// 生成URL动态数据
			getWordUrlTypeData(wordDataMap, useUrl);
		}
		// The output path is the directory and file name joined with "/", and the map is complete
		// before this call, since both branches above only add to it.
		TakeTableUtils.wordCreate(wordDataMap, filePath + "/" + wordFileName, wordFtlName);
	}

	/**
	 * Escapes text for the XML of the Word template. '&' is replaced first so the '&' in the later
	 * "&lt;" and "&gt;" is not escaped again: "a<b&c" becomes "a&lt;b&amp;c". A null argument
	 * throws NullPointerException.
	 */
	public static String escapeXml(String str) {
		// Replacement runs only when one of the three StaticConstant signs occurs; otherwise the
		// input is returned unchanged. The replaceAll patterns hold no regex metacharacters, so
		// each one matches its literal character.
		if (str.contains(StaticConstant.LESS_THAN_SIGN) || str.contains(StaticConstant.GREATER_THAN_SIGN) || str.contains(StaticConstant.WITH_SYMBOL)) {
			str = str.replaceAll("&", "&amp;");
			str = str.replaceAll("<", "&lt;");
			str = str.replaceAll(">", "&gt;");
		}
		return str;
	}

	/**
	 * 初始化数据
	 * 
	 * @param reportData
	 * @param appTitleInfo
	 * @param wordDataMap
	 * @return void
	 */
	private static void initWordData(ReportData reportData, AppTitleInfo appTitleInfo, Map<String, Object> wordDataMap) {
		// 将背景图片转换成base64编码，写入到wordDataMap中
		String bg = ReportDataController.class.getResource("/imagePath/").getPath() + "bg.png";
		// Each image path is the path of the classpath folder "/imagePath/" with a file name
		// appended, and the image goes into the map encoded by ImageUtil.imgEncode.
		wordDataMap.put("BG", ImageUtil.imgEncode(bg));
		String logo = ReportDataController.class.getResource("/imagePath/").getPath() + "logo.png";
		wordDataMap.put("LOGO", ImageUtil.imgEncode(logo));
		// SGIN_PNG is filled from the same logo.png file as LOGO; the key keeps its spelling
		// because the template reads it by that name.
		String signPng = ReportDataController.class.getResource("/imagePath/").getPath() + "logo.png";
		wordDataMap.put("SGIN_PNG", ImageUtil.imgEncode(signPng));
		// escapeXml throws on null, so every field escaped here must be non-null for the document
		// to be built.
		wordDataMap.put("REPORT_NAME", escapeXml(reportData.getReportName()));
		wordDataMap.put("APK_NAME", escapeXml(appTitleInfo.getAppName()));
		wordDataMap.put("APK_FILE_NAME", escapeXml(appTitleInfo.getApkName()));
		wordDataMap.put("PACKAGE_NAME", escapeXml(appTitleInfo.getPackageName()));
		wordDataMap.put("APP_SIZE", escapeXml(appTitleInfo.getAppSize()));
		wordDataMap.put("VERSION", escapeXml(appTitleInfo.getAppVersion()));
		wordDataMap.put("MD5_VALUE", escapeXml(appTitleInfo.getAppMd5()));
		wordDataMap.put("SIGN", escapeXml(appTitleInfo.getSignInfo()));
		// The SDK values are joined with a label and not escaped; a null value gives text such as
		// "targetSDKVersion:null".
		wordDataMap.put("TARGET_SDK_VERSION", "targetSDKVersion:" + appTitleInfo.getTargetSdk());
		wordDataMap.put("MIN_SDK_VERSION", "MinSDKVersion:" + appTitleInfo.getMinSdk());
		wordDataMap.put("PACKER_STATUS", escapeXml(appTitleInfo.getPackerStatus()));
		// PACKER_NAME is put only when non-blank; otherwise the map keeps whatever the caller put
		// under that key, or none.
		if (StringUtils.isNotBlank(appTitleInfo.getPackerName())) {
			wordDataMap.put("PACKER_NAME", escapeXml(appTitleInfo.getPackerName()));
		}
		wordDataMap.put("CHECK_ENVIRONMENT", escapeXml(appTitleInfo.getCheckEnvironment()));
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and must
		// not be shared.
		DateFormat df = new SimpleDateFormat(Constant.FormatType.YYYY_MM_DD_HH_MM_SS);
		wordDataMap.put("APK_CHECK_TIME", df.format(reportData.getCreateTime()));
	}

	/**
	 * 生成URL检测动态数据
	 * 
	 * @param wordDataMap
	 * @param useUrl
	 * @return void
	 */
	private static void getWordUrlTypeData(Map<String, Object> wordDataMap, List<UrlFront> useUrl) {
		// The URL flag is set even when the list is empty; signalList is only added when at least
		// one URL result exists.
		wordDataMap.put("urltype", "yes");
		// URL检测结果不为空
		if (useUrl.size() != 0) {
			List<Map<String, Object>> urlList = new ArrayList<>();
			for (UrlFront u : useUrl) {
				// Position holds a JSON array text; only the exact string "[]" is skipped, so "[
				// ]" still makes an entry, with an empty pAndI list.
				if (!"[]".equals(u.getPosition())) {
					Map<String, Object> urlMap = new HashMap<>();
					urlMap.put("domain", escapeXml(u.getBehavior()));
					List<Map<String, Object>> pAndI = new ArrayList<>();
					JSONArray pAndIArray = JSON.parseArray(u.getPosition());
					for (Object o : pAndIArray) {
						Map<String, Object> pAndIMap = new HashMap<>();
						// Each array element must be a JSON object, or the cast throws
						// ClassCastException.
						JSONObject data = (JSONObject) o;
						boolean isExistPosition = data.containsKey("position");
						// Elements without a position key are dropped. An element that has a
						// position but no ip throws NullPointerException on the toString call
						// below.
						if (!isExistPosition) {
							continue;
						}
						pAndIMap.put("position", escapeXml(data.get("position").toString()));
						pAndIMap.put("ip", escapeXml(data.get("ip").toString()));
						pAndI.add(pAndIMap);
					}
					urlMap.put("pAndI", pAndI);
					// The count is stored as given, without escaping.
					urlMap.put("count", u.getCount());
					urlList.add(urlMap);
				}
			}
			wordDataMap.put("signalList", urlList);
		}
	}

	/**
	 * 生成动态数据
	 * 
	 * @param reportData
	 * @param wordDataMap
	 * @param useSenPermission
	 * @param useNoApplys
	 * @param useApplys
	 * @param senUsePermission
	 * @return void
	 */
	private static void getWordPermissionTypeData(ReportData reportData, Map<String, Object> wordDataMap, List<PermissionFront> useSenPermission, List<UsePermission> useNoApplys, List<UsePermission> useApplys, List<UsePermission> senUsePermission) {
		wordDataMap.put("apptype", "yes");
		// Any exception in the chart or list steps is logged and thrown on, so no document is
		// generated without its charts or lists.
		try {
			// 生成图片数据
			createPieImage(reportData, wordDataMap);
			// Each list is built only when its input is non-empty, so the template gets no key for
			// an empty list. A null list throws NullPointerException, which the catch below wraps.
			if (useSenPermission.size() != 0) {
				// 生成敏感行为动态数据
				getWordPermissionList(wordDataMap, useSenPermission);
			}
			if (senUsePermission.size() != 0) {
				// 动态生成被申请过的敏感行为列表
				getWordSenPermissionList(wordDataMap, senUsePermission);
			}
			if (useNoApplys.size() != 0) {
				// 动态生成仅被使用过的非申请敏感行为列表
				getWordUseNoApplyList(wordDataMap, useNoApplys);
			}
			if (useApplys.size() != 0) {
				// 动态生成使用过的高风险行为列表
				getWordUseApplyList(wordDataMap, useApplys);
			}

		} catch (Exception e) {
			// Only the exception message is logged; the wrapped cause keeps the stack trace.
			log.error(e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 动态生成使用过的高风险行为列表
	 * 
	 * @param wordDataMap
	 * @param useApplys
	 * @return void
	 */
	private static void getWordUseApplyList(Map<String, Object> wordDataMap, List<UsePermission> useApplys) {
		List<Map<String, Object>> useList = new ArrayList<>();
		for (UsePermission u : useApplys) {

			Map<String, Object> useMap = new HashMap<>(16);
			useMap.put("value", escapeXml(u.getBehavior()));
			useMap.put("mean", escapeXml(u.getChinese()));
			useMap.put("hLevel", escapeXml(u.getLeve()));
			// Stays null when the body text is blank, and the null is put into the map as is.
			List<SdkAndCount> behaviorBody = null;
			if (StringUtils.isNotBlank(u.getBehaviorBody())) {
				// 将json转化为list
				Gson gson = new Gson();
				// Gson parses the body as a JSON array of SdkAndCount objects; the list is freshly
				// built, so the edits below do not change the UsePermission itself.
				behaviorBody = gson.fromJson(u.getBehaviorBody(), new TypeToken<List<SdkAndCount>>() {
				}.getType());
			}
			if (behaviorBody != null) {
				for (SdkAndCount ss : behaviorBody) {
					// Blank SDK names become null, so the template sees no value rather than an
					// empty or whitespace one.
					if (StringUtils.isBlank(ss.getSdkName())) {
						ss.setSdkName(null);
					}
					// Only ">" and "<" are escaped here, not "&": "a<b>" becomes "a&lt;b&gt;". A
					// null sdkPackages throws NullPointerException.
					ss.setSdkPackages(ss.getSdkPackages().replaceAll(">", "&gt;"));
					ss.setSdkPackages(ss.getSdkPackages().replaceAll("<", "&lt;"));
				}
			}
			useMap.put("behaviorBody", behaviorBody);
			useList.add(useMap);
		}
		// useList, senPList and sensitiveList are built by the same steps; they differ in their
		// map key and, for sensitiveList, in the level field.
		wordDataMap.put("useList", useList);
	}

	/**
	 * 动态生成仅被使用过非申请使用的敏感行为列表
	 * 
	 * @param wordDataMap
	 * @param useNoApplys
	 * @return void
	 */
	private static void getWordUseNoApplyList(Map<String, Object> wordDataMap, List<UsePermission> useNoApplys) {
		List<Map<String, Object>> sensitiveList = new ArrayList<>();
		for (UsePermission u : useNoApplys) {
			Map<String, Object> sensitiveMap = new HashMap<>();
			sensitiveMap.put("value", escapeXml(u.getBehavior()));
			sensitiveMap.put("mean", escapeXml(u.getChinese()));
			sensitiveMap.put("hLevel", escapeXml(u.getLeve()));
			List<SdkAndCount> behaviorBody = null;
			if (StringUtils.isNotBlank(u.getBehaviorBody())) {
				// 将json转化为list
				Gson gson = new Gson();
				behaviorBody = gson.fromJson(u.getBehaviorBody(), new TypeToken<List<SdkAndCount>>() {
				}.getType());
			}
			if (behaviorBody != null) {
				for (SdkAndCount ss : behaviorBody) {
					if (StringUtils.isBlank(ss.getSdkName())) {
						ss.setSdkName(null);
					}
					ss.setSdkPackages(ss.getSdkPackages().replaceAll(">", "&gt;"));
					ss.setSdkPackages(ss.getSdkPackages().replaceAll("<", "&lt;"));
				}
			}
			sensitiveMap.put("behaviorBody", behaviorBody);
			sensitiveList.add(sensitiveMap);
		}
		// Stored under senPList, with the same entry layout as useList.
		wordDataMap.put("senPList", sensitiveList);
	}

	/**
	 * 动态生成被申请且实际使用的敏感行为列表
	 * 
	 * @param wordDataMap
	 * @param senUsePermission
	 * @return void
	 */
	private static void getWordSenPermissionList(Map<String, Object> wordDataMap, List<UsePermission> senUsePermission) {

		List<Map<String, Object>> sensitiveList = new ArrayList<>();
		for (UsePermission u : senUsePermission) {
			Map<String, Object> sensitiveMap = new HashMap<>();
			sensitiveMap.put("value", escapeXml(u.getBehavior()));
			sensitiveMap.put("mean", escapeXml(u.getChinese()));
			// Unlike the other lists, the level is stored under "leve" and not escaped.
			sensitiveMap.put("leve", u.getLeve());
			List<SdkAndCount> behaviorBody = null;
			if (StringUtils.isNotBlank(u.getBehaviorBody())) {
				// 将json转化为list
				Gson gson = new Gson();
				behaviorBody = gson.fromJson(u.getBehaviorBody(), new TypeToken<List<SdkAndCount>>() {
				}.getType());
			}
			if (behaviorBody != null) {
				for (SdkAndCount ss : behaviorBody) {
					if (StringUtils.isBlank(ss.getSdkName())) {
						ss.setSdkName(null);
					}
					ss.setSdkPackages(ss.getSdkPackages().replaceAll(">", "&gt;"));
					ss.setSdkPackages(ss.getSdkPackages().replaceAll("<", "&lt;"));
				}
			}
			sensitiveMap.put("behaviorBody", behaviorBody);
			sensitiveList.add(sensitiveMap);
		}
		// Stored under sensitiveList, which the template reads separately from senPList.
		wordDataMap.put("sensitiveList", sensitiveList);
	}

	/**
	 * 动态生成申请过敏感行为列表
	 * 
	 * @param wordDataMap
	 * @param useSenPermission
	 * @return void
	 */
	private static void getWordPermissionList(Map<String, Object> wordDataMap, List<PermissionFront> useSenPermission) {
		List<Map<String, Object>> authorityList = new ArrayList<>();
		for (PermissionFront p : useSenPermission) {
			Map<String, Object> authorityMap = new HashMap<>();
			authorityMap.put("value", escapeXml(p.getBehavior()));
			authorityMap.put("mean", escapeXml(p.getChinese()));
			authorityMap.put("hLevel", escapeXml(p.getLeve()));
			// Each entry also records the isUse value, escaped like the other fields.
			authorityMap.put("isUse", escapeXml(p.getIsUse()));
			authorityList.add(authorityMap);
		}
		wordDataMap.put("authorityList", authorityList);
	}

	/**
	 * 生成图片数据
	 * 
	 * @param reportData
	 * @param wordDataMap
	 * @return void
	 */
	private static synchronized void createPieImage(ReportData reportData, Map<String, Object> wordDataMap) {
		// 生成申请、使用权限分布饼图
		String[] imageTypes = { StaticConstant.PIE_TYPE_APPLY, StaticConstant.PIE_TYPE_USE };
		// The two chart types are always drawn in order, apply first; each branch passes that
		// chart's total and sensitive counts.
		for (String type : imageTypes) {
			if (StaticConstant.PIE_TYPE_APPLY.equals(type)) {
				new ImageResult().createPieImage(type, reportData.getApplyPermission(), reportData.getApplyPermissionSen());
			}
			if (StaticConstant.PIE_TYPE_USE.equals(type)) {
				new ImageResult().createPieImage(type, reportData.getUsePermission(), reportData.getUsePermissionSen());
			}

		}
		// Both images are encoded only after both chart calls above have returned. The charts are
		// drawn to the same files for every report, so one report at a time draws and reads them.
		String applyImagePath = WordHandler.class.getResource("/imagePath/").getPath() + "applyPie.png";
		String useImagePath = WordHandler.class.getResource("/imagePath/").getPath() + "usePie.png";
		// 将数据写入到WordDataMap
		wordDataMap.put("BASE2", ImageUtil.imgEncode(useImagePath));
		wordDataMap.put("BASE1", ImageUtil.imgEncode(applyImagePath));

	}

}
