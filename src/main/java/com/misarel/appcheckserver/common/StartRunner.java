/*
 * Runs once after the Spring context starts. It first reloads the SDK list cache through
 * AdOtherSdkService, then builds and starts an embedded Apache FTP server. The server takes its
 * port, passive port range, external passive address, one user account and that user's home
 * directory from configuration properties. The injected MyFtplet is registered to receive the
 * server's FTP events. The two steps are independent: if the cache load fails, the failure is
 * logged and the FTP server still starts.
 */
package com.misarel.appcheckserver.common;

import com.misarel.appcheckserver.ftp.MyFtplet;
import com.misarel.appcheckserver.service.othersdk.AdOtherSdkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Description:项目启动后执行的方法 启动ftp server服务
 * </p>
 *
 * @ClassName: StartRunner
 * @Package com.misarel.appcheckserver.common
 **/
@Component
public class StartRunner implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(StartRunner.class);

    /**
     * This is the home directory of the single FTP user, who is given write permission there, so
     * uploaded files land under this path.
     */
    @Value("${apk.save.path}")
    private String apkSavePath;
    // ftp用户名
    @Value("${ftp.username}")
    private String username;
    // ftp密码
    @Value("${ftp.password}")
    private String password;
    // ftp被动端口范围
    @Value("${ftp.port.mintomax}")
    private String passivePorts;
    // ftp端口号
    @Value("${ftp.port}")
    private int ftpPort;
    // 该参数可以解决服务器是内网，但可以供外网访问，这时需要把pasv.address设置为外网IP和端口
    @Value("${ftp.pasv_address}")
    private String ftpPasvAddress;


    /**
     * It is registered as the server's only ftplet, so its callbacks run for the server's FTP
     * events.
     */
    @Autowired
    private MyFtplet myFtplet;

    @Autowired
    private AdOtherSdkService adOtherSdkService;


    @Override
    public void run(ApplicationArguments applicationArguments) {
        try {
            // Every exception is caught, checked or not, so a cache failure cannot stop the FTP
            // start below.
            adOtherSdkService.refreshCache();
            log.info("加载测评sdk列表");
        } catch (Exception e) {
            log.error("加载测评sdk列表失败");
        }
        // Only FtpException is caught here, so a runtime exception thrown during setup would leave
        // run.
        try {
            startFtpServer();
            log.info(">>>>>>>>>>>>>>>>>>>FTP启动，端口：{}", ftpPort);
        } catch (FtpException e) {
            log.error(">>>>>>>>>FTP启动失败");
        }
    }

    /**
     * @throws FtpException
     * @Title: startFtpServer
     * @Description: 启动ftp server
     * <p>return void</p>
     */
    private void startFtpServer() throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory factory = new ListenerFactory();
        // 设置端口
        factory.setPort(ftpPort);
        //配置ftp被动模式，设置被动模式端口范围及外部地址
        DataConnectionConfigurationFactory dataConnectionConfFactory = new DataConnectionConfigurationFactory();
        // The range string is parsed by the library's passive-port syntax, for example
        // 30000-30010.
        dataConnectionConfFactory.setPassivePorts(passivePorts);
        dataConnectionConfFactory.setPassiveExternalAddress(ftpPasvAddress);
        factory.setDataConnectionConfiguration(dataConnectionConfFactory.createDataConnectionConfiguration());
        // There is one listener, registered under the name default, and it uses both the control
        // port and the passive data settings above.
        serverFactory.addListener("default", factory.createListener());
        // 用户添加
        BaseUser user = new BaseUser();
        // 配置用户名
        user.setName(username);
        // 配置密码
        user.setPassword(password);
        // 配置用户根目录
        user.setHomeDirectory(apkSavePath);
        // 权限列表
        List<Authority> authorities = new ArrayList<>();
        // 给用户写权限
        authorities.add(new WritePermission());
        // 写入到权限列表
        user.setAuthorities(authorities);
        // The user is saved to the factory's user manager before createServer, so the account
        // exists when the server starts.
        serverFactory.getUserManager().save(user);
        // 监听事件
        Map<String, Ftplet> ftplets = new HashMap<>(16);
        // The capacity 16 is only an initial size; the map holds a single entry.
        ftplets.put("myftplets", myFtplet);
        serverFactory.setFtplets(ftplets);
        FtpServer server = serverFactory.createServer();
        // 先挂起再启动
        server.suspend();
        // start brings up the listener. If it fails, FtpException is thrown to run, which logs the
        // failure.
        server.start();
    }
}
