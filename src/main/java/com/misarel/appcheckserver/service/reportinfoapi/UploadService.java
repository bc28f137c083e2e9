package com.misarel.appcheckserver.service.reportinfoapi;

import com.misarel.appcheckserver.model.Upload;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a transaction that rolls back on any Exception, checked ones included. So a
 * failed save inside findDownloadApkUUid undoes its install change.
 */
@Transactional(rollbackFor = Exception.class)
public interface UploadService {
    /**
     * 根据报告id和用户所属Id找到数据
     * @param reportId
     * @param customerId
     * @return
     */
    List<Upload> findByReportIdAndCustomerId(String reportId, Long customerId);

    /**
     * 保存
     * @param upload
     * @return
     */
    Upload save(Upload upload);

    /**
     * 根据任务ID找到唯一的一条数据记录
     * @param taskid
     * @return
     */
    Upload findByOnlyUuid(String taskid);

    /**
     * 根据第三方任务ID查询
     * @param thirdTaskId
     * @return
     */
    Upload findByThirdTaskId(String thirdTaskId);

    /**
     * 根据用户所属Id和用户id查找一条数据(下发)，并将其置为已安装
     * @param customerId
     * @param id
     * @return
     */
    Upload findDownloadApkUUid(Long customerId, Long id);

    /**
     * 将该任务的状态置为未安装
     * @param upload
     */
    void setInstallNotInstall(Upload upload);

}
