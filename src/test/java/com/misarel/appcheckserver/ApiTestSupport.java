package com.misarel.appcheckserver;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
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

    /**
     * A check client's result zip: summary.csv for the user and task uuid, behaviour rows (a
     * device id read by a third-party SDK, an unencrypted upload of the IMEI to a public IP, a
     * refused contacts permission, a contacts query), cursor.csv and the APK; or an empty zip
     * when apk is null.
     */
    protected static File buildResultZip(String name, File apk, String user, String uuid) throws Exception {
        File zip = new File("target/test-data/" + name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (apk == null) {
                return zip;
            }
            String header = "className,type,method,param,stackTrace,msgTime,ip,data\n";
            String appTrace = "\"java.lang.Throwable at android.app.Activity.onCreate(Activity.java:1) at io.virtualhook.Main.run(Main.java:10)\"";
            String body = Hex.encodeHexString("latitude=30.1".getBytes(StandardCharsets.UTF_8));
            entry(out, "summary.csv", "userName,testId,osVersion,uuid,beginTime,endTime,md5\n"
                    + user + ",test-01,Android 10," + uuid + ",20261215100000,20261215101000," + DigestUtils.md5Hex(Files.readAllBytes(apk.toPath())) + "\n");
            entry(out, "behavior.csv", header
                    + "android.telephony.TelephonyManager,other,getDeviceId,imei,\"java.lang.Throwable at android.telephony.TelephonyManager.getDeviceId(T.java:1) at com.tencent.bugly.Main.run(Main.java:10)\",1765792800000,,imei=356938035643809\n"
                    + "okhttp3.Call,url,execute,http://8.8.8.8/upload?imei=356938035643809,\"java.lang.Throwable at android.app.Activity.onCreate(Activity.java:1) at com.umeng.analytics.Main.run(Main.java:10)\",1765792801000,8.8.8.8,\"{\"\"url\"\":\"\"http://8.8.8.8/upload\"\",\"\"body\"\":\"\"" + body + "\"\"}\"\n"
                    + "android.app.Activity,other,onRequestPermissionsResult,android.permission.READ_CONTACTS:-1," + appTrace + ",1765792802000,,\n"
                    + "android.content.ContentResolver,other,CONTENTRESOLVER_QUERY,content://com.android.contacts/data," + appTrace + ",1765792803000,,contacts\n");
            entry(out, "cursor.csv", header);
            try (InputStream in = new FileInputStream(apk)) {
                out.putNextEntry(new ZipEntry(apk.getName()));
                in.transferTo(out);
            }
        }
        return zip;
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** As a check client: a fresh upload folder, the zip into it over FTP, then dataProcessing. */
    protected JSONObject uploadAndProcess(File zip, String onlyUuid) throws Exception {
        String folder = get(null, "/macd/check/api/getUploadPath").getString("data");
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", ftpPort);
        try {
            ftp.login(ftpUsername, ftpPassword);
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            try (InputStream in = new FileInputStream(zip)) {
                if (!ftp.storeFile(folder + "/" + zip.getName(), in)) {
                    throw new IllegalStateException("FTP upload refused: " + ftp.getReplyString());
                }
            }
        } finally {
            ftp.disconnect();
        }
        return get(null, "/macd/check/api/dataProcessing?filePath=" + folder + "/" + zip.getName() + "&onlyUuid=" + onlyUuid);
    }
}
