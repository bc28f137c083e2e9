/*
 * Reports the host OS family and word size from JVM system properties. The OS name is read and
 * lower-cased once at class load, and each check is a substring test; Linux, for example, matches
 * isUnix through nux.
 */
package com.misarel.appcheckserver.util.apkparser;

/**
 * 当前操作系统判断，用于选择对应平台的工具
 */
public class OSDetection {
    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("win");
    }

    public static boolean isMacOSX() {
        return OS.contains("mac");
    }

    public static boolean isUnix() {
        return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
    }

    /**
     * aarch64与amd64一样按64位处理
     */
    public static boolean is64Bit() {
        return System.getProperty("os.arch").contains("64");
    }

    public static String returnOS() {
        return OS;
    }
}
