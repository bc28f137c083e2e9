/*
 * Lists, creates and assembles app-check reports stored in t_report_data. getReportData builds a
 * report row from a batch of CheckData records and flags it as new. On the first view of a new
 * report, getReportAllInfo computes permission and URL summaries from the raw check data, saves
 * those rows and counts, and flips the flag so that later views read the stored rows instead.
 * getAll builds a filtered, sorted, paged SQL query, and getReportPageReturn wraps it for the page
 * model. getTimes gives the span of test times for one app version.
 */
package com.misarel.appcheckserver.service.reportdata.impl;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.dao.AppInfoDao;
import com.misarel.appcheckserver.dao.CheckDataDao;
import com.misarel.appcheckserver.dao.PermissionFountDao;
import com.misarel.appcheckserver.dao.ReportDataDao;
import com.misarel.appcheckserver.dao.SenPermissionDao;
import com.misarel.appcheckserver.dao.UrlFountDao;
import com.misarel.appcheckserver.dao.UsePermissionDao;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.UsePermission;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.model.returnmodel.ReportAllInfoModel;
import com.misarel.appcheckserver.service.apptitleinfo.StaticPermissionService;
import com.misarel.appcheckserver.service.base.BaseService;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.reportdata.ReportDataService;
import com.misarel.appcheckserver.service.reportdata.UsePermissionService;
import com.misarel.appcheckserver.util.FieldConversion;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.PageUtil;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportDataServiceImpl extends BaseService<ReportData> implements ReportDataService {

    @Autowired
    private ReportDataDao reportDataDao;
    @Autowired
    private PermissionFountDao permissionFountDao;
    @Autowired
    private UrlFountDao urlFountDao;
    @Autowired
    private AppInfoDao appInfoDao;
    @Autowired
    private CheckDataDao checkDataDao;
    @Autowired
    private UsePermissionDao usePermissionDao;
    @Autowired
    private DynamicBehaviorService dynamicBehaviorService;
    @Autowired
    private StaticPermissionService staticPermissionService;
    @Autowired
    private UsePermissionService usePermissionService;
    @Autowired
    private SenPermissionDao senPermissionDao;

    @Override
    public PageResult<ReportData> getAll(Integer uDataPermissionType, Long userId, Long customerId, String key, PageInfo pageInfo, String sort, String order) {

        String sql = "select * from t_report_data where 1=1";
        // Newest first by default. A caller's sort applies only when order is asc or desc in any
        // letter case, and the column name goes through FieldConversion.getReport rather than
        // straight into the SQL.
        String sortSql = " order by create_time desc";
        // 排序方向只接受 asc / desc，防止拼接注入
        if (StringUtils.isNotBlank(sort) && ("asc".equalsIgnoreCase(order) || "desc".equalsIgnoreCase(order))) {
            sortSql = " order by " + FieldConversion.getReport(sort) + " " + order;
        }
        Object[] object = new Object[]{};
        List<Object> list = new ArrayList<>();
        // Each bound value is pushed onto list in the same order as its ? placeholder, so the two
        // must stay in step when a clause is added. The same wildcard pattern is bound once per
        // column, so key "abc" matches a report whose name or test persons contain "abc".
        if (StringUtils.isNotBlank(key)) {
            sql += " and (report_name like ?";
            list.add("%" + key + "%");
            sql += " or test_persons like ?)";
            list.add("%" + key + "%");
        }


        // uDataPermissionType is unboxed here, so it must not be null. A value of 4 limits rows to
        // userId and a value of 1 adds no owner clause. Every other value limits rows to
        // customerId.
        if (uDataPermissionType == 4) {
            sql += " and user_id = ?";
            list.add(userId);
        } else if (uDataPermissionType != 4 && uDataPermissionType != 1) {
            sql += " and customer_id = ?";
            list.add(customerId);
        }

        // With no key and a type of 1, the list stays empty and the empty array is passed, so the
        // query runs without parameters.
        if (list.size() > 0) {
            object = list.toArray();
        }
        return reportDataDao.pageBySqlJdbc(sql, object, pageInfo, sortSql, ReportData.class);
    }

    @Override
    public ReportData save(ReportData reportData) {
        return reportDataDao.save(reportData);
    }

    @Override
    public ReportData findById(Long id) {
        return reportDataDao.findById(id).orElse(null);
    }

    @Override
    public ReportData findByReportId(String reportId) {
        return reportDataDao.findByReportId(reportId);
    }

    /**
     * Creates and saves a report over checkDatas, which must hold at least one record: on an empty
     * list each trailing-comma trim below calls substring(0, -1) and throws. The report id comes
     * from appName + appVersion through the same MyFileUtils.getBase64 call used for the app-info
     * lookup and in getTimes, so all of them agree on one key per app version.
     */
    @Override
    public ReportData getReportData(String reportName, String appName, String appVersion, String type, User currentUser, List<CheckData> checkDatas) {
        ReportData reportData = new ReportData();
        reportData.setCustomerId(currentUser.getCustomerId());
        reportData.setUserId(currentUser.getId());
        reportData.setReportId(MyFileUtils.getBase64(appName + appVersion));
        reportData.setReportName(reportName);
        reportData.setCreateTime(new Date());
        reportData.setType(type);

        // 数据切割产生报告的条件
        String checkDataIds = "";
        Set<String> testPerson = new HashSet<>();
        String testPersons = "";
        Set<String> checkEnvironment = new HashSet<>();
        String checkEnvironments = "";
        // Ids are joined in list order. Test persons and environments are appended only the first
        // time they are seen, because Set.add returns false for a repeat, so p1, p2, p1 gives
        // "p1,p2,".
        for (CheckData cd : checkDatas) {
            checkDataIds += cd.getId() + ",";
            if (testPerson.add(cd.getTestPerson())) {
                testPersons += cd.getTestPerson() + ",";
            }
            if (checkEnvironment.add(cd.getCheckEnvironment())) {
                checkEnvironments += cd.getCheckEnvironment() + ",";
            }

        }
        // Maps each check data id to its 1-based position in the list, so ids [7, 3] become {7:1,
        // 3:2}, stored as JSON. A repeated id keeps its last position.
        Map<Long, Long> reportIndex = new HashMap<>();
        for (int i = 0; i < checkDatas.size(); i++) {
            long j = i + 1;
            reportIndex.put(checkDatas.get(i).getId(), j);
        }
        Gson gson = new Gson();


        reportData.setCheckDataReportIndex(gson.toJson(reportIndex));
        // Each joined string ends with a comma that is cut off here, so "7,3," becomes "7,3".
        reportData.setCheckDataIds(checkDataIds.substring(0, checkDataIds.length() - 1));
        reportData.setTestPersons(testPersons.substring(0, testPersons.length() - 1));
        reportData.setCheckEnvironments(checkEnvironments.substring(0, checkEnvironments.length() - 1));
        // App info must already exist for this report id and customer, otherwise getId is called
        // on null.
        AppTitleInfo appTitleInfo = appInfoDao.findByReportIdAndCustomerId(MyFileUtils.getBase64(appName + appVersion), currentUser.getCustomerId());
        reportData.setAppInfoId(appTitleInfo.getId());

        // Marked new so that the first getReportAllInfo call computes and stores the permission
        // and URL details.
        reportData.setIsNew(StaticConstant.REPORT_IS_NEW);
        return this.save(reportData);
    }

    /**
     * Trims key and records it as an "&key=" fragment in the model's params for building page
     * links, which stays empty when there is no key. It then fills the model with the page from
     * getAll, using the current user's permission type, ids and initial page info.
     */
    @Override
    public PageReturnModel<PageResult<ReportData>> getReportPageReturn(String key, Integer pageNo, Integer pageSize, String sort, String order, User currentUser, PageReturnModel<PageResult<ReportData>> reportPageReturnModel) {
        StringBuilder stringBuilder = new StringBuilder();
        if (StringUtils.isNotEmpty(key)) {
            key = key.trim();

            stringBuilder.append("&key=" + key);
        }
        PageResult<ReportData> reportDataPage = this.getAll(currentUser.getUDataPermissionType(), currentUser.getId(), currentUser.getCustomerId(), key, PageUtil.getInitPageInfo(pageNo, pageSize), sort, order);


        reportPageReturnModel.setParams(stringBuilder.toString());
        reportPageReturnModel.setResult(reportDataPage);
        return reportPageReturnModel;
    }

    /**
     * Loads all check data for this app version and customer. The test times of the first and last
     * records, in the order the dao returns them, become beginTime and endTime. With no records,
     * the result carries neither key.
     */
    @Override
    public BaseController.ResultEntity getTimes(String appName, String appVersion, User currentUser) {
        BaseController.ResultEntity resultEntity = new BaseController.ResultEntity();
        String reportId = MyFileUtils.getBase64(appName + appVersion);
        List<CheckData> checkDatas = checkDataDao.findByReportIdAndCustomerId(reportId, currentUser.getCustomerId());
        SimpleDateFormat format = new SimpleDateFormat(Constant.FormatType.YYYY_MM_DD_HH_MM_SS);
        if (!checkDatas.isEmpty()) {
            resultEntity.putResult("beginTime", format.format(checkDatas.get(0).getTestTime()));
            resultEntity.putResult("endTime", format.format(checkDatas.get(checkDatas.size() - 1).getTestTime()));
        }
        return resultEntity;
    }

    /**
     * Expects an existing id, because findById returns null when no report is found and the next
     * lines dereference it. type is a comma-separated list, and each section is filled only when
     * its marker appears in that list.
     */
    @Override
    public ReportAllInfoModel getReportAllInfo(Long id) {
        ReportAllInfoModel reportAllInfoModel = new ReportAllInfoModel();
        // 获取报告
        ReportData reportData = this.findById(id);
        // 设置日期以及检测类型
        SimpleDateFormat formatter = new SimpleDateFormat(Constant.FormatType.YYYY_MM_DD_HH_MM_SS);

        reportAllInfoModel.setTestTime(formatter.format(reportData.getCreateTime()));
        reportAllInfoModel.setType(reportData.getType());
        // 设置app信息
        AppTitleInfo appTitleInfo = appInfoDao.getOne(reportData.getAppInfoId());
        // App info is given the report's joined environments before it goes into the model.
        appTitleInfo.setCheckEnvironment(reportData.getCheckEnvironments());
        reportAllInfoModel.setAppTitleInfo(appTitleInfo);
        // 获取测试类型
        String[] strings = reportData.getType().split(",");
        List<String> types = Arrays.asList(strings);

        // A new report is computed from raw check data once and then saved as not new. An old
        // report is read back from the stored counts and rows.
        if (reportData.getIsNew() == StaticConstant.REPORT_IS_NEW) {
            reportIsNewGetParam(reportAllInfoModel, reportData, types);
        } else {
            reportIsNotNewGetParam(reportAllInfoModel, reportData, types);
        }
        return reportAllInfoModel;
    }

    /**
     * The permission step runs before the URL step, and the flag is set before the single final
     * save. This way the counts that getPermissionFrontParams wrote onto reportData are persisted
     * in the same save that marks the report as no longer new.
     */
    private void reportIsNewGetParam(ReportAllInfoModel reportAllInfoModel, ReportData reportData, List<String> types) {
        List<PermissionFront> useSenPermission = new ArrayList<>();
        List<PermissionFront> senPermission = new ArrayList<>();
        if (types.contains(StaticConstant.REPORT_TYPE_PERMISSION)) {
            reportData = getPermissionFrontParams(reportAllInfoModel, reportData, useSenPermission);
        }
        List<UrlFront> fronts = new ArrayList<>();
        if (types.contains(StaticConstant.REPORT_TYPE_URL)) {
            getUrlFrontParams(reportAllInfoModel, fronts, reportData);
        }
        reportData.setIsNew(StaticConstant.REPORT_IS_NOT_NEW);
        saveAllInfo(senPermission, useSenPermission, fronts, reportData);
    }

    /**
     * Each list is saved only when it is non-empty, and the report is saved last.
     */
    private void saveAllInfo(List<PermissionFront> senPermission, List<PermissionFront> useSenPermission, List<UrlFront> fronts, ReportData reportData) {
        if (senPermission.size() > 0) {
            permissionFountDao.saveAll(senPermission);
        }
        if (useSenPermission.size() > 0) {
            permissionFountDao.saveAll(useSenPermission);
        }
        if (fronts.size() > 0) {
            urlFountDao.saveAll(fronts);
        }
        if (reportData != null) {
            this.save(reportData);
        }
    }

    /**
     * Reads back what the first view stored: the four counts from the report row, PermissionFront
     * rows of TYPE_USE, UsePermission rows split by type, and the saved UrlFront rows.
     */
    private void reportIsNotNewGetParam(ReportAllInfoModel reportAllInfoModel, ReportData reportData, List<String> types) {
        if (types.contains(StaticConstant.REPORT_TYPE_PERMISSION)) {

            // 设置表中保存的个数
            reportAllInfoModel.setApplyPermissionSize(reportData.getApplyPermission());
            reportAllInfoModel.setApplyPermissionSenSize(reportData.getApplyPermissionSen());
            reportAllInfoModel.setUsePermissionSize(reportData.getUsePermission());
            reportAllInfoModel.setUsePermissionSenSize(reportData.getUsePermissionSen());

            // 获取使用的权限，并计算搜索使用敏感了权限
            List<PermissionFront> useSenPermission = permissionFountDao.findByReportDataIdAndType(reportData.getId(), StaticConstant.PermissionFrontStatus.TYPE_USE);
            // 获取未申请的权限
            List<UsePermission> useNoApplys = usePermissionDao.findAllByReportDataIdAndType(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_USE_NO_APPLY);
            // 获取使用的权限
            List<UsePermission> useApplys = usePermissionDao.findAllByReportDataIdAndType(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_USE);
            // 获取使用的敏感权限
            List<UsePermission> senUsePermission = usePermissionDao.findAllByReportDataIdAndType(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_SEN);

            reportAllInfoModel.setUseSenPermission(useSenPermission);
            reportAllInfoModel.setSenPermission(senUsePermission);
            reportAllInfoModel.setUseNoApplys(useNoApplys);
            reportAllInfoModel.setUseApplys(useApplys);
        }
        if (types.contains(StaticConstant.REPORT_TYPE_URL)) {
            // 设置使用url列表
            List<UrlFront> useUrl = urlFountDao.findByReportDataId(reportData.getId());
            reportAllInfoModel.setUrlCount(useUrl);
        }
    }

    /**
     * fronts starts empty and is handed to StaticScanningUtil.getUrlFrontsAndSort together with
     * the URLs from the report's check data. Whatever it holds afterwards is shown in the model
     * and later saved by saveAll. countUrl and urlToIp are fresh maps that are not read again
     * here.
     */
    private void getUrlFrontParams(ReportAllInfoModel reportAllInfoModel, List<UrlFront> fronts, ReportData reportData) {
        List<UrlFront> useUrl = dynamicBehaviorService.getAllUrl(reportData.getCheckDataIds());
        Map<String, UrlFront> countUrl = new HashMap<>(16);
        Map<String, Set<String>> urlToIp = new HashMap<>(16);
        StaticScanningUtil.getUrlFrontsAndSort(fronts, reportData, useUrl, countUrl, urlToIp);
        reportAllInfoModel.setUrlCount(fronts);
    }

    /**
     * Computes the applied and used permission figures and writes each count onto both reportData
     * and the model. It also fills useSenPermission, which the caller saves.
     */
    private ReportData getPermissionFrontParams(ReportAllInfoModel reportAllInfoModel, ReportData reportData, List<PermissionFront> useSenPermission) {

        // 申请的权限
        List<String> appPermission = staticPermissionService.findByReportId(reportData.getReportId(), reportData.getCustomerId());
        int applySenCount = StaticScanningUtil.sensitivesCount(appPermission);
        reportData.setApplyPermission(appPermission.size());
        reportAllInfoModel.setApplyPermissionSize(appPermission.size());
        reportData.setApplyPermissionSen(applySenCount);
        reportAllInfoModel.setApplyPermissionSenSize(applySenCount);
        // 使用的权限
        List<PermissionFront> usePermission = dynamicBehaviorService.getAllBehavior(reportData.getCheckDataIds());

        // 使用的权限（去重）
        Set<String> usePer = new HashSet<>();

        // Counts raw behavior entries with duplicates included, while usePer keeps each behavior
        // once. For example, behaviors [A, A, B] with A sensitive give a usePermission size of 3,
        // a useSenCount of 2 and usePer {A, B}.
        int useSenCount = 0;
        for (PermissionFront pf : usePermission) {
            if (StaticScanningUtil.isSensitives(pf.getBehavior())) {
                useSenCount++;
            }
            usePer.add(pf.getBehavior());
        }
        // Must run before getUsePermissionAndSort, which removes each applied permission from
        // usePer, because saveAll needs the full set. The report must already have an id for the
        // stored rows to reference.
        List<UsePermission> usePermissions = usePermissionService.saveAll(reportData, usePer, appPermission);

        getUsePermissionAndSort(appPermission, reportData, usePer, useSenPermission);
        //  权限获取
        List<UsePermission> useNoApplys = new ArrayList<>();
        List<UsePermission> useApplys = new ArrayList<>();
        List<UsePermission> senUsePermission = new ArrayList<>();
        // Stored rows are split back by type. One behavior can land in several lists, because the
        // service stores separate copies for used, used-but-not-applied and sensitive.
        for (UsePermission up : usePermissions) {
            if (StaticConstant.UsePermissionConstant.TYPE_USE_NO_APPLY.equals(up.getType())) {
                useNoApplys.add(up);
            }
            if (StaticConstant.UsePermissionConstant.TYPE_USE.equals(up.getType())) {
                useApplys.add(up);
            }
            if (StaticConstant.UsePermissionConstant.TYPE_SEN.equals(up.getType())) {
                senUsePermission.add(up);
            }
        }
        reportData.setUsePermission(usePermission.size());
        reportAllInfoModel.setUsePermissionSize(usePermission.size());
        reportData.setUsePermissionSen(useSenCount);
        reportAllInfoModel.setUsePermissionSenSize(useSenCount);
        reportAllInfoModel.setUseSenPermission(useSenPermission);
        reportAllInfoModel.setSenPermission(senUsePermission);
        reportAllInfoModel.setUseApplys(useApplys);
        reportAllInfoModel.setUseNoApplys(useNoApplys);
        return reportData;
    }

    /**
     * Creates one PermissionFront per applied permission and looks up its level and description by
     * the text after the last dot, so "a.b.C" is looked up as "C". Entries whose behavior was
     * observed are marked used and removed from usePer, so afterwards usePer holds only behaviors
     * that were used but never applied.
     */
    private void getUsePermissionAndSort(List<String> appPermission, ReportData reportData, Set<String> usePer, List<PermissionFront> useSenPermission) {
        for (String appPer : appPermission
        ) {
            PermissionFront pf = new PermissionFront();
            pf.setBehavior(appPer);

            String per = !appPer.contains(".") ? appPer :
                    appPer.substring(appPer.lastIndexOf(".") + 1);
            List<SenPermission> byBehavior = senPermissionDao.findByBehavior(per);
            StaticScanningUtil.setPermissionChineseAndLeve(pf, byBehavior);
            pf.setType(StaticConstant.PermissionFrontStatus.TYPE_USE);
            if (usePer.contains(appPer)) {
                usePer.remove(appPer);
                pf.setIsUse(StaticConstant.PERMISSION_IS_USE);
            } else {
                pf.setIsUse(StaticConstant.PERMISSION_NO_USE);
            }
            pf.setReportDataId(reportData.getId());
            useSenPermission.add(pf);
        }

        // Puts used entries before unused ones. List.sort is stable, so the applied-permission
        // order is kept within each group.
        useSenPermission.sort((u1, u2) -> {
            if (StaticConstant.PERMISSION_IS_USE.equals(u1.getIsUse()) && StaticConstant.PERMISSION_NO_USE.equals(u2.getIsUse())) {
                return -1;
            } else {
                if (u1.getIsUse().equals(u2.getIsUse())) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }
}
