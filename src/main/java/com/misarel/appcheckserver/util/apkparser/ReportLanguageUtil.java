/*
 * Serves report text in several language variants from classpath properties files, looked up by an
 * integer language code. A static initializer fills the code-to-file map, then loads one
 * Properties per code into a second map. getProperty reloads if either map is empty and then reads
 * by code.
 */
package com.misarel.appcheckserver.util.apkparser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报告多语言工具类
 * 
 */
public class ReportLanguageUtil {

	private static final Logger logger = LoggerFactory.getLogger(ReportLanguageUtil.class);
	
	/**
	 * These codes are the keys of both maps. STANDARD_CN_CODE shares the zh_cn.properties file with
	 * ZH_CN_CODE.
	 */
	public static final Integer ZH_CN_CODE = 0;
	public static final Integer TW_CN_CODE = 1;
	public static final Integer EN_US_CODE = 2;
	public static final Integer GH_CODE = 3;
	public static final Integer GH_EN_CODE = 4;
	public static final Integer KO_CODE = 5;
	public static final Integer KO_EN_CODE = 6;
	public static final Integer STANDARD_CN_CODE = 7;
	
	/**
	 * 多语言映射关系
	 */
	public static Map<Integer, String> languageMapping = new HashMap<Integer, String>();
	
	/**
	 * 多语言文件
	 */
	public static Map<Integer, Properties> languageProperties = new HashMap<Integer, Properties>();
	
	static {
		// Order matters: loadLanguageProps iterates languageMapping, so with an empty mapping it
		// would load nothing.
		initLanguageMapping();
		loadLanguageProps();
	}
	
	private static void initLanguageMapping() {
		languageMapping.put(ZH_CN_CODE, "zh_cn.properties");
		languageMapping.put(TW_CN_CODE, "tw_cn.properties");
		languageMapping.put(EN_US_CODE, "en_us.properties");
		languageMapping.put(GH_CODE, "gh_cn.properties");
		languageMapping.put(GH_EN_CODE, "gh_en.properties");
		languageMapping.put(KO_CODE, "ko.properties");
		languageMapping.put(KO_EN_CODE, "ko_en.properties");
		languageMapping.put(STANDARD_CN_CODE, "zh_cn.properties");
	}
	
	private static synchronized void loadLanguageProps() {
		try {
			for (Integer key : languageMapping.keySet()) {
				Properties properties = new Properties();
				// A missing file gives a null stream and the load throws; the single outer catch
				// then ends the loop, so codes not yet reached in HashMap iteration order stay
				// without Properties.
				try (InputStream is = ReportLanguageUtil.class.getClassLoader().getResourceAsStream("reportslanguage/"+languageMapping.get(key))) {
					properties.load(is);
				}
				languageProperties.put(key, properties);
			}
		} catch (Exception e) {
			logger.error("load language props failed", e);
		}
	}
	
	/**
	 * 获取指定key的值
	 * @param key 
	 * @param defaultValue 默认值
	 * @param languageCode 语言代码
	 * @return
	 */
	public static String getProperty(String key, String defaultValue, Integer languageCode){
		if (languageMapping == null || languageMapping.size() <= 0) {
			initLanguageMapping();
		}
		if (languageProperties == null || languageProperties.size() <= 0) {
			loadLanguageProps();
		}
		// A code with no loaded Properties, including any code outside 0 to 7, gives null here and
		// the next call throws NullPointerException; a missing key returns defaultValue.
		Properties properties = languageProperties.get(languageCode);
		return properties.getProperty(key,defaultValue);
	}
	
	public static String getProperty(String key, Integer languageCode) {
		if (languageMapping == null || languageMapping.size() <= 0) {
			initLanguageMapping();
		}
		if (languageProperties == null || languageProperties.size() <= 0) {
			loadLanguageProps();
		}
		Properties properties = languageProperties.get(languageCode);
		// Unlike the three-argument form, a missing key yields null.
		return properties.getProperty(key);
	}
}
