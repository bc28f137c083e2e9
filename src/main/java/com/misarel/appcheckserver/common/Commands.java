/*
 * Shell command templates for reading APK details, unpacking an APK with a tool jar, listing and
 * changing network interface settings, ping checks, converting Word files to PDF and running a
 * script update. Each %s is filled by String.format in argument order, so a caller must pass
 * exactly as many values as the template has slots.
 */
package com.misarel.appcheckserver.common;

/**
 * The fields are static but not final, so any code can reassign a template at runtime.
 */
public class Commands {
    /** 获取apk信息命令 */
    public static String BADGING = "%s d badging '%s'";
    
    /** 从apk文件透彻信息 */
    public static String APKTOOL = "java -Djava.awt.headless=true -jar %s -f d %s -o %s";
    
    /** 查看网络配置信息 */
    public static String NET_WORK_INFO = "cat /etc/network/interfaces";
    
    /** 获取网络信息 */
    public static String IFCONFIG_A = "/sbin/ifconfig -a";

    /** 网络连通性检测 */
    public static String PING = "ping -c 3 %s";
    
    /** 更新ip配置 */
    public static String IFCONFIG_TEST = "sudo ifconfig %s:0 %s netmask %s %s";
    
    /** 刷新dev设置 */
    public static String FLUSH_DEV = "sudo ip addr flush dev %s";
    
    /** 关闭网卡 */
    public static String IFCONFIG_DOWN = "sudo ifdown %s";

    /** 开启网卡 */
    public static String IFCONFIG_UP = "sudo ifup %s";

    /** 更新配置 */
    public static String IFCONFIG_UPDATE = "sudo echo \"%s\"|sudo tee /etc/network/interfaces";
    
    /** word转化为PDF*/
    public static String WORD2PDF = " soffice --headless --invisible --convert-to pdf %s --outdir %s";
    
    /** 脚本更新命令 */
    public static String UPDATE_SCRIPT = "java -jar %s %s %s %s %s %s";
}
