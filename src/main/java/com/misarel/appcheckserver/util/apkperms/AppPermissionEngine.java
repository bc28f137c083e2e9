/*
 * Extracts the system permissions an app requests and, on construction, loads a permission-to-API
 * table. check reads the permission strings already stored in the job's manifest info and strips
 * the "uses-permission:" label. It keeps only names in the "android.permission." namespace,
 * without that prefix. The table is read from the JSON resource into a static map that every
 * instance shares.
 */
package com.misarel.appcheckserver.util.apkperms;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.model.behavior.TypeInfo;
import com.misarel.appcheckserver.util.behavior.FileHelperUtils;
import com.misarel.appcheckserver.util.behavior.JobContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 清单文件权限解析
 */
@Component
public class AppPermissionEngine {

	private static final Logger log = LoggerFactory.getLogger(AppPermissionEngine.class);

	/**
	 * API与权限对应集合
	 */
	private static Map<String, List<String>> permissionAPI;

	/**
	 * Each construction rereads the resource and replaces the static map, so all instances see
	 * whichever table was loaded last.
	 */
	public AppPermissionEngine() {
		permissionAPI = getPermissionAPI();
	}

	/**
	 * 检测清单文件信息
	 */
	public static List<String> check(JobContext jobContext) {
		List<String> resultInfos = new ArrayList<>();
		try {
			TypeInfo defineTypeInfo = new TypeInfo(TypeInfo.Type_Info_Code);
			log.info(ArrayUtils.toString(jobContext.getManifestInfo().getUserPermissions()));
			for (String permission : jobContext.getManifestInfo().getUserPermissions()) {
				// Example: "android.permission.CAMERA" becomes "CAMERA", while a custom name such
				// as "com.example.PUSH" fails the prefix test and is dropped.
				permission = permission.replace("uses-permission:", "").trim();
				if (permission.startsWith("android.permission.")) {
					permission = permission.replace("android.permission.", "");
					defineTypeInfo.infos.add(permission);
				}
			}

			resultInfos.addAll(defineTypeInfo.getInfos());
		} catch (Exception e) {
			// Results are copied only after the loop finishes, so any exception here, such as
			// missing manifest info, leaves the returned list empty rather than partial.
			log.error("AppPermissionEngine error", e);
		}
		return resultInfos;
	}

	/**
	 * 获取权限和对应API关系Map
	 */
	private static Map<String, List<String>> getPermissionAPI() {
		Map<String, List<String>> map = new HashMap<>();
		// The resource must be a JSON array of objects, each holding a "permission" string and a
		// "code" array; when two entries share a permission, map.put keeps the later one.
		String json = FileHelperUtils.readResourceContent("/res/permissionApi.json");
		JSONArray jsonArray = JSONArray.parseArray(json);
		int size = jsonArray.size();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String permission = jsonObject.getString("permission");
			List<String> codes = new ArrayList<>();
			JSONArray items = jsonObject.getJSONArray("code");
			for (int j = 0; j < items.size(); j++) {
				codes.add(items.getString(j));
			}
			map.put(permission, codes);
		}
		return map;
	}

}
