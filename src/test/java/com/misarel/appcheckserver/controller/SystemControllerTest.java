package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;

import org.junit.jupiter.api.Test;

class SystemControllerTest extends ApiTestSupport {

    @Test
    void checkClientUploadIsStoredAndListedByVersionAndAnotherPackageIsRefused() throws Exception {
        JSONObject stored = postForm("admin", "/macd/client/upload", "type", "check",
                "file", TestApks.buildApk("client.apk", "io.virtualhook", "7.1.0"));
        assertEquals(1, stored.getIntValue("code"));

        JSONObject refused = postForm("admin", "/macd/client/upload", "type", "check",
                "file", TestApks.buildApk("other.apk", "com.example.other", "1.0"));
        assertEquals(0, refused.getIntValue("code"));
        assertEquals("请上传对应的客户端", refused.getString("msg"));

        JSONObject newest = get("admin", "/macd/client/version?type=check").getJSONObject("data")
                .getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("7.1.0", newest.getString("version"));
        assertEquals("io.virtualhook", newest.getString("appPackage"));
        assertEquals(3, get(null, "/macd/client/version?type=check").getIntValue("code"));
    }
}
