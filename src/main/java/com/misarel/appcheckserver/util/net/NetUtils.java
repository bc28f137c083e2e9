/*
 * Provides network helpers: an asynchronous network-interface restart that runs an external script
 * with the interface name, address, netmask and gateway, plus static path and IPv4 string checks.
 * The static methods share no state with the restart.
 */
package com.misarel.appcheckserver.util.net;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.behavior.CmdResult;
import com.misarel.appcheckserver.util.behavior.CommonUtils;
import com.misarel.appcheckserver.util.behavior.ExcuteCmdUtils;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class NetUtils {

    private static final Logger log = LoggerFactory.getLogger(NetUtils.class);


    /**
     * Called through the Spring proxy, this returns at once and runs on an executor thread.
     * Because the method is synchronized on the bean, only one restart runs at a time. Any
     * failure, including an interrupted sleep, is only logged.
     */
    @Async
    public synchronized void restartNetWork(String netName, String address, String netmask, String gateway){
        try {
            Thread.sleep(500);

            CommandLine cmdLine = new CommandLine(CommonUtils.TOOLPATH.RestartNetWorkPath);
            cmdLine.addArgument(netName);
            cmdLine.addArgument(address);
            cmdLine.addArgument(netmask);
            cmdLine.addArgument(gateway);

            log.info("----重启网卡 ----:{}", cmdLine.toString());

            CmdResult result = ExcuteCmdUtils.excuteCmd(cmdLine);
            if(!result.status)
                log.error("重启网卡失败,cmd执行失败:{}", result.msg);
        } catch (Exception e){
            log.error("重启网卡失败,重启命令报错失败:", e);
        }
    }

    public static String getApplicationProdPath() {
        // Goes from the classpath root directory to its parent, so a root of .../classes yields
        // .../config/application-prod.properties.
        String resourcePath = StaticConstant.class.getResource("/").getPath();
        File resourcePathFile = new File(resourcePath);

        return MyFileUtils.makePath(resourcePathFile.getParent(), "config", "application-prod.properties");
    }

    public static boolean checkIpFormat(String ipStr) {
        return ipStr.matches(Constant.IP_REGULAR);
    }

    public static boolean ipAndGatewayInSameSegment(String address, String gateway) {
        String addressSegment = getSegment(address);
        String gatewaySegment = getSegment(gateway);
        return addressSegment.equals(gatewaySegment);
    }

    private static String getSegment(String ip) {
        int i = ip.lastIndexOf(".");
        return ip.substring(0, i);
    }
}
