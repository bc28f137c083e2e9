/*
 * Decides whether an unpacked APK was processed by a known packer, using file-name signatures from
 * the /res/packer.json resource; if none match, it infers "nopacker" or "unknown" from the smali
 * output and manifest components. getPackerInfo first compares every file name under the unpack
 * directory with each configured packer in file order and returns the first match. Then, given
 * manifest info, it checks for launcher and component classes as .smali files through
 * checkComponentFileExist. loadData re-reads the JSON on every call, so no parsed state is shared
 * between calls, and the key predicates classify the resulting key strings.
 */
package com.misarel.appcheckserver.util.apkparser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misarel.appcheckserver.model.behavior.AndroidManifestInfo;
import com.misarel.appcheckserver.model.behavior.PackerInfo;
import com.misarel.appcheckserver.util.behavior.FileHelperUtils;
import com.google.common.collect.FluentIterable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackerUtils {
    private static final Logger log = LoggerFactory.getLogger(PackerUtils.class);

    // 从/res/packer.json中加载加固配置信息
    public static List<PackerInfo> loadData() {
        // Each JSON entry becomes one PackerInfo with its name, its key and the "item" string of
        // every object in its items array, in file order; getPackerInfo relies on that order for
        // first-match priority.
        List<PackerInfo> packerInfos = new ArrayList<PackerInfo>();
        String json = FileHelperUtils.readResourceContent("/res/packer.json");
        JSONArray jsonArray = JSONArray.parseArray(json);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PackerInfo packerInfo = new PackerInfo();
            packerInfo.name = jsonObject.getString("name");
            packerInfo.key = jsonObject.getString("key"); // 获取加固商key
            packerInfo.items = new ArrayList<String>(); // items信息，不同加固商不相同
            JSONArray jsonItems = jsonObject.getJSONArray("items");
            for (int j = 0; j < jsonItems.size(); j++) {
                String item = jsonItems.getJSONObject(j).getString("item");
                packerInfo.items.add(item);
            }
            packerInfos.add(packerInfo);
        }
        return packerInfos;
    }

    // 根据加固商key获取加固信息
    public static PackerInfo getPackerInfoByKey(String packerKey) {
        List<PackerInfo> packerInfos = loadData();
        for (PackerInfo packerInfo : packerInfos) {
            // Comparison ignores case; an unmatched key yields a new empty PackerInfo, not null.
            if (packerInfo.getKey().equalsIgnoreCase(packerKey)) {
                return packerInfo;
            }
        }
        return new PackerInfo();
    }

    // 检测四大组件的名是否存在
    public static boolean checkComponentFileExist(List<String> smaliDirs, String filePath, String resDir) {
        // The path is resDir/smaliDir/filePath, e.g. "/tmp/a", "smali_classes2" and
        // "com/x/Main.smali" give "/tmp/a/smali_classes2/com/x/Main.smali"; a smaliDir that
        // already starts with resDir is used as it stands. An empty smaliDirs list gives false.
        for (String smaliDir : smaliDirs) {
            String fullPath = resDir + File.separator + smaliDir + File.separator + filePath;
            if (smaliDir.startsWith(resDir)) {  // smali目录已是完整路径
                fullPath = smaliDir + File.separator + filePath;
            }
            if (new File(fullPath).exists()) {
                return true;
            }
        }
        return false;
    }

    // 是否是未知的加固类型
    public static boolean isUnknownPacker(String packer) {
        if (StringUtils.isNotBlank(packer)) {
            // Only "unknown", ignoring case, counts; null or blank gives false.
            if ("unknown".equalsIgnoreCase(packer)) {
                return true; // 未知
            }
        }
        return false;
    }

    // 是否是已知加固类型
    public static boolean isKnownPacker(String packer) {
        // Any non-blank key other than "nopacker" and "unknown" counts as known, including keys
        // absent from packer.json.
        if (StringUtils.isNotBlank(packer) && !"nopacker".equalsIgnoreCase(packer) && !"unknown".equalsIgnoreCase(packer)) {
            return true; // 不为空，不为未加固，不为未知
        }
        return false;
    }

    // 是否是bangcle或bangcle_guohe加固
    public static boolean isMisarelPacker(String packer) {
        if (StringUtils.isNotBlank(packer) && ("misarel".equalsIgnoreCase(packer) || "misarel_guohe".equalsIgnoreCase(packer))) {
            return true;
        }
        return false;
    }

    public static PackerInfo getPackerInfo(String resDir, AndroidManifestInfo manifestInfo) {
        List<PackerInfo> packerInfos = loadData();
        // Only names are collected, not paths, so equal names in different folders become repeated
        // entries and a signature file matches wherever it sits.
        List<String> fullFileNames = new ArrayList<String>();
        // 获取解压目录下所有文件（包含子目录下的文件）的文件名
        FluentIterable<File> files = FileHelperUtils.getFluentIterable(resDir, "");
        for (File f : files) {
            String fname = f.getName();
            fullFileNames.add(fname);
        }

        // 首先判断输入的apk是否是加固过的
        for (PackerInfo packerInfo : packerInfos) {
            //  检测阿里
            if (packerInfo.key.equals("mobisec")) {
                if (fullFileNames.contains("libmobisecz.so") || fullFileNames.contains("libmobisec.so")
                        || fullFileNames.contains("libmobisecy.so") || fullFileNames.contains("aliprotect.dat")
                        || fullFileNames.contains("libmobisecx.so") || (fullFileNames.contains("libdemolish.so")
                        && fullFileNames.contains("libdemolishdata.so") && fullFileNames.contains("libpreverify1.so"))) {
                    return packerInfo; // 阿里加固
                } else {
                    continue;
                }

                // 存在腾讯特征文件，或者同时存在mix.dex和mixz.dex，则认为是腾讯
            } else if (packerInfo.key.equals("tencent")) {
                if ((fullFileNames.contains("libshell.so") && fullFileNames.contains("libmain.so"))
                        || fullFileNames.contains("libshella.so")
                        || fullFileNames.contains("libshellx.so")
                        || (fullFileNames.contains("mix.dex") && fullFileNames.contains("mixz.dex"))) {
                    return packerInfo; // 腾讯加固
                } else {
                    continue;
                }

                // 判断是否为bangcle_guohe
            } else if (packerInfo.key.equals("misarel_guohe")) {
                if ((fullFileNames.contains("AppGuard0.jar") && fullFileNames.contains("AppGuard.dgc"))
                        || (fullFileNames.contains("libAppGuard.so") && fullFileNames.contains("libAppGuard-x86.so"))) {
                    return packerInfo;
                } else {
                    continue;
                }
                // 判断是否为bangcle
            } else if (packerInfo.key.equals("misarel")) {
                if ((fullFileNames.contains("libDexHelper.so") && fullFileNames.contains("misarel_classes.jar"))
                        || (fullFileNames.contains("libsecmain.so") && fullFileNames.contains("libsecexe.so"))
                        || (fullFileNames.contains("libSecShell.so") && fullFileNames.contains("Data0.jar"))
                        || (fullFileNames.contains("libSecShell.so") && fullFileNames.contains("libSecShell-x86.so")
                        && fullFileNames.contains("secData0.jar"))
                        || (fullFileNames.contains("libDexHelper.so") && fullFileNames.contains("classes0.jar"))
                        || (fullFileNames.contains("libSecShell.so") && fullFileNames.contains("secData0.jar"))
                        || (fullFileNames.contains("libDexHelper.so") && fullFileNames.contains("classes.dgc"))
                        || fullFileNames.contains("libDexHelper.so")
                        || fullFileNames.contains("libdexjni.so")
                        || (fullFileNames.contains("libSecShell.so") && fullFileNames.contains("libSecShell-x86.so")
                        && fullFileNames.contains("SecShell0.jar"))) {
                    return packerInfo;
                } else {
                    continue;
                }

                // tencent_yu
            } else if (packerInfo.key.equals("tencent_yu")) {
                // This branch needs a name containing libTmsdk plus both libtosprotection files;
                // with libTmsdk present but either file missing, the loop simply moves on.
                boolean status = false;
                for (String fullFileName : fullFileNames) {
                    if (fullFileName.contains("libTmsdk")) {
                        status = true;
                        break;
                    }
                }
                if (status) {
                    if (fullFileNames.contains("libtosprotection.armeabi.so")
                            && fullFileNames.contains("libtosprotection.armeabi-v7a.so")) {
                        return packerInfo;
                    }
                } else {
                    continue;
                }

                // venustech
            } else if (packerInfo.key.endsWith("venustech")) {
                // Counts name-item pairs: two different item files give 2 and match, one item file
                // present in two folders also gives 2 because repeated names each count, and a
                // single hit gives 1 and does not match.
                int containsFileNum = 0;
                for (String fname : fullFileNames) {
                    for (String item : packerInfo.items) {
                        if (item.equals(fname)) { // 文件名与配置文件items中的某项一致
                            containsFileNum++;
                        }
                    }
                }
                if (containsFileNum > 1) {
                    return packerInfo; // venustech
                } else {
                    continue;
                }
            } else {  // 比较该apk文件名和配置文件中的items是否匹配
                // Rule for every other key: one file name found among the configured items is
                // enough.
                for (String fname : fullFileNames) {
                    if (packerInfo.items.contains(fname)) { // 如果文件名在items中
                        return packerInfo;
                    }
                }
            }
        }

        // 未匹配到已知加固特征，根据smali目录和组件信息判断
        PackerInfo packerInfo = new PackerInfo();
        if (manifestInfo == null) {   // 无清单信息，直接返回
            packerInfo.key = "unknown";
            packerInfo.name = "unknown";
            return packerInfo;
        }

        // 提取smali目录
        List<String> smaliDirs = new ArrayList<String>();
        // Only top-level directories named smali or starting with smali_classes are used, stored
        // as bare names, so checkComponentFileExist builds their paths under resDir.
        for (File dirFile : new File(resDir).listFiles()) {
            String fileName = dirFile.getName();
            if (dirFile.isDirectory()) {
                if ("smali".equals(fileName) || fileName.startsWith("smali_classes")) {
                    smaliDirs.add(fileName);
                }
            }
        }

        String packageName = manifestInfo.packageName;
        /**
         * 第一步，检测Launcher对应的smali文件
         * 若存在Launcher但smali目录下找不到对应文件，则判定为未知
         */
        String fullLauncherPath = manifestInfo.launcher;
        if (StringUtils.isNotBlank(fullLauncherPath)) {
            // Launcher名以.开头时需要加上包名来检测
            if (manifestInfo.launcher.startsWith(".")) {
                fullLauncherPath = manifestInfo.packageName + manifestInfo.launcher;
            }
            fullLauncherPath = fullLauncherPath.replace(".", File.separator) + ".smali";
            if (!checkComponentFileExist(smaliDirs, fullLauncherPath, resDir)) {
                packerInfo.key = "unknown";
                packerInfo.name = "unknown";
                return packerInfo;
            }
        }

        /**
         * 第二步，去检测四大组件
         */
        // 四大组件的列表
        List<AndroidManifestInfo.ComponentInfo> fullComponentInfos = new ArrayList<>();
        fullComponentInfos.addAll(manifestInfo.activitys);
        fullComponentInfos.addAll(manifestInfo.services);
        fullComponentInfos.addAll(manifestInfo.providers);
        fullComponentInfos.addAll(manifestInfo.receivers);
        fullComponentInfos.addAll(manifestInfo.activityAlias);
        /**
         * 只要存在一个包名下的组件且其smali文件存在，则判定为未加固
         */
        List<AndroidManifestInfo.ComponentInfo> packageComponentInfos = new ArrayList<>();
        // Names starting with "." get the package prefix, and absolute names are kept only if they
        // contain the package name as a substring, so "com.xy.Svc" counts for package "com.x". A
        // single in-package component with an existing smali file is enough for nopacker.
        for (AndroidManifestInfo.ComponentInfo componentInfo : fullComponentInfos) {
            String filePath = componentInfo.name.replace(".", File.separator) + ".smali";
            if (componentInfo.name.startsWith(".")) {
                filePath = (packageName + componentInfo.name).replace(".", File.separator) + ".smali";
            } else if (!componentInfo.name.contains(packageName)) {
                continue;
            }
            packageComponentInfos.add(componentInfo);
            if (checkComponentFileExist(smaliDirs, filePath, resDir)) {
                log.info("exists filePath:" + filePath);
                packerInfo.key = "nopacker";
                packerInfo.name = "nopacker";
                return packerInfo;
            }
        }
        // 检测所有组件的smali文件是否都存在，若都存在，则为未加固
        boolean allComponentExist = true;
        // This pass includes components outside the package and reports nopacker only when every
        // component's smali file exists and there is at least one component.
        for (AndroidManifestInfo.ComponentInfo componentInfo : fullComponentInfos) {
            String filePath = componentInfo.name.replace(".", File.separator) + ".smali";
            if (componentInfo.name.startsWith(".")) {
                filePath = (packageName + componentInfo.name).replace(".", File.separator) + ".smali";
            }
            if (!checkComponentFileExist(smaliDirs, filePath, resDir)) {
                allComponentExist = false;
                break;
            }
        }

        if (allComponentExist && fullComponentInfos.size() > 0) {
            packerInfo.key = "nopacker";
            packerInfo.name = "nopacker";
            return packerInfo;
        }

        /**
         * 第三步，根据包名下的组件情况判断
         */
        // 不存在包名下的组件信息
        if (packageComponentInfos.size() == 0) {
            packerInfo.key = "nopacker";
            packerInfo.name = "nopacker";
        } else {  // 存在包名下的组件信息，但smali目录下找不到
            packerInfo.key = "unknown";
            packerInfo.name = "unknown";
        }
        return packerInfo;
    }

}
