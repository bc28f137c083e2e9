/*
 * Declares the network card operations (setting a static address, checking whether an address
 * answers, and reading the current settings), run as transactions that roll back on any Exception.
 */
package com.misarel.appcheckserver.service.net;

import com.misarel.appcheckserver.model.net.MyNetInfo;

import org.springframework.transaction.annotation.Transactional;

/**
 * @description 操作网卡
 */
@Transactional(rollbackFor = Exception.class)
public interface NetService {

    void setIp(String address, String netmask, String gateway) throws Exception;

    Boolean testIp(String address);

    MyNetInfo getNetInfo();
}
