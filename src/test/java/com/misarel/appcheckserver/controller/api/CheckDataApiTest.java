/*
 * Covers the check client's side of the server: the heartbeat that hands out a pending upload, the
 * result zip sent back and processed, and the report-id update of older rows. Each test seeds its
 * own Upload rows through UploadDao under a fresh UUID. It then reads the outcome either over HTTP
 * or straight from the tables with JdbcTemplate. Processing shows up in two stages: the upload's
 * install state is set by the time the request returns, while pitcher_status is set later by
 * keyword matching, so that field is polled. One APK, built once for the class, backs every
 * upload.
 */
package com.misarel.appcheckserver.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;
import com.misarel.appcheckserver.common.UploadInstallEnum;
import com.misarel.appcheckserver.dao.UploadDao;
import com.misarel.appcheckserver.model.Upload;
import com.misarel.appcheckserver.util.MyFileUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The check client's API: heartbeat, result zip over FTP, data processing and keyword matching.
 */
class CheckDataApiTest extends ApiTestSupport {

    /**
     * Built once in buildApk and shared by every pending upload. The nanoTime version keeps each
     * run's APK distinct.
     */
    private static File apk;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private UploadDao uploadDao;

    @BeforeAll
    static void buildApk() throws Exception {
        apk = TestApks.buildApk("checked.apk", "com.example.checked", "1.0." + System.nanoTime());
    }

    /**
     * Saves an upload for customer 1 and the given user, pointing at the shared APK, with a Base64
     * report id and a random UUID. That UUID is the key the result zip and every later lookup use.
     * install is left at its default, and the heartbeat test counts such rows as pending.
     */
    private Upload pendingUpload(long userId) {
        Upload upload = new Upload();
        upload.setCustomerId(1L);
        upload.setUserId(userId);
        upload.setReportid(MyFileUtils.getBase64("TestApp1.0"));
        upload.setOnlyUuid(UUID.randomUUID().toString());
        upload.setPath(apk.getAbsolutePath());
        upload.setCreateTime(new Date());
        return uploadDao.save(upload);
    }

    @Test
    void uploadedResultsBecomeACheckWithBehavioursAndEvidencePictures() throws Exception {
        Upload upload = pendingUpload(2L);
        String uuid = upload.getOnlyUuid();
        // uploadAndProcess sends the zip and triggers processing for this UUID. Success answers
        // code 1 and leaves the upload in DATA_SAVE_FINISH.
        assertEquals(1, uploadAndProcess(TestApks.buildResultZip("result.zip", apk, "tester", uuid), uuid).getIntValue("code"));
        assertEquals(UploadInstallEnum.DATA_SAVE_FINISH.getCode(), uploadDao.findByOnlyUuid(uuid).getInstall());

        Long checkId = jdbcTemplate.queryForObject("select id from t_check_data where only_uuid = ?", Long.class, uuid);
        // pageSize 1000 lets the new check be found among the rows other tests leave in the table.
        JSONObject list = get("tester", "/macd/check/list?key=test-01&pageSize=1000").getJSONObject("data").getJSONObject("result");
        assertTrue(list.getJSONArray("list").stream().anyMatch(c -> checkId.equals(((JSONObject) c).getLong("id"))));
        // the contacts query is kept through the hook dictionary, the unknown third-party SDK is named
        assertEquals("腾讯Bugly", jdbcTemplate.queryForObject(
                "select cn_sdk_name from t_dynamic_behavior where check_data_id = ? and method_name = 'getDeviceId'", String.class, checkId));
        assertEquals("READ_CONTACTS", jdbcTemplate.queryForObject(
                "select distinct behavior from t_dynamic_behavior where check_data_id = ? and method_name = 'CONTENTRESOLVER_QUERY'", String.class, checkId));

        // Keyword matching runs in the background and sets pitcher_status to 1 when it is done.
        // The loop re-reads the value once a second for up to 60 tries.
        for (int i = 0; i < 60 && jdbcTemplate.queryForObject("select pitcher_status from t_check_data where id = ?", Integer.class, checkId) != 1; i++) {
            Thread.sleep(1000);
        }
        assertEquals(1, jdbcTemplate.queryForObject("select pitcher_status from t_check_data where id = ?", Integer.class, checkId));
        // queryForObject needs exactly one row, so the check must have produced a single frequency
        // row carrying the expected label, plus one suspicious URL row.
        assertEquals("设备识别码", jdbcTemplate.queryForObject(
                "select chinese from t_picture_information_frequency where check_data_id = ?", String.class, checkId));
        assertEquals(1, jdbcTemplate.queryForObject(
                "select count(*) from t_picture_information_suspicious_url where check_data_id = ?", Integer.class, checkId));
    }

    @Test
    void resultsOfAnUnknownUserOrAnEmptyZipFailAndMarkTheUploadAsAParseFailure() throws Exception {
        Upload unknownUser = pendingUpload(2L);
        // The zip names user nobody while the upload belongs to user 2. Processing refuses it with
        // code 0 and marks the upload DATA_PARSE_FAILURE instead of leaving it pending.
        JSONObject refused = uploadAndProcess(TestApks.buildResultZip("unknown.zip", apk, "nobody", unknownUser.getOnlyUuid()), unknownUser.getOnlyUuid());
        assertEquals(0, refused.getIntValue("code"));
        assertEquals(UploadInstallEnum.DATA_PARSE_FAILURE.getCode(), uploadDao.findByOnlyUuid(unknownUser.getOnlyUuid()).getInstall());

        Upload empty = pendingUpload(2L);
        // A null APK gives a zip with no results, and it fails the same way.
        assertEquals(0, uploadAndProcess(TestApks.buildResultZip("empty.zip", null, "tester", empty.getOnlyUuid()), empty.getOnlyUuid()).getIntValue("code"));
        assertEquals(UploadInstallEnum.DATA_PARSE_FAILURE.getCode(), uploadDao.findByOnlyUuid(empty.getOnlyUuid()).getInstall());
    }

    @Test
    void heartbeatHandsAPendingUploadToItsUserOnly() {
        // user 1 (admin) gets its oldest pending upload, marked as taken
        Upload upload = pendingUpload(1L);
        // Marks every other pending upload of user 1 as taken, so the heartbeat can only return
        // the one saved above, whatever earlier tests left.
        jdbcTemplate.update("update t_data_upload set install = 1 where user_id = 1 and install = 0 and id <> ?", upload.getId());
        JSONObject beat = get(null, "/macd/check/api/heartbeat?username=admin");
        assertEquals(upload.getOnlyUuid(), beat.getJSONObject("data").getString("onlyUuid"));
        assertEquals(1, uploadDao.findByOnlyUuid(upload.getOnlyUuid()).getInstall());
        // A second heartbeat finds nothing pending and answers with null data, showing that an
        // upload is handed out only once.
        assertNull(get(null, "/macd/check/api/heartbeat?username=admin").get("data"));
        // A disabled user gets code 2, distinct from both the refusal code and the missing-user
        // code.
        assertEquals(2, get(null, "/macd/check/api/heartbeat?username=disabled").getIntValue("code"));
    }

    @Test
    void historyDataGetsItsPlainReportIdsInBase64() {
        Upload old = pendingUpload(4L);
        // Gives the row a plain, non-Base64 report id, made unique by the row id.
        old.setReportid("OldApp" + old.getId() + ".0");
        uploadDao.save(old);
        // Without a user the answer is code 3, and tester gets code 0 and leaves the row as it
        // was. Only admin runs the update, which answers with a plain text body, so the call uses
        // exchange with a String instead of the JSON helper.
        assertEquals(3, get(null, "/macd/check/api/updateHistoryData").getIntValue("code"));
        assertEquals(0, get("tester", "/macd/check/api/updateHistoryData").getIntValue("code"));
        assertEquals("OldApp" + old.getId() + ".0", uploadDao.findByOnlyUuid(old.getOnlyUuid()).getReportid());
        assertEquals("修改完成", rest.exchange("/macd/check/api/updateHistoryData", HttpMethod.GET, new HttpEntity<>(headers("admin")), String.class).getBody());
        assertEquals(MyFileUtils.getBase64("OldApp" + old.getId() + ".0"), uploadDao.findByOnlyUuid(old.getOnlyUuid()).getReportid());
    }
}
