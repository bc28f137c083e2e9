/*
 * Base for end-to-end tests that start the whole application on a random port and call it over
 * HTTP with TestRestTemplate. Requests carry an X-Username header to act as a signed-in user, and
 * answers are parsed as fastjson objects. uploadAndProcess plays a check client: it asks the
 * server for an upload folder, stores a zip there through the application's FTP server with the
 * configured login, then asks the server to process it.
 */
package com.misarel.appcheckserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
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

    @Value("${ftp.port}")
    private int ftpPort;

    @Value("${ftp.username}")
    private String ftpUsername;

    @Value("${ftp.password}")
    private String ftpPassword;

    /** GET url as the signed-in user (null for none); the JSON body. */
    protected JSONObject get(String user, String url) {
        // The body is read as a String and parsed, so an answer that is not JSON fails in this
        // call.
        return JSONObject.parseObject(rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers(user)), String.class).getBody());
    }

    /** POST a multipart form as the signed-in user; a File value is sent as a file part. */
    protected JSONObject postForm(String user, String url, Object... namesAndValues) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Arguments alternate name and value, so an odd count fails on the missing last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            // A File wrapped as FileSystemResource is sent as a file part, which makes the whole
            // form go as multipart/form-data.
            form.add((String) namesAndValues[i], value instanceof File ? new FileSystemResource((File) value) : value);
        }
        return JSONObject.parseObject(rest.postForObject(url, new HttpEntity<>(form, headers(user)), String.class));
    }

    protected static HttpHeaders headers(String user) {
        HttpHeaders headers = new HttpHeaders();
        // A null user sends no header, which is how the tests make anonymous requests.
        if (user != null) {
            headers.set("X-Username", user);
        }
        return headers;
    }

    /** As a check client: a fresh upload folder, the zip into it over FTP, then dataProcessing. */
    protected JSONObject uploadAndProcess(File zip, String onlyUuid) throws Exception {
        // The upload folder is the data field of the JSON answer; the same folder is named again
        // in the dataProcessing call.
        String folder = get(null, "/macd/check/api/getUploadPath").getString("data");
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", ftpPort);
        try {
            ftp.login(ftpUsername, ftpPassword);
            // Passive mode has the client open the data connection, and binary type sends the
            // zip's bytes unchanged.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            try (InputStream in = new FileInputStream(zip)) {
                // storeFile returns false instead of throwing when the server refuses the file, so
                // its reply text goes into the exception.
                if (!ftp.storeFile(folder + "/" + zip.getName(), in)) {
                    throw new IllegalStateException("FTP upload refused: " + ftp.getReplyString());
                }
            }
        } finally {
            // Disconnect runs even after a failed upload, so no FTP connection is left open
            // between tests.
            ftp.disconnect();
        }
        return get(null, "/macd/check/api/dataProcessing?filePath=" + folder + "/" + zip.getName() + "&onlyUuid=" + onlyUuid);
    }
}
