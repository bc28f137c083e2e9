/*
 * Manages the sensitive-permission list under /macd/report/senpermission: paged filtered listing,
 * adding, deleting and changing the isSen flag. Entries flagged as default cannot be deleted, and
 * entries added here are always created as non-default, so they stay removable.
 */
package com.misarel.appcheckserver.controller.api;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.returnmodel.SenPermissionPageModel;
import com.misarel.appcheckserver.service.senpermission.SenPermissionService;
import com.misarel.appcheckserver.util.PageUtil;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/macd/report/senpermission")
public class SenPermissionApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SenPermissionApi.class);

    @Autowired
    private SenPermissionService senPermissionService;


    @RequestMapping(value = "/list",method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public CodeType.Result list(Integer pageNo,Integer pageSize,String key,String leve,Integer isSen){
        PageInfo pageInfo = PageUtil.getInitPageInfo(pageNo,pageSize);
        PageResult<SenPermission> senPermissionPageResult = new PageResult<>(pageInfo.getPageNum(),pageInfo.getPageSize(),0,new ArrayList<SenPermission>());
        try {
            // key, leve and isSen are passed to the service as filters for the requested page.
            senPermissionPageResult = senPermissionService.getAll(pageInfo,key,leve, isSen);
        }catch (Exception e){
            log.error("获取敏感权限列表错误",e);
            // On failure the pre-built empty page is discarded and a bare failure result is
            // returned.
            return CodeType.Failed.result();
        }

        // The response carries only the page's rows and the total row count, not the page number
        // or size.
        SenPermissionPageModel<SenPermission> senPermissionSenPermissionPageModel = new SenPermissionPageModel<>(senPermissionPageResult.getList(),senPermissionPageResult.getTotalRow());
        return CodeType.Succeed.result(senPermissionSenPermissionPageModel);
    }


    @RequestMapping(value = "/delete",method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public CodeType.Result delete(Long id){
        SenPermission senPermission = senPermissionService.findOne(id);

        // Entries whose isDefault equals IS_DEFAULT are refused; any other value allows the
        // delete.
        if (senPermission.getIsDefault()!=StaticConstant.SenPermissionStatus.IS_DEFAULT){
            senPermissionService.deleteOne(senPermission);
        }else {
            return CodeType.Failed.result("该权限为默认权限不能删除");
        }
        return CodeType.Succeed.result();
    }



    @RequestMapping(value = "/save",method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public CodeType.Result save(String behavior,String chinese,String leve,Integer isSen){
        // The duplicate check matches on behavior or chinese, so a new entry is rejected if either
        // value is already present.
        SenPermission senPermission = senPermissionService.findByBehaviorOrChinese(behavior, chinese);
        if (senPermission==null){
            // isSen falls back to NO_SEN when omitted, and isDefault is fixed to NOT_DEFAULT so
            // the entry can later be deleted.
            SenPermission newSenPermission = new SenPermission(behavior,chinese,leve, isSen == null ? StaticConstant.SenPermissionStatus.NO_SEN : isSen,StaticConstant.SenPermissionStatus.NOT_DEFAULT);
            senPermissionService.save(newSenPermission);
        }else {
            return CodeType.Is_Have.result("权限重复");
        }
        return CodeType.Succeed.result();
    }



    @RequestMapping(value = "/update",method = {RequestMethod.POST,RequestMethod.GET})
    @ResponseBody
    public CodeType.Result update(Long id,Integer isSen){
        SenPermission senPermission = senPermissionService.findOne(id);
        // Only the isSen flag is changed; the loaded entity is saved back with its other fields
        // unchanged.
        senPermission.setIsSen(isSen);
        senPermissionService.save(senPermission);
        return CodeType.Succeed.result();
    }


}
