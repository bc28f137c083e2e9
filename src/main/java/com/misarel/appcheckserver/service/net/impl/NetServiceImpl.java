/*
 * Manages the settings of the interface named by the net.name property through shell commands run
 * with ExcuteCmdUtils. setIp checks the three values, reads /etc/network/interfaces with cat, and
 * rewrites the lines of that interface's auto block. It then passes the whole new text to the
 * SetIpPath tool and, on success, has NetUtils restart the network with the new values. getNetInfo
 * walks the same block to read address, netmask and gateway back, and testIp pings an address to
 * tell whether it is already in use.
 */
package com.misarel.appcheckserver.service.net.impl;

import com.misarel.appcheckserver.exception.DeviceCommandException;
import com.misarel.appcheckserver.model.net.MyNetInfo;
import com.misarel.appcheckserver.service.net.NetService;
import com.misarel.appcheckserver.util.behavior.CmdResult;
import com.misarel.appcheckserver.util.behavior.CommonUtils;
import com.misarel.appcheckserver.util.behavior.ExcuteCmdUtils;
import com.misarel.appcheckserver.util.net.NetUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class NetServiceImpl implements NetService {

    private static final Logger log = LoggerFactory.getLogger(NetServiceImpl.class);
    /**
     * 静态ip 配置行格式
     */
    private static final String STATIC_NET_STR = "iface %s inet static";

    @Autowired
    private NetUtils netUtils;

    /**
     * Interface name from the net.name property; it fills both the "auto" block marker and
     * STATIC_NET_STR.
     */
    @Value("${net.name}")
    private String netName;

    @Override
    public void setIp(String address, String netmask, String gateway) throws Exception {
        // Every value is checked before the file is read, so an invalid one throws
        // IllegalArgumentException and nothing is changed.
        checkValue("address", address);
        checkValue("netmask", netmask);
        checkValue("gateway", gateway);

        CommandLine cmdLine = new CommandLine("cat");
        cmdLine.addArgument("/etc/network/interfaces");
        CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(cmdLine);
        StringBuilder interfaces = new StringBuilder();
        if (cmdResult.status) {
            String staticNet = String.format(STATIC_NET_STR, netName);
            String[] infos = cmdResult.msg.split("\n");
            List<String> infosList = Arrays.asList(infos);
            String autoNetName = "auto " + netName;
            /**
             * 标志位
             */
            int index = -1;
            // index marks the start of the "auto <netName>" block. The line right after it is
            // forced to the static iface line; a dhcp block, which has no address lines, gets
            // them after it. The address, netmask and gateway lines inside the block are
            // rewritten. The next different "auto" line ends the block.
            for (int i = 0; i < infosList.size(); i++) {
                String info = infosList.get(i);
                if (info.trim().startsWith(autoNetName)) {
                    index = i;
                }
                if (index != -1) {
                    if (i == index + 1 && !staticNet.equals(info.trim())) {
                        // Example with netName eth0 and next line "iface eth0 inet dhcp": it
                        // becomes "iface eth0 inet static" followed by address, netmask and
                        // gateway lines, joined by the literal backslash-n sequence. A next line
                        // without "dhcp" is only swapped for the static line.
                        info = info.contains("dhcp") ? staticNet + "\\naddress " + address + "\\nnetmask " + netmask + "\\ngateway " + gateway : staticNet;
                    } else if (info.trim().startsWith("address")) {
                        info = replace(info, address);
                    } else if (info.trim().startsWith("netmask")) {
                        info = replace(info, netmask);
                    } else if (info.trim().startsWith("gateway")) {
                        info = replace(info, gateway);
                    } else if (!info.trim().startsWith(autoNetName) && info.trim().startsWith("auto")) {
                        index = -1;
                    }
                }
                // Lines are trimmed, losing indentation, and joined with the two-character
                // sequence backslash-n rather than real newlines, so the whole file goes to the
                // tool as one argument.
                interfaces.append(info.trim() + "\\n");
            }
            // The tool gets the new text and the target path as its two arguments.
            cmdLine = new CommandLine(CommonUtils.TOOLPATH.SetIpPath);

            cmdLine.addArgument(interfaces.toString());
            cmdLine.addArgument("/etc/network/interfaces");
            log.info("----执行设置interfaces命令 ----:{}", cmdLine.toString());
            CmdResult setIpResult = ExcuteCmdUtils.excuteCmd(cmdLine);
            if (setIpResult.status) {
                //更新静态ip后，重新设置以 netname为主名的网卡，并存储信息
                log.info("----异步执行重启网卡命令,并修改配置文件中ftp网址 ----");
                // Reached only after the write succeeded; a failed write throws
                // DeviceCommandException below instead.
                netUtils.restartNetWork(netName, address, netmask, gateway);
            } else {
                throw new DeviceCommandException(setIpResult.toString());
            }
        } else {
            throw new DeviceCommandException(cmdResult.toString());
        }
    }

    /**
     * Null passes unchecked. Any whitespace, control character or backslash is rejected, so a
     * value can neither split into extra fields in replace nor add its own backslash-n break to
     * the joined text.
     */
    private static void checkValue(String name, String value) {
        if (value == null) {
            return;
        }
        for (char c : value.toCharArray()) {
            if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '\\') {
                throw new IllegalArgumentException("invalid " + name + ": " + value);
            }
        }
    }

    /**
     * Keeps the first field of the trimmed line split on whitespace and puts value in place of the
     * second. Extra fields are dropped. A line without a second field throws.
     */
    private String replace(String info, String value) {
        String[] str = info.trim().split("\\s+");
        str[1] = value;
        // The trailing newline is removed again by the trim in setIp before the line is appended.
        return str[0] + " " + str[1] + "\n";
    }

    /**
     * Returns false when the address answers ping and true otherwise, which includes the case
     * where the ping command itself fails.
     */
    @Override
    public Boolean testIp(String address) {
        log.info("----测试 ip 地址是否使用---------");
        if (testPing(address)) {
            log.info("----ip 已经被使用---------");
            return false;
        }
        return true;
    }

    private Boolean testPing(String address) {
        Boolean flag = false;
        // Sends three echo requests, which is why the summary line looked for below names that
        // count.
        CommandLine cmdLine = new CommandLine("ping");
        cmdLine.addArgument(address);
        cmdLine.addArgument("-c");
        cmdLine.addArgument("3");
        //调用系统命令，并返回结果
        CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(cmdLine, true);
        log.info(cmdResult.toString());
        if (cmdResult.status) {
            String[] infos = cmdResult.msg.split("\n");
            for (String info : infos) {
                // Example: "3 packets transmitted, 2 received, 33% packet loss" makes testPing
                // return true. A summary line without any "% packet loss" text returns false.
                if (info.contains("3 packets transmitted")) {
                    // Any reply, also with partial loss, means the address answers; only
                    // "100% packet loss" and a failed command leave flag false.
                    if (info.contains("100% packet loss")) {
                        flag = false;
                    } else if (info.contains("% packet loss")) {
                        flag = true;
                    }
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * Uses the same auto-block tracking as setIp and takes the second whitespace field of each
     * address, netmask or gateway line. A later line in the block overwrites an earlier one, and a
     * missing line leaves its field unset. A failed cat returns an empty MyNetInfo, and a matching
     * line with no second field throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public MyNetInfo getNetInfo() {
        MyNetInfo myNetInfo = new MyNetInfo();
        String autoNetName = "auto " + netName;
        CommandLine cmdLine = new CommandLine("cat");
        cmdLine.addArgument("/etc/network/interfaces");
        //调用系统命令，并返回结果
        CmdResult cmdResult = ExcuteCmdUtils.excuteCmd(cmdLine, true);
        if (cmdResult.status) {
            String[] infos = cmdResult.msg.split("\n");
            /**
             * 标志位
             */
            int index = -1;
            for (int i = 0; i < infos.length; i++) {
                String info = infos[i];
                if (info.trim().startsWith(autoNetName)) {
                    index = i;
                }
                if (index != -1) {
                    if (info.trim().startsWith("address")) {
                        myNetInfo.setAddress(info.trim().split("\\s+")[1]);
                    } else if (info.trim().startsWith("netmask")) {
                        myNetInfo.setNetmask(info.trim().split("\\s+")[1]);
                    } else if (info.trim().startsWith("gateway")) {
                        myNetInfo.setGateway(info.trim().split("\\s+")[1]);
                    } else if (!info.trim().startsWith(autoNetName) && info.trim().startsWith("auto")) {
                        index = -1;
                    }
                }
            }
        }
        return myNetInfo;
    }

}
