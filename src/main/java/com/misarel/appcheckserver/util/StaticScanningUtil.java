/*
 * Collects the static helpers used while scanning APKs and building reports. They parse id lists,
 * check IPv4 strings and resolve them to regions through the ip2region database, detect text
 * encodings, convert hex and UTF-8, hash the APK manifest with MD5, and fold network records into
 * per-host counts. The sensitive-permission checks go through a SenPermissionService that Spring's
 * setter injection stores in a static field, so they work only once the component has been
 * created. For URLs, getUrlFrontsAndSort reduces each record to its host and keeps one IP set per
 * host. It then calls getUrlFronts, which resolves new IPs through getIpAddress and merges counts
 * before a final descending sort.
 */
package com.misarel.appcheckserver.util;

import com.alibaba.fastjson.JSON;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.model.IpAndPosition;
import com.misarel.appcheckserver.model.PermissionFront;
import com.misarel.appcheckserver.model.Picture;
import com.misarel.appcheckserver.model.ReportData;
import com.misarel.appcheckserver.model.SenPermission;
import com.misarel.appcheckserver.model.StaticPermission;
import com.misarel.appcheckserver.model.UrlFront;
import com.misarel.appcheckserver.model.behavior.CepingJob;
import com.misarel.appcheckserver.service.senpermission.SenPermissionService;
import com.misarel.appcheckserver.util.behavior.JobContext;
import com.misarel.platform.usermgr.model.User;

import gui.ava.html.image.generator.HtmlImageGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.lionsoul.ip2region.DataBlock;
import org.lionsoul.ip2region.DbConfig;
import org.lionsoul.ip2region.DbSearcher;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 静态扫描所用公用方法类
 */
@Component
public class StaticScanningUtil {

    private static final Logger log = LoggerFactory.getLogger(StaticScanningUtil.class);

    /**
     * Root directory for rendered pictures, injected from the picture.save.path property;
     * personalInformationToImage writes each image into a per-call subdirectory below it.
     */
    @Value("${picture.save.path}")
    String picturePath;

    /**
     * Static so the static helpers can reach the service; it stays null until Spring calls the
     * setter below, and any sensitive-permission check before then throws NullPointerException.
     */
    private static SenPermissionService senPermissionService;

    @Autowired(required = true)
    public void setSenPermissionService(SenPermissionService senPermissionService) {
        StaticScanningUtil.senPermissionService = senPermissionService;
    }

    /**
     *
     * APK Id 通过逗号拼接成字符串提交，整理成 Long 类型提交数据库
     */
    public static List<Long> getIdList(String checkDataIds) {
        // Splits on commas only, so "3,15,7" gives [3, 15, 7]; a null or blank string gives an
        // empty list, while spaces or any non-numeric piece make parseLong throw
        // NumberFormatException.
        List<Long> idList = new ArrayList<>();
        if (StringUtils.isNotBlank(checkDataIds)) {
            for (String id : checkDataIds.split(",")) {
                idList.add(Long.parseLong(id));
            }
        }
        return idList;
    }

    /**
     * 判断是否是ip地址
     */
    public static boolean isIPAddressByRegex(String ip) {
        String regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";

        if(ip.matches(regex)){

            //ip分割验证段落大小
            String arr[] = ip.split("\\.");
            for (int i = 0; i < 4; i++) {
                int temp = Integer.parseInt(arr[i]);
                if(temp<0||temp>255){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 根据ip  解析地址
     */
    public static String getIpAddress(String ip) {
        //提取 ip2region.db 资源路径
        String ipdbpath = StaticScanningUtil.class.getResource("/res/ip2region.db").getPath();
        // The database is opened from the path of a classpath resource, so it must exist as a
        // plain file on disk; if it does not, the method logs and returns null.
        File file = new File(ipdbpath);
        if ( !file.exists() ) {
            log.error("Error: Invalid ip2region.db file");
            return null;
        }

        //查询算法
        int algorithm = 1;
        try {
            DbConfig config = new DbConfig();
            DbSearcher searcher = new DbSearcher(config, ipdbpath);

            //define the method
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            Method method = null;
            // With algorithm fixed at 1 this switch always picks btreeSearch, which is looked up
            // by reflection and invoked on the searcher with the IP string.
            switch (algorithm)
            {
                case 1:
                    method = searcher.getClass().getMethod("btreeSearch", String.class);
                    break;
                case 2:
                    method = searcher.getClass().getMethod("binarySearch", String.class);
                    break;
                case 3:
                    method = searcher.getClass().getMethod("memorySearch", String.class);
                    break;
                default:
                    method = searcher.getClass().getMethod("btreeSearch", String.class);
                    break;
            }

            DataBlock dataBlock = null;
            dataBlock = (DataBlock) method.invoke(searcher, ip);

            reader.close();
            searcher.close();
            // The result text is split on "|" and read by index: field 1 equal to "0" yields "内网",
            // field 1 equal to "中国" yields fields 1, 3 and 4 joined by spaces, and any other value
            // is returned on its own; getUrlFronts compares against the same "内网" literal.
            String[] strings = dataBlock.toString().split("\\|");
            if ("0".equals(strings[1])){
                return "内网";
            }else if ("中国".equals(strings[1])){
                return strings[1]+" "+strings[3]+" "+strings[4];
            }else {
                return strings[1];
            }
        } catch (Exception e) {
            // Any exception from the lookup or the field indexing is logged and the method returns
            // null.
            log.error("获取ip归属地错误",e);
        }
        return null;

    }

    /**
     * 返回文件编码
     */
    public static String getEncoding(byte[] bytes) {
        // Feeds the whole array to the detector in one pass; getDetectedCharset yields null when
        // no charset could be decided, so callers must handle a null result.
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String encoding  = detector.getDetectedCharset();
        detector.reset();
        return encoding;
    }

    /**
     * APP敏感行为数标签
     * 从数据库中查询所有敏感行为数，并根据该APP请求权限进行比较并统计个数
     */
    public static int sensitivesCount(List<String> permissions) {//APP请求权限
        // The sensitive list is fetched from the service on every call, and each duplicate in
        // permissions counts separately: with only A sensitive, [A, A, B] gives 2.
        List<String> sensitives = senPermissionService.findAllSenBehavior();//获取所有敏感权限
        return (int) permissions.stream().filter(sensitives::contains).count();
    }

    /**
     * 在敏感权限列表里设置权限级别和权限描述
     */
    public static void setPermissionChineseAndLeve(PermissionFront pf, List<SenPermission> byBehavior) {
        // Only the first matching record is used; a null or empty list falls back to the
        // custom-permission description and the N/A level constants.
        if (byBehavior != null && byBehavior.size() > 0) {
            pf.setChinese(byBehavior.get(0).getChinese());
            pf.setLeve(byBehavior.get(0).getLeve());
        } else {
            pf.setChinese(Constant.CUSTOM_PERMISSION);
            pf.setLeve(Constant.NA_LEVE);
        }
    }

    /**
     * 在敏感权限列表里设置权限级别和权限描述
     */
    public static void setPermissionChineseAndLeve(PermissionFront pf, SenPermission byBehavior) {
        // Same fallback as the list overload, here for a single lookup result that may be null.
        if (byBehavior != null) {
            pf.setChinese(byBehavior.getChinese());
            pf.setLeve(byBehavior.getLeve());
        } else {
            pf.setChinese(Constant.CUSTOM_PERMISSION);
            pf.setLeve(Constant.NA_LEVE);
        }
    }

    /**
     * 该APP敏感权限标签
     * 从数据库中查询所有敏感行为，判断该权限是否属于敏感行为
     */
    public static boolean isSensitives(String Permission) {
        // Queries the full sensitive list on each call, so checking many permissions in a loop
        // repeats the query once per permission.
        List<String> sensitives = senPermissionService.findAllSenBehavior();
        return sensitives.contains(Permission);
    }

    /**
     * 十六进制字符串转换为字节数组
     */
    public static byte[] hexStringToByte2(String hex) {
        // Converts pairs of characters, so an odd trailing character is ignored, and because
        // toByte only knows upper-case digits the input must be upper-case hex. Example: "4A"
        // gives 4 << 4 | 10 = 74.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    /**
     * 十六进制字符串转换为UTF-8文本，非UTF-8时输出0x格式的十六进制串
     */
    public static String hexStringToByte(String hex) {
        // Builds the bytes and a parallel 0x-prefixed listing. isUTF8 does not treat pure ASCII as
        // UTF-8, so "4142" comes back as "0x41 0x42 " with a trailing space rather than as text,
        // while a valid multi-byte sequence such as "C3A9" is decoded.
        int len = (hex.length() / 2);
        byte[] bytes = new byte[len];
        char[] achar = hex.toCharArray();
        StringBuilder ss = new StringBuilder();
        String result = "";
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
            ss.append("0x"+achar[pos]+""+achar[pos + 1]+" ");
        }
        if (isUTF8(bytes)){
            result = new String(bytes, StandardCharsets.UTF_8);
        }else {
            result = ss.toString();
        }
        return result;
    }

    /**
     * 十六进制字符转换为对应数值
     */
    private static byte toByte(char c) {
        // The index in the digit string is the value, so '7' gives 7 and 'C' gives 12; any
        // character not in the string, including lower-case letters, gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将有符号byte  转为 无符号int
     */
    public static int byteToUnsignedInt(byte data) {
        // Masking removes sign extension, e.g. byte -1 becomes 255, so the range checks in isUTF8
        // can compare against 0x80 and above.
        return data & 0xff;
    }


    /**
     * 判断是否UTF8编码
     */
    public static boolean isUTF8(byte[] pBuffer)
    {
        // Starts true, so an empty array returns true; a multi-byte lead byte cut off by the end
        // of the array also leaves it true, because those branches break without clearing it.
        boolean IsUTF8 = true;
        boolean IsASCII = true;
        int size = pBuffer.length;
        for (int i = 0; i < size; i++)
        {
            int value = byteToUnsignedInt(pBuffer[i]);
            //小于128为英文字符
            if (value < 0x80)
            {
                // ASCII bytes before the last are skipped, and the all-ASCII check runs only at
                // the last byte, so [0x41, 0x42] returns false while [0xC3, 0xA9, 0x41] returns
                // true.
                if (i < size - 1) {
                    continue;
                }
                // 全部为英文字符时不视为UTF-8
                if(IsASCII)
                {
                    IsUTF8 = false;
                }
                break;
            }
            else if (value < 0xC0)
            {
                // (10000000): 值介于 0x80 与 0xC0 之间的为无效UTF-8字符
                IsASCII = false;
                IsUTF8 = false;
                break;
            }
            else if (value < 0xE0)
            {
                // (11000000): 此范围内为2字节UTF-8字符
                IsASCII = false;
                // The continuation byte must have the form 10xxxxxx, e.g. 0xC3 0xA9 passes because
                // 0xA9 & 0xC0 is 0x80; i++ here plus the loop increment skips past the pair.
                if (i >= size - 1)
                {
                    break;
                }
                int value1 = byteToUnsignedInt(pBuffer[i + 1]);
                // (11000000, 10000000): 第二个及后续字节：以10开头。
                if ((value1 & (0xC0)) != 0x80)
                {
                    IsUTF8 = false;
                    break;
                }
                i++;
            }
            else if (value < 0xF0)
            {
                // (11100000): 此范围内为3字节UTF-8字符
                IsASCII = false;
                // Needs two continuation bytes; i += 2 plus the loop increment moves past the
                // whole three-byte sequence.
                if (i >= size - 2)
                {
                    break;
                }
                int value1 = byteToUnsignedInt(pBuffer[i + 1]);
                int value2 = byteToUnsignedInt(pBuffer[i + 2]);
                if (((value1 & (0xC0)) != 0x80) || ((value2 & (0xC0)) != 0x80))
                {
                    IsUTF8 = false;
                    break;
                }
                i += 2;
            }
            else if (value < 0xF8)
            {
                // (11110000): 此范围内为4字节UTF-8字符
                IsASCII = false;
                // Four-byte leads need three continuation bytes; lead bytes 0xF8 and above fall
                // through to the final else and fail.
                if (i >= size - 3)
                {
                    break;
                }
                int value1 = byteToUnsignedInt(pBuffer[i + 1]);
                int value2 = byteToUnsignedInt(pBuffer[i + 2]);
                int value3 = byteToUnsignedInt(pBuffer[i + 3]);
                if (((value1 & (0xC0)) != 0x80) || ((value2 & (0xC0)) != 0x80) || ((value3 & (0xC0)) != 0x80))
                {
                    IsUTF8 = false;
                    break;
                }
                i += 3;
            }
            else
            {
                IsUTF8 = false;
                IsASCII = false;
                break;
            }
        }
        return IsUTF8;
    }

    /**
     * 提取apk中的mf md5
     */
    public static String getMfMd5(String path) {

        log.debug("HashUtil.getMfMd5 path = " + path);
        String md5 = "";
        // Opened with verification off, so signatures are not checked. Returns "" when the
        // manifest is missing or anything fails; the file is closed either way.
        try (JarFile jar = new JarFile(path, false)) {
            JarEntry entry = jar.getJarEntry("META-INF/MANIFEST.MF");

            if (entry == null) {
                jar.close();
                return md5;
            }

            InputStream in = jar.getInputStream(entry);
            // The hash covers only the manifest entry's bytes, not the whole APK, and comes back
            // as a 32-character hex string.
            md5 = md5(in);

            log.debug("HashUtil.GetMfMd5 get manifest md5 " + path + "\n" + md5);
            in.close();
            jar.close();
        } catch (SecurityException e) {
            log.error("HashUtil.GetMfMd5 SecurityException " + e.toString());
        } catch (IOException e) {
            log.error("HashUtil.GetMfMd5 IOException " + e.toString());
        } catch (Exception e) {
            log.error("HashUtil.GetMfMd5 Exception "+e.toString());
        }
        return md5;
    }

    /**
     * 计算输入流的md5值
     */
    public static String md5(InputStream inputStream) throws Exception {
        BufferedInputStream in = null;
        try {
            // Hashes in 1024-byte chunks; the finally block closes the buffered wrapper, which
            // also closes the stream the caller passed in, whether or not hashing succeeds.
            MessageDigest builderMD5 = MessageDigest.getInstance("MD5");

            in = new BufferedInputStream(inputStream);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) > 0) {
                builderMD5.update(buff, 0, len);
            }
            return digestToMd5(builderMD5.digest());
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15; digestToMd5 uses it to render each
     * nibble as one character.
     */
    private static char[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,97, 98, 99, 100,
            101, 102 };

    private static String digestToMd5(byte[] digest){
        char[] str = new char[32];
        int k = 0;
        byte byte0;
        // Expects at least 16 bytes, as an MD5 digest has, and writes two characters per byte,
        // high nibble first, into the 32-slot array. The & 0xF after the shift drops the sign bits
        // a negative byte brings in, so 0xA5 gives indices 10 then 5.
        for (int i = 0; i < 16; i++) {
            byte0 = digest[i];
            str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
            str[(k++)] = hexDigits[(byte0 & 0xF)];
        }
        return new String(str);
    }

    /**
     * 将字符串按每两个字符格式化为0x形式，以空格分隔
     */
    public static String isError(String detail) {
        // Groups characters in pairs with a 0x prefix, single spaces between groups and no
        // trailing space: "ABCD" gives "0xAB 0xCD", "ABC" gives "0xAB 0xC", and an empty string
        // gives an empty result.
        char[] achar = detail.toCharArray();
        String ss ="";
        for (int length = 0; length < achar.length; length+=2) {
            ss += "0x"+achar[length];
            if (length!=achar.length){
                if (length < achar.length-1){
                    ss += achar[length+1];
                }
            }
            if (length!=achar.length-2){
                if (length < achar.length-1){
                    ss += " ";
                }
            }
        }
        return ss;
    }

    /**
     * 从两端向中间检查字节数组，存在小于等于0的字节时返回true
     * @param bytes
     * @return
     */
    public static boolean binarySearch(byte[] bytes) {
        // Java bytes are signed, so any byte from 0x80 to 0xFF counts as <= 0 here just as zero
        // does; the scan alternates between front and back and stops at the first such byte.
        int low = 0;
        int high = bytes.length - 1;
        //错误
        boolean isError = false;
        //当low小于high时,说明还未检查完成
        while (low < high) {

            /*
                每次循环都将low增加1并且将high减少1
             */
            if (bytes[low] <= 0) {
                isError = true;
                break;
            }
            low++;
            if (bytes[high] <= 0) {
                isError = true;
                break;
            }
            high--;
        }
        return isError;
    }

    /**
     * 静态扫描敏感权限
     * @param checkSet 敏感权限名
     * @param apkInfo apk信息
     * @param staticPers 静态权限
     * @param byUsername 登录用户
     */
    public static void saveStaticPermission(Set<String> checkSet, ApkInfo apkInfo, List<StaticPermission> staticPers, User byUsername) {
        // Every permission in checkSet gets the same report id, the Base64 form of the app name
        // followed by the version, plus the given user's customer id; results are appended to the
        // caller's list, which is not cleared first.
        for (String s : checkSet) {
            StaticPermission sPer = new StaticPermission();
            sPer.setPermission(s);
            sPer.setReportId(MyFileUtils.getBase64(apkInfo.getAppName()+apkInfo.getAppVersion()));
            sPer.setCustomerId(byUsername.getCustomerId());
            staticPers.add(sPer);
        }
    }

    /**
     * Plain holder for one SDK entry, with a name, a list of package strings, a type and an enable
     * flag, exposed as public fields and matching accessors; the two private constants hold the
     * type strings "common" and "ad".
     */
    public static class SdkProviderInfo {
        private static final String SDK_TYPE_COMMON="common";
        private static final String SDK_TYPE_AD="ad";
        public String sdk_name;
        public List<String> sdk_Pkgs;
        public String type;
        public boolean enable;

        public String getSdk_name() {
            return sdk_name;
        }

        public void setSdk_name(String sdk_name) {
            this.sdk_name = sdk_name;
        }

        public List<String> getSdk_Pkgs() {
            return sdk_Pkgs;
        }

        public void setSdk_Pkgs(List<String> sdk_Pkgs) {
            this.sdk_Pkgs = sdk_Pkgs;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * 将图片内容的html生成截图，并设置其base64编码
     * @param picture 图片内容
     * @param onlyUuId 输出子目录
     */
    public void personalInformationToImage(Picture picture,String onlyUuId){
        if (picture != null){
            log.info(">>>>>>>>>>>>>输出图片路径[{}]", picturePath);
            // The file name is the fully qualified class name of the picture object, so calls with
            // the same onlyUuId and Picture class write to the same file and overwrite earlier
            // output.
            File imagefile = new File (picturePath+File.separator+onlyUuId+File.separator+picture.getClass().getName()+".png");


            log.debug(">>>>>>>>>>>>>输出App自动采集个人信息频率截图目录[{}]", imagefile.getAbsolutePath());

            try {
                // Blank content writes nothing and leaves the picture untouched; on any failure
                // the error is logged and base64 keeps its previous value.
                if (StringUtils.isNotBlank(picture.getContent())){

                    HtmlImageGenerator imageGenerator = new HtmlImageGenerator();
                    //加载html源码
                    imageGenerator.loadHtml(picture.getContent());
                    imageGenerator.getBufferedImage();
                    //保存到目标文件
                    imageGenerator.saveAsImage(imagefile);
                    String base64 = "";
                    // The Base64 value is read back from the saved file, so the image must be
                    // written before this step.
                    base64 = ImageUtil.imgEncode(imagefile.getAbsolutePath());
                    picture.setBase64(base64);
                }
            } catch (Exception e) {
                log.error("生成图片失败", e);
            }
        }
    }

    public static String getStackTrace(Throwable throwable)
    {
        // Captures the full printed trace, causes included, as one string; the PrintWriter only
        // wraps the in-memory StringWriter.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try
        {
            throwable.printStackTrace(pw);
            return sw.toString();
        }
        finally
        {
            pw.close();
        }
    }

    public static String getUrlString(String url){
        url = url.replace("http://","").replace("https://","");
        if (url.contains("/")){
            url = url.substring(0,url.indexOf("/"));
        }

        if (url.contains(":")){
            url = url.substring(0,url.indexOf(":"));
        }

        if (url.contains("?")){
            url = url.substring(0,url.indexOf("?"));
        }
        return url;
    }

    public static void getUrlFronts(List<UrlFront> fronts, Map<String, UrlFront> countUrl, UrlFront uf, String url, Set<String> ips, List<IpAndPosition> positions) {
        // The IP set is shared per host, so each address is resolved at most once per host; an
        // address that resolves to "内网" is only logged and adds no position.
        if (!ips.contains(uf.getIpAddress()) && StringUtils.isNotBlank(uf.getIpAddress())){
            ips.add(uf.getIpAddress());
            String position = StaticScanningUtil.getIpAddress(uf.getIpAddress());
            IpAndPosition ipAndPosition = new IpAndPosition();
            if ("内网".equals(position)){
                log.debug("内网ip:"+uf.getIpAddress());
            }else {
                ipAndPosition.setIp(uf.getIpAddress());
                ipAndPosition.setPosition(position);
                positions.add(ipAndPosition);
            }
        }
        // A record is kept only once positions is non-empty. The first record for a host becomes
        // its aggregate, with behavior rewritten to the bare host; later records add their count
        // to it and replace its position JSON with the full list. While every address seen so far
        // is internal, the record is not added.
        if (positions.size() != 0){
            uf.setPosition(JSON.toJSONString(positions));
            if (countUrl.containsKey(url)){
                UrlFront urlFront = countUrl.get(url);
                urlFront.setCount(urlFront.getCount()+uf.getCount());
                urlFront.setPosition(uf.getPosition());
            }else{
                uf.setBehavior(url);
                countUrl.put(url,uf);
                fronts.add(uf);
            }
        }
    }

    public static void getUrlFrontsAndSort(List<UrlFront> fronts,ReportData reportData, List<UrlFront> useUrl, Map<String, UrlFront> countUrl, Map<String, Set<String>> urlToIp) {
        // Records whose IP is "N/A" and behaviors starting with jar: or file: are not aggregated;
        // urlToIp and countUrl carry state across records, holding one IP set and one aggregate
        // per host.
        for (UrlFront uf:useUrl ) {
            if (!uf.getIpAddress().equals("N/A")){
                try {
                    if (!uf.getBehavior().startsWith("jar:") && !uf.getBehavior().startsWith("file:")){
                        String url = getUrlString(uf.getBehavior());
                        Set<String> ips = new HashSet<>();
                        if (urlToIp.containsKey(url)){
                            ips = urlToIp.get(url);
                        }else{
                            urlToIp.put(url,ips);
                        }
                        List<IpAndPosition> positions = new ArrayList<>();
                        // Positions are rebuilt from the JSON stored on the existing aggregate, so
                        // new addresses extend that list rather than replace it.
                        if (countUrl.containsKey(url)){
                            String position = countUrl.get(url).getPosition();
                            positions = JSON.parseArray(position, IpAndPosition.class);
                        }
                        getUrlFronts(fronts, countUrl, uf, url, ips, positions);
                    }
                }catch (Exception e){
                    log.error("域名获取ip错误",e);
                }
                // The report id is set on every record with a real IP, even when the host step
                // above threw.
                if (reportData!=null){
                    uf.setReportDataId(reportData.getId());
                }
            }
        }
        // Sorted by count, highest first, once all records are merged.
        fronts.sort(Comparator.comparingInt(UrlFront::getCount).reversed());

    }

    public static JobContext getJobContext(ApkInfo apkInfo, String newApkPath) {
        CepingJob job = new CepingJob();
        job.setApk_path(newApkPath);
        // The job gets a fixed task id of 1 and the new APK path; SDK values of zero in the
        // manifest info are treated as missing and filled from apkInfo.
        job.setTaskid(1L);
        JobContext jobContext = new JobContext(job, "");

        if (jobContext.getManifestInfo().getMinSDK() == 0){
            jobContext.getManifestInfo().setMinSDK(apkInfo.getSdkVersion());
        }
        if (jobContext.getManifestInfo().getTargetSDK() == 0){
            jobContext.getManifestInfo().setTargetSDK(apkInfo.getTargetSdkVersion());
        }
        return jobContext;
    }

    public static void deleteDirectory(File tmpPath) {
        try {
            // Any IOException is logged and swallowed, so callers cannot tell whether the
            // directory was removed.
            FileUtils.deleteDirectory(tmpPath);
        } catch (IOException e) {
            log.error("删除文件失败",e);
        }
    }

    public static String getPer(String appPer) {
        // Keeps the text after the last dot: "android.permission.CAMERA" gives "CAMERA", a name
        // without a dot is returned as is, and a trailing dot gives an empty string.
        return !appPer.contains(".") ? appPer : appPer.substring(appPer.lastIndexOf(".")+1);
    }
}
