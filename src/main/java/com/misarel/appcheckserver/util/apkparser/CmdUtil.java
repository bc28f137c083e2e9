package com.misarel.appcheckserver.util.apkparser;

import com.misarel.appcheckserver.model.result.ExecResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令工具类
 * 
 */
public class CmdUtil {

	private static Logger logger = LoggerFactory.getLogger(CmdUtil.class);

	/**
	 * 执行shell命令
	 * 
	 * @param cmd
	 * @return
	 */
	public static ExecResult excuteLinuxCmd(String cmd) {
		// The script file gets a random UUID name and a relative path, so it is created in the
		// process working directory and concurrent calls do not write to the same file.
		String filePath = UUID.randomUUID().toString() + ".bash";
		File cmdFile = null;
		ExecResult cmdResult = null;
		try {
			cmdFile = new File(filePath);
			FileUtils.writeStringToFile(cmdFile, cmd);
			cmdResult = runCmd("/bin/bash " + cmdFile.getAbsolutePath());
		} catch (IOException e) {
			cmdResult = new ExecResult(-1, "", "generate command file error");
		} finally {
			if (null != cmdFile) {
				if (cmdFile.exists()) {
					cmdFile.delete();
				}
			}
		}
		return cmdResult;
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 * @return
	 */
	public static ExecResult runCmd(String cmd) {
		logger.info("cmd:" + cmd);
		ExecResult res = null;
		// A null or empty command skips execution and the method returns null rather than an
		// ExecResult, so callers that read getExitValue directly must pass a non-empty command.
		if (!StringUtils.isEmpty(cmd)) {
			ByteArrayOutputStream successStream = null;
			ByteArrayOutputStream errorStream = null;
			String successMsg = null;
			String errorMsg = null;
			int exitVal = -1;

			try {
				successStream = new ByteArrayOutputStream();
				errorStream = new ByteArrayOutputStream();

				CommandLine cmdLine = CommandLine.parse(cmd);
				DefaultExecutor executor = new DefaultExecutor();
				PumpStreamHandler streamHandler = new PumpStreamHandler(successStream, errorStream);
				executor.setStreamHandler(streamHandler);
				// DefaultExecutor accepts only exit value 0 by default and throws ExecuteException
				// otherwise, so a failing command lands in the catch block with exitVal still -1,
				// not its real exit code, while any output already pumped is kept.
				exitVal = executor.execute(cmdLine);
				successMsg = successStream.toString();
				errorMsg = errorStream.toString();
				logger.info("exitVal:" + exitVal);
			} catch (Exception e) {
				if (successStream != null) {
					successMsg = successStream.toString();
				}
				if (errorStream != null) {
					errorMsg = errorStream.toString();
				}
			} finally {
				if (null != successStream) {
					try {
						successStream.close();
					} catch (IOException e) {
					}
				}
				if (null != errorStream) {
					try {
						errorStream.close();
					} catch (IOException e) {
					}
				}
			}
			res = new ExecResult(exitVal, successMsg, errorMsg);
		}
		return res;
	}
}
