/*
 * Delegates Upload lookups and saves straight to UploadDao, with two methods that also flip the
 * install flag. findDownloadApkUUid takes the first row the DAO returns for the customer and user,
 * marks it installed, saves it and returns the saved entity, or returns null when there are no
 * rows. setInstallNotInstall sets the opposite flag and saves.
 */
package com.misarel.appcheckserver.service.reportinfoapi.impl;

import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.dao.UploadDao;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.reportinfoapi.UploadService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UploadServiceImpl extends BaseService<Upload> implements UploadService {

    private static final Logger log = LoggerFactory.getLogger(UploadServiceImpl.class);
    @Autowired
    private UploadDao uploadDao;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Upload> findByReportIdAndCustomerId(String reportId, Long customerId) {
        return uploadDao.findByReportIdAndCustomerId(reportId,customerId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Upload save(Upload upload) {
        return uploadDao.save(upload);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Upload findByOnlyUuid(String onlyUuid) {
        return uploadDao.findByOnlyUuid(onlyUuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Upload findByThirdTaskId(String thirdTaskId) {
        return uploadDao.findByThirdTaskId(thirdTaskId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Upload findDownloadApkUUid(Long customerId, Long userId) {
        Upload updateUpload = null;
        // The order of this list decides which task is handed out, since only element 0 is taken.
        List<Upload> uploads = uploadDao.findByCustomerIdAndInstallAndUserId(customerId, userId);
        if (uploads != null && uploads.size() > 0) {
            updateUpload = uploads.get(0);
            System.out.println("任务ID:" + updateUpload.getOnlyUuid());
            // Marking the row installed before saving means a later call for the same customer and
            // user may return a different row, depending on what the DAO query selects.
            updateUpload.setInstall(StaticConstant.UploadStatus.IS_INSTALL);
            return uploadDao.save(updateUpload);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInstallNotInstall(Upload upload) {
        upload.setInstall(StaticConstant.UploadStatus.NOT_INSTALL);
        uploadDao.save(upload);
    }

}
