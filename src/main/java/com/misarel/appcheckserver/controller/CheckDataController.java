/*
 * Serves the logged-in user's check records over three JSON endpoints: a paged list, a tag edit
 * and a soft delete, each handled by CheckDataService. Every handler first reads the current user
 * from UserMgrUtil and answers TIMEOUT when there is none. Any exception from the service is
 * logged and turned into a Failed result instead of propagating.
 */
package com.misarel.appcheckserver.controller;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.util.UserMgrUtil;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 分析数据控制层
 */
@Controller
public class CheckDataController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(CheckDataController.class);

    @Autowired
    private CheckDataService checkDataService;

    @RequestMapping("/macd/check/list")
    @ResponseBody
    public CodeType.Result list(String key, Integer pageNo, Integer pageSize, String sort, String order) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            // An empty model is built here and passed into the service, which returns the model to
            // send. If the service throws, this instance is discarded because the handler returns
            // Failed.
            PageReturnModel<PageResult<CheckData>> pageReturnModel = new PageReturnModel<>();
            try {
                // The current user is passed to the service along with the paging and sort
                // parameters, so the service decides which records make up the page for that user.
                pageReturnModel = checkDataService.getCheckDataPageModel(key, pageNo, pageSize, sort, order, currentUser, pageReturnModel);
            } catch (Exception e) {
                log.error("获取检测数据列表失败", e);
                return CodeType.Failed.result();
            }
            return CodeType.Succeed.result(pageReturnModel);
        }
        // Reached only when no current user is found.
        log.error("登录信息失效");
        return CodeType.TIMEOUT.result();
    }

    @RequestMapping("/macd/check/update")
    @ResponseBody
    public CodeType.Result update(Long id, String newRecodeTag) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            try {
                CheckData checkData = checkDataService.findById(id);
                // A blank or null tag leaves the stored tag unchanged, yet the record is still
                // saved below.
                if (StringUtils.isNotBlank(newRecodeTag))
                    checkData.setRecodeTag(newRecodeTag);
                checkDataService.update(checkData);
                return CodeType.Succeed.result();
            } catch (Exception e) {
                log.error("重命名出错", e);
                return CodeType.Failed.result();
            }
        }
        log.error("登录信息失效");
        return CodeType.TIMEOUT.result();
    }

    @RequestMapping("/macd/check/delete")
    @ResponseBody
    public CodeType.Result delete(Long id) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            try {
                CheckData checkData = checkDataService.findById(id);
                // Deletion only sets the delete flag and saves the record through update, so the
                // record is not removed from storage.
                checkData.setDelFlag(StaticConstant.IS_DELETE);
                checkDataService.update(checkData);
                return CodeType.Succeed.result();
            } catch (Exception e) {
                log.error("删除出错", e);
                return CodeType.Failed.result();
            }
        }
        log.error("登录信息失效");
        return CodeType.TIMEOUT.result();
    }
}
