/*
 * Builds the input files for the end-to-end tests under target/test-data: a signed APK made by a
 * shell script and a zip shaped like a check client's upload. The zip ties back to the APK through
 * the MD5 in summary.csv and carries the APK itself. Its behaviour rows are fixed so tests can
 * count them: three single rows plus 3 and 2 contacts queries give 8, plus any extraRows. Each
 * call with the same name overwrites the earlier file.
 */
package com.misarel.appcheckserver;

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

/**
 * Test input made as a user would: signed APKs and check clients' result zips.
 */
public final class TestApks {

    private TestApks() {
    }

    /** A signed APK made by src/test/resources/apk/build-apk.sh; extraFiles are added to it. */
    public static File buildApk(String name, String packageName, String versionName, String... extraFiles) throws Exception {
        // This path and the script path are relative to the working directory, so the tests must
        // run from the project root.
        File apk = new File("target/test-data/" + name);
        apk.getParentFile().mkdirs();
        // The script gets the APK's absolute path, the package name, the version name and then
        // each extra file.
        List<String> command = new ArrayList<>(Arrays.asList("bash", "src/test/resources/apk/build-apk.sh",
                apk.getAbsolutePath(), packageName, versionName));
        command.addAll(Arrays.asList(extraFiles));
        // inheritIO sends the script's output to the test's console, and waitFor blocks until the
        // script exits.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("build-apk.sh failed");
        }
        return apk;
    }

    /**
     * A check client's result zip: summary.csv for the user and task uuid, behaviour rows (a
     * device id read by a third-party SDK, an unencrypted upload of the IMEI to a public IP, a
     * refused contacts permission, five contacts queries from two packages of one SDK, then
     * extraRows), cursor.csv and the APK; or an empty zip when apk is null.
     */
    public static File buildResultZip(String name, File apk, String user, String uuid, String... extraRows) throws Exception {
        File zip = new File("target/test-data/" + name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Returning inside the try still closes the stream, so the file is a valid zip with no
            // entries.
            if (apk == null) {
                return zip;
            }
            // behavior.csv and cursor.csv both use this column header.
            String header = "className,type,method,param,stackTrace,msgTime,ip,data\n";
            String appTrace = "\"java.lang.Throwable at android.app.Activity.onCreate(Activity.java:1) at io.virtualhook.Main.run(Main.java:10)\"";
            // Passing false to encodeHexString gives upper-case hex digits of the UTF-8 bytes.
            String body = Hex.encodeHexString("latitude=30.1".getBytes(StandardCharsets.UTF_8), false);
            // The MD5 is of the APK's bytes as read here, so it matches the copy added at the end
            // of the zip.
            entry(out, "summary.csv", "userName,testId,osVersion,uuid,beginTime,endTime,md5\n"
                    + user + ",test-01,Android 10," + uuid + ",20261215100000,20261215101000," + DigestUtils.md5Hex(Files.readAllBytes(apk.toPath())) + "\n");
            // Quoted fields escape an inner quote by doubling it, as in the upload row's JSON
            // data. The msgTime values rise by 1000 from row to row, so sorting by time keeps this
            // order.
            entry(out, "behavior.csv", header
                    + "android.telephony.TelephonyManager,other,getDeviceId,imei,\"java.lang.Throwable at android.telephony.TelephonyManager.getDeviceId(T.java:1) at com.tencent.bugly.Main.run(Main.java:10)\",1765792800000,,imei=356938035643809\n"
                    + "okhttp3.Call,url,execute,http://114.114.114.114/upload?imei=356938035643809,\"java.lang.Throwable at android.app.Activity.onCreate(Activity.java:1) at com.umeng.analytics.Main.run(Main.java:10)\",1765792801000,114.114.114.114,\"{\"\"url\"\":\"\"http://114.114.114.114/upload\"\",\"\"body\"\":\"\"" + body + "\"\"}\"\n"
                    + "android.app.Activity,other,onRequestPermissionsResult,android.permission.READ_CONTACTS:-1," + appTrace + ",1765792802000,,\n"
                    + contactsQueries("analytics", 1765792803000L, 3) + contactsQueries("commonsdk", 1765792804000L, 2) + String.join("", extraRows));
            // cursor.csv has only the header, so it adds no rows.
            entry(out, "cursor.csv", header);
            // The APK goes in last under its own file name; transferTo copies it into the open
            // entry.
            try (InputStream in = new FileInputStream(apk)) {
                out.putNextEntry(new ZipEntry(apk.getName()));
                in.transferTo(out);
            }
        }
        return zip;
    }

    /** count contacts queries made from the SDK package com.umeng.SUB (both seeded as 友盟统计) */
    private static String contactsQueries(String sub, long time, int count) {
        StringBuilder rows = new StringBuilder();
        // Each row's time is time + i, so 3 rows from 1765792803000 get 1765792803000,
        // 1765792803001 and 1765792803002 and no two rows share a time.
        for (int i = 0; i < count; i++) {
            rows.append("android.content.ContentResolver,other,CONTENTRESOLVER_QUERY,content://com.android.contacts/data,"
                    + "\"java.lang.Throwable at android.app.Activity.onCreate(Activity.java:1) at com.umeng." + sub + ".Main.run(Main.java:10)\","
                    + (time + i) + ",,contacts\n");
        }
        return rows.toString();
    }

    private static void entry(ZipOutputStream out, String name, String text) throws Exception {
        // putNextEntry closes the previous entry and closing the stream ends the last one, so no
        // closeEntry call is needed.
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
