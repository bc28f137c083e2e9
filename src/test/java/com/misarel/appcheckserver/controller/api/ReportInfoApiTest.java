/*
 * Acts as a third-party platform: it uploads an APK with its own task id and a list of report
 * items, then follows the task's status while the check client takes it and returns results.
 * Finally it reads the items back. Status reads "0" before the heartbeat, "1" once taken, "2"
 * after processing, and "-1" for an unknown task. An upload that asks only for static-scan items
 * is answered at once with status "1". The dynamic items wait on the result zip and on background
 * keyword matching, so their read is polled.
 */
package com.misarel.appcheckserver.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The third-party platforms' API: APK upload, task status and the report items.
 */
class ReportInfoApiTest extends ApiTestSupport {

    /**
     * Every item asked of appInfoList in the full test. Each one must come back as a key, even
     * items the upload's type did not request.
     */
    private static final String ITEMS = "app_title,app_sdk,app_other_sdk,app_use_noApply,app_io_directory,app_per,"
            + "app_url,app_get_list,app_cookie,app_sen_permission_count";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The username goes in the query string, and no user header is sent.
     */
    private String status(String taskid) {
        return get(null, "/macd/report/status?username=tester&taskid=" + taskid).getString("status");
    }

    @Test
    void uploadedApkMovesFromQueuedToFinishedAndItsReportItemsAreFilled() throws Exception {
        File apk = TestApks.buildApk("third.apk", "com.example.third", "2." + System.nanoTime());
        // thirdtaskid is made unique with nanoTime. The server answers with its own taskid, and
        // that value serves as the upload's UUID for the heartbeat and the result zip.
        JSONObject uploaded = postForm(null, "/macd/report/upload", "file", apk, "username", "tester",
                "thirdtaskid", "third-" + System.nanoTime(), "type", "app_title,app_url");
        String taskid = uploaded.getJSONObject("data").getString("taskid");
        assertEquals("0", status(taskid));

        // the check client takes the task (tester's oldest pending one may be an earlier test's)
        String taken;
        // Heartbeats hand out tester's pending uploads oldest first, so leftovers from earlier
        // tests are taken until this task comes up.
        do {
            taken = get(null, "/macd/check/api/heartbeat?username=tester").getJSONObject("data").getString("onlyUuid");
        } while (!taskid.equals(taken));
        assertEquals("1", status(taskid));

        assertEquals(1, uploadAndProcess(TestApks.buildResultZip("third.zip", apk, "tester", taskid), taskid).getIntValue("code"));
        assertEquals("2", status(taskid));

        // app_cookie comes once the keyword matching that dataProcessing started has finished
        JSONObject items = get(null, "/macd/report/appInfoList?type=" + ITEMS + "&taskid=" + taskid).getJSONObject("data");
        // appInfoList is re-read once a second, for up to 60 tries, until app_cookie appears.
        for (int i = 0; i < 60 && !items.containsKey("app_cookie"); i++) {
            Thread.sleep(1000);
            items = get(null, "/macd/report/appInfoList?type=" + ITEMS + "&taskid=" + taskid).getJSONObject("data");
        }
        assertEquals("com.example.third", items.getJSONObject("app_title").getString("packageName"));
        // 21 and 28 are the SDK levels written into the built APK's manifest, and the static scan
        // test asserts the same values.
        assertEquals(21, items.getJSONObject("app_sdk").getIntValue("minSdk"));
        assertEquals(28, items.getJSONObject("app_sdk").getIntValue("targetSdk"));
        // the declared permissions, not SEND_SMS, which only the code calls
        String per = items.getJSONArray("app_per").toJSONString();
        assertTrue(per.contains("CAMERA") && per.contains("READ_PHONE_STATE") && !per.contains("SEND_SMS"));
        assertTrue(items.getJSONArray("app_url").toJSONString().contains("114.114.114.114"));
        assertTrue(items.getJSONArray("app_use_noApply").toJSONString().contains("READ_CONTACTS"));
        // the contacts queries of both 友盟统计 packages make one SDK row
        JSONObject contacts = (JSONObject) items.getJSONObject("app_sen_permission_count").getJSONArray("result").stream()
                .filter(row -> "READ_CONTACTS".equals(((JSONObject) row).getString("behavior"))).findFirst().get();
        assertEquals(JSONArray.parseArray("[{\"sdkName\":\"友盟统计\",\"sdkPackages\":\"com.umeng.analytics,com.umeng.commonsdk\",\"count\":5}]"),
                contacts.getJSONArray("sdkAndCounts"));
        for (String item : ITEMS.split(",")) {
            assertTrue(items.containsKey(item), item);
        }

        // a check without behaviour rows still answers, with no start and end time
        jdbcTemplate.update("delete from t_dynamic_behavior where check_data_id in (select id from t_check_data where only_uuid = ?)", taskid);
        JSONObject counts = get(null, "/macd/report/appInfoList?type=app_sen_permission_count&taskid=" + taskid);
        assertEquals(1, counts.getIntValue("code"));
        assertNull(counts.getJSONObject("data").getJSONObject("app_sen_permission_count").get("startTime"));
    }

    @Test
    void uploadOfStaticItemsOnlyIsNotQueuedAndAnsweredAtOnce() throws Exception {
        File apk = TestApks.buildApk("static.apk", "com.example.static", "6." + System.nanoTime());
        String taskid = postForm(null, "/macd/report/upload", "file", apk, "username", "tester",
                "thirdtaskid", "static-" + System.nanoTime(), "type", "app_title,app_sdk").getJSONObject("data").getString("taskid");
        // Only static items are requested, so the status is "1" right after the upload and the
        // items can be read with no heartbeat or result zip.
        assertEquals("1", status(taskid));
        JSONObject items = get(null, "/macd/report/appInfoList?type=app_title,app_sdk&taskid=" + taskid).getJSONObject("data");
        assertEquals("com.example.static", items.getJSONObject("app_title").getString("packageName"));
        assertEquals(28, items.getJSONObject("app_sdk").getIntValue("targetSdk"));
    }

    @Test
    void unknownTaskOrUserIsNotAccepted() throws Exception {
        // "-1" for a task id the server never issued.
        assertEquals("-1", status("no-such-task"));
        JSONObject refused = postForm(null, "/macd/report/upload", "file", TestApks.buildApk("refused.apk", "com.example.refused", "1.0"),
                "username", "nobody", "thirdtaskid", "refused-" + System.nanoTime(), "type", "1");
        assertEquals(0, refused.getIntValue("code"));
        // Passes when data is either absent or null.
        assertFalse(refused.containsKey("data") && refused.get("data") != null);
    }
}
