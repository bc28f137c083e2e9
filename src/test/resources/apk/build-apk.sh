#!/bin/bash
# Test helper: builds and signs a small APK labelled "Test App" (a space, so the server's folder
# for it has one) with a launcher activity, two uses-permissions (CAMERA, READ_PHONE_STATE with a
# maxSdkVersion) and a class that calls Camera.open and, without declaring SEND_SMS, SmsManager.sendTextMessage
# (permission APIs listed in res/permissionApi.json).
# Usage: build-apk.sh OUT.apk PACKAGE VERSION_NAME [EXTRA_FILE_IN_APK ...]
set -e
out=$(readlink -f "$1"); pkg=$2; version=$3; shift 3
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cd "$work"
cat > AndroidManifest.xml <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg"
    android:versionCode="3" android:versionName="$version">
    <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="28"/>
    <uses-permission android:name="android.permission.CAMERA"/>
    <uses-permission android:name="android.permission.READ_PHONE_STATE" android:maxSdkVersion="29"/>
    <application android:label="@string/app_name">
        <activity android:name=".MainActivity">
            <intent-filter>
                <action android:name="android.intent.action.MAIN"/>
                <category android:name="android.intent.category.LAUNCHER"/>
            </intent-filter>
        </activity>
    </application>
</manifest>
XML
mkdir -p smali res/values
echo "<resources><string name=\"app_name\">Test App</string></resources>" > res/values/strings.xml
cls="L$(echo "$pkg" | tr . /)/MainActivity;"
cat > smali/MainActivity.smali <<SMALI
.class public $cls
.super Landroid/app/Activity;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method public openCamera()V
    .registers 1
    invoke-static {}, Landroid/hardware/Camera;->open()Landroid/hardware/Camera;
    return-void
.end method

.method public sendSms()V
    .registers 6
    invoke-static {}, Landroid/telephony/SmsManager;->getDefault()Landroid/telephony/SmsManager;
    move-result-object v0
    const/4 v1, 0x0
    const/4 v2, 0x0
    const/4 v3, 0x0
    const/4 v4, 0x0
    const/4 v5, 0x0
    invoke-virtual/range {v0 .. v5}, Landroid/telephony/SmsManager;->sendTextMessage(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Landroid/app/PendingIntent;Landroid/app/PendingIntent;)V
    return-void
.end method
SMALI
java -jar /usr/share/java/smali.jar a smali -o classes.dex
aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F app.apk > /dev/null
aapt add app.apk classes.dex > /dev/null
for extra in "$@"; do
    mkdir -p "$(dirname "$extra")" && echo marker > "$extra"
    aapt add app.apk "$extra" > /dev/null
done
keytool -genkeypair -keystore key.jks -storepass secret -keypass secret -alias test -keyalg RSA \
    -dname "CN=Test Owner, O=Test Org, C=CN" -validity 365 > /dev/null 2>&1
jarsigner -keystore key.jks -storepass secret -keypass secret app.apk test > /dev/null
cp app.apk "$out"
