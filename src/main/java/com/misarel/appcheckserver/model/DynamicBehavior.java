/*
 * Turns one row of a dynamic-behaviour CSV into a persisted record (table t_dynamic_behavior). The
 * CSV constructor maps the textual type to a numeric code, URL-decodes the parameter into behavior
 * and parses the message time, then fills detail by type. URL rows get their hex body decoded and
 * flagged as encrypted or not. App-list rows are deduplicated by app name. Rows whose behavior
 * carries the hash prefix look up their detail in the supplied map, and all others keep the raw
 * data. Equality and hashing depend on the timestamp alone.
 */
package com.misarel.appcheckserver.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.model.base.BaseModel;
import com.misarel.appcheckserver.model.csv.DynamicBehaviorCsvBean;
import com.misarel.appcheckserver.model.csv.GetAppListModel;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "t_dynamic_behavior")
public class DynamicBehavior extends BaseModel {

    private static Logger log = LoggerFactory.getLogger(DynamicBehavior.class);

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id; // 动态行为id
    /**
     * 动态行为类型
     */
    private int type;
    /**
     * 行为
     */
    private String behavior;
    /**
     * 类名
     */
    private String className;
    /**
     * 方法名
     */
    private String methodName;
    /**
     * 调用栈
     */
    private String stackTrace;
    /**
     * 检测程序记录id
     */
    private Long checkDataId;
    /**
     * 中文SDK名称
     */
    private String cnSdkName;
    /**
     * US SDK名称
     */
    private String usSdkName;
    /**
     * 请求或响应IP地址
     */
    private String ipAddress;
    /**
     * 时间戳
     */
    private Long timestamp;
    /**
     * 行为细节，url类型为json格式的数据，其中body为解码后的内容
     */
    private String detail;
    /**
     * 时间序号
     */
    private Long timeOrder;
    /**
     * 时间间隔
     */
    private String timeInterval;

    /**
     * 是否加密，1为加密，0未加密
     */
    private Integer isEncrypt;

    /**
     * reportIndex, refuseType and count are not columns and exist only on the in-memory object.
     */
    @Transient
    private Long reportIndex;

    @Transient
    private Long refuseType;

    @Transient
    private Integer count;

    public DynamicBehavior() {
    }

    public DynamicBehavior(DynamicBehaviorCsvBean dynamicBehaviorCsvBean, Map<String, String> hashMap) throws UnsupportedEncodingException {
        this.className = dynamicBehaviorCsvBean.getClassName();
        this.type = getTypeCode(dynamicBehaviorCsvBean.getType());
        this.methodName = dynamicBehaviorCsvBean.getMethod();
        // Decoded as UTF-8 URL encoding, so '+' becomes a space and %2F becomes '/'.
        this.behavior = URLDecoder.decode(dynamicBehaviorCsvBean.getParam(), "UTF-8");
        this.stackTrace = dynamicBehaviorCsvBean.getStackTrace();
        // The message time must be a decimal number, or NumberFormatException leaves the
        // constructor.
        this.timestamp = Long.parseLong(dynamicBehaviorCsvBean.getMsgTime());
        this.ipAddress = dynamicBehaviorCsvBean.getIp();
        // The type is tested before the hash prefix, so URL and app-list rows never consult
        // hashMap even when their behavior carries the prefix.
        if (type == Constant.DYNAMIC_BEHAVIOR_URL) {
            getUrlDetail(dynamicBehaviorCsvBean);
        } else if (type == Constant.DYNAMIC_BEHAVIOR_APP_LIST) {
            // getAppListBehavior reads this.detail, so the raw data must be stored before the
            // call.
            this.detail = dynamicBehaviorCsvBean.getData();
            getAppListBehavior();
        } else if (behavior.startsWith(StaticConstant.DynamicStatus.DETAIL_HASH_STR) && hashMap.size() > 0) {
            // replace strips every occurrence of the prefix, not just the leading one, and a key
            // missing from the map leaves detail null.
            String hash = behavior.replace(StaticConstant.DynamicStatus.DETAIL_HASH_STR, "");
            this.detail = hashMap.get(hash);
        } else {
            this.detail = dynamicBehaviorCsvBean.getData();
        }
    }

    /**
     * Any unrecognised type string falls through to the permission code, while a null type throws
     * NullPointerException because a String switch dereferences it.
     */
    private int getTypeCode(String type) {
        switch (type) {
            case StaticConstant.DynamicParam.TYPE_URL:
                return Constant.DYNAMIC_BEHAVIOR_URL;
            case StaticConstant.DynamicParam.TYPE_APP_LIST:
                return Constant.DYNAMIC_BEHAVIOR_APP_LIST;
            case StaticConstant.DynamicParam.TYPE_IO:
                return Constant.DYNAMIC_BEHAVIOR_IO;
            default:
                return Constant.DYNAMIC_BEHAVIOR_PERMISSION;
        }
    }

    /**
     * When the data does not parse as JSON, the error is logged and the raw data is kept.
     * Otherwise the hex body is decoded, truncated if needed, classified and written back into the
     * object. The whole object is then reserialized into detail, replacing the value stored
     * earlier.
     */
    private void getUrlDetail(DynamicBehaviorCsvBean dynamicBehaviorCsvBean) {
        JSONObject parse = null;
        try {
            parse = JSONObject.parseObject(dynamicBehaviorCsvBean.getData());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        if (parse != null) {
            // The cast requires body to be a JSON string; a number or object there throws
            // ClassCastException, which nothing here catches.
            String detail = (String) parse.get("body");
            //body字段应为一串16进制数,有可能被加密过
            if (!StaticConstant.DynamicStatus.NULL.equals(detail)) {
                // The raw bytes are kept apart from the decoded text because the encryption test
                // below needs the exact byte sequence.
                byte[] bytes = StaticScanningUtil.hexStringToByte2(detail);
                detail = StaticScanningUtil.hexStringToByte(detail);
                //超过4M的内容截断
                if (detail.length() > Constant.MAX_LENGTH) {
                    // After the cut, a closing quote and brace are appended to the text.
                    detail = detail.substring(0, Constant.MAX_LENGTH)+"\"}";
                }
                this.detail = detail;
                // Decoding then re-encoding as UTF-8 reproduces the bytes only if they were valid
                // UTF-8, because invalid sequences become the replacement character. For example,
                // bytes 48 69 round-trip unchanged and are marked not encrypted. A lone FF decodes
                // to U+FFFD and re-encodes as EF BF BD, so the comparison fails and the data is
                // marked encrypted.
                if (Arrays.equals(new String(bytes, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8), bytes)) {//此数据为utf8编码(含纯英文)，未加密
                    this.isEncrypt = StaticConstant.DynamicStatus.NOT_ENCRYPT;
                } else {
                    this.isEncrypt = StaticConstant.DynamicStatus.IS_ENCRYPT;
                }
            }
            parse.put("body", detail);
            //重新更新URL中body的内容
            this.detail = JSONObject.toJSONString(parse);
        } else {
            this.detail = dynamicBehaviorCsvBean.getData();
        }
    }

    /**
     * Parses the JSON array in detail with Gson, and malformed JSON throws an unchecked
     * JsonSyntaxException out of the constructor. HashSet.add returns false on a repeat, so the
     * filter keeps only the first entry per app name. The set's text "[a, b]" loses its brackets
     * and every space to become "a,b", in hash order rather than input order. An empty or null
     * list leaves behavior and detail as they were.
     */
    private void getAppListBehavior() {
        Gson gson = new Gson();
        List<GetAppListModel> detail = gson.fromJson(this.detail, new TypeToken<List<GetAppListModel>>() {
        }.getType());
        List<GetAppListModel> list = new ArrayList<>();
        Set<String> name = new HashSet<>();
        if (CollectionUtils.isNotEmpty(detail)) {
            detail.stream().filter(appInfo -> name.add(appInfo.getAppName())).forEach(list::add);
            this.behavior = name.toString().substring(1, name.toString().length() - 1);
            this.behavior = this.behavior.replaceAll(" ", "");
            this.detail = JSONArray.toJSONString(list);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public Long getCheckDataId() {
        return checkDataId;
    }

    public void setCheckDataId(Long checkDataId) {
        this.checkDataId = checkDataId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCnSdkName() {
        return cnSdkName;
    }

    public void setCnSdkName(String cnSdkName) {
        this.cnSdkName = cnSdkName;
    }

    public String getUsSdkName() {
        return usSdkName;
    }

    public void setUsSdkName(String usSdkName) {
        this.usSdkName = usSdkName;
    }

    public Long getTimeOrder() {
        return timeOrder;
    }

    public void setTimeOrder(Long timeOrder) {
        this.timeOrder = timeOrder;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public Long getReportIndex() {
        return reportIndex;
    }

    public void setReportIndex(Long reportIndex) {
        this.reportIndex = reportIndex;
    }

    public Integer getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(Integer isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "DynamicBehavior{" +
                "id=" + id +
                ", type=" + type +
                ", behavior='" + behavior + '\'' +
                ", className='" + className + '\'' +
                ", methodName='" + methodName + '\'' +
                ", stackTrace='" + stackTrace + '\'' +
                ", checkDataId=" + checkDataId +
                ", cnSdkName='" + cnSdkName + '\'' +
                ", usSdkName='" + usSdkName + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", timestamp=" + timestamp +
                ", detail='" + detail + '\'' +
                ", timeOrder=" + timeOrder +
                ", timeInterval='" + timeInterval + '\'' +
                ", reportIndex=" + reportIndex +
                '}';
    }

    /**
     * Records with the same timestamp compare equal whatever their type or detail, so a set keeps
     * one per timestamp, and two null timestamps are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DynamicBehavior)) return false;
        DynamicBehavior that = (DynamicBehavior) o;
        return Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp);
    }
}
