package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;
import com.misarel.appcheckserver.util.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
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

    @Test
    void portUpdateIsWrittenToTheConfigFileOfTheNextStart() throws Exception {
        File config = new File(NetUtils.getApplicationProdPath());
        FileUtils.writeStringToFile(config, "server.port=8089\n", StandardCharsets.UTF_8);
        try {
            assertEquals(1, get("admin", "/macd/systemStatus/update?port=9123").getIntValue("code"));
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(config)) {
                properties.load(in);
            }
            assertEquals("9123", properties.getProperty("server.port"));
        } finally {
            FileUtils.deleteQuietly(config);
        }
    }
}
