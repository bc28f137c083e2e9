/*
 * Lists and looks up check-report records and ingests an uploaded zip of scan results into
 * reports, app header info, static permissions and dynamic behaviors. Queries go straight to the
 * DAOs, with getAll building a filtered, sorted, paged SQL query. An upload enters at
 * staticScanning, which unzips, parses the files and checks the uploader. clearUpUploadData then
 * resolves app header info, builds the CheckData, filters and orders the dynamic behaviors, tags
 * each with an SDK package and saves everything. One UploadAllInfo object carries the state
 * through every step, and each step returns it to the next.
 */
package com.misarel.appcheckserver.service.checkdata.impl;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.dao.AppInfoDao;
import com.misarel.appcheckserver.dao.CheckDataDao;
import com.misarel.appcheckserver.dao.DynamicBehaviorDao;
import com.misarel.appcheckserver.dao.HookDictionaryDao;
import com.misarel.appcheckserver.dao.OtherSdkDao;
import com.misarel.appcheckserver.dao.StaticPermissionDao;
import com.misarel.appcheckserver.exception.ApkException;
import com.misarel.appcheckserver.exception.UserException;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.HookDictionary;
import com.misarel.appcheckserver.model.api.UploadAllInfo;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.appcheckserver.service.othersdk.AdOtherSdkService;
import com.misarel.appcheckserver.util.ClearZipFileUtils;
import com.misarel.appcheckserver.util.FieldConversion;
import com.misarel.appcheckserver.util.ImageUtil;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.PageUtil;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.appcheckserver.util.TextToImage;
import com.misarel.appcheckserver.util.UserUtils;
import com.misarel.appcheckserver.util.ZipUtils;
import com.misarel.appcheckserver.util.apkperms.AppPermissionEngine;
import com.misarel.appcheckserver.util.behavior.JobContext;
import com.misarel.appcheckserver.util.wordmatch.WordMatchModel;
import com.misarel.appcheckserver.util.wordmatch.WordMatchRun;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.service.UserService;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CheckDataServiceImpl extends BaseService<CheckData> implements CheckDataService {

	private static final Logger log = LoggerFactory.getLogger(CheckDataServiceImpl.class);

	@Autowired
	private CheckDataDao checkDataDao;
	@Autowired
	private StaticPermissionDao staticPermissionDao;
	@Autowired
	private DynamicBehaviorDao dynamicBehaviorDao;
	@Autowired
	private HookDictionaryDao hookDictionaryDao;
	@Autowired
	private AdOtherSdkService adOtherSdkService;
	@Autowired
	private AppInfoDao appInfoDao;

	@Autowired
	private UserService userService;

	@Value("${apk.save.path}")
	private String apkSavePath;

	@Autowired
	private OtherSdkDao otherSdkDao;

	@Autowired
	private WordMatchRun wordMatchRun;

	/**
	 * 
	 * 功能描述: 列表展示检测报告
	 * @param: [uDataPermissionType, customerId, key, pageInfo, sort, order]
	 * @return: com.misarel.platform.web.controller.result.PageResult<com.misarel.appcheckserver.model.CheckData>
	 */
	@Override
	public PageResult<CheckData> getAll(Integer uDataPermissionType, Long customerId, String key, PageInfo pageInfo,
			String sort, String order) {
		// Rows flagged deleted are excluded and results default to newest test_time first; a
		// caller sort is allowed only when both sort and order are given, with the column mapped
		// through FieldConversion.getCheck and the direction forced to desc or asc.
		String sql = "select * from t_check_data where del_flag=0";
		String sortSql = " order by test_time desc";
		if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(order)) {
			sortSql = " order by " + FieldConversion.getCheck(sort) + " " + ("desc".equalsIgnoreCase(order.trim()) ? "desc" : "asc");
		}
		Object[] object = new Object[0];

		List<Object> list = new ArrayList<>();
		// The key is bound twice as a %key% LIKE parameter, so a row matches on either recode_tag
		// or test_person.
		if (StringUtils.isNotBlank(key)) {
			sql += " and (recode_tag like ?";
			list.add("%" + key + "%");
			sql += " or test_person like ?)";
			list.add("%" + key + "%");
		}
		if (StringUtils.isNotBlank(customerId + "")) {
			sql += " and customer_id = ?";
			list.add(customerId);
		}
		// With no filters, the empty array from above is passed so the DAO still receives a
		// non-null parameter array.
		if (list.size() > 0) {
			object = list.toArray();
		}
		return checkDataDao.pageBySqlJdbc(sql, object, pageInfo, sortSql, CheckData.class);
	}

	/**
	 *
	 * 功能描述: 修改检测报告
	 *
	 * @param: [checkData]
	 * @return: void
	 */
	@Override
	public void update(CheckData checkData) {
		checkDataDao.save(checkData);
	}

	/**
	 * 根据ID查询检测报告
	 * @param id
	 * @return
	 */
	@Override
	public CheckData findById(Long id) {
		// The report is enriched with two counts of its dynamic behaviors, one for the permission
		// type and one for the URL type.
		CheckData one = checkDataDao.getOne(id);
		int behaviorCount = dynamicBehaviorDao.countByTypeAndCheckDataId(Constant.DYNAMIC_BEHAVIOR_PERMISSION, id);
		int urlCount = dynamicBehaviorDao.countByTypeAndCheckDataId(Constant.DYNAMIC_BEHAVIOR_URL, id);
		one.setBehaviorCount(behaviorCount);
		one.setUrlCount(urlCount);
		return one;
	}

	/**
	 * 根据ID集合查询多个检测报告对象
	 * @param checkDataIds
	 * @return
	 */
	@Override
	public List<CheckData> findByID(String checkDataIds) {
		List<Long> idList = new ArrayList<Long>();
		// Ids come as a comma-separated string; an empty or non-numeric piece in the middle, as in
		// "1,,2", makes Long.parseLong throw NumberFormatException, while trailing commas are
		// dropped by split.
		for (String checkDataId : checkDataIds.split(",")) {
			idList.add(Long.parseLong(checkDataId));
		}
		return checkDataDao.findByCheckDataIds(idList);
	}

	@Override
	public List<CheckData> findByTesttime(String startTime, String endTime, String reportId, Long customerId) {
		// The DAO query is picked by which time bounds are non-null: both, end only, start only,
		// or neither, which falls back to the report id alone.
		if (startTime != null && endTime != null) {
			return checkDataDao.findByTesttime(startTime, endTime, reportId, customerId);
		} else if (startTime == null && endTime != null) {
			return checkDataDao.findByEndtime(endTime, reportId, customerId);
		} else if (startTime != null) {
			return checkDataDao.findByStarttime(startTime, reportId, customerId);
		} else {
			return checkDataDao.findByReportId(reportId, customerId);
		}
	}

	@Override
	public List<CheckData> findByReportId(String reportId, Long customerId) {
		return checkDataDao.findByReportId(reportId, customerId);
	}

	@Override
	public CheckData groupByReportId(String reportId) {
		return checkDataDao.groupByReportId(reportId);
	}

	@Override
	public List<CheckData> findByReportIdAndCustomerId(String reportId, Long id) {
		return checkDataDao.findByReportIdAndCustomerId(reportId,id);
	}

	/**
	 * 查询所有
	 * @param customerId
	 * @return
	 */
	@Override
	public List<Map<String,String>> groupByCustomerId(Long customerId) {
		List<CheckData> result = checkDataDao.findByCustomerIdAndDelFlagDesc(customerId,StaticConstant.NOT_DELETE);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		//使用map做分组，一个apk名称对应多个版本号
		Map<String,Set<String>> map = new LinkedHashMap<String, Set<String>>(16);
		for (CheckData cd : result) {
			Set<String> apkVersion = map.get(cd.getApkName());
			if (StringUtils.isNotBlank(cd.getApkName()) && StringUtils.isNotBlank(cd.getApkVersion())) {
				if (apkVersion == null) {
					apkVersion = new HashSet<>();
					apkVersion.add(cd.getApkVersion());
				} else {
					apkVersion.add(cd.getApkVersion());
				}
				map.put(cd.getApkName(),apkVersion);
			}
		}
		//遍历map组装信息返回给页面
		for(Map.Entry<String,Set<String>> entry : map.entrySet()){
			Map<String, String> temp = new HashMap<String, String>(16);
			temp.put("apkName",entry.getKey());
			// Set.toString gives text like "[1.0, 2.0]"; removing spaces and then cutting the
			// first and last characters leaves "1.0,2.0". Version order follows the HashSet and is
			// not sorted.
			temp.put("apkVersion",entry.getValue().toString().replaceAll(" ", "")
					.substring(1,entry.getValue().toString().replaceAll(" ", "").length()-1));
			temp.put("customId",customerId.toString());
			list.add(temp);
		}
		return list;
	}

	@Override
	public List<CheckData> findByOnlyId(String onlyUuid,Long customerId){
		return checkDataDao.findByOnlyUuidAndCustomerId(onlyUuid,customerId);
	}

	@Override
	public PageReturnModel<PageResult<CheckData>> getCheckDataPageModel(String key, Integer pageno, Integer pagesize, String sort,
			String order, User currentUser, PageReturnModel<PageResult<CheckData>> pageReturnModel) {
		StringBuilder params = new StringBuilder();
		// The trimmed key is both echoed into the paging parameter string as "&key=..." and used
		// for the query itself.
		if (StringUtils.isNotEmpty(key)){
			key = key.trim();
			params.append("&key="+ key);
		}
		PageResult<CheckData> result = getAll(currentUser.getUDataPermissionType(),currentUser.getCustomerId(),
				key, PageUtil.getInitPageInfo(pageno, pagesize), sort, order);
		pageReturnModel.setParams(params.toString());
		pageReturnModel.setResult(result);
		return pageReturnModel;
	}

	@Override
	public void save(CheckData checkData) {
		checkDataDao.save(checkData);
	}

	@Override
	public void staticScanning(File zipFile, String comparePath) throws Exception {
		UploadAllInfo uploadAllInfo = new UploadAllInfo();
		uploadAllInfo.setApkSavePath(apkSavePath);
		// The zip is extracted into comparePath, and only its top-level entries are checked for
		// emptiness.
		ZipUtils.unZip(zipFile.getAbsolutePath(),comparePath);
		File tmpFile = new File(comparePath);
		File[] files = tmpFile.listFiles();
		// An empty unzip directory is rejected with ZipException; an unknown or invalid uploading
		// user is rejected with UserException.
		if (ArrayUtils.isNotEmpty(files)) {
			// The parsed summary CSV supplies the uploader's username, which must resolve to an
			// existing, valid user before anything is saved.
			uploadAllInfo = ClearZipFileUtils.clearUpZipFile(files,uploadAllInfo);
			//获取上传用户信息
			User byUsername = userService.findByUsername(uploadAllInfo.getSummaryCsvBean().getUserName());
			boolean isRight = UserUtils.userIsHaveAndIsValid(byUsername);
			if (isRight){
				clearUpUploadData(uploadAllInfo,tmpFile,byUsername);
			}else{
				throw new UserException("上传用户不存在或已被禁用,username："+ uploadAllInfo.getSummaryCsvBean().getUserName());
			}
		} else {
			throw new ZipException("上传的zip文件内容为空");
		}
	}

	/**
	 * The steps share one UploadAllInfo and run in this order; the temp directory is deleted only
	 * after saving returns, so an exception in any earlier step leaves it on disk.
	 */
	private void clearUpUploadData(UploadAllInfo uploadAllInfo, File tmpFile, User byUsername) throws ApkException {
		//App头信息
		uploadAllInfo = clearUpAppTitleInfo(uploadAllInfo,byUsername);
		//检测报告头信息
		uploadAllInfo.setCheckData(new CheckData(byUsername,uploadAllInfo));
		//动态行为,URL,第三方
		uploadAllInfo = packagingDynamicBehavior(uploadAllInfo);
		saveUploadData(uploadAllInfo);
		StaticScanningUtil.deleteDirectory(tmpFile);
	}

	/**
	 * When the upload carries APK info, the header is looked up by the Base64 of app name plus
	 * version and the customer. A miss builds a new header, manifest image and static permissions,
	 * while a hit only refreshes its md5 and path. Without APK info the lookup is by file md5
	 * alone. A missing header on either path throws ApkException.
	 */
	private UploadAllInfo clearUpAppTitleInfo(UploadAllInfo uploadAllInfo, User byUsername) throws ApkException {
		JobContext jobContext;
		if (uploadAllInfo.getApkInfo() != null) {
			jobContext = StaticScanningUtil.getJobContext(uploadAllInfo.getApkInfo(),uploadAllInfo.getNewApkPath());
			uploadAllInfo.setAppTitleInfo(appInfoDao
					.findByReportIdAndCustomerId(MyFileUtils.getBase64(uploadAllInfo.getAppNameAppendAppVersion()),
							byUsername.getCustomerId()));
				//若无AppInfo信息需保存整个App的头信息
			if (uploadAllInfo.getAppTitleInfo() == null) {
				uploadAllInfo.setAppTitleInfo(new AppTitleInfo(uploadAllInfo, byUsername, jobContext));
				uploadAllInfo = getOtherSdkAndXmlPictureAndStaticPermission(jobContext,uploadAllInfo,byUsername);
			} else {
				uploadAllInfo.getAppTitleInfo().setOnlyFileMd5(uploadAllInfo.getSummaryCsvBean().getMd5());
				uploadAllInfo.getAppTitleInfo().setPath(uploadAllInfo.getNewApkPath());
			}
		} else {
			uploadAllInfo.setAppTitleInfo(appInfoDao
					.findByOnlyFileMd5AndCustomerId(uploadAllInfo.getSummaryCsvBean().getMd5(),
							byUsername.getCustomerId()));
		}
		if (uploadAllInfo.getAppTitleInfo() == null) {
			throw new ApkException("获取app头信息为空,onlyFileMd5:" + uploadAllInfo.getSummaryCsvBean().getMd5() +",customerId:"+ byUsername.getCustomerId());
		}
		return uploadAllInfo;
	}

	/**
	 * 动态行为动态解析,筛选hook数据
	 * @param uploadAllInfo
	 * @return
	 */
	private UploadAllInfo packagingDynamicBehavior(UploadAllInfo uploadAllInfo) {
		// Hook filtering runs before the ascending timestamp sort, and the sort must precede
		// dynamicBehaviorSdkPackaging because intervals are measured from element 0.
		uploadAllInfo.packageDynamicBehaviors();
		uploadAllInfo = getRealBehavior(uploadAllInfo);
		uploadAllInfo.getDynamicBehaviors().sort(Comparator.comparingLong(DynamicBehavior::getTimestamp));
		//修正动态行为时间间隔,获取第三方SDK、CN第三方SDK名称
		uploadAllInfo = dynamicBehaviorSdkPackaging(uploadAllInfo);
		return uploadAllInfo;
	}

	private UploadAllInfo getRealBehavior(UploadAllInfo uploadAllInfo) {
		//移除hook行为的集合
		List<DynamicBehavior> removeDynamicBehaviors = new ArrayList<>();
		// Behaviors to drop are collected first and removed after the loop, since removing inside
		// forEach would break the iteration; only permission-type behaviors whose method is a hook
		// method are checked at all.
		uploadAllInfo.getDynamicBehaviors().forEach(dynamicBehavior -> clearUpHookData(removeDynamicBehaviors,dynamicBehavior));
		uploadAllInfo.getDynamicBehaviors().removeAll(removeDynamicBehaviors);
		return uploadAllInfo;
	}

	private void clearUpHookData(List<DynamicBehavior> removeDynamicBehaviors, DynamicBehavior dynamicBehavior) {
		if ((dynamicBehavior.getType() == Constant.DYNAMIC_BEHAVIOR_PERMISSION) &&
				(StaticConstant.AppHookMethodName.isHookMethod(dynamicBehavior.getMethodName()))) {
			compareWithHookDictionary(dynamicBehavior,dynamicBehavior.getMethodName(),removeDynamicBehaviors);
		}
	}

	/**
	 * 动态行为动作时间差重置；获取第三方SDK包名
	 * @param uploadAllInfo
	 * @return
	 */
	private UploadAllInfo dynamicBehaviorSdkPackaging(UploadAllInfo uploadAllInfo) {
		for (int i = 0; i < uploadAllInfo.getDynamicBehaviors().size(); i++) {
			//应用信息，第一个动态行为已定义
			DynamicBehavior dynamicBehavior = uploadAllInfo.getDynamicBehaviors().get(i);
			// timeOrder is the behavior's position after sorting, starting at 0.
			dynamicBehavior.setTimeOrder(Long.parseLong(i + ""));
			/**
			 * 动作时间计算
			 */
			if (i == 0) {
				dynamicBehavior.setTimeInterval("0");
			} else {
				// The interval is the gap from the first behavior divided by 1000, e.g. timestamps
				// 1000 and 3500 give 2500 / 1000.0 = 2.5, stored as "2.5".
				double d = Math.round(
							dynamicBehavior.getTimestamp() -
								(uploadAllInfo.getDynamicBehaviors().get(0).getTimestamp())) / 1000.0;
					String timeDifference = d + "";
					dynamicBehavior.setTimeInterval(timeDifference);
			}
			/**
			 * 获取SDK包名
			 */
			if (!dynamicBehavior.getStackTrace().equals(Constant.IO_STACK)) {
				String[] stacks = dynamicBehavior.getStackTrace().split("at ");
				if (stacks.length > 2) {
					int index = getIndex(stacks);

					// If every frame is skipped, getIndex returns stacks.length, which fails this
					// check and yields "N/A".
					if (index <= stacks.length -1){
						if (stacks[index].contains("(")) {
							// The text before "(" is the qualified method, e.g.
							// "com.foo.bar.Baz.run" splits into five parts, so "com.foo.bar"
							// becomes the US SDK name and is looked up for a CN name. Two parts
							// use both, and one part uses the whole string with no lookup.
							String stack = stacks[index].substring(0, stacks[index].indexOf("("));
							String[] packs = stack.split("\\.");
							String cnSdkName = "";
							if (packs.length > 2) {
								cnSdkName = adOtherSdkService.getSdkNameByPackage(packs[0] +"."+ packs[1] +"."+ packs[2]);
								if (StringUtils.isNotBlank(cnSdkName)){
									dynamicBehavior.setCnSdkName(cnSdkName);
								}
								dynamicBehavior.setUsSdkName(packs[0] +"."+ packs[1] +"."+ packs[2]);
							} else if (packs.length == 2) {
								cnSdkName = adOtherSdkService.getSdkNameByPackage(packs[0] +"."+ packs[1]);
								if (StringUtils.isNotBlank(cnSdkName)){
									dynamicBehavior.setCnSdkName(cnSdkName);
								}
								dynamicBehavior.setUsSdkName(packs[0] +"."+ packs[1]);
							} else {
								dynamicBehavior.setUsSdkName(stack);
							}
						}else {
							dynamicBehavior.setUsSdkName("N/A");
							log.error("[异常数据]{},行号{}",stacks[index],i);
						}
					}else {
						dynamicBehavior.setUsSdkName("N/A");
						log.error("[异常数据]{}",dynamicBehavior.getStackTrace());
					}
				} else {
					dynamicBehavior.setUsSdkName("N/A");
					log.error("[异常数据]{},行号{}",Arrays.toString(stacks), i);
				}
			}
		}
		return uploadAllInfo;
	}

	/**
	 * Starting at frame 1, frames that begin with any listed hook, android content (except the
	 * support library), java, JNI or monitor prefix are skipped. The index of the first other
	 * frame is returned, or stacks.length when all match; for "", "java.lang.X.y(...)",
	 * "com.a.b.C.d(...)" the result is 2.
	 */
	private int getIndex(String[] stacks) {
		int index = 1;
		for (int j = 1; j < stacks.length; j++){
			boolean isHook =
					stacks[j].startsWith(Constant.HOOK_START_STR) ||
							(stacks[j].startsWith(Constant.ANDROID_CONTENT) && !stacks[j].startsWith(Constant.ANDROID_SUPPORT_LIBRARY)) ||
							stacks[j].startsWith(Constant.JAVA_STR) || stacks[j].startsWith(Constant.JNILIB)||
							stacks[j].startsWith(Constant.TEST_HOOK)||stacks[j].startsWith(Constant.MON_CONN);
			if (!isHook){
				return index;
			}
			index++;
		}
		return index;
	}

	/**
	 * A one-entry map serves as a mutable flag because the lambda below cannot assign a local
	 * boolean.
	 */
	private static String IS_HOOK = "isHook";

	private void compareWithHookDictionary(DynamicBehavior dynamicBehavior, String methodName,
			List<DynamicBehavior> removeDynamicBehaviors) {
		// Each dictionary entry for this method is tried in turn. CONTENTRESOLVER_APPLYBATCH
		// behaviors need an exact package-name match, while others need a URI prefix match. A
		// match replaces the behavior with the entry's permission, so later entries are compared
		// against the replaced text. A behavior matched by no entry is queued for removal.
		List<HookDictionary> byMethodName = hookDictionaryDao.findByMethodName(methodName);
		Map<String, Boolean> hookStatusMap = new HashMap<>();
		hookStatusMap.put(IS_HOOK, false);
			//筛选hook数据
		byMethodName.forEach(hookDictionary -> {
			//CONTENTRESOLVER_APPLYBATCH的行为内容按包名匹配
			if (StaticConstant.AppHookMethodName.CONTENTRESOLVER_APPLYBATCH.equals(methodName) && StringUtils.isNotBlank(hookDictionary.getPackageName()) &&
					dynamicBehavior.getBehavior().equals(hookDictionary.getPackageName())) {
				hookStatusMap.put(IS_HOOK, true);
				dynamicBehavior.setBehavior(hookDictionary.getPermission());
			} else if (StringUtils.isNotBlank(hookDictionary.getUri()) &&
					dynamicBehavior.getBehavior().startsWith(hookDictionary.getUri())) {
				hookStatusMap.put(IS_HOOK, true);
				dynamicBehavior.setBehavior(hookDictionary.getPermission());
			}
		});
		if (!hookStatusMap.get(IS_HOOK)) {
			removeDynamicBehaviors.add(dynamicBehavior);
		}
	}

	private UploadAllInfo getOtherSdkAndXmlPictureAndStaticPermission(JobContext jobContext,
			UploadAllInfo uploadAllInfo, User byUsername) {

		// Paths sit beside the new APK: apktool_1/AndroidManifest.xml is rendered to
		// AndroidManifest.jpg, and an empty Base64 string is stored when rendering fails.
		File newApk = new File(uploadAllInfo.getNewApkPath());
		String parent = newApk.getParent();
		String xmlPath = MyFileUtils.makePath(parent,"apktool_1","AndroidManifest.xml");
		String jpgPath = MyFileUtils.makePath(parent,"AndroidManifest.jpg");

		TextToImage convert = new TextToImage(new File(xmlPath),new File(jpgPath));
		boolean converted = convert.convert();
		String base64 = "";
		if (!converted) {
			log.error("AndroidManifest.xml转图片失败");
		} else {
			base64 = ImageUtil.imgEncode(jpgPath);
		}
		uploadAllInfo.getAppTitleInfo().setBase64(base64);
		//获取静态权限列表
		List<String> check = AppPermissionEngine.check(jobContext);
		Set<String> checkSet = new HashSet<>(check);
		StaticScanningUtil.saveStaticPermission(checkSet,uploadAllInfo.getApkInfo(),uploadAllInfo.getStaticPers(),
				byUsername);
		return uploadAllInfo;
	}

	/**
	 * 保存动态行为、静态权限、app信息、检测报告信息、URL信息、第三方信息
	 * @param uploadAllInfo
	 */
	private void saveUploadData(UploadAllInfo uploadAllInfo) {
		//设置检测报告上传时间
		uploadAllInfo.getCheckData().setCreateTime(new Date());
		// The report is saved first because its returned id is stamped onto every dynamic behavior
		// below.
		CheckData save = checkDataDao.save(uploadAllInfo.getCheckData());
		if (uploadAllInfo.getStaticPers().size() > 0) {
			staticPermissionDao.saveAll(uploadAllInfo.getStaticPers());
		}
		if (uploadAllInfo.getAppTitleInfo() != null) {
			uploadAllInfo.getAppTitleInfo().setCreationTime(new Date());
			uploadAllInfo.setAppTitleInfo(appInfoDao.save(uploadAllInfo.getAppTitleInfo()));
		}
		if (CollectionUtils.isNotEmpty(uploadAllInfo.getDynamicBehaviors())) {

			//onRequestPermissionCallback回调数据封装
			WordMatchModel wordMatchModel = new WordMatchModel();
			// After the ascending sort, the last behavior is the latest, so both bounds start
			// there and the start is only ever moved earlier.
			wordMatchModel.setStartTime(uploadAllInfo.getDynamicBehaviors().get(uploadAllInfo.getDynamicBehaviors().size() - 1).getTimestamp());
			wordMatchModel.setEndTime(uploadAllInfo.getDynamicBehaviors().get(uploadAllInfo.getDynamicBehaviors().size() - 1).getTimestamp());

			for(DynamicBehavior dynamicBehavior : uploadAllInfo.getDynamicBehaviors()){
				dynamicBehavior.setCheckDataId(save.getId());
				/**
				 * 检测app权限、app敏感权限回调方法
				 */
				if (StaticConstant.AppHookMethodName.REQUEST_PERMISSIONS_RESULT.equals(dynamicBehavior.getMethodName())) {
					// A permission-result behavior of the form "p:r" is rewritten to "p". When r
					// is not AGREE, p joins the word-match behaviors and can pull the start time
					// back. Values that do not split into exactly two parts stay unchanged.
					String[] behaviorTemp = dynamicBehavior.getBehavior().split(":");
					if (behaviorTemp.length == 2) {
						if(!StaticConstant.AppHookMethodName.AGREE.equals(behaviorTemp[1])) {
							if (dynamicBehavior.getTimestamp() < wordMatchModel.getStartTime()){
								wordMatchModel.setStartTime(dynamicBehavior.getTimestamp());
							}
							wordMatchModel.getBehaviors().add(behaviorTemp[0]);
						}
						dynamicBehavior.setBehavior(behaviorTemp[0]);
					}
				}
			}
			List<DynamicBehavior> dynamicBehaviorsSave = dynamicBehaviorDao.saveAll(uploadAllInfo.getDynamicBehaviors());

			// Word matching is started asynchronously with the saved behaviors only when the saved
			// report has an onlyUuid.
			if (StringUtils.isNotBlank(save.getOnlyUuid())){
				wordMatchRun.wordMatchAsyn(dynamicBehaviorsSave,save,wordMatchModel);
			}
		}
	}
}
