/*
 * HTTP endpoints for listing, creating, viewing and exporting app-check reports; each endpoint
 * first resolves the logged-in user and answers TIMEOUT when there is none. Report-specific
 * endpoints pass through findOwnReport, which applies the user's data-permission type before any
 * report data is returned. Viewing a report rebuilds its check-data list from the comma-separated
 * id string and the JSON id-to-index map stored on ReportData, then pages either that list or the
 * dynamic behaviours fetched through getCheckDataList. Export writes a Word file and an Excel file
 * into a fresh UUID folder under the classpath directory fileResult, zips them under zipResult,
 * streams the zip and removes both folders.
 */
package com.misarel.appcheckserver.controller;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.model.AppTitleInfo;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.UsePermission;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.model.returnmodel.ReportAllInfoModel;
import com.misarel.appcheckserver.service.apptitleinfo.AppInfoService;
import com.misarel.appcheckserver.service.checkdata.CheckDataService;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.reportdata.PermissionFountService;
import com.misarel.appcheckserver.service.reportdata.ReportDataService;
import com.misarel.appcheckserver.service.reportdata.UrlFountService;
import com.misarel.appcheckserver.service.reportdata.UsePermissionService;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.ZipUtils;
import com.misarel.appcheckserver.util.exportreport.ExcelHandler;
import com.misarel.appcheckserver.util.exportreport.WordHandler;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.util.UserMgrUtil;
import com.misarel.platform.web.controller.result.PageInfo;
import com.misarel.platform.web.controller.result.PageResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import freemarker.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报告数据展示控制类
 */
@Controller
public class ReportDataController extends BaseController {

    /**
     * Shared by all endpoints; errors are logged and then turned into a CodeType result, so
     * callers never see the exception itself.
     */
    private static final Logger log = LoggerFactory.getLogger(ReportDataController.class);
    @Autowired
    private ReportDataService reportDataService;
    @Autowired
    private CheckDataService checkDataService;
    @Autowired
    private AppInfoService appInfoService;
    @Autowired
    private DynamicBehaviorService dynamicBehaviorService;
    @Autowired
    private PermissionFountService permissionFountService;
    @Autowired
    private UrlFountService urlFountService;
    @Autowired
    private UsePermissionService usePermissionService;
    /**
     * Batch size taken from the export.report.page.size property; only getExcelFile reads it,
     * because the list, checkDataList and behaviors endpoints each have their own pageSize
     * parameter, which hides this field.
     */
    @Value("${export.report.page.size}")
    private int pageSize;

    /**
     * 方法描述:测试分页页数的计算
     *
     * @param args
     * @return void
     */
    public static void main(String[] args) {
        Long behaviorCount = 1000L;
        int pageSize2 = 1000;
        // Ceiling division: 1000 rows at 1000 per page gives 1 page, while 1001 rows give 1000 /
        // 1000 + 1 = 2; getExcelFile uses the same formula.
        long pageCount = behaviorCount % pageSize2 == 0 ? behaviorCount / pageSize2
                : behaviorCount / pageSize2 + 1;
        System.out.println(pageCount);
    }

    /**
     * 方法描述:获取已生成报告列表
     *
     * @param key 查询关键字
     * @param pageNo 当前页码
     * @param pageSize 每页条数
     * @param sort 需要排序的字段
     * @param order 排序的方式
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/list")
    @ResponseBody
    public CodeType.Result list(String key, Integer pageNo, Integer pageSize, String sort,
            String order) {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            PageReturnModel<PageResult<ReportData>> reportPageReturnModel = new PageReturnModel<>();
            try {
                // The service fills in and returns the model it is passed; the reassigned value is
                // what gets sent back.
                reportPageReturnModel = reportDataService.getReportPageReturn(key, pageNo, pageSize,
                        sort, order, currentUser, reportPageReturnModel);
            } catch (Exception e) {
                // Any service failure becomes a plain Failed result, and the request parameters
                // are logged so the query can be replayed.
                log.error("获取报告数据列表失败,pageNo:{},pageSize:{},key:{},sort:{},order:{}", pageNo, pageSize, key,
                        sort, order, e);
                return CodeType.Failed.result();
            }
            return CodeType.Succeed.result(reportPageReturnModel);
        }
        log.error("登录信息失效，获取报告列表失败");
        return CodeType.TIMEOUT.result();
    }

    /**
     * 方法描述:创建报告-选择应用
     *
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/create")
    @ResponseBody
    public CodeType.Result create() {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {

            List<Map<String, String>> all = null;

            try {
                // Reports can only be built from apps that the user's customer has check data for,
                // so the choice is grouped by customer id.
                all = checkDataService.groupByCustomerId(currentUser.getCustomerId());
            } catch (Exception e) {
                log.error("新建报告跳转获取app应用出错", e);
            }
            // When the lookup throws, all stays null and the response is still Succeed, with a
            // null payload.
            return CodeType.Succeed.result(all);
        }
        log.error("登录信息失效，获取报告列表失败");
        return CodeType.TIMEOUT.result();
    }

    /**
     * 方法描述:创建报告-选择时间段(点击下一步接口)
     *
     * @param appName 检测的应用名称
     * @param appVersion 检测的应用版本
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/gettimes")
    @ResponseBody
    public CodeType.Result getTimes(String appName, String appVersion) {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            // Unlike the other endpoints, no exception is caught here; a service failure leaves
            // this method.
            ResultEntity resultEntity = reportDataService.getTimes(appName, appVersion, currentUser);
            return CodeType.Succeed.result(resultEntity.getResult());
        }
        log.error("登录信息失效，获取报告列表失败");
        return CodeType.TIMEOUT.result();
    }

    /**
     * 方法描述:创建报告-提交报告
     *
     * @param reportName 报告名称
     * @param appName 应用名称
     * @param appVersion 应用版本
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param type 检测类型
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/createcommit")
    @ResponseBody
    public CodeType.Result commit(String reportName, String appName, String appVersion,
            String startTime, String endTime, String type) {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (!Objects.isNull(currentUser)) {
            try {
                // Check data is keyed by the Base64 form of name and version joined with nothing
                // between them, so "App" with "1.0" is looked up as the encoding of "App1.0",
                // together with the time window and the user's customer.
                List<CheckData> checkDatas = checkDataService.findByTesttime(startTime, endTime,
                        MyFileUtils.getBase64(appName + appVersion), currentUser.getCustomerId());
                // A report is only created when the window holds at least one check record; an
                // empty or null result gives the "no check data in this period" failure.
                if (checkDatas != null && checkDatas.size() > 0) {

                    ReportData reportData = reportDataService.getReportData(reportName, appName,
                            appVersion, type, currentUser, checkDatas);
                    ResultEntity resultEntity = new ResultEntity();
                    // Only the new report's id goes back, and the client passes it to allinfo,
                    // checkDataList, behaviors and export.
                    resultEntity.putResult("id", reportData.getId());
                    return CodeType.Succeed.result(resultEntity.getResult());
                }
                log.error(">>>>>>>>>>>>>>>>>该时间段内没有检测数据:{}-{}", startTime, endTime);
                return CodeType.Failed.result("该时间段内没有检测数据");

            } catch (Exception e) {
                log.error("新建报告提交出错", e);
            }
            // Reached only after an exception, since both branches inside the try return.
            return CodeType.Failed.result();
        }
        log.error("登录信息失效，获取报告列表失败");
        return CodeType.TIMEOUT.result();
    }

    /**
     * 方法描述:报告总览信息
     *
     * @param id 报告ID
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/allinfo")
    @ResponseBody
    public CodeType.Result allInfo(Long id) {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        // A missing report and one the user may not see both give No_Fond, so the response does
        // not tell the two apart.
        if (findOwnReport(currentUser, id) == null) {
            return CodeType.No_Fond.result();
        }
        ReportAllInfoModel reportAllInfoModel = new ReportAllInfoModel();
        try {
            reportAllInfoModel = reportDataService.getReportAllInfo(id);
        } catch (Exception e) {
            log.error("获取报告总览信息出错", e);
            return CodeType.Failed.result();
        }
        return CodeType.Succeed.result(reportAllInfoModel);
    }

    /**
     * 方法描述:报告包含的检测数据(分页)
     *
     * @param id 报告ID
     * @param pageNo 当前页码
     * @param pageSize 每页条数
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/checkDataList")
    @ResponseBody
    public CodeType.Result checkDataList(Long id, Integer pageNo, Integer pageSize) {
        // Defaults are applied before the login check because the paging arithmetic below needs
        // non-null values.
        pageNo = pageNo == null ? Constant.DEFAULT_PAGENO : pageNo;
        pageSize = pageSize == null ? Constant.DEFAULT_PAGESIZE : pageSize;
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        ReportData reportData = findOwnReport(currentUser, id);
        if (reportData == null) {
            return CodeType.No_Fond.result();
        }
        ResultEntity resultEntity = new ResultEntity();
        try {
            PageResult<CheckData> checkDataList = new PageResult(pageNo, pageSize, 0,
                    new ArrayList<>());
            List<CheckData> reportCheckDatas = new ArrayList<>();
            Gson gson = new Gson();
            // checkDataReportIndex is a JSON object from check-data id to that record's position
            // within the report; the position is copied onto each record so the client can show
            // and sort by it.
            Map<Long, Long> map = gson.fromJson(reportData.getCheckDataReportIndex(), new TypeToken<Map<Long, Long>>() {
            }.getType());
            for (String checkDataid : reportData.getCheckDataIds().split(",")) {
                // Each id in the comma-separated list is loaded one by one; the order in the
                // string does not matter, since the list is sorted by report index afterwards.
                CheckData checkData = checkDataService.findById(Long.parseLong(checkDataid));
                checkData.setReportIndex(map.get(checkData.getId()));
                reportCheckDatas.add(checkData);
            }
            // Sorting before slicing makes a page hold consecutive report positions rather than
            // storage order.
            reportCheckDatas.sort(Comparator.comparingLong(CheckData::getReportIndex));
            checkDataList.setTotalRow(reportCheckDatas.size());
            // The page is cut in memory: with pageSize 10 and 25 records, page 2 checks 10 + 9 =
            // 19 < 25 and takes subList(10, 20), while page 3 checks 29, which is not below 25,
            // and takes the tail subList(20, 25).
            if (pageSize * (pageNo - 1) + pageSize - 1 < reportCheckDatas.size())
                checkDataList.setList(reportCheckDatas.subList(pageSize * (pageNo - 1), pageSize * (pageNo - 1) + pageSize));
            else
                checkDataList.setList(reportCheckDatas.subList(pageSize * (pageNo - 1), reportCheckDatas.size()));

            // If anything above throws, this key is never set, yet the response is still Succeed
            // with an empty result map.
            resultEntity.putResult("result", checkDataList);
        } catch (Exception e) {
            log.error("获取检测数据错误", e);
        }

        return CodeType.Succeed.result(resultEntity.getResult());
    }

    /**
     * 方法描述:报告详细行为信息
     *
     * @param id 报告ID
     * @param behavior 要检索的行为
     * @param className 要检索的类名
     * @param methodName 要检索的方法名
     * @param type 数据类型，0为全部
     * @param intervals 回溯时间
     * @param checkDataId 检测数据id
     * @param pageNo 当前页码
     * @param pageSize 每页条数
     * @param sort 需要排序的字段
     * @param order 排序的方式
     * @return com.misarel.appcheckserver.common.CodeType.Result
     */
    @RequestMapping("/macd/report/behaviors")
    @ResponseBody
    public CodeType.Result behaviors(Long id,
            String behavior, String className, String methodName, String type, String intervals,
            String checkDataId, Integer pageNo, Integer pageSize, String sort, String order) {

        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        ReportData reportData = findOwnReport(currentUser, id);
        if (reportData == null) {
            return CodeType.No_Fond.result();
        }
        ResultEntity resultEntity = new ResultEntity();
        try {
            List<CheckData> checkDataList = new ArrayList<>();
            Gson gson = new Gson();
            // The same id-to-index map is used twice: for the check-data list returned beside the
            // behaviours and, through getCheckDataList, to stamp each behaviour with the index of
            // its check record.
            Map<Long, Long> map = gson.fromJson(reportData.getCheckDataReportIndex(), new TypeToken<Map<Long, Long>>() {
            }.getType());
            for (String checkDataid : reportData.getCheckDataIds().split(",")) {
                CheckData checkData = checkDataService.findById(Long.parseLong(checkDataid));
                checkData.setReportIndex(map.get(checkData.getId()));
                checkDataList.add(checkData);
            }
            pageNo = pageNo == null ? Constant.DEFAULT_PAGENO : pageNo;
            pageSize = pageSize == null ? Constant.DEFAULT_PAGESIZE : pageSize;
            PageInfo pageInfo = new PageInfo(pageNo, pageSize);
            PageResult<DynamicBehavior> byCheckdataids = null;
            // The echoed filter string lets the client rebuild its query, such as its paging
            // links, without resending each field one by one.
            StringBuilder sb = getParams(behavior, className, methodName, type, intervals, checkDataId);
            String[] split = reportData.getType().split(",");
            List<String> types = new ArrayList<>(Arrays.asList(split));
            // Type "3" is always added to the types stored on the report, so it passes the filter
            // in getCheckDataList even when the report was not created with it.
            types.add("3");
            String[] checkDatas = reportData.getCheckDataIds().split(",");
            // A single check-data filter must name a record that belongs to this report; otherwise
            // No_Fond is returned, and when it does belong the query is narrowed to just that id.
            if (StringUtils.isNotEmpty(checkDataId)) {
                if (!Arrays.asList(checkDatas).contains(checkDataId)) {
                    return CodeType.No_Fond.result();
                }
                checkDatas = new String[1];
                checkDatas[0] = checkDataId;
            }
            byCheckdataids = getCheckDataList(type, checkDatas, intervals, behavior, className, methodName,
                    types, pageInfo, sort, order, map, pageNo, pageSize);

            resultEntity.putResult("params", sb.toString());
            resultEntity.putResult("result", byCheckdataids);
            // The full check-data list is returned on every page, whatever the filter, so the
            // client can offer every record of the report as a choice.
            resultEntity.putResult("checkDataList", checkDataList);
        } catch (Exception e) {
            log.error("获取报告详细信息出错", e);
        }
        return CodeType.Succeed.result(resultEntity.getResult());
    }

    /**
     * 方法描述:报告导出(全部信息)，生成Word和Excel文件并打包为zip供下载
     *
     * @param id 报告ID
     * @param response
     * @return void
     */
    @RequestMapping(value = "/macd/report/export", method = RequestMethod.GET)
    @ResponseBody
    public void export(Long id, HttpServletResponse response) {
        BufferedInputStream bis = null;
        File fileParent = null;
        File zipFileParent = null;

        User currentUser = UserMgrUtil.getCurrentUser();
        // The login check and the ownership check are merged; both failures give 403 and no body.
        ReportData reportData = Objects.isNull(currentUser) ? null : findOwnReport(currentUser, id);
        if (reportData == null) {
            log.error("登录信息失效或报告不存在");
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        try {
            // For a report still flagged as new, the overview is computed first; its returned
            // model is dropped, so only what the service does on its side is wanted, before the
            // Word data is read.
            if (reportData.getIsNew() == StaticConstant.REPORT_IS_NEW) {
                reportDataService.getReportAllInfo(id);
            }
            AppTitleInfo appTitleInfo = appInfoService.findById(reportData.getAppInfoId());
            appTitleInfo.setCheckEnvironment(reportData.getCheckEnvironments());

            // Each export works in its own UUID-named subfolder of the classpath fileResult and
            // zipResult directories, so concurrent exports of the same report name do not
            // overwrite each other.
            String path = ReportDataController.class.getResource("/fileResult").getPath();
            String uuid = UUID.randomUUID().toString();
            fileParent = new File(path, uuid);
            MyFileUtils.makeDirectory(fileParent);

            String wordFileName = reportData.getReportName() + ".doc";

            String excelFileName = reportData.getReportName() + ".xls";
            // getName keeps only the last path segment of the report name, so a name containing
            // slashes still yields a file directly inside the UUID folder.
            String zipFileName = FilenameUtils.getName(reportData.getReportName());
            String zipFilePath = ReportDataController.class.getResource("/zipResult").getPath();
            zipFileParent = new File(zipFilePath, uuid);

            MyFileUtils.makeDirectory(zipFileParent);

            wordFileName = FilenameUtils.getName(URLDecoder.decode(wordFileName, "UTF-8"));

            // The classpath URL path is percent-encoded, for example a space appears as %20, so it
            // is decoded before the file handlers use it as a plain filesystem path.
            String filePath = URLDecoder.decode(fileParent.getAbsolutePath(), "UTF-8");
            excelFileName = FilenameUtils.getName(URLDecoder.decode(excelFileName, "UTF-8"));

            String wordFtlName = "doc.ftl";
            Map<String, Object> wordDataMap = new HashMap<>(16);
            // 生成Word文件
            getWordFile(reportData, appTitleInfo, filePath, wordFileName, wordFtlName, wordDataMap);

            // 生成Excel文件
            getExcelFile(reportData, filePath, excelFileName);
            // 生成zipfileparent/reportname.zip包含excel和word（在zipfileParent目录下的 reportname.zip）
            ZipUtils.fileToZip(filePath, zipFileParent.getAbsolutePath(), zipFileName);

            File wordFile = new File(fileParent, wordFileName);
            File excelFile = new File(fileParent, excelFileName);
            File zipFile = new File(zipFileParent, zipFileName + ".zip");
            // The zip's location is rebuilt from the same folder and name that were handed to
            // ZipUtils, so the two must stay in step.
            bis = new BufferedInputStream(new FileInputStream(zipFile));
            response.setCharacterEncoding("utf-8");
            response.reset();
            response.setContentType("bin");
            response.addHeader("Content-Disposition",
                    "attachment; filename=\"" + new String((zipFileName + ".zip").getBytes(), "ISO8859-1") + "\"");
            byte[] b = new byte[1024];
            int len;
            try {
                // The copy uses a 1 KB buffer; a failure part-way, such as a client that
                // disconnects, is only logged, and the temporary files are still deleted next.
                while ((len = bis.read(b)) > 0) {
                    response.getOutputStream().write(b, 0, len);
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }

            try {

                // 删除临时文件
                FileUtils.forceDelete(wordFile);
                FileUtils.forceDelete(excelFile);
                FileUtils.forceDelete(zipFile);
                FileUtils.deleteDirectory(zipFileParent);
                // The files are removed before their folders because deleteDirectory is applied to
                // folders that were meant to be empty by now.
                FileUtils.deleteDirectory(fileParent);

            } catch (IOException e) {
                log.error(e.getMessage());
            }

        } catch (Exception e) {
            log.error("error", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The finally block repeats the cleanup quietly, so the UUID folders are also removed
            // when an error skipped the explicit deletes above.
            IOUtils.closeQuietly(bis);
            FileUtils.deleteQuietly(fileParent);
            FileUtils.deleteQuietly(zipFileParent);
        }

    }

    /**
     * 方法描述:当前用户可查看的报告(数据权限同报告列表:1看全部,4看自己的,其余看本客户的),否则为null
     *
     * @param currentUser 当前用户
     * @param id 报告ID
     * @return com.misarel.appcheckserver.model.ReportData
     */
    private ReportData findOwnReport(User currentUser, Long id) {
        // A null id is treated like a report that does not exist, so no service lookup is made for
        // it.
        ReportData reportData = id == null ? null : reportDataService.findById(id);
        if (reportData == null) {
            return null;
        }
        Integer type = currentUser.getUDataPermissionType();
        // Permission type 1 sees every report, type 4 only reports whose userId equals the user's
        // id, and any other type reports of the same customer; for example a type-2 user of
        // customer 7 sees a report with customerId 7 whoever made it.
        boolean isOwn = type == 1 || (type == 4 ? Objects.equals(currentUser.getId(), reportData.getUserId())
                : Objects.equals(currentUser.getCustomerId(), reportData.getCustomerId()));
        return isOwn ? reportData : null;
    }

    /**
     * 方法描述:获取Word文件
     *
     * @param reportData
     * @param appTitleInfo
     * @param filePath
     * @param wordFileName
     * @param wordFtlName
     * @param wordDataMap
     * @throws IOException
     * @throws TemplateException
     * @return void
     */
    private void getWordFile(ReportData reportData, AppTitleInfo appTitleInfo, String filePath, String wordFileName,
            String wordFtlName, Map<String, Object> wordDataMap) throws IOException, TemplateException {
        // All five lists are loaded by report id so the Word template gets URLs, front permissions
        // and the three kinds of use-permission in one call.
        List<UrlFront> useUrl = urlFountService.getAllUrlCount(reportData.getId());
        List<PermissionFront> useSenPermission = permissionFountService.getPermissionFounts(reportData.getId(), StaticConstant.PermissionFrontStatus.TYPE_USE);
        List<UsePermission> useNoApplys = usePermissionService.getAllUsePermission(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_USE_NO_APPLY);
        List<UsePermission> useApplys = usePermissionService.getAllUsePermission(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_USE);
        List<UsePermission> senUsePermission = usePermissionService.getAllUsePermission(reportData.getId(), StaticConstant.UsePermissionConstant.TYPE_SEN);
        WordHandler.createWordFile(reportData, appTitleInfo, filePath, wordFileName,
                wordFtlName, wordDataMap, useUrl, useSenPermission, useNoApplys, useApplys, senUsePermission);
    }

    /**
     * 方法描述:获取Excel文件
     *
     * @param reportData
     * @param filePath
     * @param excelFileName
     * @return void
     */
    private void getExcelFile(ReportData reportData, String filePath, String excelFileName) {
        List<DynamicBehavior> all = new ArrayList<>();
        // Unlike behaviors, the export filters only by the report's stored types, without the
        // extra "3", and with no interval, behaviour, class or method filter.
        String[] checkDatas = reportData.getCheckDataIds().split(",");
        String[] split = reportData.getType().split(",");
        List<String> typeList = Arrays.asList(split);
        Long behaviorCount = dynamicBehaviorService.findBehaviorCount(checkDatas, null, null, null, typeList);
        // The count is split into batches: 2500 behaviours with a page size of 1000 give 3
        // batches, fetched at offsets 0, 1000 and 2000.
        long pageCount = behaviorCount % pageSize == 0 ? behaviorCount / pageSize
                : behaviorCount / pageSize + 1;
        // Every batch is added to one list held in memory, and the Excel file is written only
        // after the last batch.
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            List<DynamicBehavior> dynamicBehaviors = dynamicBehaviorService.findAllBehavior(checkDatas, null, null,
                    null, typeList, pageNo * pageSize, pageSize);
            all.addAll(dynamicBehaviors);
        }
        ExcelHandler.createExcelFile(filePath, excelFileName, all);
    }

    /**
     * 方法描述:获取详细参数
     *
     * @param behavior 要检索的行为
     * @param className 要检索的类名
     * @param methodName 要检索的方法名
     * @param type 数据类型
     * @param intervals 回溯时间
     * @param checkDataId 检测数据id
     * @return java.lang.StringBuilder
     */
    private StringBuilder getParams(String behavior, String className,
            String methodName, String type, String intervals, String checkDataId) {
        // Only non-empty filters are appended, each with a leading ampersand; for example behavior
        // " sms " and type "1" give "&behavior=sms&type=1", and values are neither escaped nor
        // URL-encoded.
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(behavior)) {
            // Trimming reassigns only this method's copy; behaviors still passes the untrimmed
            // values on to the query.
            behavior = behavior.trim();
            sb.append("&behavior=" + behavior);
        }
        if (StringUtils.isNotEmpty(className)) {
            className = className.trim();
            sb.append("&className=" + className);
        }
        if (StringUtils.isNotEmpty(methodName)) {
            methodName = methodName.trim();
            sb.append("&methodName=" + methodName);
        }
        if (StringUtils.isNotEmpty(type)) {
            type = type.trim();
            sb.append("&type=" + type);
        }
        if (StringUtils.isNotEmpty(checkDataId)) {
            checkDataId = checkDataId.trim();
            sb.append("&checkDataId=" + checkDataId);
        }
        if (StringUtils.isNotEmpty(intervals)) {
            intervals = intervals.trim();
            sb.append("&intervals=" + intervals);
        }
        return sb;
    }

    /**
     * Picks the behaviour query for the requested type: the choose-all value queries every type in
     * types, a type the report contains is queried on its own, and any other type yields an empty
     * page built from pageNo and pageSize, so those two arguments are only used in that case.
     */
    private PageResult<DynamicBehavior> getCheckDataList(String type, String[] checkDatas, String intervals,
            String behavior,
            String className, String methodName, List<String> types, PageInfo pageInfo, String sort, String order,
            Map<Long, Long> map, Integer pageNo, Integer pageSize) {
        PageResult<DynamicBehavior> byCheckdataids = null;
        if (StaticConstant.REPORT_CHOOSE_ALL.equals(type)) {
            byCheckdataids = dynamicBehaviorService.findAllBehavior(checkDatas, intervals, behavior, className,
                    methodName, types, pageInfo, sort, order);
            List<DynamicBehavior> list = byCheckdataids.getList();
            for (DynamicBehavior dd: list) {
                Long checkID = dd.getCheckDataId();
                // Each behaviour gets the report index of its check record from the map; a
                // check-data id missing from the map leaves a null index.
                dd.setReportIndex(map.get(checkID));
            }
            byCheckdataids.setList(list);
        } else {
            if (types.contains(type)) {
                // A new list is built so the caller's types list stays unchanged and the query
                // sees only the one requested type.
                types = new ArrayList<>();
                types.add(type);
                byCheckdataids = dynamicBehaviorService.findAllBehavior(checkDatas, intervals, behavior, className,
                        methodName, types, pageInfo, sort, order);
                List<DynamicBehavior> list = byCheckdataids.getList();
                for (DynamicBehavior dd: list) {
                    Long checkId = dd.getCheckDataId();
                    dd.setReportIndex(map.get(checkId));
                }
                byCheckdataids.setList(list);
            } else {
                // An unknown or null type does not reach the database and comes back as an empty
                // page with a total of zero.
                byCheckdataids = new PageResult(pageNo, pageSize, 0, new ArrayList<>());
            }
        }
        return byCheckdataids;
    }
}
