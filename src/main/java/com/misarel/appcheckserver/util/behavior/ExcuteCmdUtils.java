/*
 * Runs external commands through Apache Commons Exec and wraps each outcome in a CmdResult. Every
 * public overload ends in the five-argument excuteCmd. That method buffers stdout and stderr in
 * memory and kills the process after a timeout. It then picks success or failure from the exit
 * code and can truncate long output. The String overloads split the command with
 * CommandLine.parse. The excuteCmd variants catch exceptions and return a failed CmdResult, while
 * the excuteAdb variants rethrow DeviceCommandException and leave parse errors uncaught. The Linux
 * variants write the script to a temporary .bash file and run it with /bin/bash.
 */
package com.misarel.appcheckserver.util.behavior;

import com.misarel.appcheckserver.exception.DeviceCommandException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcuteCmdUtils {
	
	private final static Logger logger = LoggerFactory.getLogger(ExcuteCmdUtils.class);
	
	/**
	 * Cap, in characters, on kept stdout when limitLength is on; for example, 700000 characters of
	 * output are cut to the first 640000.
	 */
	private final static int RESULT_MAX_LENGTH = 640000;

	/**
	 * Watchdog timeout in milliseconds used when the caller gives none; 120000 ms is two minutes.
	 */
	private final static int DEFAULT_TIME_OUT = 120000;
	
	public static CmdResult excuteCmd(String cmd) {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			// CommandLine.parse splits on whitespace and honours quotes; a null, empty or
			// unbalanced-quote string throws, and the catch turns that into a failed result.
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, false, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	/**
	 * This is the only overload that passes isAdbShell true, so its output is never truncated and
	 * the activity manager check at the end applies. Parse errors are not caught here and reach
	 * the caller unchecked.
	 */
	public static CmdResult excuteAdbCmd(String cmd) throws DeviceCommandException {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, false, true, false);
		} catch(DeviceCommandException e) {
			throw e;
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(String cmd, boolean ignoreError) {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, ignoreError, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteAdbCmd(String cmd, boolean ignoreError) throws DeviceCommandException {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			// Allows 2.5 times the default: 120000 * 5 / 2 = 300000 ms, five minutes. The
			// multiplication runs first, so integer division loses nothing.
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT * 5 / 2, ignoreError, false, true);
		} catch(DeviceCommandException e) {
			throw e;
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(String cmd, int timeOut) {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, timeOut, false, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteAdbCmd(String cmd, int timeOut) throws DeviceCommandException {
		logger.info("excuteAdbCmd=" + cmd);
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, timeOut, false, false, true);
		} catch(DeviceCommandException e) {
			throw e;
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(String cmd, int timeOut, boolean ignoreError) {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, timeOut, ignoreError, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteAdbCmd(String cmd, int timeOut, boolean ignoreError) throws DeviceCommandException {
		CommandLine cmdLine;
		CmdResult cmdResult = null;
		try {
			cmdLine = CommandLine.parse(cmd);
			cmdResult = excuteCmd(cmdLine, timeOut, ignoreError, false, true);
		} catch(DeviceCommandException e) {
			throw e;
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(CommandLine cmdLine) {
		CmdResult cmdResult = null;
		try {
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, false, false, true);
		} catch (Exception e) {
			// Unlike its sibling overloads, this one logs the command line and stack trace before
			// returning the failure.
			logger.error("excuteCmd {} fail", cmdLine.toString(), e);
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(CommandLine cmdLine, int timeOut) {
		CmdResult cmdResult = null;
		try {
			cmdResult = excuteCmd(cmdLine, timeOut, false, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(CommandLine cmdLine, boolean ignoreError) {
		CmdResult cmdResult = null;
		try {
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, ignoreError, false, true);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteCmd(CommandLine cmdLine, int timeOut, boolean ignoreError, boolean limitLength) {
		CmdResult cmdResult = null;
		try {
			// Lets callers switch off the 640000-character cap, as excuteLinuxCmd does when given
			// limitLength false.
			cmdResult = excuteCmd(cmdLine, timeOut, ignoreError, false, limitLength);
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}
	
	public static CmdResult excuteAdbCmd(CommandLine cmdLine, boolean ignoreError) throws DeviceCommandException {
		CmdResult cmdResult = null;
		try {
			cmdResult = excuteCmd(cmdLine, DEFAULT_TIME_OUT, ignoreError, false, true);
		} catch(DeviceCommandException e) {
			throw e;
		}
		return cmdResult;
	}
	
	
	public static CmdResult excuteCmd(CommandLine cmdLine, int timeOut, boolean ignoreError) {
		CmdResult cmdResult = null;
		try {
			cmdResult = excuteCmd(cmdLine, timeOut, ignoreError, false, true);
		} catch (DeviceCommandException e) {
			cmdResult = CmdResult.fail(e.getMessage());
		}
		return cmdResult;
	}

	/**
	 * timeOut is in milliseconds. ignoreError makes any exit code a success with stdout as the
	 * message. isAdbShell turns off truncation and enables the DeviceCommandException check after
	 * the run.
	 */
	public static CmdResult excuteCmd(CommandLine cmdLine, int timeOut, boolean ignoreError, boolean isAdbShell, boolean limitLength) throws DeviceCommandException {
		CmdResult result = null;
		ByteArrayOutputStream outputStream = null;
		ByteArrayOutputStream errorOutputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			errorOutputStream = new ByteArrayOutputStream();
			// Both streams are collected completely in memory, so very large output stays in the
			// heap until the method returns.
			PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream, errorOutputStream);
			ExecuteWatchdog watchdog = new ExecuteWatchdog(timeOut);
			DefaultExecutor executor = new DefaultExecutor();
			executor.setWatchdog(watchdog);
			executor.setStreamHandler(streamHandler);
			DefaultExecuteResultHandler cmdExecuteResultHandler = new DefaultExecuteResultHandler();
			// Passing a result handler starts the process asynchronously; waitFor then blocks
			// until it exits or the watchdog kills it, so both buffers are complete before they
			// are read.
			executor.execute(cmdLine, cmdExecuteResultHandler);
			cmdExecuteResultHandler.waitFor();
			
			// A nonzero exit fails unless ignoreError is set. The handler's exception message is
			// preferred when one is present; otherwise the stderr text, decoded as UTF-8, becomes
			// the message.
			if(!ignoreError && 0 != cmdExecuteResultHandler.getExitValue()){
				if(null != cmdExecuteResultHandler.getException()){
					result = CmdResult.fail(cmdExecuteResultHandler.getException().getMessage());
				}else{
					result = CmdResult.fail(errorOutputStream.toString("utf-8"));
				}
			}else {
				String resultMsg = outputStream.toString("utf-8");
				// Truncation needs limitLength on and isAdbShell off, and it counts chars, not
				// bytes.
				if(limitLength && !isAdbShell && null != resultMsg && 0 < resultMsg.length() && RESULT_MAX_LENGTH < resultMsg.length()){
					resultMsg = resultMsg.substring(0, RESULT_MAX_LENGTH);
				}
				result = CmdResult.success(resultMsg);
			}
		} catch (Exception e) {
			// Any failure to start, wait or decode becomes a failed result, so result is never
			// null after this block.
			result = CmdResult.fail(e.getMessage());
		} finally {
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
			if (null != errorOutputStream) {
				try {
					errorOutputStream.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
			}
		}
		// Runs after the buffers are closed. Adb shell output or failure text containing the
		// activity manager message is thrown as DeviceCommandException instead of being returned.
		if(isAdbShell && StringUtils.isNotBlank(result.msg) && result.msg.contains("Can't connect to activity manager; is the system running")){
			throw new DeviceCommandException("Can't connect to activity manager");
		}
		return result;
	}
	
	public static CmdResult excuteLinuxCmd(String cmd) {
		return excuteLinuxCmd(cmd, DEFAULT_TIME_OUT, false, true);
	}

	public static CmdResult excuteLinuxCmd(String cmd, boolean limitLength) {
		return excuteLinuxCmd(cmd, DEFAULT_TIME_OUT, false, limitLength);
	}
	
	public static CmdResult excuteLinuxCmd(String cmd, int timeOut, boolean limitLength) {
		return excuteLinuxCmd(cmd, timeOut, false, limitLength);
	}

	public static CmdResult excuteAdbLinuxCmd(String cmd) throws DeviceCommandException {
		return excuteAdbLinuxCmd(cmd, false);
	}
	
	public static CmdResult excuteLinuxCmd(String cmd, int timeOut, boolean ignoreError, boolean limitLength) {
		// A random UUID name avoids clashes between concurrent calls; the path is relative, so the
		// file lands in the process working directory.
		String filePath = UUID.randomUUID() + ".bash";
		File cmdFile = null;
		CmdResult cmdResult = null;
		try {
			cmdFile = new File(filePath);
			// FileUtils.write without a charset encodes the script in the platform default
			// encoding.
			FileUtils.write(cmdFile, cmd);
			// The absolute script path is added with quote handling off, as one argument to bash.
			CommandLine commandLine = new CommandLine("/bin/bash").addArgument(cmdFile.getAbsolutePath(), false);
			cmdResult = excuteCmd(commandLine, timeOut, ignoreError, limitLength);
		} catch (IOException e) {
			logger.error(e.getMessage());
			cmdResult = CmdResult.fail("generate command file error");
		} finally {
			// The script file is removed whether the run succeeded, failed or threw.
			if(null != cmdFile && cmdFile.exists()){
				cmdFile.delete();
			}
		}
		return cmdResult;
	}
	
	/**
	 * Same script-file flow as excuteLinuxCmd, but routed through excuteAdbCmd(CommandLine,
	 * boolean). It therefore always uses the two-minute default timeout and keeps the length cap.
	 */
	public static CmdResult excuteAdbLinuxCmd(String cmd, boolean ignoreError) throws DeviceCommandException {
		String filePath = UUID.randomUUID().toString() + ".bash";
		File cmdFile = null;
		CmdResult cmdResult = null;
		try {
			cmdFile = new File(filePath);
			FileUtils.write(cmdFile, cmd);
			CommandLine commandLine = new CommandLine("/bin/bash").addArgument(cmdFile.getAbsolutePath(), false);
			cmdResult = excuteAdbCmd(commandLine, ignoreError);
		} catch(DeviceCommandException e) {
			throw e;
		} catch (Exception e) {
			cmdResult = CmdResult.fail(e.getMessage());
		} finally {
			if(null != cmdFile && cmdFile.exists()){
				cmdFile.delete();
			}
		}
		return cmdResult;
	}
}
