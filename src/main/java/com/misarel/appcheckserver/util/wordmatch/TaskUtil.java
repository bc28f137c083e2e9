/*
 * Runs one keyword-matching check per privacy category against a record index file, on the
 * "taskExecutor" pool, and saves a rendered image of each finding. Most tasks load keywords from a
 * service and call WordMatching.searchIndex with a picture object, the fields to search, a match
 * type and a start/end range. They then hand that object to getPicture, which saves it only when
 * its content is non-blank. The cookie tasks first pull records out with searchCookie, and the
 * suspicious-URL task builds its content itself. Each task logs and swallows its errors and
 * returns a completed Future with a fixed message.
 */
package com.misarel.appcheckserver.util.wordmatch;

import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.model.BehaviorMatch;
import com.misarel.appcheckserver.model.Cookie;
import com.misarel.appcheckserver.model.Picture;
import com.misarel.appcheckserver.model.PictureInformationCollection;
import com.misarel.appcheckserver.model.PictureInformationCookie;
import com.misarel.appcheckserver.model.PictureInformationFrequency;
import com.misarel.appcheckserver.model.PictureInformationInterception;
import com.misarel.appcheckserver.model.PictureInformationRefuse;
import com.misarel.appcheckserver.model.PictureInformationSuspiciousUrl;
import com.misarel.appcheckserver.model.PicturePermissionDisagree;
import com.misarel.appcheckserver.model.PicturePermissionHighRisk;
import com.misarel.appcheckserver.model.SuspiciousUrl;
import com.misarel.appcheckserver.model.WordMatch.HighRiskBehavior;
import com.misarel.appcheckserver.model.WordMatch.PersonalInformation;
import com.misarel.appcheckserver.service.checkdata.DynamicBehaviorService;
import com.misarel.appcheckserver.service.wordmatch.BehaviorMappingService;
import com.misarel.appcheckserver.service.wordmatch.CookieService;
import com.misarel.appcheckserver.service.wordmatch.HighRiskBehaviorService;
import com.misarel.appcheckserver.service.wordmatch.PersonalInformationService;
import com.misarel.appcheckserver.service.wordmatch.PictureService;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

@Component
public class TaskUtil {
    private static final Logger log = LoggerFactory.getLogger(TaskUtil.class);

    @Autowired
    DynamicBehaviorService dynamicBehaviorService;

    @Autowired
    PersonalInformationService personalInformationService;

    @Autowired
    PictureService pictureService;

    @Autowired
    HighRiskBehaviorService highRiskBehaviorService;

    @Autowired
    BehaviorMappingService behaviorMappingService;

    @Autowired
    CookieService cookieService;

    /**
     * Used as an instance to render images, and through its static helpers to remove directories
     * and look up IP positions.
     */
    @Autowired
    StaticScanningUtil staticScanningUtil;

    /**
     * 匹配是否自动采集个人信息或记录个人信息
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskFrequency(WordMatching wordMatching, File file,
                                          PictureInformationFrequency pictureInformationFrequency, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        // Every personal-information keyword is matched against both the behavior and the detail
        // fields. getPicture runs even when the search throws, so whatever the picture already
        // holds is still saved.
        List<PersonalInformation> keywords = personalInformationService.findAll();
        String[] findFields = {"behavior", "detail"};
        try {
            wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields, pictureInformationFrequency, checkDataId, StaticConstant.WordMatchType.FREQUENCY, start, end);
        } catch (Exception e) {
            log.error("匹配App自动采集个人信息频率失败", e);
        }
        getPicture(pictureInformationFrequency, checkDataId, onlyUuId, continueTime);

        // The Future is completed at once with a fixed message, so callers cannot tell from it
        // whether matching failed.
        return new AsyncResult<>("App自动采集个人信息频率匹配完成");
    }

    /**
     * 匹配是否自动采集个人信息或记录个人信息
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskCookie(WordMatching wordMatching, File file,
                                       PictureInformationCookie pictureInformationCookie, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        List<PersonalInformation> keywords = personalInformationService.findAll();
        String[] findFields = {"detail"};
        File indexDir = null;
        try {
            // searchCookie pulls out the records that carry cookies. A temporary index is built
            // and searched only when there is at least one, so when there are none nothing is
            // saved.
            List<BehaviorMatch> cookies = wordMatching.searchCookie(file.getAbsolutePath(), findFields);
            if (cookies.size() != 0) {
                // Each run gets its own directory under the classpath indexResult folder, named by
                // TaskIdUtils.getId, so concurrent cookie tasks do not share an index. If
                // indexResult is missing from the classpath, getResource returns null and the
                // resulting exception is logged.
                String path = TaskUtil.class.getResource("/indexResult").getPath() + File.separator + "cookies" + File.separator + TaskIdUtils.getId();
                indexDir = new File(path);
                if (!indexDir.exists()) {
                    indexDir.mkdirs();
                }
                // Writes the extracted records into the new index so that searchIndex can run the
                // personal-information keywords over their detail field.
                wordMatching.creatIndex(indexDir.getAbsolutePath(), cookies);
                wordMatching.searchIndex(indexDir.getAbsolutePath(), keywords, findFields, pictureInformationCookie, checkDataId, StaticConstant.WordMatchType.COOKIE, start, end);
                getPicture(pictureInformationCookie, checkDataId, onlyUuId, continueTime);
            }

        } catch (Exception e) {
            log.error("匹配收集或记录个人信息失败", e);
        } finally {
            //删除目录下文件
            if (indexDir != null) {
                // Runs on success and failure alike. indexDir stays null when no cookies were
                // found, so nothing is deleted in that case.
                StaticScanningUtil.deleteDirectory(indexDir);
            }
        }

        return new AsyncResult<>("收集或记录个人信息匹配完成");
    }

    /**
     * 匹配提取cookie信息
     *
     * @param wordMatching
     */
    @Async("taskExecutor")
    public Future<String> doTaskSearchCookie(WordMatching wordMatching, File file, Long checkDataId, String onlyUuid) {

        try {
            String[] findFields = {"detail"};
            // Each matched record becomes one Cookie row holding its detail text and both ids. All
            // rows are saved in one call, and an empty result is only logged.
            List<BehaviorMatch> behaviorMatches = wordMatching.searchCookie(file.getAbsolutePath(), findFields);
            List<Cookie> cookies = new ArrayList<>();
            if (behaviorMatches.size() != 0) {
                for (BehaviorMatch behaviorMatch : behaviorMatches) {
                    Cookie cookie = new Cookie();
                    cookie.setCheckDataId(checkDataId);
                    cookie.setContent(behaviorMatch.getDetail());
                    cookie.setOnlyUuid(onlyUuid);
                    cookies.add(cookie);
                }
                cookieService.save(cookies);
            } else {
                log.info("没有包含cookie的url信息");
            }
        } catch (Exception e) {
            log.error("匹配cookie信息错误", e);
        }
        return new AsyncResult<>("cookie信息匹配完成");
    }


    /**
     * 匹配未经用户同意，用户私自收集用户信息
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskDisagree(WordMatching wordMatching, File file,
                                         PicturePermissionDisagree picturePermissionDisagree, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        // Type 1 high-risk behaviors are matched against the stack trace field. doTaskCollection
        // reuses this same keyword set.
        List<HighRiskBehavior> keywords = highRiskBehaviorService.findAllByType(1);
        String[] findFields = {"stackTrace"};
        try {
            wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields, picturePermissionDisagree, checkDataId, StaticConstant.WordMatchType.DISAGREE, start, end);
        } catch (Exception e) {
            log.error("匹配未经用户同意，用户私自收集用户信息失败", e);
        }
        getPicture(picturePermissionDisagree, checkDataId, onlyUuId, continueTime);

        return new AsyncResult<>("未经用户同意，用户私自收集用户信息匹配完成");
    }

    /**
     * 匹配拒绝权限之后仍收集信息
     *
     * @param behaviors
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskRefuse(Set<String> behaviors, WordMatching wordMatching, File file,
                                       PictureInformationRefuse pictureInformationRefuse, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {

        // With no refused behaviors the task does nothing and still reports completion. Otherwise
        // the behaviors are mapped to personal-information types, and only keywords of those types
        // are searched in the detail field.
        if (behaviors.size() != 0) {
            List<String> types = behaviorMappingService.findTypeByBehavior(behaviors);
            List<PersonalInformation> keywords = personalInformationService.findAllByType(types);
            String[] findFields = {"detail"};
            try {
                wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields, pictureInformationRefuse, checkDataId, StaticConstant.WordMatchType.REFUSE, start, end);
            } catch (Exception e) {
                log.error("匹配被拒绝的权限之后仍收集信息失败", e);
            }
            getPicture(pictureInformationRefuse, checkDataId, onlyUuId, continueTime);
        }
        return new AsyncResult<>("拒绝权限后仍收集信息匹配完成");
    }

    /**
     * 匹配是否私自截留第三方应用收集的个人信息
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskInterception(WordMatching wordMatching, File file,
                                             PictureInformationInterception pictureInformationInterception, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        // Uses the same keywords and fields as doTaskFrequency and differs only in the
        // INTERCEPTION match type it passes on.
        List<PersonalInformation> keywords = personalInformationService.findAll();
        String[] findFields = {"behavior", "detail"};
        try {
            wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields, pictureInformationInterception, checkDataId, StaticConstant.WordMatchType.INTERCEPTION, start, end);
        } catch (Exception e) {
            log.error("匹配是否私自截留第三方应用收集的个人信息失败", e);
        }
        getPicture(pictureInformationInterception, checkDataId, onlyUuId, continueTime);

        return new AsyncResult<>("是否私自截留第三方应用收集的个人信息匹配完成");
    }

    /**
     * 匹配是否自动采集个人信息或记录个人信息
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskCollection(WordMatching wordMatching, File file,
                                           PictureInformationCollection pictureInformationCollection, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        List<PersonalInformation> keywords = personalInformationService.findAll();
        List<HighRiskBehavior> keywordsHigh = highRiskBehaviorService.findAllByType(1);
        String[] findFields1 = {"behavior", "detail"};
        String[] findFields2 = {"stackTrace"};

        // Both searches write into fresh local pictures that are merged below. They share one try
        // block, so if the first search throws, the second is skipped.
        PictureInformationFrequency pictureInformationFrequency = new PictureInformationFrequency();
        PicturePermissionHighRisk picturePermissionHighRisk = new PicturePermissionHighRisk();
        try {
            wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields1, pictureInformationFrequency, checkDataId, StaticConstant.WordMatchType.FREQUENCY, start, end);
            wordMatching.searchIndex(file.getAbsolutePath(), keywordsHigh, findFields2, picturePermissionHighRisk, checkDataId, StaticConstant.WordMatchType.DISAGREE, start, end);
        } catch (Exception e) {
            log.error("匹配收集或记录个人信息失败", e);
        }
        // Because the frequency result is copied first, the collection picture equals the
        // frequency picture whenever the high-risk search finds nothing.
        pictureInformationCollection.setChinese(pictureInformationFrequency.getChinese());
        pictureInformationCollection.setContent(pictureInformationFrequency.getContent());
        // High-risk results are appended only when both fields are non-blank. For example, chinese
        // "A" and "B" become "A,B", and content "x" and "y" become "x<br/>y"; with no personal
        // information found they are "B" and "y".
        if (StringUtils.isNotBlank(picturePermissionHighRisk.getChinese()) && StringUtils.isNotBlank(picturePermissionHighRisk.getContent())) {
            pictureInformationCollection.setChinese(StringUtils.isBlank(pictureInformationFrequency.getChinese()) ? picturePermissionHighRisk.getChinese()
                    : pictureInformationFrequency.getChinese() + "," + picturePermissionHighRisk.getChinese());
            pictureInformationCollection.setContent(StringUtils.isBlank(pictureInformationFrequency.getContent()) ? picturePermissionHighRisk.getContent()
                    : pictureInformationFrequency.getContent() + "<br/>" + picturePermissionHighRisk.getContent());
        }
        getPicture(pictureInformationCollection, checkDataId, onlyUuId, continueTime);

        return new AsyncResult<>("收集或记录个人信息匹配完成");
    }

    /**
     * 匹配App高危行为
     *
     * @param wordMatching
     * @param file
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskHighRisk(WordMatching wordMatching, File file,
                                         PicturePermissionHighRisk picturePermissionHighRisk, Long checkDataId, String onlyUuId, String continueTime, Long start, Long end) {
        // Type 2 high-risk behaviors, searched in the stack trace field.
        List<HighRiskBehavior> keywords = highRiskBehaviorService.findAllByType(2);
        String[] findFields = {"stackTrace"};
        try {
            wordMatching.searchIndex(file.getAbsolutePath(), keywords, findFields, picturePermissionHighRisk, checkDataId, StaticConstant.WordMatchType.HIGH_RISK, start, end);
        } catch (Exception e) {
            log.error("匹配APP高危行为失败", e);
        }
        getPicture(picturePermissionHighRisk, checkDataId, onlyUuId, continueTime);

        return new AsyncResult<>("APP高危行为匹配完成");

    }

    /**
     * 匹配App可疑行为
     *
     * @param checkDataId
     */
    @Async("taskExecutor")
    public Future<String> doTaskSuspiciousUrl(List<SuspiciousUrl> suspiciousUrls,
                                              PictureInformationSuspiciousUrl pictureInformationSuspiciousUrl, Long checkDataId, String onlyUuId, String continueTime) {
        // A null or empty list does nothing, and no picture is saved.
        if (suspiciousUrls != null && suspiciousUrls.size() > 0) {
            Map<String, SuspiciousUrl> domainName = new HashMap<>(16);
            Set<String> chinese = new HashSet<>();

            for (SuspiciousUrl uf : suspiciousUrls) {
                try {
                    // jar: and file: resources are skipped before any domain is derived from them.
                    if (uf.getBehavior().startsWith("jar:") || uf.getBehavior().startsWith("file:")) {
                        continue;
                    }
                    // 获取域名
                    String url = uf.getBehavior().replace("http://", "")
                            .replace("https://", "");
                    if (url.contains("/")) {
                        url = url.substring(0, url.indexOf("/"));
                    }
                    if (url.contains(":")) {
                        url = url.substring(0, url.indexOf(":"));
                    }
                    uf.setDomainName(url);

                    // Only the first entry seen for each domain is kept; later URLs with the same
                    // domain are dropped.
                    if (!domainName.containsKey(url)) {
                        domainName.put(url, uf);
                    }
                    // An intranet position is logged and skips setPosition, but the domain has
                    // already been added to the map above.
                    if (StringUtils.isNotBlank(uf.getIp())) {

                        String position = StaticScanningUtil.getIpAddress(uf.getIp());
                        if ("内网".equals(position)) {
                            log.info("内网ip:" + uf.getIp());
                            continue;
                        }
                        uf.setPosition(position);
                    }

                } catch (Exception e) {
                    log.error("域名获取ip错误", e);
                }
            }

            try {
                Iterator<Map.Entry<String, SuspiciousUrl>> iterator = domainName.entrySet().iterator();
                // Only the first entry the HashMap yields is rendered. HashMap iteration order is
                // not fixed, so which domain appears is unspecified when there are several.
                if (iterator.hasNext()) {
                    Map.Entry<String, SuspiciousUrl> entry = iterator.next();

                    // Behavior and data are HTML-escaped and each placed in its own fixed-layout
                    // 500-pixel table, where break-all wraps long unbroken values.
                    String content = "<table width=\"500\" style=\"table-layout:fixed;\">\n" +
                            "  <tr>\n" +
                            "     <td width=\"25%\" style=\"word-break : break-all; \">\n" +
                            StringEscapeUtils.escapeHtml4(entry.getValue().getBehavior()) +
                            "     </td>\n" +
                            "  </tr>\n" +
                            "</table>" +
                            "<table width=\"500\" style=\"table-layout:fixed;\">\n" +
                            "  <tr>\n" +
                            "     <td width=\"25%\" style=\"word-break : break-all; \">\n" +
                            StringEscapeUtils.escapeHtml4(entry.getValue().getData()) +
                            "     </td>\n" +
                            "  </tr>\n" +
                            "</table>";

                    pictureInformationSuspiciousUrl.setContent(content);
                    chinese.add(entry.getValue().getDomainName() + " ");
                }
                // Set.toString wraps the items in brackets, and the substring removes them, so
                // "[api.example.com ]" becomes "api.example.com " followed by the fixed suffix.
                // With no entry the set prints as "[]", which leaves only the suffix, and content
                // is not set here.
                String chineseTemp = chinese.toString();
                pictureInformationSuspiciousUrl.setChinese(chineseTemp.substring(1, chineseTemp.length() - 1) + ",传输了加密数据");

            } catch (Exception e) {
                log.error("内存溢出", e);
            }

            getPicture(pictureInformationSuspiciousUrl, checkDataId, onlyUuId, continueTime);

        }
        return new AsyncResult<>("可疑行为匹配完成");

    }


    /**
     * 获取图片， 并封装进数据库
     *
     * @param picture
     * @param checkDataId
     * @param onlyUuId
     * @param continueTime
     */
    private void getPicture(Picture picture, Long checkDataId, String onlyUuId, String continueTime) {
        // Blank content means nothing matched, so nothing is rendered or saved. The image is made
        // before the ids and continue time are stamped onto the picture, and the save then
        // persists all of them together.
        if (StringUtils.isNotBlank(picture.getContent())) {
            staticScanningUtil.personalInformationToImage(picture, onlyUuId);
            picture.setCheckDataId(checkDataId);
            picture.setOnlyUuid(onlyUuId);
            picture.setContinueTime(continueTime);
            pictureService.save(picture);
        }
    }
}
