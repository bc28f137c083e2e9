/*
 * Prepares an APK for analysis by unzipping it, decoding it with apktool run as a separate java
 * process, and merging extra smali folders. Every apktool run goes through runApktool, which
 * returns a CmdResult instead of throwing. The public methods log failures and carry on, so
 * callers learn of them only from the files on disk or from DumpApkInfo. mergeSmaliDir works on
 * the output folder that dumpApk fills.
 */
package com.misarel.appcheckserver.util.behavior;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.util.ZipUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * apk解包、反编译及工具路径
 */
public class CommonUtils {
	private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

	/**
	 * 类路径下tools目录中的工具
	 */
	public static class TOOLPATH {
		/**
		 * These paths are resolved when TOOLPATH is first used, not when CommonUtils loads.
		 */
		public static final String AaptPath = getResourcePath("/tools/linux/64/aapt");
		public static final String SetIpPath = getResourcePath("/tools/set-ip.sh");
		public static final String RestartNetWorkPath = getResourcePath("/tools/restart-network.sh");
	}

	/**
	 * apktool反编译结果：smali和AndroidManifest.xml是否生成
	 */
	public static class DumpApkInfo {
		public boolean smaliStatus;
		public boolean amfStatus;
	}

	/**
	 * 类路径下资源的文件路径
	 */
	public static String getResourcePath(String resource) {
		// Class.getResource returns null for a resource not on the class path, so this call then
		// throws NullPointerException, and inside TOOLPATH that aborts its class initialisation.
		return CommonUtils.class.getResource(resource).getPath();
	}

	/**
	 * 将apk解压到unzipPath
	 */
	public static void unZipApk(String apkPath, String unzipPath) {
		// An IOException is only logged, so the caller continues with whatever was unpacked before
		// the failure.
		try {
			ZipUtils.unZip(apkPath, unzipPath);
		} catch (IOException e) {
			log.error("解压apk失败:{}", apkPath, e);
		}
	}

	/**
	 * 解码apk中的AndroidManifest.xml，写到parentDir下
	 */
	public static void dumpManifestByAXMLPrinter(String unzipPath, String parentDir, File apkFile) {
		// Decodes into a sibling folder named unzipPath plus _manifest, e.g. /work/a gives
		// /work/a_manifest, and keeps only the manifest from it.
		File outDir = new File(unzipPath + "_manifest");
		CmdResult result = runApktool(apkFile.getAbsolutePath(), outDir.getAbsolutePath(), "-s");
		File manifest = new File(outDir, "AndroidManifest.xml");
		try {
			if (manifest.exists()) {
				FileUtils.copyFile(manifest, new File(parentDir, "AndroidManifest.xml"));
			} else {
				log.error("解码AndroidManifest.xml失败:{}", result.msg);
			}
			// Runs whether or not the manifest was found, removing the apktool output; a failed
			// copy jumps to the catch first and leaves the folder in place.
			FileUtils.deleteDirectory(outDir);
		} catch (IOException e) {
			log.error("保存AndroidManifest.xml失败", e);
		}
	}

	/**
	 * apktool反编译apk到apkToolPath
	 */
	public static DumpApkInfo dumpApk(String apkPath, String apkToolPath, String unzipPath) {
		// A failed run is logged but not returned, since the result carries only the two file
		// checks below.
		CmdResult result = runApktool(apkPath, apkToolPath);
		if (!result.status) {
			log.error("apktool反编译失败:{}", result.msg);
		}
		DumpApkInfo dumpApkInfo = new DumpApkInfo();
		// The flags are read from the files on disk rather than from result.status.
		dumpApkInfo.smaliStatus = new File(apkToolPath, "smali").exists();
		dumpApkInfo.amfStatus = new File(apkToolPath, "AndroidManifest.xml").exists();
		return dumpApkInfo;
	}

	/**
	 * 将smali_classes2、smali_classes3...合并到smali目录
	 */
	public static void mergeSmaliDir(String apkToolPath) {
		File smaliDir = new File(apkToolPath, "smali");
		// The filter matches smali_classes2, smali_classes3 and so on; listFiles gives them in no
		// set order and returns null if apkToolPath is not a directory.
		File[] dirs = new File(apkToolPath).listFiles((dir, name) -> name.startsWith("smali_classes"));
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			try {
				// copyDirectory merges into smali, replacing files of the same path, and the
				// source folder is deleted only after its copy succeeds; a failure leaves it and
				// moves on to the next folder.
				FileUtils.copyDirectory(dir, smaliDir);
				FileUtils.deleteDirectory(dir);
			} catch (IOException e) {
				log.error("合并smali目录失败:{}", dir, e);
			}
		}
	}

	/**
	 * Builds java -Djava.awt.headless=true -jar TOOL_PATH/apktool.jar -f d, then any options, the
	 * APK path, -o and the output path.
	 */
	private static CmdResult runApktool(String apkPath, String outPath, String... options) {
		CommandLine cmdLine = new CommandLine("java");
		cmdLine.addArgument("-Djava.awt.headless=true");
		cmdLine.addArgument("-jar");
		// Passing false turns off commons-exec quote handling, so each path goes as one argument
		// without added quotes.
		cmdLine.addArgument(Constant.TOOL_PATH + File.separator + "apktool.jar", false);
		cmdLine.addArgument("-f");
		cmdLine.addArgument("d");
		cmdLine.addArguments(options);
		cmdLine.addArgument(apkPath, false);
		cmdLine.addArgument("-o");
		cmdLine.addArgument(outPath, false);
		try {
			// The limit is 10 * 60 * 1000 = 600000 ms, ten minutes; any exception becomes a failed
			// CmdResult carrying its message.
			return ExcuteCmdUtils.excuteCmd(cmdLine, 10 * 60 * 1000, false, false, true);
		} catch (Exception e) {
			return CmdResult.fail(e.getMessage());
		}
	}
}
