/*
 * Exercises the admin system endpoints through the shared HTTP helpers of ApiTestSupport: client
 * APK upload into a type folder, the client version listing, and the port update. The first test
 * shows that an upload is kept only when its package matches the expected client, and that the
 * listing needs a user. The second shows that a type holding a path step is refused before
 * anything is written. It also shows that a port update lacking either the user or the port leaves
 * the production config file as it was.
 */
package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.ApiTestSupport;
import com.misarel.appcheckserver.TestApks;
import com.misarel.appcheckserver.util.net.NetUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class SystemControllerTest extends ApiTestSupport {

    /**
     * Resolved from the same property the server reads, so the test can look for any folder an
     * upload would have created there.
     */
    @Value("${apk.save.path}")
    private String apkSavePath;

    @Test
    void checkClientUploadIsStoredAndListedByVersionAndAnotherPackageIsRefused() throws Exception {
        JSONObject stored = postForm("admin", "/macd/client/upload", "type", "check",
                "file", TestApks.buildApk("client.apk", "io.virtualhook", "7.1.0"));
        assertEquals(1, stored.getIntValue("code"));

        JSONObject refused = postForm("admin", "/macd/client/upload", "type", "check",
                "file", TestApks.buildApk("other.apk", "com.example.other", "1.0"));
        assertEquals(0, refused.getIntValue("code"));
        assertEquals("请上传对应的客户端", refused.getString("msg"));

        // Index 0 is read as the newest entry, so this relies on the listing putting the latest
        // version first and on the refused upload not having been listed.
        JSONObject newest = get("admin", "/macd/client/version?type=check").getJSONObject("data")
                .getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("7.1.0", newest.getString("version"));
        assertEquals("io.virtualhook", newest.getString("appPackage"));
        // Without a user the request gets code 3, which is distinct from the plain refusal code 0.
        assertEquals(3, get(null, "/macd/client/version?type=check").getIntValue("code"));
    }

    @Test
    void clientUploadOutsideItsFolderAndPortUpdateWithoutUserOrPortAreRefused() throws Exception {
        File apk = TestApks.buildApk("escape.apk", "io.virtualhook", "7.2.0");
        // Removing any leftover folder first means the exists check below proves this request
        // created nothing, whatever earlier runs left behind.
        FileUtils.deleteDirectory(new File(apkSavePath, "escape"));
        assertEquals(0, postForm("admin", "/macd/client/upload", "type", "../escape", "file", apk).getIntValue("code"));
        assertFalse(new File(apkSavePath, "escape").exists());

        File config = new File(NetUtils.getApplicationProdPath());
        // Recorded so that the finally block deletes the config only when this test created it.
        boolean existed = config.exists();
        FileUtils.writeStringToFile(config, "server.port=8089\n", StandardCharsets.UTF_8);
        try {
            assertEquals(3, get(null, "/macd/systemStatus/update?port=8093").getIntValue("code"));
            assertEquals(0, get("admin", "/macd/systemStatus/update").getIntValue("code"));
            // The text written above must come back unchanged, showing that neither refused
            // request rewrote the port.
            assertEquals("server.port=8089\n", FileUtils.readFileToString(config, StandardCharsets.UTF_8));
        } finally {
            if (!existed) {
                FileUtils.deleteQuietly(config);
            }
        }
    }
}
