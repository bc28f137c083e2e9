package com.misarel.appcheckserver.util.behavior;

import com.misarel.appcheckserver.model.behavior.AndroidManifestInfo;
import com.misarel.appcheckserver.model.behavior.CepingJob;
import com.misarel.appcheckserver.model.behavior.PackerInfo;
import com.misarel.appcheckserver.util.StaticScanningUtil;
import com.misarel.appcheckserver.util.apkparser.PackerUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobContext {
	
	private long taskId;
	private String apkPath;
	private List<String> item_keys;
	
	
	private String apkToolPath;
	private String unzipPath;
	private String apkToolOriginalPath;
	
	private String packer;
	private List<StaticScanningUtil.SdkProviderInfo> sdkInfos;
	private boolean bancleSdk;
	
	private boolean canRun;
	
	private boolean amfStatus;
	private boolean smaliStatus;
	
	private int checkTimes;
	
	private AndroidManifestInfo manifestInfo;
	
	private String startLog;
	private String dialogInfo;
	
	private static final String BANG_SDK = "libahutil.so";
	
	private static final Logger logger = LoggerFactory.getLogger(JobContext.class);

	public JobContext(CepingJob job,String cepingDumpUrl) {
		logger.info(">>>>>>>>>>>>创建apk初始数据");
		// With a null job nothing is prepared: paths and manifestInfo stay null and both statuses
		// stay false.
		if(null !=job){
			this.amfStatus = true;
			this.smaliStatus = true;
			this.taskId = job.getTaskid();
			this.apkPath = job.getApk_path();
			// The parent is cut at the last File.separator. For example, apkPath
			// /data/jobs/app.apk with taskId 7 gives apktool_7 and unzip_7 under /data/jobs. A
			// path with no separator makes substring throw.
			String parentDir = apkPath.substring(0, apkPath.lastIndexOf(File.separator));
			// This path carries no taskId, so every task whose APK sits in the same directory
			// shares it.
			this.apkToolOriginalPath = parentDir + "/apktool_original";
			this.apkToolPath = parentDir+"/apktool_"+this.taskId;
			this.unzipPath = parentDir+"/unzip_"+this.taskId;

			if (!new File(apkToolPath).exists()) {
				CommonUtils.unZipApk(apkPath, unzipPath);
				// The manifest parse below reads AndroidManifest.xml from parentDir, the directory
				// passed here, so this call must come first.
				CommonUtils.dumpManifestByAXMLPrinter(unzipPath, parentDir, new File(apkPath));

				CommonUtils.DumpApkInfo dumpApkInfo = CommonUtils.dumpApk(apkPath, apkToolPath, unzipPath);
				smaliStatus = dumpApkInfo.smaliStatus;
				amfStatus = dumpApkInfo.amfStatus;
				if (smaliStatus && !new File(apkToolPath + "/smali").exists()) {
					new File(apkToolPath + "/smali").mkdir();
				}
			}else{
				// On reuse, each status is inferred only from whether its output exists inside the
				// apktool directory.
				if (!new File(apkToolPath + "/smali").exists()) {
					smaliStatus = false;
				}
				if (!new File(apkToolPath + "/AndroidManifest.xml").exists()) {
					amfStatus = false;
				}
			}
			try {
				manifestInfo = AndroidManifestParse.startParse(parentDir + "/AndroidManifest.xml");
				// A null result and a thrown exception both mark the manifest as unusable.
				if(null == manifestInfo){
					amfStatus = false;
				}
			} catch (Exception e) {
				amfStatus = false;
			}
			if(null == manifestInfo){
				// An empty manifest replaces a missing one, so the aapt lookups and packer
				// detection below never receive null.
				manifestInfo = new AndroidManifestInfo();
			}
			// aapt is consulted only when the package name or launcher is blank; permissions are
			// always read through aapt.
			if (StringUtils.isBlank(manifestInfo.packageName) || StringUtils.isBlank(manifestInfo.launcher)) {
				AndroidManifestParse.getManifestInfoByAapt(apkPath, manifestInfo);
			}
			AndroidManifestParse.getPermissionsByAapt(manifestInfo, apkPath);

			PackerInfo packerInfo = PackerUtils.getPackerInfo(apkToolPath, manifestInfo);
			if(packerInfo==null){
				// No detected packer is recorded as the literal key nopacker rather than null.
				packer = "nopacker";
			}else{
				packer = packerInfo.key;
			}
			CommonUtils.mergeSmaliDir(apkToolPath);
		}
		
	}

	public JobContext(CepingJob job) {
		this(job,null);
	}

	public static JobContext build(CepingJob job) {
		return new JobContext(job, "");
	}

	public static JobContext build(CepingJob job, String cepingDumpUrl) {
		return new JobContext(job, cepingDumpUrl);
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public List<String> getItem_keys() {
		return item_keys;
	}

	public void setItem_keys(List<String> item_keys) {
		this.item_keys = item_keys;
	}

	public String getApkToolPath() {
		return apkToolPath;
	}

	public void setApkToolPath(String apkToolPath) {
		this.apkToolPath = apkToolPath;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		this.unzipPath = unzipPath;
	}

	public String getPacker() {
		return packer;
	}

	public void setPacker(String packer) {
		this.packer = packer;
	}

	public boolean isBancleSdk() {
		return bancleSdk;
	}

	public void setBancleSdk(boolean bancleSdk) {
		this.bancleSdk = bancleSdk;
	}

	public boolean isCanRun() {
		return canRun;
	}

	public void setCanRun(boolean canRun) {
		this.canRun = canRun;
	}

	public boolean isAmfStatus() {
		return amfStatus;
	}

	public void setAmfStatus(boolean amfStatus) {
		this.amfStatus = amfStatus;
	}

	public boolean isSmaliStatus() {
		return smaliStatus;
	}

	public void setSmaliStatus(boolean smaliStatus) {
		this.smaliStatus = smaliStatus;
	}

	public int getCheckTimes() {
		return checkTimes;
	}

	public void setCheckTimes(int checkTimes) {
		this.checkTimes = checkTimes;
	}

	public AndroidManifestInfo getManifestInfo() {
		return manifestInfo;
	}

	public void setManifestInfo(AndroidManifestInfo manifestInfo) {
		this.manifestInfo = manifestInfo;
	}

	public String getStartLog() {
		return startLog;
	}

	public void setStartLog(String startLog) {
		this.startLog = startLog;
	}

	public String getDialogInfo() {
		return dialogInfo;
	}

	public void setDialogInfo(String dialogInfo) {
		this.dialogInfo = dialogInfo;
	}
	
	public String getApkToolOriginalPath() {
		return apkToolOriginalPath;
	}

	public void setApkToolOriginalPath(String apkToolOriginalPath) {
		this.apkToolOriginalPath = apkToolOriginalPath;
	}

	public List<StaticScanningUtil.SdkProviderInfo> getSdkInfos() {
		return sdkInfos;
	}

	public void setSdkInfos(List<StaticScanningUtil.SdkProviderInfo> sdkInfos) {
		this.sdkInfos = sdkInfos;
	}

	@Override
	public String toString() {
		// Leaves out apkToolOriginalPath, sdkInfos, bancleSdk, startLog and dialogInfo.
		return "JobContext [taskId=" + taskId + ", apkPath=" + apkPath + ", item_keys=" + item_keys
				+ ", apkToolPath=" + apkToolPath + ", unzipPath=" + unzipPath + ", packer=" + packer + ", canRun="
				+ canRun  + ", amfStatus=" + amfStatus + ", smaliStatus=" + smaliStatus
				+ ", checkTimes=" + checkTimes  + ", manifestInfo=" + manifestInfo
				+ "]";
	}
	
	public static void main(String[] args){
		// A null job skips all disk work, so the paths can be set by hand afterwards.
		JobContext jobContext = new JobContext(null);
		jobContext.setApkPath("E:\\工作文档\\加固平台\\示例客户定制\\演示定制\\多版本app\\ucv12.1.4.994.apk");
		jobContext.setApkToolPath("E:\\工作文档\\加固平台\\示例客户定制\\演示定制\\多版本app\\ucv12.1.4.994");
		jobContext.setUnzipPath("E:\\工作文档\\加固平台\\示例客户定制\\演示定制\\多版本app\\unzip");
	}
}
