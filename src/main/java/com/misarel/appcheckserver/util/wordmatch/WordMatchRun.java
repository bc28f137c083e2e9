/*
 * Runs keyword analysis of one check's dynamic behaviors on the "wordExecutor" pool. It trims each
 * behavior's stack trace and gathers unencrypted URL behaviors as suspicious URLs. It then works
 * out the check's duration in seconds and writes the behaviors into a fresh index folder. Next it
 * starts nine TaskUtil jobs that all share the same WordMatching, index folder, check ids and
 * duration. Once every job's future reports done, it deletes the index and the check's draft
 * picture folder and saves the check with status 1.
 */
package com.misarel.appcheckserver.util.wordmatch;

import com.misarel.appcheckserver.common.Constant;
import com.misarel.appcheckserver.common.StaticConstant;
import com.misarel.appcheckserver.dao.CheckDataDao;
import com.misarel.appcheckserver.model.CheckData;
import com.misarel.appcheckserver.model.DynamicBehavior;
import com.misarel.appcheckserver.model.PictureInformationCollection;
import com.misarel.appcheckserver.model.PictureInformationCookie;
import com.misarel.appcheckserver.model.PictureInformationFrequency;
import com.misarel.appcheckserver.model.PictureInformationInterception;
import com.misarel.appcheckserver.model.PictureInformationRefuse;
import com.misarel.appcheckserver.model.PictureInformationSuspiciousUrl;
import com.misarel.appcheckserver.model.PicturePermissionDisagree;
import com.misarel.appcheckserver.model.PicturePermissionHighRisk;
import com.misarel.appcheckserver.model.SuspiciousUrl;
import com.misarel.appcheckserver.util.StaticScanningUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class WordMatchRun {
	private static Logger log = LoggerFactory.getLogger(WordMatchRun.class);

	@Autowired
    TaskUtil taskUtil;

	@Autowired
    CheckDataDao checkDataDao;

	/**
	 * Root folder for draft pictures; each check gets its own subfolder named by its onlyUuid,
	 * created here and deleted after the jobs finish.
	 */
	@Value("${picture.save.path}")
	String picturePath;

	/**
	 * Because the method returns void, callers cannot wait on it; the only completion signal
	 * written here is pitcherStatus set to 1 at the end.
	 */
	@Async("wordExecutor")
	public void wordMatchAsyn(List<DynamicBehavior> dynamicBehaviors, CheckData checkData, WordMatchModel wordMatchModel) {

		Set<String>behaviors = wordMatchModel.getBehaviors();
		List<SuspiciousUrl>suspiciousUrls = new ArrayList<>();
		Long startTime = wordMatchModel.getStartTime();
		Long endTime = wordMatchModel.getEndTime();
		// Must run before the index is built, because it rewrites stack traces in place and the
		// index stores the trimmed text; the list it fills is read only by the suspicious URL job.
		deleteStackTraceAt(dynamicBehaviors, suspiciousUrls);

		// Each of these result objects is handed to exactly one job, which fills it.
		PictureInformationFrequency pictureInformationFrequency = new PictureInformationFrequency();
		PictureInformationCookie pictureInformationCookie = new PictureInformationCookie();
		PictureInformationRefuse pictureInformationRefuse = new PictureInformationRefuse();
		PicturePermissionDisagree picturePermissionDisagree = new PicturePermissionDisagree();
		PictureInformationInterception pictureInformationInterception = new PictureInformationInterception();
		PicturePermissionHighRisk picturePermissionHighRisk = new PicturePermissionHighRisk();
		PictureInformationCollection pictureInformationCollection = new PictureInformationCollection();
		PictureInformationSuspiciousUrl pictureInformationSuspiciousUrl = new PictureInformationSuspiciousUrl();

		String continueTime = "";
		// Holds seconds as a decimal string, or "" when no duration could be derived.
		continueTime = getContinueTime(checkData, dynamicBehaviors);
		WordMatching wordMatching = new WordMatching();

		// Needs the classpath resource /indexResult to resolve to a real directory, because its
		// URL path is used as a file path; the per-task folder is index/<TaskIdUtils.getId()>
		// beneath it.
		String path = WordMatchRun.class.getResource("/indexResult").getPath() + File.separator + "index" + File.separator + TaskIdUtils.getId();
		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>索引文件："+path);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		//草稿图片路径
		File imageDir = new File(picturePath+File.separator+checkData.getOnlyUuid());
		if (!imageDir.exists()){
			imageDir.mkdirs();
		}

		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>创建索引");
		// creatIndex catches and logs its own failures, so the jobs below still start even if the
		// index ended up partly or fully empty.
		wordMatching.creatIndex(file.getAbsolutePath(), dynamicBehaviors);

		Future<String> futureFrequency = taskUtil.doTaskFrequency(wordMatching,file,pictureInformationFrequency,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureCookie = taskUtil.doTaskCookie(wordMatching,file,pictureInformationCookie,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureDisagree = taskUtil.doTaskDisagree(wordMatching,file,picturePermissionDisagree,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureRefuse = taskUtil.doTaskRefuse(behaviors,wordMatching,file,pictureInformationRefuse,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureInterception = taskUtil.doTaskInterception(wordMatching,file,pictureInformationInterception,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureCollection = taskUtil.doTaskCollection(wordMatching,file,pictureInformationCollection,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		Future<String> futureHighRisk = taskUtil.doTaskHighRisk(wordMatching,file,picturePermissionHighRisk,checkData.getId(),checkData.getOnlyUuid(),continueTime,startTime,endTime);
		// Unlike the other jobs, this one does not read the index; it works from the list
		// collected in deleteStackTraceAt.
		Future<String> futureSuspiciousUrl = taskUtil.doTaskSuspiciousUrl(suspiciousUrls,pictureInformationSuspiciousUrl,checkData.getId(),checkData.getOnlyUuid(),continueTime);
		Future<String> futureSearchCookie = taskUtil.doTaskSearchCookie(wordMatching,file,checkData.getId(),checkData.getOnlyUuid());

		// Polls once a second; isDone also turns true when a job ends by exception or
		// cancellation, so a failed job does not hold up cleanup, but there is no time limit.
		while (true){
			if (futureFrequency.isDone()&&
					futureCookie.isDone()&&
					futureDisagree.isDone()&&
					futureRefuse.isDone()&&
					futureInterception.isDone()&&
					futureCollection.isDone()&&
					futureHighRisk.isDone()&&
					futureSuspiciousUrl.isDone()&&
					futureSearchCookie.isDone()){
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				log.error("分词检索线程睡眠失败",e);
				// On interrupt, waiting stops and cleanup runs at once, even if some jobs are
				// still reading the index.
				break;
			}
		}

		//删除索引文件
		StaticScanningUtil.deleteDirectory(file);
		//清理草稿图片存放文件夹
		StaticScanningUtil.deleteDirectory(imageDir);
		log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>销毁索引");
		//修改检测记录数据状态
		checkData.setPitcherStatus(1);
		checkDataDao.save(checkData);
	}


	/**
	 * Turns an "H:M:S" duration into seconds, e.g. "01:02:03" gives 3600+120+3 = "3723"; fewer
	 * than three parts or non-numeric parts throw. Otherwise it uses last minus first behavior
	 * timestamp divided by 1000 with integer division, e.g. 125500 gives "125", which assumes the
	 * list is in time order. The error is logged on that path even when the fallback succeeds, and
	 * with fewer than two behaviors the result is "".
	 */
	private String getContinueTime(CheckData checkData, List<DynamicBehavior> dynamicBehaviors) {
		String continueTime = "";
		if (StringUtils.isNotBlank(checkData.getContinueTime()) && !Constant.TIME_COUNT_UNKNOW.equals(checkData.getContinueTime())){
			String time = checkData.getContinueTime();
			String[] times = time.split(":");
			int result = (Integer.valueOf(times[0])*60*60+Integer.valueOf(times[1])*60+Integer.valueOf(times[2]));
			continueTime = String.valueOf(result);
		}else {
			if (dynamicBehaviors.size()>1){
				continueTime = String.valueOf((dynamicBehaviors.get(dynamicBehaviors.size()-1).getTimestamp() - dynamicBehaviors.get(0).getTimestamp())/1000);
			}
			log.error("获取检测数据的持续时间错误，无法计算App自动采集个人信息频率,检测数据ID为[{}]",checkData.getId());
		}
		return continueTime;
	}

	/**
	 *  删除动态行为调用栈的第一个At跳转内容
	 * @Param: [dynamicBehaviors, suspiciousUrls]
	 *
	 */
	private void deleteStackTraceAt(List<DynamicBehavior> dynamicBehaviors, List<SuspiciousUrl> suspiciousUrls) {
		for (DynamicBehavior dynamicBehavior : dynamicBehaviors) {
			// Splits wherever "at " occurs, including inside words. For "Ex at a.b() at c.d() at
			// e.f()" the pieces are header, a.b(), c.d(), e.f(), so pieces 2 and 3 are the second
			// and third frames. Every behavior needs a non-null stack trace.
			String[] stackTraces = dynamicBehavior.getStackTrace().split("at ");
			// With more than three pieces, two frames are kept and rejoined with "at "; with
			// exactly three, only the last is kept; with fewer, the trace is left unchanged.
			if (stackTraces.length > 3) {
				dynamicBehavior.setStackTrace(stackTraces[2]+"at "+stackTraces[3]);
			}else if (stackTraces.length == 3){
				dynamicBehavior.setStackTrace(stackTraces[2]);
			}
			if (dynamicBehavior.getIsEncrypt()!=null && dynamicBehavior.getIsEncrypt()==StaticConstant.DynamicStatus.NOT_ENCRYPT) {
				// Only URL-type behaviors whose SDK name is not "N/A" become suspicious URLs,
				// copying behavior, check id, detail, IP and encryption flag.
				if (dynamicBehavior.getType()==Constant.DYNAMIC_BEHAVIOR_URL && !"N/A".equals(dynamicBehavior.getUsSdkName())) {
					SuspiciousUrl suspiciousUrl = new SuspiciousUrl();
					suspiciousUrl.setBehavior(dynamicBehavior.getBehavior());
					suspiciousUrl.setCheckDataId(dynamicBehavior.getCheckDataId());
					suspiciousUrl.setData(dynamicBehavior.getDetail());
					suspiciousUrl.setIp(dynamicBehavior.getIpAddress());
					suspiciousUrl.setIsEncrypt(dynamicBehavior.getIsEncrypt());
					suspiciousUrls.add(suspiciousUrl);
				}
			}
		}
	}
}
