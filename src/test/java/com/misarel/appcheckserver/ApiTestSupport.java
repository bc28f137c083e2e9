package com.misarel.appcheckserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Base of the tests that call the running server over HTTP, as the web pages and clients do.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

    @Autowired
    protected TestRestTemplate rest;

    /** GET url as the signed-in user (null for none); the JSON body. */
    protected JSONObject get(String user, String url) {
        return JSONObject.parseObject(rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(user)), String.class).getBody());
    }

    /** POST a multipart form as the signed-in user; a File value is sent as a file part. */
    protected JSONObject postForm(String user, String url, Object... namesAndValues) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            form.add((String) namesAndValues[i], value instanceof File ? new FileSystemResource((File) value) : value);
        }
        return JSONObject.parseObject(rest.postForObject(url, new HttpEntity<>(form, headers(user)), String.class));
    }

    private static HttpHeaders headers(String user) {
        HttpHeaders headers = new HttpHeaders();
        if (user != null) {
            headers.set("X-Username", user);
        }
        return headers;
    }

    /** A signed APK made by src/test/resources/apk/build-apk.sh; extraFiles are added to it. */
    protected static File buildApk(String name, String packageName, String versionName, String... extraFiles) throws Exception {
        File apk = new File("target/test-data/" + name);
        apk.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("bash", "src/test/resources/apk/build-apk.sh",
                apk.getAbsolutePath(), packageName, versionName));
        command.addAll(Arrays.asList(extraFiles));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("build-apk.sh failed");
        }
        return apk;
    }
}
