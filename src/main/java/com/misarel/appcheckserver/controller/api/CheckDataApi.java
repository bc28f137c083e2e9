/*
 * Serves the client-facing API, where callers usually identify themselves by a username parameter
 * and a valid user record instead of a login session. The upload cycle runs in order: heartbeat
 * returns the pending Upload to download, and downloadFinish records the outcome. getUploadPath
 * then creates a fresh directory under apkSavePath for the client's zip. dataProcessing takes that
 * same relative path plus the upload's onlyUuid, scans the zip and records success or failure.
 * Every state change goes through updateUploadInstall, which looks the Upload up by onlyUuid and
 * either sets its finish flag or writes an install code. updateHistoryData converts stored report
 * ids to Base64, and getClientVersion lists client paths relative to apkSavePath.
 */
package com.misarel.appcheckserver.controller.api;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.common.UploadInstallEnum;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.dao.AppInfoDao;
import com.misarel.appcheckserver.dao.CheckDataDao;
import com.misarel.appcheckserver.dao.ReportDataDao;
import com.misarel.appcheckserver.dao.StaticPermissionDao;
import com.misarel.appcheckserver.dao.UploadDao;
import com.misarel.appcheckserver.exception.ApkException;
import com.misarel.appcheckserver.exception.UserException;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.ClientUpload;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.StaticPermission;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.model.returnmodel.HeartBeat;
import com.misarel.appcheckserver.service.apptitleinfo.AppInfoService;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.appcheckserver.service.reportinfoapi.UploadService;
import com.misarel.appcheckserver.service.system.SystemService;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.UserUtils;
import com.misarel.platform.usermgr.model.Customer;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.service.CustomerService;
import com.misarel.platform.usermgr.service.UserService;
import com.misarel.platform.usermgr.util.UserMgrUtil;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 客户端API接口
 *
 */
@Controller
@RequestMapping("/macd/check/api")
public class CheckDataApi extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(CheckDataApi.class);
    @Autowired
    private AppInfoService appInfoService;
    @Autowired
    private UserService userService;
    @Autowired
    private CustomerService customerService;
    @Autowired
    private CheckDataService checkDataService;
    @Autowired
    private UploadService uploadService;
    @Autowired
    private AppInfoDao appInfoDao;
    @Autowired
    private CheckDataDao checkDataDao;
    @Autowired
    private UploadDao uploadDao;
    @Autowired
    private ReportDataDao reportDataDao;
    @Autowired
    private StaticPermissionDao staticPermissionDao;
    @Autowired
    private SystemService systemService;
    /**
     * Shared root: upload directories are created under it, zip paths are resolved and confined
     * against it, and it is stripped from client paths in getClientVersion.
     */
    @Value("${apk.save.path}")
    private String apkSavePath;
    @Value("${macd.version}")
    private String macdServerVersion;
    @Value("${check.client.path}")
    private String checkClientPath;
    @Value("${agent.client.path}")
    private String agentClientPath;

    /**
     * Matches whole groups of four Base64 characters, where the last group may end with "=" or
     * "=="; "ab==" matches, "abc" and the empty string do not. Any plain alphanumeric text whose
     * length is a multiple of four, such as "abcd", also matches.
     */
    private static boolean isBase64(String str) {
        String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return Pattern.matches(base64Pattern, str);
    }

    /**
     * 心跳及后台任务操作
     */
    @RequestMapping(value = "/heartbeat", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object heartbeat(String username) {
        log.info("调用心跳接口，username:{}", username);
        User byUsername = userService.findByUsername(username);
        boolean isRight = UserUtils.userIsHaveAndIsValid(byUsername);
        if (isRight) {
            // The pending upload is looked up by both the user's customer and the user's id.
            Upload upload = uploadService.findDownloadApkUUid(byUsername.getCustomerId(), byUsername.getId());
            try {
                if (upload != null) {
                    // Building HeartBeat reads the APK under apkSavePath to compute its md5, which
                    // is where the IOException comes from.
                    HeartBeat heartBeat = new HeartBeat(upload, apkSavePath);
                    return CodeType.Succeed.result(heartBeat);
                }
            } catch (IOException e) {
                log.error("HeartBeat install calculate md5 failed", e);
                // The upload is set to not installed before the failure is returned.
                uploadService.setInstallNotInstall(upload);
                return CodeType.Failed.result("calculate md5 failed , upload_id:" + upload.getId());
            }
            // A valid user with nothing pending gets a bare success without data.
            return CodeType.Succeed.result();
        }
        log.error("user not have or not valid:{}", username);
        return CodeType.Not_Valid.result("user not have or not valid");
    }

    /**
     * APK下载完成
     */
    @RequestMapping(value = "/downloadFinish", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public void downloadFinish(String onlyUuid, Integer finishType) {
        // Returns nothing to the client; all routing of finishType happens in updateUploadInstall.
        updateUploadInstall(onlyUuid, finishType);
    }

    /**
     * 查询md5
     */
    @RequestMapping(value = "/findmd5", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object findMd5(String md5, String username) {
        User byUsername = userService.findByUsername(username);
        boolean isRight = UserUtils.userIsHaveAndIsValid(byUsername);
        if (isRight) {
            // The md5 lookup is scoped to the user's customer, so the same file under another
            // customer counts as not found.
            AppTitleInfo fileMd5 = appInfoService.findByOnlyFileMd5AndCustomerId(md5, byUsername.getCustomerId());
            if (fileMd5 != null) {
                return CodeType.Succeed.result();
            }
            return CodeType.No_Fond.result();
        }
        log.error("user not have or not valid:{}", username);
        // An invalid user and an unknown md5 both return No_Fond and differ only in the message.
        return CodeType.No_Fond.result("user not have or not valid");
    }

    /**
     * 查询用户及所属机构
     *
     * @return Succeed：user and customer right
     * No_Fond :user or customer not have
     * Not_Valid : user not valid
     */
    @RequestMapping(value = "/findUserAndCustomer", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object findUserAndCustomer(String username, String customername) {
        User byUsername = userService.findByUsername(username);
        if (byUsername != null) {
            // The checks run in a fixed order: the user must exist, the customer name must match
            // exactly, and only then is validity checked. A user under the wrong customer is
            // therefore reported as No_Fond even when invalid.
            Customer byId = customerService.findById(byUsername.getCustomerId());
            if (byId.getName().equals(customername)) {
                if (byUsername.isValid()) {
                    return CodeType.Succeed.result();
                } else {
                    log.error("user not valid：{}", username);
                    return CodeType.Not_Valid.result("user not valid");
                }
            } else {
                log.error("customer not have：{}", customername);
                return CodeType.No_Fond.result("customer not have");
            }
        } else {
            log.error("user not have：{}", username);
            return CodeType.No_Fond.result("user not have");
        }
    }

    /**
     * 获取上传路径
     */
    @RequestMapping(value = "/getUploadPath", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object getUploadPath() {
        // A random UUID gives each call its own directory; only the relative path "zipFile/<uuid>"
        // is returned, and the client sends it back as filePath to dataProcessing.
        String uploadPath = MyFileUtils.makePath("zipFile", UUID.randomUUID().toString());
        File uploadFile = new File(apkSavePath, uploadPath);
        MyFileUtils.makeDirectory(uploadFile);
        log.info("创建{}文件夹", uploadFile.getAbsolutePath());
        return CodeType.Succeed.result("Success", uploadPath);
    }

    /**
     * 调用 CheckDataService数据整理存储
     */
    @RequestMapping(value = "/dataProcessing", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object dataProcessing(String filePath, String onlyUuid) {
        log.info("zip文件上传位置：{}", MyFileUtils.makePath(apkSavePath, filePath));
        long sTime = System.currentTimeMillis();
        // filePath is taken relative to apkSavePath, matching what getUploadPath returned.
        File zipFile = new File(MyFileUtils.makePath(apkSavePath, filePath));
        try {
            // Throwing IOException here reuses the IO branch below, so the upload is marked as a
            // parse failure like any other error.
            if (!isInsideApkSavePath(zipFile)) {
                throw new IOException("file path is outside the upload directory: " + filePath);
            }
            // The zip's own directory is passed as the working directory for extracted data.
            checkDataService.staticScanning(zipFile, zipFile.getParent());
            long eTime = System.currentTimeMillis();
            // Integer division truncates, so a 1999 ms run logs 1 second.
            log.debug("整理检测数据总耗时：{}秒", (eTime - sTime) / 1000);
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_SAVE_FINISH.getCode());
            return CodeType.Succeed.result();
        } catch (IOException e) {
            // Every failure branch marks the upload DATA_PARSE_FAILURE and returns the exception
            // message; the branches differ only in their log text.
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_PARSE_FAILURE.getCode());
            log.error("整理上传文件数据，IO流错误,zipFile:{}", zipFile.getAbsolutePath(), e);
            return CodeType.Failed.result(e.getMessage());
        } catch (ApkException e) {
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_PARSE_FAILURE.getCode());
            log.error("整理上传文件数据，apk处理错误,zipFile:{}", zipFile.getAbsolutePath(), e);
            return CodeType.Failed.result(e.getMessage());
        } catch (CsvException e) {
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_PARSE_FAILURE.getCode());
            log.error("整理上传文件数据，csv文件内容错误,zipFile:{}", zipFile.getAbsolutePath(), e);
            return CodeType.Failed.result(e.getMessage());
        } catch (UserException e) {
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_PARSE_FAILURE.getCode());
            log.error("整理上传文件数据，summary中用户信息错误,zipFile:{}", zipFile.getAbsolutePath(), e);
            return CodeType.Failed.result(e.getMessage());
        } catch (Exception e) {
            updateUploadInstall(onlyUuid, UploadInstallEnum.DATA_PARSE_FAILURE.getCode());
            log.error("整理上传文件数据错误,zipFile:{}", zipFile.getAbsolutePath(), e);
            return CodeType.Failed.result(e.getMessage());
        }
    }

    /**
     * 修改历史数据固定报告的地址
     */
    @RequestMapping("/updateHistoryData")
    @ResponseBody
    public Object updateHistoryData() {
        // 改写全部客户的数据，仅限可查看全部数据的用户
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        // Only users whose data permission type is 1 may run this, because it rewrites every
        // customer's rows.
        if (currentUser.getUDataPermissionType() != 1) {
            return CodeType.Failed.result("无权限");
        }
        // Each of the five tables is loaded whole, edited in memory and saved back. An id is
        // encoded only when it does not already pass isBase64, so running this again leaves
        // encoded ids unchanged.
        List<AppTitleInfo> appTitleInfos = appInfoDao.findAll();
        appTitleInfos.forEach(appTitleInfo -> {
            if (!isBase64(appTitleInfo.getReportId())) {
                appTitleInfo.setReportId(MyFileUtils.getBase64(appTitleInfo.getReportId()));
            }
        });
        appInfoDao.saveAll(appTitleInfos);

        List<CheckData> checkDatas = checkDataDao.findAll();
        checkDatas.forEach(checkData -> {
            if (!isBase64(checkData.getReportId())) {
                checkData.setReportId(MyFileUtils.getBase64(checkData.getReportId()));
            }
        });
        checkDataDao.saveAll(checkDatas);

        List<Upload> uploads = uploadDao.findAll();
        uploads.forEach(upload -> {
            if (!isBase64(upload.getReportid())) {
                upload.setReportid(MyFileUtils.getBase64(upload.getReportid()));
            }
        });
        uploadDao.saveAll(uploads);

        List<ReportData> reportDatas = reportDataDao.findAll();
        reportDatas.forEach(reportData -> {
            if (!isBase64(reportData.getReportId())) {
                reportData.setReportId(MyFileUtils.getBase64(reportData.getReportId()));
            }
        });
        reportDataDao.saveAll(reportDatas);

        List<StaticPermission> staticPermissions = staticPermissionDao.findAll();
        staticPermissions.forEach(staticPermission -> {
            if (!isBase64(staticPermission.getReportId())) {
                staticPermission.setReportId(MyFileUtils.getBase64(staticPermission.getReportId()));
            }
        });
        staticPermissionDao.saveAll(staticPermissions);

        // Returns a plain string rather than a CodeType result.
        return "修改完成";
    }

    /**
     * 获取服务端版本
     */
    @RequestMapping(value = "/getClientVersion", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Object getClientVersion() {
        log.info("客户端获取服务端的版本信息");
        ResultEntity resultEntity = new ResultEntity();
        List<ClientUpload> clientVersions = null;
        try {
            clientVersions = systemService.getClientVersion();
        } catch (Exception e) {
            log.error("客户端版本查询异常", e);
            return CodeType.Failed.result(e.getMessage());
        }
        if (CollectionUtils.isNotEmpty(clientVersions)) {
            for (ClientUpload clientUpload : clientVersions) {
                Map<String, String> checkMap = new HashMap<>(16);
                // Removes apkSavePath to give a relative path; with apkSavePath "/data/apk",
                // "/data/apk/client/agent/1a.apk" becomes "/client/agent/1a.apk". String.replace
                // removes every occurrence, not only the prefix.
                checkMap.put("client_path", clientUpload.getPath().replace(apkSavePath, ""));
                checkMap.put("server_version", clientUpload.getVersion());
                // Entries are keyed by client type.
                resultEntity.putResult(clientUpload.getType(), checkMap);
            }
        }
        return CodeType.Succeed.result(resultEntity.getResult());
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing.
     */
    private boolean isInsideApkSavePath(File file) throws IOException {
        String base = new File(apkSavePath).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/apk2" from passing for base
        // "/data/apk"; the base directory itself is accepted through the equals check.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void updateUploadInstall(String onlyUuid, Integer finishType) {
        Upload upload = uploadService.findByOnlyUuid(onlyUuid);
        log.info("状态码---------->>>>>>>{}", finishType);
        try {
            // An unknown onlyUuid leaves everything unchanged and gives the caller no signal.
            if (Objects.isNull(upload)) {
                return;
            }
            // A finishType that is null, 0 or 1 only sets finish to 1 and leaves install
            // untouched; any other code changes install instead.
            if (finishType != null && finishType != 1 && finishType != 0) {
                log.info("异常状态码---------->>>>>>>{}", finishType);
                // A download failure code is stored as NOT_INSTALL, so heartbeat can offer the
                // upload again; every other code is stored as given.
                if (UploadInstallEnum.APK_DOWNLOAD_FAILURE.getCode() == finishType) {
                    upload.setInstall(StaticConstant.UploadStatus.NOT_INSTALL);
                } else {
                    upload.setInstall(finishType);
                }
            } else {
                log.info("update upload.finish,upload.id:{},onlyUuid:{}", upload.getId(), onlyUuid);
                upload.setFinish(1);
            }
            uploadService.save(upload);
        } catch (Exception e) {
            // Save failures are only logged, so callers such as dataProcessing still report their
            // own result.
            log.error("update upload.finish failed,upload.id:{},onlyUuid:{}", upload.getId(), onlyUuid, e);
        }
    }
}
