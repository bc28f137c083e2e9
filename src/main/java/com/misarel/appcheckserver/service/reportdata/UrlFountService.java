/*
 * Declares bulk saving of UrlFront records and reading the ones tied to one report data id.
 */
package com.misarel.appcheckserver.service.reportdata;

import com.misarel.appcheckserver.model.UrlFront;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)
public interface UrlFountService {
    void saveAll(List<UrlFront> urlFronts);

    List<UrlFront> getAllUrlCount(Long reportDataId);
}
