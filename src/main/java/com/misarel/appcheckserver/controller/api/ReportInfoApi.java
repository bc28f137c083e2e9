/*
 * Serves the HTTP endpoints an outside report platform uses to submit an APK and poll for its
 * results. Upload reuses the task already tied to a third-party task id, or checks the user and
 * stores the file in a per-request temporary directory. It then passes the file to
 * ReportInfoApiService and deletes that directory on every outcome. The other endpoints resolve a
 * taskid to its Upload record by only-uuid and read that record's customer-scoped check data,
 * title info or install state. Data is gathered into a ResultEntity and wrapped in a CodeType or
 * StatusCodeType result.
 */
package com.misarel.appcheckserver.controller.api;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.common.StatusCodeType;
import com.misarel.appcheckserver.common.UploadInstallEnum;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.exception.ApkException;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.model.reportinfohandler.ReportAppInfoListReturnHandler;
import com.misarel.appcheckserver.model.reportinfohandler.ReportAppInfoListReturnHandlerResultModel;
import com.misarel.appcheckserver.model.reportinfohandler.ReportAppInfoListReturnHandlerFactory;
import com.misarel.appcheckserver.service.apptitleinfo.AppInfoService;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.appcheckserver.service.reportinfoapi.ReportInfoApiService;
import com.misarel.appcheckserver.service.reportinfoapi.UploadService;
import com.misarel.appcheckserver.service.wordmatch.CookieService;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.appcheckserver.util.UserUtils;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.service.UserService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ReportInfoApi extends BaseController {

    /**
     * 用于获取ReportInfo接口与其他模块接口
     *
     */

    private static final Logger log = LoggerFactory.getLogger(ReportInfoApi.class);

    @Autowired
    CookieService cookieService;

    @Autowired
    private CheckDataService checkDataService;

    @Autowired
    private AppInfoService appInfoService;

    @Autowired
    private UploadService uploadService;

    @Autowired
    private UserService userService;

    @Autowired
    private ReportInfoApiService reportInfoApiService;

    /**
     * Root directory under which each upload gets its own temporary folder; nothing is kept there
     * after the request ends.
     */
    @Value("${apk.save.path}")
    private String apkSavePath;


    /**
     * 用户获取不同的模块的检测状态
     * @param taskid
     * @param type
     */
    @RequestMapping(value = "/macd/report/getStatus", method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public CodeType.Result getStatus(@RequestParam(value = "taskid") String taskid,@RequestParam(value = "type") String type){
        ResultEntity  resultEntity = new ResultEntity();
        if(taskid==null||type==null){
            log.error("参数为空");
            return CodeType.Failed.result("参数为空");
        }
        Upload byOnlyUuid = uploadService.findByOnlyUuid(taskid);
        if(byOnlyUuid==null){
            log.error("taskid不存在:{}",taskid);
            return CodeType.Failed.result("taskid不存在");
        }
        // The type parameter is a comma-separated list of modules; String.split drops trailing
        // empty pieces, so "a,b," yields two entries.
        String [] types = type.split(",");

        // Check rows are fetched by both the upload's only-uuid and its customer id, so only that
        // customer's rows reach the status calculation.
        List<CheckData> checkDatas = checkDataService.findByOnlyId(byOnlyUuid.getOnlyUuid(), byOnlyUuid.getCustomerId());
        // The service writes one status entry per requested type into resultEntity, which is then
        // returned as the payload.
        reportInfoApiService.getItemStatus(resultEntity,byOnlyUuid,types,checkDatas);
        return CodeType.Succeed.result(resultEntity.getResult());
    }

    /**
     * 上传APK,并返回其onlyuuid,若apk已上传过直接返回上传过的信息
     * @param uploadFile
     * @param username
     * @param type
     */
    @RequestMapping(value = "/macd/report/upload",method = {RequestMethod.POST})
    @ResponseBody
    public CodeType.Result appUpload(@RequestParam("file") MultipartFile uploadFile,@RequestParam("username") String username,@RequestParam(value = "thirdtaskid",required = false) String thirdTaskId,@RequestParam("type") String type) {
        log.info("report接口传入apk：{},thirdtaskid:{},username:{}",uploadFile.getOriginalFilename(),thirdTaskId,username);
        ResultEntity  resultEntity = new ResultEntity();
        //第三方平台返回的任务id
        Upload uploadTemp = uploadService.findByThirdTaskId(thirdTaskId);
        // A repeated submission with a known third-party task id returns the existing taskid at
        // once, skipping the user check and the file save.
        if(uploadTemp!=null){
            resultEntity.putResult("taskid",uploadTemp.getOnlyUuid());
            return CodeType.Succeed.result(resultEntity.getResult());
        }
        User byUsername = userService.findByUsername(username);
        // Only a user that exists and passes UserUtils validity may create a new task.
        if (!UserUtils.userIsHaveAndIsValid(byUsername)){
            log.error("用户不存在或已被禁用,username:{},thirdTaskId:{}",username,thirdTaskId);
            return CodeType.Failed.result("用户不存在或已被禁用");
        }
        // A fresh random uuid gives every request its own directory, so two uploads with the same
        // file name cannot overwrite each other.
        String uuid = UUID.randomUUID().toString();
        String tmpPath = MyFileUtils.makePath(apkSavePath,"uploadTmp",uuid);
        log.debug("临时上传目录："+ tmpPath);
        //只取文件名，避免路径穿越
        String filename = new File(uploadFile.getOriginalFilename()).getName();
        //保存apk
        File apkFile = new File(tmpPath,filename);
        try{
            //创建文件夹
            MyFileUtils.makeDirectory(apkFile.getParentFile());
            // The parent directory is created first because transferTo needs the target folder to
            // exist.
            uploadFile.transferTo(apkFile);
            //获取报告
            reportInfoApiService.getUploadDataResult(thirdTaskId,resultEntity,type,byUsername,apkFile);
            // The temporary directory is removed right after the service returns, so the service
            // must be finished with the file by then.
            StaticScanningUtil.deleteDirectory(apkFile.getParentFile());
            return CodeType.Succeed.result(resultEntity.getResult());
        }catch (IOException e){
            log.error("对报告平台上传apk操作失败，apkFile:{}",apkFile.getAbsolutePath(),e);
            // There is no finally block, so each catch branch deletes the temporary directory
            // itself; IOException and ApkException are caught before the general Exception to give
            // specific messages.
            StaticScanningUtil.deleteDirectory(apkFile.getParentFile());
            return CodeType.Failed.result("apk,IO流错误:"+e.getMessage());
        }catch (ApkException e){
            log.error("报告平台上传apk解析,apkFile:{}",apkFile.getAbsolutePath(),e);
            StaticScanningUtil.deleteDirectory(apkFile.getParentFile());
            return CodeType.Failed.result("apk解析失败:"+e.getMessage());
        }catch (Exception e){
            log.error("报告平台上传操作失败,apkFile:{}",apkFile.getAbsolutePath(),e);
            StaticScanningUtil.deleteDirectory(apkFile.getParentFile());
            return CodeType.Failed.result("apk解析失败:"+e.getMessage());
        }
    }


    @RequestMapping(value = "/macd/report/appInfoList",method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public Object appInfoList(@RequestParam("taskid") String taskid,@RequestParam("type") String type){
        // isBlank also rejects whitespace-only values, unlike the plain null check in getStatus.
        if(StringUtils.isBlank(taskid)||StringUtils.isBlank(type)){
            log.error("参数为空");
            return CodeType.Failed.result("参数为空");
        }
        log.info("report接口获取结果，taskid:{},type:{}",taskid,type);
        ResultEntity resultEntity = new ResultEntity();
        //获取上传记录
        Upload byId = uploadService.findByOnlyUuid(taskid);
        if(byId==null){
            log.error("taskid不存在:{}",taskid);
            return CodeType.Failed.result("taskid不存在");
        }
        //apk客户端异常
        if(byId.getInstall()==StaticConstant.UploadStatus.INSTALL_EXCEPTION){
            // A task whose install state is the exception status is reported as failed before any
            // report lookup.
            log.error("apk客户端异常，taskid：{}",taskid);
            return CodeType.Failed.result("apk客户端异常");
        }
        String reportId = byId.getReportid();
        // Title info is found by the upload's report id and scoped to its customer id.
        AppTitleInfo appTitleInfo = appInfoService.findByReportIdAndCustomerId(reportId, byId.getCustomerId());
        //处理中
        if(appTitleInfo==null){
            // No title info yet means the report is still being produced; success is returned with
            // no data, so callers must tell this apart by the empty payload.
            return CodeType.Succeed.result();
        }
        //拆分type
        String [] types = type.split(",");
        List<String> typeList = Arrays.asList(types);
        //封装处理结果的封装类
        ReportAppInfoListReturnHandlerResultModel reportAppInfoListReturnHandlerResult = reportInfoApiService.initReportAppInfoListReturnHandlerResult(appTitleInfo, byId, typeList);
        ReportAppInfoListReturnHandlerFactory reportAppInfoListReturnHandlerFactory = new ReportAppInfoListReturnHandlerFactory();
        // Each type gets its own handler from the factory, and all handlers write into the same
        // resultEntity. A failing type is logged and skipped, so with "a,b" where b throws, the
        // reply holds only a's entries.
        for(String item:typeList){
            try{
                ReportAppInfoListReturnHandler reportAppInfoListReturnHandler = reportAppInfoListReturnHandlerFactory.getReportAppInfoListReturnHandler(item);
                reportAppInfoListReturnHandler.getResult(resultEntity,item,reportAppInfoListReturnHandlerResult);
            }catch (Exception e){
                log.error("根据item返回结果错误，item:{}",item,e);
            }
        }
        return CodeType.Succeed.result(resultEntity.getResult());
    }




    @ResponseBody
    @RequestMapping(value = "/macd/report/status", method = {RequestMethod.POST,RequestMethod.GET})
    public StatusCodeType.Result getReportStatus(@RequestParam(value = "taskid", required = true,defaultValue = "") String taskid, @RequestParam(value = "username",required = true,defaultValue = "") String username){
        User byUsername = userService.findByUsername(username);
        boolean isRight = UserUtils.userIsHaveAndIsValid(byUsername);
        if (!isRight){
            log.error("user not have or not valid:{}",username);
            return StatusCodeType.NON_EXIST.result("不存在该用户名",taskid,username);
        }
        Upload uploadById = uploadService.findByOnlyUuid(taskid);
        if (uploadById==null){
            log.error("taskid不存在:{}",taskid);
            return StatusCodeType.NON_EXIST.result("不存在该任务",taskid,username);
        }
        Integer install = uploadById.getInstall();
        // The stored install integer is mapped to a status: ENQUEUE becomes ENQUEUE,
        // APK_DOWNLOAD_FINISHED becomes ONGOING, and DATA_SAVE_FINISH becomes FINISHED.
        switch (UploadInstallEnum.getByValue(install))
        {
            case ENQUEUE:
                log.info(UploadInstallEnum.ENQUEUE.getMsg()+",taskid:{}",taskid);
                return StatusCodeType.ENQUEUE.result("在队列中，尚未检测",taskid,username);
            case APK_DOWNLOAD_FINISHED:
                log.info("任务已经在处理，尚未结束,taskid:{}",taskid);
                return StatusCodeType.ONGOING.result("任务已经在处理，尚未结束",taskid,username);
            case DATA_SAVE_FINISH:
                log.info("检测完成,taskid:{}",taskid);
                return StatusCodeType.FINISHED.result("检测完成",taskid,username);
            // Every other install state is reported as FAILURE, carrying that enum constant's own
            // message.
            default:
                log.info(UploadInstallEnum.getByValue(install).getMsg()+",taskid:{}",taskid);
                return StatusCodeType.FAILURE.result(UploadInstallEnum.getByValue(install).getMsg(),taskid,username);
        }
    }
}
