/*
 * Integer status codes for a check result, grouped by hundreds: 1xx for safe results (packed or
 * not), 2xx for unsafe or partly failed results, and 3xx for unknown, dump, manifest, emulator,
 * dex, install and run errors.
 */
package com.misarel.appcheckserver.model.behavior;

/**
 * A class of int constants, not a Java enum, so codes are stored and compared as plain ints.
 */
public class ResultStatusEnums {
    /**
     * 安全，apk未被加壳
     */
    public static final int SAFE_NO_PACKER = 101;
    /**
     * 安全，apk已被加壳
     */
    public static final int SAFE_PACKER = 102;
    /**
     * 不安全
     */
    public static final int UNSAFE = 201;
    /**
     * 不安全，apk做了防护
     */
    public static final int UNSAFE_PROTECT = 202;
    /**
     * apk 部分内容检测异常
     */
    public static final int UNSAFE_PART = 203;
    /**
     * 未知异常
     */
    public static final int EXCEPTION_UNKNOWN = 301;
    /**
     * dump错误
     */
    public static final int EXCEPTION_DUMP_ERROR = 302;
    /**
     * manifest错误
     */
    public static final int EXCEPTION_MANIFEST_ERROR = 303;
    /**
     * emulator错误
     */
    public static final int EXCEPTION_EMULATOR_ERROR = 304;
    /**
     * dex错误
     */
    public static final int EXCEPTION_DEX_ERROR = 306;
    /**
     * install错误
     */
    public static final int EXCEPTION_INSTALL_ERROR = 307;
    /**
     * run错误
     */
    public static final int EXCEPTION_RUN_ERROR = 308;
}
