package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The web pages' check data and reports: list, rename, delete, create, overview, checks, behaviours.
 */
class ReportDataControllerTest extends ApiTestSupport {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static boolean hasId(JSONObject page, long id) {
        return page.getJSONObject("data").getJSONObject("result").getJSONArray("list").stream()
                .anyMatch(row -> id == ((JSONObject) row).getLongValue("id"));
    }

    @Test
    void reportIsMadeFromACheckAndShowsItsAppPermissionsUrlsAndBehaviours() throws Exception {
        String version = "3." + System.nanoTime();
        File apk = TestApks.buildApk("report.apk", "com.example.report", version);
        String uuid = UUID.randomUUID().toString();
        assertEquals(1, uploadAndProcess(TestApks.buildResultZip("report.zip", apk, "tester", uuid), uuid).getIntValue("code"));
        long checkId = jdbcTemplate.queryForObject("select id from t_check_data where only_uuid = ?", Long.class, uuid);

        assertTrue(get("tester", "/macd/report/create").getJSONArray("data").toJSONString().contains(version));
        JSONObject created = get("tester", "/macd/report/createcommit?reportName=R-" + version + "&appName=TestApp&appVersion=" + version + "&type=1,2");
        long reportId = created.getJSONObject("data").getLongValue("id");

        assertTrue(hasId(get("tester", "/macd/report/list?pageSize=1000"), reportId));
        assertTrue(!hasId(get("other", "/macd/report/list?pageSize=1000"), reportId));
        assertTrue(!hasId(get("other", "/macd/check/list?pageSize=1000"), checkId));

        JSONObject allInfo = get("tester", "/macd/report/allinfo?id=" + reportId).getJSONObject("data");
        assertEquals("com.example.report", allInfo.getJSONObject("appTitleInfo").getString("packageName"));
        assertEquals(2, allInfo.getIntValue("applyPermissionSize"));
        JSONObject url = allInfo.getJSONArray("urlCount").getJSONObject(0);
        assertEquals("114.114.114.114", url.getString("behavior"));
        assertTrue(url.getString("position").contains("中国 江苏省 南京市"));

        JSONObject checks = get("tester", "/macd/report/checkDataList?pageNo=1&pageSize=10&id=" + reportId).getJSONObject("data").getJSONObject("result");
        assertEquals(checkId, checks.getJSONArray("list").getJSONObject(0).getLongValue("id"));
        JSONArray urls = get("tester", "/macd/report/behaviors?type=2&id=" + reportId).getJSONObject("data").getJSONObject("result").getJSONArray("list");
        assertEquals(1, urls.size());
        assertTrue(urls.getJSONObject(0).getString("behavior").startsWith("http://114.114.114.114/"));
        assertEquals(4, get("tester", "/macd/report/behaviors?type=0&id=" + reportId).getJSONObject("data").getJSONObject("result").getIntValue("totalRow"));
    }

    @Test
    void checkIsRenamedAndDeletedAndNeedsASignedInUser() throws Exception {
        File apk = TestApks.buildApk("renamed.apk", "com.example.renamed", "4." + System.nanoTime());
        String uuid = UUID.randomUUID().toString();
        uploadAndProcess(TestApks.buildResultZip("renamed.zip", apk, "tester", uuid), uuid);
        long checkId = jdbcTemplate.queryForObject("select id from t_check_data where only_uuid = ?", Long.class, uuid);
        String tag = "tag" + System.nanoTime();

        assertEquals(1, get("tester", "/macd/check/update?newRecodeTag=" + tag + "&id=" + checkId).getIntValue("code"));
        assertTrue(hasId(get("tester", "/macd/check/list?key=" + tag), checkId));
        assertEquals(1, get("tester", "/macd/check/delete?id=" + checkId).getIntValue("code"));
        assertTrue(!hasId(get("tester", "/macd/check/list?key=" + tag), checkId));

        assertEquals(3, get(null, "/macd/check/list").getIntValue("code"));
        assertEquals(3, get(null, "/macd/report/list").getIntValue("code"));
    }
}
