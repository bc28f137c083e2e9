/*
 * Registers uploaded APKs and assembles report data for them. getUploadDataResult parses the file,
 * copies it under the upload folder, then either reuses the stored app record matched by file hash
 * and customer or runs a static scan to create one, and always saves a new Upload whose random
 * UUID is returned as "taskid". initReportAppInfoListReturnHandlerResult loads the check data
 * recorded against an Upload and fills only the report sections named in the requested type list.
 * getItemStatus reports 0 or 1 for each item from the app record and that check data. staticItems
 * decides whether a new task starts finished or waits for a device.
 */
package com.misarel.appcheckserver.service.reportinfoapi.impl;

import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.dao.AppInfoDao;
import com.misarel.appcheckserver.dao.StaticPermissionDao;
import com.misarel.appcheckserver.dao.UploadDao;
import com.misarel.appcheckserver.exception.ApkException;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.AppGetList;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.Cookie;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.OtherSdk;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.StaticPermission;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.reportinfohandler.ReportAppInfoListReturnHandlerResultModel;
import com.misarel.appcheckserver.service.apptitleinfo.StaticPermissionService;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.othersdk.OtherSdkService;
import com.misarel.appcheckserver.service.reportinfoapi.ReportInfoApiService;
import com.misarel.appcheckserver.service.senpermission.SenPermissionService;
import com.misarel.appcheckserver.service.wordmatch.CookieService;
import com.misarel.appcheckserver.service.wordmatch.PictureService;
import com.misarel.appcheckserver.util.ImageUtil;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.appcheckserver.util.TextToImage;
import com.misarel.appcheckserver.util.apkparser.ApkParser;
import com.misarel.appcheckserver.util.apkperms.AppPermissionEngine;
import com.misarel.appcheckserver.util.behavior.JobContext;
import com.misarel.platform.usermgr.model.User;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ReportInfoApiServiceImpl implements ReportInfoApiService {

    private static final Logger log = LoggerFactory.getLogger(ReportInfoApiServiceImpl.class);

    @Autowired
    private UploadDao uploadDao;

    @Autowired
    private AppInfoDao appInfoDao;

    @Autowired
    private StaticPermissionDao staticPermissionDao;

    @Autowired
    private CheckDataService checkDataService;

    @Autowired
    private StaticPermissionService staticPermissionService;

    @Autowired
    private OtherSdkService otherSdkService;

    @Autowired
    private DynamicBehaviorService dynamicBehaviorService;

    @Autowired
    private SenPermissionService senPermissionService;

    @Autowired
    private CookieService cookieService;

    @Autowired
    private PictureService pictureService;

    /**
     * Comma-separated item codes counted as static; typeIsStatic compares requested types against
     * this list, and getItemStatus callers pass similar arrays.
     */
    @Value("${macd.static.items}")
    private String staticItems;

    /**
     * Root folder; uploaded APKs are copied under its "upload" subfolder, one subfolder per app
     * name, version and file hash.
     */
    @Value("${apk.save.path}")
    private String apkSavePath;

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportAppInfoListReturnHandlerResultModel initReportAppInfoListReturnHandlerResult(
            AppTitleInfo appTitleInfo, Upload upload, List<String> typeList) {
        // The returned model also receives the picture and dynamic-behavior services; app info and
        // other SDKs are always set, while the check-data-based sections are filled only when
        // check data exists and the matching type code is in typeList.
        ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResultModel = new ReportAppInfoListReturnHandlerResultModel();
        reportAppInfoListReturnHandlerResultModel.setPictureService(pictureService);
        reportAppInfoListReturnHandlerResultModel.setDynamicBehaviorService(dynamicBehaviorService);
        //设置app名称，包名，版本，apk大小，app图标
        reportAppInfoListReturnHandlerResultModel.setAppTitleInfo(appTitleInfo);
        List<OtherSdk> otherSdkList = otherSdkService.findByAppinfoId(appTitleInfo.getId());
        reportAppInfoListReturnHandlerResultModel.setOtherSdkList(otherSdkList);
        //1.根据pitcherStatus判断截图是否全部检测完成
        //2.获取checkEnvironment(截图上传时的机型,多台机子检测可能重复),设置检测终端
        List<CheckData> checkDatas = checkDataService.findByOnlyId(upload.getOnlyUuid(), upload.getCustomerId());
        // pictureStatus must run before the model takes appTitleInfo onward, because it writes the
        // joined check environments into that same object.
        boolean pictureFinish = pictureStatus(appTitleInfo, checkDatas);
        reportAppInfoListReturnHandlerResultModel.setPictureFinish(pictureFinish);
        boolean checkDatasNotNull = CollectionUtils.isNotEmpty(checkDatas);
        reportAppInfoListReturnHandlerResultModel.setCheckDatasNotNull(checkDatasNotNull);
        if (checkDatasNotNull) {
            List<Long> checkidsList = getCheckids(checkDatas);
            // Builds a comma list without brackets or spaces, e.g. ids [12, 15, 20] give "[12, 15,
            // 20]", then "12, 15, 20", then "12,15,20"; the later lookups receive this string and
            // the cookie lookup splits it again.
            String checkids = checkidsList.toString().substring(1, checkidsList.toString().length() - 1);
            checkids = checkids.replaceAll(" ", "");
            reportAppInfoListReturnHandlerResultModel.setCheckids(checkids);
            //app_io_directory
            if (typeList.contains("app_io_directory")) {
                // Type code 4 is passed as-is with the numeric id list, not the joined string.
                List<DynamicBehavior> ioDynamicBehaviorList = dynamicBehaviorService.findByTypeAndCheckDataIdIn(4, checkidsList);
                reportAppInfoListReturnHandlerResultModel.setIoDynamicBehavior(ioDynamicBehaviorList);
            }
            //app_use_noApply||app_per
            if (typeList.contains("app_use_noApply") || typeList.contains("app_per")) {
                List<String> appPermission = staticPermissionService.findByReportId(upload.getReportid(), upload.getCustomerId());
                reportAppInfoListReturnHandlerResultModel.setAppPermission(appPermission);
                Map<String, SenPermission> senPermissionMap = senPermissionService.getSenPermissionMap();
                reportAppInfoListReturnHandlerResultModel.setSenPermissionMap(senPermissionMap);
                List<PermissionFront> usePermission = dynamicBehaviorService.getAllBehavior(checkids);
                reportAppInfoListReturnHandlerResultModel.setUsePermission(usePermission);
                Set<String> usePer = new HashSet<>();
                if (usePermission != null) {
                    for (PermissionFront pf : usePermission) {
                        usePer.add(pf.getBehavior());
                    }
                }
                reportAppInfoListReturnHandlerResultModel.setUsePer(usePer);
            }
            //app_url
            if (typeList.contains("app_url")) {
                List<UrlFront> useUrl = dynamicBehaviorService.getAllUrl(checkids);
                reportAppInfoListReturnHandlerResultModel.setUseUrl(useUrl);
            }
            //app_get_list
            if (typeList.contains("app_get_list")) {
                List<AppGetList> appGetLists = dynamicBehaviorService.getAllAppList(checkids);
                reportAppInfoListReturnHandlerResultModel.setAppGetLists(appGetLists);
            }
            //app_cookie
            if (typeList.contains("app_cookie") && pictureFinish) {
                // Cookies are loaded only once every check record has pitcherStatus 1, so an
                // unfinished screenshot run leaves this section unset.
                List<Cookie> cookies = cookieService.findAllByCheckDataIds(checkids.split(","));
                reportAppInfoListReturnHandlerResultModel.setCookies(cookies);
            }
        }
        return reportAppInfoListReturnHandlerResultModel;
    }

    /**
     * {@inheritDoc}
     * @throws IOException 
     */
    @Override
    public void getUploadDataResult(String thirdTaskId, BaseController.ResultEntity resultEntity, String type, User user, File apkFile)
            throws IOException, ApkException {
        // Computed before parsing so the new Upload's install and finish status can be set from it
        // in either branch.
        boolean isStatic = typeIsStatic(type);
        String uuid = UUID.randomUUID().toString();
        ApkInfo apkInfo = ApkParser.parseApk(apkFile.getAbsolutePath());
        if (apkInfo != null) {
            //以文件的md5为主键判断是否是同一个apk
            String onlyFileMd5 = StaticScanningUtil.getMfMd5(apkFile.getAbsolutePath());
            // The report id depends only on app name plus version, so two different files with the
            // same name and version share one report id while differing in onlyFileMd5.
            String reportId = MyFileUtils.getBase64(apkInfo.getAppName() + apkInfo.getAppVersion());
            //判断apk是否上传过
            AppTitleInfo byOnlyFileMd5AndCustomerId = appInfoDao.findByOnlyFileMd5AndCustomerId(onlyFileMd5, user.getCustomerId());
            // The target is apkSavePath/upload/<name+version+hash>/<original file name>; app name,
            // version and file name come from the upload, so the result is checked before any
            // copy.
            String newApkPath = MyFileUtils.makePath(apkSavePath, "upload",
                    apkInfo.getAppName() + apkInfo.getAppVersion() + onlyFileMd5, apkFile.getName());
            // Rejects a target that normalizes outside the upload folder or equals it, so nothing
            // is written in that case.
            if (!isInsideFolder(MyFileUtils.makePath(apkSavePath, "upload"), newApkPath)) {
                throw new ApkException("apk保存路径无效");
            }
            File newApk = new File(newApkPath);
            // The copy happens for both branches, so an already-known APK still gets a fresh file
            // at the new path, which its new Upload then points to.
            FileUtils.copyFile(apkFile, newApk, true);
            // A match on hash and customer means the app record is reused; only a new Upload row
            // is written.
            if (byOnlyFileMd5AndCustomerId != null) {
                //apk已存在，创建新数据并返回taskid
                apkIsHaveUpload(uuid, newApk, user, reportId, isStatic, thirdTaskId);
            } else {
                AppTitleInfo appTitleInfo = appInfoDao.findByOnlyFileMd5AndCustomerId(onlyFileMd5, user.getCustomerId());
                if (appTitleInfo == null) {
                    parseNewApk(apkInfo, newApk, newApkPath, reportId, user, onlyFileMd5);
                }
                //创建新upload并返回taskid
                createNewUpload(reportId, user, uuid, isStatic, thirdTaskId, newApkPath);
            }
            // The caller gets the generated UUID, not the third-party id; that UUID is what
            // findByOnlyUuid later resolves.
            resultEntity.putResult("taskid", uuid);
        } else {
            throw new ApkException("apk解析失败");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getItemStatus(BaseController.ResultEntity resultEntity, Upload upload, String[] staticStr, List<CheckData> checkDataList) {
        // Every entry in staticStr yields one result key with 0 or 1; codes not listed in the
        // cases fall to the screenshot rule.
        for (String type : staticStr) {
            switch (type) {
                //apk信息
                case StaticConstant.MacdItems.APP_TITLE:
                case StaticConstant.MacdItems.APP_SDK:
                case StaticConstant.MacdItems.APP_OTHER_SDK:
                    // App-info items share one rule: complete once an app record exists for the
                    // upload's report id and customer.
                    AppTitleInfo appTitleInfo = appInfoDao.findByReportIdAndCustomerId(upload.getReportid(), upload.getCustomerId());
                    if (appTitleInfo != null) {
                        resultEntity.putResult(type, 1);
                    } else {
                        resultEntity.putResult(type, 0);
                    }
                    break;
                //动态分析的项
                case StaticConstant.MacdItems.APP_URL:
                case StaticConstant.MacdItems.APP_USE_NO_APPLY:
                case StaticConstant.MacdItems.APP_PER:
                case StaticConstant.MacdItems.APP_IO_DIRECTORY:
                case StaticConstant.MacdItems.APP_SEN_PERMISSION_COUNT:
                case StaticConstant.MacdItems.APP_GET_LIST:
                    // Dynamic items count as done as soon as any check record exists, whatever its
                    // picture status.
                    if (checkDataList != null && checkDataList.size() > 0) {
                        resultEntity.putResult(type, 1);
                    } else {
                        resultEntity.putResult(type, 0);
                    }
                    break;
                //截图上传
                default:
                    // Done only when every record has pitcherStatus 1, e.g. 3 records with 2
                    // finished give 0; a null or empty list also gives 0.
                    if (checkDataList != null && checkDataList.size() > 0) {
                        Map<String, Integer> countMap = new HashMap<>(16);
                        countMap.put("count", 0);
                        checkDataList.forEach(checkData -> {
                            if (checkData.getPitcherStatus() == 1) {
                                int count = countMap.get("count");
                                countMap.put("count", ++count);
                            }
                        });
                        // The map value is unboxed before comparing with the int size, so this is
                        // a numeric comparison.
                        if (countMap.get("count") == checkDataList.size()) {
                            resultEntity.putResult(type, 1);
                        } else {
                            resultEntity.putResult(type, 0);
                        }
                    } else {
                        resultEntity.putResult(type, 0);
                    }
            }
        }
    }

    /**
     * 判断路径是否位于指定目录之下
     * @param baseFolder
     * @param path
     * @return
     */
    private boolean isInsideFolder(String baseFolder, String path) {
        // normalize removes ".." segments before the prefix test, e.g. base /data/upload and
        // target /data/upload/a/../../etc give /data/etc, which fails startsWith; Path.startsWith
        // compares whole name elements, not raw characters.
        Path base = Paths.get(baseFolder).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * 获取这次分析的checkId
     * @param checkDataList
     * @return
     */
    private List<Long> getCheckids(List<CheckData> checkDataList) {
        // Keeps the order of checkDataList, which fixes the order of the joined id string.
        List<Long> checkDataIdList = new ArrayList<>();
        for (CheckData cd : checkDataList) {
            checkDataIdList.add(cd.getId());
        }
        return checkDataIdList;
    }

    /**
     * 判断图片解析是否完成
     * @param appTitleInfo
     * @param checkDataList
     * @return
     */
    private boolean pictureStatus(AppTitleInfo appTitleInfo, List<CheckData> checkDataList) {
        // Returns true only when the list is non-empty and every record has pitcherStatus 1; for a
        // null or empty list it returns false and leaves appTitleInfo unchanged.
        boolean pictureFinish = false;
        int pictureCount = 0;
        if (checkDataList != null && checkDataList.size() > 0) {
            Set<String> checkEnvironment = new HashSet<String>();
            StringBuilder checkEnvironments = new StringBuilder();
            for (CheckData cd : checkDataList) {
                // The set skips repeated environments, so devices A, B, A are joined as "A,B," in
                // first-seen order.
                if (checkEnvironment.add(cd.getCheckEnvironment())) {
                    checkEnvironments.append(cd.getCheckEnvironment()).append(",");
                }
                if (cd.getPitcherStatus() == 1) {
                    pictureCount++;
                }
            }
            if (pictureCount == checkDataList.size()) {
                pictureFinish = true;
            }

            // Drops the trailing comma; the list is non-empty here, so at least one entry was
            // appended.
            appTitleInfo.setCheckEnvironment(checkEnvironments.substring(0, checkEnvironments.length() - 1));
        }
        return pictureFinish;
    }

    /**
     * 判断是否均为静态分析的项
     * @param type
     */
    private boolean typeIsStatic(String type) {
        // A blank type or blank staticItems gives false, so the task is treated as needing a
        // device.
        boolean isStatic = false;
        if (StringUtils.isNotBlank(type) && StringUtils.isNotBlank(staticItems)) {
            String[] typeArray = type.split(",");
            List<String> typeList = Arrays.asList(typeArray);
            String[] staticStr = this.staticItems.split(",");

            List<String> statictypeList = Arrays.asList(staticStr);
            int count = 0;
            for (String item : typeList) {
                if (statictypeList.contains(item)) {
                    count++;
                }
            }
            // True when every requested entry is in the static list, e.g. static "a,b" with type
            // "a,b" gives 2 == 2, while "a,x" gives 1 != 2; a repeated entry such as "a,a" counts
            // twice and still matches the size.
            if (count == typeList.size()) {
                isStatic = true;
            }
        }
        return isStatic;
    }

    /**
     * 解析新保存的apk
     * @param apkInfo
     * @param newApk
     * @param newApkPath
     * @param reportId
     * @param user
     * @param onlyFileMd5
     */
    private void parseNewApk(ApkInfo apkInfo, File newApk, String newApkPath, String reportId, User user, String onlyFileMd5) {
        // A record found by report id belongs to another file with the same name and version; it
        // is repointed to this file's hash and path instead of being rescanned.
        AppTitleInfo appTitleInfo;
        appTitleInfo = appInfoDao.findByReportIdAndCustomerId(reportId, user.getCustomerId());
        if (appTitleInfo == null) {
            JobContext jobContext = StaticScanningUtil.getJobContext(apkInfo, newApkPath);
            //AndroidManifest.xml转图片
            String parent = newApk.getParent();
            String xmlPath = MyFileUtils.makePath(parent, "AndroidManifest.xml");
            String jpgPath = MyFileUtils.makePath(parent, "AndroidManifest.jpg");
            // The manifest and jpg paths sit beside the copied APK; a failed conversion is only
            // logged and the record is still saved with an empty image string.
            TextToImage convert = new TextToImage(new File(xmlPath), new File(jpgPath));
            boolean converted = convert.convert();
            //权限
            List<String> check = AppPermissionEngine.check(jobContext);
            // The set drops duplicate permission names returned by the engine.
            Set<String> checkSet = new HashSet<>(check);
            // The list starts empty and saveNewAppTitleInfo writes it only if non-empty, so the
            // saved permissions are whatever saveStaticPermission adds here.
            List<StaticPermission> staticPers = new ArrayList<>();
            //静态权限
            StaticScanningUtil.saveStaticPermission(checkSet, apkInfo, staticPers, user);

            String base64 = "";
            if (!converted) {
                log.error("AndroidManifest.xml转图片失败");
            } else {
                base64 = ImageUtil.imgEncode(jpgPath);
            }

            appTitleInfo = new AppTitleInfo(apkInfo, user, jobContext, onlyFileMd5, newApkPath);
            appTitleInfo.setBase64(base64);

            saveNewAppTitleInfo(appTitleInfo, staticPers);
        } else {
            // Only the hash and path change, so the earlier scan results stay on the record.
            appTitleInfo.setOnlyFileMd5(onlyFileMd5);
            appTitleInfo.setPath(newApkPath);
            //更新info信息
            appInfoDao.save(appTitleInfo);
        }
        log.info(">>>>>>>>>>>>>>>>>>>apk信息处理完成");
    }

    /**
     * 保存新的apk信息
     * @param appTitleInfo
     * @param staticPers
     */
    private void saveNewAppTitleInfo(AppTitleInfo appTitleInfo, List<StaticPermission> staticPers) {
        // The creation time is set just before the first save, so records updated through
        // parseNewApk's other branch keep their original time.
        if (appTitleInfo != null) {
            appTitleInfo.setCreationTime(new Date());
            appInfoDao.save(appTitleInfo);
        }
        // saveAll is skipped for an empty list, so an APK with no recorded permissions writes no
        // permission rows.
        if (staticPers.size() > 0) {
            staticPermissionDao.saveAll(staticPers);
        }
    }

    /**
     * 生成新的upload对象
     * @param reportId
     * @param user
     * @param uuid
     * @param isStatic
     * @param thirdTaskId
     * @param newApkPath
     */
    private void createNewUpload(String reportId, User user, String uuid, boolean isStatic, String thirdTaskId,
            String newApkPath) {
        // Same fields as apkIsHaveUpload, except the path is the built string rather than the
        // File's absolute path.
        Upload upload = new Upload();
        upload.setReportid(reportId);
        upload.setCustomerId(user.getCustomerId());
        upload.setUserId(user.getId());
        upload.setOnlyUuid(uuid);
        upload = initInstallAndFinishStatus(isStatic, upload);
        upload.setPath(newApkPath);
        upload.setCreateTime(new Date());
        upload.setThirdTaskId(thirdTaskId);
        uploadDao.save(upload);
    }

    /**
     * 初始化是否安装/是否完成的状态
     * @param isStatic
     * @param newUpload
     */
    private Upload initInstallAndFinishStatus(boolean isStatic, Upload newUpload) {
        // Static-only tasks are saved as installed and finished at once; other tasks start not
        // installed with finish 0, waiting for a device to take them.
        if (isStatic) {
            newUpload.setInstall(StaticConstant.UploadStatus.IS_INSTALL);
            newUpload.setFinish(1);
        } else {
            newUpload.setInstall(StaticConstant.UploadStatus.NOT_INSTALL);
            newUpload.setFinish(0);
        }
        return newUpload;
    }

    /**
     * 如果该APK数据已经存在，创建一条新的upload
     * @param uuid
     * @param newApk
     * @param user
     * @param reportId
     * @param isStatic
     * @param thirdTaskId
     */
    private void apkIsHaveUpload(String uuid, File newApk, User user, String reportId, boolean isStatic, String thirdTaskId) {
        // The app record already exists, so only the task row is written; the returned taskid is
        // still a fresh UUID.
        Upload newUpload = new Upload();
        newUpload.setCreateTime(new Date());
        newUpload.setPath(newApk.getAbsolutePath());
        newUpload.setCustomerId(user.getCustomerId());
        newUpload.setUserId(user.getId());
        newUpload.setReportid(reportId);
        newUpload = initInstallAndFinishStatus(isStatic, newUpload);
        newUpload.setOnlyUuid(uuid);
        newUpload.setThirdTaskId(thirdTaskId);
        uploadDao.save(newUpload);
    }
}
