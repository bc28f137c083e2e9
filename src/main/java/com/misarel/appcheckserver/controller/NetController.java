/*
 * Reads and changes this machine's IP settings through NetService. Before setIp makes any change,
 * it checks the login, checks the format of all three values with NetUtils, checks that the
 * address and gateway share a segment, and probes the gateway and the address with testIp. Each
 * failing step returns its own Failed message.
 */
package com.misarel.appcheckserver.controller;

import com.misarel.appcheckserver.common.CodeType;
import com.misarel.appcheckserver.controller.base.BaseController;
import com.misarel.appcheckserver.exception.DeviceCommandException;
import com.misarel.appcheckserver.model.net.MyNetInfo;
import com.misarel.appcheckserver.service.net.NetService;
import com.misarel.appcheckserver.util.net.NetUtils;
import com.misarel.platform.usermgr.model.User;
import com.misarel.platform.usermgr.util.UserMgrUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 网络配置
 */
@Controller
@RequestMapping("/macd/net")
public class NetController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(NetController.class);

	@Autowired
	private NetService netService;

	@RequestMapping("/index")
	@ResponseBody
	public CodeType.Result index() {
		try {
			MyNetInfo netInfo = netService.getNetInfo();
			return CodeType.Succeed.result(netInfo);
		} catch (Exception e) {
			log.error("读取ip配置失败", e);
			// The failure reply tells the client that the IP configuration may not be static.
			return CodeType.Failed.result("读取ip配置失败,ip配置可能为非静态");
		}
	}

	@RequestMapping("/setIp")
	@ResponseBody
	public CodeType.Result setIp(String address, String netmask, String gateway) {
		User currentUser = UserMgrUtil.getCurrentUser();
		if (Objects.isNull(currentUser)) {
			log.error("登录信息失效");
			return CodeType.TIMEOUT.result("登录信息失效");
		}
		// 检测格式
		boolean formatIsRight = NetUtils.checkIpFormat(address) && NetUtils.checkIpFormat(netmask)
				&& NetUtils.checkIpFormat(gateway);
		// The nested checks go on only when testIp reports false for the gateway and true for the
		// address. The opposite results are answered with gateway unavailable and address taken.
		if (formatIsRight) {
			// 检测ip与网关是否处于同一网段
			if (NetUtils.ipAndGatewayInSameSegment(address, gateway)) {
				// 检测网关是否可用
				if (!netService.testIp(gateway)) {
					// 检测ip是否被占用
					if (netService.testIp(address)) {
						// Reached only after all four checks pass, and setIp is the only step here
						// that changes the device.
						try {
							netService.setIp(address, netmask, gateway);
							return CodeType.Succeed.result("ip设置成功,正在重启网卡");
						} catch (DeviceCommandException e) {
							// A command failure and any other exception are logged with different
							// messages but give the client the same reply.
							log.error("cmd命令执行失败", e);
							return CodeType.Failed.result("ip设置失败");
						} catch (Exception e) {
							log.error("ip设置失败", e);
							return CodeType.Failed.result("ip设置失败");
						}
					} else {
						return CodeType.Failed.result("ip已被占用");
					}
				} else {
					return CodeType.Failed.result("网关不可用");
				}
			} else {
				return CodeType.Failed.result("ip与网关不在同一网段");
			}
		} else {
			// One malformed value among the three fails the whole request before the segment check
			// runs.
			return CodeType.Failed.result("地址，子网掩码或网关格式不正确");
		}
	}
}
