/*
 * Drives the start script as a child process and talks to the running server over plain HTTP,
 * outside any Spring test context. It starts the server, reads its status on port 8089, asks for
 * port 8091 and a restart, then polls the new port until it answers. Whatever happens, it stops
 * the server, removes the production config's folder and checks that the script reports nothing
 * running. The port update is sent before the restart, and the final port check depends on that
 * order.
 */
package com.misarel.appcheckserver.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.util.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The server started by the README's start script reports its status, and a port update followed
 * by a restart moves it to the new port.
 */
class SystemRestartTest {

    /**
     * Runs the script from the working directory with one argument and merges stderr into stdout,
     * so the returned text holds both. All output is read before waitFor, so the child never
     * stalls on a full pipe.
     */
    private static String run(String command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("./appcheckserver.sh", command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    /**
     * Sends a GET carrying the admin header. getInputStream throws IOException when the connection
     * is refused or the status is an error, and the polling loop below counts that as not up yet.
     */
    private static JSONObject get(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestProperty("X-Username", "admin");
        try (InputStream in = connection.getInputStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void startedServerReportsItsStatusAndMovesToTheUpdatedPortOnRestart() throws Exception {
        assertTrue(run("start").contains("OK..."));
        try {
            JSONObject status = get(8089, "/macd/systemStatus/list").getJSONObject("data");
            assertEquals("1", status.getString("status"));
            assertEquals("8089", status.getString("port"));

            assertEquals(1, get(8089, "/macd/systemStatus/update?port=8091").getIntValue("code"));
            assertEquals(1, get(8089, "/macd/systemStatus/restart").getIntValue("code"));
            JSONObject moved = null;
            // Checks once a second, for at most 90 tries, and stops at the first answer. moved
            // stays null for as long as port 8091 refuses connections.
            for (int i = 0; i < 90 && moved == null; i++) {
                Thread.sleep(1000);
                try {
                    moved = get(8091, "/macd/systemStatus/list").getJSONObject("data");
                } catch (IOException notYet) {
                    moved = null;
                }
            }
            assertEquals("8091", moved.getString("port"));
            assertEquals("1", moved.getString("status"));
        } finally {
            // Runs even when an assertion fails, so no server is left listening. Deleting the
            // config's parent folder also removes the port that the update wrote.
            run("stop");
            FileUtils.deleteQuietly(new File(NetUtils.getApplicationProdPath()).getParentFile());
        }
        assertTrue(run("status").contains("server not running"));
    }
}
