/*
 * Declares a lookup from a set of behavior strings to their mapping types, rolling back on any
 * exception, checked ones included.
 */
package com.misarel.appcheckserver.service.wordmatch;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)    /*出现异常直接回滚*/
public interface BehaviorMappingService {

    List<String> findTypeByBehavior(Set<String> behaviors);

}
