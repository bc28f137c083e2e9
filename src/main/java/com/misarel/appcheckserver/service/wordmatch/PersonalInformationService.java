/*
 * Declares reads of personal-information records, either all of them or those whose type is in a
 * given list, with rollback on any exception.
 */
package com.misarel.appcheckserver.service.wordmatch;

import com.misarel.appcheckserver.model.WordMatch.PersonalInformation;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Exception.class)    /*出现异常直接回滚*/
public interface PersonalInformationService {

    List<PersonalInformation> findAll();

    List<PersonalInformation> findAllByType(List<String> types);
}
