/*
 * Extracts metadata from an APK file. parseApk runs aapt's badging dump and scrapes package,
 * version, SDK, label and icon fields from its text with splitkey, then fills missing names from
 * apktool-produced strings.xml files. It then unzips the APK into a manifest directory beside it,
 * reads signing certificates from there and copies the launcher icon out. Signing data joins
 * keytool output for the whole APK with openssl dumps of certificate files under META-INF, matched
 * by serial number. The manifest directory is shared scratch space that unzipApk empties and
 * refills before the certificate and icon steps read it, which is why parseApk is synchronized and
 * why unzipping must come first.
 */
package com.misarel.appcheckserver.util.apkparser;

import com.misarel.appcheckserver.common.Commands;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.result.ExecResult;
import com.misarel.appcheckserver.util.MyFileUtils;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkParser {

    /**
     * Map key under which splitkey stores the extracted, trimmed text; the companion key "pos"
     * holds the index where the match ended.
     */
    public static final String KEY = "key";
    /**
     * Two spellings of the serial label; getSignInfo uses the lower-case one by default and
     * switches to the capitalised one whenever the output contains it.
     */
    public static String Serial_num_Start = "Serial number:";
    public static String Serial_Num_Start = "Serial Number:";

    private static Logger logger = LoggerFactory.getLogger(ApkParser.class);

    /**
     * Labels and markers searched for in keytool or openssl text by getSignInfo; when "Owner:" is
     * present it replaces "Subject:" as the source of the subject field.
     */
    private static String Issuer_Start = "Issuer:";
    private static String Owner_Start = "Owner:";
    private static String Subject_Start = "Subject:";
    private static String Cert_Sign_Begin = "-----BEGIN CERTIFICATE-----";
    private static String Cert_Sign_End = "-----END CERTIFICATE-----";

    /**
     * Get Aapt Binary
     *
     * @return File
     * @throws Exception
     */
    private static File getAaptBinaryFile() throws Exception {
        // Chooses the bundled aapt under Constant.TOOL_PATH by OS and, on macOS and Unix, by 64-
        // or 32-bit; Windows has a single binary.
        File aaptBinary;

        if (OSDetection.isMacOSX()) {
            if (OSDetection.is64Bit()) {
                aaptBinary = new File(Constant.TOOL_PATH + "/macosx/64/aapt");
            } else {
                aaptBinary = new File(Constant.TOOL_PATH + "/macosx/32/aapt");
            }
        } else if (OSDetection.isUnix()) {
            if (OSDetection.is64Bit()) {
                aaptBinary = new File(Constant.TOOL_PATH + "/linux/64/aapt");
            } else {
                aaptBinary = new File(Constant.TOOL_PATH + "/linux/32/aapt");
            }
        } else if (OSDetection.isWindows()) {
            aaptBinary = new File(Constant.TOOL_PATH + "\\windows\\aapt.exe");
        } else {
            // A null return reaches parseApk as a NullPointerException on getAbsolutePath, which
            // its catch of Exception turns into a null result.
            logger.warn("Unknown Operating System: " + OSDetection.returnOS());
            return null;
        }

        // setExecutable returns false when the permission can't be changed, and the resulting
        // exception also makes parseApk log and return null.
        if (aaptBinary.setExecutable(true)) {
            return aaptBinary;
        }

        logger.info("Can't set aapt binary as executable "
                + aaptBinary.getAbsolutePath());
        throw new Exception("Can't set aapt binary as executable");
    }

    /**
     * getting application info of an APK file
     *
     * @param path
     * @return
     */
    public synchronized static ApkInfo parseApk(String path) {
        // Returns null when the file is missing, aapt can't be located, aapt exits non-zero with
        // blank output, or extraction fails; otherwise a filled ApkInfo.
        ApkInfo apkInfo = null;
        File apkFile = new File(path);
        if (!apkFile.exists()) {
            logger.error("apkFile not exsit:" + apkFile.getAbsolutePath());
            return apkInfo;
        }
        String aapt = "";
        try {
            aapt = getAaptBinaryFile().getAbsolutePath();
        } catch (Exception e) {
            logger.error("parse apk error", e);
            return null;
        }
        // Commands.BADGING is filled with the aapt path first and the APK path second.
        String cmd = String.format(Commands.BADGING, aapt, apkFile.getAbsolutePath());

        logger.info(">>>>>>parse apk cmd:" + cmd);
        ExecResult result = CmdUtil.runCmd(cmd);
        logger.info(">>>>>>errorMsg:" + result.getErrorMsg());
        // non-zero exit with no output means the command failed
        if (result.getExitValue() != 0 && StringUtils.isBlank(result.getResult())) {
            logger.error(">>>>>>parse apk fail:" + result.getResult());
            return apkInfo;
        }
        // A non-zero exit that still printed something is parsed anyway, so partial badging text
        // yields partial fields.
        logger.info(">>>>>>>parse apk result:" + result.getResult());
        apkInfo = parseExecResult(result.getResult());
        // Resource lookup via apktool runs only when both badging labels are blank; if just one is
        // blank, the cross-copy further down fills it from the other.
        if (StringUtils.isBlank(apkInfo.getAppName()) && StringUtils.isBlank(apkInfo.getApkName())) {
            if (StringUtils.isBlank(apkInfo.getAppName())) {
                apkInfo.setAppName(getApkNameFromRes(apkFile.getAbsolutePath(), "app"));
            }
            if (StringUtils.isBlank(apkInfo.getApkName())) {
                apkInfo.setApkName(getApkNameFromRes(apkFile.getAbsolutePath(), "apk"));
            }
        }

        // Size is the file length in bytes; the MD5 also names the saved icon later.
        apkInfo.setAppSize(apkFile.length());
        apkInfo.setAppMd5(getFileMd5(apkFile.getAbsolutePath()));
        apkInfo.setT_commit(new Date());

        // 解压apk文件
        boolean unzipRes = unzipApk(apkFile.getParent(), apkFile.getName());
        // Failure here discards everything parsed so far, because signing and icon lookups need
        // the extracted files.
        if (!unzipRes) {
            logger.info(">>>>>>解压apk失败！");
            return null;
        }
        // Points at the same manifest directory that unzipApk just filled.
        String unZipPath = MyFileUtils.makePath(apkFile.getParent(), "manifest/");
        // 解压成功获取签名
        apkInfo.setApkSign(getApkCertInfo(apkFile, unZipPath));
        // hasCert reflects only whether any issuer, subject, body or serial was found, not whether
        // a certificate body is present.
        apkInfo.setHasCert(apkInfo.getApkSign() != null);
        if (apkInfo.isHasCert()) {
            String signInfo = apkInfo.getApkSign().getSignInfo();
            if (!StringUtils.isBlank(signInfo)) {
                // 去除证书中的换行符
                signInfo = signInfo.replace("\n", "");
                // signInfo is the Base64 text between the certificate markers; with newlines
                // removed it decodes to the certificate bytes, so certMd5 is the MD5 of those
                // bytes.
                byte[] certInfoByte = Base64.decodeBase64(signInfo);
                apkInfo.setCertMd5(DigestUtils.md5Hex(certInfoByte));
            }
        }
        // Each name falls back to the other, so both are set whenever either is known.
        if (StringUtils.isBlank(apkInfo.getApkName())) {
            apkInfo.setApkName(apkInfo.getAppName());
        } else if (StringUtils.isBlank(apkInfo.getAppName())) {
            apkInfo.setAppName(apkInfo.getApkName());
        }
        // The badging icon value is a path inside the APK; saveIcon returns the saved file name or
        // an empty string on any failure.
        String icon = saveIcon(unZipPath, apkInfo.getAppIcon(), apkInfo.getAppMd5());
        apkInfo.setAppIcon(icon);
        return apkInfo;
    }

    /**
     * @Description 解压apk文件
     */
    private static boolean unzipApk(String parentPath, String apkName) {
        // Extraction target is parentPath/manifest/, so two APKs in one directory share it.
        File extraFile = new File(parentPath + File.separator + "manifest/");
        // 如果提前解压过，则先删除
        if (extraFile.exists()) {
            StaticScanningUtil.deleteDirectory(extraFile);
        }
        // Recreated empty so stale files from an earlier run can't be read as this APK's content.
        extraFile.mkdirs();
        logger.info("extraFile:" + extraFile.getAbsolutePath());
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            zipFile = new ZipFile(parentPath + File.separator + apkName);
            Enumeration<?> emu = zipFile.getEntries();
            while (emu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) emu.nextElement();
                // Entry names are joined raw onto the target path, so names containing ".." must
                // be checked before anything is written.
                File file = new File(extraFile.getAbsolutePath() + File.separator + entry.getName());
                // Rejecting via IOException makes the whole extraction return false, as the catch
                // below treats every IOException alike; for example "../x" resolves to a sibling
                // of manifest and is refused.
                if (!isInsideDirectory(extraFile, file)) {
                    throw new IOException("zip entry outside target directory: " + entry.getName());
                }
                // Directory entries only create folders; file entries first ensure their parent
                // exists because archives may list a file before, or without, its directory.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                } else {
                    makeParentDirectory(file);
                }
                in = zipFile.getInputStream(entry);
                fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                int len = 0;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                // Streams are closed per entry so handles don't pile up; the finally block closes
                // the last pair again quietly.
                fos.close();
                in.close();
            }
        } catch (IOException e) {
            logger.error("解压apk失败，apk文件不存在", e);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fos);
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                logger.error("【文件上传】解压APK文件流关闭异常", e.getMessage());
            }
        }
        return true;
    }

    /**
     * True when the file's canonical path equals the base or starts with base plus separator; the
     * added separator keeps /tmp/manifest2 from passing as inside /tmp/manifest.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Makes sure the file's parent is a directory: a plain file sitting at that path is deleted,
     * then mkdirs is tried, and if it still fails the grandparent is repaired recursively before
     * retrying.
     */
    public static void makeParentDirectory(File file) {

        File parent = file.getParentFile();
        if (parent.exists()) {
            if (!parent.isDirectory()) {
                FileUtils.deleteQuietly(parent);
            }
        }
        if (!parent.exists()) {
            parent.mkdirs();
            if (!parent.exists()) {
                makeParentDirectory(parent);
                parent.mkdirs();
            }
        }
    }

    /**
     * 解析执行结果
     *
     * @param output
     * @return
     */
    private static ApkInfo parseExecResult(String output) {
        // Scrapes aapt badging text into a new ApkInfo; absent fields become empty strings or 0.
        ApkInfo apkInfo = new ApkInfo();
        // Escaped backslashes and quotes become underscores so an escaped quote can't end a match
        // early, for example label='It\'s' turns into label='It_s'; the double backslash is
        // replaced first so its halves aren't handled separately.
        output = output.replace("\\\\", "_").replace("\\'", "_").replace("\\\"", "_").replace("\\", "_");
        // Each search starts where the previous match ended, which relies on aapt's field order;
        // when a field is absent its pos is -1, and indexOf treats a negative start as 0, so the
        // next search restarts at the beginning.
        Integer index = 0;
        Map<String, Object> packageName = splitkey(output, index, "package:" + " name='", "'");
        logger.info(">>>>>>pkgName:" + packageName.get(KEY) + ",index:" + packageName.get("pos"));
        index = (Integer) packageName.get("pos");
        Map<String, Object> versionCode = splitkey(output, index, "versionCode='", "'");
        logger.info(">>>>>>versioncode:" + versionCode.get(KEY) + ",index:" + versionCode.get("pos"));
        index = (Integer) versionCode.get("pos");
        Map<String, Object> versionName = splitkey(output, index, "versionName='", "'");
        logger.info(">>>>>>versionName:" + versionName.get(KEY) + ",index:" + versionName.get("pos"));
        index = (Integer) versionName.get("pos");
        Map<String, Object> sdkVersion = splitkey(output, index, "sdkVersion:'", "'");
        logger.info(">>>>>>sdkVersion:" + sdkVersion.get(KEY) + ",index:" + sdkVersion.get("pos"));
        index = (Integer) sdkVersion.get("pos");
        Map<String, Object> targetSdkVersion = splitkey(output, index, "targetSdkVersion:'", "'");
        logger.info(">>>>>>targetSdkVersion:" + targetSdkVersion.get(KEY) + ",index:" + targetSdkVersion.get("pos"));
        index = (Integer) targetSdkVersion.get("pos");
        // The zh-CN label goes to apkName and the plain application label to appName.
        Map<String, Object> apkName = splitkey(output, index, "application-label-zh-CN:'", "'");
        logger.info(">>>>>>apkName:" + apkName.get(KEY) + ",index:" + apkName.get("pos"));
        index = (Integer) apkName.get("pos");
        Map<String, Object> appName = splitkey(output, index, "application: label='", "'");
        logger.info(">>>>>>appName:" + appName.get(KEY) + ",index:" + appName.get("pos"));
        index = (Integer) appName.get("pos");
        // The icon is taken from after the application label, where aapt prints it on the same
        // line.
        Map<String, Object> icon = splitkey(output, index, "icon='", "'");
        // Without an application label, any later label=' text is used instead, and the icon is
        // searched again from that label's position only if the first search found none.
        if (StringUtils.isBlank((String) appName.get(KEY))) {
            appName = splitkey(output, index, "label='", "'");
            logger.info(">>>>>>apkName:" + appName.get(KEY) + ",index:" + appName.get("pos"));
            index = (Integer) appName.get("pos");
            if (StringUtils.isBlank((String) icon.get(KEY))) {
                icon = splitkey(output, index, "icon='", "'");
            }
        }
        logger.info(">>>>>>icon:" + icon.get(KEY) + ",index:" + icon.get("index"));
        apkInfo.setAppPackageName((String) packageName.get(KEY));
        // Blank numeric fields become 0; Long.parseLong and Integer.parseInt throw on any other
        // non-numeric text.
        apkInfo.setVersionCode(StringUtils.isNotBlank((String) versionCode.get(KEY))
                ? Long.parseLong((String) versionCode.get(KEY))
                : 0);
        apkInfo.setAppVersion((String) versionName.get(KEY));
        apkInfo.setAppName((String) appName.get(KEY));
        apkInfo.setApkName((String) apkName.get(KEY));
        apkInfo.setAppIcon((String) icon.get(KEY));
        apkInfo.setSdkVersion(StringUtils.isNotBlank((String) sdkVersion.get(KEY))
                ? Integer.parseInt((String) sdkVersion.get(KEY))
                : 0);
        apkInfo.setTargetSdkVersion(StringUtils.isNotBlank((String) targetSdkVersion.get(KEY))
                ? Integer.parseInt((String) targetSdkVersion.get(KEY))
                : 0);
        return apkInfo;
    }

    /**
     * Finds start at or after position and returns the text up to the next end, trimmed; "pos" is
     * the index of that end delimiter, or -1 with an empty value when start is absent. Example:
     * "versionCode='12' x" with start "versionCode='" gives key "12" and pos 15.
     */
    private static Map<String, Object> splitkey(String output, Integer position, String start, String end) {
        Map<String, Object> map = new HashMap<String, Object>();
        int pos = output.indexOf(start, position);
        String res = "";
        if (pos != -1) {
            position = pos + start.length();
            pos = output.indexOf(end, position);
            res = output.substring(position, pos);
        }
        map.put("pos", pos);
        map.put("key", res.trim());
        return map;
    }

    /**
     * Reports whether the file's first two bytes have unsigned values 48 and 130.
     */
    public static boolean checkIsCertFile(String filePath) {
        List<String> infos = new ArrayList<String>();
        try {
            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int count = 0;

            while ((count = in.read(buffer)) != -1) {
                for (int i = 0; i < count; i++) {
                    if (infos.size() < 2) {
                        // Masking with 0xFF turns a signed byte into its unsigned value, for
                        // example -126 becomes 130.
                        infos.add(Math.abs(buffer[i] & 0x00FF) + "");
                        logger.info(Math.abs(buffer[i] & 0x00FF) + "");
                    } else {
                        // The break leaves only the inner loop, so the remaining blocks of the
                        // file are still read and ignored.
                        break;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            logger.error("apkparse check cert", e);
        }
        // Files shorter than two bytes, or unreadable ones, give false.
        if (infos.size() == 2 && "48".equals(infos.get(0)) && "130".equals(infos.get(1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Combines keytool's view of the APK's signature with openssl dumps of certificate files in
     * the extracted META-INF.
     */
    private static ApkSignInfo getApkCertInfo(File apkFile, String unZipPath) {
        if (!apkFile.exists()) {
            return null;
        }
        ApkSignInfo apkSignInfo = null;
        String cmd = "keytool -printcert -jarfile  " + apkFile.getAbsolutePath();
        try {
            ExecResult result = CmdUtil.runCmd(cmd);
            List<ApkSignInfo> certMd5Infos = getApkCertInfos(unZipPath);
            // When keytool reports an unsigned jar, the first certificate openssl could read is
            // used, or null if there is none.
            if (StringUtils.isNotBlank(result.getResult()) && result.getResult().contains("Not a signed jar file")) {
                if (certMd5Infos.size() > 0) {
                    return certMd5Infos.get(0);
                }
                return apkSignInfo;
            }
            // keytool's text supplies issuer, subject and serial; the Base64 body is copied from
            // the openssl entry whose serial contains "(0x" plus keytool's serial, for example
            // serial 1a2b matches "6699 (0x1a2b)".
            apkSignInfo = getSignInfo(result.getResult());
            if (apkSignInfo != null) {
                for (ApkSignInfo certMd5Info : certMd5Infos) {
                    if (StringUtils.isNotBlank(apkSignInfo.getSerial())
                            && certMd5Info.getSerial().contains("(0x" + apkSignInfo.getSerial() + ")")) {
                        apkSignInfo.setSignInfo(certMd5Info.getSignInfo());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and whatever apkSignInfo held at that point is returned.
            logger.error("------getApkCertInfo fail:", e);
        }
        return apkSignInfo;
    }

    /**
     * Returns null when META-INF doesn't exist, otherwise a possibly empty list with one entry per
     * file that passes checkIsCertFile and yields parseable openssl output.
     */
    private static List<ApkSignInfo> getApkCertInfos(String unZipPath) {
        List<ApkSignInfo> apkSignInfos = new ArrayList<ApkSignInfo>();
        File file = new File(unZipPath + File.separator + "META-INF");
        if (!file.exists()) {
            return null;
        }
        File[] files = file.listFiles();
        String certFilePath = "";
        for (File file1 : files) {
            if (file1.isFile()) {
                certFilePath = file1.getAbsolutePath();
                if (checkIsCertFile(certFilePath)) {
                    // Each candidate is read as DER-encoded PKCS#7 and its certificates printed as
                    // text plus PEM, which getSignInfo then scrapes.
                    String cmd = "openssl pkcs7 -inform DER -in '" + certFilePath + "' -print_certs -text";
                    try {
                        ExecResult result = CmdUtil.runCmd(cmd);
                        ApkSignInfo apkSignInfo = getSignInfo(result.getResult());
                        if (apkSignInfo != null) {
                            apkSignInfos.add(apkSignInfo);
                        }
                    } catch (Exception e) {
                        logger.error("------getApkCertInfo fail:", e);
                    }
                }
            }
        }
        return apkSignInfos;
    }

    /**
     * @Title: getFileMd5
     * @Description: 获取md5
     */
    public static String getFileMd5(String filePath) {
        File file = new File(filePath);
        return getFileMd5(file);
    }

    /**
     * Returns the lower-case hex MD5 of the file's contents, or null on any read error; close
     * errors are ignored.
     */
    public static String getFileMd5(File file) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            return DigestUtils.md5Hex(fis);
        } catch (Exception e) {
            logger.error("获取文件md5出错！！！！");
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Commons Codec hashes the string's UTF-8 bytes.
     */
    public static String getMd5(String data) {
        return DigestUtils.md5Hex(data);
    }

    /**
     * apk证书相关信息
     */
    public static class ApkSignInfo {
        /**
         * Issuer line text, subject or owner line text, Base64 certificate body and serial text,
         * each after toCnString decoding.
         */
        public String issuer;
        public String subject;
        public String signInfo;
        public String serial;

        public ApkSignInfo() {
        }

        public ApkSignInfo(String issuer, String subject, String signInfo, String serial) {
            this.issuer = issuer;
            this.subject = subject;
            this.signInfo = signInfo;
            this.serial = serial;
        }

        public String getIssuer() {
            return issuer;
        }

        public void setIssuer(String issuer) {
            this.issuer = issuer;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSignInfo() {
            return signInfo;
        }

        public void setSignInfo(String signInfo) {
            this.signInfo = signInfo;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }

    /**
     * Every field is searched from the start of the text independently, so their order in the
     * output doesn't matter; returns null when all four come out blank.
     */
    public static ApkSignInfo getSignInfo(String outStr) {
        Map<String, Object> issuerInfo = splitkey(outStr, 0, Issuer_Start, "\n");
        Map<String, Object> subjectInfo = splitkey(outStr, 0, Subject_Start, "\n");
        if (StringUtils.isNotBlank(outStr) && outStr.contains(Owner_Start)) {
            subjectInfo = splitkey(outStr, 0, Owner_Start, "\n");
        }
        Map<String, Object> signInfo = splitkey(outStr, 0, Cert_Sign_Begin, Cert_Sign_End);
        Map<String, Object> serialInfo = splitkey(outStr, 0, Serial_num_Start, "\n");
        if (StringUtils.isNotBlank(outStr) && outStr.contains(Serial_Num_Start)) {
            serialInfo = splitkey(outStr, 0, Serial_Num_Start, "\n");
        }
        logger.info("-----issuerInfo:" + issuerInfo.get(KEY));
        logger.info("-----subjectInfo:" + subjectInfo.get(KEY));
        logger.info("-----signInfo:" + signInfo.get(KEY));
        logger.info("-----serialInfo:" + serialInfo.get(KEY));
        if (StringUtils.isBlank((String) issuerInfo.get(KEY)) && StringUtils.isBlank((String) subjectInfo.get(KEY))
                && StringUtils.isBlank((String) signInfo.get(KEY))
                && StringUtils.isBlank((String) serialInfo.get(KEY))) {
            return null;
        }
        return new ApkSignInfo(toCnString((String) issuerInfo.get(KEY)), toCnString((String) subjectInfo.get(KEY)),
                toCnString((String) signInfo.get(KEY)), toCnString((String) serialInfo.get(KEY)));
    }

    /**
     * Turns literal \xHH sequences into single bytes and decodes the result with the platform
     * default charset, so "A\x41" becomes "AA"; a sequence directly after another backslash is
     * copied unchanged.
     */
    public static String toCnString(String uStr) {

        byte[] uStrs = uStr.getBytes();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < uStrs.length; ) {
            if (i < (uStr.length() - 3) && uStrs[i] == '\\' && uStrs[i + 1] == 'x' && (0 >= i || uStrs[i - 1] != '\\')) {
                String s = new String(new byte[] {uStrs[i + 2], uStrs[i + 3]});

                int uCode = Integer.parseInt(s, 16);
                bos.write(uCode);
                i += 4;
            } else {
                bos.write(uStrs[i]);
                i++;
            }
        }
        return bos.toString();
    }

    /**
     * Copies the icon from the extraction directory to Constant.SYSPATH.ICON_PATH named by the
     * APK's MD5 plus the icon's extension, for example res/icon.png with MD5 abc is saved as
     * abc.png and "abc.png" is returned.
     */
    private static String saveIcon(String unzipPath, String apkIcon, String md5) {
        try {
            logger.info(">>>>apkIcon:" + apkIcon);
            // extract the suffix of apk icon
            String iconSuffix = apkIcon.substring(apkIcon.lastIndexOf("."));

            String iconAbsPath = unzipPath + apkIcon;
            // The icon path comes from the APK's own badging text, so it is checked to resolve
            // inside the extraction directory before being copied.
            if (!isInsideDirectory(new File(unzipPath), new File(iconAbsPath))) {
                throw new IOException("icon path outside unzip directory: " + apkIcon);
            }

            // define target path
            String iconTargetPath = Constant.SYSPATH.ICON_PATH + md5 + iconSuffix;
            logger.info(">>>>>>iconTarget:" + iconTargetPath);
            // 拷贝图标到目标文件夹
            FileUtils.copyFile(new File(iconAbsPath), new File(iconTargetPath));
            return md5 + iconSuffix;
        } catch (Exception e) {
            logger.error(">>>>>>>拷贝apk图标到相应位置失败", e);
        }
        // A null icon or one without a dot also lands here via the caught exception and yields an
        // empty string.
        return "";
    }

    private static String getApkNameFromRes(String apkPath, String type) {
        // Runs apktool.jar from TOOL_PATH through Commands.APKTOOL with the jar, the APK and the
        // output directory, then reads app_name from the produced strings.xml files.
        String apktoolPath = Constant.TOOL_PATH + File.separator + "apktool.jar";
        File apktoolFile = new File(apktoolPath);
        String decompilePkgPath = apkPath.substring(0, apkPath.lastIndexOf(File.separator)) + File.separator + Constant.SYSPATH.MANIFEST_PATH;
        File decompilePkgFile = new File(decompilePkgPath);
        if (decompilePkgFile.exists()) {
            decompilePkgFile.delete();
        }
        decompilePkgFile.mkdirs();
        String cmdString = String.format(Commands.APKTOOL, apktoolFile.getAbsolutePath(), apkPath, decompilePkgFile.getAbsolutePath());
        logger.info(">>>>>>cmdString:" + cmdString);
        ExecResult result = CmdUtil.runCmd(cmdString);
        // A failed apktool run returns null rather than an empty string.
        if (result.getExitValue() != 0) {
            return null;
        }
        String defaultRes = decompilePkgFile.getAbsolutePath() + File.separator + "res" + File.separator + "values"
                + File.separator + "strings.xml";
        String zhResPath = decompilePkgFile.getAbsolutePath() + File.separator + "res" + File.separator + "values-zh-rCN"
                + File.separator + "strings.xml";
        String usResPath = decompilePkgFile.getAbsolutePath() + File.separator + "res" + File.separator + "values-en-rUS"
                + File.separator + "strings.xml";
        String ukResPath = decompilePkgFile.getAbsolutePath() + File.separator + "res" + File.separator + "values-en-rGB"
                + File.separator + "strings.xml";
        String apkName = "";
        File defaultResFile = new File(defaultRes);
        // Type "app" tries the default values folder, then zh-rCN, en-rUS and en-rGB, keeping the
        // first non-blank name; any other type reads only zh-rCN.
        if ("app".equals(type)) {
            if (defaultResFile.exists()) {
                apkName = getApkNameFromXML(defaultResFile);
            }
            if (StringUtils.isBlank(apkName)) {
                File zhResFile = new File(zhResPath);
                if (zhResFile.exists()) {
                    apkName = getApkNameFromXML(zhResFile);
                }
            }
            if (StringUtils.isBlank(apkName)) {
                File usResFile = new File(usResPath);
                if (usResFile.exists()) {
                    apkName = getApkNameFromXML(usResFile);
                }
            }
            if (StringUtils.isBlank(apkName)) {
                File ukResFile = new File(ukResPath);
                if (ukResFile.exists()) {
                    apkName = getApkNameFromXML(ukResFile);
                }
            }
        } else {
            File zhResFile = new File(zhResPath);
            if (zhResFile.exists()) {
                apkName = getApkNameFromXML(zhResFile);
            }
        }

        return apkName;
    }

    /**
     * 从xml中读取apk名称
     */
    private static String getApkNameFromXML(File xmlFile) {
        // Returns the trimmed text of the first direct child of the root whose name attribute is
        // app_name, or null when none matches or parsing fails.
        SAXReader reader = new SAXReader();
        Document document = null;
        try {
            // the resource file comes from an untrusted apk, so external entities are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = reader.read(xmlFile);
            Element root = document.getRootElement();
            List<Element> elements = root.elements();
            for (Element element : elements) {
                List<Attribute> attributes = element.attributes();
                for (Attribute attribute : attributes) {
                    if (StringUtils.equals(attribute.getName(), "name")
                            && StringUtils.equals(attribute.getValue(), "app_name")) {
                        return element.getTextTrim();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("parse xml error", e);
        }

        return null;
    }

    /**
     * Formats a byte count with two decimals: under 1024*1024 as K, under 1024^3 as M, else G; for
     * example 1536 gives "1.50K" and 5242880 gives "5.00M".
     */
    public static String getApp_size_format(Long appSize) {
        String app_size = "";
        if (appSize < 1024 * 1024) {
            app_size = String.format("%.2f", (appSize / 1024.0)) + "K";
        } else if (appSize < 1024 * 1024 * 1024) {
            app_size = String.format("%.2f", (appSize / (1024 * 1024 * 1.0))) + "M";
        } else {
            app_size = String.format("%.2f", (appSize / (1024 * 1024 * 1024 * 1.0))) + "G";
        }
        return app_size;
    }

    /**
     * Standalone check that prints the hex MD5 of two MANIFEST.MF files at fixed local paths.
     */
    public static void main(String[] args) {
        String path = "C:\\Users\\devuser\\Desktop\\1577973567554.apk";
        String mfpath = "C:\\Users\\devuser\\Desktop\\1577973567554\\META-INF\\MANIFEST.MF";
        String serverMfPath = "C:\\Users\\devuser\\Desktop\\1577966883391_server\\META-INF\\MANIFEST.MF";
        try {
            FileInputStream mffis = new FileInputStream(new File(mfpath));
            String mfMd5 = DigestUtils.md5Hex(mffis);
            System.out.println(mfMd5);
            FileInputStream serverMfFis = new FileInputStream(new File(serverMfPath));
            String serverMfMd5 = DigestUtils.md5Hex(serverMfFis);
            System.out.println(serverMfMd5);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
