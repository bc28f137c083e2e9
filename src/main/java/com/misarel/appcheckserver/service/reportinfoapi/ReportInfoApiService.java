package com.misarel.appcheckserver.service.reportinfoapi;

import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.exception.ApkException;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.model.reportinfohandler.ReportAppInfoListReturnHandlerResultModel;
import com.misarel.platform.usermgr.model.User;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a transaction. rollbackFor = Exception.class also rolls back on checked
 * exceptions, such as the IOException and ApkException thrown by getUploadDataResult, which Spring
 * would otherwise commit on.
 */
@Transactional(rollbackFor = Exception.class)
public interface ReportInfoApiService {

    /**
     * 处理ReportAppInfoListReturnHandlerResultModel,初始化属性,并返回该类
     * @param appTitleInfo
     * @param upload
     * @param typelist
     * @return
     */
    ReportAppInfoListReturnHandlerResultModel initReportAppInfoListReturnHandlerResult(AppTitleInfo appTitleInfo,
                                                                                       Upload upload, List<String> typelist);

    /**
     * 处理上传失败信息或上传成功信息
     * @param thirdTaskId 第三方任务ID
     * @param resultEntity 处理结果
     * @param type 需要检测的项类型
     * @param user 上传者信息
     * @param apkFile apk文件
     * @throws IOException 
     * @throws ApkException
     */
    void getUploadDataResult(String thirdTaskId, BaseController.ResultEntity resultEntity, String type, User user, File apkFile) throws IOException, ApkException;

    /**
     * 给返回结果添加每一项的是否完成的状态 0-未完成 1-完成
     * @param resultEntity
     * @param upload
     * @param staticStr 
     * @param checkDataList 
     */
    void getItemStatus(BaseController.ResultEntity resultEntity, Upload upload, String[] staticStr, List<CheckData> checkDataList);
}
