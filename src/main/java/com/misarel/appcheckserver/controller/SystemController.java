/*
 * Serves system administration endpoints for logged-in users. It reports the host address,
 * configured port, version and the run state parsed from the start script's "status" output. It
 * rewrites server.port in the production properties file and runs the start script with "start".
 * It also stores client APK uploads, which are parsed, checked against the package name expected
 * for their type, and handed to SystemService, and it lists stored client versions page by page.
 * Every endpoint except call first asks UserMgrUtil for the current user and returns TIMEOUT when
 * there is none.
 */
package com.misarel.appcheckserver.controller;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.dao.ClientUploadDao;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.ClientUpload;
import com.misarel.appcheckserver.model.returnmodel.PageReturnModel;
import com.misarel.appcheckserver.service.system.SystemService;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.apkparser.ApkParser;
import com.misarel.appcheckserver.util.behavior.CmdResult;
import com.misarel.appcheckserver.util.behavior.ExcuteCmdUtils;
import com.misarel.appcheckserver.util.net.NetUtils;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.util.UserMgrUtil;
import com.misarel.platform.web.controller.result.PageResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统信息
 *
 */
@PropertySource(value = {"classpath:application-prod.properties"})
@Controller
public class SystemController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SystemController.class);

    // Injected once at startup and returned by systemStatus. systemUpdate writes a new port only
    // to the properties file and never changes this field, so systemStatus keeps reporting the
    // startup value.
    @Value("${server.port}")
    private String port;

    // The same script serves two endpoints: systemStatus runs it through sudo with "status", and
    // systemRestart runs it directly with "start".
    @Value("${start.script.path}")
    private String startShellPath;

    @Value("${macd.version}")
    private String version;

    // Root directory for uploads; appUpload writes under its "client/<type>" subdirectory and
    // refuses any resolved path outside "client".
    @Value("${apk.save.path}")
    private String apkSavePath;

    @Autowired
    private ClientUploadDao clientUploadDao;

    @Autowired
    private SystemService systemService;

    /**
     * 系统信息
     */
    @RequestMapping("/macd/systemStatus/list")
    @ResponseBody
    public CodeType.Result systemStatus() {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效，获取报告列表失败");
            return CodeType.TIMEOUT.result();
        }
        try {
            String ip = systemService.getInet4Address();
            String systemPort = port;
            // Stays empty when the script output contains neither status marker, so the response
            // then carries an empty status rather than an error.
            String systemStatus = "";

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
            // parse("sudo") makes sudo the executable; the script path and "status" follow as
            // separate arguments, so a path containing spaces stays one argument.
            CommandLine commandLine = CommandLine.parse("sudo");
            commandLine.addArgument(startShellPath);
            commandLine.addArgument("status");
            DefaultExecutor defaultExecutor = new DefaultExecutor();
            // ExecuteWatchdog takes milliseconds and kills the process once TIME_OVER passes; the
            // killed process exits non-zero, which ends in the catch below.
            ExecuteWatchdog watchdog = new ExecuteWatchdog(StaticConstant.SystemStatus.TIME_OVER);
            defaultExecutor.setWatchdog(watchdog);
            // Both output streams are captured in memory, but only standard output is read to
            // decide the status.
            PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream, errorStream);
            defaultExecutor.setStreamHandler(streamHandler);
            // DefaultExecutor treats any non-zero exit value as a failure and throws
            // ExecuteException, so a failing script yields Failed, not an empty status.
            defaultExecutor.execute(commandLine);
            String result = outputStream.toString("UTF-8");
            // The start marker is checked first, so output containing both markers is reported as
            // started.
            if (result.contains(StaticConstant.SystemStatus.START_STR)) {
                systemStatus = StaticConstant.SystemStatus.START_STATUS;
            } else if (result.contains(StaticConstant.SystemStatus.STOP_STR)) {
                systemStatus = StaticConstant.SystemStatus.STOP_STATUS;
            }
            log.info("commandLine:{}", commandLine);
            log.info("result:{}", result);
            Map<String, String> map = new HashMap<>(16);
            map.put("ip", ip);
            map.put("port", systemPort);
            map.put("version", version);
            map.put("status", systemStatus);
            return CodeType.Succeed.result(map);
        } catch (Exception e) {
            log.error(e.getMessage());
            return CodeType.Failed.result();
        }
    }

    /**
     * 设置端口
     */
    @RequestMapping("/macd/systemStatus/update")
    @ResponseBody
    public CodeType.Result systemUpdate(String port) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        InputStream fis = null;
        OutputStream fos = null;

        try {
            String path = NetUtils.getApplicationProdPath();
            Properties prop = new Properties();
            fis = new FileInputStream(path);
            // The whole file is loaded first so that every other key is written back unchanged;
            // Properties.store later drops the file's original comments and key order and writes
            // its own header and timestamp lines.
            prop.load(fis);
            // A null port makes Properties.put throw NullPointerException, which the
            // RuntimeException branch turns into Failed.
            prop.put("server.port", port);
            // Opening the output stream truncates the file, so this must come after load has read
            // it.
            fos = new FileOutputStream(path);
            prop.store(fos, " Update 'server.port' value");
        } catch (IOException | RuntimeException ignored) {
            log.error(ignored.getMessage());
            return CodeType.Failed.result();
        } finally {
            // closeQuietly ignores null, so a failure before either stream opened is still
            // handled.
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }
        // Success only means the file was rewritten; the running server keeps its current port.
        return CodeType.Succeed.result();
    }

    /**
     * 重启系统
     */
    @RequestMapping("/macd/systemStatus/restart")
    @ResponseBody
    public CodeType.Result systemRestart() {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效，获取报告列表失败");
            return CodeType.TIMEOUT.result();
        }
        try {
            // Unlike systemStatus, the script is run without sudo.
            CommandLine commandLine = new CommandLine(startShellPath);
            commandLine.addArgument("start");
            log.info("commandLine:{}", commandLine.toString());
            CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(commandLine, StaticConstant.SystemStatus.TIME_OVER);
            // Only a true status counts as success; a false status and any exception both reach
            // the Failed return at the end.
            if (cmdResult.status) {
                return CodeType.Succeed.result();
            }
        } catch (Exception e) {
            log.error("重启异常,", e);
        }
        return CodeType.Failed.result();
    }

    /**
     * 系统调用
     */
    @RequestMapping("/macd/systemStatus/call")
    @ResponseBody
    public Object call() {
        // Returns Succeed with no login check.
        return CodeType.Succeed.result();
    }

    /**
     * APK文件上传（客户端上传和agent上传）
     *
     * @param uploadFile 上传文件
     * @param type       文件类型（check,agent）
     */
    @RequestMapping(value = "/macd/client/upload", method = RequestMethod.POST)
    @ResponseBody
    public CodeType.Result appUpload(@RequestParam(value = "file", required = true, defaultValue = "") MultipartFile uploadFile,
                                     @RequestParam(value = "type", required = true, defaultValue = "") String type) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }

        try {
            // The millisecond prefix keeps repeated uploads of the same name apart; type "agent"
            // with "a.apk" gives "<apkSavePath>/client/agent/1234a.apk".
            String clientPath = MyFileUtils.makePath(apkSavePath, "client", type, System.currentTimeMillis() + uploadFile.getOriginalFilename());
            File file = new File(clientPath);
            // Canonical resolution removes ".." segments, so a type such as "../../x" that climbs
            // out of the client directory is rejected before anything is written.
            if (!file.getCanonicalPath().startsWith(new File(apkSavePath, "client").getCanonicalPath() + File.separator)) {
                return CodeType.Failed.result();
            }
            // copyInputStreamToFile creates the missing type directory before writing.
            FileUtils.copyInputStreamToFile(uploadFile.getInputStream(), file);

            // The file is parsed from disk after the copy, so the APK is checked only once it is
            // stored.
            ApkInfo apkInfo = ApkParser.parseApk(file.getAbsolutePath());
            if (null == apkInfo) {
                return CodeType.Failed.result("APK解析失败");
            }
            // Only the two known types are matched to a package name; any other type string skips
            // this check and goes on to be stored.
            if (Constant.ClientType.CHECK.equals(type) && !Constant.ClientPackageName.CHECK_PACKAGE_NAME.equals(apkInfo.getAppPackageName())) {
                return CodeType.Failed.result("请上传对应的客户端");
            }
            if (Constant.ClientType.AGENT.equals(type) && !Constant.ClientPackageName.AGENT_PACKAGE_NAME.equals(apkInfo.getAppPackageName())) {
                return CodeType.Failed.result("请上传对应的客户端");
            }

            systemService.uploadFile(file, type, apkInfo);
            return CodeType.Succeed.result("上传成功");
        } catch (Exception e) {
            log.error("文件上传异常", e);
        }
        // Reached only after an exception was logged above.
        return CodeType.Failed.result();
    }

    /**
     * 获取server端的客户端版本列表
     */
    @RequestMapping(value = "/macd/client/version", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public CodeType.Result clientVersionList(@RequestParam(value = "type", required = true, defaultValue = "") String type,
                                     Integer pageNo, Integer pageSize) {
        User currentUser = UserMgrUtil.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            log.error("登录信息失效");
            return CodeType.TIMEOUT.result();
        }
        PageReturnModel<PageResult<ClientUpload>> pageReturnModel = new PageReturnModel<>();
        try {
            // pageNo and pageSize have no defaults and are passed on as given, null included.
            PageResult<ClientUpload> clientUploadPageResult = systemService.getClientVersionByType(type, pageNo, pageSize);
            pageReturnModel.setParams(null);
            pageReturnModel.setResult(clientUploadPageResult);
        } catch (Exception e) {
            log.error("获取客户端版本数据列表失败", e);
            return CodeType.Failed.result();
        }
        return CodeType.Succeed.result(pageReturnModel);
    }

}
