/*
 * Finds upload records by report and customer, by third-party task id or by onlyUuid. It also
 * reads the uninstalled uploads of one customer and user, oldest id first, under a pessimistic
 * write lock, so another transaction locking the same rows waits until this one ends.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.Upload;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * 结果dao层
 */
@Transactional
public interface UploadDao extends BaseDao<Upload, Long> {
    /**
     * 通过报告ID查找
     *
     * @param reportid
     * @return 结果数据
     */
    @Query(value = "SELECT * FROM t_data_upload WHERE reportid=?1 AND customer_id=?2", nativeQuery = true)
    List<Upload> findByReportIdAndCustomerId(String reportid, Long customerId);

    /**
     * 查询未检测的文件
     *
     * @param customerId customerId
     * @return List of Upload
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("SELECT u FROM Upload u WHERE u.customerId=?1 AND u.install=0 AND u.userId=?2 ORDER BY id")
    List<Upload> findByCustomerIdAndInstallAndUserId(Long customerId, Long userId);

    /**
     * Derived single-result query: it returns null when no row matches and throws if several rows
     * match.
     */
    Upload findByThirdTaskId(String thirdTaskId);

    /**
     * 根据onlyUuid查找upload对象
     *
     * @param onlyUuid onlyUuid
     * @return Upload
     */
    Upload findByOnlyUuid(String onlyUuid);

}
