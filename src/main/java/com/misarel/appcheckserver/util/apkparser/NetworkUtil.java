/*
 * Lists the host's broadcast-capable interfaces with their configured address, netmask and
 * gateway, and tests whether an address works on an interface, by running commands through CmdUtil
 * and parsing their text output. getNetworkInfos takes interface names from one command and looks
 * up each name's settings in a second command's output. testNetWork toggles the interface with
 * IFCONFIG_TEST and uses testPing before and after.
 */
package com.misarel.appcheckserver.util.apkparser;

import com.misarel.appcheckserver.common.Commands;
import com.misarel.appcheckserver.model.result.ExecResult;
import com.misarel.appcheckserver.model.result.Network;

import java.util.HashSet;
import java.util.Set;

import com.google.common.net.InetAddresses;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络信息获取工具
 * 
 */
public class NetworkUtil {

	private static final Logger logger = LoggerFactory.getLogger(NetworkUtil.class);
	
	/**
	 * 获取网络列表
	 * @return
	 */
	public static Set<Network> getNetworkInfos() {
		// Stays null, not empty, when either command fails or prints nothing, or when no interface
		// qualifies.
		Set<Network> networks = null;
		ExecResult result = CmdUtil.runCmd(Commands.IFCONFIG_A);
		if (result.getExitValue() == 0 && !StringUtils.isEmpty(result.getResult())) {
			Set<String> inters = null;
			String[] lineStrs = result.getResult().split("\n");
			if (null != lineStrs && 0 < lineStrs.length) {
				String eth = "";
				inters = new HashSet<>();
				boolean findInterface = false;
				// Output is read in blocks separated by blank lines: text before "Link encap"
				// names the block's interface, and a later "UP BROADCAST " line in the same block
				// adds that name. Resetting findInterface on a blank line keeps one block's flag
				// out of the next.
				for (String line : lineStrs) {
					if (StringUtils.isEmpty(line.trim())) {
						findInterface = false;
					} else {
						int position = line.indexOf("Link encap");
						if (position > 0) {
							findInterface = true;
							eth = line.substring(0, position).trim();
						}
						int broadcastPosition = line.indexOf("UP BROADCAST ");
						if (broadcastPosition > 0) {
							if (findInterface) {
								inters.add(eth);
							}
						}
					}
				}
			}
			if (null != inters && 0 < inters.size()) {
				result = CmdUtil.runCmd(Commands.NET_WORK_INFO);
				if (result.getExitValue() == 0 && !StringUtils.isEmpty(result.getResult())) {
					lineStrs = result.getResult().split("\n");
					if (null != lineStrs && 0 < lineStrs.length) {
						networks = new HashSet<>();
						for (String inter : inters) {
							Network network = new Network();
							boolean findInterface = false;
							for (String line : lineStrs) {
								// An "auto <name>" line opens this interface's section and any
								// other "auto" line closes it; matching is by prefix, so for eth0
								// a line "auto eth01" also opens the section.
								if (line.startsWith("auto")) {
									if (line.startsWith(String.format("auto %s", inter))) {
										findInterface = true;
										networks.add(network);
										network.setEth(inter);
									} else {
										findInterface = false;
									}
								} else if (findInterface) {
									if (line.startsWith("address")) {
										String[] lineArr = line.split(" ");
										if (lineArr.length > 0) {
											network.setIpAddress(lineArr[lineArr.length-1]);
										}
									}
									if (line.startsWith("netmask")) {
										String[] lineArr = line.split(" ");
										if (lineArr.length > 0) {
											network.setMask(lineArr[lineArr.length-1]);
										}
									}
									if (line.startsWith("gateway")) {
										String[] lineArr = line.split(" ");
										if (lineArr.length > 0) {
											network.setGateway(lineArr[lineArr.length-1]);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return networks;
	}
	
	/**
	 * 测试网络设置是否生效
	 * @param eth
	 * @param ipAddress
	 * @param mask
	 * @return
	 */
	public static boolean testNetWork(String eth,String ipAddress,String mask) {
		boolean connect = false;
		if (!StringUtils.isEmpty(eth) && !StringUtils.isEmpty(ipAddress) && !StringUtils.isEmpty(mask)) {
			// The interface name must contain no whitespace and both values must parse as IP
			// literals before they are formatted into command strings.
			if (StringUtils.containsWhitespace(eth) || !isIpLiteral(ipAddress) || !isIpLiteral(mask)) {
				logger.info("invalid network settings: {} {} {}", eth, ipAddress, mask);
				return connect;
			}
			String downCmd = String.format(Commands.IFCONFIG_TEST, eth,ipAddress,mask,"down");
			CmdUtil.runCmd(downCmd);
			logger.info("excute command: {}",downCmd);
			// The address is pinged while the interface is down; if it already answers, false is
			// returned without bringing the interface up. Otherwise the interface is brought up,
			// pinged, then taken down again whatever the result.
			if (!testPing(ipAddress)) {
				String upCmd = String.format(Commands.IFCONFIG_TEST, eth,ipAddress,mask,"up");
				CmdUtil.runCmd(upCmd);
				logger.info("excute command: {}",upCmd);
				if (testPing(ipAddress)) {
					connect = true;
				} 
				CmdUtil.runCmd(downCmd);
				logger.info("excute command: {}",downCmd);
			}
		}
		return connect;
	}
	
	private static boolean isIpLiteral(String value) {
		return value != null && InetAddresses.isInetAddress(value);
	}
	
	private static boolean testPing(String address) {
		boolean flag = false;
		if (!isIpLiteral(address)) {
			return flag;
		}
		String cmd = String.format(Commands.PING, address);
		ExecResult result = CmdUtil.runCmd(cmd);
		if (result.getExitValue() == 0 && !StringUtils.isEmpty(result.getResult())) {
			String[] lineStrs = result.getResult().split("\n");
			for (String line : lineStrs) {
				if (line.contains("packets transmitted")) {
					// Only the first statistics line is checked; " 0% packet loss" with its
					// leading space matches "4 received, 0% packet loss" but not "100% packet
					// loss", where the 0 follows a digit.
					if (line.contains(" 0% packet loss")) {
						flag = true;
					}
					break;
				}
			}
		}
		return flag;
	}
}
