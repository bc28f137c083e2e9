/*
 * Lists client uploads newest first. findByType filters on one type, skips one id and sorts by
 * create time. The other two methods sort by descending id, one for a single type and one for
 * every row.
 */
package com.misarel.appcheckserver.dao;

import com.misarel.appcheckserver.dao.base.BaseDao;
import com.misarel.appcheckserver.model.ClientUpload;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ClientUploadDao extends BaseDao<ClientUpload, Long> {
    /**
     * 根据类型查询除指定id外的数据，按创建时间降序排列
     *
     * @param type 类型
     * @param id 排除的id
     * @return List of ClientUpload
     */
    @Query("SELECT cu FROM ClientUpload cu WHERE cu.type=:type AND cu.id !=:id order by cu.createTime desc")
    List<ClientUpload> findByType(@Param("type") String type, @Param("id") Long id);

    /**
     * Unlike findByType, this sorts by id rather than by create time and excludes no row.
     */
    @Query("SELECT cu FROM ClientUpload cu WHERE cu.type=:type ORDER BY cu.id DESC")
    List<ClientUpload> findAllByType(@Param("type") String type);

    /**
     * 根据id降序排列
     * @return List of ClientUpload
     */
    @Query("SELECT cu FROM ClientUpload cu ORDER BY cu.id DESC")
    List<ClientUpload> findAllOrderById();
}
