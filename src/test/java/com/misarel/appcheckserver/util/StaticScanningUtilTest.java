/*
 * Runs the static scan on APKs built by TestApks. ApkParser reads the package, version and signing
 * certificate, then StaticScanningUtil.getJobContext yields the manifest info and packer name that
 * AppPermissionEngine.check reads from. A plain APK must show its manifest values and "nopacker",
 * and adding one marker library makes the scan name a packer.
 */
package com.misarel.appcheckserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misarel.appcheckserver.TestApks;
import com.misarel.appcheckserver.model.ApkInfo;
import com.misarel.appcheckserver.util.apkparser.ApkParser;
import com.misarel.appcheckserver.util.apkperms.AppPermissionEngine;
import com.misarel.appcheckserver.util.behavior.JobContext;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The static scan that both APK jobs run: aapt, apktool, openssl, manifest and packer detection.
 */
class StaticScanningUtilTest {

    private static JobContext scan(File apk, ApkInfo apkInfo) {
        return StaticScanningUtil.getJobContext(apkInfo, apk.getAbsolutePath());
    }

    /**
     * Copies the built APK into a fresh folder under target/test-data, named with nanoTime, so
     * each APK sits alone in its own directory. The extra file names become entries inside the
     * APK, as the packer test uses them.
     */
    private static File apkInOwnFolder(String name, String packageName, String... extraFiles) throws Exception {
        File apk = new File("target/test-data/scan-" + System.nanoTime() + "/" + name);
        apk.getParentFile().mkdirs();
        FileUtils.copyFile(TestApks.buildApk(name, packageName, "4.5.6", extraFiles), apk);
        return apk;
    }

    @Test
    void plainApkGivesItsManifestSignatureAndNoPacker() throws Exception {
        File apk = apkInOwnFolder("plain.apk", "com.example.plain");
        ApkInfo apkInfo = ApkParser.parseApk(apk.getAbsolutePath());
        assertEquals("com.example.plain", apkInfo.getAppPackageName());
        assertEquals("4.5.6", apkInfo.getAppVersion());
        // The subject must hold the common name of the certificate that TestApks signs with.
        assertTrue(apkInfo.getApkSign().getSubject().contains("CN=Test Owner"));

        JobContext jobContext = scan(apk, apkInfo);
        assertEquals(21, jobContext.getManifestInfo().getMinSDK());
        assertEquals(28, jobContext.getManifestInfo().getTargetSDK());
        assertEquals("com.example.plain.MainActivity", jobContext.getManifestInfo().launcher);
        // the declared ones only: SEND_SMS, which the code calls without declaring it, is not one
        new AppPermissionEngine();
        assertEquals(Arrays.asList("CAMERA", "READ_PHONE_STATE"), AppPermissionEngine.check(jobContext));
        assertEquals("nopacker", jobContext.getPacker());
    }

    @Test
    void apkWithAListedPackersMarkerIsNamedAsThatPacker() throws Exception {
        // A native library with this name under lib/armeabi is the marker the scan maps to the
        // packer name asserted.
        File apk = apkInOwnFolder("packed.apk", "com.example.packed", "lib/armeabi/libjiagu.so");
        assertEquals("qihoo", scan(apk, ApkParser.parseApk(apk.getAbsolutePath())).getPacker());
    }
}
